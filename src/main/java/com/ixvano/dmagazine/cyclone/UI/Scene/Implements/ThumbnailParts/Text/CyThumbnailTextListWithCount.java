package com.ixvano.dmagazine.cyclone.UI.Scene.Implements.ThumbnailParts.Text;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneStatus;
import com.ixvano.dmagazine.cyclone.application.ui.CyReleaseBookingQueue;

import java.util.ArrayList;

public class CyThumbnailTextListWithCount implements CyThumbnailTextList {

    /**
     * テキストオブジェクト(ダウンロード待機状態の表示に利用する)
     */
    private ArrayList<CyThumbnailText> mTextObjectList;
    /**
     * Equals the list size from construction on; every loop uses it as its bound.
     */
    private int mLineCount;

    /**
     * A lineCount of zero or less leaves the list empty.
     */
    public CyThumbnailTextListWithCount(int lineCount) {
        mTextObjectList = new ArrayList<CyThumbnailText>();
        mLineCount = lineCount;
        for (int i = 0; i < mLineCount; i++) {
            mTextObjectList.add(new CyThumbnailText());
        }
    }

    public void draw(CyGraphicSystem system) {
        for (int i = 0; i < mLineCount; i++) {
            mTextObjectList.get(i).draw(system);
        }
    }

    public void drawColor(CyGraphicSystem system) {
        for (int i = 0; i < mLineCount; i++) {
            mTextObjectList.get(i).drawColor(system);
        }
    }

    public void onRefreshScreen() {
        for (int i = 0; i < mLineCount; i++) {
            mTextObjectList.get(i).onRefreshScreen();
        }
    }

    public void setAlpha(byte a) {
        for (int i = 0; i < mLineCount; i++) {
            mTextObjectList.get(i).setAlpha(a);
        }
    }

    public void clear(CyTextureLoaderForApplication textureLoad) {
        for (int i = 0; i < mLineCount; i++) {
            mTextObjectList.get(i).clear(textureLoad);
        }
    }

    public void clearBooking(CyReleaseBookingQueue bookingQueue) {
        for (int i = 0; i < mLineCount; i++) {
            mTextObjectList.get(i).clearBooking(bookingQueue);
        }
    }

    /**
     * 画像ビューでの表示に切替
     */
    public void adaptationEnlarged(CySceneStatus sceneStatus) {
        for (int i = 0; i < mLineCount; i++) {
            mTextObjectList.get(i).adaptationEnlarged(sceneStatus);
        }
    }

    public void setSprite() {
        for (int i = 0; i < mLineCount; i++) {
            mTextObjectList.get(i).setSprite();
        }
    }

    public boolean isLoaded() {
        for (int i = 0; i < mLineCount; i++) {
            // Returns false at the first line still loading, so later lines are not queried.
            if (mTextObjectList.get(i).isLoaded() == false) {
                //一つでも読み込み中の場合
                return false;
            }
        }
        return true;
    }

    public boolean isTempLoaded() {
        for (int i = 0; i < mLineCount; i++) {
            if (mTextObjectList.get(i).isTempLoaded() == false) {
                //一つでも読み込み中の場合
                return false;
            }
        }
        return true;
    }

    public boolean isRequestEnlarged() {
        return mTextObjectList.get(0).isRequestEnlarged();
    }

    public CyThumbnailText getNameTextObject() {
        return mTextObjectList.get(0);
    }

    public CyThumbnailText getDateTextObject() {
        return mTextObjectList.get(1);
    }

    public CyThumbnailText getTextObject(int index) {
        if (index >= mLineCount) {
            return mTextObjectList.get(mLineCount - 1);
        }
        return mTextObjectList.get(index);
    }

    public int getLineCount() {
        return mLineCount;
    }

    @Override
    public void addVariableIfNeeds(int visibleLineN ) {
    }

    @Override
    public int getVariableLineCount() {
        return 0;
    }

    @Override
    public void removeVariableBlankSpriteObject() {
    }


}
