/*
 * Builds and runs a bottom-sheet content menu canvas. It draws a rounded top edge, a header band
 * holding one or two wrapped bold title blocks, and a grey drag bar. Below these sit a child
 * canvas and a close button under it; the child is chosen by the view model type. startContentMenu
 * hands the model to the child, calls refreshScreen (which calls refresh and createTopBackText to
 * lay out the header) and then setRate(0) for the vertical slide position. onRefreshScreen sizes
 * the width and rebuilds the round-rect textures, and onUpdateFrame adds the drag offset. Header
 * geometry (_back._y and the extension band's bottom) feeds getY, the button rectangles and the
 * child's viewport Y.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.magazine;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Library.CyCanvas;
import com.ixvano.dmagazine.cyclone.Library.CyCanvasViewPort;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyLandExpansionSprite;
import com.ixvano.dmagazine.cyclone.Library.Loader.CyRoundRectStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextSplitObject;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatusParameter;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyButton;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyLayoutStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.CyContentMenuButton;
import com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.CyContentMenuButtonCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.CyItemMenuStateList;
import com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.implement.CyContentMenuButtonStateOfNone;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.application.ui.menu.CyContentMenuViewModel;

import java.util.ArrayList;

public class CyContentMenuUpperRowMagazine extends CyCanvas{

    private CyApplicationViewController _appViewController;

    private CyPrimitive _back;
    private CyLandExpansionSprite mTopRadiusSprite;

    private CyPrimitive mTopTextBack;
    private CyPrimitive mTopBackSpriteExtendY;
    private ArrayList<CySprite> mTopText1SpriteList;
    private ArrayList<CySprite> mTopText2SpriteList;

    private CyButton mAreaButton;
    private CyButton mTopButton;

    /**
     * mDefaultViewPortY is the slide position computed by setRate, including the top inset.
     * mFixViewPortYFromDrag is the extra drag offset read in onUpdateFrame. Every place that
     * writes _viewPortY here sets it to their sum.
     */
    private float mDefaultViewPortY;
    private float mFixViewPortYFromDrag;

    /**
     * Set in onRefreshScreen and read by createTopBackText for the text start and maximum height,
     * so the screen refresh must have run before the header is laid out.
     */
    private float _radius;

    /** タッチダウン開始からスコープ内であるか */
    private boolean mCanTouchFromStartDown;

    private CyContentMenuViewModel mViewModel;
    /**
     * The constructor creates exactly one of these three child canvases; the other two stay null.
     * mObjectCanvas aliases the one that was created, and the if/else chains below test the three
     * in turn to reach the right child type.
     */
    private CyItemMenuSortCanvas mSortCanvasCanNull = null;
    private CyContentMenuButtonCanvas mButtonCanvasCanNull = null;
    private CyItemMenuListTypeCanvas mListTypeCanvasCanNull;

    private CyContentMenuButton mCloseButton;

    private CyLandExpansionSprite mTopBar;

    private CyCanvas mObjectCanvas;

    /**
     * Both splitters get their replacement string once in the constructor and are reused on each
     * header layout, so their per-character width is reset before every split.
     */
    private CyTextSplitObject mText1Split;
    private CyTextSplitObject mText2Split;

    public CyContentMenuUpperRowMagazine(CyNodeContext nodeContext, CyApplicationViewController appViewController, CyApplicationViewInteractor viewInteractor, CyItemMenuStateList stateList, CyContentMenuViewModel viewModel) {
        super(nodeContext);

        _appViewController = appViewController;

        mViewModel = viewModel;

        _back = new CyPrimitive();
        // The blank texture is only a placeholder; onRefreshScreen swaps in generated round-rect
        // textures before anything is drawn sized.
        CyTexture blankTexture = mContext.mTextureLoader.getBlankTexture();
        mTopRadiusSprite = new CyLandExpansionSprite(blankTexture);

        mTopTextBack = new CyPrimitive();
        mTopBackSpriteExtendY = new CyPrimitive();
        mTopText1SpriteList = new ArrayList<CySprite>();
        mTopText2SpriteList = new ArrayList<CySprite>();
        mDefaultViewPortY = 0;
        mFixViewPortYFromDrag = 0;
        mCanTouchFromStartDown = false;

        // The callback only posts the close event to the controller; this canvas's onEvent then
        // sees that event, cancels the button's pressed state and returns false for it.
        mCloseButton = new CyContentMenuButton(mContext, appViewController, new CyContentMenuButtonStateOfNone(), new CyButton.CyButtonTouchCallback() {
            @Override
            public void onFinished(CyButton sender) {
                //  閉じるボタンタッチアップ
                _appViewController.event(CyUIConfig.CyEventContentMenuCloseAction, null);
            }
        });
        addChild(mCloseButton);
        mCloseButton.updateColor();

        // The child is picked once, at construction: LISTSORT gives the sort canvas, LISTTYPE
        // gives the list-type canvas, and every other type, including NONE, gives the button
        // canvas. A later startContentMenu with another type does not swap the child.
        if(viewModel.getType() == CyContentMenuViewModel.CY_ITEMMENUTYPE_LISTSORT){
            mSortCanvasCanNull = new CyItemMenuSortCanvas(mContext, appViewController, viewModel);
            addChild(mSortCanvasCanNull);
            mObjectCanvas = mSortCanvasCanNull;

        }else if(viewModel.getType() == CyContentMenuViewModel.CY_ITEMMENUTYPE_LISTTYPE){
            mListTypeCanvasCanNull = new CyItemMenuListTypeCanvas(mContext, appViewController, viewInteractor);
            addChild(mListTypeCanvasCanNull);
            mObjectCanvas = mListTypeCanvasCanNull;

        }else{
            mButtonCanvasCanNull = new CyContentMenuButtonCanvas(mContext, appViewController, viewInteractor, stateList);
            addChild(mButtonCanvasCanNull);
            mObjectCanvas = mButtonCanvasCanNull;
        }

        mTopBar = new CyLandExpansionSprite(blankTexture);
        mAreaButton = new CyButton(mContext, appViewController);
        mTopButton = new CyButton(mContext, appViewController);
        mText1Split = new CyTextSplitObject();
        mText1Split.setLastChangeString("…");
        mText2Split = new CyTextSplitObject();
        mText2Split.setLastChangeString("…");

        // Registers the whole-area and header buttons with the view animation; refresh and
        // createTopBackText later give them their rectangles.
        _appViewController.getViewAnimation().setItemMenuButton(mAreaButton, mTopButton);
    }

    @Override
    public void touch(CyTouch touch, CyCanvasViewPort port){

        // A gesture is accepted only when its DOWN arrives while no drag offset is applied. MOVE
        // and UP events without an accepted DOWN are dropped, and UP clears the flag. For example,
        // with a drag offset of 12, DOWN clears the flag and returns, so the following UP is
        // ignored as well.
        if( touch._type == CyTouch.CYTOUCH_DOWN ){
            if( mFixViewPortYFromDrag > 0 ) {   //  ドラッグされて表示されている場合はスコープチェック処理しない
                mCanTouchFromStartDown = false;
                return;
            }
            mCanTouchFromStartDown = true;
        }
        else{
            if( !mCanTouchFromStartDown ){
                //  TOUCHDOWNが最初にスコープ内で動いていなければ、本処理へ入らない。
                return;
            }
            if( touch._type == CyTouch.CYTOUCH_UP ){
                mCanTouchFromStartDown = false;
            }
        }

        //  キャンバスのビューポートを取得しておく
        setCanvasViewPort(port);
        // Saves the viewport fields so that whatever the child's touch leaves in port is undone
        // before the close button sees the same viewport.
        float x = port._x;
        float y = port._y;
        int scissorX = port._scissorX;
        int scissorY = port._scissorY;
        int scissorW = port._scissorW;
        int scissorH = port._scissorH;

        mObjectCanvas.touch(touch, port);

        // After the child handles the touch, a reset request from the child cancels the close
        // button's pressed state, so both cannot stay pressed together.
        if(mButtonCanvasCanNull != null){
            //  子キャンバスが要求した場合はボタンタッチを強制リセットする
            if(mButtonCanvasCanNull._isResetButtonWhenTouch){
                resetButtonTouch();
            }

        }else if(mSortCanvasCanNull != null){
            if(mSortCanvasCanNull._isResetButtonWhenTouch){
                resetButtonTouch();
            }

        } else if (mListTypeCanvasCanNull != null) {
            if(mListTypeCanvasCanNull._isResetButtonWhenTouch){
                resetButtonTouch();
            }
        }

        port._x = x;
        port._y = y;
        port._scissorX = scissorX;
        port._scissorY = scissorY;
        port._scissorW = scissorW;
        port._scissorH = scissorH;

        mCloseButton.touch(touch, port);
    }

    @Override
    public void onDraw(CyGraphicSystem graphicSystem){
        //  背景
        graphicSystem.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
        // Draw order is back panel, rounded top, the header band and its extension batched through
        // one buffer, then the drag bar and finally the text lines, so text lands on top.
        graphicSystem.draw(_back);
        mTopRadiusSprite.draw(graphicSystem);

        graphicSystem.addBuffer(mTopTextBack);
        graphicSystem.addBuffer(mTopBackSpriteExtendY);
        graphicSystem.drawBuffer();
        mTopBar.draw(graphicSystem);
        int size = mTopText1SpriteList.size();
        for( int i = 0; i < size; i++ ){
            graphicSystem.draw(mTopText1SpriteList.get(i));
        }
        size = mTopText2SpriteList.size();
        for( int i = 0; i < size; i++ ){
            graphicSystem.draw(mTopText2SpriteList.get(i));
        }
    }

    @Override
    public void onRefreshScreen(){
        super.onRefreshScreen();
        mCanTouchFromStartDown = false;
        CyDeviceInfo deviceInfo = mContext.mDeviceInfo;
        CyLayoutStatus layoutStatus = mContext.mLayoutStatus;
        // Width rule: in phone portrait the panel takes the full safe width. Otherwise it is 375
        // times the layout scale, raised on phones to at least the portrait width and capped at
        // the safe width. Example: a phone in landscape at scale 1 with portrait width 390 goes
        // from 375 to 390; a tablet at scale 2 with safe width 1024 gets 750.
        float sideWidth = deviceInfo._safeWidth;
        if( deviceInfo._isPhone && !deviceInfo._landscape ){
            _viewPortW = sideWidth;
        } else {
            _viewPortW = layoutStatus.getLayoutScale() * 375;
            if( deviceInfo._isPhone && _viewPortW < deviceInfo._portraitWidth ){
                _viewPortW = deviceInfo._portraitWidth;
            }
            if( _viewPortW > sideWidth ){
                _viewPortW = sideWidth;
            }
        }
        mObjectCanvas.setViewPortW(_viewPortW);

        // Centres the panel in the safe area and shifts it by the left inset; with the tablet
        // example, (1024 - 750) * 0.5 = 137 plus the inset.
        _viewPortX = (sideWidth - _viewPortW) * 0.5f + deviceInfo._left;
        _viewPortH = deviceInfo._screenHeight;

        // Example: landscape width 1000 gives a button height of 59, so this is 48.1 and the
        // corner radius is 33.7.
        float buttonHeight = getButtonHeight() * 0.816f;
        float radius = 0.7f * buttonHeight;
        _radius = radius;

        // The round-rect texture is 2r+5 wide and 2r tall, and white. Its left-end UV is set to r
        // and it is stretched across the full viewport width at height 2r.
        CyRoundRectStatus status = new CyRoundRectStatus(_radius * 2 + 5, _radius * 2, _radius, (byte)255, (byte)255, (byte)255, (byte)255);
        CyTextureLoaderForApplication textureLoader = mContext.mTextureLoader;
        mTopRadiusSprite.changeTextureWithUV(textureLoader.loadTextureFromRoundRect(status, mTopRadiusSprite.getTexture()));
        mTopRadiusSprite.setLeftEndUV(_radius);
        mTopRadiusSprite.setSize(_viewPortW, _radius * 2);

        // The header band starts at h - r, the vertical midline of the rounded sprite, so it
        // covers the sprite's lower half and only the rounded upper corners show.
        mTopTextBack.setY(mTopRadiusSprite._h - _radius);
        mTopTextBack.setSize(_viewPortW, buttonHeight);
        mTopBackSpriteExtendY.setWidth(_viewPortW);

        // The drag bar radius is 5% of the button height cut to an integer, but at least one
        // screen-scale unit. For example, 48.1 gives 2, and a screen scale of 3 lifts it to 3. The
        // bar is 13.5% of the width but at least two radii, centred horizontally and centred
        // vertically within the top radius.
        float scissorRadius = (int)(buttonHeight * 0.05f);
        if( scissorRadius < deviceInfo._screenScale ){
            scissorRadius = deviceInfo._screenScale;
        }
        status = new CyRoundRectStatus(scissorRadius * 2 + 5, scissorRadius * 2, scissorRadius, (byte)196, (byte)196, (byte)196, (byte)255);
        mTopBar.changeTextureWithUV(textureLoader.loadTextureFromRoundRect(status, mTopBar.getTexture()));
        mTopBar.setLeftEndUV(scissorRadius);
        float scissorWidth = _viewPortW * 0.135f;
        if( scissorWidth < scissorRadius * 2 ){
            scissorWidth = scissorRadius * 2;
        }
        mTopBar.setSize(scissorWidth, scissorRadius * 2);
        mTopBar.setPosition((_viewPortW - scissorWidth) * 0.5f, (radius - mTopBar._h) * 0.5f);

        mTopRadiusSprite.resetVertex();
        mTopTextBack.resetVertex();
        mTopBackSpriteExtendY.resetVertex();
        mTopBar.resetVertex();
    }

    private float getButtonHeight(){
        // Derived from the landscape width, so the height stays the same when the device rotates.
        return mContext.mDeviceInfo._landscapeWidth * 0.059f;
    }


    @Override
    public void onUpdateFrame(){
        // The drag offset is only followed once the open animation has finished, and a redraw is
        // requested only when the offset actually changes.
        if( _appViewController.getViewAnimation().isContentMenuOpenFinish() ) {
            float dragPosY = _appViewController.getViewAnimation().getContentMenuFixY();
            if (mFixViewPortYFromDrag != dragPosY) {
                mFixViewPortYFromDrag = dragPosY;
                _viewPortY = mDefaultViewPortY + dragPosY;
                _appViewController.setNeedsDraw();
            }
        }
    }

    /**
     リフレッシュ
     */
    @Override
    public void refreshScreen(){
        // Drops any drag offset before the base refresh and the re-layout, so the panel is laid
        // out at its resting position.
        mFixViewPortYFromDrag = 0;
        _viewPortY = mDefaultViewPortY;
        super.refreshScreen();
        refresh();
    }

    private void refresh(){
        CyDeviceInfo deviceInfo = mContext.mDeviceInfo;
        CyTextureLoaderForApplication textureLoader = mContext.mTextureLoader;
        // The header text is rebuilt only while the menu is not fully closed; otherwise the
        // existing sprites and band geometry are kept.
        if( !_appViewController.isContentMenuCloseFinish() ) {
            createTopBackText();
        }
        float menuButtonHeight = getButtonHeight();
        int menuButtonWidth = (int)deviceInfo._safeWidth;
        // The close label is rendered at 29.2% of the button height and centred in a hit area of
        // viewport width by button height. The button sits directly below the child canvas, at
        // back Y plus the child's height.
        CyTextStatus status = new CyTextStatus(menuButtonHeight * 0.292f);
        CyContentMenuButton button = mCloseButton;
        button.setCollisionSize(_viewPortW, menuButtonHeight);
        String text = "閉じる";
        CyTexture newTex = textureLoader.loadTextureFromText(text, status, menuButtonWidth);
        button.setText(newTex, 0.0f, 0.0f);
        button.setNodeY(_back._y + mObjectCanvas.getViewPortH());
        button.setTextSpriteRect((_viewPortW - newTex._width) * 0.5f, (menuButtonHeight - newTex._height) * 0.5f, newTex._width, newTex._height);

        // getY depends on _back and the header extension band, so these rectangles reflect the
        // most recent createTopBackText layout.
        mAreaButton.setRect(_viewPortX, getY(), _viewPortW, _viewPortH);
        mTopButton.setPosition(_viewPortX, mAreaButton.getY());
        mTopButton.setWidth(_viewPortW);
        float height = menuButtonHeight;
        // The drag-enable height is one button height, capped at half of back Y plus child height
        // plus button height. Example: button 59, back Y 100 and child 0 give half of 159, which
        // is 79.5, so 59 stays.
        if( height > (_back._y + mObjectCanvas.getViewPortH() + menuButtonHeight) * 0.5f ){
            height = (_back._y + mObjectCanvas.getViewPortH() + menuButtonHeight) * 0.5f;
        }
        _appViewController.getViewAnimation().setDragEnableHeight(height);
    }

    private void createTopBackText(){
        //  上段のテキストスプライト
        ArrayList<CySprite> mytop1List = mTopText1SpriteList;
        ArrayList<CySprite> mytop2List = mTopText2SpriteList;
        float buttonHeight = getButtonHeight();
        CyDeviceInfo deviceInfo = mContext.mDeviceInfo;
        float height = deviceInfo._safeHeight;
        String myTop1Text = null;
        String myTop2Text = null;

        // Only the button canvas takes its titles from the view model; the other children use a
        // fixed first title. Null titles become empty strings so the splitter always gets a
        // string.
        if( mButtonCanvasCanNull != null ) {
            myTop1Text = (mViewModel == null) ? null : mViewModel.getText1();
            myTop2Text = (mViewModel == null) ? null : mViewModel.getText2();

        }else if( mSortCanvasCanNull != null ){
            myTop1Text = "絞り込み";

        }else if( mListTypeCanvasCanNull != null ){
            myTop1Text = "表示切り替え";
        }
        if( myTop1Text == null ){
            myTop1Text = "";
        }
        if( myTop2Text == null ){
            myTop2Text = "";
        }

        //  ステータス状態
        int myFontWidth = (int)deviceInfo._landscapeWidth;
        CyTextureLoaderForApplication textureLoader = mContext.mTextureLoader;
        float fontHeightType = 0.0f;
        float startOx = 0.0f;
        // Font size and left offset follow the child, so the title lines up with the child's own
        // text; the else branch uses a fixed 20 screen-scale units.
        if(mButtonCanvasCanNull != null){
            fontHeightType = mButtonCanvasCanNull._fontSize;
            startOx = mButtonCanvasCanNull._textX;

        }else if(mSortCanvasCanNull != null){
            fontHeightType = deviceInfo._landscapeWidth * 0.059f * 0.292f;
            startOx = mSortCanvasCanNull.getSideOffsetXDefaulf();
        } else {
            fontHeightType = deviceInfo._landscapeWidth * 0.059f * 0.292f;
            startOx = deviceInfo._screenScale * 20;
        }
        CyTextStatusParameter parameter =  new CyTextStatusParameter();
        parameter.setIsBold();
        CyTextStatus status = new CyTextStatus(fontHeightType, parameter, (byte)52, (byte)61, (byte)67, (byte)255, (byte)0, (byte)0, (byte)0, (byte)0);
        // lineHeight is the text height plus a 5% font gap. gap is half of what the button height
        // leaves after 1.3 font heights, and it is used as vertical padding. The line width is the
        // viewport width minus both side offsets.
        float fontGap = fontHeightType * 0.05f;
        float lineHeight = status.getTextHeight() + fontGap;
        float gap = (buttonHeight - fontHeightType * 1.3f) * 0.5f;
        float maxHeight;
        float textBackHeight = 2.6f * buttonHeight;
        int myTop1LineMax = (int)(_viewPortW - startOx * 2);

        mText1Split.setOneStrWidth(status.getTextWidth("読"));
        // The first pass allows up to 50 lines, using the width of one full-width character as the
        // per-character width.
        ArrayList<String> changeList = mText1Split.split(myTop1Text, myTop1LineMax, 50, status);
        int myTop1ListSize = changeList.size();
        int myTop2ListSize = 0;
        ArrayList<String> changeList2 = null;
        float lineHeight2 = 0.0f;
        CyTextStatus status2 = null;

        // The second block is shown only for the button canvas when the content's book type is 4.
        // It uses 0.9 of the first font size, in regular weight, with its own 5% line gap.
        if( mButtonCanvasCanNull != null && mViewModel.getContent().getBookType() == 4 ) {
            fontGap = fontHeightType * 0.9f;
            status2 = new CyTextStatus(fontGap, (byte)52, (byte)61, (byte)67, (byte)255, (byte)0, (byte)0, (byte)0, (byte)0);
            //  ２行目（下段）も表示する
            fontGap = fontGap * 0.05f;
            lineHeight2 = status2.getTextHeight() + fontGap;
            mText2Split.setOneStrWidth(status2.getTextWidth("読"));
            changeList2 = mText2Split.split(myTop2Text, myTop1LineMax, 50, status2);
            myTop2ListSize = changeList2.size();
        }

        //  上部の帯の上下余白
        float bodyHeight = (status2 == null) ? gap * 2 : gap * 3;
        maxHeight = height - textBackHeight - _radius;
        float textHeight = myTop1ListSize * lineHeight + myTop2ListSize * lineHeight2;

        // On overflow the gap shrinks to 75%, then lines are removed one at a time until the text
        // fits or both blocks are down to one line. The second block is trimmed first if it has
        // more than 3 lines, or more than 1 unless the first has over 7 while the second has 3, or
        // over 5 while the second has 2. Example: 8 and 3 becomes 7/3, 7/2, 6/2, 5/2, then 5/1.
        if ((textHeight + bodyHeight) > maxHeight) {
            gap *= 0.75f;
            float addGap;
            if( status2 == null ){
                addGap = gap * 2;
            } else {
                addGap = gap * 3;
            }

            //  スクリーンに収まらなかったので1行短くしてみる。
        countloop: {
            for (float shorthight = textHeight + addGap; shorthight > maxHeight; shorthight = myTop1ListSize * lineHeight + myTop2ListSize * lineHeight2 + addGap) {
                //  1行短くしても収まらなかった場合は終了する。
                if (myTop1ListSize <= 1 && myTop2ListSize <= 1) {
                    break countloop;
                }
                if (myTop2ListSize > 3 ||  (myTop2ListSize > 1 && !(((myTop1ListSize > 7) && (myTop2ListSize == 3)) || ((myTop1ListSize > 5) && (myTop2ListSize == 2)))) ) {
                    myTop2ListSize--;
                } else {
                    myTop1ListSize--;
                }
            }
        }
            //  行数が減った場合は分割し直す
            if( myTop1ListSize != changeList.size() ) {
                changeList = mText1Split.split(myTop1Text, myTop1LineMax, myTop1ListSize, status);
            }
            if( status2 != null && myTop2ListSize != changeList2.size() ) {
                changeList2 = mText2Split.split(myTop2Text, myTop1LineMax, myTop2ListSize, status2);
            }
        }
        // Lines start below the radius plus one gap and advance by their line height; the second
        // block starts one extra gap below the first.
        float textTop = _radius + gap;
        float posY = textTop;

        // The new lists replace the fields before the old textures are released, so onDraw and
        // onFinal only ever reach live sprites.
        mTopText1SpriteList = new ArrayList<CySprite>();
        int size = changeList.size();
        for( int i = 0; i < size; i++ ){
            String line = changeList.get(i);
            CyTexture tex = textureLoader.loadTextureFromText(line, status, myFontWidth);
            CySprite sprite = new CySprite(tex);
            mTopText1SpriteList.add(sprite);
            sprite.setRect(startOx, posY, tex._width, tex._height);
            sprite.resetVertex();
            posY += lineHeight;
        }
        mTopText2SpriteList = new ArrayList<CySprite>();
        if( status2 != null ) {
            posY += gap;
            size = changeList2.size();
            for( int i = 0; i < size; i++ ){
                String line = changeList2.get(i);
                CyTexture tex = textureLoader.loadTextureFromText(line, status2, myFontWidth);
                CySprite sprite = new CySprite(tex);
                mTopText2SpriteList.add(sprite);
                sprite.setRect(startOx, posY, tex._width, tex._height);
                sprite.resetVertex();
                posY += lineHeight2;
            }
        }

        //  古いテキストスプライトのテクスチャを解放する
        size = mytop1List.size();
        for( int i = 0; i < size; i++ ){
            textureLoader.releaseTexture(mytop1List.get(i).getTexture());
        }
        size = mytop2List.size();
        for( int i = 0; i < size; i++ ){
            textureLoader.releaseTexture(mytop2List.get(i).getTexture());
        }
        //  背景の土台の帯の設定
        mTopBackSpriteExtendY.setY(textTop);
        mTopBackSpriteExtendY.setHeight(posY - textTop + gap);
        _back.setY(mTopBackSpriteExtendY._y + mTopBackSpriteExtendY._h);
        if( _back._y < mTopTextBack._y + mTopTextBack._h){
            _back.setY(mTopTextBack._y + mTopTextBack._h);
        }
        // The header button covers the panel from its top down to the band's bottom.
        mTopButton.setHeight(mTopBackSpriteExtendY._y + mTopBackSpriteExtendY._h);
        // areaHeight is back Y plus one button height plus the bottom inset; the child gets it as
        // its parent height.
        float areaHeight = _back._y + buttonHeight + mContext.mDeviceInfo._bottom;

        mObjectCanvas.setViewPortY(_back._y);
        if(mButtonCanvasCanNull != null){
            mButtonCanvasCanNull.setParentHeight(areaHeight);

        }else if(mSortCanvasCanNull != null){
            mSortCanvasCanNull.setParentHeight(areaHeight);

        }else if( mListTypeCanvasCanNull != null ){
            mListTypeCanvasCanNull.setParentHeight(areaHeight);
        }

        // The back height works out to child height plus button height plus bottom inset, covering
        // the child, the close button and the bottom inset.
        _back.setSize(_viewPortW, mObjectCanvas.getViewPortH() + areaHeight - _back._y);
        _back.resetVertex();
    }


    @Override
    public boolean onEvent(int message, Object obj){
        // Touch cancel and web-view end cancel the close button's press and return true. The close
        // action also cancels it but returns false. Every other event returns true.
        switch(message){
            case CyUIConfig.CyEventTouchesCancelled:
            case CyUIConfig.CyEventEndWebView:
                //  ボタンタッチをリセットする
                resetButtonTouch();
                break;

            case CyUIConfig.CyEventContentMenuCloseAction:
                //  閉じるボタンタッチ処理終了
                resetButtonTouch();
                return false;
        }
        return true;
    }

    public void resetButtonTouch(){
        mCloseButton.cancelTouchDown();
    }

    /**
     * A null argument keeps the previously held view model. The sort and button branches stop
     * without re-layout when there is no model or it has no caller. The list-type branch skips
     * that check and does not forward the model to its child. setRate(0) places the panel at its
     * hidden start.
     */
    public void startContentMenu(CyContentMenuViewModel viewModel){
        if(mButtonCanvasCanNull != null){
            mButtonCanvasCanNull.startContentMenu(viewModel);

            if(viewModel != null){
                mViewModel = viewModel;
            }
            if (mViewModel == null || !mViewModel.existsCaller()) {
                return;
            }
            mButtonCanvasCanNull.reset();

            //  リフレッシュを呼ぶ
            refreshScreen();
            setRate(0);
        }else if(mSortCanvasCanNull != null){
            mSortCanvasCanNull.startContentMenu(viewModel);

            if(viewModel != null){
                mViewModel = viewModel;
            }
            if (mViewModel == null ||!mViewModel.existsCaller()) {
                return;
            }
            mSortCanvasCanNull.reset();

            //  リフレッシュを呼ぶ
            refreshScreen();
            setRate(0);

        }else if(mListTypeCanvasCanNull != null){
            if(viewModel != null){
                mViewModel = viewModel;
            }
            //  リフレッシュを呼ぶ
            refreshScreen();
            setRate(0);
        }
    }

    public void setRate(float rate){
        float viewY = getY();
        CyDeviceInfo deviceInfo = mContext.mDeviceInfo;
        // Eases the slide with a cosine: rate 1 gives cos 0 = 1, fully open at viewY; rate 0.5
        // gives 0.707, so the panel is 29.3% of its height lower. At rate 0 the float cosine is
        // only nearly 0, so the else branch puts the panel about one full height down.
        float angle = 90 - rate * 90;
        float value = (float) Math.cos(angle / 180 * Math.PI);
        if( value == 1.0f ){
            mDefaultViewPortY = viewY;
        } else {
            mDefaultViewPortY = viewY + _viewPortH * (1.0f - value);
        }
        mDefaultViewPortY += deviceInfo._top;
        _viewPortY = mDefaultViewPortY + mFixViewPortYFromDrag;
    }

    private float getY(){
        CyDeviceInfo deviceInfo = mContext.mDeviceInfo;
        // Places the panel's top so that the header extent plus the back height end at the screen
        // height minus the top inset.
        return deviceInfo._screenHeight - deviceInfo._top - _back._h - (mTopBackSpriteExtendY._y + mTopBackSpriteExtendY._h);

    }


    public byte getType(){
        // With no view model held, NONE is reported instead of the type the child was built for.
        if(mViewModel == null){
            return CyContentMenuViewModel.CY_ITEMMENUTYPE_NONE;
        }
        return mViewModel.getType();
    }

    @Override
    public void onFinal(){
        // Releases the textures this canvas created — rounded top, title sprites and drag bar —
        // and releases the area and header buttons; the close button is only dropped, not released
        // here.
        mCloseButton = null;
        CyTextureLoaderForApplication textureLoader = mContext.mTextureLoader;
        textureLoader.releaseTexture(mTopRadiusSprite.getTexture());
        int size = mTopText1SpriteList.size();
        for(int i = 0; i < size; i++){
            textureLoader.releaseTexture(mTopText1SpriteList.get(i).getTexture());
        }
        size = mTopText2SpriteList.size();
        for(int i = 0; i < size; i++){
            textureLoader.releaseTexture(mTopText2SpriteList.get(i).getTexture());
        }
        textureLoader.releaseTexture(mTopBar.getTexture());
        mAreaButton.release();
        mTopButton.release();
    }

}
