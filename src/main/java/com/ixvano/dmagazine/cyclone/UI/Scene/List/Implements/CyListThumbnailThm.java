/*
 * Builds and maintains one thumbnail cell of a list scene: a thumbnail panel with an optional grey
 * background, name and date text lines, a content-menu icon and a sub-function icon, plus the hit
 * test that maps a touch to a touch-view type. The thumbnail object is created by
 * requestThumbnail, filled with strings by setTextString, and rendered into text textures by
 * requestText. requestText also sets the name/date "parent" flags that setTextPosition later reads
 * to decide whether fade overlays are kept. setRect sizes the panel and background, and
 * drawForList draws everything in layer order. mSubIconColor is shared state that drives the
 * sub-icon alpha from animateColor, setSubIconColor and setTextAlpha.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements;

import com.ixvano.dmagazine.cyclone.Interactor.CyDateForThumbnailText;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPlacementSprite2;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.Library.Time.CyInflexibleDateWithoutTimezone;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneConfig;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailLineStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.Implements.CyThumbnailObjectFrameIcon;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.ThumbnailParts.CyRanking;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.ThumbnailParts.CyThmCustomDateObject;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.ThumbnailParts.CyThumbnailIconInTextLine;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.ThumbnailParts.Text.CyThumbnailText;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.ThumbnailParts.Text.CyThumbnailTextListBlank;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.ThumbnailParts.Text.CyThumbnailTextListWithCount;
import com.ixvano.dmagazine.cyclone.common.util.CyString;
import com.ixvano.dmagazine.cyclone.core.product.CyProductInfo;

/**
 * The article flag and the two parent flags change the layout width and overlay decisions. Most
 * other state lives in the inherited thumbnail object _thmObject.
 */
public class CyListThumbnailThm extends CyListThumbnail {
    private boolean _needsNameParent = false;//名前の描画にparentが必要か
    private boolean _needsDateParent = false;//日付の描画にparentが必要か

    /**
     * One-shot flag: onChangedByPinch sets it, and isPinchChange or onRefreshScreenList clears it.
     */
    private boolean _isPinchChange = false;
    /**
     * Fixed at construction from the list status. It selects the thumbnail-area width used in hit
     * testing and whether the older layout draws a background.
     */
    private final boolean _isArticle;

    public CyListThumbnailThm(int count, CyThumbnailLineStatus lineStatus, CyContent content) {
        super(count, lineStatus, content);
        // Assumes the scene status of the line is always a CyListStatus; any other status type
        // fails this cast.
        CyListStatus listStatus = (CyListStatus) lineStatus.getSceneStatus();
        _isArticle = listStatus._isArticle;
        // No background until setRect decides one is needed.
        _drawBack = null;
        // Starts at the maximum, so the sub icon is fully opaque at first: 10200/40 = 255, rate
        // 1.0, alpha 1.0*153+102 = 255.
        mSubIconColor=10200;
    }

    /**
     * Converts the touch into cell-local coordinates, with x relative to the cell's horizontal
     * centre and y relative to its top. It then tests regions in priority order: content-menu and
     * right-up icons first, then the cart, the thumbnail panel and the text area. It returns NON
     * when nothing matches.
     */
    @Override
    public byte checkTouchType(final float touchX, final float touchY, final int beforeTouchType, CySceneStatus status) {
        float x = (float) (touchX - _centerX);
        float y = (float) (touchY - _y);
        CyListStatus listStatus = (CyListStatus) status;
        // Articles use the list thumbnail width, other content uses the panel's own width.
        // Example: _thmWidth 200 gives a half width of 100, so the content-menu strip is x in [100
        // - _contentMenuSize, 100).
        float halfThmAreaW = _isArticle ? listStatus._thmWidth * 0.5f : _drawPanel._w * 0.5f;

        if (listStatus.isLayout2024()) {
            CyPlacementSprite2 icon = getIconSprite();
            if (icon != null && x >= halfThmAreaW - listStatus._contentMenuSize && x < halfThmAreaW) {
                // The content-menu hit zone reaches from half of _contentMenuY above the icon down
                // to the bottom of the text area.
                float bottom = listStatus._thmStart + listStatus._thmHeight + listStatus._textAreaH;
                if (y >= icon._y - listStatus._contentMenuY * 0.5f && y < bottom) {
                    return CySceneConfig.CY_TOUCHVIEWTYPE_CONTENTMENU;
                }
            }

            if (isRightUpDraw()) {
                // Enlarges the right-up icon hit box by 20% of the select size on every side.
                // Example: a select size of 50 adds a 10-unit margin around the sprite's
                // rectangle.
                final float offset = listStatus._selectSize * 0.2f;
                CyPlacementSprite2 rightSprite = _thmObject._rightUpSprite;
                CySprite right1 = (CySprite) rightSprite.getSprite1();
                float rightX = rightSprite._x + right1._x;
                float rightY = rightSprite._y + right1._y;
                if (x > rightX - offset && x < rightX + right1._w + offset) {
                    if (y > rightY - offset && y < rightY + right1._h + offset) {
                        return CySceneConfig.CY_TOUCHVIEWTYPE_RIGHTUPICON;
                    }
                }
            }
        } else {
            if (isRightUpDraw()) {
                // Older layout: a vertical strip from the menu width inside the right edge to half
                // the side offset beyond it. Its upper 2.4 menu sizes, measured from the right-up
                // sprite's y, hit the right-up icon. The same strip inside the text area hits the
                // content menu.
                if (x > halfThmAreaW - listStatus._contentMenuSize && x < halfThmAreaW + listStatus._thmSideOffset * 0.5f) {
                    CyPlacementSprite2 rightSprite = _thmObject._rightUpSprite;
                    if (y > rightSprite._y && y < rightSprite._y + listStatus._contentMenuSize * 1.2f * 2f) {
                        return CySceneConfig.CY_TOUCHVIEWTYPE_RIGHTUPICON;
                    }
                    float ty = listStatus._thmStart + listStatus._thmHeight;
                    if (y > ty && y < ty + listStatus._textAreaH) {
                        return CySceneConfig.CY_TOUCHVIEWTYPE_CONTENTMENU;
                    }
                }
            }
        }

        // From here on the hit width is the actual panel width, not the thumbnail area width.
        float adjustThisThmW = _drawPanel._w * 0.5f;
        if (x > -adjustThisThmW && x < adjustThisThmW) {
            // isCartTouchY returns false in this class, so the cart result is reachable only
            // through an override.
            if(isCartTouchY(y)){
                return CySceneConfig.CY_TOUCHVIEWTYPE_CART;
            }

            if (y > _drawPanel._y && y < _drawPanel._y + _drawPanel._h) {
                return CySceneConfig.CY_TOUCHVIEWTYPE_VIEWER;
            }

            float ty = listStatus._thmStart + listStatus._thmHeight;
            if (y > ty && y < ty + listStatus._textAreaH) {
                // Without a thumbnail object the whole text area counts as the introduction.
                if (_thmObject == null) {
                    return CySceneConfig.CY_TOUCHVIEWTYPE_INTRODUCTION;
                }
                int count = _thmObject.getTextLineCount();
                // With no text lines, the whole text area acts as the sub button.
                if (count == 0) {
                    return CySceneConfig.CY_TOUCHVIEWTYPE_SUBBUTTON;
                }
                CySprite icon = _thmObject.getButtonIconSprite();
                if (icon == null) {
                    return CySceneConfig.CY_TOUCHVIEWTYPE_INTRODUCTION;
                }
                // Horizontal tolerance of 30% of the icon width on each side. Example: an icon at
                // x=50 with w=20 accepts 44 < x < 76.
                if (x > icon._x - icon._w*0.3f && x < icon._x + icon._w * 1.3f) {
                    return CySceneConfig.CY_TOUCHVIEWTYPE_SUBBUTTON;
                }
                // If the last text line has no rendered sprite yet, the touch falls back to the
                // sub button.
                CyThumbnailText text = _thmObject.getTextObject(count - 1);
                if (text.mSprite == null) {
                    return CySceneConfig.CY_TOUCHVIEWTYPE_SUBBUTTON;
                }
                return CySceneConfig.CY_TOUCHVIEWTYPE_INTRODUCTION;
            }
        }
        return CySceneConfig.CY_TOUCHVIEWTYPE_NON;
    }
    public boolean isCartTouchY(float y){
        return false;
    }

    /**
     * Acts only when no thumbnail object exists yet. With no selected sub-icon text it defers to
     * the base class. Otherwise it builds a frame-icon object with a blank text list for ex
     * content, or a one-line count list for other content. After either branch the content's
     * thumbnail reference is retained once.
     */
    @Override
    public void requestThumbnail(CyThumbnailLineStatus lineStatus) {
        if (_thmObject == null) {
            CyListStatus listStatus = (CyListStatus) lineStatus.getSceneStatus();
            if(listStatus.getSubIconTextIfSelected() == null){
                super.requestThumbnail(lineStatus);
            }else {
                if (_content.isEx() == true) {
                    _thmObject = new CyThumbnailObjectFrameIcon(_content, lineStatus, new CyThumbnailTextListBlank());
                } else {
                    _thmObject = new CyThumbnailObjectFrameIcon(_content, lineStatus, new CyThumbnailTextListWithCount(1));
                }
            }
            _content.retainThmReference();
        }
    }

    /**
     * Reapplies the sub-icon texture after every base text update, so the icon follows the current
     * sub-function result.
     */
    @Override
    public void updateWhenSetText(CyThumbnailLineStatus lineStatus) {
        super.updateWhenSetText(lineStatus);
        setSubIconTexture(lineStatus);
    }

    /**
     * Returns true only when the sub-icon sprite was created or its texture was swapped, which
     * tells callers a redraw is needed. It does nothing until the object exists, allows a button
     * frame and has a non-zero _textLoad.
     */
    public boolean setSubIconTexture(CyThumbnailLineStatus lineStatus) {
        if (_thmObject == null) {
            return false;
        }
        if (_thmObject.canCreateButtonFrame() == false) {
            return false;
        }
        if (_thmObject._textLoad == 0) {
            return false;
        }
        boolean isViewTypeChanged = false;
        CyListStatus listStatus = (CyListStatus) lineStatus.getSceneStatus();
        byte subType = _content.getSubFunctionResult();
        CyTexture tex = listStatus.getSubIconTexture(subType);
        // No texture for this sub-function result clears the button.
        if (tex == null) {
            _thmObject.setButtonForMagazineMyPage(null,null,null);
        } else {
            CySprite icon = _thmObject.getButtonIconSprite();
            if (icon == null) {
                CySprite sprite = new CySprite(tex);
                _thmObject.setButtonForMagazineMyPage(null,null, sprite);
                isViewTypeChanged = true;
            } else {
                byte selectViewType = _thmObject.getSubFunctionIconSelect();
                // The texture is swapped only when the stored selection differs, so repeated calls
                // with the same result do no work.
                if (selectViewType != subType) {
                    _thmObject.setSubFunctionIconSelect(subType);
                    icon.changeTextureWithUV(tex);
                    isViewTypeChanged = true;
                }
            }
        }
        // A new or changed icon gets its colour from mSubIconColor right away, because the sprite
        // keeps no colour from before.
        if(isViewTypeChanged){
            setSubIconColorForSprite();
        }
        return isViewTypeChanged;
    }

    /**
     * Reports a restore if either the base right-up sprite or the sub icon changed.
     */
    @Override
    public boolean createRightUpSprite(CyThumbnailLineStatus lineStatus) {
        if (_thmObject != null) {
            boolean isRestore = super.createRightUpSprite(lineStatus);
            if(setSubIconTexture(lineStatus)){
                isRestore = true;
            }
            return isRestore;
        }
        return false;
    }

    @Override
    public void setTextString(CyThumbnailLineStatus lineStatus) {
        if (_thmObject == null) {
            return;
        }
        int textLineCount = _thmObject.getTextLineCount();
        if (textLineCount == 0) {
            // Book type 3 takes its name from the tag. When the tag is null, _nameText keeps its
            // previous value.
            if(_content.getBookType() == 3) {
                CyTag tag = _content.getTag();
                if(tag != null){
                    _nameText = tag.getNameNotNull();
                }
            }else {
                _nameText = CyString.removeNewLineCode(_content.getContentName());
            }
            setBlankTextIfNeeds();
        } else if (textLineCount == 1 && _content.isEx()) {
            if (_nameText != null) {
                CyThumbnailText dateText = _thmObject.getTextObject(0);
                if (dateText.getText() != null) {
                    return;
                }
            }
            CyListStatus listStatus = (CyListStatus) lineStatus.getSceneStatus();
            CyDateForThumbnailText thmDate = listStatus.getDateForThumbnailText();
            CyContent content = _content;

            if(content.getBookType() == 3) {
                CyTag tag = content.getTag();
                if(tag != null){
                    _nameText = tag.getNameNotNull();
                }
            }else {
                _nameText = CyString.removeNewLineCode(content.getContentName());
            }
            setBlankTextIfNeeds();

            CyInflexibleDateWithoutTimezone saleDate = content.getSaleStartDate();
            // Without a sale date on the content, the product info's sale start time is converted
            // and, if valid, cached on the content, so later calls skip the conversion.
            if (saleDate == null) {
                CyProductInfo productInfo = content.getProductInfo();
                if (productInfo != null) {
                    saleDate = thmDate.objectToDate(productInfo.getSaleStartTime());
                    if (saleDate != null) {
                        content.setSaleStartDate(saleDate);
                    }
                }
            }
            String dateText = thmDate.getSaleStartTextForMagazine(content);
            _thmObject.getCustomDateObject().setStatus(dateText);
            CyThumbnailText text = _thmObject.getTextObject(0);
            text.setText(dateText);
        } else {
            super.setTextString(lineStatus);
        }
    }
    /**
     * Upper bound of mSubIconColor. Dividing by 40 maps the range 0..10200 to 0..255.
     */
    private static final int FRAME_COLOR_MAX=10200;
    /**
     * Sub-icon brightness counter. It rises in animateColor, drops on press in setSubIconColor,
     * and is read by setSubIconColorForSprite and setTextAlpha.
     */
    short mSubIconColor;
    /**
     * Each call for a touch type other than 8 steps the counter up by 153 and clamps it at 10200.
     * From the pressed value 6120, (10200-6120)/153 = 26.7, so 27 calls restore it. Returns true
     * if the base class or the sprite recolour changed anything.
     */
    @Override
    public boolean animateColor(int touchType, CySceneStatus status) {
        boolean isLoaded = super.animateColor(touchType,status);
        if(touchType != 8 && mSubIconColor != FRAME_COLOR_MAX) {
            mSubIconColor += 153;
            if (mSubIconColor > FRAME_COLOR_MAX) {
                mSubIconColor = FRAME_COLOR_MAX;
            }
            if(setSubIconColorForSprite()) {
                isLoaded=true;
            }
        }
        return isLoaded;
    }

    /**
     * Only touch type 8 is handled. A press sets the counter to 0.6 of the maximum (6120), a
     * release sets the maximum, and the sprite is recoloured at once.
     */
    @Override
    public void setSubIconColor(boolean isTouchDown,int touchType) {
        if(touchType == 8) {
            if (isTouchDown == true) {
                mSubIconColor = (short) (FRAME_COLOR_MAX * 0.6f);
            } else {
                mSubIconColor = (short) FRAME_COLOR_MAX;
            }
            setSubIconColorForSprite();
        }
    }
    /**
     * Alpha is rate*153+102, so it ranges from 102 to 255. Example: 6120/40 = 153, rate 0.6, alpha
     * 91.8+102 = 193. The RGB set depends on whether the sub-function selection is 1. This method
     * expects _thmObject to be set.
     */
    public boolean setSubIconColorForSprite(){
        CySprite backSprite = _thmObject.getButtonIconSprite();
        if(backSprite != null){
            int subColor = mSubIconColor/40;
            float rate = subColor/255f;
            if (_thmObject.getSubFunctionIconSelect() == 1) {
                backSprite.setColorOne((byte) (0), (byte) (255 - 110), (byte) (255 - 104 - 58), (byte) (rate * 153f + 102));
            }else{
                backSprite.setColorOne((byte) (255 - 203), (byte) (255 - 194), (byte) (255 - 188), (byte) (rate * 153f + 102));
            }
            return true;
        }
        return false;
    }

    /**
     * Queues the shadow and the background primitive. The background exists only when setRect
     * created one.
     */
    @Override
    public void addShadowBuffer(CyGraphicSystem graphic) {
        if (_thumbnailShadow != null) {
            _thumbnailShadow.addBuffer(graphic);
        }
        if (_drawBack != null) {
            graphic.addBuffer(_drawBack);
        }
    }

    /**
     * Draw order sets the layering. The panel comes first. When text is set, the sub icon, the
     * text and the ranking follow, with the blend type reset after drawText. Then come the
     * book-format icon, the state list, the content-menu icon (skipped for blank content) and the
     * text colour overlays. The right-up sprite is drawn last, on top.
     */
    @Override
    public void drawForList(CyGraphicSystem graphic, boolean touchFlag) {
        graphic.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
        graphic.draw(_drawPanel);
        if (_thmObject != null) {
            if (isSettedText()) {
                CySprite stateSprite = _thmObject.getButtonIconSprite();
                if (stateSprite != null) {
                    graphic.draw(stateSprite);
                }
                _thmObject.drawText(graphic);
                graphic.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
                _thmObject.drawRanking(graphic);
            }
            if (needsBookFormatDraw()) {
                _thmObject.drawBookFormatIcon(graphic);
            }

            _thmObject.drawStateList(graphic);

            if(isSettedText()){
                CyPlacementSprite2 icon = getIconSprite();
                if (icon != null&&_content.isBlank()==false) {
                    icon.draw(graphic);
                }
            }
            _thmObject.drawTextColor(graphic);

            if (isRightUpDraw()) {
                _thmObject.drawRightUpSprite(graphic);
            }
        }
    }

    /**
     * Besides the one-shot flag, marks the thumbnail object so its text is requested again.
     */
    @Override
    public void onChangedByPinch() {
        _isPinchChange = true;
        if (_thmObject != null) {
            _thmObject._needsRequestTextForPinch = true;
        }
    }

    /**
     * Read-and-clear: returns true once per pinch change.
     */
    @Override
    public boolean isPinchChange() {
        if (_isPinchChange) {
            _isPinchChange = false;
            return true;
        }
        return false;
    }

    /**
     * The background's grey scales with alpha: alpha 255 gives 242, and alpha 128 gives
     * 128/255*242 = 121.
     */
    @Override
    public void setAlpha(byte alpha) {
        super.setAlpha(alpha);
        if (_drawBack != null) {
            _drawBack.setAlpha(alpha);
            int c = alpha & 0xff;
            byte setC = (byte) (c / 255f * 242);
            _drawBack.setRGB(setC);
        }
    }

    /**
     * Uses the same colour formula as setSubIconColorForSprite, multiplied by the text alpha
     * fraction. Example: at the maximum counter with textAlpha 128, alpha = 255*128/255 = 128.
     */
    @Override
    public void setTextAlpha(byte textAlpha) {
        super.setTextAlpha(textAlpha);
        if (_thmObject != null) {
            CySprite backSprite = _thmObject.getButtonIconSprite();
            if(backSprite != null) {
                int subColor = mSubIconColor / 40;
                float rate = subColor / 255f;
                if (_thmObject.getSubFunctionIconSelect() == 1) {
                    backSprite.setColorOne((byte) (0), (byte) (255 - 110), (byte) (255 - 104 - 58), (byte) ((rate * 153f + 102) * ((textAlpha & 0xff) / 255f)));
                } else {
                    backSprite.setColorOne((byte) (255 - 203), (byte) (255 - 194), (byte) (255 - 188), (byte) ((rate * 153f + 102) * ((textAlpha & 0xff) / 255f)));
                }
            }
        }
    }

    /**
     * Fits the panel to the texture ratio within the thumbnail height, clamping the width to
     * _thmWidth. Example: _thmHeight 200 and _texRate 1.5 give 300. With _thmWidth 250 that
     * becomes w=250 and h=166.7. With _texRate 0.7 the result is w=140 and h=200.
     */
    @Override
    public void setRect(CyThumbnailLineStatus lineStatus) {
        CyListStatus listStatus = (CyListStatus) lineStatus.getSceneStatus();
        float h = listStatus._thmHeight;

        float thumWidth = listStatus._thmHeight * _texRate;
        float w = 0;
        // A background starts as needed only for articles, and is dropped when the width was
        // clamped, because the panel then fills the full width.
        boolean needsBg = _isArticle;
        if (thumWidth > listStatus._thmWidth) {
            w = listStatus._thmWidth;
            h = w / _texRate;
            needsBg = false;
        } else {
            w = thumWidth;
        }

        float x = -w * 0.5f;
        _drawPanel.setSize(w, h);
        if (listStatus.isLayout2024()) {
            // Layout 2024 centres the panel vertically. A background is added when the panel is
            // narrower than the minimum area width or shorter than the area. That background is at
            // least the minimum width and always the full area height.
            float y = listStatus._thmStart + (listStatus._thmHeight - h) * 0.5f;
            _drawPanel.setPosition(x, y);
            float checkMinSize = listStatus.getMinThmAreaWidth();
            if (w < checkMinSize || h < listStatus._thmHeight) {
                if (_drawBack == null) {
                    byte alpha = _drawPanel.getA();
                    _drawBack = new CyPrimitive();
                    _drawBack.setAlpha(alpha);
                    int c = alpha & 0xff;
                    byte setC = (byte) (c / 255f * 242);
                    _drawBack.setRGB(setC);
                }
                w = w < checkMinSize ? checkMinSize : w;
                _drawBack.setRect(-w * 0.5f, listStatus._thmStart, w, listStatus._thmHeight);
            } else {
                _drawBack = null;
            }
        } else {
            // The older layout bottom-aligns the panel: y = start + (area height - h).
            float y = listStatus._thmStart + (listStatus._thmHeight - h);
            if (needsBg) {
                _drawPanel.setPosition(x, y);
                // The background spans the full thumbnail width for articles. For other content it
                // spans the minimum area width, but never less than the panel width.
                w = _isArticle ? listStatus._thmWidth : listStatus.getMinThmAreaWidth();

                if (!_isArticle && w < _drawPanel._w) {
                    w = _drawPanel._w;
                }
                if (_drawBack == null) {
                    _drawBack = new CyPrimitive();
                    // (byte)(256-14) is 242, the same grey that setAlpha gives at full alpha.
                    _drawBack.setRGB((byte) (256 - 14), (byte) (256 - 14), (byte) (256 - 14));
                }
                _drawBack.setRect(-w * 0.5f, y, w, h);
            } else {
                _drawBack = null;
            }

            // The shadow exists only in the older layout. When a background was made, w here is
            // the background width, not the panel width.
            if (_thumbnailShadow != null) {
                _thumbnailShadow.setRect(listStatus._shadowSize, x, y, w, h);
            }
        }

        // Sizes are confirmed before positions, because the positions depend on the new panel and
        // icon sizes.
        confirmStateSize(lineStatus);
        confirmRightUpSize(lineStatus);
        confirmRightUpPosition(lineStatus);
        confirmStatePosition(lineStatus);
    }

    /**
     * Lays out the text block beneath the area sprite's bottom edge. Layout 2024 skips the
     * name/date placement unless there is more than one text line. The content-menu and sub-icon
     * placement always runs when the object exists. Overlays created here trigger setEditColor at
     * the end.
     */
    @Override
    public void setTextPosition(CyThumbnailLineStatus lineStatus) {
        CyListStatus listStatus = (CyListStatus) lineStatus.getSceneStatus();
        final CyPrimitive basePanel = getAreaSprite();
        float y = basePanel._y + basePanel._h;
        boolean isTextColorReset = false;
        if (_thmObject != null) {
            if (listStatus.isLayout2024() == false || _thmObject.getTextLineCount() > 1) {
                CyThumbnailIconInTextLine textLineIcon = _thmObject.getTextLineIcon();
                if (textLineIcon != null) {
                    textLineIcon.setSize(listStatus);
                }

                CyThumbnailText name = _thmObject.getNameTextObject();
                CyThumbnailText date = _thmObject.getDateTextObject();
                CySprite spriteName = name.mSprite;
                CySprite spriteDate = date.mSprite;
                final CyTexture textureName = name.mTexture;
                final CyTexture textureDate = date.mTexture;
                CyPrimitive colorName = name.mColor4;
                CyPrimitive colorDate = date.mColor4;
                CyRanking ranking = _thmObject._ranking;
                int animationCount = getAnimationCount();
                float rankingSizeFix = 0;

                float textX = 0;
                if (spriteName != null && ranking != null) {
                    // With a ranking badge, the name shifts right by the ranking width plus 30% of
                    // the ranking height, and loses that much from its maximum width.
                    textX = listStatus._rankingW + ranking.getHeight() * 0.3f;
                    rankingSizeFix = textX;
                }

                float dateFixX = 0;
                if (textLineIcon != null && spriteDate != null) {
                    dateFixX = textLineIcon.getDateLeftFix(listStatus);
                }

                // Example: a panel width of 200 and a menu size of 30, outside edit mode, give
                // (int)199 - 36 = 163.
                float maxW = (int) (basePanel._w - 1);
                if (listStatus.isEditMode() == false) {
                    maxW -= listStatus._contentMenuSize * 1.2f;
                }
                float h = -1;
                float currentW = -1;
                if (spriteName != null) {
                    float nameMaxW = maxW - rankingSizeFix;
                    h = listStatus._nameH;
                    // The width comes from the texture aspect at the target height. A zero-height
                    // texture gives 0 instead of dividing.
                    currentW = textureName._height == 0 ? 0 : (textureName.getWidthRate() * h);
                    currentW = ((int) currentW);
                    if(currentW > nameMaxW) {
                        // Crops the UV to the texture width matching nameMaxW. Example: texture
                        // height 40, h 20 and a maximum of 163 show 40/20*163 = 326 texture
                        // pixels. A truncated line also gets a colour overlay.
                        spriteName.setUVX2(textureName._height / h * nameMaxW);
                        currentW = nameMaxW;
                        if(colorName==null) {
                            if (animationCount == 0) {
                                colorName = name.createColor4();
                            } else {
                                // Overlay alpha blends from 255 to 200 as the count goes from 0 to
                                // 33. getAnimationCount returns 0 in this class, so here only the
                                // default createColor4 runs.
                                final float rate = animationCount / 33f;
                                int newAlpha = (int) (rate * 200 + (1 - rate) * 255);
                                colorName = name.createColor4((short) newAlpha);
                            }
                            isTextColorReset = true;
                        }
                    }else{
                        spriteName.setUVX2(textureName._width);
                        // When the text fits, the whole texture is shown. The overlay is kept only
                        // if requestText marked this line as limited.
                        if (!_needsNameParent) {
                            name.setNullColor4();
                        }else if(colorName==null) {
                            if (animationCount == 0) {
                                colorName = name.createColor4();
                            } else {
                                final float rate = animationCount / 33f;
                                int newAlpha = (int) (rate * 200 + (1 - rate) * 255);
                                colorName = name.createColor4((short) newAlpha);
                            }
                            isTextColorReset = true;
                        }
                    }

                    spriteName.setPosition(basePanel._x + textX, listStatus._nameY + y);
                    spriteName.setSize(currentW, h);
                    spriteName.setUVY2(textureName._height);
                    if (colorName != null) {
                        // The square overlay, with side h, covers the last 0.85 name heights of
                        // the sprite.
                        colorName.setPosition(spriteName._x + spriteName._w - listStatus._nameH * 0.85f, spriteName._y);
                        colorName.setSize(h, h);
                    }
                }

                if (ranking != null) {
                    ranking.setSpriteSize(listStatus);
                    ranking.setX(basePanel._x);
                    ranking.setY(listStatus._nameY + y + listStatus.getRankingY(_index), listStatus);
                }

                if (spriteDate != null) {
                    h = listStatus._dateH;
                    currentW = textureDate._height == 0 ? 0 : textureDate.getWidthRate() * h;
                    currentW = ((int) currentW);
                    // The date's available width also loses the left fix of the text-line icon.
                    maxW -= dateFixX;
                    if(currentW > maxW) {
                        spriteDate.setUVX2(textureDate._height / h * maxW);
                        currentW = maxW;
                        if(colorDate==null) {
                            if (animationCount == 0) {
                                colorDate = date.createColor4();
                            } else {
                                final float rate = animationCount / 33f;
                                int newAlpha = (int) (rate * 200 + (1 - rate) * 255);
                                colorDate = date.createColor4((short) newAlpha);
                            }
                            isTextColorReset = true;
                        }
                    }else{
                        spriteDate.setUVX2(textureDate._width);
                        if (!_needsDateParent) {
                            date.setNullColor4();
                        }else if(colorDate==null) {
                            if (animationCount == 0) {
                                colorDate = date.createColor4();
                            } else {
                                final float rate = animationCount / 33f;
                                int newAlpha = (int) (rate * 200 + (1 - rate) * 255);
                                colorDate = date.createColor4((short) newAlpha);
                            }
                            isTextColorReset = true;
                        }
                    }
                    spriteDate.setPosition(basePanel._x + dateFixX, listStatus._dateY + y);
                    spriteDate.setSize(currentW, h);
                    spriteDate.setUVY2(textureDate._height);
                    if (colorDate != null) {
                        colorDate.setPosition(spriteDate._x + spriteDate._w - listStatus._dateH * 0.85f, spriteDate._y);
                        colorDate.setSize(h, h);
                    }
                }

                if (textLineIcon != null) {
                    textLineIcon.setX(basePanel._x, listStatus);
                    textLineIcon.setY(listStatus._dateY + y, listStatus);
                }
            }

            // The content-menu icon is a back square of menu size with an inner icon at 70.59%,
            // centred. Example: size 34 gives an inner 24.0 at offset 5.0. The icon is
            // right-aligned to the panel.
            CySprite subIconSprite = _thmObject.getButtonIconSprite();
            CyPlacementSprite2 icon = getIconSprite();
            if (icon != null) {
                CySprite backSprite = (CySprite) icon.getSprite1();
                float spriteW = listStatus._contentMenuSize;
                backSprite.setRect(0f, 0f, spriteW, spriteW);
                float spriteW2 = spriteW * 0.7059f;
                CySprite iconSprite = (CySprite) icon.getSprite2();
                iconSprite.setRect((spriteW - spriteW2) * 0.5f, (spriteW - spriteW2) * 0.5f, spriteW2, spriteW2);
                icon.setPosition(basePanel._x + basePanel._w - backSprite._w, y + listStatus._contentMenuY);

                boolean isSubTagSetPos=false;
                int textLineCount = _thmObject.getTextLineCount();
                // With one text line, the name tag is sized at the date height plus the red-point
                // area. If this exceeds the panel width minus 0.9 menu sizes, both are scaled
                // down. Example: panel 200 and menu 30 give a limit of 173, so a 200-wide tag uses
                // rate 0.865.
                if (textLineCount == 1) {
                    CyThumbnailText nameTag = _thmObject.getNameTextObject();
                    CySprite nameTagSprite = nameTag.mSprite;
                    CyTexture nameTagTex = nameTag.mTexture;
                    if (nameTagSprite != null) {
                        CyThmCustomDateObject countObject = _thmObject.getCustomDateObject();
                        float iconH = listStatus._dateH;
                        float iconW = nameTagTex._height == 0 ? 0 : (int) (iconH * nameTagTex.getWidthRate());
                        nameTagSprite.setUVX2(nameTagTex._width);
                        countObject.setDateRedPointSizeWithCreateWithNameH(listStatus, listStatus._nameH);
                        float nameTagW=iconW+countObject.calcRedPointWidthArea(listStatus);
                        if(nameTagW>basePanel._w-spriteW*0.9f){
                            float rate=(basePanel._w-spriteW*0.9f)/nameTagW;
                            iconW*=rate;
                            iconH*=rate;
                            countObject.setDateRedPointSizeWithCreateWithNameH(listStatus, listStatus._nameH*rate);
                        }
                        nameTagSprite.setPosition(basePanel._x, icon._y + (listStatus._contentMenuSize - iconH) * 0.5f);
                        nameTagSprite.setSize(iconW, iconH);
                        nameTagSprite.setUVY2(nameTagTex._height);

                        countObject.setDateRedPointPosition(listStatus, nameTagSprite);

                        if (subIconSprite != null) {
                            // More than two items per line hides the sub icon by giving it zero
                            // size.
                            if(listStatus._lineUp > 2){
                                subIconSprite.setSize(0,0);
                            }else {
                                final float margin = spriteW * 0.9f;
                                final CyTexture texture = subIconSprite.getTexture();
                                subIconSprite.setHeight(spriteW * 0.65f);
                                subIconSprite.setWidth(subIconSprite._h * texture.getWidthRate());
                                subIconSprite.setY(icon._y + backSprite._y + (subIconSprite._h - spriteW) * -0.5f);
                                // The sub icon is right-aligned inside the margin and 0.8 menu
                                // sizes. It is never placed left of the name tag end plus half of
                                // the remaining free width.
                                float subIconMaxX = basePanel._x + basePanel._w - margin - subIconSprite._w - spriteW * 0.8f;
                                float minSubIconX=nameTagSprite._x + nameTagSprite._w;
                                if(subIconMaxX<minSubIconX+(basePanel._w-margin-nameTagSprite._w-subIconSprite._w)*0.5f){
                                    subIconMaxX=minSubIconX+(basePanel._w-margin-nameTagSprite._w-subIconSprite._w)*0.5f;
                                }
                                subIconSprite.setX(subIconMaxX);
                            }
                        }
                        isSubTagSetPos=true;
                    }
                }
                // Without a placed name tag, x is the larger of two offsets, then capped at the
                // right limit. One offset comes from pinch status 3 geometry scaled to the current
                // width. The other centres the icon in the space left of the margin.
                if (isSubTagSetPos==false && textLineCount <= 1) {
                    if (subIconSprite != null) {
                        final float margin = spriteW * 0.9f;
                        final CyTexture texture = subIconSprite.getTexture();
                        subIconSprite.setHeight(spriteW * 0.65f);
                        subIconSprite.setWidth(subIconSprite._h * texture.getWidthRate());
                        subIconSprite.setY(icon._y + backSprite._y + (subIconSprite._h - spriteW) * -0.5f);
                        CyListPinchStatus pinchStatus=listStatus.getPinchStatus(3);
                        float listWidth=pinchStatus._thmWidth*(listStatus._thmWidth/basePanel._w);
                        listWidth=(listWidth-pinchStatus._contentMenuSize*0.9f)+subIconSprite._w;
                        listWidth*=0.5f;

                        listWidth=basePanel._w - margin - listWidth;
                        float listWidth_2=(basePanel._w - margin + subIconSprite._w);
                        listWidth_2*=0.5f;
                        listWidth_2=basePanel._w - margin - listWidth_2;
                        if(!(listWidth_2<listWidth)){
                            listWidth=listWidth_2;
                        }
                        if(listWidth>=basePanel._w - margin - subIconSprite._w){
                            listWidth=basePanel._w - margin - subIconSprite._w;
                        }
                        subIconSprite.setX(listWidth + basePanel._x);
                    }
                }
            }else if(subIconSprite!=null){
                subIconSprite.setSize(0,0);
            }
            _thmObject._needsTextPosition = false;
        }
        // Overlays created above need their colours reapplied.
        if (isTextColorReset) {
            setEditColor();
        }
    }

    /**
     * Re-runs the full text layout after the right-up sprite changes.
     */
    @Override
    public void fixWhenAfterRightUp(CyThumbnailLineStatus listStatus) {
        setTextPosition(listStatus);
    }

    /**
     * Clears the pinch re-request flag, refreshes the strings and computes a maximum text width.
     * It renders each line only when its text status or width changed, then updates _textLoad,
     * _needsTextPosition and the ranking badge.
     */
    @Override
    public void requestText(CyThumbnailLineStatus lineStatus, boolean isUpdateScreen) {
        if (_thmObject == null) {
            return;
        }
        _thmObject._needsRequestTextForPinch = false;

        CyListStatus listStatus = (CyListStatus) lineStatus.getSceneStatus();
        setTextString(lineStatus);

        boolean isEnlarged = _thmObject._thumbnailTexture.isLoaded();
        CyListPinchStatus pinchStatus = listStatus.getSmallNumberPinchStatus();
        // Book type 5 bases the limit on the panel's aspect, other types on the loading rate.
        float limitThmCurrentW = _content.getBookType() == 5 ?
                listStatus._thmHeight * _drawPanel.getWidthRate() : listStatus._thmHeight * listStatus._loadingRate;

        float maxThmWidth = 0;
        if (listStatus.isLayout2024()) {
            // Layout 2024 allows 1.5 times the smallest pinch width plus 5, capped at the
            // landscape width. Example: 120 gives 185.
            maxThmWidth = pinchStatus._thmWidth * 1.5f + 5f;
            maxThmWidth = maxThmWidth > listStatus._landscapeWidth ? listStatus._landscapeWidth : maxThmWidth;
        } else {
            // The older layout uses pinch width+1 for articles. Enlarged textures use the texture
            // ratio, never below the limit. The result is capped at the pinch width, then 4 is
            // added.
            if (listStatus._isArticle) {
                maxThmWidth = pinchStatus._thmWidth + 1;
            } else if (isEnlarged) {
                maxThmWidth = pinchStatus._thmHeight * _thmObject._thumbnailTexture.getWidthRate();
                if (maxThmWidth < limitThmCurrentW) {
                    maxThmWidth = limitThmCurrentW;
                }
            } else {
                maxThmWidth = limitThmCurrentW;
            }
            maxThmWidth = maxThmWidth > pinchStatus._thmWidth ? pinchStatus._thmWidth : maxThmWidth;
            maxThmWidth += 4;
        }
        // A forced full redraw happens only when the screen is being updated and the text is not
        // loaded yet.
        final boolean isNeedsDrawAll = isUpdateScreen == true && (isLoadedText() == false);

        int textCount = _thmObject.getTextLineCount();
        boolean isLoadedText = false;
        for (int i = 0; i < textCount; i++) {
            CyThumbnailText thmText = _thmObject.getTextObject(i);
            CyTextStatus textStatus = getTextStatus(i, lineStatus);
            float textWidth = textStatus.getTextWidth(thmText.getText());
            int thisMaxWidth = 0;
            boolean isLimited = false;
            if (textWidth <= maxThmWidth) {
                thisMaxWidth = (int) (textWidth + 4f);
            } else {
                isLimited = true;
                thisMaxWidth = (int) (maxThmWidth + 4f);
            }

            if (i == 0) {
                _needsNameParent = isLimited;
            } else if (i == 1) {
                _needsDateParent = isLimited;
            }

            boolean isNeedsDraw = true;
            if (isNeedsDrawAll == false) {
                CyTexture lastTexture = thmText.getLastDrawTextureNotBlank();
                if(lastTexture != null) {
                    CyTexture.CyTextTextureProtocol protocol = (CyTexture.CyTextTextureProtocol) lastTexture;
                    // A line is skipped when its last non-blank texture has an equal status and
                    // the same maximum size.
                    isNeedsDraw = protocol.getStatus().equalsStatus(textStatus) == false || thisMaxWidth != protocol.getMaxSize();
                }
            }

            if (isNeedsDraw) {
                if (isEnlarged) {
                    thmText.createEnlarged(textStatus, thisMaxWidth, isUpdateScreen, listStatus);
                } else {
                    thmText.createNotEnlarged(textStatus, thisMaxWidth, isUpdateScreen, listStatus);
                }
                isLoadedText = true;
            }
        }
        // With no lines, the text counts as loaded the first time and needs positioning. If any
        // line was drawn, _textLoad becomes 1. If nothing was redrawn, only positioning is
        // requested.
        if (textCount == 0) {
            if (_thmObject._textLoad == 0) {
                _thmObject._textLoad = 1;
            }
            _thmObject._needsTextPosition = true;
        } else if (isLoadedText) {
            _thmObject._textLoad = 1;
        } else {
            _thmObject._needsTextPosition = true;
        }
        CyRanking rankingObject = null;
        // For ranking lines that are already loaded and updating, the old badge is detached and
        // replaced, and it is released only after setText has run with the new one.
        if (lineStatus._isRanking) {
            if (getTextLoad() == 1 && isUpdateScreen) {
                if (_thmObject._ranking != null) {
                    rankingObject = _thmObject._ranking;
                    _thmObject._ranking = null;
                }
            }
            if (_thmObject._ranking == null) { //ranking初めての場合
                _thmObject._ranking = new CyRanking(_index, listStatus, isUpdateScreen);
            }
        }
        if (isUpdateScreen) {
            setText(lineStatus);
        }
        if (null != rankingObject) {
            rankingObject.release(listStatus.getTextureLoader());
        }
    }

    /**
     * Rebinds the right-up back and cover textures and the menu-icon back texture for the new
     * pinch level. It clears the custom date object, then recreates the thumbnail icon.
     */
    @Override
    public void resetTextureWhenPinchChange(CyThumbnailLineStatus lineStatus){
        CySceneStatus status=lineStatus.getSceneStatus();

        if(_thmObject!=null){
            CyPlacementSprite2 icon = _thmObject._rightUpSprite;
            if (icon != null){
                CySprite move = (CySprite) icon.getSprite1();
                status.setFunctionBackTextureWithUV(move, _thmObject);
                status.setFunctionCoverTextureWithUV(_thmObject.mFunctionCover, _thmObject);
            }

            icon = getIconSprite();
            if (icon != null) {
                CySprite backSprite = (CySprite) icon.getSprite1();
                backSprite.changeTextureWithUV(status.getItemMenuIconBackTexture());
            }
        }
        if(_thmObject != null){
            _thmObject.getCustomDateObject().clear();
        }

        createThmIcon(lineStatus, true);
    }

    /**
     * Clears the pinch flag and refreshes the base cell. If text was loaded, it clears the text,
     * resets the rect and requests the text again, updating the screen only if text had been set.
     * setRect runs before requestText because requestText reads the panel's width rate.
     * Positioning always runs last.
     */
    @Override
    public void onRefreshScreenList(CyTextureLoaderForApplication textureLoader, CyThumbnailLineStatus lineStatus) {
        _isPinchChange = false;
        super.onRefreshScreen(textureLoader, lineStatus, false);
        if (getTextLoad() != 0) {
            boolean isLoadedText = isSettedText();
            clearText(textureLoader);
            setRect(lineStatus);
            requestText(lineStatus, isLoadedText);
        } else {
            setRect(lineStatus);
        }
        setTextPosition(lineStatus);
    }

    /**
     * Returns 0 in this class, so overlays use the default alpha.
     */
    protected int getAnimationCount() {
        return 0;
    }
    /**
     * Always reports that the text should be fixed.
     */
    @Override
    public boolean shouldFixText(){
        return true;
    }

}
