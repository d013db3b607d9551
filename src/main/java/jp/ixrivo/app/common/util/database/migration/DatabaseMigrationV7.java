/*
 * Version-7 migration that adds columns to four tables and then corrects the storage type of
 * cached content. migrate runs these steps in order: an isSub INTEGER DEFAULT 1 column on
 * ReadingHistoriesV2, a serviceId column on RichNotifications, storageType INTEGER columns on
 * CachesV2 and DownloadInfosV2 defaulting to the device storage setting, and finally
 * updateStorageType. updateStorageType must run after the column additions because it writes the
 * new storageType column. Only the RichNotifications step lets an SQLiteException escape; the
 * other additions log it and continue.
 */
package jp.ixrivo.app.common.util.database.migration;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.migration.BaseMigration;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.Arrays;
import java.util.List;

import jp.ixrivo.app.common.util.database.CachesV2;
import jp.ixrivo.app.common.util.database.CachesV2_Table;
import jp.ixrivo.app.common.util.database.DownloadInfosV2;
import jp.ixrivo.app.common.util.storage.StorageType;
import jp.ixrivo.app.common.util.storage.StorageUtility;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;

import timber.log.Timber;

/**
 * DB No.7のマイグレーション<br />
 * カラム追加と保存先ストレージタイプの設定を行う
 * 
 */
public class DatabaseMigrationV7 extends BaseMigration {

    @Override
    public void migrate(DatabaseWrapper database) {
        Timber.d("start");
        //ReadingHistoriesV2テーブルの変更
        readingHistoriesV2Migrate(database);
        //RichNotificationsテーブルの変更
        migrateRichNotifications(database);
        //Cachesテーブルの変更
        StorageType deviceStorageType = StorageUtility.getDeviceStorageSetting();
        // The device storage setting is read once and its integer form becomes the column default
        // in both CachesV2 and DownloadInfosV2, so existing rows in both tables start with the
        // same storage type.
        migrateCachesV2(database, deviceStorageType);
        //DownloadInfosV2 テーブルの変更
        migrateDownloadInfosV2(database, deviceStorageType);
        // This step runs last so that the storageType columns it updates already exist in both
        // tables.
        updateStorageType(database);
        
        Timber.d("end");
    }

    /**
     * ReadingHistoriesV2 テーブルのマイグレーション
     */
    private static void readingHistoriesV2Migrate(DatabaseWrapper database) {
        Timber.d("start");
        //カラム追加の失敗はログを残して続行する
        try {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("ALTER TABLE ");
            stringBuffer.append("ReadingHistoriesV2");
            stringBuffer.append(" ADD COLUMN ");
            // DEFAULT 1 means every existing ReadingHistoriesV2 row reads isSub as 1 once the
            // column is added.
            stringBuffer.append("isSub").append(" INTEGER DEFAULT 1");
            database.execSQL(stringBuffer.toString());
        } catch (SQLiteException sqlEx) {
            Timber.w(sqlEx, "Exception");
        }
        Timber.d("end");
    }

    /**
     * RichNotifications テーブルのマイグレーション<br />
     * serviceId カラムを追加する<br />
     */
    private static void migrateRichNotifications(DatabaseWrapper database) {
        String newColumns[] = new String[] { "serviceId" };
        for (String column : newColumns) {
            // No type is declared, so SQLite gives the column BLOB (no) affinity. Errors here are
            // not caught and propagate out of migrate.
            database.execSQL("ALTER TABLE RichNotifications ADD COLUMN `" + column + "`");
        }
        Timber.d("migrate: New columns added to RichNotifications table: %s", Arrays.toString(newColumns));

    }
    
    /**
     * CachesV2 テーブルのマイグレーション
     * 
     * @param database {@link DatabaseWrapper}
     * @param deviceStorageType 端末設定上のデフォルト物理ストレージタイプ
     */
    private static void migrateCachesV2(DatabaseWrapper database, StorageType deviceStorageType) {
        Timber.d("start");
        //カラム追加の失敗はログを残して続行する
        try {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("ALTER TABLE ");
            stringBuffer.append("CachesV2");
            stringBuffer.append(" ADD COLUMN `");
            stringBuffer.append("storageType")
                    .append("` INTEGER DEFAULT ")
                    .append(deviceStorageType.toInt());
            database.execSQL(stringBuffer.toString());
        } catch (SQLiteException sqlEx) {
            Timber.w(sqlEx, "Exception");
        }
        Timber.d("end");
    }

    /**
     * DownloadInfosV2 テーブルのマイグレーション<br />
     * 本メソッドでは物理ストレージタイプのカラム追加のみを行う<br />
     * 
     * @param database {@link DatabaseWrapper}
     * @param deviceStorageType 端末設定上のデフォルト物理ストレージタイプ
     */
    private static void migrateDownloadInfosV2(DatabaseWrapper database, StorageType deviceStorageType) {
        Timber.d("start");
        //カラム追加の失敗はログを残して続行する
        try {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("ALTER TABLE ");
            stringBuffer.append("DownloadInfosV2");
            stringBuffer.append(" ADD COLUMN `");
            stringBuffer.append("storageType")
                    .append("` INTEGER DEFAULT ")
                    .append(deviceStorageType.toInt());
            database.execSQL(stringBuffer.toString());
        } catch (SQLiteException sqlEx) {
            Timber.w(sqlEx, "Exception");
        }
        Timber.d("end");
    }

    /**
     * CachesV2 テーブルを全件チェックし、既存コンテンツのストレージが<br />
     * REMOVABLE のみの場合に CachesV2・DownloadInfosV2 の storageType を更新する
     * 
     * @param database {@link DatabaseWrapper}
     */
    private static void updateStorageType(DatabaseWrapper database) {
        Timber.d("start");
        //CachesV2テーブルに絞って必要な項目のみ抽出
        String targetColumns[] = new String[] { CachesV2_Table.productId.toString(),
                CachesV2_Table.contentType.toString(),
                CachesV2_Table.segmentNo.toString() };
        String cachesV2TableName = FlowManager.getTableName(CachesV2.class).replace("`", "");
        // Only productId, contentType and segmentNo are selected, and with the where, group,
        // having and order arguments all null the query returns every CachesV2 row.
        String whereCause = null;
        String whereParams[] = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;
        
        // CachesV2から全データを抽出
        try (Cursor cursor = database.query(cachesV2TableName, targetColumns, whereCause, whereParams, groupBy, having, orderBy)) {
            // The try-with-resources closes the cursor even if one of the updates below throws.
            while (cursor.moveToNext()) {
                String productId = cursor.getString(0);
                int contentType = cursor.getInt(1);
                String segmentNo = cursor.getString(2);

                // 既存のコンテンツがあるストレージを取得
                Product product = new Product(productId, contentType, segmentNo);
                // Asks ContentUtility which storages currently hold cached content for this
                // product, content type and segment.
                List<StorageType> existingContentStores = ContentUtility.getExistingContentCacheStorageList(product);
                
                // 取得件数が1件の場合のみ対象とする
                if (existingContentStores.size() == 1) {
                    StorageType storageType = existingContentStores.get(0);
                    if (storageType == StorageType.REMOVABLE) {
                        ContentValues contentValues = new ContentValues();
                        String storageTypeInt = CachesV2_Table.storageType.toString();
                        contentValues.put(storageTypeInt, storageType.toInt());
                        // The same three key values select the row in both tables, so
                        // DownloadInfosV2 is matched by productId, contentType and segmentNo too.
                        // contentType is converted to a string because selection arguments are
                        // strings.
                        String updatePrimaryKeys = "productId = ? AND contentType = ? AND segmentNo = ?";
                        String updatePrimaryItems[] = {productId, Integer.toString(contentType), segmentNo };
                        // CachesV2テーブルを更新
                        database.updateWithOnConflict(cachesV2TableName,
                                contentValues,
                                updatePrimaryKeys,
                                updatePrimaryItems,
                                SQLiteDatabase.CONFLICT_NONE);
                        // DownloadInfosV2テーブルを更新
                        String downloadInfosV2TableName = FlowManager.getTableName(DownloadInfosV2.class).replace("`", "");
                        // The same ContentValues, holding storageType set to REMOVABLE's integer,
                        // is reused for the DownloadInfosV2 update.
                        database.updateWithOnConflict(downloadInfosV2TableName,
                                contentValues,
                                updatePrimaryKeys,
                                updatePrimaryItems,
                                SQLiteDatabase.CONFLICT_NONE);
                    }
                }
            }
        }
        Timber.d("end");
    }
}
