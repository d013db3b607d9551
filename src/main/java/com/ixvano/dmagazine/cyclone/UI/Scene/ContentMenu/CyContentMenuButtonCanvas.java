/*
 * Shows a vertically scrollable list of content-menu buttons with a one-pixel separator line above
 * each button and one below the last. startContentMenu stores the thumbnail, content, tag and
 * calling scene canvas, and queues web requests; every call depends on those references. Each
 * frame, onUpdateFrame compares the content and item-menu state with the values used for the last
 * build. On a change it rebuilds the buttons through reset, which reuses existing children by
 * index. It also sends the right-up requests gathered in a bitmask and runs inertia and
 * spring-back scrolling. onTouch records drags and fling velocity that onUpdateFrame then
 * animates.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.CySceneIndexState;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContentDefault;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.Library.CyCanvas;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySpriteProtocol;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyButton;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.application.scene.CySceneCanvasFunctionIconRequest;
import com.ixvano.dmagazine.cyclone.application.thumbnailaction.CyThumbnailAction;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.application.ui.CyThumbnail;
import com.ixvano.dmagazine.cyclone.application.ui.menu.CyContentMenuViewModel;
import com.ixvano.dmagazine.cyclone.common.util.CyCollections;
import com.ixvano.dmagazine.cyclone.common.util.CyString;
import com.ixvano.dmagazine.cyclone.core.product.implement.CyQualifiedProduct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.ixrivo.app.core.content.metadata.ProductsManager;

/**
 * コンテンツメニューを描画するクラス
 */
public class CyContentMenuButtonCanvas extends CyCanvas {
    //線のサイズ
    private static final int	CYCONTENTMENU_LINE_SIZE			= 1;
    //線の色
    private static final byte	CYCONTENTMENU_LINE_COLOR		= (byte)90;

    /**
     * Stays -1 until setPosition derives it from the button height; setPosition may shrink it
     * further so the widest title fits.
     */
    public float _fontSize = -1.f;
    public float _textX;
    /**
     * Last three drag Y samples: index 0 is written on every touch, and onUpdateFrame shifts 0→1→2
     * each frame while dragging, so 1 and 2 hold positions from earlier frames for the fling
     * velocity at touch-up.
     */
    private final float[]									_dragY									= new float[3];
    private float															_buttonY;	//設置すべきボタンのY位置
    private float															_buttonVecY;	//慣性適用時の速度ベクトルY
    /**
     * One separator per button plus a bottom one, so after a build its size is the button count
     * plus one; setPosition and setButtonY walk it in step with _children.
     */
    private final ArrayList<CySpriteProtocol>				_lineList;
    private final CyApplicationViewController				_appViewController;
    private final CyApplicationViewInteractor				_appViewInteractor;
    private final CyItemMenuStateList						_itemMenuStateList;


    private float															_downPosX;
    private float															_downPosY;
    /**
     * Value of _buttonY that the current drag or spring is measured from; it is moved to an edge
     * when a drag crosses that edge.
     */
    private float															_downBasePosY;
    /**
     * True only while a drag that began inside the viewport on a list taller than the viewport is
     * in progress.
     */
    private boolean															_moveFlg;
    private int																_beforeTouch;	//直前のタッチ種別（111:開始 112:移動 113:終了）
    /**
     * Signed distance still to travel back inside the bounds; it is negative above the top and
     * positive below the limit, and shrinks by 20% each frame.
     */
    private float															_springOffset;
    private float															_springMax;
    private boolean															_springFlg;
    /**
     * Lowest value _buttonY may rest at: 0 when every button fits, otherwise negative by the
     * hidden height.
     */
    private float															_scrollLimit;
    /**
     * Set whenever resetButtonTouch cancels button presses and cleared at the start of every
     * onTouch.
     */
    public boolean															_isResetButtonWhenTouch;

    private float															_parentHeight;
    private CyThumbnail														_thumbnail;
    private CySceneCanvas													_sceneCanvas;
    private CyContent														mContent;
    private CyTag															_tag;
    /**
     * _isBuy and _rating keep the values used by the last build, so onUpdateFrame can tell when
     * the menu is stale.
     */
    private byte															_isBuy;
    private byte															_rating;

    private boolean															_needsReset;	//リセットが必要
    /**
     * Decided in startContentMenu; while true, onUpdateFrame polls the cart each frame.
     */
    private boolean															_needsCart;
    /**
     * Remembers a cart change seen while the menu was open; it is reported and cleared on the
     * close event.
     */
    private boolean															_cartChangeWhenRunning;
    private CyContent														_priorContent;
    /**
     * One-shot request guards for requestInfo, re-armed by each startContentMenu.
     */
    private boolean															_needsRequestInfoBase;
    private boolean															_needsRequestPriorID;
    /**
     * Whether product info was present at the last build; a flip forces a rebuild.
     */
    private boolean															_isProductInfoLoaded;

    /**
     * Pending right-up request bits: requestRightUpType ORs bits in, and requestFunctionToApi
     * clears the mask and sends them on the next frame.
     */
    private byte															_rightUpTypeBit;
    /**
     * Book type last handled; when the content reports a different one, onUpdateFrame requests
     * info again.
     */
    private byte															_bookType;

    /**
     * インスタンス生成
     *
     * @param context			ノードコンテクスト
     * @param viewController	ビューコントローラ
     * @param viewInteractor	ビューインタラクタ
     * @param itemMenuStateList	アイテムメニューステートリスト
     */
    public CyContentMenuButtonCanvas(CyNodeContext context, CyApplicationViewController viewController, CyApplicationViewInteractor viewInteractor, CyItemMenuStateList itemMenuStateList) {
        super(context);
        _appViewController = viewController;
        _appViewInteractor = viewInteractor;
        _itemMenuStateList = itemMenuStateList;

        _parentHeight = 0;
        _rightUpTypeBit = 0;
        _thumbnail = null;
        _tag = null;
        mContent = null;
        _sceneCanvas = null;
        _lineList = new ArrayList<>();
        _fontSize = -1;
        _downPosX = 0;
        _downPosY = 0;
        _buttonY = 0;
        _isBuy = 2;
        _rating = 0x30;
        _beforeTouch = CyTouch.CYTOUCH_UP;
        _springOffset = 0;
        _springMax = 0;
        _isResetButtonWhenTouch = false;
        _needsCart = false;
        _cartChangeWhenRunning = false;
        _priorContent = null;
        _needsRequestInfoBase = true;
        _needsRequestPriorID = true;
        _isProductInfoLoaded = false;
        _bookType = 0;

        // With no thumbnail yet, this builds no buttons and only the single bottom separator line.
        createButton();
    }
    //ボタンを作成
    private void createButton() {
        int childCount = 0;
        // Cleared before building, so only changes noticed after this rebuild trigger another one.
        _needsReset = false;
        if(_thumbnail != null) {
            childCount = buildMenuButton(_thumbnail);
        }
        removeSurplusButtons(childCount);
        createSeparatorLineForButton(childCount);
    }

    /**
     * Fills children from index 0 with one state per menu entry and returns how many were filled;
     * createButton removes any children past that count.
     */
    private int buildMenuButton(CyThumbnail thumbnail) {
        CyContent content = this.mContent;
        CyItemMenuState itemMenuState = _itemMenuStateList.getItemMenuState(content);
        byte bookType = content.getBookType();
        // For book types 1 and 3 (the series branch), buy status and product info come from the
        // item-menu state's prior content instead of the shown content.
        boolean isChangePrior = (bookType == 3 || bookType == 1);
        CyContent informationTargetContent;
        if (isChangePrior) {   // シリーズ書籍
            informationTargetContent = itemMenuState.getPriorContent();
            if (informationTargetContent == null) {
                // シリーズ書籍で前巻書籍情報がない場合は、仮の前巻書籍情報をセットする
                Map<String, Object> map = new HashMap<>();
                map.put("id", "");
                map.put("segment_no", "000");
                map.put("type", "1");

                CyQualifiedProduct qp = new CyQualifiedProduct(map);
                informationTargetContent = new CyContentDefault(qp, null);
                informationTargetContent.setBookType((byte)100);
            }
        }else{    // 通常書籍
            informationTargetContent = content;
        }
        boolean isInfo = (informationTargetContent.getProductInfo()!=null);
        // Acts only when info presence flips. For example, when info first arrives for type 4
        // content that is not Ex, bit 16 is queued once.
        if(_isProductInfoLoaded!=isInfo){
            _isProductInfoLoaded = isInfo;
            if(informationTargetContent.getBookType()==4 &&
                    !informationTargetContent.isEx())requestRightUpType((byte)16);
        }
        _isBuy = informationTargetContent.getBuyStatus();
        _rating = itemMenuState.getRating();

        // The builder decides the button list; this method only applies it to child nodes.
        List<CyContentMenuButtonState> menuState = new CyContentMenuButtonStateBuilder(_appViewController, _appViewInteractor, _itemMenuStateList, _thumbnail, _tag, _sceneCanvas)
                .create(content,informationTargetContent, bookType, itemMenuState, isChangePrior);

        // An empty or null list leaves a count of 0, so createButton removes every button.
        if(CyCollections.isNullOrEmpty(menuState))return 0;

        int count = 0;
        // One callback is shared by all buttons. It marks the tapped button selected and cancels
        // its press, runs its action, and, when the state has an updater, asks the scene canvas to
        // select the function icon. The menu is changed only when that selection reports success.
        CyButton.CyButtonTouchCallback callback = new CyButton.CyButtonTouchCallback() {
            @Override
            public void onFinished(CyButton itemMenuButton) {
                itemMenuButton.setIsSelected(true);
                itemMenuButton.cancelTouchDown();

                if(_sceneCanvas == null)return;
                CyContentMenuButtonState state = ((CyContentMenuButton)itemMenuButton).getContentMenuButtonState();
                //何かしらタッチされたときに実行されるメソッド
                CyThumbnailAction action = state.getThumbnailAction();
                if(action != null)action.action();
                //何かの情報を変更する必要がある場合実行
                CyContentFunctionValueUpdater updater = state.getContentFunctionValueUpdater();
                if(updater == null)return;
                byte identifier = state.getIdentifier();
                byte type = state.getSelectedState();
                // Captured at tap time, so the update applies to the content that was shown when
                // tapped, even if startContentMenu later switches content.
                CyContent cancelContent = mContent;
                CyApplicationViewController viewController = _appViewController;
                CySceneCanvasFunctionIconRequest.CyRightUpChangeCallback callBack = (success, rightUpList) -> {
                    // The reply may arrive after this canvas is released; it is ignored then.
                    if(isRelease())return;
                    if(!success)return;
                    updater.update(cancelContent);
                    // On success the item's right-up status is queued again for the next frame,
                    // and _needsReset makes onUpdateFrame rebuild the buttons.
                    requestRightUpType(identifier);
                    _needsReset = true;
                    viewController.setNeedsDraw();
                };

                _sceneCanvas.selectFunctionIcon(cancelContent, type, identifier, callBack);
            }
        };
        // count doubles as the child index, so button order follows the builder's list.
        for(CyContentMenuButtonState buttonState : menuState){
            setMenuState(count++, buttonState, callback);
        }

        return menuState.size();
    }

    private void removeSurplusButtons(int childCount) {
        // Removes from the tail, releasing each button. For example, 7 children with childCount 5
        // drops the last two and keeps indices 0 to 4 matching the new states.
        int surplus = _children.size() - childCount;
        if(surplus <= 0)return;
        for (int i = 0; i < surplus; i++){
            CyButton itemMenuButton = (CyButton)_children.get(_children.size() - 1);
            itemMenuButton.release();
            removeChild(itemMenuButton);
        }
    }

    private void createSeparatorLineForButton(int childCount) {
        _lineList.clear();
        //直前のボタンの状態（有効:-1 無効:1）
        int lineNo = 1;
        for (int i = 0; i < childCount; i++) {
            CyContentMenuButton button = (CyContentMenuButton)_children.get(i);
            button.setIcon();
            int buttonState = (button.isEnable())?-1:1;
            // The previous state is added to the current one. Two disabled buttons give 2 and the
            // base grey 90; two enabled give -2 and the lighter 122; a mixed pair gives 0 and byte
            // -128. For example, enabled, enabled, disabled yields -128, 122, -128, then 90 for
            // the bottom line.
            int lineType = lineNo + buttonState;
            CyPrimitive line = new CyPrimitive();
            if (lineType > 0) {
                line.setRGB(CYCONTENTMENU_LINE_COLOR, CYCONTENTMENU_LINE_COLOR, CYCONTENTMENU_LINE_COLOR);
            } else if(lineType < 0) {
                line.setRGB( (byte)(CYCONTENTMENU_LINE_COLOR + 32), (byte)(CYCONTENTMENU_LINE_COLOR + 32), (byte)(CYCONTENTMENU_LINE_COLOR + 32) );
            }else{
                line.setRGB( (byte)-128, (byte)-128, (byte)-128 );
            }
            _lineList.add(line);
            lineNo = buttonState;
        }
        //区切り線追加
        CyPrimitive line = new CyPrimitive();
        // The bottom line uses 90 after a disabled last button, or when there are none; otherwise
        // it uses -128.
        if (lineNo > 0) {
            line.setRGB(CYCONTENTMENU_LINE_COLOR, CYCONTENTMENU_LINE_COLOR, CYCONTENTMENU_LINE_COLOR);
        } else {
            line.setRGB( (byte)-128, (byte)-128, (byte)-128 );
        }
        _lineList.add(line);
    }

    private void setMenuState(int childCount, CyContentMenuButtonState buttonState, CyButton.CyButtonTouchCallback callback) {
        // Indices arrive in order from 0, so appending when the index reaches the size keeps
        // children aligned with the list.
        if(childCount >= _children.size()){
            addChild(new CyContentMenuButton(mContext, _appViewController, buttonState, callback));
        }else{
            CyContentMenuButton button = (CyContentMenuButton)_children.get(childCount);
            button.setContentMenuButtonState(buttonState, callback);
        }
    }

    /**
     * ボタンの位置・サイズを設定します
     */
    private void setPosition() {
        CyDeviceInfo deviceInfo = mContext.mDeviceInfo;
        CyTextureLoaderForApplication textureLoader = mContext.mTextureLoader;
        float screenScale = deviceInfo._screenScale;
        int deviceW = (int)deviceInfo._landscapeWidth;
        float lineNoH = getButtonHeight();
        float panelWidth = _viewPortW;
        // Button height is 5.9% of landscape width. For example, a width of 2000 gives 118 px
        // buttons and a starting font of about 34.5.
        _fontSize	= lineNoH * 0.292f;	//フォントサイズ
        CyTextStatus textStatus = new CyTextStatus(_fontSize);
        CyContentMenuButton itemMenuButton;

        _textX = 20 * screenScale;	//テキストの左位置
        float textW = -1;
        float textY = 15 * screenScale;
        String title;
        int lineNo = 0;
        int childCount = _children.size();
        int i = 0;

        float lineW;
        //メニュー内文字列から、最長文字列を検索
        String maxLengthStr = null;
        // Sets each button's hit area to the full panel width and remembers the widest title for
        // the fit check.
        for (i = 0; i < childCount; i++) {
            itemMenuButton = (CyContentMenuButton)_children.get(i);
            itemMenuButton.setCollisionSize(panelWidth, lineNoH);
            title = itemMenuButton.getTitle();
            lineW = textStatus.getTextWidth(title);
            if(lineW > textW){
                maxLengthStr = title;
                textW = lineW;
            }
        }

        //収まらない場合は余白を詰め、それでも収まらなければフォントを小さくする
        lineW = panelWidth - 1.1f * textStatus.getTextHeight();
        if((_textX + textW) + screenScale >= lineW - textY){
            _textX = 13 * screenScale;
            textY = 10 * screenScale;
            lineW = lineW - textY;
            while((_textX + textW) + screenScale >= lineW){
                _fontSize -= 1;
                if (_fontSize <= 0) {
                    _fontSize = 0;
                }
                textStatus = new CyTextStatus(_fontSize);

                lineW = panelWidth - 1.1f * textStatus.getTextHeight() - textY;
                textW = textStatus.getTextWidth(maxLengthStr);
                if(_fontSize <= 0)break;
            }
        }
        // Every title is rendered with the final text status, and the separators use the same
        // index walk as setButtonY, the extra one covering the bottom.
        for (i = 0; i < childCount; i++) {
            itemMenuButton = (CyContentMenuButton)_children.get(i);
            itemMenuButton.setText(textureLoader.loadTextureFromText(itemMenuButton.getTitle(), textStatus, deviceW), _textX, textY);
            ((CyPrimitive)_lineList.get(lineNo++)).setSize(panelWidth, CYCONTENTMENU_LINE_SIZE);
        }

        ((CyPrimitive)_lineList.get(lineNo++)).setSize(panelWidth, CYCONTENTMENU_LINE_SIZE);

        // A new layout can change the content height, so the scroll range is recomputed.
        setScrollLimit();
    }

    /**
     * 親ノードの高さをセットします
     *
     * @param height	親ノードの高さ
     */
    public void setParentHeight(float height) {
        _parentHeight = height;
        // The available height depends on the parent's height, so the scroll range is recomputed
        // here.
        setScrollLimit();
    }

    //スクロール
    private void setScrollLimit() {
        CyDeviceInfo deviceInfo = mContext.mDeviceInfo;
        float lineNoH = getButtonHeight();
        float screenH = deviceInfo._screenHeight;
        int childCount = _children.size();
        // For example, 5 buttons of 118 px give 5 × 119 + 1 = 596. If the space below the top
        // inset and parent is 500, the viewport is clipped to 500 and _scrollLimit becomes -96.
        _viewPortH = (lineNoH + CYCONTENTMENU_LINE_SIZE) * childCount + CYCONTENTMENU_LINE_SIZE;
        float maxH = (screenH - deviceInfo._top - _parentHeight);
        if(_viewPortH > maxH){
            _scrollLimit = maxH - _viewPortH;
            _viewPortH = maxH;
        }else{
            _scrollLimit = 0;
        }
    }

    //ボタンのY位置を設定します
    private void setButtonY() {
        int childCount = _children.size();
        if(childCount > 0){
            // Stacks from the scroll offset downward: a line, one pixel, a button, the button
            // height, and so on, with the final line under the last button.
            float buttonY = _buttonY;
            float bottomY = buttonY;
            float lineNoH = getButtonHeight();
            float lineHeight = CYCONTENTMENU_LINE_SIZE;
            int lineNo = 0;
            for (int i = 0; i < childCount; i++,lineNo++) {
                ((CyPrimitive)_lineList.get(lineNo)).setY(bottomY);
                bottomY += lineHeight;
                ((CyContentMenuButton)_children.get(i)).setNodeY(bottomY);
                bottomY += lineNoH;
            }
            ((CyPrimitive)_lineList.get(lineNo)).setY(bottomY);
        }else{
            // With no buttons the offset is reset so the next build starts at the top.
            _buttonY = 0;
        }
    }

    private void requestFunctionToApi(){
        // Runs from onUpdateFrame only while _sceneCanvas is set, so queued bits wait until then.
        if(_rightUpTypeBit == 0)return;
        byte bookType = mContent.getBookType();
        byte type = _rightUpTypeBit;
        // The mask is cleared before sending, so bits queued by callbacks during these calls wait
        // for the next frame; any bit whose book-type test fails is dropped, not kept.
        _rightUpTypeBit = 0;

        if(bookType != 4 && (type & 0x02) != 0)requestFunctionToApi((byte)2);
        if((bookType == 0 || bookType == 2) && (type & 0x01) != 0)requestFunctionToApi((byte)1);
        if((bookType == 0 || bookType == 2) && (type & 0x04) != 0)requestFunctionToApi((byte)4);

        // Bits 8 and 16 are sent only when the app type is 1; bit 8 is also skipped when the scene
        // is the user's own book list.
        if(_appViewInteractor.getAppType() == 1) {
            if (!_sceneCanvas.isMyBook() && (type & 0x08) != 0) requestFunctionToApi((byte)8);
            if(bookType == 4 && (type & 0x10) != 0)requestFunctionToApi((byte)16);
        }
    }
    /**
     * Does nothing without a thumbnail. Type 8 goes through the item-menu state request and other
     * types through the right-up request, and both flag a rebuild when done unless the canvas was
     * released.
     */
    private void requestFunctionToApi(byte type){
        if(_thumbnail == null)return;
        CyContent content = this.mContent;
        Runnable onFinish = new Runnable() {
            @Override
            public void run() {
                if( isRelease() )return;
                _needsReset = true;
                _appViewController.setNeedsDraw();
            }
        };
        if (type == 8) {
            _appViewInteractor.requestFunctionForItemMenuState(content,
                    _itemMenuStateList.getItemMenuState(content),
                    type,
                    _appViewInteractor.getSceneCancelCheck(),
                    onFinish);
        }else{
            _appViewInteractor.requestRightUpWhenContentMenu(content,
                    type,
                    _appViewInteractor.getSceneCancelCheck(),
                    onFinish);
        }
    }

    //WEBAPIから書籍情報をリクエストする準備
    private void requestInfo(){
        // The series branch first needs the prior volume's ID, which arrives asynchronously. Until
        // it exists the branch stops, and onUpdateFrame calls this again once itemMenuState holds
        // it.
        if(_thumbnail == null)return;
        CyContent content = this.mContent;
        byte bookType = content.getBookType();
        switch(bookType){
            case 1:
            case 3:

                CyItemMenuState itemMenuState = _itemMenuStateList.getItemMenuState(content);
                // Asked once per startContentMenu, and only when the state has no prior content
                // yet.
                if(_needsRequestPriorID){
                    _needsRequestPriorID = false;
                    String tagId = content.getId();
                    if(tagId!=null&&itemMenuState.getPriorContent()==null){
                        ProductsManager.getPriorIdWithTagId(tagId, false, new ProductsManager.priorIdWithTagIdCallBack() {
                            @Override
                            public void onFinished(String prodId, String segment_no) {
                                // The reply runs under the GL sync lock and re-checks the prior
                                // content, so only the first result is stored. Missing values
                                // default to segment "000" and an empty ID, and book type 1 gets a
                                // prior of type 0 while type 3 gets type 2.
                                synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                                    if(itemMenuState.getPriorContent() != null)return;
                                    String segmentNo = segment_no !=null? segment_no:"000";
                                    String productId = prodId !=null? prodId:"";
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("id", productId);
                                    map.put("segment_no", segmentNo);
                                    map.put("type", "2");
                                    CyQualifiedProduct qp = new CyQualifiedProduct(map);
                                    CyContent priorContent = new CyContentDefault(qp, content.getTag());
                                    if(bookType==1)priorContent.setBookType((byte)0);
                                    else priorContent.setBookType((byte)2);
                                    itemMenuState.setPriorContent(priorContent);
                                    if (_sceneCanvas != null) _appViewController.setNeedsDraw();
                                }
                            }
                        });
                    }
                }
                _priorContent = itemMenuState.getPriorContent();
                if(_priorContent == null)break;
                // The base info and series status for the prior volume are asked for once. Product
                // info is requested again only while the prior content reports that none was
                // requested.
                if(_needsRequestInfoBase){
                    _needsRequestInfoBase = false;
                    Runnable onFinish = new Runnable() {
                        @Override
                        public void run() {
                            if (_sceneCanvas != null) {
                                _needsReset = true;
                                _appViewController.setNeedsDraw();
                            }
                        }
                    };
                    CyContent sub = _priorContent;
                    _appViewInteractor.productInfoBaseForItemMenu(sub, itemMenuState, onFinish);
                    _appViewInteractor.requestStatusForItemMenuSeries(sub, itemMenuState, onFinish);
                }
                if(!_priorContent.isInfoRequest()){
                    _appViewInteractor.productInfoForContent(_priorContent, (byte)20);
                }
                break;
            case 5:
            // Types 5 and 100 request nothing; 100 is the placeholder prior content made in
            // buildMenuButton.
            case 100:
                break;
            default:
                //各ストアの価格を取得
                if(!content.isInfoRequest()){
                    _appViewInteractor.productInfoForContent(content, (byte)20);
                }
                if(_needsRequestInfoBase){
                    _needsRequestInfoBase = false;
                    Runnable onFinish = new Runnable() {
                        @Override
                        public void run() {
                            if (_sceneCanvas != null) {
                                _needsReset = true;
                                _appViewController.setNeedsDraw();
                            }
                        }
                    };
                    CyItemMenuState baseMenuState = _itemMenuStateList.getItemMenuState(content);
                    _appViewInteractor.requestStatusForItemMenuSeries(content, baseMenuState, onFinish);
                    _appViewInteractor.productInfoBaseForItemMenu(content, baseMenuState, onFinish);
                }
                break;
        }
    }

    //WEBAPI右上用をリクエストし、各種イベント開始時に呼び出す
    public void allRequest(){
        // Only queues bits; nothing is sent until requestFunctionToApi runs in the next
        // onUpdateFrame. Type 4 queues only 16, and other types queue 2, 1, 4 and 8, which are
        // then filtered by book type.
        if(_thumbnail == null)return;

        if(mContent.getBookType() == 4) {
            requestRightUpType((byte)16);
        }else{
            requestRightUpType((byte)2);
            requestRightUpType((byte)1);
            requestRightUpType((byte)4);
            requestRightUpType((byte)8);
        }
    }

    private void requestRightUpType(byte rightUpType){
        //WEBAPI右上のリクエストをセット、onUpdateFrameで実行されます
        _rightUpTypeBit |= rightUpType;
    }

    @Override
    public void onUpdateFrame() {
        // State polling needs the calling scene canvas, so it stops after onFinal clears it.
        if (_sceneCanvas != null) {
            CyContent content = this.mContent;
            CyItemMenuState itemMenuState = _itemMenuStateList.getItemMenuState(content);
            byte bookType = content.getBookType();
            // For series types, the prior content is adopted once it appears. Clearing
            // _isProductInfoLoaded makes the next build treat its info state as changed.
            if(bookType == 3 || bookType == 1) {
                if(_priorContent == null){
                    CyContent priorContent = itemMenuState.getPriorContent();
                    if(priorContent!=null){
                        _priorContent = priorContent;
                        requestInfo();
                        _isProductInfoLoaded = false;
                        _needsReset = true;
                    }
                }
                if(_priorContent != null){
                    if(_isProductInfoLoaded!=(_priorContent.getProductInfo()!=null) || _isBuy != _priorContent.getBuyStatus())_needsReset = true;
                }
            }else{
                // A rebuild is needed when info presence or buy status differs from the last
                // build.
                if (_isProductInfoLoaded != (content.getProductInfo() != null) || _isBuy != content.getBuyStatus()) _needsReset = true;
            }
            if(_rating != itemMenuState.getRating())_needsReset = true;
            // setBookType records the new type, so this fires once per change.
            if(_bookType != bookType){
                setBookType();
                allRequest();
            }
            requestFunctionToApi();
            if (_needsCart) {
                // The cart is polled only while _isBuy is not 1.
                if (_isBuy != 1 && _appViewInteractor.getPartsForApp().updateCartReturnIsChange()) {
                    //リセット
                    _needsReset = true;
                    _cartChangeWhenRunning = true;
                }
            }
            if(_needsReset) {
                _needsReset = false;
                _appViewController.setNeedsDraw();
                // Rebuilds without the open animation.
                reset(false);
            }
        }
        if(_appViewController.isContentMenuOpenFinish()){ //メニューが開き終わるまでは実行しないようにします
            // Shifts drag samples each frame and asks for another frame, so sampling continues
            // while the finger rests.
            if(_beforeTouch == CyTouch.CYTOUCH_DRAG){
                _dragY[2] = _dragY[1];
                _dragY[1] = _dragY[0];
                _appViewController.setNeedsUpdateFrame();
            }
            boolean needsUpdate = false;
            // Inertia: once the offset leaves the bounds, springStart takes over. Otherwise speed
            // decays by 1.5% per frame and stops below 0.5, so 10 px per frame stops after about
            // 198 frames.
            if(_buttonVecY != 0){
                _buttonY += _buttonVecY;
                if(!springStart()){
                    //慣性による移動量減少率
                    _buttonVecY *= 0.985f;
                    //慣性による移動量が小さくなったら停止
                    if((_buttonVecY < 0 ? -_buttonVecY : _buttonVecY) < 0.5f){
                        _buttonVecY = 0;
                    }
                }
                needsUpdate = true;
            }
            // Spring-back: the offset is base + (max − offset) and approaches base + max, which is
            // the edge. For example, an overscroll of 40 at the top goes 40, 32, 25.6 and so on,
            // and snaps to 0 once the offset rises above -1, after 17 frames.
            if(_springFlg){
                _springOffset *= 0.8f;
                float moveY = _buttonY;
                if(moveY >= 0){
                    _buttonVecY = 0;
                    _buttonY = _downBasePosY + (_springMax - _springOffset);
                    if(_springOffset > -1 || _buttonY <= 0){
                        _buttonY = 0;
                        moveStop();
                    }
                }else if(moveY <= _scrollLimit){
                    _buttonVecY = 0;
                    moveY = _scrollLimit;
                    _buttonY = _downBasePosY + (_springMax - _springOffset);
                    // At the bottom, the offset is positive and the position climbs toward
                    // _scrollLimit, snapping to it once the offset falls below 1.
                    if(_springOffset < 1 || _buttonY >= moveY){
                        _buttonY = moveY;
                        moveStop();
                    }
                }else{
                    moveStop();
                }
                needsUpdate = true;
            }
            if(needsUpdate){
                setButtonY();
                _appViewController.setNeedsDraw();
            }
        }

    }

    @Override
    public boolean onTouch(CyTouch touch) {
        // The first event of a gesture, either DOWN or any non-UP event after an UP, starts a
        // touch. Later events scroll, and they cancel button presses after a long move or outside
        // the viewport's height. The return value tells whether buttons should take the hit.
        _isResetButtonWhenTouch = false;

        float posX = touch.getX();
        float posY = touch.getY();
        int type = touch._type;
        _dragY[0] = posY;
        boolean result = true;
        boolean isArea = (0 <= posY && _viewPortH >= posY);
        if((type == CyTouch.CYTOUCH_DOWN || _beforeTouch == CyTouch.CYTOUCH_UP) && type != CyTouch.CYTOUCH_UP) {
            result = onStartTouchDown(posX, posY, type, isArea);
        }else {
            resetButtonTouchIfLongDistanceDrag(posX, posY);
            if(!isArea) {
                int childCount = _children.size();
                for (int i = 0; i < childCount; i++) {
                    ((CyContentMenuButton)_children.get(i)).cancelTouchDown();
                }
            }
            onTouchForScrolling(posY, type, true);
        }
        _beforeTouch = type;
        //ヒットさせるべきならtrue
        return result;
    }

    /**
     * A drag starts only inside the viewport and only when the list can scroll. Otherwise an
     * out-of-bounds list springs back.
     */
    private boolean onStartTouchDown(float posX, float posY, int type, boolean isArea) {
        boolean result = false;
        _downPosX = posX;
        _downPosY = posY;
        if(isArea && posX >= 0 && posX <= _viewPortW && _scrollLimit < 0){
            _downBasePosY = _buttonY;
            // Assigned in this order, both samples end up equal to the current Y, so a tap without
            // a drag has zero velocity.
            _dragY[1] = _dragY[0];
            _dragY[2] = _dragY[1];
            _moveFlg = true;
            _springFlg = false;
        }else{
            _moveFlg = false;
            if(!_springFlg){
                springStart();
            }
        }

        if(type == CyTouch.CYTOUCH_DOWN) {
            CyDeviceInfo deviceInfo = mContext.mDeviceInfo;
            // A DOWN hits buttons only when the list is nearly still, within 1.5 × screen scale
            // per frame. The first touch on a fast fling just stops it and cancels presses.
            if (isArea && (_buttonVecY == 0 || _buttonVecY < 0 && deviceInfo._screenScale * -1.5f < _buttonVecY || _buttonVecY > 0 && deviceInfo._screenScale * 1.5f > _buttonVecY)) {
                result = true;
            } else {
                int childCount = _children.size();
                for (int i = 0; i < childCount; i++) {
                    ((CyContentMenuButton)_children.get(i)).cancelTouchDown();
                }
            }
        } else {
            result = true;
        }
        // Any touch start stops inertia.
        _buttonVecY = 0;
        return result;
    }

    private void onTouchForScrolling(float posY, int type, boolean isArea){
        if(!_moveFlg)return;
        if(isArea){
            if(type == CyTouch.CYTOUCH_DRAG){

                // The position is the base plus the finger's travel. When a drag crosses an edge
                // from inside, the base is moved to that edge so overscroll starts at zero. For
                // example, with a limit of -96 and a base of -90, a -20 drag rests at -96, and a
                // further -10 becomes -6, giving -102.
                float moveY = posY - _downPosY;
                float buttonY = _downBasePosY + moveY;
                if(moveY > 0){
                    if(_buttonY < 0 && buttonY >= 0){
                        _downPosY = posY;
                        _downBasePosY = 0;
                        moveY = 0;
                    }
                }else if(moveY < 0){
                    if(_buttonY > _scrollLimit && buttonY <= _scrollLimit){
                        _downPosY = posY;
                        _downBasePosY = _scrollLimit;
                        moveY = 0;
                    }
                }

                // Past an edge, movement is scaled to 60% for rubber-band resistance.
                if((_buttonY >= 0 && moveY > 0) || (_buttonY <= _scrollLimit && moveY < 0)){
                    moveY *= 0.6f;
                }

                buttonY = _downBasePosY + moveY;
                _buttonY = buttonY;
            }else if(type == CyTouch.CYTOUCH_UP){
                if(!_springFlg){
                    if(!springStart()){
                        // If the finger did not move since the last frame sample, the velocity is
                        // the last frame's step. Otherwise it is half the travel across two
                        // frames: 300 to 260 gives -20. Speeds of 3 or less, or a release straight
                        // after DOWN, give 0.
                        float baseY = _dragY[1];
                        float moveY = 0;
                        if(baseY == posY){
                            moveY = baseY - _dragY[2];
                        }else {
                            //スムーズにゆっくり動かすため
                            //スライドスクロール実際の動き
                            moveY = ((posY - _dragY[2]) * 0.5f);
                        }
                        if(_beforeTouch == CyTouch.CYTOUCH_DOWN || ((moveY > 0 && moveY <= 3) || (moveY < 0 && moveY >= -3))){
                            moveY = 0;
                        }
                        _buttonVecY = moveY;
                    }
                }
                _moveFlg = false;
            }
        }else{
            _moveFlg = false;
            if(!_springFlg){
                springStart();
            }
            resetButtonTouch();
        }
        // Every scroll event re-lays out lines and buttons.
        setButtonY();
    }

    private void resetButtonTouchIfLongDistanceDrag(float posX, float posY){
        float lengX = posX - _downPosX;
        float lengY = posY - _downPosY;
        CyDeviceInfo deviceInfo = mContext.mDeviceInfo;
        // Presses are cancelled once the finger is 20 × screen scale from its down point. At scale
        // 2, a move of (30, 30) is 42.4 px, so presses are cancelled.
        double length = Math.sqrt((lengX * lengX) + (lengY * lengY));
        if(length >= (20 * deviceInfo._screenScale)){
            resetButtonTouch();
        }
    }

    /**
     * Returns false and changes nothing when the offset is inside [_scrollLimit, 0]. Otherwise it
     * records the distance back to the nearest edge, stops inertia and dragging, and turns on the
     * spring that onUpdateFrame runs.
     */
    private boolean springStart(){
        float buttonY = _buttonY;
        if(buttonY > 0){
            _springOffset = -buttonY;
        }else if(buttonY < _scrollLimit){
            _springOffset = _scrollLimit - buttonY;
        }else{
            return false;
        }
        _downBasePosY = buttonY;
        _buttonVecY = 0;
        _springFlg = true;
        _moveFlg = false;
        _springMax = _springOffset;
        return true;
    }

    @Override
    public void onDraw(CyGraphicSystem graphic) {
        // The separators are drawn only when there are buttons, so an empty menu's lone bottom
        // line stays hidden.
        if(_children.size()>0){
            graphic.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
            graphic.drawList(_lineList, null);
        }
    }

    @Override
    public boolean onEvent(int signal, Object data) {
        switch(signal) {
            case CyUIConfig.CyEventEndWebView:
            case CyUIConfig.CyEventTouchesCancelled:
                springStart();
                resetButtonTouch();
                return true;
            case CyUIConfig.CyEventContentMenuCloseAction:{
                resetButtonTouch();
                return false;
            }
            case CyUIConfig.CyEventFunctionRequest:
                // The data must be a Byte holding the bits to queue.
                requestRightUpType((Byte)data);
                return false;
            case CyUIConfig.CyEventLoadedStatusWithThm: {
                if(_thumbnail != null && _thumbnail.equals(data)){
                    _needsReset = true;
                }
                return false;
            }
            case CyUIConfig.CyEventContentMenuClose:{
                // On close, motion stops and the list returns to the top. A cart change seen while
                // the menu was open is handed over here once.
                moveStop();
                _buttonY = 0;
                setButtonY();
                if(_cartChangeWhenRunning) {
                    _cartChangeWhenRunning = false;
                    _appViewInteractor.getPartsForApp().setIsCartChange();
                }
                return true;
            }
        }
        return true;
    }

    @Override
    public void onRefreshScreen() {
        //ボタンの大きさ、位置を設定
        setPosition();
        // After a layout change the stored gesture is dropped, and the offset is clamped into
        // [_scrollLimit, 0].
        _beforeTouch = CyTouch.CYTOUCH_UP;
        if(_scrollLimit >= 0 || _buttonY > 0)_buttonY = 0;
        else if(_buttonY < _scrollLimit){
            _buttonY = _scrollLimit;
        }
        moveStop();
        resetButtonTouch();
        setButtonY();
        int size = _lineList.size();
        for(int i = 0;i < size;i++){_lineList.get(i).resetVertex();}
    }

    private void resetButtonTouch(){
        int childCount = _children.size();
        for(int i = 0;i < childCount;i++) {
            ((CyContentMenuButton)_children.get(i)).cancelTouchDown();
        }
        // Tells the owner that pending presses were cancelled during this touch sequence.
        _isResetButtonWhenTouch = true;
    }
    private void moveStop(){
        _buttonVecY = 0;
        // Clears all gesture and spring state but leaves _buttonY where it is.
        _downPosX = _downPosY = _downBasePosY = 0;
        _dragY[0] = _dragY[1] = _dragY[2] = 0;
        _springOffset = 0;
        _springMax = 0;
        _moveFlg = false;
        _springFlg = false;
    }

    //ボタンを作り直す（再描画に相当する部分）
    public void reset(){reset(true);}
    private void reset(boolean runAnimation) {
        int beforeRow = _children.size();
        //メニュー作成
        createButton();
        // When the number of rows changed, the controller refreshes the whole menu instead of this
        // canvas laying itself out. Otherwise it re-lays out in place, springing back from
        // overscroll when the animated path is used and no drag is active.
        if(beforeRow != _children.size()) {
            _appViewController.contentMenuRefresh();
        } else {
            if (runAnimation){
                _appViewController.contentMenuAnimation();
                setPosition();
                if (_beforeTouch == CyTouch.CYTOUCH_UP || !_moveFlg) {
                    if (!_springFlg) {
                        springStart();
                    }
                }
            }else {
                setPosition();
            }
            setButtonY();
        }
        _appViewController.setNeedsDraw();
    }

    /**
     * ボタンの高さを取得します
     *
     * @return ボタンの高さ
     */
    public float getButtonHeight() {
        CyDeviceInfo deviceInfo = mContext.mDeviceInfo;
        return 0.059f * deviceInfo._landscapeWidth;
    }

    /**
     * サムネイル、コンテンツ情報、タグ情報をセットします
     * @param viewModel			コンテンツメニューのビューモデル
     */
    public void startContentMenu(CyContentMenuViewModel viewModel) {
        _thumbnail = viewModel.getThumbnail();
        this.mContent = viewModel.getContent();
        _tag = viewModel.getTag();
        _sceneCanvas = viewModel.getCaller();
        _needsRequestPriorID = true;
        _needsRequestInfoBase = true;
        _priorContent = null;
        if(_thumbnail!=null){
            CySceneIndexState indexState = _appViewInteractor._sceneIndexState;
            CyContent content = this.mContent;
            byte bookType = content.getBookType();
            // The cart is requested only when the index state needs it and the book type is not 2,
            // 3, 4 or 5.
            boolean isToReload = (bookType!=3 && bookType!=2 && bookType!=4);
            CyItemMenuState itemMenuState = _itemMenuStateList.getItemMenuState(content);
            itemMenuState.refresh();

            CyContent priorContent = itemMenuState.getPriorContent();
            content.refreshWhenItemMenu();
            if(priorContent != null){
                if(CyString.isNullOrEmpty(priorContent.getId()))
                    itemMenuState.setPriorContent(null);
                else
                    priorContent.refreshSubIfNeeds();
            }
            setBookType();
            _sceneCanvas.requestContentStatus(_thumbnail, true);
            if(indexState.needsCart()){
                if(isToReload && bookType!=5)_needsCart = true; //カート情報をリクエストするか
                else _needsCart = false;
                if(_needsCart)_appViewInteractor.getPartsForApp().requestCart();
            }else{
                _needsCart = false;
            }
        }
        allRequest();
    }
    private void setBookType() {
        // The type is recorded first, so onUpdateFrame does not treat it as a change and request
        // again.
        if(_thumbnail == null)return;
        _bookType = mContent.getBookType();
        requestInfo();
    }

    /**
     * 参照を解放します
     */
    @Override
    public void onFinal() {
        // With these cleared, onUpdateFrame skips polling and the request methods that check
        // _thumbnail do nothing.
        _thumbnail = null;
        _tag = null;
        _priorContent = null;
        _sceneCanvas = null;
    }

}
