/*
 * Maps Favorites objects to and from the Favorites SQLite table for DBFlow. It supplies the table
 * creation SQL, an insert statement whose six placeholders bindToStatement fills in order, the
 * copy from a cursor into an object, and WHERE clauses keyed on the auto-increment column no.
 * Reading and writing both go through the Date converter registered with FlowManager, so
 * lastSaveDate is stored as an INTEGER and turned back into a Date the same way. The no field also
 * marks whether a record exists: 0 means not yet inserted, and updateAutoIncrement writes the
 * generated id back after an insert.
 */
package jp.ixrivo.app.common.util.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.Date;

public final class Favorites$Adapter extends ModelAdapter<Favorites> {

    @Override
    public String getAutoIncrementingColumnName() {
        return ("no");
    }

    @Override
    public Number getAutoIncrementingId(Favorites favorites) {
        return favorites.no;
    }

    /**
     * Receives the row id produced by the insert, so no becomes positive and exists() then reports
     * true for this object.
     */
    @Override
    public void updateAutoIncrement(Favorites favorites, long no) {
        favorites.no = no;
    }

    @Override
    public String getTableName() {
        return Favorites$Table.TABLE_NAME;
    }

    /**
     * A new Favorites has no at the Java default of 0, so this returns false until an insert has
     * assigned a key.
     */
    @Override
    public boolean exists(Favorites favorites) {
        return favorites.no > 0L;
    }

    /**
     * Builds a clause of the form no = value that picks out this single row; while no is still 0
     * it matches nothing, because SQLite AUTOINCREMENT keys start at 1.
     */
    @Override
    public ConditionQueryBuilder<Favorites> getPrimaryModelWhere(Favorites
                                                                         favorites) {
        return new ConditionQueryBuilder
                <Favorites> (Favorites.class,
                new Condition[]{Condition.column("no")
                        .is(favorites.no)});
    }

    /**
     * Names the six non-key columns in the same order as positions 1 to 6 in bindToStatement; no
     * is left out so SQLite assigns it.
     */
    @Override
    protected final String getInsertStatementQuery() {
        return
                ("INSERT INTO `Favorites` (`ACCOUNTID`, `MAGAZINEID`, `NOTIFICATION`, `AUTODL`, `DISPLAY`, `LASTSAVEDATE`) VALUES (?, ?, "
                        + "?, ?, ?, ?)");
    }

    /**
     * The three flags are plain INTEGER columns that default to 0, and lastSaveDate holds the Date
     * converter's numeric value.
     */
    @Override
    public String getCreationQuery() {
        return ("CREATE TABLE IF NOT EXISTS `Favorites`"
                + "(`no` INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " `accountId` TEXT,"
                + " `magazineId` TEXT,"
                + " `notification` INTEGER DEFAULT 0,"
                + " `autoDl` INTEGER DEFAULT 0,"
                + " `display` INTEGER DEFAULT 0,"
                + " `lastSaveDate` INTEGER);");
    }

    @Override
    public void loadFromCursor(Cursor cursor, Favorites favorites) {
        // Each column is looked up by name and skipped when the cursor lacks it (index -1), so a
        // query that selects only some columns leaves the other fields with their previous values.
        int columnIndex = cursor.getColumnIndex("no");
        if (columnIndex != -1) {
            favorites.no = cursor.getLong(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("accountId");
        if (columnIndex != -1) {
            if (cursor.isNull(columnIndex)) {
                favorites.accountId = null;
            } else {
                favorites.accountId = cursor.getString(columnIndex);
            }
        }

        columnIndex = cursor.getColumnIndex("magazineId");
        if (columnIndex != -1) {
            if (cursor.isNull(columnIndex)) {
                favorites.magazineId = null;
            } else {
                favorites.magazineId = cursor.getString(columnIndex);
            }
        }

        columnIndex = cursor.getColumnIndex("notification");
        if (columnIndex != -1) {
            favorites.notification = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("autoDl");
        if (columnIndex != -1) {
            favorites.autoDl = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex(
                "display");
        if (columnIndex != -1) {
            favorites.display = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("lastSaveDate");
        if (columnIndex != -1) {
            // SQL NULL becomes a null field, and only a stored value is passed to the Date
            // converter to rebuild a Date from the long.
            if (cursor.isNull(columnIndex)) {
                favorites.lastSaveDate = null;
            } else {
                TypeConverter converter =
                        FlowManager.getTypeConverterForClass(Date.class);
                favorites.lastSaveDate = (Date) converter.getModelValue(cursor.getLong(columnIndex));
            }
        }

    }

    /**
     * Binds by position, so this index order must match the column list in
     * getInsertStatementQuery; null strings are bound as SQL NULL, not as empty text.
     */
    @Override
    public void bindToStatement(SQLiteStatement statement, Favorites favorites) {
        if (favorites.accountId != null) {
            statement.bindString(1, favorites.accountId);
        } else {
            statement.bindNull(1);
        }

        if (favorites.magazineId != null) {
            statement.bindString(2, favorites.magazineId);
        } else {
            statement.bindNull(2);
        }

        statement.bindLong(3, (long) favorites.notification);
        statement.bindLong(4, (long) favorites.autoDl);
        statement.bindLong(5, (long) favorites.display);
        // The converter returns null for a null lastSaveDate, which is stored as SQL NULL; any
        // other result is cast to Long and bound as an integer.
        Object
                dbValue =
                FlowManager.getTypeConverterForClass(Date.class)
                        .getDBValue(favorites.lastSaveDate);
        if (dbValue != null) {
            statement.bindLong(6, (Long) dbValue);
        } else {
            statement.bindNull(6);
        }

    }

    /**
     * Same values as bindToStatement but keyed by column name, and without no, so an insert
     * through these values lets SQLite generate the key.
     */
    @Override
    public void bindToInsertValues(ContentValues values, Favorites favorites) {
        if (favorites.accountId != null) {
            values.put("accountId", favorites.accountId);
        } else {
            values.putNull("accountId");
        }

        if (favorites.magazineId != null) {
            values.put("magazineId", favorites.magazineId);
        } else {
            values.putNull("magazineId");
        }

        values.put("notification", favorites.notification);
        values.put("autoDl", favorites.autoDl);
        values.put("display", favorites.display);
        Object
                dbValue =
                FlowManager.getTypeConverterForClass(Date.class)
                        .getDBValue(favorites.lastSaveDate);
        if (dbValue != null) {
            values.put("lastSaveDate", (Long) dbValue);
        } else {
            values.putNull("lastSaveDate");
        }

    }

    /**
     * Unlike bindToInsertValues, this also puts the key column no, so the values carry the
     * identity of an existing row.
     */
    @Override
    public void bindToContentValues(ContentValues values, Favorites favorites) {
        values.put("no", favorites.no);
        if (favorites.accountId != null) {
            values.put("accountId", favorites.accountId);
        } else {
            values.putNull("accountId");
        }

        if (favorites.magazineId != null) {
            values.put("magazineId", favorites.magazineId);
        } else {
            values.putNull("magazineId");
        }

        values.put("notification", favorites.notification);
        values.put("autoDl", favorites.autoDl);
        values.put("display", favorites.display);
        Object
                dbValue =
                FlowManager.getTypeConverterForClass(Date.class)
                        .getDBValue(favorites.lastSaveDate);
        if (dbValue != null) {
            values.put("lastSaveDate", (Long) dbValue);
        } else {
            values.putNull("lastSaveDate");
        }

    }

    @Override
    public Class<Favorites> getModelClass() {
        return Favorites.class;
    }

    @Override
    public final Favorites newInstance() {
        return new Favorites();
    }

    /**
     * Same clause as getPrimaryModelWhere but with a ? placeholder instead of a concrete no, for a
     * statement whose key is bound later.
     */
    @Override
    public ConditionQueryBuilder<Favorites> createPrimaryModelWhere() {
        return
                new ConditionQueryBuilder
                        <Favorites> (Favorites.class,
                        new Condition[]{Condition.column("no")
                                .is("?")});
    }
}
