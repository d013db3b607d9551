/*
 * Holds the settings a renderer is built from and compares them by value. Each constructor funnels
 * into the sixteen-argument one, which rejects a null renderer type, url, font face or user style
 * sheet location, so later code can dereference those four without checks. Only fileLinkInfo stays
 * mutable, and it is the one field the main constructor does not take from its arguments. equals
 * and hashCode read the same set of fields, leaving out fileLinkInfo and contentFilePathSuffix, so
 * two parameters differing only in those count as equal; a new field must be added to both methods
 * or to neither.
 */
package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.guava.base.Objects;

/**
 * Fields and methods that represent the rendering settings of a {@link Renderer}.
 */
public final class RenderingParameter {
    public final RendererType renderer;
    public final String url;
    /** An alternate URL for the content. */
    public final String fallbackUrl;
    public final int width;
    public final int height;
    public final boolean paginated;
    public final int textSize;
    public final BookEPUB.FontFace fontFace;
    public final String fontSet;
    public final String standardFontFamily;
    public final String userStyleSheetLocation;
    public final int headerTextSize;
    public final boolean playAudioByExternalPlayer;
    public final boolean playVideoByExternalPlayer;
    /**
     * Not final, so the overload that accepts it can assign it after delegating; the main
     * constructor always starts it as null.
     */
    public Object fileLinkInfo;
    public final String contentFilePathSuffix;
    public final String fallbackType;

    public RenderingParameter(RendererType renderer, String url, String fallbackUrl,
                              int width, int height, boolean paginated, int textSize, BookEPUB.FontFace fontFace,
                              String fontSet, String standardFontFamily, String userStyleSheetLocation,
                              int headerTextSize, boolean playAudioByExternalPlayer,
                              boolean playVideoByExternalPlayer, String contentFilePathSuffix, String fallbackType) {
        // These four are the fields that equals and hashCode dereference directly; every other
        // reference field is compared null-tolerantly.
        if (renderer == null || url == null || fontFace == null || userStyleSheetLocation == null) {
            throw new NullPointerException();
        }
        this.renderer = renderer;
        this.url = url;
        this.fallbackUrl = fallbackUrl;
        this.width = width;
        this.height = height;
        this.paginated = paginated;
        this.textSize = textSize;
        this.fontFace = fontFace;
        this.fontSet = fontSet;
        this.standardFontFamily = standardFontFamily;
        this.userStyleSheetLocation = userStyleSheetLocation;
        this.headerTextSize = headerTextSize;
        this.playAudioByExternalPlayer = playAudioByExternalPlayer;
        this.playVideoByExternalPlayer = playVideoByExternalPlayer;
        this.fileLinkInfo = null;
        this.contentFilePathSuffix = contentFilePathSuffix;
        this.fallbackType = fallbackType;
    }

    public RenderingParameter(RendererType renderer, String url, String fallbackUrl,
                              int width, int height, boolean paginated, int textSize, BookEPUB.FontFace fontFace,
                              String fontSet, String standardFontFamily, String userStyleSheetLocation,
                              int headerTextSize, boolean playAudioByExternalPlayer,
                              boolean playVideoByExternalPlayer, Object fileLinkInfo, String contentFilePathSuffix,
                              String fallbackType) {
        this(renderer, url, fallbackUrl, width, height, paginated, textSize, fontFace, fontSet, standardFontFamily,
             userStyleSheetLocation, headerTextSize, playAudioByExternalPlayer, playVideoByExternalPlayer,
             contentFilePathSuffix, fallbackType);
        // Overwrites the null the delegated constructor stored.
        this.fileLinkInfo = fileLinkInfo;
    }

    public RenderingParameter(RendererType renderer, String url, String fallbackUrl,
                              int width, int height, boolean paginated, int textSize, BookEPUB.FontFace fontFace,
                              String fontSet, String standardFontFamily, String userStyleSheetLocation,
                              int headerTextSize, boolean playAudioByExternalPlayer,
                              boolean playVideoByExternalPlayer) {
        // Defaults contentFilePathSuffix to an empty string and fallbackType to null, and leaves
        // fileLinkInfo null.
        this(renderer, url, fallbackUrl, width, height, paginated, textSize, fontFace, fontSet, standardFontFamily,
                userStyleSheetLocation, headerTextSize, playAudioByExternalPlayer, playVideoByExternalPlayer, "", null);
    }

    public RenderingParameter(RendererType renderer, String url, String fallbackUrl,
                              Size2D size, boolean paginated, int textSize, BookEPUB.FontFace fontFace,
                              String fontSet, String standardFontFamily, String userStyleSheetLocation, int headerTextSize,
                              boolean playAudioByExternalPlayer, boolean playVideoByExternalPlayer, Object fileLinkInfo,
                              String contentFilePathSuffix, String fallbackType) {
        // Unpacks the size into width and height; a null size fails here with a
        // NullPointerException before the null checks run.
        this(renderer, url, fallbackUrl, size.getWidth(), size.getHeight(), paginated, textSize, fontFace, fontSet,
                standardFontFamily, userStyleSheetLocation, headerTextSize, playAudioByExternalPlayer,
                playVideoByExternalPlayer, fileLinkInfo, contentFilePathSuffix, fallbackType);
    }

    /**
     * Chosen when the argument's static type is RenderingParameter; the Object overload below
     * casts and lands here. Nullable fields go through Objects.equal, while url and
     * userStyleSheetLocation use contentEquals because the constructor guarantees they are
     * non-null.
     */
    public boolean equals(RenderingParameter other) {
        return other != null &&
                renderer == other.renderer &&
                url.contentEquals(other.url) &&
                Objects.equal(fallbackUrl, other.fallbackUrl) &&
                width == other.width &&
                height == other.height &&
                paginated == other.paginated &&
                textSize == other.textSize &&
                fontFace == other.fontFace &&
                Objects.equal(fontSet, other.fontSet) &&
                Objects.equal(standardFontFamily, other.standardFontFamily) &&
                userStyleSheetLocation.contentEquals(other.userStyleSheetLocation) &&
                headerTextSize == other.headerTextSize &&
                playAudioByExternalPlayer == other.playAudioByExternalPlayer &&
                playVideoByExternalPlayer == other.playVideoByExternalPlayer &&
                Objects.equal(fallbackType, other.fallbackType);
    }

    @Override public boolean equals(Object other) {
        return (other instanceof RenderingParameter) && equals((RenderingParameter) other);
    }

    /**
     * Folds each field in by multiplying the running value by 7 and XOR-ing in the field's hash,
     * so the result depends on field order as well as values.
     */
    @Override public int hashCode() {
        // Multiplication binds tighter than XOR, so this is (renderer hash times 7) XOR url hash.
        int result = renderer.hashCode() * 7 ^ url.hashCode();
        result = result * 7;
        // A null fallbackUrl adds nothing after the multiply, matching equals, where two nulls
        // compare equal.
        if (fallbackUrl != null) {
            result = result ^ fallbackUrl.hashCode();
        }
        // Width is shifted into the high bits so swapped dimensions hash differently; for width
        // 1080 and height 1920, 1080 << 16 is 70778880 and XOR with 1920 gives 70780800, since the
        // two values share no set bits.
        result = result * 7 ^ (width << 16 ^ height);
        // Boolean hashes are the fixed values 1231 for true and 1237 for false, so flipping the
        // flag changes the result.
        result = result * 7 ^ Boolean.valueOf(paginated).hashCode();
        result = result * 7 ^ textSize;
        result = result * 7 ^ fontFace.hashCode();
        result = result * 7 ^ (fontSet == null ? 0 : fontSet.hashCode());
        result = result * 7 ^ (standardFontFamily == null ? 0 : standardFontFamily.hashCode());
        result = result * 7 ^ userStyleSheetLocation.hashCode();
        result = result * 7 ^ headerTextSize;
        result = result * 7 ^ Boolean.valueOf(playAudioByExternalPlayer).hashCode();
        result = result * 7 ^ Boolean.valueOf(playVideoByExternalPlayer).hashCode();
        // The multiply runs whether or not fallbackType is null, so a null and a present
        // fallbackType still shift earlier bits the same way.
        result =result * 7;
        if (fallbackType != null) {
            result = result ^ fallbackType.hashCode();
        }
        return result;
    }

    public enum RendererType {
        WEBVIEW,
        PDF,
        COMIC,
        ADVERTISEMENT,
        PACKED_PDF,
        JPEG
    }
}
