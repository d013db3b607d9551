/*
 * Combines a fixed block of text lines with a growable block of variable lines placed in front of
 * it. Every bulk operation visits the variable lines first and then the fixed ones, and loading
 * counts as done only when all of them report it. getTextObject and getLineCount treat both blocks
 * as one index space starting with the variable lines, while the name, date and enlarged-request
 * accessors look only at the fixed block. addVariableIfNeeds grows the variable block to a
 * requested size and removeVariableBlankSpriteObject drops variable lines whose sprite shows no
 * real texture.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.Implements.ThumbnailParts.Text;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneStatus;
import com.ixvano.dmagazine.cyclone.application.ui.CyReleaseBookingQueue;

import java.util.ArrayList;

public class CyThumbnailTextListWithVariableList implements CyThumbnailTextList {

    /**
     * テキストオブジェクト(ダウンロード待機状態の表示に利用する)
     */
    private ArrayList<CyThumbnailText> mTextObjectList;
    /**
     * Count of fixed lines, equal to mTextObjectList's size from construction on.
     */
    private int mLineCount;

    //可変ライン
    private ArrayList<CyThumbnailText> mVariableObjectList;
    /**
     * Kept equal to mVariableObjectList.size() after every add and remove; loops over variable
     * lines use it as their bound.
     */
    private int mVariableCount;


    public CyThumbnailTextListWithVariableList(int lineCount) {
        mTextObjectList = new ArrayList<CyThumbnailText>();
        mLineCount = lineCount;
        for (int i = 0; i < mLineCount; i++) {
            mTextObjectList.add(new CyThumbnailText());
        }

        // Starts with no variable lines, so until addVariableIfNeeds runs the object acts like the
        // fixed-count list.
        mVariableCount = 0;
        mVariableObjectList = new ArrayList<CyThumbnailText>();
    }

    /**
     * Variable lines are drawn before the fixed lines, so the fixed lines are drawn later.
     */
    public void draw(CyGraphicSystem system) {
        for (int i = 0; i < mVariableCount; i++) {
            mVariableObjectList.get(i).draw(system);
        }
        for (int i = 0; i < mLineCount; i++) {
            mTextObjectList.get(i).draw(system);
        }
    }

    public void drawColor(CyGraphicSystem system) {
        for (int i = 0; i < mVariableCount; i++) {
            mVariableObjectList.get(i).drawColor(system);
        }
        for (int i = 0; i < mLineCount; i++) {
            mTextObjectList.get(i).drawColor(system);
        }
    }

    public void onRefreshScreen() {
        for (int i = 0; i < mVariableCount; i++) {
            mVariableObjectList.get(i).onRefreshScreen();
        }
        for (int i = 0; i < mLineCount; i++) {
            mTextObjectList.get(i).onRefreshScreen();
        }
    }

    public void setAlpha(byte a) {
        for (int i = 0; i < mVariableCount; i++) {
            mVariableObjectList.get(i).setAlpha(a);
        }
        for (int i = 0; i < mLineCount; i++) {
            mTextObjectList.get(i).setAlpha(a);
        }
    }

    public void clear(CyTextureLoaderForApplication textureLoad) {
        for (int i = 0; i < mVariableCount; i++) {
            mVariableObjectList.get(i).clear(textureLoad);
        }
        for (int i = 0; i < mLineCount; i++) {
            mTextObjectList.get(i).clear(textureLoad);
        }
    }

    public void clearBooking(CyReleaseBookingQueue bookingQueue) {
        for (int i = 0; i < mVariableCount; i++) {
            mVariableObjectList.get(i).clearBooking(bookingQueue);
        }
        for (int i = 0; i < mLineCount; i++) {
            mTextObjectList.get(i).clearBooking(bookingQueue);
        }
    }

    /**
     * 画像ビューでの表示に切替
     */
    public void adaptationEnlarged(CySceneStatus sceneStatus) {
        for (int i = 0; i < mVariableCount; i++) {
            mVariableObjectList.get(i).adaptationEnlarged(sceneStatus);
        }
        for (int i = 0; i < mLineCount; i++) {
            mTextObjectList.get(i).adaptationEnlarged(sceneStatus);
        }
    }

    public void setSprite() {
        for (int i = 0; i < mVariableCount; i++) {
            mVariableObjectList.get(i).setSprite();
        }
        for (int i = 0; i < mLineCount; i++) {
            mTextObjectList.get(i).setSprite();
        }
    }

    public boolean isLoaded() {
        for (int i = 0; i < mVariableCount; i++) {
            if (mVariableObjectList.get(i).isLoaded() == false) {
                //一つでも読み込み中の場合
                return false;
            }
        }
        for (int i = 0; i < mLineCount; i++) {
            if (mTextObjectList.get(i).isLoaded() == false) {
                //一つでも読み込み中の場合
                return false;
            }
        }
        return true;
    }

    public boolean isTempLoaded() {
        for (int i = 0; i < mVariableCount; i++) {
            if (mVariableObjectList.get(i).isTempLoaded() == false) {
                //一つでも読み込み中の場合
                return false;
            }
        }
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
        if (index < mVariableCount) {
            return mVariableObjectList.get(index);
        }
        index -= mVariableCount;

        if (index >= mLineCount) {
            return mTextObjectList.get(mLineCount - 1);
        }
        return mTextObjectList.get(index);
    }

    public int getLineCount() {
        // Covers both blocks, so it matches the index range that getTextObject serves.
        return mLineCount+mVariableCount;
    }

    /**
     * Grows only; a smaller visibleLineN leaves existing variable lines in place. E.g. with 1
     * existing line and visibleLineN 3, two new empty lines are added.
     */
    @Override
    public void addVariableIfNeeds(int visibleLineN ) {
        //描画可能範囲分のオブジェクトを作っておく
        while (mVariableCount < visibleLineN) {
            mVariableObjectList.add(new CyThumbnailText());
            mVariableCount = mVariableObjectList.size();
        }
    }

    @Override
    public void removeVariableBlankSpriteObject() {
        // Lines with no sprite are kept; a line is removed only when its sprite has no texture or
        // a blank one.
        for (int i = 0; i < mVariableCount; i++) {
            //指定番目のオブジェクト
            CyThumbnailText text
                    = mVariableObjectList.get(i);

            CySprite sprite = text.mSprite;
            if (sprite != null) {
                CyTexture tex = sprite.getTexture();
                // Removal by object finds this very instance, since each element is a separate new
                // object and equals is not overridden in CyThumbnailText.
                if (tex == null) {
                    //スプライトにテクスチャが設定されていない
                    mVariableObjectList.remove(text);
                    // Stepping i back makes the next iteration examine the element that shifted
                    // into slot i; without it that element would be skipped.
                    --i;
                    mVariableCount = mVariableObjectList.size();
                }else if (tex.isBlank()) {
                    //スプライトにはブランクテクスチャが設定されている
                    mVariableObjectList.remove(text);
                    --i;
                    mVariableCount = mVariableObjectList.size();
                }
            }
        }
    }


    @Override
    public int getVariableLineCount() {
        // Number of lines in front of the fixed block in getTextObject's index space.
        return mVariableCount;
    }
}
