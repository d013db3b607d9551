/*
 * Stands in for a thumbnail with no text lines: every action does nothing, both load checks report
 * true so any wait on text loading ends at once, and no enlarged request is ever reported.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.Implements.ThumbnailParts.Text;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneStatus;
import com.ixvano.dmagazine.cyclone.application.ui.CyReleaseBookingQueue;

public class CyThumbnailTextListBlank implements CyThumbnailTextList{
    public void draw(CyGraphicSystem system) {
    }

    public void drawColor(CyGraphicSystem system) {
    }

    public void onRefreshScreen() {
    }

    public void setAlpha(byte a) {
    }

    public void clear(CyTextureLoaderForApplication textureLoad) {
    }

    public void clearBooking(CyReleaseBookingQueue bookingQueue) {
    }

    /**
     * 画像ビューでの表示に切替
     */
    public void adaptationEnlarged(CySceneStatus sceneStatus) {
    }

    public void setSprite() {
    }

    public boolean isLoaded() {
        return true;
    }

    public boolean isTempLoaded() {
        return true;
    }

    public boolean isRequestEnlarged() {
        return false;
    }

    /**
     * Callers must handle null here, since no text objects exist.
     */
    public CyThumbnailText getNameTextObject() {
    	return null;

    }

    public CyThumbnailText getDateTextObject() {
        return null;
    }

    public CyThumbnailText getTextObject(int index) {
        return null;
    }

    /**
     * Zero lines, so loops bounded by getLineCount run no iterations.
     */
    public int getLineCount() {
        return 0;
    }

    public void addVariableIfNeeds(int visibleLineN ) {
    }

    public int getVariableLineCount() {
        return 0;
    }

    public void removeVariableBlankSpriteObject() {
    }

}
