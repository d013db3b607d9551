/*
 * Serializes PageCountCache objects into the JSON text the decoder reads back, using the decoder's
 * key names, enum strings and version number. encode wraps all entries in one object holding the
 * version and a pagecache array, and toJsonObject turns each cache into one entry. JSON errors
 * surface as AssertionError, not as a checked failure.
 */
package com.talbeza.bookreader;

import jp.welvimex.android.mars.core.PageCountCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CacheEncoder {
    private CacheEncoder() {
    }

    /**
     * Return a string representation of JSON hierarchy.
     */
    static public String encode(PageCountCache[] caches) {
        try {
            JSONObject obj = new JSONObject();
            JSONArray entries = new JSONArray();

            // Stamps CACHE_VERSION so a later read can tell whether the text matches the current
            // format.
            obj.put(CacheDecoder.KEY_NAME_CACHE_VERSION, CacheDecoder.CACHE_VERSION);
            // A null array throws NullPointerException here. An empty array gives an empty
            // pagecache list, which decodes to an empty array, not null.
            for (PageCountCache listElement : caches) {
                JSONObject entry = toJsonObject(listElement);
                entries.put(entry);
            }
            obj.put(CacheDecoder.KEY_NAME_PAGE_CACHE, entries);
            return obj.toString();
        } catch (JSONException e) {
            // JSONException is wrapped, so callers handle no checked exception and any failure
            // becomes an error.
            throw new AssertionError(e);
        }
    }

    private static JSONObject toJsonObject(PageCountCache entry) {
        JSONObject element = new JSONObject();
        JSONArray pageCountArray = new JSONArray();
        try {
            element.put(CacheDecoder.KEY_NAME_CACHE_ROOT_FILE_INDEX, entry.getRootFileIndex());
            String nonLinearMode;
            // Each enum maps to the exact string the decoder accepts. A null value throws
            // NullPointerException in the switch, and an unmapped constant throws AssertionError.
            switch (entry.getAuxiliaryPresentationType()) {
                case HIDDEN:
                    nonLinearMode = CacheDecoder.VALUE_NON_LINEAR_MODE_HIDDEN;
                    break;
                case SHOWN_AS_NORMAL_PAGES:
                    nonLinearMode = CacheDecoder.VALUE_NON_LINEAR_MODE_NORMAL;
                    break;
                default:
                    throw new AssertionError();
            }
            element.put(CacheDecoder.KEY_NAME_CACHE_NON_LINEAR_MODE, nonLinearMode);
            element.put(CacheDecoder.KEY_NAME_CACHE_WIDTH, entry.getWidth());
            element.put(CacheDecoder.KEY_NAME_CACHE_HEIGHT, entry.getHeight());
            element.put(CacheDecoder.KEY_NAME_CACHE_INTERPAGE_SPACE, entry.getInterpageSpace());
            String deviceOrientation;
            switch (entry.getDeviceOrientation()) {
                case PORTRAIT:
                    deviceOrientation = CacheDecoder.VALUE_SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case LANDSCAPE:
                    deviceOrientation = CacheDecoder.VALUE_SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                default:
                    throw new AssertionError();
            }
            element.put(CacheDecoder.KEY_NAME_CACHE_DEVICE_ORIENTATION, deviceOrientation);
            element.put(CacheDecoder.KEY_NAME_CACHE_TWO_PAGE_SPREAD, entry.getTwoPageSpread());
            String synthesisType;
            switch (entry.getSynthesisType()) {
                case FILL_EACH_HALF:
                    synthesisType = CacheDecoder.VALUE_SYNTHESIS_TYPE_FILL_HALF;
                    break;
                case EQUAL_SCALE:
                    synthesisType = CacheDecoder.VALUE_SYNTHESIS_TYPE_EQUAL_SCALE;
                    break;
                case JOIN_CENTER:
                    synthesisType = CacheDecoder.VALUE_SYNTHESIS_TYPE_JOIN_CENTER;
                    break;
                default:
                    throw new AssertionError();
            }
            element.put(CacheDecoder.KEY_NAME_CACHE_SYNTHESIS_TYPE, synthesisType);
            element.put(CacheDecoder.KEY_NAME_CACHE_FONT_SIZE, entry.getFontSize());
            String fontFamily;
            switch (entry.getFontFamily()) {
                case DEFAULT:
                    fontFamily = CacheDecoder.VALUE_NAME_AUTHOR;
                    break;
                case SERIF:
                    fontFamily = CacheDecoder.VALUE_NAME_SERIF;
                    break;
                case SANS_SERIF:
                    fontFamily = CacheDecoder.VALUE_NAME_SANS_SERIF;
                    break;
                default:
                    throw new AssertionError();
            }
            element.put(CacheDecoder.KEY_NAME_CACHE_FONT_FAMILY, fontFamily);
            // The float line height is stored as a JSON number, and the decoder narrows it back to
            // float, so the default -1.0 round-trips.
            element.put(CacheDecoder.KEY_NAME_CACHE_LINE_HEIGHT, entry.getLineHeight());
            element.put(CacheDecoder.KEY_NAME_CACHE_USING_RUBY, entry.getUsingRuby());
            element.put(CacheDecoder.KEY_NAME_CACHE_MARGIN_TOP, entry.getMarginTop());
            element.put(CacheDecoder.KEY_NAME_CACHE_MARGIN_BOTTOM, entry.getMarginBottom());
            element.put(CacheDecoder.KEY_NAME_CACHE_MARGIN_LEFT, entry.getMarginLeft());
            element.put(CacheDecoder.KEY_NAME_CACHE_MARGIN_RIGHT, entry.getMarginRight());

            // 保存するときはデフォルトのユーザスタイルシートを保存する必要はないので、自動生成された部分を取り除く
            String userStyle = entry.getFxlUserStyleSheet();
            // Removes the fixed-layout prefix the decoder prepends, leaving only the user style.
            // For example, the prefix plus "p { color: red; }" is saved as "p { color: red; }".
            // The reflowable sheet is not saved, because decode rebuilds it from the same user
            // part. This literal must match the decoder's prefix exactly; otherwise the prefix
            // stays in the saved text and is prepended again on each decode.
            userStyle = userStyle.replace("body { margin: 0; }html { word-wrap: break-word; line-break: strict; line-height: 1.6; orphans: 1; widows: 1; }* { border-width: initial; outline-width: initial; }", "");
            element.put(CacheDecoder.KEY_NAME_CACHE_USER_STYLE, userStyle);

            // Copies the counts in order into a new JSON array, which the decoder reads back index
            // by index.
            for (int i = 0, count = entry.getPageCounts().length; i < count; ++i)
                pageCountArray.put(i, entry.getPageCounts()[i]);
            element.put(CacheDecoder.KEY_NAME_CACHE_PAGE_NUMBER, pageCountArray);
            return element;
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }
}
