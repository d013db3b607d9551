/*
 * Lays out, draws and hit-tests one row of a magazine list: a thumbnail panel, a stack of title
 * lines above it, and a right-hand column with a name line, a page count, sale dates, an optional
 * pill-shaped sub-function button and a content-menu icon. requestThumbnail creates the thumbnail
 * object once, setTextString fills its text lines, requestText turns them into textures, setRect
 * sizes the panel, and setTextPosition places every sprite from the current textures. mAddHeight,
 * set in setThmY from the count of non-blank title lines, moves the thumbnail, the button, the
 * menu and the touch regions down together. The sub-icon brightness is held in mSubIconColor:
 * setSubIconColor sets it and animateColor eases it back.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.Magazine;

import com.ixvano.dmagazine.cyclone.Interactor.CyDateForThumbnailText;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPlacementSprite2;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyLandExpansionSprite;
import com.ixvano.dmagazine.cyclone.Library.Time.CyInflexibleDateWithoutTimezone;
import com.ixvano.dmagazine.cyclone.Loader.CyTextSplitObject;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneConfig;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailLineStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailObject;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.Implements.CyThumbnailObjectFrameIcon;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.ThumbnailParts.CyThmCustomDateObject;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.ThumbnailParts.CyThumbnailIconInTextLine;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.ThumbnailParts.Text.CyThumbnailText;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.ThumbnailParts.Text.CyThumbnailTextListWithVariableList;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListThumbnail;
import com.ixvano.dmagazine.cyclone.common.util.CyString;
import com.ixvano.dmagazine.cyclone.core.product.CyProductInfo;

import java.util.ArrayList;

public class CyListThumbnailArticleSimple extends CyListThumbnail {
    /**
     * Passes every argument unchanged to the base list thumbnail; the thumbnail object itself is
     * created later, in requestThumbnail.
     */
    public CyListThumbnailArticleSimple(int currentLatestMax, CyThumbnailLineStatus status, CyContent content) {
        super(currentLatestMax, status, content);
    }
    
    
    /**
     * Extra height taken by the title lines above the thumbnail. setThmY resets it to 0 and
     * recomputes it on each call, and it is added to the content-menu row, the button row, the row
     * height and the touch bounds.
     */
    private float mAddHeight = 0;
    /**
     * Brightness scaled by 40: dividing by 40 and then by 255 gives the colour rate, so 10200 is
     * rate 1.0 and the pressed value 6120 is 153/255 = 0.6.
     */
    private short mSubIconColor = 10200;  //通常時の色(255 * 40)
    
    //リストの場合のタッチ結果をここで与える
    @Override
    public byte checkTouchType(float x, float y, int beforeTouchType, CySceneStatus status) {
        // The touch point becomes relative to the row's horizontal centre and its top edge; later
        // tests add _centerX back where they need an absolute x.
        x -= _centerX;
        y -= _y;
        
        CyListStatus listStatus = (CyListStatus)status;
        
        // Checks run in priority order, so a point inside the right-up icon's enlarged box wins
        // over the thumbnail panel underneath it.
        if (y <= 0 || y >= getListAreaHeight(listStatus))
            return CySceneConfig.CY_TOUCHVIEWTYPE_NON;  //範囲外の場合
        
        // Anything above the area sprite's top, which is where the title lines sit, counts as the
        // introduction region.
        if (y < getAreaSprite()._y)
            return CySceneConfig.CY_TOUCHVIEWTYPE_INTRODUCTION;  //左右余白の場合
            
        float thmCenterX = _drawPanel._w * 0.5f;
        
        if (isRightUpDraw()) {
            // The right-up icon gets a margin of 20% of the selection size on every side; for
            // example, selectSize 100 widens a 40x40 icon's hit box to 80x80.
            float hitSize = listStatus._selectSize * 0.2f;
            CyPlacementSprite2 rightUp = _thmObject._rightUpSprite;
            CySprite rUp = (CySprite)rightUp.getSprite1();
            // The sprite's offset inside the placement plus the placement's own position gives the
            // icon's corner relative to the row.
            float rUpX = rUp._x + rightUp._x;
            float rUpY = rUp._y + rightUp._y;
            
            if (x > rUpX - hitSize && x < rUpX + rUp._w
                    + hitSize && y > rUpY - hitSize && y < rUpY + rUp._h + hitSize)
                return CySceneConfig.CY_TOUCHVIEWTYPE_RIGHTUPICON;  //右上アイコンの場合
        }
        
        // The thumbnail test uses the panel width centred on x = 0, which matches setRect placing
        // the panel at -w/2.
        if (x > -thmCenterX && x < thmCenterX &&
                y > _drawPanel._y && y < _drawPanel._y + _drawPanel._h) {
            return CySceneConfig.CY_TOUCHVIEWTYPE_VIEWER;  //サムネイルの場合
        } else if (x + _centerX > listStatus._thmWidth + listStatus._thmSideOffset * 2.f &&
                x + _centerX < listStatus._safeWidth){
            
            //コンテンツメニュー表示・非表示が実行できるかチェック
            if (y > listStatus._contentMenuY - listStatus._contentMenuSize * 0.3f +
                    mAddHeight) {
                // This test is reached only for points low enough for the content-menu row, with
                // the row shifted by mAddHeight. The button takes precedence over the menu, and
                // its hit box reaches 20% of the menu size left of the frame and ends at the
                // frame's right edge.
                CyLandExpansionSprite button = _thmObject.getButtonFrameSprite();
                if (button != null && x > button._x - listStatus._contentMenuSize * 0.2f
                        && x < button._x + button._w) {
                    return CySceneConfig.CY_TOUCHVIEWTYPE_SUBBUTTON;  //サブアイコンの場合
                } else if (x > listStatus._contentMenuX -
                        listStatus._contentMenuSize * 0.3f) {
                    return CySceneConfig.CY_TOUCHVIEWTYPE_CONTENTMENU;  //コンテンツメニューの場合
                }
            }
            
            // A right-column point that hits neither the button nor the menu is treated like the
            // side margins.
            return CySceneConfig.CY_TOUCHVIEWTYPE_INTRODUCTION;  //左右余白の場合
        }
        
        return CySceneConfig.CY_TOUCHVIEWTYPE_NON;  //余白の場合
    }
    
    @Override
    public void requestThumbnail(CyThumbnailLineStatus status) {
        // The object is created only once, so the text layout chosen here stays fixed for the
        // row's life. The list is built with 4 for EX content, 2 without sub-icon text, and 3
        // (with a framed-icon object) when sub-icon text exists.
        if (_thmObject == null) {
            if (_content.isEx())
                _thmObject = new CyThumbnailObject(_content, status, new CyThumbnailTextListWithVariableList(4));
            else if (((CyListStatus)status.getSceneStatus()).getSubIconTextIfSelected() == null)
                _thmObject = new CyThumbnailObject(_content, status, new CyThumbnailTextListWithVariableList(2));
            else
                _thmObject = new CyThumbnailObjectFrameIcon(_content, status, new CyThumbnailTextListWithVariableList(3));
            // The content reference is taken only when the object is created, once per created
            // object.
            _content.retainThmReference();
        }
    }
    
    @Override
    public void updateWhenSetText(CyThumbnailLineStatus status) {
        // After the base update, the button label colour is refreshed. When setSubIconTexture
        // reports no change, the icon still gets its full-alpha colour here, because inside
        // setSubIconTexture that colour is applied only on a change.
        super.updateWhenSetText(status);
        setSubIconTextRGB();
        if (setSubIconTexture(status) == false) {
            setTextAlphaCustomIcon((byte)0xff);
        }
        // The EX page-order line is tinted last in this sequence, so the calls above do not
        // overwrite its grey.
        setTextAlphaSub();
    }
    
    //コンテンツ付属機能アイコン設定
    private boolean setSubIconTexture(CyThumbnailLineStatus status) {
        if (_thmObject == null)
            return false;  //この場合は通常ありえない
        if (_thmObject.canCreateButtonFrame() == false ||
                _thmObject._textLoad == 0)
            return false;  //現在ボタンなし表示モードの場合 or コンテンツ名未取得の場合はこのまま
            
        CyListStatus listStatus = (CyListStatus)status.getSceneStatus();
        
        //コンテンツ付属機能結果からボタン表示するテクスチャ選択
        byte subFunctionResult = _content.getSubFunctionResult();
        CyTexture subIconTex = listStatus.getSubIconTexture(subFunctionResult);
        boolean hasUpdated = false;
        
        if (subIconTex == null) {
            _thmObject.setButtonForMagazineMyPage(null, null, null);  //テクスチャがnullの場合はボタン表示をしないように直す
        } else {
            CyLandExpansionSprite button = _thmObject.getButtonFrameSprite();
            
            // The first time a texture is available, the outer frame, the inner frame and the icon
            // sprite are built together; the inner frame uses the list's second white-circle
            // texture.
            if (button == null) {
                button = new CyLandExpansionSprite(listStatus.getWhiteCircleTextureForSubIcon());
                CyLandExpansionSprite buttonIn = new CyLandExpansionSprite(listStatus.getWhiteCircleTextureForSubIcon90());
                
                _thmObject.setButtonForMagazineMyPage(button, buttonIn, new CySprite(subIconTex));
                
                _thmObject.setSubFunctionIconSelect(subFunctionResult);  //subFunctionIconSelectを更新
                hasUpdated = true;
            } else if (_thmObject.getSubFunctionIconSelect() != subFunctionResult) {
                _thmObject.setSubFunctionIconSelect(subFunctionResult);  //subFunctionIconSelectを更新
                
                CySprite buttonIcon = _thmObject.getButtonIconSprite();
                if (buttonIcon != null) {
                    buttonIcon.changeTextureWithUV(subIconTex);  //前回と異なるアイコンに変更
                }
                hasUpdated = true;
            }
            
            //サブアイコン文字列を設定
            if (setIconTextString(listStatus)) {
                requestTextSyncObject(status, _thmObject.getTextLineCount() - 1);
                _thmObject._needsTextPosition = true;
                hasUpdated = true;
            }
            
            //ボタンの端のUVと色を更新
            if (hasUpdated) {
                // After any change, both frames get the list's grey radius as their edge UV; the
                // colour and alpha then follow the current selection and mSubIconColor.
                button.setLeftEndUV(listStatus.getMyPageSubButtonGrayRadius());
                _thmObject.getButtonFrameInSprite().setLeftEndUV(listStatus.getMyPageSubButtonGrayRadius());
                
                setSubIconColorForSprite();
                setSubIconTextRGB();
                setTextAlphaCustomIcon((byte)0xff);
            }
        }
        
        // Returns true when any button sprite, the selection or the label was created or updated
        // in this call.
        return hasUpdated;
    }
    
    @Override
    public boolean createRightUpSprite(CyThumbnailLineStatus status) {
        if (_thmObject == null)
            return false;
        // Both the base right-up sprite and the sub-icon button are checked on every call, and the
        // result is true if either changed.
        boolean hasUpdated = super.createRightUpSprite(status);
        if (setSubIconTexture(status))
            hasUpdated = true;
        return hasUpdated;
    }
    
    //行ごとの文字列ステータスを選択して返す
    @Override
    public CyTextStatus getTextStatus(int posInThm, CyThumbnailLineStatus status) {
        // Until the thumbnail object exists, every line uses the name style.
        if (_thmObject == null)
            return status.getSceneStatus().getNameTextStatus();
        CyListStatus listStatus = (CyListStatus)status.getSceneStatus();
        
        // The sub-icon line is always the last one. It is checked first because its index would
        // otherwise fall into the date range below.
        if (listStatus.getSubIconTextIfSelected() != null &&
                posInThm == _thmObject.getTextLineCount() - 1) {
            return listStatus.getText3Status();  //サブアイコンのテキスト行の場合
        }
        
        // Line layout by index, with n as the variable line count: 0..n-1 are title lines and n is
        // the name line. For plain content n+1 is the sale start; for EX content n+1 is the page
        // order, n+2 the sale start and n+3 the sale stop.
        int lineSize = _thmObject.getVariableTextLineCount();
        if (posInThm < lineSize)
            return status.getSceneStatus().getTitleTextStatus();
        else if (posInThm > lineSize) {
            if (((_content.isEx() == false && posInThm == lineSize + 1) ||
                    (_content.isEx() == true && posInThm == lineSize + 2)) &&
                    _thmObject != null && _thmObject.getCustomDateObject().isBoldText())
                return status.getSceneStatus().getBoldDateTextStatus();
            else if (_content.isEx() == true && posInThm == lineSize + 1)
                return status.getSceneStatus().getBoldDateTextStatus();
            
            return status.getSceneStatus().getDateTextStatus();
        }
        
        // Only posInThm == n reaches this return: the name line.
        return status.getSceneStatus().getNameTextStatus();
    }
    
    //テクスチャの生成は行わず文字の設定のみを行う
    @Override
    public void setTextString(CyThumbnailLineStatus status) {
        if (_thmObject == null)
            return;  //通常はありえない
        if (_thmObject.getTextLineCount() == 0)
            return;
        // A non-null name together with text on the first line means the strings were already
        // split, so only the page-order text is refreshed.
        if (_nameText != null && _thmObject.getTextObject(0).getText() != null) {  //既に書き込み済みの場合何もしない
            setPageOrderTextString();
            return;
        }
        
        CyListStatus listStatus = (CyListStatus)status.getSceneStatus();
        CyDateForThumbnailText date = listStatus.getDateForThumbnailText();
        CyContent content = _content;
        CyInflexibleDateWithoutTimezone startTime = content.getSaleStartDate();
        String saleStartTime;
        
        // For plain content the main text becomes the title and the sub text becomes the name
        // line. The sale start is converted from the content's start date only when no cached date
        // exists.
        if (_content.isEx() == false) {
            _nameText = CyString.removeNewLineCode(content.getTextMain());
            _dateText = CyString.removeNewLineCode(content.getTextSub());
            if (startTime == null) {
                //変換できた日付はコンテンツに保存し、次回以降の変換を省く
                CyInflexibleDateWithoutTimezone start = date.objectToDate(content.getStartDate());
                if (start != null)
                    content.setSaleStartDate(start);
            }
            saleStartTime = date.getSaleStartTextForMagazine(_content);
        } else {  //EXの場合
            // For EX content the title comes from the product's index name and the name line from
            // the content name. Without product info, _nameText is left unchanged and no date is
            // converted.
            _dateText = CyString.removeNewLineCode(content.getContentName());
            CyProductInfo product = content.getProductInfo();
            if (product != null) {
                _nameText = CyString.removeNewLineCode(product.getIndexName(content.getIndexID()));
                if (startTime == null) {
                    //変換できた日付はコンテンツに保存し、次回以降の変換を省く
                    CyInflexibleDateWithoutTimezone start = date.objectToDate(product.getSaleStartTime());
                    if (start != null) {
                        // The local startTime is also updated, so the sale-start text below uses
                        // the freshly converted date within this same call.
                        startTime = start;
                        content.setSaleStartDate(startTime);
                    }
                }
            }
            saleStartTime = date.getSaleStartTextForDMMyPage(startTime);
        }
        
        setBlankTextIfNeeds();
        
        _thmObject.getCustomDateObject().setStatus(saleStartTime);  //特殊日付用オブジェクトにも現在のステータスを渡す
        
        //設定項目を参照しサムネイル表示する文字列を生成する
        CyTextSplitObject textSplitObj = listStatus.getTextSplit();
        CyTextStatus status2 = listStatus.getTitleTextStatus();
        int i, max;
        textSplitObj.setOneStrWidth(listStatus.mTitleTextSplitOneWidth);
        // The title is wrapped to the safe width minus the left offset and the right text offset,
        // with 5 passed through to split. The object then adds variable lines to match the number
        // of pieces.
        ArrayList<String> splitted = textSplitObj.split(_nameText,
                listStatus._safeWidth - listStatus._thmSideLeftOffset - listStatus._textOffsetRight, 5, status2);
        _thmObject.addVariableTextIfNeeds(splitted.size());
        max = _thmObject.getVariableTextLineCount();
        // Each variable line takes its piece from the split result by index.
        for (i = 0; i < max; i++) {
            CyThumbnailText text = _thmObject.getTextObject(i);
            text.setTextWithList(splitted, i);
        }

        textSplitObj.setOneStrWidth(listStatus.mDateTextSplitOneWidth);
        // The name line sits right after the variable lines, at index max, and is cut to a single
        // line of the text-area width.
        CyThumbnailText text = _thmObject.getTextObject(max);
        text.setText(textSplitObj.splitOneLine(_dateText, listStatus._textAreaW, listStatus.getNameTextStatus()));
        
        int posOfTime;
        // For EX content the sale start sits two lines after the name, which leaves max+1 free for
        // the page order.
        if (content.isEx()) {
            posOfTime = max + 2;
        } else {
            posOfTime = max + 1;
        }
        
        text = _thmObject.getTextObject(posOfTime);
        text.setText(saleStartTime);
        
        if (content.isEx()) {
            setPageOrderTextString();
            
            // The sale stop is converted and cached on the content in the same way as the start
            // date, and written to the line after the sale start.
            CyInflexibleDateWithoutTimezone endTime = content.getSaleStopDate();
            if (endTime == null) {
                CyProductInfo product = content.getProductInfo();
                if (product != null) {
                    CyInflexibleDateWithoutTimezone end = date.objectToDate(product.getSaleStopTime());
                    if (end != null) {
                        endTime = end;
                        content.setSaleStopDate(endTime);
                    }
                }
            }
            text = _thmObject.getTextObject(posOfTime + 1);
            text.setText(date.getSaleStopTextForDMMyPage(endTime));
        }
        
        textSplitObj.setOneStrWidth(listStatus.mNameTextSplitOneWidth);
        
        // The sub-icon text is written last because it always occupies the final line, independent
        // of the index arithmetic above.
        setIconTextString(listStatus);
    }
    
    /**
     * Writes the list's sub-icon text for the current result into the last line, calling setText
     * only when the string differs. Returns true whenever such text exists; returns false, leaving
     * the line untouched, when the list has none.
     */
    public boolean setIconTextString(CyListStatus listStatus) {
        String subIconText = listStatus.getSubIconText(_content.getSubFunctionResult());
        if (subIconText != null) {
            CyThumbnailText text = _thmObject.getTextObject(_thmObject.getTextLineCount() - 1);
            if (CyString.equalsString(text.mText, subIconText) == false) {
                text.setText(subIconText);
            }
            return true;
        } else {
            return false;
        }
    }
    
    private void setPageOrderTextString() {
        // The page order goes on the line right after the name line. It is written only for EX
        // content whose object has more lines than that index.
        int posOfPage = _thmObject.getVariableTextLineCount() + 1;
        
        //ページ数表示
        if (_content.isEx() && _thmObject.getTextLineCount() > posOfPage) {
            String pageOrder = _content.getPageOrderSimple();
            
            // A missing page order shows 0 with the same fixed suffix that is appended to a known
            // count.
            if (pageOrder == null)
                pageOrder = "0\u30da\u30fc\u30b8"; //ページ数未取得の場合
            else
                pageOrder = pageOrder + "\u30da\u30fc\u30b8";
            
            CyThumbnailText text = _thmObject.getTextObject(posOfPage);
            text.setText(pageOrder);
        }
    }
    
    
    @Override
    public void drawForList(CyGraphicSystem graphic, boolean noDrawBelowFour) {
        // Background and panel are drawn with ONE blending; the button frames and icon are drawn
        // before the text, so the text lies on top of them.
        graphic.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
        if (_drawBack != null)
            graphic.draw(_drawBack);
        
        graphic.draw(_drawPanel);
        
        if (_thmObject != null) {
            if (isSettedText())  //テキスト設定済みの場合のみ描画
            {
                CyLandExpansionSprite button = _thmObject.getButtonFrameSprite();
                if (button != null) {
                    button.draw(graphic);
                    _thmObject.getButtonFrameInSprite().draw(graphic);
                    graphic.draw(_thmObject.getButtonIconSprite());
                }
                
                _thmObject.drawText(graphic);
                // The blend mode is set again after drawText, so the content-menu icon is drawn
                // with ONE blending whatever drawText left set.
                graphic.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
                CyPlacementSprite2 sprite = getIconSprite();
                // Blank content gets no menu icon.
                if (sprite != null && _content.isBlank() == false) {
                    sprite.draw(graphic);
                }
            }
            // Unlike the button and the text, the state overlay and the right-up icon are drawn
            // even before the text is set.
            _thmObject.drawStateList(graphic);
            if (isRightUpDraw())
                _thmObject.drawRightUpSprite(graphic);
        }
    }
    
    @Override
    public void setRect(CyThumbnailLineStatus status) {
        CyListStatus listStatus = (CyListStatus)status.getSceneStatus();
        
        // Fits the texture's aspect (_texRate is width over height) into the thumbnail box, height
        // first, then clamps the width. Example: thmHeight 200, thmWidth 120 and rate 0.75 give w
        // 150 > 120, so w = 120 and h = 160.
        float h = listStatus._thmHeight;
        float w = _texRate * h;
        if (w > listStatus._thmWidth) {
            w = listStatus._thmWidth;
            h = w / _texRate;
        }
        
        // The panel is centred on x = 0, the row's centre line that checkTouchType also uses.
        _drawPanel.setX(w * -0.5f);
        _drawPanel.setSize(w, h);
        
        float minAreaW = listStatus.getMinThmAreaWidth();
        if (w < minAreaW || h < listStatus._thmHeight) {  //サムネイルが表示領域より小さい場合、背景を表示する
            if (_drawBack == null) {  //1度だけ計算
                byte a = _drawPanel.getA();
                _drawBack = new CyPrimitive();
                _drawBack.setAlpha(a);
                // The background grey is premultiplied by the panel alpha: alpha 255 gives 242 and
                // alpha 128 gives 121. It is computed only when the background is created.
                _drawBack.setRGB((byte)((242 * (a & 0xff)) / 255)); //薄い色
            }
            
            // The background is at least the minimum area width but always the full thumbnail
            // height.
            if(w < minAreaW){
                w = minAreaW;
            }

            _drawBack.setX(w * -0.5f);
            _drawBack.setSize(w, listStatus._thmHeight);
        } else
            _drawBack = null;
        
        // Vertical placement runs first; the state and right-up sprites are then sized, and then
        // positioned.
        setThmY(listStatus);
        confirmStateSize(status);
        confirmRightUpSize(status);
        confirmRightUpPosition(status);
        confirmStatePosition(status);
    }
    
    
    protected void setThmY(CyListStatus listStatus) {
        //タイトルエリアの高さ分加算
        float h = _drawPanel._h;
        // The panel is centred in the thmHeight box. For example, thmHeight 200 and panel height
        // 160 give cliffHalf 20, so y = thmStart + 20 before the title area is added.
        float cliffHalf = (listStatus._thmHeight - h) * 0.5f;
        float y = listStatus._thmStart + cliffHalf;
        mAddHeight = 0;
        if (_thmObject != null) {
            int i, max = _thmObject.getVariableTextLineCount();
            int textCount = 0;
            
            // Counting stops at the first line without a sprite or texture, so title lines after
            // an unloaded one add no height yet. Blank textures are not counted but do not stop
            // the loop.
            for (i = 0; i < max; i++) {
                CyThumbnailText text = _thmObject.getTextObject(i);
                CySprite sprite = text.mSprite;
                if (sprite == null || sprite.getTexture() == null)
                    break;  //作成されていないテキストがある場合ここで処理終了
                    
                if (sprite.getTexture().isBlank() == false)
                    textCount++;  //空でないテクスチャのみ加算
            }
            
            // A row without any loaded non-blank title text keeps mAddHeight at 0.
            if (textCount > 0) {
                mAddHeight = listStatus.calcTitleArea(textCount);
                y += mAddHeight;
            }
        }
        
        if (_drawBack == null) {
            _drawPanel.setY(y);
        } else {
            // With a background, the background top takes the slot's top (y minus cliffHalf) and
            // the panel is centred inside the background's height.
            _drawPanel.setY(y - cliffHalf + (_drawBack._h - _drawPanel._h) * 0.5f);
            _drawBack.setY(y - cliffHalf);
        }
        
        //サムネイル影用
        if (_thumbnailShadow != null) {
            float xPos = listStatus._thmWidth;
            // The shadow is placed again from the same y and panel height each time, with 3% of
            // the thumbnail height as its first argument.
            _thumbnailShadow.setRect(listStatus._thmHeight * 0.03f, getAreaSprite()._x, y, xPos, h);
        }
    }

    //実際のテキストの開始位置の計算
    @Override
    public void setTextPosition(CyThumbnailLineStatus status) {
        CyListStatus listStatus = (CyListStatus)status.getSceneStatus();
        if (_thmObject != null) {
            CyThumbnailIconInTextLine iconInTextLine = _thmObject.getTextLineIcon();
            if (iconInTextLine != null)
                iconInTextLine.setSize(listStatus);
                
            CyPrimitive area = getAreaSprite();
            
            // setThmY may move the area sprite when the title height changes; only then are the
            // right-up and state sprites repositioned.
            float y = area._y;
            setThmY(listStatus);
            if (area._y != y) {
                confirmRightUpPosition(status);
                confirmStatePosition(status);
            }
            _thmObject.removeVariableTextBlankSpriteObject();
            int i, max = _thmObject.getVariableTextLineCount();
            // Title lines start at the left offset, converted to x relative to the row's centre.
            float xPos = listStatus._thmSideLeftOffset - (float)_centerX;
            
            float itemHeight = listStatus.getTitleTextStatus().getTextHeight();
            float fontSize = listStatus.getTitleTextStatus().getFontSize();
            y = 0;  //basicAreaSpriteからの相対位置
            float indentW = 0;  //インデント下げたときの相対位置変化分
            
            for (i = 0; i < max; i++) {
                CyThumbnailText text = _thmObject.getTextObject(i);
                if (text.getText() == null)
                {
                    continue;
                }
                
                //名前行については個数設定分だけ回す
                CySprite sprite = text.mSprite;
                CyTexture tex = text.mTexture;
                if (sprite != null) {
                    if (i == 0) {
                        y = listStatus.getTitleStartY(fontSize);
                    } else {
                        y += listStatus.getTitleAreaOneLineY(fontSize);
                    }
                    sprite.setRect(xPos + indentW, y, tex._width, itemHeight);
                }
            }
            // The right column starts at the area sprite's top; xPos puts the text area's left
            // edge so that the area ends textOffsetRight short of the safe width.
            y = area._y;
            float titleFont = listStatus.getNameTextStatus().getFontSize();
            float dateFont = listStatus.getDateTextStatus().getFontSize();
            xPos = listStatus._safeWidth - listStatus._textAreaW - (float)_centerX - listStatus._textOffsetRight;
            
            indentW = 0;
            CyThumbnailText text = _thmObject.getTextObject(max);
            CySprite sprite = text.mSprite;
            CyTexture tex = text.mTexture;
            if (sprite != null) {
                float w, h;
                // The width is the height times the texture's width rate, truncated to an integer;
                // a zero-height texture gets zero width.
                h = tex._height;
                if (tex._height == 0)
                    w = 0;
                else
                    w = (int)(h * tex.getWidthRate());
                sprite.setUVX2(tex._width);
                sprite.setUVY2(h);
                
                text.setNullColor4();
                
                sprite.setPosition(xPos + indentW, y);
                sprite.setSize(w, h);
                // The gap after the name line is 1.65 title-font heights for EX content and 2.4
                // for plain content; for example, font size 20 gives 33 or 48.
                y += titleFont * (_content.isEx() ? 1.65f : 2.4f);
            }
            
            int posOfPage = max + 1;
            int textLineCount = _thmObject.getTextLineCount();
            // With a button, the last line is its label, so the per-line loop below stops before
            // that line.
            int maxForList = textLineCount;
            
            CyLandExpansionSprite button = _thmObject.getButtonFrameSprite();
            if (button != null) {
                maxForList--;  //最終行はボタン上のテキスト
            }
            
            //ボタンの分だけテキストの表示サイズ削減
            float listSize = listStatus._textAreaW;
            // The button row follows the content-menu row, shifted down by the title area height.
            float buttonY = listStatus._contentMenuY + mAddHeight;
            float frameY = 0;  //ボタン外枠の上端
            
            if (button != null) {
                float radius = listStatus.getMyPageSubButtonGrayRadius();
                CySprite icon = _thmObject.getButtonIconSprite();
                
                float xSize = 0;
                CySprite sprite2 = _thmObject.getTextObject(textLineCount - 1).mSprite;
                if (sprite2 != null) {
                    CyTexture tex2 = sprite2.getTexture();
                    
                    float padRate = 1;  //外枠のサイズ設定用割合
                    float diameter, radiusY, radiusX, iconSizeY, iconSizeX, iconPad;
                    
                    //全体の文字列としての長さが表示可能幅を超える場合はpadRateを下げて縮小する
                    while (true) {
                        // The loop runs at most twice. The first pass measures at padRate 1. If
                        // the width exceeds the limit (text-area width minus 1.15 menu sizes, at
                        // least 1), padRate becomes limit/width, xSize is fixed to the limit, and
                        // the second pass only recomputes the sizes. Example: radius 20, icon
                        // width rate 1, label 200 and limit 200 give 20+4+200+32 = 256 on the
                        // first pass, so padRate is 0.78125, diameter 31.25 and icon height about
                        // 12.2.
                        diameter = radius * 2 * padRate;
                        radiusY = diameter * 0.5f;
                        radiusX = radiusY * padRate;
                        
                        // The icon height is radiusX, which includes padRate once more, so the
                        // icon shrinks faster than the frame.
                        iconSizeY = radiusX;
                        iconSizeX = iconSizeY * icon.getWidthRate();
                        iconPad = iconSizeY * 0.2f;  //文字とアイコンの距離
                        
                        //xSize基準で処理
                        if (xSize > 0)
                            break;
                        
                        xSize = iconSizeX + iconPad + tex2._width + diameter * 0.8f;
                        
                        // The frame is never narrower than its diameter plus 4, so an empty label
                        // still leaves a rounded pill.
                        if (xSize < diameter + 4)
                            xSize = diameter + 4;
                        
                        if (xSize <= listSize - listStatus._contentMenuSize * 1.15f)
                            break;
                        
                        float limitW = listSize - listStatus._contentMenuSize * 1.15f;
                        if (limitW < 1)
                            limitW = 1;
                        
                        padRate = limitW / xSize;
                        
                        xSize = limitW;
                    }
                    // The label is scaled by the same padRate, so a squeezed button also shrinks
                    // its text.
                    sprite2.setSize(tex2._width * padRate, tex2._height * padRate);
                    
                    //ボタンはコンテンツメニューの左に配置し、縦は中央揃え
                    float centerY = buttonY + listStatus._contentMenuSize * 0.5f;
                    // The frame is centred vertically on the content-menu row, and its right edge
                    // ends a quarter of a menu size left of the menu's x.
                    frameY = centerY - radiusY;
                    button.setRect(listStatus._contentMenuX - listStatus._contentMenuSize * 0.25f - xSize, frameY,
                            xSize, diameter);
                    
                    CyLandExpansionSprite buttonIn = _thmObject.getButtonFrameInSprite();
                    // The inner frame is smaller by 10% of the diameter in each dimension, but by
                    // at least 2. For example, diameter 40 and xSize 100 give an inner frame of
                    // 96x36, centred in the outer one.
                    float xDiff = diameter - diameter * 0.9f;
                    float yDiff = xDiff;
                    if (xDiff < 2)
                        xDiff = 2;
                    if (yDiff < 2)
                        yDiff = 2;
                    buttonIn.setSize(xSize - xDiff, diameter - yDiff);
                    buttonIn.setPosition(button._x + (xSize - buttonIn._w) * 0.5f,
                            button._y + (diameter - buttonIn._h) * 0.5f);
                    
                    //アイコン、文字列を中央揃え
                    float listWidth = sprite2._w + iconSizeX + iconPad;
                    
                    // The icon and the label are centred in the frame as one group, with the icon
                    // on the left and iconPad between them.
                    icon.setRect(
                            button._x + (xSize - listWidth) * 0.5f,
                            centerY - iconSizeY * 0.5f, iconSizeX, iconSizeY);
                        
                    float iconY = centerY - sprite2._h * 0.5f;
                    sprite2.setPosition(icon._x + icon._w + iconPad, iconY);
                }
            }
            
            xPos = listStatus._safeWidth - listStatus._textAreaW - (float)_centerX - listStatus._textOffsetRight;  //ForLoop時の定数を再計算
            
            // The loop covers the lines after the name, up to but not including the button label.
            for (i = posOfPage; i < maxForList; i++) {
                text = _thmObject.getTextObject(i);
                sprite = text.mSprite;
                tex = text.mTexture;
                if (sprite != null) {
                    float w, h;
                    h = tex._height;
                    if (tex._height == 0)
                        w = 0;
                    else
                        w = (int)(h * tex.getWidthRate());
                    
                    // textY is the bottom edge of this line.
                    float textY = y + h;
                    
                    //テキストがボタンに重なる場合はボタンを下げる
                    boolean isDown = false;
                    // When the line's bottom passes the frame's top, the whole button group
                    // (frames, icon, label and buttonY) moves down by the overlap. It never goes
                    // lower than 0.2 menu sizes above the row bottom; when it hits that cap,
                    // isDown is set and the text must then fit left of the button.
                    if (button != null && frameY < textY) {
                        float shiftY = textY - frameY;
                        float bottom = listStatus._listPanelHeight + mAddHeight -
                                listStatus._contentMenuSize * 0.2f;
                        if (frameY + shiftY + button._h > bottom) {
                            isDown = true;
                            shiftY = bottom - button._h - frameY;
                        }
                        
                        frameY += shiftY;
                        button.setY(frameY);
                        
                        CyLandExpansionSprite buttonIn = _thmObject.getButtonFrameInSprite();
                        buttonIn.setY((button._h - buttonIn._h) * 0.5f + frameY);
                        
                        CySprite icon = _thmObject.getButtonIconSprite();
                        icon.setY(icon._y + shiftY);
                        
                        CySprite sprite2 = _thmObject.getTextObject(textLineCount - 1).mSprite;
                        sprite2.setY(sprite2._y + shiftY);
                        
                        buttonY += shiftY;
                    }
                    
                    // Available width: without a button, a line reaching the menu row loses 0.9
                    // menu sizes. A capped button limits the line to the button's x minus half the
                    // thumbnail width and the side offset. Otherwise the line gets the full text
                    // area.
                    float xSize;
                    if (button == null) { //ボタンなし
                        if (buttonY <= textY) {
                            xSize = listStatus._textAreaW - listStatus._contentMenuSize * 0.9f;
                        } else {
                            xSize = listStatus._textAreaW;
                        }
                    } else if (isDown) {
                        xSize = button._x - listStatus._thmWidth * 0.5f - listStatus._thmSideOffset;
                    } else {
                        xSize = listStatus._textAreaW;
                    }
                    
                    sprite.setPosition(xPos + indentW, y);
                    sprite.setUVX2(tex._width);
                    sprite.setUVY2(h);
                    
                    boolean needsRed;
                    // The red-point date is the sale-start line: max+2 for EX content, and max+1
                    // (posOfPage) for plain content.
                    if ((_content.isEx() == true && i == max + 2) ||
                            (_content.isEx() == false && i == posOfPage)) {
                        needsRed = true;
                    } else {
                        needsRed = false;
                    }
                    
                    CyThmCustomDateObject customDate = _thmObject.getCustomDateObject();
                    
                    //赤丸計算
                    if (needsRed) {
                        //日付の赤丸サイズだけ変更
                        customDate.setDateRedPointSizeWithCreateWithNameH(listStatus, listStatus._nameH);
                    }
                    
                    // When the text plus the red-point area is wider than the allowed width, both
                    // are scaled by xSize/(w+customX). For example, w 180, customX 20 and xSize
                    // 150 give rate 0.75.
                    float customX = needsRed ? customDate.calcRedPointWidthArea(listStatus) : 0;
                    if (w + customX > xSize) {
                        final float rate = xSize / (w + customX);
                        
                        w *= rate;
                        h *= rate;
                        
                        if (needsRed) {
                            customDate.setDateRedPointSizeWithCreateWithNameH(listStatus, listStatus._nameH * rate);
                        }
                    }
                    
                    sprite.setSize(w, h);
                    
                    if (needsRed) {
                        // The red point is positioned against the final sprite rectangle.
                        customDate.setDateRedPointPosition(listStatus, sprite);
                    }
                    
                    // The step after the posOfPage line is 1.2 date-font heights; other lines step
                    // 1.7 title-font heights.
                    if (i == posOfPage) {
                        y += dateFont * 1.2f;
                    } else {
                        y += titleFont * 1.7f;
                    }
                }
                
                //日付の表示が名前テキストの表示範囲を超えてしまう場合Y位置を下げる
                if (i == posOfPage && y > area._y) {
                    // This extra 1.25 title-font gap after the posOfPage line applies only when y
                    // has already moved below the area top.
                    y += titleFont * 1.25f;
                }
            }
            
            // The content-menu icon follows buttonY, so it moves down whenever the text pushed the
            // button down.
            CyPlacementSprite2 returnIcon = getIconSprite();
            if (returnIcon != null) {
                float iconW, iconH;
                
                iconH = listStatus._contentMenuSize;
                iconW = iconH;
                returnIcon.setY(buttonY);
                CySprite contentMenuThm = (CySprite)returnIcon.getSprite1();
                contentMenuThm.setRect(listStatus._contentMenuX, 0, iconW, iconH);
                
                // The inner menu icon is 0.7059 of the square's size and is centred in it.
                float menuIconW = iconW * 0.7059f;
                CySprite menuIcon = (CySprite)returnIcon.getSprite2();
                menuIcon.setRect(listStatus._contentMenuX + (iconW - menuIconW) * 0.5f,
                        (iconH - menuIconW) * 0.5f, menuIconW, menuIconW);
            }
            
            // Clearing the flag marks the layout as current; setSubIconTexture sets it again when
            // the label is rewritten.
            _thmObject._needsTextPosition = false;
        }
    }
    
    
    private void setTextAlphaSub() {
        // Only EX content has a page-order line, at the variable line count + 1, and it is tinted
        // a fixed grey.
        if (_content.isEx() == false || _thmObject == null)
            return;
        
        int posOfPage = _thmObject.getVariableTextLineCount() + 1;
        
        CySprite sprite = _thmObject.getTextObject(posOfPage).mSprite;
        if (sprite != null)
            sprite.setRGBOne((byte)125, (byte)136, (byte)142);
    }
    
    
    @Override
    public void requestText(CyThumbnailLineStatus status, boolean onlyRequestNotSettedText) {
        // Strings are set before textures are requested, so the request sees every line's text;
        // the button is updated afterwards.
        setTextString(status);
        
        if (_thmObject != null) {
            CyListStatus listStatus = (CyListStatus)status.getSceneStatus();
            _thmObject.requestTextForList(status, listStatus._landscapeWidth, onlyRequestNotSettedText, this);
            setSubIconTexture(status);
        }
    }
    
    private void requestTextSyncObject(CyThumbnailLineStatus status, int posInThm)
    {
        // Works like requestText but requests only the line at posInThm; in this class it is
        // called only for the button label line.
        setTextString(status);
        
        if (_thmObject != null)
        {
            CyListStatus listStatus = (CyListStatus)status.getSceneStatus();
            _thmObject.requestTextForListSyncObject(status, listStatus._landscapeWidth, posInThm, this);
        }
    }
    
    
    @Override
    public boolean animateColor(int type, CySceneStatus status) {
        // Type 8 is left to the base class. For other types the colour rises by 153 per call from
        // the pressed 6120 back to 10200, which takes 27 calls, with the last step clamped.
        boolean hasUpdated = super.animateColor(type, status);
        
        if (type == 8)
            return hasUpdated;
        
        //押下色から通常色へ徐々に戻す
        if (mSubIconColor != 10200) {
            mSubIconColor += 51 * 3;
            if (mSubIconColor > 10200)
                mSubIconColor = 10200;
                
            // setSubIconColorForSprite returns true whenever the thumbnail object exists, even
            // when there is no button.
            if (setSubIconColorForSprite())
                hasUpdated = true;
        }
        return hasUpdated;
    }
    
    @Override
    public void setSubIconColor(boolean pressed, int type) {
        // Only type 8 changes the button colour: pressed jumps straight to 6120 (rate 0.6) and
        // release jumps straight to 10200.
        if (type == 8) {
            if (pressed)
                mSubIconColor = 6120;
            else
                mSubIconColor = 10200;
            setSubIconColorForSprite();
        }
    }
    
    private boolean setSubIconColorForSprite() {
        if (_thmObject != null) {
            CyLandExpansionSprite button = _thmObject.getButtonFrameSprite();
            
            if (button != null) {
                CyLandExpansionSprite buttonIn = _thmObject.getButtonFrameInSprite();
                
                // The integer division by 40 happens before the float division; for example, 6273
                // / 40 = 156 gives rate 0.612.
                float rate = (mSubIconColor / 40) / 255f;
                
                // Selection 1 keeps the outer frame at a fixed green and tints only the inner
                // frame. Other selections tint both frames with the same grey: 242 at rate 1 and
                // 145 at rate 0.6.
                if (_thmObject.getSubFunctionIconSelect() == 1) {
                    button.setRGB((byte)0, (byte)(145 | 0x80), (byte)93);  //原色
                    buttonIn.setRGB((byte)(rate * 234), (byte)(rate * 247), (byte)(rate * 239));
                } else {
                    byte colorInt = (byte)(rate * 242);
                    button.setRGB(colorInt, colorInt, colorInt);
                    buttonIn.setRGB(colorInt, colorInt, colorInt);
                }
            }
            return true;
        } else
            return false;
    }
    
    private void setSubIconColorForSpriteWithAlpha(byte a) {
        if (_thmObject != null) {
            CyLandExpansionSprite button = _thmObject.getButtonFrameSprite();
            if (button != null) {
                CyLandExpansionSprite buttonIn = _thmObject.getButtonFrameInSprite();
                
                // Uses the same colours and rate as setSubIconColorForSprite, with the given alpha
                // applied to both frames.
                float rate = (mSubIconColor / 40) / 255f;
                
                if (_thmObject.getSubFunctionIconSelect() == 1) {
                    button.setColor((byte)0, (byte)(145 | 0x80), (byte)93, a);
                    buttonIn.setColor((byte)(rate * 234), (byte)(rate * 247), (byte)(rate * 239), a);
                } else {
                    byte colorInt = (byte)(rate * 242);
                    button.setColor(colorInt, colorInt, colorInt, a);
                    buttonIn.setColor(colorInt, colorInt, colorInt, a);
                }
            }
        }
    }
    
    //ボタン上のテキストのRGB値設定（色付き、選択色設定用）
    private void setSubIconTextRGB() {
        // The button label is green for selection 1 and dark grey otherwise; without a button icon
        // the label keeps its colour.
        CySprite buttonIcon = _thmObject.getButtonIconSprite();
        
        if (buttonIcon != null) {
            CyThumbnailText sub = _thmObject.getTextObject(_thmObject.getTextLineCount() - 1);
            if (sub == null)
                return;
            CySprite sprite = sub.mSprite;
            if (sprite != null) {
                if (_thmObject.getSubFunctionIconSelect() == 1)
                    sprite.setRGBOne((byte)0, (byte)(145 | 0x80), (byte)93);
                else
                    sprite.setRGBOne((byte)52, (byte)61, (byte)67);
            }
        }
    }
    
    @Override
    public void setTextAlpha(byte alpha) {
        // After the base alpha is applied, the button frames and the icon with its label get the
        // same alpha.
        super.setTextAlpha(alpha);
        setSubIconColorForSpriteWithAlpha(alpha);
        setTextAlphaCustomIcon(alpha);
    }
    
    private void setTextAlphaCustomIcon(byte alpha) {
        if (_thmObject != null) {
            CySprite buttonIcon = _thmObject.getButtonIconSprite();
            
            if (buttonIcon != null) {
                // Alpha is read as unsigned, so (byte)0xff gives rate 1 and (byte)0x80 gives
                // 128/255, about 0.5. Colours are multiplied by the rate, so green 145 becomes 72.
                final float rate = (((int)alpha) & 0xff) / 255f;
                
                byte r, g, b;
                
                if (_thmObject.getSceneIndexValue().isMyBookshelf() ||
                        _thmObject.getSubFunctionIconSelect() != 1) {  //本棚 or 通常アイコンの場合
                    r = (byte)(52 * rate);
                    g = (byte)(61 * rate);
                    b = (byte)(67 * rate);
                } else {  //色付きアイコンの場合
                    r = (byte)(0);
                    g = (byte)(145 * rate);
                    b = (byte)(93 * rate);
                }
                
                buttonIcon.setColor(r, g,
                        b, alpha);
                // The label gets the same premultiplied colour and alpha as the icon.
                CyThumbnailText text = _thmObject.getTextObject(_thmObject.getTextLineCount() - 1);
                if (text == null)
                    return;
                CySprite sprite = text.mSprite;
                if (sprite != null) {
                    sprite.setColor(r, g, b, alpha);
                }
            }
        }
    }

    //テキスト行アイコンがあり、テキストを全て読み込み済みの場合trueを返す
    @Override
    public boolean needsBookFormatDraw() {
        return (getTextLineIcon() != null &&
                getTextLoad() == 2);
    }
    
    @Override
    public float getListAreaHeight(CyListStatus listStatus) {
        // The row grows by the title area height once the thumbnail object exists.
        if (_thmObject == null)
            return listStatus._listPanelHeight;
        return listStatus._listPanelHeight + mAddHeight;
    }
    
    @Override
    public void onRefreshScreenList(CyTextureLoaderForApplication textureLoader, CyThumbnailLineStatus status) {
        // The base refresh is called with false as its last argument; the cached strings are then
        // cleared so that setTextString rebuilds them.
        super.onRefreshScreen(textureLoader, status, false);
        
        _nameText = null;
        _dateText = null;
        
        //ボタンのテクスチャを再設定
        if (_thmObject != null) {
            CyLandExpansionSprite button = _thmObject.getButtonFrameSprite();
            if (button != null) {
                CyListStatus listStatus = (CyListStatus)status.getSceneStatus();
                // Both frame textures are replaced with the list's current white-circle textures,
                // and their edge UVs are reset to the grey radius.
                button.changeTextureWithUV(listStatus.getWhiteCircleTextureForSubIcon());
                button.setLeftEndUV(listStatus.getMyPageSubButtonGrayRadius());
                CyLandExpansionSprite buttonIn = _thmObject.getButtonFrameInSprite();
                buttonIn.changeTextureWithUV(listStatus.getWhiteCircleTextureForSubIcon90());
                buttonIn.setLeftEndUV(listStatus.getMyPageSubButtonGrayRadius());
            }
        }
        
        // If text had been loaded, the textures are cleared and requested again, passing whether
        // text was set so that in that case only unset lines are requested. setRect runs before
        // the request, and setTextPosition always runs last.
        if (getTextLoad() != 0) {
            boolean setted = isSettedText();
            clearText(textureLoader);
            setRect(status);
            requestText(status, setted);
        } else
            setRect(status);
        setTextPosition(status);
    }
    
    @Override
    public boolean shouldFixText() {
        return false;
    }
}
