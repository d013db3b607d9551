/*
 * Stand-in for the DBFlow runtime (com.raizlabs.android.dbflow), which is not served: a small
 * replacement written from its callers in this tree, doing the work on android.database.sqlite.
 */
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.NameAlias;
import com.raizlabs.android.dbflow.sql.language.Operator;
import com.raizlabs.android.dbflow.sql.language.OrderBy;

import java.util.Collection;

/**
 * A typed column of a table; its conditions compare the column with bound values or with other
 * columns.
 */
public class Property<T> implements IProperty<Property<T>> {

    public static final Property<String> ALL_PROPERTY = new Property<>(null, NameAlias.rawBuilder("*").build());

    private final Class<?> table;

    protected NameAlias nameAlias;

    public Property(Class<?> table, NameAlias nameAlias) {
        this.table = table;
        this.nameAlias = nameAlias;
    }

    public Property(Class<?> table, String columnName) {
        this(table, NameAlias.builder(columnName).build());
    }

    public Property(Class<?> table, String columnName, String aliasName) {
        this(table, NameAlias.builder(columnName).as(aliasName).build());
    }

    @Override
    public NameAlias getNameAlias() {
        return nameAlias;
    }

    @Override
    public Class<?> getTable() {
        return table;
    }

    @Override
    public String getQuery() {
        return nameAlias.getQuery();
    }

    /** How a cursor names this column. */
    public String getCursorKey() {
        return QueryBuilder.stripQuotes(nameAlias.getNameAsKey());
    }

    @Override
    public String toString() {
        return nameAlias.toString();
    }

    protected Operator<T> getCondition() {
        return Operator.op(getNameAlias());
    }

    @Override
    public Property<T> as(String aliasName) {
        return new Property<>(table, nameAlias.newBuilder().as(aliasName).build());
    }

    @Override
    public Property<T> distinct() {
        return new Property<>(table, NameAlias.rawBuilder("DISTINCT " + nameAlias.getQuery()).build());
    }

    @Override
    public Property<T> withTable() {
        String tableName = QueryBuilder.stripQuotes(FlowManager.getTableName(table));
        return new Property<>(table, nameAlias.newBuilder().withTable(tableName).build());
    }

    @Override
    public Property<T> withTable(NameAlias tableNameAlias) {
        return new Property<>(table, nameAlias.newBuilder()
                .withTable(QueryBuilder.stripQuotes(tableNameAlias.getNameAsKey())).build());
    }

    @Override
    public OrderBy asc() {
        return OrderBy.fromProperty(this).ascending();
    }

    @Override
    public OrderBy desc() {
        return OrderBy.fromProperty(this).descending();
    }

    public Operator<T> is(T value) {
        return getCondition().is(value);
    }

    public Operator<T> eq(T value) {
        return getCondition().eq(value);
    }

    public Operator<T> is(IProperty property) {
        return getCondition().is(property);
    }

    public Operator<T> eq(IProperty property) {
        return getCondition().eq(property);
    }

    public Operator<T> isNot(T value) {
        return getCondition().isNot(value);
    }

    public Operator<T> notEq(T value) {
        return getCondition().notEq(value);
    }

    public Operator<T> like(String value) {
        return getCondition().like(value);
    }

    public Operator<T> notLike(String value) {
        return getCondition().notLike(value);
    }

    public Operator<T> glob(String value) {
        return getCondition().glob(value);
    }

    public Operator<T> greaterThan(T value) {
        return getCondition().greaterThan(value);
    }

    public Operator<T> greaterThanOrEq(T value) {
        return getCondition().greaterThanOrEq(value);
    }

    public Operator<T> lessThan(T value) {
        return getCondition().lessThan(value);
    }

    public Operator<T> lessThanOrEq(T value) {
        return getCondition().lessThanOrEq(value);
    }

    public Operator<T> isNull() {
        return getCondition().isNull();
    }

    public Operator<T> isNotNull() {
        return getCondition().isNotNull();
    }

    @SafeVarargs
    public final Operator.In<T> in(T firstValue, T... values) {
        return getCondition().in(firstValue, values);
    }

    public Operator.In<T> in(Collection<T> values) {
        return getCondition().in(values);
    }

    @SafeVarargs
    public final Operator.In<T> notIn(T firstValue, T... values) {
        return getCondition().notIn(firstValue, values);
    }

    public Operator.In<T> notIn(Collection<T> values) {
        return getCondition().notIn(values);
    }
}
