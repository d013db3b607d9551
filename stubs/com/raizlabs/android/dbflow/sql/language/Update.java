/*
 * Stand-in for the DBFlow runtime (com.raizlabs.android.dbflow), which is not served: a small
 * replacement written from its callers in this tree, doing the work on android.database.sqlite.
 */
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.Query;

/**
 * UPDATE a table; {@link #set(SQLOperator...)} gives the new values.
 */
public class Update<T> implements Query {

    private final Class<T> table;

    public Update(Class<T> table) {
        this.table = table;
    }

    public Class<T> getTable() {
        return table;
    }

    public Set<T> set(SQLOperator... conditions) {
        return new Set<>(this, table).set(conditions);
    }

    @Override
    public String getQuery() {
        return "UPDATE " + FlowManager.getTableName(table);
    }

    @Override
    public String toString() {
        return getQuery();
    }
}
