/*
 * A migration for schema version 9 that only logs its start and end, leaving the database schema
 * and data unchanged.
 */
package jp.ixrivo.app.common.util.database.migration;

import com.raizlabs.android.dbflow.sql.migration.BaseMigration;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import timber.log.Timber;

/**
 * DB No.9のマイグレーション<br />
 * スキーマの変更は行わない
 * 
 */
public class DatabaseMigrationV9 extends BaseMigration {

    /** {@inheritDoc} */
    @Override
    public void migrate(DatabaseWrapper database) {
        Timber.d("start migrate");
        Timber.d("end migrate");
    }
}
