/*
 * Holds one entry returned by the qualified-info service and gives the app typed views of it. The
 * JSON mapper fills the fields through the setters. String codes from "type" and from the value
 * map are turned into enums by linear lookups that return null for unknown codes. Extra attributes
 * live in the loosely typed mValue map and are read through getInnerItem, with casts whose
 * failures turn into null. getIdForTop and toMapForTop flatten an instance into the id and
 * key-value map used by the top screen, and equality and hashing compare every field by
 * reflection.
 */
package jp.ixrivo.app.core.content.metadata;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.ObjectUtility;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.core.content.content.Product;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 資格認証サイトから取得した情報の Json パースクラスです。
 *
 */
public class JsonQualifiedInfoIds {

    public static final String FIELD_ID = "id";
    public static final String FIELD_STRUCTURED_ID = "structural_id";
    public static final String FIELD_SEGMENT_NO = "segment_no";
    public static final String FIELD_TEXT_MAIN = "text_main";
    public static final String FIELD_TEXT_SUB = "text_sub";
    public static final String FIELD_TEXT_EXTRA = "text_extra";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_MEDIA_TYPE = "media_type";
    public static final String FIELD_START_TIME = "start_time";
    public static final String FIELD_STOP_TIME = "stop_time";
    /**
     * link_code, link_target, free2get, sex_type, labels and sub_labels are looked up as keys
     * inside the value map, not at the top level of the entry.
     */
    public static final String FIELD_LINK_CODE = "link_code";
    public static final String FIELD_LINK_TARGET = "link_target";
    public static final String FIELD_VALUE = "value";
    public static final String FIELD_BANNER_TARGET = "banner_target";
    public static final String FIELD_FREE_2_GET = "free2get";
    public static final String FIELD_SEX_TYPE = "sex_type";
    public static final String FIELD_GENRE_IDS = "genre_ids";
    /**
     * This key is not read from JSON here; toMapForTop uses it for the filtered list of genre tag
     * ids.
     */
    public static final String FIELD_GENRES = "genres";
    public static final String FIELD_LABELS = "labels";
    public static final String FIELD_SUB_LABELS = "sub_labels";
    public static final String FIELD_ORDER_1 = "order_1";
    public static final String FIELD_ORDER_2 = "order_2";
    public static final String FIELD_ORDER = "order";

    /**
     * ID
     * シリーズまたは単話の場合は、シリーズ／単話コードを指す。
     * マガジンの場合は、マガジンコードを指す。
     */
    protected String mId = null;

    /**
     * TODO:目次データ（構造化データ）の場合、単話コード、セグメント番号が含まれる。
     */
    protected String mStructuralId = null;

    /**
     * セグメント番号
     * 単話、マガジンの場合、指定が無ければ「000」がセットされる
     */
    protected String mSegmentNo = "000";

    /**
     * タイトルまたはテキスト
     */
    protected String mTextMain = null;

    /**
     * 著者（シリーズまたは単話の場合）
     * 第ｘ巻 or 第ｘ号（マガジンの場合）
     */
    protected String mTextSub = null;

    /**
     * シリーズ名（シリーズまたは単話の場合）
     */
    protected String mTextExtra = null;

    /**
     * 表示順序(（キーワード・追加日）順で使用。 順序が若い順に表示。）
     */
    protected int mOrder1 = -1;

    /**
     * 表示順序(（単話・セグメント順で使用。 順序が若い順に表示。）
     */
    protected int mOrder2 = -1;

    /**
     * 表示順序（ユーザーが登録済みの本棚を並び替えた結果）
     */
    protected int mOrder = 9999999;

    /**
     * 種別
     */
    protected String mType = null;

    /**
     * 形式
     */
    protected String mMediaType = null;

    /**
     * 表示開始日時
     */
    protected String mStartTime;

    /**
     * 表示終了日時
     */
    protected String mStopTime;

    /**
     * マガジンのジャンルキー（主ジャンルのみ）
     */
    protected List<JsonQualifiedInfoMagazineGenreItem> mGenreIds;

    /**
     * 補足情報
     * QualifiedValue を参照。
     */
    protected HashMap<String, Object> mValue = new HashMap<String, Object>();

    /**
     * タイプ
     *
     */
    public enum Type {

        /**
         * Each constant carries the code found in the entry's "type" key, and getType maps a code
         * back to its constant, for example "3" to PRODUCT_SEGMENT_ID.
         */
        SERIES_TAG_ID("1"), // シリーズタグ ID
        PRODUCT_ID("2"), //単話 ID
        PRODUCT_SEGMENT_ID("3"), // 単話セグメント ID
        BANNER_ID("4"); // バナー ID

        private final String mVal;

        /**
         * コンストラクタ
         *
         * @param val
         */
        private Type(final String val) {
            this.mVal = val;
        }

        @Override
        public String toString() {
            return mVal;
        }

        /**
         * Scans values() and compares each code exactly, so null input, an unknown code such as
         * "5" and a padded code such as " 1" all give null.
         */
        public static Type getType(final String val) {
            if (val == null) {
                return null;
            }
            Type[] types = Type.values();
            for (Type type : types) {
                if (type.toString().equals(val)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * FREE ／ 有料
     */
    public enum Free2Get {

        PAID("0"),
        FREE("1");

        private final String mVal;

        /**
         * コンストラクタ
         *
         * @param val
         */
        private Free2Get(final String val) {
            this.mVal = val;
        }

        @Override
        public String toString() {
            return mVal;
        }

        /**
         * Uses the same lookup as Type.getType: "1" gives FREE, "0" gives PAID, and anything else
         * or null gives null.
         */
        public static Free2Get getFree2Get(final String val) {
            if (val == null) {
                return null;
            }
            Free2Get[] es = Free2Get.values();
            for (Free2Get f : es) {
                if (f.toString().equals(val)) {
                    return f;
                }
            }
            return null;
        }
    }

    /**
     * 性別イメージ
     */
    public enum SexType {

        MALE("1"),
        FEMALE("2"),
        NOT_APPLICABLE("9"), //　非該当
        UNKNOWN("0"); //未指定

        private final String mVal;

        /**
         * コンストラクタ
         *
         * @param val
         */
        private SexType(final String val) {
            this.mVal = val;
        }

        @Override
        public String toString() {
            return mVal;
        }

        /**
         * "0" maps to UNKNOWN, but a missing key or an unlisted code such as "3" gives null, so
         * callers may see either one.
         */
        public static SexType getSexType(final String val) {
            if (val == null) {
                return null;
            }
            SexType[] es = SexType.values();
            for (SexType f : es) {
                if (f.toString().equals(val)) {
                    return f;
                }
            }
            return null;
        }

    }

    /**
     * ラベル
     */
    public enum Label {
        /** 新着 */
        NEW_ARRIVAL("NEW"),
        /** 期間限定 */
        EXPIRE_SOON("EXP"),
        /** 割引  3ACP*/
        DISCOUNT("3ACP"),
        /** TRIAL 試し読み */
        TRIAL_INCREASE("3ACE"),
        /** TRIAL 無料 */
        TRIAL_FULL("3ACF"),
        /** 購入ポイント */
        POINT_INCREASE("3ACB"),
        /** TIX */
        TIX("TIX");

        private final String mVal;

        /**
         * コンストラクタ
         *
         * @param val
         */
        private Label(final String val) {
            this.mVal = val;
        }

        @Override
        public String toString() {
            return mVal;
        }

        /**
         * Matching is case-sensitive: "NEW" gives NEW_ARRIVAL but "new" gives null.
         */
        public static Label getLabel(final String val) {
            if (val == null) {
                return null;
            }
            Label[] es = Label.values();
            for (Label f : es) {
                if (f.toString().equals(val)) {
                    return f;
                }
            }
            return null;
        }
    }

    public enum SubLabel {

        MANGA("manga"), // コミック
        NOVEL("novel"), // 書籍
        UNLIMITED_READING("subsc"); // 読み放題ラベル

        private final String mVal;

        /**
         * コンストラクタ
         *
         * @param val
         */
        private SubLabel(final String val) {
            this.mVal = val;
        }

        @Override
        public String toString() {
            return mVal;
        }

        public static SubLabel getSubLabel(final String val) {
            if (val == null) {
                return null;
            }
            SubLabel[] es = SubLabel.values();
            for (SubLabel f : es) {
                if (f.toString().equals(val)) {
                    return f;
                }
            }
            return null;
        }

    }

    /**
     * 補足情報の中のタイプ
     */
    private Object getInnerItem(final String key) {
        // mValue starts as an empty map but becomes null when the JSON "value" is null or not an
        // object, so this guard keeps every accessor below from throwing.
        if (mValue == null) {
            return null;
        }
        // A key that is present with a null value and a key that is missing both yield null.
        if (!mValue.containsKey(key)) {
            return null;
        }
        return mValue.get(key);
    }

    /**
     * 遷移コード
     *
     * @return
     */
    public String getLinkCode() {
        String result = null;
        try {
            // A stored value that can't be cast to String, such as a nested list, makes the cast
            // throw; the catch turns this into null, the same result as a missing key.
            result = (String) ObjectUtility.autoCast(getInnerItem(FIELD_LINK_CODE));
        } catch (ClassCastException e) {
            return null;
        }
        return result;
    }

    /**
     * 遷移先
     *
     * @return
     */
    public String getLinkTarget() {
        String result = null;
        try {
            result = (String) ObjectUtility.autoCast(getInnerItem(FIELD_LINK_TARGET));
        } catch (ClassCastException e) {
            return null;
        }
        return result;
    }

    /**
     * FREE ／ 有料
     *
     * @return
     */
    public Free2Get getFree2Get() {
        Free2Get result = null;
        try {
            // There are two steps: a cast to String, then the code lookup. A wrong type and an
            // unknown code both end in null.
            result = Free2Get.getFree2Get((String) ObjectUtility.autoCast(getInnerItem(FIELD_FREE_2_GET)));
        } catch (ClassCastException e) {
            return null;
        }
        return result;
    }

    /**
     * 性別イメージ
     *
     * @return
     */
    public JsonQualifiedInfoIds.SexType getSexType() {
        JsonQualifiedInfoIds.SexType result = null;
        try {
            result = JsonQualifiedInfoIds.SexType.getSexType((String) ObjectUtility.autoCast(getInnerItem(FIELD_SEX_TYPE)));
        } catch (ClassCastException e) {
            return null;
        }
        return result;
    }

    /**
     * マガジンのジャンルキー（主ジャンルのみ）
     *
     * @return
     */
    public List<JsonQualifiedInfoMagazineGenreItem> getGenreIds() {
        return mGenreIds;
    }

    public void setGenreIds(List<JsonQualifiedInfoMagazineGenreItem> genres) {
        this.mGenreIds = genres;
    }

    /**
     * ラベル
     *
     * @return
     */
    public List<Label> getLabels() {
        try {
            // The cast to List<String> only checks that the value is a List. Each element's type
            // is checked when the loop reads it, which is still inside the try, so a list holding
            // a number also makes the whole result null.
            List<String> list = (List<String>) ObjectUtility.autoCast(getInnerItem(FIELD_LABELS));
            if (list == null) {
                return null;
            }
            List<Label> ret = new ArrayList<Label>();
            for (String str : list) {
                // Unknown codes are kept as null entries, so ["NEW","XYZ"] yields [NEW_ARRIVAL,
                // null] and the size matches the source list.
                ret.add(Label.getLabel(str));
            }
            return ret;
        } catch (ClassCastException e) {
            return null;
        }
    }

    /**
     * ラベル
     *
     * @return
     */
    public List<SubLabel> getSubLabels() {
        try {
            List<String> list = (List<String>)ObjectUtility.autoCast(getInnerItem(FIELD_SUB_LABELS));
            if (list == null) {
                return null;
            }
            List<SubLabel> ret = new ArrayList<>();
            for (String str : list) {
                // Works like getLabels: unknown codes add null elements, and a non-string element
                // makes the whole result null.
                ret.add(SubLabel.getSubLabel(str));
            }
            return ret;
        } catch (ClassCastException e) {
            return null;
        }
    }

    /**
     * ID
     * シリーズまたは単話の場合は、シリーズ／単話コードを指す。
     * マガジンの場合は、マガジンコードを指す。
     *
     * @return
     */
    public String getId() {
        return mId;
    }

    /**
     * Setters without public are package-private, so code in this package, such as the mapper, can
     * set these values.
     */
    void setId(String value) {
        this.mId = value;
    }

    /**
     * TODO:目次データ（構造化データ）の場合、単話コード、セグメント番号が含まれる。
     *
     * @return
     */
    public String getStructuralId() {
        return mStructuralId;
    }

    void setStructuralId(String value) {
        this.mStructuralId = value;
    }

    /**
     * セグメント番号
     * 単話、マガジンの場合、指定が無ければ「000」がセットされる
     *
     * @return
     */
    public String getSegmentNo() {
        // A JSON null for segment_no makes the mapper call setSegmentNo(null). This getter passes
        // the field through StringUtility.defaultString with "000", while toMapForTop reads the
        // field itself.
        return StringUtility.defaultString(mSegmentNo, "000");
    }

    void setSegmentNo(String value) {
        this.mSegmentNo = value;
    }

    /**
     * タイトルまたはテキスト
     *
     * @return
     */
    public String getTextMain() {
        return mTextMain;
    }

    void setTextMain(String value) {
        this.mTextMain = value;
    }

    /**
     * 著者（シリーズまたは単話の場合）
     * 第ｘ巻 or 第ｘ号（マガジンの場合）
     *
     * @return
     */
    public String getTextSub() {
        return mTextSub;
    }

    void setTextSub(String value) {
        this.mTextSub = value;
    }

    /**
     * シリーズ名（シリーズまたは単話の場合）
     *
     * @return
     */
    public String getTextExtra() {
        return mTextExtra;
    }

    void setTextExtra(String value) {
        this.mTextExtra = value;
    }

    /**
     * 表示順序(（キーワード・追加日時）順で使用。 順序が若い順に表示。）
     *
     * @return
     */
    public int getOrder1() {
        return mOrder1;
    }

    public void setOrder1(int val) {
        this.mOrder1 = val;
    }

    /**
     * 表示順序(（単話・セグメント順で使用。 順序が若い順に表示。）
     *
     * @return
     */
    public int getOrder2() {
        return mOrder2;
    }

    public void setOrder2(int val) {
        this.mOrder2 = val;
    }

    /**
     * 表示順序（ユーザーが登録済みの本棚を並び替えた結果）
     *
     * @return
     */
    public int getOrder() {
        return mOrder;
    }

    public void setOrder(int val) {
        this.mOrder = val;
    }

    /**
     * 種別
     *
     * @return
     */
    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    /**
     * 形式
     *
     * @return
     */
    public String getMediaType() {
        return mMediaType;
    }

    public void setMediaType(String mediatype) {
        this.mMediaType = mediatype;
    }

    /**
     * 表示開始日時
     *
     * @return
     */
    public String getStartTime() {
        return mStartTime;
    }

    public void setStartTime(String startTime) {
        this.mStartTime = startTime;
    }

    /**
     * 表示終了日時
     *
     * @return
     */
    public String getStopTime() {
        return mStopTime;
    }

    public void setStopTime(String stopTime) {
        this.mStopTime = stopTime;
    }

    /**
     * 補足情報
     * QualifiedValue を参照。
     *
     * @return
     */
    public HashMap<String, Object> getValue() {
        return mValue;
    }

    public void setValue(HashMap<String, Object> value) {
        this.mValue = value;
    }

    /**
     *
     * 基本情報チェック
     *
     * @return
     */
    public boolean isValid() {
        boolean brc = true;
        // Only null counts as missing. Empty strings pass, so an entry with id "", text_main "x"
        // and type "9" is valid even though "9" matches no Type.
        if ((mId == null) || (mTextMain == null) || (mType == null)) {
            brc = false;
        }
        return brc;
    }

    /**
     * TOP画面で使用するID
     */
    public String getIdForTop() {
        // A null or unknown type gives a null Type here and falls through to the last branch,
        // which returns mId unchanged.
        Type thisType = Type.getType(mType);
        if (Type.SERIES_TAG_ID == thisType) {
            return mId;
        } else if (Type.PRODUCT_SEGMENT_ID == thisType) {
            // Only segment entries combine mId with mStructuralId, through the helper on Product;
            // the other two branches return mId as it is.
            return Product.createProductSegmentIdForArticle(mId, mStructuralId);
        } else {
            return mId;
        }
    }

    /**
     * TOP画面用のMapデータを生成します。
     */
    public Map<String, Object> toMapForTop(boolean isIdAsIs) {
        final Map<String, Object> map = new HashMap<>(64);
        map.put(FIELD_ID, getIdForTop());
        map.put(FIELD_TEXT_MAIN, mTextMain);
        map.put(FIELD_TEXT_SUB, mTextSub);
        map.put(FIELD_TEXT_EXTRA, mTextExtra);
        map.put(FIELD_TYPE, mType);
        map.put(FIELD_SEGMENT_NO, mSegmentNo);
        map.put(FIELD_START_TIME, mStartTime);
        // isIdAsIs does not change the id written above. It only decides whether genres are added,
        // and only for type "1" or "2".
        if (isIdAsIs &&
                (TextUtils.equals(mType, Type.SERIES_TAG_ID.toString()) || TextUtils.equals(mType, Type.PRODUCT_ID.toString()))) {
            if (!CollectionUtility.isEmpty(mGenreIds)) {
                List<String> genres = new ArrayList<>();
                for (JsonQualifiedInfoMagazineGenreItem genre : mGenreIds) {
                    // Example: items {tagCode "1A34", tagId "g1"} and {tagCode "X", tagId "g2"}
                    // give genres ["g1"]; an item with the matching code but an empty tagId is
                    // skipped.
                    if (TextUtils.equals("1A34", genre.getTagCode())) {
                        // 種別「マガジンジャンル」の場合のみ
                        if (!TextUtils.isEmpty(genre.getTagId())) {
                            genres.add(genre.getTagId());
                        }
                    }
                }
                // When no item qualifies, the genres key is left out entirely rather than written
                // as an empty list.
                if (!CollectionUtility.isEmpty(genres)) {
                    map.put(FIELD_GENRES, genres);
                }
            }
        }
        // The map receives the same mValue instance, not a copy, so changes a consumer makes to it
        // show up in this object.
        map.put(FIELD_VALUE, mValue);
        return map;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares all instance fields by reflection, including mValue and mGenreIds, so two
        // entries that differ only by one key in the value map are unequal.
        return EqualsBuilder.reflectionEquals(this, obj);
    }

    @Override
    public int hashCode() {
        // The hash covers the same mutable fields, so an instance changed while it is a key in a
        // hash-based collection can no longer be found there.
        return HashCodeBuilder.reflectionHashCode(this);
    }

}
