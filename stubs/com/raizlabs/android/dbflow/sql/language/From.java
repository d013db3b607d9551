/*
 * Stand-in for the DBFlow runtime (com.raizlabs.android.dbflow), which is not served: a small
 * replacement written from its callers in this tree, doing the work on android.database.sqlite.
 */
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.Query;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * FROM a table (with alias and joins) of a SELECT or DELETE; the clause methods start a
 * {@link Where}.
 */
public class From<T> extends BaseModelQueriable<T> implements WhereBase<T> {

    private final Query queryBase;
    private String alias;
    private final List<Join> joins = new ArrayList<>();

    From(Query queryBase, Class<T> table) {
        super(table);
        this.queryBase = queryBase;
    }

    public From<T> as(String alias) {
        this.alias = alias;
        return this;
    }

    public <J> Join<J, T> join(Class<J> table, Join.JoinType joinType) {
        Join<J, T> join = new Join<>(this, table, joinType);
        joins.add(join);
        return join;
    }

    public Where<T> where(SQLOperator... conditions) {
        return new Where<>(this, conditions);
    }

    public Where<T> and(SQLOperator condition) {
        return where().and(condition);
    }

    public Where<T> or(SQLOperator condition) {
        return where().or(condition);
    }

    public Where<T> orderBy(NameAlias nameAlias, boolean ascending) {
        return where().orderBy(nameAlias, ascending);
    }

    public Where<T> orderBy(IProperty property, boolean ascending) {
        return where().orderBy(property, ascending);
    }

    public Where<T> orderBy(OrderBy orderBy) {
        return where().orderBy(orderBy);
    }

    public Where<T> limit(int count) {
        return where().limit(count);
    }

    public Where<T> offset(int offset) {
        return where().offset(offset);
    }

    @Override
    public Query getQueryBuilderBase() {
        return queryBase;
    }

    @Override
    Query getQueryBase() {
        return queryBase;
    }

    @Override
    public QueryBuilder buildQuery() {
        QueryBuilder queryBuilder = new QueryBuilder(queryBase.getQuery())
                .append(" FROM ").append(FlowManager.getTableName(getTable()));
        if (alias != null) {
            queryBuilder.append(" AS ").appendQuotedIfNeeded(alias);
        }
        for (Join join : joins) {
            queryBuilder.append(" ");
            join.appendTo(queryBuilder);
        }
        return queryBuilder;
    }

    @Override
    QueryBuilder buildSingleQuery() {
        return where().buildSingleQuery();
    }
}
