/*
 * Moves rows from six legacy tables into their V2 counterparts and then drops each legacy table.
 * The migrate method handles clippings, reading histories, caches and download infos with the
 * DatabaseWrapper that DBFlow supplies. Favorites and favorite downloads are handled by public
 * static methods that take a plain SQLiteDatabase and report whether they ran. Every table goes
 * through the same steps: its nested helper reads all rows into legacy model objects,
 * convertV2Info maps each one to an Info object (adding a productId from ContentId and the segment
 * number "000"), addV2Data binds the record through its DBFlow ModelAdapter and inserts it, and
 * dropTable removes the legacy table. Because dropTable is the last step inside each try block, a
 * SQLiteException leaves that legacy table in place.
 */
package jp.ixrivo.app.common.util.database.migration;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.migration.BaseMigration;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.ixrivo.app.common.clipping.ClippingInfo;
import jp.ixrivo.app.common.favorite.FavoriteDownloadManager;
import jp.ixrivo.app.common.favorite.FavoriteDownloadsInfo;
import jp.ixrivo.app.common.favorite.FavoritesInfo;
import jp.ixrivo.app.common.history.ReadingHistoryInfo;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.common.util.database.CachesV2;
import jp.ixrivo.app.common.util.database.ClippingsV2;
import jp.ixrivo.app.common.util.database.DownloadInfosV2;
import jp.ixrivo.app.common.util.database.FavoriteDownloadsV2;
import jp.ixrivo.app.common.util.database.FavoritesV2;
import jp.ixrivo.app.common.util.database.ReadingHistoriesV2;
import jp.ixrivo.app.common.util.database.old.Caches;
import jp.ixrivo.app.common.util.database.old.Clippings;
import jp.ixrivo.app.common.util.database.old.DownloadInfos;
import jp.ixrivo.app.common.util.database.old.FavoriteDownloads;
import jp.ixrivo.app.common.util.database.old.Favorites;
import jp.ixrivo.app.common.util.database.old.ReadingHistories;
import jp.ixrivo.app.core.content.content.CacheInfo;
import jp.ixrivo.app.core.content.content.CachePageInfo;
import jp.ixrivo.app.core.content.content.ContentId;
import jp.ixrivo.app.core.content.content.ContentType;
import jp.ixrivo.app.core.content.download.DownloadInfoInfo;
import jp.ixrivo.app.core.content.download.DownloadUtility;
import jp.ixrivo.app.core.content.metadata.MetadataManager;

import timber.log.Timber;

/**
 * Extends DBFlow's BaseMigration, so migrate is what DBFlow calls for this version. The static
 * favorite methods need no instance and no DatabaseWrapper, so they can be called outside that
 * migration.
 */
public class DatabaseMigrationV6 extends BaseMigration {
    /**
     * Written as the segment number on every record built by the convertV2Info methods of all six
     * helper classes, because the legacy tables carry no segment number.
     */
    private static final String SEGMENT_NO_INITIAL_VALUE = "000";
    /**
     * Joins the parts of a product segment id. For example, product "P1" and article "a9" give
     * "P1-unknown-a9".
     */
    private static final String PRODUCT_SEGMENT_ID_SEPARATOR = "-";
    /**
     * Stands in the middle slot of every product segment id built here, because the legacy rows
     * only provide a product id and an article id.
     */
    private static final String UNKNOWN = "unknown";

    @Override
    public void migrate(DatabaseWrapper database) {
        Timber.d("start migrate");

        Timber.d("migrate: version=6");

        // Each of these four steps catches its own SQLiteException. A missing legacy table in one
        // step therefore does not stop the steps after it, and the caller is never told which step
        // skipped its work.
        clippingsMigrate(database);
        readingHistoriesMigrate(database);
        cachesMigrate(database);
        downloadInfosMigrate(database);

        Timber.d("end migrate");
    }

    /**
     * Returns false when the legacy Favorites table does not exist or a SQLiteException occurs.
     * Returns true after every row has been processed and the table has been dropped. Rows skipped
     * in the loop are not kept anywhere once the table is gone.
     */
    public static boolean favoriteMigrate(SQLiteDatabase database) {
        Timber.d("start favoriteMigrate");

        try {
            // Favoritesテーブルが存在しない場合は何もしない
            if (!OldFavorite.isTableExist(database)) {
                // Returning early keeps the V2 table untouched when there is nothing to migrate,
                // for example on a fresh install or after an earlier successful run.
                return false;
            }

            // Favoritesテーブルが存在する場合、FavoritesV2テーブルにデータを移し替える
            List<Favorites> list = OldFavorite.getAllData(database);
            for (Favorites favorites : list) {
                // マガジンIDに紐づくseriesTagIdの取得
                String magazineId = favorites.magazineId;
                // The singleton is fetched on each pass, and its mapping from magazine id to
                // series tag id decides whether the row can be migrated at all.
                MetadataManager metadataManager = MetadataManager.getInstance();
                String seriesTagId = metadataManager.convertMagazineIdToSeriesTagId(magazineId);
                // A null or empty series tag id means the magazine has no known series, so this
                // row gets no V2 record.
                if (StringUtility.isNullOrEmpty(seriesTagId)) {
                    Timber.d("favoriteMigrate: migrate skip magazineId=%s", magazineId);
                    continue;
                }

                // FavoritesV2に同一accountId、seriesTagIdのデータが存在すれば移し替えをスキップする
                String accountId = favorites.accountId;
                // The check runs against rows inserted earlier in this same loop. Two legacy rows
                // for the same account whose magazines map to the same series therefore produce
                // only one V2 row, and the later one is skipped.
                if (OldFavorite.isV2DataExist(database, accountId, seriesTagId)) {
                    Timber.d("favoriteMigrate: migrate skip accountId=%s,seriesTagId=%s", accountId, seriesTagId);
                    continue;
                }

                // Passes the fixed literal "1A20" as the tag code, which convertV2Info stores
                // unchanged.
                FavoritesV2 model = OldFavorite.convertV2Info(favorites, seriesTagId, "1A20").toRecord();
                OldFavorite.addV2Data(database, model);
            }

            // The drop happens only after the whole loop finishes. If an exception stops the loop
            // first, the table stays and the next call starts over. Any V2 rows that were already
            // written are then found by the duplicate check and not inserted twice.
            OldFavorite.dropTable(database);
        } catch (SQLiteException e) {
            // 初回起動時など対象テーブルがない場合など
            Timber.d(e, "SQLiteException");
            return false;
        }

        Timber.d("end favoriteMigrate");
        return true;
    }

    /**
     * Counts the account's favorites in whichever table currently holds them: the legacy table
     * before favoriteMigrate has dropped it, and FavoritesV2 afterwards. The result is therefore
     * meaningful both before and after migration. Unlike the migrate methods, this one does not
     * catch SQLiteException.
     */
    public static int getFavoriteCount(SQLiteDatabase database, String accountId) {
        Timber.d("start getFavoriteCount");

        int count;
        if (OldFavorite.isTableExist(database)) {
            count = OldFavorite.getCount(database, accountId);
        }
        else {
            count = OldFavorite.getV2DataCount(database, accountId);
        }

        Timber.d("end getFavoriteCount");
        return count;
    }

    /**
     * Follows the same flow as favoriteMigrate, with the same return values, skip rules and
     * drop-after-loop order, but for the FavoriteDownloads table.
     */
    public static boolean favoriteDownloadMigrate(SQLiteDatabase database) {
        Timber.d("start favoriteDownloadMigrate");

        try {
            // FavoriteDownloadsテーブルが存在しない場合は何もしない
            if (!OldFavoriteDownload.isTableExist(database)) {
                return false;
            }

            // FavoriteDownloadsテーブルが存在する場合、FavoriteDownloadsV2テーブルにデータを移し替える
            List<FavoriteDownloads> favoriteDownloadsList = OldFavoriteDownload.getAllData(database);
            for (FavoriteDownloads favoriteDownloads : favoriteDownloadsList) {
                // マガジンIDに紐づくseriesTagIdの取得
                String magazineId = favoriteDownloads.magazineId;
                MetadataManager metadataManager = MetadataManager.getInstance();
                String seriesTagId = metadataManager.convertMagazineIdToSeriesTagId(magazineId);
                if (StringUtility.isNullOrEmpty(seriesTagId)) {
                    Timber.d("favoriteDownloadMigrate: migrate skip magazineId=%s", magazineId);
                    continue;
                }

                // FavoriteDownloadsV2に同一accountId、seriesTagIdのデータが存在すれば移し替えをスキップする
                String accountId = favoriteDownloads.accountId;
                if (OldFavoriteDownload.isV2DataExist(database, accountId, seriesTagId)) {
                    Timber.d("favoriteDownloadMigrate: migrate skip accountId=%s,seriesTagId=%s", accountId, seriesTagId);
                    continue;
                }

                // The product id comes from parsing the legacy contentId, because the V2 record is
                // keyed by product rather than by content.
                ContentId contentId = new ContentId(favoriteDownloads.contentId);
                String productId = contentId.getProductId();

                // The V2 key string is rebuilt by FavoriteDownloadManager.createKeyString from the
                // account and series tag id. The legacy keyString column is read but not carried
                // over.
                FavoriteDownloadsV2 model = OldFavoriteDownload.convertV2Info(favoriteDownloads, FavoriteDownloadManager.createKeyString(accountId, seriesTagId), seriesTagId, "1A20", productId).toRecord();
                OldFavoriteDownload.addV2Data(database, model);
            }

            OldFavoriteDownload.dropTable(database);
        } catch (SQLiteException e) {
            // 初回起動時など対象テーブルがない場合など
            Timber.d(e, "SQLiteException");
            return false;
        }

        Timber.d("end favoriteDownloadMigrate");
        return true;
    }

    /**
     * Makes no existence check before reading. If the Caches table is missing, the query throws a
     * SQLiteException, which is logged here, and the method then ends normally.
     */
    private void cachesMigrate(DatabaseWrapper database) {
        Timber.d("start cachesMigrate");

        try {
            List<Caches> list = OldCaches.getAllData(database);
            for (Caches caches : list) {
                // Each row is converted and inserted in turn. An exception part way through skips
                // dropTable, so the legacy table remains.
                OldCaches.addV2Data(database, OldCaches.convertV2Info(caches));
            }

            OldCaches.dropTable(database);
        } catch (SQLiteException e) {
            // 初回起動時など対象テーブルがない場合など
            Timber.d(e, "SQLiteException");
        }

        Timber.d("end cachesMigrate");
    }

    /**
     * Uses the same pattern as cachesMigrate: read all rows, insert each converted row, drop the
     * table, and log a SQLiteException without rethrowing it.
     */
    private void downloadInfosMigrate(DatabaseWrapper database) {
        Timber.d("start downloadInfosMigrate");

        try {
            List<DownloadInfos> list = OldDownloadInfos.getAllData(database);
            for (DownloadInfos downloadInfos : list) {
                OldDownloadInfos.addV2Data(database, OldDownloadInfos.convertV2Info(downloadInfos));
            }
            OldDownloadInfos.dropTable(database);
        } catch (SQLiteException e) {
            // 初回起動時など対象テーブルがない場合など
            Timber.d(e, "SQLiteException");
        }

        Timber.d("end downloadInfosMigrate");
    }

    //clippingのデータの移し替え
    private static void clippingsMigrate(DatabaseWrapper database) {
        Timber.d("start clippings migrate");

        try {
            List<Clippings> list = OldClippings.getAllData(database);
            for (Clippings clippings: list) {
                ContentId contentId = new ContentId(clippings.contentId);
                String productId = contentId.getProductId();
                Timber.d("productId=%s", productId);
                // With a product id of "P1" and an articleId of "a9" this yields "P1-unknown-a9".
                // A null articleId would be concatenated as the text "null".
                String productSegmentId = productId + PRODUCT_SEGMENT_ID_SEPARATOR + UNKNOWN + PRODUCT_SEGMENT_ID_SEPARATOR + clippings.articleId;
                Timber.d("productSegmentId=%s", productSegmentId);
                OldClippings.addV2Data(database, OldClippings.convertV2Info(clippings, productId, productSegmentId));
            }

            OldClippings.dropTable(database);
        } catch (SQLiteException e) {
            // 初回起動時など対象テーブルがない場合など
            Timber.d(e, "SQLiteException");
        }
        Timber.d("end clippings migrate");
    }

    //ReadingHistoriesデータの移し替え
    private static void readingHistoriesMigrate(DatabaseWrapper database) {
        Timber.d("start ReadingHistories migrate");

        try {
            List<ReadingHistories> list = OldReadingHistories.getAllData(database);
            for (ReadingHistories readingHistories: list) {
                ContentId contentId = new ContentId(readingHistories.contentId);
                String productId = contentId.getProductId();
                Timber.d("productId=%s", productId);
                // Starts from the product id, so a row with isArticle false keeps keyIdString
                // equal to the productId and productSegmentId null.
                String keyIdString = productId;
                String productSegmentId = null;
                if (readingHistories.isArticle) {
                    // For an article row with product "P1" and article "a9", both the key and the
                    // segment id become "P1-unknown-a9". The legacy keyIdString column is read but
                    // replaced by this value.
                    keyIdString = productId + PRODUCT_SEGMENT_ID_SEPARATOR + UNKNOWN + PRODUCT_SEGMENT_ID_SEPARATOR + readingHistories.articleId;
                    Timber.d("productSegmentId=%s", keyIdString);
                    productSegmentId = keyIdString;
                }
                Timber.d("toString=%s", new ReadingHistories().toString());
                OldReadingHistories.addV2Data(database,OldReadingHistories.convertV2Info(readingHistories, keyIdString, productId, productSegmentId));
            }

            OldReadingHistories.dropTable(database);
        } catch (SQLiteException e) {
            // 初回起動時など対象テーブルがない場合など
            Timber.d(e, "SQLiteException");
        }
        Timber.d("end ReadingHistories migrate");
    }

    /**
     * Reads, converts, inserts and drops the ReadingHistories table for readingHistoriesMigrate,
     * working through the DatabaseWrapper.
     */
    private static class OldReadingHistories {
        private static List<ReadingHistories> getAllData(DatabaseWrapper database) {
            Timber.d("start getAllDataOfReadingHistories");

            List<ReadingHistories> list = new ArrayList<ReadingHistories>();
            // Selects every column of every row, with no filter or ordering.
            Cursor cursor = database.query("ReadingHistories", null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                ReadingHistories rh = new ReadingHistories();
                rh.no = cursor.getLong(cursor.getColumnIndex("no"));
                rh.accountId = cursor.getString(cursor.getColumnIndex("accountId"));
                // The flag is stored as an integer. Only 1 counts as true, and 0 or any other
                // value becomes false.
                rh.isArticle = cursor.getInt(cursor.getColumnIndex("isArticle")) == 1;
                rh.contentId = cursor.getString(cursor.getColumnIndex("contentId"));
                rh.articleId = cursor.getString(cursor.getColumnIndex("articleId"));
                rh.revision = cursor.getString(cursor.getColumnIndex("revision"));
                rh.desc1 = cursor.getString(cursor.getColumnIndex("desc1"));
                rh.desc2 = cursor.getString(cursor.getColumnIndex("desc2"));
                // The column is tested with isNull first, so a NULL start date becomes a null
                // Date. Otherwise the stored long is read as milliseconds since the epoch.
                rh.startDate = cursor.isNull(cursor.getColumnIndex("startDate")) ? null : new Date(cursor.getLong(cursor.getColumnIndex("startDate")));
                rh.endDate = cursor.isNull(cursor.getColumnIndex("endDate")) ? null : new Date(cursor.getLong(cursor.getColumnIndex("endDate")));
                rh.latestPvDate = cursor.getString(cursor.getColumnIndex("latestPvDate"));
                rh.keyIdString = cursor.getString(cursor.getColumnIndex("keyIdString"));
                rh.magazineName = cursor.getString(cursor.getColumnIndex("magazineName"));
                rh.nameSort = cursor.getString(cursor.getColumnIndex("nameSort"));
                Timber.d("toString=%s", rh.toString());
                list.add(rh);
            }
            cursor.close();

            Timber.d("end getAllDataOfReadingHistories");
            Timber.d("getAllDataMapFromDb=%d", list.size());
            return list;
        }

        /**
         * Copies the fields that the V2 record keeps. It does not copy contentId, articleId,
         * magazineName, nameSort or the legacy keyIdString; the caller supplies the key and ids it
         * derived from them.
         */
        private static ReadingHistoryInfo convertV2Info(
                ReadingHistories data, String keyIdString, String productId, String productSegmentId) {
            ReadingHistoryInfo info = new ReadingHistoryInfo();
            info.setNo(data.no);
            info.setAccountId(data.accountId);
            info.setIsArticle(data.isArticle);
            info.setRevision(data.revision);
            info.setDesc1(data.desc1);
            info.setDesc2(data.desc2);
            info.setStartTime(data.startDate);
            info.setStopTime(data.endDate);
            info.setLatestPvDate(data.latestPvDate);

            info.setKeyIdString(keyIdString);
            info.setProductId(productId);
            info.setProductSegmentId(productSegmentId);
            // Every migrated reading history is marked AUTHORIZED. Download infos are the only
            // table here that picks the type from the row's data.
            info.setContentType(ContentType.AUTHORIZED.toInt());
            info.setSegmentNo(SEGMENT_NO_INITIAL_VALUE);

            return info;
        }

        private static void addV2Data(DatabaseWrapper database, ReadingHistoryInfo info) {
            // Turns the Info object into its DBFlow record so that the generated ModelAdapter can
            // fill ContentValues with the column names it expects.
            ReadingHistoriesV2 instance = info.toRecord();
            ModelAdapter adapter = instance.getModelAdapter();
            ContentValues values = new ContentValues();
            adapter.bindToInsertValues(values, instance);
            // Removes any backticks from the table name FlowManager returns, leaving the bare name
            // for insertWithOnConflict. CONFLICT_NONE adds no conflict clause, so the table's own
            // constraints decide what happens to a conflicting row.
            database.insertWithOnConflict(FlowManager.getTableName(ReadingHistoriesV2.class).replace("`", ""), null, values, SQLiteDatabase.CONFLICT_NONE);
            Timber.d("end addV2DataOfReadingHistoryInfo");
        }

        private static void dropTable(DatabaseWrapper database) {
            Timber.d("start dropTableOfReadingHistoriesList");
            // Has no IF EXISTS clause. It is reached only after getAllData has queried the table
            // successfully, so the table exists at this point.
            database.execSQL("drop table ReadingHistories");
            Timber.d("end dropTableOfReadingHistoriesList");
        }

    }

    /**
     * Helper for favoriteDownloadMigrate. It works on a plain SQLiteDatabase and adds existence
     * and duplicate checks that the DatabaseWrapper helpers do not have.
     */
    private static class OldFavoriteDownload {

        /**
         * Sets contentType and seriesType to fixed literals and the segment number to "000". Of
         * the legacy row it keeps only accountId; the key, series and product come from the
         * caller.
         */
        public static FavoriteDownloadsInfo convertV2Info(
                FavoriteDownloads oldData, String keyString, String seriesTagId, String tagCode, String productId) {

            FavoriteDownloadsInfo favoriteDownloadsInfo = new FavoriteDownloadsInfo();
            favoriteDownloadsInfo.setKeyString(keyString);
            favoriteDownloadsInfo.setAccountId(oldData.accountId);
            favoriteDownloadsInfo.setSeriesTagId(seriesTagId);
            favoriteDownloadsInfo.setProductId(productId);
            favoriteDownloadsInfo.setContentType(1);
            favoriteDownloadsInfo.setSegmentNo(SEGMENT_NO_INITIAL_VALUE);
            favoriteDownloadsInfo.setSeriesType(0);

            return favoriteDownloadsInfo;
        }

        public static List<FavoriteDownloads> getAllData(SQLiteDatabase database) {
            Timber.d("start getAllDataMapFromDb");

            // 全件取得
            Cursor cursor = database.query("FavoriteDownloads", null, null, null, null, null, null);

            List<FavoriteDownloads> results = new ArrayList<>();
            while (cursor.moveToNext()) {
                FavoriteDownloads oldData = new FavoriteDownloads();
                // Reads no, keyString, accountId, magazineId and contentId. These are all the
                // columns the migration uses from this table.
                oldData.no = cursor.getInt(cursor.getColumnIndex("no"));
                oldData.keyString = cursor.getString(cursor.getColumnIndex("keyString"));
                oldData.accountId = cursor.getString(cursor.getColumnIndex("accountId"));
                oldData.magazineId = cursor.getString(cursor.getColumnIndex("magazineId"));
                oldData.contentId = cursor.getString(cursor.getColumnIndex("contentId"));
                results.add(oldData);
            }

            cursor.close();

            Timber.d("end getAllDataMapFromDb");
            return results;
        }

        /**
         * Inserts with SQLiteDatabase.insert, which reports a failed row by returning -1 rather
         * than throwing. The return value is not checked, so the loop goes on to the next row.
         */
        public static void addV2Data(SQLiteDatabase database, FavoriteDownloadsV2 instance) {
            ModelAdapter adapter = instance.getModelAdapter();
            ContentValues values = new ContentValues();
            adapter.bindToInsertValues(values, instance);
            database.insert(FlowManager.getTableName(FavoriteDownloadsV2.class).replace("`", ""), null, values);
        }

        public static void dropTable(SQLiteDatabase database) {
            Timber.d("start dropTable");

            database.execSQL("drop table FavoriteDownloads");

            Timber.d("end dropTable");
        }

        /**
         * Uses bound arguments for accountId and seriesTagId, and treats any matching row as
         * existing.
         */
        public static boolean isV2DataExist(SQLiteDatabase database, String accountId, String seriesTagId) {
            Timber.d("start isV2DataExist");

            String selection = "accountId=? AND seriesTagId=?";
            String[] whereArgs = new String[2];
            whereArgs[0] = accountId;
            whereArgs[1] = seriesTagId;
            // The table name is written literally here, while addV2Data takes it from FlowManager.
            // Both must name the same table, or the duplicate check will not see the rows that
            // were inserted.
            Cursor cursor = database.rawQuery("SELECT * FROM FavoriteDownloadsV2 WHERE " + selection, whereArgs);

            int count = cursor.getCount();
            Timber.d("isV2DataExist: count=%d", count);

            boolean isExist = (count != 0);

            cursor.close();

            Timber.d("end isV2DataExist");

            return isExist;
        }

        public static boolean isTableExist(SQLiteDatabase database) {
            Timber.d("start isTableExist");

            // Looks the table up by exact name in sqlite_master. SQLite's default comparison for =
            // is case-sensitive, so the name must match exactly as written.
            Cursor cursor = database.rawQuery("SELECT * FROM sqlite_master WHERE type='table' AND name='FavoriteDownloads'", new String[0]);

            int count = cursor.getCount();
            Timber.d("isTableExist: count=%d", count);

            boolean isExist = (count != 0);

            cursor.close();

            Timber.d("end isTableExist");

            return isExist;
        }
    }

    /**
     * Helper for favoriteMigrate and getFavoriteCount. It reads, checks, inserts and drops through
     * a plain SQLiteDatabase.
     */
    private static class OldFavorite {

        /**
         * Fills favoriteType, serviceId, planCode and contentType with fixed literals. It copies
         * accountId, the notification, autoDl and display flags, and lastSaveDate from the legacy
         * row, and sets the series and tag code from the arguments.
         */
        public static FavoritesInfo convertV2Info(Favorites oldData, String seriesTagId, String tagCode) {
            FavoritesInfo favoritesInfo = new FavoritesInfo();
            favoritesInfo.setAccountId(oldData.accountId);
            favoritesInfo.setSeriesTagId(seriesTagId);
            favoritesInfo.setTagCode(tagCode);
            favoritesInfo.setFavoriteType(0);
            favoritesInfo.setServiceId("DM111");
            favoritesInfo.setPlanCode("0001");
            favoritesInfo.setContentType(1);
            favoritesInfo.setSegmentNo(SEGMENT_NO_INITIAL_VALUE);
            favoritesInfo.setNotification(oldData.notification);
            favoritesInfo.setAutoDl(oldData.autoDl);
            favoritesInfo.setDisplay(oldData.display);
            favoritesInfo.setLastSaveDate(oldData.lastSaveDate);

            return favoritesInfo;
        }

        public static List<Favorites> getAllData(SQLiteDatabase database) {
            Timber.d("start getAllDataMapFromDb");

            // 全件取得
            Cursor cursor = database.query("Favorites", null, null, null, null, null, null);

            List<Favorites> results = new ArrayList<>();
            while (cursor.moveToNext()) {
                Favorites oldData = new Favorites();
                oldData.no = cursor.getInt(cursor.getColumnIndex("no"));
                oldData.accountId = cursor.getString(cursor.getColumnIndex("accountId"));
                oldData.magazineId = cursor.getString(cursor.getColumnIndex("magazineId"));
                oldData.notification = cursor.getInt(cursor.getColumnIndex("notification"));
                oldData.autoDl = cursor.getInt(cursor.getColumnIndex("autoDl"));
                oldData.display = cursor.getInt(cursor.getColumnIndex("display"));
                // Reads lastSaveDate as milliseconds since the epoch without an isNull test,
                // unlike the other date columns in this file.
                oldData.lastSaveDate = new Date(cursor.getLong(cursor.getColumnIndex("lastSaveDate")));

                results.add(oldData);
            }

            cursor.close();

            Timber.d("end getAllDataMapFromDb");
            return results;
        }

        /**
         * Counts by fetching every matching row and taking the cursor's row count, so the cost
         * grows with the number of favorites the account has.
         */
        public static int getCount(SQLiteDatabase database, String accountId) {
            Timber.d("start getCount");

            String selection = "accountId=?";
            String[] whereArgs = new String[1];
            whereArgs[0] = accountId;
            Cursor cursor = database.rawQuery("SELECT * FROM Favorites WHERE " + selection, whereArgs);

            int count = cursor.getCount();

            cursor.close();

            Timber.d("end getCount");

            return count;
        }

        /**
         * Counts the same way as getCount, but over FavoritesV2. getFavoriteCount uses it once the
         * legacy table is gone.
         */
        public static int getV2DataCount(SQLiteDatabase database, String accountId) {
            Timber.d("start getV2DataCount");

            String selection = "accountId=?";
            String[] whereArgs = new String[1];
            whereArgs[0] = accountId;
            Cursor cursor = database.rawQuery("SELECT * FROM FavoritesV2 WHERE " + selection, whereArgs);

            int count = cursor.getCount();

            cursor.close();

            Timber.d("end getV2DataCount");

            return count;
        }

        public static void addV2Data(SQLiteDatabase database, FavoritesV2 instance) {
            ModelAdapter adapter = instance.getModelAdapter();
            ContentValues values = new ContentValues();
            adapter.bindToInsertValues(values, instance);
            // Uses the same -1-on-failure insert as the favorite-download helper, with the table
            // name taken from FlowManager with its backticks removed.
            database.insert(FlowManager.getTableName(FavoritesV2.class).replace("`", ""), null, values);
        }

        public static void dropTable(SQLiteDatabase database) {
            Timber.d("start dropTable");

            database.execSQL("drop table Favorites");

            Timber.d("end dropTable");
        }

        public static boolean isV2DataExist(SQLiteDatabase database, String accountId, String seriesTagId) {
            Timber.d("start isV2DataExist");

            String selection = "accountId=? AND seriesTagId=?";
            String[] whereArgs = new String[2];
            whereArgs[0] = accountId;
            whereArgs[1] = seriesTagId;
            Cursor cursor = database.rawQuery("SELECT * FROM FavoritesV2 WHERE " + selection, whereArgs);

            int count = cursor.getCount();
            Timber.d("isV2DataExist: count=%d", count);

            boolean isExist = (count != 0);

            cursor.close();

            Timber.d("end isV2DataExist");

            return isExist;
        }

        public static boolean isTableExist(SQLiteDatabase database) {
            Timber.d("start isTableExist");

            // Uses the same sqlite_master lookup as the favorite-download helper. favoriteMigrate
            // and getFavoriteCount both use the result to choose their path.
            Cursor cursor = database.rawQuery("SELECT * FROM sqlite_master WHERE type='table' AND name='Favorites'", new String[0]);

            int count = cursor.getCount();
            Timber.d("isTableExist: count=%d", count);

            boolean isExist = (count != 0);

            cursor.close();

            Timber.d("end isTableExist");

            return isExist;
        }
    }

    /**
     * Helper for downloadInfosMigrate. It works through the DatabaseWrapper and makes no existence
     * or duplicate checks.
     */
    private static class OldDownloadInfos {
        static List<DownloadInfos> getAllData(DatabaseWrapper database) {
            Timber.d("start getAllDataMapFromDb");
            Cursor cursor = database.query("DownloadInfos", null, null, null, null, null, null);
            List<DownloadInfos> results = new ArrayList<DownloadInfos>();
            while(cursor.moveToNext()) {
                DownloadInfos data = new DownloadInfos();
                data.no = cursor.getLong(cursor.getColumnIndex("no"));
                data.accountId = cursor.getString(cursor.getColumnIndex("accountId"));
                data.sessionId = cursor.getString(cursor.getColumnIndex("sessionId"));
                data.path = cursor.getString(cursor.getColumnIndex("path"));
                data.contentId = cursor.getString(cursor.getColumnIndex("contentId"));
                data.priority = cursor.getString(cursor.getColumnIndex("priority"));
                data.networkType = cursor.getString(cursor.getColumnIndex("networkType"));
                data.operation = cursor.getString(cursor.getColumnIndex("operation"));
                data.resumable = cursor.getInt(cursor.getColumnIndex("resumable"));
                data.queueType = cursor.getString(cursor.getColumnIndex("queueType"));
                data.status = cursor.getString(cursor.getColumnIndex("status"));
                data.progress = cursor.getInt(cursor.getColumnIndex("progress"));
                data.title = cursor.getString(cursor.getColumnIndex("title"));
                // Keeps a NULL createDate as null. Otherwise the value is read as milliseconds
                // since the epoch.
                data.createDate = cursor.isNull(cursor.getColumnIndex("createDate")) ? null : new Date(cursor.getLong(cursor.getColumnIndex("createDate")));

                results.add(data);
            }
            cursor.close();
            Timber.d("end getAllDataMapFromDb");

            return results;
        }
        static DownloadInfoInfo convertV2Info(DownloadInfos data) {
            Timber.d("start convertV2Info");
            DownloadInfoInfo info = new DownloadInfoInfo();
            info.setNo(data.no);
            info.setAccountId(data.accountId);
            info.setSessionId(data.sessionId);
            info.setPath(data.path);
            // The legacy contentId is replaced by the product id parsed from it. It is the only id
            // from the content that the V2 record keeps.
            ContentId contentId = new ContentId(data.contentId);
            info.setProductId(contentId.getProductId());
            info.setPriority(data.priority);
            info.setNetworkType(data.networkType);
            info.setOperation(data.operation);
            info.setResumable(data.resumable);
            info.setQueueType(data.queueType);
            info.setStatus(data.status);
            info.setProgress(data.progress);
            info.setTitle(data.title);
            info.setCreateDate(data.createDate);
            // This is the only conversion here that picks the content type from the data. Rows
            // whose account DownloadUtility identifies as a preview download account become
            // PREVIEW, and all others become AUTHORIZED.
            ContentType type = DownloadUtility.isPreviewDlAccount(data.accountId)
                    ? ContentType.PREVIEW : ContentType.AUTHORIZED;
            info.setContentType(type.toInt());
            info.setSegmentNo(SEGMENT_NO_INITIAL_VALUE);
            Timber.d("end convertV2Info");

            return info;
        }
        static void addV2Data(DatabaseWrapper database, DownloadInfoInfo info) {
            DownloadInfosV2 record = info.toRecord();
            ModelAdapter adapter = record.getModelAdapter();
            ContentValues values = new ContentValues();
            adapter.bindToInsertValues(values, record);
            // Inserts through the wrapper with no conflict clause. If this throws a
            // SQLiteException, downloadInfosMigrate catches it and the legacy table is not
            // dropped.
            database.insertWithOnConflict(FlowManager.getTableName(DownloadInfosV2.class).replace("`", ""), null, values, SQLiteDatabase.CONFLICT_NONE);
        }
        static void dropTable(DatabaseWrapper database) {
            Timber.d("start dropTable");
            database.execSQL("drop table DownloadInfos");
            Timber.d("end dropTable");
        }

    }

    /**
     * Helper for clippingsMigrate. Its getAllData reads the no column as a string, while the other
     * helpers read it as a number.
     */
    private static class OldClippings {
        private static List<Clippings> getAllData(DatabaseWrapper database) {
            Timber.d("start getAllDataOfClippings");
            List<Clippings> list = new ArrayList<Clippings>();
            Cursor cursor = database.query("Clippings", null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                Clippings data = new Clippings();
                data.no = cursor.getString(cursor.getColumnIndex("no"));
                data.accountId = cursor.getString(cursor.getColumnIndex("accountId"));
                data.clippingId = cursor.getString(cursor.getColumnIndex("clippingId"));
                // Keeps a NULL saveDate as null. Otherwise the value is read as milliseconds since
                // the epoch.
                data.saveDate = cursor.isNull(cursor.getColumnIndex("saveDate")) ? null : new Date(cursor.getLong(cursor.getColumnIndex("saveDate")));
                data.pageOrder = cursor.getInt(cursor.getColumnIndex("pageOrder"));
                data.totalPage = cursor.getLong(cursor.getColumnIndex("totalPage"));
                data.actualSizeW = cursor.getLong(cursor.getColumnIndex("actualSizeW"));
                data.actualSizeH = cursor.getLong(cursor.getColumnIndex("actualSizeH"));
                data.articleId = cursor.getString(cursor.getColumnIndex("articleId"));
                data.contentId = cursor.getString(cursor.getColumnIndex("contentId"));
                data.desc1 = cursor.getString(cursor.getColumnIndex("desc1"));
                data.desc2 = cursor.getString(cursor.getColumnIndex("desc2"));
                data.revision = cursor.getString(cursor.getColumnIndex("revision"));
                data.epubType = cursor.getString(cursor.getColumnIndex("epubType"));
                data.serviceType = cursor.getString(cursor.getColumnIndex("serviceType"));
                data.pageSpread = cursor.getString(cursor.getColumnIndex("pageSpread"));
                data.pageSum = cursor.getString(cursor.getColumnIndex("pageSum"));
                data.pageNo = cursor.getString(cursor.getColumnIndex("pageNo"));

                list.add(data);
            }
            cursor.close();

            Timber.d("end getAllDataOfClippings");
            return list;
        }
        /**
         * Copies every legacy column except articleId and contentId. The caller turns those into
         * the productId and productSegmentId passed in.
         */
        private static ClippingInfo convertV2Info(Clippings data, String productId, String productSegmentId) {
            ClippingInfo info = new ClippingInfo();
            info.setNo(data.no);
            info.setAccountId(data.accountId);
            info.setClippingId(data.clippingId);
            info.setPageOrder(data.pageOrder);
            info.setTotalPage(data.totalPage);
            info.setSaveDate(data.saveDate);
            info.setDesc1(data.desc1);
            info.setDesc2(data.desc2);
            info.setActualSizeW(data.actualSizeW);
            info.setActualSizeH(data.actualSizeH);
            info.setRevision(data.revision);
            info.setEpubType(data.epubType);
            info.setServiceType(data.serviceType);
            info.setPageSpread(data.pageSpread);
            info.setPageSum(data.pageSum);
            info.setPageNo(data.pageNo);
            info.setProductId(productId);
            info.setProductSegmentId(productSegmentId);
            // Every migrated clipping is marked AUTHORIZED and given segment number "000",
            // whatever the legacy row contains.
            info.setContentType(ContentType.AUTHORIZED.toInt());
            info.setSegmentNo(SEGMENT_NO_INITIAL_VALUE);
            Timber.d("clippingConvertV2InfoProductId=%s", productId);
            Timber.d("clippingConvertV2productSegmentId=%s", productSegmentId);
            return info;
        }
        private static void addV2Data(DatabaseWrapper database, ClippingInfo info) {
            ClippingsV2 record = info.toRecord();
            ModelAdapter adapter = record.getModelAdapter();
            ContentValues values = new ContentValues();
            adapter.bindToInsertValues(values, record);
            // Inserts with no conflict clause. An exception thrown here ends the clippings loop
            // before dropTable runs.
            database.insertWithOnConflict(FlowManager.getTableName(ClippingsV2.class).replace("`", ""), null, values, SQLiteDatabase.CONFLICT_NONE);
        }
        private static void dropTable(DatabaseWrapper database) {
            Timber.d("start dropTableOfClippings");
            database.execSQL("drop table Clippings");
            Timber.d("end dropTableOfClippings");
        }
    }

    /**
     * Helper for cachesMigrate. It maps the legacy table's separate PDF and JPEG columns onto two
     * nested CachePageInfo objects.
     */
    private static class OldCaches {
        static CacheInfo convertV2Info(Caches data) {
            Timber.d("start convertV2Info");
            CacheInfo info = new CacheInfo();
            ContentId contentId = new ContentId(data.contentId);
            info.setProductId(contentId.getProductId());
            info.setLastPageOrder(data.lastPageOrder);
            info.setTotalPage(data.totalPage);
            info.setContentVersion(data.contentVersion);
            info.setStartTime(data.startDate);
            info.setStopTime(data.endDate);
            info.setName(data.name);
            info.setLastAccessDate(data.lastAccessDate);
            info.setCacheSizeCommon(data.cacheSizeCommon);
            info.setCacheSizeSimage(data.cacheSizeSimage);
            info.setCacheSizeOthers(data.cacheSizeOthers);
            // The four PDF columns (download status, cache size, downloaded pages and save date)
            // go into their own page-info object. The JPEG set at the next step does the same for
            // images.
            info.setPdf(createPdf(data));
            info.setImg(createImg(data));
            info.setExpireDate(data.expireDate);
            info.setContentType(ContentType.AUTHORIZED.toInt());
            info.setSegmentNo(SEGMENT_NO_INITIAL_VALUE);
            Timber.d("end convertV2Info");
            return info;
        }
        /**
         * Gathers the PDF-specific legacy columns into one CachePageInfo. createImg mirrors it for
         * the JPEG columns.
         */
        private static CachePageInfo createPdf(Caches data) {
            Timber.d("start createPdf");
            CachePageInfo info = new CachePageInfo();
            info.setDlStatus(data.dlStatusPdf);
            info.setCacheSize(data.cacheSizePdf);
            info.setDlPage(data.dlPagePdf);
            info.setLastSaveDate(data.lastSaveDatePdf);
            Timber.d("end createPdf");
            return info;
        }
        private static CachePageInfo createImg(Caches data) {
            Timber.d("start createImg");
            CachePageInfo info = new CachePageInfo();
            info.setDlStatus(data.dlStatusJpeg);
            info.setCacheSize(data.cacheSizeJpeg);
            info.setDlPage(data.dlPageJpeg);
            info.setLastSaveDate(data.lastSaveDateJpeg);
            Timber.d("end createImg");
            return info;
        }
        /**
         * Reads contentId but no row number, since the V2 cache record is keyed by the product id
         * derived from it.
         */
        static List<Caches> getAllData(DatabaseWrapper database) {
            Timber.d("start getAllDataMapFromDb");
            Cursor cursor = database.query("Caches", null, null, null, null, null, null);
            List<Caches> results = new ArrayList<Caches>();
            while(cursor.moveToNext()) {
                Caches data = new Caches();
                data.contentId = cursor.getString( cursor.getColumnIndex("contentId"));
                data.lastPageOrder = cursor.getInt(cursor.getColumnIndex("lastPageOrder"));
                // Every date column in this table is tested with isNull, so a NULL stays a null
                // Date instead of being read through getLong.
                data.lastAccessDate = cursor.isNull(cursor.getColumnIndex("lastAccessDate")) ? null : new Date(cursor.getLong(cursor.getColumnIndex("lastAccessDate")));
                data.expireDate = cursor.isNull(cursor.getColumnIndex("expireDate")) ? null : new Date(cursor.getLong(cursor.getColumnIndex("expireDate")));
                data.cacheSizePdf = cursor.getLong(cursor.getColumnIndex("cacheSizePdf"));
                data.cacheSizeJpeg = cursor.getLong(cursor.getColumnIndex("cacheSizeJpeg"));
                data.dlStatusPdf = cursor.getInt(cursor.getColumnIndex("dlStatusPdf"));
                data.dlStatusJpeg = cursor.getInt(cursor.getColumnIndex("dlStatusJpeg"));
                data.totalPage = cursor.getInt(cursor.getColumnIndex("totalPage"));
                data.dlPagePdf = cursor.getInt(cursor.getColumnIndex("dlPagePdf"));
                data.dlPageJpeg = cursor.getInt(cursor.getColumnIndex("dlPageJpeg"));
                data.lastSaveDatePdf = cursor.isNull(cursor.getColumnIndex("lastSaveDatePdf")) ? null : new Date(cursor.getLong(cursor.getColumnIndex("lastSaveDatePdf")));
                data.lastSaveDateJpeg = cursor.isNull(cursor.getColumnIndex("lastSaveDateJpeg")) ? null : new Date(cursor.getLong(cursor.getColumnIndex("lastSaveDateJpeg")));
                data.contentVersion = cursor.getString(cursor.getColumnIndex("contentVersion"));
                data.startDate = cursor.isNull(cursor.getColumnIndex("startDate")) ? null : new Date(cursor.getLong(cursor.getColumnIndex("startDate")));
                data.endDate = cursor.isNull(cursor.getColumnIndex("endDate")) ? null : new Date(cursor.getLong(cursor.getColumnIndex("endDate")));
                data.name = cursor.getString(cursor.getColumnIndex("name"));
                data.cacheSizeCommon = cursor.getLong(cursor.getColumnIndex("cacheSizeCommon"));
                data.cacheSizeSimage = cursor.getLong(cursor.getColumnIndex("cacheSizeSimage"));
                data.cacheSizeOthers = cursor.getLong(cursor.getColumnIndex("cacheSizeOthers"));

                results.add(data);
            }
            cursor.close();
            Timber.d("end getAllDataMapFromDb");

            return results;
        }
        static void addV2Data(DatabaseWrapper database, CacheInfo info) {
            CachesV2 record = info.toRecord();
            ModelAdapter adapter = record.getModelAdapter();
            ContentValues values = new ContentValues();
            adapter.bindToInsertValues(values, record);
            // Inserts the cache record without a conflict clause, using the same backtick-stripped
            // table name as the other helpers.
            database.insertWithOnConflict(FlowManager.getTableName(CachesV2.class).replace("`", ""), null, values, SQLiteDatabase.CONFLICT_NONE);
        }
        static void dropTable(DatabaseWrapper database) {
            Timber.d("start dropTable");
            // Runs only after every cache row has been inserted without an exception, because
            // cachesMigrate calls it after the loop.
            database.execSQL("drop table Caches");
            Timber.d("end dropTable");
        }
    }

}
