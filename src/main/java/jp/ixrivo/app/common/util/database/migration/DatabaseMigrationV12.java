/*
 * Adds a TEXT column named cdnDomain to both the OrsInfos and OrsInfos_DB tables. migrate calls
 * migrateOrs, which runs two independent ALTER TABLE statements, each in its own try block. A
 * failure on the first table, such as the column already existing, is logged and the second table
 * is still altered.
 */
package jp.ixrivo.app.common.util.database.migration;

import android.database.sqlite.SQLiteException;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.migration.BaseMigration;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import jp.ixrivo.app.common.util.database.OrsInfos;
import jp.ixrivo.app.common.util.database.OrsInfos_DB;

import timber.log.Timber;

/**
 * DB No.12のマイグレーション<br />
 * OrsInfos・OrsInfos_DB テーブルに cdnDomain カラムを追加する
 * 
 */
public class DatabaseMigrationV12 extends BaseMigration {

    /** {@inheritDoc} */
    @Override
    public void migrate(DatabaseWrapper database) {
        Timber.d("start");
        //OrsInfosにcdnDomainカラムを追加
        migrateOrs(database);
        Timber.d("end");
    }

    /**
     * OrsInfos テーブルのマイグレーション
     * 
     * @param database {@link DatabaseWrapper}
     */
    private static void migrateOrs(DatabaseWrapper database) {
        Timber.d("start");
        //カラム追加の失敗はログを残して続行する
        try {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("ALTER TABLE ");
            // Backquotes are stripped from the table name FlowManager returns, while the column is
            // quoted, giving a statement of the form ALTER TABLE name ADD COLUMN `cdnDomain` TEXT.
            stringBuffer.append(FlowManager.getTableName(OrsInfos.class).replace("`", ""));
            stringBuffer.append(" ADD COLUMN `");
            stringBuffer.append("cdnDomain").append("` TEXT");
            database.execSQL(stringBuffer.toString());
        } catch (SQLiteException sqlEx) {
            Timber.w(sqlEx, "Exception");
        }
        try {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("ALTER TABLE ");
            stringBuffer.append(FlowManager.getTableName(OrsInfos_DB.class).replace("`", ""));
            stringBuffer.append(" ADD COLUMN `");
            stringBuffer.append("cdnDomain").append("` TEXT");
            database.execSQL(stringBuffer.toString());
        } catch (SQLiteException sqlEx) {
            // The error is handled the same way as for the first table: it is only logged, so
            // migrate returns normally even when neither column could be added.
            Timber.w(sqlEx, "Exception");
        }
        Timber.d("end");
    }
}
