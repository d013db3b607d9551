/*
 * Maps the Series model onto the `series` SQLite table for DBFlow's ModelAdapter. The static
 * Property fields name each column for query building, and getProperty resolves a column name back
 * to one of them. The bind methods copy a Series' six string fields into ContentValues or into the
 * ? slots of the INSERT, UPDATE and DELETE SQL returned further down, and loadFromCursor copies a
 * row back. Bind positions must stay in step with the column order in those SQL strings. id is the
 * sole primary key and drives the delete, update and existence checks.
 */
package jp.ixrivo.app.common.util.database;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class Series_Table extends ModelAdapter<Series> {
    public static final Property<String> id
            = new Property(Series.class, "id");
    public static final Property<String> name
            = new Property(Series.class, "name");
    public static final Property<String> last_save_time
            = new Property(Series.class, "last_save_time");
    public static final Property<String> reserve_1
            = new Property(Series.class, "reserve_1");
    public static final Property<String> reserve_2
            = new Property(Series.class, "reserve_2");
    public static final Property<String> reserve_3
            = new Property(Series.class, "reserve_3");

    /**
     * The same six columns in table order, returned by getAllColumnProperties, so a new column
     * must be added here as well as to the SQL strings and bind methods.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id, name, last_save_time, reserve_1, reserve_2, reserve_3
    };

    public Series_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    public final Class<Series> getModelClass() {
        return Series.class;
    }

    public final Series newInstance() {
        return new Series();
    }

    public final Property getProperty(String str) {
        // The name is backtick-quoted first, so a bare name such as name and an already quoted
        // `name` reach the same case; matching is case-sensitive, so Name falls to the default and
        // throws.
        String quoteIfNeeded = QueryBuilder.quoteIfNeeded(str);
        switch (quoteIfNeeded) {
            case "`name`":
                return name;
            case "`id`":
                return id;
            case "`last_save_time`":
                return last_save_time;
            case "`reserve_1`":
                return reserve_1;
            case "`reserve_2`":
                return reserve_2;
            case "`reserve_3`":
                return reserve_3;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    /**
     * Keys are the quoted column names; a null field is put as a null value, so that column is
     * written as NULL.
     */
    public final void bindToInsertValues(ContentValues contentValues, Series series) {
        contentValues.put("`id`", series.id);
        contentValues.put("`name`", series.name);
        contentValues.put("`last_save_time`", series.lastSaveTime);
        contentValues.put("`reserve_1`", series.reserve1);
        contentValues.put("`reserve_2`", series.reserve2);
        contentValues.put("`reserve_3`", series.reserve3);
    }

    /**
     * Offset i lets the caller place these values after i earlier parameters; with i = 0 they fill
     * slots 1 to 6 of getCompiledStatementQuery in column order, and bindStringOrNull binds NULL
     * for a null field.
     */
    public final void bindToInsertStatement(DatabaseStatement databaseStatement, Series series, int i) {
        databaseStatement.bindStringOrNull(i + 1, series.id);
        databaseStatement.bindStringOrNull(i + 2, series.name);
        databaseStatement.bindStringOrNull(i + 3, series.lastSaveTime);
        databaseStatement.bindStringOrNull(i + 4, series.reserve1);
        databaseStatement.bindStringOrNull(i + 5, series.reserve2);
        databaseStatement.bindStringOrNull(i + 6, series.reserve3);
    }

    /**
     * Slots 1 to 6 are the SET values and slot 7 is the WHERE id; both come from series.id, so an
     * update rewrites only the row whose id equals the object's current id and can't change that
     * id.
     */
    public final void bindToUpdateStatement(DatabaseStatement databaseStatement, Series series) {
        databaseStatement.bindStringOrNull(1, series.id);
        databaseStatement.bindStringOrNull(2, series.name);
        databaseStatement.bindStringOrNull(3, series.lastSaveTime);
        databaseStatement.bindStringOrNull(4, series.reserve1);
        databaseStatement.bindStringOrNull(5, series.reserve2);
        databaseStatement.bindStringOrNull(6, series.reserve3);
        databaseStatement.bindStringOrNull(7, series.id);
    }

    public final void bindToDeleteStatement(DatabaseStatement databaseStatement, Series series) {
        databaseStatement.bindStringOrNull(1, series.id);
    }

    /**
     * Reads each column by name; the one-argument getStringOrDefault leaves a field null when its
     * column is absent from the cursor or holds NULL.
     */
    public final void loadFromCursor(FlowCursor flowCursor, Series series) {
        series.id = flowCursor.getStringOrDefault("id");
        series.name = flowCursor.getStringOrDefault("name");
        series.lastSaveTime = flowCursor.getStringOrDefault("last_save_time");
        series.reserve1 = flowCursor.getStringOrDefault("reserve_1");
        series.reserve2 = flowCursor.getStringOrDefault("reserve_2");
        series.reserve3 = flowCursor.getStringOrDefault("reserve_3");
    }

    /**
     * Counts rows matching the id clause from getPrimaryConditionClause and reports whether any
     * exist.
     */
    public final boolean exists(Series series, DatabaseWrapper databaseWrapper) {
        return SQLite.selectCountOf().from(Series.class).where(getPrimaryConditionClause(series)).hasData(databaseWrapper);
    }

    public final OperatorGroup getPrimaryConditionClause(Series series) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(id.eq(series.id));
        return clause;
    }

    public final String getCompiledStatementQuery() {
        return "INSERT INTO `series`(`id`,`name`,`last_save_time`,`reserve_1`,`reserve_2`,`reserve_3`) VALUES (?,?,?,?,?,?)";
    }

    public final String getCreationQuery() {
        // Every column is TEXT and id is the primary key; IF NOT EXISTS keeps a repeated run from
        // failing on an existing table.
        return "CREATE TABLE IF NOT EXISTS `series`(`id` TEXT, `name` TEXT, `last_save_time` TEXT, `reserve_1` TEXT, `reserve_2` TEXT, `reserve_3` TEXT, PRIMARY KEY(`id`))";
    }

    public final String getDeleteStatementQuery() {
        return "DELETE FROM `series` WHERE `id`=?";
    }

    public final String getTableName() {
        return "`series`";
    }

    public final String getUpdateStatementQuery() {
        return "UPDATE `series` SET `id`=?,`name`=?,`last_save_time`=?,`reserve_1`=?,`reserve_2`=?,`reserve_3`=? WHERE `id`=?";
    }
}
