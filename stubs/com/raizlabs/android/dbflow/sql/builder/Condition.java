/*
 * Stand-in for the DBFlow runtime (com.raizlabs.android.dbflow), which is not served: a small
 * replacement written from its callers in this tree, doing the work on android.database.sqlite.
 */
package com.raizlabs.android.dbflow.sql.builder;

import com.raizlabs.android.dbflow.sql.language.NameAlias;
import com.raizlabs.android.dbflow.sql.language.Operator;

/**
 * Condition of the older query API: Condition.column(name).is(value).
 */
public class Condition extends Operator<Object> {

    public static Condition column(String columnName) {
        return new Condition(NameAlias.of(columnName));
    }

    Condition(NameAlias nameAlias) {
        super(nameAlias, null, false);
    }

    @Override
    public Condition is(Object value) {
        super.is(value);
        return this;
    }

    @Override
    public Condition eq(Object value) {
        super.eq(value);
        return this;
    }

    @Override
    public Condition isNot(Object value) {
        super.isNot(value);
        return this;
    }
}
