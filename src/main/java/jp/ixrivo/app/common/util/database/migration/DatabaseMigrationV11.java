/*
 * Adds three INTEGER columns, x_file_size, p_file_size and i_file_size, to the OwnedProductInfo
 * table. migrate delegates to migrateOwnedProductInfo, which issues one ALTER TABLE per column. It
 * logs and skips any SQLiteException, so a column that already exists does not stop the others or
 * the migration.
 */
package jp.ixrivo.app.common.util.database.migration;

import android.database.sqlite.SQLiteException;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.migration.BaseMigration;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import jp.ixrivo.app.common.util.database.OwnedProductInfo;

import timber.log.Timber;

/**
 * DB No.11のマイグレーション<br />
 * OwnedProductInfo テーブルにファイルサイズのカラムを追加する。<br />
 * 
 */
public class DatabaseMigrationV11 extends BaseMigration {

    /** {@inheritDoc} */
    @Override
    public void migrate(DatabaseWrapper database) {
        Timber.d("start");
        migrateOwnedProductInfo(database);
        Timber.d("end");
    }

    /**
     * OwnedProductInfo テーブルのマイグレーション
     * 
     * @param database {@link DatabaseWrapper}
     */
    private static void migrateOwnedProductInfo(DatabaseWrapper database) {
        Timber.d("start");
        String columnNames[] = new String[] { "x_file_size", "p_file_size", "i_file_size" };
        //カラム追加の失敗はログを残して続行する
        for (String columnName : columnNames ) {
            try {
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append("ALTER TABLE ");
                // Any backquotes in the name FlowManager returns are removed, so the name appears
                // bare after ALTER TABLE while the column name is quoted instead.
                stringBuffer.append(FlowManager.getTableName(OwnedProductInfo.class).replace("`", ""));
                stringBuffer.append(" ADD COLUMN `");
                stringBuffer.append(columnName).append("` INTEGER");
                database.execSQL(stringBuffer.toString());
            } catch (SQLiteException sqlEx) {
                // The exception is logged as a warning and not rethrown, so the loop still
                // attempts the remaining columns.
                Timber.w(sqlEx, "Exception");
            }
        }
        Timber.d("end");
    }
}
