/*
 * Holds the immutable layout, font, margin, media and view settings used to paginate a book, and
 * instances are made only through Builder.build(). Callers fill Builder's public fields, which
 * start at the DEFAULT_ constants, and then call build(). The private constructor rejects null for
 * seven required references and snaps width and height to 1/256 steps. When an OMF view type is
 * given, it replaces the layout-related settings with fixed values. Orientation-dependent view
 * types are converted using the builder's isPortrait at build time, so isPortrait must be set
 * before build(). equals and hashCode cover a chosen subset of the fields.
 */
package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.AdvertisementManager;
import com.talbeza.android.nfbookreader.PageView;
import com.talbeza.util.epub.SpreadLayoutSpec;

/** ページ分割に使うパラメータ。Builderで生成する。
 */
final class PaginationParameter {
    /**
     * Stored after normalize(), so it is a multiple of 1/256 and is never NaN or negative zero;
     * totalWidth() doubles it in landscape.
     */
    public final float width;
    public final float height;
    /**
     * Selects one width or a doubled width in totalWidth(). The same builder value is passed to
     * switchOrientation when the OMF and comic view types are resolved.
     */
    public final boolean isPortrait;
    public final int textSize;
    public final BookEPUB.FontFace fontFace;
    public final String fontSet;
    /** 標準フォントとして使うフォントファミリ */
    public final String standardFontFamily;

    // reflowableコンテンツの場合に適用される.
    public final String userStyleSheetLocationReflowable;
    // prepaginatedコンテンツの場合に適用される.
    public final String userStyleSheetLocationPrepaginated;

    // Layout Mode: omfPageViewTypeが指定された場合はPREPAGINATED_ADJOINEDになる
    public final BookEPUB.LayoutMode layoutMode;
    /**
     * This field, marginDisplayed, defaultPageSide and headerDisplayed come from the builder only
     * when no OMF view type is set. Otherwise the constructor forces them to false, false, CENTER
     * and false.
     */
    public final boolean disableLandscapeSyntheticSpread;
    public final boolean marginDisplayed;
    public final SpreadLayoutSpec.PageSide defaultPageSide;

    /** OMF表示の種別。nullの場合は通常の表示として扱う
     */
    public final BookEPUB.OMFPageViewType omfPageViewType;

    /**
     * 余白設定を適用するためのプロパティ群.
     */
    public final int marginTop;
    public final int marginBottom;
    public final int marginInside;
    public final int marginOutside;
    /**
     * レイアウトヘッダーを表示させるか否かのプロパティ群.
     */
    public final boolean headerDisplayed;
    /** ヘッダーテキストのサイズ */
    public final int headerTextSize;

    /**
     * 音声・動画再生を外部プレイヤーで行う場合
     */
    public final boolean playAudioByExternalPlayer;
    public final boolean playVideoByExternalPlayer;

    /**
     * コミック表示の種別
     */
    public final BookEPUB.ComicPageViewType comicPageViewType;
    // スクロール方向
    public final PageView.ScrollDirection scrollDirection;

    /**
     * This field is not compared by equals or mixed into hashCode, and neither are
     * scrollDirection, comicPageViewType, isHighSpeedScrolling, advertisementManager or
     * contentFilePathSuffix. Two instances that differ only in these fields are therefore equal.
     */
    public final PageView.AnimationType animationType;

    /**
     * When true, Paginator.Starter picks JSONAdvancedPaginator ahead of any OMF view type.
     */
    public final boolean isHighSpeedScrolling;
    /**
     * May be null: its default constant is null and the constructor does not check it.
     */
    public final AdvertisementManager advertisementManager;

    /**
     * コンテンツファイルパスの接尾辞
     */
    public final String contentFilePathSuffix;
    /**
     * NonLinearかLinearの扱い指定
     */
    public final AbstractBookEPUB.NonLinearSpineItemMode nonLinearSpineItemMode;

    /**
     * Checks the required references in a fixed order and throws NullPointerException naming the
     * first null one; for example, a builder with both fontSet and layoutMode null reports
     * "fontSet". These checks let equals and hashCode call methods on those fields without null
     * guards. Optional fields such as omfPageViewType, comicPageViewType, advertisementManager and
     * contentFilePathSuffix are copied without checks.
     */
    private PaginationParameter(Builder builder) {
        if (builder.fontFace == null) {
            throw new NullPointerException("fontFace");
        } else if (builder.fontSet == null) {
            throw new NullPointerException("fontSet");
        } else if (builder.standardFontFamily == null) {
            throw new NullPointerException("standardFontFamily");
        } else if (builder.layoutMode == null) {
            throw new NullPointerException("layoutMode");
        } else if (builder.defaultPageSide == null) {
            throw new NullPointerException("defaultPageSide");
        } else if (builder.userStyleSheetLocationReflowable == null) {
            throw new NullPointerException("userStyleSheetLocationReflowable");
        } else if (builder.userStyleSheetLocationPrepaginated == null) {
            throw new NullPointerException("userStyleSheetLocationPrepaginated");
        }
        // Width and height are quantized before storage, so sizes that round to the same 1/256
        // step give equal objects with equal hash codes.
        width = normalize(builder.width);
        height = normalize(builder.height);
        isPortrait = builder.isPortrait;
        textSize = builder.textSize;
        fontFace = builder.fontFace;
        fontSet = builder.fontSet;
        standardFontFamily = builder.standardFontFamily;
        userStyleSheetLocationReflowable = builder.userStyleSheetLocationReflowable;
        userStyleSheetLocationPrepaginated = builder.userStyleSheetLocationPrepaginated;
        marginTop = builder.marginTop;
        marginBottom = builder.marginBottom;
        marginInside = builder.marginInside;
        marginOutside = builder.marginOutside;
        headerTextSize = builder.headerTextSize;
        playAudioByExternalPlayer = builder.playAudioByExternalPlayer;
        playVideoByExternalPlayer = builder.playVideoByExternalPlayer;
        if(builder.omfPageViewType == null) {//omfPageViewTypeがnullであれば、Builderの設定をそのまま使う
            layoutMode = builder.layoutMode;
            disableLandscapeSyntheticSpread = builder.disableLandscapeSyntheticSpread;
            marginDisplayed = builder.marginDisplayed;
            defaultPageSide = builder.defaultPageSide;
            omfPageViewType = null;
            headerDisplayed = builder.headerDisplayed;
        } else {//OMFの場合は固定値を設定し、omfPageViewTypeは現在の向きに変換する
            // In OMF mode the builder's layoutMode, spread, margin-display, page-side and header
            // settings are ignored, so changing them on the builder has no effect on the result.
            layoutMode      = BookEPUB.LayoutMode.PREPAGINATED_ADJOINED;
            disableLandscapeSyntheticSpread = false;
            marginDisplayed = false;
            defaultPageSide = SpreadLayoutSpec.PageSide.CENTER;
            // The stored value is the type already converted for the current orientation, so
            // equals compares converted types rather than the builder's raw one.
            omfPageViewType = builder.omfPageViewTypeInCurrentOrientation();
            headerDisplayed = false;
        }
        // A null comic type stays null; this matches what comicPageViewTypeInCurrentOrientation
        // would return.
        if(builder.comicPageViewType == null) {
            comicPageViewType = null;
        } else { // comicPageViewTypeも現在の向きに変換する
            comicPageViewType = builder.comicPageViewTypeInCurrentOrientation();
        }
        scrollDirection = builder.scrollDirection;
        animationType = builder.animationType;
        isHighSpeedScrolling = builder.isHighSpeedScrolling;
        advertisementManager = builder.mAdvertisementManager;
        contentFilePathSuffix = builder.contentFilePathSuffix;
        nonLinearSpineItemMode = builder.nonLinearSpineItemMode;
    }

    /**
     * A mutable holder whose public fields are preset to the DEFAULT_ constants, so a fresh
     * Builder passes every null check in build() unless a caller assigns null. build() reads the
     * fields without changing them, so one Builder can produce several instances.
     */
    public static final class Builder {
        public float width;
        public float height;
        public boolean isPortrait;
        public int textSize = PaginationParameter.DEFAULT_TEXT_SIZE;
        public BookEPUB.FontFace fontFace = PaginationParameter.DEFAULT_FONT_FACE;
        public String fontSet = PaginationParameter.DEFAULT_FONT_SET;
        public String standardFontFamily = PaginationParameter.DEFAULT_STANDARD_FONT_FAMILY;
        public String userStyleSheetLocationReflowable = PaginationParameter.DEFAULT_USER_STYLESHEET;
        public String userStyleSheetLocationPrepaginated = PaginationParameter.DEFAULT_USER_STYLESHEET;

        public BookEPUB.LayoutMode layoutMode = PaginationParameter.DEFAULT_LAYOUT_MODE;
        public boolean disableLandscapeSyntheticSpread = PaginationParameter.DEFAULT_DISABLE_LANDSCAPE_SYNTHETIC_SPREAD;
        public boolean marginDisplayed = PaginationParameter.DEFAULT_MARGIN_DISPLAYED;
        public SpreadLayoutSpec.PageSide defaultPageSide = PaginationParameter.DEFAULT_PAGE_SIDE;
        public BookEPUB.OMFPageViewType omfPageViewType = PaginationParameter.DEFAULT_OMF_PAGE_VIEW_TYPE;//OMFPageViewType指定のデフォルトはnull
        public BookEPUB.ComicPageViewType comicPageViewType = PaginationParameter.DEFAULT_COMIC_PAGE_VIEW_TYPE;
        public int marginTop = PaginationParameter.DEFAULT_MARGIN_TOP_BOTTOM;
        public int marginBottom = PaginationParameter.DEFAULT_MARGIN_TOP_BOTTOM;
        public int marginInside = PaginationParameter.DEFAULT_MARGIN_INSIDE_OUTSIDE;
        public int marginOutside = PaginationParameter.DEFAULT_MARGIN_INSIDE_OUTSIDE;
        public boolean headerDisplayed = PaginationParameter.DEFAULT_HEADER_DISPLAYED;
        public int headerTextSize = PaginationParameter.DEFAULT_HEADER_TEXT_SIZE;
        public boolean playAudioByExternalPlayer = PaginationParameter.DEFAULT_EXTERNAL_MEDIA_PLAYER;
        public boolean playVideoByExternalPlayer = PaginationParameter.DEFAULT_EXTERNAL_MEDIA_PLAYER;
        public PageView.ScrollDirection scrollDirection = PaginationParameter.DEFAULT_SCROLL_DIRECTION;
        public PageView.AnimationType animationType = PaginationParameter.DEFAULT_ANIMATION_TYPE;
        public AdvertisementManager mAdvertisementManager = PaginationParameter.DEFAULT_ADVERTISEMENT_MANAGER;
        public boolean isHighSpeedScrolling = false;
        public String contentFilePathSuffix = PaginationParameter.DEFALUT_CONTENT_FILE_PATH_SUFFIX;
        public AbstractBookEPUB.NonLinearSpineItemMode nonLinearSpineItemMode = PaginationParameter.DEFALUT_NON_LINEAR_SPINE_ITEM_MODE;

        /**
         * Each call constructs a new instance from the current field values, so assignments made
         * to the builder afterwards do not affect instances already built.
         */
        public PaginationParameter build() {
            return new PaginationParameter(this);
        }

        /**
         * Returns null when no OMF type is set. Otherwise it returns the type produced by its own
         * switchOrientation for the current isPortrait.
         */
        public BookEPUB.OMFPageViewType omfPageViewTypeInCurrentOrientation(){
            if(this.omfPageViewType == null){
                return null;
            }
            return this.omfPageViewType.switchOrientation(isPortrait);
        }

        /**
         * Uses the same pattern as omfPageViewTypeInCurrentOrientation, applied to the comic view
         * type.
         */
        public BookEPUB.ComicPageViewType comicPageViewTypeInCurrentOrientation(){
            if(this.comicPageViewType == null){
                return null;
            }
            return this.comicPageViewType.switchOrientation(isPortrait);
        }
    }

    /**
     * instanceof is false for null and for other types, so those give false; every other case
     * delegates to the typed overload.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = (o instanceof PaginationParameter) && equals((PaginationParameter)o);
        return result;
    }

    /**
     * Compares floats and primitives with ==, strings with equals, and the remaining references by
     * identity, so omfPageViewType may be null on either side. The parameter itself is
     * null-checked first because this overload can be called directly.
     */
    public boolean equals(PaginationParameter parameter) {
        return
            parameter != null            &&
            width              == parameter.width              &&
            height             == parameter.height             &&
            isPortrait         == parameter.isPortrait         &&
            textSize           == parameter.textSize           &&
            fontFace           == parameter.fontFace           &&
            fontSet.equals(      parameter.fontSet)            &&
            standardFontFamily.equals(parameter.standardFontFamily)&&
            layoutMode         == parameter.layoutMode         &&
            disableLandscapeSyntheticSpread == parameter.disableLandscapeSyntheticSpread       &&
            marginDisplayed    == parameter.marginDisplayed    &&
            defaultPageSide    == parameter.defaultPageSide    &&
            omfPageViewType    == parameter.omfPageViewType    &&
            userStyleSheetLocationReflowable.equals(parameter.userStyleSheetLocationReflowable) &&
            userStyleSheetLocationPrepaginated.equals(parameter.userStyleSheetLocationPrepaginated) &&
            marginTop          == parameter.marginTop          &&
            marginBottom       == parameter.marginBottom       &&
            marginInside       == parameter.marginInside       &&
            marginOutside      == parameter.marginOutside      &&
            headerDisplayed    == parameter.headerDisplayed    &&
            headerTextSize     == parameter.headerTextSize     &&
            playAudioByExternalPlayer == parameter.playAudioByExternalPlayer &&
            playVideoByExternalPlayer == parameter.playVideoByExternalPlayer &&
            nonLinearSpineItemMode == parameter.nonLinearSpineItemMode;
    }

    /**
     * Folds each field that equals compares into the result as (result*7) XOR value, because
     * multiplication binds tighter than XOR and int overflow wraps silently. Width and height use
     * raw bits, which agree with == only because normalize has removed NaN and negative zero. For
     * example, a width of 1.0 starts the result at 0x3F800000.
     */
    @Override
    public int hashCode() {
        int result = Float.floatToRawIntBits(width);
        result = result * 7 ^ Float.floatToRawIntBits(height);
        result = result * 7 ^ Boolean.valueOf(isPortrait).hashCode();
        result = result * 7 ^ textSize;
        result = result * 7 ^ fontFace.hashCode();
        result = result * 7 ^ fontSet.hashCode();
        result = result * 7 ^ standardFontFamily.hashCode();
        result = result * 7 ^ layoutMode.hashCode();
        result = result * 7 ^ Boolean.valueOf(disableLandscapeSyntheticSpread).hashCode();
        result = result * 7 ^ Boolean.valueOf(marginDisplayed).hashCode();
        result = result * 7 ^ defaultPageSide.hashCode();
        // omfPageViewType is null for non-OMF parameters, so in that case it contributes 0 instead
        // of calling hashCode.
        result = result * 7 ^ (omfPageViewType == null ? 0 : omfPageViewType.hashCode());
        result = result * 7 ^ userStyleSheetLocationReflowable.hashCode();
        result = result * 7 ^ userStyleSheetLocationPrepaginated.hashCode();
        result = result * 7 ^ marginTop;
        result = result * 7 ^ marginBottom;
        result = result * 7 ^ marginInside;
        result = result * 7 ^ marginOutside;
        result = result * 7 ^ Boolean.valueOf(headerDisplayed).hashCode();
        result = result * 7 ^ headerTextSize;
        result = result * 7 ^ Boolean.valueOf(playAudioByExternalPlayer).hashCode();
        result = result * 7 ^ Boolean.valueOf(playVideoByExternalPlayer).hashCode();
        result = result * 7 ^ nonLinearSpineItemMode.hashCode();
        return result;
    }

    //===========================================================

    /** デフォルト値
     */
    public static final BookEPUB.FontFace                                DEFAULT_FONT_FACE              = BookEPUB.FontFace.AUTHOR;
    public static final String                                           DEFAULT_FONT_SET               = "ja";
    public static final String                                           DEFAULT_STANDARD_FONT_FAMILY   = "sans-serif";
    public static final int                                              DEFAULT_TEXT_SIZE              = 125;

    // Layoutに関する引数値定数群
    public static final BookEPUB.LayoutMode                              DEFAULT_LAYOUT_MODE            = BookEPUB.LayoutMode.REFLOWABLE;
    public static final boolean                                          DEFAULT_DISABLE_LANDSCAPE_SYNTHETIC_SPREAD = false;
    public static final boolean                                          DEFAULT_MARGIN_DISPLAYED       = true;
    public static final SpreadLayoutSpec.PageSide                        DEFAULT_PAGE_SIDE              = SpreadLayoutSpec.PageSide.DEFAULT;
    /**
     * With this null default, build() keeps the builder's own layout settings rather than the OMF
     * fixed values.
     */
    public static final BookEPUB.OMFPageViewType DEFAULT_OMF_PAGE_VIEW_TYPE          = null;
    public static final BookEPUB.ComicPageViewType DEFAULT_COMIC_PAGE_VIEW_TYPE       = null;
    public static final String                                           DEFAULT_USER_STYLESHEET        = "";
    public static final int                                              DEFAULT_MARGIN_TOP_BOTTOM      = 24;
    public static final int                                              DEFAULT_MARGIN_INSIDE_OUTSIDE  = 10;

    public static final boolean                                          DEFAULT_HEADER_DISPLAYED       = true;
    public static final int                                              DEFAULT_HEADER_TEXT_SIZE       = -1;
    public static final int                                              DEFAULT_MARGIN_HEIGHT  = 24;
    public static final int                                              DEFAULT_MARGIN_WIDTH  = 10;
    public static final boolean                                          DEFAULT_EXTERNAL_MEDIA_PLAYER  = false;
    public static final PageView.ScrollDirection DEFAULT_SCROLL_DIRECTION       = PageView.ScrollDirection.VERTICAL;
    public static final PageView.AnimationType   DEFAULT_ANIMATION_TYPE         = PageView.AnimationType.SCROLL;
    public static final AdvertisementManager DEFAULT_ADVERTISEMENT_MANAGER = null;
    /**
     * Computed once, at class initialization, from the DEFAULT entry of ContentFilePathSuffix.
     */
    public static final String DEFALUT_CONTENT_FILE_PATH_SUFFIX = BookEPUB.ContentFilePathSuffix.DEFAULT.getString();
    public static final AbstractBookEPUB.NonLinearSpineItemMode DEFALUT_NON_LINEAR_SPINE_ITEM_MODE = AbstractBookEPUB.NonLinearSpineItemMode.SHOWN_AS_NORMAL_PAGES;

    /**
     * Scale used by normalize, which keeps values to multiples of 1/256. A power of two keeps the
     * division exact, because dividing by it only changes the float exponent.
     */
    static private final float SHIFT = 1 << 8;  // must be power of 2

    /**
     * Rounds to the nearest 1/256: 100.3 times 256 is 25676.8, which rounds to 25677, giving
     * 100.30078125. Math.round returns an int and maps NaN to 0, so NaN becomes 0.0 and negative
     * zero becomes positive 0.0. Values beyond about 8388608 saturate at the int bounds.
     */
    private float normalize(float value) {
        int fixedPointRepresentation = Math.round(value * SHIFT);
        return fixedPointRepresentation / SHIFT;
    }

    /**
     * Uses the normalized width: portrait returns it as is, and landscape returns twice it, so
     * 400.0 becomes 800.0.
     */
    public float totalWidth() {
        return isPortrait ? width : width * 2.0f;
    }
}
