/*
 * Stand-in for the DBFlow runtime (com.raizlabs.android.dbflow), which is not served: a small
 * replacement written from its callers in this tree, doing the work on android.database.sqlite.
 */
package com.raizlabs.android.dbflow.structure;

import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/**
 * Makes model instances and fills them from cursor rows.
 */
public abstract class InstanceAdapter<T> {

    private final DatabaseDefinition databaseDefinition;

    public InstanceAdapter(DatabaseDefinition databaseDefinition) {
        this.databaseDefinition = databaseDefinition;
    }

    public DatabaseDefinition getDatabaseDefinition() {
        return databaseDefinition;
    }

    public abstract Class<T> getModelClass();

    public abstract T newInstance();

    /**
     * Fills the model from the cursor's current row. Adapters of the current generation override
     * this; the older ones override {@link #loadFromCursor(Cursor, Object)}.
     */
    public void loadFromCursor(FlowCursor cursor, T model) {
        loadFromCursor(cursor.getWrappedCursor(), model);
    }

    public void loadFromCursor(Cursor cursor, T model) {
        throw new UnsupportedOperationException(getClass().getName() + " does not load from a cursor");
    }

    /**
     * The current row as a new model.
     */
    public T loadFromCursor(FlowCursor cursor) {
        T model = newInstance();
        loadFromCursor(cursor, model);
        return model;
    }
}
