/*
 * Stand-in for the DBFlow runtime (com.raizlabs.android.dbflow), which is not served: a small
 * replacement written from its callers in this tree, doing the work on android.database.sqlite.
 */
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.Query;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;

/**
 * One ORDER BY term: a column and its direction.
 */
public class OrderBy implements Query {

    public static final String ASCENDING = "ASC";
    public static final String DESCENDING = "DESC";

    private final NameAlias column;
    private boolean isAscending;

    public static OrderBy fromProperty(IProperty property) {
        return new OrderBy(property.getNameAlias());
    }

    public static OrderBy fromNameAlias(NameAlias nameAlias) {
        return new OrderBy(nameAlias);
    }

    public static OrderBy fromNameAlias(NameAlias nameAlias, boolean isAscending) {
        OrderBy orderBy = new OrderBy(nameAlias);
        orderBy.isAscending = isAscending;
        return orderBy;
    }

    OrderBy(NameAlias column) {
        this.column = column;
        this.isAscending = true;
    }

    public OrderBy ascending() {
        isAscending = true;
        return this;
    }

    public OrderBy descending() {
        isAscending = false;
        return this;
    }

    @Override
    public String getQuery() {
        String name = column.getAliasNameRaw() != null ? column.getAliasName() : column.getQuery();
        return name + " " + (isAscending ? ASCENDING : DESCENDING);
    }

    @Override
    public String toString() {
        return getQuery();
    }
}
