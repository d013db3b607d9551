/*
 * Holds one cover tile in a row that is laid out only along X (getY always returns 0 and setY does
 * nothing), using a placeholder sprite until the cover texture arrives. requestThumbnail builds a
 * CyThumbnailObject lazily, setThumbnail swaps the cover in once it and its text are ready, and
 * setTextString works out the name and date strings before requestText asks for text textures.
 * Placement is kept as a center X plus a half width. setWidth or loadingWidth fill these, and
 * textPosition, setItemMenuButtonPosition, confirmPosition and checkTouchX read them. Tap and
 * selection colors are short values that the code divides by 40, so 10200 becomes 255;
 * animateColor steps them back up to 10200. A pooled shadow object is borrowed and returned
 * through the draw-list hooks.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.Drum.Implements;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.CyDateForThumbnailText;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTagEx;
import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPlacementSprite2;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySpriteProtocol;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.Library.Time.CyInflexibleDateWithoutTimezone;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneConfig;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailLineStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailObject;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailShadowProtocol;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.ThumbnailParts.CyRanking;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.ThumbnailParts.CyThumbnailIconInTextLine;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.ThumbnailParts.Text.CyThumbnailText;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.ThumbnailParts.Text.CyThumbnailTextListWithCount;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListStatus;
import com.ixvano.dmagazine.cyclone.application.ui.CyReleaseBookingQueue;
import com.ixvano.dmagazine.cyclone.application.ui.CyThumbnail;
import com.ixvano.dmagazine.cyclone.common.util.CyString;
import com.ixvano.dmagazine.cyclone.core.product.CyProductInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Most per-tile state lives in _thmObject, which is null until requestThumbnail and is cleared
 * again by cancelRequest, release and onFinalKeepTexture. This is why nearly every method first
 * checks it and falls back to a neutral value.
 */
public class CyDrumThumbnail implements CyThumbnail {
    /**
     * Replaced by resetContent without touching _thmObject, so a thumbnail object built for the
     * old content stays attached until it is cancelled or released.
     */
    protected CyContent _content;
    /**
     * Null means no cover or text request has been made; getThumbnailLoad and getTextLoad report 0
     * in that case.
     */
    protected CyThumbnailObject _thmObject;
    /**
     * Passed to the ranking code (scene.getRankingY and _thmObject.isChangeRanking), so changing
     * it through setIndex can make refreshTextCreate ask for new text.
     */
    public int _index;
    /**
     * The cover sprite. It starts with the placeholder texture, setThumbnail changes it to the
     * loaded cover, and setWidth or loadingWidth give its size.
     */
    protected CySprite _drawPanel;
    /**
     * Backing rectangle that exists only when the scaled cover is narrower than its container (see
     * setWidth). When present, getAreaSprite uses it as the tile's area instead of the panel.
     */
    protected CyPrimitive _drawBack;
    /**
     * Width divided by height of the current texture. setWidth multiplies it by the row height to
     * get the panel width.
     */
    public float _texRate;
    /**
     * Horizontal center of the tile; the left edge is _centerX - _widthHalf and the right edge is
     * _centerX + _widthHalf.
     */
    public double _centerX;
    /**
     * _widthHalfOffset is _widthHalf plus the defaultWidth given to setWidth. confirmPosition
     * turns the difference between the two into the shadow margin.
     */
    public float _widthHalf, _widthHalfOffset;
    /**
     * Null means the string has not been worked out yet, and setBlankTextIfNeeds turns null into
     * an empty string. canRequestTextSkip and refreshTextCreate read both values to decide whether
     * text must be rebuilt.
     */
    protected String _nameText, _dateText;
    /**
     * Icon tint on the times-40 scale. 10200 is the idle value (10200 / 40 = 255), and
     * selectIconColor lowers it so that animateColor can raise it back.
     */
    public short _iconColor;
    /**
     * Tint for the right-up sprite on the same times-40 scale. It is pushed to the sprite through
     * setRightUpRGB and setRightUpAlpha.
     */
    private short _rightUpColor;
    /**
     * Borrowed from the application's pool by createObjectInDrawList and handed back by
     * removeObjectWithoutDrawList. It is null while the tile is not in the draw list.
     */
    protected CyThumbnailShadowProtocol _thumbnailShadow;

    /**
     * Uses the scene's creator texture as the placeholder when the book type is 5 and its loading
     * texture otherwise. It takes the placeholder's aspect ratio as the first _texRate, so a
     * 300×400 placeholder gives 0.75, and it starts both tints at the idle 10200.
     */
    public CyDrumThumbnail(int index, CyThumbnailLineStatus line, CyContent content) {
        CySceneStatus scene = line.getSceneStatus();
        _content = content;
        _thmObject = null;
        _index = index;
        CyTexture loadingTexture;
        if (content.getBookType() == 5) {
            loadingTexture = scene.getCreatorTexture();
        } else {
            loadingTexture = scene.getLoadingTexture();
        }
        _drawPanel = new CySprite(loadingTexture);
        _drawBack = null;
        // The float cast comes before the division. With plain int division a 300×400 texture
        // would give 0 instead of 0.75.
        _texRate = (float) loadingTexture._width / loadingTexture._height;
        _centerX = 0;
        _widthHalfOffset = _widthHalf = 0;
        _nameText = _dateText = null;
        _iconColor = 10200;
        _rightUpColor = 10200;
        _thumbnailShadow = null;
    }

    public boolean isDrumThumbnail() {
        return true;
    }

    public boolean isDummy() {
        return false;
    }

    /**
     * Swaps only the content reference. Cached strings and _thmObject stay as they are until the
     * next refresh or cancel.
     */
    public void resetContent(CyContent content) {
        _content = content;
    }

    public boolean needsStateIcon() {
        return true;
    }

    /**
     * True exactly while no shadow is held, so the caller creates one only once per stay in the
     * draw list.
     */
    public boolean needsCreateObjectInDrawList() {
        return _thumbnailShadow == null;
    }

    /**
     * Borrows a pooled shadow whose alpha is the given alpha times the scene's fade rate.
     */
    public void createObjectInDrawList(CyApplicationViewController application, CyThumbnailLineStatus line, byte alpha) {
        if (_thumbnailShadow == null) {
            // The alpha is masked with 0xFF so a byte such as (byte)200 counts as 200, not -56.
            // With a fade rate of 0.5 the result is 100.
            _thumbnailShadow = application.getRecycleThumbnailShadow((byte) (((alpha & 0xFF) * line.getSceneStatus().getFadeRate())));
        }
    }

    public boolean needsRemoveObjectWithoutDrawList() {
        return _thumbnailShadow != null;
    }

    /**
     * Returns the shadow to the application pool and clears the field, so the next
     * createObjectInDrawList borrows a fresh one rather than reusing this reference.
     */
    public void removeObjectWithoutDrawList(CyApplicationViewController application, CySceneStatus state) {
        if (_thumbnailShadow != null) {
            application.addRecycleThumbnailShadow(_thumbnailShadow);
            _thumbnailShadow = null;
        }
    }

    public int getIndex() {
        return _index;
    }

    public double getY() {
        return 0;
    }

    public void setIndex(int index) {
        _index = index;
    }

    /**
     * Does nothing and returns false until requestThumbnail has built the object. It passes the
     * volume content and needsStateIcon(), which is always true here.
     */
    public boolean createThmIcon(CyThumbnailLineStatus line, boolean self) {
        if (_thmObject != null) {
            return _thmObject.createThmIcon(line,
                    _content.getVolumeContent(), self, needsStateIcon());
        }
        return false;
    }

    /**
     * Builds the thumbnail object only once; later calls do nothing while it exists. In the 2024
     * layout an article line gets a text list of 3 lines and any other line gets 1; otherwise the
     * object's default text setup is used.
     */
    public void requestThumbnail(CyThumbnailLineStatus line) {
        if (_thmObject == null) {
            CySceneStatus scene = line.getSceneStatus();
            if (scene.isLayout2024()) {
                if (line._isArticle) {
                    _thmObject = new CyThumbnailObject(_content, line,
                            new CyThumbnailTextListWithCount(3));
                } else {
                    _thmObject = new CyThumbnailObject(_content, line,
                            new CyThumbnailTextListWithCount(1));
                }
            } else {
                _thmObject = new CyThumbnailObject(_content, line);
            }
            // Runs only when a new object was just built, so the content's thumbnail reference is
            // retained once per object created.
            _content.retainThmReference();
        }
    }

    /**
     * Moves the tile from placeholder to cover. It returns true exactly once per thumbnail object,
     * on the call that sets the load state to 2. Earlier calls return false while the texture or
     * its text is not ready, and later calls return false because the state is already 2.
     */
    public boolean setThumbnail(CyThumbnailLineStatus line) {
        // Book type 100 never gets its cover applied here, whatever the load state is.
        if (_thmObject == null || _content.getBookType() == 100) {
            return false;
        }
        if (_thmObject._thumbnailLoad != 2) {
            CyTexture tex = _thmObject._thumbnailTexture;
            if (tex.isLoaded() == false) {
                return false;
            }
            // shouldFixText is always true in this class, so the cover is not swapped in until the
            // text has also been dealt with by the branches below.
            if (shouldFixText()) {
                // When the object wants a text request sized to the thumbnail, text is requested
                // and set right away so it matches the loaded cover size.
                if (_thmObject.needsThumbnailSizeTextRequest()) {
                    requestText(line, false);
                    setText(line);
                    // The empty branch falls through to apply the cover. It returns false, so the
                    // caller retries later, only when the sized request is no longer needed and
                    // text is set but the text load state is not yet 2.
                    if (_thmObject.needsThumbnailSizeTextRequest()
                            || isSettedText() == false
                            || getTextLoad() == 2) {
                    } else {
                        return false;
                    }
                } else if (isSettedText()) {
                    if (isLoadedText() == false) {
                        return false;
                    }
                    setText(line);
                }
            }

            // A texture can be loaded but not enabled. The placeholder then stays on screen, yet
            // the state below still becomes 2 so the tile is not tried again.
            if (tex.isEnable()) {
                _drawPanel.changeTextureWithUV(tex);
                // Updating the ratio makes the next setWidth size the panel to the real cover's
                // aspect instead of the placeholder's.
                _texRate = tex.getWidthRate();
            }
            _thmObject._thumbnailLoad = 2;
            return true;
        }
        return false;
    }

    public boolean shouldFixText() {
        return true;
    }

    public boolean hasCreatorsTagList() {
        if (_thmObject != null) {
            return _thmObject.hasCreatorsTagList();
        }
        return false;
    }

    /**
     * Returns a new empty list instead of null when no object exists, so callers can iterate
     * without checking.
     */
    public List<CyTagEx> getCreatorsTagList() {
        if (_thmObject != null) {
            return _thmObject.getCreatorsTagList();
        }
        return new ArrayList<>();
    }

    public boolean createRightUpSprite(CyThumbnailLineStatus line) {
        if (_thmObject != null) {
            return _thmObject.createRightUpSprite(line, this);
        }
        return false;
    }

    /**
     * The right-up sprite is drawn only after the cover has been applied (load state 2) and while
     * its select value is not 64.
     */
    public boolean isRightUpDraw() {
        return _thmObject != null
                && _thmObject._rightUpSelect != 64
                && getThumbnailLoad() == 2;
    }

    /**
     * Fills _nameText and _dateText and pushes them into the object's text objects. The branch
     * depends on layout, line kind, Ex flags and text line count. It does nothing without an
     * object or when the object has no text lines. requestText calls it before the object requests
     * text textures.
     */
    public void setTextString(CyThumbnailLineStatus line) {
        if (_thmObject == null) {
            return;
        }
        int textLineCount = _thmObject.getTextLineCount();
        if (textLineCount == 0) {
            return;
        }
        CySceneStatus scene = line.getSceneStatus();
        CyContent content = _content;
        byte type = content.getBookType();

        // Single date line in the 2024 layout for non-article lines, used when the content is not
        // Ex or the object has only one text line.
        if (scene.isLayout2024() && line._isArticle == false
                && (content.isEx() == false || textLineCount == 1)) {
            // A cached date string is reused as is, which skips the date conversion below.
            if (_dateText != null) {
                _thmObject.getNameTextObject().setText(_dateText);
                _thmObject.getCustomDateObject().setStatus(_dateText);
            } else {
                CyDateForThumbnailText dateForThumbnailText = scene
                        .getDateForThumbnailText();
                CyInflexibleDateWithoutTimezone date = content.getSaleStartDate();
                // Home-Ex content takes its name from the content name. A missing sale start date
                // is converted from the product info's sale start time and stored back on the
                // content, so later calls skip the conversion.
                if (content.isHomeEx()) {
                    _nameText = CyString.removeNewLineCode(content.getContentName());
                    if (date == null) {
                        CyProductInfo prod = content.getProductInfo();
                        if (prod != null) {
                            date = dateForThumbnailText.objectToDate(
                                    prod.getSaleStartTime());
                            if (date != null) {//Set Date
                                content.setSaleStartDate(date);
                            }
                        }
                    }
                } else {
                    // Other content takes its name from the main text and its date from the
                    // content start date, again caching the converted date on the content.
                    _nameText = CyString.removeNewLineCode(_content.getTextMain());
                    if (date == null) {
                        date = dateForThumbnailText.objectToDate(content.getStartDate());
                        if (date != null) {
                            content.setSaleStartDate(date);//start date set
                        }
                    }
                }
                String text = dateForThumbnailText.getSaleStartTextForMagazine(content);
                // Book type 4 shows its sub text on the line, while the custom date object still
                // receives the sale-start text computed just above.
                if (content.getBookType() == 4) {
                    _dateText = CyString.removeNewLineCode(_content.getTextSub());
                } else {
                    _dateText = text;
                }
                _thmObject.getCustomDateObject().setStatus(text);

                // Blanking happens before setText, so the text object receives an empty string
                // rather than null.
                setBlankTextIfNeeds();
                _thmObject.getTextObject(0).setText(_dateText);
            }
        } else if (content.isEx() == false
                && textLineCount == 3) {
            // Three-line layout for non-Ex content: the name wraps onto two lines and the date
            // gets one. Nothing is recomputed when a name is cached and the first text object
            // already has text.
            if (_nameText != null && _thmObject.getTextObject(0).getText() != null) {
                return;
            }

            // The width starts from the loading thumbnail width. With a loaded, enabled cover it
            // becomes panel height times the texture's width rate, raised to the minimum area
            // width. For example, height 200 and rate 0.7 give 140, which a minimum of 160 raises
            // to 160.
            float width = (int) scene.getLoadingThmWidth();
            float thmMinWidth = (int) scene.getMinThmAreaWidth();
            if (isLoadedEnableCoverImage()) {
                width = (int) (_drawPanel._h * _thmObject._thumbnailTexture.getWidthRate());
                if (width < thmMinWidth) {
                    width = thmMinWidth;
                }
            }

            _nameText = CyString.removeNewLineCode(_content.getTextMain());
            _dateText = CyString.removeNewLineCode(_content.getTextSub());

            setBlankTextIfNeeds();

            CyTextStatus nameTextStatus = scene.getNameTextStatus();
            ArrayList<String> nameLines = scene.getTextSplit().split(_nameText, width, 2, nameTextStatus);
            _thmObject.getTextObject(0).setTextWithList(nameLines, 0);
            _thmObject.getTextObject(1).setTextWithList(nameLines, 1);
            CyTextStatus dateTextStatus = scene.getDateTextStatus();
            // The date gets one line that is _contentMenuSize narrower than the name, which leaves
            // room for the menu button on that row.
            _thmObject.getTextObject(2).setText(
                    scene.getTextSplit().splitOneLine(_dateText
                            , width - scene._contentMenuSize
                            , dateTextStatus));

        } else if (_nameText != null && _thmObject.getTextObject(0).getText() != null) {
            // Cached strings are pushed back unchanged. The date is pushed only when the object
            // has more than one text line.
            _thmObject.getNameTextObject().setText(_nameText);
            if (textLineCount > 1) {
                _thmObject.getDateTextObject().setText(_dateText);
            }
        } else if (scene.isOtherViewParts()) {
            // Wraps the main text to two lines and uses the first as the name and the second as
            // the date line. The width is reduced by the in-line icon's name offset when such an
            // icon exists.
            CyTextStatus nameTextStatus = scene.getNameTextStatus();
            float width = (int) scene.getLoadingThmWidth();
            float thmMinWidth = (int) scene.getMinThmAreaWidth();
            if (_thmObject != null) {
                if (isLoadedEnableCoverImage()) {
                    width = (int) (_drawPanel._h * _thmObject._thumbnailTexture.getWidthRate());
                    if (width < thmMinWidth) {
                        width = thmMinWidth;
                    }
                }
                CyThumbnailIconInTextLine icon = _thmObject.getTextLineIcon();
                if (icon != null) {
                    icon.setSize(scene);
                    width -= icon.getNameLeftFix(scene);
                }
            }
            // Both are reset before splitting, so a split that returns fewer than two lines leaves
            // the missing ones null; they are blanked just below.
            _nameText = null;
            _dateText = null;
            ArrayList<String> lines = scene.getTextSplit().split(_content.getTextMain(), width, 2, nameTextStatus);
            if (lines.size() > 0) {
                _nameText = lines.get(0);
            }
            if (lines.size() > 1) {
                _dateText = lines.get(1);
            }


            setBlankTextIfNeeds();

            _thmObject.getNameTextObject().setText(_nameText);
            _thmObject.getDateTextObject().setText(_dateText);
        } else {
            // Non-Ex, non-home-Ex content shows its main and sub text.
            String name = null;
            String date = null;
            if (content.isEx() == false && content.isHomeEx() == false) {
                name = _content.getTextMain();
                date = _content.getTextSub();
            } else if (content.isExSeries()) {
                // Ex series content shows its content name over the creators string.
                name = content.getContentName();
                date = _thmObject != null ? _thmObject.getCreatorsStringWithReset() : null;
            } else {
                // Other Ex content depends on the book type. Types 1 and 5 show the tag name with
                // no date, type 0 shows the content name and creators, and any other type leaves
                // both strings null, so they become empty.
                switch (type) {
                    case 1:
                    case 5:
                        CyTag tag = content.getTag();
                        if (tag != null) {
                            name = tag.getNameNotNull();
                        }
                        break;
                    case 0:
                        name = content.getContentName();
                        date = _thmObject != null ? _thmObject.getCreatorsStringWithReset() : null;
                        break;
                }
            }
            _nameText = CyString.removeNewLineCode(name);
            _dateText = CyString.removeNewLineCode(date);

            setBlankTextIfNeeds();
            _thmObject.getNameTextObject().setText(_nameText);
            _thmObject.getDateTextObject().setText(_dateText);
        }
    }

    /**
     * After this call neither string is null. refreshTextCreate later treats an empty name, and
     * for some book types an empty date, as a sign to clear and rebuild.
     */
    public void setBlankTextIfNeeds() {
        if (_nameText == null) {
            _nameText = "";//文字列が生成されていないときはnull//生成されているが、日付がまだnullの時もある
        }
        if (_dateText == null) {
            _dateText = "";
        }
    }

    public String getText1() {
        return _nameText;
    }

    public String getText2() {
        return _dateText;
    }

    /**
     * True only when both strings have been worked out (empty counts). refreshTextCreate asks for
     * a text rebuild whenever this is false.
     */
    public boolean canRequestTextSkip() {
        boolean retval = true;
        if (_nameText == null) {
            retval = false;
        } else if (_dateText == null) {
            retval = false;
        }
        return retval;
    }

    /**
     * When the scene needs split lines for this row, the cached strings are cleared so
     * setTextString recomputes them for the new split. The object then requests text textures and
     * gets this tile as a callback.
     */
    public void requestText(CyThumbnailLineStatus line, boolean self) {
        if (_thmObject != null) {
            CySceneStatus scene = line.getSceneStatus();
            if (scene.needsSplitLine(line)) {
                _nameText = null;
                _dateText = null;
            }
            setTextString(line);//テキストオブジェクト生成とテクスチャリクエスト 2024の場合はここでテキスト決定
            _thmObject.requestText(line, self, this);
        }
    }

    /**
     * Picks the text style by the object's line count. One line uses the date style, or its bold
     * variant when the custom date object is bold. Three lines use the date style for index 2 and
     * the name style otherwise. All other cases, including no object, use the name style for index
     * 0 and the date style for the rest.
     */
    public CyTextStatus getTextStatus(int index, CyThumbnailLineStatus line) {
        if (_thmObject != null) {
            if (_thmObject.getTextLineCount() == 1) {
                if (_thmObject.getCustomDateObject().isBoldText()) {
                    return line.getSceneStatus().getBoldDateTextStatus();
                }
                return line.getSceneStatus().getDateTextStatus();
            }
            if (_thmObject.getTextLineCount() == 3) {
                if (index == 2) {
                    return line.getSceneStatus().getDateTextStatus();
                }
                return line.getSceneStatus().getNameTextStatus();
            }
        }
        if (index == 0) {
            return line.getSceneStatus().getNameTextStatus();
        }
        //date
        return line.getSceneStatus().getDateTextStatus();
    }

    public boolean setText(CyThumbnailLineStatus line) {
        if (_thmObject != null) {
            return _thmObject.setText(line, this);
        }
        return false;
    }

    public void setTextPosition(CyThumbnailLineStatus line) {
    }

    public void setNeedsTextPosition() {
        if (_thmObject != null) {
            _thmObject.setNeedsTextPosition();
        }
    }

    /**
     * Creates the icon sprite pair lazily once text has been set. Custom lists get none,
     * other-view parts get two blank sprites, and any other scene gets the menu back texture plus
     * the icon. Because needsCreateIconWhenText is always true here, the method expects _thmObject
     * to exist.
     */
    public void updateWhenSetText(CyThumbnailLineStatus line) {
        if (needsCreateIconWhenText()) {
            if (_thmObject._iconSprite == null) {
                CySceneStatus scene = line.getSceneStatus();
                if (scene.isCustomList() == false) {
                    if (scene.isOtherViewParts()) {
                        CySprite blank0 = new CySprite(
                                scene.getBlankTexture());
                        CySprite blank = new CySprite(
                                scene.getBlankTexture());
                        _thmObject._iconSprite = new CyPlacementSprite2(blank0, blank);
                    } else {
                        CySprite sub = new CySprite(
                                scene.getItemMenuIconBackTexture());
                        CySprite icon = new CySprite(
                                scene.getIconTexture());
                        _thmObject._iconSprite = new CyPlacementSprite2(sub, icon);
                    }
                }
            }
        }
    }

    /**
     * Applies the icon tint together with the new alpha before the text alpha. The right-up alpha
     * is updated even when no object exists, in which case it does nothing.
     */
    public void setTextAlpha(byte alpha) {
        if (_thmObject != null) {
            setIconColorForSpriteWithAlpha(alpha);
            _thmObject.setTextAlpha(alpha);
        }
        setRightUpAlpha(alpha);
    }

    public void setRightUpAlpha(byte alpha) {
        if (_thmObject != null) {
            _thmObject.setRightUpAlpha(alpha, _rightUpColor);
        }
    }

    /**
     * Draws the backing rectangle first so the panel sits on top of it. Until the cover has been
     * applied (state 2) the panel is handed to addBuffer instead of being drawn directly.
     */
    public void draw(CyGraphicSystem g) {
        g.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
        if (_drawBack != null) {
            g.draw(_drawBack);
        }
        if (getThumbnailLoad() == 2) {
            g.draw(_drawPanel);
        } else {
            g.addBuffer(_drawPanel);
        }
    }

    /**
     * Drawing order is back, panel, text, ranking, menu icon (skipped for blank content),
     * book-format icon, state list, right-up sprite, and finally text color. Text, ranking and
     * icons appear only once the icon sprite exists.
     */
    public void drawWithText(CyGraphicSystem g) {
        g.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
        if (_drawBack != null) {
            g.draw(_drawBack);
        }
        g.draw(_drawPanel);

        if (_thmObject != null) {
            CyPlacementSprite2 icon = getIconSprite();
            if (icon != null) {
                _thmObject.drawText(g);
                // The blend type is set to ONE again after the text is drawn, so the ranking and
                // icons always draw with that mode whatever drawText set.
                g.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
                _thmObject.drawRanking(g);
                if (_content.isBlank() == false) {
                    icon.draw(g);
                }
                if (needsBookFormatDraw()) {
                    _thmObject.drawBookFormatIcon(g);
                }
            }
            _thmObject.drawStateList(g);
            if (isRightUpDraw()) {
                _thmObject.drawRightUpSprite(g);
            }
            if (icon != null) {
                _thmObject.drawTextColor(g);
            }
        }
    }

    /**
     * Pressing sets the object color to 6120 (6120 / 40 = 153, RGB 0x99) and releasing sets it to
     * 10200 (RGB 0xFF). When the color already has the target value the method returns without
     * touching the sprite.
     */
    public void setColor(boolean isDown) {
        if (_thmObject == null) {
            return;
        }
        int color;
        if (isDown) {
            if (_thmObject._color == 6120) {
                return;
            }
            _thmObject._color = 6120;
            color = 0x99;
        } else {
            if (_thmObject._color == 10200) {
                return;
            }
            _thmObject._color = 10200;
            color = 0xFF;
        }

        // The tint is applied only to an applied, enabled cover and is scaled by the panel's
        // alpha. For example, 0x99 with alpha 128 gives 153 × 128 / 255 ≈ 76.8, which the int
        // compound assignment truncates to 76.
        if (getThumbnailLoad() == 2 && _thmObject._thumbnailTexture.isLoadedEnable()) {
            color *= (float) (_drawPanel.getA() & 0xFF) / 0xFF;
            _drawPanel.setRGB((byte) color);
        }
    }

    public void setEditColor() {
    }

    public void setEditPosition(CyPrimitive baseParts, CySprite targetSprite
            , CyListStatus status) {
    }

    /**
     * Moves each tint one step toward 10200 and returns true while anything is still changing. A
     * type of 1 skips the cover tint, 5 skips the right-up tint and 4 skips the icon tint.
     */
    public boolean animateColor(int type, CySceneStatus scene) {
        boolean retval = false;
        if (_thmObject != null && type != 1) {
            if (_thmObject._color != 10200) {
                // From a pressed 6120, steps of 153 reach 10200 after 27 calls, with the last step
                // clamped (4080 / 153 ≈ 26.7).
                _thmObject._color += 153;
                if (_thmObject._color > 10200) {
                    _thmObject._color = 10200;
                }

                if (getThumbnailLoad() == 2
                        && _thmObject._thumbnailTexture.isLoadedEnable()) {
                    // The value is divided by 40 in integer arithmetic before the alpha scaling.
                    // For example, 6273 / 40 = 156, which alpha 255 leaves at 156.
                    _drawPanel.setRGB((byte) ((_thmObject._color / 40
                            * ((float) (_drawPanel.getA() & 0xFF) / 0xFF)
                    )));
                }
                retval = true;
            }
        }


        if (type != 5 && _rightUpColor != 10200) {
            if (scene.isLayout2024()) {
                // The 2024 layout steps by 318, so starting from 0 (set by selectFunctionColor) it
                // reaches 10200 in 33 steps (10200 / 318 ≈ 32.1).
                _rightUpColor += 318;
            } else {
                _rightUpColor += 153;
            }

            if (_rightUpColor > 10200) {
                _rightUpColor = 10200;
            }
            setRightUpRGB();
            retval = true;
        }

        //animate icon
        if (needsDefaultIconSprite() && type != 4) {
            // Returns true at once when the icon sprite took the new tint, without checking
            // retval. If no icon sprite exists, the result falls back to retval.
            if (_iconColor != 10200) {
                _iconColor += addAnimateIconColor(scene);
                if (_iconColor > 10200) {
                    _iconColor = 10200;
                }
                if (setIconColorForSprite()) {
                    return true;
                }
            }
        }

        return retval;
    }

    /**
     * Step size for the icon tint. In the 2024 layout, 188 per call takes 5120 back to 10200 in 28
     * calls (5080 / 188 ≈ 27.02). Otherwise 153 takes 6120 back in 27 calls.
     */
    protected short addAnimateIconColor(CySceneStatus scene) {
        if (scene.isLayout2024()) {
            return 188;
        }
        return 153;
    }

    /**
     * The right-up area can be touched unless its type is 4 and its select value is non-zero.
     * Without an object it cannot be touched.
     */
    public boolean canTouchRightUp() {
        boolean retval = false;
        if (_thmObject != null) {
            retval = (_thmObject._rightUpType != 4 || _thmObject._rightUpSelect == 0);
        }
        return retval;
    }

    public short getColor() {
        if (_thmObject == null) {
            return 10200;
        }
        return _thmObject._color;
    }

    /**
     * Clears the text and, if the cover had been applied, puts the loading placeholder and its
     * ratio back, except for book type 5. It then sets the panel RGB to its alpha value, notifies
     * the scene with the cancel check, finalizes the object through the loader and drops it, so a
     * later requestThumbnail starts from scratch.
     */
    public void cancelRequest(CyTextureLoaderForApplication loader, CySceneStatus scene) {
        clearText(loader);
        if (_thmObject != null) {
            if (_thmObject._thumbnailLoad == 2) {
                if (_content.getBookType() != 5) {
                    _drawPanel.changeTextureWithUV(scene.getLoadingTexture());
                    _texRate = scene._loadingRate;
                }
                _drawPanel.setRGB(_drawPanel.getA());
            }
            scene.refreshWhenThmObject(_content, _thmObject._thmCancelCheck);
            _thmObject.onFinal(loader);
            _thmObject = null;
        }
    }

    /**
     * Dims the icon to 5120 (128 after /40) in the 2024 layout and to 6120 (153) otherwise.
     * animateColor then raises it back to 10200.
     */
    public void selectIconColor(CySceneStatus scene) {
        if (scene.isLayout2024()) {
            _iconColor = 5120;
        } else {
            _iconColor = 6120;
        }
        setIconColorForSprite();
    }

    public void cancelIconColor() {
        _iconColor = 10200;
        setIconColorForSprite();
    }

    /**
     * Pushes _iconColor / 40 to the icon. The 2024 layout sets it as an alpha-blend value and
     * other layouts as a gray RGB. It returns true only when a default icon is wanted and the icon
     * sprite exists, and that sprite is null while there is no object.
     */
    protected boolean setIconColorForSprite() {
        if (needsDefaultIconSprite()) {
            CyPlacementSprite2 icon = getIconSprite();
            if (icon != null) {
                if (_thmObject.isLayout2024()) {
                    icon.setAlphaBlendOne((byte) (_iconColor / 40));
                } else {
                    byte color = (byte) (_iconColor / 40);
                    icon.setRGBOne(color, color, color);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Like setIconColorForSprite but scaled by alpha. In the 2024 layout, idle 255 with alpha 128
     * gives 255 × 128 / 255 = 128; other layouts keep the gray and pass the alpha through.
     */
    protected void setIconColorForSpriteWithAlpha(byte alpha) {
        if (needsDefaultIconSprite()) {
            CyPlacementSprite2 icon = getIconSprite();
            if (icon != null) {
                if (_thmObject.isLayout2024()) {
                    icon.setAlphaBlendOne((byte) ((_iconColor / 40) * ((alpha & 0xFF) / (float) 0xFF)));
                } else {
                    byte color = (byte) (_iconColor / 40);
                    icon.setColorOne(color, color, color, alpha);
                }
            }
        }
    }

    public boolean isSelectEditColorFrom2024UI() {
        return false;
    }

    /**
     * The 2024 layout drops the right-up tint to 0 and other layouts to 6120. The sprite is
     * updated only when the value actually changes.
     */
    public void selectFunctionColor(CySceneStatus scene) {
        short color;
        if (scene.isLayout2024()) {
            color = 0;
        } else {
            color = 6120;
        }
        if (_rightUpColor != color) {
            _rightUpColor = color;
            setRightUpRGB();
        }
    }

    public void cancelFunctionColor() {
        if (_rightUpColor != 10200) {
            _rightUpColor = 10200;
            setRightUpRGB();
        }
    }

    public void setRightUpRGB() {
        if (_thmObject != null) {
            _thmObject.setRightUpRGB(_rightUpColor);
        }
    }

    public void setSubIconColor(boolean tap, int index) {
    }

    /**
     * Resets vertices after a screen change. The shadow is also marked for resizing when refresh
     * is true. Because needsCreateIconWhenText is always true here, the icon sprite is discarded
     * rather than re-textured, and updateWhenSetText rebuilds it from the current scene textures.
     */
    public void onRefreshScreen(CyTextureLoaderForApplication loader
            , CyThumbnailLineStatus line, boolean refresh) {
        _drawPanel.resetVertex();
        if (_thumbnailShadow != null) {
            _thumbnailShadow.resetVertex();
            if (refresh) {
                _thumbnailShadow.setIsReset();
            }
        }

        CySceneStatus scene = line.getSceneStatus();
        CyPlacementSprite2 icon = getIconSprite();
        if (icon != null) {
            if (needsCreateIconWhenText()) {
                if (_thmObject != null) {
                    _thmObject._iconSprite = null;
                }
            } else {
                if (needsDefaultIconSprite()) {
                    CySprite iconSub = (CySprite) icon.getSprite1();
                    iconSub.changeTextureWithUV(scene.getItemMenuIconBackTexture());
                }
                icon.resetVertex();
            }
        }

        if (_thmObject != null) {
            _thmObject.onRefreshScreen(loader, scene);
        }

        if (_drawBack != null) {
            _drawBack.resetVertex();
        }
    }

    public void setRect(CyThumbnailLineStatus line) {
    }

    public void fixWhenAfterRightUp(CyThumbnailLineStatus line) {
    }

    /**
     * Places text sprites, ranking, line icon and menu button from the top offsets. One line goes
     * to textPositionOneLine, two lines place name and date with ranking and line-icon offsets,
     * and three lines stack two name lines over a date line beside the menu button. The two- and
     * three-line paths return early while there is no icon sprite.
     */
    public void textPosition(CyThumbnailLineStatus line, float textTopFix, float dateTopFix
            , float menuTopFix, boolean needsPadding) {
        if (_thmObject == null) {
            return;
        }
        int textLineCount = _thmObject.getTextLineCount();
        if (textLineCount == 1) {
            textPositionOneLine(line, dateTopFix, menuTopFix, needsPadding);
        } else {
            CySceneStatus scene = line.getSceneStatus();
            CyThumbnailIconInTextLine lineIcon = _thmObject.getTextLineIcon();
            if (lineIcon != null) {
                lineIcon.setSize(scene);
            }
            CyPlacementSprite2 icon = getIconSprite();
            if (icon == null) {
                return;
            }
            if (textLineCount == 2) {
                boolean needsDefaultIcon = needsDefaultIconSprite();

                boolean isHalfLine = scene
                        .needsSplitLine(line);
                CyThumbnailText nameText = _thmObject.getNameTextObject()
                        , dateText = _thmObject.getDateTextObject();
                CySprite nameSprite = nameText.mSprite
                        , dateSprite = dateText.mSprite;
                CyTexture nameTexture = nameText.mTexture;
                CyTexture dateTexture = dateText.mTexture;
                CyPrimitive nameColor = nameText.mColor4
                        , dateColor = dateText.mColor4;
                CyRanking ranking = _thmObject._ranking;
                // The name is pushed right by the ranking width plus 0.3 of the ranking height, so
                // 40 + 0.3 × 30 = 49. This happens only when both a name sprite and a ranking
                // exist.
                float rankingX = 0;
                if (nameSprite != null && ranking != null) {
                    rankingX = scene._rankingW + ranking.getHeight() * 0.3f;
                }
                float dateLeftFix = 0;

                boolean isOtherView = scene.isOtherViewParts();

                // A line icon outside other-view parts shifts the date right and aligns the icon
                // with the date row. In other-view parts with in-line-icon text, its name offset
                // replaces the ranking offset and it aligns with the name row.
                if (lineIcon != null) {
                    if (isOtherView == false) {
                        if (dateSprite != null) {
                            dateLeftFix = lineIcon.getDateLeftFix(scene);
                        }
                        lineIcon.setY(dateTopFix, scene);
                    } else {
                        if (_thmObject.mIsCreateTextWithInLineIcon) {
                            if (nameSprite != null) {
                                rankingX = lineIcon.getNameLeftFix(scene);
                            }
                            lineIcon.setY(textTopFix, scene);
                        }
                    }
                }

                // Sizes and Y positions are recomputed only when flagged or when padding is
                // requested. Clearing the flag means later calls only update X, which changes
                // whenever _centerX moves.
                if (_thmObject._needsTextPosition || needsPadding) {
                    _thmObject._needsTextPosition = false;

                    float width;
                    // When a default menu icon is used, its area is taken off the tile width so
                    // text does not run under the button.
                    if (needsDefaultIcon) {
                        width = getAreaWidth() - scene.getItemMenuWidthArea();
                    } else {
                        width = getAreaWidth();
                    }

                    if (nameSprite != null) {
                        float nameWidth = width - rankingX;
                        float w = nameTexture._width;
                        nameSprite.setY(textTopFix);
                        // Text wider than the space is cut by clipping its UV and width. A color
                        // primitive whose width equals the text height is then placed over the cut
                        // edge, except on half lines.
                        if (w > nameWidth) {
                            nameSprite.setUVX2(nameWidth);
                            nameSprite.setWidth(nameWidth);
                            if (isHalfLine == false) {
                                if (nameColor == null) {
                                    nameColor = nameText.createColor4();
                                }
                                nameColor.setY(textTopFix);
                                nameColor.setWidth(nameTexture._height);//テキスト高さ
                            }
                        } else {
                            // Text that fits keeps its full texture width, and a width of 0 on an
                            // existing color primitive makes the X step below skip it.
                            nameSprite.setUVX2(w);
                            nameSprite.setWidth(w);
                            if (nameColor != null) {
                                nameColor.setWidth(0);
                            }
                        }
                    }

                    if (dateSprite != null) {
                        float dateWidth = width - dateLeftFix;
                        float w2 = dateTexture._width;
                        dateSprite.setY(dateTopFix);
                        if (w2 > dateWidth) {
                            dateSprite.setUVX2(dateWidth);
                            dateSprite.setWidth(dateWidth);
                            if (dateColor == null) {
                                dateColor = dateText.createColor4();
                            }
                            dateColor.setY(dateTopFix);
                            dateColor.setWidth(dateTexture._height);//テキスト高さ
                        } else {
                            dateSprite.setUVX2(w2);
                            dateSprite.setWidth(w2);
                            if (dateColor != null) {
                                dateColor.setWidth(0);
                            }
                        }
                    }

                    icon.setY(menuTopFix);

                    if (ranking != null) {
                        ranking.setY(textTopFix + scene.getRankingY(_index), scene);
                    }
                }
                // Runs on every call, because the tile's left edge follows _centerX even when
                // sizes did not change.
                float left = (float) getLeft();
                if (nameSprite != null) {
                    nameSprite.setX(left + rankingX);
                    if (nameColor != null && nameColor._w > 0) {
                        // The color primitive ends up 0.85 × _nameH left of the name's right edge.
                        // For example, x 100, width 200 and _nameH 20 give 283.
                        nameColor.setX(nameSprite._x + nameSprite._w
                                - scene._nameH * 0.85f);
                    }
                }
                if (dateSprite != null) {
                    dateSprite.setX(left + dateLeftFix);
                    if (dateColor != null && dateColor._w > 0) {
                        dateColor.setX(dateSprite._x + dateSprite._w
                                - scene._dateH * 0.85f);
                    }
                }
                setItemMenuButtonPosition(line, dateTopFix);
                if (ranking != null) {
                    ranking.setX(left);
                }
                if (lineIcon != null) {
                    lineIcon.setX(left, scene);
                }
            } else {
                //3行
                float y = 0;
                // For three lines, h is the extended bottom area plus 0.2 of the menu size, and it
                // is the vertical space shared by the two name lines.
                float h = 0;
                float sum = 0;
                h = scene.getExtendBottomArea(line);
                h += scene._contentMenuSize * 0.2f;
                float left = (float) getLeft();
                //top固定
                if (_thmObject._needsTextPosition || needsPadding) {
                    for (int i = 0; i < 2; ++i) {
                        sum += getTextStatus(i, line).getTextHeight();
                    }
                    // The remaining space is split into five margins and the first line starts
                    // three margins below menuTopFix. With h 100 and line heights 20 + 20, the
                    // margin is 12, line one is at top + 36 and line two at top + 68.
                    float margin = (h - sum) / 5.0f;
                    y = menuTopFix;
                    y += margin * 3;
                    for (int i = 0; i < 2; ++i) {
                        CyThumbnailText thumbText = _thmObject.getTextObject(i);
                        CySprite sprite = thumbText.mSprite;
                        CyTexture texture = thumbText.mTexture;
                        if (sprite != null) {
                            sprite.setSize(texture._width, texture._height);
                            sprite.setPosition(left, y);
                            y += texture._height + margin;
                        }
                    }
                } else {
                    // Without a new layout only X follows the tile; the earlier sizes and Y values
                    // are kept.
                    for (int i = 0; i < 2; ++i) {
                        CySprite sprite = _thmObject.getTextObject(i).mSprite;
                        if (sprite != null) {
                            sprite.setX(left);
                        }
                    }
                }
                // The menu button sits below the stacked name lines, at menuTopFix + h.
                setItemMenuButtonPosition(line, menuTopFix + h);
                // The date line is centered vertically in the menu button's row at icon._y +
                // (menuSize - height) / 2. It is clipped to the tile width minus the menu area.
                h = scene._contentMenuSize;
                CyThumbnailText thumbText = _thmObject.getTextObject(2);
                CySprite sprite = thumbText.mSprite;
                CyTexture texture = thumbText.mTexture;
                if (sprite != null) {
                    sprite.setHeight(texture._height);

                    float width = getAreaWidth() - scene.getItemMenuWidthArea();
                    float w = texture._width;
                    sprite.setPosition(left, icon._y + (h - sprite._h) * 0.5f);
                    if (w > width) {
                        sprite.setUVX2(width);
                        sprite.setWidth(width);
                    } else {
                        sprite.setUVX2(w);
                        sprite.setWidth(w);
                    }
                }
            }
        }

    }

    /**
     * Centers the single text line vertically in the menu button's row and positions the custom
     * date's red point against it. Sizes and Y run only when flagged or padded, while X follows
     * the tile's left edge on every call.
     */
    private void textPositionOneLine(CyThumbnailLineStatus line, float topFix, float menuTopFix, boolean needsPadding) {
        CySceneStatus scene = line.getSceneStatus();
        CyPlacementSprite2 icon = getIconSprite();
        if (icon != null) {
            // With one line the count is at most 2, so this sets only the icon's inner rects; the
            // icon's Y comes from menuTopFix below.
            setItemMenuButtonPosition(line, topFix);
            CyThumbnailText textObject = _thmObject.getNameTextObject();
            CySprite textSprite = textObject.mSprite;
            CyTexture textTexture = textObject.mTexture;

            if (_thmObject._needsTextPosition || needsPadding) {
                _thmObject._needsTextPosition = false;

                icon.setY(menuTopFix);
                float textHeight = textTexture._height;
                float y;

                float h = scene._contentMenuSize;
                // For example, icon y 300, _contentMenuY 10, menu size 44 and text height 20 give
                // 300 + 10 + 12 = 322.
                y = icon._y + scene._contentMenuY + (h - textHeight) * 0.5f;

                if (textSprite != null) {
                    textSprite.setY(y);
                    textSprite.setWidth(textTexture._width);
                    _thmObject.getCustomDateObject()
                            .setDateRedPointSizeWithCreateWithNameH(
                                    scene, scene._nameH);
                    _thmObject.getCustomDateObject().setDateRedPointY(scene, textSprite);
                }
            }

            //x固定
            float left = (float) getLeft();
            if (textSprite != null) {
                textSprite.setX(left);

                _thmObject.getCustomDateObject().setDateRedPointX(scene, textSprite);
            }
        }
    }

    /**
     * Lays the menu button out as a square of _contentMenuSize and right-aligns it so that its
     * right edge meets the tile's right edge (_centerX + _widthHalf). The icon inside is 0.7059 of
     * the square and centered in it.
     */
    private void setItemMenuButtonPosition(CyThumbnailLineStatus line, float topFix) {
        CyPlacementSprite2 icon = getIconSprite();
        if (icon != null) {
            CySceneStatus scene = line.getSceneStatus();

            //設定ボタンの位置
            float w = scene._contentMenuSize;
            float h = w;
            float y = scene._contentMenuY;

            // Up to two lines, the back square is offset inside the icon by _contentMenuY. For
            // three lines the icon itself moves to topFix + _contentMenuY and the inner offset
            // becomes 0.
            if (_thmObject.getTextLineCount() <= 2) {
                y += 0;
            } else {
                //3行の場合のみ切り出し位置 y+このtopParts位置
                icon.setY(topFix + y);
                y = 0;
            }
            //背景はtop参照
            CySpriteProtocol sub = icon.getSprite1();
            sub.setRect(0, y, w, h);

            CySpriteProtocol main = icon.getSprite2();
            // With a size of 34 the icon is 24.0 and its inset is 5.0 on each side.
            float renderSize = w * 0.7059f;
            float size = (w - renderSize) * 0.5f;
            main.setRect(size, y + size, renderSize, renderSize);

            //右基準
            icon.setX((float) (_centerX + _widthHalf - scene._contentMenuSize));

        }
    }

    /**
     * refreshTextCreate may clear the cached strings first. The text textures are then released
     * through the loader, and the icon sprite is dropped with them because needsCreateIconWhenText
     * is true here.
     */
    public void clearText(CyTextureLoaderForApplication loader) {
        refreshTextCreate();//ここでnameTextをclear
        if (_thmObject != null) {
            _thmObject.clearText(loader);
            if (needsCreateIconWhenText()) {
                //非選択のアイコンはnameTextと同じタイミングで削除
                _thmObject._iconSprite = null;
            }
        }
    }

    public boolean needsCreateIconWhenText() {
        return true;
    }

    /**
     * Books the object's text release on the queue first, then runs the normal clearText, which
     * also clears through the loader.
     */
    public void clearTextBooking(CyReleaseBookingQueue queue, CyTextureLoaderForApplication loader) {
        if (_thmObject != null) {
            _thmObject.clearTextBooking(queue);
        }
        clearText(loader);
    }

    public void setY(double value) {
    }

    public boolean isSubFunctionRequest() {
        boolean retval = false;
        if (_thmObject != null) {
            retval = _thmObject.isSubFunctionRequest();
        }
        return retval;
    }

    public void setIsReset() {
        if (_thumbnailShadow != null) {
            _thumbnailShadow.setIsReset();
        }
    }

    /**
     * Centers the panel and backing rectangle on _centerX. When the shadow is flagged for reset,
     * it resizes the shadow, state sprites and right-up sprite from the area sprite. It then
     * attaches the shadow to the backing rectangle if present, otherwise to the panel, and always
     * places the right-up and state sprites.
     */
    public void confirmPosition(ArrayList<CySpriteProtocol> textureArray, CyThumbnailLineStatus line) {
        _drawPanel.setX((float) (_centerX - _drawPanel._w * 0.5f));
        if (_drawBack != null) {
            _drawBack.setX((float) (_centerX - _drawBack._w * 0.5f));
        }
        if (_thumbnailShadow != null) {
            if (_thumbnailShadow.isReset()) {
                // The shadow margin is 0.48 of the gap between the offset half width and the half
                // width. For example, a defaultWidth of 10 gives 4.8.
                _thumbnailShadow.setSize(getAreaSprite(), (_widthHalfOffset - _widthHalf) * 0.48f);
                confirmStateSize(line);
                confirmRightUpSize(line);
            }
            // A null array skips handing shadow textures to the caller, but sizing and positioning
            // still happen.
            if (textureArray != null) {
                _thumbnailShadow.addArray(textureArray);
            }
            if (_drawBack == null) {
                _thumbnailShadow.setPosition(_drawPanel);
            } else {
                _thumbnailShadow.setPosition(_drawBack);
            }
        }
        confirmRightUpPosition(line);
        confirmStatePosition(line);
    }

    /**
     * Sizes the right-up back as a square of _selectSize × _heightRate. Its x of -w makes the
     * right edge sit on the anchor that confirmRightUpPosition sets.
     */
    public void confirmRightUpSize(CyThumbnailLineStatus line) {
        if (_thmObject != null) {
            CyPlacementSprite2 rightUp = _thmObject._rightUpSprite;
            if (rightUp != null) {
                CySceneStatus scene = line.getSceneStatus();
                CySprite back = (CySprite) rightUp.getSprite1();
                float w = scene._selectSize * line._heightRate;

                back.setX(-w);//右上基準
                back.setSize(w, w);
                CySprite main = (CySprite) rightUp.getSprite2();
                CyTexture mainTexture = main.getTexture();
                // The main icon is 0.545 of the square tall, with its width taken from the texture
                // aspect. It is placed two thirds of the horizontal slack from the left and one
                // third of the vertical slack from the top. With w 40 and a square texture, size
                // 21.8 gives x ≈ -27.87 and y ≈ 6.07.
                float mainH = 0.545f * w;
                float mainW = (float) mainTexture._width / mainTexture._height * mainH;
                main.setRect(
                        (back._w - mainW) * (2 / 3f) - back._w,
                        (back._h - mainH) * (1 / 3f),
                        mainW, mainH);

                // The function cover takes exactly the back square's size and offset.
                CySprite functionCover = _thmObject.mFunctionCover;
                if (functionCover != null) {
                    functionCover.setRect(
                            (rightUp._x + ((CySprite) rightUp.getSprite1())._x),
                            (rightUp._y + ((CySprite) rightUp.getSprite1())._y),
                            w,
                            w);
                }
            }
        }
    }

    public void confirmRightUpPosition(CyThumbnailLineStatus line) {
        if (_thmObject != null) {

            CyPlacementSprite2 rightUp = _thmObject._rightUpSprite;
            if (rightUp != null) {
                CyPrimitive base = getAreaSprite();
                // Anchors the right-up sprite at the area sprite's top-right corner, using the
                // backing rectangle when one exists.
                rightUp.setPosition(base._x + base._w, base._y);
                CySprite functionCover = _thmObject.mFunctionCover;
                if (functionCover != null) {
                    functionCover.setPosition(
                            (rightUp._x + ((CySprite) rightUp.getSprite1())._x),
                            (rightUp._y + ((CySprite) rightUp.getSprite1())._y));
                }
            }
        }
    }

    public void confirmStateSize(CyThumbnailLineStatus line) {
        if (_thmObject != null) {
            _thmObject.setStateSpriteSize(line, getAreaSprite());
        }
    }

    public void confirmStatePosition(CyThumbnailLineStatus line) {
        if (_thmObject != null) {
            _thmObject.confirmStatePosition(line, getAreaSprite());
        }
    }

    public boolean isRequest() {
        return (_thmObject != null);
    }

    public boolean setNeedsCancelRequest() {
        if (_thmObject == null) {
            return false;
        }
        return _thmObject.setNeedsCancelRequest();
    }

    public boolean needsCancelRequest() {
        boolean retval = false;
        if (_thmObject != null) {
            retval = _thmObject._needsCancelRequest;
        }
        return retval;
    }

    public CyContent getContent() {
        return _content;
    }

    public CyCancelCheck getThmCancelCheck() {
        if (_thmObject == null) {
            return null;
        }
        return _thmObject._thmCancelCheck;
    }

    public boolean getNeedsRequestTextForPinch() {
        boolean retval = false;
        if (_thmObject != null) {
            retval = _thmObject._needsRequestTextForPinch;
        }
        return retval;
    }

    public boolean isCreateThmObject() {
        return (_thmObject != null);
    }

    /**
     * True while no object exists, so a tile that was never requested or was cancelled always asks
     * for a request.
     */
    public boolean needsRequestThumbnail() {
        if (_thmObject == null) {
            return true;
        }
        return _thmObject.needsRequestThumbnail();
    }

    public boolean isLoadedText() {
        if (_thmObject == null) {
            return false;
        }
        return _thmObject.isLoadedText();
    }

    /**
     * Home-Ex content always loses its cached strings here. It reports a needed rebuild when the
     * cover loaded but is not enabled, or when a type-1 texture belongs to a different segment
     * number than the content now has.
     */
    public boolean refreshThmCreate() {
        if (_content.isHomeEx()) {
            _nameText = null;
            _dateText = null;
        }
        if (_thmObject != null) {
            boolean retval;
            CyTexture tex = _thmObject._thumbnailTexture;
            if (tex.isLoaded() && tex.isEnable() == false) {
                retval = true;
            } else {
                // Texture type 1 is cast to the content texture protocol to read its segment
                // number. Any other type that is not in the loaded-but-disabled case returns
                // false.
                retval = tex.getType() == 1
                        && ((CyTexture.CyContentTextureProtocol) tex).getSegmentNo().equals(_content.getSegmentNo()) == false;
            }
            return retval;
        }
        return false;
    }

    /**
     * Clears both strings and returns true when the name is empty, or for book types 0, 2 and 4
     * also when the date is empty. Otherwise it returns true when the ranking for this index
     * changed or either string is still null.
     */
    public boolean refreshTextCreate() {
        boolean needsClear = _nameText != null && _nameText.length() == 0;
        switch (_content.getBookType()) {
            case 0:
            case 2:
            case 4:
                // This is the last case in the switch, so the missing break changes nothing.
                needsClear = needsClear || _dateText != null && _dateText.length() == 0;
        }
        if (needsClear) {
            _nameText = null;
            _dateText = null;
            return true;
        }
        boolean needsChangeRanking = _thmObject != null &&
                _thmObject.isChangeRanking(_index);
        return needsChangeRanking || canRequestTextSkip() == false;
    }

    /**
     * 0 without an object. setThumbnail sets 2 once the cover is applied, and isThumbnailComplete
     * treats 1 as still loading.
     */
    public byte getThumbnailLoad() {
        if (_thmObject == null) {
            return 0;
        }
        return _thmObject._thumbnailLoad;
    }

    public byte getTextLoad() {
        if (_thmObject == null) {
            return 0;
        }
        return _thmObject._textLoad;
    }

    public boolean isSettedText() {
        boolean retval = false;
        if (_thmObject != null) {
            retval = _thmObject._isSettedText;
        }
        return retval;
    }

    /**
     * Also checks the texture for null, so callers can use it before any texture is set.
     */
    protected boolean isLoadedEnableCoverImage() {
        return _thmObject != null && _thmObject._thumbnailTexture != null
                && _thmObject._thumbnailTexture.isLoaded()
                && _thmObject._thumbnailTexture.isEnable();
    }

    public boolean getNeedsTextPosition() {
        boolean retval = false;
        if (_thmObject != null) {
            retval = _thmObject._needsTextPosition;
        }
        return retval;
    }

    public boolean getNeedsTextPositionWithIconSprite() {
        return _thmObject != null && _thmObject._needsTextPosition
                && getIconSprite() != null;
    }

    /**
     * True without an object, though callers still find no icon sprite in that case, so no tint is
     * applied.
     */
    public boolean needsDefaultIconSprite() {
        if (_thmObject != null) {
            return _thmObject.needsDefaultIconSprite();
        }
        return true;
    }

    public void startSubFunctionRequest() {
        if (_thmObject != null) {
            _thmObject.startSubFunctionRequest();
        }
    }

    /**
     * For example, a center of 500 with a half width of 80 gives a left edge of 420 and a right
     * edge of 580.
     */
    public double getLeft() {
        return _centerX - _widthHalf;
    }

    public double getRight() {
        return _centerX + _widthHalf;
    }

    public boolean shouldRequestTextFromInLineIcon() {
        if (_thmObject == null) {
            return false;
        }
        return _thmObject.shouldRequestTextFromInLineIcon();
    }

    public double getCenterX() {
        return _centerX;
    }

    /**
     * The backing rectangle counts as the tile's area when present, because it is wider than a
     * narrow cover.
     */
    public CyPrimitive getAreaSprite() {
        return _drawBack == null ? _drawPanel : _drawBack;
    }

    public CyPlacementSprite2 getIconSprite() {
        if (_thmObject != null) {
            return _thmObject._iconSprite;
        }
        return null;
    }

    public float getWidthHalf() {
        return _widthHalf;
    }

    public CyThumbnailIconInTextLine getTextLineIcon() {
        return _thmObject != null ? _thmObject.getTextLineIcon() : null;
    }

    /**
     * Book-format icons are drawn only when both an in-line icon and the menu icon exist.
     */
    public boolean needsBookFormatDraw() {
        return getTextLineIcon() != null && getIconSprite() != null;
    }

    public float getListAreaHeight(CyListStatus list) {
        return list._listPanelHeight;
    }

    public void addShadowBuffer(CyGraphicSystem g) {
        if (_thumbnailShadow != null) {
            _thumbnailShadow.addBuffer(g);
        }
    }

    public void onRefreshScreenList(CyTextureLoaderForApplication textureLoader
            , CyThumbnailLineStatus line) {
        onRefreshScreen(textureLoader, line, false);
    }

    public boolean changeIconSprite(CyListStatus list) {
        return false;
    }

    public boolean changeIconSprite(CyListStatus list, boolean isEdit) {
        return false;
    }

    private float getAreaWidth() {
        return _widthHalf * 2;
    }

    public void setCenterX(double value) {
        _centerX = value;
    }

    public void addCenterX(double value) {
        _centerX += value;
    }

    /**
     * Both bounds are strict, so a touch exactly on an edge does not count. With edges 420 and
     * 580, an x of 420 returns false.
     */
    public boolean checkTouchX(float touchX) {
        double leftPosition = _centerX - _widthHalf
                , rightPosition = _centerX + _widthHalf;
        if (touchX > leftPosition && touchX < rightPosition) {
            return true;
        }
        return false;
    }

    /**
     * Applies alpha to shadow, panel and backing rectangle. An applied, enabled cover also scales
     * its RGB by the object's color and alpha. New-book content uses half alpha, while
     * placeholders and disabled covers only get an alpha-blend value.
     */
    public void setAlpha(byte alpha) {
        if (_thumbnailShadow != null) {
            _thumbnailShadow.setAlpha(alpha);
        }
        if (getThumbnailLoad() == 2) {
            if (_thmObject._thumbnailTexture.isLoadedEnable()) {
                // For new books the gray is color / 40 × alpha / 510 and the alpha is halved. With
                // color 10200 and alpha 200 both become 100.
                if (_content.isNewBook()) {
                    float _color = _thmObject._color / 40;
                    float colorAlpha = (alpha & 0xFF);
                    byte newAlpha = (byte) (_color * (colorAlpha / 510.0f));
                    byte newAlphaEx = (byte) (colorAlpha * 0.5f);
                    _drawPanel.setColor(newAlpha, newAlpha, newAlpha, newAlphaEx);
                } else {
                    // Otherwise the gray is color / 40 × alpha / 255, so 10200 with alpha 200
                    // gives 200. The integer /40 happens first.
                    byte newAlpha = (byte) (_thmObject._color / 40 * ((float) (alpha & 0xFF) / 255.f));
                    _drawPanel.setColor(newAlpha, newAlpha, newAlpha, alpha);
                }
            } else {
                if (_content.isNewBook()) {
                    _drawPanel.setAlphaBlendOne((byte) ((float) (alpha & 0xFF) * 0.5f));
                } else {
                    _drawPanel.setAlphaBlendOne(alpha);
                }
            }
        } else {
            if (_content.isNewBook()) {
                _drawPanel.setAlphaBlendOne((byte) ((float) (alpha & 0xFF) * 0.5f));
            } else {
                _drawPanel.setAlphaBlendOne(alpha);
            }
        }
        if (_drawBack != null) {
            _drawBack.setAlpha(alpha);
            // The backing gray 0xF2 (242) follows alpha, so alpha 200 gives 242 × 200 / 255 ≈
            // 189.8, which is cast to 189.
            _drawBack.setRGB((byte) (0xf2 * ((float) (alpha & 0xFF) / 255.0f)));
        }
    }

    /**
     * Jumps every tint straight to its idle value without stepping through animateColor.
     */
    public void resetAnimationColor() {
        setColor(false);//tap cancel
        cancelIconColor();
        cancelFunctionColor();
    }

    /**
     * True when no object exists or the load state is 0. False while the cover is loading (state
     * 1), or when it is applied (state 2) but the text load has not reached 2.
     */
    public boolean isThumbnailComplete() {
        if (_thmObject == null) {
            return true;
        } else if (getThumbnailLoad() == 1) {
            return false;
        } else if (getThumbnailLoad() == 2
                && getTextLoad() != 2) {
            return false;
        } else {
            return true;
        }
    }

    public boolean needsCreateFileSizeText() {
        return false;
    }

    /**
     * Consumes a one-shot flag: it returns true once and then false until the object sets the flag
     * again.
     */
    public boolean needsContentStatusRequestWithReset() {
        if (_thmObject == null) {
            return false;
        } else if (_thmObject._needsContentStatusRequest) {
            _thmObject._needsContentStatusRequest = false;
            return true;
        }
        return false;
    }

    public void resetTextureWhenPinchChange(CyThumbnailLineStatus line) {
    }

    /**
     * Sizes the panel for placeholder display, drops any backing rectangle, marks the shadow for
     * resizing and asks for text to be laid out again.
     */
    public void loadingWidth(float width, float height, float widthHalf
            , float widthHalfOffset) {
        _drawPanel.setSize(width, height);
        _widthHalf = widthHalf;
        _widthHalfOffset = widthHalfOffset;
        _drawBack = null;
        if (_thumbnailShadow != null) {
            _thumbnailShadow.setIsReset();
        }
        if (_thmObject != null) {
            _thmObject._needsTextPosition = true;
        }
    }

    /**
     * The panel width is _texRate × height. A narrower panel gets a light gray backing rectangle
     * at container width, created once with RGB 0xF2. A wider panel sets the container width
     * itself and drops the backing rectangle.
     */
    public void setWidth(float height, float width, float defaultWidth) {
        float containerWidth = width;
        float calcWidth = _texRate * height;//original image width
        _drawPanel.setSize(calcWidth, height);
        // For example, a rate of 0.7 and height 200 give 140. A container of 160 then keeps the
        // backing rectangle and a half width of 80, while a container of 120 leads to a half width
        // of 70.
        if (calcWidth < containerWidth) {//画像の方が縮まれ
            if (_drawBack == null) {
                _drawBack = new CyPrimitive();
                _drawBack.setRGB((byte) 0xf2);
            }
            _drawBack.setSize(containerWidth, height);

        } else {
            containerWidth = calcWidth;
            _drawBack = null;
        }
        _widthHalf = containerWidth * 0.5f;
        // The half width plus defaultWidth is kept for the shadow margin that confirmPosition
        // computes.
        _widthHalfOffset = _widthHalf + defaultWidth;
        if (_thumbnailShadow != null) {
            _thumbnailShadow.setIsReset();
        }
        if (_thmObject != null) {
            _thmObject._needsTextPosition = true;
        }
    }

    public float getThmHeight() {
        return _drawPanel._h;
    }

    //cart
    public boolean createCartSprite(CyThumbnailLineStatus line) {
        return false;
    }

    public CyPrimitive getDrawPanelForEdit() {
        return _drawPanel;
    }

    public CyPrimitive getDrawBackForEdit() {
        return _drawBack;
    }

    public CyThumbnailObject getThmObjectForEdit() {
        return _thmObject;
    }

    /**
     * Falls back to 255 without a shadow. The mask keeps the result between 0 and 255.
     */
    public int getAlphaIntFromShadowObject() {
        int retval = 255;
        if (_thumbnailShadow != null) {
            retval = _thumbnailShadow.getAlpha() & 0xFF;
        }
        return retval;
    }

    public byte checkTouchType(float x, float y, int beforeTouchType, CySceneStatus scene) {
        return CySceneConfig.CY_TOUCHVIEWTYPE_NON;
    }

    public byte getIsEditTouch() {
        return 64;
    }

    /**
     * Like cancelRequest, but it notifies the interactor instead of the scene and does not put the
     * placeholder back on the panel.
     */
    public void release(CyTextureLoaderForApplication loader
            , CyApplicationViewInteractor interactor) {
        clearText(loader);
        if (_thmObject != null) {
            interactor.refreshWhenThmObject(_content, _thmObject._thmCancelCheck);
            _thmObject.onFinal(loader);
            _thmObject = null;
        }
    }

    /**
     * Drops the object without clearing text and lets the object keep its texture through
     * onFinalKeepTexture.
     */
    public void onFinalKeepTexture(CyApplicationViewInteractor interactor) {
        if (_thmObject != null) {
            interactor.refreshWhenThmObject(_content, _thmObject._thmCancelCheck);
            _thmObject.onFinalKeepTexture();
            _thmObject = null;
        }
    }

    /**
     * Notifies the interactor, then releases only the object's text, directly through the loader
     * or booked on the queue when one is given. The object, cached strings and icon sprite all
     * stay in place.
     */
    public void beforeGLReAttach(CyTextureLoaderForApplication loader
            , CyApplicationViewInteractor interactor
            , CyReleaseBookingQueue queue) {
        if (_thmObject != null) {
            interactor.refreshWhenThmObject(_content, _thmObject._thmCancelCheck);
            if (queue == null) {
                _thmObject.clearText(loader);
            } else {
                _thmObject.clearTextBooking(queue);
            }
        }
    }
}
