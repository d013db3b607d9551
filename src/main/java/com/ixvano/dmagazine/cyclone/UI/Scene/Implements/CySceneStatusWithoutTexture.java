/*
 * Holds the layout sizes, text statuses and shared row and thumbnail lists that one scene's
 * thumbnail rows read, without holding any textures itself. onRefreshScreen derives most sizes
 * from the thumbnail height given by a CyDrumColumnPosition. It then builds the name and date text
 * statuses, and finally calls refreshCommonStatus and the overridable refreshCommonTexture hook,
 * in that order. Rows register themselves in the active, colour-animation and cancel lists.
 * onUpdateFrame advances the animations and flushes queued cancels, while release, unloadAll and
 * onFinalWithoutTextureRelease empty those lists. Several query methods return fixed defaults that
 * subclasses can override.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.Implements;

import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.CyDateForThumbnailText;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Loader.CyTextSplitObject;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatusParameter;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneLineProtocol;
import com.ixvano.dmagazine.cyclone.UI.Scene.Drum.Implements.CyDrumColumnPosition;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListPinchStatus;
import com.ixvano.dmagazine.cyclone.application.scene.CySceneIndexValue;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.application.ui.CyThumbnail;
import com.ixvano.dmagazine.cyclone.application.ui.drum.implement.CyDrumThumbnailType;

import java.util.ArrayList;

import jp.ixrivo.app.core.content.content.ContentStatus;

public class CySceneStatusWithoutTexture {
    protected CyTextStatus _nameTextStatus;
    protected CyTextStatus _dateTextStatus;
    protected CyTextStatus _boldNameTextStatus;
    protected CyTextStatus _boldDateTextStatus;
    protected CyTextStatus mTitleTextStatus;
    protected CyTextStatus _rankingStatus;

    protected CyApplicationViewInteractor _appViewInteractor;
    protected final CyNodeContext mContext;

    protected final CySceneIndexValue _sceneIndex;
    private byte mAppType;
    /**
     * True only when the interactor reports app type 1; it switches the ellipsis truncation in the
     * constructor and the menu width factor in getItemMenuWidthArea.
     */
    protected boolean mIsLayout2024;
    private CyDateForThumbnailText mDateForThumbnailText;

    public float mNameFontRateFromH;
    public float mDateFontRateFromH;
    public float mDateAscenderRate;
    public float mNameTextSplitOneWidth;
    public float mDateTextSplitOneWidth;
    public float mBoldNameTextSplitOneWidth;
    public float mBoldDateTextSplitOneWidth;
    /** タイトル文字1文字分の幅 */
    public float mTitleTextSplitOneWidth;
    /**
     * テキストの描画をクリッピングする必要がある場合の設定幅
     */
    public int _textMaxWidth;
    /**
     * Not assigned in this class, so it stays 0 unless set from outside, which makes
     * getLoadingThmWidth return 0.
     */
    public float _loadingRate;
    public float _thmHeight;
    /**
     * フェード率
     */
    private float mFadeRate;
    /**
     * アクティブなサムネイルの一覧
     */
    protected ArrayList<CyThumbnail> _allActiveList;

    /**
     * Derived in onRefreshScreen as 0.15455 of the thumbnail height; it bounds the vertical
     * centring of the name and date text.
     */
    public float _contentMenuSize;
    public float _contentMenuX;
    public float _contentMenuY;

    /** テキスト領域の位置とサイズ */
    public float _nameY;
    public float _nameH;
    public float _dateY;
    public float _dateH;
    public float _textAreaH;
    public float _textStartOffsetY;
    /** サムネイルの最小幅 */
    public float mMinThmWidth;

    /** 0以下の場合は日付の高さから求める */
    public float mBottomStateIconHeight;

    /**
     * Not assigned in this class; getRankingY and getRankingStrY pick between the rank-1 and
     * rank-4 pairs.
     */
    public float _ranking1Y;
    public float _ranking1TextY;
    public float _ranking4Y;
    public float _ranking4TextY;
    public float _rankingTextHeight;
    public float _rankingW;
    private ArrayList<CyThumbnail> _leftList;
    private ArrayList<CyThumbnail> _rightList;
    /**
     * 色アニメーション中の線
     */
    private ArrayList<CySceneLineProtocol> _animationColorList;
    /**
     * リクエストをキャンセルする線
     */
    private ArrayList<CySceneLineProtocol> _cancelThmList;

    /**
     * アクティブな行
     */
    private ArrayList<CySceneLineProtocol> _activeRowList;

    /**
     * _stateBackHeight is set per orientation in onRefreshScreen; _stateBackRadius follows it in
     * refreshCommonStatus, and CyThumbnailLineStatus scales these by a height rate.
     */
    public float _stateBackHeight;
    public float _stateBackRadius;
    public float _stateTextHeight;
    public float _stateTextFixY;
    public float _statePTextFixY;

    public float _selectSize;

    /**
     * サイズ0の空プリミティブ
     */
    private CyPrimitive _blankPrimitive;

    /**
     * 空のコンテンツリスト
     */
    private ArrayList<CyContent> _blankContents;

    /**
     * 書籍形式アイコンの位置とサイズ
     */
    public float _bookFormatIconHeight;
    public float _bookFormatIconRadius;
    public float _bookFormatTextHeight;
    public float _bookFormatTextFixY;
    public float _bookFormatIconFixY;

    /**
     * Created only when the context has a texture loader, so getThumbnailTypeNumber needs such a
     * context or it dereferences null.
     */
    private CyDrumThumbnailType mDrumThumbnailType;

    /**
     * Shared splitter whose one-character width is re-registered every time the name status is
     * rebuilt or taken from a pinch state.
     */
    protected CyTextSplitObject mTextSplit;

    public int getThumbnailTypeNumber() {
        return mDrumThumbnailType.getTypeNumber();
    }

    public CyDrumThumbnailType getDrumThumbnailType() {
        return mDrumThumbnailType;
    }

    /**
     * Only sets up empty lists and defaults; text statuses other than the title stay null until
     * onRefreshScreen or setTextStatusFromPinch runs. mBottomStateIconHeight starts at -1, so the
     * date-based fallback applies.
     */
    public CySceneStatusWithoutTexture(CyNodeContext context, CyApplicationViewInteractor viewInteractor,
                                       CySceneIndexValue sceneIndex) {
        _appViewInteractor = viewInteractor;
        mContext = context;
        _sceneIndex = sceneIndex;

        mAppType = viewInteractor.getAppType();
        mIsLayout2024 = (mAppType == 1);
        mDateForThumbnailText = viewInteractor.getDateForThumbnailText();

        mTitleTextStatus = new CyTextStatus(1.0f);
        _textStartOffsetY = 0.0f;
        mFadeRate = 1f;

        _allActiveList = new ArrayList<CyThumbnail>();
        _contentMenuX = .0f;
        _contentMenuY = .0f;
        mMinThmWidth = 0;
        mBottomStateIconHeight = -1;

        _leftList = new ArrayList<CyThumbnail>();
        _rightList = new ArrayList<CyThumbnail>();
        _animationColorList = new ArrayList<CySceneLineProtocol>();
        _cancelThmList = new ArrayList<CySceneLineProtocol>();
        _activeRowList = new ArrayList<CySceneLineProtocol>();

        _blankPrimitive = null;
        _blankContents = null;

        if(context.mTextureLoader != null) {
            // The cast means that, when a texture loader is present, this object has to be a
            // CySceneStatus instance, or construction fails with a ClassCastException.
            mDrumThumbnailType = new CyDrumThumbnailType(context.mReleaseBookingQueue, (CySceneStatus)this);
        }

        mTextSplit = new CyTextSplitObject();

        // 2024レイアウトでは省略記号で末尾を置き換える
        if(mIsLayout2024) {
            mTextSplit.setLastChangeString("\u2026");
        }
    }

    /**
     * 画面サイズに合わせて位置とサイズを再計算する
     * @param context CyNodeContext
     */
    public void onRefreshScreen(CyNodeContext context, Object position) {
        CyDeviceInfo deviceInfo = context.mDeviceInfo;

        // Uses the landscape width in either orientation, so the clip width does not change when
        // the device rotates.
        _textMaxWidth = (int) deviceInfo._landscapeWidth;

        CyDrumColumnPosition cyDrumColumnPosition = (CyDrumColumnPosition) position;
        // Example: a thumbnail height of 220 gives a menu size of 0.15455 × 220 ≈ 34.0 and a menu
        // Y of 0.045455 × 220 ≈ 10.0.
        _thmHeight = cyDrumColumnPosition.getThmSize(true);
        _contentMenuSize = 0.15455f * _thmHeight;
        _contentMenuY = _thmHeight * 0.045455f;
        // Usable height is the column's maximum area minus its label height; _textAreaH below
        // subtracts the centre thumbnail Y and the thumbnail height from it.
        float maxHeight = cyDrumColumnPosition.getMaxHeightArea() - cyDrumColumnPosition._labelHeight;

        float basefontSize;
        float basePrice;
        // For a height of 220, landscape gives a base font of 11.66 and a date font of 11.66 ×
        // 0.85 ≈ 9.91. Portrait gives 11 and 11 × 0.8182 ≈ 9.0.
        if (deviceInfo._landscape) {
            basefontSize = _thmHeight * 0.053f;
            basePrice = 0.85f;
        } else {
            basefontSize = _thmHeight * 0.05f;
            basePrice = 0.8182f;
        }

        float dateFontSize = basefontSize * basePrice;
        createNameStatus(basefontSize);
        createDateStatus(dateFontSize);
        // These heights can only be read after both create calls, because those calls replace the
        // status objects.
        _nameH = _nameTextStatus.getTextHeight();
        _dateH = _dateTextStatus.getTextHeight();

        _textStartOffsetY = _thmHeight * 0.04091f;
        // 名前と日付をメニュー領域の縦中央に配置する
        _nameY = _contentMenuY + (_contentMenuSize - (_nameH + _nameTextStatus.descender + _textStartOffsetY +
                _dateH + _dateTextStatus.descender)) * 0.5f;
        // The date line starts below the name height, the name descender and the 0.04091 × height
        // gap; with a height of 220 that gap is about 9.0.
        _dateY = _nameY + _nameH + _nameTextStatus.descender + _textStartOffsetY;
        _textAreaH = maxHeight - cyDrumColumnPosition.getCenterThmY() - _thmHeight;

        // For a height of 220, landscape gives a state back height of 25.55 and a select size of
        // 40.70. Portrait gives 22.22 and 37.00.
        if (deviceInfo._landscape) {
            _stateBackHeight = _thmHeight * 116.15f / 1000f;
            _selectSize = _thmHeight * 185.02f / 1000f;
        } else {
            _stateBackHeight = _thmHeight * 101f / 1000f;
            _selectSize = _thmHeight * 168.2f / 1000f;
        }

        // refreshCommonStatus reads _stateBackHeight and _dateH, so it has to run after both are
        // set above.
        refreshCommonStatus();
        // メンバー変数設定できたので最終設定可能となる
        refreshCommonTexture();

        // The blank primitive exists only if getBlankPrimitive was called before, so a primitive
        // created later needs no reset here.
        if (_blankPrimitive != null) {
            // 頂点再設定
            _blankPrimitive.resetVertex();
        }
    }

    /**
     * 状態表示と書籍形式アイコンの共通サイズを計算する
     */
    public void refreshCommonStatus() {
        // Example: a state back height of 22.22 gives a radius of 2.22, and a date height of 11
        // gives a book-format icon height of about 14.0 with a radius of 1.4.
        _stateBackRadius = _stateBackHeight * 0.1f;

        _bookFormatIconHeight = _dateH * 1.27273f;
        _bookFormatIconRadius = _bookFormatIconHeight * 0.1f;
    }

    protected void createNameStatus(float basefontSize) {
        float nameFontSize = basefontSize;
        // Sizes below 1 are raised to 1, so a very small thumbnail still gives a usable font.
        if (nameFontSize < 1f) {
            nameFontSize = 1f;
        }
        _nameTextStatus = new CyTextStatus(nameFontSize);
        // テキストステータスの計算を開始させる
        _nameTextStatus.setCalcData();
        // The width of one sample character becomes the per-character unit for splitting name
        // text.
        mNameTextSplitOneWidth = _nameTextStatus.getTextWidth("読");

        CyTextStatusParameter pf = new CyTextStatusParameter();
        pf.setIsBold();
        _boldNameTextStatus = new CyTextStatus(nameFontSize, pf);

        // Ratio of font size to rendered line height, used to turn a height back into a font size;
        // the bold status does not affect it.
        mNameFontRateFromH = nameFontSize / _nameTextStatus.getTextHeight();
        mBoldNameTextSplitOneWidth = _boldNameTextStatus.getTextWidth("読");
        // 1文字分の幅を登録
        mTextSplit.setOneStrWidth(mNameTextSplitOneWidth);
    }

    protected void createDateStatus(float dateFontSize) {
        // Sizes below 1 are raised to 1, as for the name.
        if (dateFontSize < 1f) {
            dateFontSize = 1f;
        }
        _dateTextStatus = new CyTextStatus(dateFontSize);
        _dateTextStatus.setCalcData();
        // Fraction of the line height that lies between the cap height and the ascender, taken
        // from the regular date status.
        mDateAscenderRate = (_dateTextStatus.ascender - _dateTextStatus.capHeight) /
                _dateTextStatus.getTextHeight();

        mDateFontRateFromH = dateFontSize / _dateTextStatus.getTextHeight();

        mDateTextSplitOneWidth = _dateTextStatus.getTextWidth("読");

        CyTextStatusParameter pf = new CyTextStatusParameter();
        pf.setIsBold();
        _boldDateTextStatus = new CyTextStatus(dateFontSize, pf);
        mBoldDateTextSplitOneWidth = _boldDateTextStatus.getTextWidth("読");
    }

    /**
     * Builds a bold-only title status with the same minimum size of 1 and stores its one-character
     * width; onRefreshScreen does not call it.
     */
    protected void createTitleStatus(float basefontSize) {
        float titleFontSize = basefontSize;
        if (titleFontSize < 1f) {
            titleFontSize = 1f;
        }
        CyTextStatusParameter statusParameter = new CyTextStatusParameter();
        statusParameter.setIsBold();
        mTitleTextStatus = new CyTextStatus(titleFontSize, statusParameter);
        mTitleTextSplitOneWidth = mTitleTextStatus.getTextWidth("読");
    }

    /**
     * サブクラスで共通テクスチャを再設定する
     */
    protected void refreshCommonTexture() {

    }

    /**
     * ピンチ状態のテキストステータスを引き継ぐ
     * @param cyListPinchStatus CyListPinchStatus
     */
    protected void setTextStatusFromPinch(CyListPinchStatus cyListPinchStatus) {
        // Adopts the pinch state's status objects as they are, so later changes to them are shared
        // with the pinch state.
        _nameTextStatus = cyListPinchStatus.getNameTextStatus();
        _dateTextStatus = cyListPinchStatus.getDateTextStatus();
        // No font size is passed in here, so the rates are recomputed from each status's own font
        // size.
        mNameFontRateFromH = _nameTextStatus.getFontSize() / _nameTextStatus.getTextHeight();
        mDateFontRateFromH = _dateTextStatus.getFontSize() / _dateTextStatus.getTextHeight();
        mDateAscenderRate = (_dateTextStatus.ascender - _dateTextStatus.capHeight) /
                _dateTextStatus.getTextHeight();

        _boldNameTextStatus = cyListPinchStatus.getBoldNameTextStatus();
        _boldDateTextStatus = cyListPinchStatus.getBoldDateTextStatus();
        // Only this method assigns _rankingStatus in this class; otherwise getRankingStatus
        // returns null.
        _rankingStatus = cyListPinchStatus.getRankingStatus();

        // All four one-character widths are re-measured, so splitting follows the pinch font
        // sizes.
        mNameTextSplitOneWidth = _nameTextStatus.getTextWidth("読");
        mDateTextSplitOneWidth = _dateTextStatus.getTextWidth("読");
        mBoldNameTextSplitOneWidth = _boldNameTextStatus.getTextWidth("読");
        mBoldDateTextSplitOneWidth = _boldDateTextStatus.getTextWidth("読");

        // 1文字分の幅を登録
        mTextSplit.setOneStrWidth(mNameTextSplitOneWidth);
    }

    public CyTextStatus getRankingStatus() {
        return _rankingStatus;
    }

    public CyTextStatus getNameTextStatus() {
        return _nameTextStatus;
    }

    public CyTextStatus getDateTextStatus() {
        return _dateTextStatus;
    }

    public CyTextStatus getBoldNameTextStatus() {
        return _boldNameTextStatus;
    }

    public CyTextStatus getBoldDateTextStatus() {
        return _boldDateTextStatus;
    }

    /**
     * @return CyTextStatus
     */
    public CyTextStatus getTitleTextStatus() {
        return mTitleTextStatus;
    }

    public float getItemMenuWidthArea() {
        // With a menu size of 34, the 2024 layout gives 32.3 and the other layout 40.8.
        if (mIsLayout2024) {
            return _contentMenuSize * 0.95f;
        }
        return _contentMenuSize * 1.2f;
    }

    protected float getStateBackSize() {
        return _stateBackHeight;
    }

    protected float getStateTextSize() {
        // State text is 60% of the state background height; for 22.22 that is about 13.3.
        return _stateBackHeight * 0.6f;
    }

    protected float getBookFormatTextSize() {
        // Book-format text is 60% of the icon height; for 14.0 that is 8.4.
        return _bookFormatIconHeight * 0.6f;
    }

    /**
     * サムネイル用コンテンツの更新を依頼する
     * @param content CyContent
     * @param cancelCheck CyCancelCheck
     */
    public void refreshWhenThmObject(CyContent content, CyCancelCheck cancelCheck) {
        _appViewInteractor.refreshWhenThmObject(content, cancelCheck);
    }

    /**
     * 順位が4以上の場合は別の位置を返す
     * @param rankingNumber 順位
     * @return float y
     */
    public float getRankingY(int rankingNumber) {
        // Any rank below 4, including 0 or negative values, uses the rank-1 position.
        if (rankingNumber >= 4) {
            return _ranking4Y;
        }
        return _ranking1Y;
    }

    /**
     * Uses the same threshold as getRankingY: rank 4 and above gets the rank-4 text Y.
     */
    public float getRankingStrY(int rankingNumber) {
        if (rankingNumber >= 4) {
            return _ranking4TextY;
        }
        return _ranking1TextY;
    }

    /**
     * WARNING: 常に共有なので同時に取得して利用しないこと
     * 取得時にクリアされる
     */
    public ArrayList<CyThumbnail> getLeftList() {
        _leftList.clear();
        return _leftList;
    }

    /**
     * WARNING: 常に共有なので同時に取得して利用しないこと
     * 取得時にクリアされる
     */
    public ArrayList<CyThumbnail> getRightList() {
        _rightList.clear();
        return _rightList;
    }

    public CyDateForThumbnailText getDateForThumbnailText() {
        return mDateForThumbnailText;
    }

    public ArrayList<CyThumbnail> getAllActiveList() {
        return _allActiveList;
    }

    public void addAllActiveList(CyThumbnail cyThumbnail) {
        // The contains check keeps entries unique, at the cost of a linear scan per add.
        if (!_allActiveList.contains(cyThumbnail)) {
            _allActiveList.add(cyThumbnail);
        }
    }
    /**
     * 色アニメーションを行う線を登録する
     * アニメーションが終わるとonUpdateFrameで解除される
     * @param thumbnail CySceneLineProtocol
     */
    public void setAnimationColor(CySceneLineProtocol thumbnail) {
        if (!_animationColorList.contains(thumbnail)) {
            _animationColorList.add(thumbnail);
        }
    }
    /**
     * リクエストをキャンセルする線を登録する
     * 次のonUpdateFrameでキャンセルされる
     */
    public void setCancel(CySceneLineProtocol thumbnail) {
        if (!_cancelThmList.contains(thumbnail)) {
            _cancelThmList.add(thumbnail);
        }
    }

    /**
     * 色アニメーションを進め、登録されたキャンセルを実行する
     */
    public void onUpdateFrame() {
        // Only lines whose animationColor returns false are removed; the others stay registered
        // for the next frame.
        int num = _animationColorList.size();
        if (num > 0) {
            for (int i = 0; i < num; i++) {
                CySceneLineProtocol thumb = _animationColorList.get(i);
                if (!thumb.animationColor()) {
                    // Removing shifts later items down one slot, so the index steps back and the
                    // size is re-read to visit the item that moved into this slot.
                    _animationColorList.remove(thumb);
                    i = i - 1;
                    num = _animationColorList.size();
                }
            }
        }
        // キャンセル予約された線のリクエストを取り消す
        int cancelNum = _cancelThmList.size();
        if (cancelNum > 0) {
            for (int i = 0; i < cancelNum; i++) {
                // Each queued line is cancelled once and the list is then cleared, so a line
                // queued twice in one frame still gets a single cancel.
                CySceneLineProtocol cyThumb = _cancelThmList.get(i);
                cyThumb.cancelRequest();
            }
            _cancelThmList.clear();
        }
    }

    public ArrayList<CySceneLineProtocol> getActiveRowList() {
        return _activeRowList;
    }

    public void addActiveRowList(CySceneLineProtocol thumb) {
        // Keeps each row at most once.
        if (!_activeRowList.contains(thumb)) {
            _activeRowList.add(thumb);
        }
    }

    /**
     * 行のサムネイルをアクティブ一覧から外す
     * @param thumbnail ArrayList<CyThumbnail>
     * @param row CySceneLineProtocol
     */
    public void refreshActive(ArrayList<CyThumbnail> thumbnail, CySceneLineProtocol row) {
        // An empty list returns at once, so the row stays in the active row list. A non-empty list
        // is removed from the active thumbnails, cleared in place for the caller, and its row is
        // dropped.
        int num = thumbnail.size();
        if (num > 0) {
            for (int i = 0; i < num; i++) {
                _allActiveList.remove(thumbnail.get(i));
            }
            thumbnail.clear();
            _activeRowList.remove(row);
        }
    }

    public void unloadAll() {
        // Leaves the animation and cancel queues untouched, unlike release.
        _allActiveList.clear();
        _activeRowList.clear();
    }

    public CyPrimitive getBlankPrimitive() {
        // Created lazily with zero size and then reused by every caller; onRefreshScreen resets
        // its vertices once it exists.
        if (_blankPrimitive == null) {
            _blankPrimitive = new CyPrimitive();
            _blankPrimitive.setSize(.0f, .0f);
        }
        return _blankPrimitive;
    }

    public ArrayList<CyContent> getBlankContents() {
        // Created lazily and the same instance is returned to every caller, so anything added to
        // it is seen by all of them.
        if (_blankContents == null) {
            _blankContents = new ArrayList<CyContent>();
        }
        return _blankContents;
    }

    public boolean needsSplitLine(CyThumbnailLineStatus status) {
        final CySceneIndexValue sceneIndex = _sceneIndex;
        // Articles in a magazine scene outside My Bookshelf always need a split line. Other cases
        // defer to isOtherViewParts, which is false here.
        if (sceneIndex.isMagazineWithoutMyBookshelf() && status._isArticle) {
            return true;
        }
        return isOtherViewParts();
    }

    /**
     * @return float 0
     */
    public float getExtendBottomArea(CyThumbnailLineStatus stateStatus) {
        return 0.0f;
    }

    /**
     * 未ログインまたは無料プランの場合、無料でないコンテンツに有料限定アイコンを表示する
     *
     * @param content CyContent
     * @return Boolean
     */
    public boolean shouldCreatePaidOnlyIcon(CyContent content) {
        boolean planMarkIcon = true;
        // Without login the icon is always a candidate; with login it is a candidate only on the
        // free plan.
        if (_appViewInteractor.isdAccountLogin()) {
            // ログイン済みの場合は無料プランのときだけ表示対象
            planMarkIcon = _appViewInteractor.isFreePlan();
        }

        if (!planMarkIcon) {
            return false;
        }
        ContentStatus contentStatus = content.getContentStatus();
        byte bookType = content.getBookType();

        // Requires book type 2 or 4, a non-null content status, and a free-product status of
        // NOT_FREE; any other combination returns false.
        return (bookType == 2
                || bookType == 4) &&
                contentStatus != null &&
                contentStatus.getFreeProductStatus() == ContentStatus.FreeProductStatus.NOT_FREE;
    }

    /**
     * @return CySceneIndexValue
     */
    public CySceneIndexValue getSceneIndexValue() {
        return _sceneIndex;
    }

    public int getSceneIndex() {
        return _sceneIndex.getSceneIndexAsInt();
    }

    public byte getAppType() {
        return mAppType;
    }

    /**
     * @return mIsLayout2024
     */
    public boolean isLayout2024() {
        return mIsLayout2024;
    }

    public void setFadeRate(float rate) {
        mFadeRate = rate;
    }

    public float getFadeRate() {
        return mFadeRate;
    }

    public float getLoadingThmWidth() {
        // Example: a height of 220 with a loading rate of 0.5 gives 110.
        return _thmHeight * _loadingRate;
    }

    public float getMinThmAreaWidth(float orgWidth) {
        // Scales the minimum width by the ratio of the given width to the thumbnail height. For
        // example, a minimum of 50 with a height of 200 and a width of 100 gives 25. It needs
        // _thmHeight to be set by onRefreshScreen first.
        float rate = orgWidth / _thmHeight;
        return mMinThmWidth * rate;
    }

    public float getMinThmAreaWidth() {
        return mMinThmWidth;
    }

    public CyTextSplitObject getTextSplit() {
        return mTextSplit;
    }

    /**
     * 未設定(0以下)の場合は日付の高さから求める
     * @return mBottomStateIconHeight or _dateH * 1.7
     */
    public float getBottomStateIconHeight() {
        // The constructor sets -1, so until a positive value is assigned this returns 1.7 times
        // the date height; for 9 that is 15.3.
        if (mBottomStateIconHeight <= 0) {
            return _dateH * 1.7f;
        }
        return mBottomStateIconHeight;
    }

    public boolean isOtherViewParts() {
        return false;
    }

    public boolean isCompactList() {
        return false;
    }

    public boolean isCustomList() {
        return false;
    }

    public void release() {
        // Clears all four lists but keeps the drum thumbnail type, which only
        // onFinalWithoutTextureRelease finalizes.
        _allActiveList.clear();
        _animationColorList.clear();
        _cancelThmList.clear();
        _activeRowList.clear();
    }

    public void onFinalWithoutTextureRelease() {
        _allActiveList.clear();
        _animationColorList.clear();
        _cancelThmList.clear();
        _activeRowList.clear();
        // Null when the context had no texture loader at construction, hence the guard.
        if (mDrumThumbnailType != null) {
            mDrumThumbnailType.onFinal();
        }
    }

    /**
     * @return boolean
     */
    public boolean isEditMode() {
        return false;
    }

    public boolean isEnabledPinch() {
        return false;
    }

    /**
     * @return float
     */
    public float getMyPageSubButtonGrayRadius() {
        return 0f;
    }
}
