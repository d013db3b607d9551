/*
 * Stand-in for the DBFlow runtime (com.raizlabs.android.dbflow), which is not served: a small
 * replacement written from its callers in this tree, doing the work on android.database.sqlite.
 */
package com.raizlabs.android.dbflow.structure.database;

import android.content.ContentValues;

/**
 * The database as the adapters, queries and migrations see it.
 */
public interface DatabaseWrapper {

    void execSQL(String query);

    void beginTransaction();

    void setTransactionSuccessful();

    void endTransaction();

    int getVersion();

    DatabaseStatement compileStatement(String rawQuery);

    FlowCursor rawQuery(String query, String[] selectionArgs);

    /**
     * Runs a query with typed bound arguments (Long, Double, String, byte[] or null).
     */
    FlowCursor queryWithArgs(String query, Object[] args);

    long updateWithOnConflict(String tableName, ContentValues contentValues, String where,
                              String[] whereArgs, int conflictAlgorithm);

    long insertWithOnConflict(String tableName, String nullColumnHack, ContentValues values,
                              int sqLiteDatabaseAlgorithmInt);

    FlowCursor query(String tableName, String[] columns, String selection, String[] selectionArgs,
                     String groupBy, String having, String orderBy);

    int delete(String tableName, String whereClause, String[] whereArgs);
}
