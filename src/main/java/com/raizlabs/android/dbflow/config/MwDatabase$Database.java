/*
 * Declares the library's definition of the database named MwDatabase at version 5. The constructor
 * registers the model classes with the holder, records migrations by version, and fills the
 * table-name and adapter maps the library reads to map classes to tables. The overrides turn off
 * backup, consistency checks and foreign keys. Nine classes are registered as tables with
 * adapters. AutoDownloadFavorite is registered with the holder but gets a query model adapter
 * instead of a table entry.
 */
package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.sql.migration.Migration;

import java.util.ArrayList;
import java.util.List;

import jp.ixrivo.app.common.favorite.AutoDownloadFavorite;
import jp.ixrivo.app.common.favorite.AutoDownloadFavorite$QueryModelAdapter;
import jp.ixrivo.app.common.util.database.Caches;
import jp.ixrivo.app.common.util.database.Caches$Adapter;
import jp.ixrivo.app.common.util.database.Clippings;
import jp.ixrivo.app.common.util.database.Clippings$Adapter;
import jp.ixrivo.app.common.util.database.DownloadInfos;
import jp.ixrivo.app.common.util.database.DownloadInfos$Adapter;
import jp.ixrivo.app.common.util.database.FavoriteDownloads;
import jp.ixrivo.app.common.util.database.FavoriteDownloads$Adapter;
import jp.ixrivo.app.common.util.database.Favorites;
import jp.ixrivo.app.common.util.database.Favorites$Adapter;
import jp.ixrivo.app.common.util.database.OrsInfos;
import jp.ixrivo.app.common.util.database.OrsInfos$Adapter;
import jp.ixrivo.app.common.util.database.OrsInfos_DB;
import jp.ixrivo.app.common.util.database.OrsInfos_DB$Adapter;
import jp.ixrivo.app.common.util.database.ReadingHistories;
import jp.ixrivo.app.common.util.database.ReadingHistories$Adapter;
import jp.ixrivo.app.common.util.database.RichNotifications;
import jp.ixrivo.app.common.util.database.RichNotifications$Adapter;
import jp.ixrivo.app.common.util.database.migration.DatabaseMigrationV0;
import jp.ixrivo.app.common.util.database.migration.DatabaseMigrationV3;
import jp.ixrivo.app.common.util.database.migration.DatabaseMigrationV4;
import jp.ixrivo.app.common.util.database.migration.DatabaseMigrationV5;

public final class MwDatabase$Database extends BaseDatabaseDefinition {



  public MwDatabase$Database(DatabaseHolder holder) {
    super();
    // Maps each class to this definition so the holder can resolve which database serves a model.
    // These ten calls include AutoDownloadFavorite.
    holder.putDatabaseForTable(ReadingHistories.class, this);
    holder.putDatabaseForTable(DownloadInfos.class, this);
    holder.putDatabaseForTable(Caches.class, this);
    holder.putDatabaseForTable(Clippings.class, this);
    holder.putDatabaseForTable(RichNotifications.class, this);
    holder.putDatabaseForTable(FavoriteDownloads.class, this);
    holder.putDatabaseForTable(OrsInfos_DB.class, this);
    holder.putDatabaseForTable(OrsInfos.class, this);
    holder.putDatabaseForTable(Favorites.class, this);
    holder.putDatabaseForTable(AutoDownloadFavorite.class, this);

    // migrationMap is keyed by database version, not by the local variable's suffix. migration1 is
    // stored under 3, migration2 under 4 and migration3 under 5, and versions 1 and 2 have no
    // entry.
    List<Migration> migration0 = new ArrayList<>();
    migrationMap.put(0, migration0);
    migration0.add(new DatabaseMigrationV0());
    List<Migration> migration1 = new ArrayList<>();
    migrationMap.put(3, migration1);
    migration1.add(new DatabaseMigrationV3());
    List<Migration> migration2 = new ArrayList<>();
    migrationMap.put(4, migration2);
    migration2.add(new DatabaseMigrationV4());
    List<Migration> migration3 = new ArrayList<>();
    // The highest key, 5, matches the value getDatabaseVersion returns.
    migrationMap.put(5, migration3);
    migration3.add(new DatabaseMigrationV5());
    // Each table is added three times: to models, to modelTableNames under its table-name string,
    // and to modelAdapters with its adapter.
    models.add(ReadingHistories.class);
    modelTableNames.put("ReadingHistories", ReadingHistories.class);
    modelAdapters.put(ReadingHistories.class, new ReadingHistories$Adapter());
    models.add(DownloadInfos.class);
    modelTableNames.put("DownloadInfos", DownloadInfos.class);
    modelAdapters.put(DownloadInfos.class, new DownloadInfos$Adapter());
    models.add(Caches.class);
    modelTableNames.put("Caches", Caches.class);
    modelAdapters.put(Caches.class, new Caches$Adapter());
    models.add(Clippings.class);
    modelTableNames.put("Clippings", Clippings.class);
    modelAdapters.put(Clippings.class, new Clippings$Adapter());
    models.add(RichNotifications.class);
    modelTableNames.put("RichNotifications", RichNotifications.class);
    modelAdapters.put(RichNotifications.class, new RichNotifications$Adapter());
    models.add(FavoriteDownloads.class);
    modelTableNames.put("FavoriteDownloads", FavoriteDownloads.class);
    modelAdapters.put(FavoriteDownloads.class, new FavoriteDownloads$Adapter());
    models.add(OrsInfos_DB.class);
    modelTableNames.put("OrsInfos_DB", OrsInfos_DB.class);
    modelAdapters.put(OrsInfos_DB.class, new OrsInfos_DB$Adapter());
    models.add(OrsInfos.class);
    modelTableNames.put("OrsInfos", OrsInfos.class);
    modelAdapters.put(OrsInfos.class, new OrsInfos$Adapter());
    models.add(Favorites.class);
    modelTableNames.put("Favorites", Favorites.class);
    modelAdapters.put(Favorites.class, new Favorites$Adapter());

    // AutoDownloadFavorite gets only a query model adapter and is absent from models and
    // modelTableNames, so it is read as a query result and not registered as a table.
    queryModelAdapterMap.put(AutoDownloadFavorite.class, new AutoDownloadFavorite$QueryModelAdapter());
  }

  @Override
  public final boolean backupEnabled() {
    return false;
  }

  @Override
  public final boolean areConsistencyChecksEnabled() {
    return false;
  }

  @Override
  public final String getDatabaseName() {
    return "MwDatabase";
  }

  @Override
  public final int getDatabaseVersion() {
    // Compared with the version stored on the device to decide whether an upgrade and its
    // migrations run.
    return 5;
  }

  @Override
  public final boolean isForeignKeysSupported() {
    // Foreign key enforcement stays off for this database.
    return false;
  }
}
