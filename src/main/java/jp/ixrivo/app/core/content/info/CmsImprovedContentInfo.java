/*
 * Holds one CMS content-information record, whose public fields are filled directly by
 * CmsImprovedContentInfo$$JsonObjectMapper. Two views are built from it. getSortedIndexes orders
 * the index entries by mIndexOrder and caches that list after the first call. toContentInfo
 * converts the record into a ContentInfo, parsing version, release and rating from strings to
 * ints.
 */
package jp.ixrivo.app.core.content.info;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import jp.ixrivo.app.core.content.metadata.MediaType;

import timber.log.Timber;

/**
 * CMSのContent Information情報。
 * CMS改良版用
 */
public class CmsImprovedContentInfo {
    private static final String FIELD_ALLOW = "allow";
    private static final String FIELD_CLIPPING_SPINES = "clipping_spines";
    private static final String FIELD_CONTENT_CODE = "content_code";
    private static final String FIELD_CREATE_TIME = "create_time";
    private static final String FIELD_DENY = "deny";
    private static final String FIELD_DIRECTION = "direction";
    private static final String FIELD_EPUB_MODE = "epub_mode";
    private static final String FIELD_EPUB_TYPE = "epub_type";
    private static final String FIELD_HEIGHT = "height";
    private static final String FIELD_IMAGE_MAPS = "image_maps";
    private static final String FIELD_INDEXES = "indexes";
    private static final String FIELD_INDEX_VERSION = "index_version";
    private static final String FIELD_LANG = "lang";
    private static final String FIELD_MEDIA_TYPE = "media_type";
    private static final String FIELD_PRODUCT_ID = "product_id";
    private static final String FIELD_RATING = "rating";
    private static final String FIELD_RELEASE = "release";
    private static final String FIELD_SCROLL_TYPE = "scroll_type";
    private static final String FIELD_SPINES = "spines";
    private static final String FIELD_START_TIME = "start_time";
    private static final String FIELD_STOP_TIME = "stop_time";
    private static final String FIELD_STRUCTURAL_ID = "structural_id";
    private static final String FIELD_UPDATE_EXPIRE_TIME = "update_expire_time";
    private static final String FIELD_UPDATE_TIME = "update_time";
    private static final String FIELD_VERSION = "version";
    private static final String FIELD_WIDTH = "width";

    public CmsImprovedContentInfo(){
    }

    /**
     * "allow"
     */
    public List<String> mAllow;

    /**
     * "clipping_spines"
     */
    public List<String> mClippingSpines;

    /**
     * "content_code"
     */
    public String mContentCode;

    /**
     * "create_time"
     */
    public int mCreateTime;

    /**
     * "deny"
     */
    public List<String> mDeny;

    /**
     * "direction"
     */
    public String mDirection;

    /**
     * "epub_mode"
     */
    public String mEpubMode;

    /**
     * "epub_type"
     */
    public String mEpubType;

    /**
     * "height"
     */
    public int mHeight;

    /**
     * "image_maps"
     */
    public List<ImageMapInfo> mImageMaps;

    /**
     * "index_version"
     */
    public String mIndexVersion;

    /**
     * "indexes"
     */
    public List<IndexInfo> mIndexes;

    /**
     * "lang"
     */
    public String mLang;

    /**
     * "media_type"
     */
    public MediaType mMediaType;

    /**
     * "product_id"
     */
    public String mProductId;

    /**
     * "rating"
     */
    public String mRating;

    /**
     * "release"
     */
    public String mRelease;

    /**
     * "scroll_type"
     */
    public String mScrollType;

    /**
     * "spines"
     */
    public Map<String, SpineInfo> mSpines;

    /**
     * "start_time"
     */
    public String mStartTime;

    /**
     * "stop_time"
     */
    public String mStopTime;

    /**
     * "structural_id"
     */
    public String mStructuralId;

    /**
     * "update_expire_time"
     */
    public String mUpdateExpireTime;

    /**
     * "update_time"
     */
    public int mUpdateTime;

    /**
     * "version"
     */
    public String mVersion;

    /**
     * "width"
     */
    public int mWidth;


    /**
     * mIndexes をmIndexOrder順（昇順）でソートしたリストを返す。
     * 一度ソートした結果は保持して再利用する。
     */
    public List<IndexInfo> getSortedIndexes() {
        // Once built, the cached list is returned as is. Later changes to mIndexes are not
        // reflected, and a caller that modifies the returned list modifies the cache.
        if(mSortedIndexes != null){
            return mSortedIndexes;
        }
        // The copy leaves mIndexes in its original order. mIndexes must be non-null before the
        // first call, because the copy needs a list.
        mSortedIndexes = new ArrayList<>(mIndexes);
        Collections.sort(mSortedIndexes, new Comparator<IndexInfo>() {
            @Override
            public int compare(IndexInfo i1, IndexInfo i2) {
                // This sorts ascending, so orders 3, 1, 2 become 1, 2, 3. Because Collections.sort
                // is stable, entries with equal orders keep their original relative order.
                return i1.mIndexOrder - i2.mIndexOrder;
            }
        });
        return mSortedIndexes;
    }

    /**
     * getSortedIndexes() のソート結果
     */
    private List<IndexInfo> mSortedIndexes;

    /**
     * Builds a ContentInfo from this record. Numeric strings are parsed, matching fields are
     * assigned, and fields with no source here are set to empty, zero or null.
     */
    public ContentInfo toContentInfo() {
        ContentInfo ci = new ContentInfo();
        // Integer.parseInt throws NumberFormatException for null as well as for text like "1.2".
        // Such a value is only logged, and the ContentInfo field keeps whatever its constructor
        // gave it; "3" becomes 3.
        try {
            ci.mVersion = Integer.parseInt(this.mVersion);
        } catch (NumberFormatException e) {
            Timber.e(e,"toContentInfo(): mVersion error.");
        }
        try {
            ci.mRelease = Integer.parseInt(this.mRelease);
        } catch (NumberFormatException e) {
            Timber.e(e,"toContentInfo(): mRelease error.");
        }
        try {
            ci.mRating = Integer.parseInt(this.mRating);
        } catch (NumberFormatException e) {
            Timber.e(e,"toContentInfo(): mRating error.");
        }
        // The lists are assigned, not copied, so both objects share the same allow and deny lists.
        ci.mAllow = this.mAllow;
        ci.mDeny = this.mDeny;
        ci.mEpubType = this.mEpubType;
        // start_time and stop_time are passed through unchanged as the start and end date strings.
        ci.mStart_date = this.mStartTime;
        ci.mEnd_date = this.mStopTime;
        ci.mDirection = this.mDirection;
        ci.mHeight = this.mHeight;
        ci.mWidth = this.mWidth;
        ci.mMediaType = this.mMediaType;
        ci.mScrollType = this.mScrollType;
        // None of these fields has a source in this record. The names, descriptions and magazine
        // are set to empty strings, the sizes and mPoLast to 0, and mArticleNo to null.
        ci.mName = "";
        ci.mDesc1 = "";
        ci.mDesc2 = "";
        ci.mPoLast = 0;
        ci.mArticleNo = null;
        ci.mSizeP = 0;
        ci.mSizeI = 0;
        ci.mMagazine = "";
        ci.mNameSort = "";
        return ci;
    }
}
