/*
 * Stand-in for the DBFlow runtime (com.raizlabs.android.dbflow), which is not served: a small
 * replacement written from its callers in this tree, doing the work on android.database.sqlite.
 */
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * A model that writes itself to its table.
 */
public interface Model {

    boolean save();

    boolean save(DatabaseWrapper databaseWrapper);

    boolean delete();

    boolean delete(DatabaseWrapper databaseWrapper);

    boolean update();

    boolean update(DatabaseWrapper databaseWrapper);

    long insert();

    long insert(DatabaseWrapper databaseWrapper);

    boolean exists();

    boolean exists(DatabaseWrapper databaseWrapper);
}
