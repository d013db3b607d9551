/*
 * Adds columns declared as STRINGS to two existing tables: pageOrder and segmentDetail to
 * Bookmark, then pageOrder to Interest. migrate calls migrateBookmark and then migrateInterest,
 * and each passes its column-name array and model class to the shared generic migrateColumn.
 * migrateColumn resolves the table name through FlowManager and runs one ALTER TABLE per column,
 * logging each statement before executing it. It logs and skips any SQLiteException, so a column
 * that is already present does not block the rest.
 */
package jp.ixrivo.app.common.util.database.migration;

import android.database.sqlite.SQLiteException;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.migration.BaseMigration;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import jp.ixrivo.app.common.util.database.Bookmark;
import jp.ixrivo.app.common.util.database.Interest;

import timber.log.Timber;

/**
 * DB No.16のマイグレーション<br />
 * 既存テーブルに「STRINGS」型の列を追加する<br />
 * 
 */
public class DatabaseMigrationV16 extends BaseMigration {

    /** {@inheritDoc} */
    @Override
    public void migrate(DatabaseWrapper database) {
        Timber.d("start");
        //Bookmark テーブルの変更
        migrateBookmark(database);
        //Interest　テーブルの変更
        migrateInterest(database);
        Timber.d("end");
    }

    /**
     * Interest テーブルのマイグレーション
     *
     * @param database {@link DatabaseWrapper}
     */
    private void migrateInterest(DatabaseWrapper database) {
        String columnNames[] = new String[] { "pageOrder" };
        migrateColumn(database, columnNames, Interest.class);
    }

    /**
     * Bookmark テーブルのマイグレーション
     * 
     * @param database {@link DatabaseWrapper}
     */
    private void migrateBookmark(DatabaseWrapper database) {
        String columnNames[] = new String[] { "pageOrder", "segmentDetail" };
        migrateColumn(database, columnNames, Bookmark.class);
    }

    /**
     * カラムマイグレーション本体<br />
     * 
     * @param database
     * {@link DatabaseWrapper}
     * @param columnNames テーブルへ追加するカラム名称文字列型配列
     * @param tableName 追加するテーブル
     */
    private <T> void migrateColumn(DatabaseWrapper database, String[] columnNames, Class<T> tableName) {
        //カラム追加の失敗はログを残して続行する
        for (String columnName : columnNames) {
            try {
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append("ALTER TABLE ");
                // The class argument is used only to look up the table name, with any backquotes
                // removed; the column name is quoted in backquotes instead.
                stringBuffer.append(FlowManager.getTableName(tableName).replace("`", ""));
                stringBuffer.append(" ADD COLUMN `");
                stringBuffer.append(columnName).append("` STRINGS");
                Timber.d("exec sql = %s", stringBuffer.toString());
                //SQL実行本体
                database.execSQL(stringBuffer.toString());
            } catch (SQLiteException sqlEx) {
                // Each column has its own try block, so a failure adding pageOrder to Bookmark
                // still lets segmentDetail be attempted.
                Timber.w(sqlEx, "Exception");
            }
        }
    }
}
