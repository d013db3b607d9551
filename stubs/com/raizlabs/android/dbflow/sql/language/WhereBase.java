/*
 * Stand-in for the DBFlow runtime (com.raizlabs.android.dbflow), which is not served: a small
 * replacement written from its callers in this tree, doing the work on android.database.sqlite.
 */
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.Query;
import com.raizlabs.android.dbflow.sql.QueryBuilder;

/**
 * The part of a query before its WHERE: a FROM (of a SELECT or DELETE) or an UPDATE's SET.
 */
public interface WhereBase<T> extends Query {

    Class<T> getTable();

    /** The SELECT, DELETE or UPDATE this part belongs to. */
    Query getQueryBuilderBase();

    QueryBuilder buildQuery();
}
