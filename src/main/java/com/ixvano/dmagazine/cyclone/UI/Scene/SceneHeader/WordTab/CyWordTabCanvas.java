/*
 * Lays out one word tab per given string in a horizontal row that can be dragged, and runs a
 * keyword search when a tab is tapped. onRefreshScreen builds the textures and sizes, sets
 * _needsMove when the row is wider than the viewport, and calls reset to place the tabs. onTouch
 * moves the tabs through a swappable touch-status object, and fixOverPosition snaps any overshoot
 * back. setDrawList keeps only the tabs that reach into the viewport for drawing. onUpdateFrame
 * runs each tab's highlight animation except the pressed one, and onFinal releases the textures.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.SceneHeader.WordTab;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Library.CyCanvas;
import com.ixvano.dmagazine.cyclone.Library.CyCanvasViewPort;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.Library.Loader.CyRoundRectStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.application.ui.tab.CyTabTouchStatus;
import com.ixvano.dmagazine.cyclone.application.ui.tab.implement.CyTabTouchStatusCancelled;
import com.ixvano.dmagazine.cyclone.application.ui.tab.implement.CyTabTouchStatusNone;
import com.ixvano.dmagazine.cyclone.application.ui.tab.implement.CyTabTouchStatusTouchDown;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CyWordTabCanvas extends CyCanvas {
    /**
     * Widest text allowed, as a fraction of the viewport width; tabs whose text reaches it get an
     * edge primitive.
     */
    private static final float CYLISTTAB_MAXWIDTH_RATE = 0.8f;
    private static final float CYLISTTAB_SIZE_RATE_W = 1.0f;
    /**
     * Fraction of the width of one extra character that is added to the width of two characters to
     * size each tab's edge primitive.
     */
    private static final float CYLISTTAB_PERMEABLE_RATE = 0.8f;

    private CyApplicationViewController _appViewController;
    private CyApplicationViewInteractor _appViewInteractor;
    private ArrayList<CyWordTab> _drawList;
    private ArrayList<CyWordTab> _tabList;
    /**
     * Text textures keyed by tab name, so tabs with the same name share one entry.
     */
    private Map<String, CyTexture> _textList;
    private CyTexture _circleTexture;
        /**
         * Shared idle status; changeTabTouchStatus(null) returns to it.
         */
        private CyTabTouchStatus mNullTabTouchStatus;
        private CyTabTouchStatus mTabTouchStatus;
        /**
         * Index of the tab pressed at touch down, or -1; it is cleared when a drag begins, so a
         * drag never triggers a search.
         */
        private int _touchIndex;
        private ArrayList<String> _textStringList;

    /**
     * 文字がリストタブから出る場合に透過する部分.
     */
    private CyPrimitive _permeableLeft;
    /**
     * Drawn over the right edge when the row runs past it.
     */
    private CyPrimitive _permeableRight;

    /**
     * Gap between tabs, set to a quarter of the viewport height.
     */
    private float _offset;
    private float _sideOffset;
    /**
     * True when the row is wider than the viewport; only then are drags clamped to the edges and
     * the edge overlays drawn.
     */
    private boolean _needsMove;

    public CyWordTabCanvas(CyNodeContext context, CyApplicationViewController vc, CyApplicationViewInteractor ri, ArrayList<String> textList){
        super(context);
        this._appViewController = vc;
        this._appViewInteractor = ri;
        this._tabList = new ArrayList<CyWordTab>();
        this._drawList = new ArrayList<CyWordTab>();
        this._textList = new HashMap<String, CyTexture>();
        this._circleTexture = null;
        this.mNullTabTouchStatus = new CyTabTouchStatusNone();
        this.mTabTouchStatus = mNullTabTouchStatus;
        this._touchIndex = -1;
        this._textStringList = textList;

        // Every tab starts with the blank texture until onRefreshScreen builds the real ones.
        CyTexture _blankTexture = this.mContext.mTextureLoader.getBlankTexture();
        int len = this._textStringList.size();
        for(int i = 0; i < len; i += 1){
            this._tabList.add(new CyWordTab(this._textStringList.get(i), _blankTexture));
        }
        this._permeableLeft = new CyPrimitive();
        // Each overlay gets zero on one vertex pair here, and fadeAnimation sets the other pair.
        this._permeableLeft.setAlphaBlendOne(2, (byte) 0);
        this._permeableLeft.setAlphaBlendOne(3, (byte) 0);
        this._permeableRight = new CyPrimitive();
        this._permeableRight.setAlphaBlendOne(0, (byte) 0);
        this._permeableRight.setAlphaBlendOne(1, (byte) 0);
    }

    public void createText(){
        CyTextureLoaderForApplication l = this.mContext.mTextureLoader;
        // For each name, the previous texture under that name is passed to
        // loadTextureFromTextWithRelease before the old map is emptied.
        float enableWidth = this._viewPortW * CYLISTTAB_MAXWIDTH_RATE;
        Map<String, CyTexture> preList =  this._textList;
        this._textList = new HashMap<String, CyTexture>();
        CyTextStatus ts = new CyTextStatus(this._viewPortH * 0.467f);

        int len = this._textStringList.size();
        for(int i = 0; i < len; i += 1){
            String text = this._tabList.get(i).getName();
            // The width limit is the truncated enableWidth plus one: a 400-wide viewport gives
            // 320, so the limit is 321.
            this._textList.put(text, l.loadTextureFromTextWithRelease(text, ts, (int) enableWidth + 1, preList.get(text)));
        }
        preList.clear();
    }

    @Override
    public void onUpdateFrame(){
        int index = 0;
        int len = this._tabList.size();
        for(int i = 0; i < len; i += 1){
            CyWordTab  tab = this._tabList.get(i);
            // Skips the pressed tab so its full highlight stays while the finger is down.
            if(this._touchIndex == index){
                index += 1;
                continue;
            }
            if(tab.animateColor()){
                this._appViewController.setNeedsDraw();
            }
            index += 1;
        }
    }

    @Override
    public boolean onTouch(CyTouch touch){

        int type = touch._type;
        // The status transition for this event type is applied first, even when there are no tabs.
        changeTabTouchStatus( mTabTouchStatus.createStatusWhenStartOnTouch(type) );

        if( this._tabList.size() <= 0 ){
            return false;
        }

        float touchX = touch.getX();
        float touchY = touch.getY();
        CyDeviceInfo deviceInfo = this.mContext.mDeviceInfo;

        int len = this._tabList.size();
        if( mTabTouchStatus.canTouchDownStart(type) ) {
            // A touch down is ignored outside the canvas height or when the touch fails the
            // horizontal scissor check.
            if( 0 >= touchY || this._viewPortH <= touchY || !touch.isTouchScissorX() ){
                return false;
            }
            changeTabTouchStatus( new CyTabTouchStatusTouchDown(touch) );
            int i;
            for( i = 0; i < len; i += 1){
                CyWordTab tab = this._tabList.get(i);
                // Saves every position, because later drags are applied relative to these.
                tab.setBeforePos();
            }
            int index = 0;
            this._touchIndex = -1;
            for( i = 0; i < len; i += 1){
                CyWordTab tab = this._tabList.get(i);
                // The hit range includes both edges, and the first matching tab wins.
                if(tab._x <= touchX && tab._x + tab.getWidth() >= touchX){
                    this._touchIndex = index;
                    tab.tabSelect(true);
                    return false;
                }
                index += 1;
            }
            return false;
        }

        if( mTabTouchStatus.isRunningTouch() ) {
            if( !mTabTouchStatus.isRunningDrag() ){
                // The drag starts only after moving past 12 units times the screen scale, so a
                // scale of 2 gives 24; starting a drag cancels the pending tap.
                changeTabTouchStatus( mTabTouchStatus.createStatusIfDragStart(touch, deviceInfo._screenScale * 12.0f) );
                if( mTabTouchStatus.isRunningDrag() ){
                    this._touchIndex = -1;
                }
            }
            // 112: ドラッグ中
            if(type == CyTouch.CYTOUCH_DRAG){
                if( mTabTouchStatus.isRunningDrag() ){
                    // Uses the total distance since touch down, which matches the way tab.moveX
                    // works from the saved positions.
                    float moveX = touchX - mTabTouchStatus.getTouchStartX();
                    if(this._needsMove) {
                        CyWordTab leftEdgeTab = this._tabList.get(0);
                        leftEdgeTab.moveX(moveX);
                        // Overshoot past the left bound is cut to 35%: with the side offset and
                        // saved x both 0, a 100 drag moves the row by 35.
                        if(leftEdgeTab._x > this._sideOffset){
                            moveX = this._sideOffset + (leftEdgeTab._x - this._sideOffset) * 0.35f - leftEdgeTab._beforePosX;
                        }else{
                            // Checks the last tab against the position where its right edge meets
                            // the viewport minus the side offset, using the same 35% damping.
                            CyWordTab rightEdgeTab = this._tabList.get(this._tabList.size() - 1);
                            rightEdgeTab.moveX(moveX);
                            float rightEdgeTabEndX = this._viewPortW - this._sideOffset - rightEdgeTab.getWidth();
                            if(rightEdgeTab._x < rightEdgeTabEndX){
                                moveX = rightEdgeTabEndX + (rightEdgeTab._x - rightEdgeTabEndX) * 0.35f - rightEdgeTab._beforePosX;
                            }
                        }
                    }else{
                        // When the row fits, a drag moves it only 35% of the finger distance, and
                        // reset puts it back on release.
                        moveX *= 0.35f;
                    }
                    this.moveX(moveX);
                }
            // 113: 指を離した
            }else if(type == CyTouch.CYTOUCH_UP){
                if( mTabTouchStatus.isRunningDrag() ) {
                    this.fixOverPosition();
                }else{
                    // A tap counts only if the finger is still over the pressed tab when lifted
                    // and the controller allows button touches.
                    if(0 <= this._touchIndex && this._appViewController.canButtonTouch()){
                        CyWordTab tab =  this._tabList.get(this._touchIndex);
                        if(tab._x <= touchX && tab._x + tab.getWidth() >= touchX){
                            this._appViewInteractor.setSearchKeyword(tab.getName());
                        }
                    }
                }
                this._touchIndex = -1;
                changeTabTouchStatus(null);
            }
        }
        return false;
    }

    // 各TabBoxの座標を調整します。
    private void fixOverPosition(){
        if( this._tabList.size() <= 0 ){
            return;
        }
        CyWordTab first = this._tabList.get(0);
        // CYLISTTAB_SIZE_RATE_W is 1, so the gap equals _offset.
        float addSide = this._offset * CYLISTTAB_SIZE_RATE_W;
        float nextPos;
        int len = this._tabList.size();
        int i;
        if(!this._needsMove){
            this.reset();
        }else if(first._x > this._sideOffset){
            nextPos = this._sideOffset;
            for(i = 0; i < len; i += 1){
                CyWordTab tab = this._tabList.get(i);
                tab.setX(nextPos);
                nextPos += tab.getWidth() + addSide;
            }
            this.setDrawList();
        }else{
            CyWordTab last = this._tabList.get(len - 1);
            // Too far left: lays the tabs out from the right, so the last tab ends at the viewport
            // width minus the side offset. With a viewport of 400, widths of 100 and 150 and a gap
            // of 10, the tabs land at 140 and 250.
            if(last._x + last.getWidth() < this._viewPortW - this._sideOffset){
                nextPos = this._viewPortW - this._sideOffset;
                for(i = len - 1; i >= 0; i -= 1){
                    CyWordTab tab = this._tabList.get(i);
                    nextPos -= tab.getWidth();
                    tab.setX(nextPos);
                    nextPos -= addSide;
                }
                this.setDrawList();
            }
        }
    }

    @Override
    public void draw(CyGraphicSystem gs, CyCanvasViewPort viewport) {

        int len = this._tabList.size();
        if( len <= 0 ){
            return;
        }

        super.setCanvasViewPort(viewport);
        gs.setViewPort(viewport);
        // Each tab is drawn by setting the viewport's x to the original x plus the tab's _x, which
        // changes the passed viewport object itself.
        float original_x = viewport._x;
        int drawLen = this._drawList.size();
        for(int i = 0; i < drawLen; i += 1){
            CyWordTab tab = this._drawList.get(i);
            viewport._x = original_x + tab._x;
            gs.setDrawPosition(viewport);
            tab.draw(gs);
        }

        if(this._needsMove) {
            gs.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);

            viewport._x = original_x;
            gs.setDrawPosition(viewport);
            CyWordTab first = this._tabList.get(0);
            // The left overlay shows only when the row has scrolled past the left bound.
            if(first._x < this._sideOffset){
                gs.draw(this._permeableLeft);
            }
            CyWordTab last = this._tabList.get(len - 1);
            // The right overlay shows while the last tab starts beyond the place where it would
            // end flush with the right bound.
            if(last._x > this._viewPortW - this._sideOffset - last.getWidth()){
                gs.draw(this._permeableRight);
            }
        }

    }

    public void reset(){
        int len = this._tabList.size();

        // Lays out from the left bound, then, for a scrollable row, applies the same edge clamping
        // as fixOverPosition.
        if(this._textStringList.size() > 0){
            float addSide = this._offset * CYLISTTAB_SIZE_RATE_W;
            float nextPos = this._sideOffset;
            int i;
            for(i = 0; i < len; i += 1){
                CyWordTab tab = this._tabList.get(i);
                tab.setX(nextPos);
                nextPos += tab.getWidth() + addSide;
            }
            if( this._needsMove ){
                CyWordTab first =  this._tabList.get(0);
                if(first._x > this._sideOffset){
                    nextPos = this._sideOffset;
                    for(i = 0; i < len; i += 1){
                        CyWordTab tab = this._tabList.get(i);
                        tab.setX(nextPos);
                        nextPos += tab.getWidth() + addSide;
                    }
                }else{
                    CyWordTab last =  this._tabList.get(len  - 1);
                    if(last._x + last.getWidth() < this._viewPortW - this._sideOffset){
                        nextPos = this._viewPortW - this._sideOffset;
                        for(i = len - 1; i >= 0; i -= 1){
                            CyWordTab tab = this._tabList.get(i);
                            nextPos -= tab.getWidth();
                            tab.setX(nextPos);
                            nextPos -= addSide;
                        }
                    }
                }
            }
            this.setDrawList();
        }
    }

    public void setDrawList(){
        this._drawList.clear();
        // Walks backward to the rightmost tab that starts at or before the viewport's right edge,
        // then adds earlier tabs until one ends left of zero, so the list runs right to left. If
        // no tab qualifies, start stays -2 and the second loop does not run.
        int start = -2;
        float viewRight = this._viewPortW;
        int len = this._tabList.size();
        int i;
        for(i = len - 1; i >= 0; i -= 1){
            CyWordTab tab = this._tabList.get(i);
            if(tab._x <= viewRight){
                start = i;
                this._drawList.add(tab);
                break;
            }
        }
        for(i = start - 1; i >= 0; i -= 1){
            CyWordTab tab = this._tabList.get(i);
            if(tab.getRight() < 0){
                break;
            }
            this._drawList.add(tab);
        }
    }

    public void fixRightPosition(){
        // Pins the right overlay to the right edge with its width truncated, and snaps positions
        // only when no touch or drag is running.
        this._permeableRight.setX(this._viewPortW - (int) this._permeableRight._w);

        if( !mTabTouchStatus.isRunningTouch() && !mTabTouchStatus.isRunningDrag() ){
            this.fixOverPosition();
        }
    }

    @Override
    public void onRefreshScreen(){
        this._permeableLeft.resetVertex();
        this._permeableRight.resetVertex();
        // Drops any touch in progress, since sizes and positions are about to change.
        changeTabTouchStatus(null);

        if(this._textStringList.size() > 0){
            this._offset = this._viewPortH * 0.25f;
            this._sideOffset = 0;

            CyTextureLoaderForApplication tl = this.mContext.mTextureLoader;
            // The rounded background texture is as wide as it is tall, which is the viewport
            // height, with a radius of 0.4 times that height.
            float radius = this._viewPortH * 0.4f;
            CyRoundRectStatus sta = new CyRoundRectStatus(this._viewPortH, this._viewPortH, radius);
            this._circleTexture = tl.loadTextureFromRoundRect(sta, this._circleTexture);
            float enableWidth = this._viewPortW * CYLISTTAB_MAXWIDTH_RATE;
            this.createText();
            int i;
            for(i = 0; i < this._tabList.size(); i += 1){
                CyWordTab tab = this._tabList.get(i);
                tab.createText(this._textList.get(tab.getName()), this._circleTexture, radius, this._viewPortH, enableWidth);
            }
            this._permeableLeft.setSize(radius, this._viewPortH);
            this._permeableRight.setSize(radius, this._viewPortH);
            this._permeableRight.setX(this._viewPortW - (int) this._permeableRight._w);
            int tabLen = this._tabList.size();

            float allW = 0;
            float addSide = this._offset * CYLISTTAB_SIZE_RATE_W;
            // The total is the tab widths plus n-1 gaps plus two side offsets: three tabs of 100
            // with gaps of 10 make 320, so a 300-wide viewport needs scrolling.
            allW += addSide * (tabLen - 1);
            allW += this._sideOffset * 2.0f;
            for(i = 0; i < tabLen; i += 1){
                allW += this._tabList.get(i).getWidth();
            }
            this._needsMove = allW > this._viewPortW;

            CyTextStatus ts = new CyTextStatus(this._viewPortH * 0.467f);
            float lA = ts.getTextWidth("ああ");
            float lB = ts.getTextWidth("あああ");
            // Two characters plus 80% of a third, rounded up, so lA 40 and lB 60 give 56. With
            // enableWidth 320 the primitive starts at 321-56=265 and is widened to 57.
            float permeableWidth = (float) Math.ceil(lA + (lB - lA) * CYLISTTAB_PERMEABLE_RATE);
            float permeableX = (int) (enableWidth + 1.0f) - permeableWidth;
            permeableWidth += 1.0f;

            for(i = 0; i< this._tabList.size(); i += 1){
                this._tabList.get(i).setPermeable(permeableX, permeableWidth);
            }
            this.reset();
        }
    }

    /**
     * リスト全体を移動させます.
     * @param moveX 移動量
     */
    public void moveX(float moveX){
        int len = this._tabList.size();
        int i;
        for(i = 0; i < len; i += 1){
            CyWordTab tab = this._tabList.get(i);
            tab.moveX(moveX);
        }
        this.setDrawList();
    }

    /**
     * タッチ中であれば位置を補正します.
     */
    public void resetMoveStatus(){
        if( mTabTouchStatus.isRunningTouch() ){
            this._appViewController.setNeedsDraw();
            this.fixOverPosition();
        }
    }

    @Override
    public boolean onEvent(int status, Object data){
        switch(status){
            case CyUIConfig.CyEventEndWebView:
            {
                this.resetMoveStatus();
            }
            break;

            case CyUIConfig.CyEventMenuStartAction:
            {
                this.resetMoveStatus();
            }
            break;

            case CyUIConfig.CyEventContentMenuStartAction:
            {
                this.resetMoveStatus();
            }
            break;

            // タッチのキャンセル
            case CyUIConfig.CyEventTouchesCancelled:
            {
                // A cancel snaps the positions back, then records the cancelled status unless it
                // is already set.
                if( mTabTouchStatus.isRunningTouch() ){
                    this._appViewController.setNeedsDraw();
                    this.fixOverPosition();
                }
                if( !mTabTouchStatus.isTouchCancelled() ) {
                    changeTabTouchStatus( new CyTabTouchStatusCancelled() );
                }
            }
            break;
        }
        return false;
    }

    public void fadeAnimation(float alphaRate){
        // Tabs get the same alpha, and each overlay gets it on the vertex pair opposite the zeros
        // set in the constructor.
        byte alpha = (byte)(255 * alphaRate);

        int len = this._tabList.size();
        int i;
        for(i = 0; i < len; i += 1){
            CyWordTab tab = this._tabList.get(i);
            tab.setAlpha(alpha, alphaRate);
        }
        this._permeableLeft.setAlphaBlendOne(0, alpha);
        this._permeableLeft.setAlphaBlendOne(1, alpha);
        this._permeableRight.setAlphaBlendOne(2, alpha);
        this._permeableRight.setAlphaBlendOne(3, alpha);
    }

    private void changeTabTouchStatus( CyTabTouchStatus a_TouchStatus )
    {
        // null means idle; switching from idle to idle does nothing, so the shared idle status is
        // not cleaned up again.
        if( a_TouchStatus == null && mTabTouchStatus == mNullTabTouchStatus ){
            return;
        }
        if( mTabTouchStatus != null ){
            mTabTouchStatus.cleanup();
        }
        mTabTouchStatus = (a_TouchStatus != null) ? a_TouchStatus : mNullTabTouchStatus;
    }

    @Override
    public void onFinal(){
        CyTextureLoaderForApplication tl = this.mContext.mTextureLoader;
        tl.releaseTexture(this._circleTexture);
        // Frees every tab's text texture and the circle texture, then empties the lists, leaving
        // the canvas with no tabs.
        if(this._textList.size() > 0){
            int l = this._textStringList.size();
            for(int i = 0; i < l; i += 1){
                String text = this._tabList.get(i).getName();
                tl.releaseTexture(this._textList.get(text));
            }
        }
        this._textList.clear();
        this._tabList.clear();
    }
}
