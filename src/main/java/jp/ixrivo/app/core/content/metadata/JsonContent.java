/*
 * Holds the metadata of one content entry as read from JSON, plus values derived from it and
 * ranking data attached later. The JSON mapper fills it through the protected setters, and several
 * of them update other fields too. The content id also sets the magazine id, the sort name also
 * sets the magazine sort name, and the start and stop dates are parsed into Date objects and
 * reformatted. Ranks are kept apart from the JSON fields as per-magazine and per-store maps, a
 * single date-based rank and four priority flags, each defaulting to MAX_NO. The copy constructor
 * duplicates an instance but shares its rank maps with the source.
 */
package jp.ixrivo.app.core.content.metadata;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.core.content.content.ContentId;
import jp.ixrivo.app.core.content.content.ExpLevel;

import timber.log.Timber;

/**
 * JSONに記載されるコンテンツのメタデータを保持するクラスです。
 */
public class JsonContent implements ExpLevel.ExpLevelJson {

    /** コンテンツIDのフィールド名 */
    public static final String FIELD_CONTENT_ID = "content_id";

    /** コンテンツ優先順フラグ1のフィールド名 */
    public static final String FIELD_CP1 = "cp1";

    /** コンテンツ優先順フラグ2のフィールド名 */
    public static final String FIELD_CP2 = "cp2";

    /** 短い説明文のフィールド名 */
    public static final String FIELD_DESC1 = "desc1";

    /** 説明文のフィールド名 */
    public static final String FIELD_DESC2 = "desc2";

    /** ePubタイプのフィールド名 */
    public static final String FIELD_EPUB_TYPE = "epub_type";

    /** 最新号かどうかのフィールド名 */
    public static final String FIELD_LATEST = "latest";

    /** Magazine名のフィールド名 */
    public static final String FIELD_MAGAZINE = "magazine";

    /** メディアタイプのフィールド名 */
    public static final String FIELD_MEDIA_TYPE = "media_type";

    /** 出版物優先順フラグ1のフィールド名 */
    public static final String FIELD_MP1 = "mp1";

    /** 出版物優先順フラグ2のフィールド名 */
    public static final String FIELD_MP2 = "mp2";

    /** コンテンツ名のフィールド名 */
    public static final String FIELD_NAME = "name";

    /** ソート用コンテンツ名のフィールド名 */
    public static final String FIELD_NAME_SORT = "name_sort";

    /** 出版社のフィールド名 */
    public static final String FIELD_PUBLISHER = "publisher";

    /** Vファイルサイズのフィールド名 */
    public static final String FIELD_SIZE_I = "size_i";

    /** Pファイルサイズのフィールド名 */
    public static final String FIELD_SIZE_P = "size_p";

    /** 記事種別のフィールド名 */
    public static final String FIELD_SCROLL_TYPE = "scroll_type";

    /** 開始日時のフィールド名 */
    public static final String FIELD_START_DATE = "start_date";

    /** 終了日時のフィールド名 */
    public static final String FIELD_STOP_DATE = "stop_date";

    /** タグのフィールド名 */
    public static final String FIELD_TAGS = "tags";

    /** バージョンのフィールド名 */
    public static final String FIELD_VERSION = "version";

    /** exp_levelのフィールド名 */
    public static final String EXP_LEVEL = "exp_level";

    /** 優先順位の初期値 */
    public static final int MAX_NO = 9999999;


    /** コンテンツID */
    protected String mContentId = "";

    /** 短い説明文 */
    protected String mDescription1 = "";

    /** 説明文 */
    protected String mDescription2 = "";

    /** バージョン番号 */
    protected int mVersion = 0;

    /** コンテンツの開始日時 */
    protected String mStartDate = "";

    /** コンテンツの終了日時 */
    protected String mStopDate = "";

    /** コンテンツ名 */
    protected String mName = "";

    /** ソート用コンテンツ名 */
    protected String mNameSort = "";

    /** 最新か？ */
    protected boolean mLatest = false;

    /** コンテンツのタグ */
    protected List<String> mTags = new ArrayList<>();

    /** 出版物 */
    protected String mMagazine = "";

    /** 出版社 */
    protected String mPublisher = "";

    /** Pファイルのサイズ(byte) */
    protected long mSizeP = 0;

    /** Vファイルのサイズ(byte) */
    protected long mSizeI = 0;

    /** ePub文書のタイプ */
    protected String mEpubType = "0";

    /** Mediaのタイプ */
    protected MediaType mMediaType = MediaType.OTHERS;

    /** 出版物優先順フラグ No.1 */
    protected int mMp1 = MAX_NO;

    /** コンテンツ優先順フラグ No.1 */
    protected int mCp1 = MAX_NO;

    /** 出版物優先順フラグ No.2 */
    protected int mMp2 = MAX_NO;

    /** コンテンツ優先順フラグ No.2 */
    protected int mCp2 = MAX_NO;

    /** 出版物に紐づく優先順位 */
    protected HashMap<String, Integer> mHashMagazineRanks = new HashMap<>();

    /** 店舗ごとのコンテンツ優先順位 */
    protected HashMap<String, Integer> mHashContentRanks = new HashMap<>();

    /**　出版物ID */
    protected String mMagazineId = "";

    /** 出版物ソート名 */
    protected String mMagazineNameSort = "";

    /** 日付順, 出版物別, ユーザー集計優先順位 */
    protected int mRankDateP_Magazine_UU = MAX_NO;

    /** 開始日時 */
    protected Date mStartDateObject = DateUtility.INVALID_DATE;

    /** 終了日時 */
    protected Date mStopDateObject = DateUtility.INVALID_DATE;

    /** 年月日 Ex: 20141224 (2014年12月24日)  */
    protected String mStartDateOnly = "00000000";

    /** 記事種別 */
    protected String mScrollType = "";

    /** コンテンツのレベル */
    protected String mExpLevel = ExpLevel.Type.DEFAULT_JSON.value();

    /**
     * デフォルトのコンストラクタ。
     */
    public JsonContent() {
        // nop
    }

    /**
     * {@link JsonContent}からコピーを作成します。
     * @param src コピー元の{@link JsonContent}
     */
    public JsonContent(JsonContent src) {
        // Copies every field through the getters. A null tag list in the source stays null in the
        // copy.
        mContentId = src.getContentId();
        // Plain assignments copy the String and Date references. The tag list is the only value
        // rebuilt as a new list.
        mDescription1 = src.getDescription1();
        mDescription2 = src.getDescription2();
        mVersion = src.getVersion();
        mStartDate = src.getStartDate();
        mStopDate = src.getStopDate();
        mName = src.getName();
        mNameSort = src.getNameSort();
        mLatest = src.isLatest();
        mTags = src.getTags() == null ? null : new ArrayList<>(src.getTags());
        mMagazine = src.getMagazine();
        mPublisher = src.getPublisher();
        mSizeP = src.getSizeP();
        mSizeI = src.getSizeI();
        mEpubType = src.getEpubType();
        mMediaType = src.getMediaType();
        mMagazineId = src.getMagazineId();
        // The four priority flags are read straight from the source's fields, which gives the same
        // values as their getters.
        mMp1 = src.mMp1;
        mCp1 = src.mCp1;
        mMp2 = src.mMp2;
        mCp2 = src.mCp2;
        // The rank maps are not copied: source and copy hold the same HashMap objects.
        // setMagazineRank or setContentRank on either one therefore changes the ranks seen by
        // both.
        mHashMagazineRanks = src.mHashMagazineRanks;
        mHashContentRanks = src.mHashContentRanks;
        mMagazineId = src.getMagazineId();
        mMagazineNameSort = src.getMagazineNameSort();
        // The getter returns a boxed Integer, which is unboxed back into the int field here.
        mRankDateP_Magazine_UU = src.getRankDateP_Magazine_UU();
        mStartDateObject = src.getStartDateObject();
        mStopDateObject = src.getStopDateObject();
        mStartDateOnly = src.getStartDateOnly();
        mScrollType = src.getScrollType();
        mExpLevel = src.getExpLevel();
    }

    /**
     * コンテンツIDを返します。
     * @return
     */
    public String getContentId() {
        return mContentId;
    }

    /**
     * コンテンツIDを設定します。
     * @param contentId
     */
    protected void setContentId(String contentId) {
        // The magazine id is derived from the content id through ContentId.getMagazineId. The two
        // stay in step only when the id is set through this method; the copy constructor copies
        // both values directly.
        mContentId = contentId;
        mMagazineId = ContentId.getMagazineId(mContentId);
    }

    /**
     * 短い説明文を返します。
     * @return
     */
    public String getDescription1() {
        return mDescription1;
    }

    /**
     * 短い説明文を設定します。
     * @param description1
     */
    protected void setDescription1(String description1) {
        mDescription1 = description1;
    }

    /**
     * 説明文を返します。
     * @return
     */
    public String getDescription2() {
        return mDescription2;
    }

    /**
     * 説明文を設定します。
     * @param description2
     */
    protected void setDescription2(String description2) {
        mDescription2 = description2;
    }

    /**
     * バージョン番号を返します。
     * @return
     */
    public int getVersion() {
        return mVersion;
    }

    /**
     * バージョン番号を設定します。
     * @param version
     */
    protected void setVersion(int version) {
        // The mapper passes 0 here when the JSON version cannot be read as an int.
        mVersion = version;
    }

    /**
     * コンテンツの開始日時を返します。
     * @return
     */
    public String getStartDate() {
        return mStartDate;
    }

    /**
     * コンテンツの開始日時を設定します。
     * @param startDate
     */
    protected void setStartDate(String startDate) {
        // 日時の計算
        try {
            // The string is parsed first, and the Date is then formatted both as an eight-digit
            // year-month-day string and as ISO 8601. mStartDate therefore holds the reformatted
            // text rather than the raw input.
            mStartDateObject = DateUtility.fromISO8601String(startDate);
            mStartDateOnly = DateUtility.toYYYYMMDDString(mStartDateObject);
            mStartDate = DateUtility.toISO8601String(mStartDateObject);
        } catch (Exception e) {
            // Any exception from parsing or formatting keeps the raw string and resets the Date to
            // INVALID_DATE and the day string to 00000000. The catch overwrites all three fields,
            // so a partial success in the try block does not survive.
            Timber.e(e, "setStartDate(): Failed to parse start_date. (%s)", startDate);
            mStartDate = startDate;
            mStartDateObject = DateUtility.INVALID_DATE;
            mStartDateOnly = "00000000";
        }
    }

    /**
     * コンテンツの終了日時を返します。
     * @return
     */
    public String getStopDate() {
        return mStopDate;
    }

    /**
     * コンテンツの終了日時を設定します。
     * @param stopDate
     */
    protected void setStopDate(String stopDate) {
        // 日時の計算
        try {
            // Works like setStartDate but without a day-only string: parse, then store the ISO
            // 8601 reformatting of the parsed Date.
            mStopDateObject = DateUtility.fromISO8601String(stopDate);
            mStopDate = DateUtility.toISO8601String(mStopDateObject);
        } catch (Exception e) {
            // On failure the raw text is kept and the Date falls back to INVALID_DATE.
            Timber.e(e, "setStopDate(): Failed to parse stop_date. (%s)", stopDate);
            mStopDate = stopDate;
            mStopDateObject = DateUtility.INVALID_DATE;
        }
    }

    /**
     * コンテンツ名を返します。
     * @return
     */
    public String getName() {
        return mName;
    }

    /**
     * コンテンツ名を設定します。
     * @param name
     */
    protected void setName(String name) {
        mName = name;
    }

    /**
     * ソート用コンテンツ名を返します。
     * @return
     */
    public String getNameSort() {
        return mNameSort;
    }

    /**
     * ソート用コンテンツ名を設定します。
     * @param nameSort
     */
    protected void setNameSort(String nameSort) {
        mNameSort = nameSort;
        // The same value also becomes the magazine sort name, which is otherwise set only by the
        // copy constructor.
        mMagazineNameSort = nameSort;
    }

    /**
     * 最新か？
     * @return
     */
    public boolean isLatest() {
        return mLatest;
    }

    /**
     * 最新版かを設定します。
     * @param latest
     */
    protected void setLatest(boolean latest) {
        mLatest = latest;
    }

    /**
     * コンテンツのタグを返します。
     * @return
     */
    public List<String> getTags() {
        // Returns the stored list itself, not a copy. It is null when the JSON tags value was not
        // an array.
        return mTags;
    }

    /**
     * コンテンツのタグを設定します。
     * @param tags
     */
    protected void setTags(List<String> tags) {
        // The list is stored as given, so later changes by the caller show through getTags.
        mTags = tags;
    }

    /**
     * 出版物を返します。
     * @return
     */
    public String getMagazine() {
        return mMagazine;
    }

    /**
     * 出版物を設定します。
     * @param magazine
     */
    protected void setMagazine(String magazine) {
        mMagazine = magazine;
    }

    /**
     * 出版社を返します。
     * @return
     */
    public String getPublisher() {
        return mPublisher;
    }

    /**
     * 出版社を設定します。
     * @param publisher
     */
    protected void setPublisher(String publisher) {
        mPublisher = publisher;
    }

    /**
     * Pファイルのサイズ(byte)を返します。
     * @return
     */
    public long getSizeP() {
        return mSizeP;
    }

    /**
     * Pファイルのサイズを設定します。
     * @param sizeP
     */
    protected void setSizeP(long sizeP) {
        mSizeP = sizeP;
    }

    /**
     * Vファイルのサイズ(byte)を返します。
     * @return
     */
    public long getSizeI() {
        return mSizeI;
    }

    /**
     * Vファイルのサイズを設定します。
     * @param sizeV
     */
    protected void setSizeI(long sizeV) {
        mSizeI = sizeV;
    }

    /**
     * ePub文書のタイプを返します。
     * @return
     */
    public String getEpubType() {
        return mEpubType;
    }

    /**
     * ePub文書のタイプを設定します。
     * @param epubType
     */
    protected void setEpubType(String epubType) {
        mEpubType = epubType;
    }

    /**
     * Mediaのタイプを返します。
     * @return
     */
    public MediaType getMediaType() {
        return mMediaType;
    }

    /**
     * Mediaのタイプを設定します。
     * @param mediaType
     */
    protected void setMediaType(MediaType mediaType) {
        mMediaType = mediaType;
    }

    /**
     * 出版物IDを返します。
     * @return
     */
    public String getMagazineId() {
        // Empty until setContentId runs; after that it holds whatever ContentId.getMagazineId
        // returned.
        return mMagazineId;
    }

    /**
     * 出版物ソート名を返します。
     * @return
     */
    public String getMagazineNameSort() {
        // Holds the last value passed to setNameSort, or the empty default.
        return mMagazineNameSort;
    }

    /**
     * 開始日時を返します。
     * @return
     */
    public Date getStartDateObject() {
        // Returns INVALID_DATE when no start date was set or the last one failed to parse.
        return mStartDateObject;
    }

    /**
     * 終了日時を返します。
     * @return
     */
    public Date getStopDateObject() {
        // Returns INVALID_DATE when no stop date was set or the last one failed to parse.
        return mStopDateObject;
    }

    /**
     * 出版物優先度フラグ No.1を設定します。
     * @param mp1
     */
    public void setMp1(int mp1) {
        // Unlike the protected JSON field setters, the four flag setters are public, so code
        // outside the package can overwrite values parsed from cp1, cp2, mp1 and mp2.
        mMp1 = mp1;
    }

    /**
     * 出版物優先度フラグ No.2を設定します。
     * @param mp2
     */
    public void setMp2(int mp2) {
        mMp2 = mp2;
    }

    /**
     * コンテンツ優先度フラグ No.1を設定します。
     * @param cp1
     */
    public void setCp1(int cp1) {
        mCp1 = cp1;
    }

    /**
     * コンテンツ優先度フラグ No.2を設定します。
     * @param cp2
     */
    public void setCp2(int cp2) {
        mCp2 = cp2;
    }

    /**
     * 出版物名に紐づく優先順位を登録します。
     * @param name 出版物名
     * @param rank 優先順位
     */
    public void setMagazineRank(String name, int rank) {
        // Null or empty names are ignored. Registering the same name again replaces the earlier
        // rank.
        if (StringUtility.isNullOrEmpty(name) == false) {
            mHashMagazineRanks.put(name, rank);
        }
    }

    /**
     * 特定の店舗に紐づく優先順位を登録します。
     * @param store 店舗名
     * @param rank 優先順位
     */
    public void setContentRank(String store, int rank) {
        // Null or empty store names are ignored. Registering the same store again replaces the
        // earlier rank.
        if (StringUtility.isNullOrEmpty(store) == false) {
            mHashContentRanks.put(store, rank);
        }
    }

    /**
     * 日付順、出版物単位、ユーザー集計優先順位を設定します。
     * @param rank 優先順位
     */
    public void setRankDateP_Magazine_UU(int rank) {
        // A plain overwrite with no check on the value; the default is MAX_NO.
        mRankDateP_Magazine_UU = rank;
    }

    /**
     * 出版物優先順位フラグ No.1を返します。
     * @return
     */
    public int getMp1() {
        return mMp1;
    }

    /**
     * 出版物優先順位フラグ No.2を返します。
     * @return
     */
    public int getMp2() {
        return mMp2;
    }

    /**
     * コンテンツ優先順位フラグ No.1を返します。
     * @return
     */
    public int getCp1() {
        return mCp1;
    }

    /**
     * コンテンツ優先順位フラグ No.2を返します。
     * @return
     */
    public int getCp2() {
        return mCp2;
    }

    /**
     * 特定の出版物に対する優先順位を取得します。
     * @param name  出版物名
     * @return  出版物に対する優先順位、ない場合は{@link #MAX_NO}
     */
    public int getMagazineRank(String name) {
        // Starts at MAX_NO (9999999) and replaces it only when the name is non-empty and
        // registered. For example, getMagazineRank("") and an unknown name both return 9999999.
        int rank = MAX_NO;
        if (StringUtility.isNullOrEmpty(name) == false) {
            Integer r = mHashMagazineRanks.get(name);
            if (r != null) {
                rank = r;
            }
        }
        return rank;
    }

    /**
     * 特定の店舗に対する優先順位を取得します。
     * @param store 店舗名
     * @return  店舗に対する優先順位、ない場合は{@link #MAX_NO}
     */
    public int getContentRank(String store) {
        // Same lookup as getMagazineRank, but over the per-store map.
        int rank = MAX_NO;
        if (StringUtility.isNullOrEmpty(store) == false) {
            Integer r = mHashContentRanks.get(store);
            if (r != null) {
                rank = r;
            }
        }
        return rank;
    }

    /**
     * 日付順、出版物別、ユーザー集計優先順位を返します。
     * @return
     */
    public Integer getRankDateP_Magazine_UU() {
        // Declared as Integer but backed by an int field, so it never returns null.
        return mRankDateP_Magazine_UU;
    }

    /**
     * 開始日を以下の形で返します。
     *   2010年4月9日: 20100409
     */
    public String getStartDateOnly() {
        // Holds 00000000 until a start date parses, and again after a failed parse.
        return mStartDateOnly;
    }

    /**
     * 記事種別を返します。
     * @return
     */
    public String getScrollType() {
        return mScrollType;
    }

    /**
     * 記事種別を設定します。
     * @param scrollType
     */
    public void setScrollType(String scrollType) {
        mScrollType = scrollType;
    }

    /**
     * コンテンツのレベルを返します。
     * @return コンテンツのレベル*/
    @Override
    public String getExpLevel() {
        // Defaults to the value of ExpLevel.Type.DEFAULT_JSON until the mapper sets exp_level.
        // This getter implements ExpLevel.ExpLevelJson.
        return mExpLevel;
    }

    /**
     * コンテンツのレベルを設定します。
     * @param level ({@link ExpLevel.Type})*/
    public void setExpLevel(String level) {
        // No check against ExpLevel.Type is made, so any string is stored, including null passed
        // in by the mapper.
        mExpLevel = level;
    }
}
