/*
 * Stores and reads metadata rows for the products the current account owns: name, sale window,
 * series sort key, series tag id and per-format file sizes. Two methods build an OwnedProductInfo
 * and save it through saveRecord: one from a RichOwnedProductInfo, the other from a product-info
 * API response. A third builds the same model from a CoaDb record but returns it unsaved. A static
 * set of product keys whose API metadata has been saved is shared across calls:
 * addDataWithProductInfo adds to it, createRichOwnedMapFromDb clears and rebuilds it from each
 * row's last_save_time, and hasLastSaveTime reads it. The read side joins the account's owned rows
 * with metadata, genre and creator tables into one map per product key, and also groups product
 * keys by series tag id.
 */
package jp.ixrivo.app.common.ownedproductinfo;

import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.raizlabs.android.dbflow.sql.language.Join;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.sql.language.property.PropertyFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import jp.ixrivo.app.common.archive.ArchiveManager;
import jp.ixrivo.app.common.biggenre.BigGenreManager;
import jp.ixrivo.app.common.creator.CreatorManager;
import jp.ixrivo.app.common.owned.RichOwnedManagerV2;
import jp.ixrivo.app.common.series.SeriesManager;
import jp.ixrivo.app.common.util.AutoCloseableLock;
import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.common.util.database.Archive;
import jp.ixrivo.app.common.util.database.BigGenre;
import jp.ixrivo.app.common.util.database.Creator;
import jp.ixrivo.app.common.util.database.DatabaseUtility;
import jp.ixrivo.app.common.util.database.OwnedAccount;
import jp.ixrivo.app.common.util.database.OwnedAccount_Table;
import jp.ixrivo.app.common.util.database.OwnedBigGenre;
import jp.ixrivo.app.common.util.database.OwnedCreator;
import jp.ixrivo.app.common.util.database.OwnedProductInfo;
import jp.ixrivo.app.common.util.database.OwnedProductInfo_Table;
import jp.ixrivo.app.common.util.database.Series;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.metadata.ProductInfo;
import jp.ixrivo.app.core.content.metadata.RichOwnedProductInfo;
import jp.ixrivo.app.core.identity.coadb.model.CoaDbProductsInfo;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.session.SessionUtility;

import timber.log.Timber;

/**
 * {@link OwnedProductInfo} manager.
 */
public class OwnedProductInfoManager {
    /**
     * メタ情報が取得済みの商品キーSet。
     */
    private static Set<String> sDownloadedProductInfoSet = Collections.synchronizedSet(new HashSet<String>());

    /**
     * The private constructor prevents instantiation; every member is static.
     */
    private OwnedProductInfoManager() {
    }

    /**
     * {@link RichOwnedProductInfo} を元にデータを登録する。
     * @param product 商品。
     * @param richOwnedProductInfo 所持商品詳細情報。
     */
    public static void addDataWithShared(Product product, RichOwnedProductInfo richOwnedProductInfo) {
        Timber.d("start. (product=%s)", product);
        // パラメータ準備
        String seriesTagId = richOwnedProductInfo.getSeriesTagId();
        // The row key comes from the product's id, content type and segment number. Each text
        // value goes through defaultString before storage. This path sets no file sizes and leaves
        // lastSaveTime unassigned, so the in-memory set of API-fetched keys is not touched here.
        OwnedProductInfo productInfo = new OwnedProductInfo(product.getProductId(),
                product.getContentTypeInt(), product.getSegmentNo());
        productInfo.contentName = StringUtility.defaultString(richOwnedProductInfo.getContentName());
        productInfo.saleStartTime = StringUtility.defaultString(richOwnedProductInfo.getSaleStartTime());
        productInfo.saleStopTime = StringUtility.defaultString(richOwnedProductInfo.getSaleStopTime());
        productInfo.seriesSort = StringUtility.defaultString(richOwnedProductInfo.getSeriesSort());
        productInfo.seriesTagId = StringUtility.defaultString(seriesTagId);

        // The save runs without the write lock. The series is registered only when the save
        // succeeded, the tag id is non-empty and SeriesManager does not already hold it, so an
        // existing series is never overwritten from here.
        if (saveRecord(productInfo, false)
                && !TextUtils.isEmpty(seriesTagId) && !SeriesManager.hasData(seriesTagId)) {
            SeriesManager.addData(seriesTagId, richOwnedProductInfo.getSeriesTagName(), false, false);
        }
    }

    /**
     * CoaDB用モデルを生成する。
     * @param product 商品。
     *
     * @param contentsInfo コンテンツ情報。
     * @param serie シリーズ情報。
     *
     * @return CoaDB用モデル。
     */
    public static OwnedProductInfo createModelWithCoaDb(Product product, CoaDbProductsInfo.ProductInfo contentsInfo
            , CoaDbProductsInfo.ProductInfo.Tag serie) {
        // Builds the row from CoaDb data without persisting it; the caller decides whether and how
        // to save it. A null serie yields an empty seriesTagId.
        OwnedProductInfo ownedProductInfo = new OwnedProductInfo(product.getProductId(),
                product.getContentTypeInt(), product.getSegmentNo());
        ownedProductInfo.contentName = StringUtility.defaultString(contentsInfo.getContentName());
        ownedProductInfo.saleStartTime = StringUtility.defaultString(contentsInfo.getSaleStartTime());
        ownedProductInfo.saleStopTime = StringUtility.defaultString(contentsInfo.getSaleStopTime());
        ownedProductInfo.seriesSort = StringUtility.defaultString(contentsInfo.getSeriesSort());
        ownedProductInfo.seriesTagId = (serie != null) ? StringUtility.defaultString(serie.getTagId()) : "";

        // A null size list leaves all three file-size fields at their constructor values. Each
        // entry is routed through setFileSize, so a later entry of the same epub type overwrites
        // an earlier one.
        List<CoaDbProductsInfo.ProductInfo.FileSize> fileSizeList = contentsInfo.getFileSizes();
        if (fileSizeList != null) {
            for (CoaDbProductsInfo.ProductInfo.FileSize fileSize : fileSizeList) {
                setFileSize(fileSize.getEpubType(), fileSize.getFileSize(), ownedProductInfo);
            }
        }

        // The returned model has no lastSaveTime assigned by this method.
        return ownedProductInfo;
    }

    /**
     * 商品情報取得APIで取得されたデータを登録する。
     * @param product 商品。
     * @param contentInfo 商品情報のコンテンツ情報。
     * @param seriesInfo 商品情報のシリーズ情報。
     * @param isForceUpdate シリーズ情報を強制更新するかどうか。
     * @param accountId アカウントID。
     */
    public static void addDataWithProductInfo(Product product, ProductInfo.ContentInfo contentInfo, ProductInfo.Tags seriesInfo, boolean isForceUpdate, String accountId) {
        Timber.d("start. (product=%s)", product);
        // パラメータ準備
        String lastSaveTime = DateUtility.toISO8601String(new Date());
        // lastSaveTime is set to the current time as an ISO-8601 string. A non-empty
        // last_save_time is what createRichOwnedMapFromDb later reads to rebuild the set of
        // API-fetched keys.
        OwnedProductInfo productInfo = new OwnedProductInfo(product.getProductId(),
                product.getContentTypeInt(), product.getSegmentNo());
        productInfo.contentName = StringUtility.defaultString(contentInfo.getContentName());
        productInfo.saleStartTime = StringUtility.defaultString(contentInfo.getSaleStartTime());
        productInfo.saleStopTime = StringUtility.defaultString(contentInfo.getSaleStopTime());
        productInfo.seriesSort = StringUtility.defaultString(contentInfo.getSeriesSort());
        productInfo.seriesTagId = (seriesInfo != null) ? StringUtility.defaultString(seriesInfo.getTagId()) : "";
        productInfo.lastSaveTime = lastSaveTime;

        List<ProductInfo.FileSizes> fileSizeList = contentInfo.getFileSizes();
        if (fileSizeList != null) {
            for (ProductInfo.FileSizes fileSize : fileSizeList) {
                setFileSize(fileSize.getEpubType(), fileSize.getFileSize(), productInfo);
            }
        }

        // 登録
        if (saveRecord(productInfo, true)) {
            // 登録が成功した場合
            sDownloadedProductInfoSet.add(product.getUniqueKey().toString());
            // This runs only after a successful locked save, so the key is added to the set just
            // before this step and only for rows that were actually stored. A failed save leaves
            // hasLastSaveTime false for the product and skips the rich-map and series updates.
            RichOwnedManagerV2.getInstance(accountId).updateDataWithOwnedProductInfo(productInfo);
            // A null seriesInfo skips the series update. Otherwise the series is written when
            // isForceUpdate is true or SeriesManager has no entry for the tag id.
            if (seriesInfo != null && (isForceUpdate || !SeriesManager.hasData(seriesInfo.getTagId()))) {
                SeriesManager.addDataWithProductInfo(product, seriesInfo, accountId);
            }
        }
    }

    /**
     * epubタイプに応じたファイルサイズを設定する。
     * @param epubType ePubType
     * @param fileSizeString ファイルサイズ
     * @param productInfo 更新したい{@link OwnedProductInfo} インスタンス
     */
    private static void setFileSize(String epubType, String fileSizeString, OwnedProductInfo productInfo){
        // A null epub type returns before any parsing, leaving all size fields unchanged.
        if (epubType == null) {
            Timber.d("epubType is null");
            return;
        }

        try {
            // 対象フィールドを判定し、登録値を設定する。
            ServiceManager.EpubType type = ServiceManager.EpubType.toEpubType(epubType);
            // Only three resolved types write a field; every other type falls to default and
            // changes nothing. For example, a PDF entry with size "2048" sets pFileSize to 2048
            // and leaves xFileSize and iFileSize as they were.
            switch (type) {
                case REFLOW:
                    productInfo.xFileSize = Integer.valueOf(fileSizeString);
                    break;

                case PDF:
                    productInfo.pFileSize = Integer.valueOf(fileSizeString);
                    break;

                case JPEG:
                    productInfo.iFileSize = Integer.valueOf(fileSizeString);
                    break;

                default:
                    break;
            }
            Timber.v("Sets file size [epubType=%s, fileSize=%s]", epubType, fileSizeString);
        } catch (NumberFormatException e) {
            Timber.e("Failed to convert file size from string to int. fileSize = %s", fileSizeString);
        }
    }

    /**
     * OwnedProductInfo を元に OwnedProductInfo テーブルへ登録する。
     * @param productInfo 所持商品詳細情報。
     * @param useLock データベースのロックを使うかどうか。
     * @return 処理結果。
     */
    public static boolean saveRecord(OwnedProductInfo productInfo, boolean useLock) {
        // The result reflects only whether save() threw an SQLException. When useLock is true, the
        // finally block releases the write lock on both the success and the failure path. Callers
        // passing false get no locking from this method.
        try {
            if (useLock) {
                OwnedProductInfo.WRITE_LOCK.lock();
            }
            productInfo.save();
            Timber.d("save to success.");
        } catch (SQLException e) {
            Timber.e(e, "save to failed.");
            return false;
        } finally {
            if (useLock) {
                OwnedProductInfo.WRITE_LOCK.unlock();
            }
        }

        return true;
    }

    /**
     * リッチな所持商品Mapを作成する。
     * @return リッチな所持商品Map。
     */
    public static ConcurrentHashMap<String, RichOwnedProductInfo> createRichOwnedMapFromDb() {
        Timber.d("start.");
        // The set is rebuilt from the rows read below. Clearing it first drops keys belonging to
        // other accounts and any key whose row no longer has a last_save_time.
        if (!sDownloadedProductInfoSet.isEmpty()) {
            Timber.d("initialize memory.");
            sDownloadedProductInfoSet.clear();
        }

        // The map is keyed by the product's unique-key string. The query LEFT-joins metadata,
        // genre and creator rows on the three key columns, so a product with two genres and three
        // creators comes back as six rows; those rows are merged into one entry.
        ConcurrentHashMap<String, RichOwnedProductInfo> ownedProductInfoMap = new ConcurrentHashMap<>();

        // 所持しているもののみ取得
        Where where = new Select().from(OwnedAccount.class).as("OA")
                .join(OwnedProductInfo.class, Join.JoinType.LEFT_OUTER).as("OPI")
                .using(
                        OwnedAccount_Table.product_id,
                        OwnedAccount_Table.content_type,
                        OwnedAccount_Table.segment_no)
                .join(OwnedBigGenre.class, Join.JoinType.LEFT_OUTER).as("OBG")
                .using(
                        OwnedAccount_Table.product_id,
                        OwnedAccount_Table.content_type,
                        OwnedAccount_Table.segment_no)
                .join(OwnedCreator.class, Join.JoinType.LEFT_OUTER).as("OC")
                .using(
                        OwnedAccount_Table.product_id,
                        OwnedAccount_Table.content_type,
                        OwnedAccount_Table.segment_no)
                .where(OwnedAccount_Table.account_id.as("OA." + OwnedAccount_Table.account_id).eq
                        (SessionUtility.getAccountIdForDatabase()));
        // Archive availability is checked once before the loop rather than per row.
        boolean isArchiveAvailable = ArchiveManager.hasData();

        // Read locks on all four joined tables are held until the cursor is fully consumed. They
        // are released when the try-with-resources closes.
        try (AutoCloseableLock lock = DatabaseUtility.readLocks(
                OwnedAccount.class,
                OwnedProductInfo.class,
                OwnedBigGenre.class,
                OwnedCreator.class)) {

            try (Cursor cursor = where.query()) {
                Timber.d("Succeeded in selecting.");
                // A null or empty cursor leaves the map empty; the method still returns it rather
                // than null.
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        Product product = new Product(cursor.getString(cursor.getColumnIndex("product_id")),
                                cursor.getInt(cursor.getColumnIndex(("content_type"))),
                                cursor.getString(cursor.getColumnIndex("segment_no")));
                        String key = product.getUniqueKey().toString();

                        RichOwnedProductInfo richOwnedProductInfo = ownedProductInfoMap.get(key);
                        // Only the first row seen for a key fills the scalar fields and registers
                        // the entry. Later rows for the same key only contribute genre and creator
                        // ids.
                        if (richOwnedProductInfo == null) {
                            richOwnedProductInfo = new RichOwnedProductInfo();
                            richOwnedProductInfo.setId(product.getProductId());
                            richOwnedProductInfo.setContentType(product.getContentTypeInt());
                            richOwnedProductInfo.setSegmentNo(product.getSegmentNo());
                            richOwnedProductInfo.setProductFp(cursor.getString(cursor.getColumnIndex("product_fp")));

                            String archiveFlag = cursor.getString(cursor.getColumnIndex("archive_flag"));

                            // アーカイブフラグをチェック
                            richOwnedProductInfo.setArchiveFlag(archiveFlag);
                            richOwnedProductInfo.setCreateTime(cursor.getString(cursor.getColumnIndex("create_time")));
                            richOwnedProductInfo.setUpdateTime(cursor.getString(cursor.getColumnIndex("update_time")));

                            // When archive data exists, the owned row's archive_flag is
                            // overridden. It takes the archive entry's flag for this product_fp,
                            // or "0" when product_fp is null or has no archive entry. When no
                            // archive data exists, the row's own flag is kept.
                            if (isArchiveAvailable) {
                                String productFp = richOwnedProductInfo.getProductFp();
                                Archive archive = (productFp != null) ? ArchiveManager.getData(productFp) : null;
                                if (archive != null) {
                                    richOwnedProductInfo.setArchiveFlag(archive.archiveFlag);
                                } else {
                                    richOwnedProductInfo.setArchiveFlag("0");
                                }
                            }
                            richOwnedProductInfo.setContentName(cursor.getString(cursor.getColumnIndex("content_name")));
                            richOwnedProductInfo.setSaleStartTime(cursor.getString(cursor.getColumnIndex("sale_start_time")));
                            richOwnedProductInfo.setSaleStopTime(cursor.getString(cursor.getColumnIndex("sale_stop_time")));
                            richOwnedProductInfo.setSeriesSort(cursor.getString(cursor.getColumnIndex("series_sort")));
                            richOwnedProductInfo.setSeriesTagId(cursor.getString(cursor.getColumnIndex("series_tag_id")));

                            // Because the metadata table is LEFT-joined, a product with no
                            // metadata row reads a null last_save_time and is not added to the
                            // set. Rows saved without a lastSaveTime are not added either.
                            if(TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("last_save_time")))) {
                                Timber.d("lastSaveTime is empty. (key=%s)", key);
                            } else {
                                sDownloadedProductInfoSet.add(key);
                            }

                            // The series name is filled only when the tag id is non-empty and
                            // SeriesManager has that series; otherwise it stays unset.
                            if (!TextUtils.isEmpty(richOwnedProductInfo.getSeriesTagId())) {
                                Timber.d("seriesTagId is exist.");
                                Series series = SeriesManager.getData(richOwnedProductInfo.getSeriesTagId());
                                if (series != null) {
                                    richOwnedProductInfo.setSeriesTagName(series.name);
                                }
                            }

                            // The creator and genre collections are initialised before the entry
                            // is stored, so the additions below, on this and later rows, have a
                            // target.
                            richOwnedProductInfo.initCreators();
                            richOwnedProductInfo.initBigGenres();

                            // ジャンル・クリエイター以外をセット
                            ownedProductInfoMap.put(key, richOwnedProductInfo);
                        }

                        // ジャンルID
                        String bigGenreId = cursor.getString(cursor.getColumnIndex("big_genre_id"));
                        // The contains check skips the repeated genre ids produced by the join
                        // fan-out. The id is recorded even when BigGenreManager has no record;
                        // name and tag code are added only when it does.
                        if (!TextUtils.isEmpty(bigGenreId) && !richOwnedProductInfo.containsBigGenre(bigGenreId)) {
                            richOwnedProductInfo.addBigGenreId(bigGenreId);
                            BigGenre bigGenre = BigGenreManager.getData(bigGenreId);
                            if (bigGenre != null) {
                                richOwnedProductInfo.addBigGenreName(bigGenreId, bigGenre.name);
                                richOwnedProductInfo.addBigGenreTagCode(bigGenreId, bigGenre.tagCode);
                            }
                        }

                        // クリエイターID
                        String creatorId = cursor.getString(cursor.getColumnIndex("creator_id"));
                        // Creators follow the same rule as genres: the id is added once per
                        // product, and name and tag code only when CreatorManager knows the
                        // creator.
                        if (!TextUtils.isEmpty(creatorId) && !richOwnedProductInfo.containsCreator(creatorId)) {
                            richOwnedProductInfo.addCreatorId(creatorId);
                            Creator creator = CreatorManager.getData(creatorId);
                            if (creator != null) {
                                richOwnedProductInfo.addCreatorName(creatorId, creator.name);
                                richOwnedProductInfo.addCreatorTagCode(creatorId, creator.tagCode);
                            }
                        }

                    } while (cursor.moveToNext());
                } else {
                    Timber.d("cursor is empty.");
                }
            }
        } catch (SQLException e) {
            // On an SQL failure, entries already built from earlier rows stay in the returned map.
            Timber.e(e, "Failed to select.");
        }
        return ownedProductInfoMap;
    }

    /**
     * 最終保存時刻を持っているかどうかを返す。
     * (最終保存時刻は商品情報APIが呼ばれたことを指す)
     * @param product 商品。
     * @return true:保持している、false:保持していない。
     */
    public static boolean hasLastSaveTime(Product product) {
        Timber.d("start. (product=%s)", product);
        // This checks only the in-memory set, not the database. It reflects state rebuilt by
        // createRichOwnedMapFromDb or added by addDataWithProductInfo during the current process.
        return sDownloadedProductInfoSet.contains(product.getUniqueKey().toString());
    }

    /**
     * シリーズIDごとの商品キーのMapを返す。
     * @return シリーズIDごとの商品キーのMap。
     */
    public static Map<String, List<String>> getProductKeysWithSeriesTagId() {
        Timber.d("start.");
        List<OwnedProductInfo> resultList;
        Map<String, List<String>> productKeysWithSeriesTagId = new HashMap<>();

        try (AutoCloseableLock lock = DatabaseUtility.readLocks(
                OwnedAccount.class,
                OwnedProductInfo.class,
                OwnedBigGenre.class)) {
            // The INNER join on the three key columns plus the account filter keeps only products
            // that this account owns and that have a metadata row.
            resultList = new Select()
                    .from(OwnedProductInfo.class).as("OPI")
                    .join(OwnedAccount.class, Join.JoinType.INNER).as("OA")
                    .on(PropertyFactory.from(String.class, "OA." + OwnedAccount_Table.product_id).eq(PropertyFactory.from(String.class, "OPI." + OwnedProductInfo_Table.product_id)),
                            PropertyFactory.from(Integer.class, "OA." + OwnedAccount_Table.content_type).eq(PropertyFactory.from(Integer.class, "OPI." + OwnedProductInfo_Table.content_type)),
                            PropertyFactory.from(String.class, "OA." + OwnedAccount_Table.segment_no).eq(PropertyFactory.from(String.class, "OPI." + OwnedProductInfo_Table.segment_no)))
                    .where(PropertyFactory.from(String.class, "OA." + OwnedAccount_Table.account_id).eq(SessionUtility.getAccountIdForDatabase()))
                    .queryList();
            Timber.d("select to success.");
        } catch (SQLException e) {
            Timber.e(e, "select to failed.");
            // Failure returns null, unlike an empty map, which means the query succeeded with no
            // rows.
            return null;
        }
        for (OwnedProductInfo info : resultList) {
            String key = new Product(info.productId, info.contentType, info.segmentNo).getUniqueKey().toString();
            // Products are grouped by equal seriesTagId values. For example, tag ids "S1", "S1"
            // and "" give {"S1":[k1,k2], "":[k3]}. Within a list, keys keep the query's row order.
            String seriesId = info.seriesTagId;
            if (!productKeysWithSeriesTagId.containsKey(seriesId)) {
                productKeysWithSeriesTagId.put(seriesId, new ArrayList<>());
            }
            // The list always exists here because it was created just above when the series id was
            // first seen.
            Objects.requireNonNull(productKeysWithSeriesTagId.get(seriesId)).add(key);
        }
        return productKeysWithSeriesTagId;
    }
}
