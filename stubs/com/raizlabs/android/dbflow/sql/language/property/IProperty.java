/*
 * Stand-in for the DBFlow runtime (com.raizlabs.android.dbflow), which is not served: a small
 * replacement written from its callers in this tree, doing the work on android.database.sqlite.
 */
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.Query;
import com.raizlabs.android.dbflow.sql.language.NameAlias;
import com.raizlabs.android.dbflow.sql.language.OrderBy;

/**
 * A column (or expression) of a table that queries select, compare and order by.
 */
public interface IProperty<P extends IProperty> extends Query {

    P as(String aliasName);

    P distinct();

    P withTable();

    P withTable(NameAlias tableNameAlias);

    NameAlias getNameAlias();

    Class<?> getTable();

    OrderBy asc();

    OrderBy desc();
}
