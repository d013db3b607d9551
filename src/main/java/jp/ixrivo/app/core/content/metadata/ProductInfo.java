/*
 * Holds the product metadata model that the mapper classes read from and write to JSON.
 * ProductInfo is the top-level object, with string ids and times, a media type and a list of
 * ContentCodes. ContentCodes and ContentInfo each carry per-content names, times and lists of
 * FileSizes, Restriction, Creators, Tags, Prices and Indexes. Each JsonField annotation binds a
 * field to a key through the FIELD_ constants, and the mappers reach fields only through getters
 * and setters. A key, its field and its accessor pair must therefore stay in step. Fields without
 * the annotation stay out of the JSON.
 */
package jp.ixrivo.app.core.content.metadata;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.HashMap;
import java.util.List;

/**
 * Each class marked JsonObject in this file has a matching mapper in this package, which
 * LoganSquare.mapperFor finds by class.
 */
@JsonObject
public class ProductInfo {
    /**
     * These constants give the JSON key for each annotated field below. The mapper matches the
     * same literal strings, so renaming a key means changing both places.
     */
    private static final String FIELD_PRODUCT_ID = "product_id";
    private static final String FIELD_STRUCTURAL_ID = "structural_id";
    private static final String FIELD_MEDIA_TYPE = "media_type";
    private static final String FIELD_CONTENT_CODES = "content_codes";
    private static final String FIELD_CREATE_TIME = "create_time";
    private static final String FIELD_UPDATE_TIME = "update_time";
    private static final String FIELD_FORMAT_VERSION = "format_version";

    @JsonField(name = FIELD_PRODUCT_ID)
    protected String mProductId;
    @JsonField(name = FIELD_STRUCTURAL_ID)
    protected String mStructuralId;
    /**
     * The typeConverter names MediaTypeConverter, the same converter the mapper keeps in a static
     * field, to turn the media_type value into a MediaType.
     */
    @JsonField(name = FIELD_MEDIA_TYPE, typeConverter = MediaTypeConverter.class)
    protected MediaType mMediaType;
    /**
     * Null when content_codes is missing or not an array; otherwise it may hold null entries for
     * non-object items.
     */
    @JsonField(name = FIELD_CONTENT_CODES)
    protected List<ContentCodes> mContentCodes;
    /**
     * The times are kept as the raw JSON text; this class does no parsing or time zone handling.
     */
    @JsonField(name = FIELD_CREATE_TIME)
    protected String mCreateTime;
    @JsonField(name = FIELD_UPDATE_TIME)
    protected String mUpdateTime;
    @JsonField(name = FIELD_FORMAT_VERSION)
    protected String mFormatVersion;

    /**
     * Has no JsonField, so it is never read from or written to JSON. It starts as an empty map,
     * has no setter, and the only shown access is through getContentInfo.
     */
    protected HashMap<String, ContentInfo> mContentInfo = new HashMap<>();

    public String getProductId() {
        return mProductId;
    }

    /**
     * The mapper calls this with the text of product_id, or with null when that value is a JSON
     * null or a nested structure.
     */
    public void setProductId(String mProductId) {
        this.mProductId = mProductId;
    }

    public String getStructuralId() {
        return mStructuralId;
    }

    /**
     * Receives the structural_id text; a numeric value arrives as its digits, for example 12 as
     * "12".
     */
    public void setStructuralId(String mStructuralId) {
        this.mStructuralId = mStructuralId;
    }

    /**
     * Holds whatever MediaTypeConverter produced, and stays null when media_type is absent, since
     * the setter is never called.
     */
    public MediaType getMediaType() {
        return mMediaType;
    }

    public void setMediaType(MediaType mMediaType) {
        this.mMediaType = mMediaType;
    }

    /**
     * Returns the stored list itself, so changes made to it show up in later serialization.
     */
    public List<ContentCodes> getContentCodes() {
        return mContentCodes;
    }

    /**
     * Receives a new ArrayList for an array value or null for any other value; serialize leaves
     * the key out when this is null.
     */
    public void setContentCodes(List<ContentCodes> mContentCodes) {
        this.mContentCodes = mContentCodes;
    }

    /**
     * Never returns null. When the field is null, an empty map is returned, but that map is not
     * stored in the field, so anything put into it is not seen by later calls.
     */
    public HashMap<String, ContentInfo> getContentInfo() {
        if (mContentInfo == null) {
            return new HashMap<>();
        }
        return mContentInfo;
    }

    /**
     * Returns the create_time text as received, or null when the key was absent.
     */
    public String getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(String mCreateTime) {
        this.mCreateTime = mCreateTime;
    }

    public String getUpdateTime() {
        return mUpdateTime;
    }

    /**
     * Stores update_time exactly as given; it is never compared with create_time here.
     */
    public void setUpdateTime(String mUpdateTime) {
        this.mUpdateTime = mUpdateTime;
    }

    /**
     * Returns the format_version text unchanged; nothing here checks or compares versions.
     */
    public String getFormatVersion() {
        return mFormatVersion;
    }

    public void setFormatVersion(String mFormatVersion) {
        this.mFormatVersion = mFormatVersion;
    }

    /**
     * Element type of content_codes. Its mapper fills it through the setters below and writes back
     * every non-null field.
     */
    @JsonObject
    public static class ContentCodes {
        /**
         * Key constants for the annotated fields; the ContentCodes mapper compares the same
         * literal strings.
         */
        private static final String FIELD_CONTENT_CODE = "content_code";
        private static final String FIELD_VERSION = "version";
        private static final String FIELD_FALLBACK = "fallback";
        private static final String FIELD_INDEX_VERSION = "index_version";
        private static final String FIELD_FILE_SIZES = "file_sizes";
        private static final String FIELD_SALE_START_TIME = "sale_start_time";
        private static final String FIELD_SALE_STOP_TIME = "sale_stop_time";
        private static final String FIELD_CONTENT_NAME = "content_name";
        private static final String FIELD_CONTENT_NAME_ALT = "content_name_alt";
        private static final String FIELD_DESC_1 = "desc1";
        private static final String FIELD_DESC_2 = "desc2";
        private static final String FIELD_SERIES_SORT = "series_sort";
        private static final String FIELD_COPYRIGHT = "copyright";
        private static final String FIELD_CREATORS = "creators";
        private static final String FIELD_TAGS = "tags";
        private static final String FIELD_PRICES = "prices";
        private static final String FIELD_INDEXES = "indexes";
        private static final String FIELD_PUBLIC = "public";
        private static final String FIELD_PUBLIC_START_TIME = "public_start_time";
        private static final String FIELD_PUBLIC_STOP_TIME = "public_stop_time";
        private static final String FIELD_RESTRICTIONS = "restrictions";
        private static final String FIELD_PUBLIC_DIST = "public_dist";

        @JsonField(name = FIELD_CONTENT_CODE)
        protected String mContentCode;
        @JsonField(name = FIELD_VERSION)
        protected String mVersion;
        /**
         * Bound to the key fallback, while the accessor names use FallBack with a capital B.
         */
        @JsonField(name = FIELD_FALLBACK)
        protected String mFallBack;
        @JsonField(name = FIELD_INDEX_VERSION)
        protected String mIndexVersion;
        /**
         * Each list field in this class is null when its key is missing or not an array, and may
         * contain null entries for items that were not objects.
         */
        @JsonField(name = FIELD_FILE_SIZES)
        protected List<FileSizes> mFileSizes;
        @JsonField(name = FIELD_SALE_START_TIME)
        protected String mSaleStartTime;
        @JsonField(name = FIELD_SALE_STOP_TIME)
        protected String mSaleStopTime;
        @JsonField(name = FIELD_RESTRICTIONS)
        protected List<Restriction> mRestrictions;
        @JsonField(name = FIELD_CONTENT_NAME)
        protected String mContentName;
        @JsonField(name = FIELD_CONTENT_NAME_ALT)
        protected String mContentNameAlt;
        @JsonField(name = FIELD_DESC_1)
        protected String mDesc1;
        @JsonField(name = FIELD_DESC_2)
        protected String mDesc2;
        @JsonField(name = FIELD_SERIES_SORT)
        protected String mSeriesSort;
        @JsonField(name = FIELD_COPYRIGHT)
        protected String mCopyright;
        @JsonField(name = FIELD_CREATORS)
        protected List<Creators> mCreators;
        @JsonField(name = FIELD_TAGS)
        protected List<Tags> mTags;
        @JsonField(name = FIELD_PRICES)
        protected List<Prices> mPrices;
        /**
         * The only list of plain strings in this class; its items are the text of each array
         * value.
         */
        @JsonField(name = FIELD_PUBLIC_DIST)
        protected List<String> mPublicDist;
        @JsonField(name = FIELD_INDEXES)
        protected List<Indexes> mIndexes;
        /**
         * Kept as text, so a JSON true arrives as "true".
         */
        @JsonField(name = FIELD_PUBLIC)
        protected String mPublic;
        @JsonField(name = FIELD_PUBLIC_START_TIME)
        protected String mPublicStartTime;
        @JsonField(name = FIELD_PUBLIC_STOP_TIME)
        protected String mPublicStopTime;

        /**
         * Returns the content_code value as text, or null when it was absent.
         */
        public String getContentCode() {
            return mContentCode;
        }

        public void setContentCode(String mContentCode) {
            this.mContentCode = mContentCode;
        }

        public String getFallBack() {
            return mFallBack;
        }

        public void setFallBack(String mFallBack) {
            this.mFallBack = mFallBack;
        }

        public String getVersion() {
            return mVersion;
        }

        /**
         * Protected rather than public; the mapper can still call it because it is in this
         * package.
         */
        protected void setVersion(String mVersion) {
            this.mVersion = mVersion;
        }

        public String getIndexVersion() {
            return mIndexVersion;
        }

        /**
         * Stores index_version as text; it is not checked against the entries in the indexes list.
         */
        public void setIndexVersion(String mIndexVersion) {
            this.mIndexVersion = mIndexVersion;
        }

        public List<FileSizes> getFileSizes() {
            return mFileSizes;
        }

        /**
         * The mapper sets this to a new list or to null, and the list is stored as given, not
         * copied.
         */
        public void setFileSizes(List<FileSizes> mFileSizes) {
            this.mFileSizes = mFileSizes;
        }

        /**
         * Returns the raw public text; no conversion to a boolean happens here.
         */
        public String getPublic() {
            return mPublic;
        }

        public void setPublic(String mPublic) {
            this.mPublic = mPublic;
        }

        public String getPublicStartTime() {
            return mPublicStartTime;
        }

        /**
         * Stores the text exactly as given; start and stop times are not compared here.
         */
        public void setPublicStartTime(String mPublicStartTime) {
            this.mPublicStartTime = mPublicStartTime;
        }

        public String getPublicStopTime() {
            return mPublicStopTime;
        }

        public void setPublicStopTime(String mPublicStopTime) {
            this.mPublicStopTime = mPublicStopTime;
        }

        public String getSaleStartTime() {
            return mSaleStartTime;
        }

        public void setSaleStartTime(String mSaleStartTime) {
            this.mSaleStartTime = mSaleStartTime;
        }

        public String getSaleStopTime() {
            return mSaleStopTime;
        }

        public void setSaleStopTime(String mSaleStopTime) {
            this.mSaleStopTime = mSaleStopTime;
        }

        /**
         * Returns the list as stored, which may be null and may hold null entries.
         */
        public List<Restriction> getRestrictions() {
            return mRestrictions;
        }

        public void setRestrictions(List<Restriction> mRestrictions) {
            this.mRestrictions = mRestrictions;
        }

        public String getContentName() {
            return mContentName;
        }

        /**
         * Receives the content_name text, or null when the value was a JSON null or a nested
         * structure.
         */
        public void setContentName(String mContentName) {
            this.mContentName = mContentName;
        }

        public String getContentNameAlt() {
            return mContentNameAlt;
        }

        public void setContentNameAlt(String mContentNameAlt) {
            this.mContentNameAlt = mContentNameAlt;
        }

        public String getDesc1() {
            return mDesc1;
        }

        public void setDesc1(String mDesc1) {
            this.mDesc1 = mDesc1;
        }

        public String getDesc2() {
            return mDesc2;
        }

        public void setDesc2(String mDesc2) {
            this.mDesc2 = mDesc2;
        }

        public String getSeriesSort() {
            return mSeriesSort;
        }

        public void setSeriesSort(String mSeriesSort) {
            this.mSeriesSort = mSeriesSort;
        }

        public String getCopyright() {
            return mCopyright;
        }

        public void setCopyright(String mCopyright) {
            this.mCopyright = mCopyright;
        }

        public List<Creators> getCreators() {
            return mCreators;
        }

        /**
         * The stored list is also what serialize iterates, skipping any null Creators in it.
         */
        public void setCreators(List<Creators> mCreators) {
            this.mCreators = mCreators;
        }

        public List<Tags> getTags() {
            return mTags;
        }

        public void setTags(List<Tags> mTags) {
            this.mTags = mTags;
        }

        public List<Prices> getPrices() {
            return mPrices;
        }

        public void setPrices(List<Prices> mPrices) {
            this.mPrices = mPrices;
        }

        public List<String> getPublicDist() {
            return mPublicDist;
        }

        /**
         * Receives a list of strings built from the public_dist array, or null when that value was
         * not an array.
         */
        public void setPublicDist(List<String> mPublicDist) {
            this.mPublicDist = mPublicDist;
        }

        /**
         * Returns the stored indexes list; an entry whose JSON had no index_order keeps the
         * initial order from Indexes.
         */
        public List<Indexes> getIndexes() {
            return mIndexes;
        }

        public void setIndexes(List<Indexes> mIndexes) {
            this.mIndexes = mIndexes;
        }

        /**
         * Lists every field except mPublic, mPublicStartTime and mPublicStopTime. Restriction and
         * Prices items print their own fields, while FileSizes, Creators, Tags and Indexes items
         * print the default object form.
         */
        @Override
        public String toString() {
            return "ContentCodes{" +
                    "mContentCode='" + mContentCode + '\'' +
                    ", mFallBack='" + mFallBack + '\'' +
                    ", mVersion='" + mVersion + '\'' +
                    ", mIndexVersion='" + mIndexVersion + '\'' +
                    ", mFileSizes=" + mFileSizes +
                    ", mSaleStartTime='" + mSaleStartTime + '\'' +
                    ", mSaleStopTime='" + mSaleStopTime + '\'' +
                    ", mRestrictions=" + mRestrictions +
                    ", mContentName='" + mContentName + '\'' +
                    ", mContentNameAlt='" + mContentNameAlt + '\'' +
                    ", mDesc1='" + mDesc1 + '\'' +
                    ", mDesc2='" + mDesc2 + '\'' +
                    ", mSeriesSort='" + mSeriesSort + '\'' +
                    ", mCopyright='" + mCopyright + '\'' +
                    ", mCreators=" + mCreators +
                    ", mTags=" + mTags +
                    ", mPrices=" + mPrices +
                    ", mPublicDist=" + mPublicDist +
                    ", mIndexes=" + mIndexes +
                    '}';
        }
    }

    /**
     * Same shape as ContentCodes without content_code, fallback and public_dist, plus a media type
     * held as a plain string. Its own mapper reads and writes it under the same rules.
     */
    @JsonObject
    public static class ContentInfo {
        /**
         * Key constants for the annotated fields; there is none for the media type, which has no
         * JsonField.
         */
        private static final String FIELD_VERSION = "version";
        private static final String FIELD_INDEX_VERSION = "index_version";
        private static final String FIELD_FILE_SIZES = "file_sizes";
        private static final String FIELD_SALE_START_TIME = "sale_start_time";
        private static final String FIELD_SALE_STOP_TIME = "sale_stop_time";
        private static final String FIELD_CONTENT_NAME = "content_name";
        private static final String FIELD_CONTENT_NAME_ALT = "content_name_alt";
        private static final String FIELD_DESC_1 = "desc1";
        private static final String FIELD_DESC_2 = "desc2";
        private static final String FIELD_SERIES_SORT = "series_sort";
        private static final String FIELD_COPYRIGHT = "copyright";
        private static final String FIELD_CREATORS = "creators";
        private static final String FIELD_TAGS = "tags";
        private static final String FIELD_PRICES = "prices";
        private static final String FIELD_INDEXES = "indexes";
        private static final String FIELD_PUBLIC = "public";
        private static final String FIELD_PUBLIC_START_TIME = "public_start_time";
        private static final String FIELD_PUBLIC_STOP_TIME = "public_stop_time";
        private static final String FIELD_RESTRICTIONS = "restrictions";

        @JsonField(name = FIELD_VERSION)
        protected String mVersion;
        @JsonField(name = FIELD_INDEX_VERSION)
        protected String mIndexVersion;
        @JsonField(name = FIELD_FILE_SIZES)
        protected List<FileSizes> mFileSizes;
        @JsonField(name = FIELD_SALE_START_TIME)
        protected String mSaleStartTime;
        @JsonField(name = FIELD_SALE_STOP_TIME)
        protected String mSaleStopTime;
        @JsonField(name = FIELD_RESTRICTIONS)
        protected List<Restriction> mRestrictions;
        @JsonField(name = FIELD_CONTENT_NAME)
        protected String mContentName;
        @JsonField(name = FIELD_CONTENT_NAME_ALT)
        protected String mContentNameAlt;
        @JsonField(name = FIELD_DESC_1)
        protected String mDesc1;
        @JsonField(name = FIELD_DESC_2)
        protected String mDesc2;
        @JsonField(name = FIELD_SERIES_SORT)
        protected String mSeriesSort;
        @JsonField(name = FIELD_COPYRIGHT)
        protected String mCopyright;
        @JsonField(name = FIELD_CREATORS)
        protected List<Creators> mCreators;
        @JsonField(name = FIELD_TAGS)
        protected List<Tags> mTags;
        @JsonField(name = FIELD_PRICES)
        protected List<Prices> mPrices;
        @JsonField(name = FIELD_INDEXES)
        protected List<Indexes> mIndexes;
        /**
         * Has no JsonField, so the ContentInfo mapper never reads or writes it. The shown code
         * fills it only through setMediaType, and toString prints it.
         */
        protected String mMediaType;
        @JsonField(name = FIELD_PUBLIC)
        protected String mPublic;
        @JsonField(name = FIELD_PUBLIC_START_TIME)
        protected String mPublicStartTime;
        @JsonField(name = FIELD_PUBLIC_STOP_TIME)
        protected String mPublicStopTime;

        public String getVersion() {
            return mVersion;
        }

        /**
         * Protected, yet the mapper can reach it because both are in the same package.
         */
        protected void setVersion(String mVersion) {
            this.mVersion = mVersion;
        }

        public String getIndexVersion() {
            return mIndexVersion;
        }

        public void setIndexVersion(String mIndexVersion) {
            this.mIndexVersion = mIndexVersion;
        }

        /**
         * Returns the stored list, which is null when file_sizes was absent or not an array.
         */
        public List<FileSizes> getFileSizes() {
            return mFileSizes;
        }

        public void setFileSizes(List<FileSizes> mFileSizes) {
            this.mFileSizes = mFileSizes;
        }

        public String getPublic() {
            return mPublic;
        }

        public void setPublic(String mPublic) {
            this.mPublic = mPublic;
        }

        public String getPublicStartTime() {
            return mPublicStartTime;
        }

        public void setPublicStartTime(String mPublicStartTime) {
            this.mPublicStartTime = mPublicStartTime;
        }

        public String getPublicStopTime() {
            return mPublicStopTime;
        }

        public void setPublicStopTime(String mPublicStopTime) {
            this.mPublicStopTime = mPublicStopTime;
        }

        public String getSaleStartTime() {
            return mSaleStartTime;
        }

        public void setSaleStartTime(String mSaleStartTime) {
            this.mSaleStartTime = mSaleStartTime;
        }

        public String getSaleStopTime() {
            return mSaleStopTime;
        }

        public void setSaleStopTime(String mSaleStopTime) {
            this.mSaleStopTime = mSaleStopTime;
        }

        public List<Restriction> getRestrictions() {
            return mRestrictions;
        }

        /**
         * Receives a new list of Restriction items or null, stored by reference.
         */
        public void setRestrictions(List<Restriction> mRestrictions) {
            this.mRestrictions = mRestrictions;
        }

        public String getContentName() {
            return mContentName;
        }

        public void setContentName(String mContentName) {
            this.mContentName = mContentName;
        }

        public String getContentNameAlt() {
            return mContentNameAlt;
        }

        public void setContentNameAlt(String mContentNameAlt) {
            this.mContentNameAlt = mContentNameAlt;
        }

        public String getDesc1() {
            return mDesc1;
        }

        public void setDesc1(String mDesc1) {
            this.mDesc1 = mDesc1;
        }

        public String getDesc2() {
            return mDesc2;
        }

        public void setDesc2(String mDesc2) {
            this.mDesc2 = mDesc2;
        }

        public String getSeriesSort() {
            return mSeriesSort;
        }

        public void setSeriesSort(String mSeriesSort) {
            this.mSeriesSort = mSeriesSort;
        }

        public String getCopyright() {
            return mCopyright;
        }

        public void setCopyright(String mCopyright) {
            this.mCopyright = mCopyright;
        }

        public List<Creators> getCreators() {
            return mCreators;
        }

        /**
         * The mapper passes a list that can include null entries for non-object items; serialize
         * later skips them.
         */
        public void setCreators(List<Creators> mCreators) {
            this.mCreators = mCreators;
        }

        public List<Tags> getTags() {
            return mTags;
        }

        public void setTags(List<Tags> mTags) {
            this.mTags = mTags;
        }

        public List<Prices> getPrices() {
            return mPrices;
        }

        public void setPrices(List<Prices> mPrices) {
            this.mPrices = mPrices;
        }

        public List<Indexes> getIndexes() {
            return mIndexes;
        }

        public void setIndexes(List<Indexes> mIndexes) {
            this.mIndexes = mIndexes;
        }

        /**
         * Returns a String rather than the MediaType that ProductInfo uses; the mapper never fills
         * it from JSON.
         */
        public String getMediaType() {
            return mMediaType;
        }

        public void setMediaType(String mMediaType) {
            this.mMediaType = mMediaType;
        }

        /**
         * Prints the media type, but not mPublic or the two public times.
         */
        @Override
        public String toString() {
            return "ContentInfo{" +
                    "mVersion='" + mVersion + '\'' +
                    ", mIndexVersion='" + mIndexVersion + '\'' +
                    ", mFileSizes=" + mFileSizes +
                    ", mSaleStartTime='" + mSaleStartTime + '\'' +
                    ", mSaleStopTime='" + mSaleStopTime + '\'' +
                    ", mRestrictions=" + mRestrictions +
                    ", mContentName='" + mContentName + '\'' +
                    ", mContentNameAlt='" + mContentNameAlt + '\'' +
                    ", mDesc1='" + mDesc1 + '\'' +
                    ", mDesc2='" + mDesc2 + '\'' +
                    ", mSeriesSort='" + mSeriesSort + '\'' +
                    ", mCopyright='" + mCopyright + '\'' +
                    ", mCreators=" + mCreators +
                    ", mTags=" + mTags +
                    ", mPrices=" + mPrices +
                    ", mIndexes=" + mIndexes +
                    ", mMediaType='" + mMediaType + '\'' +
                    '}';
        }
    }

    /**
     * One file_sizes item, with the epub_type and file_size values both held as strings.
     */
    @JsonObject
    public static class FileSizes {
        private static final String FIELD_EPUB_TYPE = "epub_type";
        private static final String FIELD_FILE_SIZE = "file_size";

        @JsonField(name = FIELD_EPUB_TYPE)
        protected String mEpubType;
        /**
         * Kept as text, so 2048 in JSON is held as "2048"; any caller that needs a number must
         * convert it.
         */
        @JsonField(name = FIELD_FILE_SIZE)
        protected String mFileSize;

        public String getEpubType() {
            return mEpubType;
        }

        public void setEpubType(String mEpubType) {
            this.mEpubType = mEpubType;
        }

        public String getFileSize() {
            return mFileSize;
        }

        /**
         * The mapper calls this with the file_size text, or with null when that value was a JSON
         * null.
         */
        public void setFileSize(String mFileSize) {
            this.mFileSize = mFileSize;
        }
    }

    /**
     * One restrictions item with three string fields, each null when its key was absent.
     */
    @JsonObject
    public static class Restriction {
        private static final String FIELD_SERVICE_CODE = "service_code";
        private static final String FIELD_SAFE_LEVEL = "safe_level";
        private static final String FIELD_RC_TYPE = "rc_type";

        @JsonField(name = FIELD_SERVICE_CODE)
        protected String mServiceCode;
        @JsonField(name = FIELD_SAFE_LEVEL)
        protected String mSafeLevel;
        @JsonField(name = FIELD_RC_TYPE)
        protected String mRcType;

        public String getServiceCode() {
            return mServiceCode;
        }

        public void setServiceCode(String mServiceCode) {
            this.mServiceCode = mServiceCode;
        }

        public String getSafeLevel() {
            return mSafeLevel;
        }

        /**
         * Receives the safe_level text as it appeared, with numbers turned into their digits.
         */
        public void setSafeLevel(String mSafeLevel) {
            this.mSafeLevel = mSafeLevel;
        }

        public String getRcType() {
            return mRcType;
        }

        public void setRcType(String mRcType) {
            this.mRcType = mRcType;
        }

        /**
         * Quotes every value, so a null field prints as 'null' inside quotes.
         */
        @Override
        public String toString() {
            return "Restriction{" +
                    "mServiceCode='" + mServiceCode + '\'' +
                    ", mSafeLevel='" + mSafeLevel + '\'' +
                    ", mRcType='" + mRcType + '\'' +
                    '}';
        }
    }

    /**
     * One creators item with id, name and role strings. It has no toString of its own, so lists of
     * it print in the default object form.
     */
    @JsonObject
    public static class Creators {
        private static final String FIELD_CREATOR_ID = "creator_id";
        private static final String FIELD_CREATOR_NAME = "creator_name";
        private static final String FIELD_CREATOR_ROLE = "creator_role";

        @JsonField(name = FIELD_CREATOR_ID)
        protected String mCreatorId;
        @JsonField(name = FIELD_CREATOR_NAME)
        protected String mCreatorName;
        @JsonField(name = FIELD_CREATOR_ROLE)
        protected String mCreatorRole;

        public String getCreatorRole() {
            return mCreatorRole;
        }

        /**
         * Receives creator_role as text; an absent key leaves it null.
         */
        public void setCreatorRole(String mCreatorRole) {
            this.mCreatorRole = mCreatorRole;
        }

        public String getCreatorId() {
            return mCreatorId;
        }

        public void setCreatorId(String mCreatorId) {
            this.mCreatorId = mCreatorId;
        }

        public String getCreatorName() {
            return mCreatorName;
        }

        public void setCreatorName(String mCreatorName) {
            this.mCreatorName = mCreatorName;
        }

        // Fixed code, not taken from the parsed fields
        public String getTagCode() {
            // The Creators mapper never writes this value; it writes only the three creator keys.
            return "1I60";
        }
    }

    /**
     * One tags item with seven string fields; the tag name is bound to the key name, not tag_name.
     */
    @JsonObject
    public static class Tags {
        private static final String FIELD_NAME = "name";
        private static final String FIELD_TAG_CODE = "tag_code";
        private static final String FIELD_TAG_ID = "tag_id";
        private static final String FIELD_SERVICE_CODE = "service_code";
        private static final String FIELD_CP_START_TIME = "cp_start_time";
        private static final String FIELD_CP_STOP_TIME = "cp_stop_time";
        private static final String FIELD_TAG_INFO = "tag_info";

        /**
         * Bound to the key name; its accessors are getTagName and setTagName.
         */
        @JsonField(name = FIELD_NAME)
        protected String mTagName;
        @JsonField(name = FIELD_TAG_CODE)
        protected String mTagCode;
        @JsonField(name = FIELD_TAG_ID)
        protected String mTagId;
        @JsonField(name = FIELD_SERVICE_CODE)
        protected String mServiceCode;
        /**
         * Start and stop times are kept as raw text from cp_start_time and cp_stop_time.
         */
        @JsonField(name = FIELD_CP_START_TIME)
        protected String mCpStartTime;
        @JsonField(name = FIELD_CP_STOP_TIME)
        protected String mCpStopTime;
        @JsonField(name = FIELD_TAG_INFO)
        protected String mTagInfo;

        public String getServiceCode() {
            return mServiceCode;
        }

        /**
         * Tags, Prices and Restriction each keep their own service_code field under the same key.
         */
        public void setServiceCode(String mServiceCode) {
            this.mServiceCode = mServiceCode;
        }

        /**
         * Returns the tag_code value parsed from JSON, unlike Creators, whose tag code is fixed.
         */
        public String getTagCode() {
            return mTagCode;
        }

        /**
         * The mapper calls this with the tag_code text, or with null for a JSON null.
         */
        public void setTagCode(String mTagCode) {
            this.mTagCode = mTagCode;
        }

        public String getTagId() {
            return mTagId;
        }

        public void setTagId(String mTagId) {
            this.mTagId = mTagId;
        }

        public String getTagName() {
            return mTagName;
        }

        public void setTagName(String mTagName) {
            this.mTagName = mTagName;
        }

        public String getCpStartTime() {
            return mCpStartTime;
        }

        public void setCpStartTime(String mCpStartTime) {
            this.mCpStartTime = mCpStartTime;
        }

        public String getCpStopTime() {
            return mCpStopTime;
        }

        public void setCpStopTime(String mCpStopTime) {
            this.mCpStopTime = mCpStopTime;
        }

        public String getTagInfo() {
            return mTagInfo;
        }

        public void setTagInfo(String mTagInfo) {
            this.mTagInfo = mTagInfo;
        }
    }

    /**
     * One prices item; price and currency stay as separate strings, and no arithmetic happens
     * here.
     */
    @JsonObject
    public static class Prices {
        private static final String FIELD_SERVICE_CODE = "service_code";
        private static final String FIELD_PAYMENT_CODE = "payment_code";
        private static final String FIELD_CURRENCY = "currency";
        private static final String FIELD_PRICE = "price";

        @JsonField(name = FIELD_SERVICE_CODE)
        protected String mServiceCode;
        @JsonField(name = FIELD_PAYMENT_CODE)
        protected String mPaymentCode;
        @JsonField(name = FIELD_CURRENCY)
        protected String mCurrency;
        /**
         * A numeric JSON price such as 300 is held as "300" and written back as a quoted string.
         */
        @JsonField(name = FIELD_PRICE)
        protected String mPrice;

        public String getServiceCode() {
            return mServiceCode;
        }

        public void setServiceCode(String mServiceCode) {
            this.mServiceCode = mServiceCode;
        }

        public String getPaymentCode() {
            return mPaymentCode;
        }

        public void setPaymentCode(String mPaymentCode) {
            this.mPaymentCode = mPaymentCode;
        }

        public String getCurrency() {
            return mCurrency;
        }

        /**
         * Stores the currency text as given; it is not checked against any list of codes here.
         */
        public void setCurrency(String mCurrency) {
            this.mCurrency = mCurrency;
        }

        public String getPrice() {
            return mPrice;
        }

        public void setPrice(String mPrice) {
            this.mPrice = mPrice;
        }

        /**
         * Null fields print as 'null' in quotes, as in the Restriction form.
         */
        @Override
        public String toString() {
            return "Prices{" +
                    "mServiceCode='" + mServiceCode + '\'' +
                    ", mPaymentCode='" + mPaymentCode + '\'' +
                    ", mCurrency='" + mCurrency + '\'' +
                    ", mPrice='" + mPrice + '\'' +
                    '}';
        }
    }

    /**
     * One indexes item with names, an int order and two lists of plain strings.
     */
    @JsonObject
    public static class Indexes {
        private static final String FIELD_INDEX_ID = "index_id";
        private static final String FIELD_INDEX_NAME = "index_name";
        private static final String FIELD_INDEX_NAME_ALT = "index_name_alt";
        private static final String FIELD_INDEX_ORDER = "index_order";
        private static final String FIELD_INDEX_RANGE = "index_range";
        private static final String FIELD_INDEX_SPINES = "index_spines";

        @JsonField(name = FIELD_INDEX_ID)
        protected String mIndexId;
        @JsonField(name = FIELD_INDEX_NAME)
        protected String mIndexName;
        @JsonField(name = FIELD_INDEX_NAME_ALT)
        protected String mIndexNameAlt;
        // Default order for entries that come without an index_order
        @JsonField(name = FIELD_INDEX_ORDER, typeConverter = OrderConverter.class)
        public int mIndexOrder = 9999999;
        /**
         * index_range and index_spines are lists of plain strings, null when the key was absent or
         * not an array.
         */
        @JsonField(name = FIELD_INDEX_RANGE)
        protected List<String> mIndexRange;
        @JsonField(name = FIELD_INDEX_SPINES)
        protected List<String> mIndexSpines;

        public String getIndexId() {
            return mIndexId;
        }

        /**
         * The mapper calls this with the index_id text, or with null for a JSON null.
         */
        public void setIndexId(String mIndexId) {
            this.mIndexId = mIndexId;
        }

        /**
         * Returns the initial value until a present index_order is parsed or the setter is called.
         */
        public int getIndexOrder() {
            return mIndexOrder;
        }

        /**
         * The mapper calls this with whatever OrderConverter returns for index_order.
         */
        public void setIndexOrder(int indexOrder) {
            this.mIndexOrder = indexOrder;
        }

        public String getIndexName() {
            return mIndexName;
        }

        public void setIndexName(String mIndexName) {
            this.mIndexName = mIndexName;
        }

        public String getIndexNameAlt() {
            return mIndexNameAlt;
        }

        public void setIndexNameAlt(String mIndexNameAlt) {
            this.mIndexNameAlt = mIndexNameAlt;
        }

        /**
         * Returns the stored list as it was given to the setter, not a copy.
         */
        public List<String> getIndexSpines() {
            return mIndexSpines;
        }

        public void setIndexSpines(List<String> mIndexSpines) {
            this.mIndexSpines = mIndexSpines;
        }

        public List<String> getIndexRange() {
            return mIndexRange;
        }

        /**
         * Receives a new list built from the index_range array, or null for any other value.
         */
        public void setIndexRange(List<String> mIndexRange) {
            this.mIndexRange = mIndexRange;
        }
    }
}
