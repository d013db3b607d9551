/*
 * Computes and holds the layout metrics of a thumbnail list scene: panel height, thumbnail size
 * and offsets, name/date/title text statuses and positions, and menu, checkbox, cart and side-icon
 * placement. onRefreshScreen is the entry point. It creates the optional checkbox and cart
 * helpers, gets a thumbnail type from the factory, and then takes one of two paths. When pinch is
 * enabled it builds _pinchStatusList, a table of CyListPinchStatus indexed by column count;
 * otherwise it computes positions directly. Pinch gestures then call setWithRate to blend two
 * adjacent table entries, or refreshTexture(int) to snap to one. Both copy table values into the
 * inherited CySceneStatus fields and rederive heights through setSubStatus, refreshPositionStatus
 * and refreshCommonStatus, so onRefreshScreen must run before any of them.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.CySceneIndexState;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatusParameter;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyLayoutStatus;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyThumbnailLineUp;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.Status.CySceneStatusForCart;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.Status.CySceneStatusForCheckBox;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.Status.CySceneStatusForSideIcon;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Parts.CyListThumbnailEditCache;
import com.ixvano.dmagazine.cyclone.application.scene.CySceneCanvasIdState;
import com.ixvano.dmagazine.cyclone.application.scene.CySceneIndexValue;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.application.ui.list.CyListThumbnailTypeFactory;
import com.ixvano.dmagazine.cyclone.application.ui.list.implement.CyListThumbnailType;
import com.ixvano.dmagazine.cyclone.core.specification.CyContentTypeSpecification;

import java.util.ArrayList;
import java.util.List;

/**
 * The public underscore fields here and in CySceneStatus are the live layout values; most methods
 * overwrite them in place, so their meaning depends on which method ran last.
 */
public class CyListStatus extends CySceneStatus {
    public float _thmSideOffset;
    public float _thmSideLeftOffset;
    public float _thmStart;
    public float _thmWidth;
    /**
     * Current column count; it doubles as the index into _pinchStatusList.
     */
    public int _lineUp;
    /**
     * Stays null until onRefreshScreen, and is replaced by a fresh factory result on every
     * refresh. getThumbnailTypeNumber and isEnabledPinch read it.
     */
    private CyListThumbnailType<CyListThumbnail> mListThumbnailType;
    // listの高さ
    public float _listPanelHeight;
    // text領域の幅
    public float _textAreaW;
    // 横向きの幅
    public float _landscapeWidth;
    // セーフエリアの幅
    public float _safeWidth;
    // テキスト右側のオフセット
    public float _textOffsetRight;
    /**
     * Set by setMBDigitsFromFileSize when the digit count changes, and read-and-cleared by
     * needsRefreshPositionStatusWithReset.
     */
    private boolean _needsRefreshPositionStatus;
    /**
     * Width, in the bold date font of the current entry, of the reference date string picked in
     * onRefreshScreen; setMinThmWidth adds it to the minimum width.
     */
    private float mDateTextWidthForMinWidth;
    public float _defaultContentThmHeight;
    /**
     * When true, the minimum-width estimate reserves a red-circle width of 1.25 times the date
     * font size next to the reference date string.
     */
    private boolean mIsCheckRedCircleTextForMinWidth;
    public float _allFixX;
    public float _drawHeight;
    public float _shadowSize;
    /**
     * X limit for the size text, computed from a sample MB string in refreshPositionStatus and
     * used by getFixWidthForKMBRightUpIcon.
     */
    private float _defaultText3X;
    public float _text3H;
    public float _text3Y;
    private CySceneCanvasIdState mIdState;
    public boolean _isArticle;
    private boolean _isSimpleBuyed;
    private boolean _isEditMode;
    /**
     * Number of digit steps in the largest content size in MB, starting at 1. It widens the sample
     * "…MB" string and therefore moves _defaultText3X.
     */
    private int _MBDigits;
    /**
     * Zero means not a custom list (see isCustomList); values 1 and 2 enable the checkbox helper
     * and the text3 layout.
     */
    private byte _customListType;
    public boolean _isCompact;
    private boolean mIsMoreList;
    private final CyListThumbnailTypeFactory mThumbnailTypeFactory;
    private CySceneStatusForCart mCartStatus;
    private CySceneStatusForSideIcon mSideIconStatus;
    private CySceneStatusForCheckBox mCheckBoxStatus;
    private CyApplicationViewController _appViewController;
    private CyTextStatus _text3Status;
    /**
     * Holds max + 1 entries after onRefreshScreen, so any column count from 0 to max can be used
     * as an index; indices up to the minimum share one object.
     */
    private ArrayList<CyListPinchStatus> _pinchStatusList;
    /**
     * Created only for bookshelf favorite and history scenes; otherwise getEditCache returns null.
     */
    private CyListThumbnailEditCache mEditCache;

    /**
     * Reads the canvas id state, simple-buyed flag, custom list type and more-list flag once, so
     * later canvas changes are not seen through these fields.
     */
    public CyListStatus(CyNodeContext context, CyApplicationViewController appViewController, CyApplicationViewInteractor appViewInteractor, CySceneIndexValue sceneIndexValue, CySceneCanvas canvas, CyTag tag) {
        super(context, appViewInteractor, sceneIndexValue);
        this.mThumbnailTypeFactory = new CyListThumbnailTypeFactory(context.mReleaseBookingQueue, this);
        this._appViewController = appViewController;
        this._isArticle = false;
        this._isEditMode = false;
        this._MBDigits = 1;
        this._needsRefreshPositionStatus = false;
        this.mDateTextWidthForMinWidth = 0.0f;
        this._textOffsetRight = 0.0f;
        this.mIdState = canvas.getIdState();
        this._isSimpleBuyed = canvas.isSimpleBuyed();
        this._customListType = canvas.getCustomListType();
        this.mIsMoreList = canvas.isMoreList();
        this._text3Status = null;
        this._pinchStatusList = new ArrayList<>();
        this.mEditCache = null;

        // release only finalizes the cache when it exists, so other scenes pay nothing for it.
        if (sceneIndexValue.isMyBookshelfFavorite() || sceneIndexValue.isMyBookshelfHistory()) {
            this.mEditCache = new CyListThumbnailEditCache(context);
        }

        // Runs last because it reads _appViewInteractor and _sceneIndex, which the super
        // constructor sets.
        setIsArticle(tag);
    }

    @Override
    public int getThumbnailTypeNumber() {
        // Requires onRefreshScreen to have created mListThumbnailType first.
        return mListThumbnailType.getTypeNumber();
    }

    public CyListThumbnailType<CyListThumbnail> getListThumbnailType() {
        return mListThumbnailType;
    }

    /**
     * Decides article mode and returns true only when the flag actually changed, so callers can
     * skip a relayout. Bookshelf scenes use the app type and the scene index state; other scenes
     * compare the tag's book type with 4, the same value getBookTypeFromIsArticle returns for
     * articles.
     */
    public boolean setIsArticle(CyTag tag) {
        CySceneIndexState state = _appViewInteractor._sceneIndexState;
        boolean currentIsArticle;
        if (_sceneIndex.isMyBookshelf()) {
            currentIsArticle = (getAppType() == 1) &&
                    (state.getInMyBook(_sceneIndex) == 11);
        } else {
            currentIsArticle = CyContentTypeSpecification.getBookTypeFromTag(tag, _sceneIndex) == 4;
        }
        if (_isArticle != currentIsArticle) {
            _isArticle = currentIsArticle;
            return true;
        } else {
            return false;
        }

    }
    /**
     * Same change-detection contract as setIsArticle, but with an explicit value instead of one
     * derived from the tag.
     */
    public boolean setIsArticleFlag(boolean isArticle) {
        if (_isArticle != isArticle) {
            _isArticle = isArticle;
            return true;
        } else {
            return false;
        }

    }

    public boolean isArticle() {
        return _isArticle;
    }

    public byte getBookTypeFromIsArticle() {
        if (_isArticle) {
            return 4;
        } else {
            return 2;
        }
    }

    /**
     * Order matters here. The checkbox and cart helpers must exist before the factory call,
     * because the factory is told whether a cart is present, and _lineUp is converted by the new
     * thumbnail type before any table lookup uses it.
     */
    public void onRefreshScreen(float drawHeight, int lineUp, CySceneCanvas canvas) {
        _drawHeight = drawHeight;
        _isCompact = _sceneIndex.isMyBookshelfOwned();
        CyDeviceInfo deviceInfo = mContext.mDeviceInfo;
        CySceneIndexState state = _appViewInteractor._sceneIndexState;

        // refreshPositionStatus calls mCheckBoxStatus.setStatus under this same custom-type
        // condition, so the helper is created here first. For any other type it is dropped so no
        // stale checkbox survives.
        if (_customListType == 1 || _customListType == 2) {
            if (mCheckBoxStatus == null) {
                mCheckBoxStatus = new CySceneStatusForCheckBox(this);
            }
        } else {
            mCheckBoxStatus = null;
        }

        if (canvas.needsCart()) {
            if (mCartStatus == null) {
                mCartStatus = new CySceneStatusForCart(this);
            }
        } else {
            mCartStatus = null;
        }

        byte lineType = state.getListLineType();
        mListThumbnailType = mThumbnailTypeFactory.create(mCartStatus != null,
                _sceneIndex.isMyBookshelf(), _sceneIndex,
                lineType, _isSimpleBuyed, canvas.getCustomListType(), _appViewInteractor, canvas.isCustomManagerBaseList());
        _lineUp = mListThumbnailType.convertLineup(lineUp);

        _safeWidth = deviceInfo._safeWidth;
        _landscapeWidth = deviceInfo._landscapeWidth;

        // Reset before layout, because only the checkbox branch of refreshPositionStatus adds a
        // left shift here.
        _allFixX = 0.0f;

        if (getListThumbnailType().isEnabledPinch()) {
            _pinchStatusList.clear();
            CyThumbnailLineUp thumbnailLineUp = this._appViewController.getThumbnailLineUp(_isArticle);
            int min = thumbnailLineUp.getMinimum();
            int max = thumbnailLineUp.getMax();

            // 最小値未満の列数は最小値のステータスを共有する
            CyListPinchStatus minStatus = new CyListPinchStatus(mIsLayout2024);
            // Example with min 2: indices 0 and 1 get minStatus here, and index 2 gets the same
            // object at i == min. Indices 3..max get new objects, and setThmStatus runs once per
            // distinct column count.
            for (int i = 0; i < min; i++) {
                _pinchStatusList.add(minStatus);
            }

            for (int i = min; i <= max; i++) {
                CyListPinchStatus pinchStatus;
                if (i == min) {
                    pinchStatus = minStatus;
                } else {
                    pinchStatus = new CyListPinchStatus(mIsLayout2024);
                }
                pinchStatus.setThmStatus(deviceInfo, i, _isArticle);
                _pinchStatusList.add(pinchStatus);
            }

            // Index 3 is the reference entry, so the thumbnail lineup maximum must be at least 3.
            // Legacy portrait layouts use column count 2 as the middle instead.
            CyListPinchStatus baseStatus = this._pinchStatusList.get(3);
            CyListPinchStatus middleStatus = mIsLayout2024
                    ? this._pinchStatusList.get(3)
                    : (
                            deviceInfo._landscape
                                ? this._pinchStatusList.get(3)
                                : this._pinchStatusList.get(2)
                    );

            float middleHeight = middleStatus._defaultContentThmHeight;
            // Vertical text offsets are proportional to the middle entry's default thumbnail
            // height, with smaller factors in landscape.
            float yFix = deviceInfo._landscape ? middleHeight * 0.15138f : middleHeight * 0.1682f;
            float minimumYFix = deviceInfo._landscape ? middleHeight * 0.0972f : middleHeight * 0.108f;
            // text size, top fix比率, 初期のtext size
            float fontScale = this.mContext.mLayoutStatus._fontScale;
            float textFix;
            float normalFix;
            float defaultTextSize;
            // Example: base default height 200 and font scale 1.0 give textFix 16.56, which is
            // also the starting text size. It is clamped below to 1.
            if (mIsLayout2024) {
                textFix = baseStatus._defaultContentThmHeight * 0.08280f;
                normalFix = deviceInfo._landscape ? 0.10f : 0.20f;
                defaultTextSize = textFix * fontScale;
            } else {
                normalFix = deviceInfo._landscape && deviceInfo._isPhone ? 0.30f : 0.50f;
                defaultTextSize = deviceInfo._landscape && deviceInfo._isPhone ? baseStatus._defaultContentThmHeight * 0.046f * fontScale : baseStatus._defaultContentThmHeight * 0.058f * fontScale;
            }

            if (defaultTextSize < 1.0f) {
                defaultTextSize = 1.0f;
            }

            // 「1日前配信」＋赤丸より「12/99 配信」の方が幅が広い場合は、赤丸ナシで「12/99 配信」を幅計算の基準とする。
            mIsCheckRedCircleTextForMinWidth = true;
            String dateText = "1日前配信";
            if (mIsLayout2024) {
                CyTextStatus textStatus = new CyTextStatus(defaultTextSize);
                if (textStatus.getTextWidth("1日前配信") + defaultTextSize * 1.25f < textStatus.getTextWidth("12/99 配信")) {
                    mIsCheckRedCircleTextForMinWidth = false;
                    dateText = "12/99 配信";
                }
            }
            // A sub icon exists only outside the bookshelf and when getSubIconText yields text for
            // the selected state.
            boolean useSubIcon = !_sceneIndex.isMyBookshelf() && getSubIconTextIfSelected() != null;
            // The ranking textures are fetched once and passed to every entry's setTextStatus.
            CyTexture rankTexture1 = getRankingIconTexture(1);
            CyTexture rankTexture4 = getRankingIconTexture(4);
            for (int i = min; i <= max; i++) {
                CyListPinchStatus status = this._pinchStatusList.get(i);
                // 各サムネ高さ
                setStatusFromLineUp(i);

                // 各サムネ高さ / デフォ高さ
                float thmRate = (status._thmHeight / baseStatus._thmHeight - 1.0f) * normalFix + 1.0f;
                // The same idea damped by 0.5 against the middle entry. Example: 300 against 200
                // gives 1.25.
                float defaultThmRate = (status._defaultContentThmHeight / middleHeight - 1.0f) * 0.5f + 1.0f;

                float thisYFix;
                if (mIsLayout2024) {
                    // 文字が消えないようにメニュー計算

                    thisYFix = middleStatus._defaultContentThmHeight * 0.28f;
                    // For fewer than 3 columns the rate and menu size are blended 40/60 toward the
                    // column-3 entry. Example: rate 1.4 and column-3 rate 1.0 give 1.16. The menu
                    // size is changed in place on the entry.
                    if (i < 3) {
                        CyListPinchStatus fourthStatus = this._pinchStatusList.get(3);
                        float fourthThmRate = (fourthStatus._defaultContentThmHeight / middleHeight - 1.0f) * 0.5f + 1.0f;
                        defaultThmRate = defaultThmRate * 0.4f + fourthThmRate * 0.6f;
                        status.setContentMenuSize(status._contentMenuSize * 0.4f + fourthStatus._contentMenuSize * 0.6f);
                    }
                    thisYFix *= defaultThmRate;
                } else {
                    thisYFix = yFix * defaultThmRate;
                }

                // 文字サイズを決める
                float regulationTextSize;
                float subTextSize;
                if (this.mIsLayout2024) {
                    //日付文字列が幅に収まらない場合はフレームサイズに応じて小さくする
                    regulationTextSize = defaultTextSize * thmRate;
                    CyTextStatus textStatus = new CyTextStatus(regulationTextSize);
                    // 右に配置されるメニュサイズ
                    float menuSizeRate = useSubIcon && i <= 2 ? 1.565f : 0.85f;
                    float textSpaceWidht = status._thmWidth - (status._contentMenuSize * menuSizeRate);
                    // Two phases: step down by 5 until the reference date fits beside the menu,
                    // stopping at 1; then step up by 1 while the next size still fits. Example:
                    // starting at 30, if 20 fits the up-loop tries 21, 22 and so on, keeping the
                    // last size that fits. After the first test, each width check subtracts the
                    // red-circle allowance when it applies.
                    if (textStatus.getTextWidth(dateText) > textSpaceWidht) {
                        // 収まるまで5ずつ小さくする
                        while (true) {
                            regulationTextSize -= 5.0f;
                            if (regulationTextSize < 1.0f) {
                                regulationTextSize = 1.0f;
                                break;
                            }
                            textStatus = new CyTextStatus(regulationTextSize);
                            textSpaceWidht = status._thmWidth - (status._contentMenuSize * menuSizeRate);
                            if (mIsCheckRedCircleTextForMinWidth) {
                                textSpaceWidht -= regulationTextSize * 1.25f;
                            }
                            if (textStatus.getTextWidth(dateText) <= textSpaceWidht) {
                                break;
                            }
                        }

                        // 収まる範囲で最大のサイズを見つける。
                        while (true) {
                            float nextTextSize = regulationTextSize + 1.0f;
                            textStatus = new CyTextStatus(nextTextSize);
                            textSpaceWidht = status._thmWidth - (status._contentMenuSize * menuSizeRate);
                            if (mIsCheckRedCircleTextForMinWidth) {
                                textSpaceWidht -= nextTextSize * 1.25f;
                            }
                            if (textStatus.getTextWidth(dateText) > textSpaceWidht) {
                                break;
                            }
                            regulationTextSize = nextTextSize;
                        }
                    }
                    // Captured before the bookshelf-article enlargement, so only the main text
                    // grows by 5%.
                    subTextSize = regulationTextSize;
                    // マイ本棚の記事リストでは少し大きくする
                    if (_isArticle && _sceneIndex.isMyBookshelf()) {
                        regulationTextSize *= 1.05f;
                    }
                } else {
                    regulationTextSize = defaultTextSize * thmRate;
                    subTextSize = regulationTextSize * 0.9f;
                }

                float dateRate;
                if (mIsLayout2024) {
                    // Entries with fewer columns than the middle entry move their date offset
                    // further with size (0.85 instead of 0.5).
                    dateRate = i < middleStatus._lineUp ? 0.85f : 0.5f;
                } else {
                    dateRate = 0.5f;
                }

                status.setTextStatus(regulationTextSize, subTextSize, thisYFix, minimumYFix * ((status._defaultContentThmHeight / middleHeight - 1.0f) * dateRate + 1.0f), rankTexture1, rankTexture4);
            }

            // Based on the middle entry's thumbnail height; getBottomStateIconHeight later scales
            // it for the live height.
            mBottomStateIconHeight = _isArticle ? middleStatus._thmHeight * 0.24f : middleStatus._thmHeight * 0.14f;
            // Applies the table entry for the current column count to the live fields.
            // setMinThmWidth follows because it needs the reference date width this call measures.
            refreshTexture(_lineUp);
            setMinThmWidth();
        } else {
            // Without pinch there is no table; positions are computed directly from the device and
            // draw height.
            refreshPositionStatus();
            refreshCommonStatus();
            refreshTexture();
        }

        // サイドアイコンのテクスチャを用意しておく
        if (getThumbnailTypeNumber() == 4) {
            if (mSideIconStatus == null) {
                mSideIconStatus = new CySceneStatusForSideIcon();
            }
            if (canvas.isCustomManagerBaseList()) {
                mSideIconStatus.createArrowTexture(this);
                if (_customListType == 1) {
                    mSideIconStatus.createTextureWithTypeBit((byte) 2, this);
                }
            } else {
                mSideIconStatus.createTextureWithTypeBit((byte) 1, this);
                mSideIconStatus.createTextureWithTypeBit((byte) 2, this);
            }
        }
    }


    // 各pinchに行った後、各表示位置を計算する。
    public void setSubStatus() {
        // Derives the text area and total panel height from the name, date and menu values already
        // copied in, and must run after them. The cart section is appended at the end.
        _thmStart = _thmHeight * 0.0397f;
        if (mIsLayout2024) {
            if (_isArticle) {
                _contentMenuY = _nameY;
                _textAreaH = _nameY + _contentMenuY + _contentMenuSize;

                // Example for a 3-column article: _nameH 20 and rate 0.8 give a name text height
                // of 16, so one line is 22.4, which is not below _nameH. Three lines add 67.2 and
                // the gap adds 9.6. The tail 16 * 0.2 = 3.2 is added to both the text area and the
                // panel.
                float nameTextHeight = _nameH * mNameFontRateFromH;
                float articleHeight = nameTextHeight * 1.4f;
                if (articleHeight < _nameH) {
                    articleHeight = _nameH;
                }
                if (_lineUp == 1) {
                    _textAreaH += articleHeight * 2.0f;
                    _textAreaH += nameTextHeight * 0.5f;
                } else {
                    _textAreaH += articleHeight * 3.0f;
                    _textAreaH += nameTextHeight * 0.6f;
                }
                nameTextHeight *= 0.4f;
                nameTextHeight *= 0.5f;
                _textAreaH += nameTextHeight;
                _listPanelHeight = _thmHeight + _textAreaH + nameTextHeight;

            } else {
                _contentMenuY = _nameY;
                _textAreaH = _contentMenuY + _contentMenuSize + _nameH * mNameFontRateFromH * 0.8f;
                _listPanelHeight = _thmHeight + _textAreaH + _dateH * mDateFontRateFromH * 0.3f;
            }
        } else {
            // text位置決め
            _textAreaH = _nameY + _nameH + _dateY + _dateH + _dateH * 0.4f;
            _listPanelHeight = _thmHeight + _textAreaH + _dateH * 0.2f;
            CyTextStatus nameTextStatus = _nameTextStatus;
            CyTextStatus dateTextStatus = _dateTextStatus;

            float nameHeroHeight = nameTextStatus.ascender - nameTextStatus.capHeight;
            float textHeight = _dateY + _dateH + dateTextStatus.descender - (_nameY + nameHeroHeight);
            _contentMenuY = _nameY + nameHeroHeight + (textHeight - _contentMenuSize) * 0.5f;
        }

        // setWhenThmLine runs before its height is read, and the cart's height and offset extend
        // the panel below the text.
        if (mCartStatus != null) {
            mCartStatus.setWhenThmLine(this);
            _listPanelHeight += mCartStatus._height + mCartStatus._yFix;
            mCartStatus.addYFix(this);
        }
    }



    // 各pinchに行った後、各表示位置を計算する。
    public void refreshPositionStatus() {
        CyDeviceInfo deviceInfo = mContext.mDeviceInfo;
        // The cast truncates the fraction of the landscape width.
        _textMaxWidth = (int) deviceInfo._landscapeWidth;

        // サムネ大きさは高さ比
        if (getThumbnailTypeNumber() == 1) {
            if (mIsLayout2024) {
                //横方向、縦方向を考慮し、エリアを決める
                //マガジンはサムネのアスペクト比を統一して対応する。
                refreshPositionStatusFor2024Magazine();
            } else {

                if (deviceInfo._landscape) {
                    if (deviceInfo._isPhone) { //横向きphone

                        // Legacy type 1 fits 1.8 rows on a landscape phone, 2.8 on a landscape
                        // tablet and 3.907 in portrait. Example: portrait draw height 1000 gives a
                        // panel of about 255.9, a thumbnail height of 206.8 and a width of 183.1.
                        _listPanelHeight = _drawHeight / 1.8f;
                    } else {
                        _listPanelHeight = _drawHeight / 2.8f;
                    }
                } else {
                    _listPanelHeight = _drawHeight / 3.907f;
                }

                // サムネの大きさ
                _thmHeight = _listPanelHeight * 0.808642f;
                _thmWidth = _thmHeight * 0.885496f;

                _thmSideOffset = 8.0f * mContext.mLayoutStatus.getLayoutScale();
                _thmStart = (_listPanelHeight - _thmHeight) * 0.5f;

                _contentMenuSize = _thmHeight * 0.259542f;
                _contentMenuY = _thmHeight * 0.1221374f;
                float menuY = _contentMenuY;
                float menuHeight = _contentMenuSize;
                float textX = _thmSideOffset;

                // text大きさ
                float textSize = _thmHeight * 0.1145039f;
                createNameStatus(textSize);
                createDateStatus(textSize * 0.85f);

                // text出現幅
                _nameH = _nameTextStatus.getTextHeight();
                _dateH = _dateTextStatus.getTextHeight();
                // ascender, capHeightの差
                float nameHeroHeight = _nameTextStatus.ascender - _nameTextStatus.capHeight;
                float endY = menuY + menuHeight;
                // 縦中央にするためのoffset
                float nameFixTop = (menuHeight - (_nameH - nameHeroHeight)) * 0.5f;
                _nameY = (menuY + nameFixTop) - nameHeroHeight;
                _dateY = endY + (_dateH * 0.4f);

                // 選択ボトム
                _contentMenuX = (_safeWidth - _contentMenuSize - _thmSideOffset) - textX - (_thmWidth * 0.5f);
                _stateBackHeight = _thmHeight * 0.135f;
                _selectSize = _thmHeight * 0.245f;

                _textAreaW = (_safeWidth - textX) - _thmWidth - _thmSideOffset;

                // 各情報をcart付きに従って、再設定
                if (mCartStatus != null) {
                    mCartStatus.setWhenSimpleLine(this);
                }
            }
        } else if ((((getThumbnailTypeNumber() == 3) && _isCompact) || (getThumbnailTypeNumber() == 4))) {
            float width = deviceInfo._landscapeWidth;

            _listPanelHeight = width * 0.118f;
            float layoutScale = mContext.mLayoutStatus.getLayoutScale();
            _thmHeight = _listPanelHeight * 0.80271f;
            if (_isCompact) {
                _listPanelHeight = _listPanelHeight * 0.318f / 0.600f;
                _thmHeight = _thmHeight * 0.335f / 0.600f;
            }
            if (_isArticle) {
                _thmWidth = _thmHeight * 1.45f;
                _thmSideOffset = 14.0f * layoutScale;
            } else {
                _thmWidth = _thmHeight * 1.0326315f;
                _thmSideOffset = 4.0f * layoutScale;
            }

            // 幅広がる。
            _thmWidth *= 1.1f;
            // その分、marginも狭くする
            _thmSideOffset = (_thmSideOffset * 2.0f) / 3.0f;

            float checkBoxFrameSize = _listPanelHeight * 0.57f;

            // For checkbox lists the thumbnail becomes square, and every element shifts right by
            // the frame plus 0.3 of the frame. Example: frame 40 gives _allFixX 52.
            if (_customListType == 1 || _customListType == 2) {
                // checkBoxが全部左の処に存在するので、サムネイル出現位置まで追加
                _thmWidth = _thmHeight;
                mCheckBoxStatus.setStatus(this, checkBoxFrameSize);
                _allFixX = mCheckBoxStatus._frameSize + (mCheckBoxStatus._frameSize * 0.12f * 1.25f * 2.0f);
            }

            _textAreaW = (_safeWidth - (_thmSideOffset * 2.0f)) - _thmWidth - _allFixX;

            // サムネ中央ぞろえ
            _thmStart = (_listPanelHeight - _thmHeight) * 0.5f;


            // 選択
            float size = mContext.mLayoutStatus.getLayoutScale() * 34.0f;
            float textSize = size * 0.382f;
            float dateTextSize = textSize * 0.83f;

            createNameStatus(textSize);
            createDateStatus(dateTextSize);
            _nameH = _nameTextStatus.getTextHeight();
            _dateH = _dateTextStatus.getTextHeight();

            // ascender, capHeightの差
            float nameHeroHeight = _nameTextStatus.ascender - _nameTextStatus.capHeight;
            // Splits the leftover thumbnail height into three equal gaps: above the name, between
            // name and date, and below the date. Example: thumbnail 90, name 20 and date 16 give
            // 18.
            float fixY = (_thmHeight - (_nameH + _dateH)) / 3.0f;

            float titleY = _thmStart + fixY;
            _nameY = titleY - nameHeroHeight;
            _dateY = titleY + _nameH + _nameTextStatus.descender + fixY;

            if (getThumbnailTypeNumber() == 4) {
                // menu
                _contentMenuSize = checkBoxFrameSize;
                _contentMenuY = (_listPanelHeight - _contentMenuSize) * 0.5f;
                // text3
                if (_customListType == 1 || _customListType == 2) {
                    if (_isSimpleBuyed) {
                        _text3Status = new CyTextStatus(dateTextSize * 1.35f);
                        _text3H = _text3Status.getTextHeight();
                        _text3Y = _dateY;
                    }
                }

            } else {
                // menu
                float endY = titleY + _nameH;
                _contentMenuSize = (_listPanelHeight - endY) * 0.9f;
                float lineFix = layoutScale * 0.5f;
                // Keeps at least 1 unit between the name and the menu.
                _contentMenuY = endY + (lineFix < 1.0f ? 1.0f : lineFix);

                // text3
                if (_customListType == 1 || _customListType == 2) {
                    // Text3 shares the name text status object rather than getting its own.
                    _text3Status = _nameTextStatus;
                    _text3H = _text3Status.getTextHeight();
                    // ascender, capHeightの差

                    float mbHeroHeight = _text3Status.ascender - _text3Status.capHeight;
                    float mbHeight = (_text3H - mbHeroHeight) + _text3Status.descender;
                    _text3Y = -mbHeroHeight + ((_listPanelHeight - mbHeight) * 0.5f);
                    float text3OffX = (_thmWidth * 0.5f) + _thmSideOffset;
                    // The sample has one more integer digit than _MBDigits. Example: _MBDigits 1
                    // gives "90.9MB" and 2 gives "900.9MB". Its width plus two side offsets sets
                    // how far left the size text starts.
                    int text3MidText = 9;
                    for (int i = 0; i < _MBDigits; i++) {
                        text3MidText *= 10;
                    }
                    String text3DemoText = text3MidText + ".9MB";
                    float text3Width = _text3Status.getTextWidth(text3DemoText) + (_thmSideOffset * 2.0f);
                    _defaultText3X = _safeWidth - _allFixX - text3OffX - text3Width;
                }
            }

            // menuX
            _contentMenuX = _safeWidth - _contentMenuSize - (_thmSideOffset + (_thmWidth * 0.5f));
            // Type 4 leaves room for the scroll bar; other types use a fixed 4-unit inset.
            if (getThumbnailTypeNumber() == 4) {
                _contentMenuX -= getFixFromScrollBarX();
            } else {
                _contentMenuX -= (layoutScale * 4.0f);
            }
            _contentMenuX -= _allFixX;

            // 選択時のbackground size
            _stateBackHeight = (_thmHeight * 0.32f);
            _selectSize = (_thmHeight * 0.1682f);
        } else if (getThumbnailTypeNumber() == 3) {
            if (mIsLayout2024) {
                //横方向、縦方向を考慮し、エリアを決める
                //マガジンはサムネのアスペクト比を統一して対応する。
                refreshPositionStatusFor2024Magazine();
            } else {
                if (deviceInfo._landscape) {	// 横向き
                    if (deviceInfo._isPhone) { //横向きphone

                        _listPanelHeight = _drawHeight / 1.3f;
                    } else {
                        _listPanelHeight = _drawHeight / 3.0f;
                    }
                } else {
                    _listPanelHeight = _drawHeight / 4.1f;
                }

                _thmHeight = _listPanelHeight * 0.80271f ;
                float thmHeight = _thmHeight;
                float height = _listPanelHeight;
                float thmSideOffset;
                if (_isArticle) {
                    // サムネの大きさ
                    _thmWidth = _thmHeight * 1.45f;
                    _thmSideOffset = 14.0f * mContext.mLayoutStatus.getLayoutScale();
                } else  if (_isCompact) {
                    _thmWidth = _thmHeight * 1.0326315f;
                    _thmSideOffset = 4.0f * mContext.mLayoutStatus.getLayoutScale();
                } else {
                    _thmWidth = _thmHeight * 1.0526315f;
                    _thmSideOffset = 6.0f * mContext.mLayoutStatus.getLayoutScale();
                }
                thmSideOffset = _thmSideOffset;
                _textAreaW = (_safeWidth - (thmSideOffset * 2.0f)) - _thmWidth;

                _thmStart = (_listPanelHeight - _thmHeight) * 0.5f;

                // 選択
                float menuSize = height * 0.3063063f;
                _contentMenuSize = menuSize;
                _contentMenuY = height * 0.5315315f;
                _contentMenuX = ((_safeWidth - _contentMenuSize) - thmSideOffset) - _thmSideOffset - (_thmWidth * 0.5f);
                float textSize = height * 0.1261263f;
                createNameStatus(textSize);
                createDateStatus(height * 0.0990991f);

                _nameH = _nameTextStatus.getTextHeight();
                _dateH = _dateTextStatus.getTextHeight();
                // ascender, capHeightの差
                float nameHeroHeight = _nameTextStatus.ascender - _nameTextStatus.capHeight;
                float nameFixTop = (thmHeight * 0.1025642f);
                float titleY = _thmStart + (_thmHeight * 0.32f);
                _nameY = titleY - nameHeroHeight;
                _dateY = _nameY + _nameH + _nameTextStatus.descender + nameFixTop;
                _stateBackHeight = (height * 0.158f);

                _selectSize = (_thmHeight * 0.1682f);
            }
        }
        // A fallback so text3 has a status when no branch created one. Once set, the field is not
        // cleared to null again.
        if (_text3Status == null) {
            _text3Status = _nameTextStatus;
        }
    }

    // 2024のマガジンサムネイルの縦横比、エリアの決定
    private void refreshPositionStatusFor2024Magazine() {
        CyDeviceInfo deviceInfo = mContext.mDeviceInfo;
        CyLayoutStatus layoutStatus = mContext.mLayoutStatus;
        final float nameRate;
        final float dateRate;

        // Bookshelf and article rows reserve room for a sub icon, so their text rates are smaller.
        boolean hasSubIcon = _sceneIndex.isMyBookshelf() || _isArticle;
        if (hasSubIcon) {
            // マイ本棚もしくは記事の場合はエリアを狭くする
            nameRate = 0.084f;
            dateRate = 0.075f;
        } else {
            nameRate = 0.092f;
            dateRate = 0.082f;
        }

        float nameFixRate;
        float dateFixRate;
        float titleFixRate;

        if (_isArticle) {
            // 指定サイズを大きめに設定
            nameFixRate = nameRate * 1.06f;
            dateFixRate = dateRate * 1.06f;
            titleFixRate = 0.10289999f;
        } else {
            // 指定サイズを大きめに設定
            nameFixRate = nameRate * 1.05f;
            dateFixRate = dateRate * 1.05f;
            titleFixRate = 0.098f;
        }

        // サムネイルエリアを計算
        float drawHeight;

        // Search lists measure from the safe height minus footer and headers. Other scenes use the
        // draw height, minus the tab bar on landscape phones outside the bookshelf, or plus it for
        // the bookshelf on other devices.
        if (_sceneIndex.isSearch()) {
            // 検索リストはfooterとheader分を引いてエリアを計算する
            float headerHeight = layoutStatus.getFooterHeight()
                    + layoutStatus.getListHeaderHeight()
                    + layoutStatus.getListChangeHeaderHeight();

            drawHeight = deviceInfo._safeHeight - headerHeight - deviceInfo._screenScale * 2.0f;
        } else {
            // tabbar分のエリアを計算
            drawHeight = _drawHeight - deviceInfo._screenScale * 2.0f;
            if (deviceInfo._landscape && deviceInfo._isPhone) {
                // 横向きphoneではマイ本棚以外はtabbar分を引く
                if (!_sceneIndex.isMyBookshelf()) {
                    drawHeight -= layoutStatus.getListTabHeight();
                }
            } else {
                if (_sceneIndex.isMyBookshelf()) {
                    // マイ本棚リストの場合はtabbar含めてエリアとする
                    float tabHeight = layoutStatus.getListTabHeight();
                    drawHeight += tabHeight;
                }
            }
        }

        // 縦、横それぞれで定義済みのサムネイルサイズ分のエリアとする
        float rowSize;
        // Example: portrait draw height 1200 gives totalHeight 300, so a non-article store row
        // gets a name font of 0.092 * 1.05 * 300 = 28.98.
        if (deviceInfo._landscape) {
            rowSize = deviceInfo._isPhone ? 1.65f : 3; //横向きphone
        } else{
            rowSize = 4;
        }
        float totalHeight = drawHeight / rowSize;

        // totalHeightから各ステータスを決定
        createNameStatus(nameFixRate * totalHeight);
        createDateStatus(dateFixRate * totalHeight);

        if (_isArticle) {
            // 本文表示様ステータス
            createTitleStatus(titleFixRate * totalHeight);

            float fontSize = mTitleTextStatus.getFontSize();
            float areaMinY = getTitleStartY(fontSize);
            float titleAreaY = calcTitleArea(1);
            // The article panel is one row minus a single title line area; bookshelf lists add 0.8
            // of a date line for the date text.
            _listPanelHeight = totalHeight - titleAreaY;
            if (_sceneIndex.isMyBookshelf()) {
                // マイ本棚では日付テキスト分の領域を追加する
                _listPanelHeight += _dateTextStatus.getTextHeight() * 0.8f;
            }
            _thmHeight = totalHeight * 0.576f;
            _thmWidth = _thmHeight * 1.5f;
            _textOffsetRight = _thmHeight * 0.06f;
            _thmSideOffset = _textOffsetRight;
            _thmSideLeftOffset = _thmHeight * 0.09f;
            // getTitleStartY returns the font size, so the thumbnail starts at 0.8 times the title
            // font size.
            _thmStart = areaMinY * 0.8f;
            _nameH = _boldNameTextStatus.getTextHeight();
            _dateH = _dateTextStatus.getTextHeight();
            _nameY = 0;
            _dateY = 0;
            _stateBackHeight = _thmHeight * 0.14f;
            _selectSize = _thmHeight * 0.4f;
            _contentMenuSize = 0.2f * totalHeight;
            mBottomStateIconHeight = _thmHeight * 0.25f;
            mMinThmWidth = _thmWidth;
            if (_sceneIndex.isMyBookshelf()) {
                _contentMenuY = _thmStart + _thmHeight - _contentMenuSize * 0.55f;
            } else {
                _contentMenuY = _listPanelHeight - _contentMenuSize * 1.3f;
            }
        } else {
            // マガジン様
            _listPanelHeight = totalHeight;
            _thmHeight = totalHeight * 0.81f;
            // サムネの幅を固定した。
            _thmWidth = _thmHeight * 0.82f;
            _thmSideOffset = _thmHeight * 0.04f;
            _textOffsetRight = _thmHeight * 0.06f;
            _thmSideLeftOffset = _thmHeight * 0.07f;
            _thmStart = (totalHeight - _thmHeight) * 0.5f;

            _nameH = _boldNameTextStatus.getTextHeight();
            _dateH = _dateTextStatus.getTextHeight();

            _nameY = _thmStart;
            _dateY = _dateH * 0.4f;

            _stateBackHeight = _thmHeight * 0.135f;
            _selectSize = _thmHeight * 0.28f;
            _contentMenuSize = 0.2f * totalHeight;
            mBottomStateIconHeight = _thmHeight * 0.14f;
            // The minimum width follows the bottom icon's aspect. If it exceeds the thumbnail
            // height, it is clamped and the icon height is reduced to keep that aspect. Example:
            // height 20 and width rate 3 give 60; with a thumbnail height of 50, the width becomes
            // 50 and the icon height about 16.67.
            CyTexture bottomTexture = getBottomStateIconTexture((byte) 12);
            mMinThmWidth = mBottomStateIconHeight * bottomTexture.getWidthRate();
            if (mMinThmWidth > _thmHeight) {
                mMinThmWidth = _thmHeight;
                mBottomStateIconHeight = mMinThmWidth / bottomTexture.getWidthRate();
            }
            _contentMenuY = _listPanelHeight - _contentMenuSize * 1.3f;
        }

        CyTextStatusParameter param = new CyTextStatusParameter();
        param.setIsBold();
        // Bold text3 size comes from one row regardless of the article flag.
        _text3Status = new CyTextStatus(0.092f * totalHeight * 0.9f, param);

        _textAreaW = (_safeWidth - _thmSideLeftOffset - _thmSideOffset - _thmWidth - totalHeight * 0.01f) - _textOffsetRight;
        _contentMenuX = (_safeWidth - (_contentMenuSize * 1.25f) - (_thmWidth * 0.5f)) - _thmSideLeftOffset;
    }

    // 各pinchに行った後、テクスチャ位置を決める
    public void refreshTexture(int lineUp) {
        CyListPinchStatus pinchStatus;
        _lineUp = lineUp;
        // 行われた各サムネ高さ
        setStatusFromLineUp(_lineUp);

        pinchStatus = _pinchStatusList.get(_lineUp);
        setTextStatusFromPinch(pinchStatus);

        // 最小幅計算用の日付文字列の幅
        String dateText = "12/99 配信";
        if (mIsCheckRedCircleTextForMinWidth) {
            dateText = "1日前配信";
        }
        mDateTextWidthForMinWidth = _boldDateTextStatus.getTextWidth(dateText);

        _nameY = pinchStatus._nameY;
        _dateY = pinchStatus._dateY;
        _nameH = pinchStatus._nameH;
        _dateH = pinchStatus._dateH;
        _selectSize = pinchStatus._selectSize;
        _contentMenuSize = pinchStatus._contentMenuSize;
        _stateBackHeight = pinchStatus._stateBackHeight;
        _stateTextFixY = pinchStatus._stateTextFixY;

        _stateTextHeight = pinchStatus._stateTextHeight;

        _bookFormatIconFixY = pinchStatus._bookFormatIconFixY;
        _bookFormatTextHeight = pinchStatus._bookFormatTextHeight;
        _bookFormatTextFixY = pinchStatus._bookFormatTextFixY;

        _rankingW = pinchStatus._rankingW;
        _rankingTextHeight = pinchStatus._rankingTextHeight;
        _ranking1Y = pinchStatus._ranking1Y;
        _ranking4Y = pinchStatus._ranking4Y;
        _ranking1TextY = pinchStatus._ranking1TextY;
        _ranking4TextY = pinchStatus._ranking4TextY;

        // Example: a date height of 11 gives a book format icon about 14 high, with a corner
        // radius of 1.4.
        _bookFormatIconHeight = _dateH * 1.27273f;
        _bookFormatIconRadius = _bookFormatIconHeight * 0.1f;

        _stateBackRadius = _stateBackHeight * 0.1f;
        setSubStatus();
        refreshTexture();
    }
    @Override
    public void refreshCommonStatus() {
        super.refreshCommonStatus();

        if ( (((getThumbnailTypeNumber() == 3) && _isCompact) || (getThumbnailTypeNumber() == 4))) {
            // simple compact
            _bookFormatIconHeight = _dateH * 1.2f;
            _bookFormatIconRadius = _bookFormatIconHeight * 0.1f;
        }
        setMinThmWidth();
    }

    /**
     * Articles use the full thumbnail width. 2024 magazines estimate a minimum from the menu, the
     * optional red circle, the reference date width and, at two columns or fewer, a sub icon,
     * capped at the thumbnail width. Other cases keep the earlier value.
     */
    private void setMinThmWidth() {
        if (getListThumbnailType().isEnabledPinch()) {
            if (_isArticle) {
                mMinThmWidth = _thmWidth;
            } else if ((_nameTextStatus != null) && mIsLayout2024) {
                // メニューアイコンがメインなので、サイズからおおよその計算をする。
                mMinThmWidth = _contentMenuSize * 0.85f;

                // 日付文字列の出現サイズを加算
                // 同条件で文字列をセットした場合の幅から取得
                float textHero = _nameH / _nameTextStatus.getTextHeight();
                if (mIsCheckRedCircleTextForMinWidth) {
                    // 赤丸は日付から算出する
                    float dateTextSize = _boldDateTextStatus.getFontSize();
                    mMinThmWidth += (dateTextSize * 1.25f) * textHero;
                }

                // 日付テキスト--取得済みの基準サイズから調整
                mMinThmWidth += mDateTextWidthForMinWidth * textHero;

                // 2列以下ではサブアイコンがでる
                if ((_lineUp <= 2) && (!_sceneIndex.isMyBookshelf() && (getSubIconTextIfSelected() != null))) {
                    mMinThmWidth += (_contentMenuSize * 0.65f * 1.1f);
                }

                if ((mMinThmWidth > _thmWidth)) {
                    mMinThmWidth = _thmWidth;
                }
            }
        }
    }

    /**
     * The cart textures are refreshed before the common textures.
     */
    public void refreshTexture() {
        if (mCartStatus != null) {
            mCartStatus.refreshTexture(this);
        }
        super.refreshCommonTexture();
    }

    /**
     * Copies thumbnail geometry from the entry for lineUp and derives the shadow as 45% of the
     * side offset, divided by 2.5 on landscape phones and 1.5 on landscape tablets. Example:
     * offset 10 gives 4.5, or 1.8 on a landscape phone.
     */
    public void setStatusFromLineUp(int lineUp) {
        CyListPinchStatus pinchStatus = _pinchStatusList.get(lineUp);
        _thmWidth = pinchStatus._thmWidth;
        _thmHeight = pinchStatus._thmHeight;
        _defaultContentThmHeight = pinchStatus._defaultContentThmHeight;
        _thmSideOffset = pinchStatus._thmSideOffset;
        _shadowSize = pinchStatus._thmSideOffset * 0.45f;
        CyDeviceInfo deviceInfo = mContext.mDeviceInfo;
        if (deviceInfo._landscape) {
            if (deviceInfo._isPhone) {
                _shadowSize /= 2.5f;
            } else {
                _shadowSize /= 1.5f;
            }
        }

        refreshPositionStatus();
        refreshCommonStatus();
    }
    
    public void setMBDigitsFromContents(List<CyContent> contents, CySceneCanvas canvas) {
        // MBの桁数を決める
        if ((getCustomListType() != 0) && !canvas.isCustomManagerBaseList() && contents != null) {
            int size = contents.size();
            int max = 0;
            for (int i = 0; i < size; i++) {
                CyContent content = contents.get(i);
                int fileSize = content.getFileSizeByte();
                if (max < fileSize) {
                    max = fileSize;
                }
            }
            // Converts bytes to MB before counting digits, as the size label does; e.g. 5,000,000
            // bytes is about 4.8 MB.
            double fileSizeByte = max / 1024.0 / 1024.0;
            setMBDigitsFromFileSize(fileSizeByte, false);
        }
    }

    /**
     * Counts how many times the value exceeds 10 while being divided by 10. Example: 4.8 gives 1,
     * 10.0 gives 1, and 150 gives 3. With isOnlyBig the count can only grow. Any change raises the
     * refresh flag.
     */
    public void setMBDigitsFromFileSize(double fileSizeKB, boolean isOnlyBig) {
        // 桁数を求める
        int digits = 1;
        double maxKB = fileSizeKB;
        while (maxKB > 10.0) {
            digits++;
            maxKB /= 10.0;
        }
        if (digits < 1) {
            digits = 1;
        }
        if (isOnlyBig) {
            if (_MBDigits < digits) {
                _MBDigits = digits;
                _needsRefreshPositionStatus = true;
            }
        } else {
            if (_MBDigits != digits) {
                _MBDigits = digits;
                _needsRefreshPositionStatus = true;
            }
        }
    }
    
    /**
     * Read-and-clear, so each digit change triggers one position refresh by the caller.
     */
    public boolean needsRefreshPositionStatusWithReset() {
        boolean needsRefresh = _needsRefreshPositionStatus;
        _needsRefreshPositionStatus = false;
        return needsRefresh;
    }


    // pinchのrateから値を算出する。
    public void setWithRate(int lineUp, float rate) {
        CyThumbnailLineUp thumbnailLineUp = this._appViewController.getThumbnailLineUp(_isArticle);
        int min = thumbnailLineUp.getMinimum();
        if (lineUp <= min) {
            setStatusFromLineUp(min);
            CyListPinchStatus pinchStatus = _pinchStatusList.get(min);

            setTextStatusFromPinch(pinchStatus);

            _nameY = pinchStatus._nameY;
            _dateY = pinchStatus._dateY;
            _nameH = pinchStatus._nameH;
            _dateH = pinchStatus._dateH;
            _selectSize = pinchStatus._selectSize;
            _contentMenuSize = pinchStatus._contentMenuSize;
            _stateBackHeight = pinchStatus._stateBackHeight;
            _stateTextFixY = pinchStatus._stateTextFixY;
            _bookFormatIconFixY = pinchStatus._bookFormatIconFixY;
            _bookFormatTextHeight = pinchStatus._bookFormatTextHeight;

            _stateTextHeight = pinchStatus._stateTextHeight;

            _bookFormatTextFixY = pinchStatus._bookFormatTextFixY;

            _rankingW = pinchStatus._rankingW;
            _rankingTextHeight = pinchStatus._rankingTextHeight;
            _ranking1Y = pinchStatus._ranking1Y;
            _ranking4Y = pinchStatus._ranking4Y;
            _ranking1TextY = pinchStatus._ranking1TextY;
            _ranking4TextY = pinchStatus._ranking4TextY;

            _bookFormatIconHeight = _dateH * 1.27273f;
            _bookFormatIconRadius = _bookFormatIconHeight * 0.1f;

            _stateBackRadius = _stateBackHeight * 0.1f;
        } else {
            int max = thumbnailLineUp.getMax();
            if (lineUp >= max) {
                setWithRate(_pinchStatusList.get(max - 1), _pinchStatusList.get(max), rate);
            } else {
                setWithRate(_pinchStatusList.get(lineUp - 1), _pinchStatusList.get(lineUp), rate);
            }
        }
        setSubStatus();
    }
    /**
     * rate is used with its sign flipped: small weight -rate, large weight 1 + rate, so 0 gives
     * the large entry and -1 the small one. Example: rate -0.25 with thumbnail heights 100 and 200
     * gives 0.25 * 100 + 0.75 * 200 = 175. Text statuses and _lineUp come from the large entry.
     */
    public void setWithRate(CyListPinchStatus small, CyListPinchStatus large, float rate) {
        float small_rate = -rate;
        float large_rate = 1 - small_rate;
        setTextStatusFromPinch(large);

        _lineUp = large._lineUp;
        _thmWidth = (small._thmWidth * small_rate) + (large._thmWidth * large_rate);
        _thmHeight = (small._thmHeight * small_rate) + (large._thmHeight * large_rate);
        _defaultContentThmHeight = (small._defaultContentThmHeight * small_rate) + (large._defaultContentThmHeight * large_rate);
        _thmSideOffset = (small._thmSideOffset * small_rate) + (large._thmSideOffset * large_rate);
        _shadowSize = _thmSideOffset * 0.45f;
        CyDeviceInfo deviceInfo = mContext.mDeviceInfo;
        if (deviceInfo._landscape) {
            if (deviceInfo._isPhone) {
                _shadowSize /= 2.5f;
            } else {
                _shadowSize /= 1.5f;
            }
        }

        _nameY = (small._nameY * small_rate) + (large._nameY * large_rate);
        _dateY = (small._dateY * small_rate) + (large._dateY * large_rate);
        _nameH = (small._nameH * small_rate) + (large._nameH * large_rate);
        _dateH = (small._dateH * small_rate) + (large._dateH * large_rate);
        _selectSize = (small._selectSize * small_rate) + (large._selectSize * large_rate);
        _contentMenuSize = (small._contentMenuSize * small_rate) + (large._contentMenuSize * large_rate);

        _stateBackHeight = (small._stateBackHeight * small_rate) + (large._stateBackHeight * large_rate);
        _stateTextFixY = (small._stateTextFixY * small_rate) + (large._stateTextFixY * large_rate);

        _stateTextHeight = (small._stateTextHeight * small_rate) + (large._stateTextHeight * large_rate);

        _bookFormatIconFixY = (small._bookFormatIconFixY * small_rate) + (large._bookFormatIconFixY * large_rate);
        _bookFormatTextHeight = (small._bookFormatTextHeight * small_rate) + (large._bookFormatTextHeight * large_rate);
        _bookFormatTextFixY =  (small._bookFormatTextFixY * small_rate) + (large._bookFormatTextFixY * large_rate);

        _rankingW = (small._rankingW * small_rate) + (large._rankingW * large_rate);
        _rankingTextHeight = (small._rankingTextHeight * small_rate) + (large._rankingTextHeight * large_rate);

        _ranking1Y = (small._ranking1Y * small_rate) + (large._ranking1Y * large_rate);
        _ranking4Y = (small._ranking4Y * small_rate) + (large._ranking4Y * large_rate);
        _ranking1TextY = (small._ranking1TextY * small_rate) + (large._ranking1TextY * large_rate);
        _ranking4TextY = (small._ranking4TextY * small_rate) + (large._ranking4TextY * large_rate);


        // テクスチャは何もしない
        _bookFormatIconHeight = _dateH * 1.27273f;
        _bookFormatIconRadius = _bookFormatIconHeight * 0.1f;

        _stateBackRadius = _stateBackHeight * 0.1f;

        refreshPositionStatus();
        refreshCommonStatus();
    }

    public CySceneStatusForCart getCartStatus() {
        return mCartStatus;
    }

    public CySceneStatusForSideIcon getSideIconStatus() {
        return mSideIconStatus;
    }

    public CySceneStatusForCheckBox getCheckBoxStatus() {
        return mCheckBoxStatus;
    }

    public void setIsEditMode(boolean isEdit) {
        _isEditMode = isEdit;
    }

    @Override
    public boolean isEditMode() {
        return _isEditMode;
    }

    /**
     * The entry for the current column count; during a blend this is the larger endpoint.
     */
    public CyListPinchStatus getLargeNumberPinchStatus() {
        return _pinchStatusList.get(_lineUp);
    }

    /**
     * The entry one column fewer, or the current one at the minimum, so the index never drops
     * below the minimum.
     */
    public CyListPinchStatus getSmallNumberPinchStatus() {
        CyListPinchStatus status;
        if (_lineUp == _appViewController.getThumbnailLineUp(_isArticle).getMinimum()) {
            status = _pinchStatusList.get(_lineUp);
        } else {
            status = _pinchStatusList.get(_lineUp - 1);
        }
        return status;
    }

    /**
     * Column counts past the table end fall back to the last entry.
     */
    public CyListPinchStatus getPinchStatus(int lineup) {
        CyListPinchStatus status;
        if (lineup >= _pinchStatusList.size()) {
            status = _pinchStatusList.get(_pinchStatusList.size() - 1);
        } else {
            status = _pinchStatusList.get(lineup);
        }

        return status;
    }

    @Override
    protected float getStateBackSize() {
        float _stateBackHeight;
        if (getListThumbnailType().isEnabledPinch()) {
            // Under pinch this reads the smaller endpoint's stored value instead of the blended
            // live field, so it does not change during a blend.
            _stateBackHeight = getSmallNumberPinchStatus()._stateBackHeight;
        } else {
            _stateBackHeight = this._stateBackHeight;
        }

        return _stateBackHeight;
    }

    @Override
    public float getBottomStateIconHeight() {
        // Below the column-3 thumbnail height the icon scales proportionally; above it, it keeps
        // full size. Example: icon 28 with thumbnail 150 against 200 gives 21.
        if (mBottomStateIconHeight > 0 && isEnabledPinch()) {
            CyListPinchStatus pinchStatus = _pinchStatusList.get(3);
            // 基準より大きいときは固定サイズ
            if (_thmHeight > pinchStatus._thmHeight) {
                return mBottomStateIconHeight;
            }
            return mBottomStateIconHeight * (_thmHeight / pinchStatus._thmHeight);
        }
        return super.getBottomStateIconHeight();
    }

    @Override
    protected float getStateTextSize() {
        float _stateBackHeight;
        if (getListThumbnailType().isEnabledPinch()) {
            _stateBackHeight = getSmallNumberPinchStatus()._stateBackHeight;
        } else {
            _stateBackHeight = this._stateBackHeight;
        }
        return _stateBackHeight * 0.6f;
    }

    @Override
    protected float getBookFormatTextSize() {
        float _bookFormatIconHeight;
        if (getListThumbnailType().isEnabledPinch()) {
            _bookFormatIconHeight = getSmallNumberPinchStatus()._bookFormatIconHeight;
        } else {
            _bookFormatIconHeight = this._bookFormatIconHeight;
        }
        return _bookFormatIconHeight * 0.6f;
    }

    // simpleのアイコン指定に応じて、x座標を決める
    public float getSimpleIconX(byte iconType) {
        // Icon types 2 and 3 sit one menu size left of the menu, with 2 or 3 layout units of extra
        // gap; other types use the menu X itself.
        float iconX;
        if (iconType == 2) {
            iconX = (_contentMenuX - _contentMenuSize) - (2.0f * mContext.mLayoutStatus.getLayoutScale());
        } else if (iconType == 3) {
            iconX = (_contentMenuX - _contentMenuSize) - (3.0f * mContext.mLayoutStatus.getLayoutScale());
        } else {
            iconX = _contentMenuX;
        }
        return iconX;
    }

    // スクロールバーとのx方向の間隔
    public float getFixFromScrollBarX () {
        return 14.0f * mContext.mLayoutStatus.getLayoutScale();
    }

    // margin(-8) - downloadButton
    public float getDownloadXForMoreSimpleRead() {
        return (-8.0f * mContext.mLayoutStatus.getLayoutScale()) - _contentMenuSize;
    }

    // 指定行数分のタイトル表示エリアを計算
    public float calcTitleArea(int displayCount) {
        // Title area = start offset (one font size) + 1.55 font sizes per line - 0.25 font size.
        // Example: font 20 with 2 lines gives 20 + 62 - 5 = 77. A count below 1 gives 0.
        if (displayCount < 1) {
            return 0.0f;
        }
        final float fontSize = mTitleTextStatus.getFontSize();
        float startY = getTitleStartY(fontSize);
        float yOffsetFor1Title = getTitleAreaOneLineY(fontSize);
        float endSize = -(fontSize * 0.25f);
        return startY + (yOffsetFor1Title * displayCount) + endSize;
    }

    // size textの幅に合わせて調整
    public float getFixWidthForKMBRightUpIcon(float width) {
        // Widths more than 2 layout units past _defaultText3X are pulled back to it, then 3 units
        // and one menu size are subtracted.
        float fix = _defaultText3X;
        float layoutScale = mContext.mLayoutStatus.getLayoutScale();
        if (width > (2.0f * layoutScale) + fix) {
            width = fix;
        }
        return width - (3.0f * layoutScale) - _contentMenuSize;
    }

    public byte getCustomListType() {
        return _customListType;
    }

    @Override
    public boolean isCustomList() {
        return _customListType != 0;
    }

    @Override
    public boolean isCompactList() {
        return _isCompact;
    }

    @Override
    public boolean isEnabledPinch() {
        return mListThumbnailType.isEnabledPinch();
    }

    public CyTextStatus getText3Status() {
        return _text3Status;
    }

    public CySceneCanvasIdState getIdState() {
        return mIdState;
    }

    public CyListThumbnailEditCache getEditCache() {
        return mEditCache;
    }

    /**
     * Returns null outside the 2024 layout. Bookshelf text depends on the canvas id. Other scenes
     * get text only for non-more search lists without a platform account, and type 0 and type 1
     * select different strings. Must stay in step with getSubIconTexture.
     */
    public String getSubIconText(byte type) {
        String text = null;
        if (!mIsLayout2024) {
            return text;
        }
        if (_sceneIndex.isMyBookshelf()) {
            if (mIdState.getId() == 10 || mIdState.getId() == 14) {
                text = "削除";
            } else if (mIdState.getId() == 13) {
                text = "通知設定";
            }
        } else {
            if (!mIsMoreList) {
                if (_sceneIndex.isSearch()) {
                    if (!_appViewInteractor.isPlatFormAccount()) {
                        if (type == 0) {
                            if (_isArticle) {
                                text = "しおり登録";
                            } else {
                                text = "あとで読む登録";
                            }
                        } else if (type == 1) {
                            if (_isArticle) {
                                text = "しおり登録中";
                            } else {
                                text = "あとで読む登録中";
                            }
                        }
                    }
                }
            }
        }
        return text;
    }

    /**
     * Used by onRefreshScreen and setMinThmWidth to decide whether a sub icon takes space.
     */
    public String getSubIconTextIfSelected() {
        return getSubIconText((byte) 1);
    }

    /**
     * Mirrors the decision tree of getSubIconText, mapping each case to a resource texture name
     * instead of a label.
     */
    public CyTexture getSubIconTexture(byte type) {
        String icon = null;
        if (!mIsLayout2024) {
            return null;
        }
        if (_sceneIndex.isMyBookshelf()) {
            if (mIdState.getId() == 10 || mIdState.getId() == 14) {
                icon = "cyicon_dustbox";
            } else if (mIdState.getId() == 13) {
                icon = "cyicon_bell";
            }
        } else {
            if (!mIsMoreList) {
                if (_sceneIndex.isSearch()) {
                    if (!_appViewInteractor.isPlatFormAccount()) {
                        if (type == 0) {
                            if (_isArticle) {
                                icon = "cyicon_bookmark";
                            } else {
                                icon = "cythmicon_mylist";
                            }
                        } else if (type == 1) {
                            if (_isArticle) {
                                icon = "cyicon_bookmark_on";
                            } else {
                                icon = "cythmicon_mylist_on";
                            }
                        }
                    }
                }
            }
        }
        if (icon != null) {
            return getResourceTextureWithCreate(icon);
        } else {
            return null;
        }
    }

    @Override
    public float getMyPageSubButtonGrayRadius() {
        if (_text3Status == null) {
            return 0;
        }
        // Truncated to a whole number. Example: font size 20 gives 26.
        return (float)(int)(_text3Status.getFontSize() * 1.3f);
    }

    @Override
    public void release() {
        super.release();
        if (mCartStatus != null) {
            mCartStatus.onFinal(_textureLoader);
        }
        if (mSideIconStatus != null) {
            mSideIconStatus.onFinal(_textureLoader);
        }
        if (mCheckBoxStatus != null) {
            mCheckBoxStatus.onFinal(_textureLoader);
        }
        if (mListThumbnailType != null) {
            mListThumbnailType.onFinal();
        }
        if (mEditCache != null) {
            mEditCache.onFinal(_textureLoader);
        }
    }

    /**
     * Same 4/2 mapping as getBookTypeFromIsArticle(), but for a given flag rather than the stored
     * one.
     */
    public byte getBookTypeFromIsArticle(boolean isArticle) {
        if (isArticle) {
            return 4;
        } else {
            return 2;
        }
    }

    // リストタイトル1行分の高さ
    public float getTitleAreaOneLineY(float fontSize) {
        return fontSize * 1.55f;
    }

    // リストタイトルの表示開始位置
    public float getTitleStartY(float fontSize) {
        return fontSize;
    }
}
