/*
 * Converts a cache of rendering results and a cache of page sides to a compact JSON string and
 * back. The encode path walks both iterables from Cache and turns each key/value pair into a JSON
 * object. It stores URLs in relative form through the URI converter and leaves out most fields
 * that equal their default. The decode path parses the string, accepts it only when its version is
 * 2 or more, rebuilds each entry using the same defaults, and adds it to the target cache. A bad
 * entry is dropped on its own, on either side, without failing the rest.
 */
package com.talbeza.android.nfbookreader.epub;

import android.graphics.Rect;

import com.talbeza.android.nfbookreader.rendering.LogicalPageSide;
import com.talbeza.android.nflifebrowser.webkit.WebView;
import com.talbeza.util.epub.SpreadLayoutSpec;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class to encode/decode an {@link Cache} instance to/from a JSON string.
 */
final class CacheEncoder {
    /**
     * Written into every encoded string. Decode accepts any version of 2 or more, so raising this
     * number does not by itself reject data written with an older value.
     */
    private static final int DEFAULT_CACHE_VERSION = 2;

    private static final String KEY_NAME_CACHE_VERSION = "version";

    /**
     * The document path and its fallback path are stored as produced by uriConverter.relativize.
     * Decode turns them back into absolute strings with uriConverter.absolutize.
     */
    private static final String KEY_NAME_PATH = "path";
    private static final String KEY_NAME_FALLBACK_PATH = "fbpath";

    /**
     * Short key names shared by rendering entries and page-side entries. Each value is written
     * only when it differs from the matching DEFAULT_ constant below. Width and height are the
     * exceptions: they are always written, because decode rejects an entry without them.
     */
    private static final String KEY_NAME_WIDTH = "w";
    private static final String KEY_NAME_HEIGHT = "h";
    private static final String KEY_NAME_FONT_SIZE = "fs";
    private static final String KEY_NAME_HEADER_TEXT_SIZE = "hts";
    private static final String KEY_NAME_FONT_FACE = "ff";
    private static final String KEY_NAME_FONT_SET = "fset";
    private static final String KEY_NAME_STANDARD_FONT_FAMILY = "stdff";
    private static final String KEY_NAME_WRITING_MODE = "wm";
    private static final String KEY_NAME_PAGINATION_TYPE = "pt";

    /**
     * The renderer key is never written for WEBVIEW. An absent key reads back as WEBVIEW through
     * toRendererType.
     */
    private static final String KEY_NAME_RENDERER_TYPE = "rt";
    private static final String VALUE_NAME_WEBVIEW = "webview";
    private static final String VALUE_NAME_PDF = "pdf";
    private static final String VALUE_NAME_JPEG = "jpeg";
    private static final String VALUE_NAME_COMIC = "comic";
    private static final String VALUE_NAME_ADVERTISEMENT = "advertisement";

    /**
     * rendercache and pagetypecache name the two top-level arrays. info holds the encoded
     * RenderingSummary of a rendering entry.
     */
    private static final String KEY_NAME_INFO = "info";
    private static final String KEY_NAME_RENDER_CACHE = "rendercache";
    private static final String KEY_NAME_PAGE_TYPE_CACHE = "pagetypecache";
    private static final String KEY_NAME_BACKGROUND_COLOR = "bg";
    private static final String KEY_NAME_DOCUMENT_RECT = "dr";

    /**
     * Side keys of the document rectangle. A side equal to 0 is omitted, so an all-zero rectangle
     * encodes as an empty object.
     */
    private static final String KEY_NAME_LEFT = "l";
    private static final String KEY_NAME_TOP = "t";
    private static final String KEY_NAME_RIGHT = "r";
    private static final String KEY_NAME_BOTTOM = "b";
    private static final int DEFAULT_LEFT = 0;
    private static final int DEFAULT_TOP = 0;
    private static final int DEFAULT_RIGHT = 0;
    private static final int DEFAULT_BOTTOM = 0;
    /**
     * Defaults that encode omits and decode substitutes. Changing one alters how previously
     * written strings that lack the key are read back.
     */
    private static final BookEPUB.FontFace DEFAULT_FONT_FACE = BookEPUB.FontFace.AUTHOR;
    private static final PaginationType DEFAULT_PAGINATION_TYPE =
            PaginationType.NONE;
    private static final RenderingParameter.RendererType DEFAULT_RENDERER_TYPE =
            RenderingParameter.RendererType.WEBVIEW;
    /**
     * Viewport keys reuse w and h for width and height. The remaining spellings are read back by
     * toViewport exactly as written here.
     */
    private static final String KEY_NAME_VIEWPORT = "vp";
    private static final String KEY_NAME_INITIAL_SCALE = "initialScale";
    private static final String KEY_NAME_MINIMUM_SCALE = "mininumScale";
    private static final String KEY_NAME_MAXIMUM_SCALE = "maxinumScale";
    private static final String KEY_NAME_USER_SCALABLE = "userScalable";
    private static final String KEY_NAME_DENSITY_DPI = "densityDpi";

    /**
     * Stored values for the three layout modes. REFLOWABLE is the default and is not written.
     */
    private static final String KEY_NAME_LAYOUT_MODE = "lm";
    private static final String VALUE_NAME_REFLOWABLE = "reflow";
    private static final String VALUE_NAME_PREPAGINATED_ADJOINED = "prep-adj";
    private static final String VALUE_NAME_PREPAGINATED_SEPARATE = "prep-sep";
    private static final BookEPUB.LayoutMode DEFAULT_LAYOUT_MODE =
            BookEPUB.LayoutMode.REFLOWABLE;

    private static final String KEY_NAME_OMF = "omf";
    /**
     * With a null default, the omf key is written only when a page view type is set. On decode, an
     * absent key gives null again.
     */
    private static final BookEPUB.OMFPageViewType DEFAULT_OMF = null;

    /**
     * Values inside the pts array. The string s also serves as VALUE_NAME_SINGLE, but that causes
     * no mix-up, because each string is only compared against the value of its own key.
     */
    private static final String KEY_NAME_PAGE_TYPES = "pts";
    private static final String VALUE_NAME_FORWARD = "f";
    private static final String VALUE_NAME_BACKWARD = "b";
    private static final String VALUE_NAME_SPREAD = "s";

    /**
     * Rendering entries write css. Page-side entries write css-refl and css-prep, although
     * page-side decode checks css first.
     */
    private static final String KEY_NAME_USERSTYLESHEET = "css";
    private static final String KEY_NAME_USERSTYLESHEET_REFLOWABLE = "css-refl";
    private static final String KEY_NAME_USERSTYLESHEET_PREPAGINATED = "css-prep";
    /**
     * The empty location means no user style sheet, and it is never written.
     */
    private static final String DEFAULT_USERSTYLESHEET_LOCATION = "";

    /**
     * Values for the default page side and the OMF view type. d, l and r are reused across keys,
     * but each is read only under the key it was written with.
     */
    private static final String VALUE_NAME_DEFAULT = "d";
    private static final String VALUE_NAME_LEFT = "l";
    private static final String VALUE_NAME_RIGHT = "r";
    private static final String VALUE_NAME_CENTER = "c";
    private static final String VALUE_NAME_SINGLE = "s";
    private static final String VALUE_NAME_DOUBLE = "d";

    private static final String VALUE_NAME_SANS_SERIF = "sans";
    private static final String VALUE_NAME_SERIF = "serif";
    private static final String VALUE_NAME_AUTHOR = "author";
    
    private static final String VALUE_NAME_NONE = "none";
    private static final String VALUE_NAME_TOP_TO_BOTTOM = "ttb";
    private static final String VALUE_NAME_RIGHT_TO_LEFT = "rtl";

    /**
     * Only vertical writing is ever written. An absent wm key therefore decodes as horizontal.
     */
    private static final String VALUE_NAME_HORIZONTAL = "horiz";
    private static final String VALUE_NAME_VERTICAL_RL = "vert-rl";
    private static final boolean DEFAULT_IS_HORIZONTAL = true;

    /**
     * In a Java int, 0xffffffff is -1. A white background is omitted, and a missing bg decodes to
     * this same value.
     */
    private static final int DEFAULT_BACKGROUND_COLOR = 0xffffffff; // = white

    /**
     * Viewport fields equal to these values are left out when encoding and filled back in when
     * decoding. A viewport with every field at its default encodes as an empty object.
     */
    private static final int DEFAULT_VIEWPORT_WIDTH = -1;
    private static final int DEFAULT_VIEWPORT_HEIGHT = -1;
    private static final float DEFAULT_VIEWPORT_DENSITY_DPI = -1;
    private static final float DEFAULT_VIEWPORT_INITIAL_SCALE = 0;
    private static final float DEFAULT_VIEWPORT_MINIMUM_SCALE = 0;
    private static final float DEFAULT_VIEWPORT_MAXIMUM_SCALE = 0;
    private static final boolean DEFAULT_VIEWPORT_USER_SCALABLE = true;
    /**
     * decode uses the literals 100, ja and sans-serif as its fallbacks. These must keep matching
     * the constants, or an omitted value would come back different.
     */
    private static final int DEFAULT_FONT_SIZE = 100;
    private static final String DEFAULT_FONT_SET = "ja";
    private static final String DEFAULT_STANDARD_FONT_FAMILY = "sans-serif";
    /**
     * A header text size of -1 is omitted, and a missing key decodes to -1.
     */
    private static final int DEFAULT_HEADER_TEXT_SIZE = -1;
    private static final boolean DEFAULT_EXTERNAL_MEDIA_PLAYER = false;

    /**
     * Player flags are written only when true.
     */
    private static final String KEY_NAME_VIDEO_EXTERNAL_MEDIA_PLAYER = "emp-video";
    private static final String KEY_NAME_AUDIO_EXTERNAL_MEDIA_PLAYER = "emp-audio";

    /**
     * Page-side entries always write this key, whatever its value. When the key is missing on
     * decode, the public default 1 is used, which maps to SHOWN_AS_NORMAL_PAGES.
     */
    private static final String KEY_NAME_NON_LINEAR_SPINE_ITEM_MODE = "nl";
    private static final String VALUE_NAME_NON_LINEAR_SPINE_ITEM_MODE_HIDDEN = "0";
    private static final String VALUE_NAME_NON_LINEAR_SPINE_ITEM_MODE_SHOWN_AS_NORMAL_PAGES = "1";
    public static final String DEFAULT_NON_LINEAR_SPINE_ITEM_MODE =
            VALUE_NAME_NON_LINEAR_SPINE_ITEM_MODE_SHOWN_AS_NORMAL_PAGES;

    /**
     * Written only when true. A missing key reads as false.
     */
    private static final String KEY_NAME_DISABLE_LANDSCAPE_SYNTHETIC_SPREAD = "dlss";
    private static final boolean DEFAULT_DISABLE_LANDSCAPE_SYNTHETIC_SPREAD = false;

    private static final String KEY_NAME_MARGIN_DISPLAYED = "md";
    private static final boolean DEFAULT_MARGIN_DISPLAYED = true;

    /**
     * mh and mw hold one shared vertical and one shared horizontal margin, and they are only read.
     * Encode writes mt, mb, mo and mi per side when they differ from 30 for top and bottom or 10
     * for outside and inside.
     */
    private static final String KEY_NAME_MARGIN_HEIGHT = "mh";
    private static final String KEY_NAME_MARGIN_WIDTH = "mw";
    private static final String KEY_NAME_MARGIN_TOP = "mt";
    private static final String KEY_NAME_MARGIN_BOTTOM = "mb";
    private static final String KEY_NAME_MARGIN_OUTSIDE = "mo";
    private static final String KEY_NAME_MARGIN_INSIDE = "mi";
    private static final int DEFAULT_MARGIN_TOP_BOTTOM = 30;
    private static final int DEFAULT_MARGIN_INSIDE_OUTSIDE = 10;

    private static final String KEY_NAME_HEADER_DISPLAYED = "hd";
    private static final boolean DEFAULT_HEADER_DISPLAYED = true;

    /**
     * Orientation has no default. Encode always writes it, and decode drops any page-side entry
     * whose value is neither port nor land.
     */
    private static final String KEY_NAME_DEVICE_ORIENTATION = "do";
    private static final String VALUE_NAME_PORTRAIT = "port";
    private static final String VALUE_NAME_LANDSCAPE = "land";

    /**
     * Default page side. It is not written when DEFAULT, and an empty value decodes back to
     * DEFAULT.
     */
    private static final String KEY_NAME_DEFAULT_PAGE_SIDE = "dps";
    private static final SpreadLayoutSpec.PageSide DEFAULT_PAGE_SIDE = SpreadLayoutSpec.PageSide.DEFAULT;

    private static final BookEPUB.ComicPageViewType DEFAULT_COMIC_VIE_TYPE = null;

    /**
     * Used in both directions: relativize on encode and absolutize on decode. A null result drops
     * the whole entry, or only the fallback path when it is the fallback that fails.
     */
    private final OCFContentProvider.URIConverter uriConverter;

    public CacheEncoder(OCFContentProvider.URIConverter uriConverter) {
        this.uriConverter = uriConverter;
    }

    /**
     * Builds the whole JSON tree, then serializes it. A JSONException becomes an Error. An unknown
     * enum value raises Error from the toStringValue methods. A malformed URL makes URI.create
     * throw IllegalArgumentException. None of these are caught, so the caller gets either a string
     * or an unchecked failure.
     */
    public String encode(Cache cache) {
        try {
            return toJSJsonObject(cache).toString();
        } catch (JSONException e) {
            throw new Error(e); // shouldn't happen
        }
    }

    /**
     * The version is put first, then both arrays. Either array may be empty when the cache is
     * empty or every entry was skipped.
     */
    private JSONObject toJSJsonObject(Cache cache) throws JSONException {
        JSONObject jsonCache = new JSONObject();
        jsonCache.put(KEY_NAME_CACHE_VERSION, DEFAULT_CACHE_VERSION);
        jsonCache.put(KEY_NAME_RENDER_CACHE, renderingCacheToJSONArray(
                cache.renderingCache()));
        jsonCache.put(KEY_NAME_PAGE_TYPE_CACHE, pageSideCacheToJSONArray(
                cache.pageSideCache()));
        return jsonCache;
    }

    /**
     * An entry whose URL cannot be relativized comes back as null and is left out, so the array
     * can be shorter than the cache.
     */
    private JSONArray renderingCacheToJSONArray(
            Iterable<Map.Entry<RenderingParameter, Renderer.RenderingSummary>> renderingCache)
            throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (Map.Entry<RenderingParameter, Renderer.RenderingSummary> cacheEntry : renderingCache) {
            JSONObject jsonCacheEntry = renderingCacheEntryToJSONObject(cacheEntry);
            if (jsonCacheEntry != null) {
                jsonArray.put(jsonCacheEntry);
            }
        }
        return jsonArray;
    }

    private JSONObject renderingCacheEntryToJSONObject(
            Map.Entry<RenderingParameter, Renderer.RenderingSummary> cacheEntry)
            throws JSONException {
        RenderingParameter key = cacheEntry.getKey();
        Renderer.RenderingSummary value = cacheEntry.getValue();

        // The main URL is relativized before anything else is built, so an entry that cannot be
        // saved costs no further work.
        String relPath = toRelativePath(key.url);
        if (relPath == null) {
            // The URL cannot be made relative, so this entry is not saved.
            return null;
        }

        JSONObject jsonCacheEntry = new JSONObject();

        // Leaving out WEBVIEW keeps the most common case short, and decode restores it from the
        // absent key.
        if (key.renderer != DEFAULT_RENDERER_TYPE) {
            jsonCacheEntry.put(KEY_NAME_RENDERER_TYPE, toStringValue(key.renderer));
        }
        jsonCacheEntry.put(KEY_NAME_PATH, relPath);
        // A fallback URL that cannot be relativized is left out while the entry itself is kept. On
        // decode, the fallback then reads as null.
        if (key.fallbackUrl != null) {
            String fallbackRelPath = toRelativePath(key.fallbackUrl);
            if (fallbackRelPath != null) {
                jsonCacheEntry.put(KEY_NAME_FALLBACK_PATH, fallbackRelPath);
            }
        }
        jsonCacheEntry.put(KEY_NAME_WIDTH, key.width);
        jsonCacheEntry.put(KEY_NAME_HEIGHT, key.height);
        // Example: a text size of 100 is omitted, while 120 is stored as fs 120. Decode falls back
        // to 100 when the key is missing.
        if (key.textSize != DEFAULT_FONT_SIZE) {
            jsonCacheEntry.put(KEY_NAME_FONT_SIZE, key.textSize);
        }
        if (key.fontFace != DEFAULT_FONT_FACE) {
            jsonCacheEntry.put(KEY_NAME_FONT_FACE, toStringValue(key.fontFace));
        }
        // equals is called on fontSet and standardFontFamily, so both must be non-null in every
        // key passed in.
        if (!key.fontSet.equals(DEFAULT_FONT_SET)) {
            jsonCacheEntry.put(KEY_NAME_FONT_SET, key.fontSet);
        }
        if (!key.standardFontFamily.equals(DEFAULT_STANDARD_FONT_FAMILY)) {
            jsonCacheEntry.put(KEY_NAME_STANDARD_FONT_FAMILY, key.standardFontFamily);
        }
        // On decode this value is never stored directly. It only sets the horizontal flag that
        // goes into the key and into toRenderingSummary: false for none, true for ttb or rtl.
        if (value.paginationType != DEFAULT_PAGINATION_TYPE) {
            jsonCacheEntry.put(KEY_NAME_PAGINATION_TYPE,
                    toStringValue(value.paginationType));
        }
        // Always written, because decode drops a rendering entry that has no info object.
        jsonCacheEntry.put(KEY_NAME_INFO, toJSONObject(value));
        // contentEquals needs a non-null location. The empty location means none and is not
        // written.
        if (!key.userStyleSheetLocation.contentEquals(
                DEFAULT_USERSTYLESHEET_LOCATION)) {
            jsonCacheEntry.put(KEY_NAME_USERSTYLESHEET, key.userStyleSheetLocation);
        }
        if (key.headerTextSize != DEFAULT_HEADER_TEXT_SIZE) {
            jsonCacheEntry.put(KEY_NAME_HEADER_TEXT_SIZE,
                    key.headerTextSize);
        }
        // Each flag is written only when true, and decode falls back to false.
        if (key.playAudioByExternalPlayer != DEFAULT_EXTERNAL_MEDIA_PLAYER) {
            jsonCacheEntry.put(KEY_NAME_AUDIO_EXTERNAL_MEDIA_PLAYER,
                    key.playAudioByExternalPlayer);
        }
        if (key.playVideoByExternalPlayer != DEFAULT_EXTERNAL_MEDIA_PLAYER) {
            jsonCacheEntry.put(KEY_NAME_VIDEO_EXTERNAL_MEDIA_PLAYER,
                    key.playVideoByExternalPlayer);
        }

        return jsonCacheEntry;
    }

    /**
     * URI.create throws IllegalArgumentException on a malformed string, and nothing here catches
     * it. When the converter returns null, this method returns null and the caller decides what to
     * skip.
     */
    private String toRelativePath(String url) {
        URI absURI = URI.create(url);
        URI relURI = uriConverter.relativize(absURI);
        if (relURI == null) return null;
        return relURI.toString();
    }

    /**
     * PDF and PACKED_PDF share the string pdf, which toRendererType reads back as PDF. A type that
     * is not listed throws Error, and encode does not catch it.
     */
    private Object toStringValue(RenderingParameter.RendererType renderer) {
        switch (renderer) {
        case WEBVIEW:
            return VALUE_NAME_WEBVIEW;
        case PDF:
        case PACKED_PDF:
            return VALUE_NAME_PDF;
        case JPEG:
            return VALUE_NAME_JPEG;
        case COMIC:
            return VALUE_NAME_COMIC;
        case ADVERTISEMENT:
            return VALUE_NAME_ADVERTISEMENT;
        default:
            throw new Error();
        }
    }

    /**
     * Same strings that toFontFace recognizes. An unlisted face throws Error.
     */
    private String toStringValue(BookEPUB.FontFace fontFace) {
        switch (fontFace) {
        case AUTHOR:
            return VALUE_NAME_AUTHOR;
        case SANS_SERIF:
            return VALUE_NAME_SANS_SERIF;
        case SERIF:
            return VALUE_NAME_SERIF;
        default:
            throw new Error();
        }
    }

    /**
     * Same strings that toPaginationType recognizes. An unlisted type throws Error.
     */
    private String toStringValue(PaginationType paginationType) {
        switch (paginationType) {
        case NONE:
            return VALUE_NAME_NONE;
        case TOP_TO_BOTTOM:
            return VALUE_NAME_TOP_TO_BOTTOM;
        case RIGHT_TO_LEFT:
            return VALUE_NAME_RIGHT_TO_LEFT;
        default:
            throw new Error();
        }
    }

    /**
     * wm is written only for vertical writing. The document rect is always written, even as an
     * empty object, because toRenderingSummary returns null without it. The viewport is written
     * only when it is non-null.
     */
    private JSONObject toJSONObject(Renderer.RenderingSummary value) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        if (!value.isHorizontal) {  // default=horizontal
            jsonObject.put(KEY_NAME_WRITING_MODE,
                    value.isHorizontal ? VALUE_NAME_HORIZONTAL : VALUE_NAME_VERTICAL_RL);
        }
        if (value.backgroundColor != DEFAULT_BACKGROUND_COLOR) {
            jsonObject.put(KEY_NAME_BACKGROUND_COLOR, value.backgroundColor);
        }
        jsonObject.put(KEY_NAME_DOCUMENT_RECT, toJSONObject(value.documentRect));
        if (value.viewportData != null) {
            jsonObject.put(KEY_NAME_VIEWPORT, toJSONObject(value.viewportData));
        }
        return jsonObject;
    }

    /**
     * Example: Rect(0, 0, 800, 1200) encodes as {"r":800,"b":1200}, and toRect fills the missing
     * left and top back in with 0.
     */
    private JSONObject toJSONObject(Rect documentRect) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        if (documentRect.left != DEFAULT_LEFT) {
            jsonObject.put(KEY_NAME_LEFT, documentRect.left);
        }
        if (documentRect.top != DEFAULT_TOP) {
            jsonObject.put(KEY_NAME_TOP, documentRect.top);
        }
        if (documentRect.right != DEFAULT_RIGHT) {
            jsonObject.put(KEY_NAME_RIGHT, documentRect.right);
        }
        if (documentRect.bottom != DEFAULT_BOTTOM) {
            jsonObject.put(KEY_NAME_BOTTOM, documentRect.bottom);
        }
        return jsonObject;
    }

    /**
     * Example: width 360, height -1, initialScale 1.5 and all else at defaults gives
     * {"w":360,"initialScale":1.5}. Float fields are compared exactly against their defaults.
     */
    private JSONObject toJSONObject(WebView.ViewportData value) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        if (value.width != DEFAULT_VIEWPORT_WIDTH) {
            jsonObject.put(KEY_NAME_WIDTH, value.width);
        }
        if (value.height != DEFAULT_VIEWPORT_HEIGHT) {
            jsonObject.put(KEY_NAME_HEIGHT, value.height);
        }
        if (value.initialScale != DEFAULT_VIEWPORT_INITIAL_SCALE) {
            jsonObject.put(KEY_NAME_INITIAL_SCALE, value.initialScale);
        }
        if (value.minimumScale != DEFAULT_VIEWPORT_MINIMUM_SCALE) {
            jsonObject.put(KEY_NAME_MINIMUM_SCALE, value.minimumScale);
        }
        if (value.maximumScale != DEFAULT_VIEWPORT_MAXIMUM_SCALE) {
            jsonObject.put(KEY_NAME_MAXIMUM_SCALE, value.maximumScale);
        }
        if (value.userScalable != DEFAULT_VIEWPORT_USER_SCALABLE) {
            jsonObject.put(KEY_NAME_USER_SCALABLE, value.userScalable);
        }
        if (value.densityDpi != DEFAULT_VIEWPORT_DENSITY_DPI) {
            jsonObject.put(KEY_NAME_DENSITY_DPI, value.densityDpi);
        }
        return jsonObject;
    }

    /**
     * Portrait keys return null from the entry converter and are left out of the array.
     */
    private JSONArray pageSideCacheToJSONArray(
            Iterable<Map.Entry<PaginationParameter, LogicalPageSide[]>> pageSideCache)
            throws JSONException {
        JSONArray arrayCache = new JSONArray();
        for (Map.Entry<PaginationParameter, LogicalPageSide[]> cacheEntry : pageSideCache) {
            JSONObject jsonObjectCacheEntry = pageSideCacheEntryToJSONObject(cacheEntry);
            if (jsonObjectCacheEntry != null) {
                arrayCache.put(jsonObjectCacheEntry);
            }
        }
        return arrayCache;
    }

    private JSONObject pageSideCacheEntryToJSONObject(
            Map.Entry<PaginationParameter, LogicalPageSide[]> cacheEntry) throws JSONException {
        PaginationParameter key = cacheEntry.getKey();

        // The check comes first, so nothing is built for an entry that will not be saved.
        if (key.isPortrait) {
            // Portrait entries are not saved.
            return null;
        }
        LogicalPageSide[] value = cacheEntry.getValue();
        JSONObject jsonCacheEntry = new JSONObject();
        jsonCacheEntry.put(KEY_NAME_WIDTH, key.width);
        jsonCacheEntry.put(KEY_NAME_HEIGHT, key.height);

        // Only landscape keys reach this point, so land is what gets written. Decode needs the
        // key, because a missing orientation drops the entry.
        if (key.isPortrait) {
            jsonCacheEntry.put(KEY_NAME_DEVICE_ORIENTATION, VALUE_NAME_PORTRAIT);
        } else {
            jsonCacheEntry.put(KEY_NAME_DEVICE_ORIENTATION, VALUE_NAME_LANDSCAPE);
        }

        if (key.textSize != DEFAULT_FONT_SIZE) {
            jsonCacheEntry.put(KEY_NAME_FONT_SIZE, key.textSize);
        }
        if (key.fontFace != DEFAULT_FONT_FACE) {
            jsonCacheEntry.put(KEY_NAME_FONT_FACE, toStringValue(key.fontFace));
        }
        if (!key.fontSet.equals(DEFAULT_FONT_SET)) {
            jsonCacheEntry.put(KEY_NAME_FONT_SET, key.fontSet);
        }
        if (!key.standardFontFamily.equals(DEFAULT_STANDARD_FONT_FAMILY)) {
            jsonCacheEntry.put(KEY_NAME_STANDARD_FONT_FAMILY, key.standardFontFamily);
        }
        // Only the two prepaginated modes are written. An empty value reads back as REFLOWABLE.
        if (key.layoutMode != DEFAULT_LAYOUT_MODE) {
            jsonCacheEntry.put(KEY_NAME_LAYOUT_MODE, toStringValue(key.layoutMode));
        }
        // Written only when true.
        if (key.disableLandscapeSyntheticSpread != DEFAULT_DISABLE_LANDSCAPE_SYNTHETIC_SPREAD) {
            jsonCacheEntry.put(
                    KEY_NAME_DISABLE_LANDSCAPE_SYNTHETIC_SPREAD, key.disableLandscapeSyntheticSpread);
        }

        // marginDisplayed and headerDisplayed are written only when false, their defaults being
        // true.
        if (key.marginDisplayed != DEFAULT_MARGIN_DISPLAYED) {
            jsonCacheEntry.put(KEY_NAME_MARGIN_DISPLAYED, key.marginDisplayed);
        }

        if (key.headerDisplayed != DEFAULT_HEADER_DISPLAYED) {
            jsonCacheEntry.put(KEY_NAME_HEADER_DISPLAYED, key.headerDisplayed);
        }

        // Written only for LEFT, RIGHT or CENTER.
        if (key.defaultPageSide != DEFAULT_PAGE_SIDE) {
            jsonCacheEntry.put(KEY_NAME_DEFAULT_PAGE_SIDE, toStringValue(key.defaultPageSide));
        }

        // Only the synthetic-spread half is stored, as d or s. Decode rebuilds the full type with
        // valueOf from that half together with the entry's own orientation.
        if (key.omfPageViewType != DEFAULT_OMF) {
            jsonCacheEntry.put(KEY_NAME_OMF, toJSONValue(key.omfPageViewType));
        }
        // Always written, because decode drops a page-side entry without a pts array.
        jsonCacheEntry.put(KEY_NAME_PAGE_TYPES, toJSONArray(value));

        // Both locations must be non-null. Each is written under its own key only when it is not
        // empty.
        if (!key.userStyleSheetLocationReflowable.contentEquals(
                DEFAULT_USERSTYLESHEET_LOCATION)) {
            jsonCacheEntry.put(
                    KEY_NAME_USERSTYLESHEET_REFLOWABLE, key.userStyleSheetLocationReflowable);
        }

        if (!key.userStyleSheetLocationPrepaginated.contentEquals(
                DEFAULT_USERSTYLESHEET_LOCATION)) {
            jsonCacheEntry.put(
                    KEY_NAME_USERSTYLESHEET_PREPAGINATED, key.userStyleSheetLocationPrepaginated);
        }

        // Per-side margins are written only when they differ from 30 for top and bottom or from 10
        // for outside and inside. Decode then reads them when no shared mh or mw value overrides
        // them.
        if (key.marginTop != DEFAULT_MARGIN_TOP_BOTTOM) {
            jsonCacheEntry.put(KEY_NAME_MARGIN_TOP, key.marginTop);
        }

        if (key.marginBottom != DEFAULT_MARGIN_TOP_BOTTOM) {
            jsonCacheEntry.put(KEY_NAME_MARGIN_BOTTOM, key.marginBottom);
        }

        if (key.marginOutside != DEFAULT_MARGIN_INSIDE_OUTSIDE) {
            jsonCacheEntry.put(KEY_NAME_MARGIN_OUTSIDE, key.marginOutside);
        }

        if (key.marginInside != DEFAULT_MARGIN_INSIDE_OUTSIDE) {
            jsonCacheEntry.put(KEY_NAME_MARGIN_INSIDE, key.marginInside);
        }


        if (key.headerTextSize != DEFAULT_HEADER_TEXT_SIZE) {
            jsonCacheEntry.put(KEY_NAME_HEADER_TEXT_SIZE,
                    key.headerTextSize);
        }
        if (key.playAudioByExternalPlayer != DEFAULT_EXTERNAL_MEDIA_PLAYER) {
            jsonCacheEntry.put(KEY_NAME_AUDIO_EXTERNAL_MEDIA_PLAYER,
                    key.playAudioByExternalPlayer);
        }
        if (key.playVideoByExternalPlayer != DEFAULT_EXTERNAL_MEDIA_PLAYER) {
            jsonCacheEntry.put(KEY_NAME_VIDEO_EXTERNAL_MEDIA_PLAYER,
                    key.playVideoByExternalPlayer);
        }

        // Written for every entry, with no comparison to a default. A null mode would make the
        // switch in toStringValue throw.
        jsonCacheEntry.put(KEY_NAME_NON_LINEAR_SPINE_ITEM_MODE,
                toStringValue(key.nonLinearSpineItemMode));

        return jsonCacheEntry;
    }

    /**
     * Inverse of toLayoutMode. An unlisted mode throws Error.
     */
    private String toStringValue(BookEPUB.LayoutMode layoutMode) {
        switch (layoutMode) {
        case REFLOWABLE:
            return VALUE_NAME_REFLOWABLE;
        case PREPAGINATED_ADJOINED:
            return VALUE_NAME_PREPAGINATED_ADJOINED;
        case PREPAGINATED_SEPARATE:
            return VALUE_NAME_PREPAGINATED_SEPARATE;
        default:
            throw new Error();
        }
    }

    /**
     * Inverse of toPageSide. An unlisted side throws Error.
     */
    private String toStringValue(SpreadLayoutSpec.PageSide defaultPageSide) {
        switch (defaultPageSide) {
            case DEFAULT: return VALUE_NAME_DEFAULT;
            case LEFT: return VALUE_NAME_LEFT;
            case RIGHT: return VALUE_NAME_RIGHT;
            case CENTER: return VALUE_NAME_CENTER;
            default: throw new Error();
        }
    }

    /**
     * Both returns sit inside the switch, so any value they do not cover falls through to Error.
     */
    private String toStringValue(AbstractBookEPUB.NonLinearSpineItemMode nonLinearSpineItemMode) {
        switch (nonLinearSpineItemMode) {
            case HIDDEN: return VALUE_NAME_NON_LINEAR_SPINE_ITEM_MODE_HIDDEN;
            case SHOWN_AS_NORMAL_PAGES: return VALUE_NAME_NON_LINEAR_SPINE_ITEM_MODE_SHOWN_AS_NORMAL_PAGES;
        }
        throw new Error();
    }

    /**
     * A null type maps to JSON null. Otherwise the result is d for a synthetic spread and s for a
     * single page.
     */
    private Object toJSONValue(BookEPUB.OMFPageViewType omfPageViewType) {
        return (omfPageViewType == null) ? JSONObject.NULL :
                omfPageViewType.isSyntheticSpread ? VALUE_NAME_DOUBLE : VALUE_NAME_SINGLE;
    }

    /**
     * Keeps the length and order of the array, so index i of pts holds the side of page i. Null
     * elements are written as JSON null.
     */
    private JSONArray toJSONArray(LogicalPageSide[] pageSides) {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < pageSides.length; i++) {
            jsonArray.put(toJSONValue(pageSides[i]));
        }
        return jsonArray;
    }

    /**
     * Null pages become JSON null. Decode reads them, like any other unknown string, back as null.
     */
    private Object toJSONValue(LogicalPageSide pageSide) {
        if (pageSide == null)
            return JSONObject.NULL;
        switch (pageSide) {
        case RECTO:
            return VALUE_NAME_FORWARD;
        case VERSO:
            return VALUE_NAME_BACKWARD;
        case SPREAD:
            return VALUE_NAME_SPREAD;
        }
        return JSONObject.NULL; // shouldn't happen
    }

    /**
     * Fills targetCache from an encoded string. A string that is not a JSON object is dropped and
     * leaves the cache untouched. A version below 2 adds nothing. Exceptions thrown by the cache's
     * add methods are not caught.
     */
    public void decode(String value, Cache targetCache) {
        try {
            decode(new JSONObject(value), targetCache);
        } catch (JSONException e) {
            // discard this cache data as it is broken.
        }
    }
    
    private void decode(JSONObject jsonCache, Cache targetCache) {
        // A missing or non-numeric version reads as 0, which falls under the version rule below.
        int cacheVersion = jsonCache.optInt(KEY_NAME_CACHE_VERSION, 0);

        // Cache data older than version 2 is discarded.
        if (cacheVersion >= 2) {
            // Each array is parsed in full before its entries are added, and rendering entries are
            // added before page-side entries. A missing array gives null here, which the
            // converters turn into an empty map.
            Map<RenderingParameter, Renderer.RenderingSummary> renderingCache = toRenderingCache(
                    jsonCache.optJSONArray(KEY_NAME_RENDER_CACHE));
            for (Map.Entry<RenderingParameter, Renderer.RenderingSummary> cacheEntry :
                    renderingCache.entrySet()) {
                targetCache.addRenderingCacheEntry(cacheEntry.getKey(), cacheEntry.getValue());
            }

            Map<PaginationParameter, LogicalPageSide[]> pageSideCache = toPageSideCache(
                    jsonCache.optJSONArray(KEY_NAME_PAGE_TYPE_CACHE));
            for (Map.Entry<PaginationParameter, LogicalPageSide[]> cacheEntry :
                    pageSideCache.entrySet()) {
                targetCache.addPageSideCacheEntry(cacheEntry.getKey(), cacheEntry.getValue());
            }
        }
    }

    /**
     * Each element is checked field by field and skipped at the first bad field, so one broken
     * entry never discards the others. Keys that are equal collapse in the HashMap, and the later
     * element wins.
     */
    private Map<RenderingParameter, Renderer.RenderingSummary> toRenderingCache(
            JSONArray jsonArrayCache) {
        if (jsonArrayCache == null) {
            return Collections.emptyMap();
        }
        Map<RenderingParameter, Renderer.RenderingSummary> renderingCache = new HashMap<
                RenderingParameter, Renderer.RenderingSummary>();
        final int count = jsonArrayCache.length();
        for (int i = 0; i < count; i++) {
            // Elements that are not objects, including JSON null, are skipped.
            JSONObject jsonCacheEntry = jsonArrayCache.optJSONObject(i);
            if (jsonCacheEntry == null) {
                continue;
            }

            // The opt methods return the given fallbacks for missing keys. An empty path, or a
            // width or height of 0 or less, therefore marks the entry as broken.
            String url = jsonCacheEntry.optString(KEY_NAME_PATH, "");
            int width = jsonCacheEntry.optInt(KEY_NAME_WIDTH, 0);
            int height = jsonCacheEntry.optInt(KEY_NAME_HEIGHT, 0);
            if (url.length() == 0 || width <= 0 || height <= 0) {
                // discard this cache entry as data is broken.
                continue;
            }

            // The relative path stored by encode is replaced by its absolute string.
            url = toAbsoluteUri(url);
            if (url == null) {
                // The URL of this cache entry is invalid on this
                // device/environment, so skip it.
                continue;
            }

            // fallbackUrlがnullのときというのがある（故に変換後もnullの可能性がある）。
            String fallbackUrl = toAbsoluteUri(jsonCacheEntry.optString(KEY_NAME_FALLBACK_PATH, null));

            // Without a fallback, optString returns the empty string for a missing key, which
            // toRendererType reads as WEBVIEW.
            RenderingParameter.RendererType renderer = toRendererType(
                    jsonCacheEntry.optString(KEY_NAME_RENDERER_TYPE));
            if (renderer == null) {
                // discard this cache entry as data is broken.
                continue;
            }

            // The literal 100 equals DEFAULT_FONT_SIZE, the value that encode omits. A stored
            // value of 0 or below drops the entry.
            int textSize = jsonCacheEntry.optInt(KEY_NAME_FONT_SIZE, 100);
            if (textSize <= 0) {
                // invalid parameter
                continue;
            }

            BookEPUB.FontFace fontFace = toFontFace(
                    jsonCacheEntry.optString(KEY_NAME_FONT_FACE));
            if (fontFace == null) {
                // discard this cache entry as data is broken.
                continue;
            }

            // The fallback ja equals the default that encode omits. An explicitly stored empty
            // string drops the entry.
            String fontSet = jsonCacheEntry.optString(KEY_NAME_FONT_SET, "ja");
            if (fontSet == null || fontSet.length() <= 0) {
                // invalid parameter
                continue;
            }

            // The fallback sans-serif equals the default that encode omits. An explicitly stored
            // empty string drops the entry.
            String standardFontFamily = jsonCacheEntry.optString(KEY_NAME_STANDARD_FONT_FAMILY, "sans-serif");
            if (standardFontFamily == null || standardFontFamily.length() <= 0) {
                // invalid parameter
                continue;
            }

            PaginationType paginationType = toPaginationType(
                    jsonCacheEntry.optString(KEY_NAME_PAGINATION_TYPE));
            if (paginationType == null) {
                continue;
            }

            // Example: an absent pt gives NONE, and so false; rtl or ttb gives true. The same flag
            // goes into the key and into toRenderingSummary.
            boolean isHorizontal = paginationType != PaginationType.NONE;

            // A missing css key yields the empty location, meaning no user style sheet.
            String userStyleSheetLocation = jsonCacheEntry.optString(
                    KEY_NAME_USERSTYLESHEET, DEFAULT_USERSTYLESHEET_LOCATION);
            if (userStyleSheetLocation == null) {
                continue;
            }

            // A missing header size or player flag takes the same default that encode omits.
            int headerTextSize = jsonCacheEntry.optInt(KEY_NAME_HEADER_TEXT_SIZE, -1);
            boolean playAudioByExternalPlayer = jsonCacheEntry.optBoolean(KEY_NAME_AUDIO_EXTERNAL_MEDIA_PLAYER, DEFAULT_EXTERNAL_MEDIA_PLAYER);
            boolean playVideoByExternalPlayer = jsonCacheEntry.optBoolean(KEY_NAME_VIDEO_EXTERNAL_MEDIA_PLAYER, DEFAULT_EXTERNAL_MEDIA_PLAYER);

            // The key is built before info is checked. An entry with a valid key but a missing or
            // broken info object is still skipped.
            RenderingParameter key = new RenderingParameter(renderer, url, fallbackUrl, width, height,
                    isHorizontal, textSize, fontFace, fontSet, standardFontFamily, userStyleSheetLocation,
                    headerTextSize, playAudioByExternalPlayer, playVideoByExternalPlayer);
            JSONObject jsonRenderingCacheEntryValue = jsonCacheEntry.optJSONObject(KEY_NAME_INFO);
            if (jsonRenderingCacheEntryValue == null) {
                // discard this cache entry as data is broken.
                continue;
            }

            Renderer.RenderingSummary value = toRenderingSummary(
                    jsonRenderingCacheEntryValue, isHorizontal);
            if (value == null) {
                // discard this cache entry as data is broken.
                continue;
            }
            renderingCache.put(key, value);
        }
        return renderingCache;
    }

    /**
     * Null in gives null out, which keeps an absent fallback path null. A string that does not
     * parse as a URI, or that the converter cannot absolutize, also gives null.
     */
    private String toAbsoluteUri(String path) {
        if (path == null) {
            return null;
        }
        URI relURI;
        try {
            relURI = new URI(path);
        } catch (URISyntaxException e) {
            return null;
        }
        URI absURI = uriConverter.absolutize(relURI);
        if (absURI == null) return null;
        return absURI.toString();
    }

    /**
     * An empty string means the key was absent, and it maps to the default. Only webview, pdf and
     * jpeg are recognized; any other string returns null, and the caller drops the entry.
     */
    private RenderingParameter.RendererType toRendererType(String value) {
        if (value.length() == 0) {
            return DEFAULT_RENDERER_TYPE;
        } else if (value.contentEquals(VALUE_NAME_WEBVIEW)) {
            return RenderingParameter.RendererType.WEBVIEW;
        } else if (value.contentEquals(VALUE_NAME_PDF)) {
            return RenderingParameter.RendererType.PDF;
        } else if (value.contentEquals(VALUE_NAME_JPEG)) {
            return RenderingParameter.RendererType.JPEG;
        } else {
            return null;
        }
    }

    /**
     * An empty string maps to AUTHOR. author, serif and sans are recognized, and anything else
     * returns null so that the caller drops the entry.
     */
    private BookEPUB.FontFace toFontFace(String value) {
        if (value.length() == 0) {
            return DEFAULT_FONT_FACE;
        } else if (value.contentEquals(VALUE_NAME_AUTHOR)) {
            return BookEPUB.FontFace.AUTHOR;
        } else if (value.contentEquals(VALUE_NAME_SERIF)) {
            return BookEPUB.FontFace.SERIF;
        } else if (value.contentEquals(VALUE_NAME_SANS_SERIF)) {
            return BookEPUB.FontFace.SANS_SERIF;
        } else {
            return null;
        }
    }

    /**
     * An empty string maps to NONE. none, ttb and rtl are recognized, and anything else returns
     * null so that the caller drops the entry.
     */
    private PaginationType toPaginationType(String value) {
        if (value.length() == 0) {
            return DEFAULT_PAGINATION_TYPE;
        } else if (value.contentEquals(VALUE_NAME_NONE)) {
            return PaginationType.NONE;
        } else if (value.contentEquals(VALUE_NAME_TOP_TO_BOTTOM)) {
            return PaginationType.TOP_TO_BOTTOM;
        } else if (value.contentEquals(VALUE_NAME_RIGHT_TO_LEFT)) {
            return PaginationType.RIGHT_TO_LEFT;
        } else {
            return null;
        }
    }

    // Decodes the writing mode, background color, document rect and
    // viewport data of a RenderingSummary; the pagination type is derived
    // from the writing mode.
    private Renderer.RenderingSummary toRenderingSummary(
            JSONObject jsonObject, boolean isHorizontalWritingMode) {
        // An unknown wm value returns null here, and the caller then drops the whole rendering
        // entry.
        Boolean isHorizontal = parseWritingMode(jsonObject.optString(KEY_NAME_WRITING_MODE));
        if (isHorizontal == null) {
            return null;
        }
        // Combines the caller's flag, which comes from the stored pt, with the writing mode
        // decoded just above.
        PaginationType paginationType = PaginationType.toPaginationType(
                isHorizontalWritingMode, isHorizontal);

        // A missing bg gives the white default that encode omits.
        int backgroundColor = jsonObject.optInt(KEY_NAME_BACKGROUND_COLOR, DEFAULT_BACKGROUND_COLOR);

        // The rect object must be present, even when it is empty. Without it the entry is treated
        // as broken.
        JSONObject documentRectJsonObj = jsonObject.optJSONObject(KEY_NAME_DOCUMENT_RECT);
        if (documentRectJsonObj == null) {
            return null;
        }
        Rect documentRect = toRect(documentRectJsonObj);

        // When the vp key is absent, toViewport still returns a ViewportData filled with defaults.
        // A summary encoded without a viewport therefore comes back with one.
        JSONObject vpJsonObj = jsonObject.optJSONObject(KEY_NAME_VIEWPORT);
        WebView.ViewportData viewportData = toViewport(vpJsonObj);

        return new Renderer.RenderingSummary(isHorizontal, paginationType,
                backgroundColor, documentRect, viewportData);
    }

    /**
     * Boxed Boolean, so that null can mark an unknown value separately from vertical, which is
     * false.
     */
    private Boolean parseWritingMode(String value) {
        if (value.length() == 0) {
            return true;   // default is horizontal
        } else if (value.contentEquals(VALUE_NAME_HORIZONTAL)) {
            return true;
        } else if (value.contentEquals(VALUE_NAME_VERTICAL_RL)) {
            return false;
        } else {
            return null;
        }
    }

    /**
     * Each missing side becomes 0, which mirrors toJSONObject(Rect) leaving out zero sides.
     */
    private Rect toRect(JSONObject jsonObject) {
        int left = jsonObject.optInt(KEY_NAME_LEFT, DEFAULT_LEFT);
        int top = jsonObject.optInt(KEY_NAME_TOP, DEFAULT_TOP);
        int right = jsonObject.optInt(KEY_NAME_RIGHT, DEFAULT_RIGHT);
        int bottom = jsonObject.optInt(KEY_NAME_BOTTOM, DEFAULT_BOTTOM);
        return new Rect(left, top, right, bottom);
    }

    /**
     * Missing fields take the defaults. The scales and densityDpi are passed to the constructor as
     * floats, so fractional values such as 1.5 or 213.5 are kept.
     */
    private WebView.ViewportData toViewport(JSONObject jsonObject) {
        // jsonObject is null when the vp key was absent. These defaults are then returned
        // unchanged.
        int width = DEFAULT_VIEWPORT_WIDTH;
        int height = DEFAULT_VIEWPORT_HEIGHT;
        float initialScale = DEFAULT_VIEWPORT_INITIAL_SCALE;
        float minimumScale = DEFAULT_VIEWPORT_MINIMUM_SCALE;
        float maximumScale = DEFAULT_VIEWPORT_MAXIMUM_SCALE;
        boolean userScalable = DEFAULT_VIEWPORT_USER_SCALABLE;
        float densityDpi = DEFAULT_VIEWPORT_DENSITY_DPI;

        if (jsonObject != null) {
            width = jsonObject.optInt(KEY_NAME_WIDTH, DEFAULT_VIEWPORT_WIDTH);
            height = jsonObject.optInt(KEY_NAME_HEIGHT, DEFAULT_VIEWPORT_HEIGHT);
            initialScale = (float)jsonObject.optDouble(
                    KEY_NAME_INITIAL_SCALE, DEFAULT_VIEWPORT_INITIAL_SCALE);
            minimumScale = (float)jsonObject.optDouble(
                    KEY_NAME_MINIMUM_SCALE, DEFAULT_VIEWPORT_MINIMUM_SCALE);
            maximumScale = (float)jsonObject.optDouble(
                    KEY_NAME_MAXIMUM_SCALE, DEFAULT_VIEWPORT_MAXIMUM_SCALE);
            userScalable = jsonObject.optBoolean(
                    KEY_NAME_USER_SCALABLE, DEFAULT_VIEWPORT_USER_SCALABLE);
            densityDpi = (float)jsonObject.optDouble(
                    KEY_NAME_DENSITY_DPI, DEFAULT_VIEWPORT_DENSITY_DPI);
        }
        return new WebView.ViewportData(width, height, initialScale,
                minimumScale, maximumScale, userScalable, densityDpi);
    }

    /**
     * There is no empty-string case here, because the caller passes the default mode string as the
     * fallback, so a missing key arrives as 1. Any other unknown string returns null.
     */
    private AbstractBookEPUB.NonLinearSpineItemMode toNonLinearSpineItemMode(String value) {
        if (value.contentEquals(VALUE_NAME_NON_LINEAR_SPINE_ITEM_MODE_HIDDEN)) {
            return AbstractBookEPUB.NonLinearSpineItemMode.HIDDEN;
        } else if (value.contentEquals(VALUE_NAME_NON_LINEAR_SPINE_ITEM_MODE_SHOWN_AS_NORMAL_PAGES)) {
            return AbstractBookEPUB.NonLinearSpineItemMode.SHOWN_AS_NORMAL_PAGES;
        } else {
            return null;
        }
    }

    /**
     * A fresh Builder is made for every element, so no field carries over between entries. Each
     * element is skipped at its first invalid field, and keys that are equal collapse, with the
     * later element winning.
     */
    private Map<PaginationParameter, LogicalPageSide[]> toPageSideCache(JSONArray jsonArrayCache) {
        if (jsonArrayCache == null) {
            return Collections.emptyMap();
        }

        Map<PaginationParameter, LogicalPageSide[]> pageSideCache = new HashMap<PaginationParameter, LogicalPageSide[]>();
        final int count = jsonArrayCache.length();
        for (int i = 0; i < count; i++) {
            JSONObject jsonCacheEntry = jsonArrayCache.optJSONObject(i);
            if (jsonCacheEntry == null) {
                continue;
            }

            PaginationParameter.Builder keyBuilder = new PaginationParameter.Builder();
            keyBuilder.width = jsonCacheEntry.optInt(KEY_NAME_WIDTH, 0);
            keyBuilder.height = jsonCacheEntry.optInt(KEY_NAME_HEIGHT, 0);
            if (keyBuilder.width <= 0 || keyBuilder.height <= 0) {
                // discard this cache entry as data is broken.
                continue;
            }

            // Unlike the other keys, orientation has no default. The empty string from a missing
            // key matches neither port nor land.
            Boolean isDevicePortrait = parseDeviceOrientation(
                    jsonCacheEntry.optString(KEY_NAME_DEVICE_ORIENTATION));
            if (isDevicePortrait == null) {
                // discard this cache entry as data is broken.
                continue;
            } else {
                keyBuilder.isPortrait = isDevicePortrait;
            }

            keyBuilder.textSize = jsonCacheEntry.optInt(KEY_NAME_FONT_SIZE, 100);
            if (keyBuilder.textSize <= 0) {
                // invalid parameter
                continue;
            }

            keyBuilder.fontFace = toFontFace(
                    jsonCacheEntry.optString(KEY_NAME_FONT_FACE));
            if (keyBuilder.fontFace == null) {
                // discard this cache entry as data is broken.
                continue;
            }

            keyBuilder.fontSet = jsonCacheEntry.optString(KEY_NAME_FONT_SET, "ja");
            if (keyBuilder.fontSet == null || keyBuilder.fontSet.length() <= 0) {
                // invalid parameter
                continue;
            }

            keyBuilder.standardFontFamily = jsonCacheEntry.optString(KEY_NAME_STANDARD_FONT_FAMILY, "sans-serif");
            if (keyBuilder.standardFontFamily == null || keyBuilder.standardFontFamily.length() <= 0) {
                // invalid parameter
                continue;
            }

            // An empty value reads as REFLOWABLE. An unknown mode drops the entry.
            keyBuilder.layoutMode = toLayoutMode(jsonCacheEntry.optString(KEY_NAME_LAYOUT_MODE));
            if (keyBuilder.layoutMode == null) {
                // discard this cache entry as data is broken.
                continue;
            }

            // dlss, md and hd all fall back to the same defaults that encode omits.
            keyBuilder.disableLandscapeSyntheticSpread = jsonCacheEntry.optBoolean(
                    KEY_NAME_DISABLE_LANDSCAPE_SYNTHETIC_SPREAD,
                    DEFAULT_DISABLE_LANDSCAPE_SYNTHETIC_SPREAD);

            // An empty value reads as DEFAULT. An unknown side drops the entry.
            keyBuilder.defaultPageSide = toPageSide(jsonCacheEntry.optString(KEY_NAME_DEFAULT_PAGE_SIDE));
            if (keyBuilder.defaultPageSide == null) {
                // discard this cache entry as data is broken.
                continue;
            }

            keyBuilder.marginDisplayed = jsonCacheEntry.optBoolean(
                    KEY_NAME_MARGIN_DISPLAYED, DEFAULT_MARGIN_DISPLAYED);

            keyBuilder.headerDisplayed = jsonCacheEntry.optBoolean(
                    KEY_NAME_HEADER_DISPLAYED, DEFAULT_HEADER_DISPLAYED);

            // Decoded after orientation, because valueOf needs the portrait flag. An unknown
            // string gives null, the same as no OMF, and does not drop the entry.
            keyBuilder.omfPageViewType = toOMFPageViewType(
                    jsonCacheEntry.optString(KEY_NAME_OMF), keyBuilder.isPortrait);

            // When css is absent, the fallback is returned, so the comparison below matches and
            // the per-layout keys css-refl and css-prep are read. When css is present, its value
            // is used for both layouts.
            String userStyleSheetLocation =
                    jsonCacheEntry.optString(KEY_NAME_USERSTYLESHEET, DEFAULT_USERSTYLESHEET_LOCATION);
            if (userStyleSheetLocation == null || userStyleSheetLocation == "") {
                // Separate style sheets per layout
                keyBuilder.userStyleSheetLocationReflowable =
                        jsonCacheEntry.optString(KEY_NAME_USERSTYLESHEET_REFLOWABLE, DEFAULT_USERSTYLESHEET_LOCATION);
                keyBuilder.userStyleSheetLocationPrepaginated =
                        jsonCacheEntry.optString(KEY_NAME_USERSTYLESHEET_PREPAGINATED, DEFAULT_USERSTYLESHEET_LOCATION);
            } else {
                // One style sheet shared by all layouts
                keyBuilder.userStyleSheetLocationReflowable = userStyleSheetLocation;
                keyBuilder.userStyleSheetLocationPrepaginated = userStyleSheetLocation;
            }

            // Decode margin
            // Legacy data has one vertical (mh) and one horizontal (mw) margin;
            // current data has a separate value for each side.

            // Decode common vertical value for compatibility.
            keyBuilder.marginTop = jsonCacheEntry.optInt(KEY_NAME_MARGIN_HEIGHT, DEFAULT_MARGIN_TOP_BOTTOM);
            // Example: {"mh":40} gives top and bottom 40. With no mh the value is 30, so mt and mb
            // are read; {"mt":20,"mb":50} gives 20 and 50. A negative mh also falls through to mt
            // and mb, and a negative mt or mb drops the entry.
            if ((keyBuilder.marginTop < 0) || (keyBuilder.marginTop == DEFAULT_MARGIN_TOP_BOTTOM)) {

                int marginTop = jsonCacheEntry.optInt(KEY_NAME_MARGIN_TOP, DEFAULT_MARGIN_TOP_BOTTOM);
                if (marginTop < 0) {
                    continue;
                } else {
                    keyBuilder.marginTop = marginTop;
                }
                int marginBottom = jsonCacheEntry.optInt(KEY_NAME_MARGIN_BOTTOM, DEFAULT_MARGIN_TOP_BOTTOM);
                if (marginBottom < 0) {
                    continue;
                } else {
                    keyBuilder.marginBottom = marginBottom;
                }
            } else {
                keyBuilder.marginBottom = keyBuilder.marginTop;
            }

            // Decode common horizontal value for compatibility.
            keyBuilder.marginOutside = jsonCacheEntry.optInt(KEY_NAME_MARGIN_WIDTH, DEFAULT_MARGIN_INSIDE_OUTSIDE);
            // Same rule horizontally: an mw that is not 10 and not negative sets outside and
            // inside alike. Otherwise mo and mi are read, each defaulting to 10, and a negative
            // value drops the entry.
            if ((keyBuilder.marginOutside < 0) || (keyBuilder.marginOutside == DEFAULT_MARGIN_INSIDE_OUTSIDE)) {

                int marginOutside = jsonCacheEntry.optInt(KEY_NAME_MARGIN_OUTSIDE, DEFAULT_MARGIN_INSIDE_OUTSIDE);
                if (marginOutside < 0) {
                    continue;
                } else {
                    keyBuilder.marginOutside = marginOutside;
                }
                int marginInside = jsonCacheEntry.optInt(KEY_NAME_MARGIN_INSIDE, DEFAULT_MARGIN_INSIDE_OUTSIDE);
                if (marginInside < 0) {
                    continue;
                } else {
                    keyBuilder.marginInside = marginInside;
                }
            } else {
                keyBuilder.marginInside = keyBuilder.marginOutside;
            }

            // END Decode margin

            keyBuilder.headerTextSize = jsonCacheEntry.optInt(
                    KEY_NAME_HEADER_TEXT_SIZE, DEFAULT_HEADER_TEXT_SIZE);
            keyBuilder.playAudioByExternalPlayer = jsonCacheEntry.optBoolean(KEY_NAME_AUDIO_EXTERNAL_MEDIA_PLAYER,
                    DEFAULT_EXTERNAL_MEDIA_PLAYER);
            keyBuilder.playVideoByExternalPlayer = jsonCacheEntry.optBoolean(KEY_NAME_VIDEO_EXTERNAL_MEDIA_PLAYER,
                    DEFAULT_EXTERNAL_MEDIA_PLAYER);

            // A missing key arrives as 1, which is SHOWN_AS_NORMAL_PAGES. Any unrecognized string
            // gives null.
            keyBuilder.nonLinearSpineItemMode = toNonLinearSpineItemMode(
                    jsonCacheEntry.optString(KEY_NAME_NON_LINEAR_SPINE_ITEM_MODE, DEFAULT_NON_LINEAR_SPINE_ITEM_MODE));

            // The key is built before pts is checked. An entry without the pts array is still
            // discarded.
            PaginationParameter key = keyBuilder.build();
            LogicalPageSide[] value = toLogicalPageSides(jsonCacheEntry.optJSONArray(KEY_NAME_PAGE_TYPES));
            if (value == null) {
                // discard this cache entry as data is broken.
                continue;
            }
            pageSideCache.put(key, value);
        }
        return pageSideCache;
    }

    /**
     * An empty value reads as REFLOWABLE. reflow, prep-adj and prep-sep are recognized, and
     * anything else returns null.
     */
    private BookEPUB.LayoutMode toLayoutMode(String value) {
        if (value.length() == 0) {
            return DEFAULT_LAYOUT_MODE;
        } else if (value.contentEquals(VALUE_NAME_REFLOWABLE)) {
            return BookEPUB.LayoutMode.REFLOWABLE;
        } else if (value.contentEquals(VALUE_NAME_PREPAGINATED_ADJOINED)) {
            return BookEPUB.LayoutMode.PREPAGINATED_ADJOINED;
        } else if (value.contentEquals(VALUE_NAME_PREPAGINATED_SEPARATE)) {
            return BookEPUB.LayoutMode.PREPAGINATED_SEPARATE;
        } else {
            return null;
        }
    }

    /**
     * An empty value reads as DEFAULT. d, l, r and c are recognized, and anything else returns
     * null.
     */
    private SpreadLayoutSpec.PageSide toPageSide(String value) {
        if (value.length() == 0) {
            return DEFAULT_PAGE_SIDE;
        } else if (value.contentEquals(VALUE_NAME_DEFAULT)) {
            return SpreadLayoutSpec.PageSide.DEFAULT;
        } else if (value.contentEquals(VALUE_NAME_LEFT)) {
            return SpreadLayoutSpec.PageSide.LEFT;
        } else if (value.contentEquals(VALUE_NAME_RIGHT)) {
            return SpreadLayoutSpec.PageSide.RIGHT;
        } else if (value.contentEquals(VALUE_NAME_CENTER)) {
            return SpreadLayoutSpec.PageSide.CENTER;
        } else {
            return null;
        }
    }

    /**
     * s and d select the single or synthetic-spread variant for the given orientation. An empty
     * string and any unknown string both give null.
     */
    private BookEPUB.OMFPageViewType toOMFPageViewType(String value, boolean isDevicePortrait) {
        if (value.length() == 0) {
            return DEFAULT_OMF;
        } else if (value.equals(VALUE_NAME_SINGLE)) {
            return BookEPUB.OMFPageViewType.valueOf(isDevicePortrait, false);
        } else if (value.equals(VALUE_NAME_DOUBLE)) {
            return BookEPUB.OMFPageViewType.valueOf(isDevicePortrait, true);
        } else {
            return null;
        }
    }

    /**
     * Boxed Boolean: true for port, false for land, and null for anything else, including the
     * empty string.
     */
    private Boolean parseDeviceOrientation(String value) {
        if (value.contentEquals(VALUE_NAME_PORTRAIT)) {
            return true;
        } else if (value.contentEquals(VALUE_NAME_LANDSCAPE)) {
            return false;
        } else {
            return null;
        }
    }

    /**
     * A missing array returns null and the entry is dropped, while an empty array gives an empty
     * result that is kept. Elements other than f, b or s, including JSON null, become null, which
     * matches what encode writes for null page sides.
     */
    private LogicalPageSide[] toLogicalPageSides(JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }
        int length = jsonArray.length();
        LogicalPageSide[] value = new LogicalPageSide[length];
        for (int i = 0; i < length; i++) {
            String str = jsonArray.optString(i);
            value[i] = toLogicalPageSide(str);
        }
        return value;
    }

    /**
     * f maps to RECTO, b to VERSO and s to SPREAD. Every other string gives null rather than an
     * error.
     */
    private LogicalPageSide toLogicalPageSide(String value) {
        if (value.contentEquals(VALUE_NAME_FORWARD)) {
            return LogicalPageSide.RECTO;
        } else if (value.contentEquals(VALUE_NAME_BACKWARD)) {
            return LogicalPageSide.VERSO;
        } else if (value.contentEquals(VALUE_NAME_SPREAD)) {
            return LogicalPageSide.SPREAD;
        } else {
            return null;
        }
    }
}
