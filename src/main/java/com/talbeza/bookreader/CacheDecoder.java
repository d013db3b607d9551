/*
 * Turns the JSON page-count cache back into PageCountCache objects, checking each entry and
 * filling gaps with defaults. The key strings, value strings and CACHE_VERSION are shared with the
 * encoder, so they define the stored format in both directions. Callers can test the stored
 * version with hasApplicableCacheVersion, because decode itself never checks it. Each entry is
 * converted on its own, and a rejected or malformed entry is dropped without failing the whole
 * decode.
 */
package com.talbeza.bookreader;

import java.util.ArrayList;

import jp.welvimex.android.mars.core.AuxiliaryPresentationType;
import jp.welvimex.android.mars.core.PageCountCache;
import jp.welvimex.android.mars.core.ScreenOrientation;
import jp.welvimex.android.mars.core.SynthesisType;
import jp.welvimex.android.mars.core.setting.FontFamily;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CacheDecoder {
    /**
     * Written into every encoded cache. Raising it makes hasApplicableCacheVersion reject caches
     * stored under the previous number.
     */
    static final int CACHE_VERSION = 105;

    static final String KEY_NAME_CACHE_VERSION = "version";
    static final String KEY_NAME_CACHE_WIDTH = "width";
    static final String KEY_NAME_CACHE_HEIGHT = "height";
    static final String KEY_NAME_CACHE_INTERPAGE_SPACE = "is";
    static final String KEY_NAME_CACHE_SYNTHESIS_TYPE = "st";
    static final String KEY_NAME_CACHE_DEVICE_ORIENTATION = "do";
    static final String KEY_NAME_CACHE_TWO_PAGE_SPREAD = "tps";
    static final String KEY_NAME_CACHE_FONT_SIZE = "fs";
    static final String KEY_NAME_CACHE_FONT_FAMILY = "ff";
    static final String KEY_NAME_CACHE_LINE_HEIGHT = "lh";
    static final String KEY_NAME_CACHE_MARGIN_TOP = "mt";
    static final String KEY_NAME_CACHE_MARGIN_BOTTOM = "mb";
    static final String KEY_NAME_CACHE_MARGIN_LEFT = "ml";
    static final String KEY_NAME_CACHE_MARGIN_RIGHT = "mr";
    static final String KEY_NAME_CACHE_USING_RUBY = "ruby";
    static final String KEY_NAME_CACHE_USER_STYLE = "uss";
    static final String KEY_NAME_CACHE_ROOT_FILE_INDEX = "rfi";
    static final String KEY_NAME_CACHE_NON_LINEAR_MODE = "nlm";
    static final String KEY_NAME_CACHE_PAGE_NUMBER = "pn";
    static final String KEY_NAME_PAGE_CACHE = "pagecache";

    /**
     * Enum values are stored as these short strings. An entry holding any other string for that
     * key is rejected by the decoder.
     */
    static final String VALUE_NON_LINEAR_MODE_HIDDEN = "h";
    static final String VALUE_NON_LINEAR_MODE_NORMAL = "s";
    static final String VALUE_SCREEN_ORIENTATION_PORTRAIT = "portrait";
    static final String VALUE_SCREEN_ORIENTATION_LANDSCAPE = "landscape";
    static final String VALUE_SYNTHESIS_TYPE_FILL_HALF = "fill_each_half";
    static final String VALUE_SYNTHESIS_TYPE_EQUAL_SCALE = "equal_scale";
    static final String VALUE_SYNTHESIS_TYPE_JOIN_CENTER = "join_center";
    static final String VALUE_NAME_AUTHOR = "author";
    static final String VALUE_NAME_SERIF = "serif";
    static final String VALUE_NAME_SANS_SERIF = "sans";
    /**
     * Defaults apply when an entry lacks the key. Because width and height default to zero, an
     * entry missing its size is rejected.
     */
    private static final float DEFAULT_CACHE_LINE_HEIGHT =-1.0f;
    private static final int DEFAULT_FONT_SIZE_PX = 16;
    private static final int DEFAULT_CACHE_WIDTH = 0;
    private static final int DEFAULT_CACHE_HEIGHT = 0;
    private static final int DEFAULT_CACHE_SPACE = 10;
    private static final String DEFAULT_CACHE_DEVICE_ORIENTATION = VALUE_SCREEN_ORIENTATION_PORTRAIT;
    private static final boolean DEFAULT_CACHE_TWO_PAGE_SPREAD = false;
    private static final String DEFAULT_CACHE_FONT_FAMILY = VALUE_NAME_AUTHOR;
    private static final int DEFAULT_CACHE_MARGIN_TOP_BOTTOM = 24;
    private static final int DEFAULT_CACHE_MARGIN_LEFT_RIGHT = 10;
    private static final boolean DEFAULT_CACHE_USING_RUBY = false;
    private static final String DEFAULT_CACHE_USER_STYLE = "";
    private static final int DEFAULT_CACHE_ROOT_FILE_INDEX = 0;

    private CacheDecoder() {
    }

    /**
     * Return decoded cache.
     */
    public static PageCountCache[] decode(String data) {
        try {
            // Malformed JSON yields null, the same result as a document without a page cache
            // array.
            return decode(new JSONObject(data));
        } catch (JSONException e) {
            return null;
        }
    }

    public static boolean hasApplicableCacheVersion(String data) {
        boolean versionOk = false;
        try {
            // False when the text is not JSON, when the version key is missing or not an integer,
            // or when the number differs from CACHE_VERSION. For example, a stored 104 gives
            // false.
            versionOk = new JSONObject(data).getInt(KEY_NAME_CACHE_VERSION) == CACHE_VERSION;
        } catch (JSONException ignore) {
            // If the expected value can't be determined, the cache is not useful
        }
        return versionOk;
    }

    static private PageCountCache[] decode(JSONObject obj) {
        // A missing or non-array page cache gives null, not an empty array.
        JSONArray pageCaches = obj.optJSONArray(CacheDecoder.KEY_NAME_PAGE_CACHE);
        if (pageCaches == null)
            return null;

        // The capacity is the stored length, which is the upper bound on the entries kept.
        ArrayList<PageCountCache> pageCountCaches = new ArrayList<>(pageCaches.length());
        for (int i = 0, size = pageCaches.length(); i < size; i++) {
            // Elements that are not objects are skipped, as are entries that optPageCountCache
            // rejects. The result can therefore be shorter than the stored array, or empty.
            JSONObject entry = pageCaches.optJSONObject(i);
            if (entry == null)
                continue;

            PageCountCache pageCount = optPageCountCache(entry);
            if (pageCount != null)
                pageCountCaches.add(pageCount);
        }
        return pageCountCaches.toArray(new PageCountCache[0]);
    }

    /**
     * Returns null for an unknown enum string, a non-positive width or height, a non-positive
     * font size, or a missing page-number array. Other missing keys fall back to the defaults.
     */
    private static PageCountCache optPageCountCache(JSONObject entry) {
        // The opt getters return the default when a key is absent or its value cannot be
        // converted, so most malformed fields fall back quietly without failing.
        int rootFileIndex = entry.optInt(
                CacheDecoder.KEY_NAME_CACHE_ROOT_FILE_INDEX,
                CacheDecoder.DEFAULT_CACHE_ROOT_FILE_INDEX);

        AuxiliaryPresentationType nonLinearMode;
        // A missing mode defaults to the normal string, so an entry without this key reads as
        // SHOWN_AS_NORMAL_PAGES.
        switch (entry.optString(CacheDecoder.KEY_NAME_CACHE_NON_LINEAR_MODE, CacheDecoder.VALUE_NON_LINEAR_MODE_NORMAL)) {
            case CacheDecoder.VALUE_NON_LINEAR_MODE_HIDDEN:
                nonLinearMode = AuxiliaryPresentationType.HIDDEN;
                break;
            case CacheDecoder.VALUE_NON_LINEAR_MODE_NORMAL:
                nonLinearMode = AuxiliaryPresentationType.SHOWN_AS_NORMAL_PAGES;
                break;
            default:
                return null;
        }

        // The check below drops any entry that lacks either width or height, since both then fall
        // back to zero.
        int width = entry.optInt(
                CacheDecoder.KEY_NAME_CACHE_WIDTH,
                CacheDecoder.DEFAULT_CACHE_WIDTH);

        int height = entry.optInt(
                CacheDecoder.KEY_NAME_CACHE_HEIGHT,
                CacheDecoder.DEFAULT_CACHE_HEIGHT);

        // If either of these are not valid size values, the cache is not useful
        if (width <= 0 || height <= 0)
            return null;

        int interpageSpace = entry.optInt(
                CacheDecoder.KEY_NAME_CACHE_INTERPAGE_SPACE,
                CacheDecoder.DEFAULT_CACHE_SPACE);

        ScreenOrientation deviceOrientation;
        // Orientation defaults to portrait when absent. Any other string, such as "upright",
        // rejects the entry.
        switch (entry.optString(CacheDecoder.KEY_NAME_CACHE_DEVICE_ORIENTATION, CacheDecoder.DEFAULT_CACHE_DEVICE_ORIENTATION)) {
            case CacheDecoder.VALUE_SCREEN_ORIENTATION_PORTRAIT:
                deviceOrientation = ScreenOrientation.PORTRAIT;
                break;
            case CacheDecoder.VALUE_SCREEN_ORIENTATION_LANDSCAPE:
                deviceOrientation = ScreenOrientation.LANDSCAPE;
                break;
            default:
                return null;
        }

        boolean twoPageSpread = entry.optBoolean(
                CacheDecoder.KEY_NAME_CACHE_TWO_PAGE_SPREAD,
                CacheDecoder.DEFAULT_CACHE_TWO_PAGE_SPREAD);

        SynthesisType synthesisType;
        // A missing synthesis type reads as equal scale. The three accepted strings are the ones
        // the encoder writes.
        switch (entry.optString(CacheDecoder.KEY_NAME_CACHE_SYNTHESIS_TYPE, CacheDecoder.VALUE_SYNTHESIS_TYPE_EQUAL_SCALE)) {
            case CacheDecoder.VALUE_SYNTHESIS_TYPE_FILL_HALF:
                synthesisType = SynthesisType.FILL_EACH_HALF;
                break;
            case CacheDecoder.VALUE_SYNTHESIS_TYPE_EQUAL_SCALE:
                synthesisType = SynthesisType.EQUAL_SCALE;
                break;
            case CacheDecoder.VALUE_SYNTHESIS_TYPE_JOIN_CENTER:
                synthesisType = SynthesisType.JOIN_CENTER;
                break;
            default:
                return null;
        }

        // An absent font size becomes 16, so only an explicit zero or negative value rejects the
        // entry.
        int fontSize = entry.optInt(
                CacheDecoder.KEY_NAME_CACHE_FONT_SIZE,
                CacheDecoder.DEFAULT_FONT_SIZE_PX);

        // The font size must be a valid size value. Otherwise the cache is not useful.
        if (fontSize <= 0)
            return null;

        FontFamily fontFamily;
        // The stored "author" value maps to FontFamily.DEFAULT.
        switch (entry.optString(CacheDecoder.KEY_NAME_CACHE_FONT_FAMILY, CacheDecoder.DEFAULT_CACHE_FONT_FAMILY)) {
            case VALUE_NAME_AUTHOR:
                fontFamily = FontFamily.DEFAULT;
                break;
            case VALUE_NAME_SERIF:
                fontFamily = FontFamily.SERIF;
                break;
            case VALUE_NAME_SANS_SERIF:
                fontFamily = FontFamily.SANS_SERIF;
                break;
            default:
                return null;
        }

        // Read as a JSON number and narrowed to float. An absent value becomes -1.0.
        float lineHeight = (float) entry.optDouble(
                CacheDecoder.KEY_NAME_CACHE_LINE_HEIGHT,
                CacheDecoder.DEFAULT_CACHE_LINE_HEIGHT);

        boolean usingRuby = entry.optBoolean(
                CacheDecoder.KEY_NAME_CACHE_USING_RUBY,
                CacheDecoder.DEFAULT_CACHE_USING_RUBY);

        // Margins are not range-checked, so zero or negative stored values pass through unchanged.
        int marginTop = entry.optInt(
                CacheDecoder.KEY_NAME_CACHE_MARGIN_TOP,
                CacheDecoder.DEFAULT_CACHE_MARGIN_TOP_BOTTOM);

        int marginBottom = entry.optInt(
                CacheDecoder.KEY_NAME_CACHE_MARGIN_BOTTOM,
                CacheDecoder.DEFAULT_CACHE_MARGIN_TOP_BOTTOM);

        int marginLeft = entry.optInt(
                CacheDecoder.KEY_NAME_CACHE_MARGIN_LEFT,
                CacheDecoder.DEFAULT_CACHE_MARGIN_LEFT_RIGHT);

        int marginRight = entry.optInt(
                CacheDecoder.KEY_NAME_CACHE_MARGIN_RIGHT,
                CacheDecoder.DEFAULT_CACHE_MARGIN_LEFT_RIGHT);

        // Only the user's own part is stored. The built-in rules below are added again on every
        // decode.
        String reflowableUserStyle = entry.optString(
                CacheDecoder.KEY_NAME_CACHE_USER_STYLE,
                CacheDecoder.DEFAULT_CACHE_USER_STYLE);

        // 現状ではリフロー、及び固定レイアウト本文共に同じスタイルシートを
        // 利用しているため、同じ文字列を設定しているが、異なる値を設定する必要が
        // 出た場合は、キャッシュファイルのバージョンを上昇させる必要があることに
        // 注意すること。
        StringBuilder reflowableUSS = new StringBuilder();
        // The built-in rules come before the stored user style, so user rules of equal specificity
        // override them in the CSS cascade.
        reflowableUSS.append("div, p, span, img, svg { max-width: 100%; max-height: 100%; }");
        reflowableUSS.append("img, svg { max-height: 95% !important; }");
        reflowableUSS.append("body { margin: 0; width: auto !important; height: auto !important; }");
        reflowableUSS.append("html { word-wrap: break-word; line-break: strict; line-height: 1.6; orphans: 1; widows: 1; }");
        reflowableUSS.append("pre { white-space: pre-wrap; word-break: break-all; }");
        reflowableUSS.append("rt { user-select:none; }");
        reflowableUSS.append("* { border-width: initial; outline-width: initial; }");
        reflowableUSS.append("fieldset, input, iframe { border-width: 2px; }");
        reflowableUSS.append("textarea, input[type=\"color\" i], select, hr { border-width: 1px; }");
        reflowableUSS.append("input[type=\"range\" i] { border-width: initial; }");
        reflowableUSS.append(reflowableUserStyle);

        // The fixed-layout sheet is a shorter built-in prefix followed by the same stored user
        // style. The encoder strips exactly this prefix text when saving, so the two strings must
        // match character for character.
        StringBuilder fxlUSS = new StringBuilder();
        fxlUSS.append("body { margin: 0; }");
        fxlUSS.append("html { word-wrap: break-word; line-break: strict; line-height: 1.6; orphans: 1; widows: 1; }");
        fxlUSS.append("* { border-width: initial; outline-width: initial; }");
        fxlUSS.append(reflowableUserStyle);

        // Page counts are checked last, so an entry with valid settings but no pn array is still
        // dropped.
        JSONArray pageCounts = entry.optJSONArray(CacheDecoder.KEY_NAME_CACHE_PAGE_NUMBER);
        if (pageCounts == null)
            return null;
        int[] pn = new int[pageCounts.length()];
        // Non-numeric elements become 0, so [12, "x", 30] decodes to {12, 0, 30}. An empty array
        // is accepted and gives no page counts.
        for (int i = 0; i < pageCounts.length(); ++i)
            pn[i] = pageCounts.optInt(i);

        // Fields are set only after every check has passed, so a rejected entry never produces a
        // partly filled object.
        PageCountCache pageCountCache = new PageCountCache();
        pageCountCache.setRootFileIndex(rootFileIndex);
        pageCountCache.setAuxiliaryPresentationType(nonLinearMode);
        pageCountCache.setWidth(width);
        pageCountCache.setHeight(height);
        pageCountCache.setInterpageSpace(interpageSpace);
        pageCountCache.setDeviceOrientation(deviceOrientation);
        pageCountCache.setTwoPageSpread(twoPageSpread);
        pageCountCache.setSynthesisType(synthesisType);
        pageCountCache.setFontSize(fontSize);
        pageCountCache.setFontFamily(fontFamily);
        pageCountCache.setLineHeight(lineHeight);
        pageCountCache.setUsingRuby(usingRuby);
        pageCountCache.setMarginTop(marginTop);
        pageCountCache.setMarginBottom(marginBottom);
        pageCountCache.setmMarginLeft(marginLeft);
        pageCountCache.setMarginRight(marginRight);
        pageCountCache.setReflowableUserStyleSheet(reflowableUSS.toString());
        pageCountCache.setFxlUserStyleSheet(fxlUSS.toString());
        pageCountCache.setPageCounts(pn);
        return pageCountCache;
    }
}
