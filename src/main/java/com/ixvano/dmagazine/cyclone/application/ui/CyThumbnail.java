/*
 * Declares everything a list thumbnail must provide: draw-list creation and removal, and drawing
 * with and without text. It also covers centre, edge and Y positions, width, alpha and colour,
 * content and two text strings, and thumbnail and text requests with their cancellation. Touch
 * checks, icon and sprite creation, and release complete the set. Many methods take a
 * CyThumbnailLineStatus. Elsewhere in this package, CyThumbnailTouchingStatus hit-tests
 * implementations and keys them by getIndex, and CyReleaseBookingQueue frees them through release.
 */
package com.ixvano.dmagazine.cyclone.application.ui;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTagEx;
import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPlacementSprite2;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySpriteProtocol;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailLineStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.ThumbnailParts.CyThumbnailIconInTextLine;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListStatus;

import java.util.ArrayList;
import java.util.List;

public interface CyThumbnail {

    /////////////////////////
    ////描画ロジック・更新////
    /////////////////////////
    public void createObjectInDrawList(CyApplicationViewController controller, CyThumbnailLineStatus lineStatus, byte shadowLayer);
    /**
     * Each draw-list change has a boolean query beside it. Creation takes a line status and a
     * shadow layer byte, and removal takes a scene status.
     */
    public void removeObjectWithoutDrawList(CyApplicationViewController controller, CySceneStatus status);
    public boolean needsCreateObjectInDrawList();
    public boolean needsRemoveObjectWithoutDrawList();

    //////////////////////////
    ////座標・スケール制御////
    //////////////////////////
    public void setCenterX(double justNow);
    /**
     * Horizontal placement works on the centre, set outright here or shifted by addCenterX, while
     * the vertical position is set as Y; both are doubles.
     */
    public void setY(double justNow);
    /**
     * Width, height and text size arrive together as floats, unlike the double positions.
     */
    public void setWidth(float width, float height, float textSize);
    /**
     * Alphas are Java bytes, which are signed and hold -128 to 127.
     */
    public void setAlpha(byte alpha);
    public void setColor(boolean isCurrent);
    public void setTextAlpha(byte alpha);
    public boolean refreshTextCreate();
    public boolean refreshThmCreate();
    public boolean isRightUpDraw();
    public CyPrimitive getAreaSprite();
    public short getColor();
    public void setRightUpAlpha(byte rightUpAlpha);

    public void addCenterX(double justNowVelocity);

    /**
     * The centre and both edges are read back as doubles.
     */
    public double getCenterX();
    public double getRight();
    public double getLeft();

    public double getY();

    public void confirmRightUpPosition(CyThumbnailLineStatus lineStatus);
    public void confirmRightUpSize(CyThumbnailLineStatus lineStatus);

    public void setRightUpRGB();

    ////////////////////////////
    ////コンテンツ・表示状態////
    ////////////////////////////
    public CyContent getContent();
    /**
     * Like setThumbnail and the create methods, this takes the line status and returns a boolean.
     */
    public boolean setText(CyThumbnailLineStatus lineStatus);
    public void startSubFunctionRequest();
    public boolean isSettedText();
    public boolean isSubFunctionRequest();
    public boolean isLoadedText();
    public boolean isDummy();
    public boolean isDrumThumbnail();
    public float getWidthHalf();
    public boolean checkTouchX(float touchXFromCenter);
    public float getThmHeight();
    public float getListAreaHeight(CyListStatus listStatus);
    public boolean isCreateThmObject();
    public void resetAnimationColor();
    public void setSubIconColor(boolean isColor, int i);
    public void selectIconColor(CySceneStatus status);
    public void cancelIconColor();
    public void selectFunctionColor(CySceneStatus status);
    public void cancelFunctionColor();
    public void onRefreshScreenList(CyTextureLoaderForApplication texLoader, CyThumbnailLineStatus lineStatus);
    public void setNeedsTextPosition();
    public boolean getNeedsTextPosition();
    public boolean getNeedsTextPositionWithIconSprite();
    public boolean needsRequestThumbnail();
    public byte getThumbnailLoad();
    public void setTextPosition(CyThumbnailLineStatus lineStatus);
	public boolean needsBookFormatDraw();
    /**
     * The int i selects which text status to return for the given line status.
     */
    public CyTextStatus getTextStatus(int i, CyThumbnailLineStatus lineStatus);
    public byte getTextLoad();
    public void setRect(CyThumbnailLineStatus lineStatus);
    /**
     * The only method here that takes child sprites, passed as a concrete ArrayList of sprite
     * protocols.
     */
    public void confirmPosition(ArrayList<CySpriteProtocol> childSpriteList, CyThumbnailLineStatus lineStatus);
    public void confirmStatePosition(CyThumbnailLineStatus lineStatus);
    public void confirmStateSize(CyThumbnailLineStatus lineStatus);
	public boolean needsStateIcon();
	public CyPlacementSprite2 getIconSprite();
	public boolean shouldFixText();
	public void fixWhenAfterRightUp(CyThumbnailLineStatus lineStatus);
	/**
	 * Takes an isFromLoad flag that onRefreshScreenList lacks; both take the texture loader and
	 * line status.
	 */
	public void onRefreshScreen(CyTextureLoaderForApplication texLoader, CyThumbnailLineStatus lineStatus, boolean isFromLoad);
	public void clearText(CyTextureLoaderForApplication loader);
	public void requestText(CyThumbnailLineStatus lineStatus, boolean justNow);
	public void requestThumbnail(CyThumbnailLineStatus lineStatus);
	public void textPosition(CyThumbnailLineStatus lineStatus, float currentX, float topY, float drawingLength, boolean isRightUp);
	/**
	 * CyThumbnailTouchingStatus stores getIndex as the touched thumbnail number and finds the
	 * thumbnail again at list position index minus one. So index 1 maps to the first list entry,
	 * and an index of 0 or less never counts as touching.
	 */
	public void setIndex(int i);
	public int getIndex();
	public boolean isThumbnailComplete();
	public void setIsReset();
	public void loadingWidth(float leftX, float rightX, float startAreaMarginX, float endAreaMarginX);
	public boolean setThumbnail(CyThumbnailLineStatus lineStatus);
	public boolean canTouchRightUp();
	public boolean createRightUpSprite(CyThumbnailLineStatus lineStatus);
	/**
	 * Takes the touch start point and the previous touch type as an int and returns a byte. The
	 * scene status is received under the name controller.
	 */
	public byte checkTouchType(float touchBeganX, float touchBeganY, int beforeTouchType, CySceneStatus controller);
	public boolean needsCancelRequest();
	public void cancelRequest(CyTextureLoaderForApplication texLoader, CySceneStatus thisView);
	public boolean setNeedsCancelRequest();
	/**
	 * Receives the release booking queue together with the texture loader.
	 */
	public void clearTextBooking(CyReleaseBookingQueue _queue, CyTextureLoaderForApplication texLoader);
	public boolean needsContentStatusRequestWithReset();
	public void resetTextureWhenPinchChange(CyThumbnailLineStatus lineStatus);
	public boolean isRequest();
	public CyCancelCheck getThmCancelCheck();
	/**
	 * CyReleaseBookingQueue calls this for each booked thumbnail from releaseAll and
	 * releaseThmList, passing on the loader and interactor it was given, then drops its reference.
	 */
	public void release(CyTextureLoaderForApplication texLoader, CyApplicationViewInteractor controller);
	public boolean isSelectEditColorFrom2024UI();
	public byte getIsEditTouch();
	public void setEditColor();
	public void drawWithText(CyGraphicSystem g);
	public void updateWhenSetText(CyThumbnailLineStatus lineStatus);
	public boolean changeIconSprite(CyListStatus listStatus);
	/**
	 * This overload adds an explicit isReset flag.
	 */
	public boolean changeIconSprite(CyListStatus listStatus, boolean isReset);
	public void draw(CyGraphicSystem g);
	public boolean canRequestTextSkip();
	public void setTextString(CyThumbnailLineStatus lineStatus);
	public void addShadowBuffer(CyGraphicSystem gPlus);
    public boolean createCartSprite(CyThumbnailLineStatus lineStatus);
    public void resetContent(CyContent content);

    public boolean createThmIcon(CyThumbnailLineStatus lineStatus, boolean isFromPinch);
    public boolean getNeedsRequestTextForPinch();
    public boolean animateColor(int count, CySceneStatus status);
    public CyThumbnailIconInTextLine getTextLineIcon();
    public boolean shouldRequestTextFromInLineIcon();
    public boolean needsCreateFileSizeText();
    public boolean hasCreatorsTagList();
    /**
     * Returns a List of tag objects, paired with the boolean query above.
     */
    public List<CyTagEx> getCreatorsTagList();
    public boolean needsDefaultIconSprite();
    public String getText1();
    public String getText2();
    public boolean needsCreateIconWhenText();
}
