/*
 * Maps DownloadInfos rows to and from SQLite for the DBFlow framework. Model fields are written
 * into a compiled statement by position or into ContentValues by column name, and are read back
 * from a Cursor by column name. The auto-increment column no is the row identity: exists,
 * getPrimaryModelWhere and updateAutoIncrement all work through it. An insert that leaves no at 0
 * therefore relies on updateAutoIncrement receiving the new row id afterwards. The schema, the
 * insert SQL and the binding order are kept in step by hand, so adding or renaming a column means
 * editing all of them together.
 */
package jp.ixrivo.app.common.util.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.Date;

public final class DownloadInfos$Adapter extends ModelAdapter<DownloadInfos> {
    /**
     * Binds the thirteen non-key columns to the positional parameters of getInsertStatementQuery,
     * and must follow its column order 1 to 13 exactly. The no column is left out so that SQLite
     * assigns it.
     */
    @Override
    public void bindToStatement(SQLiteStatement statement, DownloadInfos model) {
        // Each string field gets an explicit bindNull when absent, so every parameter is
        // overwritten on each call. A statement reused across models then keeps nothing bound from
        // an earlier model.
        if (model.accountId != null) {
            statement.bindString(1, model.accountId);
        } else {
            statement.bindNull(1);
        }
        if (model.sessionId != null) {
            statement.bindString(2, model.sessionId);
        } else {
            statement.bindNull(2);
        }
        if (model.path != null) {
            statement.bindString(3, model.path);
        } else {
            statement.bindNull(3);
        }
        if (model.contentId != null) {
            statement.bindString(4, model.contentId);
        } else {
            statement.bindNull(4);
        }
        if (model.priority != null) {
            statement.bindString(5, model.priority);
        } else {
            statement.bindNull(5);
        }
        if (model.networkType != null) {
            statement.bindString(6, model.networkType);
        } else {
            statement.bindNull(6);
        }
        if (model.operation != null) {
            statement.bindString(7, model.operation);
        } else {
            statement.bindNull(7);
        }
        // resumable and progress are primitives, so they are bound unconditionally. A model made
        // with new DownloadInfos() writes 0 for both, not the schema default of 1 for resumable.
        statement.bindLong(8, model.resumable);
        if (model.queueType != null) {
            statement.bindString(9, model.queueType);
        } else {
            statement.bindNull(9);
        }
        if (model.status != null) {
            statement.bindString(10, model.status);
        } else {
            statement.bindNull(10);
        }
        statement.bindLong(11, model.progress);
        if (model.title != null) {
            statement.bindString(12, model.title);
        } else {
            statement.bindNull(12);
        }
        // createDate goes through the Date type converter registered with FlowManager. The result
        // is cast to Long, so that converter must store dates as a long. A null result binds NULL.
        Object refdate = FlowManager.getTypeConverterForClass(Date.class).getDBValue(model.createDate);
        if (refdate != null) {
            statement.bindLong(13, (Long) refdate);
        } else {
            statement.bindNull(13);
        }
    }

    /**
     * Unlike bindToInsertValues, this also puts no, so the values carry the row key as well as the
     * data.
     */
    @Override
    public void bindToContentValues(ContentValues values, DownloadInfos model) {
        values.put("no", Long.valueOf(model.no));
        if (model.accountId != null) {
            values.put("accountId", model.accountId);
        } else {
            values.putNull("accountId");
        }
        if (model.sessionId != null) {
            values.put("sessionId", model.sessionId);
        } else {
            values.putNull("sessionId");
        }
        if (model.path != null) {
            values.put("path", model.path);
        } else {
            values.putNull("path");
        }
        if (model.contentId != null) {
            values.put("contentId", model.contentId);
        } else {
            values.putNull("contentId");
        }
        if (model.priority != null) {
            values.put("priority", model.priority);
        } else {
            values.putNull("priority");
        }
        if (model.networkType != null) {
            values.put("networkType", model.networkType);
        } else {
            values.putNull("networkType");
        }
        if (model.operation != null) {
            values.put("operation", model.operation);
        } else {
            values.putNull("operation");
        }
        values.put("resumable", Integer.valueOf(model.resumable));
        if (model.queueType != null) {
            values.put("queueType", model.queueType);
        } else {
            values.putNull("queueType");
        }
        if (model.status != null) {
            values.put("status", model.status);
        } else {
            values.putNull("status");
        }
        values.put("progress", Integer.valueOf(model.progress));
        if (model.title != null) {
            values.put("title", model.title);
        } else {
            values.putNull("title");
        }
        Object refdate = FlowManager.getTypeConverterForClass(Date.class).getDBValue(model.createDate);
        if (refdate != null) {
            values.put("createDate", (Long) refdate);
        } else {
            values.putNull("createDate");
        }
    }

    /**
     * Same mapping as bindToContentValues minus no, so an insert from these values lets
     * AUTOINCREMENT choose the key. The two methods must stay in step apart from that column.
     */
    @Override
    public void bindToInsertValues(ContentValues values, DownloadInfos model) {
        if (model.accountId != null) {
            values.put("accountId", model.accountId);
        } else {
            values.putNull("accountId");
        }
        if (model.sessionId != null) {
            values.put("sessionId", model.sessionId);
        } else {
            values.putNull("sessionId");
        }
        if (model.path != null) {
            values.put("path", model.path);
        } else {
            values.putNull("path");
        }
        if (model.contentId != null) {
            values.put("contentId", model.contentId);
        } else {
            values.putNull("contentId");
        }
        if (model.priority != null) {
            values.put("priority", model.priority);
        } else {
            values.putNull("priority");
        }
        if (model.networkType != null) {
            values.put("networkType", model.networkType);
        } else {
            values.putNull("networkType");
        }
        if (model.operation != null) {
            values.put("operation", model.operation);
        } else {
            values.putNull("operation");
        }
        values.put("resumable", Integer.valueOf(model.resumable));
        if (model.queueType != null) {
            values.put("queueType", model.queueType);
        } else {
            values.putNull("queueType");
        }
        if (model.status != null) {
            values.put("status", model.status);
        } else {
            values.putNull("status");
        }
        values.put("progress", Integer.valueOf(model.progress));
        if (model.title != null) {
            values.put("title", model.title);
        } else {
            values.putNull("title");
        }
        Object refdate = FlowManager.getTypeConverterForClass(Date.class).getDBValue(model.createDate);
        if (refdate != null) {
            values.put("createDate", (Long) refdate);
        } else {
            values.putNull("createDate");
        }
    }

    /**
     * A row counts as stored only when no is positive, and no database lookup is made. A fresh
     * model has no = 0 and is reported absent; after updateAutoIncrement sets, say, 42, it is
     * reported present.
     */
    @Override
    public boolean exists(DownloadInfos model) {
        return model.no > 0;
    }

    /**
     * Fills the model from the current cursor row by column name, so the cursor's column order
     * does not matter.
     */
    @Override
    public void loadFromCursor(Cursor cursor, DownloadInfos model) {
        int index_no = cursor.getColumnIndex("no");
        // A column absent from the cursor (index -1) leaves its field as it was, so a query
        // selecting only some columns updates just those fields.
        if (index_no != -1) {
            model.no = cursor.getLong(index_no);
        }
        int index_accountId = cursor.getColumnIndex("accountId");
        if (index_accountId != -1) {
            if (cursor.isNull(index_accountId)) {
                model.accountId = null;
            } else {
                model.accountId = cursor.getString(index_accountId);
            }
        }
        int index_sessionId = cursor.getColumnIndex("sessionId");
        if (index_sessionId != -1) {
            if (cursor.isNull(index_sessionId)) {
                model.sessionId = null;
            } else {
                model.sessionId = cursor.getString(index_sessionId);
            }
        }
        int index_path = cursor.getColumnIndex("path");
        if (index_path != -1) {
            if (cursor.isNull(index_path)) {
                model.path = null;
            } else {
                model.path = cursor.getString(index_path);
            }
        }
        int index_contentId = cursor.getColumnIndex("contentId");
        if (index_contentId != -1) {
            if (cursor.isNull(index_contentId)) {
                model.contentId = null;
            } else {
                model.contentId = cursor.getString(index_contentId);
            }
        }
        int index_priority = cursor.getColumnIndex("priority");
        if (index_priority != -1) {
            if (cursor.isNull(index_priority)) {
                model.priority = null;
            } else {
                model.priority = cursor.getString(index_priority);
            }
        }
        int index_networkType = cursor.getColumnIndex("networkType");
        if (index_networkType != -1) {
            if (cursor.isNull(index_networkType)) {
                model.networkType = null;
            } else {
                model.networkType = cursor.getString(index_networkType);
            }
        }
        int index_operation = cursor.getColumnIndex("operation");
        if (index_operation != -1) {
            if (cursor.isNull(index_operation)) {
                model.operation = null;
            } else {
                model.operation = cursor.getString(index_operation);
            }
        }
        // resumable and progress have no isNull check because they map to int fields, which cannot
        // hold null.
        int index_resumable = cursor.getColumnIndex("resumable");
        if (index_resumable != -1) {
            model.resumable = cursor.getInt(index_resumable);
        }
        int index_queueType = cursor.getColumnIndex("queueType");
        if (index_queueType != -1) {
            if (cursor.isNull(index_queueType)) {
                model.queueType = null;
            } else {
                model.queueType = cursor.getString(index_queueType);
            }
        }
        int index_status = cursor.getColumnIndex("status");
        if (index_status != -1) {
            if (cursor.isNull(index_status)) {
                model.status = null;
            } else {
                model.status = cursor.getString(index_status);
            }
        }
        int index_progress = cursor.getColumnIndex("progress");
        if (index_progress != -1) {
            model.progress = cursor.getInt(index_progress);
        }
        int index_title = cursor.getColumnIndex("title");
        if (index_title != -1) {
            if (cursor.isNull(index_title)) {
                model.title = null;
            } else {
                model.title = cursor.getString(index_title);
            }
        }
        int index_createDate = cursor.getColumnIndex("createDate");
        if (index_createDate != -1) {
            // A NULL column gives a null date without calling the converter. Otherwise the long is
            // turned back into a Date by the same converter used when binding, so both directions
            // must agree on the format.
            if (cursor.isNull(index_createDate)) {
                model.createDate = null;
            } else {
                model.createDate = (Date) FlowManager.getTypeConverterForClass(Date.class).getModelValue(Long.valueOf(cursor.getLong(index_createDate)));
            }
        }
    }

    /**
     * Stores in no the row id SQLite assigned on insert. From then on exists returns true and
     * getPrimaryModelWhere targets this row.
     */
    @Override
    public void updateAutoIncrement(DownloadInfos model, long id) {
        model.no = id;
    }

    /**
     * Reports no as the key. Together with getAutoIncrementingColumnName, this tells the framework
     * that no is generated by the database.
     */
    @Override
    public Number getAutoIncrementingId(DownloadInfos model) {
        return model.no;
    }

    @Override
    public String getAutoIncrementingColumnName() {
        return "no";
    }

    @Override
    public Class<DownloadInfos> getModelClass() {
        return DownloadInfos.class;
    }

    @Override
    public String getTableName() {
        return "DownloadInfos";
    }

    /**
     * Matches this model's no. While no is still 0, it matches no row that AUTOINCREMENT assigned,
     * since those start at 1.
     */
    @Override
    public ConditionQueryBuilder<DownloadInfos> getPrimaryModelWhere(DownloadInfos model) {
        return new ConditionQueryBuilder<>(DownloadInfos.class, Condition.column("no")
                .is(model.no));
    }

    /**
     * Same condition with a literal "?" in place of the value, giving a template whose key value
     * is bound later.
     */
    @Override
    public ConditionQueryBuilder<DownloadInfos> createPrimaryModelWhere() {
        return new ConditionQueryBuilder<>(DownloadInfos.class, Condition.column("no")
                .is("?"));
    }

    /**
     * IF NOT EXISTS makes repeat calls a no-op. The pair accountId, sessionId must be unique, and
     * a clashing insert fails with a constraint error. SQLite treats NULLs as distinct, so two
     * rows with the same accountId and a null sessionId do not clash. The DEFAULT values apply
     * only to inserts that omit those columns, which this adapter's insert does not.
     */
    @Override
    public String getCreationQuery() {
        return "CREATE TABLE IF NOT EXISTS `DownloadInfos`(`no` INTEGER PRIMARY KEY AUTOINCREMENT, `accountId` TEXT, `sessionId` TEXT, `path` TEXT, `contentId` TEXT, `priority` TEXT, `networkType` TEXT, `operation` TEXT, `resumable` INTEGER DEFAULT 1, `queueType` TEXT, `status` TEXT, `progress` INTEGER DEFAULT 0, `title` TEXT, `createDate` INTEGER, UNIQUE (`accountId`, `sessionId`) ON CONFLICT FAIL);";
    }

    /**
     * The column order here fixes the parameter positions used by bindToStatement. The upper-case
     * names still match the schema because SQLite compares identifiers case-insensitively.
     */
    @Override
    protected final String getInsertStatementQuery() {
        return "INSERT INTO `DownloadInfos` (`ACCOUNTID`, `SESSIONID`, `PATH`, `CONTENTID`, `PRIORITY`, `NETWORKTYPE`, `OPERATION`, `RESUMABLE`, `QUEUETYPE`, `STATUS`, `PROGRESS`, `TITLE`, `CREATEDATE`) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    }

    /**
     * Returns an empty model with no at 0, which exists reports as not stored.
     */
    @Override
    public final DownloadInfos newInstance() {
        return new DownloadInfos();
    }
}
