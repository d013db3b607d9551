/*
 * Stand-in for the DBFlow runtime (com.raizlabs.android.dbflow), which is not served: a small
 * replacement written from its callers in this tree, doing the work on android.database.sqlite.
 */
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.Query;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * SELECT [DISTINCT] columns (all when none are given).
 */
public class Select implements Query {

    private final List<IProperty> propertyList = new ArrayList<>();
    private boolean isDistinct;

    public Select(IProperty... properties) {
        if (properties != null) {
            propertyList.addAll(Arrays.asList(properties));
        }
    }

    public Select distinct() {
        isDistinct = true;
        return this;
    }

    public <T> From<T> from(Class<T> table) {
        return new From<>(this, table);
    }

    boolean hasColumns() {
        return !propertyList.isEmpty();
    }

    @Override
    public String getQuery() {
        StringBuilder builder = new StringBuilder("SELECT ");
        if (isDistinct) {
            builder.append("DISTINCT ");
        }
        if (propertyList.isEmpty()) {
            builder.append("*");
        } else {
            for (int i = 0; i < propertyList.size(); i++) {
                if (i > 0) {
                    builder.append(", ");
                }
                builder.append(propertyList.get(i).getNameAlias().getFullQuery());
            }
        }
        return builder.toString();
    }

    @Override
    public String toString() {
        return getQuery();
    }
}
