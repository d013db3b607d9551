/*
 * Stand-in for the DBFlow runtime (com.raizlabs.android.dbflow), which is not served: a small
 * replacement written from its callers in this tree, doing the work on android.database.sqlite.
 */
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * Table adapter of one model class. The generated X_Table classes give the table's SQL, bind the
 * model's fields to statements and read them back; this class runs save, insert, update, delete
 * and exists with them.
 * <p>
 * The older generated X$Adapter classes override another set of methods (SQLiteStatement
 * binding, ConditionQueryBuilder keys, caching ids); those are declared here too so both
 * generations compile against one base.
 */
public abstract class ModelAdapter<T> extends InstanceAdapter<T> {

    private ModelSaver<T> modelSaver;

    public ModelAdapter(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    public ModelAdapter() {
        super(null);
    }

    public abstract String getTableName();

    public abstract String getCreationQuery();

    private UnsupportedOperationException unsupported(String what) {
        return new UnsupportedOperationException(getClass().getName() + " has no " + what);
    }

    // ---- SQL of the generated adapters ----

    /** INSERT with every column. */
    public String getCompiledStatementQuery() {
        throw unsupported("getCompiledStatementQuery");
    }

    /** INSERT without an auto-increment column; by default the same as the compiled one. */
    protected String getInsertStatementQuery() {
        return getCompiledStatementQuery();
    }

    public String getUpdateStatementQuery() {
        throw unsupported("getUpdateStatementQuery");
    }

    public String getDeleteStatementQuery() {
        throw unsupported("getDeleteStatementQuery");
    }

    /** Compiles {@link #getInsertStatementQuery()}. */
    public DatabaseStatement getInsertStatement(DatabaseWrapper databaseWrapper) {
        return databaseWrapper.compileStatement(getInsertStatementQuery());
    }

    /** Compiles {@link #getCompiledStatementQuery()}. */
    public DatabaseStatement getCompiledStatement(DatabaseWrapper databaseWrapper) {
        return databaseWrapper.compileStatement(getCompiledStatementQuery());
    }

    public Property getProperty(String columnName) {
        throw unsupported("getProperty");
    }

    public IProperty[] getAllColumnProperties() {
        throw unsupported("getAllColumnProperties");
    }

    // ---- binding ----

    public void bindToInsertValues(ContentValues contentValues, T model) {
        throw unsupported("bindToInsertValues");
    }

    public void bindToContentValues(ContentValues contentValues, T model) {
        bindToInsertValues(contentValues, model);
    }

    public void bindToInsertStatement(DatabaseStatement statement, T model, int start) {
        throw unsupported("bindToInsertStatement");
    }

    public void bindToInsertStatement(DatabaseStatement statement, T model) {
        bindToInsertStatement(statement, model, 0);
    }

    /** Binds every column, the auto-increment one included, for the compiled statement. */
    public void bindToStatement(DatabaseStatement statement, T model) {
        bindToInsertStatement(statement, model, 0);
    }

    public void bindToStatement(SQLiteStatement statement, T model) {
        throw unsupported("bindToStatement(SQLiteStatement)");
    }

    public void bindToUpdateStatement(DatabaseStatement statement, T model) {
        throw unsupported("bindToUpdateStatement");
    }

    public void bindToDeleteStatement(DatabaseStatement statement, T model) {
        throw unsupported("bindToDeleteStatement");
    }

    // ---- keys ----

    public OperatorGroup getPrimaryConditionClause(T model) {
        return OperatorGroup.clause().and(getPrimaryModelWhere(model));
    }

    public ConditionQueryBuilder<T> getPrimaryModelWhere(T model) {
        throw unsupported("getPrimaryModelWhere");
    }

    public ConditionQueryBuilder<T> createPrimaryModelWhere() {
        throw unsupported("createPrimaryModelWhere");
    }

    public Number getAutoIncrementingId(T model) {
        throw unsupported("auto-increment column");
    }

    public String getAutoIncrementingColumnName() {
        throw unsupported("auto-increment column");
    }

    /** Sets the model's auto-increment id; tables without one ignore it. */
    public void updateAutoIncrement(T model, Number id) {
    }

    public void updateAutoIncrement(T model, long id) {
        updateAutoIncrement(model, (Number) Long.valueOf(id));
    }

    /** True when the model carries an id above 0 in its auto-increment column. */
    public boolean hasAutoIncrement(T model) {
        Number id = getAutoIncrementingId(model);
        return id != null && id.longValue() > 0;
    }

    public boolean hasCachingId() {
        return false;
    }

    public String getCachingColumnName() {
        throw unsupported("caching column");
    }

    public Object getCachingId(T model) {
        throw unsupported("caching column");
    }

    public Object getCachingIdFromCursorIndex(Cursor cursor, int index) {
        throw unsupported("caching column");
    }

    // ---- operations ----

    public ModelSaver<T> createSingleModelSaver() {
        return new ModelSaver<>();
    }

    public synchronized ModelSaver<T> getModelSaver() {
        if (modelSaver == null) {
            modelSaver = createSingleModelSaver();
            modelSaver.setModelAdapter(this);
        }
        return modelSaver;
    }

    private DatabaseWrapper database() {
        return FlowManager.getWritableDatabaseForTable(getModelClass());
    }

    public boolean exists(T model) {
        return exists(model, database());
    }

    public boolean exists(T model, DatabaseWrapper databaseWrapper) {
        return SQLite.selectCountOf().from(getModelClass())
                .where(getPrimaryConditionClause(model)).hasData(databaseWrapper);
    }

    public boolean save(T model) {
        return save(model, database());
    }

    public boolean save(T model, DatabaseWrapper databaseWrapper) {
        return getModelSaver().save(model, databaseWrapper);
    }

    public long insert(T model) {
        return insert(model, database());
    }

    public long insert(T model, DatabaseWrapper databaseWrapper) {
        return getModelSaver().insert(model, databaseWrapper);
    }

    public boolean update(T model) {
        return update(model, database());
    }

    public boolean update(T model, DatabaseWrapper databaseWrapper) {
        return getModelSaver().update(model, databaseWrapper);
    }

    public boolean delete(T model) {
        return delete(model, database());
    }

    public boolean delete(T model, DatabaseWrapper databaseWrapper) {
        return getModelSaver().delete(model, databaseWrapper);
    }
}
