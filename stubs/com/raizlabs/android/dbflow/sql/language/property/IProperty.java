/*
 * Stand-in for the DBFlow runtime (com.raizlabs.android.dbflow), which is not served: a small
 * replacement written from its callers in this tree, doing the work on android.database.sqlite.
 */
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.Query;
import com.raizlabs.android.dbflow.sql.language.NameAlias;

/**
 * A column (or expression) of a table that queries select, compare and order by.
 */
public interface IProperty<P extends IProperty> extends Query {

    P as(String aliasName);

    P distinct();

    NameAlias getNameAlias();

    Class<?> getTable();
}
