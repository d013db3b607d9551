/*
 * Registers the database schema with the DBFlow framework. The constructor adds one model adapter
 * per stored table and one query model adapter per query result type, linking each to this
 * definition and to the DatabaseHolder passed in. It then registers the schema migrations, keyed
 * by version number. The overridden getters fix the database name and its current version of 16,
 * and turn off foreign key support, consistency checks and backups.
 */
package com.raizlabs.android.dbflow.config;

import jp.ixrivo.app.common.favorite.AutoDownloadFavorite_QueryTable;
import jp.ixrivo.app.common.util.database.Archive_Table;
import jp.ixrivo.app.common.util.database.BigGenreHistory_Table;
import jp.ixrivo.app.common.util.database.BigGenre_Table;
import jp.ixrivo.app.common.util.database.Bookmark_Table;
import jp.ixrivo.app.common.util.database.CachesV2_Table;
import jp.ixrivo.app.common.util.database.CachesV3_Table;
import jp.ixrivo.app.common.util.database.ClippingsV2_Table;
import jp.ixrivo.app.common.util.database.CreatorHistory_Table;
import jp.ixrivo.app.common.util.database.Creator_Table;
import jp.ixrivo.app.common.util.database.CustomOwnedBigGenre_QueryTable;
import jp.ixrivo.app.common.util.database.CustomOwnedCreator_QueryTable;
import jp.ixrivo.app.common.util.database.CustomOwnedProduct_QueryTable;
import jp.ixrivo.app.common.util.database.DeleteCache_Table;
import jp.ixrivo.app.common.util.database.DownloadInfosV2_Table;
import jp.ixrivo.app.common.util.database.FavoriteDownloadsV2_Table;
import jp.ixrivo.app.common.util.database.FavoritesV2_Table;
import jp.ixrivo.app.common.util.database.Hide_Table;
import jp.ixrivo.app.common.util.database.Interest_Table;
import jp.ixrivo.app.common.util.database.LastPageInfoV3_Table;
import jp.ixrivo.app.common.util.database.MwDatabase;
import jp.ixrivo.app.common.util.database.OrsInfos_DB_Table;
import jp.ixrivo.app.common.util.database.OrsInfos_Table;
import jp.ixrivo.app.common.util.database.OwnedAccount_Table;
import jp.ixrivo.app.common.util.database.OwnedBigGenre_Table;
import jp.ixrivo.app.common.util.database.OwnedCreator_Table;
import jp.ixrivo.app.common.util.database.OwnedProductInfo_Table;
import jp.ixrivo.app.common.util.database.ReadingHistoriesV2_Table;
import jp.ixrivo.app.common.util.database.RecommendArticleTemp_Table;
import jp.ixrivo.app.common.util.database.RecommendArticle_Table;
import jp.ixrivo.app.common.util.database.RichNotifications_Table;
import jp.ixrivo.app.common.util.database.SeriesHistory_Table;
import jp.ixrivo.app.common.util.database.Series_Table;
import jp.ixrivo.app.common.util.database.Visitings_Table;
import jp.ixrivo.app.common.util.database.migration.DatabaseMigrationV0;
import jp.ixrivo.app.common.util.database.migration.DatabaseMigrationV10;
import jp.ixrivo.app.common.util.database.migration.DatabaseMigrationV11;
import jp.ixrivo.app.common.util.database.migration.DatabaseMigrationV12;
import jp.ixrivo.app.common.util.database.migration.DatabaseMigrationV13;
import jp.ixrivo.app.common.util.database.migration.DatabaseMigrationV14;
import jp.ixrivo.app.common.util.database.migration.DatabaseMigrationV15;
import jp.ixrivo.app.common.util.database.migration.DatabaseMigrationV16;
import jp.ixrivo.app.common.util.database.migration.DatabaseMigrationV3;
import jp.ixrivo.app.common.util.database.migration.DatabaseMigrationV4;
import jp.ixrivo.app.common.util.database.migration.DatabaseMigrationV5;
import jp.ixrivo.app.common.util.database.migration.DatabaseMigrationV6;
import jp.ixrivo.app.common.util.database.migration.DatabaseMigrationV7;
import jp.ixrivo.app.common.util.database.migration.DatabaseMigrationV8;
import jp.ixrivo.app.common.util.database.migration.DatabaseMigrationV9;

public final class MwDatabaseMwDatabase_Database extends DatabaseDefinition {
    /**
     * Registration runs in three groups: table adapters, then query adapters, then migrations. A
     * table class added to the schema needs its own addModelAdapter line here, because each call
     * is what links its adapter to this definition and to the holder.
     */
    public MwDatabaseMwDatabase_Database(DatabaseHolder holderDefinition) {
        this.addModelAdapter(new Archive_Table(this), holderDefinition);
        this.addModelAdapter(new BigGenreHistory_Table(this), holderDefinition);
        this.addModelAdapter(new BigGenre_Table(this), holderDefinition);
        // Some adapters take the holder as their first argument as well as this definition, and
        // others take only the definition; which form is used follows each adapter's own
        // constructor.
        this.addModelAdapter(new Bookmark_Table(holderDefinition, this), holderDefinition);
        this.addModelAdapter(new CachesV2_Table(holderDefinition, this), holderDefinition);
        this.addModelAdapter(new CachesV3_Table(holderDefinition, this), holderDefinition);
        this.addModelAdapter(new ClippingsV2_Table(holderDefinition, this), holderDefinition);
        this.addModelAdapter(new CreatorHistory_Table(this), holderDefinition);
        this.addModelAdapter(new Creator_Table(this), holderDefinition);
        this.addModelAdapter(new DeleteCache_Table(this), holderDefinition);
        this.addModelAdapter(new DownloadInfosV2_Table(holderDefinition, this), holderDefinition);
        this.addModelAdapter(new FavoriteDownloadsV2_Table(this), holderDefinition);
        this.addModelAdapter(new FavoritesV2_Table(holderDefinition, this), holderDefinition);
        this.addModelAdapter(new Hide_Table(holderDefinition, this), holderDefinition);
        this.addModelAdapter(new Interest_Table(holderDefinition, this), holderDefinition);
        this.addModelAdapter(new LastPageInfoV3_Table(this), holderDefinition);
        this.addModelAdapter(new OrsInfos_DB_Table(holderDefinition, this), holderDefinition);
        this.addModelAdapter(new OrsInfos_Table(holderDefinition, this), holderDefinition);
        this.addModelAdapter(new OwnedAccount_Table(this), holderDefinition);
        this.addModelAdapter(new OwnedBigGenre_Table(this), holderDefinition);
        this.addModelAdapter(new OwnedCreator_Table(this), holderDefinition);
        this.addModelAdapter(new OwnedProductInfo_Table(this), holderDefinition);
        this.addModelAdapter(new ReadingHistoriesV2_Table(holderDefinition, this), holderDefinition);
        this.addModelAdapter(new RecommendArticleTemp_Table(holderDefinition, this), holderDefinition);
        this.addModelAdapter(new RecommendArticle_Table(holderDefinition, this), holderDefinition);
        this.addModelAdapter(new RichNotifications_Table(holderDefinition, this), holderDefinition);
        this.addModelAdapter(new SeriesHistory_Table(this), holderDefinition);
        this.addModelAdapter(new Series_Table(this), holderDefinition);
        this.addModelAdapter(new Visitings_Table(holderDefinition, this), holderDefinition);
        // Query model adapters describe the shapes of query results rather than stored tables, so
        // they go through addQueryModelAdapter instead of addModelAdapter.
        this.addQueryModelAdapter(new AutoDownloadFavorite_QueryTable(this), holderDefinition);
        this.addQueryModelAdapter(new CustomOwnedBigGenre_QueryTable(this), holderDefinition);
        this.addQueryModelAdapter(new CustomOwnedCreator_QueryTable(this), holderDefinition);
        this.addQueryModelAdapter(new CustomOwnedProduct_QueryTable(this), holderDefinition);

        // add the migrations.

        addMigration(16, new DatabaseMigrationV16());
        // Each key is the version its migration belongs to, and every version number gets exactly
        // one migration object. The highest key, 16, equals getDatabaseVersion, so raising the
        // version goes together with registering a migration under the new number here.
        addMigration(15, new DatabaseMigrationV15());
        addMigration(14, new DatabaseMigrationV14());
        addMigration(13, new DatabaseMigrationV13());
        addMigration(12, new DatabaseMigrationV12());
        addMigration(11, new DatabaseMigrationV11());
        addMigration(10, new DatabaseMigrationV10());
        addMigration(9, new DatabaseMigrationV9());
        addMigration(8, new DatabaseMigrationV8());
        addMigration(7, new DatabaseMigrationV7());
        addMigration(6, new DatabaseMigrationV6());
        addMigration(5, new DatabaseMigrationV5());
        addMigration(4, new DatabaseMigrationV4());
        addMigration(3, new DatabaseMigrationV3());
        // Version 0 is the only key registered below 3; versions 1 and 2 have no migration in this
        // list.
        addMigration(0, new DatabaseMigrationV0());

    }

    @Override
    public final Class<?> getAssociatedDatabaseClassFile() {
        return MwDatabase.class;
    }

    @Override
    public final boolean isForeignKeysSupported() {
        return false;
    }

    @Override
    public final boolean areConsistencyChecksEnabled() {
        return false;
    }

    @Override
    public final boolean backupEnabled() {
        return false;
    }

    @Override
    public final String getDatabaseName() {
        return "MwDatabase";
    }

    @Override
    public final int getDatabaseVersion() {
        return 16;
    }
}
