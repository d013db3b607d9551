/*
 * Adds an isSub column to the CachesV3 table. migrate calls migrateCaches, which builds a single
 * ALTER TABLE statement from the one entry of its name array and declares the column type as
 * STRINGS. Any SQLiteException is logged as a warning and the migration continues.
 */
package jp.ixrivo.app.common.util.database.migration;

import android.database.sqlite.SQLiteException;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.migration.BaseMigration;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import jp.ixrivo.app.common.util.database.CachesV3;

import timber.log.Timber;

/**
 * DB No.14のマイグレーション<br />
 * CachesV3 テーブルに isSub カラムを追加する
 * 
 */
public class DatabaseMigrationV14 extends BaseMigration {

    /** {@inheritDoc} */
    @Override
    public void migrate(DatabaseWrapper database) {
        Timber.d("start");
        //Cachesテーブルの変更
        migrateCaches(database);
        Timber.d("end");
    }

    /**
     * Caches テーブルのマイグレーション
     * 
     * @param database {@link DatabaseWrapper}
     */
    private static void migrateCaches(DatabaseWrapper database) {
        Timber.d("start");
        //カラム追加の失敗はログを残して続行する
        String columnNames[] = new String[] { "isSub" };
        try {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("ALTER TABLE ");
            stringBuffer.append(FlowManager.getTableName(CachesV3.class).replace("`", ""));
            stringBuffer.append(" ADD COLUMN `");
            // Under SQLite's type-affinity rules, the declared type STRINGS matches none of the
            // INT, CHAR/CLOB/TEXT, BLOB or REAL/FLOA/DOUB patterns, so the column gets NUMERIC
            // affinity.
            stringBuffer.append(columnNames[0]).append("` STRINGS");
            database.execSQL(stringBuffer.toString());
        } catch (SQLiteException sqlEx) {
            Timber.w(sqlEx, "Exception");
        }
        Timber.d("end");
    }
}
