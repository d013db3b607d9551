/*
 * Stand-in for the DBFlow runtime (com.raizlabs.android.dbflow), which is not served: a small
 * replacement written from its callers in this tree, doing the work on android.database.sqlite.
 */
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.Query;
import com.raizlabs.android.dbflow.sql.QueryBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Conditions joined by AND / OR (or commas, for SET), in parentheses when it is a clause.
 */
public class OperatorGroup extends BaseOperator implements Query {

    private final List<SQLOperator> conditionsList = new ArrayList<>();
    private boolean useParenthesis = true;
    private boolean allCommaSeparated;

    public static OperatorGroup clause() {
        return new OperatorGroup();
    }

    public static OperatorGroup clause(SQLOperator... condition) {
        return new OperatorGroup().andAll(condition);
    }

    public static OperatorGroup nonGroupingClause() {
        return new OperatorGroup().setUseParenthesis(false);
    }

    public static OperatorGroup nonGroupingClause(SQLOperator... condition) {
        return new OperatorGroup().setUseParenthesis(false).andAll(condition);
    }

    public OperatorGroup setUseParenthesis(boolean useParenthesis) {
        this.useParenthesis = useParenthesis;
        return this;
    }

    public OperatorGroup setAllCommaSeparated(boolean allCommaSeparated) {
        this.allCommaSeparated = allCommaSeparated;
        return this;
    }

    private OperatorGroup operator(String separator, SQLOperator sqlOperator) {
        if (sqlOperator != null) {
            if (!conditionsList.isEmpty()) {
                conditionsList.get(conditionsList.size() - 1).separator(separator);
            }
            conditionsList.add(sqlOperator);
        }
        return this;
    }

    public OperatorGroup and(SQLOperator sqlOperator) {
        return operator(Operator.Operation.AND, sqlOperator);
    }

    public OperatorGroup or(SQLOperator sqlOperator) {
        return operator(Operator.Operation.OR, sqlOperator);
    }

    public OperatorGroup andAll(SQLOperator... sqlOperators) {
        for (SQLOperator sqlOperator : sqlOperators) {
            and(sqlOperator);
        }
        return this;
    }

    public OperatorGroup andAll(Collection<? extends SQLOperator> sqlOperators) {
        if (sqlOperators != null) {
            for (SQLOperator sqlOperator : sqlOperators) {
                and(sqlOperator);
            }
        }
        return this;
    }

    public int size() {
        return conditionsList.size();
    }

    @Override
    public void appendConditionToQuery(QueryBuilder queryBuilder) {
        int size = conditionsList.size();
        if (size == 0) {
            return;
        }
        if (useParenthesis) {
            queryBuilder.append("(");
        }
        for (int i = 0; i < size; i++) {
            SQLOperator condition = conditionsList.get(i);
            // In this stub, each condition puts its values into the builder as bound arguments,
            // while DBFlow itself writes them into the SQL text as escaped literals.
            condition.appendConditionToQuery(queryBuilder);
            if (i < size - 1) {
                if (allCommaSeparated) {
                    queryBuilder.append(", ");
                } else {
                    queryBuilder.append(" ").append(condition.hasSeparator()
                            ? condition.separator() : Operator.Operation.AND).append(" ");
                }
            }
        }
        if (useParenthesis) {
            queryBuilder.append(")");
        }
    }

    @Override
    public String getQuery() {
        return super.getQuery();
    }

    @Override
    public String toString() {
        return getQuery();
    }
}
