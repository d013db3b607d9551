/*
 * Stand-in for the DBFlow runtime (com.raizlabs.android.dbflow), which is not served: a small
 * replacement written from its callers in this tree, doing the work on android.database.sqlite.
 */
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.Query;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;

/**
 * A JOIN of another table into a FROM, with ON conditions or USING columns.
 *
 * @param <T>         the joined table
 * @param <FromModel> the table of the FROM
 */
public class Join<T, FromModel> implements Query {

    public enum JoinType {
        LEFT_OUTER,
        INNER,
        CROSS,
        NATURAL
    }

    private final From<FromModel> from;
    private final Class<T> table;
    private final JoinType type;
    private String alias;
    private OperatorGroup onGroup;
    private IProperty[] using;

    Join(From<FromModel> from, Class<T> table, JoinType type) {
        this.from = from;
        this.table = table;
        this.type = type;
    }

    public Class<T> getTable() {
        return table;
    }

    public Join<T, FromModel> as(String alias) {
        this.alias = alias;
        return this;
    }

    public From<FromModel> on(SQLOperator... onConditions) {
        onGroup = OperatorGroup.nonGroupingClause().andAll(onConditions);
        return from;
    }

    public From<FromModel> using(IProperty... columns) {
        using = columns;
        return from;
    }

    void appendTo(QueryBuilder queryBuilder) {
        queryBuilder.append(type.name().replace("_", " ")).append(" JOIN ")
                .append(FlowManager.getTableName(table));
        if (alias != null) {
            queryBuilder.append(" AS ").appendQuotedIfNeeded(alias);
        }
        if (onGroup != null && onGroup.size() > 0) {
            queryBuilder.append(" ON ");
            onGroup.appendConditionToQuery(queryBuilder);
        } else if (using != null && using.length > 0) {
            queryBuilder.append(" USING (");
            for (int i = 0; i < using.length; i++) {
                if (i > 0) {
                    queryBuilder.append(",");
                }
                queryBuilder.append(using[i].getNameAlias().getName());
            }
            queryBuilder.append(")");
        }
    }

    @Override
    public String getQuery() {
        QueryBuilder queryBuilder = new QueryBuilder();
        appendTo(queryBuilder);
        return queryBuilder.getQuery();
    }
}
