/*
 * A Path that mirrors each moveTo and lineTo point across the given width (horizontal flag) or
 * height (vertical flag) before adding it. Each added point is also kept, cast to int, in the list
 * returned by getPoints.
 */
package com.talbeza.android.nfbookreader;

import android.graphics.Path;
import android.graphics.Point;

import java.util.ArrayList;

class IBPath extends Path  {
    private ArrayList<Point> mPoints = new ArrayList<>();
    private boolean mHfp = false;
    private boolean mVfp = false;

    /*
     moveTo(x,y), lineTo(x,y) で渡された座標は、hfp が true なら X 軸を、vfp が true なら Y 軸を
     width / height を基準に反転してからパスに追加され、同時に mPoints にリストとして登録される。
     登録された座標は getPoints で取得する。
      */
    public IBPath(boolean hfp, boolean  vfp, int width, int height)  {
        this.mHfp = hfp;
        this.mVfp = vfp;
        this.mWidth = width;
        this.mHeight = height;
    }

    public ArrayList<Point> getPoints() {
        return mPoints;
    }

    public void moveTo(float moveX, float moveY) {
        float x = moveX;
        float y = moveY;
        if (mHfp) {
            // With width 100, moveTo(30, y) becomes x = 70, and the mirrored value is both drawn
            // and recorded.
            x = mWidth - moveX;
        }
        if (mVfp) {
            y = mHeight - moveY;
        }
        super.moveTo(x, y);

        mPoints.add(new Point((int)x, (int)y));
    }

    public void lineTo(float lineX, float lineY) {
        float x = lineX;
        float y = lineY;
        if (mHfp) {
            x = mWidth - lineX;
        }
        if (mVfp) {
            y = mHeight - lineY;
        }
        super.lineTo(x, y);
        mPoints.add(new Point((int)x, (int)y));
    }

    /**
     * These start at 0, but the constructor overwrites them because field initializers run before
     * the constructor body.
     */
    private int mWidth = 0;
    private int mHeight = 0;
}
