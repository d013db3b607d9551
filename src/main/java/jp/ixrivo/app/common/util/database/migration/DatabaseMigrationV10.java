/*
 * A migration for schema version 10 that does nothing but write start and end debug logs. It
 * leaves the schema and data unchanged and keeps the version step in sequence.
 */
package jp.ixrivo.app.common.util.database.migration;

import com.raizlabs.android.dbflow.sql.migration.BaseMigration;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import timber.log.Timber;

/**
 * DB No.10のマイグレーション<br />
 * スキーマの変更は行わない<br />
 *
 */
public class DatabaseMigrationV10 extends BaseMigration {

    /** {@inheritDoc} */
    @Override
    public void migrate(DatabaseWrapper database) {
        Timber.d("start migrate");
        Timber.d("end migrate");
    }
}
