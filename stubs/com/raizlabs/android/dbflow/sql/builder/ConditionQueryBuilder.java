/*
 * Stand-in for the DBFlow runtime (com.raizlabs.android.dbflow), which is not served: a small
 * replacement written from its callers in this tree, doing the work on android.database.sqlite.
 */
package com.raizlabs.android.dbflow.sql.builder;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.BaseOperator;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;

/**
 * Conditions of the older query API for one table, joined by AND; usable wherever a condition
 * is.
 */
public class ConditionQueryBuilder<T> extends BaseOperator {

    private final Class<T> table;
    private final OperatorGroup group = OperatorGroup.nonGroupingClause();

    public ConditionQueryBuilder(Class<T> table, Condition... conditions) {
        this.table = table;
        group.andAll(conditions);
    }

    public Class<T> getTableClass() {
        return table;
    }

    public ConditionQueryBuilder<T> and(Condition condition) {
        group.and(condition);
        return this;
    }

    @Override
    public void appendConditionToQuery(QueryBuilder queryBuilder) {
        group.appendConditionToQuery(queryBuilder);
    }

    @Override
    public String toString() {
        return getQuery();
    }
}
