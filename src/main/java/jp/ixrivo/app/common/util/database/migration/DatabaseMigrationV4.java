/*
 * Moves rich notification records held by RichNotificationMigrationHelper into the
 * RichNotifications table. migrate reads all old records and returns early when there are none.
 * Otherwise it stamps each record with the plan code obtained for AccountType.SUB and inserts it
 * through saveOldRichNotificationInfo. Only after every insert does it delete the old records.
 * saveOldRichNotificationInfo converts a record to its DBFlow model and writes it with a raw
 * insert on the supplied DatabaseWrapper.
 */
package jp.ixrivo.app.common.util.database.migration;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.migration.BaseMigration;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.List;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.richnotification.RichNotificationInfo;
import jp.ixrivo.app.common.richnotification.RichNotificationMigrationHelper;
import jp.ixrivo.app.common.util.database.RichNotifications;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;

import timber.log.Timber;

/**
 * DB No.4のマイグレーション<br />
 * 旧リッチ通知データを RichNotifications テーブルへ移行する
 * 
 */
public class DatabaseMigrationV4 extends BaseMigration {

    /** {@inheritDoc} */
    @Override
    public void migrate(DatabaseWrapper database) {
        Timber.d("start migrate");
        List<RichNotificationInfo> oldRichNoticitaions = RichNotificationMigrationHelper.getAllOldRichNotifications();
        if (oldRichNoticitaions.isEmpty()) {
            // データなし
            Timber.d("end migrate: No data to migrate.");
            return;
        }
        // The plan code is looked up once before the loop, so every migrated record gets the same
        // value.
        int planCode = BehaviorManager.getPlanCode(AccountType.SUB).toInt();
        for (RichNotificationInfo richNotificationInfo : oldRichNoticitaions) {
            // SUB のプランコードを設定して保存
            richNotificationInfo.setPlanCode(planCode);
            saveOldRichNotificationInfo(database, richNotificationInfo);
        }
        // データ移行が完了したので後始末
        RichNotificationMigrationHelper.deleteAllOldRichNotifications();
        Timber.d("end migrate");
    }

    /**
     * 旧リッチ通知データのinsertを実行する<br />
     * 
     * @param database {@link DatabaseWrapper}
     * @param richNotificationInfo 旧リッチ通知データ
     */
    private void saveOldRichNotificationInfo(DatabaseWrapper database, RichNotificationInfo richNotificationInfo) {
        RichNotifications record = richNotificationInfo.toDbModel();

        ModelAdapter<RichNotifications> adapter = record.getModelAdapter();
        ContentValues values = new ContentValues();
        // The model adapter fills the ContentValues from the model's fields, keyed by column name,
        // so the insert below needs no hand-written column list.
        adapter.bindToInsertValues(values, record);
        String tableName = FlowManager.getTableName(RichNotifications.class).replace("`", "");
        // CONFLICT_REPLACE replaces any existing row that clashes on a unique key instead of
        // failing. The row id returned by the insert is written back into the model by
        // updateAutoIncrement.
        long id = database.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        adapter.updateAutoIncrement(record, id);
        Timber.d("saveOldRichNotificationInfo(): insert result: %s", record);
    }
}
