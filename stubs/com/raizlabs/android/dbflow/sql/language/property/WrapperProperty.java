/*
 * Stand-in for the DBFlow runtime (com.raizlabs.android.dbflow), which is not served: a small
 * replacement written from its callers in this tree, doing the work on android.database.sqlite.
 */
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.NameAlias;

/**
 * A column whose model type (V) differs from its stored type (T); values are bound as given,
 * enums by name.
 */
public class WrapperProperty<T, V> extends Property<V> {

    public WrapperProperty(Class<?> table, NameAlias nameAlias) {
        super(table, nameAlias);
    }

    public WrapperProperty(Class<?> table, String columnName) {
        super(table, columnName);
    }

}
