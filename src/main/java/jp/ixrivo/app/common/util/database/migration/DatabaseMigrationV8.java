/*
 * Copies every row of the old CachesV2 table into CachesV3 and then drops CachesV2, all inside one
 * transaction that migrate opens. cachesMigrate reads all rows through OldCaches.getAllData, which
 * maps each cursor row to a CachesV3 model by column name. It inserts each model with
 * OldCaches.addV3Data and finally drops the old table. An SQLiteException anywhere in that
 * sequence is logged at debug level and swallowed. migrate then still marks the transaction
 * successful and ends it, so whatever steps completed before the failure are committed.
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

import jp.ixrivo.app.common.util.database.CachesV3;

import timber.log.Timber;

/**
 * DB No.8のマイグレーション<br />
 * CachesV2 のデータを CachesV3 へ移行し、CachesV2 テーブルを削除する
 * 
 */
public class DatabaseMigrationV8 extends BaseMigration {

    @Override
    public void migrate(DatabaseWrapper database) {
        Timber.d("start");
        //トランザクション開始
        database.beginTransaction();
        
        //Cachesテーブルの変更
        cachesMigrate(database);

        //トランザクション終了。setTransactionSuccessful()を呼ばない場合はロールバックされる
        database.setTransactionSuccessful();
        database.endTransaction();
        Timber.d("end");
    }

    /**
     * Cachesテーブルのマイグレーション<br />
     * （旧テーブルのデータを新テーブルへinsertした後、旧テーブルをDropする）
     *
     * @param database {@link DatabaseWrapper}
     */
    private void cachesMigrate(DatabaseWrapper database) {
        Timber.d("start cachesMigrate");
        try {
            //CachesV2の全データを抽出
            List<CachesV3> v2Data = OldCaches.getAllData(database);
            //新テーブルへデータのinsert操作
            if (v2Data.isEmpty() == false) {
                // Rows are inserted one at a time in cursor order. The isEmpty check only skips
                // the loop; the drop below runs either way, so an empty CachesV2 is still removed.
                for (CachesV3 v2Datum : v2Data) {
                    OldCaches.addV3Data(database, v2Datum);
                }
            }
            //CachesV2テーブルのDROP
            OldCaches.dropTable(database);
        } catch (SQLiteException sqlEx) {
            Timber.d(sqlEx, "SQLiteException");
        }
        Timber.d("end cachesMigrate");
    }

    /**
    * 旧 CachesV2 テーブルへのアクセス
    */
    private static class OldCaches {
        /**
         * Returns one CachesV3 per CachesV2 row, or an empty list when the table has no rows. All
         * columns are selected because columns is null, so each name looked up with getColumnIndex
         * below comes from the full row.
         */
        static List<CachesV3> getAllData(DatabaseWrapper database) {
            Timber.d("start getAllDataMapFromDb");
            // テーブル名
            String tableName = "CachesV2";
            // 選択カラム
            String[] columns = null;
            // WHERE句 WHERE句で列名が必要な場合は、「列名=?」と記述する。
            String selection = null;
            // WHERE句中の「?」に当てはめる値
            String[] selectionArgs = null;
            //GROUP BY句
            String groupBy = null;
            //HAVING句
            String having = null;
            //order by句
            String orderBy = null;
            Cursor c = database.query(tableName
                    , columns
                    , selection
                    , selectionArgs
                    , groupBy
                    , having
                    , orderBy);

            List<CachesV3> v3List = new ArrayList<>();

            //全レコードをCachesV3へ詰め替える
            while (c.moveToNext()) {
                CachesV3 v3 = new CachesV3();

                //カラムIndexと列名称から値を取得
                v3.productId = c.getString(c.getColumnIndex("productId"));
                v3.lastPageOrder = c.getInt(c.getColumnIndex("lastPageOrder"));
                // A NULL cell becomes a null field; otherwise the stored long is read as
                // milliseconds since the epoch for new Date. The same pattern is used for every
                // date column below.
                v3.lastAccessDate = c.isNull(c.getColumnIndex("lastAccessDate"))
                        ? null
                        : new Date(c.getLong(c.getColumnIndex("lastAccessDate")));
                v3.expireDate = c.isNull(c.getColumnIndex("expireDate"))
                        ? null
                        : new Date(c.getLong(c.getColumnIndex("expireDate")));
                // Size, status and page-count columns are copied directly with no NULL check,
                // unlike the date columns.
                v3.cacheSizePdf = c.getLong(c.getColumnIndex("cacheSizePdf"));
                v3.cacheSizeJpeg = c.getLong(c.getColumnIndex("cacheSizeJpeg"));
                v3.dlStatusPdf = c.getInt(c.getColumnIndex("dlStatusPdf"));
                v3.dlStatusJpeg = c.getInt(c.getColumnIndex("dlStatusJpeg"));
                v3.totalPage = c.getInt(c.getColumnIndex("totalPage"));
                v3.dlPagePdf = c.getInt(c.getColumnIndex("dlPagePdf"));
                v3.dlPageJpeg = c.getInt(c.getColumnIndex("dlPageJpeg"));
                v3.lastSaveDatePdf = c.isNull(c.getColumnIndex("lastSaveDatePdf"))
                        ? null
                        : new Date(c.getLong(c.getColumnIndex("lastSaveDatePdf")));
                v3.lastSaveDateJpeg = c.isNull(c.getColumnIndex("lastSaveDateJpeg"))
                        ? null
                        : new Date(c.getLong(c.getColumnIndex("lastSaveDateJpeg")));
                v3.contentVersion = c.getString(c.getColumnIndex("contentVersion"));
                v3.startTime = c.isNull(c.getColumnIndex("startTime"))
                        ? null
                        : new Date(c.getLong(c.getColumnIndex("startTime")));
                v3.stopTime = c.isNull(c.getColumnIndex("stopTime"))
                        ? null
                        : new Date(c.getLong(c.getColumnIndex("stopTime")));
                v3.name = c.getString(c.getColumnIndex("name"));
                v3.cacheSizeCommon = c.getLong(c.getColumnIndex("cacheSizeCommon"));
                v3.cacheSizeSimage = c.getLong(c.getColumnIndex("cacheSizeSimage"));
                v3.cacheSizeOthers = c.getLong(c.getColumnIndex("cacheSizeOthers"));
                v3.contentType = c.getInt(c.getColumnIndex("contentType"));
                v3.segmentNo = c.getString(c.getColumnIndex("segmentNo"));
                // storageType is the column DatabaseMigrationV7 added to CachesV2, so the value
                // set there carries over into CachesV3.
                v3.storageType = c.getInt(c.getColumnIndex("storageType"));
                
                v3List.add(v3);
            }
            c.close();
            Timber.d("end getAllDataMapFromDb");
            return v3List;
        }

        /**
         * CachesV3 テーブルへデータをinsertする<br />
         * 
         * @param database {@link DatabaseWrapper}
         * @param v3 insertするデータ
         */
        static void addV3Data(DatabaseWrapper database, CachesV3 v3) {
            //値の追加
            ModelAdapter adapter = v3.getModelAdapter();
            ContentValues contentValues = new ContentValues();
            // bindToInsertValues fills ContentValues from the model's fields, keyed by CachesV3
            // column names, so the field copying in getAllData decides each inserted value.
            adapter.bindToInsertValues(contentValues, v3);
            //CachesV3へinsert
            String tableName = FlowManager.getTableName(CachesV3.class).replace("`", "");
            // CONFLICT_NONE applies no conflict resolution, so a row that clashes with an existing
            // CachesV3 key aborts the statement instead of replacing the existing row.
            database.insertWithOnConflict(tableName, null, contentValues, SQLiteDatabase.CONFLICT_NONE);
        }

        /**
         * Drops CachesV2 unconditionally; it is called only after all inserts, so the data has
         * already been read before the table disappears.
         */
        static void dropTable(DatabaseWrapper database) {
            Timber.d("start dropTable");
            // CachesV2テーブル削除
            final String DROP_OLD_CACHES_TABLE_STATEMENT = "drop table " + "CachesV2";
            database.execSQL(DROP_OLD_CACHES_TABLE_STATEMENT);
            Timber.d("end dropTable");
        }
    }
}
