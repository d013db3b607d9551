package jp.welvimex.android.mars.core;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewConfiguration;
import android.webkit.MimeTypeMap;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import jp.welvimex.android.mars.core.CurlController.CurlTriggerType;
import jp.welvimex.android.mars.core.FadeController.FadeTriggerType;
import jp.welvimex.android.mars.core.MarsCompositor.AttachMode;
import jp.welvimex.android.mars.core.epub.PageProgression;
import jp.welvimex.android.mars.core.epub.PageSpread;
import jp.welvimex.android.mars.core.selection.QuadWithPage;
import jp.welvimex.android.mars.core.selection.Range;
import jp.welvimex.android.mars.core.selection.SelectionBounds;
import jp.welvimex.android.mars.core.selection.SelectionBoundsFixBehavior;
import jp.welvimex.android.mars.core.selection.SelectionEdge;
import jp.welvimex.android.mars.core.selection.SelectionHandleDirection;
import jp.welvimex.android.mars.core.setting.ContentColor;
import jp.welvimex.android.mars.core.setting.FontFamily;
import jp.welvimex.android.mars.core.util.MarsLog;

public class MarsView extends SurfaceView {

    private static final float ANY_SCALING_SNAP_UNIT = 1.0f / 128.0f;

    /**
     * Lower bound of the zoom scale: zoom() and the pinch adjustScale clamp to it, and setMaxScale
     * rejects any maximum below it, so the allowed range is always MIN_SCALE to mMaxScale.
     */
    private static final float MIN_SCALE = 1.0f;

    /**
     * Initial value of mMaxScale; pinch and programmatic zoom clamp to mMaxScale, not to this
     * constant, once setMaxScale has changed it.
     */
    private static final float DEFAULT_MAX_SCALE = 4.0f;

    /**
     * Initial line spacing sent by applyStyle; a negative value is the one the setter's
     * documentation ties to keeping the book's own spacing, so changing this constant changes the
     * default layout of every book.
     */
    private static final float DEFAULT_LINE_SPACING_VALUE = -1f;

    /**
     * The four margin defaults seed ContentViewStyle and reach the core only through applyStyle's
     * setPagePadding call, which takes them in top, bottom, left, right order.
     */
    private static final int DEFAULT_MARGIN_TOP_VALUE = 24;

    private static final int DEFAULT_MARGIN_BOTTOM_VALUE = 24;

    private static final int DEFAULT_MARGIN_LEFT_VALUE = 10;

    private static final int DEFAULT_MARGIN_RIGHT_VALUE = 10;

    /**
     * Initial value, in milliseconds, for both mSlideAnimationDuration and mCurlAnimationDuration.
     */
    private static final int DEFAULT_DURATION = 250;

    /**
     * Fallback MIME type used by onRequestStandaloneViewing when the platform MimeTypeMap has no
     * entry for the webm extension, so such media are still classed as VIDEO.
     */
    private static final String MIME_TYPE_WEBM = "video/webm";

    /**
     * Compared against MimeTypeMap.getFileExtensionFromUrl's result with String.equals, so the
     * match is exact and case-sensitive.
     */
    private static final String FILE_EXTENSION_WEBM = "webm";

    /**
     * Mutable holder of display settings; setters only store values and validate a few of them,
     * and nothing reaches the core until MarsView.applyStyle() reads every getter and pushes the
     * values, so callers change fields here and then call applyStyle().
     */
    public static class ContentViewStyle {

        /**
         * Defaults to false, so fixed-layout two-page spreads stay off until enabled and
         * applyStyle() is called.
         */
        private boolean mIsEnabledTwoPageSpread;

        /**
         * Not sent to the core by applyStyle; MarsView uses it locally as the gap added to
         * slide-animation target offsets and, halved, subtracted in the spring-back ratio.
         */
        private int mColumnGap;

        private int mPageSpacing;

        /**
         * Never null: the setter rejects null with requireNonNull, and the default is
         * FontFamily.DEFAULT.
         */
        private FontFamily mFontFamily = FontFamily.DEFAULT;

        private float mLineSpacing = DEFAULT_LINE_SPACING_VALUE;

        /**
         * The ContentColor fields start UNSPECIFIED; for the text color applyStyle checks
         * isSpecified() and falls back to black only for the header and page-number color, while
         * the core receives the unspecified value as it is.
         */
        private ContentColor mTextColor = ContentColor.UNSPECIFIED;

        private ContentColor mLinkTextColor = ContentColor.UNSPECIFIED;

        private ContentColor mBackgroundColor = ContentColor.UNSPECIFIED;

        private ContentColor mPageLayoutAreaBackgroundColor = ContentColor.UNSPECIFIED;

        /**
         * The selection and search colors are packed ARGB ints passed unchanged to the matching
         * core setters; unlike mBlankspaceColor they accept any alpha.
         */
        private int mSelectionTextColor = Color.argb(0xff, 0xff, 0xff, 0xff);

        private int mSelectionBackgroundColor = Color.argb(0xff, 0x1e, 0x90, 0xff);

        /**
         * Must stay fully opaque: setBlankspaceColor rejects any alpha below 0xff, and the default
         * is opaque.
         */
        private int mBlankspaceColor = Color.argb(0xff, 0xff, 0xff, 0xff);

        /**
         * Margins are pixels and never negative, because each setter throws
         * IllegalArgumentException for values below zero; zero is accepted.
         */
        private int mMarginTop = DEFAULT_MARGIN_TOP_VALUE;

        private int mMarginBottom = DEFAULT_MARGIN_BOTTOM_VALUE;

        private int mMarginLeft = DEFAULT_MARGIN_LEFT_VALUE;

        private int mMarginRight = DEFAULT_MARGIN_RIGHT_VALUE;

        private int mActiveTextSearchHighlightColor = Color.argb(0xff, 0xff, 0xff, 0xff);

        private int mActiveTextSearchColor = Color.argb(0xff, 0xff, 0xff, 0x00);

        private int mInactiveTextSearchColor = Color.argb(0xff, 0xff, 0xff, 0xff);

        private int mInactiveTextSearchHighlightColor = Color.argb(0xff, 0xff, 0xff, 0x00);

        /**
         * Sent by applyStyle through setDefaultFontSize; no range check is made here, so zero or
         * negative values reach the core unchanged.
         */
        private int mBaseFontSize = 20;

        /**
         * Both CSS strings default to null and are forwarded to the core unchanged, null included.
         */
        private String mAdditionalReflowableStyle;

        private String mAdditionalFxlStyle;

        /**
         * The header fields are copied into a PageHeaderSettings by applyStyle; the one text size
         * and the one font family feed both the title and the page number.
         */
        private boolean mShowsHeader;

        private boolean mShowsPageNumber;

        private float mHeaderTextSize;

        private String mHeaderFontFamily;

        /**
         * The context is not used; the constructor is package-private, so only MarsView creates
         * the single instance returned by getContentViewStyle().
         */
        ContentViewStyle(Context context) {
        }

        /**
         * 見開きレイアウトが混在する書籍において、固定レイアウト書籍の見開き表示を行うか
         *
         * @return true:固定レイアウト書籍の見開き表示を行う
         */
        public boolean isTwoPageSpreadEnabled() {
            return mIsEnabledTwoPageSpread;
        }

        /**
         * 見開きレイアウトが混在する書籍において、固定レイアウト書籍の見開き表示を行うか
         *
         * @param flag true:固定レイアウト書籍の見開き表示を行う
         */
        public void setTwoPageSpreadEnabled(boolean flag) {
            mIsEnabledTwoPageSpread = flag;
        }

        /**
         * 固定レイアウト書籍の2ページ表示時における2枚のページ画像間の幅をピクセル単位で取得する。
         *
         * @return 固定レイアウト書籍の2ページ表示時における2枚のページ画像間の幅(ピクセル単位)
         */
        public int getColumnGap() {
            return mColumnGap;
        }

        /**
         * 固定レイアウト書籍の2ページ表示時における2枚のページ画像間の幅をピクセル単位で設定する。
         * <p>
         * 既定値は0
         * </p>
         *
         * @param width 固定レイアウト書籍の2ページ表示時における2枚のページ画像間の幅(ピクセル単位)
         */
        public void setColumnGap(int width) {
            mColumnGap = width;
        }

        /**
         * ページ間の余白をピクセル単位で取得する。
         *
         * @return ページ間の余白(ピクセル単位)
         */
        public int getPageSpacing() {
            return mPageSpacing;
        }

        /**
         * ページ間の余白をピクセル単位で設定する。
         * <p>
         * 既定値は0
         * </p>
         *
         * @param spacing ページ間の余白(ピクセル単位)
         */
        public void setPageSpacing(int spacing) {
            mPageSpacing = spacing;
        }

        /**
         * フォントを種類を取得する。
         *
         * @return フォントの種類
         * @see FontFamily
         */
        public FontFamily getFontFamily() {
            return mFontFamily;
        }

        /**
         * フォントを種類を設定する。
         * <p>
         * 既定値はFontFamily.DEFAULT
         * </p>
         *
         * @param fontFamily フォントの種類
         * @see FontFamily
         */
        public void setFontFamily(FontFamily fontFamily) throws NullPointerException {
            // Throws before assignment, so a null argument leaves the previous font family in
            // place.
            Objects.requireNonNull(fontFamily);
            mFontFamily = fontFamily;
        }

        /**
         * 1字の大きさ（ポイント）を取得する。
         *
         * @return 1字の大きさ（ポイント）
         */
        public int getBaseFontSize() {
            return mBaseFontSize;
        }

        /**
         * 1字の大きさ（ポイント）を設定する。
         * <p>
         * 既定値は20
         * </p>
         *
         * @param baseFontSize 1字の大きさ（ポイント）
         */
        public void setBaseFontSize(int baseFontSize) {
            mBaseFontSize = baseFontSize;
        }

        /**
         * 行間の文字サイズに対する倍率を取得する。
         *
         * @return 行間の文字サイズに対する倍率
         */
        public float getLineSpacing() {
            return mLineSpacing;
        }

        /**
         * 行間の文字サイズに対する倍率を設定する。
         * <p>
         * 既定値は -1(EPUB内の値を反映する)
         * </p>
         *
         * @param lineSpacing 行間の文字サイズに対する倍率
         */
        public void setLineSpacing(float lineSpacing) {
            mLineSpacing = lineSpacing;
        }

        /**
         * 文字色を取得する。
         *
         * @return 文字色
         */
        public ContentColor getTextColor() {
            return mTextColor;
        }

        /**
         * 文字色を設定する。
         *
         * @param color ContentColor(RGB順, 各8bit)
         */
        public void setTextColor(ContentColor color) {
            mTextColor = color;
        }

        /**
         * リンク文字色を取得する。
         *
         * @return リンク文字色
         */
        public ContentColor getLinkTextColor() {
            return mLinkTextColor;
        }

        /**
         * リンク文字色を設定する。
         *
         * @param color ContentColor(RGB順, 各8bit)
         */
        public void setLinkTextColor(ContentColor color) {
            mLinkTextColor = color;
        }

        /**
         * 本文部分の背景色を取得する。
         *
         * @return 背景色
         */
        public ContentColor getBackgroundColor() {
            return mBackgroundColor;
        }

        /**
         * 本文部分の背景色を設定する。
         *
         * @param color ContentColor(RGB順, 各8bit)
         */
        public void setBackgroundColor(ContentColor color) {
            mBackgroundColor = color;
        }

        /**
         * 何も描画されていない部分の色を取得する。
         * <p>
         * 今のところ、不透明色のみサポートしている
         * </p>
         *
         * @return 何も描画されていない部分の色
         */
        public int getBlankspaceColor() {
            return mBlankspaceColor;
        }

        /**
         * 何も描画されていない部分の色を設定する。
         * <p>
         * 例) Color#argb(0xff, 0xff, 0xff, 0xff)の場合は白
         * </p>
         * <p>
         * 今のところ、不透明色のみサポートしている
         * </p>
         *
         * @param blankspaceColor 何も描画されていない部分の色
         */
        public void setBlankspaceColor(int blankspaceColor) {
            // The unsigned shift isolates the alpha byte: 0xFFFFFFFF >>> 24 is 255 and passes,
            // 0x80FFFFFF >>> 24 is 128 and throws. A signed >> would give -1 for opaque colors
            // because their top bit is set, so >>> is what makes the comparison work.
            if (blankspaceColor >>> 24 < 255) {
                throw new IllegalArgumentException();
            }
            mBlankspaceColor = blankspaceColor;
        }

        /**
         * 見開きの範囲の背景色を取得する。
         *
         * @return 見開きの範囲の背景色
         */
        public ContentColor getPageLayoutAreaBackgroundColor() {
            return mPageLayoutAreaBackgroundColor;
        }

        /**
         * 見開きの範囲の背景色を設定する。
         * <p>
         * 既定値はContentColor.UNSPECIFIED
         * </p>
         *
         * @param color 見開きの範囲の背景色
         */
        public void setPageLayoutAreaBackgroundColor(ContentColor color) {
            mPageLayoutAreaBackgroundColor = color;
        }

        /**
         * 選択状態文字列の文字色を取得する。
         *
         * @return 選択状態文字列の文字色
         */
        public int getSelectionTextColor() {
            return mSelectionTextColor;
        }

        /**
         * 選択状態文字列の文字色を設定する。
         * <p>
         * 既定値はColor#argb(0xff, 0xff, 0xff, 0xff)
         * </p>
         *
         * @param color 選択状態文字列の文字色
         */
        public void setSelectionTextColor(int color) {
            mSelectionTextColor = color;
        }

        /**
         * 選択状態文字列の背景色を取得する。
         *
         * @return 選択状態文字列の背景色
         */
        public int getSelectionBackgroundColor() {
            return mSelectionBackgroundColor;
        }

        /**
         * 選択状態文字列の背景色を設定する。
         * <p>
         * 既定値はColor#argb(0xff, 0x1e, 0x90, 0xff)
         * </p>
         *
         * @param color 選択状態文字列の背景色
         */
        public void setSelectionBackgroundColor(int color) {
            mSelectionBackgroundColor = color;
        }

        /**
         * アクティブ状態の文字検索の背景の文字色を取得する。
         *
         * @return アクティブ状態の文字検索の背景の文字色
         */
        public int getActiveTextSearchHighlightColor() {
            return mActiveTextSearchHighlightColor;
        }

        /**
         * アクティブ状態の文字検索の背景の文字色を設定する。
         * <p>
         * 既定値はColor#argb(0xff, 0xff, 0xff, 0xff)
         * </p>
         *
         * @param color アクティブ状態の文字検索の背景の文字色
         */
        public void setActiveTextSearchHighlightColor(int color) {
            mActiveTextSearchHighlightColor = color;
        }

        /**
         * アクティブ状態の文字検索の文字部分の色を取得する。
         *
         * @return アクティブ状態の文字検索の文字部分の色
         */
        public int getActiveTextSearchColor() {
            return mActiveTextSearchColor;
        }

        /**
         * アクティブ状態の文字検索の文字部分の色を設定する。
         * <p>
         * 既定値はColor#argb(0xff, 0xff, 0xff, 0x00)
         * </p>
         *
         * @param color アクティブ状態の文字検索の文字部分の色
         */
        public void setActiveTextSearchColor(int color) {
            mActiveTextSearchColor = color;
        }

        /**
         * 非アクティブ状態の文字検索の背景の文字色を取得する。
         *
         * @return 非アクティブ状態の文字検索の背景の文字色
         */
        public int getInactiveTextSearchHighlightColor() {
            return mInactiveTextSearchHighlightColor;
        }

        /**
         * 非アクティブ状態の文字検索の背景の文字色を設定する。
         * <p>
         * 既定値はColor#argb(0xff, 0xff, 0xff, 0x00)
         * </p>
         *
         * @param color 非アクティブ状態の文字検索の背景の文字色
         */
        public void setInactiveTextSearchHighlightColor(int color) {
            mInactiveTextSearchHighlightColor = color;
        }

        /**
         * 非アクティブ状態の文字検索の文字部分の色を取得する。
         *
         * @return 非アクティブ状態の文字検索の文字部分の色
         */
        public int getInactiveTextSearchColor() {
            return mInactiveTextSearchColor;
        }

        /**
         * 非アクティブ状態の文字検索の文字部分の色を設定する。
         * <p>
         * 既定値はColor#argb(0xff, 0xff, 0xff, 0xff)
         * </p>
         *
         * @param color 非アクティブ状態の文字検索の文字部分の色
         */
        public void setInactiveTextSearchColor(int color) {
            mInactiveTextSearchColor = color;
        }

        /**
         * 上部マージン（ピクセル単位）を取得する。
         *
         * @return 上部マージン（ピクセル単位）
         */
        public int getMarginTop() {
            return mMarginTop;
        }

        /**
         * 上部マージン（ピクセル単位）を設定する。
         * <p>
         * 既定値は24
         * </p>
         *
         * @param marginTop 上部マージン（ピクセル単位）
         * @throws IllegalArgumentException 上部マージンが負値の場合
         */
        public void setMarginTop(int marginTop) throws IllegalArgumentException {
            // Validation happens before assignment, so a rejected value leaves the stored margin
            // unchanged; the other three margin setters behave the same way.
            if (marginTop < 0) {
                throw new IllegalArgumentException("Invalid Value marginTop=" + marginTop);
            }
            mMarginTop = marginTop;
        }

        /**
         * 下部マージン（ピクセル単位）を取得する。
         *
         * @return 下部マージン（ピクセル単位）
         */
        public int getMarginBottom() {
            return mMarginBottom;
        }

        /**
         * 下部マージン（ピクセル単位）を設定する。
         * <p>
         * 既定値は24
         * </p>
         *
         * @param marginBottom 下部マージン（ピクセル単位）
         * @throws IllegalArgumentException 下部マージンが負値の場合
         */
        public void setMarginBottom(int marginBottom) throws IllegalArgumentException {
            if (marginBottom < 0) {
                throw new IllegalArgumentException("Invalid Value marginBottom=" + marginBottom);
            }
            mMarginBottom = marginBottom;
        }

        /**
         * 左部マージン（ピクセル単位）を取得する。
         *
         * @return 左部マージン（ピクセル単位）
         */
        public int getMarginLeft() {
            return mMarginLeft;
        }

        /**
         * 左部マージン（ピクセル単位）を設定する。
         * <p>
         * 既定値は10
         * </p>
         *
         * @param marginLeft 左部マージン（ピクセル単位）
         * @throws IllegalArgumentException 左部マージンが負値の場合
         */
        public void setMarginLeft(int marginLeft) throws IllegalArgumentException {
            if (marginLeft < 0) {
                throw new IllegalArgumentException("Invalid Value marginLeft=" + marginLeft);
            }
            mMarginLeft = marginLeft;
        }

        /**
         * 右部マージン（ピクセル単位）を取得する。
         *
         * @return 右部マージン（ピクセル単位）
         */
        public int getMarginRight() {
            return mMarginRight;
        }

        /**
         * 右部マージン（ピクセル単位）を設定する。
         * <p>
         * 既定値は10
         * </p>
         *
         * @param marginRight 右部マージン（ピクセル単位）
         * @throws IllegalArgumentException 右部マージンが負値の場合
         */
        public void setMarginRight(int marginRight) throws IllegalArgumentException {
            if (marginRight < 0) {
                throw new IllegalArgumentException("Invalid Value marginRight=" + marginRight);
            }
            mMarginRight = marginRight;
        }

        /**
         * リフロー対応コンテンツに適用するCSSを取得する。
         *
         * @return リフロー対応コンテンツに適用するCSS
         */
        public String getAdditionalReflowableStyle() {
            return mAdditionalReflowableStyle;
        }

        /**
         * リフロー対応コンテンツに適用するCSSを設定する。
         * <p>
         * 既定値はnull
         * </p>
         *
         * @param style リフロー対応コンテンツに適用するCSS
         */
        public void setAdditionalReflowableStyle(String style) {
            mAdditionalReflowableStyle = style;
        }

        /**
         * 固定対応コンテンツに適用するCSSを取得する。
         *
         * @return 固定対応コンテンツに適用するCSS
         */
        public String getAdditionalFxlStyle() {
            return mAdditionalFxlStyle;
        }

        /**
         * 固定対応コンテンツに適用するCSSを設定する。
         * <p>
         * 既定値はnull
         * </p>
         *
         * @param style 固定対応コンテンツに適用するCSS
         */
        public void setAdditionalFxlStyle(String style) {
            mAdditionalFxlStyle = style;
        }

        /**
         * ヘッダーを表示するかを取得する。
         *
         * @return true:ヘッダーを表示する
         */
        public boolean getShowsHeader() {
            return mShowsHeader;
        }

        /**
         * ヘッダーを表示するかを設定する。
         * <p>
         * 既定値はfalse
         * </p>
         *
         * @param shows true:ヘッダーを表示する
         */
        public void setShowsHeader(boolean shows) {
            mShowsHeader = shows;
        }

        /**
         * ページ番号を表示するかを取得する。
         *
         * @return true:ページ番号を表示する
         */
        public boolean getShowsPageNumber() {
            return mShowsPageNumber;
        }

        /**
         * ページ番号を表示するかを設定する。
         * <p>
         * 既定値はfalse
         * </p>
         *
         * @param shows true:ページ番号を表示する
         */
        public void setShowsPageNumber(boolean shows) {
            mShowsPageNumber = shows;
        }

        /**
         * ヘッダーおよびページ番号の文字サイズ（ポイント）を取得する。
         *
         * @return ヘッダーおよびページ番号の文字サイズ（ポイント）
         */
        public float getHeaderTextSize() {
            return mHeaderTextSize;
        }

        /**
         * ヘッダーおよびページ番号の文字サイズ（ポイント）を設定する。
         * <p>
         * 既定値は0.0f
         * </p>
         *
         * @param textSize ヘッダーおよびページ番号の文字サイズ（ポイント）
         */
        public void setHeaderTextSize(float textSize) {
            mHeaderTextSize = textSize;
        }

        /**
         * ヘッダーにおけるフォントファミリを取得する。
         *
         * @return ヘッダーにおけるフォントファミリ
         */
        public String getHeaderFontFamily() {
            return mHeaderFontFamily;
        }

        /**
         * ヘッダーにおけるフォントファミリを設定する。
         *
         * @param fontFamily ヘッダーにおけるフォントファミリ
         */
        public void setHeaderFontFamily(String fontFamily) {
            mHeaderFontFamily = fontFamily;
        }

    }

    /**
     * Holds one tap sent to the core through tap(); the feedback callbacks read it from
     * mCurrentProcessingTapParams to build the TapEvent for the caller's listener.
     */
    private static class TapParams {
        final TapEventListener.TapType mTapType;
        final float mX;
        final float mY;
        final float mSize;
        final TapEventListener mListener;
        /**
         * Set to true by the feedback callback that delivers the TapEvent; while it is false and
         * the params are still current, isProcessingPreviousTap makes tap() return false.
         */
        boolean mProcessed;

        TapParams(
                TapEventListener.TapType tapType,
                float x,
                float y,
                float size,
                TapEventListener listener) {
            mTapType = tapType;
            mX = x;
            mY = y;
            mSize = size;
            mListener = listener;
            mProcessed = false;
        }
    }

    /**
     * Snapshot built in onSelectionBoundsChanged from the core's handle rectangles after their
     * one-pixel shift; the rectangles are new RectF copies, while quads is the list object
     * received from the core.
     */
    public static class SelectionParams {
        public final RectF anchorRect;
        public final RectF focusRect;
        public final SelectionHandleDirection anchorDirection;
        public final SelectionHandleDirection focusDirection;
        public final boolean isAnchorFirst;
        public final List<QuadWithPage> quads;

        SelectionParams(
                RectF anchorRect,
                RectF focusRect,
                SelectionHandleDirection anchorDirection,
                SelectionHandleDirection focusDirection,
                boolean isAnchorFirst,
                List<QuadWithPage> quads) {
            this.anchorRect = anchorRect;
            this.focusRect = focusRect;
            this.anchorDirection = anchorDirection;
            this.focusDirection = focusDirection;
            this.isAnchorFirst = isAnchorFirst;
            this.quads = quads;
        }
    }

    /**
     * CFIが示す文字列を受け取るコールバックです。
     */
    public interface TextReceiveListener {
        /**
         * CFIがポインタしている文字列を取得する。
         *
         * @param text ページ内文字列
         */
        void onGotText(String text);

        /**
         * CFIが示すページに文字が存在しない場合
         */
        void onFailGettingText();
    }

    /**
     * タップイベントを処理するインターフェース
     */
    public interface TapEventListener {
        enum TapType {
            SINGLE_TAP,
            DOUBLE_TAP,
            ;
        }

        enum TargetType {
            NONE,
            MARKER,
            IMAGE,
            VIDEO,
            INTERNAL_LINK,
            EXTERNAL_LINK,
            UNKNOWN,
            ;
        }

        /**
         * Result handed to TapEventListener.onTap; uri is filled for links and standalone media,
         * and uuid carries the marker's CFI string in onMarkerClicked, otherwise both stay null.
         */
        class TapEvent {

            public final TapType tapType;
            public final float x;
            public final float y;
            public final boolean swallowed;
            public final TargetType targetType;
            public final Uri uri;
            public final String uuid;

            TapEvent(
                TapType tapType,
                float x,
                float y,
                boolean swallowed,
                TargetType targetType) {
                // The shorter constructors delegate to the seven-argument one with null for
                // whichever of uri and uuid they lack.
                this(tapType, x, y, swallowed, targetType, null, null);
            }

            TapEvent(
                    TapType tapType,
                    float x,
                    float y,
                    boolean swallowed,
                    TargetType targetType,
                    Uri uri) {
                this(tapType, x, y, swallowed, targetType, uri, null);
            }

            TapEvent(
                TapType tapType,
                float x,
                float y,
                boolean swallowed,
                TargetType targetType,
                String uuid) {
                this(tapType, x, y, swallowed, targetType, null, uuid);
            }

            TapEvent(
                    TapType tapType,
                    float x,
                    float y,
                    boolean swallowed,
                    TargetType targetType,
                    Uri uri,
                    String uuid) {
                this.tapType = tapType;
                this.x = x;
                this.y = y;
                this.swallowed = swallowed;
                this.targetType = targetType;
                this.uri = uri;
                this.uuid = uuid;
            }
        }

        /**
         * MarsViewのタップイベント処理
         *
         * @param event TapEvent
         */
        void onTap(TapEvent event);
    }

    /**
     * 文字列選択中のタッチイベントを処理するインターフェース
     */
    public interface TouchEventWithSelectingListener {

        /**
         * @param position タッチされた画面上の座標
         * @param action   MotionEvent.ACTION_~
         * @return 処理済みの場合true
         */
        boolean onTouchEventWithSelecting(PointF position, int action);
    }

    /**
     * 文字列選択イベント(長押し)のリスナー
     * <br>
     * <p>
     * <ul>
     * <li>{@link #onSelectionStarted}
     * <li>{@link #onSelectionFinished}
     * </ul>
     */
    public interface SelectionEventListener {

        /**
         * 文字列選択状態の変更を通知する
         *
         * @param params SelectionParams(選択状態)
         */
        void onSelectionChanged(SelectionParams params);

        /**
         * 選択が開始された際に通知される。
         */
        void onSelectionStarted();

        /**
         * 選択処理が終了した場合に通知される。
         * <p>
         * ユーザーが選択処理を実施したが、選択対象が無い場合は呼び出されない
         * </p>
         *
         * @param selectedText 選択したテキスト, 存在しない場合はnull
         */
        void onSelectionFinished(String selectedText);
    }

    /**
     * 表示しようとするページ(ブロック)の状態変更を通知するインターフェース
     */
    public interface OnRequestMovingBlockListener {

        /**
         * ひとつ前のページ(ブロック)が無いことを通知する
         *
         * @param isForce trueの場合、最初のページに存在している場合以外に呼び出される
         */
        void onRequestLeadingBlock(boolean isForce);

        /**
         * ひとつ後ろのページ(ブロック)が無いことを通知する
         *
         * @param isForce trueの場合、最後のページに存在している場合以外に呼び出される
         */
        void onRequestTrailingBlock(boolean isForce);
    }

    /**
     * Chromiumの解析状況を受け取るインターフェース
     */
    public interface OnAnalysisListener {

        /**
         * 解析が始まったことを通知する
         *
         * @param isResizeImmediately 解析後読み位置の再算出を行う場合はtrue
         */
        void onAnalysisStarted(boolean isResizeImmediately);

        /**
         * 解析が終了したことを通知する
         *
         * @param arrangementKept 表示中のアレンジの状態を維持したままになる場合はtrue
         */
        void onAnalysisFinished(boolean arrangementKept);
    }

    /**
     * 描画処理の状態をアプリ側に通知するインターフェース
     */
    public interface OnDrawListener {

        /**
         * 描画が完了されていないことを通知する
         */
        void onPageDrawMiss();

        /**
         * 描画が完了したことを通知する
         */
        void onPageDrawFinished();
    }

    /**
     * Called from onReceiveReadingPositionIds only when the focused ACS position differs from the
     * last recorded one and the page is scrollable at initial zoom along the axis the core
     * reports.
     */
    public interface OnAccessScrollListener {

        /**
         * 指定したACSPositionに遷移したことを通知する
         *
         * @param acsPosition          ACSPosition
         * @param horizontalScrollable 表示しているページが特大であるかのフラグ
         */
        void onPageShown(String acsPosition, boolean horizontalScrollable, boolean verticalScrollable);
    }

    /**
     * ページ遷移状態の変更を通知するインターフェース
     */
    public interface OnPageChangedListener {

        /**
         * ページ遷移を通知する
         *
         * @param focusedPage page index of the page focused last
         * @param readingFirstPage the first page index of the spread being shown
         * @param readingSecondPage the second page index of the spread being shown
         * @param firstPageHasNoPrevious {@code true} if the first page has no previous of the same component of
         *                               spine item, {@code false} otherwise
         * @param lastPageHasNoNext {@code true} if the last page has no next of the same component of
         *                          spine item, {@code false} otherwise
         */
        void onPageChanged(
            int focusedPage,
            int readingFirstPage,
            int readingSecondPage,
            boolean firstPageHasNoPrevious,
            boolean lastPageHasNoNext);
    }

    /**
     * ページ拡大縮小通知
     */
    public interface PinchGestureListener {
        /**
         * All three pinch callbacks receive getZoomScale() read after clamping, so the reported
         * value lies between MIN_SCALE and the max scale.
         */
        void onPinchBegin(float scale);

        void onPinch(float scale);

        void onPinchEnd(float scale);
    }

    /**
     * ページ表示状況
     */
    public static class PageStatus {

        /**
         * Index of the page this status describes, as reported by
         * mScroller.getCurrentPageStatuses().
         */
        private final int mPageIndex;

        private final RectF mDrawingArea;

        private final RectF mDisplayedArea;

        /**
         * The displayed-area percentages are computed once here from the surface size at
         * construction; a PageStatus does not follow later scrolling or resizing.
         */
        PageStatus(int pageIndex, int surfaceWidth, int surfaceHeight, RectF drawingArea) {
            mPageIndex = pageIndex;
            mDrawingArea = drawingArea;
            mDisplayedArea = calculateDisplayedArea(surfaceWidth, surfaceHeight, drawingArea);
        }

        /**
         * Prints the drawing rectangle in pixels and the displayed area in percent.
         */
        @Override
        public String toString() {
            return "PageStatus("
                    + "pageIndex=" + mPageIndex
                    + ", drawingArea=" + mDrawingArea
                    + ", displayedArea=" + mDisplayedArea
                    + ")";
        }

        public int getPageIndex() {
            return mPageIndex;
        }

        /** 実表示領域 */
        public RectF getDrawingArea() {
            return mDrawingArea;
        }

        /** 画面上で表示されている領域(%) */
        public RectF getDisplayedArea() {
            return mDisplayedArea;
        }
    }

    /**
     * ページの移動やズームによる再描画完了通知
     */
    public interface PageManipulationCompleteListener {
        /**
         * ページの移動終了通知
         *
         * @param statuses ページ表示状況
         */
        void onScrollComplete(List<PageStatus> statuses);

        /**
         * ページのズーム終了通知
         *
         * @param statuses ページ表示状況
         */
        void onZoomComplete(List<PageStatus> statuses);
    }

    /**
     * javascriptからのメッセージを処理するインターフェース
     *
     * @see MarsView#setJavaScriptMessageListener(JavaScriptMessageListener)
     */
    public interface JavaScriptMessageListener {

        /**
         * javascriptからのメッセージを通知する
         *
         * @param webViewId WebViewのID
         * @param msgString JavaScriptからのメッセージ
         */
        void onReceivedJavaScriptMessage(int webViewId, String msgString);
    }

    /**
     * ページ遷移アニメーションの種類
     */
    public enum PageTransitionAnimation {
        /**
         * The setting lives in MarsScroller; onRender draws through the fade controller only for
         * FADE and through the curl controller for CURL and SLIDE alike.
         */
        CURL,
        FADE,
        SLIDE,
        ;
    }

    /**
     * Chooses which gestures may turn pages: FLICK enables fling, SWIPE enables dragging past the
     * content edge, FLICK_AND_SWIPE both. DISABLE blocks both in the slide path; the curl listener
     * also blocks its fling and scroll triggers, the fade listener only its fling trigger, and
     * other triggers such as the curl API trigger stay allowed.
     */
    public enum PageChangingGesture {
        FLICK_AND_SWIPE,
        FLICK,
        SWIPE,
        DISABLE,
        ;
    }

    /**
     * Bound to the main looper and used only to post the delayed repaint in
     * mMediaHudHungRecoveryAction.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Receives every command from this view; most calls are followed by mCore.flush(), the pattern
     * used for core commands throughout this class.
     */
    private final ViewerCore mCore;

    /**
     * Manages which spread textures are attached for rendering; the renderer reads its attach mode
     * and textures each frame.
     */
    private final MarsCompositor mCompositor;

    /**
     * Platform maximum fling speed; onFling divides by it and ignores page flicks below 10 percent
     * of it.
     */
    private final int mMaxFlingVelocity;

    /**
     * Internal detectors used by onTouchEvent; separate from mGestureDetector, which the app may
     * set and which receives events after them.
     */
    private final GestureDetector mInternalGestureDetector;

    private final ScaleGestureDetector mInternalScaleGestureDetector;

    private final ContentViewStyle mViewStyle;

    private final MarsScroller mScroller;

    private final CurlController mCurlController;

    private final FadeController mFadeController;

    /**
     * Decides on finger release whether a partly dragged page turn completes or returns; its shift
     * counter is updated by the scroller's shift callbacks.
     */
    private final SpringBackManager mSpringBackManager = new SpringBackManager();

    /**
     * Incremented before each tap, so the first tap sent carries serial 1 and every later one a
     * larger value; the serial goes to the core and is not kept here.
     */
    private final AtomicInteger mNextSerial = new AtomicInteger();

    /**
     * Single instance posted through postOnAnimation; mWaitsForVsync prevents posting it twice
     * before it runs.
     */
    private final Runnable mVsyncAction = new VsyncAction();

    /**
     * The tap awaiting a feedback callback from the core; null when none is pending, and set back
     * to null by each callback that handles a tap.
     */
    private TapParams mCurrentProcessingTapParams;

    /**
     * Anchor of the programmatic zoom started by zoom(float, float, float); reused while the focus
     * point stays the same and dropped on any touch, computeScroll, scroll abort or when clamping
     * changed the zoom scroll.
     */
    private ZoomBeginData mZoomBeginData;

    private final SelectionManager mSelectionManager = new SelectionManager();

    private final ReadingPositionManager mReadingPositionManager = new ReadingPositionManager();

    private final ReadingPageTextManager mReadingPageTextManager = new ReadingPageTextManager();

    /**
     * Listener waiting for the running page transition; it is run and cleared in
     * onPageTransitionAnimationEnd.
     */
    private Runnable mPageTransitionAnimationCallback;

    private final PageManipulationCompleteNotifier mPageManipulationCompleteNotifier = new PageManipulationCompleteNotifier();

    private final PageChangedNotifier mPageChangedNotifier = new PageChangedNotifier();

    private final InternalRenderer mRenderer = new InternalRenderer();

    /**
     * Requests made before showing has started; drained in insertion order by the listener
     * registered in prepareOpen.
     */
    private final ArrayList<Runnable> mReservationsAfterLoadBook = new ArrayList<>();

    /**
     * Optional app-supplied detector; null means no extra delivery. It sees every event the
     * selection manager did not consume.
     */
    private GestureDetector mGestureDetector;

    private OnRequestMovingBlockListener mOnRequestMovingBlockListener;

    private OnAnalysisListener mOnAnalysisListener;

    private OnDrawListener mDrawListener;

    private OnPageChangedListener mOnPageChangedListener;

    private OnAccessScrollListener mOnAccessScrollListener;

    private PinchGestureListener mPinchGestureListener;

    private PageManipulationCompleteListener mPageManipulationCompleteListener;

    private DefaultVideoPosterProvider mDefaultVideoPosterProvider;

    /**
     * True while mMediaHudHungRecoveryAction is posted and has not run, so VsyncAction posts at
     * most one at a time.
     */
    private boolean mScheduleRepaintPosted = false;

    /**
     * True from posting mVsyncAction until it runs, so repeated vsync requests in that window
     * coalesce into one post.
     */
    private boolean mWaitsForVsync;

    /**
     * Gates only onScroll and onFling of the internal gesture detector; the curl and fade
     * controllers still receive touch events when this is false.
     */
    private boolean mScrollEnabled = true;

    private PageChangingGesture mPageChangingGesture = PageChangingGesture.FLICK_AND_SWIPE;

    /**
     * Set while the scroller reports an ongoing animation so that the first computeScroll after it
     * stops fires the end callback once.
     */
    private boolean mScrollAnimated = false;

    private int mSlideAnimationDuration = DEFAULT_DURATION;

    private int mCurlAnimationDuration = DEFAULT_DURATION;

    private float mMaxScale = DEFAULT_MAX_SCALE;

    private JavaScriptMessageListener mJavaScriptMessageListener;

    /**
     * True from onLoadBook until the core leaves the LOADING stage or reports its first error;
     * only in that window does an INVALID_CFI error restart showing from the default position.
     */
    private boolean mIsOpeningBook = false;

    /**
     * Becomes true once showing has started after a load; while false, navigation-point and marker
     * requests are queued instead of sent. init() and destroy() reset it.
     */
    private boolean mAlreadyStartedShowing = false;

    public MarsView(Context context) {
        this(context, null);
    }

    public MarsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Wires the core, compositor, scroller and controllers together and registers the internal
     * listeners; everything except ViewConfiguration is built from the application context rather
     * than the one passed in.
     */
    public MarsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Context applicationContext = context.getApplicationContext();
        mCore = new ViewerCore(applicationContext);
        mCompositor = new MarsCompositor(mCore);
        mMaxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        mCore.setRenderer(mRenderer);
        // These callbacks use mScroller and the controllers, which are assigned further down; they
        // run only when the surface is created, changed or destroyed, which happens after
        // construction.
        getHolder().addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mCore.attachDisplay(holder.getSurface());
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // The new size goes to the scroller and both animation controllers before the
                // core's display is resized, and a repaint is then scheduled.
                mScroller.onSurfaceChanged(width, height);
                mCurlController.onSurfaceChanged(width, height);
                mFadeController.onSurfaceChanged(width, height);
                mCore.resizeDisplay(width, height);
                mCore.scheduleRepaint();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Releases the core's display; surfaceCreated attaches the new Surface when one
                // exists again.
                mCore.detachDisplay();
            }
        });
        mInternalGestureDetector = new GestureDetector(
                applicationContext, new InternalGestureListener());
        mInternalScaleGestureDetector = new ScaleGestureDetector(
                applicationContext, new InternalScaleGestureListener());
        mViewStyle = new ContentViewStyle(applicationContext);
        mScroller = new MarsScroller(applicationContext, mCore, mViewStyle);
        mScroller.setScrollerSpreadStateListener(new InternalScrollerSpreadStateListener());
        mCurlController = new CurlController(applicationContext, mCore,
                new InternalCurlEventListener());
        mFadeController = new FadeController(applicationContext, mCore,
                new InternalFadeEventListener());
        mCore.addStateListener(new InternalStateListener());
        mCore.addFeedbackListener(new InternalFeedbackListener());
        mCore.addBlockingTaskListner(new InternalBlockingTaskListener());
        mCore.addSpreadStateListener(new InternalSpreadStateListener());
        mCore.addVsyncRequestListener(new InternalVsyncRequestListener());
        mCore.addViewerErrorListener(new InternalErrorListener());
        // Passes 1 << 7, that is 128, as the core's pagination snap unit.
        mCore.setPaginationSnapUnit(1 << 7);
        mCore.setViewerClient(new InternalViewerClient());

        // Runs last so every component exists; it pushes the default style to the core and throws
        // IllegalStateException if the configuration reports neither portrait nor landscape.
        applyStyle();
    }

    /**
     * MarsViewの初期化
     *
     * @param initParams MarsViewの初期化用データ
     */
    public void init(MarsInitParams initParams) {
        // Hands the init parameters and fonts to the core; meant to run before open().
        mCore.setChromiumParams(initParams);
        mCore.initAssignFonts(initParams);
        // Clears any page-count caches and displayable-page provider left from a previous book, so
        // setPageCountCaches and setDisplayablePageRestrictor take effect only when called after
        // init().
        mCore.setPageCountCaches(null);
        mCore.setDisplayablePageProvider(null);
        // Makes later navigation-point and marker requests queue until the next book's onLoadBook.
        mAlreadyStartedShowing = false;
    }

    /** MarsViewを解放する */
    public void destroy() {
        // Animations are stopped before the compositor and core are torn down; afterwards
        // onTouchEvent returns at once because the core reports itself destroyed.
        abortAnimation();
        mCompositor.destroy();
        mCore.destroy();
        mAlreadyStartedShowing = false;
        // Clears the content description that ReadingPageTextManager sets with the page text on
        // platforms below API 30.
        setContentDescription(null);
    }

    /**
     * タッチイベントを処理する。
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every path returns true, so the view consumes the whole gesture; after destroy() events
        // are swallowed without reaching the core.
        if (mCore.isAlreadyDestroyed()) {
            return true;
        }
        // Any touch invalidates the anchor of a programmatic zoom, so the next zoom() call
        // rebuilds it from the new position.
        clearZoomBeginData();
        // The selection manager sees events first; when it consumes one, neither the core, the
        // controllers, the detectors nor the app detector receive it.
        if (mSelectionManager.onTouchEvent(event)) {
            return true;
        }
        mCore.sendPreMotion(event);
        // getAction() is compared without masking, so secondary-pointer down and up actions carry
        // a pointer index and fall into the default branch.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a running slide or fling so the content stays under the new finger.
                abortScrollAnimation();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Spring-back is judged from the offset at release; it is skipped while a scroll
                // animation is running, and it runs before the gesture detectors process the same
                // UP.
                if (mScroller.isFinished()) {
                    mSpringBackManager.springBack();
                }
                break;
            default:
                // ignore
                break;
        }

        // Tracks the finger so scroll-complete notifications wait for release.
        mPageManipulationCompleteNotifier.onTouchEvent(event);

        // The scale detector runs first; while a pinch is in progress the curl and fade
        // controllers and the gesture detector get no events, so one gesture cannot zoom and turn
        // a page at once.
        mInternalScaleGestureDetector.onTouchEvent(event);
        if (!mInternalScaleGestureDetector.isInProgress()) {
            mCurlController.onTouchEvent(event);
            mFadeController.onTouchEvent(event);
            mInternalGestureDetector.onTouchEvent(event);
        }

        // Post-motion is sent only after all internal handling of the event.
        mCore.sendPostMotion(event);
        mCore.flush();

        // The app detector sees events after the internal handling and cannot stop them.
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // Scroll frames also invalidate a pending programmatic zoom anchor.
        clearZoomBeginData();
        // Three cases per frame: while the scroller still moves, mark it and request another
        // frame; on the first frame after it stops, run the transition end callback once;
        // otherwise let the curl, then the fade controller advance. Because of the || short
        // circuit the fade controller is not advanced in a frame where the curl controller
        // reported progress.
        if (mScroller.computeScroll()) {
            mScrollAnimated = true;
            postInvalidateOnAnimation();
        } else if (mScrollAnimated) {
            mScrollAnimated = false;
            onPageTransitionAnimationEnd();
        } else if (mCurlController.computeCurl() || mFadeController.computeFade()) {
            postInvalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Views wider than tall curl from the center, the rest from the edge: 1920x1080 gives
        // CENTER, 1080x1920 and 1080x1080 give EDGE.
        mCurlController.setCurlMode(
                w > h ? CurlController.CurlMode.CENTER : CurlController.CurlMode.EDGE);
    }

    /**
     * Installs a one-shot state listener: on the next onLoadBook it removes itself, starts showing
     * at the requested position, marks showing as started and then runs the queued requests. Each
     * open() call installs its own listener.
     */
    private void prepareOpen(InitialReference initialReference) {
        addStateListener(new SimpleViewerStateListener() {
            @Override
            public void onLoadBook() {
                // Enables the INVALID_CFI fallback in InternalErrorListener until loading ends.
                mIsOpeningBook = true;
                removeStateListener(this);
                startShowing(initialReference, false);
                mCore.flush();
                // Set before the queue is drained so any request issued by a queued runnable goes
                // straight to the core instead of back into the queue.
                mAlreadyStartedShowing = true;
                // The queue is copied and cleared before the runnables run, so the list is not
                // modified while it is being iterated.
                final ArrayList<Runnable> tmp =
                        new ArrayList<Runnable>(mReservationsAfterLoadBook);
                mReservationsAfterLoadBook.clear();
                for (Runnable runnable : tmp) {
                    runnable.run();
                }
            }
        });
    }

    /**
     * 電子書籍を開く
     * <br>
     * <p>
     * 読み位置を省略する場合は{@code InitialReference.create()}を渡す。
     * </p>
     *
     * @param contentId        コンテンツID
     * @param spineIndex       スパイン順
     * @param initialReference 最初に表示するコンテンツの位置
     * @param flags            表示設定
     * @see MarsView.InitialReference#create()
     * @see MarsView.InitialReference#createForCfi(String)
     * @see MarsView.InitialReference#createForAcsPosition(String)
     * @see MarsView.InitialReference#createForCharIndex(CharIndexContainer)
     * @see MarsView.InitialReference#createForRateInItem(RateInItemContainer)
     * @see MarsView.InitialReference#createForCssSelector(CssSelectorContainer)
     */
    public void open(String contentId, int spineIndex, InitialReference initialReference, int flags) {
        // The listener is installed before the core is asked to open, so it is already registered
        // when the core reports onLoadBook. This overload always passes LEFT_TO_RIGHT as the page
        // progression.
        prepareOpen(initialReference);
        // The byte 1 and the empty string are passed to the core as given.
        mCore.open((byte) 1, contentId, "", spineIndex, PageProgression.LEFT_TO_RIGHT.ordinal(), flags);
        mCore.flush();
    }

    /**
     * Provide cache capabilities and asset files for opening.
     *
     * @param provider provider for cache capabilities and asset files
     * @param spineIndex index
     * @param pageIndex the first page index to show
     * @param initialReference initial reference
     * @param pageProgression for fixedLayout
     * @param flags flags
     */
    public void open(
        FileProvider provider,
        int spineIndex,
        int pageIndex,
        InitialReference initialReference,
        PageProgression pageProgression,
        int flags) {
        // Same ordering as the other overload; here the page progression comes from the caller and
        // is passed as its ordinal.
        prepareOpen(initialReference);
        mCore.open(provider, spineIndex, pageIndex, pageProgression.ordinal(), flags);
    }

    /**
     * Maps the reference type to the matching core call. moveTo is false when called from
     * onLoadBook and true when InternalErrorListener restarts from the default position; every
     * current Type value has a case, so the default throws only for a type without one.
     */
    private void startShowing(InitialReference reference, boolean moveTo) {
        switch (reference.getType()) {
            case UNSPECIFIED:
                mCore.startShowing(moveTo);
                break;
            case CFI:
                mCore.startShowingWithCfi(reference.getReference(), moveTo);
                break;
            case ACS_POSITION:
                mCore.startShowingWithAcsPosition(reference.getReference(), moveTo);
                break;
            // The container getters use requireNonNull, and the InitialReference constructor
            // already required the container for this type, so they do not throw here.
            case CHAR_INDEX: {
                CharIndexContainer charIndex = reference.getCharIndexContainer();
                mCore.startShowingWithCharIndex(charIndex.spineIndex, charIndex.charCount, moveTo);
            }
            break;
            case RATE_IN_ITEM: {
                RateInItemContainer rateInItem = reference.getRateInItemContainer();
                mCore.startShowingWithRateInItem(rateInItem.path, rateInItem.rate, moveTo);
            }
            break;
            case CSS_SELECTOR: {
                CssSelectorContainer cssSelector = reference.getCssSelectorContainer();
                mCore.startShowingWithCssSelector(
                        cssSelector.spineIndex, cssSelector.cssSelector, moveTo);
            }
            break;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * タッチによるページ操作を有効にする
     *
     * @param enabled scrollOption trueの場合、タッチによるページ操作を有効にする
     */
    public void setScrollEnabled(boolean enabled) {
        mScrollEnabled = enabled;
    }

    /**
     * タッチによるページ操作が有効かの取得
     *
     * @return scrollOptionが有効かを取得する
     */
    public boolean isScrollEnabled() {
        return mScrollEnabled;
    }

    /**
     * ページジェスチャーの挙動変更
     * <p>
     * 既定値はPageChangingGesture.FLICK_AND_SWIPE
     * </p>
     *
     * @param pageChangingGesture ページジェスチャーの挙動
     */
    public void setPageChangingGesture(PageChangingGesture pageChangingGesture) {
        mPageChangingGesture = pageChangingGesture;
    }

    /**
     * ページジェスチャーの挙動取得
     *
     * @return ページジェスチャーの挙動
     */
    public PageChangingGesture getPageChangingGesture() {
        return mPageChangingGesture;
    }

    /**
     * ページめくりのしきい値を取得する(0.0 - 1.0)
     *
     * @return ページめくりのしきい値
     */
    public float getPageTransitionThreshold() {
        // Reads the spring-back manager's copy; the curl controller keeps its own copy, set
        // together with it by the setter.
        return mSpringBackManager.getThreshold();
    }

    /**
     * ページめくりのしきい値を設定する。(0.0 - 1.0)
     * <br>
     * <p>
     * 既定値は0.5
     * </p>
     *
     * @param threashold ページめくりに必要なスワイプ量(1.0で画面の幅または高さに等しい)
     */
    public void setPageTransitionThreshold(float threashold) {
        // Stored in both places so drag-release spring-back and curl use the same fraction; no
        // range check is made, so values outside 0 to 1 are kept as given. The fade controller
        // does not receive it.
        mSpringBackManager.setThreshold(threashold);
        mCurlController.setPageTransitionThreshold(threashold);
    }

    /**
     * Returns the amount of time in milliseconds that the slide animation runs
     *
     * @return slide animation duration
     */
    public int getSlideAnimationDuration() {
        return mSlideAnimationDuration;
    }

    /**
     * Set the amount of time in milliseconds that the slide animation will be running
     *
     * @param millies length of time in milliseconds
     */
    public void setSlideAnimationDuration(int millies) {
        // Read at each startScroll, so a change affects the next slide, not one already running.
        mSlideAnimationDuration = millies;
    }

    /**
     * Returns the amount of time in milliseconds that the curl animation runs
     *
     * @return curl animation duration
     */
    public int getCurlAnimationDuration() {
        return mCurlAnimationDuration;
    }

    /**
     * Set the amount of time in milliseconds that the curl animation will be running
     *
     * @param millies length of time in milliseconds
     */
    public void setCurlAnimationDuration(int millies) {
        // Passed only in animateToNeighbor's CURL branch, that is to curls started by goNextPage,
        // goPreviousPage, goNeighborPage or a page flick.
        mCurlAnimationDuration = millies;
    }

    /**
     * 指定したスケールまで拡大する
     * <p>
     * フォーカス位置の移動分はスクロール際のバウンドを優先し、超過した場合は無視する
     * </p>
     *
     * @param focusX 拡大縮小のフォーカスポイント(x軸)
     * @param focusY 拡大縮小のフォーカスポイント(y軸)
     * @param scale  拡大率(1.0で等倍)
     */
    public void zoom(float focusX, float focusY, float scale) {
        // Refuses to zoom while the scroller needs its arrangement reset, while content is dragged
        // away from its boundary or while a curl is partly turned, so zoom never combines with a
        // half-finished page turn.
        if (mScroller.needsResetArrangement() ||
                mScroller.getScrollOffsetFromContentBoundary() != 0 ||
                mCurlController.getCurlAmount() != 0) {
            return;
        }
        // Clamps into MIN_SCALE to mMaxScale: with the default maximum a request for 6.0 becomes
        // 4.0 and 0.5 becomes 1.0.
        if (scale < MIN_SCALE) {
            scale = MIN_SCALE;
        } else if (scale > mMaxScale) {
            scale = mMaxScale;
        }
        // The begin data is kept across calls with the same focus, so repeated zoom() calls at one
        // point all scale from the same recorded origin.
        if (mZoomBeginData == null ||
                mZoomBeginData.mFocusX != focusX ||
                mZoomBeginData.mFocusY != focusY) {
            mZoomBeginData = new ZoomBeginData(focusX, focusY, mScroller);
        }
        // The zoom itself is applied about the surface center; the caller's focus only decides
        // which scroll offset is recorded in mZoomBeginData.
        float adjustedFocusX = mScroller.getSurfaceWidth() / 2f;
        float adjustedFocusY = mScroller.getSurfaceHeight() / 2f;
        zoom(mZoomBeginData, adjustedFocusX, adjustedFocusY, scale);
        // Each programmatic zoom checks for completion immediately; a pinch does so only in
        // onScaleEnd.
        mPageManipulationCompleteNotifier.onZoomComplete();
    }

    private void zoom(ZoomBeginData beginData, float focusX, float focusY, float scale) {
        mScroller.setZoomScale(scale);
        // ratio is the scale relative to the start of this zoom, e.g. 3.0 / 1.5 = 2. The recorded
        // focus scroll offset is scaled by it and placed at the focus, and the difference from the
        // current offset becomes the scroll distance: current -100, recorded -300, ratio 2 and
        // focusX 540 give -100 - (-600 + 540) = -40.
        final float ratio = scale / beginData.mScale;
        float resultScrollOffsetX = mScroller.getScrollOffsetX() -
                (beginData.mFocusScrollOffsetX * ratio + focusX);
        float resultScrollOffsetY = mScroller.getScrollOffsetY() -
                (beginData.mFocusScrollOffsetY * ratio + focusY);

        // The scroller clamps the distances so the content stays within its limits.
        float adjustedScrollOffsetX = mScroller.adjustContentScrollDistanceX(resultScrollOffsetX);
        float adjustedScrollOffsetY = mScroller.adjustContentScrollDistanceY(resultScrollOffsetY);
        // When clamping changed the move, the anchor is dropped so the next zoom() call records a
        // fresh one from the position actually reached.
        if (resultScrollOffsetX != adjustedScrollOffsetX ||
                resultScrollOffsetY != adjustedScrollOffsetY) {
            clearZoomBeginData();
        }
        // The casts truncate toward zero, so 12.7 scrolls 12 pixels and -12.7 scrolls -12.
        mScroller.scroll((int) adjustedScrollOffsetX, (int) adjustedScrollOffsetY);
        mScroller.updateSpreadBounds();
    }

    private void clearZoomBeginData() {
        mZoomBeginData = null;
    }

    /**
     * 現在の拡大率を返す。1.0f～
     *
     * @return 拡大率
     */
    public float getZoomScale() {
        return mScroller.getZoomScale();
    }

    /**
     * 最大拡大率を設定する
     *
     * @param maxScale 最大拡大率, 1.0fで等倍
     * @throws IllegalArgumentException maxScaleが1.0f未満の場合
     */
    public void setMaxScale(float maxScale) {
        // Only validates against MIN_SCALE; an existing zoom above a newly lowered maximum is not
        // reduced until the next zoom or pinch clamps it.
        if (maxScale < MIN_SCALE) {
            throw new IllegalArgumentException("scale=" + maxScale);
        }
        mMaxScale = maxScale;
    }

    /**
     * Re-shows the focused page so the setting applies: since showPage receives the focused index,
     * it only aborts animation and resets the arrangement without asking the core to navigate.
     * Nothing happens while no page is focused.
     */
    public void setKeepScale(boolean isKeep) {
        mScroller.setKeepScale(isKeep);
        int focusedPage = getFocusedPage();
        if (focusedPage != ViewerCore.INVALID_PAGE) {
            showPage(focusedPage);
        }
    }

    /**
     * 最大拡大率を取得する
     *
     * @return maxScale 最大拡大率, 1.0fで等倍
     */
    public float getMaxScale() {
        return mMaxScale;
    }

    /**
     * ピンチ中かどうかを取得する。
     *
     * @return ピンチ中の場合true
     */
    public boolean isPinching() {
        return mInternalScaleGestureDetector.isInProgress();
    }

    /**
     * MarsViewがParse済みかを判定する。
     *
     * @return ブックが解析済みの場合true
     */
    public boolean isNavigationReady() {
        return mCore.isNavigationReady();
    }

    /**
     * 文字列選択中かどうかを取得する
     *
     * @return 文字列選択中の場合true
     */
    public boolean isSelecting() {
        return mSelectionManager.isSelecting();
    }

    /**
     * タッチイベント(ACTION_DOWNのみ)の発生
     *
     * @param tapType   タップの種類
     * @param clickedX  タップ画面x座標
     * @param clickedY  タップ画面y座標
     * @param size      タップの大きさ（指の先端の場合は0を指定）
     * @return タップイベントのキューイングが完了した場合true, 他のタップイベントの処理中にキューイングされた場合falseが返される。
     * falseが返された場合、当メソッド呼び出しは無視される。
     * @throws IllegalStateException メインスレッド以外から呼び出された場合
     */
    public boolean tap(
            TapEventListener.TapType tapType,
            float clickedX,
            float clickedY,
            float size,
            TapEventListener listener) throws IllegalStateException {
        // Rejects calls from other threads before any state is touched.
        throwIfNotUiThread();
        // A tap sent earlier blocks new ones until a feedback callback marks it processed or
        // clears it; the rejected call is dropped, not queued.
        if (isProcessingPreviousTap()) {
            return false;
        }

        // The listener is kept in the params and invoked later from the core's feedback callbacks,
        // not from here.
        sendChromiumTap(new TapParams(tapType, clickedX, clickedY, size, listener));
        return true;
    }

    /**
     * タッチイベント(ACTION_DOWNのみ)の発生
     *
     * @param tapType タッチの種類
     * @param event   MotionEvent(ACTION_DOWN)
     * @return タップイベントのキューイングが完了した場合true, 他のタップイベントの処理中にキューイングされた場合falseが返される。
     * falseが返された場合、当メソッド呼び出しは無視される。
     * @throws IllegalStateException メインスレッド以外から呼び出された場合
     */
    public boolean tap(TapEventListener.TapType tapType, MotionEvent event, TapEventListener listener)
            throws IllegalStateException {
        // Contact size is the geometric mean of the touch ellipse axes: major 9 and minor 4 give
        // sqrt(36) = 6.
        float size = (float) Math.sqrt(event.getToolMajor() * event.getToolMinor());
        return tap(tapType, event.getX(), event.getY(), size, listener);
    }

    private static void throwIfNotUiThread() {
        // Compares loopers, so a background thread without a looper, where myLooper() is null,
        // also fails.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be invoked from the ui thread.");
        }
    }

    private boolean isProcessingPreviousTap() {
        // Pending means the params are still current and no callback has delivered them; callbacks
        // that clear mCurrentProcessingTapParams release the block as well.
        return mCurrentProcessingTapParams != null && !mCurrentProcessingTapParams.mProcessed;
    }

    private void sendChromiumTap(TapParams params) {
        // Stored before the core is called so feedback callbacks arriving for this tap find it.
        mCurrentProcessingTapParams = params;
        if (params.mTapType == TapEventListener.TapType.SINGLE_TAP) {
            sendChromiumSingleTap(params.mX, params.mY, params.mSize);
        } else if (params.mTapType == TapEventListener.TapType.DOUBLE_TAP) {
            sendChromiumDoubleTap(params.mX, params.mY, params.mSize);
        }
    }

    private void sendChromiumSingleTap(float x, float y, float size) {
        // Each tap gets a fresh serial from the atomic counter before it is sent.
        int serial = mNextSerial.incrementAndGet();
        mCore.singleTap(serial, x, y, size);
        mCore.flush();
    }

    private void sendChromiumDoubleTap(float x, float y, float size) {
        int serial = mNextSerial.incrementAndGet();
        mCore.doubleTap(serial, x, y, size);
        mCore.flush();
    }

    public ContentViewStyle getContentViewStyle() {
        return mViewStyle;
    }

    /** 各種スタイルをChromiumに通知する */
    public void applyStyle() {
        // Running animations are stopped before the style changes the layout.
        abortAnimation();
        // Every ContentViewStyle value except the column gap is copied to the core here; the gap
        // is used only by MarsView's own slide and spring-back arithmetic.
        mCore.setTwoPageSpreadEnabled(mViewStyle.isTwoPageSpreadEnabled());
        mCore.setPageSpacing(mViewStyle.getPageSpacing());
        mCore.setFontFamily(mViewStyle.getFontFamily());
        mCore.setDefaultFontSize(mViewStyle.getBaseFontSize());
        mCore.setLineSpacing(mViewStyle.getLineSpacing());
        mCore.setTextColor(mViewStyle.getTextColor());
        mCore.setLinkTextColor(mViewStyle.getLinkTextColor());
        mCore.setBackgroundColor(mViewStyle.getBackgroundColor());
        mCore.setBlankspaceColor(mViewStyle.getBlankspaceColor());
        mCore.setSpreadBoundBackgroundColor(mViewStyle.getPageLayoutAreaBackgroundColor());
        mCore.setSelectionTextColor(mViewStyle.getSelectionTextColor());
        mCore.setSelectionBackgroundColor(mViewStyle.getSelectionBackgroundColor());
        int marginTop = mViewStyle.getMarginTop();
        int marginBottom = mViewStyle.getMarginBottom();
        int marginLeft = mViewStyle.getMarginLeft();
        int marginRight = mViewStyle.getMarginRight();
        // Margins are handed over in top, bottom, left, right order.
        mCore.setPagePadding(marginTop, marginBottom, marginLeft, marginRight);
        mCore.setActiveTextSearchHighlightColor(mViewStyle.getActiveTextSearchHighlightColor());
        mCore.setActiveTextSearchColor(mViewStyle.getActiveTextSearchColor());
        mCore.setInactiveTextSearchHighlightColor(mViewStyle.getInactiveTextSearchHighlightColor());
        mCore.setInactiveTextSearchColor(mViewStyle.getInactiveTextSearchColor());
        // Orientation is read from resources on each call: portrait sends 0, landscape sends 1,
        // and any other value, such as an undefined orientation, throws IllegalStateException.
        int orientation = getResources().getConfiguration().orientation;
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                mCore.setScreenOrientation(0);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                mCore.setScreenOrientation(1);
                break;
            default:
                throw new IllegalStateException();
        }
        mCore.setAdditionalReflowableStyle(mViewStyle.getAdditionalReflowableStyle());
        mCore.setAdditionalFxlStyle(mViewStyle.getAdditionalFxlStyle());

        // Header and page number share one size, one font family and one color.
        PageHeaderSettings pageHeaderSettings = new PageHeaderSettings();
        pageHeaderSettings.showTitle = mViewStyle.getShowsHeader();
        pageHeaderSettings.showPageNumber = mViewStyle.getShowsPageNumber();
        pageHeaderSettings.titleFontSize = mViewStyle.getHeaderTextSize();
        pageHeaderSettings.pageNumberFontSize = mViewStyle.getHeaderTextSize();
        // The body text color is reused for the header when specified; otherwise opaque black is
        // used, so an unspecified body color still gives the header a color.
        pageHeaderSettings.titleColor = mViewStyle.getTextColor().isSpecified() ? mViewStyle.getTextColor().getRgba() : ContentColor.BLACK.getRgba();
        pageHeaderSettings.pageNumberColor = pageHeaderSettings.titleColor;
        pageHeaderSettings.titleFontFamily = mViewStyle.getHeaderFontFamily();
        pageHeaderSettings.pageNumberFontFamily = mViewStyle.getHeaderFontFamily();
        mCore.setPageHeaderSettings(pageHeaderSettings);
        // applyStyle and applyGlobalStyle are issued after every value is set, then flushed once.
        mCore.applyStyle();
        mCore.applyGlobalStyle();
        mCore.flush();
    }

    /**
     * タテ書き書籍・縦書き書籍をScrollモードで閲覧するかを設定する。
     *
     * @param verticalScroll true:縦スクロール
     */
    public void setVerticalScroll(boolean verticalScroll) {
        mScroller.setVerticalScroll(verticalScroll);
        // As in setKeepScale, re-showing the focused index only aborts animation and resets the
        // arrangement for the new axis.
        int focusedPage = getFocusedPage();
        if (focusedPage != ViewerCore.INVALID_PAGE) {
            showPage(focusedPage);
        }
    }

    /**
     * 現在の画面向きを設定する
     *
     * @param screenOrientation 画面向き
     */
    public void setScreenOrientation(ScreenOrientation screenOrientation) {
        mScroller.setScreenOrientation(screenOrientation);
        // The fit mode is reset to CENTER on every orientation change, discarding any earlier fit
        // mode.
        mScroller.setDefaultFitMode(SpreadFitType.CENTER);
        int focusedPage = getFocusedPage();
        if (focusedPage != ViewerCore.INVALID_PAGE) {
            showPage(focusedPage);
        }
    }

    /**
     * タテ書き書籍・縦書き書籍をScrollモードで閲覧するかを取得する。
     *
     * @return true:縦スクロール
     */
    public boolean isVerticalScroll() {
        return mScroller.isVerticalScroll();
    }

    /**
     * prepaginated書籍を画面左右端に寄せるかを設定する
     *
     * @param align true:画面左右端に寄せる
     */
    public void setFitPrepaginatedToSideEdge(boolean align) {
        mScroller.setFitPrepaginatedToSideEdge(align);
    }

    /**
     * 見開きレイアウトでページ中央周辺に表示される溝の操作モードを設定する
     * @param gutterMode 排他モード
     */
    public void setGutterMode(GutterMode gutterMode) {
        mCompositor.setGutterMode(gutterMode);
    }

    /** 全スパインアイテム数を取得する */
    public int getItemCount() {
        return mCore.getItemCount();
    }

    /** 字数ベースでページ割りされたスパインアイテムの数を取得する */
    public int getPaginatedItemCount() {
        return mCore.getPaginatedItemCount();
    }

    /** 全ページ数を取得する */
    public int getPageCount() {
        return mCore.getPageCount();
    }

    /** 最後にフォーカスしたページのindexを取得する */
    public int getFocusedPage() {
        return mCore.getFocusedPage();
    }

    /** 最後にフォーカスしたスロットのコンポーネント内ページ番号を取得する */
    public int getFocusedPageInItem() {
        // Slot 0 maps to the first page of the spread and any other slot to the second.
        return mCore.getFocusedSlot() == 0 ? mCore.getReadingFirstPageInItem() : mCore.getReadingSecondPageInItem();
    }

    /** 最後にフォーカスした一致文字列が表示されるページのindexを取得する */
    public int getFocusedMatchPage() {
        return mCore.getFocusedMatchPage();
    }

    /** 現在読んでいるページのindexを取得する */
    public List<Integer> getCurrentPageIndexes() {
        // Negative indexes mean no page in that slot; the result is null when both are missing and
        // otherwise holds one or two entries, e.g. first 4 and second -1 give [4].
        int firstPage = getReadingFirstPage();
        int secondPage = getReadingSecondPage();
        if (firstPage < 0 &&
                secondPage < 0) {
            return null;
        }
        List<Integer> result = new ArrayList<>(2);
        if (firstPage >= 0) {
            result.add(firstPage);
        }
        if (secondPage >= 0) {
            result.add(secondPage);
        }
        return result;
    }

    /**
     * 現在読んでいるページのページ内ページ番号（コンポーネントページ番号）を取得する
     *
     * <ul>
     *   <li>見開きの場合は左、右の順でまとめて返す
     * </ul>
     *
     * @return 複数のページを読んでいる場合は配列の長さが複数、取得できなかった場合はnullを返す
     */
    public List<Integer> getCurrentPageIndexesInItem(){
        // Same filtering as getCurrentPageIndexes but on per-item page numbers taken directly from
        // the core.
        int firstPage = mCore.getReadingFirstPageInItem();
        int secondPage = mCore.getReadingSecondPageInItem();
        if (firstPage < 0 &&
                secondPage < 0) {
            return null;
        }
        List<Integer> result = new ArrayList<>(2);
        if (firstPage >= 0) {
            result.add(firstPage);
        }
        if (secondPage >= 0) {
            result.add(secondPage);
        }
        return result;
    }

    /**
     * 現在読んでいるページに対応しているコンポーネントページ数を取得する
     *
     * <ul>
     *   <li>見開きの場合は左、右の順でまとめて返す
     *   <li>同一スパインアイテムが見開きで表示されている場合は1つだけ返す
     * </ul>
     *
     * @return 複数のページを読んでいる場合は長さ複数の配列、取得できなかった場合はnullを返す
     */
    public List<Integer> getPageCountsInCurrentItem() {
        int firstNumPages = mCore.getReadingFirstNumPagesInItem();
        int secondNumPages = mCore.getReadingSecondNumPagesInItem();
        // Counts of zero or less mean no page; with both missing the result is null.
        if (firstNumPages <= 0 && secondNumPages <= 0) {
            return null;
        }

        // Example: two pages of one item with 10 pages give [10]; two items with 10 and 6 pages
        // give [10, 6].
        List<Integer> result = new ArrayList<>(2);
        if (firstNumPages > 0) {
            result.add(firstNumPages);
        }
        if (secondNumPages > 0 && mCore.getReadingFirstItem() != mCore.getReadingSecondItem()) {
            // 読み中の見開きが同じスパインアイテムの場合、2つ目は入れない
            result.add(secondNumPages);
        }

        return result;
    }

    /**
     * 読み中の左ページのindexを取得する（0始まり）
     *
     * @return index(取得できない場合は-1を返す)
     */
    public int getReadingFirstPage() {
        int result = mCore.getReadingFirstPage();
        // Any negative value from the core is normalized to -1.
        if (result < 0) {
            return -1;
        }
        return result;
    }

    /**
     * 読み中の右ページのindexを取得する（0始まり）
     *
     * @return index(取得できない場合は-1を返す)
     */
    public int getReadingSecondPage() {
        int result = mCore.getReadingSecondPage();
        if (result < 0) {
            return -1;
        }
        return result;
    }

    /** 読み中の左ページの見開きを取得する */
    public PageSpread getFirstPageSpread() {
        return mCore.getFirstPageSpread();
    }

    /** 読み中の右ページの見開きを取得する */
    public PageSpread getSecondPageSpread() {
        return mCore.getSecondPageSpread();
    }

    /** 最後に検索した総マッチ数を取得する */
    public int getNumberOfMatches() {
        return mCore.getNumberOfMatches();
    }

    /**
     * 次ページに遷移する
     *
     * @param listener 遷移アニメーションの終了時、または遷移できなかった場合に呼び出される
     * @return 次ページへの遷移を開始した場合true
     */
    public boolean goNextPage(Runnable listener) {
        // Next maps to a physical direction: DOWN in vertical scroll, LEFT for right-to-left
        // books, RIGHT otherwise; goPreviousPage uses the opposite direction in each case.
        if (mScroller.isVerticalScroll()) {
            return goNeighborPage(PhysicalDirection.DOWN, listener);
        } else if (mCore.isRtl()) {
            return goNeighborPage(PhysicalDirection.LEFT, listener);
        } else {
            return goNeighborPage(PhysicalDirection.RIGHT, listener);
        }
    }

    /**
     * 前ページに遷移
     *
     * @param listener 遷移アニメーションの終了時、または遷移できなかった場合に呼び出される
     * @return 前ページへの遷移を開始した場合true
     */
    public boolean goPreviousPage(Runnable listener) {
        if (mScroller.isVerticalScroll()) {
            return goNeighborPage(PhysicalDirection.UP, listener);
        } else if (mCore.isRtl()) {
            return goNeighborPage(PhysicalDirection.RIGHT, listener);
        } else {
            return goNeighborPage(PhysicalDirection.LEFT, listener);
        }
    }

    /**
     * 指定方向の見開きに遷移する
     *
     * @param direction 方向
     * @param listener  遷移アニメーションの終了時、または遷移できなかった場合に呼び出される
     * @return 隣接見開きへの遷移を開始した場合true
     */
    public boolean goNeighborPage(PhysicalDirection direction, Runnable listener) {
        // While any transition runs, the request is refused and the listener runs at once.
        // Otherwise animateToNeighbor either stores the listener for the end of the animation or
        // runs it immediately when nothing starts.
        if (isAnimating()) {
            if (listener != null) {
                listener.run();
            }
            return false;
        }
        return animateToNeighbor(direction, listener);
    }

    /**
     * A null listener leaves any stored callback untouched; a started animation stores the
     * listener, replacing a previous one, and a refused one runs it immediately.
     */
    private void commitPageTransitionAnimationCallback(boolean started, Runnable listener) {
        if (listener == null) {
            return;
        }
        if (started) {
            mPageTransitionAnimationCallback = listener;
        } else {
            listener.run();
        }
    }

    /**
     * MarsViewが表示するページを移動する
     *
     * @param index ページindex
     */
    public void showPage(int index) {
        showPage(index, null);
    }

    /**
     * MarsViewが表示するページを移動する
     *
     * @param index    ページindex
     * @param listener ページ遷移処理の完了通知
     */
    public void showPage(int index, PageJumpListener listener) {
        // A jump to the page already focused is answered here: the arrangement is reset and the
        // listener told true without asking the core. Other indexes go to the core, whose result
        // comes back through onJumpToPageFinished.
        abortAnimation();
        if (index == getFocusedPage()) {
            mScroller.resetArrangement();
            if (listener != null) {
                listener.onJumpToPageFinished(true);
            }
            return;
        }

        mCore.showPage(index, listener);
    }

    /**
     * 現在表示しているコンポーネントの指定インデックスのページ位置にジャンプする
     *
     * <p>フォーカス中のスロットに対してindexを指定します。
     * @param index ページインデックス
     * @param listener 完了通知
     */
    public void showPageInCurrentItem(int index, PageJumpListener listener) {
        abortAnimation();
        // Compared against the in-item page of the focused slot, the same slot passed to the core
        // below.
        if (index == getFocusedPageInItem()) {
            mScroller.resetArrangement();
            if (listener != null) {
                listener.onJumpToPageFinished(true);
            }
            return;
        }

        mCore.showPageInCurrentItem(mCore.getFocusedSlot(), index, listener);
    }

    /** 次コンポーネントを表示する */
    public void showNextItem(PageJumpListener listener) {
        abortAnimation();
        // The next item is the left item in right-to-left books and the right item otherwise;
        // showPreviousItem mirrors this.
        if (mCore.isRtl()) {
            mCore.showLeftItem(listener);
        } else {
            mCore.showRightItem(listener);
        }
    }

    /** 前コンポーネントを表示する */
    public void showPreviousItem(PageJumpListener listener) {
        abortAnimation();
        if (mCore.isRtl()) {
            mCore.showRightItem(listener);
        } else {
            mCore.showLeftItem(listener);
        }
    }

    /**
     * MarsViewが表示するページを移動する(uriを用いた指定)
     *
     * @param uri 例) text/chapter1.xhtml#idxxx
     */
    public void jumpWithUri(String uri) {
        jumpWithUri(uri, null);
    }

    /**
     * MarsViewが表示するページを移動する(uriを用いた指定)
     *
     * @param uri      例) text/chapter1.xhtml#idxxx
     * @param listener ページ遷移処理の完了通知
     */
    public void jumpWithUri(String uri, PageJumpListener listener) {
        // Every jumpWith method stops any running transition before sending the jump, then
        // flushes.
        abortAnimation();
        mCore.jumpWithUri(uri, listener);
        mCore.flush();
    }

    /**
     * MarsViewが表示するページを移動する(cfiを用いた指定)
     *
     * @param cfi 移動先のCFI
     */
    public void jumpWithCfi(String cfi) {
        jumpWithCfi(cfi, null);
    }

    /**
     * MarsViewが表示するページを移動する(cfiを用いた指定)
     *
     * @param cfi      移動先のCFI
     * @param listener ページ遷移処理の完了通知
     * @see {@link OnPageChangedListener#onPageChanged}
     */
    public void jumpWithCfi(String cfi, PageJumpListener listener) {
        abortAnimation();
        mCore.jumpWithCfi(cfi, listener);
        mCore.flush();
    }

    /**
     * MarsViewが表示するページを移動する(ACSPositionを用いた指定)
     *
     * @param acsPosition acsPosition
     */
    public void jumpWithAcsPosition(String acsPosition) {
        jumpWithAcsPosition(acsPosition, null);
    }

    /**
     * MarsViewが表示するページを移動する(ACSPositionを用いた指定)
     *
     * @param acsPosition acsPosition
     * @param listener ページ遷移処理の完了通知
     * @see {@link OnPageChangedListener#onPageChanged}
     */
    public void jumpWithAcsPosition(String acsPosition, PageJumpListener listener) {
        abortAnimation();
        mCore.jumpWithAcsPosition(acsPosition, listener);
        mCore.flush();
    }

    /**
     * MarsViewが表示するページを移動する(spineIndex, charCountを用いた指定)
     *
     * @param spineIndex スパインインデックス
     * @param charCount  コンポーネント内文字数
     * @param listener   ページ遷移処理の完了通知
     */
    public void jumpWithCharIndex(int spineIndex, int charCount, PageJumpListener listener) {
        abortAnimation();
        mCore.jumpWithCharIndex(spineIndex, charCount, listener);
        mCore.flush();
    }

    /**
     * MarsViewが表示するページを移動する(htmlFileName, rateを用いた指定)
     *
     * @param path     item->pathと一致するpath
     * @param rate     コンポーネント(htmlFileName)のchar数のうち、読み位置がしめすchar数の比率(0.0 - 1.0)
     * @param listener ページ遷移処理の完了通知
     */
    public void jumpWithRateInItem(String path, float rate, PageJumpListener listener) {
        abortAnimation();
        mCore.jumpWithRateInItem(path, rate, listener);
        mCore.flush();
    }

    /**
     * MarsViewが表示するページを移動する(spineIndex, cssSelectorを用いた指定)
     *
     * @param spineIndex  item->indexと一致するindex
     * @param cssSelector item->startCssSelectorと一致するCSSSelector
     */
    public void jumpWithCssSelector(int spineIndex, String cssSelector) {
        jumpWithCssSelector(spineIndex, cssSelector, null);
    }

    /**
     * MarsViewが表示するページを移動する(spineIndex, cssSelectorを用いた指定)
     *
     * @param spineIndex  item->indexと一致するindex
     * @param cssSelector item->startCssSelectorと一致するCSSSelector
     * @see {@link OnPageChangedListener#onPageChanged}
     */
    public void jumpWithCssSelector(int spineIndex, String cssSelector, PageJumpListener listener) {
        abortAnimation();
        mCore.jumpWithItemIndexAndCssSelector(spineIndex, cssSelector, listener);
        mCore.flush();
    }

    /**
     * 指定の位置(CSSセレクタ)に対応するページindexを取得する
     *
     * @param index       スパインインデックス
     * @param cssSelector CSSセレクタ
     * @param callback    取得結果を受け取る
     */
    public void requestNavigationPointWithCssSelector(
            final int index, final String cssSelector, final ResultCallback<Integer> callback) {
        // Before showing has started, the request is wrapped and queued, and runs once
        // startShowing has been issued. The other requestNavigationPoint methods and mark, unmark
        // and setMarkers use the same pattern.
        if (!mAlreadyStartedShowing) {
            mReservationsAfterLoadBook.add(new Runnable() {
                @Override
                public void run() {
                    mCore.requestNavigationPointWithCssSelector(index, cssSelector, callback);
                }
            });
        } else {
            mCore.requestNavigationPointWithCssSelector(index, cssSelector, callback);
        }
    }

    /**
     * 指定の位置(cfi)に対応するページindexを取得する
     *
     * @param epubCfi  CFI
     * @param callback 取得結果を受け取る
     */
    public void requestNavigationPointWithCfi(
            final String epubCfi, final ResultCallback<Integer> callback) {
        if (!mAlreadyStartedShowing) {
            mReservationsAfterLoadBook.add(new Runnable() {
                @Override
                public void run() {
                    mCore.requestNavigationPointWithCfi(epubCfi, callback);
                }
            });
        } else {
            mCore.requestNavigationPointWithCfi(epubCfi, callback);
        }
    }

    /**
     * 指定の位置(acsPosition)に対応するページindexを取得する
     *
     * @param acsPosition ACSPosition
     * @param callback    取得結果を受け取る
     */
    public void requestNavigationPointWithAcsPosition(
            final String acsPosition, final ResultCallback<Integer> callback) {
        if (!mAlreadyStartedShowing) {
            mReservationsAfterLoadBook.add(new Runnable() {
                @Override
                public void run() {
                    mCore.requestNavigationPointWithAcsPosition(acsPosition, callback);
                }
            });
        } else {
            mCore.requestNavigationPointWithAcsPosition(acsPosition, callback);
        }
    }

    /**
     * 指定の位置(charIndex)に対応するページindexを取得する
     *
     * @param index    スパインインデックス
     * @param counts   コンポーネント内文字数
     * @param callback 取得結果を受け取る
     */
    public void requestNavigationPointWithCharIndex(
            final int index, final int counts, final ResultCallback<Integer> callback) {
        if (!mAlreadyStartedShowing) {
            mReservationsAfterLoadBook.add(new Runnable() {
                @Override
                public void run() {
                    mCore.requestNavigationPointWithCharIndex(index, counts, callback);
                }
            });
        } else {
            mCore.requestNavigationPointWithCharIndex(index, counts, callback);
        }
    }

    /**
     * 指定の位置(uri)に対応するページindexを取得する
     *
     * @param uri      uri
     * @param callback 取得結果を受け取る
     */
    public void requestNavigationPointWithUri(
            final String uri, final ResultCallback<Integer> callback) {
        if (!mAlreadyStartedShowing) {
            mReservationsAfterLoadBook.add(new Runnable() {
                @Override
                public void run() {
                    mCore.requestNavigationPointWithUri(uri, callback);
                }
            });
        } else {
            mCore.requestNavigationPointWithUri(uri, callback);
        }
    }

    /** ページ遷移アニメーション中であるかを取得する */
    public boolean isAnimating() {
        // True while the scroller has an unfinished slide or fling or either controller animates;
        // used to refuse new page turns and to hold back scroll-complete notifications.
        return !mScroller.isFinished() ||
                mCurlController.isAnimating() ||
                mFadeController.isAnimating();
    }

    /**
     * Stops every kind of transition; reset() is called on both controllers even when they are
     * idle.
     */
    void abortAnimation() {
        abortScrollAnimation();
        mCurlController.reset();
        mFadeController.reset();
    }

    void abortScrollAnimation() {
        // Also drops the programmatic zoom anchor.
        clearZoomBeginData();
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
    }

    public PageTransitionAnimation getPageTransitionAnimation() {
        return mScroller.getPageTransitionAnimation();
    }

    public void setPageTransitionAnimation(PageTransitionAnimation animation) {
        // Null is rejected with IllegalArgumentException before reaching the scroller.
        if (animation == null) {
            throw new IllegalArgumentException("animation is null");
        }
        mScroller.setPageTransitionAnimation(animation);
    }

    /**
     * 文字列を検索する
     *
     * @param text 検索対象
     */
    public void searchText(String text, boolean forward, boolean ignoreMu) {
        // Null text fails with NullPointerException before any animation is aborted.
        Objects.requireNonNull(text);
        abortAnimation();
        mCore.searchText(text, forward, ignoreMu);
        mCore.flush();
    }

    /** 検索をクリアする */
    public void clearSearch() {
        // Ignored until the core reports navigation ready, so clearing search before a book is
        // parsed does nothing.
        if (!isNavigationReady()) {
            return;
        }
        mCore.clearSearch();
        mCore.flush();
    }

    /** 一つ前の検索結果にフォーカスする */
    public void focusPrevMatch() {
        abortAnimation();
        mCore.focusPrevMatch();
        mCore.flush();
    }

    /** 一つ後の検索結果にフォーカスする */
    public void focusNextMatch() {
        abortAnimation();
        mCore.focusNextMatch();
        mCore.flush();
    }

    /**
     * 点から文字列選択を開始する
     *
     * @param x 点座標(MarsView座標)
     * @param y 点座標(MarsView座標)
     */
    public void startSelection(float x, float y) {
        // Selection starts only when the scroller's adjustment leaves the point unchanged, that is
        // when the point already lies where selection is allowed; any other point is ignored
        // without feedback.
        if (x != mScroller.adjustSelectionX(x) || y != mScroller.adjustSelectionY(y)) {
            return;
        }
        mCore.selectAround(x, y);
        mCore.flush();
    }

    /**
     * 2点から文字列選択を開始する
     *
     * @param anchor 選択アンカー(MarsView座標)
     * @param focus  選択フォーカス(MarsView座標)
     */
    public void setSelection(PointF anchor, PointF focus) {
        setSelection(anchor.x, anchor.y, focus.x, focus.y);
    }

    /**
     * 2点から文字列選択を開始する
     *
     * @param anchorX 選択アンカー(MarsView座標)
     * @param anchorY 選択アンカー(MarsView座標)
     * @param focusX  選択フォーカス(MarsView座標)
     * @param focusY  選択フォーカス(MarsView座標)
     */
    public void setSelection(float anchorX, float anchorY, float focusX, float focusY) {
        // baseX decides which handle the X adjustment follows: if the anchor sits exactly at the
        // center of the previous focus or anchor handle, the anchor is taken as unmoved and
        // anchorX is the base; otherwise focusX is. The ADJUST path in onSelectionBoundsChanged
        // passes the old anchor center, so it always takes the anchor as base.
        SelectionParams old = mSelectionManager.getOldSelectionParams();
        RectF oldFocusRect = old == null ? null : old.focusRect;
        RectF oldAnchorRect = old == null ? null : old.anchorRect;
        float baseX = oldFocusRect != null &&
                (anchorX == oldFocusRect.centerX() && anchorY == oldFocusRect.centerY() ||
                        anchorX == oldAnchorRect.centerX() && anchorY == oldAnchorRect.centerY()) ?
                anchorX : focusX;
        // Both X values are adjusted against the same base, while the Y values are adjusted
        // independently.
        float adjustedAnchorX = mScroller.adjustSelectionX(anchorX, baseX);
        float adjustedAnchorY = mScroller.adjustSelectionY(anchorY);
        float adjustedFocusX = mScroller.adjustSelectionX(focusX, baseX);
        float adjustedFocusY = mScroller.adjustSelectionY(focusY);
        mCore.setSelection(adjustedAnchorX, adjustedAnchorY, adjustedFocusX, adjustedFocusY);
        mCore.flush();
    }

    /** 選択中の文字列をクリア */
    public void clearSelection() {
        // The handle is released before the core clears the selection.
        mSelectionManager.releaseHandle();
        mCore.clearSelection();
        mCore.flush();
    }

    private void adjustSelection(SelectionEdge edge) {
        // Used only from the ADJUST branch when no earlier selection parameters exist.
        mCore.adjustSelection(edge);
        mCore.flush();
    }

    /**
     * マーカーを設定する。
     *
     * @param markerId マーカーID
     * @param cfi      マーカー設定範囲
     * @param color    色
     */
    public void mark(final String markerId, final String cfi, final ContentColor color) {
        // After showing has started the marker goes straight to the core; before that the runnable
        // is queued and flushes on its own when drained.
        if (mAlreadyStartedShowing) {
            mCore.markCfiRange(markerId, cfi, color);
            mCore.flush();
        } else {
            mReservationsAfterLoadBook.add(new Runnable() {
                @Override
                public void run() {
                    mCore.markCfiRange(markerId, cfi, color);
                    mCore.flush();
                }
            });
        }
    }

    /**
     * マーカーを解除する。
     *
     * @param markerId マーカーID
     */
    public void unmark(final String markerId) {
        if (mAlreadyStartedShowing) {
            mCore.unmark(markerId);
            mCore.flush();
        } else {
            mReservationsAfterLoadBook.add(new Runnable() {
                @Override
                public void run() {
                    mCore.unmark(markerId);
                    mCore.flush();
                }
            });
        }
    }

    /**
     * マーカーを設定する。
     *
     * @param markers マーカー設定範囲リスト
     */
    public void setMarkers(final ArrayList<Marker> markers) {
        // The queued runnable holds the same list object, so changes made to it before the drain
        // are what the core receives.
        if (mAlreadyStartedShowing) {
            mCore.setMarkers(markers);
            mCore.flush();
        } else {
            mReservationsAfterLoadBook.add(new Runnable() {
                @Override
                public void run() {
                    mCore.setMarkers(markers);
                    mCore.flush();
                }
            });
        }
    }

    /**
     * uriで指定されたAsset画像を取得する。
     *
     * @param uri      取得したい画像のuri
     * @param receiver コールバック
     */
    void requestBitmap(String uri, BitmapReceiver receiver) {
        // Package-private; flushes like the other core requests.
        mCore.requestBitmap(uri, receiver);
        mCore.flush();
    }

    /**
     * ページをBitmapとして取得する。
     *
     * @param index    取得するページのindex
     * @param width    取得画像の幅
     * @param height   取得画像の高さ
     * @param receiver コールバック
     */
    public void capturePage(int index, int width, int height, BitmapReceiver receiver) {
        mCore.capturePage(index, width, height, receiver);
    }

    public void setOpfErrorHandler(OpfErrorHandler handler) {
        mCore.setOpfErrorHandler(handler);
    }

    public void setNavErrorHandler(NavErrorHandler handler) {
        mCore.setNavErrorHandler(handler);
    }

    /**
     * Listeners go straight to the core, alongside the internal ones registered in the
     * constructor.
     */
    public void addFeedbackListener(ViewerFeedbackListener listener) {
        mCore.addFeedbackListener(listener);
    }

    public void removeFeedbackListener(ViewerFeedbackListener listener) {
        mCore.removeFeedbackListener(listener);
    }

    public void addStateListener(ViewerStateListener listener) {
        mCore.addStateListener(listener);
    }

    public void removeStateListener(ViewerStateListener listener) {
        mCore.removeStateListener(listener);
    }

    /** タッチイベントを追加で受け取るジェスチャー検出器を設定する。 */
    public void setGestureDetector(GestureDetector gestureDetector) {
        // Replaces any earlier detector; null stops extra delivery.
        mGestureDetector = gestureDetector;
    }

    /**
     * MarsViewのナビゲーション状態を受け取るリスナーを登録する
     *
     * @param listener リスナー
     */
    public void setOnRequestMovingBlockListener(OnRequestMovingBlockListener listener) {
        mOnRequestMovingBlockListener = listener;
    }

    /**
     * Chromiumの解析状況を受け取るリスナーを登録する
     *
     * @param listener リスナー
     */
    public void setOnAnalysisListener(OnAnalysisListener listener) {
        mOnAnalysisListener = listener;
    }

    /**
     * エラー通知を受け取るリスナーを登録する
     *
     * @param listener リスナー
     */
    public void addViewerErrorListener(ViewerErrorListener listener) {
        mCore.addViewerErrorListener(listener);
    }

    /**
     * 選択処理通知を受け取るリスナーを登録する
     *
     * @param listener リスナー
     */
    public void setSelectionEventListener(SelectionEventListener listener) {
        mSelectionManager.setSelectionEventListener(listener);
    }

    public SelectionEventListener getSelectionEventListener() {
        return mSelectionManager.getSelectionEventListener();
    }

    /**
     * 文字列選択中のタッチイベントを受け取るリスナーを登録する
     *
     * @param listener リスナー
     */
    public void setTouchEventWithSelectingListener(TouchEventWithSelectingListener listener) {
        mSelectionManager.setTouchEventWithSelectingListener(listener);
    }

    public TouchEventWithSelectingListener getTouchEventWithSelectingListener() {
        return mSelectionManager.getTouchEventWithSelectingListener();
    }

    /**
     * Chromiumの描画処理状態を受け取るリスナーを登録する
     *
     * @param listener リスナー
     */
    public void setOnDrawListener(OnDrawListener listener) {
        mDrawListener = listener;
    }

    /**
     * ページ遷移通知を受け取るリスナーを登録する
     *
     * @param listener リスナー
     */
    public void setOnPageChangedListener(OnPageChangedListener listener) {
        mOnPageChangedListener = listener;
    }

    /**
     * ACS移動通知を受け取るリスナーを登録する
     *
     * @param listener リスナー
     */
    public void setOnAccessScrollListener(OnAccessScrollListener listener) {
        mOnAccessScrollListener = listener;
    }

    /**
     * ページ拡大縮小通知を受け取るリスナーを登録する
     *
     * @param listener リスナー
     */
    public void setPinchGestureListener(PinchGestureListener listener) {
        mPinchGestureListener = listener;
    }

    /**
     * ページの移動やズームによる表示完了通知を受け取るリスナーを登録する
     *
     * @param listener {@link PageManipulationCompleteListener}
     */
    public void setPageManipulationCompleteListener(PageManipulationCompleteListener listener) {
        // Changing the listener also resets the stored statuses and scale, so the next check
        // compares against nothing and reports a zoom.
        mPageManipulationCompleteListener = listener;
        mPageManipulationCompleteNotifier.clear();
    }

    private void sendVsync() {
        // Posts the vsync action only if none is pending; VsyncAction clears the flag when it
        // runs, so the core can request the next one from inside notifyVsync.
        if (!mWaitsForVsync) {
            postOnAnimation(mVsyncAction);
            mWaitsForVsync = true;
        }
    }

    /**
     * 最初のページかを返す。<br>
     * ViewerProcessingStage.IDLE以外ではfalseを返す。<br>
     * ViewerProcessingStage.IDLEのときは、現在読んでいるブロックの状態から取得する。
     *
     * @return 最初のページか
     */
    public boolean isFirstPage() {
        // Outside IDLE the answer is false even at the real first block.
        if (mCore.getCurrentStage() != ViewerProcessingStage.IDLE) {
            return false;
        }
        return !mCore.hasPreviousBlock();
    }


    /**
     * 最後のページかを返す。<br>
     * ViewerProcessingStage.IDLE以外ではfalseを返す。<br>
     * ViewerProcessingStage.IDLEのときは、現在読んでいるブロックの状態から取得する。
     *
     * @return 最後のページか
     */
    public boolean isLastPage() {
        if (mCore.getCurrentStage() != ViewerProcessingStage.IDLE) {
            return false;
        }
        return !mCore.hasNextBlock();
    }

    /**
     * 本の進行方向であるページ送り方向を返す。
     * @return ページ送り方向
     */
    public PageProgression getPageProgression() {
        return mCore.getPageProgression();
    }

    /**
     * 動画再生開始ポリシーを設定する。
     *
     * @param policy 動画再生開始ポリシー
     */
    public void setMediaPlaybackPolicy(MediaPlaybackPolicy policy) {
        mCore.setMediaPlaybackPolicy(policy);
        mCore.flush();
    }

    /** Cache設定 */
    public void setPageCountCaches(PageCountCache[] caches) {
        mCore.setPageCountCaches(caches);
    }

    /** Cache操作通知 */
    public void setPageCountsCacheChangeListener(PageCountsCacheChangeListener listener) {
        mCore.setPageCountCacheChangeListener(listener);
    }

    /**
     * 算出済みのページ数を要求する
     */
    private void requestCalculatedPageCounts() {
        // Called when the core leaves the COUNTING stage.
        mCore.requestCalculatedPageCounts();
        mCore.flush();
    }

    /**
     * Starts the transition the scroller chooses for this moment: curl, fade or, by default, a
     * slide. In every branch the listener is committed, so it runs either at the end of a started
     * animation or right away when nothing starts.
     */
    private boolean animateToNeighbor(final PhysicalDirection direction, Runnable listener) {
        // Before the book is navigable nothing moves and the listener runs at once.
        if (!mCore.isNavigationReady()) {
            commitPageTransitionAnimationCallback(false, listener);
            return false;
        }
        switch (mScroller.computeCurrentAnimation()) {
            case CURL: {
                // Only this curl start receives the configured curl duration.
                boolean result = mCurlController.startAnimation(direction, mCurlAnimationDuration);
                commitPageTransitionAnimationCallback(result, listener);
                return result;
            }
            case FADE: {
                boolean result = mFadeController.startAnimation(direction);
                commitPageTransitionAnimationCallback(result, listener);
                return result;
            }
            default: {
                int startX;
                int startY;
                switch (direction) {
                    case LEFT:
                        // At the left limit no slide starts. A left-to-right book without a
                        // previous block asks the app for the leading block, a right-to-left book
                        // without a next block for the trailing one; forceMove is false on this
                        // path.
                        if (!mScroller.canShiftToLeft()) {
                            commitPageTransitionAnimationCallback(false, listener);
                            if (!mScroller.isVerticalScroll() && !mCore.isRtl() && !mCore.hasPreviousBlock()) {
                                notifyLeadingBlock(false);
                            } else if (!mScroller.isVerticalScroll() && mCore.isRtl() && !mCore.hasNextBlock()) {
                                notifyTrailingBlock(false);
                            }
                            return false;
                        }
                        // The target offset for a left slide is one surface width plus the column
                        // gap beyond zero: width 1080 and gap 20 give 1100.
                        startX = mScroller.getSurfaceWidth() + mViewStyle.getColumnGap();
                        startY = mScroller.getScrollOffsetY();
                        break;
                    case RIGHT:
                        if (!mScroller.canShiftToRight()) {
                            commitPageTransitionAnimationCallback(false, listener);
                            if (!mScroller.isVerticalScroll() && mCore.isRtl() && !mCore.hasPreviousBlock()) {
                                notifyLeadingBlock(false);
                            }else if (!mScroller.isVerticalScroll() && !mCore.isRtl() && !mCore.hasNextBlock()) {
                                notifyTrailingBlock(false);
                            }
                            return false;
                        }
                        // For a right slide the target lies one width plus gap beyond the minimum
                        // content offset: minimum -200, width 1080 and gap 20 give -1300.
                        startX = mScroller.getMinContentScrollOffsetX() -
                                mScroller.getSurfaceWidth() - mViewStyle.getColumnGap();
                        startY = mScroller.getScrollOffsetY();
                        break;
                    case UP:
                        if (!mScroller.canShiftToUp()) {
                            commitPageTransitionAnimationCallback(false, listener);
                            // Up and down only request blocks in vertical scroll mode.
                            if (mScroller.isVerticalScroll() && !mCore.hasPreviousBlock()) {
                                notifyLeadingBlock(false);
                            }
                            return false;
                        }
                        startX = mScroller.getScrollOffsetX();
                        startY = mScroller.getSurfaceHeight() + mViewStyle.getColumnGap();
                        break;
                    case DOWN:
                        if (!mScroller.canShiftToDown()) {
                            commitPageTransitionAnimationCallback(false, listener);
                            if (mScroller.isVerticalScroll() && !mCore.hasNextBlock()) {
                                notifyTrailingBlock(false);
                            }
                            return false;
                        }
                        startX = mScroller.getScrollOffsetX();
                        startY = mScroller.getMinContentScrollOffsetY() -
                                mScroller.getSurfaceHeight() - mViewStyle.getColumnGap();
                        break;
                    default:
                        throw new IllegalArgumentException();
                }
                // A slide always counts as started once a target was computed.
                startScroll(startX, startY);
                commitPageTransitionAnimationCallback(true, listener);
                return true;
            }
        }
    }

    private void startScroll(int startX, int startY) {
        mScroller.startScroll(
                startX,
                startY,
                mSlideAnimationDuration);
        // Requests the next animation frame so computeScroll begins stepping the scroller.
        postInvalidateOnAnimation();
    }

    private void notifyLeadingBlock(boolean forceMove) {
        // Listener notifications must come from the main thread; a call from elsewhere throws.
        throwIfNotUiThread();
        if (mOnRequestMovingBlockListener != null) {
            mOnRequestMovingBlockListener.onRequestLeadingBlock(forceMove);
        }
    }

    private void notifyTrailingBlock(boolean forceMove) {
        throwIfNotUiThread();
        if (mOnRequestMovingBlockListener != null) {
            mOnRequestMovingBlockListener.onRequestTrailingBlock(forceMove);
        }
    }

    private void onPageTransitionAnimationEnd() {
        // The callback is cleared before it runs, so a listener that immediately starts another
        // transition can store a new callback without it being wiped.
        Runnable runnable = mPageTransitionAnimationCallback;
        mPageTransitionAnimationCallback = null;
        if (runnable != null) {
            runnable.run();
        }
        // The scroll-complete check follows; it stays silent while another animation or the finger
        // is still active.
        mPageManipulationCompleteNotifier.onScrollComplete();
    }

    private void notifyAnalysisStarted(boolean forceResize) {
        throwIfNotUiThread();
        if (mOnAnalysisListener != null) {
            mOnAnalysisListener.onAnalysisStarted(forceResize);
        }
    }

    private void notifyAnalysisFinished(boolean result) {
        throwIfNotUiThread();
        if (mOnAnalysisListener != null) {
            mOnAnalysisListener.onAnalysisFinished(result);
        }
    }

    private boolean isSwipePageChangingGestureEnabled() {
        // Swipe page turns are allowed by FLICK_AND_SWIPE and SWIPE only.
        return mPageChangingGesture == PageChangingGesture.FLICK_AND_SWIPE ||
                mPageChangingGesture == PageChangingGesture.SWIPE;
    }

    private boolean isFlickPageChangingGestureEnabled() {
        return mPageChangingGesture == PageChangingGesture.FLICK_AND_SWIPE ||
                mPageChangingGesture == PageChangingGesture.FLICK;
    }

    /**
     * Reports onPageDrawMiss; whether a miss or a finish is sent is decided in
     * onChangeViewerStates.
     */
    private void notifyDrawStarted() {
        throwIfNotUiThread();
        if (mDrawListener != null) {
            mDrawListener.onPageDrawMiss();
        }
    }

    private void notifyDrawFinished() {
        throwIfNotUiThread();
        if (mDrawListener != null) {
            mDrawListener.onPageDrawFinished();
        }
    }

    /**
     * Tracks how many spreads the scroller has shifted since the content last rested at its
     * boundary, and on release decides between finishing a turn, undoing one, or easing back.
     */
    private class SpringBackManager {

        /**
         * Net count of logical forward shifts: positive after moving toward the next spread,
         * negative toward the previous, reset to 0 when the content offset from the boundary is 0.
         */
        private int mShiftStatus;

        /**
         * Fraction of the surface size a drag must exceed; 0.5 means more than half the width, or
         * the height in vertical scroll.
         */
        private float mThreshold = 0.5f;

        public float getThreshold() {
            return mThreshold;
        }

        public void setThreshold(float threshold) {
            mThreshold = threshold;
        }

        void onUpdateSpreadBounds() {
            // Any other offset keeps the count, so shifts during one drag accumulate until the
            // content settles at its boundary.
            if (mScroller.getScrollOffsetFromContentBoundary() == 0) {
                mShiftStatus = 0;
            }
        }

        void onShiftToLeft() {
            // Left is backward in left-to-right books and forward in right-to-left books, so the
            // sign of the count always means logical direction.
            if (mCore.isRtl()) {
                mShiftStatus++;
            } else {
                mShiftStatus--;
            }
        }

        void onShiftToRight() {
            if (mCore.isRtl()) {
                mShiftStatus--;
            } else {
                mShiftStatus++;
            }
        }

        void springBack() {
            // Zero offset means the content rests at its boundary and nothing needs doing.
            int offset = mScroller.getScrollOffsetFromContentBoundary();
            if (offset == 0) {
                return;
            }
            boolean isRtl = mCore.isRtl();
            boolean isVerticalScroll = isVerticalScroll();
            int surfaceSize = isVerticalScroll ? mScroller.getSurfaceHeight() : mScroller.getSurfaceWidth();
            // ratio is the dragged share of the surface minus half the gap: width 1000, gap 20 and
            // offset -600 give (600 - 10) / 1000 = 0.59.
            float ratio = (Math.abs(offset) - mViewStyle.getColumnGap() / 2f) / surfaceSize;
            int shiftStatus = mShiftStatus;
            if (shiftStatus != 0) {
                // After a shift the offset is measured from the new spread
                ratio = 1f - ratio;
            }
            // Without a shift, passing the threshold completes the turn: 0.59 > 0.5 at offset -600
            // in a left-to-right book goes to the next page. After one forward shift, offset 800
            // gives 0.79, flipped to 0.21 <= 0.5, so the shift is undone with goPreviousPage;
            // offset 300 gives 0.71 and only eases back.
            if (shiftStatus == 0 && ratio > mThreshold) {
                // Forward means a negative offset in vertical scroll, a negative one in
                // left-to-right books and a positive one in right-to-left books.
                boolean isForward = (isVerticalScroll && offset < 0) ||
                        (!isVerticalScroll && ((offset > 0 && isRtl) || (offset < 0 && !isRtl)));
                if (isForward) {
                    // No listener is passed; the transition end still triggers the scroll-complete
                    // check.
                    goNextPage(null);
                } else {
                    goPreviousPage(null);
                }
            } else if (shiftStatus != 0 && ratio <= mThreshold) {
                // A positive count means the drag went forward, so falling short undoes it by
                // going back, and a negative count the reverse.
                if (shiftStatus > 0) {
                    goPreviousPage(null);
                } else {
                    goNextPage(null);
                }
            } else {
                springBackToCenterSpread();
            }
        }

        /**
         * Pulls content back only when it lies outside the range from the minimum offset to 0 on
         * the scroll axis: above 0 returns to 0, below the minimum returns to the minimum, and
         * anything in between stays put.
         */
        void springBackToCenterSpread() {
            int offsetX = mScroller.getScrollOffsetX();
            int offsetY = mScroller.getScrollOffsetY();
            if (isVerticalScroll()) {
                if (offsetY > 0) {
                    startScroll(offsetX, 0);
                    return;
                }
                int minOffsetY = mScroller.getMinContentScrollOffsetY();
                if (offsetY < minOffsetY) {
                    startScroll(offsetX, minOffsetY);
                }
            } else {
                if (offsetX > 0) {
                    startScroll(0, offsetY);
                    return;
                }
                int minOffsetX = mScroller.getMinContentScrollOffsetX();
                if (offsetX < minOffsetX) {
                    startScroll(minOffsetX, offsetY);
                }
            }
        }
    }

    /**
     * Turns pinch gestures into zoom, starting only when content is near rest and no page turn is
     * in progress.
     */
    private class InternalScaleGestureListener
            implements ScaleGestureDetector.OnScaleGestureListener {

        /**
         * A pinch may start only if content is within 30 pixels of its boundary on both axes and
         * the curl has turned at most 0.2.
         */
        private static final int THRESHOLD_OFFSET = 30;
        private static final float THRESHOLD_CURL_AMOUNT = 0.2f;

        private ZoomBeginData mPinchZoomBeginData;


        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning false tells the platform detector to ignore the rest of the gesture, so
            // isInProgress stays false and the events keep reaching the page-turn handlers.
            if (mScroller.needsResetArrangement()) {
                return false;
            }
            int offsetX = mScroller.getScrollOffsetXFromContentBoundary();
            int offsetY = mScroller.getScrollOffsetYFromContentBoundary();
            if (Math.abs(offsetX) <= THRESHOLD_OFFSET &&
                Math.abs(offsetY) <= THRESHOLD_OFFSET &&
                mCurlController.getCurlAmount() <= THRESHOLD_CURL_AMOUNT &&
                !mFadeController.isAnimating()) {
                // The small remaining offset is scrolled away first, so zoom starts from the
                // boundary and the begin data records an aligned position.
                mScroller.scroll(offsetX, offsetY);
                mPinchZoomBeginData = new ZoomBeginData(
                    detector.getFocusX(), detector.getFocusY(), mScroller);
                PinchGestureListener l = mPinchGestureListener;
                if (l != null) {
                    l.onPinchBegin(getZoomScale());
                }
                // Any slight curl is cancelled once the pinch has begun.
                mCurlController.reset();
                return true;
            } else {
                return false;
            }
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Returning true marks the event handled, so the detector restarts its factor, which
            // matches the per-event multiplication below.
            if (mScroller.needsResetArrangement()) {
                return true;
            }
            float currentScale = mScroller.getZoomScale();
            // The factor is relative to the previous handled event, so it multiplies the current
            // scale; clamping means that at 4.0 a factor of 1.1 still gives 4.0.
            float adjustedScale = adjustScale(currentScale * detector.getScaleFactor());
            // An unchanged scale, as at either limit, skips the scroll and the onPinch callback.
            if (adjustedScale != currentScale) {
                // Unlike programmatic zoom, a pinch zooms about the live focus point rather than
                // the surface center.
                zoom(mPinchZoomBeginData,
                        detector.getFocusX(), detector.getFocusY(), adjustedScale);
                PinchGestureListener l = mPinchGestureListener;
                if (l != null) {
                    l.onPinch(getZoomScale());
                }
            }
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Completion is checked once per pinch, at its end, and onPinchEnd follows with the
            // final scale.
            mPageManipulationCompleteNotifier.onZoomComplete();
            PinchGestureListener l = mPinchGestureListener;
            if (l != null) {
                l.onPinchEnd(getZoomScale());
            }
        }

        private float adjustScale(float scale) {
            if (scale > mMaxScale) {
                scale = mMaxScale;
            } else if (scale < MIN_SCALE) {
                scale = MIN_SCALE;
            }
            return scale;
        }
    }

    /**
     * Handles drag and fling for content scrolling and page turns; taps and long presses are
     * claimed but not acted on, since taps reach the core only through tap().
     */
    private class InternalGestureListener
            extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent event1, MotionEvent event2,
                                float distanceX, float distanceY) {
            // Nothing moves while an arrangement reset is pending or scrolling is disabled, but
            // the event is still reported as handled.
            if (!mScroller.needsResetArrangement() && mScrollEnabled) {
                // GestureDetector distances are previous minus current position, so they are
                // negated to test movement direction: a finger moving right by 30 gives distanceX
                // -30, tested as +30.
                if (mScroller.contentScrollable(-distanceX, -distanceY)) {
                    // Zoomed content scrolls on both axes first; only when it cannot move further
                    // does the drag become a page swipe.
                    float adjustedDistanceX = mScroller.adjustContentScrollDistanceX(distanceX);
                    float adjustedDistanceY = mScroller.adjustContentScrollDistanceY(distanceY);
                    mScroller.scroll((int) adjustedDistanceX, (int) adjustedDistanceY);
                    mScroller.updateSpreadBounds();
                } else if (isSwipePageChangingGestureEnabled() &&
                        mScroller.scrollable(-distanceX, -distanceY)) {
                    float adjustedDistanceX = 0;
                    float adjustedDistanceY = 0;
                    // A page swipe moves only along the progression axis, Y in vertical scroll and
                    // X otherwise, so a diagonal drag does not drift the spread sideways.
                    if (mScroller.isVerticalScroll()) {
                        adjustedDistanceY = mScroller.adjustScrollDistanceY(distanceY);
                    } else {
                        adjustedDistanceX = mScroller.adjustScrollDistanceX(distanceX);
                    }
                    mScroller.scroll((int) adjustedDistanceX, (int) adjustedDistanceY);
                    mScroller.updateSpreadBounds();
                }
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2,
                               float velocityX, float velocityY) {
            // Flings are ignored during a pending reset, when scrolling is disabled, during curl
            // or fade, or when the scroller is not in slide mode.
            if (!mScroller.needsResetArrangement() && mScrollEnabled &&
                    !mCurlController.isAnimating() && !mFadeController.isAnimating() &&
                    mScroller.shouldSlideAnimation()) {
                // Zoomed content flings freely; page flicks are considered only when the content
                // cannot move and the fling lies on the progression axis.
                if (mScroller.contentScrollable(velocityX, velocityY)) {
                    mScroller.fling(velocityX, velocityY);
                    postInvalidateOnAnimation();
                } else if (isFlickPageChangingGestureEnabled() &&
                        mScroller.isPageProgressionAxisScroll(velocityX, velocityY)) {
                    // Flings slower than 10 percent of the platform maximum do nothing here: with
                    // a maximum of 8000 and velocityX 600 the ratio is 0.075. The spring-back in
                    // onTouchEvent has already run on the same UP if no scroll animation was
                    // active.
                    if ((!mScroller.isVerticalScroll() &&
                            Math.abs(velocityX) / mMaxFlingVelocity < 0.1) ||
                            (mScroller.isVerticalScroll() &&
                            Math.abs(velocityY) / mMaxFlingVelocity < 0.1)) {
                        // no operation
                    } else if (mScroller.isVerticalScroll()) {
                        int offsetY = mScroller.getScrollOffsetY();
                        int minOffsetY = mScroller.getMinContentScrollOffsetY();
                        // At rest, offset 0 or the minimum, a fling toward a missing block asks
                        // the app for it with forceMove true; otherwise positive velocity goes up
                        // and negative velocity down.
                        if (offsetY == 0 || offsetY == minOffsetY) {
                            if (!mCore.hasPreviousBlock() && velocityY > 0) {
                                notifyLeadingBlock(true);
                            } else if (!mCore.hasNextBlock() && velocityY < 0) {
                                notifyTrailingBlock(true);
                            } else if (velocityY > 0) {
                                animateToNeighbor(PhysicalDirection.UP, null);
                            } else if (velocityY < 0) {
                                animateToNeighbor(PhysicalDirection.DOWN, null);
                            }
                        } else if (offsetY > 0 && velocityY > 0) {
                            animateToNeighbor(PhysicalDirection.UP, null);
                        } else if (offsetY < 0 && velocityY < 0) {
                            animateToNeighbor(PhysicalDirection.DOWN, null);
                        } else {
                            mSpringBackManager.springBackToCenterSpread();
                        }
                    } else {
                        int offsetX = mScroller.getScrollOffsetX();
                        int minOffsetX = mScroller.getMinContentScrollOffsetX();
                        if (offsetX == 0 || offsetX == minOffsetX) {
                            // Positive velocityX means the finger moved right, which points to the
                            // previous block in left-to-right books and to the next in
                            // right-to-left books.
                            if (!mCore.hasPreviousBlock() &&
                                    ((velocityX > 0 && !mCore.isRtl()) ||
                                     (velocityX < 0 && mCore.isRtl()))) {
                                notifyLeadingBlock(true);
                            } else if (!mCore.hasNextBlock() &&
                                    ((velocityX > 0 && mCore.isRtl()) ||
                                     (velocityX < 0 && !mCore.isRtl()))) {
                                notifyTrailingBlock(true);
                            } else if (velocityX > 0) {
                                animateToNeighbor(PhysicalDirection.LEFT, null);
                            } else if (velocityX < 0){
                                animateToNeighbor(PhysicalDirection.RIGHT, null);
                            }
                        } else if (offsetX > 0 && velocityX > 0) {
                            animateToNeighbor(PhysicalDirection.LEFT, null);
                        } else if (offsetX < 0 && velocityX < 0) {
                            animateToNeighbor(PhysicalDirection.RIGHT, null);
                        } else {
                            mSpringBackManager.springBackToCenterSpread();
                        }
                    }
                }
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent event) {
        }
    }

    /**
     * Render callbacks from the core: it attaches graphics to both controllers and each frame
     * draws the current spreads through one of them.
     */
    private class InternalRenderer implements Renderer {

        @Override
        public void onAttach(GraphicsContext context) {
            // Face culling is disabled for everything drawn in this context.
            context.setCullMode(CullMode.NONE);
            mCurlController.onAttach(context);
            mFadeController.onAttach(context);
        }

        @Override
        public void onDetach() {
            mCurlController.onDetach();
            mFadeController.onDetach();
        }

        @Override
        public void onRender() {
            final AttachMode attachMode = mCompositor.getAttachMode();
            // With no spreads attached nothing is drawn for the frame.
            if (attachMode == null) {
                return;
            }
            // Fade draws with the attach mode so it can blend the two spreads; every other
            // animation type, slide included, is drawn by the curl controller.
            if (getPageTransitionAnimation() == PageTransitionAnimation.FADE) {
                mFadeController.draw(
                    mCompositor.getLeftSpreadTextureContext(),
                    mCompositor.getRightSpreadTextureContext(),
                    attachMode);
            } else {
                mCurlController.draw(
                    mCompositor.getLeftSpreadTextureContext(),
                    mCompositor.getRightSpreadTextureContext());
            }
        }

        @Override
        public RenderingSignal onAttemptToRender() {
            // RESTART is returned until the compositor reports its textures renderable.
            return mCompositor.isRenderable() ?
                    RenderingSignal.PASS : RenderingSignal.RESTART ;
        }
    }

    /**
     * Compares each core state report with the values stored from the previous one and turns
     * transitions into analysis, draw, page-count and page-changed events.
     */
    private class InternalStateListener implements ViewerStateListener {

        /**
         * These three fields hold the state seen at the previous report; onChangeViewerStates
         * updates them only at its end.
         */
        boolean mIsNavigationReady = false;

        int mPageCount = 0;

        ViewerProcessingStage mViewerProcessingStage = ViewerProcessingStage.BLANK;

        @Override
        public void onCriticalFailure() {
            // A critical failure resets the cached count and stage so the next report looks like a
            // fresh start, and reports analysis finished with false.
            mPageCount = 0;
            mViewerProcessingStage = ViewerProcessingStage.BLANK;
            notifyAnalysisFinished(false);
        }

        @Override
        public void onChangeViewerStates() {
            boolean oldIsNavigationReady = mIsNavigationReady;
            boolean newIsNavigationReady = mCore.isNavigationReady();

            int oldPageCount = mPageCount;
            int newPageCount = getPageCount();

            ViewerProcessingStage oldViewerProcessingStage = mViewerProcessingStage;
            ViewerProcessingStage newViewerProcessingStage = mCore.getCurrentStage();

            // Analysis starts when the stage leaves BLANK or the page count falls to 0, and
            // finishes when the count rises from 0: BLANK to FORMATTING with 0 pages starts it, a
            // later 0 to 120 finishes it. If both hold in one report only the start is sent.
            boolean isAnalysisStarted =
                    (newViewerProcessingStage != ViewerProcessingStage.BLANK &&
                            oldViewerProcessingStage == ViewerProcessingStage.BLANK)
                            ||
                            (newPageCount == 0 &&
                                    oldPageCount > 0);
            boolean isAnalysisFinished =
                    newPageCount > 0 &&
                            oldPageCount == 0;

            // Leaving COUNTING triggers a request for calculated page counts.
            boolean isCountPagesRequested =
                    newViewerProcessingStage != ViewerProcessingStage.COUNTING &&
                            oldViewerProcessingStage == ViewerProcessingStage.COUNTING;
            // Leaving LOADING ends the opening window in which INVALID_CFI errors are retried.
            if (newViewerProcessingStage != ViewerProcessingStage.LOADING &&
                    oldViewerProcessingStage == ViewerProcessingStage.LOADING){
                mIsOpeningBook = false;
            }
            if (isAnalysisStarted) {
                // An analysis restart releases the selection handle.
                mSelectionManager.releaseHandle();
                boolean isResizeImmediately = mScroller.needsResetArrangement();
                // The flag passed on is the negation of the scroller's needsResetArrangement.
                notifyAnalysisStarted(!isResizeImmediately);
            } else if (isAnalysisFinished) {
                notifyAnalysisFinished(true);
            }

            if (isCountPagesRequested) {
                requestCalculatedPageCounts();
            }

            // The draw state changes when readiness flips, or when the stage changes to or from
            // INTERNAL_BUSY or away from BLANK; e.g. IDLE to INTERNAL_BUSY reports a miss, and
            // INTERNAL_BUSY back to IDLE while ready reports finished.
            if (isDrawStateChanged(
                    oldViewerProcessingStage, newViewerProcessingStage,
                    oldIsNavigationReady, newIsNavigationReady)) {
                if (newIsNavigationReady &&
                        newViewerProcessingStage != ViewerProcessingStage.INTERNAL_BUSY) {
                    notifyDrawFinished();
                } else {
                    notifyDrawStarted();
                }
            }

            // Page-change detection runs on every report, not only on draw transitions.
            mPageChangedNotifier.onChangeViewerStates(
                    oldViewerProcessingStage, newViewerProcessingStage);

            newViewerProcessingStage.ordinal();

            // Stored last so every check above compared old values with new ones.
            mIsNavigationReady = newIsNavigationReady;
            mPageCount = newPageCount;
            mViewerProcessingStage = newViewerProcessingStage;
        }

        @Override
        public void onChangeSearchMatchCount() {
        }

        @Override
        public void onChangeSearchMatchFocus() {
        }

        @Override
        public void onSearchReachedToEnd() {
        }

        @Override
        public void onSearchFinished() {
        }

        @Override
        public void onReceiveReadingPositionIds(int focusedSlot, List<ReadingPositionIdentifier> readingPositionIds) {
            // The list is indexed by focusedSlot to get the focused identifier.
            ReadingPositionIdentifier focusedReadingPositionId = readingPositionIds.get(focusedSlot);
            int acsType = mCore.getAcsScroll(ViewerCore.SPREAD_POSITION_CENTER);
            if (mOnAccessScrollListener != null) {
                // The comparison runs before mReadingPositionManager is updated below, so it
                // compares against the previous focus; on the first report getFocusedAcsPosition
                // returns null and any position counts as changed.
                if (!focusedReadingPositionId.getAcsPosition().equals(mReadingPositionManager.getFocusedAcsPosition()) && acsType != SpreadMetrics.ACS_SCROLL_NONE) {
                    boolean horizontalScrollable = mScroller.isHorizontalScrollableOnInitialZoom();
                    boolean verticalScrollable = mScroller.isVerticalScrollableOnInitialZoom();
                    // Notification requires scrollability along the axis the core reports:
                    // horizontal, vertical, or either one for BOTH.
                    boolean isNeedNotify = (acsType == SpreadMetrics.ACS_SCROLL_HORIZONTAL && horizontalScrollable) ||
                            (acsType == SpreadMetrics.ACS_SCROLL_VERTICAL && verticalScrollable) ||
                            (acsType == SpreadMetrics.ACS_SCROLL_BOTH && (horizontalScrollable || verticalScrollable));
                    if (isNeedNotify) {
                        mOnAccessScrollListener.onPageShown(focusedReadingPositionId.getAcsPosition(), verticalScrollable, horizontalScrollable);
                    }
                }
            }
            // The page text manager runs after the position manager because it reads the updated
            // identifiers.
            mReadingPositionManager.onReadingPositionUpdated(focusedSlot, readingPositionIds);
            mReadingPageTextManager.onReadingPositionUpdated();
        }

        private boolean isDrawStateChanged(ViewerProcessingStage oldStage,
                                           ViewerProcessingStage newStage,
                                           boolean oldIsNavigationReady,
                                           boolean newIsNavigationReady) {
            return oldIsNavigationReady != newIsNavigationReady ||
                   ((oldStage == ViewerProcessingStage.INTERNAL_BUSY ||
                     newStage == ViewerProcessingStage.INTERNAL_BUSY ||
                     oldStage == ViewerProcessingStage.BLANK) &&
                            oldStage != newStage);
        }

        @Override
        public void onProfileChanged() {
            mCompositor.refresh();
        }

        @Override
        public void onLoadBook() {
            // Right-to-left books curl from left to right at the edge, all others from right to
            // left.
            mCurlController.setEdgeModeCurlDirection(mCore.isRtl() ?
                    CurlController.CurlDirection.LEFT_TO_RIGHT :
                    CurlController.CurlDirection.RIGHT_TO_LEFT);
        }
    }

    /**
     * Routes core feedback to the pending tap, the selection manager, page-jump listeners and the
     * JavaScript listener. The tap callbacks do nothing when no tap() is pending and clear the
     * pending tap after use.
     */
    private class InternalFeedbackListener implements ViewerFeedbackListener {

        @Override
        public void onPropagateScreenTap(int x, boolean swallowed) {
            TapParams params = mCurrentProcessingTapParams;
            // Feedback without a pending tap, such as for a tap not sent through tap(), is
            // ignored.
            if (params == null) {
                return;
            }
            TapEventListener l = params.mListener;
            // A plain screen tap is delivered only if nothing else handled this tap yet, carrying
            // the core's swallowed flag; the pending tap is cleared either way.
            if (!params.mProcessed) {
                params.mProcessed = true;
                l.onTap(new TapEventListener.TapEvent(
                    params.mTapType, params.mX, params.mY, swallowed,
                    TapEventListener.TargetType.NONE));
            }
            mCurrentProcessingTapParams = null;
        }

        @Override
        public void onPropagateScreenPress(int x, boolean swallowed) {
            // do nothing
        }

        @Override
        public void onRequestInternalLocation(String uriStr) {
            TapParams params = mCurrentProcessingTapParams;
            if (params == null) {
                return;
            }
            TapEventListener l = params.mListener;
            // Internal link taps are delivered as swallowed with the link URI.
            params.mProcessed = true;
            l.onTap(new TapEventListener.TapEvent(
                    params.mTapType, params.mX, params.mY, true,
                    TapEventListener.TargetType.INTERNAL_LINK, Uri.parse(uriStr)));
            mCurrentProcessingTapParams = null;
        }

        @Override
        public void onRequestExternalLink(String uriStr) {
            TapParams params = mCurrentProcessingTapParams;
            if (params == null) {
                return;
            }
            TapEventListener l = params.mListener;
            params.mProcessed = true;
            l.onTap(new TapEventListener.TapEvent(
                    params.mTapType, params.mX, params.mY, true,
                    TapEventListener.TargetType.EXTERNAL_LINK, Uri.parse(uriStr)));
            mCurrentProcessingTapParams = null;
        }

        @Override
        public void onRequestStandaloneViewing(String uriStr) {
            TapParams params = mCurrentProcessingTapParams;
            if (params == null) {
                return;
            }
            TapEventListener l = params.mListener;
            params.mProcessed = true;
            // The extension comes from the URL: a path such as media/a.webm gives webm.
            String ext = MimeTypeMap.getFileExtensionFromUrl(uriStr);
            String mimeType;
            // The webm constant is used only when the platform map has no entry for the extension;
            // otherwise the platform answer stands, which may be null.
            if (!MimeTypeMap.getSingleton().hasExtension(ext) && FILE_EXTENSION_WEBM.equals(ext)) {
                mimeType = MIME_TYPE_WEBM;
            } else {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                        MimeTypeMap.getFileExtensionFromUrl(uriStr));
            }
            MarsLog.d("onRequestStandaloneViewing MimeType=%s", mimeType);
            // Classification uses the MIME prefix: video types become VIDEO, image types IMAGE,
            // and a null or other type UNKNOWN, still with the URI.
            if (mimeType != null && mimeType.startsWith("video")) {
                l.onTap(new TapEventListener.TapEvent(
                        params.mTapType, params.mX, params.mY, true,
                        TapEventListener.TargetType.VIDEO, Uri.parse(uriStr)));
            } else if (mimeType != null && mimeType.startsWith("image")) {
                l.onTap(new TapEventListener.TapEvent(
                        params.mTapType, params.mX, params.mY, true,
                        TapEventListener.TargetType.IMAGE, Uri.parse(uriStr)));
            } else {
                l.onTap(new TapEventListener.TapEvent(
                        params.mTapType, params.mX, params.mY, true,
                        TapEventListener.TargetType.UNKNOWN, Uri.parse(uriStr)));
            }
            mCurrentProcessingTapParams = null;
        }

        @Override
        public void onSelectionBoundsChanged(
                String selectedText,
                SelectionBounds bounds,
                List<QuadWithPage> quads,
                SelectionBoundsFixBehavior behavior) {
            // Cases are checked in order: a collapsed selection first, then the CLEAR and ADJUST
            // behaviours, then a real range; other bounds produce no action.
            if (bounds.isCollapsed()) {
                mSelectionManager.onSelectionCollapsed();
            } else if (behavior == SelectionBoundsFixBehavior.CLEAR) {
                clearSelection();
            } else if (behavior == SelectionBoundsFixBehavior.ADJUST) {
                // ADJUST re-applies the previous handle centers when known; without them the core
                // adjusts one edge, ANCHOR when the anchor rectangle is empty and FOCUS otherwise.
                SelectionParams old = mSelectionManager.getOldSelectionParams();
                if (old != null) {
                    RectF oldAnchorRect = old.anchorRect;
                    RectF oldFocusRect = old.focusRect;
                    setSelection(
                            oldAnchorRect.centerX(),
                            oldAnchorRect.centerY(),
                            oldFocusRect.centerX(),
                            oldFocusRect.centerY());
                } else {
                    SelectionEdge edge = bounds.asRange().getAnchor().getStartEnd().isEmpty() ?
                            SelectionEdge.ANCHOR : SelectionEdge.FOCUS;
                    adjustSelection(edge);
                }
            } else if (bounds.isRange()) {
                Range range = bounds.asRange();
                Rect chromiumAnchorRect = range.getAnchor().getStartEnd();
                Rect chromiumFocusRect = range.getFocus().getStartEnd();
                // A focus rectangle wider than tall is taken as vertical text, where the caret
                // lies horizontally; 20x4 counts as vertical, 2x18 as horizontal.
                boolean isVerticalLayout = chromiumFocusRect.height() < chromiumFocusRect.width();
                if (isVerticalLayout) {
                    // Both rectangles move one pixel up for vertical text or one pixel left for
                    // horizontal text before they are copied into the params.
                    chromiumAnchorRect.offset(0, -1);
                    chromiumFocusRect.offset(0, -1);
                } else {
                    chromiumAnchorRect.offset(-1, 0);
                    chromiumFocusRect.offset(-1, 0);
                }
                // A changed selection range stops any curl or fade in progress.
                mCurlController.reset();
                mFadeController.reset();
                mSelectionManager.onSelectionRangeChanged(
                        selectedText,
                        new SelectionParams(
                                new RectF(chromiumAnchorRect),
                                new RectF(chromiumFocusRect),
                                range.getAnchor().getDirection(),
                                range.getFocus().getDirection(),
                                range.isAnchorFirst(),
                                quads));
            }
        }

        @Override
        public void onIssuedInvalidLink() {
            // do nothing
        }

        @Override
        public void onJumpToPageFinished(PageJumpListener l, boolean ready) {
            // A ready jump is held by PageChangedNotifier until the new page settles; a refused
            // one is answered false at once.
            if (ready) {
                mPageChangedNotifier.setPendingPageJumpListener(l);
            } else {
                l.onJumpToPageFinished(false);
            }
        }

        @Override
        public void onMarkerClicked(String cfi) {
            TapParams params = mCurrentProcessingTapParams;
            if (params == null) {
                return;
            }
            TapEventListener l = params.mListener;
            // Marker taps, like screen taps, are delivered only once per tap, with the marker CFI
            // in the event's uuid field.
            if (!params.mProcessed) {
                params.mProcessed = true;
                l.onTap(new TapEventListener.TapEvent(
                    params.mTapType, params.mX, params.mY, true,
                    TapEventListener.TargetType.MARKER, cfi));
            }
            mCurrentProcessingTapParams = null;
        }

        @Override
        public void onReceiveJavaScriptMessage(int webViewId, String msgString) {
            // The listener field is read once into a local before the null check and the call.
            JavaScriptMessageListener listener = mJavaScriptMessageListener;
            if (listener != null) {
                listener.onReceivedJavaScriptMessage(webViewId, msgString);
            }
        }
    }

    private class InternalErrorListener implements ViewerErrorListener {
        @Override
        public void onError(ViewerError e) {
            // Only errors during opening are considered; the first one ends the opening window
            // whatever its type, and only INVALID_CFI restarts showing from the default position
            // with moveTo true.
            if (mIsOpeningBook) {
                mIsOpeningBook = false;
                if (e.errorCodeType == ViewerError.ErrorCodeType.INVALID_CFI) {
                    startShowing(InitialReference.create(), true);
                    mCore.flush();
                }
            }
        }
    }

    private class InternalBlockingTaskListener implements ViewerBlockingTaskListener {

        @Override
        public void onFinishBlockingTask() {
            MarsLog.d();
            // Finishing a blocking task resets the arrangement, while a non-blocking one only
            // updates it.
            mScroller.resetArrangement();
        }

        @Override
        public void onFinishNonBlockingTask() {
            MarsLog.d();
            mScroller.updateArrangement();
        }
    }

    private class InternalSpreadStateListener implements ViewerSpreadStateListener {

        @Override
        public void onLoadAdjacentSpread() {
            MarsLog.d();
            // A newly loaded neighbour spread updates the arrangement; an immediate resize resets
            // it.
            mScroller.updateArrangement();
        }

        @Override
        public void onFinishResizeImmediately() {
            MarsLog.d();
            mScroller.resetArrangement();
        }
    }

    private class InternalScrollerSpreadStateListener implements ScrollerSpreadStateListener {

        @Override
        public void onCenterSpreadInitialized() {
            MarsLog.d();
            // The first layout of the center spread triggers a completion check.
            mPageManipulationCompleteNotifier.onInitialized();
        }

        @Override
        public void onUpdateSpreadBounds() {
            // Textures are re-attached only when no curl or fade runs, so an animation keeps the
            // spreads it attached itself.
            if (!mCurlController.isAnimating() && !mFadeController.isAnimating()) {
                mCompositor.initAttachSpreads(mScroller.shouldSlideAnimation());
            }
            // The selection manager receives the new drawing area, the compositor the new zoom,
            // and the spring-back counter resets if the content is at its boundary.
            mSelectionManager.onDrawingAreaChanged(mCore.getSpreadBounds(ViewerCore.SPREAD_POSITION_CENTER));
            mCompositor.onUpdateSpreadBounds(mScroller.getZoomScale());
            mSpringBackManager.onUpdateSpreadBounds();
        }

        @Override
        public void onShiftToLeft() {
            // Scroller shift events feed the spring-back counter.
            mSpringBackManager.onShiftToLeft();
        }

        @Override
        public void onShiftToRight() {
            mSpringBackManager.onShiftToRight();
        }
    }

    private class InternalVsyncRequestListener implements ViewerVsyncRequestListener {

        @Override
        public void onRequestVsync() {
            sendVsync();
        }
    }

    /**
     * Snapshot taken when a zoom starts: the focus in view coordinates, the scale at that moment
     * and the scroll offset of the focus point, from which zoom() scales.
     */
    private static class ZoomBeginData {

        final float mFocusX;

        final float mFocusY;

        final float mScale;

        final float mFocusScrollOffsetX;

        final float mFocusScrollOffsetY;

        ZoomBeginData(float focusX, float focusY, MarsScroller spreadManager) {
            mFocusX = focusX;
            mFocusY = focusY;
            mScale = spreadManager.getZoomScale();
            PointF focusScroll = spreadManager.getFocusScrollOffset(focusX, focusY);
            mFocusScrollOffsetX = focusScroll.x;
            mFocusScrollOffsetY = focusScroll.y;
        }
    }

    /**
     * Decides whether a fade may start and performs the spread shift at its start; the controller
     * then draws the transition between the spreads.
     */
    private class InternalFadeEventListener implements FadeController.FadeEventListener {

        @Override
        public boolean onFadeBegin(PhysicalDirection direction, FadeTriggerType triggerType) {
            // A fade starts only if the trigger is allowed and the scroller is in fade mode.
            if (!isTriggerEnabled(triggerType) ||
                    !mScroller.shouldFadeAnimation()) {
                return false;
            }
            boolean isVerticalScroll = mScroller.isVerticalScroll();
            boolean isRtl = mCore.isRtl();
            boolean hasPreviousBlock = mCore.hasPreviousBlock();
            boolean hasNextBlock = mCore.hasNextBlock();
            switch (direction) {
                case LEFT:
                    // Boundary notifications use forceMove false and come before the can-shift
                    // check, so at an edge the app is told and the method then returns false.
                    if (!isVerticalScroll && !isRtl && !hasPreviousBlock) {
                        notifyLeadingBlock(false);
                    } else if (!isVerticalScroll && isRtl && !hasNextBlock) {
                        notifyTrailingBlock(false);
                    }
                    if (mScroller.canShiftToLeft()) {
                        shiftToLeft();
                        return true;
                    }
                    break;
                case RIGHT:
                    if (!isVerticalScroll && isRtl && !hasPreviousBlock)
                        notifyLeadingBlock(false);
                    else if (!isVerticalScroll && !isRtl && !hasNextBlock) {
                        notifyTrailingBlock(false);
                    }
                    if (mScroller.canShiftToRight()) {
                        shiftToRight();
                        return true;
                    }
                    break;
                case UP:
                    if (isVerticalScroll && !hasPreviousBlock) {
                        notifyLeadingBlock(false);
                    }
                    if (mScroller.canShiftToUp()) {
                        // A vertical direction is mapped to a horizontal shift: up shifts right in
                        // right-to-left books and left otherwise, down does the reverse.
                        if (isRtl) {
                            shiftToRight();
                        } else {
                            shiftToLeft();
                        }
                        return true;
                    }
                    break;

                case DOWN:
                    if (isVerticalScroll && !hasNextBlock) {
                        notifyTrailingBlock(false);
                    }
                    if (mScroller.canShiftToDown()) {
                        if (isRtl) {
                            shiftToLeft();
                        } else {
                            shiftToRight();
                        }
                        return true;
                    }
                    break;

                default:
                    throw new IllegalArgumentException("direction=" + direction);
            }
            return false;
        }

        @Override
        public void onFade() {
            mCore.scheduleRepaint();
            mCore.flush();
        }

        @Override
        public void onFadeEnd() {
            // At the end the spreads are re-attached for the current mode, the left and right
            // arrangement reset, the bounds updated and the end callback fired, in that order.
            mCompositor.initAttachSpreads(mScroller.shouldSlideAnimation());
            mScroller.resetLeftRightArrangement();
            mScroller.updateSpreadBounds();
            onPageTransitionAnimationEnd();
        }

        @Override
        public void onAnimationStarted(PhysicalDirection direction) {
            postInvalidateOnAnimation();
        }

        private void shiftToLeft() {
            // The arrangement is reset before the core shifts; the compositor then attaches
            // DUAL_RIGHT after a left shift, while shiftToRight attaches DUAL_LEFT.
            mScroller.resetArrangement();
            mCore.shiftToLeft();
            mCompositor.attachSpreads(AttachMode.DUAL_RIGHT);
        }

        private void shiftToRight() {
            mScroller.resetArrangement();
            mCore.shiftToRight();

            mCompositor.attachSpreads(AttachMode.DUAL_LEFT);
        }

        private boolean isTriggerEnabled(FadeTriggerType triggerType) {
            // DISABLE and SWIPE reject fling-triggered fades; every other trigger and mode is
            // allowed.
            switch (mPageChangingGesture) {
                case DISABLE:
                case SWIPE:
                    if (triggerType == FadeTriggerType.FLING) {
                        return false;
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    private class InternalCurlEventListener implements CurlController.CurlEventListener {

        @Override
        public boolean onCurlBegin(PhysicalDirection direction, CurlTriggerType triggerType ) {
            // A curl needs an allowed trigger and curl mode in the scroller.
            if (!isTriggerEnabled(triggerType) ||
                    !mScroller.shouldCurlAnimation()) {
                return false;
            }
            boolean isLeft = (direction == PhysicalDirection.LEFT);
            boolean isRight = (direction == PhysicalDirection.RIGHT);
            // Only fling and API curls report missing blocks, with forceMove true; a dragged curl
            // at the edge reports nothing here.
            if ((triggerType == CurlTriggerType.FLING ||
                    triggerType == CurlTriggerType.API)) {
                if (!mCore.hasPreviousBlock() &&
                        ((isLeft && !mCore.isRtl()) || (isRight && mCore.isRtl()))) {
                    notifyLeadingBlock(true);
                } else if (!mCore.hasNextBlock() &&
                        ((isLeft && mCore.isRtl()) || (isRight && !mCore.isRtl()))) {
                    notifyTrailingBlock(true);
                }
            }
            // Only horizontal curls are accepted, and only toward a side the scroller can shift
            // to; UP and DOWN always return false.
            if ((isLeft || isRight) &&
                    (!isLeft || mScroller.canShiftToLeft()) &&
                    (!isRight || mScroller.canShiftToRight())) {
                mScroller.resetArrangement();
                return true;
            }
            return false;
        }

        @Override
        public void onCurl() {
            mCore.scheduleRepaint();
            mCore.flush();
        }

        @Override
        public void onCurlEnd() {
            mCompositor.initAttachSpreads(mScroller.shouldSlideAnimation());
            mScroller.resetLeftRightArrangement();
            mScroller.updateSpreadBounds();
            onPageTransitionAnimationEnd();
        }

        @Override
        public boolean onAnimationRequested(
                PhysicalDirection direction, CurlTriggerType triggerType) {
            return isTriggerEnabled(triggerType);
        }

        @Override
        public void onAnimationStarted(PhysicalDirection direction) {
            postInvalidateOnAnimation();
        }

        @Override
        public boolean onShiftRequested(PhysicalDirection direction) {
            switch (direction) {
                case LEFT:
                    // Shift requests check the core's own canShift rather than the scroller's; UP
                    // and DOWN throw IllegalArgumentException.
                    if (mCore.canShiftToLeft()) {
                        mCore.shiftToLeft();
                        return true;
                    }
                    break;
                case RIGHT:
                    if (mCore.canShiftToRight()) {
                        mCore.shiftToRight();
                        return true;
                    }
                    break;
                default:
                    throw new IllegalArgumentException("direction=" + direction);
            }
            return false;
        }

        @Override
        public void onAttachModeChangeRequested(AttachMode mode) {
            mCompositor.attachSpreads(mode);
        }

        private boolean isTriggerEnabled(CurlTriggerType triggerType) {
            // DISABLE blocks fling and scroll curls, SWIPE blocks fling, FLICK blocks scroll;
            // API-triggered curls, such as from goNextPage, pass in every mode.
            switch (mPageChangingGesture) {
                case DISABLE:
                    if (triggerType == CurlTriggerType.FLING ||
                            triggerType == CurlTriggerType.SCROLL) {
                        return false;
                    }
                    break;
                case SWIPE:
                    if (triggerType == CurlTriggerType.FLING) {
                        return false;
                    }
                    break;
                case FLICK:
                    if (triggerType == CurlTriggerType.SCROLL) {
                        return false;
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Keeps the latest reading position identifiers and the pages last reported as shown; bookmark
     * requests are answered only when both agree, otherwise they wait in the receiver managers
     * until an update makes them agree.
     */
    private static class ReadingPositionManager {

        private final BookmarkReceiversManager<String> mAcsBookmarksReceiverManager = new BookmarkReceiversManager<>();

        private final BookmarkReceiversManager<String> mCfiBookmarksReceiverManager = new BookmarkReceiversManager<>();

        private final BookmarkReceiversManager<CssSelectorContainer> mCssSelectorReceiverManager = new BookmarkReceiversManager<>();

        private final List<ReadingPositionIdentifier> mReadingPositionIdentifiers = new ArrayList<>();

        /**
         * Index of the focused slot in the identifier list.
         */
        private int mFocusedIndex = 0;

        /**
         * The four page fields start at -1 and are set from PageChangedNotifier; until they match
         * the identifiers, readiness fails.
         */
        private int mCurrentFirstItem = -1;

        private int mCurrentFirstPageInItem = -1;

        private int mCurrentSecondItem = -1;

        private int mCurrentSecondPageInItem = -1;

        void onReadingPositionUpdated(int focusedIndex, List<ReadingPositionIdentifier> readingPositionIdentifiers) {
            mFocusedIndex = focusedIndex;
            mReadingPositionIdentifiers.clear();
            // The list is replaced, not merged.
            mReadingPositionIdentifiers.addAll(readingPositionIdentifiers);
            notifyToBookmarkReceiverIfNeeded();
        }

        void onPageChanged(int firstItem, int firstPageInItem, int secondItem, int secondPageInItem) {
            mCurrentFirstItem = firstItem;
            mCurrentFirstPageInItem = firstPageInItem;
            mCurrentSecondItem = secondItem;
            mCurrentSecondPageInItem = secondPageInItem;
            notifyToBookmarkReceiverIfNeeded();
        }

        String getFocusedAcsPosition() {
            if (mReadingPositionIdentifiers.isEmpty()) {
                return null;
            }
            // Null before any identifiers arrive.
            return mReadingPositionIdentifiers.get(mFocusedIndex).getAcsPosition();
        }

        void requestCurrentAcsPosition(BookmarkReceiver<String> receiver) {
            if (isReadyToGetUri()) {
                receiver.onBookmarkReturned(mReadingPositionIdentifiers.get(mFocusedIndex).getAcsPosition());
            } else {
                mAcsBookmarksReceiverManager.addBookmarkReceiver(receiver);
            }
        }

        void requestCurrentAcsPositions(BookmarkReceiver<List<String>> receiver) {
            if (isReadyToGetUri()) {
                // The list form contains only available identifiers, so it may be shorter than the
                // number of slots.
                receiver.onBookmarkReturned(getAcsPositions());
            } else {
                mAcsBookmarksReceiverManager.addBookmarksReceiver(receiver);
            }
        }

        void requestCurrentEpubCfi(BookmarkReceiver<String> receiver) {
            if (isReadyToGetUri()) {
                receiver.onBookmarkReturned(mReadingPositionIdentifiers.get(mFocusedIndex).getEpubCfiWithoutEndPath());
            } else {
                mCfiBookmarksReceiverManager.addBookmarkReceiver(receiver);
            }
        }

        void requestCurrentCssSelectorContainer(BookmarkReceiver<CssSelectorContainer> receiver) {
            if (isReadyToGetUri()) {
                receiver.onBookmarkReturned(mReadingPositionIdentifiers.get(mFocusedIndex).getCssSelectorContainer());
            } else {
                mCssSelectorReceiverManager.addBookmarkReceiver(receiver);
            }
        }

        /**
         * Runs after each of the two updates; single-value receivers get the focused identifier,
         * list receivers every available one, and each group is notified once and then emptied.
         */
        private void notifyToBookmarkReceiverIfNeeded() {
            if (!isReadyToGetUri()) {
                return;
            }
            ReadingPositionIdentifier readingPositionIdentifier = mReadingPositionIdentifiers.get(mFocusedIndex);
            mAcsBookmarksReceiverManager.notifyToBookmarkReceiverIfNeeded(readingPositionIdentifier.getAcsPosition());
            mCfiBookmarksReceiverManager.notifyToBookmarkReceiverIfNeeded(readingPositionIdentifier.getEpubCfiWithoutEndPath());
            mCssSelectorReceiverManager.notifyToBookmarkReceiverIfNeeded(readingPositionIdentifier.getCssSelectorContainer());
            mAcsBookmarksReceiverManager.notifyToBookmarksReceiverIfNeeded(getAcsPositions());
            mCfiBookmarksReceiverManager.notifyToBookmarksReceiverIfNeeded(getEpubCfiWithoutEndPathList());
            mCssSelectorReceiverManager.notifyToBookmarksReceiverIfNeeded(getCssSelectorContainers());
        }

        /**
         * Ready only when the first two identifiers match the first and second spine index and
         * page in item last reported by PageChangedNotifier, e.g. identifiers (3, 5) and (3, 6)
         * against reported pages (3, 5) and (3, 6).
         */
        private boolean isReadyToGetUri() {
            if (mReadingPositionIdentifiers.isEmpty()) {
                return false;
            }
            ReadingPositionIdentifier firstIdentifier = mReadingPositionIdentifiers.get(0);
            ReadingPositionIdentifier secondIdentifier = mReadingPositionIdentifiers.get(1);
            return firstIdentifier.getSpineIndex() == mCurrentFirstItem &&
                    firstIdentifier.getPageInItem() == mCurrentFirstPageInItem &&
                    secondIdentifier.getSpineIndex() == mCurrentSecondItem &&
                    secondIdentifier.getPageInItem() == mCurrentSecondPageInItem;
        }

        private List<String> getAcsPositions() {
            List<String> result = new ArrayList<>();
            for (ReadingPositionIdentifier readingPositionIdentifier : mReadingPositionIdentifiers) {
                if (!readingPositionIdentifier.isAvailable()) {
                    continue;
                }
                result.add(readingPositionIdentifier.getAcsPosition());
            }
            return result;
        }

        /**
         * Lists only identifiers that are available and carry a CFI range, using the full CFI
         * rather than the without-end-path form.
         */
        private List<String> getEpubCfiRangeList() {
            List<String> result = new ArrayList<>();
            for (ReadingPositionIdentifier readingPositionIdentifier : mReadingPositionIdentifiers) {
                if (!readingPositionIdentifier.isAvailable()) {
                    continue;
                }
                if (readingPositionIdentifier.hasEpubCfiRange()) {
                    result.add(readingPositionIdentifier.getEpubCfi());
                }
            }
            return result;
        }

        private List<String> getEpubCfiWithoutEndPathList() {
            List<String> result = new ArrayList<>();
            for (ReadingPositionIdentifier readingPositionIdentifier : mReadingPositionIdentifiers) {
                if (!readingPositionIdentifier.isAvailable()) {
                    continue;
                }
                result.add(readingPositionIdentifier.getEpubCfiWithoutEndPath());
            }
            return result;
        }

        private List<CssSelectorContainer> getCssSelectorContainers() {
            List<CssSelectorContainer> result = new ArrayList<>();
            for (ReadingPositionIdentifier readingPositionIdentifier : mReadingPositionIdentifiers) {
                if (!readingPositionIdentifier.isAvailable()) {
                    continue;
                }
                result.add(readingPositionIdentifier.getCssSelectorContainer());
            }
            return result;
        }
    }

    /**
     * Decides when to report a page change and when a pending page jump counts as done.
     */
    private class PageChangedNotifier {

        /**
         * Last settled first and second pages; updated only while a focused spread with determined
         * pages exists in COUNTING or IDLE.
         */
        int mOldReadingFirstPage = -1;

        int mOldReadingSecondPage = -1;

        /**
         * The item and page-in-item values last reported, so the same position is not reported
         * twice.
         */
        int mNotifiedFirstItem = -1;
        int mNotifiedFirstPageInItem = -1;
        int mNotifiedSecondItem = -1;
        int mNotifiedSecondPageInItem = -1;

        /**
         * Jump listener waiting for the page to settle; answered with true once.
         */
        PageJumpListener mPendingPageJumpListener;

        void onChangeViewerStates(
                ViewerProcessingStage previousStage,
                ViewerProcessingStage currentStage) {
            int focusedPage = getFocusedPage();
            int readingFirstPage = mCore.getReadingFirstPage();
            int readingSecondPage = mCore.getReadingSecondPage();

            int readingFirstItem = mCore.getReadingFirstItem();
            int readingFirstPageInItem = mCore.getReadingFirstPageInItem();
            int readingSecondItem = mCore.getReadingSecondItem();
            int readingSecondPageInItem = mCore.getReadingSecondPageInItem();

            // A report stores the notified position, updates the position manager and then calls
            // the app listener.
            if (needsToNotifyPageChanged(
                    previousStage, currentStage,
                    readingFirstPage, readingSecondPage,
                    readingFirstItem, readingFirstPageInItem,
                    readingSecondItem, readingSecondPageInItem)) {
                mNotifiedFirstItem = readingFirstItem;
                mNotifiedFirstPageInItem = readingFirstPageInItem;
                mNotifiedSecondItem = readingSecondItem;
                mNotifiedSecondPageInItem = readingSecondPageInItem;
                mReadingPositionManager.onPageChanged(readingFirstItem, readingFirstPageInItem, readingSecondItem, mNotifiedSecondPageInItem);
                notifyPageChanged(focusedPage);
            }

            // The pending jump listener is answered when a focused spread with determined pages
            // exists in COUNTING or IDLE, whether or not a page-change report was sent.
            if (mCore.hasFocusedSpread() &&
                    readingFirstPage != ViewerCore.UNDETERMINED_PAGE &&
                    readingSecondPage != ViewerCore.UNDETERMINED_PAGE &&
                    (currentStage == ViewerProcessingStage.COUNTING ||
                            currentStage == ViewerProcessingStage.IDLE)) {
                mOldReadingFirstPage = readingFirstPage;
                mOldReadingSecondPage = readingSecondPage;
                notifyJumpToPageSucceededIfNeeded();
            }
        }

        void setPendingPageJumpListener(PageJumpListener listener) {
            mPendingPageJumpListener = listener;
        }

        private void notifyPageChanged(int focusedPage) {
            throwIfNotUiThread();
            if (mOnPageChangedListener != null) {
                mOnPageChangedListener.onPageChanged(
                        focusedPage,
                        getReadingFirstPage(),
                        getReadingSecondPage(),
                        !mCore.hasPreviousBlock(),
                        !mCore.hasNextBlock());
            }
        }

        private boolean needsToNotifyPageChanged(
                ViewerProcessingStage previousStage,
                ViewerProcessingStage currentStage,
                int readingFirstPage, int readingSecondPage,
                int readingFirstItem, int readingFirstPageInItem,
                int readingSecondItem, int readingSecondPageInItem) {
            // A position already reported is not reported again, whatever the stage.
            if (isNotified(readingFirstItem, readingFirstPageInItem,
                    readingSecondItem, readingSecondPageInItem)) {
                return false;
            }
            boolean isSpecialPage = readingFirstPage == ViewerCore.UNDETERMINED_PAGE ||
                    readingSecondPage == ViewerCore.UNDETERMINED_PAGE;
            // Without a focused spread, reports follow the stage steps FORMATTING to COUNTING or
            // INTERNAL_BUSY to IDLE, or an undetermined page. With one, pages must be determined,
            // the stage COUNTING or IDLE, and the pair different from the last settled one: old
            // (10, 11) and new (12, 13) in IDLE report.
            if (!mCore.hasFocusedSpread()) {
                if (currentStage == ViewerProcessingStage.COUNTING &&
                        previousStage == ViewerProcessingStage.FORMATTING) {
                    return true;
                }
                if (currentStage == ViewerProcessingStage.IDLE &&
                        previousStage == ViewerProcessingStage.INTERNAL_BUSY) {
                    return true;
                }
                return isSpecialPage;
            } else {
                return !isSpecialPage &&
                        (currentStage == ViewerProcessingStage.COUNTING ||
                                currentStage == ViewerProcessingStage.IDLE) &&
                        (readingFirstPage != mOldReadingFirstPage ||
                                readingSecondPage != mOldReadingSecondPage);
            }
        }

        private boolean isNotified(int readingFirstItem, int readingFirstPageInItem,
                                   int readingSecondItem, int readingSecondPageInItem) {
            return (readingFirstItem == mNotifiedFirstItem &&
                    readingFirstPageInItem == mNotifiedFirstPageInItem &&
                    readingSecondItem == mNotifiedSecondItem &&
                    readingSecondPageInItem == mNotifiedSecondPageInItem);
        }

        private void notifyJumpToPageSucceededIfNeeded() {
            // Cleared before calling so a listener that starts another jump can register a new
            // one.
            if (mPendingPageJumpListener != null) {
                PageJumpListener listener = mPendingPageJumpListener;
                mPendingPageJumpListener = null;
                listener.onJumpToPageFinished(true);
            }
        }
    }

    /**
     * Sends zoom- or scroll-complete reports when the visible state differs from the last report;
     * scroll checks wait for the finger to lift and animations to end.
     */
    private class PageManipulationCompleteNotifier {

        /**
         * Statuses and scale from the last check; clear() sets them to null and 0.
         */
        private List<PageStatus> mOldCompleteStatuses;

        private float mOldZoomScale;

        private boolean mIsTouchTracking;

        private PageManipulationCompleteNotifier() {
            clear();
        }

        void onTouchEvent(MotionEvent e) {
            // Plain getAction() is used, so secondary-pointer events do not change tracking.
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mIsTouchTracking = true;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mIsTouchTracking = false;
                    // Lifting the finger checks completion at once; if a slide or fling is running
                    // the check is skipped and the animation end checks again.
                    onScrollComplete();
                    break;
            }
        }

        void onInitialized() {
            notifyCompleteIfNeeded();
        }

        void onScrollComplete() {
            // Zoom and initialization checks run without waiting for touch or animation.
            if (!mIsTouchTracking && !isAnimating()) {
                notifyCompleteIfNeeded();
            }
        }

        void onZoomComplete() {
            notifyCompleteIfNeeded();
        }

        private void clear() {
            mOldCompleteStatuses = null;
            mOldZoomScale = 0;
        }

        private void notifyCompleteIfNeeded() {
            if (mPageManipulationCompleteListener != null) {
                List<PageStatus> currentStatuses = mScroller.getCurrentPageStatuses();
                float currentZoomScale = getZoomScale();
                // A scale change takes precedence: after clear() the stored scale is 0, so the
                // first check reports a zoom whenever the scale is nonzero. Otherwise a scroll is
                // reported only when the page indexes or displayed areas differ.
                if (currentZoomScale != mOldZoomScale) {
                    mPageManipulationCompleteListener.onZoomComplete(
                            currentStatuses);
                } else if (!equalsDrawingArea(currentStatuses, mOldCompleteStatuses)) {
                    mPageManipulationCompleteListener.onScrollComplete(
                            currentStatuses);
                }
                // The stored values are updated even when nothing was reported.
                mOldCompleteStatuses = currentStatuses;
                mOldZoomScale = currentZoomScale;
            }
        }

        /**
         * Compares lengths, then each page index and displayed-area percentage rectangle with
         * equals; the pixel drawing rectangles are not compared.
         */
        private boolean equalsDrawingArea(
                List<PageStatus> newStatuses,
                List<PageStatus> oldStatuses) {
            if (newStatuses.size() != oldStatuses.size()) {
                return false;
            }
            final int size = newStatuses.size();
            for (int i = 0; i < size; ++i) {
                PageStatus newStatus = newStatuses.get(i);
                PageStatus oldStatus = oldStatuses.get(i);
                if (newStatus.getPageIndex() != oldStatus.getPageIndex() ||
                        !newStatus.getDisplayedArea().equals(oldStatus.getDisplayedArea())) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * ページのテキスト情報を保持するクラスです。
     */
    private class ReadingPageTextManager {

        /**
         * Keys of text requests in flight; list equality makes a repeat request for the same
         * ranges a no-op.
         */
        private final Set<List<String>> mRequests = new HashSet<>();

        /**
         * Callers waiting for text while none is current; answered together at the next update.
         */
        private final List<ResultCallback<String>> mPendingCallbacks = new ArrayList<>();

        /**
         * Ranges and concatenated text of the last completed lookup; null while a new lookup runs.
         */
        private Pair<List<String>, String> mCurrentValue;

        void onReadingPositionUpdated() {
            // Nothing is fetched until the identifiers match the shown pages.
            if (!mReadingPositionManager.isReadyToGetUri()) {
                return;
            }
            List<String> epubCfiRangeList = mReadingPositionManager.getEpubCfiRangeList();
            // No ranges means the page has no text, so an empty string is published at once.
            if (epubCfiRangeList.isEmpty()) {
                updatePageText(epubCfiRangeList, "");
                return;
            }
            if (mRequests.contains(epubCfiRangeList)) {
                return;
            }
            // Same ranges as the current value means the text is already known.
            if (mCurrentValue != null && mCurrentValue.first.equals(epubCfiRangeList)) {
                return;
            }
            // Clearing the value makes requestPageText wait for the new text instead of returning
            // the old page's.
            mCurrentValue = null;
            mRequests.add(epubCfiRangeList);
            getTexts(epubCfiRangeList, new ResultCallback<String[]>() {
                @Override
                public void accept(String[] resultList) {
                    // The in-flight key is removed first; results for a position that is no longer
                    // current are dropped.
                    mRequests.remove(epubCfiRangeList);
                    if (!mReadingPositionManager.isReadyToGetUri() ||
                            !epubCfiRangeList.equals(mReadingPositionManager.getEpubCfiRangeList())) {
                        return;
                    }
                    // The live region is assertive only while the view has accessibility focus, so
                    // the new text is announced then and not otherwise.
                    if (isAccessibilityFocused()) {
                        setAccessibilityLiveRegion(ACCESSIBILITY_LIVE_REGION_ASSERTIVE);
                    } else {
                        setAccessibilityLiveRegion(ACCESSIBILITY_LIVE_REGION_NONE);
                    }
                    StringBuilder builder = new StringBuilder();
                    // Texts are joined with no separator; ranges that failed stay null and are
                    // skipped.
                    for (String text : resultList) {
                        if (text != null) {
                            builder.append(text);
                        }
                    }
                    updatePageText(epubCfiRangeList, builder.toString());
                }
            });
        }

        void requestPageText(ResultCallback<String> callback) {
            if (mCurrentValue != null) {
                callback.accept(mCurrentValue.second);
                return;
            }
            mPendingCallbacks.add(callback);
        }

        private void updatePageText(List<String> epubCfiRangeList, String text) {
            MarsLog.d("ranges=%s, text=%s", epubCfiRangeList, text);
            mCurrentValue = new Pair<>(epubCfiRangeList, text);
            // Below API 30 the text goes into the content description, from API 30 on into the
            // state description.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                setContentDescription(text);
            } else {
                setStateDescription(text);
            }
            if (mPendingCallbacks.isEmpty()) {
                return;
            }
            // The pending list is copied and cleared before callbacks run, so a callback that
            // requests again finds the value set and is answered directly.
            List<ResultCallback<String>> callbacks = new ArrayList<>(mPendingCallbacks);
            mPendingCallbacks.clear();
            for (ResultCallback<String> callback : callbacks) {
                callback.accept(text);
            }
        }

        private void getTexts(List<String> epubCfiRangeList, ResultCallback<String[]> callback) {
            // An empty list completes at once with an empty array.
            if (epubCfiRangeList.isEmpty()) {
                callback.accept(new String[0]);
                return;
            }
            // Results are stored by index, so the array keeps range order however the answers
            // arrive, and the callback fires when the count of answers, successes and failures
            // alike, reaches the list size. With two ranges answered second-first, texts[1] is
            // filled at count 1 and texts[0] at count 2, which fires the callback.
            final String[] texts = new String[epubCfiRangeList.size()];
            final int[] count = new int[1];
            for (int i = 0, size = epubCfiRangeList.size(); i < size; ++i) {
                final int index = i;
                getTextFromCfi(
                        epubCfiRangeList.get(i),
                        new TextReceiveListener() {
                            @Override
                            public void onGotText(String text) {
                                texts[index] = text;
                                if (++count[0] == epubCfiRangeList.size()) {
                                    callback.accept(texts);
                                }
                            }

                            @Override
                            public void onFailGettingText() {
                                if (++count[0] == epubCfiRangeList.size()) {
                                    callback.accept(texts);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Returns the visible part of a drawing rectangle in percent of its own size: left and top are
     * how far it extends past the surface's top-left corner, right and bottom the visible extent
     * measured from its own left or top. Surface width 1080 and area -200 to 1880 give width 2080,
     * left 200 / 2080 = 9.6 and right (2080 - 800) / 2080 = 61.5. A zero-width or zero-height area
     * yields NaN or infinity, since float division does not throw.
     */
    private static RectF calculateDisplayedArea(int surfaceWidth, int surfaceHeight, RectF drawingArea) {
        float drawnWidth = drawingArea.width();
        float drawnHeight = drawingArea.height();
        float leftMax = 0;
        // Only overhang past the left or top edge counts; an area starting inside the surface
        // gives 0.
        if (drawingArea.left < 0) {
            leftMax = -drawingArea.left;
        }
        float topMax = 0;
        if (drawingArea.top < 0) {
            topMax = -drawingArea.top;
        }
        // Overhang past the right or bottom edge is subtracted from the full size.
        float rightMax = drawingArea.right > surfaceWidth ?
                drawnWidth - (drawingArea.right - surfaceWidth) : drawnWidth;
        float bottomMax = drawingArea.bottom > surfaceHeight ?
                drawnHeight - (drawingArea.bottom - surfaceHeight) : drawnHeight;
        return new RectF(
                leftMax / drawnWidth * 100,
                topMax / drawnHeight * 100,
                rightMax / drawnWidth * 100,
                bottomMax / drawnHeight * 100);
    }

    /** 初期表示のpositionを表すクラスです。 */
    public static class InitialReference {

        /**
         * Kind of position; startShowing dispatches on it and the constructor checks that the
         * matching field is present.
         */
        enum Type {
            UNSPECIFIED,
            CFI,
            ACS_POSITION,
            RATE_IN_ITEM,
            CHAR_INDEX,
            CSS_SELECTOR;
        }

        private final Type mType;

        private final String mReference;

        private final CharIndexContainer mCharIndexContainer;

        private final RateInItemContainer mRateInItemContainer;

        private final CssSelectorContainer mCssSelectorContainer;

        private InitialReference(
                Type type,
                String reference,
                CharIndexContainer charIndexContainer,
                RateInItemContainer rateInItemContainer,
                CssSelectorContainer cssSelectorContainer) {
            // UNSPECIFIED must carry nothing; CFI and ACS_POSITION need the reference string; each
            // container type needs its container. Fields not required for the type are only
            // stored, not checked.
            switch (type) {
                case UNSPECIFIED:
                    if (reference != null ||
                            charIndexContainer != null ||
                            rateInItemContainer != null ||
                            cssSelectorContainer != null) {
                        throw new IllegalArgumentException();
                    }
                    break;
                case CFI:
                case ACS_POSITION:
                    if (reference == null) {
                        throw new IllegalArgumentException();
                    }
                    break;
                case CHAR_INDEX:
                    if (charIndexContainer == null) {
                        throw new IllegalArgumentException();
                    }
                    break;
                case RATE_IN_ITEM:
                    if (rateInItemContainer == null) {
                        throw new IllegalArgumentException();
                    }
                    break;
                case CSS_SELECTOR:
                    if (cssSelectorContainer == null) {
                        throw new IllegalArgumentException();
                    }
                    break;
                default:
                    throw new IllegalArgumentException();
            }
            mType = type;
            mReference = reference;
            mCharIndexContainer = charIndexContainer;
            mRateInItemContainer = rateInItemContainer;
            mCssSelectorContainer = cssSelectorContainer;
        }

        /** 参照の種類を取得する  */
        public Type getType() {
            return mType;
        }

        /** 参照の文字列表現を取得する */
        public String getReference() {
            // Each getter throws NullPointerException when its field is absent, so calling a
            // getter that does not match getType() fails immediately.
            return Objects.requireNonNull(mReference);
        }

        /** CharIndex を表すオブジェクトを取得する */
        public CharIndexContainer getCharIndexContainer() {
            return Objects.requireNonNull(mCharIndexContainer);
        }

        /** コンポーネント内位置を表すオブジェクトを取得する  */
        public RateInItemContainer getRateInItemContainer() {
            return Objects.requireNonNull(mRateInItemContainer);
        }

        /** CSS セレクタを表すオブジェクトを取得する */
        public CssSelectorContainer getCssSelectorContainer() {
            return Objects.requireNonNull(mCssSelectorContainer);
        }

        /**
         * 参照チェーンが未特定状態でインスタンスを生成する
         *
         * @return 生成したインスタンス
         */
        public static InitialReference create() {
            // The position InternalErrorListener falls back to after an INVALID_CFI error during
            // opening.
            return new InitialReference(Type.UNSPECIFIED, null, null, null, null);
        }

        /**
         * cfi を使用する参照チェーンでインスタンスを生成する
         *
         * @param cfi cfi
         * @return 生成したインスタンス
         */
        public static InitialReference createForCfi(String cfi) {
            return new InitialReference(Type.CFI, cfi, null, null, null);
        }

        /**
         * ACSPosition を使用する参照チェーンでインスタンスを生成する
         *
         * @param acsPosition ACSPosition
         * @return 生成したインスタンス
         */
        public static InitialReference createForAcsPosition(String acsPosition) {
            return new InitialReference(Type.ACS_POSITION, acsPosition, null, null, null);
        }

        /**
         * CharIndex を使用する参照チェーンでインスタンスを生成する
         *
         * @param charIndexContainer CharIndex を表すオブジェクト
         * @return 生成したインスタンス
         */
        public static InitialReference createForCharIndex(
                CharIndexContainer charIndexContainer) {
            return new InitialReference(Type.CHAR_INDEX, null, charIndexContainer, null, null);
        }

        /**
         * コンポーネント内位置を使用する参照チェーンでインスタンスを生成する
         *
         * @param rateInItemContainer コンポーネント内位置を表すオブジェクト
         * @return 生成したインスタンス
         */
        public static InitialReference createForRateInItem(
                RateInItemContainer rateInItemContainer) {
            return new InitialReference(
                    Type.RATE_IN_ITEM, null, null, rateInItemContainer, null);
        }

        /**
         * CSS セレクタを使用する参照チェーンでインスタンスを生成する
         *
         * @param cssSelectorContainer CSS セレクタを表すオブジェクト
         * @return 生成したインスタンス
         */
        public static InitialReference createForCssSelector(
                CssSelectorContainer cssSelectorContainer) {
            return new InitialReference(
                    Type.CSS_SELECTOR, null, null, null, cssSelectorContainer);
        }
    }

    /** スパインインデックスとコンポーネント内文字数による位置を保持するオブジェクト */
    public static class CharIndexContainer {

        /** スパインインデックス */
        public final int spineIndex;

        /** コンポーネント内文字数 */
        public final int charCount;

        /**
         * CharIndexContainerを作成する
         *
         * @param spineIndex    スパインインデックス
         * @param charCount コンポーネント内文字数
         */
        public CharIndexContainer(int spineIndex, int charCount) {
            this.spineIndex = spineIndex;
            this.charCount = charCount;
        }
    }

    /** リソースパスとコンポーネント内比率による位置を保持するオブジェクト */
    public static class RateInItemContainer {

        /** リソースパス */
        public final String path;

        /** コンポーネント内比率 */
        public final float rate;

        /**
         * RateInItemContainerを作成する。
         *
         * @param path     リソースのパス
         * @param rate            コンポーネント内比率(0.0以上1.0未満)
         */
        public RateInItemContainer(String path, float rate) {
            // Rate must be at least 0 and below 1: 0.0 and 0.9999 pass, 1.0 and -0.1 throw. The
            // path is not checked.
            if (rate < 0 || rate >= 1) {
                throw new IllegalArgumentException();
            }
            this.path = path;
            this.rate = rate;
        }
    }

    /** スパインインデックスとCSSセレクタによる位置を保持するオブジェクト */
    public static class CssSelectorContainer {

        /** スパインインデックス */
        public final int spineIndex;

        /** CSSセレクタ */
        public final String cssSelector;

        /**
         * CssSelectorContainerを作成する。
         *
         * @param spineIndex スパインインデックス
         * @param cssSelector  cssセレクター
         */
        public CssSelectorContainer(int spineIndex, String cssSelector) {
            this.spineIndex = spineIndex;
            this.cssSelector = cssSelector;
        }
    }

    /**
     * Holds receivers waiting for the next ready reading position, one set for single values and
     * one for lists; each receiver is called once and then forgotten.
     */
    private static class BookmarkReceiversManager<T> {

        /**
         * Backed by ConcurrentHashMap key sets, so a receiver added twice is stored once and
         * adding null throws NullPointerException.
         */
        private final Set<BookmarkReceiver<T>> mBookmarkReceiver = Collections.newSetFromMap(new ConcurrentHashMap<BookmarkReceiver<T>, Boolean>());

        private final Set<BookmarkReceiver<List<T>>> mBookmarksReceiver = Collections.newSetFromMap(new ConcurrentHashMap<BookmarkReceiver<List<T>>, Boolean>());

        void addBookmarkReceiver(BookmarkReceiver<T> receiver) {
            mBookmarkReceiver.add(receiver);
        }

        void addBookmarksReceiver(BookmarkReceiver<List<T>> receiver) {
            mBookmarksReceiver.add(receiver);
        }

        void notifyToBookmarksReceiverIfNeeded(List<T> list) {
            if (!mBookmarksReceiver.isEmpty()) {
                // A snapshot is taken and the set cleared before the calls, so a receiver that
                // registers again during its callback waits for the next notification.
                List<BookmarkReceiver<List<T>>> receivers = new ArrayList<>(mBookmarksReceiver);
                mBookmarksReceiver.clear();
                for (BookmarkReceiver<List<T>> receiver : receivers) {
                    receiver.onBookmarkReturned(list);
                }
            }
        }

        void notifyToBookmarkReceiverIfNeeded(T t) {
            if (!mBookmarkReceiver.isEmpty()) {
                List<BookmarkReceiver<T>> receivers = new ArrayList<>(mBookmarkReceiver);
                mBookmarkReceiver.clear();
                for (BookmarkReceiver<T> receiver : receivers) {
                    receiver.onBookmarkReturned(t);
                }
            }
        }
    }

    /**
     * Posted 1000 ms after a vsync by VsyncAction; it asks the core to repaint and then allows the
     * next one to be posted.
     */
    private Runnable mMediaHudHungRecoveryAction = new Runnable() {
        @Override
        public void run() {
            mCore.scheduleRepaint();
            mCore.flush();
            mScheduleRepaintPosted = false;
        }
    };

    private class VsyncAction implements Runnable {

        @Override
        public void run() {
            // Cleared before notifying so a vsync requested from inside notifyVsync is posted
            // again.
            mWaitsForVsync = false;
            mCore.notifyVsync();
            mCore.flush();
            if (!mScheduleRepaintPosted) {
                // Schedule a single delayed repaint while none is pending.
                mHandler.postDelayed(mMediaHudHungRecoveryAction, 1000);
                mScheduleRepaintPosted = true;
            }
        }
    }


    private class InternalViewerClient implements ViewerCore.ViewerClient {

        @Override
        public InputStream getDefaultVideoPosterStream() {
            // Without a provider both the stream and the MIME type are null.
            return mDefaultVideoPosterProvider == null
                    ? null
                    : mDefaultVideoPosterProvider.getDefaultVideoPosterStream();
        }

        @Override
        public String getDefaultVideoPosterMimeType() {
            return mDefaultVideoPosterProvider == null
                    ? null
                    : mDefaultVideoPosterProvider.getDefaultVideoPosterMimeType();
        }
    }

    /**
     * App hook consulted through InternalViewerClient when the core asks for a default video
     * poster.
     */
    public interface DefaultVideoPosterProvider {
        InputStream getDefaultVideoPosterStream();
        String getDefaultVideoPosterMimeType();
    }

    public void setDefaultVideoPosterProvider(DefaultVideoPosterProvider defaultVideoPosterProvider) {
        mDefaultVideoPosterProvider = defaultVideoPosterProvider;
    }

    public void setJavaScriptMessageListener(JavaScriptMessageListener listener) {
        mJavaScriptMessageListener = listener;
    }

    public JavaScriptMessageListener getJavaScriptMessageListener() {
        return mJavaScriptMessageListener;
    }

    /**
     * 文字列選択中AND元来の選択状態からfocusを移動しANDactionがup、move時のみ使用可能
     *
     * @return focusの始点から終点までのCFI
     */
    public String getCfiFromPreviousSelection() {
        return mSelectionManager.getCfiFromPreviousSelection();
    }

    /**
     * 指定されたCFIのページ内文字列を取得する
     *
     * @param cfi      対象となるCFI
     * @param listener 取得終了通知
     */
    public void getTextFromCfi(String cfi, final TextReceiveListener listener) {
        // The app listener is wrapped in the core's TextReceiver and both outcomes are forwarded
        // to it.
        mCore.getTextFromCfi(cfi, new TextReceiver() {
            @Override
            public void onGotText(String text) {
                listener.onGotText(text);
            }

            @Override
            public void onFailGettingText() {
                listener.onFailGettingText();
            }
        });
        mCore.flush();
    }

    /**
     * 現在表示しているページのACSPositionを取得する
     * <br>
     * <p>
     * 見開きで複数のページが存在する場合、フォーカスしているページのACSPositionを返す
     * <br>
     *
     * @param receiver 取得結果を受け取る
     */
    public void requestCurrentAcsPosition(BookmarkReceiver<String> receiver) {
        // Answered immediately when the identifiers match the shown pages, otherwise held until
        // they do.
        mReadingPositionManager.requestCurrentAcsPosition(receiver);
    }

    /**
     * 現在表示しているページのACSPositionを取得する
     * <br>
     *
     * @param receiver 取得結果を受け取る
     */
    public void requestCurrentAcsPositions(BookmarkReceiver<List<String>> receiver) {
        mReadingPositionManager.requestCurrentAcsPositions(receiver);
    }

    /**
     * 現在の読み位置にあたるCFIを取得する
     *
     * @param receiver 取得結果を受け取る
     */
    public void requestCurrentEpubCfi(BookmarkReceiver<String> receiver) {
        mReadingPositionManager.requestCurrentEpubCfi(receiver);
    }

    /**
     * 現在の読み位置を構成するコンポーネントのindexとCSSSelectorを取得する
     *
     * @param receiver 取得結果を受け取る
     */
    public void requestCurrentCssSelectorContainer(BookmarkReceiver<CssSelectorContainer> receiver) {
        mReadingPositionManager.requestCurrentCssSelectorContainer(receiver);
    }

    /**
     * 現在のページ内文字列を取得する。
     *
     * @param callback 取得終了通知
     */
    public void requestCurrentPageText(ResultCallback<String> callback) {
        // Answered at once when text for the current ranges is known, otherwise when the next
        // lookup completes.
        mReadingPageTextManager.requestPageText(callback);
    }

    /**
     * ページに注入するJavaScriptを設定する。
     *
     * @param script javascript内容
     */
    public void setInjectingJavaScript(String script) {
        mCore.setInjectingJavaScript(script);
        mCore.flush();
    }

    /**
     * {@code script}を実行する
     *
     * @param id     JavaScriptMessageListenerに返却される
     * @param script javascript内容
     */
    public void executeJavaScript(int id, String script) {
        mCore.executeJavaScript(id, script);
        mCore.flush();
    }

    /**
     * 表示可能なページを制限するプロバイダを設定する
     */
    public void setDisplayablePageRestrictor(DisplayablePageProvider restrictor) {
        // init() resets this provider to null, so it takes effect only when set after init().
        mCore.setDisplayablePageProvider(restrictor);
    }
}
