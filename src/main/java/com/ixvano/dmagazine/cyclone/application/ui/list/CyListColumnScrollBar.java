/*
 * Draws a vertical scroll bar for a list column and turns drags on it into list scroll positions.
 * The bar is a thin back line with a thumb drawn over it. The thumb's y position follows mScroll:
 * a position of 0 puts it at the top, and _scrollLimit (negative) puts it at the bottom. onTouch
 * starts a bar drag on a down touch near the thumb on the right-hand side, moves the list while
 * dragging, and stops on up; mIsMove tells whether a bar drag is active. A drag anchor and start
 * time are reset after each movement beyond a threshold, so isInTimeToBlockRequestThumbnail can
 * report whether the drag moved within the last second.
 */
package com.ixvano.dmagazine.cyclone.application.ui.list;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyLayoutStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListColumnScroll;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListThumbnail;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.application.ui.CyThumbnailTouchingStatus;

public class CyListColumnScrollBar {

    private CyApplicationViewController mController;
    private CyNodeContext mContext;

    private final CyThumbnailTouchingStatus<CyListThumbnail, CyListStatus> mThumbnailTouchingStatus;
    private CyListStatus mListStatus;

    private CyListColumnScroll mScroll;
    
    private final CyPrimitive mScrollBarPrimitive;
    private final CyPrimitive mScrollBarBackLine;
    /**
     * True while the bar is being dragged; setIsBarScroll refreshes the thumb geometry only when
     * this value changes.
     */
    private boolean mIsMove;
    /**
     * Thumb y at the down touch; a drag offset is added to it to get the target thumb y.
     */
    private float mScrollBarBaseY;

    /**
     * Anchor time and position, reset on down and after each large drag move.
     */
    private long mLongDragStartTime;
    private float mDownPosXForDragLong;
    private float mDownPosYForDragLong;

    
    /**
     * コンストラクタ
     * 
     * @param controller
     * @param context
     * @param touchingStatus
     * @param listStatus
     * @param scroll
     */
    public CyListColumnScrollBar(CyApplicationViewController controller, CyNodeContext context, CyThumbnailTouchingStatus<CyListThumbnail, CyListStatus> touchingStatus, CyListStatus listStatus, CyListColumnScroll scroll) {
        
        mController = controller;
        mContext = context;
        mThumbnailTouchingStatus = touchingStatus;
        mListStatus = listStatus;

        mScroll = scroll;
        
        mScrollBarPrimitive = new CyPrimitive();
        mScrollBarBackLine = new CyPrimitive();
        mScrollBarBackLine.setRGB((byte)0xCC, (byte)0xCC, (byte)0xCC);
        mIsMove = true;
        mScrollBarBaseY = 0.0f;

        // Starts two seconds in the past, so isInTimeToBlockRequestThumbnail returns false until
        // the first drag.
        mLongDragStartTime = System.nanoTime() - mController.convertFromSecondToAbsolute(2.0f);
        mDownPosXForDragLong = 0;
        mDownPosYForDragLong = 0;
    }
    
    
    /**
     * 画面を再構築する場合に呼び出す
     */
    public void onRefreshScreen() {
        mScrollBarPrimitive.resetVertex();
        mScrollBarBackLine.resetVertex();
        
        CyLayoutStatus layoutStatus = mContext.mLayoutStatus;
        // The back line is one layout unit wide and as tall as the list's drawing area.
        mScrollBarBackLine.setSize(layoutStatus.getLayoutScale(), mListStatus._drawHeight);

        // Setting true first makes the following setIsBarScroll(false) see a change, so the thumb
        // geometry is always recomputed here.
        mIsMove = true;
        setIsBarScroll(false);
    }
    
    
    /**
     * 描画する場合に呼び出す
     * 
     * @param graphicSystem
     */
    public void onDraw(CyGraphicSystem graphicSystem) {
        graphicSystem.draw(mScrollBarBackLine);
        graphicSystem.draw(mScrollBarPrimitive);
    }
    
    
    /**
     * フェードアニメーション
     * 
     * @param value
     */
    public void fadeAnimation(float value) {
        // A value from 0 to 1 maps to an alpha from 0 to 255, shared by both primitives.
        byte alpha = (byte)(value * 255);
        mScrollBarPrimitive.setAlpha(alpha);
        mScrollBarBackLine.setAlpha(alpha);
    }
    
    
    /**
     * 設定 動かすかどうか
     * 
     * @param isMove
     */
    public void setIsBarScroll(boolean isMove) {
        if (mIsMove == isMove) {
            return;
        }

        mIsMove = isMove;

        float layoutScale = mContext.mLayoutStatus.getLayoutScale();
        // The thumb is 8 by 30 layout units. Its x leaves a 3-unit margin from the safe width; for
        // example, with scale 2 and safe width 1080, x = 1080 - 16 - 6 = 1058.
        mScrollBarPrimitive.setSize(8.0f * layoutScale, 30.0f * layoutScale);
        float scrollBarPrimitiveX = mContext.mDeviceInfo._safeWidth - mScrollBarPrimitive._w - (3.0f * layoutScale);
        mScrollBarPrimitive.setX(scrollBarPrimitiveX);

        mScrollBarPrimitive.setRGB((byte)0xCC, (byte)0x00, (byte)0x33);

        // Centres the back line horizontally under the thumb.
        mScrollBarBackLine.setX(scrollBarPrimitiveX + ((mScrollBarPrimitive._w - mScrollBarBackLine._w) * 0.5f));

        setScrollBarPrimitivePos();
    }
    
    
    /**
     * スクロールバーの座標を更新する
     *
     */
    public void setScrollBarPrimitivePos() {
        
        float scale = 0.0f;
        
        double posY = mScroll.getPositionY();
        // Positions at 0 or above pin the thumb to the top. Below 0, the negative position divided
        // by the negative limit gives a fraction. Example: position -300 and limit -1200 give
        // 0.25; with a draw height of 1000 and a thumb height of 60, y = 940 * 0.25 = 235.
        if (posY >= 0.0) {
            scale = 0.0f;
        } else {
            scale = (float)(posY / mScroll._scrollLimit);
            if (scale > 1.0f) {
                scale = 1.0f;
            }
        }
        mScrollBarPrimitive.setY((mListStatus._drawHeight - mScrollBarPrimitive._h) * scale);
    }
    
    
    /**
     * サムネイルの位置を更新する
     * 
     * @return
     */
    public boolean updateThumbnaiPositionIfNeeds() {
        
        // The target thumb y is the thumb y saved at the down touch plus the drag distance
        // measured by mScroll.
        float nextScrollBarY = mScrollBarBaseY + mScroll.lengthFromDownYDrag0();

        if (mScrollBarPrimitive._y != nextScrollBarY) {

            // Converts the target y to a fraction of the track and clamps it to the ends. Example:
            // base 235 plus a 94 drag gives 329; 329 / 940 = 0.35, so with limit -1200 the scroll
            // y becomes -420. The thumb itself is not moved here.
            float scale = nextScrollBarY / (mListStatus._drawHeight - mScrollBarPrimitive._h);
            
            if (scale < 0.0f) {
                mScroll.setY(0.0);
            } else if (scale >= 1.0f) {
                mScroll.setY(mScroll._scrollLimit);
            } else {
                mScroll.setY(mScroll._scrollLimit * scale);
            }

            return true;
        }

        return false;
    }

    /**
     * タッチ処理
     * 
     * @param touch
     * @param isAcceptTouch
     * @return  サムネイルの位置を更新した場合は true
     */
    public boolean onTouch(CyTouch touch, boolean isAcceptTouch) {
        
        boolean result = false;
        
        // A limit of 0 or more means the list cannot scroll, so every touch is ignored, including
        // the up touch below.
        if (mScroll._scrollLimit >= 0.0f) {
            return result;
        }

        if (touch._type == CyTouch.CYTOUCH_DOWN) {       // ダウン
            
            if (isAcceptTouch) {
                // The bar responds only to touches at or right of a band that starts 20 percent of
                // the menu size left of _contentMenuX.
                if ((touch.getX() >= mListStatus._contentMenuX - (mListStatus._contentMenuSize * 0.2f))) {       // スクロールバー

                    // The hit zone runs half a panel above the thumb and a full panel below it.
                    // Near an edge the zone is shifted rather than cut, so its height stays the
                    // same. Example: thumb y 0, height 60, panel 200 gives -100 to 260, which
                    // shifts to 0 to 360.
                    float limitTop    = mScrollBarPrimitive._y - (mListStatus._listPanelHeight * 0.5f);
                    float limitBottom = mScrollBarPrimitive._y + mScrollBarPrimitive._h + (mListStatus._listPanelHeight * 1.0f);
                    if (limitTop < 0) {
                        limitBottom -= limitTop;
                    } else if (limitBottom > mListStatus._drawHeight) {
                        limitTop -= limitBottom - mListStatus._drawHeight;
                    }
                    float touchY = touch.getY();
                    if (touchY >= limitTop && touchY <= limitBottom) {
                        mScroll.resetMoveStatus();
                        mScroll.saveDownPos(touch);

                        mLongDragStartTime = System.nanoTime();
                        mDownPosXForDragLong = touch.getX();
                        mDownPosYForDragLong = touch.getY();

                        setIsBarScroll(true);

                        // Saves the thumb y as the base for later drag offsets.
                        mScrollBarBaseY = mScrollBarPrimitive._y;
                    } else {
                        setIsBarScroll(false);
                    }

                } else {
                    setIsBarScroll(false);
                }
            } else {
                setIsBarScroll(false);
            }

        } else if (touch._type == CyTouch.CYTOUCH_DRAG) {       // ドラッグ
         
            if (mIsMove) {

                float dx = touch.getX() - mDownPosXForDragLong;
                float dy = touch.getY() - mDownPosYForDragLong;
                // Distance from the last anchor, not from the original down touch.
                double length = Math.sqrt(dx * dx + dy * dy);

                float screenScale = mContext.mDeviceInfo._screenScale;

                if (!isAcceptTouch) {
                    mThumbnailTouchingStatus.reset();
                }

                // While a thumbnail is touched, the list scrolls only after more than 10 screen
                // units of movement or once mScroll no longer locks the bar.
                if (!mThumbnailTouchingStatus.isTouching() || length > 10.0f * screenScale || !mScroll.shouldLockScrollBarTime()) {
                    mScroll.saveDrag0(touch);
                    result = updateThumbnaiPositionIfNeeds();

                    // Movement beyond 8 screen units resets the anchor and the block timer, and
                    // drops the thumbnail touch.
                    if (length > 8.0f * screenScale) {
                        mLongDragStartTime = System.nanoTime();
                        mDownPosXForDragLong = touch.getX();
                        mDownPosYForDragLong = touch.getY();
                        mThumbnailTouchingStatus.reset();
                    }
                }
            }
        }

        // スクロールバー操作中はサムネイルのタッチを解除する
        if (mIsMove && mThumbnailTouchingStatus.isTouching()) {
            // During a bar drag, a thumbnail touch is kept only if mScroll allows touches from the
            // scroll bar.
            if (!mScroll.canTouchFromScrollBar()) {
                mThumbnailTouchingStatus.reset();
            }
        }
        
        if (touch._type == CyTouch.CYTOUCH_UP) {       // アップ
            setIsBarScroll(false);
        }

        return result;
    }
    
    
    public boolean isInTimeToBlockRequestThumbnail() {
        
        long time = System.nanoTime();
        long elapsedTime = (time - mLongDragStartTime);
        
        // True within one second of the last down touch or large drag move on the bar.
        return (elapsedTime <= mController.convertFromSecondToAbsolute(1.0f));
    }
    
    
    /**
     * getter 動かすかどうか
     * 
     * @return isMove
     */
    public boolean isMove() {
        return mIsMove;
    }

}
