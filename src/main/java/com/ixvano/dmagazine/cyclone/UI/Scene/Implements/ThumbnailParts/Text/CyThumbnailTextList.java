/*
 * Defines what a thumbnail's group of text lines offers; each implementation forwards drawing,
 * alpha, load checks and texture release to its CyThumbnailText objects. The variable-line methods
 * only do work in the implementation that keeps variable lines; the others make them no-ops that
 * report zero.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.Implements.ThumbnailParts.Text;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneStatus;
import com.ixvano.dmagazine.cyclone.application.ui.CyReleaseBookingQueue;

/**
 * サムネイルテキスト管理
 */
public interface CyThumbnailTextList {
    void draw(CyGraphicSystem system);
    void drawColor(CyGraphicSystem system);
    void onRefreshScreen();
    void setAlpha(byte a);
    void clear(CyTextureLoaderForApplication textureLoad);
    void clearBooking(CyReleaseBookingQueue bookingQueue);

    /**
     * 画像ビューでの表示に切替
     */
    void adaptationEnlarged(CySceneStatus sceneStatus);

    void setSprite();

    boolean isLoaded();

    boolean isTempLoaded();

    boolean isRequestEnlarged();

    CyThumbnailText getNameTextObject();

    CyThumbnailText getDateTextObject();

    /**
     * What an index means and how out-of-range indexes are handled differ per implementation.
     */
    CyThumbnailText getTextObject(int index);

    int getLineCount();

    void addVariableIfNeeds(int visibleLineN );

    int getVariableLineCount();

    void removeVariableBlankSpriteObject();
}
