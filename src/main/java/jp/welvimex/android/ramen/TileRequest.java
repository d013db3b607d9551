/*
 * Abstract tile request that carries a main and a sub priority, compared in that order by the
 * TileLoader queue comparator, and the TileInfo whose base-tile flag picks the queue; subclasses
 * receive a bitmap through onSuccess with a release listener.
 */
package jp.welvimex.android.ramen;

import android.graphics.Bitmap;

abstract class TileRequest extends Request {
    static interface OnBitmapReleaseListener {
        void onRelease();
    }

    private final int mMainPriority;
    private final long mSubPriority;
    private final TileInfo mTileInfo;

    TileRequest(int mainPriority, long subPriority, TileInfo tileInfo) {
        mMainPriority = mainPriority;
        mSubPriority = subPriority;
        mTileInfo = tileInfo;
    }

    int getMainPriority() {
        return mMainPriority;
    }

    long getSubPriority() {
        return mSubPriority;
    }

    TileInfo getTileInfo() {
        return mTileInfo;
    }

    abstract void onSuccess(Bitmap bitmap, OnBitmapReleaseListener listener);
}
