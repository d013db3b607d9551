/*
 * Stand-in for the DBFlow runtime (com.raizlabs.android.dbflow), which is not served: a small
 * replacement written from its callers in this tree, doing the work on android.database.sqlite.
 */
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

/**
 * An SQL function over columns, such as COUNT(*) or SUM(column), usable as a selected column.
 */
public class Method extends Property<Object> {

    public Method(String methodName, IProperty... properties) {
        super(null, NameAlias.rawBuilder(methodName + "(" + arguments(properties) + ")").build());
    }

    private static String arguments(IProperty... properties) {
        if (properties == null || properties.length == 0) {
            return "*";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < properties.length; i++) {
            if (i > 0) {
                builder.append(", ");
            }
            builder.append(properties[i].getNameAlias().getQuery());
        }
        return builder.toString();
    }

    public static Method count(IProperty... properties) {
        return new Method("COUNT", properties);
    }

    public static Method sum(IProperty property) {
        return new Method("SUM", property);
    }
}
