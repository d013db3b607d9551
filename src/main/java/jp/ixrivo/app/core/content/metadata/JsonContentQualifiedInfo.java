/*
 * Holds the qualified metadata of one content item as read from JSON: ids, names and sort keys,
 * tag, magazine, tab, latest flag, order, segment number, start date and time, a free-to-get flag,
 * label lists and genre items. The mapper in the same package fills it through protected setters
 * and direct field writes. The flag and label lists are kept as raw strings and are converted to
 * JsonQualifiedInfoIds types only in their getters and setters. toMap exports a subset of fields
 * keyed by the FIELD_ constants, and isNewFormat reports whether any of the newer fields were
 * present.
 */
package jp.ixrivo.app.core.content.metadata;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The FIELD_ constants are the map keys used by toMap and match the JSON key names the mapper
 * reads and writes.
 */
@SuppressWarnings("MemberVisibilityCanBePrivate")
public class JsonContentQualifiedInfo {
    /**
     * コンテンツ管理ID
     */
    public static final String FIELD_CONTENT_ID = "content_id";
    /**
     * プロダクト管理ID
     */
    public static final String FIELD_PRODUCT_ID = "product_id";
    /**
     * ソート用コンテンツ名
     */
    public static final String FIELD_NAME_SORT = "name_sort";
    /**
     * コンテンツ名
     */
    public static final String FIELD_NAME = "name";
    /**
     * タグ
     */
    public static final String FIELD_TAG = "tag";
    /**
     * タグコード（ソート用）
     */
    public static final String FIELD_TAG_CODE = "tag_code";
    /**
     * 雑誌管理ID
     */
    public static final String FIELD_MAGAZINE_ID = "magazine_id";
    /**
     * 雑誌名
     */
    public static final String FIELD_MAGAZINE = "magazine";
    /**
     *　雑誌名ソート順
     */
    public static final String FIELD_MAGAZINE_NAME_SORT = "magazine_name_sort";
    /**
     * タブID
     */
    public static final String FIELD_TAB_ID = "tab_id";
    /**
     * 最新話（コミック用）
     */
    public static final String FIELD_LATEST = "latest";
    /**
     * 話No
     */
    public static final String FIELD_SEGMENT_NO = "segment_no";
    /**
     * 開始日時
     */
    public static final String FIELD_START_DATE = "start_date";
    /**
     * 並び順
     */
    public static final String FIELD_ORDER = "order";
    /**
     * 話数無料再取得フラグ
     */
    public static final String FIELD_FREE_2_GET = "free2get";
    /**
     * ラベル
     */
    public static final String FIELD_LABELS = "labels";
    /**
     * サブラベル
     */
    public static final String FIELD_SUB_LABELS = "sub_labels";
    /**
     * ブランドコンテンツ>ジャンル
     */
    public static final String FIELD_GENRE_IDS = "genre_ids";

    /**
     * Not included in toMap or toMapForFavorite.
     */
    public static final String FIELD_START_TIME = "start_time";

    /**
     * String fields start as "", but the mapper can set them to null when the JSON value is null.
     */
    protected String mContentId = "";               // コンテンツ管理ID
    protected String mProductId = "";               // プロダクト管理ID
    protected String mName = "";                    // コンテンツ名
    protected String mNameSort = "";                // ソート用コンテンツ名
    protected String mTag = "";                     // タグ
    protected String mTagCode = "";                 // タグコード（ソート用）
    protected String mMagazineId = "";              // 雑誌管理ID
    protected String mMagazine = "";                // 雑誌名
    protected String mMagazineNameSort = "";        // 雑誌名ソート
    protected String mTabId = "";                   // タブID
    protected boolean mLatest = false;              // 最新話（コミック用）
    /**
     * -1 remains when no order was set.
     */
    protected int mOrder = -1;                      // 並び順
    /**
     * A segment number that never arrives in the JSON reads as "000".
     */
    protected String mSegmentNo = "000";            // セグメントNO
    protected String mStartDate = "";               // 配信日時
    /**
     * null means the key was absent; this is one of the fields isNewFormat checks.
     */
    protected String mFree2Get = null;              // 話数無料再取得フラグ
    /**
     * Raw label strings. null (absent) is kept separate from an empty list (present but empty).
     */
    @Nullable
    protected List<String> mLabels = null;
    @Nullable
    protected List<String> mSubLabels = null;
    @Nullable
    protected List<JsonQualifiedInfoMagazineGenreItem> mGenreIds = null;
    /**
     * Has no default, so it is null until it is set.
     */
    protected String mStartTime;

    public Map<String, Object> toMap() {
        // Initial capacity 64 leaves room for the 15 entries put here plus the start date added by
        // toMapForFavorite. Null values go in as null entries, and order, start date, start time
        // and genres are not included.
        Map<String, Object> ret = new HashMap<>(64);
        ret.put(FIELD_CONTENT_ID, mContentId);
        ret.put(FIELD_PRODUCT_ID, mProductId);
        ret.put(FIELD_NAME, mName);
        ret.put(FIELD_NAME_SORT, mNameSort);
        ret.put(FIELD_TAG, mTag);
        ret.put(FIELD_TAG_CODE, mTagCode);
        ret.put(FIELD_MAGAZINE_ID, mMagazineId);
        ret.put(FIELD_MAGAZINE, mMagazine);
        ret.put(FIELD_MAGAZINE_NAME_SORT, mMagazineNameSort);
        ret.put(FIELD_TAB_ID, mTabId);
        ret.put(FIELD_LATEST, mLatest);
        ret.put(FIELD_SEGMENT_NO, mSegmentNo);
        ret.put(FIELD_FREE_2_GET, mFree2Get);
        // Puts the label lists themselves, not copies, so changing a list taken from the map
        // changes this object.
        ret.put(FIELD_LABELS, mLabels);
        ret.put(FIELD_SUB_LABELS, mSubLabels);
        return ret;
    }
    public Map<String, Object> toMapForFavorite() {
        // Builds on toMap and adds only start_date.
        Map<String, Object> ret = toMap();
        ret.put(FIELD_START_DATE, getStartDate());
        return ret;
    }

    public String getContentId() {
        return mContentId;
    }
    /**
     * Setters are protected so that only the package, including the mapper, and subclasses can
     * change the data; setOrder, setStartDate, setStartTime and the converting setters are public.
     */
    protected void setContentId(String aContentId) {
        mContentId = aContentId;
    }

    public String getProductId() {
        return mProductId;
    }
    protected void setProductId(String aProductId) {
        mProductId = aProductId;
    }

    public String getName() {
        return mName;
    }
    protected void setName(String aName) {
        mName = aName;
    }

    public String getNameSort() {
        return mNameSort;
    }
    protected void setNameSort(String aNameSort) {
        mNameSort = aNameSort;
    }

    public String getTag() {
        return mTag;
    }
    protected void setTag(String aTag) {
        mTag = aTag;
    }

    public String getTagCode() {
        return mTagCode;
    }
    protected void setTagCode(String aTagCode) {
        mTagCode = aTagCode;
    }

    public String getMagazineId() {
        return mMagazineId;
    }
    protected void setMagazineId(String aMagazineId) {
        mMagazineId = aMagazineId;
    }

    public String getMagazine() {
        return mMagazine;
    }
    protected void setMagazine(String aMagazine) {
        mMagazine = aMagazine;
    }

    public String getMagazineNameSort() {
        return mMagazineNameSort;
    }
    protected void setMagazineNameSort(String aMagazineNameSort) {
        mMagazineNameSort = aMagazineNameSort;
    }

    public String getTabId() {
        return mTabId;
    }
    protected void setTabId(String aTabId) {
        mTabId = aTabId;
    }

    public boolean isLatest() {
        return mLatest;
    }
    protected void setLatest(boolean aLatest) {
        mLatest = aLatest;
    }

    public int getOrder() {
        return mOrder;
    }
    public void setOrder(int aOrder) {
        mOrder = aOrder;
    }

    public String getSegmentNo() {
        return mSegmentNo;
    }
    protected void setSegmentNo(String aSegmentNo) {
        mSegmentNo = aSegmentNo;
    }

    public void setStartDate(String aStartDate) {
        mStartDate = aStartDate;
    }
    public String getStartDate() {
        return mStartDate;
    }

    /**
     * 話数無料再取得フラグを取得する
     * 未設定の場合はnullを返す
     * @return 話数無料再取得フラグ
     */
    @Nullable
    public JsonQualifiedInfoIds.Free2Get getFree2Get() {
        // Converts the stored text on every call; null means the flag never arrived.
        if (mFree2Get == null) { return null; }
        return JsonQualifiedInfoIds.Free2Get.getFree2Get(mFree2Get);
    }
    /**
     * 話数無料再取得フラグを設定する
     */
    public void setFree2Get(@NonNull JsonQualifiedInfoIds.Free2Get aFree2Get) {
        // Stores the enum's toString text, which is what getFree2Get later hands to
        // Free2Get.getFree2Get, so the two conversions have to stay matched.
        mFree2Get = aFree2Get.toString();
    }

    /**
     * ラベルを新しいリストにして返す
     * @return mLabels がnullの場合はnull
     */
    @Nullable
    public List<JsonQualifiedInfoIds.Label> getLabels() {
        // Builds a fresh list on each call, so editing it does not change the stored strings. Each
        // raw string, including a null entry from parsing, is passed to Label.getLabel.
        if (mLabels == null) { return null; }
        List<JsonQualifiedInfoIds.Label> ret = new ArrayList<>();
        for (String label : mLabels) {
            ret.add(JsonQualifiedInfoIds.Label.getLabel(label));
        }
        return ret;
    }
    public void setLabels(@Nullable List<JsonQualifiedInfoIds.Label> aLabels) {
        if (aLabels == null) {
            mLabels = null;
            return;
        }
        List<String> work = new ArrayList<>();
        for (JsonQualifiedInfoIds.Label labels : aLabels) {
            // Null labels are dropped: [A, null, B] is stored as the toString text of A and B
            // only.
            if (labels == null) { continue; }
            work.add(labels.toString());
        }
        mLabels = work;
    }

    /**
     * サブラベルを新しいリストにして返す
     * @return mSubLabels がnullの場合はnull
     */
    @Nullable
    public List<JsonQualifiedInfoIds.SubLabel> getSubLabels() {
        // Works like getLabels, converting each raw string with SubLabel.getSubLabel into a fresh
        // list.
        if (mSubLabels == null) { return null; }
        List<JsonQualifiedInfoIds.SubLabel> ret = new ArrayList<>();
        for (String subLabel : mSubLabels) {
            ret.add(JsonQualifiedInfoIds.SubLabel.getSubLabel(subLabel));
        }
        return ret;
    }
    public void setSubLabels(@Nullable List<JsonQualifiedInfoIds.SubLabel> aSubLabels) {
        if (aSubLabels == null) {
            mSubLabels = null;
            return;
        }
        List<String> work = new ArrayList<>();
        for (JsonQualifiedInfoIds.SubLabel subLabel : aSubLabels) {
            // Null sub-labels are dropped in the same way as in setLabels.
            if (subLabel == null) { continue; }
            work.add(subLabel.toString());
        }
        mSubLabels = work;
    }

    /**
     * ブランドコンテンツ>ジャンルを返す
     * @return mGenreIds がnullの場合は空のList。nullでない場合は変更不可のList
     */
    @NonNull
    public List<JsonQualifiedInfoMagazineGenreItem> getGenreIds() {
        // Never returns null; when genres were never set or were cleared, an immutable empty list
        // comes back.
        if (mGenreIds == null) {
            return Collections.emptyList();
        }
        // The list view cannot be modified, but its items are the stored copies themselves, so
        // changes to an item object reach this instance.
        return Collections.unmodifiableList(mGenreIds);
    }
    public void setGenreIds(@Nullable List<JsonQualifiedInfoMagazineGenreItem> aGenreIds) {
        if (aGenreIds == null) {
            mGenreIds = null;
            return;
        }
        // 深いコピーにする
        List<JsonQualifiedInfoMagazineGenreItem> work = new ArrayList<>();
        // Each non-null item is copied with its copy constructor and nulls are skipped, so the
        // stored list can be shorter than the argument, and the caller's items stay separate from
        // the stored ones.
        for (JsonQualifiedInfoMagazineGenreItem item : aGenreIds) {
            if (item == null) { continue; }
            work.add(new JsonQualifiedInfoMagazineGenreItem(item));
        }
        mGenreIds = work;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public void setStartTime(String startTime) {
        mStartTime = startTime;
    }

    /**
     * このインスタンスが新しいJSONフォーマットに則っている場合はtrue<br>
     * 例：{@link #getFree2Get()}, {@link #getLabels()}, {@link #getSubLabels()}のどれかが
     * nullでない場合true
     * @return 新しいJSONフォーマットに沿っている場合true
     */
    public boolean isNewFormat() {
        // True as soon as any of the three fields is present, even as an empty list; genre ids and
        // start time do not count.
        return ((mFree2Get != null)
                || (mLabels != null)
                || (mSubLabels != null));
    }
}
