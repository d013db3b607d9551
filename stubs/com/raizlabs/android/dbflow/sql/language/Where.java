/*
 * Stand-in for the DBFlow runtime (com.raizlabs.android.dbflow), which is not served: a small
 * replacement written from its callers in this tree, doing the work on android.database.sqlite.
 */
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.Query;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The WHERE, GROUP BY, HAVING, ORDER BY, LIMIT and OFFSET of a query.
 */
public class Where<T> extends BaseModelQueriable<T> {

    private final WhereBase<T> whereBase;
    private final OperatorGroup operatorGroup = OperatorGroup.nonGroupingClause();
    private final List<NameAlias> groupByList = new ArrayList<>();
    private final List<OrderBy> orderByList = new ArrayList<>();
    private OperatorGroup havingGroup;
    private int limit = -1;
    private int offset = -1;

    Where(WhereBase<T> whereBase, SQLOperator... conditions) {
        super(whereBase.getTable());
        this.whereBase = whereBase;
        if (conditions != null) {
            operatorGroup.andAll(conditions);
        }
    }

    public WhereBase<T> getWhereBase() {
        return whereBase;
    }

    public Where<T> and(SQLOperator condition) {
        operatorGroup.and(condition);
        return this;
    }

    public Where<T> or(SQLOperator condition) {
        operatorGroup.or(condition);
        return this;
    }

    public Where<T> andAll(SQLOperator... conditions) {
        operatorGroup.andAll(conditions);
        return this;
    }

    public Where<T> andAll(Collection<? extends SQLOperator> conditions) {
        operatorGroup.andAll(conditions);
        return this;
    }

    public Where<T> orderBy(NameAlias nameAlias, boolean ascending) {
        orderByList.add(OrderBy.fromNameAlias(nameAlias, ascending));
        return this;
    }

    public Where<T> orderBy(IProperty property, boolean ascending) {
        return orderBy(property.getNameAlias(), ascending);
    }

    public Where<T> orderBy(OrderBy orderBy) {
        orderByList.add(orderBy);
        return this;
    }

    public Where<T> limit(int count) {
        this.limit = count;
        return this;
    }

    public Where<T> offset(int offset) {
        this.offset = offset;
        return this;
    }

    @Override
    Query getQueryBase() {
        return whereBase.getQueryBuilderBase();
    }

    @Override
    public QueryBuilder buildQuery() {
        return build(limit);
    }

    @Override
    QueryBuilder buildSingleQuery() {
        return build(limit == -1 ? 1 : limit);
    }

    private QueryBuilder build(int limit) {
        QueryBuilder queryBuilder = new QueryBuilder().appendBuilder(whereBase.buildQuery());
        if (operatorGroup.size() > 0) {
            queryBuilder.append(" WHERE ");
            operatorGroup.appendConditionToQuery(queryBuilder);
        }
        if (!groupByList.isEmpty()) {
            queryBuilder.append(" GROUP BY ");
            for (int i = 0; i < groupByList.size(); i++) {
                if (i > 0) {
                    queryBuilder.append(",");
                }
                queryBuilder.append(groupByList.get(i).getQuery());
            }
        }
        if (havingGroup != null && havingGroup.size() > 0) {
            queryBuilder.append(" HAVING ");
            havingGroup.appendConditionToQuery(queryBuilder);
        }
        if (!orderByList.isEmpty()) {
            queryBuilder.append(" ORDER BY ");
            for (int i = 0; i < orderByList.size(); i++) {
                if (i > 0) {
                    queryBuilder.append(",");
                }
                queryBuilder.append(orderByList.get(i).getQuery());
            }
        }
        // Unlike DBFlow's Where, which writes OFFSET without a LIMIT when only an offset is set,
        // this stub writes LIMIT -1 ahead of it, so an offset of 5 alone gives " LIMIT -1 OFFSET
        // 5".
        if (limit > -1 || offset > -1) {
            // SQLite takes OFFSET only after a LIMIT; -1 means no limit.
            queryBuilder.append(" LIMIT ").append(limit);
        }
        if (offset > -1) {
            queryBuilder.append(" OFFSET ").append(offset);
        }
        return queryBuilder;
    }
}
