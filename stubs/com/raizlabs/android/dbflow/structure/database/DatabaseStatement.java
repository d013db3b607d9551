/*
 * Stand-in for the DBFlow runtime (com.raizlabs.android.dbflow), which is not served: a small
 * replacement written from its callers in this tree, doing the work on android.database.sqlite.
 */
package com.raizlabs.android.dbflow.structure.database;

/**
 * A compiled statement. Indices start at 1.
 */
public interface DatabaseStatement {

    long executeUpdateDelete();

    void execute();

    void close();

    long simpleQueryForLong();

    long executeInsert();

    void bindString(int index, String s);

    void bindStringOrNull(int index, String s);

    void bindNull(int index);

    void bindLong(int index, long aLong);

    void bindNumberOrNull(int index, Number number);

    void bindDouble(int index, double aDouble);

    /**
     * Binds one value by its type: null, Long/Integer/Short/Byte, Double/Float, byte[] or String.
     */
    void bindValue(int index, Object value);
}
