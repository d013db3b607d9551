/*
 * Holds the reader settings for an EPUB book and turns them into one pagination run at a time.
 * Setters write into a shared PaginationParameter.Builder, with font size, margins and header size
 * rescaled by updateFontSize, and colour and line-height choices stored as named CSS rules that
 * are rebuilt into base64 data URIs. paginate cancels any earlier run, checks the page size, asks
 * the subclass for the publication and chapter list, snapshots the builder and hands everything to
 * a Paginator.Starter, blocking until it finishes. The two hook methods let a subclass veto a run
 * or post-process its result.
 */
package com.talbeza.android.nfbookreader.epub;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import com.talbeza.android.nfbookreader.AdvertisementManager;
import com.talbeza.android.nfbookreader.Book;
import com.talbeza.android.nfbookreader.PageView;
import com.talbeza.android.nfbookreader.TaskBroker;
import com.talbeza.android.nfbookreader.rendering.PaginatedContent;
import com.talbeza.guava.base.Predicate;
import com.talbeza.guava.collect.Iterables;
import com.talbeza.util.epub.EPUBPublication;
import com.talbeza.util.epub.ManifestItem;
import com.talbeza.util.epub.PageProgressionDirection;
import com.talbeza.util.epub.SpreadLayoutSpec;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

public abstract class AbstractBookEPUB extends Book {
    /**
     * Zero acts as the "not set" marker for the three colour fields: a colour setter given 0
     * removes its override rule and adds no new one.
     */
    private static final int DEFAULT_FONT_COLOR = 0x00000000;
    /**
     * Always placed ahead of any user rules. For reflowable content it also forces the body to
     * auto size and makes pre blocks wrap.
     */
    private static final String EPUB_ENGINE_USER_STYLESHEET_REFLOWABLE = "div, p, span, img, svg {max-width:100%;max-height:100%} body {margin: 0; width: auto !important; height: auto !important;}  pre {white-space: pre-wrap; word-break: break-all} ";
    /**
     * The fixed-layout variant only caps element size and clears the body margin, leaving body
     * width and height alone.
     */
    private static final String EPUB_ENGINE_USER_STYLESHEET_PREPAGINATED = "div, p, span, img, svg {max-width:100%;max-height:100%} body {margin: 0} ";

    /**
     * Specifies how to render non-linear spine items.
     */
    public static enum NonLinearSpineItemMode {
        /**
         * Don't show non-linear spine items.
         */
        HIDDEN,
        /**
         * Show non-linear spine items as normal pages.
         */
        SHOWN_AS_NORMAL_PAGES;
    }

    /**
     * PDF media types count as supported only while this is true.
     */
    private boolean mEnablePDFEPUB = false;

    public static class MarginSet {
        public int top;
        public int bottom;
        public int inside;
        public int outside;
    }

    /**
     * Collects every setting for the next run; paginate takes a snapshot with build(), so changes
     * made afterwards apply only to the following paginate call.
     */
    private final PaginationParameter.Builder mParameters = new PaginationParameter.Builder();
    /**
     * Raw value from setFontSize; the pixel size actually used is derived from it in
     * updateFontSize.
     */
    private float mFontSize = 125f;
    private int mForegroundColor = DEFAULT_FONT_COLOR; // argb表現
    private int mBackgroundColor  = DEFAULT_FONT_COLOR; // argb表現
    private int mLinkForegroundColor = DEFAULT_FONT_COLOR; // argb表現
    private float mLineHeight= -1.0f; // 行の高さの倍率、負の値は未指定
    /**
     * Set by paginate and cleared by abandonPreviousPagination, so it refers to the latest run at
     * most.
     */
    private TaskBroker<?, ?> mPaginationCanceller; // 進行中のpaginationを中止するためのもの
    private boolean mScalesFontSizeToDensity = false;

    /**
     * Setup related field.
     * fontSizeなどの変更があった場合にこのメソッドを呼び出す.
     */
    private void updateFontSize() {
        // Call after any change to the font size, margins, header size or scaling flag, or the
        // builder keeps stale values. Results are truncated: font 125 at density 1.5 gives 187.5,
        // stored as 187; a 24 margin gives 36.
        final float magnification = mScalesFontSizeToDensity ? mScaledDensity : 1.0f;
        mParameters.textSize = (int)(mFontSize * magnification);
        mParameters.marginTop = (int)(mMargins.top * magnification);
        mParameters.marginBottom = (int)(mMargins.bottom * magnification);
        mParameters.marginInside = (int)(mMargins.inside * magnification);
        mParameters.marginOutside = (int)(mMargins.outside * magnification);
        mParameters.headerTextSize = (int)(mHeaderText * magnification);
    };


    protected final RenderingController mRenderingController;

    private final DropShadowSet mDropShadowSet;
    /**
     * Read once in the constructor; later density changes are not picked up.
     */
    private final float mScaledDensity;

    /**
     * Keyed by rule name, so adding under an existing name replaces that rule. Entries follow the
     * engine CSS in HashMap iteration order, which is not defined.
     */
    private final HashMap<String, String> mUserStyleSheet;
    private int mContentPreviewPageCount = 0;
    private Drawable mLoadingImage = null;
    private int mLoadingImageBackgroundColor = 0; // 0は透過色

    protected final Cache mCache = new Cache();

    /**
     * Stays -1 until setHeaderTextSize stores a clamped value.
     */
    private int mHeaderText = -1;

    /**
     * Holds unscaled margins; the scaled copies live only in mParameters.
     */
    private final MarginSet mMargins;
    protected int mInterPageSpace = 0;
    protected NonLinearSpineItemMode mNonLinearSpineItemMode;

    /**
     * mScaledDensity and mMargins must be assigned before setMargin and updateFontSize run, since
     * both read them. setUserStyleSheet then fills both data URIs with the engine CSS alone.
     */
    public AbstractBookEPUB(final Context context) {
        super();

        mRenderingController = new RenderingController(context, mCache);

        mDropShadowSet = new DropShadowSet(context);
        mScaledDensity = context.getResources().getDisplayMetrics().scaledDensity;

        mUserStyleSheet = new HashMap<String, String>();

        mMargins = new MarginSet();
        mMargins.top = 24;
        mMargins.bottom = 24;
        mMargins.inside = 10;
        mMargins.outside = 10;
        setMargin(mMargins);
        updateFontSize();

        setUserStyleSheet();
    }

     /* =========================================================================
     * class methods
     * ========================================================================= */

    public boolean isSupportedMediaType(final String mediaType) {
        // A null mediaType throws here because equals is called on it. PDF types depend on the
        // flag, comic and advertisement types are always accepted, and everything else goes to the
        // WebView check.
        if (mediaType.equals("application/pdf") || mediaType.equals("x-application/x-packedjson+pdf")) {
            return mEnablePDFEPUB;
        }

        if (mediaType.equals("application/comic")) {
            return true;
        }
        if (mediaType.equals("application/advertisement")) {
            return true;
        }

        return isWebViewSupportedMediaType(mediaType);
    }

    /**
     * 指定したメディアタイプがWebViewで描画可能なものかを返す
     *
     * @param mediaType 判定の対象となるメディアタイプ
     * @return mediaTypeがWebViewで描画可能なものであればtrue、そうでなければfalse
     */
    public static boolean isWebViewSupportedMediaType(final String mediaType) {
        // Accepts three document types plus the image types below; for example "image/webp"
        // returns false.
        return mediaType.equals("application/xhtml+xml") || mediaType.equals("application/x-dtbook+xml") || mediaType.equals("text/x-oeb1-document") || isSupportedImageMediaType(mediaType);
    }

    /**
     * 指定したメディアタイプがイメージであるかを返す
     *
     * @param mediaType 判定の対象となるメディアタイプ
     * @return mediaTypeがイメージであればtrue、そうでなければfalse
     */
    public static boolean isSupportedImageMediaType(final String mediaType) {
        return mediaType.equals("image/jpeg") || mediaType.equals("image/png") || mediaType.equals("image/gif") || mediaType.equals("image/svg+xml");
    }

    /**
     *
     * @return Nullable
     */
    public ManifestItem findFirstSupportedItem(final Iterable<? extends ManifestItem> manifestItems) {
        // Iterables.find with a null default returns the first match in iteration order, or null
        // if none matches. It uses the instance check, so the result depends on mEnablePDFEPUB.
        return Iterables.find(manifestItems, new Predicate<ManifestItem>() {
            @Override
            public boolean apply(final ManifestItem manifestItem) {
                return isSupportedMediaType(manifestItem.getMediaType());
            }
        }, null);
    }

    /**
     *
     * @return Nullable
     */
    public static ManifestItem findFirstWebViewSupportedItem(final Iterable<? extends ManifestItem> manifestItems) {
        // Matches only exact "application/xhtml+xml", which is narrower than
        // isWebViewSupportedMediaType: dtbook and image items are skipped.
        return Iterables.find(manifestItems, new Predicate<ManifestItem>() {
            @Override
            public boolean apply(final ManifestItem manifestItems) {
                return manifestItems.getMediaType().equals("application/xhtml+xml");
            }
        }, null);
    }


    public BookEPUB.LayoutMode getLayoutMode() {
        return mParameters.layoutMode;
    }

    public void setLayoutMode(final BookEPUB.LayoutMode layoutMode) {
        // Rejecting null here keeps a null layout mode out of the builder before build() runs.
        if (layoutMode == null) {
            throw new NullPointerException();
        }
        mParameters.layoutMode = layoutMode;
    }

    public boolean isDisableLandscapeSyntheticSpread() {
        return mParameters.disableLandscapeSyntheticSpread;
    }

    public void setDisableLandscapeSyntheticSpread(final boolean disableLandscapeSyntheticSpread) {
        mParameters.disableLandscapeSyntheticSpread = disableLandscapeSyntheticSpread;
    }

    public boolean isMarginDisplayed() {
        return mParameters.marginDisplayed;
    }

    public void setMarginDisplayed(final boolean marginDisplayed) {
        mParameters.marginDisplayed = marginDisplayed;
    }

    @Deprecated
    public int getMarginHeight() {
        // Returns the shared value only when top equals bottom; otherwise it returns the default.
        // For example, top 30 and bottom 20 gives 24.
        return mMargins.top == mMargins.bottom ? mMargins.top : 24;
    }

    @Deprecated
    public void setMarginHeight(final int marginHeight) {
        // Negative input falls back to the default 24. This bypasses setMargin but still rescales
        // through updateFontSize.
        final int newMarginHeight = marginHeight < 0 ? 24 : marginHeight;
        mMargins.top =  newMarginHeight;
        mMargins.bottom = newMarginHeight;
        updateFontSize();
    }

    @Deprecated
    public int getMarginWidth() {
        // Same rule as the height getter: inside 12 and outside 8 returns 10.
        return mMargins.inside == mMargins.outside ? mMargins.inside : 10;
    }

    @Deprecated
    public void setMarginWidth(final int marginWidth) {
        final int newMarginWidth = marginWidth < 0 ? 10 : marginWidth;
        mMargins.inside = newMarginWidth;
        mMargins.outside = newMarginWidth;
        updateFontSize();
    }


    public SpreadLayoutSpec.PageSide getDefaultPageSide() {
        return mParameters.defaultPageSide;
    }

    public void setDefaultPageSide(final SpreadLayoutSpec.PageSide pageSide) {
        if (pageSide == null) {
            throw new NullPointerException();
        }
        mParameters.defaultPageSide = pageSide;
    }

    public BookEPUB.OMFPageViewType getOMFPageViewType() {
        return mParameters.omfPageViewType;
    }

    public void setOMFPageViewType(final BookEPUB.OMFPageViewType omfPageViewType) {
        mParameters.omfPageViewType = omfPageViewType;
    }

    public BookEPUB.ComicPageViewType getComicPageViewType() {
        return mParameters.comicPageViewType;
    }

    public void setComicPageViewType(final BookEPUB.ComicPageViewType comicPageViewType) {
        mParameters.comicPageViewType = comicPageViewType;
    }

    public BookEPUB.OMFPageViewType computeOMFPageViewTypeInCurrentOrientation() {
        return mParameters.omfPageViewTypeInCurrentOrientation();
    }

    public float getFontSize() {
        // This returns the value passed to setFontSize, before density scaling and truncation.
        return mFontSize;
    }

    public void setFontSize(final float fontSize) {
        // The negated range test also rejects NaN, because every comparison with NaN is false.
        // Zero, negative values and infinity are rejected as well.
        if (!(0f < fontSize && fontSize < Float.POSITIVE_INFINITY)) {
            throw new IllegalArgumentException();
        }

        mFontSize = fontSize;
        updateFontSize();
    }

    public boolean scalesFontSizeToDensity() {
        return mScalesFontSizeToDensity;
    }

    public void setScalesFontSizeToDensity(final boolean scales) {
        mScalesFontSizeToDensity = scales;
        updateFontSize();
    }

    public BookEPUB.FontFace getFontFace() {
        return mParameters.fontFace;
    }

    public void setFontFace(final BookEPUB.FontFace fontFace) {
        if (fontFace == null) {
            throw new NullPointerException();
        }
        mParameters.fontFace = fontFace;
    }

    public String getFontSet() {
        return mParameters.fontSet;
    }

    public void setFontSet(final String fontSet) {
        if (fontSet == null) {
            throw new NullPointerException();
        }
        mParameters.fontSet = fontSet;
    }

    @Override
    public boolean setSheetSize(final float sheetWidth, final float sheetHeight) {
        // Equal width and height counts as landscape. A 1920×1080 sheet gives two 960-wide
        // columns; a 1080×1920 sheet gives one 1080-wide column. When the size is invalid, it
        // returns false and leaves the stored size untouched.
        final boolean portrait = sheetWidth < sheetHeight;
        final float columnWidth = portrait ? sheetWidth : sheetWidth / 2; // 縦長: 一段のみ, 横長: 見開き
        if (!isValidPageSize(columnWidth, sheetHeight)) {
            return false;
        }

        mParameters.isPortrait = portrait;
        mParameters.width = columnWidth;
        mParameters.height = sheetHeight;
        return true;
    }

    @Override
    public void setScrollDirection(final PageView.ScrollDirection scrollDirection) {
        mParameters.scrollDirection = scrollDirection;
    }

    @Override
    public void setAnimationType(final PageView.AnimationType animationType) {
        mParameters.animationType = animationType;
    }

    @Override
    public void setAdvertisementManager(AdvertisementManager advertisementManager) {
        mParameters.mAdvertisementManager = advertisementManager;
    }

    public boolean isValidPageSize(final float width, final float height) {
        // Checks against the currently scaled inside and top margins, so the answer changes after
        // the margins or density scaling change.
        return ChapterLayout.isValidPageSize(width, height, mParameters.marginInside, mParameters.marginTop);
    }

    @Override
    public void setInterPageSpace(final int interPageSpace) {
        mInterPageSpace = interPageSpace;
    }

    public int getContentsPreviewPageCount() {
        return mContentPreviewPageCount;
    }

    public void setContentsPreviewPageCount(final int contentsPreviewPageCount) {
        mContentPreviewPageCount = contentsPreviewPageCount;
    }

    public Drawable getLoadingImage() {
        return mLoadingImage;
    }


    public void setEnablePDFEPUB(boolean enable) {
        mEnablePDFEPUB = enable;
    }

    public boolean getEnablePDFEPUB() {
        return mEnablePDFEPUB;
    }

    @Override
    public void setLoadingImage(final Drawable loadingImage) {
        mLoadingImage = loadingImage;
    }

    public int getLoadingImageBackgroundColor() {
        return mLoadingImageBackgroundColor;
    }

    @Override
    public void setLoadingImageBackgroundColor(final int argb) {
        mLoadingImageBackgroundColor = argb;
    }

    @Override
    public void setSelectionHighlightColor(int argb) {
        mRenderingController.setSelectionHighlightColor(argb);
    }

    /**
     * @see #paginate(TaskBroker)
     */
    protected boolean onPaginationStarting(final Serializable startupRefference) {
        // Returning false makes paginate return null before any work is done.
        return true;
    }

    /**
     * @see #paginate(TaskBroker)
     */
    protected PaginatedContent onPaginationFinished(final Serializable reference, final PaginatedContent paginatedContent) {
        // Also called with null when the run was cancelled.
        return paginatedContent;
    }

    protected abstract EPUBPublication getEPUBPublication();

    protected abstract List<Chapter> createChapterList(final EPUBPublication publication);

    protected void abandonPreviousPagination() {
        // Reads the field once, so the cancel and the clear act on the same broker. Clearing it
        // makes a second call a no-op.
        final TaskBroker<?, ?> canceller = mPaginationCanceller;
        if (canceller != null) {
            canceller.cancel(false);
            mPaginationCanceller = null;
        }
    }

    @Override
    public void close() throws IOException {
        // Cancels any running pagination before the rendering controller is destroyed.
        abandonPreviousPagination();
        mRenderingController.destroyBlocking();
    }

    @Override
    public final PaginatedContent paginate(final TaskBroker<Serializable, ?> broker) {
        // Cancels the previous run first, so only one run is ever tracked. The early returns below
        // give null when the hook vetoes the run, the stored page size fails validation, or the
        // subclass returns no chapter list.
        abandonPreviousPagination();

        final Serializable startupReference = broker.getParameter();

        /* 初期化準備開始, ここから計算を開始させる場合 */
        if (!onPaginationStarting(startupReference)) {
            return null;
        }

        if (!isValidPageSize(mParameters.width, mParameters.height)) {
            return null;
        }

        final EPUBPublication publication = getEPUBPublication();

        final List<Chapter> chapters = createChapterList(publication);
        if (chapters == null) {
            return null;
        }
        // Clears the preload list before the new run starts.
        mRenderingController.setChaptersToPreload(null);

        // 処理に渡すための各種設定値
        final PageProgressionDirection defaultPageProgressionDirection = null == publication ? null : publication.getPageProgressionDirection();
        // Snapshot of all settings; later setter calls do not affect this run.
        final PaginationParameter param = mParameters.build();

        mRenderingController.setFontSetAsync(param.fontSet);

        // Stored before start so that a later abandonPreviousPagination call, from close or the
        // next paginate, can cancel this run.
        mPaginationCanceller = new TaskBroker<>(null);
        final Paginator.Starter starter = new Paginator.Starter();
        starter.canceller = mPaginationCanceller;
        starter.renderingController = mRenderingController;
        starter.publication = publication;
        starter.chapters = chapters;
        starter.preferredDirection = defaultPageProgressionDirection;
        starter.parameter = param;
        starter.maxPageCount = mContentPreviewPageCount;
        starter.startReference = startupReference;
        starter.cache = mCache;
        starter.backgroundColor = mBackgroundColor;
        starter.loadingImageBuilder = createLoadingImageBuilder();
        starter.dropShadowSet = mDropShadowSet;
        starter.interPageSpace = mInterPageSpace;

        PaginatedContent paginatedBookEpub;
        try {
            // Blocks until the run ends. Cancellation yields null, which still goes through
            // onPaginationFinished. A failure inside the paginator becomes an AssertionError
            // instead of a null result.
            paginatedBookEpub = (PaginatedContent)starter.start().getUninterruptibly();
        } catch (final CancellationException e) { // cancel()が呼ばれたケース
            paginatedBookEpub = null;
        } catch (final ExecutionException e) { // Paginator内でBUG
            throw new AssertionError();
        }

        return onPaginationFinished(startupReference, paginatedBookEpub);
    }

    private LoadingImage.Builder createLoadingImageBuilder() {
        // Color.TRANSPARENT is 0, the field's default. With no colour and no image, the starter
        // receives null instead of an empty builder.
        if (mLoadingImageBackgroundColor == Color.TRANSPARENT && mLoadingImage == null) {
            return null; // 指定色も画像もないならnullで渡す
        } else {
            final LoadingImage.Builder builder = new LoadingImage.Builder();
            builder.backgroundColor = mLoadingImageBackgroundColor;
            builder.drawable = mLoadingImage;
            return builder;
        }
    }

    public void addUserStyleSheet(final String css_class_name, final String stylesheet_stmt) {
        // Both data URIs are rebuilt on every add, so the builder always matches the map.
        mUserStyleSheet.put(css_class_name, stylesheet_stmt);
        setUserStyleSheet();
    }

    public Map<String, String> getUserStyleSheets() {
        // Read-only view of the live map, so it reflects later adds and removes.
        return Collections.unmodifiableMap(mUserStyleSheet);
    }

    public void removeUserStyleSheet(final String css_class_name) {
        // Removing a name that is absent still rebuilds the URIs.
        mUserStyleSheet.remove(css_class_name);
        setUserStyleSheet();
    }

    private String generateUserStyleSheetLocation(final String styleEngineDefinedUserStylesheet) {
        String userStyleSheetText = styleEngineDefinedUserStylesheet;
        // Engine CSS comes first and user rules follow, so in the cascade a user rule wins over an
        // engine rule of equal specificity.
        for (final String id: mUserStyleSheet.keySet()) {
            userStyleSheetText += mUserStyleSheet.get(id);
        }
        final String userStyleSheetLocation = "data:text/css;charset=utf-8;base64,"
                + Base64.encodeToString(userStyleSheetText.getBytes(), Base64.DEFAULT);

        return userStyleSheetLocation;
    }

    /**
     * EPUB engine -> Userの順にCSSを組み立て、PaginationParameterに登録する
     */
    private void setUserStyleSheet() {
        // Two URIs are kept because reflowable and pre-paginated content get different engine CSS,
        // while the user rules are shared.
        mParameters.userStyleSheetLocationReflowable = generateUserStyleSheetLocation(EPUB_ENGINE_USER_STYLESHEET_REFLOWABLE);
        mParameters.userStyleSheetLocationPrepaginated = generateUserStyleSheetLocation(EPUB_ENGINE_USER_STYLESHEET_PREPAGINATED);
    }

    public int getForegroundColor() {
        return mForegroundColor;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public int getLinkForegroundColor() {
        return mLinkForegroundColor;
    }

    public void setForegroundColor(final int argb) {
        // The old rule is removed only if one was added, which happens only for a non-zero colour.
        // Passing 0 later removes the override and lets the book's own colours show.
        if (mForegroundColor != DEFAULT_FONT_COLOR) {
            removeUserStyleSheet("-acs-foregroundcolor");
        }

        mForegroundColor = argb;
        if (mForegroundColor != DEFAULT_FONT_COLOR) {
            // Applies to every element with !important, so it overrides the book's own text
            // colours; the CSS value is formatted by Utils.toCssColor.
            addUserStyleSheet("-acs-foregroundcolor", "* {color: " + Utils.toCssColor(mForegroundColor) + " !important;} ");
        }
    }

    public void setBackgroundColor(final int argb) {
        if (mBackgroundColor != DEFAULT_FONT_COLOR) {
            removeUserStyleSheet("-acs-backgroundcolor");
        }

        mBackgroundColor = argb;
        if (mBackgroundColor != DEFAULT_FONT_COLOR) {
           // rt elements and elements with class -acs-highlight are excluded, so ruby text and
           // highlights keep their own backgrounds.
           addUserStyleSheet("-acs-backgroundcolor", "*:not(rt):not(.-acs-highlight) {background-color: " + Utils.toCssColor(mBackgroundColor) + " !important;} ");
        }
    }

    public void setLinkForegroundColor(final int argb) {
        if (mLinkForegroundColor != DEFAULT_FONT_COLOR) {
            removeUserStyleSheet("-acs-linkforegroundcolor");
        }

        mLinkForegroundColor = argb;
        if (mLinkForegroundColor != DEFAULT_FONT_COLOR) {
            // Covers links that have an href and all their descendants, so styled text inside a
            // link also takes the link colour.
            addUserStyleSheet("-acs-linkforegroundcolor", "a[href], a[href] * {color: " + Utils.toCssColor(mLinkForegroundColor) + " !important;} ");
        }
    }

    public float getLineHeight() {
        return mLineHeight;
    }

    public void setLineHeight(final float lineHeight) {
        // Always removed first, so a negative value clears an earlier line height. Zero is
        // accepted; 1.5 produces "line-height: 1.5".
        removeUserStyleSheet("-acs-lineHeight");
        if (lineHeight >= 0.f) {
            mLineHeight = lineHeight;

            // The element with id -acs-header is excluded, so the header line is not spaced by
            // this rule.
            addUserStyleSheet("-acs-lineHeight", ":not(#-acs-header) {line-height: "+mLineHeight+" !important;} ");
        } else {
            mLineHeight = -1.0f;
        }
    }

    public void setMargin(final MarginSet margins) {
        // Null resets all four sides to 24/10. Otherwise each negative side falls back to its
        // default independently, so top -1 and bottom 30 gives 24 and 30.
        if (margins == null) {
            mMargins.top = 24;
            mMargins.bottom = 24;
            mMargins.inside = 10;
            mMargins.outside = 10;
        }
        else {
            if (margins.top >= 0) {
                // Values are copied into mMargins instead of keeping the caller's object, so
                // passing mMargins itself, as the constructor does, works too.
                mMargins.top = margins.top;
            }
            else {
                mMargins.top = 24;
            }
            if (margins.bottom >= 0) {
                mMargins.bottom = margins.bottom;
            }
            else {
                mMargins.bottom = 24;
            }
            if (margins.inside >= 0) {
                mMargins.inside = margins.inside;
            }
            else {
                mMargins.inside = 10;
            }
            if (margins.outside >= 0) {
                mMargins.outside = margins.outside;
            }
            else {
                mMargins.outside = 10;
            }
        }
        updateFontSize();
    }

    public MarginSet getMargin() {
        // Returns the live internal object. Editing its fields does not rescale mParameters until
        // a setter calls updateFontSize.
        return mMargins;
    }

    public boolean isHeaderDisplayed() {
        return mParameters.headerDisplayed;
    }

    public void setHeaderDisplayed(final boolean show) {
        mParameters.headerDisplayed = show;
    }

    public void setStandardFontFamily(final String fontFamily) {
        if(fontFamily == null) {
            throw new NullPointerException();
        }
        mParameters.standardFontFamily = fontFamily;
    }

    public String getStandardFontFamily() {
        return mParameters.standardFontFamily;
    }

    public void setHeaderTextSize(final int size) {
        mHeaderText = size;

        final int topMargin = mMargins.top;
        // The clamp uses the unscaled top margin at call time, and later margin changes do not
        // re-clamp. With top 24 the cap is round(21.6) = 22: an input of -1 becomes 12, 30 becomes
        // 22, and 15 stays 15.
        final int mediumSize = (int)Math.round(topMargin * 0.9);

        if (mHeaderText < 0) {
            mHeaderText = topMargin / 2;
        }
        else if (mHeaderText >= mediumSize) {
            mHeaderText = mediumSize;
        }

        updateFontSize();
    }

    public void setAudioExternalPlayer(final boolean playAudioByExternalPlayer) {
        mParameters.playAudioByExternalPlayer = playAudioByExternalPlayer;
    }

    public void setVideoExternalPlayer(final boolean playVideoByExternalPlayer) {
        mParameters.playVideoByExternalPlayer = playVideoByExternalPlayer;
    }

    protected void setHighSpeedScrolling(final boolean flag){
        mParameters.isHighSpeedScrolling = flag;
    }

    public void setContentFilePathSuffix(final BookEPUB.ContentFilePathSuffix suffix) {
        // A null suffix throws here, because getString is called on it.
        mParameters.contentFilePathSuffix = suffix.getString();
    }

    public void setNonLinearSpineItemMode(final NonLinearSpineItemMode nonLinearSpineItemMode) {
        // Stored both in the field for subclasses and in the builder for the next run.
        mNonLinearSpineItemMode = nonLinearSpineItemMode;
        mParameters.nonLinearSpineItemMode = nonLinearSpineItemMode;
    }
}
