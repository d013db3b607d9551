/*
 * Holds metadata for an owned product: string attributes, a content type and segment number split
 * out of a content code, two maps of genre and creator entries keyed by id, and three optional
 * file sizes. Each map has its own lock object. Every method that touches a map, except the plain
 * getters getBigGenres and getCreators, does so inside that lock and creates the map on first add.
 * The add methods merge partial data, so an entry's id, name and tag code can arrive in separate
 * calls in any order. clone deep-copies both maps, and the JSON mappers fill the object through
 * setters and direct field writes.
 */
package jp.ixrivo.app.core.content.metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.core.content.content.ContentType;
import jp.ixrivo.app.core.content.content.Product;

/**
 * リッチな所有済みコンテンツ情報<br />
 */
public class RichOwnedProductInfo implements Cloneable {
    /**
     * Guards mBigGenres, while CREATOR_LOCK guards mCreators, so genre and creator updates do not
     * block each other. Object.clone copies these references, so a clone uses the same two lock
     * objects as its source.
     */
    private final Object BIG_GENRE_LOCK = new Object();
    private final Object CREATOR_LOCK = new Object();
    /**
     * JSON field names, the same strings the JSON mapper matches in parseField and writes in
     * serialize.
     */
    private static final String FIELD_CONTENT_NAME = "content_name";
    private static final String FIELD_SERIES_TAG_ID = "series_tag_id";
    private static final String FIELD_SERIES_TAG_NAME = "series_tag_name";
    private static final String FIELD_SERIES_SORT = "series_sort";
    private static final String FIELD_UPDATE_TIME = "update_time";
    private static final String FIELD_CREATE_TIME = "create_time";
    private static final String FIELD_ARCHIVE_FLAG = "archive_flag";
    private static final String FIELD_PRODUCT_FP = "product_fp";
    private static final String FIELD_SALE_START_TIME = "sale_start_time";
    private static final String FIELD_SALE_STOP_TIME = "sale_stop_time";
    private static final String FIELD_BIG_GENRE = "big_genre";
    private static final String FIELD_CREATORS = "creators";
    private static final String FIELD_SEGMENT_NO = "segment_no";
    private static final String FIELD_CONTENT_CODE = "content_code";
    private static final String FIELD_ID = "id";

    /**
     * IDデータ
     */
    protected String mProductId = null;

    /**
     * コンテンツタイプ
     */
    protected int mContentType = ContentType.NONE_VALUE;

    /**
     * セグメント番号
     */
    protected String mSegmentNo = null;
    /**
     * コンテンツコード
     */
    @Deprecated
    protected String mContentCode = null;

    /**
     * コンテンツ名
     */
    protected String mContentName = null;

    /**
     * ジャンル情報
     */
    protected HashMap<String, BigGenre> mBigGenres = null;

    /**
     * シリーズタグID
     */
    protected String mSeriesTagId = null;

    /**
     * シリーズタグ名
     */
    protected String mSeriesTagName = null;

    /**
     * シリーズ並び順
     */
    protected String mSeriesSort = null;

    /**
     * クリエータ情報
     */
    protected HashMap<String, Creator> mCreators = null;

    /**
     * Update time.
     */
    protected String mUpdateTime = null;

    /**
     * Create time.
     */
    protected String mCreateTime = null;

    /**
     * アーカイブフラグ
     */
    protected String mArchiveFlag = null;

    /**
     * 商品ハッシュ値
     */
    protected String mProductFp = null;

    /**
     * Sale start time.
     */
    protected String mSaleStartTime = null;

    /**
     * Sale stop time.
     */
    protected String mSaleStopTime = null;

    /**
     * ID取得
     *
     * @return ID
     */
    public String getId() {
        return mProductId;
    }

    /**
     * ID設定
     *
     * @param id ID
     */
    public void setId(String id) {
        // setContentCode reads mProductId when it runs, so set the id first if the Product built
        // there should see it.
        this.mProductId = id;
    }

    /**
     * コンテンツタイプ取得
     *
     * @return コンテンツタイプ
     */
    public int getContentType() {
        // Kept in int form; getContentCode turns it back into a ContentType.
        // ContentType.NONE_VALUE is both the initial value and the value restored by
        // setContentCode(null).
        return mContentType;
    }

    /**
     * コンテンツタイプ設定
     *
     * @param contentType コンテンツタイプ
     */
    public void setContentType(int contentType) {
        // Changes what getContentCode returns, because that code is rebuilt from this value and
        // mSegmentNo on each call.
        this.mContentType = contentType;
    }

    /**
     * セグメント番号取得
     *
     * @return セグメント番号
     */
    public String getSegmentNo() {
        return mSegmentNo;
    }

    /**
     * セグメント番号設定
     *
     * @param segmentNo セグメント番号
     */
    public void setSegmentNo(String segmentNo) {
        // Also feeds the derived content code, and setContentCode overwrites it.
        this.mSegmentNo = segmentNo;
    }

    /**
     * コンテンツコード取得
     *
     * @return コンテンツコード
     */
    @Deprecated
    public String getContentCode() {
        // No code string is stored: each call builds the code again from the current content type
        // and segment number, so later setContentType or setSegmentNo calls show up here. The JSON
        // serializer writes this value as content_code, and toString calls it too.
        return Product.createContentCode(ContentType.toContentType(mContentType), mSegmentNo);
    }

    /**
     * コンテンツコード設定
     *
     * @param contentCode コンテンツコード
     */
    @Deprecated
    public void setContentCode(String contentCode) {
        // A null code resets both derived parts, so a JSON content_code of null clears the content
        // type and the segment number.
        if (contentCode == null) {
            mContentType = ContentType.NONE_VALUE;
            mSegmentNo = null;
        } else {
            // A non-null code is split by building a Product with the current mProductId. Only its
            // content type and segment number are kept; the Product itself is dropped.
            Product parsedProduct = new Product(mProductId, contentCode);
            mContentType = parsedProduct.getContentTypeInt();
            mSegmentNo = parsedProduct.getSegmentNo();
        }
    }

    /**
     * コンテンツ名取得
     *
     * @return コンテンツ名
     */
    public String getContentName() {
        return mContentName;
    }

    /**
     * コンテンツ名設定
     *
     * @param contentName コンテンツ名
     */
    public void setContentName(String contentName) {
        this.mContentName = contentName;
    }

    /**
     * シリーズタグID取得
     *
     * @return シリーズタグID
     */
    public String getSeriesTagId() {
        return mSeriesTagId;
    }

    /**
     * シリーズタグID設定
     *
     * @param seriesTagId シリーズタグID
     */
    public void setSeriesTagId(String seriesTagId) {
        this.mSeriesTagId = seriesTagId;
    }

    /**
     * シリーズタグ名取得
     *
     * @return シリーズタグ名
     */
    public String getSeriesTagName() {
        return mSeriesTagName;
    }

    /**
     * シリーズタグ名設定
     *
     * @param seriesTagName シリーズタグ名
     */
    public void setSeriesTagName(String seriesTagName) {
        this.mSeriesTagName = seriesTagName;
    }

    /**
     * シリーズ並び順を取得します。
     *
     * @return シリーズ並び順
     */
    public String getSeriesSort() {
        return mSeriesSort;
    }

    /**
     * シリーズ並び順を設定します。
     *
     * @param seriesSort シリーズ並び順
     */
    public void setSeriesSort(String seriesSort) {
        this.mSeriesSort = seriesSort;
    }

    /**
     * BigGenre の Map を生成します。<br />
     */
    public void initBigGenres() {
        // Replaces any existing map with a new empty one, discarding earlier entries. The add
        // methods call this only after finding the map null, while already holding BIG_GENRE_LOCK,
        // which Java's reentrant monitors allow.
        synchronized (BIG_GENRE_LOCK) {
            mBigGenres = new HashMap<String, BigGenre>();
        }
    }

    /**
     * GenreMap をクリアします。
     */
    public void clearBigGenres() {
        // Sets the map to null rather than emptying it. Afterwards getBigGenres, getBigGenreList
        // and getBigGenreIds return null and containsBigGenre returns false.
        synchronized (BIG_GENRE_LOCK) {
            mBigGenres = null;
        }
    }

    /**
     * ジャンル情報を取り出す
     *
     * @return ジャンル情報
     */
    public HashMap<String, BigGenre> getBigGenres() {
        // Returns the live map, not a copy, without taking BIG_GENRE_LOCK. It may be null, and
        // changes made through the add and remove methods are visible in it.
        return mBigGenres;
    }

    /**
     * マップにBigGenreを新規追加します。<br />
     * ない場合にのみ追加します。<br />
     *
     * @param genreId ジャンルID
     */
    public void addBigGenreId(String genreId) {
        // If the id is already present nothing changes, so its name and tag code survive.
        // Otherwise a new entry holding only the id is stored, and the map is created first if it
        // is null.
        if (getBigGenre(genreId) == null) {
            BigGenre info = new BigGenre();
            info.setGenreId(genreId);

            synchronized (BIG_GENRE_LOCK) {
                if (mBigGenres == null) {
                    initBigGenres();
                }
                mBigGenres.put(genreId, info);
            }
        }
    }

    /**
     * マップにBigGenreTagコードを追加します。<br />
     * ない場合には新規生成し追加します。<br />
     *
     * @param genreId      ジャンルID
     * @param bigGenreCode タグコード
     */
    public void addBigGenreTagCode(String genreId, String bigGenreCode) {
        // An existing entry is updated in place. Otherwise a new entry holding
        // only the id and this tag code is inserted.
        BigGenre info = getBigGenre(genreId);
        if (info == null) {
            info = new BigGenre();
            info.setGenreId(genreId);
            info.setBigGenreTagCode(bigGenreCode);

            synchronized (BIG_GENRE_LOCK) {
                if (mBigGenres == null) {
                    initBigGenres();
                }
                // The id is looked up again under the lock because another thread may have added
                // it since getBigGenre released the lock. In that case only the tag code is set on
                // that entry, and the prepared object is dropped.
                BigGenre existing = mBigGenres.get(genreId);
                if (existing != null) {
                    existing.setBigGenreTagCode(bigGenreCode);
                } else {
                    mBigGenres.put(genreId, info);
                }
            }
        } else {
            // This changes the shared entry object itself, so the new tag code is also seen
            // through any list from getBigGenreList that holds this entry.
            info.setBigGenreTagCode(bigGenreCode);
        }
    }

    /**
     * マップにBigGenreTag名を追加します。<br />
     * ない場合には新規生成し追加します。<br />
     *
     * @param genreId   ジャンルID
     * @param genreName ジャンル名
     */
    public void addBigGenreName(String genreId, String genreName) {
        // Same merge as addBigGenreTagCode, but for the name. Example: addBigGenreTagCode("7",
        // "t") and addBigGenreName("7", "Drama"), in either order, leave one entry with id "7",
        // tag code "t" and name "Drama".
        BigGenre info = getBigGenre(genreId);
        if (info == null) {
            info = new BigGenre();
            info.setGenreId(genreId);
            info.setGenreName(genreName);

            synchronized (BIG_GENRE_LOCK) {
                if (mBigGenres == null) {
                    initBigGenres();
                }
                // Repeated lookup under the lock, for the same reason as in addBigGenreTagCode.
                BigGenre existing = mBigGenres.get(genreId);
                if (existing != null) {
                    existing.setGenreName(genreName);
                } else {
                    mBigGenres.put(genreId, info);
                }
            }
        } else {
            info.setGenreName(genreName);
        }
    }

    /**
     * Keeps only the entries whose key appears in genreIds and removes the rest through the
     * entry-set iterator, which allows removal during iteration. Example: keys {"1","2","3"} with
     * genreIds ["1","3"] leave {"1","3"}, and an empty list removes every entry. The method
     * returns early when CollectionUtility.isEmpty reports the map empty; otherwise genreIds must
     * be non-null, since contains is called on it for each key.
     */
    public void removeLostBigGenre(List<String> genreIds) {
        synchronized (BIG_GENRE_LOCK) {
            if (CollectionUtility.isEmpty(mBigGenres)) {
                return;
            }
            Iterator<Map.Entry<String, BigGenre>> iterator = mBigGenres.entrySet().iterator();
            for (; iterator.hasNext(); ) {
                String bigGenreId = iterator.next().getKey();
                if (!genreIds.contains(bigGenreId)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * BigGenre の Map のクローンを生成します。<br />
     *
     * @return Genre の Map のクローン
     */
    private HashMap<String, BigGenre> getCloneBigGenres() {
        // Builds a new BigGenre for each entry with its three fields copied, so the copy shares no
        // entry objects with this map. Each copy is keyed by its genre id rather than the original
        // key. That matters only for entries parsed from JSON under a key different from their
        // "id"; the add methods always key by id. Returns null when there is no map, so a clone
        // keeps the difference between null and empty.
        HashMap<String, BigGenre> cloneMap = new HashMap<String, BigGenre>();

        synchronized (BIG_GENRE_LOCK) {
            if (mBigGenres == null) {
                return null;
            }

            for (Map.Entry<String, BigGenre> genreEntry : mBigGenres.entrySet()) {
                BigGenre clone = new BigGenre();
                clone.setGenreId(genreEntry.getValue().getGenreId());
                clone.setGenreName(genreEntry.getValue().getGenreName());
                clone.setBigGenreTagCode(genreEntry.getValue().getGenreTagCode());
                cloneMap.put(clone.getGenreId(), clone);
            }
            return cloneMap;
        }
    }

    /**
     * BigGenre リストを返します。
     *
     * @return BigGenre リスト
     */
    public List<BigGenre> getBigGenreList() {
        // The values are copied into a new list under the lock, so callers can iterate it while
        // the map changes. The BigGenre objects are still shared with the map, and the order
        // follows the HashMap, not insertion. Returns null when there is no map.
        synchronized (BIG_GENRE_LOCK) {
            if (mBigGenres == null) {
                return null;
            }
            return new ArrayList<BigGenre>(mBigGenres.values());
        }
    }

    /**
     * GenreId リストを返します。
     *
     * @return GenreId リスト。
     */
    public List<String> getBigGenreIds() {
        // A snapshot of the keys that later adds or removals do not affect; null when there is no
        // map.
        synchronized (BIG_GENRE_LOCK) {
            if (mBigGenres == null) {
                return null;
            }
            return new ArrayList<String>(mBigGenres.keySet());
        }
    }

    /**
     * BigGenre を返却します。
     *
     * @return BigGenre
     */
    public BigGenre getBigGenre(String genreId) {
        // The add methods also use this as their first lookup. It returns null when the map is
        // null, when the id is absent, or when the id is mapped to null.
        synchronized (BIG_GENRE_LOCK) {
            if (mBigGenres == null) {
                return null;
            }
            return mBigGenres.get(genreId);
        }
    }

    /**
     * ジャンルIDに対するBigGenreを保持しているかを返します。
     *
     * @param genreId ジャンルID
     * @return 保持している場合にTrue
     */
    public boolean containsBigGenre(String genreId) {
        // Unlike getBigGenre, this tells a key mapped to null, which JSON parsing can produce,
        // apart from a missing key.
        synchronized (BIG_GENRE_LOCK) {
            if (mBigGenres == null) {
                return false;
            }
            return mBigGenres.containsKey(genreId);
        }
    }

    /**
     * Creatorのマップをクリアします。
     */
    public void clearCreators() {
        // As with clearBigGenres, the map is set to null rather than emptied, so the creator
        // getters return null afterwards.
        synchronized (CREATOR_LOCK) {
            mCreators = null;
        }
    }

    /**
     * Creatorのマップを初期化します。
     */
    public void initCreators() {
        // Discards any existing creators. The add methods call this only when the map is null,
        // while already holding CREATOR_LOCK, which reentrant monitors allow.
        synchronized (CREATOR_LOCK) {
            mCreators = new HashMap<String, Creator>();
        }
    }

    /**
     * Creatorのマップを返却します。
     *
     * @return Creatorのマップ
     */
    public HashMap<String, Creator> getCreators() {
        // Returns the live map, not a copy, without taking CREATOR_LOCK; it may be null.
        return mCreators;
    }

    /**
     * マップにCreatorを新規追加します。<br />
     * ない場合にのみ追加します。<br />
     *
     * @param creatorId その作品に該当するCreatorID
     */
    public void addCreatorId(String creatorId) {
        // Adds an entry holding only the id when none exists; an existing entry keeps its name and
        // tag code.
        if (getCreator(creatorId) == null) {
            Creator info = new Creator();
            info.setCreatorId(creatorId);

            synchronized (CREATOR_LOCK) {
                if (mCreators == null) {
                    initCreators();
                }
                mCreators.put(creatorId, info);
            }
        }
    }

    /**
     * マップにCreatorタグコードを追加します。<br />
     * ない場合には新規生成し追加します。<br />
     *
     * @param creatorId         そのCreatorのCreatorID
     * @param creatorTagCode そのCreatorのタグコード
     */
    public void addCreatorTagCode(String creatorId, String creatorTagCode) {
        // Merges the tag code into the entry for creatorId and creates the entry and the map as
        // needed. It repeats the lookup under CREATOR_LOCK for the same reason as
        // addBigGenreTagCode.
        Creator info = getCreator(creatorId);
        if (info == null) {
            info = new Creator();
            info.setCreatorId(creatorId);
            info.setCreatorTagCode(creatorTagCode);

            synchronized (CREATOR_LOCK) {
                if (mCreators == null) {
                    initCreators();
                }
                Creator existing = mCreators.get(creatorId);
                if (existing != null) {
                    existing.setCreatorTagCode(creatorTagCode);
                } else {
                    mCreators.put(creatorId, info);
                }
            }
        } else {
            info.setCreatorTagCode(creatorTagCode);
        }
    }

    /**
     * マップにCreatorタグ名を追加します。<br />
     * ない場合には新規生成し追加します。<br />
     *
     * @param creatorId     そのCreatorのCreatorID
     * @param creatorName そのCreatorのタグ名
     */
    public void addCreatorName(String creatorId, String creatorName) {
        // Example: addCreatorName("c1", "Alice") followed by addCreatorTagCode("c1", "x") leaves
        // one entry with id "c1", name "Alice" and tag code "x".
        Creator info = getCreator(creatorId);
        if (info == null) {
            info = new Creator();
            info.setCreatorId(creatorId);
            info.setCreatorName(creatorName);

            synchronized (CREATOR_LOCK) {
                if (mCreators == null) {
                    initCreators();
                }
                Creator existing = mCreators.get(creatorId);
                if (existing != null) {
                    existing.setCreatorName(creatorName);
                } else {
                    mCreators.put(creatorId, info);
                }
            }
        } else {
            info.setCreatorName(creatorName);
        }
    }

    /**
     * Removes every creator whose key is not in creatorIds, using the same iterator pruning as
     * removeLostBigGenre. Example: keys {"a","b"} with creatorIds ["b"] leave {"b"}. creatorIds
     * must be non-null whenever the map has entries.
     */
    public void removeLostCreators(List<String> creatorIds) {
        synchronized (CREATOR_LOCK) {
            if (CollectionUtility.isEmpty(mCreators)) {
                return;
            }
            Iterator<Map.Entry<String, Creator>> iterator = mCreators.entrySet().iterator();
            for (; iterator.hasNext(); ) {
                String bigGenreId = iterator.next().getKey();
                if (!creatorIds.contains(bigGenreId)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Creator の Map のクローンを生成します。<br />
     *
     * @return Creator の Map のクローン
     */
    private HashMap<String, Creator> getCloneCreators() {
        // Copies each Creator's three fields into a new object keyed by its creator id, and
        // returns null when there is no map.
        HashMap<String, Creator> cloneMap = new HashMap<String, Creator>();

        synchronized (CREATOR_LOCK) {
            if (mCreators == null) {
                return null;
            }

            for (Map.Entry<String, Creator> creatorEntry : mCreators.entrySet()) {
                Creator clone = new Creator();
                clone.setCreatorId(creatorEntry.getValue().getCreatorId());
                clone.setCreatorName(creatorEntry.getValue().getCreatorName());
                clone.setCreatorTagCode(creatorEntry.getValue().getCreatorTagCode());
                cloneMap.put(clone.getCreatorId(), clone);
            }
            return cloneMap;
        }
    }

    /**
     * Creator リストを返します。
     *
     * @return Creator リスト
     */
    public List<Creator> getCreatorList() {
        // A new list of the shared Creator objects in HashMap order; null when there is no map.
        synchronized (CREATOR_LOCK) {
            if (mCreators == null) {
                return null;
            }
            return new ArrayList<Creator>(mCreators.values());
        }
    }

    /**
     * CreatorId リストを返します。
     *
     * @return CreatorId リスト。
     */
    public List<String> getCreatorIds() {
        // A snapshot of the creator keys; null when there is no map.
        synchronized (CREATOR_LOCK) {
            if (mCreators == null) {
                return null;
            }
            return new ArrayList<String>(mCreators.keySet());
        }
    }

    /**
     * Creator を返却します。
     *
     * @param creatorId CreatorID
     * @return Creator
     */
    public Creator getCreator(String creatorId) {
        // Returns null when the map is null, when the id is absent, or when the id is mapped to
        // null.
        synchronized (CREATOR_LOCK) {
            if (mCreators == null) {
                return null;
            }
            return mCreators.get(creatorId);
        }
    }

    /**
     * CreatorIDに対するCreatorを保持しているかを返します。
     *
     * @param creatorId CreatorID
     * @return 保持している場合にTrue
     */
    public boolean containsCreator(String creatorId) {
        // Tells a key mapped to null apart from a missing key.
        synchronized (CREATOR_LOCK) {
            if (mCreators == null) {
                return false;
            }
            return mCreators.containsKey(creatorId);
        }
    }

    /**
     * Get update time.
     *
     * @return Update time.
     */
    public String getUpdateTime() {
        return mUpdateTime;
    }

    /**
     * Set update time.
     *
     * @param updateTime Update time.
     */
    public void setUpdateTime(String updateTime) {
        this.mUpdateTime = updateTime;
    }

    /**
     * Create time.
     *
     * @return Create time.
     */
    public String getCreateTime() {
        return mCreateTime;
    }

    /**
     * Set create time
     *
     * @param createTime Create time
     */
    public void setCreateTime(String createTime) {
        this.mCreateTime = createTime;
    }

    /**
     * Get archive flag
     *
     * @return Archive flag
     */
    public String getArchiveFlag() {
        return mArchiveFlag;
    }

    /**
     * Set archive flag
     *
     * @param archiveFlag Archive flag
     */
    public void setArchiveFlag(String archiveFlag) {
        this.mArchiveFlag = archiveFlag;
    }

    /**
     * Get Product hash
     *
     * @return Product hash
     */
    public String getProductFp() {
        return mProductFp;
    }

    /**
     * Set Product hash
     *
     * @param productFp Product hash
     */
    public void setProductFp(String productFp) {
        this.mProductFp = productFp;
    }

    /**
     * Get sale start time
     *
     * @return Sale start time
     */
    public String getSaleStartTime() {
        return mSaleStartTime;
    }

    /**
     * Set sale start time
     *
     * @param saleStartTime Sale start time
     */
    public void setSaleStartTime(String saleStartTime) {
        this.mSaleStartTime = saleStartTime;
    }

    /**
     * Get sale stop time
     *
     * @return Sale stop time
     */
    public String getSaleStopTime() {
        return mSaleStopTime;
    }

    /**
     * Set sale stop time
     *
     * @param saleStopTime Sale stop time
     */
    public void setSaleStopTime(String saleStopTime) {
        this.mSaleStopTime = saleStopTime;
    }

    /**
     * 優先度の高いファイルのファイルサイズを取得<br />
     * Retrieve the file size of the file with the highest priority
     *
     * @return ファイルサイズ または null
     */
    public Integer getFileSize() {
        // Picks the first size that is non-null and non-zero, trying mXFileSize, then mPFileSize,
        // then mIFileSize. Example: X=0, P=2048, I=512 gives 2048; all null or zero gives null.
        // Each null check has to come first, because 0 != size unboxes the Integer and would throw
        // on null.
        Integer ret;

        if (mXFileSize != null && 0 != mXFileSize) {
            ret = mXFileSize;
        } else if (mPFileSize != null && 0 != mPFileSize) {
            ret = mPFileSize;
        } else if (mIFileSize != null && 0 != mIFileSize) {
            ret = mIFileSize;
        } else {
            ret = null;
        }

        return ret;
    }

    /**
     * Xファイルのファイルサイズを取得
     *
     * @return Xファイルのサイズ
     */
    public Integer getXFileSize() {
        return this.mXFileSize;
    }

    /**
     * Xファイルのファイルサイズを設定
     *
     * @param xFileSize Xファイルのファイルサイズ
     */
    public void setXFileSize(Integer xFileSize) {
        // The three file sizes are not read or written by the JSON mapper; they change only
        // through these setters.
        this.mXFileSize = xFileSize;
    }

    /**
     * Pファイルのファイルサイズを取得
     *
     * @return Pファイルのファイルサイズ
     */
    public Integer getPFileSize() {
        return this.mPFileSize;
    }

    /**
     * Pファイルのファイルサイズを設定
     *
     * @param pFileSize Pファイルのファイルサイズ
     */
    public void setPFileSize(Integer pFileSize) {
        this.mPFileSize = pFileSize;
    }

    /**
     * Iファイルのファイルサイズを取得
     *
     * @return Iファイルのファイルサイズ
     */
    public Integer getIFileSize() {
        return this.mIFileSize;
    }

    /**
     * Iファイルのファイルサイズを設定
     *
     * @param iFileSize Iファイルのファイルサイズ
     */
    public void setIFileSize(Integer iFileSize) {
        this.mIFileSize = iFileSize;
    }

    /**
     * リッチ情報クリア<br />
     */
    void clearRichData() {
        // Clears the name, series fields and sale window, and sets both maps to null. The id,
        // content type, segment number, update and create times, archive flag, product fp and file
        // sizes keep their values. This is package-private, so only code in this package can call
        // it.
        setContentName(null);
        setSeriesTagId(null);
        setSeriesTagName(null);
        setSaleStartTime(null);
        setSaleStopTime(null);
        setSeriesSort(null);
        clearBigGenres();
        clearCreators();
    }

    /**
     * Xファイルのファイルサイズ<br />
     */
    protected Integer mXFileSize;
    /**
     * Pファイルのファイルサイズ<br />
     */
    protected Integer mPFileSize;
    /**
     * Iファイルのファイルサイズ<br />
     */
    protected Integer mIFileSize;

    /**
     * Object.clone copies every field, so the String and Integer values and the lock objects are
     * shared. Both maps are then replaced with deep copies, so entries in the clone can change
     * without affecting this object. CloneNotSupportedException cannot arise because the class
     * implements Cloneable; it is wrapped only to fit the signature.
     */
    @Override
    public RichOwnedProductInfo clone() {
        try {
            RichOwnedProductInfo clone = (RichOwnedProductInfo) super.clone();
            // Taking the lock here and again inside getCloneBigGenres works because Java monitors
            // are reentrant.
            synchronized (BIG_GENRE_LOCK) {
                clone.mBigGenres = getCloneBigGenres();
            }
            synchronized (CREATOR_LOCK) {
                clone.mCreators = getCloneCreators();
            }
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds one line of debug text ending in a newline. It shows the content code derived by
     * getContentCode and prints the maps through HashMap.toString, which calls each entry's
     * toString.
     */
    @Override
    public String toString() {
        return "RichOwnedProductInfo{"
                + "mProductId:" + mProductId + "mContentType:" + mContentType
                + ", mSegmentNo;" + mSegmentNo
                + ", mContentCode;" + getContentCode()
                + ", mContentName:" + mContentName
                + ", mSeriesTagId:" + mSeriesTagId
                + ", mSeriesTagName:" + mSeriesTagName
                + ", mSeriesSort:" + mSeriesSort
                + ", mBigGenres:" + mBigGenres
                + ", mCreators:" + mCreators
                + ", mUpdateTime:" + mUpdateTime
                + ", mCreateTime:" + mCreateTime
                + ", mArchiveFlag:" + mArchiveFlag
                + ", mProductFp:" + mProductFp
                + ", mSaleStartTime:" + mSaleStartTime
                + ", mSaleStopTime:" + mSaleStopTime
                + "}\n";
    }

    /**
     * One genre entry holding id, tag code and name as plain strings that may be null. Inside
     * RichOwnedProductInfo the add methods key it by its id, and its JSON mapper reads and writes
     * the fields id, name and tag_code.
     */
    public static class BigGenre {
        /**
         * The same JSON names that the genre mapper matches and writes.
         */
        private static final String FIELD_GENRE_ID = "id";
        private static final String FIELD_GENRE_NAME = "name";
        private static final String FIELD_GENRE_TAG_CODE = "tag_code";

        /**
         * ジャンルID
         */
        protected String mGenreId = null;

        /**
         * ジャンルのタグコード
         */
        protected String mGenreTagCode = null;


        /**
         * ジャンル名
         */
        protected String mGenreName = null;

        /**
         * IDデータ
         */
        public String getGenreId() {
            return mGenreId;
        }

        public void setGenreId(final String genreId) {
            mGenreId = genreId;
        }

        /**
         * タグコード
         */
        public String getGenreTagCode() {
            return mGenreTagCode;
        }

        /**
         * Sets the value that getGenreTagCode returns.
         */
        public void setBigGenreTagCode(final String bigGenreTagCode) {
            mGenreTagCode = bigGenreTagCode;
        }

        /**
         * ジャンル名
         */
        public String getGenreName() {
            return mGenreName;
        }

        public void setGenreName(final String genreName) {
            mGenreName = genreName;
        }

        @Override
        public String toString() {
            return "Genre{"
                    + "mGenreId:" + mGenreId
                    + ",mGenreTagCode:" + mGenreTagCode
                    + ",mGenreName;" + mGenreName
                    + "}";
        }
    }

    /**
     * One creator entry with the same three-string layout as BigGenre. It is stored in mCreators,
     * and its JSON mapper sets all three fields through setters.
     */
    public static class Creator {
        /**
         * The same JSON names that the creator mapper matches and writes.
         */
        private static final String FIELD_CREATOR_ID = "id";
        private static final String FIELD_CREATOR_TAG_CODE = "tag_code";
        private static final String FIELD_CREATOR_NAME = "name";

        /**
         * CreatorID
         */
        protected String mCreatorId = null;

        /**
         * Creatorのタグコード
         */
        protected String mCreatorTagCode = null;

        /**
         * Creator名
         */
        protected String mCreatorName = null;

        /**
         * CreatorID データ
         */
        public String getCreatorId() {
            return mCreatorId;
        }

        public void setCreatorId(final String creatorId) {
            mCreatorId = creatorId;
        }

        /**
         * Tag コード
         */
        public String getCreatorTagCode() {
            return mCreatorTagCode;
        }

        public void setCreatorTagCode(final String creatorTagCode) {
            mCreatorTagCode = creatorTagCode;
        }

        /**
         * Creator名
         */
        public String getCreatorName() {
            return mCreatorName;
        }

        public void setCreatorName(final String creatorName) {
            mCreatorName = creatorName;
        }

        @Override
        public String toString() {
            return "Creator{"
                    + "mCreatorId :" + mCreatorId
                    + ",mCreatorTagCode :" + mCreatorTagCode
                    + ",mCreatorName ;" + mCreatorName
                    + "}";
        }
    }
}
