/*
 * Draws and hit-tests one row of a magazine list: a cover image on the left, up to three name
 * lines, one or more date lines and an optional pill-shaped sub-function button with an icon and a
 * text label. requestThumbnail picks the thumbnail object and its number of text lines.
 * setTextString fills those lines, setRect lays out the cover panel and its gray background, and
 * setTextPosition places the text, the button and the corner icon, pushing the button down when a
 * date line would overlap it. Button state (texture, selected function, brightness in
 * mSubIconColor) lives on the shared thumbnail object and is refreshed from updateWhenSetText,
 * createRightUpSprite and requestText. onRefreshScreenList re-runs setRect, the text request and
 * setTextPosition in that order.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.Magazine;

import com.ixvano.dmagazine.cyclone.Interactor.CyDateForThumbnailText;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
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
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.ThumbnailParts.Text.CyThumbnailTextListWithCount;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListThumbnail;
import com.ixvano.dmagazine.cyclone.common.util.CyString;
import com.ixvano.dmagazine.cyclone.core.product.CyProductInfo;

import java.util.ArrayList;

/**
 * 雑誌表紙（シンプル版）
 */
public class CyListThumbnailMagazineSimple extends CyListThumbnail {
    /**
     * コンストラクタ
     *
     * @param x 表示の左位置
     * @param initThumbnailLineStatus ステータス一括クラス
     * @param targetContent コンテンツ
     */
    public CyListThumbnailMagazineSimple(int x, CyThumbnailLineStatus initThumbnailLineStatus, CyContent targetContent) {
        super(x, initThumbnailLineStatus, targetContent);
    }

    /**
     * タッチ範囲判定
     *
     * @param vx タッチX
     * @param vy タッチY
     * @param beforeTouchType 本体用タッチ
     * @param status シーンステータス
     */
    @Override
    public byte checkTouchType(float vx, float vy, int beforeTouchType, CySceneStatus status) {
        // Touch coordinates become relative to the row: x from the horizontal center, y from the
        // row's top.
        float x = (float) (vx - _centerX);
        float y = (float) (vy - _y);
        CyListStatus listStatus = (CyListStatus) status;
        float bottomY = listStatus._listPanelHeight;
        // Only touches inside the row's panel height can hit anything; everything else falls
        // through to NON.
        if (y > 0 && y < bottomY) {
            float listWidthHalf = _drawPanel._w * 0.5f;
            if (isRightUpDraw()) {
                // The corner icon's hit box is widened by 20% of the select size on every side,
                // e.g. a select size of 50 adds 10 units around the sprite; it is tested first so
                // it wins over the cover area it may overlap.
                float clickAdjust = listStatus._selectSize * 0.2f;
                CyPlacementSprite2 rightUpSprite = _thmObject._rightUpSprite;
                CySprite rightUpSprite1 = (CySprite) rightUpSprite.getSprite1();
                final float rightX = rightUpSprite1._x + rightUpSprite._x;
                final float rightY = rightUpSprite1._y + rightUpSprite._y;
                if (x > rightX - clickAdjust
                        && x < rightX + rightUpSprite1._w + clickAdjust
                        && y > rightY - clickAdjust
                        && y < rightY + rightUpSprite1._h + clickAdjust) {
                    return CySceneConfig.CY_TOUCHVIEWTYPE_RIGHTUPICON;
                }
            }

            // The cover panel is centered at x = 0 and spans the panel rect set in setRect.
            if (x > -listWidthHalf && x < listWidthHalf && y > _drawPanel._y && y < _drawPanel._y + _drawPanel._h) {
                return CySceneConfig.CY_TOUCHVIEWTYPE_VIEWER;
            } else if (x + _centerX > (listStatus._thmWidth + listStatus._thmSideOffset * 2.f)
                    && x + _centerX < listStatus._safeWidth) {
                // Near the content-menu row the sub button is tested before the content menu, with
                // a left margin of 0.2 menu size for the button and 0.3 menu size for the menu.
                if (y > listStatus._contentMenuY - listStatus._contentMenuSize * 0.3f) {
                    CyLandExpansionSprite sprite = _thmObject.getButtonFrameSprite();
                    if (sprite != null) {
                        if (x > sprite._x - listStatus._contentMenuSize * 0.2f
                                && x < sprite._x + sprite._w) {
                            return CySceneConfig.CY_TOUCHVIEWTYPE_SUBBUTTON;
                        }
                    }
                    if (x > listStatus._contentMenuX - listStatus._contentMenuSize * 0.3f) {
                        return CySceneConfig.CY_TOUCHVIEWTYPE_CONTENTMENU;
                    }
                }
                // Any other touch in the text column, right of the thumbnail area and inside the
                // safe width, counts as the introduction area.
                return CySceneConfig.CY_TOUCHVIEWTYPE_INTRODUCTION;
            }
        }
        // Touches above or below the row, or left of the text column and outside the cover, hit
        // nothing.
        return CySceneConfig.CY_TOUCHVIEWTYPE_NON;
    }

    @Override
    public void requestThumbnail(CyThumbnailLineStatus status) {
        // The thumbnail object is built only once, and the content's reference is retained once
        // per creation.
        if (_thmObject == null) {
            // Ex content always gets the framed-icon object: book type 2 gets six text lines,
            // other types four.
            if (_content.isEx()) {
                if (_content.getBookType() == 2) {
                    _thmObject = new CyThumbnailObjectFrameIcon(
                            _content,
                            status,
                            new CyThumbnailTextListWithCount(6)
                    );
                } else {
                    _thmObject = new CyThumbnailObjectFrameIcon(
                            _content,
                            status,
                            new CyThumbnailTextListWithCount(4)
                    );
                }
            } else if (((CyListStatus) status.getSceneStatus()).getSubIconTextIfSelected() == null) {
                _thmObject = new CyThumbnailObject(
                        _content,
                        status,
                        new CyThumbnailTextListWithCount(4)
                );
            } else {
                // With sub-icon text a fifth line is added for the button label, and that line is
                // marked for synchronous creation so it can be rebuilt alone by
                // requestTextSyncObject.
                CyThumbnailObjectFrameIcon iconObject = new CyThumbnailObjectFrameIcon(
                        _content,
                        status,
                        new CyThumbnailTextListWithCount(5)
                );
                iconObject.getTextObject(4).setShouldSyncCreate();
                _thmObject = iconObject;
            }

            _content.retainThmReference();
        }
    }

    @Override
    public void updateWhenSetText(CyThumbnailLineStatus status) {
        super.updateWhenSetText(status);

        // Text color is reapplied first; when setSubIconTexture reports no change, full alpha is
        // still pushed to the icon and its label.
        setSubIconTextRGB();
        boolean result = setSubIconTexture(status);
        if (!result) {
            setTextAlphaCustomIcon((byte)255);
        }
    }

    /**
     * Returns true when something visible changed: the button was created, the selected function
     * changed, or the label text changed; false otherwise or when no thumbnail object exists.
     */
    public boolean setSubIconTexture(CyThumbnailLineStatus status) {
        boolean result = false;
        if (_thmObject == null) return false;
        // Nothing is done until the object can hold a button frame and its text has been loaded
        // (_textLoad non-zero).
        if (_thmObject.canCreateButtonFrame() && _thmObject._textLoad != 0) {
            CyListStatus statusObject = (CyListStatus) status.getSceneStatus();
            byte functionResult = _content.getSubFunctionResult();
            // The icon texture depends on the content's sub-function result; a null texture
            // removes the button by passing three nulls.
            CyTexture texture = statusObject.getSubIconTexture(functionResult);

            if (texture == null) {
                _thmObject.setButtonForMagazineMyPage(null, null, null);
            } else {
                CyLandExpansionSprite frameWhiteSprite = _thmObject.getButtonFrameSprite();
                // First time: outer frame, inner frame (the 90 texture) and icon sprite are
                // created together, and the selected function is stored so later calls can detect
                // a change.
                if (frameWhiteSprite == null) {
                    frameWhiteSprite = new CyLandExpansionSprite(statusObject.getWhiteCircleTextureForSubIcon());
                    _thmObject.setButtonForMagazineMyPage(
                            frameWhiteSprite,
                            new CyLandExpansionSprite(statusObject.getWhiteCircleTextureForSubIcon90()),
                            new CySprite(texture)
                    );
                    _thmObject.setSubFunctionIconSelect(functionResult);
                    result = true;
                } else {
                    // Existing button: only a change of function swaps the icon texture in place,
                    // so repeated calls with the same result report no change.
                    if (_thmObject.getSubFunctionIconSelect() != functionResult) {
                        _thmObject.setSubFunctionIconSelect(functionResult);
                        CySprite iconSprite = _thmObject.getButtonIconSprite();
                        if (iconSprite != null) {
                            iconSprite.changeTextureWithUV(texture);
                        }
                        result = true;
                    }
                }

                // The label is the last text line; a new label re-requests only that line's
                // texture and flags the layout so setTextPosition runs again.
                boolean textChanged = setIconTextString(statusObject);
                if (textChanged) {
                    requestTextSyncObject(status, _thmObject.getTextLineCount() - 1);
                    _thmObject._needsTextPosition = true;
                    result = true;
                }

                // On any change the frame end radius, colors and full alpha are reapplied, since
                // the new or swapped sprites do not carry them yet.
                if (result) {
                    frameWhiteSprite.setLeftEndUV(statusObject.getMyPageSubButtonGrayRadius());
                    _thmObject.getButtonFrameInSprite().setLeftEndUV(statusObject.getMyPageSubButtonGrayRadius());
                    setSubIconColorForSprite();
                    setSubIconTextRGB();
                    setTextAlphaCustomIcon((byte) 255);
                }
            }
        }
        return result;
    }

    @Override
    public boolean createRightUpSprite(CyThumbnailLineStatus status) {
        if (_thmObject == null) return false;

        // The button check runs even when the superclass reports no change, and either change
        // makes the result true.
        boolean result = super.createRightUpSprite(status);
        if (setSubIconTexture(status)) {
            result = true;
        }
        return result;
    }

    @Override
    public CyTextStatus getTextStatus(int arrayIndex, CyThumbnailLineStatus status) {
        // Picks the text style for a line index. Example with five lines and sub-icon text: index
        // 4 uses the text3 style, index 3 the date style (bold if the custom date says so), and
        // indexes 0 to 2 the bold name style.
        CyListStatus statusObject = (CyListStatus) status.getSceneStatus();
        if (_thmObject != null
                && statusObject.getSubIconTextIfSelected() != null
                && arrayIndex == _thmObject.getTextLineCount() - 1) {
            return statusObject.getText3Status();
        }
        // Index 3 is the only line that can switch to the bold date style; higher indexes that are
        // not the label use the normal date style.
        if (arrayIndex >= 3) {
            if (arrayIndex == 3) {
                if (_thmObject != null && _thmObject.getCustomDateObject().isBoldText()) {
                    return statusObject.getBoldDateTextStatus();
                }
            }
            return statusObject.getDateTextStatus();
        }
        return statusObject.getBoldNameTextStatus();
    }

    @Override
    public void setTextString(CyThumbnailLineStatus status) {
        // Returns early with no thumbnail object or no lines, since every branch below writes into
        // its text objects.
        if (_thmObject == null) return;
        final int textLine = _thmObject.getTextLineCount();
        if (textLine == 0) return;

        // Once a name exists and the first line already holds text, the strings are kept;
        // onRefreshScreenList clears _nameText to force a rebuild.
        if (_nameText != null) {
            if (_thmObject.getTextObject(0).getText() != null) {
                return;
            }
        }

        CyListStatus statusObject = (CyListStatus) status.getSceneStatus();
        CyDateForThumbnailText mDate = statusObject.getDateForThumbnailText();
        int maxTextWidth = (int) statusObject._textAreaW;
        CyTextSplitObject textSplit = statusObject.getTextSplit();

        if (!_content.isEx()) {
            super.setTextString(status);
            _thmObject.getTextObject(3).setText(_dateText);
            ArrayList<String> textList = textSplit.split(
                    _nameText, maxTextWidth, 3, statusObject.getBoldNameTextStatus()
            );
            for (int i = 0; i < 3; i++) {
                _thmObject.getTextObject(i).setTextWithList(textList, i);
            }
            setIconTextString(statusObject);
            return;
        }

        if (_content.getBookType() == 3) {
            if (_nameText == null) {
                CyTag tag = _content.getTag();
                if (tag != null) {
                    _nameText = CyString.removeNewLineCode(tag.getNameNotNull());
                }
                setBlankTextIfNeeds();
            }
            ArrayList<String> textList = textSplit.split(
                    _nameText, maxTextWidth, 3, statusObject.getBoldNameTextStatus()
            );
            for (int i = 0; i < 3; i++) {
                _thmObject.getTextObject(i).setTextWithList(textList, i);
            }
            String iconText = statusObject.getSubIconText(_content.getSubFunctionResult());
            if (iconText != null) {
                _thmObject.getTextObject(3).setText(iconText);
            }
            return;
        }

        CyContent content = _content;

        // Other ex content reads its name from the content on every call that gets this far.
        _nameText = CyString.removeNewLineCode(content.getContentName());

        CyProductInfo info = content.getProductInfo();
        CyInflexibleDateWithoutTimezone saleStartDate = content.getSaleStartDate();
        // The sale start date is parsed from product info only when the content has none, then
        // stored on the content so later calls skip the parse.
        if (saleStartDate == null && info != null) {
            saleStartDate = mDate.objectToDate(info.getSaleStartTime());
            if (saleStartDate != null) {
                content.setSaleStartDate(saleStartDate);
            }
        }

        String saleStartDateString = mDate.getSaleStartTextForDMMyPage(saleStartDate);
        _thmObject.getCustomDateObject().setStatus(saleStartDateString);

        _dateText = saleStartDateString;
        setBlankTextIfNeeds();

        CyTextStatus textStatus = statusObject.getBoldNameTextStatus();
        ArrayList<String> textList = textSplit.split(
                _nameText, maxTextWidth, 3, textStatus
        );
        for (int i = 0; i < 3; i++) {
            _thmObject.getTextObject(i).setTextWithList(textList, i);
        }
        _thmObject.getTextObject(3).setText(saleStartDateString);

        if (textLine > 4) {
            CyInflexibleDateWithoutTimezone stopDate = content.getSaleStopDate();
            if (stopDate == null && info != null) {
                stopDate = mDate.objectToDate(info.getSaleStopTime());
                if (stopDate != null) {
                    content.setSaleStopDate(stopDate);
                }
            }
            _thmObject.getTextObject(4).setText(
                    mDate.getSaleStopTextForDMMyPage(stopDate)
            );
            setIconTextString(statusObject);
        }
    }

    /**
     * Writes the sub-icon text into the last line only when it differs from the current text,
     * returning true on change; null text leaves the line untouched and returns false.
     */
    private boolean setIconTextString(CyListStatus statusObject) {
        boolean result = false;
        String iconText = statusObject.getSubIconText(_content.getSubFunctionResult());
        if (iconText != null) {
            CyThumbnailText text = _thmObject.getTextObject(_thmObject.getTextLineCount() - 1);
            if (!CyString.equalsString(text.getText(), iconText)) {
                text.setText(iconText);
                result = true;
            }
        }
        return result;
    }

    /**
     * 表紙情報の描画
     *
     * @param g グラフィック
     * @param selected 選択状態
     */
    @Override
    public void drawForList(CyGraphicSystem g, boolean selected) {
        // Draw order is background, cover, then button frame, inner frame and icon before the
        // text, so the label draws on top of the button.
        g.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
        if (_drawBack != null) {
            g.draw(_drawBack);
        }
        g.draw(_drawPanel);

        if (_thmObject != null) {
            // Text, button and corner icon are drawn only after text is set; state overlays and
            // the right-up sprite draw regardless.
            if (isSettedText()) {
                CyLandExpansionSprite sprite = _thmObject.getButtonFrameSprite();
                if (sprite != null) {
                    sprite.draw(g);
                    _thmObject.getButtonFrameInSprite().draw(g);
                    g.draw(_thmObject.getButtonIconSprite());
                }

                _thmObject.drawText(g);

                // The blend type is set back to ONE after the text pass so the corner icon draws
                // with it.
                g.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);

                CyPlacementSprite2 iconSprite = getIconSprite();
                // The corner icon is hidden for blank content.
                if (iconSprite != null && !_content.isBlank()) {
                    iconSprite.draw(g);
                }
            }

            _thmObject.drawStateList(g);
            if (isRightUpDraw()) {
                _thmObject.drawRightUpSprite(g);
            }
        }
    }

    /**
     * 主にLandThmを定数として比率に合わせた各枠加工
     *
     * @param status ステータス
     */
    @Override
    public void setRect(CyThumbnailLineStatus status) {
        CyListStatus listStatus = (CyListStatus) status.getSceneStatus();

        // Fits the cover into the thumbnail box keeping _texRate as width over height. Example:
        // box 150 wide and 200 high with rate 0.9 gives width 180, which is clamped to 150 with
        // height 166.7, so the cover moves down 16.7 to stay vertically centered.
        float per1 = listStatus._thmHeight;
        float thmDrawH = per1;
        float thmDrawW = _texRate * thmDrawH;
        if (thmDrawW > listStatus._thmWidth) {
            thmDrawW = listStatus._thmWidth;
            thmDrawH = thmDrawW / _texRate;
        }
        float moveY = (listStatus._thmHeight - thmDrawH) * 0.5f;
        float startY = listStatus._thmStart + moveY;

        _drawPanel.setRect(-thmDrawW * 0.5f, startY, thmDrawW, thmDrawH);
        float whiteAreaType1W = listStatus.getMinThmAreaWidth();
        // A background fills the box when the cover is narrower than the minimum area width or
        // shorter than the box; otherwise it is dropped.
        if (thmDrawW < whiteAreaType1W || thmDrawH < listStatus._thmHeight) {
            if (_drawBack == null) {
                // The background is created once, with gray 242 scaled by the panel alpha, e.g.
                // alpha 255 gives 242 and alpha 128 about 121.
                byte argb = _drawPanel.getA();
                _drawBack = new CyPrimitive();
                _drawBack.setAlpha(argb);
                float col = (float)(argb & 0xff) / 255f * 242f;
                _drawBack.setRGB((byte) col);
            }
            // The background is at least the minimum width and always spans the full box height
            // from _thmStart.
            if (thmDrawW < whiteAreaType1W) {
                thmDrawW = whiteAreaType1W;
            }

            _drawBack.setRect(-thmDrawW * 0.5f, listStatus._thmStart, thmDrawW, listStatus._thmHeight);
        } else {
            _drawBack = null;
        }
        if (_thumbnailShadow != null) {
            // The shadow matches the cover rect, and its first argument is 3% of the box height.
            _thumbnailShadow.setRect(listStatus._thmHeight * 0.03f,
                    -thmDrawW * 0.5f, startY, thmDrawW, thmDrawH);
        }

        // Sizes are confirmed before positions, since the positions may depend on the sizes.
        confirmStateSize(status);
        confirmRightUpSize(status);

        confirmRightUpPosition(status);
        confirmStatePosition(status);
    }

    /**
     * テキストの各枠座標をセット
     *
     * @param status ステータス
     */
    @Override
    public void setTextPosition(CyThumbnailLineStatus status) {
        CyListStatus listStatus = (CyListStatus) status.getSceneStatus();
        if (_thmObject == null) return;

        CyThumbnailIconInTextLine iconTextLine = _thmObject.getTextLineIcon();
        if (iconTextLine != null) {
            iconTextLine.setSize(listStatus);
        }

        final float textWidth = listStatus._textAreaW;

        float contentMenuY = listStatus._contentMenuY;

        float textSize = listStatus.getNameTextStatus().getFontSize();
        // The text column is right-aligned to the safe width minus the right offset, in
        // coordinates relative to the row center.
        float drawX = listStatus._safeWidth - listStatus._textAreaW - (float) _centerX - listStatus._textOffsetRight;

        float drawY = listStatus._nameY;
        float nameYOffset = listStatus._nameH;

        int textLength = _thmObject.getTextLineCount();
        // Name lines stack from _nameY, skipping null lines, each advancing by the larger of 1.3
        // times the font size and nameH plus 10% of the font size; e.g. font 20 and nameH 24 give
        // 26 + 2 = 28 per line.
        for (int i = 0; i < 3; i++) {
            CyThumbnailText textObject = _thmObject.getTextObject(i);
            if (textObject.getText() == null) continue;
            CySprite sprite = textObject.mSprite;
            CyTexture texture = textObject.mTexture;
            if (sprite != null) {
                sprite.setRect(
                        drawX,
                        drawY,
                        texture._width,
                        nameYOffset
                );
                float yPlus = 1.3f * textSize;
                if (yPlus < nameYOffset) {
                    yPlus = nameYOffset;
                }
                drawY += yPlus + textSize * 0.1f;
            }
        }

        // A gap of 0.8 font size separates the name lines from the dates only when at least one
        // name line was placed.
        if (drawY > listStatus._nameY) {
            drawY += textSize * 0.8f;
        }

        CyLandExpansionSprite frameSprite = _thmObject.getButtonFrameSprite();

        // Date lines run from index 3 up to min(5, line count), leaving out the last line when a
        // button exists because that line holds its label. Example: six lines with a button give
        // dates at 3 and 4; four lines without one give only 3.
        final int dateTextCount;
        if (frameSprite == null) {
            dateTextCount = 5 > textLength ? textLength : 5;
        } else {
            dateTextCount = 5 > textLength - 1 ? textLength - 1 : 5;
        }

        float frameLastPosX = 0;
        if (frameSprite != null) {
            float grayRadiusPer = listStatus.getMyPageSubButtonGrayRadius();
            float grayRectYPer = grayRadiusPer * 2.f;

            CySprite iconSprite = _thmObject.getButtonIconSprite();
            CyThumbnailText text = _thmObject.getTextObject(textLength - 1);
            CySprite textSprite = text.mSprite;

            if (textSprite != null) {
                CyTexture iconTexture = textSprite.getTexture();

                float frameTextPlusW = 0;
                float beforePerRate = 1.0f;
                float frameH;
                float rectYHalf;
                float iconH;
                float iconW;
                float frameTextRightPlus;
                // ボタン幅がテキスト領域に収まるまで縮小率を求める
                for (;;) {
                    float perRate = beforePerRate;
                    float rectY = grayRectYPer * perRate;
                    frameH = rectY;

                    rectYHalf = rectY * 0.5f;
                    iconH = rectYHalf * perRate;

                    iconW = iconH * iconSprite.getWidthRate();
                    float frameTextLeftPlus = rectY * 0.8f;
                    frameTextRightPlus = iconH * 0.2f;
                    if (frameTextPlusW <= 0) {
                        frameTextPlusW = iconW + frameTextRightPlus + iconTexture._width + frameTextLeftPlus;
                        if (frameTextPlusW < rectY + 4) {
                            frameTextPlusW = rectY + 4;
                        }

                        if (frameTextPlusW > textWidth - listStatus._contentMenuSize * 1.15f) {
                            float resultW = textWidth - listStatus._contentMenuSize * 1.15f;
                            if (resultW < 1) {
                                resultW = 1;
                            }
                            beforePerRate = resultW / frameTextPlusW;
                            frameTextPlusW = resultW;
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                }
                // The label is scaled by the same rate so it fits the shrunken pill.
                textSprite.setSize(iconTexture._width * beforePerRate, iconTexture._height * beforePerRate);

                float frameRightX = listStatus._contentMenuSize;
                float frameY = contentMenuY;
                // frameY is the vertical center of the content-menu row, and frameLastPosX holds
                // the frame's top edge from here on.
                frameY += frameRightX * 0.5f;

                float reMoveFrameY = rectYHalf;
                frameLastPosX = frameY - reMoveFrameY;

                // The pill's right edge sits a quarter menu size left of the content menu X.
                frameSprite.setRect(
                        listStatus._contentMenuX - frameRightX * 0.25f - frameTextPlusW,
                        frameLastPosX,
                        frameTextPlusW,
                        frameH
                );

                CyLandExpansionSprite frameReduceSprite = _thmObject.getButtonFrameInSprite();
                // The inner frame is inset by 10% of the height, at least 2 units in total, and
                // centered, e.g. height 40 gives an inner frame 36 high and 4 narrower.
                float frameReduceHeightDiff = frameH - frameH * 0.9f;
                if (frameReduceHeightDiff < 2) frameReduceHeightDiff = 2;

                float frameReduceWDiff = frameTextPlusW - frameReduceHeightDiff;
                frameReduceSprite.setSize(
                        frameReduceWDiff,
                        frameH - frameReduceHeightDiff
                );

                frameReduceSprite.setPosition(
                        frameSprite._x + (frameTextPlusW - frameReduceSprite._w) * 0.5f,
                        frameSprite._y + (frameH - frameReduceSprite._h) * 0.5f
                );

                // Icon, gap and label are centered together inside the pill, and the icon is
                // vertically centered on frameY.
                float iconWW = iconW + textSprite._w + frameTextRightPlus;
                iconSprite.setRect(
                        frameSprite._x + (frameTextPlusW - iconWW) * 0.5f,
                        frameY - iconH * 0.5f,
                        iconW,
                        iconH
                );

                float textX = iconSprite._x + iconSprite._w + frameTextRightPlus;
                textSprite.setPosition(
                        textX,
                        frameY - textSprite._h * 0.5f
                );
            }
        }

        // Date lines are spaced 1.82 font sizes apart.
        float dateInterval = textSize * 1.82f;
        for (int i = 3; i < dateTextCount; i++) {
            CyThumbnailText date = _thmObject.getTextObject(i);
            CySprite dateSprite = date.mSprite;
            if (dateSprite == null) continue;

            CyTexture dateTexture = date.mTexture;
            float textAreaH = dateTexture._height;
            float totalTextAreaY = drawY + textAreaH;

            float thisTextMoveY = 0;
            boolean clearButton = false;
            // When a date line's bottom passes the frame's top, the frame, inner frame, icon,
            // label and content-menu Y all move down by the overlap.
            if (frameSprite != null && frameLastPosX < totalTextAreaY) {
                thisTextMoveY = totalTextAreaY - frameLastPosX;

                float textLimitSize = listStatus._listPanelHeight;
                textLimitSize -= listStatus._contentMenuSize * 0.2f;

                float addPos = frameLastPosX + thisTextMoveY + frameSprite._h;
                // The move is capped so the frame bottom stays within the panel height minus 0.2
                // menu size; when capped, the date width is limited to the space left of the
                // frame.
                if (addPos > textLimitSize) {
                    thisTextMoveY = textLimitSize - frameSprite._h - frameLastPosX;
                    clearButton = true;
                }
                frameLastPosX += thisTextMoveY;
                frameSprite.setY(frameLastPosX);

                CyLandExpansionSprite reduceFrame = _thmObject.getButtonFrameInSprite();
                reduceFrame.setY(
                        frameLastPosX + (frameSprite._h - reduceFrame._h) * 0.5f
                );

                CySprite iconSprite = _thmObject.getButtonIconSprite();
                iconSprite.setY(iconSprite._y + thisTextMoveY);
                CySprite iconTextSprite =
                        _thmObject.getTextObject(textLength - 1).mSprite;
                iconTextSprite.setY(iconTextSprite._y + thisTextMoveY);
                contentMenuY += thisTextMoveY;
            }

            float adaptDrawWidth = textWidth;
            // Without a button, a date line that reaches the content-menu row loses 0.9 menu size
            // of width so it does not run under the menu.
            if (frameSprite == null) {
                if (contentMenuY <= totalTextAreaY) {
                    adaptDrawWidth = textWidth - listStatus._contentMenuSize * 0.9f;
                } else {
                    adaptDrawWidth = textWidth;
                }
            } else {
                if (clearButton) {
                    adaptDrawWidth = frameSprite._x - listStatus._thmWidth * 0.5f - listStatus._thmSideOffset;
                }
            }
            dateSprite.setPosition(drawX, drawY);
            // UVs cover the whole date texture before the sprite is sized.
            dateSprite.setUVX2(dateTexture._width);
            dateSprite.setUVY2(textAreaH);
            drawY += dateInterval;

            float dateDrawW = 0;
            float dateDrawH = dateTexture._height;
            // Width follows the texture aspect at the texture's height, truncated to an integer; a
            // zero height leaves width 0.
            if (dateDrawH != 0) {
                dateDrawW = (int)(dateTexture.getWidthRate() * textAreaH);
            }

            boolean isDateRedPointHere = false;
            if (i == 3) {
                isDateRedPointHere = true;
            }
            CyThmCustomDateObject customDate = _thmObject.getCustomDateObject();

            if (isDateRedPointHere) {
                customDate.setDateRedPointSizeWithCreateWithNameH(listStatus, listStatus._nameH);
            }

            float checkMoveX;
            if (isDateRedPointHere) {
                checkMoveX = customDate.calcRedPointWidthArea(listStatus) + dateDrawW;
            } else {
                checkMoveX = dateDrawW;
            }
            // If the date (plus red point) is wider than allowed, width, height and red point
            // scale by the same ratio, e.g. 200 allowed and 250 needed give 0.8.
            if (checkMoveX > adaptDrawWidth) {
                float checkMoveXRate = adaptDrawWidth / checkMoveX;
                dateDrawW *= checkMoveXRate;
                dateDrawH *= checkMoveXRate;
                if (isDateRedPointHere) {
                    customDate.setDateRedPointSizeWithCreateWithNameH(
                            listStatus, listStatus._nameH * checkMoveXRate
                    );
                }
            }
            dateSprite.setSize(dateDrawW, dateDrawH);

            if (isDateRedPointHere) {
                customDate.setDateRedPointPosition(listStatus, dateSprite);
            }
        }

        CyPlacementSprite2 rightUpSprite = getIconSprite();
        // The corner icon's frame is a square of menu size at the content-menu position, which may
        // have moved with the button, and its inner icon is centered with equal margins.
        if (rightUpSprite != null) {
            float size = listStatus._contentMenuSize;
            CySprite frameSprite1 = (CySprite) rightUpSprite.getSprite1();
            frameSprite1.setRect(
                    listStatus._contentMenuX,
                    contentMenuY,
                    size,
                    size
            );

            float iconSize = size * 0.7059f;
            CySprite iconSprite1 = (CySprite) rightUpSprite.getSprite2();
            float iconOffset = (size - iconSize) * 0.5f;
            iconSprite1.setRect(
                    listStatus._contentMenuX + iconOffset,
                    contentMenuY + iconOffset,
                    iconSize,
                    iconSize
            );
        }

        // Clears the flag set when the label changes in setSubIconTexture.
        _thmObject._needsTextPosition = false;
    }

    /**
     * テキストリクエスト
     *
     * @param initThumbnailLineStatus ステータス
     * @param isRestore 戻るで復帰したかどうか
     */
    @Override
    public void requestText(CyThumbnailLineStatus initThumbnailLineStatus, boolean isRestore) {
        // Strings are filled before textures are requested, and the button is checked again
        // afterwards so it can pick up the new text state.
        setTextString(initThumbnailLineStatus);
        if (_thmObject != null) {
            CyListStatus status = (CyListStatus) initThumbnailLineStatus.getSceneStatus();
            _thmObject.requestTextForList(initThumbnailLineStatus, status._landscapeWidth, isRestore, this);
            setSubIconTexture(initThumbnailLineStatus);
        }
    }

    /**
     * Re-runs setTextString, then re-requests only the line at arrayIndex synchronously;
     * setSubIconTexture uses it for the label line.
     */
    private void requestTextSyncObject(CyThumbnailLineStatus initThumbnailLineStatus, int arrayIndex) {
        setTextString(initThumbnailLineStatus);
        if (_thmObject != null) {
            CyListStatus status = (CyListStatus) initThumbnailLineStatus.getSceneStatus();
            _thmObject.requestTextForListSyncObject(initThumbnailLineStatus, status._landscapeWidth, arrayIndex, this);
        }
    }

    // 色値の40倍で保持する
    private short mSubIconColor = (short) (255 * 40);
    /**
     * Type 8 leaves the brightness alone; otherwise a dimmed button brightens by 153 per call,
     * clamped at 255 * 40. From 153 * 40 = 6120 it reaches 10200 in 27 calls, the last one
     * clamped.
     */
    @Override
    public boolean animateColor(int favoriteType, CySceneStatus status) {
        boolean result = super.animateColor(favoriteType, status);
        if (favoriteType == 8) return result;
        if (mSubIconColor != (short)(255 * 40)) {
            mSubIconColor += 153;
            if (mSubIconColor > (short)(255 * 40)) {
                mSubIconColor = (short)(255 * 40);
            }
            if (setSubIconColorForSprite()) {
                result = true;
            }
        }

        return result;
    }

    @Override
    public void setSubIconColor(boolean isTransit, int type) {
        // Only type 8 changes the brightness: a transition dims it to 153 and anything else
        // restores 255; it is applied at once.
        if (type == 8) {
            if (isTransit) {
                mSubIconColor = (short)(153 * 40);
            } else {
                mSubIconColor = (short)(255 * 40);
            }
            setSubIconColorForSprite();
        }
    }

    /**
     * Returns true whenever a thumbnail object exists, even without a button, so animateColor
     * keeps reporting change while it brightens.
     */
    private boolean setSubIconColorForSprite() {
        if (_thmObject != null) {
            CyLandExpansionSprite buttonSprite = _thmObject.getButtonFrameSprite();
            if (buttonSprite != null) {
                CyLandExpansionSprite innerSprite = _thmObject.getButtonFrameInSprite();
                // Integer division drops the fraction, e.g. 6150 / 40 = 153, giving a factor of
                // 0.6 and a gray of 145.
                float per = (float)(mSubIconColor / 40) / 255.f;
                // Function 1 gets a fixed green outer frame and a pale green inner tint dimmed by
                // the factor; other functions use gray 242 for both frames, dimmed the same way.
                if (_thmObject.getSubFunctionIconSelect() == 1) {
                    buttonSprite.setRGB(
                            (byte) 0,
                            (byte) 145,
                            (byte) 93
                    );
                    innerSprite.setRGB(
                            (byte)(234.0f * per),
                            (byte)(247.0f * per),
                            (byte)(239.0f * per)
                    );
                } else {
                    byte c = (byte)(242.0f * per);
                    buttonSprite.setRGB(
                            c, c, c
                    );
                    innerSprite.setRGB(
                            c, c, c
                    );
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Same colors as setSubIconColorForSprite, also setting the given alpha on both frames.
     */
    private void setSubIconColorForSpriteWithAlpha(byte alpha) {
        if (_thmObject != null) {
            CyLandExpansionSprite buttonSprite = _thmObject.getButtonFrameSprite();
            if (buttonSprite != null) {
                CyLandExpansionSprite innerSprite = _thmObject.getButtonFrameInSprite();
                float per = (float)(mSubIconColor / 40) / 255.f;
                if (_thmObject.getSubFunctionIconSelect() == 1) {
                    buttonSprite.setColor(
                            (byte) 0,
                            (byte) 145,
                            (byte) 93,
                            alpha
                    );
                    innerSprite.setColor(
                            (byte)(234.0f * per),
                            (byte)(247.0f * per),
                            (byte)(239.0f * per),
                            alpha
                    );
                } else {
                    byte c = (byte)(242.0f * per);
                    buttonSprite.setColor(
                            c, c, c, alpha
                    );
                    innerSprite.setColor(
                            c, c, c, alpha
                    );
                }
            }
        }
    }

    /**
     * Colors the label sprite on the last line green for function 1 and dark gray otherwise, only
     * when a button icon exists.
     */
    private void setSubIconTextRGB() {
        if (_thmObject.getButtonIconSprite() != null) {
            CyThumbnailText text = _thmObject.getTextObject(_thmObject.getTextLineCount() - 1);
            if (text != null) {
                CySprite iconSprite = text.mSprite;
                if (iconSprite != null) {
                    if (_thmObject.getSubFunctionIconSelect() == 1) {
                        iconSprite.setRGBOne(
                                (byte) 0,
                                (byte) 145,
                                (byte) 93
                        );
                    } else {
                        iconSprite.setRGBOne(
                                (byte) 52,
                                (byte) 61,
                                (byte) 67
                        );
                    }
                }
            }
        }
    }

    @Override
    public void setTextAlpha(byte alpha) {
        super.setTextAlpha(alpha);
        // The button frames, icon and label follow the row's text alpha.
        setSubIconColorForSpriteWithAlpha(alpha);
        setTextAlphaCustomIcon(alpha);
    }

    private void setTextAlphaCustomIcon(byte alpha) {
        if (_thmObject != null){
            CySprite buttonIconSprite;
            buttonIconSprite = _thmObject.getButtonIconSprite();
            if (buttonIconSprite != null) {
                byte r;
                byte g;
                byte b;
                // Colors are multiplied by alpha; e.g. alpha 128 gives a factor of about 0.5 and a
                // green of about 72.
                float per = (float)(alpha & 0xff) / 255.f;
                boolean isMyBookShelf = _thmObject.getSceneIndexValue().isMyBookshelf();
                // In the my-bookshelf scene the icon and label are always dark gray, even for
                // function 1.
                if (!isMyBookShelf && _thmObject.getSubFunctionIconSelect() == 1) {
                    r = (byte) (0.0f * per);
                    g = (byte) (145.0f * per);
                    b = (byte) (93.0f * per);
                } else {
                    r = (byte) (52.0f * per);
                    g = (byte) (61.0f * per);
                    b = (byte) (67.0f * per);
                }
                buttonIconSprite.setColor(r, g, b, alpha);
                CyThumbnailText text = _thmObject.getTextObject(_thmObject.getTextLineCount() - 1);
                if (text != null) {
                    CySprite iconSprite = text.mSprite;
                    if (iconSprite != null) {
                        iconSprite.setColor(r, g, b, alpha);
                    }
                }
            }
        }
    }

    @Override
    public boolean needsBookFormatDraw() {
        // True only when a text-line icon exists and the text load state is 2.
        if (getTextLineIcon() != null && getTextLoad() == 2) {
            return true;
        }
        return false;
    }

    @Override
    public void onRefreshScreenList(
            CyTextureLoaderForApplication al, CyThumbnailLineStatus status) {
        super.onRefreshScreen(al, status, false);

        // Clearing the cached strings makes setTextString rebuild them instead of returning early.
        _nameText = null;
        _dateText = null;

        if (_thmObject != null) {
            // The button sprites get the current white-circle textures and end radius from the
            // list status again.
            CyLandExpansionSprite buttonSprite = _thmObject.getButtonFrameSprite();
            if (buttonSprite != null) {
                CyListStatus listStatus = (CyListStatus) status.getSceneStatus();
                buttonSprite.changeTextureWithUV(listStatus.getWhiteCircleTextureForSubIcon());
                buttonSprite.setLeftEndUV(listStatus.getMyPageSubButtonGrayRadius());
                CyLandExpansionSprite innerSprite = _thmObject.getButtonFrameInSprite();
                innerSprite.changeTextureWithUV(listStatus.getWhiteCircleTextureForSubIcon90());
                innerSprite.setLeftEndUV(listStatus.getMyPageSubButtonGrayRadius());
            }
        }

        // When text had been requested, it is cleared, laid out and requested again, passing
        // whether text had been set as the restore flag; otherwise only the layout is redone.
        if (getTextLoad() != 0) {
            final boolean isSettedText = isSettedText();
            clearText(al);
            setRect(status);
            requestText(status, isSettedText);
        } else {
            setRect(status);
        }
        // Text positions are always recomputed last, after setRect.
        setTextPosition(status);
    }

    @Override
    public boolean shouldFixText() {
        // Always returns false.
        return false;
    }
}
