/*
 * Maps FavoriteDownloads rows to and from SQLite for DBFlow, on the same pattern as the download
 * adapter. It binds positionally for the compiled insert, fills ContentValues by name with or
 * without the key, and reads from a Cursor by column name. The auto-increment no is the row
 * identity used by exists and the primary where clause, and updateAutoIncrement stores the id
 * assigned on insert. The schema, the insert SQL and the binding order must be changed together.
 */
package jp.ixrivo.app.common.util.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class FavoriteDownloads$Adapter extends ModelAdapter<FavoriteDownloads> {
    /**
     * Binds the four data columns in the order of getInsertStatementQuery. The no column is
     * omitted so SQLite generates it, and a null field is bound as NULL so no earlier value
     * remains on a reused statement.
     */
    @Override
    public void bindToStatement(SQLiteStatement statement, FavoriteDownloads model) {
        if (model.keyString != null) {
            statement.bindString(1, model.keyString);
        } else {
            statement.bindNull(1);
        }
        if (model.accountId != null) {
            statement.bindString(2, model.accountId);
        } else {
            statement.bindNull(2);
        }
        if (model.magazineId != null) {
            statement.bindString(3, model.magazineId);
        } else {
            statement.bindNull(3);
        }
        if (model.contentId != null) {
            statement.bindString(4, model.contentId);
        } else {
            statement.bindNull(4);
        }
    }

    /**
     * Includes no, unlike bindToInsertValues, so these values carry the row key alongside the
     * data.
     */
    @Override
    public void bindToContentValues(ContentValues values, FavoriteDownloads model) {
        values.put("no", Long.valueOf(model.no));
        if (model.keyString != null) {
            values.put("keyString", model.keyString);
        } else {
            values.putNull("keyString");
        }
        if (model.accountId != null) {
            values.put("accountId", model.accountId);
        } else {
            values.putNull("accountId");
        }
        if (model.magazineId != null) {
            values.put("magazineId", model.magazineId);
        } else {
            values.putNull("magazineId");
        }
        if (model.contentId != null) {
            values.put("contentId", model.contentId);
        } else {
            values.putNull("contentId");
        }
    }

    /**
     * Same columns as bindToContentValues without no, so AUTOINCREMENT chooses the key on insert.
     */
    @Override
    public void bindToInsertValues(ContentValues values, FavoriteDownloads model) {
        if (model.keyString != null) {
            values.put("keyString", model.keyString);
        } else {
            values.putNull("keyString");
        }
        if (model.accountId != null) {
            values.put("accountId", model.accountId);
        } else {
            values.putNull("accountId");
        }
        if (model.magazineId != null) {
            values.put("magazineId", model.magazineId);
        } else {
            values.putNull("magazineId");
        }
        if (model.contentId != null) {
            values.put("contentId", model.contentId);
        } else {
            values.putNull("contentId");
        }
    }

    /**
     * A positive no means stored. A new model with no = 0 is reported absent without querying the
     * table.
     */
    @Override
    public boolean exists(FavoriteDownloads model) {
        return model.no > 0;
    }

    @Override
    public void loadFromCursor(Cursor cursor, FavoriteDownloads model) {
        // A column missing from the cursor (index -1) leaves its field untouched, so partial
        // projections update only the selected fields.
        int index_no = cursor.getColumnIndex("no");
        if (index_no != -1) {
            model.no = cursor.getLong(index_no);
        }
        int index_keyString = cursor.getColumnIndex("keyString");
        if (index_keyString != -1) {
            if (cursor.isNull(index_keyString)) {
                model.keyString = null;
            } else {
                model.keyString = cursor.getString(index_keyString);
            }
        }
        int index_accountId = cursor.getColumnIndex("accountId");
        if (index_accountId != -1) {
            if (cursor.isNull(index_accountId)) {
                model.accountId = null;
            } else {
                model.accountId = cursor.getString(index_accountId);
            }
        }
        int index_magazineId = cursor.getColumnIndex("magazineId");
        if (index_magazineId != -1) {
            if (cursor.isNull(index_magazineId)) {
                model.magazineId = null;
            } else {
                model.magazineId = cursor.getString(index_magazineId);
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
    }

    /**
     * Stores the inserted row id in no, after which exists returns true for this model.
     */
    @Override
    public void updateAutoIncrement(FavoriteDownloads model, long id) {
        model.no = id;
    }

    @Override
    public Number getAutoIncrementingId(FavoriteDownloads model) {
        return model.no;
    }

    @Override
    public String getAutoIncrementingColumnName() {
        return "no";
    }

    @Override
    public Class<FavoriteDownloads> getModelClass() {
        return FavoriteDownloads.class;
    }

    @Override
    public String getTableName() {
        return "FavoriteDownloads";
    }

    /**
     * Matches this model's no; with no still 0, it matches no row that AUTOINCREMENT assigned.
     */
    @Override
    public ConditionQueryBuilder<FavoriteDownloads> getPrimaryModelWhere(FavoriteDownloads model) {
        return new ConditionQueryBuilder<>(FavoriteDownloads.class, Condition.column("no")
                .is(model.no));
    }

    /**
     * Template form with a literal "?" instead of the key value.
     */
    @Override
    public ConditionQueryBuilder<FavoriteDownloads> createPrimaryModelWhere() {
        return new ConditionQueryBuilder<>(FavoriteDownloads.class, Condition.column("no")
                .is("?"));
    }

    /**
     * keyString is unique on its own, so a second insert with the same keyString fails with a
     * constraint error. Rows with a null keyString never clash, since SQLite treats NULLs as
     * distinct.
     */
    @Override
    public String getCreationQuery() {
        return "CREATE TABLE IF NOT EXISTS `FavoriteDownloads`(`no` INTEGER PRIMARY KEY AUTOINCREMENT, `keyString` TEXT UNIQUE ON CONFLICT FAIL, `accountId` TEXT, `magazineId` TEXT, `contentId` TEXT);";
    }

    /**
     * The order fixes bindToStatement positions 1 to 4. The upper-case names match the schema
     * because SQLite identifiers are case-insensitive.
     */
    @Override
    protected final String getInsertStatementQuery() {
        return "INSERT INTO `FavoriteDownloads` (`KEYSTRING`, `ACCOUNTID`, `MAGAZINEID`, `CONTENTID`) VALUES (?, ?, ?, ?)";
    }

    @Override
    public final FavoriteDownloads newInstance() {
        return new FavoriteDownloads();
    }
}
