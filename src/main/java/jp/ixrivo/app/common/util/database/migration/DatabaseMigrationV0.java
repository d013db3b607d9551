/*
 * Runs the version-0 migration by delegating to DatabaseMigrationV5.createTriggers, so the same
 * triggers on OrsInfos and OrsInfos_DB are created here as in version 5.
 */
package jp.ixrivo.app.common.util.database.migration;

import com.raizlabs.android.dbflow.sql.migration.BaseMigration;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import timber.log.Timber;

/**
 * DB No.0のマイグレーション
 * <br />
 *
 */
public class DatabaseMigrationV0 extends BaseMigration {

    /** {@inheritDoc} */
    @Override
    public void migrate(DatabaseWrapper database) {
        Timber.d("start migrate");
        DatabaseMigrationV5.createTriggers(database);
        Timber.d("end migrate");
    }

}
