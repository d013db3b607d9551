/*
 * Stand-in for the DBFlow runtime (com.raizlabs.android.dbflow), which is not served: a small
 * replacement written from its callers in this tree, doing the work on android.database.sqlite.
 */
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.QueryBuilder;

/**
 * A condition (or a group of them) that writes itself into a query; values go in as bound
 * arguments of the builder.
 */
public interface SQLOperator {

    void appendConditionToQuery(QueryBuilder queryBuilder);

    /** The separator (AND, OR, ",") written after this condition in a group, or null. */
    String separator();

    SQLOperator separator(String separator);

    boolean hasSeparator();
}
