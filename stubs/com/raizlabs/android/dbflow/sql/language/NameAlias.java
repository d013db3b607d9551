/*
 * Stand-in for the DBFlow runtime (com.raizlabs.android.dbflow), which is not served: a small
 * replacement written from its callers in this tree, doing the work on android.database.sqlite.
 */
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.Query;
import com.raizlabs.android.dbflow.sql.QueryBuilder;

/**
 * A column or table name, optionally with a table prefix and an alias. A raw name goes into SQL
 * exactly as given.
 */
public class NameAlias implements Query {

    private final String name;
    private final String aliasName;
    private final String tableName;
    private final boolean raw;

    private NameAlias(Builder builder) {
        this.raw = builder.raw;
        this.name = builder.raw ? builder.name : QueryBuilder.stripQuotes(builder.name);
        this.aliasName = builder.alias == null ? null : QueryBuilder.stripQuotes(builder.alias);
        this.tableName = builder.tableName == null ? null : QueryBuilder.stripQuotes(builder.tableName);
    }

    public static NameAlias of(String name) {
        return builder(name).build();
    }

    public static NameAlias of(String name, String alias) {
        return builder(name).as(alias).build();
    }

    public static Builder builder(String name) {
        return new Builder(name);
    }

    public static Builder rawBuilder(String name) {
        return new Builder(name).raw();
    }

    /** The name, quoted unless raw. */
    public String getName() {
        return raw ? name : QueryBuilder.quoteIfNeeded(name);
    }

    public String getAliasName() {
        return aliasName == null ? null : QueryBuilder.quoteIfNeeded(aliasName);
    }

    public String getAliasNameRaw() {
        return aliasName;
    }

    /** The name with its table prefix, without the alias. */
    @Override
    public String getQuery() {
        if (tableName != null && !raw) {
            return QueryBuilder.quoteIfNeeded(tableName) + "." + getName();
        }
        return getName();
    }

    /** The alias if there is one, else the name: how the column is referred to elsewhere. */
    public String getNameAsKey() {
        return aliasName != null ? getAliasName() : getName();
    }

    /** The name with table prefix and " AS alias". */
    public String getFullQuery() {
        String query = getQuery();
        if (aliasName != null) {
            query += " AS " + getAliasName();
        }
        return query;
    }

    public Builder newBuilder() {
        Builder builder = new Builder(name);
        builder.raw = raw;
        builder.alias = aliasName;
        builder.tableName = tableName;
        return builder;
    }

    @Override
    public String toString() {
        return getFullQuery();
    }

    public static class Builder {
        private final String name;
        private String alias;
        private String tableName;
        private boolean raw;

        Builder(String name) {
            this.name = name;
        }

        Builder raw() {
            raw = true;
            return this;
        }

        public Builder as(String alias) {
            this.alias = alias;
            return this;
        }

        public Builder withTable(String tableName) {
            this.tableName = tableName;
            return this;
        }

        public NameAlias build() {
            return new NameAlias(this);
        }
    }
}
