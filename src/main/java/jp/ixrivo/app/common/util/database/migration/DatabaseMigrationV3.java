/*
 * Adds seven TEXT columns to ReadingHistories, but only when ServiceUtility.isDM() returns true;
 * otherwise it just logs. The columns are added one ALTER TABLE at a time with no exception
 * handling. A failure on any column therefore propagates out of migrate and the remaining columns
 * are not added.
 */
package jp.ixrivo.app.common.util.database.migration;

import com.raizlabs.android.dbflow.sql.migration.BaseMigration;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.Arrays;

import jp.ixrivo.app.core.identity.service.ServiceUtility;

import timber.log.Timber;

/**
 * DB No.3のマイグレーション<br />
 * DMの場合のみ ReadingHistories テーブルにカラムを追加する<br />
 *
 */
public class DatabaseMigrationV3 extends BaseMigration {

    /** {@inheritDoc} */
    @Override
    public void migrate(DatabaseWrapper database) {
        Timber.d("start migrate");
        if (ServiceUtility.isDM()) {
            String newColumns[] = new String[]{"magazineName", "nameSort", "rsv1", "rsv2", "rsv3", "rsv4", "rsv5"};
            for (String column : newColumns) {
                database.execSQL("ALTER TABLE ReadingHistories ADD COLUMN `" + column + "` TEXT");
            }
            Timber.d("migrate: New columns added to ReadingHistories table: %s", Arrays.toString(newColumns));
        }
        Timber.d("end migrate");
    }
}
