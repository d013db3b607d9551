/*
 * Derives, once per chapter and display setting, every layout decision a chapter needs from a
 * PaginationParameter and a Chapter. These are whether it reflows, whether pages form a synthetic
 * spread, margins and header, page size and layout bounds, the RenderingParameter handed to a
 * renderer, and which physical side the first page takes. The constructor computes all of these in
 * dependency order and stores them in final fields. After that the getters only read. The static
 * computePageSourceBounds then splits a finished rendering summary into the source rectangle of
 * each page.
 */
package com.talbeza.android.nfbookreader.epub;

import android.graphics.Rect;
import android.graphics.RectF;

import com.talbeza.android.nfbookreader.PageProgressionDirection;
import com.talbeza.android.nfbookreader.PageView;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.SizeF;
import com.talbeza.android.nfbookreader.rendering.GraphicsUtils;
import com.talbeza.android.nfbookreader.rendering.PhysicalPageSide;
import com.talbeza.android.nflifebrowser.webkit.WebView;
import com.talbeza.util.epub.SpreadLayoutSpec;
import com.talbeza.util.epub.ViewportProperties;

import java.net.URI;

/**
 * PaginationParameter と Chapter の情報を元に、chapter のレイアウトを算出するクラス
 */
final class ChapterLayout {

    /**
     * Negative sentinels cannot clash with a real pixel length. resolveDeviceLength replaces them
     * with the default viewport's width or height.
     */
    private static final int DEVICE_WIDTH = -1;    // "device-width" 相当
    private static final int DEVICE_HEIGHT = -2;    // "device-height" 相当

    private final PaginationParameter mPaginationParameter;
    private final Chapter mChapter;
    private final SpreadLayoutSpec mLayoutSpec;
    private final SpreadLayoutSpec.PageSide mPageSideOverride;
    private final boolean mIsBothChapterPrepaginated;
    private final PageView.AnimationType mAnimationType;

    /** フォントサイズは reflowのときのみ変更可能 */
    private final boolean mIsReflowable;
    /** 見開き表示を行う。 */
    private final boolean mIsSyntheticSpread;
    /** ページ周囲にマージンを取るか */
    private final boolean mHasMargin;
    /** ヘッダを描画するか */
    private final boolean mHasHeader;
    /** ドロップシャドウを描画するか */
    private final boolean mHasDropShadow;
    /** 1ページあたりのエリアサイズ（サイズであり、ページ内の座標軸とは関係ない） */
    private final SizeF mStandardPageSize;
    /** マージンを考慮した、1ページ（標準）あたりのレイアウト矩形（サイズ＋座標軸） */
    private final RectF mStandardPageLayoutBounds;
    /** ヘッダの描画領域 */
    private final Rect mHeaderBounds;

    private final RenderingParameter mRenderingParameter;

    /** synthetic spread であれば LEFT、RIGHT もしくは null。synthetic spread でなければ SPREAD。 */
    private final PhysicalPageSide mFirstPageSide;

    /** コミック用のチャプターレイアウトかどうか */
    private final boolean mIsComicLayout;

    /**
     * Same as the five-argument constructor, with isComicLayout false.
     */
    public ChapterLayout(PaginationParameter paginationParameter,
                         Chapter chapter, SpreadLayoutSpec.PageSide pageSideOverride,
                         boolean isBothChapterPrepaginated) {
        this(paginationParameter, chapter, pageSideOverride, isBothChapterPrepaginated, false);
    }

    public ChapterLayout(PaginationParameter paginationParameter,
                         Chapter chapter, SpreadLayoutSpec.PageSide pageSideOverride,
                         boolean isBothChapterPrepaginated, boolean isComicLayout) {
        if (paginationParameter == null) {
            throw new NullPointerException();
        }

        if (chapter == null) {
            throw new NullPointerException();
        }

        // Order matters below. Spread must be known before page size, margin before layout bounds
        // and header, layout bounds before header bounds and the viewport, and reflow before the
        // rendering parameter's text size.
        mPaginationParameter = paginationParameter;
        mChapter = chapter;
        mLayoutSpec = chapter.getLayoutSpec();
        mPageSideOverride = pageSideOverride;
        mIsBothChapterPrepaginated = isBothChapterPrepaginated;
        mAnimationType = paginationParameter.animationType;
        mIsReflowable = computeIsReflowable();
        mIsSyntheticSpread = computeIsSyntheticSpread();
        mHasMargin = computeHasMargin();
        mHasHeader = computeHasHeader();
        // A drop shadow is drawn whenever an OMF page view type is set, regardless of any other
        // setting.
        mHasDropShadow = (paginationParameter.omfPageViewType != null);
        mStandardPageSize = computeStandardPageSize(mIsSyntheticSpread);
        mStandardPageLayoutBounds = computeStandardPageLayoutBounds(mStandardPageSize);
        mHeaderBounds = computeHeaderBounds();
        mRenderingParameter = computeRenderingParameter();

        // computeFirstPageSide() は mIsSyntheticSpread を参照するので、その設定後に呼び出す
        mFirstPageSide = computeFirstPageSide();
        // Assigned last because none of the compute methods read it.
        mIsComicLayout = isComicLayout;
    }

    public PaginationParameter getPaginationParameter() {
        return mPaginationParameter;
    }

    public Chapter getChapter() {
        return mChapter;
    }

    public SpreadLayoutSpec getLayoutSpec() {
        return mLayoutSpec;
    }

    public boolean isReflowable() {
        return mIsReflowable;
    }

    public boolean isSyntheticSpread() {
        return mIsSyntheticSpread;
    }

    public boolean hasMargin() {
        return mHasMargin;
    }

    public boolean hasHeader() {
        return mHasHeader;
    }

    public boolean hasDropShadow() { return mHasDropShadow; }

    public boolean isComicLayout() { return mIsComicLayout; }

    public SizeF getStandardPageSize() {
        return mStandardPageSize;
    }

    public RectF getStandardPageLayoutBounds() {
        return mStandardPageLayoutBounds;
    }

    public Rect getHeaderBounds() {
        return mHeaderBounds;
    }

    public RenderingParameter getRenderingParameter() {
        return mRenderingParameter;
    }

    public PhysicalPageSide getFirstPageSide() {
        return mFirstPageSide;
    }

    private boolean computeIsReflowable() {
        // Applies only in PREPAGINATED_ADJOINED mode. A reflowable chapter that is not an image
        // reflows even though the publication is laid out as fixed pages.
        if ((mPaginationParameter.layoutMode == BookEPUB.LayoutMode.PREPAGINATED_ADJOINED) &&
                (mLayoutSpec.getRenditionLayout() == SpreadLayoutSpec.RenditionLayout.REFLOWABLE) &&
                (!mChapter.getMediaType().startsWith("image/"))) {
            // If this chapter was prepaginated as a separated chapter but has reflowable HTMLs,
            // then we rearrange them in the reflowable layout forcibly.
            return true;
        }

        if (mPaginationParameter.layoutMode != BookEPUB.LayoutMode.REFLOWABLE) {
            // publication that has fixed layout
            return false;
        }
        if (mLayoutSpec.getRenditionLayout() != SpreadLayoutSpec.RenditionLayout.REFLOWABLE) {
            return false;
        }
        // (A SVG or bitmap image will be reflowable if it's marked as reflowable, but we don't
        // want to reflow them because they pretty much never contain text.)
        if (mChapter.getMediaType().startsWith("image/")) {
            return false;
        }
        return true;
    }

    /**
     * Precedence: the constructor's override, then the chapter's own page side, then the
     * pagination default when the chapter says DEFAULT.
     */
    private SpreadLayoutSpec.PageSide getPreferredPageSide() {
        // 上書き指定があればそれを優先し、chapter の指定が DEFAULT の場合は PaginationParameter の既定値を使う
        if (mPageSideOverride != null) {
            return mPageSideOverride;
        }
        SpreadLayoutSpec.PageSide pageSide = mChapter.getLayoutSpec().getPageSide();
        return (pageSide != SpreadLayoutSpec.PageSide.DEFAULT) ?
                pageSide : mPaginationParameter.defaultPageSide;
    }

    /**
     * Checks run in order and the first match decides. Vertical scrolling, a CENTER page side, an
     * OMF page view type, portrait orientation, and the landscape-disable flag all come before the
     * rendition spread value.
     */
    private boolean computeIsSyntheticSpread() {
        // 縦方向のスクロール表示の場合は見開きにしない
        if (mAnimationType != null &&
                mAnimationType.equals(PageView.AnimationType.SCROLL) &&
                mPaginationParameter.scrollDirection == PageView.ScrollDirection.VERTICAL) {
            return false;
        }
        if (getPreferredPageSide() == SpreadLayoutSpec.PageSide.CENTER) {
            return false;
        }

        // OMF仕様(m17n)のPageViewの指定がある場合、指定に従う
        if (mPaginationParameter.omfPageViewType != null) {
            return (mPaginationParameter.omfPageViewType).isSyntheticSpread;
        }

        if (mPaginationParameter.isPortrait) {
            return false;    // 縦モードの場合、合成見開きを行うのは無意味
        }

        // ↓↓↓ここから先はOmf指定ではない場合

        if (mPaginationParameter.disableLandscapeSyntheticSpread) {
            return false;
        }

        switch (mLayoutSpec.getRenditionSpread()) {
            case NONE:        // 合成見開き不可
                return false;
            case AUTO:        // 合成見開き可
            case BOTH:        // 常に合成見開き
                return true;
            // Reached only in landscape, because portrait already returned false above.
            case LANDSCAPE:    // 横モードで合成見開き(ここに来るのは横モードの場合のみ)
                return true;
            case PORTRAIT:    // 縦モードのみ合成見開きなので、横モードでは見開きにしない
                return false;
        }
        // Reached only if the rendition spread is a constant not listed in the switch.
        throw new AssertionError();
    }

    private boolean computeHasMargin() {
        if (!mPaginationParameter.marginDisplayed) {
            return false;
        }

        switch (mLayoutSpec.getRenditionLayout()) {
            case REFLOWABLE:
                return true;
            case PREPAGINATED:
                return false;
        }
        throw new AssertionError();
    }

    private boolean computeHasHeader() {
        if (!mPaginationParameter.headerDisplayed) {
            return false;
        }

        // A header needs the margin, since its bounds sit inside the top margin band.
        return computeHasMargin();
    }

    private SizeF computeStandardPageSize(boolean isSyntheticSpread) {
        // In a spread, each page gets width. A single page uses totalWidth() instead. Height is
        // the same in both cases.
        float pw = isSyntheticSpread ? mPaginationParameter.width : mPaginationParameter.totalWidth();
        return new SizeF(pw, mPaginationParameter.height);
    }

    private Rect computeStandardPageLayoutBounds(Size2D standardPageSize) {
        Rect r = standardPageSize.toRect();

        if (!mHasMargin) {
            return r;    // マージンを考慮しない
        }

        // The rectangle stays anchored at the origin; only its right and bottom edges move in.
        // Example: a 600 by 800 page with top 40, bottom 40, inside 30 and outside 20 gives right
        // 550 and bottom 720.
        r.bottom -= mPaginationParameter.marginTop + mPaginationParameter.marginBottom;
        r.right -= mPaginationParameter.marginInside + mPaginationParameter.marginOutside;

        return r;
    }

    private RectF computeStandardPageLayoutBounds(SizeF standardPageSize) {
        RectF r = standardPageSize.toRectF();

        if (!mHasMargin) {
            return r;    // マージンを考慮しない
        }

        r.bottom -= mPaginationParameter.marginTop + mPaginationParameter.marginBottom;
        r.right -= mPaginationParameter.marginInside + mPaginationParameter.marginOutside;

        return r;
    }

    /** viewport の既定サイズを返す */
    private Rect computeDefaultViewportSize() {
        // In portrait, in a spread, or for any side other than CENTER, the rounded standard layout
        // bounds are used. Only a centered chapter in landscape takes the branch below.
        if (mPaginationParameter.isPortrait || mIsSyntheticSpread ||
                getPreferredPageSide() != SpreadLayoutSpec.PageSide.CENTER) {
            return GraphicsUtils.roundRect(mStandardPageLayoutBounds);
        }

        // 横モードで中央配置の場合は、見開き1ページ分のサイズを基準にする
        SizeF standardPageSize = computeStandardPageSize(true);
        Size2D standardPageLayoutSize = standardPageSize.toSize2D();

        return computeStandardPageLayoutBounds(standardPageLayoutSize);
    }

    /**
     * Any value other than the two sentinels, including 1 for simple images, is returned
     * unchanged.
     */
    private int resolveDeviceLength(int len, Rect defaultSize) {
        switch (len) {
            case DEVICE_WIDTH:
                return defaultSize.width();
            case DEVICE_HEIGHT:
                return defaultSize.height();
            default:
                return len;
        }
    }

    /** chapter の type が 単純なimage かどうかの判定結果を返す */
    private boolean isSimpleImage() {
        String mediaType = mChapter.getMediaType();
        // SVG is excluded, so it gets the device-sized viewport like other markup documents.
        return mediaType.startsWith("image/") && !mediaType.contentEquals("image/svg+xml");
    }

    /**
     * レンダリングエンジンに与えるべきviewportサイズ
     */
    private Size2D computeRenderingViewportSize() {
        // デフォルトの幅は単純なimageの場合は1、それ以外はデバイス幅。
        int viewportWidth = isSimpleImage() ? 1 : DEVICE_WIDTH;

        // デフォルトの高さは単純なimageの場合は1、それ以外はデバイス高さ。
        int viewportHeight = isSimpleImage() ? 1 : DEVICE_HEIGHT;

        // If specified, apply viewport properties.
        ViewportProperties viewportProperties = mLayoutSpec.getViewportProperties();
        // Width and height from the viewport properties override the defaults independently; NaN
        // means not specified. The cast truncates, so 767.9 becomes 767.
        if (viewportProperties != null) {
            double specifiedWidth = viewportProperties.getWidth();
            if (!Double.isNaN(specifiedWidth)) {
                viewportWidth = (int)specifiedWidth;
            }
            double specifiedHeight = viewportProperties.getHeight();
            if (!Double.isNaN(specifiedHeight)) {
                viewportHeight = (int)specifiedHeight;
            }
        }

        Rect ps = computeDefaultViewportSize();
        // Sentinels are resolved only now, after any override, against the default viewport size.
        return new Size2D(resolveDeviceLength(viewportWidth, ps), resolveDeviceLength(viewportHeight, ps));
    }

    private String getUseUserStyleSheet(){
        // Simple images get an empty stylesheet location; the others choose by rendition layout,
        // not by the computed reflow flag.
        if (isSimpleImage()) {
            // 単純な画像の場合は何もしない
            return "";
        }
        if (mLayoutSpec.getRenditionLayout() == SpreadLayoutSpec.RenditionLayout.PREPAGINATED) {
            // prepaginated用のユーザシートを選択
            return mPaginationParameter.userStyleSheetLocationPrepaginated;
        } else {
            // reflowable用のユーザシートを選択
            return mPaginationParameter.userStyleSheetLocationReflowable;
        }
    }

    private Rect computeHeaderBounds() {
        if (!mHasHeader) {
            return null;
        }

        int top = 0;
        int bottom = top + mPaginationParameter.marginTop;
        // The header covers the top margin band. Both its edges move right by the outside margin.
        // For example, bounds 0 to 500 with an outside margin of 20 give left 20 and right 520.
        int left = Math.round(mStandardPageLayoutBounds.left + mPaginationParameter.marginOutside);
        int right = Math.round(mStandardPageLayoutBounds.right + mPaginationParameter.marginOutside);

        return new Rect(left, top, right, bottom);
    }

    private RenderingParameter computeRenderingParameter() {
        RenderingParameter.RendererType rendererType = mChapter.getRendererType();
        String srcUrl = mChapter.getAbsoluteURI().toString();
        URI absoluteFallbackURI = mChapter.getAbsoluteFallbackURI();
        String fallbackUrl = ((absoluteFallbackURI != null) ? absoluteFallbackURI.toString(): null);
        Size2D sz = computeRenderingViewportSize();
        int textSize = mPaginationParameter.textSize;

        // リフローでない chapter ではテキストサイズを 100 に固定する
        if (!mIsReflowable){
            // Fixed-layout chapters always render at text size 100, so the user's text size
            // affects only reflowed chapters.
            textSize = 100;
        }

        BookEPUB.FontFace fontFace = mPaginationParameter.fontFace;
        String fontSet = mPaginationParameter.fontSet;
        String standardFontFamily = mPaginationParameter.standardFontFamily;

        String userStyleSheetLocation = getUseUserStyleSheet();
        int headerTextSize = mPaginationParameter.headerTextSize;
        boolean playAudioByExternalPlayer = mPaginationParameter.playAudioByExternalPlayer;
        boolean playVideoByExternalPlayer = mPaginationParameter.playVideoByExternalPlayer;
        Object fileLinkInfo = mChapter.getFileLinkInfo();
        String contentFilePathSuffix = mPaginationParameter.contentFilePathSuffix;
        String fallbackType = mChapter.getFallbackType();

        // Positional arguments; the order must match the RenderingParameter constructor exactly.
        return new RenderingParameter(rendererType, srcUrl, fallbackUrl,
                sz, mIsReflowable, textSize, fontFace, fontSet,
                standardFontFamily, userStyleSheetLocation, headerTextSize,
                playAudioByExternalPlayer, playVideoByExternalPlayer,
                fileLinkInfo, contentFilePathSuffix, fallbackType);
    }

    private PhysicalPageSide computeFirstPageSide() {
        if (!mIsSyntheticSpread) {
            return PhysicalPageSide.SPREAD;
        }

        // CENTER cannot occur here, since computeIsSyntheticSpread returns false for it before
        // this point. DEFAULT yields null, meaning the side is left undecided.
        switch (getPreferredPageSide()) {
            case CENTER:
                throw new AssertionError();
            case DEFAULT:
                return null;
            case LEFT:
                return PhysicalPageSide.LEFT;
            case RIGHT:
                return PhysicalPageSide.RIGHT;
        }
        throw new AssertionError();
    }

    /**
     * @pre rs != null
     * @return 0 以上の要素数 の Rect の配列
     */
    public Rect[] computePageSourceBounds(Renderer.RenderingSummary rs) {
        return computePageSourceBounds(mRenderingParameter, rs);
    }

    /**
     * @pre rs != null
     * @return 0 以上の要素数 の Rect の配列
     */
    public static Rect[] computePageSourceBounds(RenderingParameter param, Renderer.RenderingSummary rs) {
        // The layout-level paginationType can be overridden below, so a page with a valid viewport
        // is treated as one page.
        PaginationType paginationType = rs.paginationType;

        // 有効なViewportDataがある場合は単一ページとして扱う
        WebView.ViewportData vp = rs.viewportData;
        if (vp != null && vp.height > 0 && vp.width > 0) {
            paginationType = PaginationType.NONE;
        }

        // フローに応じてページ数とgetPageBounds()の結果を計算する
        switch (paginationType) {
            case NONE: {
                // HTML要素のサイズ、有効なviewportサイズ、文書矩形の順に優先して使う
                Rect r;
                // For the single page, the element size takes precedence, then a positive viewport
                // size, then the whole document rectangle.
                if (rs.getHTMLElementProperty() != null) {
                    HTMLElementProperties htmlElementProperty = rs.getHTMLElementProperty();
                    r = new Rect();
                    htmlElementProperty.getElementSize().round(r);
                } else if (vp != null && vp.width > 0 && vp.height > 0) {
                    r = new Rect(0, 0, vp.width, vp.height);
                } else {
                    r = rs.documentRect;
                }
                return new Rect[] { r };
            }
            case TOP_TO_BOTTOM: {
                Rect documentRect = rs.documentRect;
                int spacing = param.height;
                // Ceiling division. Example: a document 2500 high with spacing 800 gives (2500 +
                // 799) / 800 = 4 pages. The last one spans 2400 to 3200, past the document end.
                // param.height must be positive or the division throws.
                int numberOfPages = (documentRect.height() + spacing - 1) / spacing;
                Rect[] result = new Rect[numberOfPages];

                for (int i = 0; i < numberOfPages; i++) {
                    int top = documentRect.top + i * spacing;
                    // Every page starts at x 0 with param.width, whatever the document's left edge
                    // is.
                    result[i] = new Rect(0, top, param.width, top + spacing);
                }

                return result;
            }
            case RIGHT_TO_LEFT: {
                Rect documentRect = rs.documentRect;
                int spacing = param.width;
                // Pages are cut from the right edge leftwards. Example: right 1800, width 1800,
                // spacing 600 gives three pages: 1200 to 1800, 600 to 1200, then 0 to 600.
                int numberOfPages = (documentRect.width() + spacing - 1) / spacing;
                Rect[] result = new Rect[numberOfPages];

                for (int i = 0; i < numberOfPages; i++) {
                    int right = documentRect.right - i * spacing;
                    result[i] = new Rect(right - spacing, 0, right, param.height);
                }

                return result;
            }
        }

        throw new AssertionError();
    }

    /**
     * In a spread the header follows the given page. In landscape it is always on the left. In
     * portrait it depends on the progression direction.
     */
    public PhysicalPageSide computeHeaderSide(PhysicalPageSide pageSide, PageProgressionDirection ppd) {
        if (mIsSyntheticSpread) {
            // synthetic spreadの場合は、方向に関わらず指定されたページ側をそのまま利用
            return pageSide;
        }
        if (!mPaginationParameter.isPortrait) {
            // 横モードの場合、ヘッダはいつでも左ページに表示
            return PhysicalPageSide.LEFT;
        }

        // 縦モードの場合：
        // LEFT_TO_RIGHT・TOP_TO_BOTTOM→right
        // RIGHT_TO_LEFT→left
        switch (ppd) {
            case LEFT_TO_RIGHT:
            case TOP_TO_BOTTOM:
                return PhysicalPageSide.RIGHT;
            case RIGHT_TO_LEFT:
                return PhysicalPageSide.LEFT;
        }
        throw new AssertionError();
    }

    public boolean isBothChapterPrepaginated() {
        return mIsBothChapterPrepaginated;
    }

    /**
     * ページの viewportにおいて、本文を描画できるスペースがあるかどうかを判定する
     * @param width viewport の 幅
     * @param height viewport の 高さ
     * @param marginLRSum viewport の マージン(左右分) のトータル幅
     * @param marginTBSum viewport の マージン(上下分) のトータル幅
     * @return 本文を描画できる viewport サイズ であれば true
     */
    public static boolean isValidPageSize(float width, float height, int marginLRSum, int marginTBSum) {
        // Each margin sum is doubled before comparing. Example: width 600 with marginLRSum 50
        // passes only because 600 exceeds 100; height is checked against marginTBSum the same way.
        return (width > marginLRSum * 2 && height > marginTBSum * 2);
    }
}
