/*
 * Stand-in for the DBFlow runtime (com.raizlabs.android.dbflow), which is not served: a small
 * replacement written from its callers in this tree, doing the work on android.database.sqlite.
 */
package com.raizlabs.android.dbflow.sql;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds SQL text and collects the values bound to its '?' placeholders, in order.
 */
public class QueryBuilder implements Query {

    private static final char QUOTE = '`';

    private final StringBuilder query = new StringBuilder();

    private final List<Object> args = new ArrayList<>();

    public QueryBuilder() {
    }

    public QueryBuilder(Object object) {
        append(object);
    }

    public QueryBuilder append(Object object) {
        query.append(object);
        return this;
    }

    public QueryBuilder appendSpace() {
        return append(" ");
    }

    public QueryBuilder appendQuotedIfNeeded(String string) {
        return append(quoteIfNeeded(string));
    }

    /**
     * Appends a '?' placeholder and keeps the value to bind there.
     */
    public QueryBuilder appendArg(Object value) {
        query.append('?');
        args.add(value);
        return this;
    }

    /**
     * Appends another builder's text and its bound values.
     */
    public QueryBuilder appendBuilder(QueryBuilder other) {
        query.append(other.query);
        args.addAll(other.args);
        return this;
    }

    public List<Object> getArgs() {
        return args;
    }

    public Object[] getArgsArray() {
        return args.toArray();
    }

    @Override
    public String getQuery() {
        return query.toString();
    }

    @Override
    public String toString() {
        return getQuery();
    }

    public static boolean isQuoted(String name) {
        return name != null && name.length() >= 2 && name.charAt(0) == QUOTE
                && name.charAt(name.length() - 1) == QUOTE;
    }

    public static String quote(String name) {
        return QUOTE + name.replace(".", QUOTE + "." + QUOTE) + QUOTE;
    }

    /**
     * Quotes a plain name; a name already quoted or "*" stays as it is.
     */
    public static String quoteIfNeeded(String name) {
        if (name == null || name.equals("*") || isQuoted(name)) {
            return name;
        }
        return quote(name);
    }

    public static String stripQuotes(String name) {
        if (isQuoted(name)) {
            return name.substring(1, name.length() - 1);
        }
        return name;
    }
}
