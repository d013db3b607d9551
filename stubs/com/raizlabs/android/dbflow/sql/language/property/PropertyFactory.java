/*
 * Stand-in for the DBFlow runtime (com.raizlabs.android.dbflow), which is not served: a small
 * replacement written from its callers in this tree, doing the work on android.database.sqlite.
 */
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.NameAlias;

/**
 * Makes properties from raw SQL text, such as "F.`seriesTagId`" or "a||b".
 */
public class PropertyFactory {

    private PropertyFactory() {
    }

    /**
     * A property whose text goes into SQL exactly as given.
     */
    public static <T> Property<T> from(Class<T> type, String stringRepresentation) {
        return new Property<>(null, NameAlias.rawBuilder(stringRepresentation).build());
    }
}
