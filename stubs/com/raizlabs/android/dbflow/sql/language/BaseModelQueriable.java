/*
 * Stand-in for the DBFlow runtime (com.raizlabs.android.dbflow), which is not served: a small
 * replacement written from its callers in this tree, doing the work on android.database.sqlite.
 */
package com.raizlabs.android.dbflow.sql.language;

import android.database.sqlite.SQLiteDoneException;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.Query;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.structure.InstanceAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

/**
 * A query on one table that can run: SELECTs give cursors, models and counts; UPDATEs and
 * DELETEs execute. Values are bound as arguments.
 */
public abstract class BaseModelQueriable<T> implements Query {

    private final Class<T> table;

    BaseModelQueriable(Class<T> table) {
        this.table = table;
    }

    public Class<T> getTable() {
        return table;
    }

    /** The SQL with its bound values. */
    public abstract QueryBuilder buildQuery();

    /** The SELECT, UPDATE or DELETE this query starts with. */
    abstract Query getQueryBase();

    /** The SQL for {@link #querySingle()}: the query limited to one row. */
    QueryBuilder buildSingleQuery() {
        return buildQuery();
    }

    @Override
    public String getQuery() {
        return buildQuery().getQuery();
    }

    @Override
    public String toString() {
        return getQuery();
    }

    private boolean isSelect() {
        return getQueryBase() instanceof Select;
    }

    private DatabaseWrapper database() {
        return FlowManager.getWritableDatabaseForTable(table);
    }

    // ---- running ----

    public FlowCursor query() {
        return query(database());
    }

    /**
     * A SELECT returns its cursor; an UPDATE or DELETE runs and returns null.
     */
    public FlowCursor query(DatabaseWrapper databaseWrapper) {
        if (isSelect()) {
            QueryBuilder queryBuilder = buildQuery();
            return databaseWrapper.queryWithArgs(queryBuilder.getQuery(), queryBuilder.getArgsArray());
        }
        executeUpdateDelete(databaseWrapper);
        return null;
    }

    public void execute() {
        execute(database());
    }

    public void execute(DatabaseWrapper databaseWrapper) {
        FlowCursor cursor = query(databaseWrapper);
        if (cursor != null) {
            cursor.close();
        }
    }

    public long executeUpdateDelete() {
        return executeUpdateDelete(database());
    }

    /** Runs the statement and returns the number of rows it changed. */
    public long executeUpdateDelete(DatabaseWrapper databaseWrapper) {
        QueryBuilder queryBuilder = buildQuery();
        DatabaseStatement statement = compile(databaseWrapper, queryBuilder);
        try {
            return statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    public long longValue() {
        return longValue(database());
    }

    /** The first column of the first row as a long; 0 when there is no row. */
    public long longValue(DatabaseWrapper databaseWrapper) {
        return longForQuery(databaseWrapper, buildQuery());
    }

    public long count() {
        return count(database());
    }

    /**
     * For a SELECT of given columns (COUNT(*), SUM(...)) the value of the first column; for
     * SELECT * the number of rows; for an UPDATE or DELETE the number of rows changed.
     */
    public long count(DatabaseWrapper databaseWrapper) {
        if (!isSelect()) {
            return executeUpdateDelete(databaseWrapper);
        }
        QueryBuilder queryBuilder = buildQuery();
        if (((Select) getQueryBase()).hasColumns()) {
            return longForQuery(databaseWrapper, queryBuilder);
        }
        QueryBuilder countQuery = new QueryBuilder("SELECT COUNT(*) FROM (").appendBuilder(queryBuilder).append(")");
        return longForQuery(databaseWrapper, countQuery);
    }

    public boolean hasData() {
        return hasData(database());
    }

    public boolean hasData(DatabaseWrapper databaseWrapper) {
        return count(databaseWrapper) > 0;
    }

    public List<T> queryList() {
        return queryList(database());
    }

    public List<T> queryList(DatabaseWrapper databaseWrapper) {
        return loadList(FlowManager.getInstanceAdapter(table), query(databaseWrapper));
    }

    public T querySingle() {
        return querySingle(database());
    }

    public T querySingle(DatabaseWrapper databaseWrapper) {
        return loadSingle(FlowManager.getInstanceAdapter(table), databaseWrapper);
    }

    /** Rows mapped to a query model class through its adapter. */
    public <Q> List<Q> queryCustomList(Class<Q> queryModelClass) {
        return loadList(FlowManager.getInstanceAdapter(queryModelClass), query(database()));
    }

    private static <M> List<M> loadList(InstanceAdapter<M> adapter, FlowCursor cursor) {
        List<M> list = new ArrayList<>();
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                list.add(adapter.loadFromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private <M> M loadSingle(InstanceAdapter<M> adapter, DatabaseWrapper databaseWrapper) {
        QueryBuilder queryBuilder = buildSingleQuery();
        FlowCursor cursor = databaseWrapper.queryWithArgs(queryBuilder.getQuery(), queryBuilder.getArgsArray());
        try {
            return cursor.moveToFirst() ? adapter.loadFromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    private static DatabaseStatement compile(DatabaseWrapper databaseWrapper, QueryBuilder queryBuilder) {
        DatabaseStatement statement = databaseWrapper.compileStatement(queryBuilder.getQuery());
        List<Object> args = queryBuilder.getArgs();
        for (int i = 0; i < args.size(); i++) {
            statement.bindValue(i + 1, args.get(i));
        }
        return statement;
    }

    private static long longForQuery(DatabaseWrapper databaseWrapper, QueryBuilder queryBuilder) {
        DatabaseStatement statement = compile(databaseWrapper, queryBuilder);
        try {
            return statement.simpleQueryForLong();
        } catch (SQLiteDoneException e) {
            return 0;
        } finally {
            statement.close();
        }
    }
}
