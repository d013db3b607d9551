/*
 * Stand-in for the DBFlow runtime (com.raizlabs.android.dbflow), which is not served: a small
 * replacement written from its callers in this tree, doing the work on android.database.sqlite.
 */
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.structure.InstanceAdapter;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.QueryModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * Entry point: {@link #init(FlowConfig)} loads the generated database holder
 * (com.raizlabs.android.dbflow.config.GeneratedDatabaseHolder), and the lookups find databases,
 * adapters and type converters by model class or name.
 */
public final class FlowManager {

    private static final String GENERATED_HOLDER = "com.raizlabs.android.dbflow.config.GeneratedDatabaseHolder";

    private static volatile FlowConfig config;

    private static DatabaseHolder holder;

    private FlowManager() {
    }

    public static synchronized void init(FlowConfig flowConfig) {
        config = flowConfig;
        if (holder == null) {
            try {
                holder = (DatabaseHolder) Class.forName(GENERATED_HOLDER).newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot load " + GENERATED_HOLDER, e);
            }
        }
    }

    /**
     * Closes every open database and forgets the holder, so the next init starts afresh.
     */
    public static synchronized void destroy() {
        if (holder != null) {
            for (DatabaseDefinition definition : holder.getDatabaseDefinitions()) {
                definition.close();
            }
        }
        holder = null;
        config = null;
    }

    public static Context getContext() {
        if (config == null) {
            throw new IllegalStateException("FlowManager.init has not been called");
        }
        return config.getContext();
    }

    private static DatabaseHolder holder() {
        if (holder == null) {
            throw new IllegalStateException("FlowManager.init has not been called");
        }
        return holder;
    }

    public static DatabaseDefinition getDatabase(String databaseName) {
        DatabaseDefinition definition = holder().getDatabase(databaseName);
        if (definition == null) {
            throw new IllegalArgumentException("Database not found: " + databaseName);
        }
        return definition;
    }

    /**
     * A model class with no registered database gives IllegalArgumentException in this stub,
     * whereas DBFlow throws its own InvalidDBConfiguration. The lookups by database name and for a
     * model adapter differ from DBFlow in the same way, so a caller that catches
     * InvalidDBConfiguration does not catch these.
     */
    public static DatabaseDefinition getDatabaseForTable(Class<?> table) {
        DatabaseDefinition definition = holder().getDatabaseForTable(table);
        if (definition == null) {
            throw new IllegalArgumentException("No database holds " + table);
        }
        return definition;
    }

    public static DatabaseWrapper getWritableDatabaseForTable(Class<?> table) {
        return getDatabaseForTable(table).getWritableDatabase();
    }

    public static String getTableName(Class<?> table) {
        ModelAdapter<?> adapter = getDatabaseForTable(table).getModelAdapterForTable(table);
        if (adapter == null) {
            throw new IllegalArgumentException("No table for " + table);
        }
        return adapter.getTableName();
    }

    public static TypeConverter getTypeConverterForClass(Class<?> objectClass) {
        return holder().getTypeConverterForClass(objectClass);
    }

    @SuppressWarnings("unchecked")
    public static <T> ModelAdapter<T> getModelAdapter(Class<T> modelClass) {
        ModelAdapter<T> adapter = getDatabaseForTable(modelClass).getModelAdapterForTable(modelClass);
        if (adapter == null) {
            throw new IllegalArgumentException("No model adapter for " + modelClass);
        }
        return adapter;
    }

    /**
     * The table adapter of a model class, or else its query model adapter.
     */
    @SuppressWarnings("unchecked")
    public static <T> InstanceAdapter<T> getInstanceAdapter(Class<T> modelClass) {
        DatabaseDefinition definition = getDatabaseForTable(modelClass);
        InstanceAdapter<T> adapter = definition.getModelAdapterForTable(modelClass);
        if (adapter == null) {
            adapter = definition.getQueryModelAdapterForQueryClass(modelClass);
        }
        if (adapter == null) {
            throw new IllegalArgumentException("No adapter for " + modelClass);
        }
        return adapter;
    }
}
