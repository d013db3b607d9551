/*
 * Stand-in for the DBFlow runtime (com.raizlabs.android.dbflow), which is not served: a small
 * replacement written from its callers in this tree, doing the work on android.database.sqlite.
 */
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.Query;
import com.raizlabs.android.dbflow.sql.QueryBuilder;

/**
 * The SET part of an UPDATE: "column = ?" terms separated by commas.
 */
public class Set<T> extends BaseModelQueriable<T> implements WhereBase<T> {

    private final Update<T> update;
    private final OperatorGroup operatorGroup;

    Set(Update<T> update, Class<T> table) {
        super(table);
        this.update = update;
        operatorGroup = OperatorGroup.nonGroupingClause().setAllCommaSeparated(true);
    }

    public Set<T> set(SQLOperator... conditions) {
        operatorGroup.andAll(conditions);
        return this;
    }

    public Where<T> where(SQLOperator... conditions) {
        return new Where<>(this, conditions);
    }

    @Override
    public Query getQueryBuilderBase() {
        return update;
    }

    @Override
    Query getQueryBase() {
        return update;
    }

    @Override
    public QueryBuilder buildQuery() {
        QueryBuilder queryBuilder = new QueryBuilder(update.getQuery()).append(" SET ");
        operatorGroup.appendConditionToQuery(queryBuilder);
        return queryBuilder;
    }
}
