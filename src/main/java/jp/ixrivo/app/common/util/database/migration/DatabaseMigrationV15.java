package jp.ixrivo.app.common.util.database.migration;

import com.raizlabs.android.dbflow.sql.migration.BaseMigration;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * DB No.15のマイグレーション<br />
 * 処理は行わない
 * 
 */
public class DatabaseMigrationV15 extends BaseMigration {

    /** {@inheritDoc} */
    @Override
    public void migrate(DatabaseWrapper database) {
    }
}
