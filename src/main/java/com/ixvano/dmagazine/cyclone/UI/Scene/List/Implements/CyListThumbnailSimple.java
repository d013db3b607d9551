/*
 * A plain list row: a cover panel centred on the row's x, with name, date, ranking, icons and a
 * three-dot menu in the text area to its right. setRect fits the cover to the row's slot and keeps
 * its aspect ratio, and setTextPosition places every text sprite from the CyListStatus metrics.
 * drawForList draws the panel and then the overlays from the thumbnail object. checkTouchType maps
 * a touch to a touch-view type in row-relative coordinates. onRefreshScreenList redoes the layout
 * after a screen change and releases and re-requests the text textures when text had been loaded.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPlacementSprite2;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneConfig;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailLineStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.ThumbnailParts.CyRanking;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.ThumbnailParts.CyThumbnailIconInTextLine;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.ThumbnailParts.Text.CyThumbnailText;

public class CyListThumbnailSimple extends CyListThumbnail {

    //
    // Constructors
    //
    public CyListThumbnailSimple(int index,
                                 CyThumbnailLineStatus lineStatus,
                                 CyContent content) {
        super(index, lineStatus, content);
    }

    //
    // Create
    //
    @Override
    public void createObjectInDrawList(CyApplicationViewController appViewController,
                                       CyThumbnailLineStatus lineStatus,
                                       byte thumbnailType) {
        // The shadow is fitted to the panel that super created, with 3% of the thumbnail height as
        // its first argument.
        super.createObjectInDrawList(appViewController, lineStatus, thumbnailType);

        CySceneStatus sceneStatus = lineStatus.getSceneStatus();
        _thumbnailShadow.setRect(
                sceneStatus._thmHeight * 0.03f,
                _drawPanel._x, _drawPanel._y,
                _drawPanel._w, _drawPanel._h);
    }

    //
    // Touch
    //
    @Override
    public byte checkTouchType(float touchX, float touchY,
                               int beforeTouchType,
                               CySceneStatus sceneStatus) {
        // Coordinates become relative to the row's horizontal centre and its top y, the same frame
        // that the panel and text sprites use.
        touchX = (float)(touchX - _centerX);
        touchY = (float)(touchY - _y);

        CyListStatus listStatus = (CyListStatus)sceneStatus;
        // Touches outside the row's panel height return NON before any other test.
        if (touchY > 0 && touchY < listStatus._listPanelHeight) {
            // In
        } else {
            return CySceneConfig.CY_TOUCHVIEWTYPE_NON;
        }

        // w is half the panel width, so the cover test is symmetric about the centre.
        float w = _drawPanel._w * 0.5f;

        // Ranking
        if (isRightUpDraw()) {
            // The right-up icon's hit box is enlarged on every side by 20% of the select size. It
            // is tested before the cover, so it takes precedence where the two areas meet.
            float rightUpExternal = listStatus._selectSize * 0.2f;
            CyPlacementSprite2 sprite = _thmObject._rightUpSprite;
            CySprite rightUp = (CySprite)sprite.getSprite1();
            // The sprite's own offset is added to the placement's position to give row-relative
            // coordinates.
            float rankingX = rightUp._x + _thmObject._rightUpSprite._x;
            float rankingY = rightUp._y + _thmObject._rightUpSprite._y;
            if (touchX > rankingX - rightUpExternal && touchX < rankingX + rightUp._w + rightUpExternal
             && touchY > rankingY - rightUpExternal && touchY < rankingY + rightUp._h + rightUpExternal) {
                return CySceneConfig.CY_TOUCHVIEWTYPE_RIGHTUPICON;
            }
        }

        // Area of figure
        if (touchX > -w && touchX < w
         && touchY > _drawPanel._y && touchY < _drawPanel._y + _drawPanel._h) {
            return CySceneConfig.CY_TOUCHVIEWTYPE_VIEWER;
        }

        // Text line
        if ((touchX + _centerX > listStatus._thmWidth + listStatus._thmSideOffset * 2)
         && (touchX + _centerX < listStatus._safeWidth)) {
            // Menu of 3 dots
            if (touchX > listStatus._contentMenuX && touchX < listStatus._contentMenuX + listStatus._contentMenuSize
             && touchY > listStatus._contentMenuY && touchY < listStatus._contentMenuY + listStatus._contentMenuSize) {
                // The text-area test above adds _centerX back to compare absolute x against the
                // cover width plus two side offsets and against the safe width. The menu box uses
                // the row-relative _contentMenuX/Y that setTextPosition lays out.
                return CySceneConfig.CY_TOUCHVIEWTYPE_CONTENTMENU;
            }

            // There is no cart function in the normal mode
            if (isCartYStart(touchY)) {
                // isCartYStart is false in this class, so the cart branch only fires in subclasses
                // that override it.
                return CySceneConfig.CY_TOUCHVIEWTYPE_CART;
            }

            // Any other touch in the text area falls back to the introduction type.
            return CySceneConfig.CY_TOUCHVIEWTYPE_INTRODUCTION;
        }

        return CySceneConfig.CY_TOUCHVIEWTYPE_NON;
    }

    public boolean isCartYStart(float touchY) {
        return false;
    }

    //
    // Draw processing
    //
    @Override
    public void drawForList(CyGraphicSystem graphicSystem,
                            boolean isEditAllSelect) {
        // Panel
        graphicSystem.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
        // The panel is drawn before the null check, so a row without its thumbnail object still
        // shows the cover.
        graphicSystem.draw(_drawPanel);

        if (_thmObject == null) {
            return;
        }

        // Text
        _thmObject.drawText(graphicSystem);

        // Ranking
        graphicSystem.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE); // Return the blend type because it may change on the way.
        _thmObject.drawRanking(graphicSystem);

        // Contents menu
        if (isSettedText()) {
            // The menu icon is drawn only after the text is set, and only for non-blank content.
            CyPlacementSprite2 sprite = getIconSprite();
            if (sprite != null && _content.isBlank() == false) {
                sprite.draw(graphicSystem);
            }
        }

        // Book format icon
        if (needsBookFormatDraw()) {
            _thmObject.drawBookFormatIcon(graphicSystem);
        }

        // NEW and edit marks
        _thmObject.drawStateList(graphicSystem);

        // Right-up Icon
        if (isRightUpDraw()) {
            _thmObject.drawRightUpSprite(graphicSystem);
        }

        _thmObject.drawTextColor(graphicSystem);
    }

    //
    // Layout
    //
    @Override
    public void setRect(CyThumbnailLineStatus lineStatus) {
        CyListStatus listStatus = (CyListStatus)lineStatus.getSceneStatus();

        // Fitting starts from the slot height: width = height * _texRate. With thmHeight 300 and
        // _texRate 0.7, w is 210; if thmWidth is 200, w is capped at 200 and h becomes about
        // 285.7.
        float h = listStatus._thmHeight;
        float w = h * _texRate;
        if (w > listStatus._thmWidth) {
            w = listStatus._thmWidth;
            h = w / _texRate;
        }

        float x = -w * 0.5f;
        float space = listStatus._thmHeight - h;
        // The cover is centred on x = 0 and centred vertically in the slot below _thmStart; in the
        // example above, the spare space is 14.3, so y = 7.15 + _thmStart.
        float y = space * 0.5f + listStatus._thmStart;
        _drawPanel.setRect(x, y, w, h);

        // The shadow is resized only when it exists.
        if (_thumbnailShadow != null) {
            _thumbnailShadow.setRect(
                    listStatus._thmHeight * 0.03f,
                    _drawPanel._x, _drawPanel._y,
                    _drawPanel._w, _drawPanel._h);
        }

        // The state marks and right-up icon are resized and repositioned to follow the new panel
        // rectangle.
        confirmStateSize(lineStatus);
        confirmRightUpSize(lineStatus);
        confirmRightUpPosition(lineStatus);
        confirmStatePosition(lineStatus);
    }

    @Override
    public void setTextPosition(CyThumbnailLineStatus lineStatus) {
        CyListStatus listStatus = (CyListStatus)lineStatus.getSceneStatus();

        // With no thumbnail object nothing is laid out, and the pending flag at the end is not
        // cleared.
        if (_thmObject == null) {
            return;
        }

        CyThumbnailIconInTextLine lineIcon = _thmObject.getTextLineIcon();

        if (lineIcon != null) {
            lineIcon.setSize(listStatus);
        }

        CyThumbnailText nameText = _thmObject.getNameTextObject();
        CyThumbnailText dateText = _thmObject.getDateTextObject();

        CySprite textName = nameText.mSprite;
        CySprite textDate = dateText.mSprite;

        CyTexture textNameTexture = nameText.mTexture;
        CyTexture textDateTexture = dateText.mTexture;

        CyPrimitive color4Name = nameText.mColor4;
        CyPrimitive color4Date = dateText.mColor4;

        CyRanking ranking = _thmObject._ranking;

        // Setup of Ranking
        float positionXRankingFix;

        if (textName != null && ranking != null) {
            // The name moves right past the ranking width plus 30% of the ranking height, but only
            // when both the name sprite and a ranking exist.
            positionXRankingFix = listStatus._rankingW + (ranking.getHeight() * 0.3f);
        } else {
            positionXRankingFix = 0;
        }

        // Renewal of PositionX of the date
        float positionXDateFix;

        if (lineIcon != null && textDate != null) {
            positionXDateFix = lineIcon.getDateLeftFix(listStatus);
        } else {
            positionXDateFix = 0;
        }

        // The text starts half a thumbnail width plus one side offset right of centre, just past
        // the cover column, and its area loses one side offset.
        float textAreaW = listStatus._textAreaW - listStatus._thmSideOffset;
        float positionXText = listStatus._thmWidth * 0.5f + listStatus._thmSideOffset;

        if (textName != null) {
            // The name's room is the area minus the ranking shift, the menu button and another
            // side offset.
            float nameW = textAreaW - positionXRankingFix;
            nameW = nameW - listStatus._contentMenuSize - listStatus._thmSideOffset;
            float nameH = listStatus._nameH;
            // The natural width is the texture's width rate times the line height, truncated to an
            // int; it is 0 when the texture height is 0.
            float nameRateW = textNameTexture._height == 0 ? 0 : (int)(textNameTexture.getWidthRate() * nameH);

            // A clipped name ends its UV at the visible width in texels: with texture height 40,
            // nameH 20 and nameW 150, the UV end is 300. A colour primitive exists only while the
            // name is clipped.
            if (nameRateW > nameW) {
                // The last character does not fit, so it is cut off
                textName.setUVX2(textNameTexture._height / nameH * nameW);

                if (color4Name == null) {
                    color4Name = nameText.createColor4();
                }
            } else {
                // The whole text fits
                nameW = nameRateW;
                textName.setUVX2(textNameTexture._width);
                nameText.setNullColor4();
            }

            textName.setRect(positionXText + positionXRankingFix, listStatus._nameY, nameW, nameH);
            textName.setUVY2(textNameTexture._height);

            if (color4Name != null) {
                float size = listStatus._nameH * 0.85f;
                // The colour primitive sits at the later of the panel's right edge minus the size
                // and the text's end minus the size, where the size is 85% of nameH.
                color4Name.setX(_drawPanel._x + _drawPanel._w - size);

                float xFix = Math.max(textName._x + nameW - size, color4Name._x);
                color4Name.setX(xFix);

                color4Name.setY(textName._y);
                color4Name.setSize(nameH, nameH);
            }
        }

        if (ranking != null) {
            ranking.setX(positionXText);
            // Each row index gets its own vertical ranking offset from the status.
            float yFix = listStatus.getRankingY(_index);
            ranking.setY(listStatus._nameY + yFix, listStatus);
        }

        float dateY = listStatus._dateY;

        if (textDate != null) {
            float dateH = listStatus._dateH;
            float dateW = textDateTexture._height == 0 ? 0 : (int)(textDateTexture.getWidthRate() * dateH);

            // The date is clipped the same way, but against the area minus only the date's shift,
            // and its width is then set to that limit.
            if (dateW > textAreaW - positionXDateFix) {
                // The last character does not fit, so it is cut off
                textDate.setUVX2(textDateTexture._height / dateH * (textAreaW - positionXDateFix));

                if (color4Date == null) {
                    color4Date = dateText.createColor4();
                }
                dateW = textAreaW - positionXDateFix;
            } else {
                // The whole text fits
                textDate.setUVX2(textDateTexture._width);
                dateText.setNullColor4();
            }

            textDate.setPosition(positionXText + positionXDateFix, dateY);
            textDate.setSize(dateW, dateH);
            textDate.setUVY2(textDateTexture._height);

            if (color4Date != null) {
                float size = listStatus._dateH * 0.85f;
                color4Date.setX(_drawPanel._x + _drawPanel._w - size);

                float xFix = Math.max(textDate._x + dateW - size, color4Date._x);
                color4Date.setX(xFix);

                color4Date.setY(textDate._y);
                color4Date.setSize(dateH, dateH);
            }
        }

        if (lineIcon != null) {
            // The line icon is placed at the text start on the date row.
            lineIcon.setX(positionXText, listStatus);
            lineIcon.setY(dateY, listStatus);
        }

        // Menu of content of 3 dots
        CyPlacementSprite2 menuPlacementSprite = getIconSprite();
        if (menuPlacementSprite != null) {
            CySprite outSide = (CySprite)menuPlacementSprite.getSprite1();
            CySprite inSide = (CySprite)menuPlacementSprite.getSprite2();

            float outSideSize = listStatus._contentMenuSize;
            outSide.setRect(listStatus._contentMenuX, listStatus._contentMenuY, outSideSize, outSideSize);

            // The inner mark is about 12/17 of the outer size, centered
            float inSideSize = 0.7059f * outSideSize;
            // Equal margins centre the inner mark: an outer size of 34 gives an inner size of
            // about 24 with a margin of about 5.
            float inSideFix = (outSideSize - inSideSize) * 0.5f;
            inSide.setRect(listStatus._contentMenuX + inSideFix, listStatus._contentMenuY + inSideFix, inSideSize, inSideSize);
        }

        // Clearing the flag stops this layout from being redone until the flag is set again.
        _thmObject._needsTextPosition = false;
    }

    //
    // Text
    //
    @Override
    public void requestText(CyThumbnailLineStatus lineStatus, boolean isRefreshData) {
        setTextString(lineStatus);

        if (_thmObject != null) {
            _thmObject.requestTextForList(lineStatus, isRefreshData, this);
        }
    }

    @Override
    public boolean shouldFixText() {
        return false;
    }

    @Override
    public boolean needsBookFormatDraw() {
        // The book-format icon needs a text-line icon and a text-load state of 2.
        if (getTextLineIcon() != null) {
            if (getTextLoad() == 2) {
                return true;
            }
        }

        return false;
    }

    //
    // Refresh
    //
    @Override
    public void onRefreshScreenList(CyTextureLoaderForApplication loader,
                                    CyThumbnailLineStatus lineStatus) {
        // The base refresh runs with false as its third argument before the row's own layout.
        super.onRefreshScreen(loader, lineStatus, false);

        boolean isSettedText = false;
        // When the text-load state is non-zero, the text textures are released and requested again
        // after the new rectangle is set.
        if (getTextLoad() != 0) {
            // Save whether the text was already set
            isSettedText = isSettedText();

            // The acquired texture has to be released, so it is discarded
            clearText(loader);

            // Because the PositionX of the natural language text changes when lineNum is changed
            setRect(lineStatus);
            requestText(lineStatus, isSettedText);
        } else {
            setRect(lineStatus);
        }

        // Text positions are refreshed in both branches, always after setRect.
        setTextPosition(lineStatus);
    }
}
