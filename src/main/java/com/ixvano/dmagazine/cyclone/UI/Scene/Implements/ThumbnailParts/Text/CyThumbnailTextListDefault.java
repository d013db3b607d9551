/*
 * Keeps exactly two text lines, a name and a date, and forwards every operation to the name first
 * and then the date. Loading counts as done only when both lines report it, while an enlarged
 * request is judged from the name line alone. Variable lines are not supported: those methods do
 * nothing and report zero.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.Implements.ThumbnailParts.Text;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneStatus;
import com.ixvano.dmagazine.cyclone.application.ui.CyReleaseBookingQueue;

/**
 * サムネイルテキスト管理
 */
public class CyThumbnailTextListDefault implements CyThumbnailTextList{

    /**
     * テキストオブジェクト(0番目はリストでは名前として表示) ダウンロード待機処理だけの判定時は０番目と１番目を見て判断
     */
    protected CyThumbnailText mNameTextObject;
    /**
     * Index 1 in the scheme of getTextObject; the name is index 0.
     */
    protected CyThumbnailText mDateTextObject;//変数を経由してアクセスすること


    public CyThumbnailTextListDefault() {
        mNameTextObject = new CyThumbnailText();
        mDateTextObject = new CyThumbnailText();
    }

    public void draw(CyGraphicSystem system) {
        mNameTextObject.draw(system);
        mDateTextObject.draw(system);
    }

    public void drawColor(CyGraphicSystem system) {
        mNameTextObject.drawColor(system);
        mDateTextObject.drawColor(system);
    }

    public void onRefreshScreen() {
        mNameTextObject.onRefreshScreen();
        mDateTextObject.onRefreshScreen();
    }

    public void setAlpha(byte a) {
        mNameTextObject.setAlpha(a);
        mDateTextObject.setAlpha(a);
    }

    public void clear(CyTextureLoaderForApplication textureLoad) {
        mNameTextObject.clear(textureLoad);
        mDateTextObject.clear(textureLoad);
    }

    public void clearBooking(CyReleaseBookingQueue bookingQueue) {
        mNameTextObject.clearBooking(bookingQueue);
        mDateTextObject.clearBooking(bookingQueue);
    }

    /**
     * 画像ビューでの表示に切替
     */
    public void adaptationEnlarged(CySceneStatus sceneStatus) {
        mNameTextObject.adaptationEnlarged(sceneStatus);
        mDateTextObject.adaptationEnlarged(sceneStatus);
    }

    public void setSprite() {
        mNameTextObject.setSprite();
        mDateTextObject.setSprite();
    }

    public boolean isLoaded() {
        // The && means the date line is not checked once the name line reports false.
        return (mNameTextObject.isLoaded() && mDateTextObject.isLoaded());
    }

    public boolean isTempLoaded() {
        return (mNameTextObject.isTempLoaded() && mDateTextObject.isTempLoaded());
    }

    public boolean isRequestEnlarged() {
        // Only the name line is checked, so an enlarged request made for the date alone is not
        // reported.
        return mNameTextObject.isRequestEnlarged();
    }

    public CyThumbnailText getNameTextObject() {
        return mNameTextObject;
    }

    public CyThumbnailText getDateTextObject() {
        return mDateTextObject;
    }

    public CyThumbnailText getTextObject(int index) {
        // Index 0 gives the name; any other value, negative or large, gives the date, so no index
        // throws.
        if (index == 0) {
            return mNameTextObject;//名前
        }
        return mDateTextObject;//日付
    }

    public int getLineCount() {
        // Fixed at two, matching the name and date objects.
        return 2;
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
