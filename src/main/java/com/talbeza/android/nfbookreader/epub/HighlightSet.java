/*
 * Keeps every highlight of one book as a JSON object and files each one under the spine chapter
 * its first CFI range points into. Highlights that cannot be placed, and non-object array entries,
 * are kept as orphans so that toJSONArray can write them back. addHighlightsFromArray marks
 * incoming objects as type normal through normalizeHighlight before addHighlight places them.
 * Highlights with type "extra" are served per chapter by getAllHighlightsForAbsoluteUri, are left
 * out of the chapter part of toJSONArray, and are dropped by clearExtraHighlights. Adds and
 * removals are reported to the optional ChangeListener.
 */
package com.talbeza.android.nfbookreader.epub;

import com.talbeza.util.epub.cfi.CFIParser;
import com.talbeza.util.epub.cfi.CFISyntaxException;
import com.talbeza.util.epub.cfi.Step;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ハイライト情報のセット。ひとつの本に関してのハイライトのすべてを含む。
 * JSON文字列として書き出すことができる。
 */
final class HighlightSet {
    // ハイライトを表すJSON Objectのキー名定数
    // color (String): ハイライトの色。例:"#ff0000"。
    public static final String KEY_NAME_FORMAT = "format";
    public static final String KEY_NAME_ID     = "id";
    public static final String KEY_NAME_TEXT   = "text";
    public static final String KEY_NAME_COLOR  = "color";
    public static final String KEY_NAME_RANGES = "ranges";

    // EXTENDED ITEMS
    public static final String KEY_NAME_TYPE = "type";
    public static final String TYPE_NAME_NORMAL = "normal";
    public static final String TYPE_NAME_EXTRA = "extra";

    /** 本の先頭に向かって並べた、本のSpineを示すオブジェクト */
    private final List<SpineItem> mSpineItems;
    /**
     * Index of the same SpineItem objects keyed by itemref id. Chapters whose id is null are not
     * indexed, and with a duplicate id the later chapter wins because HashMap.put overwrites.
     */
    private final Map<String, SpineItem> mSpineItemsById;

    /** どこのSpineItemに属するものかわからないものを保持する */
    private final List<Object> mOrphans;

    /** ハイライトの追加・削除の通知を受け取るインタフェース */
    public interface ChangeListener {
        /**
         * Called by addHighlight after the object is stored, whether in a chapter or among the
         * orphans. highlightRemoved fires once for every matching object that is removed.
         */
        public void highlightAdded(JSONObject highlight);
        public void highlightRemoved(JSONObject highlight);
    }

    /** ハイライトの追加・削除の通知を受け取るリスナ */
    private ChangeListener mChangeListener;

    /**
     * Wraps each chapter in a SpineItem, keeping list order. Only the elements are kept, not the
     * list itself, and a null element makes SpineItem throw NullPointerException.
     */
    public HighlightSet(List<Chapter> spineShallowCopy) {
        mSpineItems = new ArrayList<>(spineShallowCopy.size());
        for (Chapter chapter : spineShallowCopy) {
            mSpineItems.add(new SpineItem(chapter));
        }
        mSpineItemsById = new HashMap<>(mSpineItems.size());
        for (SpineItem spineItem : mSpineItems) {
            String itemRefId = spineItem.getItemRefId();
            if (itemRefId != null) {
                mSpineItemsById.put(itemRefId, spineItem);
            }
        }
        mOrphans = new ArrayList<>();
    }
    
    /** 
     * @param highlight ハイライト情報
     * @return ハイライトが有効な SpineItem もしくは null
     */
    private SpineItem findSpineItemContainingHighlight(JSONObject highlight) {
        String startCFI;
        try {
            // The first entry of "ranges" is taken as the start CFI. A missing key or an empty
            // array raises JSONException, so the highlight counts as unplaced.
            JSONArray rangesArray = highlight.getJSONArray(KEY_NAME_RANGES);
            startCFI = rangesArray.getString(0);
        } catch (JSONException e) {
            return null;
        }
        
        List<Step> steps;
        try {
            // Only the leading steps of the fragment are parsed. A syntax error also yields null,
            // which makes the caller treat the highlight as an orphan.
            steps = CFIParser.parseBeginningStepsOfFragment(startCFI).steps;
        } catch (CFISyntaxException e) {
            return null;
        }
        
        int lastInx = steps.size() - 1;
        Step lastStep = steps.get(lastInx);
        
        // An id assertion on the last step is tried first. If no chapter has that id, the code
        // falls through to matching by index.
        if (lastStep.assertion != null) {
            SpineItem found = mSpineItemsById.get(lastStep.assertion);
            if (found != null) {
                return found;
            }
        }
        
        // Index fallback applies only to a two-step path whose first index is 6. For steps [6, 4],
        // the first SpineItem whose getCFIIndex() is 4 is returned.
        if (steps.size() == 2 && steps.get(0).index == 6) {
            for (SpineItem spineItem : mSpineItems) {
                if (spineItem.getCFIIndex() == lastStep.index) {
                    return spineItem;
                }
            }
        }
        
        return null;
    }

    /**
     * ハイライトをnormalとしてセット.
     * JSONObjectを新しく作成しフィールドのみ合わせる.
     */
    public static JSONObject normalizeHighlight(JSONObject src) {
        // The round trip through toString builds a separate object, so adding the type field
        // leaves src unchanged. A parse failure is rethrown unchecked.
        try {
            JSONObject obj = new JSONObject(src.toString());
            // put overwrites any existing type, so an incoming "extra" highlight is stored as
            // normal.
            obj.put(KEY_NAME_TYPE, TYPE_NAME_NORMAL);
            return obj;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /** ハイライトJSONから type フィールドを削除する */
    private static JSONObject denormalizeHighlight(JSONObject normalHighlight) {
        JSONObject denormalHighlight;
        try {
            // The copy keeps only the five listed keys, and keys missing from the source are
            // skipped. Every other key, type included, is dropped from the output.
            denormalHighlight = new JSONObject(normalHighlight, new String[] {
                    KEY_NAME_FORMAT, KEY_NAME_ID, KEY_NAME_TEXT, KEY_NAME_COLOR,
                    KEY_NAME_RANGES });
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        denormalHighlight.remove(KEY_NAME_TYPE);
        return denormalHighlight;
    }

    /**
     *  ハイライト情報をHighlightSetに注入する
     * 
     * 内部でハイライト情報のノーマライズを行ない、normal扱いのハイライトを注入する
     */
    public boolean addHighlightsFromArray(JSONArray highlights) {
        // Object entries are copied and normalized before being placed. Other non-null values go
        // to the orphans unchanged so toJSONArray writes them back in place.
        for (int i = 0; i < highlights.length(); ++i) {
            Object elemObject = highlights.opt(i);
            if (elemObject instanceof JSONObject) {
                addHighlight(normalizeHighlight((JSONObject)elemObject));
            }
            else if (elemObject != null) {
                mOrphans.add(elemObject);
            }
            // ignore if elemObject is null
        }
        // Returns true in every case, since no path here reports a failure.
        return true;
    }

    /** ハイライトを追加する */
    public void addHighlight(JSONObject highlight) {
        // The object is stored as given, without a copy. Both a chapter match and an orphan lead
        // to the same listener call below.
        SpineItem spineItem = findSpineItemContainingHighlight(highlight);
        if (spineItem != null) {
            spineItem.addHighlight(highlight);
        }
        else {
            mOrphans.add(highlight);
        }
        if (mChangeListener != null) {
            mChangeListener.highlightAdded(highlight);
        }
    }
    
    /** 指定した ID をもつハイライトを削除する */
    public void removeHighlight(String id) {
        // Every chapter and every orphan is scanned, so all highlights carrying the id are
        // removed, not just the first. Highlights without an id never match, and id must be
        // non-null because equals is called on it.
        for (SpineItem spineItem : mSpineItems) {
            spineItem.removeHighlight(id, mChangeListener);
        }
        for (Iterator<Object> iterator = mOrphans.iterator(); iterator.hasNext();) {
            Object obj = iterator.next();
            if (!(obj instanceof JSONObject)) {
                continue;
            }
            JSONObject highlight = (JSONObject)obj;
            if (id.equals(highlight.optString(KEY_NAME_ID, null))) {
                iterator.remove();
                if (mChangeListener != null) {
                    mChangeListener.highlightRemoved(highlight);
                }
            }
        }
    }

    /** ExtendedItemsを除去する */
    public void clearExtraHighlights() {
        for (SpineItem spineItem : mSpineItems) {
            spineItem.clearExtraHighlights();
        }
        for (Iterator<Object> iterator = mOrphans.iterator(); iterator.hasNext();) {
            Object obj = iterator.next();
            if (!(obj instanceof JSONObject)) {
                continue;
            }
            JSONObject highlight = (JSONObject)obj;
            // A missing type counts as normal, so only objects explicitly typed "extra" are
            // removed. Non-object orphans are kept.
            String type = highlight.optString(KEY_NAME_TYPE, TYPE_NAME_NORMAL);
            if (type.contentEquals(TYPE_NAME_EXTRA)) {
                iterator.remove();
            }
        }
    }

    /**
     * @param cfi ハイライトを含むコンテンツを指す CFI 文字列
     * @return CFI が指すコンテンツの絶対 URI.
     * コンテンツが見つからない場合は null
     */
    public URI getAbsoluteURIForCFI(String cfi) {
        // Builds a throwaway highlight holding only "ranges" so that the same chapter lookup used
        // for highlights can resolve a bare CFI.
        JSONObject highlight = new JSONObject();
        JSONArray rangesArray = new JSONArray();
        try {
            rangesArray.put(0, cfi);
            highlight.put(KEY_NAME_RANGES, rangesArray);
        }
        catch (JSONException e) {
            throw new RuntimeException();
        }

        SpineItem spineItem = findSpineItemContainingHighlight(highlight);
        if (spineItem == null) {
            return null;
        }

        return spineItem.getAbsoluteURI();
    }

    /**
     * IDが同一のハイライトを削除する。
     */
    public void removeHighlightWithSameId(JSONObject highlight) {
        // A highlight with no id removes nothing.
        String id = highlight.optString(KEY_NAME_ID, null);
        if (id != null) {
            removeHighlight(id);
        }
    }

    /** このインスタンスの状態を表す JSONArray を返す. */
    public JSONArray toJSONArray() {
        // Output order is chapter highlights in spine order followed by orphans. Chapter
        // highlights typed "extra" are omitted, and each written object is trimmed to the five
        // persisted keys.
        JSONArray array = new JSONArray();
        for (SpineItem spineItem : mSpineItems) {
            spineItem.addAllNormalHighlightsWithoutTypeTo(array);
        }
        // Orphans are written whatever their type. Object orphans are trimmed through
        // denormalizeHighlight, and other values are written as they were read.
        for (Object obj : mOrphans) {
            if (obj instanceof JSONObject) {
                JSONObject denormalizedHighlight = denormalizeHighlight((JSONObject)obj);
                array.put(denormalizedHighlight);
            }
            else {
                array.put(obj);
            }
        }
        return array;
    }

    /**
     * 指定した絶対 URI のコンテンツに属するハイライトを返す
     * （type を含む normal のハイライトと、それ以外のハイライト。孤児ハイライトは含まない）
     */
    public JSONArray getAllHighlightsForAbsoluteUri(String absUri) {
        JSONArray array = new JSONArray();
        for (SpineItem spineItem : mSpineItems) {
            // Chapters are matched by comparing the string form of their absolute URI. Every
            // matching chapter contributes, its non-extra highlights first and then its non-normal
            // ones, all with the type field kept.
            if (!spineItem.getAbsoluteURI().toString().contentEquals(absUri)) {
                continue;
            }
            spineItem.addAllNormalHighlightsWithTypeTo(array);
            spineItem.addAllExtraHighlightsTo(array);
        }
        return array;
    }

    @Override
    public String toString() {
        return toJSONArray().toString();
    }

    /** {@link HighlightSet#mChangeListener} の getter。 */
    public ChangeListener getChangeListener() {
        return mChangeListener;
    }

    /** {@link HighlightSet#mChangeListener} のsetter。 */
    public void setChangeListener(ChangeListener changeListener) {
        mChangeListener = changeListener;
    }

    /**
     * Per-chapter bucket of highlight objects in the order they were added.
     */
    private static final class SpineItem {
        private final Chapter mChapter;
        private final List<JSONObject> mHighlights;


        public SpineItem(Chapter c) {
            // A chapter is required, because every accessor below reads from it.
            if (c == null)
                throw new NullPointerException();

            mChapter = c;
            mHighlights = new ArrayList<>();
        }

        /** このSpineItem（章）の絶対URIを返す */
       public URI getAbsoluteURI() {
            return mChapter.getAbsoluteURI();
        }

        public String getItemRefId() {
           return mChapter.getItemRefID();
       }

        public int getCFIIndex()   { return mChapter.getCFIIndex(); }

        public void addHighlight(JSONObject highlight) {
            mHighlights.add(highlight);
        }

        /** 必要ならばリスナを呼び出しながら削除する */
        public void removeHighlight(String id, ChangeListener listener) {
            // Removes every entry with the id through the iterator, so the list is not changed
            // underneath the loop. The listener is called once per removed object.
            for (Iterator<JSONObject> iterator = mHighlights.iterator(); iterator.hasNext();) {
                JSONObject highlight = iterator.next();
                if (id.equals(highlight.optString(KEY_NAME_ID, null))) {
                    iterator.remove();
                    if (listener != null) {
                        listener.highlightRemoved(highlight);
                    }
                }
            }
        }

        /** type フィールドなしの NORMAL を返す */
        public void addAllNormalHighlightsWithoutTypeTo(JSONArray array) {
            for (JSONObject highlight : mHighlights) {
                // A missing type is read as normal, so only explicit "extra" entries are skipped.
                // Each written entry is a trimmed copy without type.
                String type = highlight.optString(KEY_NAME_TYPE, TYPE_NAME_NORMAL);
                if (type.contentEquals(TYPE_NAME_EXTRA)) {
                    // skip
                }
                else {
                    array.put(denormalizeHighlight(highlight));
                }
            }
        }

        /** type フィールドありの NORMAL を返す */
        public void addAllNormalHighlightsWithTypeTo(JSONArray array) {
            for (JSONObject highlight : mHighlights) {
                // Same filter as above, but the stored object itself is written with its type
                // field.
                String type = highlight.optString(KEY_NAME_TYPE, TYPE_NAME_NORMAL);
                if (type.contentEquals(TYPE_NAME_EXTRA)) {
                    // skip
                }
                else {
                    array.put(highlight);
                }
            }
        }

        /** 返すのは type が NORMAL 以外のもの */
        public void addAllExtraHighlightsTo(JSONArray array) {
            for (JSONObject highlight : mHighlights) {
                // Selects entries whose type, defaulting to normal, is anything other than
                // "normal".
                String type = highlight.optString(KEY_NAME_TYPE, TYPE_NAME_NORMAL);
                if (type.contentEquals(TYPE_NAME_NORMAL)) {
                    // skip
                }
                else {
                    array.put(highlight);
                }
            }
        }

        /** ExtendedItemsを除去する */
        public void clearExtraHighlights() {
            // Keeps entries with a missing type, since the default makes them normal.
            for (Iterator<JSONObject> iterator = mHighlights.iterator(); iterator.hasNext();) {
                JSONObject highlight = iterator.next();
                String type = highlight.optString(KEY_NAME_TYPE, TYPE_NAME_NORMAL);
                if (type.contentEquals(TYPE_NAME_EXTRA)) {
                    iterator.remove();
                }
            }
        }
        
    }

}
