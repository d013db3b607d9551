/*
 * Creates triggers on the OrsInfos and OrsInfos_DB tables, using SQL text produced by
 * OrsInfos.getCreateTriggerString. migrate calls the package-visible createTriggers, which
 * DatabaseMigrationV0 also calls. createTriggers passes each backquote-stripped table name to
 * createTrigger. A failing statement is recorded once through LogGenerate and then rethrown, so a
 * failure on OrsInfos leaves OrsInfos_DB untouched and the exception leaves migrate.
 */
package jp.ixrivo.app.common.util.database.migration;

import android.database.SQLException;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.migration.BaseMigration;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.util.database.OrsInfos;
import jp.ixrivo.app.common.util.database.OrsInfos_DB;

import timber.log.Timber;

/**
 * DB No.5のマイグレーション
 * 
 */
public class DatabaseMigrationV5 extends BaseMigration {

    /** {@inheritDoc} */
    @Override
    public void migrate(DatabaseWrapper database) {
        Timber.d("start migrate");
        createTriggers(database);
        Timber.d("end migrate");
    }

    /**
     * 全トリガー作成
     */
    static void createTriggers(DatabaseWrapper database) {
        Timber.d("start migrateOnDbCreate");
        createTrigger(database, FlowManager.getTableName(OrsInfos.class).replace("`", ""));
        createTrigger(database, FlowManager.getTableName(OrsInfos_DB.class).replace("`", ""));
        Timber.d("end migrateOnDbCreate");
    }

    /**
     * テーブルを指定してトリガーを作成する
     * <br />
     * 
     * @param tableName テーブル名称
     */
    private static void createTrigger(DatabaseWrapper database, String tableName) {
        Timber.d("createTrigger(%s) called.", tableName);
        try {
            database.execSQL(OrsInfos.getCreateTriggerString(tableName));
        } catch (SQLException sqlEx) {
            LogGenerate.addErrorLogOnce(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_1801, "4-1,%s,%s", tableName, sqlEx);
            // Rethrowing after logging hands the error on to the migration caller. The table name
            // and the exception fill the two %s placeholders of the log message.
            throw sqlEx;
        }
    }

}
