/*
 * Extends the texture-less scene status so that it also owns the textures that a scene's
 * thumbnails draw: the loading image, menu icons, ranking badges, state and book-format labels,
 * red date dots and selection circles. All of them are made through the context's texture loader.
 * The constructor loads the fixed textures and creates three caches. refreshCommonTexture rebuilds
 * the size-dependent textures and text offsets, and the fields it sets stay null until it runs.
 * Textures made on demand are kept in maps keyed by resource name or label text, so repeated
 * requests share one texture until release() or a refresh frees them.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.Implements;

import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Loader.CyCircleStatus;
import com.ixvano.dmagazine.cyclone.Library.Loader.CyRoundRectStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.application.scene.CySceneIndexValue;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

import java.util.HashMap;
import java.util.Set;

public class CySceneStatus extends CySceneStatusWithoutTexture {
    /**
     * When the context supplies no texture loader, the loading texture, its aspect rate and the
     * icon texture are left unset, but the three caches are still created.
     */
    public CySceneStatus(CyNodeContext iContext,
                         CyApplicationViewInteractor iViewInteractor,
                         CySceneIndexValue iSceneIndex) {
        super(iContext, iViewInteractor, iSceneIndex);
        _textureLoader = iContext.mTextureLoader;
        mFunctionBackTextureDefault = null;
        mFunctionBackTextureWhite = null;
        if (_textureLoader != null) {
            _loadingTexture = _textureLoader.loadTextureFromResource("dmagazine_loading_r");
            _creatorTexture = null;
            // The aspect rate is width over height. For example, a 200x100 loading image gives
            // 2.0.
            _loadingRate = _loadingTexture._width / (float)_loadingTexture._height;
        }
        mResourceTextureDictionary = new HashMap<String, CyTexture>();
        _stateTextTextureDictionary = new HashMap<String, CyTexture>();
        _bookFormatTextTextureDictionary = new HashMap<String, CyTexture>();
        if (_textureLoader != null) {
            // The icon depends on the view. Other view parts get a blank texture. The 2024 layout
            // uses the white icon on recommend scenes and the port icon on all other scenes. The
            // older layout uses the plain icon.
            if (isOtherViewParts() == false) {
                if (mIsLayout2024) {
                    if (_sceneIndex.isRecommend()) {
                        _iconTexture = loadTextureFromPath("contentmenu_button_white");
                    } else {
                        _iconTexture = loadTextureFromPath("contentmenu_button_port");
                    }
                } else {
                    _iconTexture = loadTextureFromPath("contentmenu_button");
                }
            } else {
                _iconTexture = getBlankTexture();
            }
        }
    }
    /**
     * Recomputes the textures and vertical offsets that depend on the current font sizes and
     * layout. Cached state and book-format label textures are freed here, so they are rebuilt at
     * the new size on their next request.
     */
    protected void refreshCommonTexture() {
        CyTextStatus tStatus = _nameTextStatus;
        // Thumbnail type 2 skips the ranking metrics entirely, so the ranking fields keep whatever
        // values they had before.
        if (getThumbnailTypeNumber() != 2) {
            // The badge width is 1.72733 times the name font size, and the ranking number uses
            // half that width as its font size.
            _rankingW = _nameTextStatus.getFontSize() * 1.72733f;
            _rankingStatus = new CyTextStatus(_rankingW * 0.5f);
            if (_sceneIndex.isRanking()) {
                _rankingStatus.setCalcData();
                _rankingTextHeight = _rankingStatus.getTextHeight();
                CyTextStatus nStatus = _rankingStatus;
                CyTexture ranking1 = getRankingIconTexture(1);
                CyTexture ranking4 = getRankingIconTexture(4);
                // The gap between ascender and cap height is subtracted so that the top of the
                // capital letters, not the ascender line, is what gets aligned.
                float spcH = nStatus.ascender - nStatus.capHeight;
                // Badge heights follow each icon's aspect ratio. A width of 34.5 on a 100x150 icon
                // gives 51.75.
                float height1 = _rankingW * (ranking1._height / (float)ranking1._width);
                float height4 = _rankingW * (ranking4._height / (float)ranking4._width);
                _ranking1TextY = height1 * 0.3333334f - spcH;
                // Centres the text in the badge with 0.5 * (box - (textHeight - spcH + descender))
                // - spcH. With box 40, text height 20, spcH 4 and descender 2, this gives 0.5 *
                // (40 - 18) - 4 = 7.
                _ranking4TextY = 0.5f * (height4 - (_rankingStatus.getTextHeight() - spcH + nStatus.descender)) - spcH;
                spcH = tStatus.ascender - tStatus.capHeight;
                // Rank 1 badges are shifted up by a third of their height. What remains of the
                // badge is then centred against the name line, using the name font's own cap gap.
                _ranking1Y = -0.333334f * height1 + 0.5f * (height1 - 0.333334f * height1 - (_nameH + _nameTextStatus.descender - spcH)) + spcH;
                _ranking4Y = 0.5f * (-height4 + (_nameH + _nameTextStatus.descender - spcH)) + spcH;
            } else {
                _ranking1TextY = 0;
                _ranking4TextY = 0;
                _rankingTextHeight = 0;
                _ranking1Y = 0;
                _ranking4Y = 0;
            }
        }
        // The function back textures are rebuilt before the icon circles. getFunctionBackTexture
        // falls back to the gray icon circle when no function back texture exists.
        createFunctionBackTexture();
        if (isOtherViewParts() == false) {
            if (mIsLayout2024) {
                // In the 2024 layout the gray icon circle is blank. The white sub-icon backs are
                // round rects of width 2r + 4 and height 2r. With r = 10 that is 24x20, and the
                // 90% copy is 22x18 with radius 9.
                mGrayCircleTextureForIcon = _textureLoader.getBlankTexture();
                float wr = getMyPageSubButtonGrayRadius();
                CyRoundRectStatus wStatus = new CyRoundRectStatus(wr * 2 + 4, wr * 2, wr);
                mWhiteCircleTextureForSubIcon = _textureLoader.loadTextureFromRoundRect(wStatus, mWhiteCircleTextureForSubIcon);
                float wr2 = wr * 0.9f;
                CyRoundRectStatus wStatus2 = new CyRoundRectStatus(wr2 * 2 + 4, wr2 * 2, wr2);
                mWhiteCircleTextureForSubIcon90 = _textureLoader.loadTextureFromRoundRect(wStatus2, mWhiteCircleTextureForSubIcon90);
            } else {
                // The older layout draws a solid circle of the content-menu size and leaves both
                // white sub-icon backs blank.
                CyCircleStatus cStatus = new CyCircleStatus(_contentMenuSize, _contentMenuSize, (byte) 0xF2, (byte) 0xF2, (byte) 0xF2, (byte) 0xFF);
                mGrayCircleTextureForIcon = _textureLoader.loadTextureFromCircle(cStatus, mGrayCircleTextureForIcon);
                mWhiteCircleTextureForSubIcon = _textureLoader.getBlankTexture();
                mWhiteCircleTextureForSubIcon90 = _textureLoader.getBlankTexture();
            }
        }
        if (mIsLayout2024) {
            float dateRedPointSize = getDateRedPointTextureSize();
            // The red date dot exists only in the 2024 layout. In the other layouts it is null, so
            // callers must check for null.
            CyCircleStatus dateRedPointStatus = new CyCircleStatus(dateRedPointSize, dateRedPointSize, (byte) -1, (byte) 0, (byte) 0, (byte) -1);
            mDateRedPointTexture = _textureLoader.loadTextureFromCircle(dateRedPointStatus, mDateRedPointTexture);
        } else {
            mDateRedPointTexture = null;
        }
        releaseTextureDictionary(_stateTextTextureDictionary);
        // The state label back is a round rect of width 2 * radius + 4 and the full label height.
        // The label text font size is 60% of that height.
        CyRoundRectStatus status = new CyRoundRectStatus(_stateBackRadius * 2 + 4, _stateBackHeight, _stateBackRadius);
        _stateBackTexture = _textureLoader.loadTextureFromRoundRect(status, _stateBackTexture);
        CyTextStatus textStatus = new CyTextStatus(_stateBackHeight * 0.6f);
        textStatus.setCalcData();
        _stateTextHeight = textStatus.getTextHeight();
        float spcH = textStatus.ascender - textStatus.capHeight;
        _stateTextFixY = 0.5f * (_stateBackHeight - (_stateTextHeight - spcH + textStatus.descender)) - spcH;
        releaseTextureDictionary(_bookFormatTextTextureDictionary);
        status = new CyRoundRectStatus(_bookFormatIconRadius * 2 + 4, _bookFormatIconHeight, _bookFormatIconRadius);
        _bookFormatIconTexture = _textureLoader.loadTextureFromRoundRect(status, _bookFormatIconTexture);
        // This text status is sized from the icon height before that height is replaced on the
        // next line by the loaded texture's real height.
        textStatus = new CyTextStatus(_bookFormatIconHeight * 0.6f);
        textStatus.setCalcData();
        _bookFormatIconHeight = _bookFormatIconTexture._height;
        // The radius is reset to 10% of the new height. The texture just loaded used the old
        // radius, so the new value only takes effect on the next refresh.
        _bookFormatIconRadius = _bookFormatIconHeight * 0.1f;
        _bookFormatTextHeight = textStatus.getTextHeight();
        // The book-format icon is aligned against the name line for other view parts and against
        // the date line otherwise. The centred offset is negated to turn it into an upward shift.
        if (isOtherViewParts()) {
            float tmpH = _nameTextStatus.ascender - _nameTextStatus.capHeight;
            _bookFormatIconFixY = 0.5f * (_bookFormatIconHeight - (_nameH - tmpH + _nameTextStatus.descender)) - tmpH;
            _bookFormatIconFixY = -1 * _bookFormatIconFixY;
        } else {
            float tmpW = _dateTextStatus.ascender - _dateTextStatus.capHeight;
            _bookFormatIconFixY = 0.5f * (_bookFormatIconHeight - (_dateH - tmpW + _dateTextStatus.descender)) - tmpW;
            _bookFormatIconFixY = -1 * _bookFormatIconFixY;
        }
        spcH = textStatus.ascender - textStatus.capHeight;
        _bookFormatTextFixY = 0.5f * (_bookFormatIconHeight - (_bookFormatTextHeight - spcH + textStatus.descender)) - spcH;
    }
    public CyTexture loadTextureFromPath(String path) {
        return mContext.loadTextureFromPathWithResourceType(path);
    }
    /**
     * Builds the new text texture, synchronously or asynchronously, before releasing the old one
     * passed in. Callers should replace their reference with the return value.
     */
    public CyTexture createTextHolder(String text, CyTextStatus status, int width, boolean isSync, CyTexture texture) {
        CyTexture tmp;
        if (isSync) {
            tmp = _textureLoader.loadTextureFromText(text, status, width);
        } else {
            tmp = _textureLoader.loadTextureAsyncFromText(text, status, width);
        }
        if (texture != null) {
            _textureLoader.releaseTexture(texture);
        }
        return tmp;
    }
    public void releaseTexture(CyTexture texture) {
        _textureLoader.releaseTexture(texture);
    }
    public CyTexture getBlankTexture() {
        return _textureLoader.getBlankTexture();
    }
    public CyTexture getLoadingTexture() {
        return _loadingTexture;
    }
    /**
     * The creator image is loaded only on its first request. Later calls return the same texture.
     */
    public CyTexture getCreatorTexture() {
        if (_creatorTexture == null) {
            _creatorTexture = loadTextureFromPath("cy_creatorimage");
        }
        return _creatorTexture;
    }
    /**
     * App type 0 uses the dummy book image. Every other app type uses the logo. Both are cached by
     * resource name.
     */
    public CyTexture getDummyTexture() {
        if(_appViewInteractor.getAppType() == 0){
            return getResourceTextureWithCreate("cy_dummy_book");
        }else{
            return getResourceTextureWithCreate("cy_dmagazine_logo");
        }
    }

    /**
     * Ranks 1 to 3 have their own badges. Any other value, including 0 or a negative number, falls
     * through to the ranking_4 badge.
     */
    public CyTexture getRankingIconTexture(int rank) {
        if(rank==1){
            return getResourceTextureWithCreate("ranking_1");
        }else if(rank==2){
            return getResourceTextureWithCreate("ranking_2");
        }else if(rank==3){
            return getResourceTextureWithCreate("ranking_3");
        }
        return getResourceTextureWithCreate("ranking_4");
    }

    public CyTexture getWhiteCircleTextureForSubIcon() {
        return mWhiteCircleTextureForSubIcon;
    }
    public CyTexture getWhiteCircleTextureForSubIcon90() {
        return mWhiteCircleTextureForSubIcon90;
    }

    /**
     * The 2024 layout draws no back behind the item menu icon. The older layout uses the gray
     * circle built in refreshCommonTexture.
     */
    public CyTexture getItemMenuIconBackTexture() {
        if (mIsLayout2024) {
            return getBlankTexture();
        } else {
            return mGrayCircleTextureForIcon;
        }
    }

    public CyTexture getIconTexture() {
        return _iconTexture;
    }

    public CyTexture getDateRedPointTexture() {
        return mDateRedPointTexture;
    }

    /**
     * The dot is 42% of the bold name font size. The FromNameH variant derives the same size from
     * a given name height through mNameFontRateFromH.
     */
    public float getDateRedPointTextureSize() {
        return _boldNameTextStatus.getFontSize() * 0.42f;
    }

    public float getDateRedPointTextureSizeFromNameH(float nameH) {
        return nameH * mNameFontRateFromH * 0.42f;
    }

    /**
     * The dot starts at 83% of the date text width, so a 100-wide date puts it at x = 83.
     */
    public float getDateTextReadPointLeftX(float dateTextWidth) {
        return dateTextWidth * 0.83f;
    }

    /**
     * Only state types 12, 8 and 9 have a label image. Every other type gets the loader's blank
     * texture, which is not cached.
     */
    public CyTexture getBottomStateIconTexture(byte stateType) {
        if (stateType == 12) {
            return getResourceTextureWithCreate("cybottomlabel_paidonly");
        } else if (stateType == 8) {
            return getResourceTextureWithCreate("cybottomlabel_unread");
        } else if (stateType == 9) {
            return getResourceTextureWithCreate("cybottomlabel_readed");
        }
        return _textureLoader.getBlankTexture();
    }
    public CyTexture getStateBackTexture() {
        return _stateBackTexture;
    }
    /**
     * Each distinct text is rendered once and then shared until refreshCommonTexture or release()
     * empties the cache.
     */
    public CyTexture getStateTextTexture(String text) {
        CyTexture texture = _stateTextTextureDictionary.get(text);
        if (texture == null) {
            CyTextStatus status = new CyTextStatus(getStateTextSize());
            texture = _textureLoader.loadTextureFromText(text, status, _textMaxWidth);
            _stateTextTextureDictionary.put(text, texture);
        }
        return texture;
    }
    public CyTexture getStateCircleTexture() {
        CyTexture texture = _stateTextTextureDictionary.get("circle");
        if (texture == null) {
            // The circle is sized at 63% of the state back size. It is stored in the state text
            // cache under the key "circle", so it is freed and rebuilt along with the state
            // labels.
            float r = getStateBackSize() * 0.63f;
            CyCircleStatus status = new CyCircleStatus(r, r);
            texture = _textureLoader.loadTextureFromCircle(status, null);
            _stateTextTextureDictionary.put("circle", texture);
        }
        return texture;
    }
    /**
     * Creating the P texture first creates the circle, sizes the letter at 70% of the circle
     * height, and centres it vertically with the same formula used for the badges. _statePTextFixY
     * is set only when the texture is created, so it is only valid after the first call since the
     * last refresh.
     */
    public CyTexture getStatePTexture() {
        CyTexture texture = _stateTextTextureDictionary.get("P");
        if (texture == null) {
            float cH = getStateCircleTexture()._height;
            CyTextStatus status = new CyTextStatus(cH * 0.7f, (byte)0, (byte)0x91, (byte)0x5d, (byte)0xff, (byte)0, (byte)0, (byte)0, (byte)0);
            status.setCalcData();
            float spcH = status.ascender - status.capHeight;
            _statePTextFixY = 0.5f * (cH - (status.getTextHeight() - spcH + status.descender)) - spcH;
            texture = _textureLoader.loadTextureFromText("P", status, _textMaxWidth);
            _stateTextTextureDictionary.put("P", texture);
        }
        return texture;
    }
    public CyTexture getBookFormatIconTexture() {
        return _bookFormatIconTexture;
    }
    public CyTexture getBookFormatTextTexture(String text) {
        CyTexture texture = _bookFormatTextTextureDictionary.get(text);
        if (texture == null) {
            CyTextStatus status = new CyTextStatus(getBookFormatTextSize());
            texture = _textureLoader.loadTextureFromText(text, status, _textMaxWidth);
            _bookFormatTextTextureDictionary.put(text, texture);
        }
        return texture;
    }
    public CyTextureLoaderForApplication getTextureLoader() {
        return _textureLoader;
    }
    /**
     * Loads a resource only on the first request for its key. The resulting texture is owned by
     * this cache and freed in release().
     */
    public CyTexture getResourceTextureWithCreate(String key) {
        CyTexture tmp = this.mResourceTextureDictionary.get(key);
        if (tmp == null) {
            tmp = loadTextureFromPath(key);
            this.mResourceTextureDictionary.put(key, tmp);
        }
        return tmp;
    }

    /**
     * No function back textures are kept when the thumbnail type is not 2 and either of two cases
     * holds: an owned-bookshelf scene whose thumbnail type is not 0, or a favorite or history
     * scene in the older layout. Otherwise the circles are twice _selectSize wide.
     */
    private void createFunctionBackTexture() {
        if (getThumbnailTypeNumber() != 2) {
            if (_sceneIndex.isMyBookshelfOwned()) {
                if (getThumbnailTypeNumber() != 0) {
                    _textureLoader.releaseTexture(mFunctionBackTextureDefault);
                    _textureLoader.releaseTexture(mFunctionBackTextureWhite);
                    mFunctionBackTextureDefault = null;
                    mFunctionBackTextureWhite = null;
                    return;
                }
            } else if (_sceneIndex.isMyBookshelfFavorite() ||
                       _sceneIndex.isMyBookshelfHistory()) {
                if ( ! mIsLayout2024) {
                    _textureLoader.releaseTexture(mFunctionBackTextureDefault);
                    _textureLoader.releaseTexture(mFunctionBackTextureWhite);
                    mFunctionBackTextureDefault = null;
                    mFunctionBackTextureWhite = null;
                    return;
                }
            }
        }
        // App type 1 gets a default circle, a more opaque white circle for selected items and a
        // tinted cover. All other app types get a single default circle, no white variant and a
        // blank cover.
        if (_appViewInteractor.getAppType() == 1) {
            CyCircleStatus status = new CyCircleStatus(_selectSize * 2, _selectSize * 2, (byte)-1, (byte)-1, (byte)-1, (byte)0xCC);
            mFunctionBackTextureDefault =
                _textureLoader.loadTextureFromCircle(status, mFunctionBackTextureDefault);
            status = new CyCircleStatus(_selectSize * 2, _selectSize * 2, (byte)-1, (byte)-1, (byte)-1, (byte)0xE6);
            mFunctionBackTextureWhite =
                _textureLoader.loadTextureFromCircle(status, mFunctionBackTextureWhite);
            status = new
                CyCircleStatus(_selectSize * 2, _selectSize * 2,
                               (byte)0x2f, (byte)0x37, (byte)0x3c, (byte)0x15);
            mFunctionCoverTexture = _textureLoader.loadTextureFromCircle(status, mFunctionCoverTexture);
        } else {
            CyCircleStatus status = new CyCircleStatus(_selectSize * 2, _selectSize * 2, (byte)-1, (byte)-1, (byte)-1, (byte)0xB2);
            mFunctionBackTextureDefault = _textureLoader.loadTextureFromCircle(status, mFunctionBackTextureDefault);
            _textureLoader.releaseTexture(mFunctionBackTextureWhite);
            mFunctionBackTextureWhite = null;
            mFunctionCoverTexture = _textureLoader.getBlankTexture();
        }
    }
    /**
     * Without function back textures the gray circle is used with its own UVs. Otherwise explicit
     * UV bounds are set from _selectSize, which is half the circle's edge.
     */
    public void setFunctionBackTextureWithUV(CySprite backSprite, CyThumbnailObject thumbnail) {
        if (mFunctionBackTextureDefault == null) {
            backSprite.changeTextureWithUV(getFunctionBackTexture(thumbnail));
        } else {
            backSprite.changeTexture(getFunctionBackTexture(thumbnail));
            backSprite.setUV(0, _selectSize, _selectSize, _selectSize + _selectSize);
        }
    }
    public void setFunctionCoverTextureWithUV(CySprite coverSprite, CyThumbnailObject thumbnail) {
        if (coverSprite != null) {
            coverSprite.changeTexture(mFunctionCoverTexture);
            coverSprite.setUV(0, _selectSize, _selectSize, _selectSize + _selectSize);
        }
    }
    private CyTexture getFunctionBackTexture(CyThumbnailObject thumbnail) {
        if (mFunctionBackTextureDefault == null) {
            return this.mGrayCircleTextureForIcon;
        }
        if (mFunctionBackTextureWhite == null) {
            return mFunctionBackTextureDefault;
        }
        // The white back is chosen only when the right-up type is 4 and the selection is 1 or 2.
        // It also requires the app-type-1 textures to exist.
        if (thumbnail._rightUpType == 4 &&
            (thumbnail._rightUpSelect == 1 ||
             thumbnail._rightUpSelect == 2)) {
            return mFunctionBackTextureWhite;
        }
        return mFunctionBackTextureDefault;
    }

    /**
     * Every texture in the map is released before the map is emptied, so entries are not left
     * pointing at freed textures.
     */
    protected void releaseTextureDictionary(HashMap<String, CyTexture> dic) {
        Set<String> keys = dic.keySet();
        for (String key : keys) {
            _textureLoader.releaseTexture(dic.get(key));
        }
        dic.clear();
    }

    /**
     * Frees every texture this class holds, including all three caches, and then lets the parent
     * release its own resources.
     */
    public void release(){
        _textureLoader.releaseTexture(_loadingTexture);
        _loadingTexture = null;
        _textureLoader.releaseTexture(_creatorTexture);
        _textureLoader.releaseTexture(mWhiteCircleTextureForSubIcon);
        _textureLoader.releaseTexture(mWhiteCircleTextureForSubIcon90);
        _textureLoader.releaseTexture(mGrayCircleTextureForIcon);
        _textureLoader.releaseTexture(mFunctionBackTextureDefault);
        _textureLoader.releaseTexture(mFunctionBackTextureWhite);
        _textureLoader.releaseTexture(mFunctionCoverTexture);
        releaseTextureDictionary(mResourceTextureDictionary);
        _textureLoader.releaseTexture(_iconTexture);
        _textureLoader.releaseTexture(mDateRedPointTexture);
        _textureLoader.releaseTexture(_stateBackTexture);
        releaseTextureDictionary(_stateTextTextureDictionary);
        _textureLoader.releaseTexture(_bookFormatIconTexture);
        releaseTextureDictionary(_bookFormatTextTextureDictionary);
        _allActiveList.clear();
        super.release();
    }

    /**
     * Only forgets the cached entries and active list. No texture is handed back to the loader
     * here.
     */
    public void onFinalWithoutTextureRelease() {
        mResourceTextureDictionary.clear();
        _stateTextTextureDictionary.clear();
        _bookFormatTextTextureDictionary.clear();
        _allActiveList.clear();
        super.onFinalWithoutTextureRelease();
    }

    protected CyTextureLoaderForApplication _textureLoader;
    public CyTexture _bookFormatIconTexture;
    private CyTexture _loadingTexture;
    private CyTexture _creatorTexture;
    private CyTexture mWhiteCircleTextureForSubIcon;
    private CyTexture mWhiteCircleTextureForSubIcon90;
    private CyTexture mGrayCircleTextureForIcon;
    /**
     * Stays null when createFunctionBackTexture decides no function back textures are needed. Both
     * the texture choice and the UV setup branch on that null.
     */
    private CyTexture mFunctionBackTextureDefault;
    private CyTexture mFunctionBackTextureWhite;
    private CyTexture mFunctionCoverTexture;
    protected CyTexture mDateRedPointTexture;
    /**
     * Keyed by resource path. It holds the dummy, ranking and bottom-label images.
     */
    protected HashMap<String, CyTexture> mResourceTextureDictionary;
    protected CyTexture _iconTexture;
    public CyTexture _stateBackTexture;
    /**
     * Keyed by label text, plus the "circle" and "P" entries made by the state circle and P
     * getters.
     */
    protected HashMap<String, CyTexture> _stateTextTextureDictionary;
    protected HashMap<String, CyTexture> _bookFormatTextTextureDictionary;
}
