/*
 * Stand-in for the DBFlow runtime (com.raizlabs.android.dbflow), which is not served: a small
 * replacement written from its callers in this tree, doing the work on android.database.sqlite.
 */
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * One condition on a column: "column operation value", the value bound as an argument.
 */
public class Operator<T> extends BaseOperator {

    public static class Operation {
        public static final String EQUALS = "=";
        public static final String NOT_EQUALS = "!=";
        public static final String LIKE = "LIKE";
        public static final String NOT_LIKE = "NOT LIKE";
        public static final String GLOB = "GLOB";
        public static final String GREATER_THAN = ">";
        public static final String GREATER_THAN_OR_EQUALS = ">=";
        public static final String LESS_THAN = "<";
        public static final String LESS_THAN_OR_EQUALS = "<=";
        public static final String IS_NULL = "IS NULL";
        public static final String IS_NOT_NULL = "IS NOT NULL";
        public static final String IN = "IN";
        public static final String NOT_IN = "NOT IN";
        public static final String AND = "AND";
        public static final String OR = "OR";
    }

    private final NameAlias nameAlias;
    private final TypeConverter typeConverter;
    private final boolean convertToDB;
    private String operation = "";
    private Object value;
    private boolean isValueSet;

    public static <T> Operator<T> op(NameAlias column) {
        return new Operator<>(column, null, false);
    }

    public static <T> Operator<T> op(NameAlias alias, TypeConverter typeConverter, boolean convertToDB) {
        return new Operator<>(alias, typeConverter, convertToDB);
    }

    protected Operator(NameAlias nameAlias, TypeConverter typeConverter, boolean convertToDB) {
        this.nameAlias = nameAlias;
        this.typeConverter = typeConverter;
        this.convertToDB = convertToDB;
    }

    public NameAlias columnAlias() {
        return nameAlias;
    }

    public String columnName() {
        return nameAlias.getQuery();
    }

    public String operation() {
        return operation;
    }

    public Object value() {
        return value;
    }

    private Operator<T> assign(String operation, Object value) {
        this.operation = operation;
        this.value = value;
        this.isValueSet = true;
        return this;
    }

    public Operator<T> is(T value) {
        return assign(Operation.EQUALS, value);
    }

    public Operator<T> eq(T value) {
        return assign(Operation.EQUALS, value);
    }

    public Operator<T> is(IProperty property) {
        return assign(Operation.EQUALS, property);
    }

    public Operator<T> eq(IProperty property) {
        return assign(Operation.EQUALS, property);
    }

    public Operator<T> isNot(T value) {
        return assign(Operation.NOT_EQUALS, value);
    }

    public Operator<T> like(String value) {
        return assign(Operation.LIKE, value);
    }

    public Operator<T> lessThan(T value) {
        return assign(Operation.LESS_THAN, value);
    }

    public Operator<T> isNull() {
        operation = Operation.IS_NULL;
        isValueSet = false;
        return this;
    }

    @SafeVarargs
    public final In<T> in(T firstValue, T... values) {
        return new In<>(this, firstValue, true, values);
    }

    public In<T> in(Collection<T> values) {
        return new In<>(this, values, true);
    }

    @SafeVarargs
    public final In<T> notIn(T firstValue, T... values) {
        return new In<>(this, firstValue, false, values);
    }

    @Override
    public void appendConditionToQuery(QueryBuilder queryBuilder) {
        queryBuilder.append(columnName()).append(" ").append(operation);
        if (isValueSet) {
            queryBuilder.append(" ");
            // Unlike DBFlow, which writes a plain value into the SQL text as an escaped literal,
            // this stub passes it to the builder's appendArg as a bound argument; columns, names,
            // conditions and sub-queries still go in as SQL.
            appendValue(queryBuilder, value, typeConverter, convertToDB);
        }
    }

    @Override
    public String toString() {
        return getQuery();
    }

    /**
     * "column IN (?, ?, ...)" or NOT IN; more values come with {@link #and(Object)}.
     */
    public static class In<T> extends BaseOperator {

        private final Operator<T> operator;
        private final List<T> inArguments = new ArrayList<>();
        private final boolean isIn;

        @SafeVarargs
        In(Operator<T> operator, T firstArgument, boolean isIn, T... arguments) {
            this.operator = operator;
            this.isIn = isIn;
            inArguments.add(firstArgument);
            inArguments.addAll(Arrays.asList(arguments));
        }

        In(Operator<T> operator, Collection<T> arguments, boolean isIn) {
            this.operator = operator;
            this.isIn = isIn;
            inArguments.addAll(arguments);
        }

        public In<T> and(T argument) {
            inArguments.add(argument);
            return this;
        }

        public In<T> andAll(Collection<T> arguments) {
            if (arguments != null) {
                inArguments.addAll(arguments);
            }
            return this;
        }

        @Override
        public void appendConditionToQuery(QueryBuilder queryBuilder) {
            queryBuilder.append(operator.columnName()).append(" ")
                    .append(isIn ? Operation.IN : Operation.NOT_IN).append(" (");
            for (int i = 0; i < inArguments.size(); i++) {
                if (i > 0) {
                    queryBuilder.append(",");
                }
                // Each IN value goes through appendValue with the parent operator's converter
                // settings, so, unlike DBFlow's inline literals, each plain value is a separate
                // bound argument of the builder.
                appendValue(queryBuilder, inArguments.get(i), operator.typeConverter, operator.convertToDB);
            }
            queryBuilder.append(")");
        }

        @Override
        public String toString() {
            return getQuery();
        }
    }
}
