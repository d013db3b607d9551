/*
 * Builds a scene header bar: a right-aligned row of type-1 buttons, a full-width background, and a
 * word tab strip built from keywords fetched asynchronously through TopViewRelation. The keyword
 * callback and event 4500 only set flags, and onUpdateFrame consumes them on the next frame by
 * relaying out buttons and rebuilding the word tab. refreshButton places buttons right to left and
 * records mButtonLeftX, which setWordTabViewPort uses as the tab's right limit, so button layout
 * has to run before the tab viewport is set. fadeAnimation pushes _fadeRate into the background,
 * buttons and tab, while release frees button textures and onFinal cancels any pending keyword
 * request.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.SceneHeader;

import android.graphics.RectF;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CyNode;
import com.ixvano.dmagazine.cyclone.Library.CyPositioningNode;
import com.ixvano.dmagazine.cyclone.Library.CyThreadManager;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyDrawNode;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyButton;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyButtonStatus;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyLayoutStatus;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyTransparentButton;
import com.ixvano.dmagazine.cyclone.UI.Parts.Implements.CyButtonTextureLoaderDefault;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.SceneHeader.WordTab.CyWordTabCanvas;
import com.ixvano.dmagazine.cyclone.application.activetutorial.CyActiveTutorialFacade;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.top.TopViewRelation;

import java.util.ArrayList;
import java.util.List;

import jp.ixrivo.app.core.identity.behavior.RequiredAppType;

public class CySingleSubHeaderView extends CySceneHeaderView {
    protected CyApplicationViewController _appViewController;
    protected CyApplicationViewInteractor _appViewInteractor;
    // ワードタブの再生成が必要な場合はtrue(次のonUpdateFrameで_textStringListを元に更新)
    private boolean mNeedsWordTabRefresh;
    /**
     * Token for the latest keyword request; replaced on each requestKeyword and cancelled there or
     * in onFinal, so a stale callback returns without touching _textStringList.
     */
    private CyCancelCheck _keywordCancelCheck;
    // 無料プランボタン
    private CyButton mFreePlanButton;
    // ボタンの再レイアウトが必要な場合はtrue
    private boolean mNeedsButtonRefresh;
    /**
     * Full-width header background; it is not added as a child, so onRefreshScreen sizes it and
     * onDraw draws it directly.
     */
    private CyPrimitive _back;
    // 他アプリで開くボタン(表示しない場合はnull)
    private final CyTransparentButton _otherAppButton;
    // ワードタブの元となるテキスト(TopViewRelationから取得、空の場合はワードタブ非表示)
    private ArrayList<String> _textStringList;
    // ワードタブ
    private CyWordTabCanvas _wordTabCanvas;
    // ボタンの一番左の位置　ワードタブの幅をどこまで許可するかの境界値
    private float mButtonLeftX;
    // 無料チケット残数の文字列部を描画する領域の幅
    private float mTicketNumberAreaWidth;

    // コンストラクタ
    public CySingleSubHeaderView(CyNodeContext mc, CyApplicationViewController appViewController, CyApplicationViewInteractor appViewInteractor, int sceneType) {
        super(mc, sceneType);

        _appViewController = appViewController;
        _appViewInteractor = appViewInteractor;

        mNeedsWordTabRefresh = false;

        _keywordCancelCheck = null;
        mFreePlanButton = null;
        mNeedsButtonRefresh = false;

        // Every sprite starts on the blank texture and refreshButton later swaps in text textures
        // by child position, so the child layout built here is what refreshButton, fadeAnimation,
        // release and getFreePlanButtonRect cast against: one draw node for plain buttons, or a
        // positioning node holding two sprites followed by a text sprite for the ticket button.
        CyTexture texture = mContext.mTextureLoader.getBlankTexture();
        // 全面のバック
        _back = new CyPrimitive();
        // メニューボタン
        CyButton menuStartButton = getMenuStartButton();
        menuStartButton.addChild(new CyDrawNode(new CySprite(texture)));
        // The menu button is added first among the buttons, which makes it the rightmost in
        // refreshButton and the one setWordTabViewPort takes its Y from.
        addChild(menuStartButton);
        // Magazine list and ticket buttons exist only for app type 1, and the ticket button
        // additionally needs the free plan; refreshButton tells the ticket button apart by its
        // child count.
        if (_appViewInteractor.getAppType() == 1) {
            CyButton magazineListButton = getMagazineListButton();
            magazineListButton.addChild(new CyDrawNode(new CySprite(texture)));
            addChild(magazineListButton);
            if (_appViewInteractor.isFreePlan()) {
                mFreePlanButton = getFreePlanTicketButton();
                CyPositioningNode positioningNode = new CyPositioningNode(mc);
                positioningNode.addChild(new CyDrawNode(new CySprite(texture)));
                positioningNode.addChild(new CyDrawNode(new CySprite(texture)));
                mFreePlanButton.addChild(positioningNode);
                mFreePlanButton.addChild(new CyDrawNode(new CySprite(texture)));
                addChild(mFreePlanButton);
            }
        }
        // 他アプリで開くボタンはプラットフォームアカウント時、アプリ種別1の時は表示しない。
        if (_appViewInteractor.isPlatFormAccount() || _appViewInteractor.getAppType() == 1) {
            // When hidden the field stays null, so getOtherAppButtonRect must only be called after
            // isEnableOtherAppButton returns true.
            _otherAppButton = null;
        } else {
            CyTransparentButton toOtherAppButton = getOtherAppButton();
            _otherAppButton = toOtherAppButton;
            toOtherAppButton.addChild(new CyDrawNode(new CySprite(texture)));
            addChild(toOtherAppButton);
        }
        // Starts empty, so wordTabSet shows no tab until a keyword callback delivers a non-empty
        // list.
        _textStringList = new ArrayList<String>(0);
        _wordTabCanvas = null;
        mButtonLeftX = 0f;
        mTicketNumberAreaWidth = 0f;
        // 初回のキーワード取得
        requestKeyword();
    }

    // 指定アクションの描画ノードリストを取得
    private ArrayList<CyButton> getButtonList(byte action_opt) {
        // Keeps child order and takes only CyButton children whose state is not 10 and whose _type
        // matches; every button built in this class uses type 1.
        ArrayList<CyButton> list = new ArrayList<CyButton>();
        final int length = _children.size();
        for (int i = 0; i < length; i++) {
            CyNode node = _children.get(i);
            if (node instanceof CyButton) {
                CyButton button = (CyButton) node;
                if (button.getState() != 10 && button._type == action_opt) {
                    list.add(button);
                }
            }
        }
        return list;
    }

    @Override
    public void onUpdateFrame() {
        // Buttons are laid out before the word tab so that mButtonLeftX, which bounds the tab's
        // width, is current when wordTabSet sets the viewport.
        if (mNeedsButtonRefresh) {
            mNeedsButtonRefresh = false;
            refreshButton();
            _appViewController.setNeedsDraw();
        }
        if (mNeedsWordTabRefresh) {
            // wordTabSet clears mNeedsWordTabRefresh itself, so the rebuild runs once per keyword
            // change.
            wordTabSet();
            if (_wordTabCanvas != null) {
                _wordTabCanvas.onRefreshScreen();
            }
        }
    }

    @Override
    public void onRefreshScreen() {
        // Places the header at the safe-area origin, fits the background to safe width by default
        // header height, then lays out buttons and the word tab in that order.
        _back.resetVertex();
        CyDeviceInfo deviceInfo = mContext.mDeviceInfo;
        CyLayoutStatus layoutStatus = mContext.mLayoutStatus;
        float width = deviceInfo._safeWidth;
        setNodePosition(deviceInfo._left, deviceInfo._top);
        float headerHeight = layoutStatus.getDefaultHeaderHeight();
        _back.setSize(width, headerHeight);
        setHeight(headerHeight);
        refreshButton();
        wordTabSet();
    }

    private void wordTabSet() {
        // A pending refresh discards the old canvas entirely; when the new list is empty no canvas
        // is rebuilt, which hides the tab.
        if (mNeedsWordTabRefresh) {
            if (_wordTabCanvas != null) {
                _wordTabCanvas.release();
                removeChild(_wordTabCanvas);
                _wordTabCanvas = null;
            }
        }
        mNeedsWordTabRefresh = false;
        if (_textStringList.size() > 0) {
            if (_wordTabCanvas == null) {
                _wordTabCanvas = new CyWordTabCanvas(mContext, _appViewController, _appViewInteractor, _textStringList);
                addChild(_wordTabCanvas);
                // A freshly created canvas takes the current _fadeRate so it matches the rest of
                // the header at once.
                _wordTabCanvas.fadeAnimation(_fadeRate);
            }
            setWordTabViewPort();
        }
    }
    private void setWordTabViewPort() {
        if (_wordTabCanvas == null) {
            return;
        }
        CyLayoutStatus layoutStatus = mContext.mLayoutStatus;
        // Uses the first type-1 button in child order for vertical alignment; get(0) needs at
        // least one such button that is not in state 10.
        CyTransparentButton searchButton = (CyTransparentButton)getButtonList((byte)1).get(0);
        float scale_h = layoutStatus.getHeaderAreaScale();
        float h = 32.0f * scale_h;
        float realH = h * 0.857142f;
        // Worked example at scale 1: h is 32, realH is about 27.43, and with the button at Y 52
        // the tab top is 52 + 4.57 - 2 = 54.57.
        float y = searchButton.getNodeY() + (h - realH) - (scale_h * 2f);
        float x = 12 * scale_h;
        float rightMargin = (mFreePlanButton == null ? 24.0f : 20.0f) * scale_h;
        // The viewport runs from x 12*scale to mButtonLeftX minus a gap of 24*scale, or 20*scale
        // when the ticket button exists, which keeps the tab clear of the leftmost button.
        _wordTabCanvas.setViewPort(x, y, mButtonLeftX - rightMargin, realH);
    }

    // ボタンのサイズ/位置情報をリフレッシュ
    private void refreshButton() {
        // Clearing the flag here means a direct call from onRefreshScreen also consumes a pending
        // event 4500.
        mNeedsButtonRefresh = false;
        CyDeviceInfo deviceInfo = mContext.mDeviceInfo;
        CyLayoutStatus layoutStatus = mContext.mLayoutStatus;
        float right = deviceInfo._safeWidth;
        float scale_h = layoutStatus.getHeaderAreaScale();
        ArrayList<CyButton> buttonList = getButtonList((byte) 1);
        float buttonAreaHeight = 32.0f * scale_h;
        float textPosY = buttonAreaHeight * 1.09f;
        // Every button sits at Y 52*scale; at scale 1 the button area is 32 high and labels start
        // at Y 34.88.
        float posY = 52.0f * scale_h;

        // Labels are picked by child index i, so they must line up with the order in which the
        // constructor added buttons; the ticket branch ignores this array and loads its own label.
        String[] texts = new String[3];
        texts[0] = "メニュー";
        if (_appViewInteractor.getAppType() == 0) {
            texts[1] = "d\u30DE\u30AC\u30B8\u30F3";
        } else {
            texts[1] = "雑誌一覧";
            texts[2] = "チケット";
        }
        CyTextureLoaderForApplication textureLoader = mContext.mTextureLoader;
        int canvasWidth = (int) deviceInfo._landscapeWidth;
        CyTextStatus status = new CyTextStatus(buttonAreaHeight * 0.2857f);
        final int length = buttonList.size();
        // Placement starts from the safe width minus a quarter of the area height; at scale 1 on a
        // 375-wide area the first right edge is 375 - 8 = 367.
        float preMargin = buttonAreaHeight * 0.25f;
        float currentRightX = right - preMargin;
        float imageWidthUnit = 0f;
        float margin = 0f;
        for (int i = 0; i < length; i++, preMargin = margin) {
            // Reads _children by the same index rather than buttonList, relying on the buttons
            // being the first children in the same order.
            CyButton button = (CyButton) _children.get(i);
            CyTexture texture = button.getTexture();
            float widthRateToHeight = texture.getWidthRate();
            // The width unit comes from the first button's texture only and scales the ticket and
            // magazine list icons by 0.94 and 1.23; any other texture falls back to
            // buttonAreaHeight divided by its own width rate.
            if(imageWidthUnit == 0f) {
                imageWidthUnit = buttonAreaHeight / widthRateToHeight;
            }
            float imageHeight = 0f;
            String textureName = button.getTextureName();
            if (textureName != null) {
                imageHeight = imageWidthUnit * (textureName.equals("cybutton_ticket") ? 0.94f : (textureName.equals("cy_magazinelistbutton") ? 1.23f : 0f));
            }
            if(imageHeight == 0f) {
                imageHeight = buttonAreaHeight / widthRateToHeight;
            }
            button.setNodeY(posY);
            CyPrimitive imageNode = button.getSprite();
            imageNode.setY((buttonAreaHeight - imageHeight) * 0.5f);
            float imageWidth = imageHeight * widthRateToHeight;
            button.setSize(imageWidth, imageHeight);
            margin = buttonAreaHeight * 0.4545f;
            // The last, leftmost button gets a smaller left collision extension: 0.1 of margin
            // instead of 0.3.
            float collisionMargin = margin * (i == (length-1) ? 0.1f : 0.3f);
            // A single child marks a plain icon-with-label button; two or more children mark the
            // ticket button with its count node.
            if (button.getChildren().size() == 1) {
                // The rightmost button extends its hit area to the right by the outer edge gap, 8
                // at scale 1; later buttons extend by 0.6 of margin.
                float tempPreMargin = (i == 0 ? preMargin : margin * 0.6f);
                button.setNodeX(currentRightX - buttonAreaHeight);
                imageNode.setHeight(imageHeight);
                imageNode.setX((buttonAreaHeight - imageNode._w) * 0.5f);
                CySprite textNode = (CySprite) ((CyDrawNode) button.getChildIfPossible(0)).get();
                CyTexture oldTexture = textNode.getTexture();
                CyTexture newTexture = textureLoader.loadTextureFromTextWithRelease(texts[i], status, canvasWidth, oldTexture);
                textNode.changeTextureWithUV(newTexture);
                textNode.setRect((buttonAreaHeight - newTexture._width) * 0.5f, textPosY, newTexture._width, newTexture._height);
                button.setCollisionX(-collisionMargin);
                button.setCollisionSize(buttonAreaHeight + collisionMargin + tempPreMargin, textNode._y + textNode._h * 0.5f);
                // Example at scale 1: margin is 14.544, so the menu button sits at 367 - 32 = 335
                // and the next right edge becomes 367 - 46.544 = 320.456.
                currentRightX -= margin + buttonAreaHeight;
            } else if (button.getChildren().size() >= 2) {
                // leftX is the horizontal centre of the ticket area, set slightly right of the
                // current edge.
                float leftX = currentRightX + margin * 0.55f;
                float rightCollisionMargin = margin * 0.1f;
                CyPositioningNode ticketNode = (CyPositioningNode) button.getChildIfPossible(0);
                CySprite ticketTextNode = (CySprite) ((CyDrawNode) button.getChildIfPossible(1)).get();
                CyTexture oldTexture = ticketTextNode.getTexture();
                CyTexture newTexture = textureLoader.loadTextureFromTextWithRelease("チケット", status, canvasWidth, oldTexture);
                ticketTextNode.changeTextureWithUV(newTexture);
                ticketTextNode.setY(textPosY);
                ticketTextNode.setSize(newTexture._width, newTexture._height);
                float ticketTextWidth = newTexture._width;

                // ×と残りのチケット領域の幅を設定
                CyTextStatus numberStatus = new CyTextStatus(14.5f * scale_h);
                // 最も幅の広い数字を調べる
                int maxWidthText = -1;
                float maxWidth = 0f;
                // Scans digits from 9 down with a strict comparison, so on equal widths the higher
                // digit is kept; the widest digit sizes the number slot so it does not change
                // width with the count.
                for (int testChar = 9; testChar >= 0; testChar--) {
                    float tempCharWidth = numberStatus.getTextWidth(testChar + "");
                    if (maxWidth < tempCharWidth) {
                        maxWidth = tempCharWidth;
                        maxWidthText = testChar;
                    }
                }
                float singleDigitWidth = numberStatus.getTextWidth("×" + maxWidthText);
                float ticketMiddlePosY = button.getSprite()._y + button.getSprite()._h * 0.5f;
                CySprite xTextNode = (CySprite) ((CyDrawNode) ticketNode.getChildIfPossible(0)).get();
                CySprite ticketNumTextNode = (CySprite) ((CyDrawNode) ticketNode.getChildIfPossible(1)).get();
                Number ticketNum = _appViewInteractor.getPartsForApp().getFreePlanTicketCountNumber();
                float testSpaceWidth;
                String ticketNumText;
                // A null count shows a dash in a one-digit slot; counts of 10 and above reserve a
                // two-digit slot.
                if (ticketNum == null) {
                    testSpaceWidth = singleDigitWidth;
                    ticketNumText = "-";
                } else {
                    int countNumber = ticketNum.intValue();
                    ticketNumText = "" + countNumber;
                    if (countNumber >= 10) {
                        testSpaceWidth = numberStatus.getTextWidth("×" + maxWidthText + maxWidthText);
                    } else {
                        testSpaceWidth = singleDigitWidth;
                    }
                }
                mTicketNumberAreaWidth = testSpaceWidth;
                CyTexture xTexture = textureLoader.loadTextureFromTextWithRelease("×", numberStatus, canvasWidth, xTextNode.getTexture());
                xTextNode.changeTextureWithUV(xTexture);
                xTextNode.setSize(xTexture._width, xTexture._height);
                CyTexture numTexture = textureLoader.loadTextureFromTextWithRelease(ticketNumText, numberStatus, canvasWidth, ticketNumTextNode.getTexture());
                ticketNumTextNode.changeTextureWithUV(numTexture);
                ticketNumTextNode.setSize(numTexture._width, numTexture._height);
                // Right-aligns the count inside the reserved slot, so extra digits grow leftward
                // toward the × sign.
                ticketNumTextNode.setX(mTicketNumberAreaWidth - numTexture._width);

                numberStatus.setCalcData("×");
                float ticketLostY = xTexture._height + numberStatus.descender;
                float ticketLostBlank = numberStatus.ascender - numberStatus.capHeight;
                numberStatus.setCalcData(ticketNumText);
                float ticketNumY = numTexture._height + numberStatus.descender;
                float ticketNumBlank = numberStatus.ascender - numberStatus.capHeight;
                // Centres the cap-height part of each glyph on the icon's mid-line: the blank
                // above cap height is skipped and half of the remaining visible height is
                // subtracted.
                xTextNode.setY(ticketMiddlePosY - ticketLostBlank - (ticketLostY - ticketLostBlank) * 0.5f);
                ticketNumTextNode.setY(ticketMiddlePosY - ticketNumBlank - (ticketNumY - ticketNumBlank) * 0.5f);

                float ticketMainWidth = imageWidth;
                float ticketAreaWidth = ticketTextWidth;
                float leftBlankWidth = 0f;
                float needWidth = mTicketNumberAreaWidth + ticketMainWidth + 3.0f * scale_h;
                // When icon plus count is wider than the label, the area widens to needWidth and
                // the label shifts left by a third of the extra slot width, capped at the
                // overhang; for a single digit that shift is 0.
                if (needWidth > ticketTextWidth) {
                    leftBlankWidth = (testSpaceWidth - singleDigitWidth) / 3.0f;
                    if (leftBlankWidth > needWidth - ticketTextWidth) {
                        leftBlankWidth = needWidth - ticketTextWidth;
                    }
                    ticketAreaWidth = needWidth;
                }

                button.setNodeX(leftX - ticketAreaWidth * 0.5f);
                button.getSprite().setX(-needWidth * 0.5f);
                // Puts the count node's right edge at needWidth / 2, the right end of the
                // icon-plus-count group centred on the button origin.
                ticketNode.setNodeX(needWidth * 0.5f - mTicketNumberAreaWidth);
                ticketTextNode.setX(-ticketTextWidth * 0.5f - leftBlankWidth);
                button.setCollisionRect(-ticketAreaWidth * 0.5f - collisionMargin, 0f, ticketAreaWidth + collisionMargin + rightCollisionMargin, ticketTextNode._y + ticketTextNode._h * 0.5f);
                currentRightX = leftX - (ticketAreaWidth + margin);
            }
            // After each button this holds the left edge of the button just placed, e.g. 335 after
            // the menu button at scale 1; setWordTabViewPort uses it as the tab's right limit.
            mButtonLeftX = currentRightX + margin;
        }
        // Refits an existing tab because mButtonLeftX may have moved; a missing canvas is created
        // later by wordTabSet.
        if (_wordTabCanvas != null) {
            setWordTabViewPort();
            _wordTabCanvas.fixRightPosition();
        }
    }

    @Override
    public boolean onEvent(int event, Object param) {

        // Both keyword groups re-request keywords, but only the capture and refresh-request events
        // return false; event 4500 defers a button relayout to the next onUpdateFrame.
        switch (event) {
            case CyUIConfig.CyEventEndWebView:
            case CyUIConfig.CyEventResume:
                requestKeyword();
                return true;
            case CyUIConfig.CyEventBeforeCapture:
            case CyUIConfig.CyEventRequestRefresh:
                requestKeyword();
                return false;
            case 4500:
                mNeedsButtonRefresh = true;
                return true;
            default:
                return true;
        }
    }

    // 他アプリで開くボタンの有無を返す
    public boolean isEnableOtherAppButton() {
        return _otherAppButton != null;
    }

    // 無料プランチケットボタンの有無を返す
    public boolean isEnableFreePlanButton() {
        return mFreePlanButton != null;
    }

    // 他アプリで開くボタンの矩形を取得
    public RectF getOtherAppButtonRect(float x, float y) {
        // Needs the other-app button to exist; the position is the caller's offset plus the button
        // node position plus the sprite offset, and the last two values passed are the sprite's
        // width and height.
        CyPrimitive image = _otherAppButton.getSprite();
        if (image == null) {
            return null;
        }
        return new RectF(x + image._x + _otherAppButton.getNodeX() , y + image._y + _otherAppButton.getNodeY(), image._w, image._h);
    }

    // 無料プランチケットボタンの矩形を取得
    public RectF getFreePlanButtonRect(float x, float y) {
        CyPrimitive buttonImage = mFreePlanButton.getSprite();
        if (buttonImage == null) {
            return null;
        }
        CyPositioningNode countNode = (CyPositioningNode)mFreePlanButton.getChildIfPossible(0);
        CySprite countTextImage = (CySprite)((CyDrawNode)mFreePlanButton.getChildIfPossible(1)).get();
        // With the layout from refreshButton this equals needWidth, area + (needWidth/2 - area) +
        // needWidth/2; the next check widens it to the label width when the label is wider.
        float rectW = mTicketNumberAreaWidth + countNode.getNodeX() - buttonImage._x;
        float rectSpriteW = countTextImage._w;
        if (!(rectW > rectSpriteW)) {
            rectW = rectSpriteW;
        }
        // The rect is centred on the button node X and spans from the icon top to the bottom of
        // the label.
        float rectX = x + mFreePlanButton.getNodeX() - 0.5f * rectW;
        float rectY = y + buttonImage._y + mFreePlanButton.getNodeY();
        float rectH = (countTextImage._y + countTextImage._h) - buttonImage._y;
        return new RectF(rectX, rectY, rectW, rectH);
    }

    @Override
    public boolean onCheckPositionForType(int mode, float x, float y) {
        // The mode argument is ignored; hit testing is delegated to the tutorial facade with this
        // view and the point.
        return CyActiveTutorialFacade.getInstance().processOn(this, x, y);
    }

    // キーワード取得(前回の要求はキャンセル)
    public void requestKeyword() {
        // Cancelling the old token makes an in-flight callback return early, so only the latest
        // request can change the list.
        if (_keywordCancelCheck != null) {
            _keywordCancelCheck.cancel();
            _keywordCancelCheck = null;
        }
        final CyCancelCheck keywordCancelCheck = new CyCancelCheck();
        _keywordCancelCheck = keywordCancelCheck;
        TopViewRelation.getKeywordList(new TopViewRelation.KeywordCallback() {
            @Override
            public void onFinished(List<String> list) {
                // Holds CY_SYNCHRO_GL across the cancel check and the list swap, so both happen as
                // one step relative to other holders of that lock.
                synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                    if (keywordCancelCheck.isCancel()) {
                        return;
                    }
                    // listの中身がnull以外のみ取り出してnewArrayListへ格納
                    ArrayList<String> newArrayList = new ArrayList<String>();
                    // A null list or null entries give an empty or shorter list; an empty result
                    // after a non-empty one still sets the refresh flag, which hides the tab.
                    if (list != null) {
                        for (String keyword : list) {
                            if (keyword != null) {
                                newArrayList.add(keyword);
                            }
                        }
                    }
                    boolean updateFlg = false;
                    // 旧リストと新リストで中身が等しいか判別
                    int length = newArrayList.size();
                    // Element-wise comparison: old [a, b] against new [a, b] leaves the flag
                    // unset, while [a, c] or [a] sets it; empty against empty needs no redraw.
                    if (length == _textStringList.size()) {
                        for (int i = 0; i < length; i++) {
                            if (!newArrayList.get(i).equals(_textStringList.get(i))) {
                                updateFlg = true;
                                break;
                            }
                        }
                    } else {
                        updateFlg = true;
                    }
                    if (updateFlg) {
                        // 書き直し必要
                        mNeedsWordTabRefresh = true;
                        _appViewController.setNeedsDraw();
                    }
                    // The list is replaced even when unchanged, so the next wordTabSet always
                    // reads the latest result.
                    _textStringList = newArrayList;
                }
            }
        });
    }

    @Override
    public void onDraw(CyGraphicSystem system) {
        // Only the background is drawn here, with ONE alpha blending.
        system.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
        system.draw(_back);
    }

    @Override
    public void fadeAnimation() {
        float fade = _fadeRate;
        // Example: fade 1.0 gives alpha 255 and gray 51; fade 0.5 gives 127 and 25 after
        // truncation.
        float alpha = 255.0f * fade;
        byte b = (byte) (int) alpha;
        byte c = (byte) (int) (51.0f * fade);
        _back.setAlphaBlendOne(b);
        ArrayList<CyButton> buttonList = getButtonList((byte) 1);
        for (CyButton button : buttonList) {
            button.setAlpha(b);
            for (CyNode node : button.getChildren()) {
                if (node instanceof CyDrawNode) {
                    // Direct sprite children, the labels, take the gray tint; sprites nested in
                    // the count node are drawn black.
                    CySprite image = (CySprite) ((CyDrawNode) node).get();
                    image.setColor(c, c, c, b);
                } else {
                    for (CyNode tickNode : node.getChildren()) {
                        CySprite image = (CySprite) ((CyDrawNode) tickNode).get();
                        // A selected button's count sprites drop to half alpha, e.g. 127 at full
                        // fade; the ticket button calls fadeAnimation on press and release so this
                        // follows its selection.
                        if (button.isSelected()) {
                            image.setColor((byte) 0, (byte) 0, (byte) 0, (byte) (int) (0.5f * alpha));
                        } else {
                            image.setColor((byte) 0, (byte) 0, (byte) 0, b);
                        }
                    }
                }
            }
        }
        if (_wordTabCanvas != null) {
            _wordTabCanvas.fadeAnimation(fade);
        }
    }

    // メニューボタン生成
    private CyButton getMenuStartButton() {
        CyButtonStatus buttonStatus = new CyButtonStatus();
        CyButtonTextureLoaderDefault textureLoader = new CyButtonTextureLoaderDefault("cymenubutton");
        buttonStatus.touchEnableCallback = new CyButton.CyButtonTouchEnableCallback() {
            @Override
            public boolean onFinished(CyButton button, CyTouch touch) {
                return _appViewController.canButtonTouch();
            }
        };
        buttonStatus.touchDownCallback = new CyButton.CyButtonTouchCallback() {
            @Override
            public void onFinished(CyButton button) {
                // The menu acts on touch-down: the press is cancelled at once and the menu start
                // event is sent.
                button.cancelTouchDown();
                _appViewController.event(CyUIConfig.CyEventMenuStartAction, null);
            }
        };
        buttonStatus.eventCallback = new CyButton.CyButtonEventCallback() {
            @Override
            public void onFinished(CyButton button, int event, Object param) {
                switch (event) {
                    // Events 140 and 150 set and clear the selected look.
                    case 140:
                        button.setIsSelected(true);
                        break;
                    case 150:
                        button.setIsSelected(false);
                        break;
                }
            }
        };
        // Type 1 is what getButtonList filters on, so every header button is laid out, faded and
        // released together.
        buttonStatus.type = 1;
        return new CyTransparentButton(mContext, _appViewController, buttonStatus, textureLoader);
    }

    // 他アプリで開くボタン生成
    private CyTransparentButton getOtherAppButton() {
        CyButtonStatus buttonStatus = new CyButtonStatus();
        CyButtonTextureLoaderDefault textureLoader = new CyButtonTextureLoaderDefault("cy_magazinebutton");
        buttonStatus.touchEnableCallback = new CyButton.CyButtonTouchEnableCallback() {
            @Override
            public boolean onFinished(CyButton button, CyTouch touch) {
                return _appViewController.canFooterTouch();
            }
        };
        buttonStatus.touchDownCallback = new CyButton.CyButtonTouchCallback() {
            @Override
            public void onFinished(CyButton button) {
                button.setIsSelected(true);
            }
        };
        buttonStatus.touchUpCallback = new CyButton.CyButtonTouchCallback() {
            @Override
            public void onFinished(CyButton button) {
                // While the scene index state reports my bookshelf, release does nothing and the
                // button stays selected until a cancel or event -1000.
                if (!_appViewInteractor._sceneIndexState.isMyBookshelf()) {
                    button.setIsSelected(false);
                    final CyCancelCheck topCancelCheck = _appViewController.getTopCancelCheck();
                    // The open attempt runs on the UI thread; the top cancel token is captured
                    // first so that a cancelled top view skips the fallback.
                    CyThreadManager.getInstance().addUIThread(true, new Runnable() {
                        @Override
                        public void run() {
                            boolean isOpen = TopViewRelation.openOppositeApp();
                            if (!topCancelCheck.isCancel() && _appViewController != null) {
                                boolean isInstall = TopViewRelation.checkInstallOppositeApp();
                                // Only when the app neither opened nor is installed: mark the
                                // scene for reload, save the base scene canvas position and open
                                // the store; a failed store launch undoes the reload mark.
                                if (!isOpen && !isInstall) {
                                    _appViewController.getTopActivity().setReload(_appViewInteractor._sceneIndexState);
                                    CySceneCanvas sceneCanvas = _appViewController.getSceneCanvas();
                                    if (sceneCanvas != null) {
                                        sceneCanvas.getBaseSceneCanvas().savePosition();
                                    }
                                    if (!TopViewRelation.openAppStore(RequiredAppType.OPPOSITE_APP, _appViewController.getActivity())) {
                                        _appViewController.getTopActivity().cancelReload();
                                    }
                                }
                            }
                        }
                    });
                }
            }
        };
        buttonStatus.touchCancelCallback = new CyButton.CyButtonTouchCallback() {
            @Override
            public void onFinished(CyButton button) {
                button.setIsSelected(false);
            }
        };
        buttonStatus.eventCallback = new CyButton.CyButtonEventCallback() {
            @Override
            public void onFinished(CyButton button, int event, Object param) {
                switch (event) {
                    case -1000:
                        button.setIsSelected(false);
                        break;
                }
            }
        };
        buttonStatus.type = 1;
        return new CyTransparentButton(mContext, _appViewController, buttonStatus, textureLoader);
    }

    // 雑誌一覧ボタン生成
    private CyButton getMagazineListButton() {
        CyButtonStatus buttonStatus = new CyButtonStatus();
        CyButtonTextureLoaderDefault textureLoader = new CyButtonTextureLoaderDefault("cy_magazinelistbutton");
        buttonStatus.touchEnableCallback = new CyButton.CyButtonTouchEnableCallback() {
            @Override
            public boolean onFinished(CyButton button, CyTouch touch) {
                return _appViewController.canButtonTouch();
            }
        };
        buttonStatus.touchDownCallback = new CyButton.CyButtonTouchCallback() {
            @Override
            public void onFinished(CyButton button) {
                button.setIsSelected(true);
            }
        };
        buttonStatus.touchUpCallback = new CyButton.CyButtonTouchCallback() {
            @Override
            public void onFinished(CyButton button) {
                // Touch-up keeps the button selected while the magazine list opens; only a cancel
                // or event -1000 clears it.
                button.setIsSelected(true);
                _appViewController.getViewDelegate().openMagazineList();
            }
        };
        buttonStatus.touchCancelCallback = new CyButton.CyButtonTouchCallback() {
            @Override
            public void onFinished(CyButton button) {
                button.setIsSelected(false);
            }
        };
        buttonStatus.eventCallback = new CyButton.CyButtonEventCallback() {
            @Override
            public void onFinished(CyButton button, int event, Object param) {
                switch (event) {
                    case -1000 :
                        button.cancelTouchDown();
                        button.setIsSelected(false);
                        break;
                }
            }
        };
        buttonStatus.type = 1;
        return new CyTransparentButton(mContext, _appViewController, buttonStatus, textureLoader);
    }

    // 無料プランチケットボタン生成
    private CyButton getFreePlanTicketButton() {
        CyButtonStatus buttonStatus = new CyButtonStatus();
        CyButtonTextureLoaderDefault textureLoader = new CyButtonTextureLoaderDefault("cybutton_ticket");
        buttonStatus.touchEnableCallback = new CyButton.CyButtonTouchEnableCallback() {
            @Override
            public boolean onFinished(CyButton button, CyTouch touch) {
                return _appViewController.canButtonTouch();
            }
        };
        buttonStatus.touchDownCallback = new CyButton.CyButtonTouchCallback() {
            @Override
            public void onFinished(CyButton button) {
                button.setIsSelected(true);
                // fadeAnimation is rerun so the count sprites switch between full and half alpha
                // with the selection.
                fadeAnimation();
            }
        };
        buttonStatus.touchUpCallback = new CyButton.CyButtonTouchCallback() {
            @Override
            public void onFinished(CyButton button) {
                button.setIsSelected(false);
                fadeAnimation();
                _appViewController.getPartsForApp().openFreePlanTicketView();
            }
        };
        buttonStatus.touchCancelCallback = new CyButton.CyButtonTouchCallback() {
            @Override
            public void onFinished(CyButton button) {
                // Cancel and event -1000 only refade and redraw when the button was actually
                // selected.
                if (button.isSelected()) {
                    button.setIsSelected(false);
                    fadeAnimation();
                    _appViewController.setNeedsDraw();
                }
            }
        };
        buttonStatus.eventCallback = new CyButton.CyButtonEventCallback() {
            @Override
            public void onFinished(CyButton button, int event, Object param) {
                switch (event) {
                    case -1000 :
                        button.cancelTouchDown();
                        if (button.isSelected()) {
                            button.setIsSelected(false);
                            fadeAnimation();
                            _appViewController.setNeedsDraw();
                        }
                        break;
                }
            }
        };
        buttonStatus.type = 1;
        return new CyTransparentButton(mContext, _appViewController, buttonStatus, textureLoader);
    }

    @Override
    public void release() {
        // Returns at once when there are no children.
        if (_children == null) {
            return;
        }
        CyTextureLoaderForApplication textLoader = mContext.mTextureLoader;
        // Frees the texture of each sprite on each header button, one level into nested nodes for
        // the ticket count, before the base class releases the tree.
        ArrayList<CyButton> buttonList = getButtonList((byte) 1);
        for (CyButton button : buttonList) {
            for (CyNode node : button.getChildren()) {
                if (node instanceof CyDrawNode) {
                    textLoader.releaseTexture(((CySprite) ((CyDrawNode) node).get()).getTexture());
                } else {
                    for (CyNode tickNode : node.getChildren()) {
                        textLoader.releaseTexture(((CySprite) ((CyDrawNode) tickNode).get()).getTexture());
                    }
                }
            }
        }
        super.release();
    }

    @Override
    public void onFinal() {
        // Cancels the outstanding keyword request so its callback no longer writes into this view.
        if (_keywordCancelCheck != null) {
            _keywordCancelCheck.cancel();
            _keywordCancelCheck = null;
        }
    }
}
