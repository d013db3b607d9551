/*
 * Keeps a book's text highlights as a list of JSON objects, each holding a format number, id,
 * type, selected text, rgba() color string and a ranges array. Highlights come in from a stored
 * JSON array or from TextHighlight values. They go out as TextHighlight values through
 * toTextHighlights, or as a JSON array string through toString. Adding a TextHighlight first
 * removes every entry with its id, so re-adding an id replaces it.
 */
package com.talbeza.bookreader;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class TextHighlightSet {

    private static final String TYPE_NAME_NORMAL = "normal";

    private static final String KEY_NAME_FORMAT = "format";
    private static final String KEY_NAME_ID = "id";
    private static final String KEY_NAME_TYPE = "type";
    private static final String KEY_NAME_TEXT = "text";
    private static final String KEY_NAME_COLOR = "color";
    private static final String KEY_NAME_RANGES = "ranges";

    private final List<JSONObject> mHighlights;

    TextHighlightSet() {
        mHighlights = new ArrayList<>();
    }

    /**
     * Entries that are not JSON objects are skipped; objects are stored unchecked and are only
     * filtered when read back by toTextHighlights.
     */
    TextHighlightSet(JSONArray json) {
        this();
        for (int i = 0; i < json.length(); i++) {
            JSONObject highlight = json.optJSONObject(i);
            if (highlight != null) {
                addHighlight(highlight);
            }
        }
    }

    /**
     * The ARGB color is stored as CSS, e.g. 0x80FF0000 becomes "rgba(255,0,0,0.501961)", and the
     * single range is wrapped in a one-element ranges array.
     */
    void addHighlight(TextHighlight highlight, String text) {
        removeHighlight(highlight.id);

        JSONArray ranges = new JSONArray();
        try {
            JSONObject json = new JSONObject();
            json.put(KEY_NAME_FORMAT, 1);
            json.put(KEY_NAME_ID, highlight.id);
            json.put(KEY_NAME_TYPE, highlight.type);
            json.put(KEY_NAME_TEXT, text);
            json.put(KEY_NAME_COLOR, toCssColor(highlight.color));
            ranges.put(highlight.range);
            json.put(KEY_NAME_RANGES, ranges);
            addHighlight(json);
        }
        catch (JSONException e) {
            // must not reach here
            throw new RuntimeException(e);
        }
    }

    private void addHighlight(JSONObject json) {
        mHighlights.add(json);
    }

    /**
     * Removes every matching entry, including duplicates loaded from JSON; an entry without an id
     * reads as the empty string.
     */
    void removeHighlight(String id) {
        for (Iterator<JSONObject> iter = mHighlights.iterator(); iter.hasNext();) {
            JSONObject highlight = iter.next();
            if (id.contentEquals(highlight.optString(KEY_NAME_ID))) {
                iter.remove();
            }
        }
    }

    /**
     * An entry is dropped when it has no ranges array, an empty id, color or first range, or a
     * color toArgbColor cannot parse; a missing type becomes "normal".
     */
    public ArrayList<TextHighlight> toTextHighlights() {
        ArrayList<TextHighlight> list = new ArrayList<>();
        for (JSONObject highlight : mHighlights) {
            String id = highlight.optString(KEY_NAME_ID);
            String type = highlight.optString(KEY_NAME_TYPE, TYPE_NAME_NORMAL);
            String cssColor = highlight.optString(KEY_NAME_COLOR);
            JSONArray ranges = highlight.optJSONArray(KEY_NAME_RANGES);
            if (ranges == null) {
                continue;
            }
            // Only the first range is used.
            String range = ranges.optString(0);
            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(cssColor) && !TextUtils.isEmpty(range)) {
                Integer color = toArgbColor(cssColor);
                if (color != null) {
                    list.add(new TextHighlight(id, range, type, color));
                }
            }
        }
        return list;
    }

    private JSONArray toJsonArray() {
        JSONArray json = new JSONArray();
        for (JSONObject highlight : mHighlights) {
            json.put(highlight);
        }
        return json;
    }

    @Override
    public String toString() {
        return toJsonArray().toString();
    }

    /**
     * Spaces are removed, then the text between the first "(" and first ")" must split into four
     * parts: "rgba(255, 0, 0, 0.501961)" gives red 255 and alpha round(0.501961*255)=128. A
     * missing ")" or fewer than four parts throws IndexOutOfBoundsException, a non-number
     * NumberFormatException; both give null.
     */
    private static Integer toArgbColor(String cssColor) {
        try {
            String stripped = cssColor.replaceAll(" ", "");
            String strRgba = stripped.substring(
                    stripped.indexOf("(") + 1, stripped.indexOf(")"));
            String[] rgba = strRgba.split(",");
            int r = Integer.parseInt(rgba[0]);
            int g = Integer.parseInt(rgba[1]);
            int b = Integer.parseInt(rgba[2]);
            int a = (int) Math.round(Double.parseDouble(rgba[3]) * 255.0);
            return Color.argb(a, r, g, b);
        }
        catch (IndexOutOfBoundsException | NumberFormatException ex) {
            return null;
        }
    }

    private static String toCssColor(int argbColor) {
        int a = Color.alpha(argbColor);
        int r = Color.red(argbColor);
        int g = Color.green(argbColor);
        int b = Color.blue(argbColor);
        // Locale.US keeps the decimal separator a period, so toArgbColor can parse the six-decimal
        // alpha back.
        float rgbaAlpha = (float)a / 255;
        return String.format(Locale.US, "rgba(%d,%d,%d,%f)", r, g, b, rgbaAlpha);
    }


}
