/*
 * Translates the reader's link and position strings: it normalizes Android Uris, strips the
 * leading "#" from EPUB CFI fragments, and parses "char-index(...)", "spine-index:N" and
 * "-page-rate-" forms into MarsView containers or page numbers. All methods are static, and the
 * container and page-number parsers return null or -1 on input they cannot parse.
 */
package com.talbeza.bookreader;

import android.net.Uri;

import java.net.URI;
import java.net.URISyntaxException;

import jp.welvimex.android.mars.core.MarsView;

class UriUtils {
    private static final String ACS_POSITION_MARK = "-acs-position-";
    private static final String PAGE_RATE_MARK = "-page-rate-";

    private static final String CHAR_INDEX_PREFIX = "char-index(";
    private static final String EPUB_CFI_PREFIX = "epubcfi(";
    private static final String SPINE_INDEX_PREFIX = "spine-index:";
    private static final String FRAGMENT_SUFFIX = ")";


    private UriUtils() {
    }

    /**
     * A "#epubcfi(" reference loses only its "#". Otherwise the normalized uri is kept whole when
     * it has no fragment or an ACS-position or page-rate fragment, and cut to its path for any
     * other fragment; an unparsable uri gives null.
     */
    static String convertMarsReference(Uri uri) {
        if (uri == null) {
            return null;
        }
        String uriAsString = uri.toString();
        if (uriAsString.startsWith("#" + EPUB_CFI_PREFIX)) {
            return uriAsString.substring(1);
        }

        Uri normedUri = normalizeUri(uri);
        if (normedUri == null) {
            return null;
        }
        String fragment = uri.getFragment();
        if (fragment == null
                || fragment.startsWith(ACS_POSITION_MARK)
                || fragment.startsWith(PAGE_RATE_MARK)) {
            return normedUri.toString();
        }
        return normedUri.getPath();
    }

    /**
     * Unlike convertMarsReference, this does not normalize, and it decodes percent-escapes across
     * the whole string.
     */
    static String convertCgvUri(Uri uri) {
        String uriAsString = uri.toString();
        if (uriAsString.startsWith("#" + EPUB_CFI_PREFIX)) {
            return uriAsString.substring(1);
        }
        return Uri.decode(uriAsString);
    }

    static MarsView.CharIndexContainer convertToCharIndexContainer(String str) {
        if (!isCharIndex(str)) {
            return null;
        }

        // The number packs the spine index in the high 32 bits and the character index in the low
        // 32: "char-index(4294967301)" gives spine 1, char 5. A low half with its top bit set
        // casts to a negative int and is rejected.
        String num = str.substring(CHAR_INDEX_PREFIX.length(), str.length() - FRAGMENT_SUFFIX.length());
        try {
            long val = Long.parseLong(num);
            int spineIndex = (int) (val >> 32);
            int charIndex = (int) (val & 0xffffffffL);

            if (spineIndex >= 0 && charIndex >= 0) {
                return new MarsView.CharIndexContainer(spineIndex, charIndex);
            }
        } catch (NumberFormatException e) {
            // FALLTHROUGH
        }

        return null;
    }

    static MarsView.CharIndexContainer convertToCharIndexContainerFromSpineIndex(String str) {
        int pageNumber = convertToPageNumberFromSpineIndex(str);
        if (pageNumber < 1) {
            return null;
        }

        // Spine-index numbers are 1-based, so "spine-index:3" gives spine index 2 at character 0.
        return new MarsView.CharIndexContainer(pageNumber - 1, 0);
    }

    static MarsView.RateInItemContainer convertToRateInItemContainer(String str) {
        int index = str.indexOf("#" + PAGE_RATE_MARK);
        // Besides a missing marker, this rejects a string with nothing before the marker.
        if (index < 1) {
            return null;
        }

        String itemReference = str.substring(0, index);
        // Skips the "#" and the marker: "item.xhtml#-page-rate-0.5" gives reference "item.xhtml"
        // and rate 0.5; only rates in [0, 1) are accepted.
        String rate = str.substring(index + PAGE_RATE_MARK.length() + 1);

        try {
            float pageRate = Float.parseFloat(rate);
            if (pageRate < 0.0f || pageRate >= 1.0f) {
                return null;
            }
            return new MarsView.RateInItemContainer(itemReference, pageRate);
        } catch (NumberFormatException e) {
            // FALLTHROUGH
        }

        return null;
    }

    static int convertToPageNumberFromSpineIndex(String str) {
        if (!isSpineIndex(str)) {
            return -1;
        }

        int pageNumber;
        try {
            pageNumber = Integer.parseInt(str.substring(SPINE_INDEX_PREFIX.length()));
        } catch (NumberFormatException e) {
            return -1;
        }

        // Zero and negative numbers are reported as -1, like unparsable ones.
        return (pageNumber > 0) ? pageNumber : -1;
    }

    static Uri normalizeUri(Uri relative) {
        if (relative == null) {
            return null;
        }

        URI normedUri;
        try {
            normedUri = new URI(relative.toString()).normalize();
        } catch (URISyntaxException e) {
            // 不正なURIの場合
            return null;
        }

        // toASCIIString percent-encodes non-ASCII characters before the result is parsed back into
        // an Android Uri.
        return Uri.parse(normedUri.toASCIIString());
    }

    static boolean isAcsPosition(String str) {
        // Matches the marker after a "#" anywhere in the string, not only at its start.
        return str.contains("#" + ACS_POSITION_MARK);
    }

    static boolean isCharIndex(String str) {
        return str.startsWith(CHAR_INDEX_PREFIX) && str.endsWith(FRAGMENT_SUFFIX);
    }

    static boolean isPageRate(String str) {
        return str.contains("#" + PAGE_RATE_MARK);
    }

    static boolean isSpineIndex(String str) {
        return str.startsWith(SPINE_INDEX_PREFIX);
    }
}
