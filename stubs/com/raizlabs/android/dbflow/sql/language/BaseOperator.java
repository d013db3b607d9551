/*
 * Stand-in for the DBFlow runtime (com.raizlabs.android.dbflow), which is not served: a small
 * replacement written from its callers in this tree, doing the work on android.database.sqlite.
 */
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.sql.Query;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;

/**
 * Common part of conditions: the separator to the next one, and how a value goes into SQL.
 */
public abstract class BaseOperator implements SQLOperator {

    private String separator;

    @Override
    public String separator() {
        return separator;
    }

    @Override
    public SQLOperator separator(String separator) {
        this.separator = separator;
        return this;
    }

    @Override
    public boolean hasSeparator() {
        return separator != null && separator.length() > 0;
    }

    public String getQuery() {
        QueryBuilder queryBuilder = new QueryBuilder();
        appendConditionToQuery(queryBuilder);
        return queryBuilder.getQuery();
    }

    /**
     * Writes a value: a column, name or condition goes in as SQL, a sub-query in parentheses with
     * its own arguments, anything else as a bound argument.
     */
    static void appendValue(QueryBuilder queryBuilder, Object value, TypeConverter typeConverter,
                            boolean convertToDB) {
        if (value instanceof IProperty) {
            queryBuilder.append(((IProperty) value).getNameAlias().getQuery());
        } else if (value instanceof NameAlias) {
            queryBuilder.append(((NameAlias) value).getQuery());
        } else if (value instanceof SQLOperator) {
            ((SQLOperator) value).appendConditionToQuery(queryBuilder);
        } else if (value instanceof BaseModelQueriable) {
            queryBuilder.append("(").appendBuilder(((BaseModelQueriable) value).buildQuery()).append(")");
        } else if (value instanceof Query) {
            queryBuilder.append("(").append(((Query) value).getQuery()).append(")");
        } else {
            queryBuilder.appendArg(toDatabaseValue(value, typeConverter, convertToDB));
        }
    }

    /**
     * The value as it is stored: through the property's or the registered type converter, then
     * booleans as 1/0 and enums by name.
     */
    @SuppressWarnings("unchecked")
    static Object toDatabaseValue(Object value, TypeConverter typeConverter, boolean convertToDB) {
        if (value == null) {
            return null;
        }
        if (typeConverter != null) {
            if (convertToDB) {
                value = typeConverter.getDBValue(value);
            }
        } else {
            TypeConverter registered = FlowManager.getTypeConverterForClass(value.getClass());
            if (registered != null) {
                value = registered.getDBValue(value);
            }
        }
        if (value == null || value instanceof Number || value instanceof String || value instanceof byte[]) {
            return value;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1L : 0L;
        }
        if (value instanceof Enum) {
            return ((Enum) value).name();
        }
        return String.valueOf(value);
    }
}
