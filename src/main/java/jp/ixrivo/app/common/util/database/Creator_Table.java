/*
 * Maps the Creator model to the `creator` SQLite table for DBFlow: seven TEXT columns, with id as
 * the primary key. The static Property constants name the columns for query building, and
 * getProperty resolves a column name to one of them. The bind methods copy Creator fields into
 * statement placeholders in exactly the column order of the SQL strings returned at the bottom,
 * and loadFromCursor does the reverse, filling a Creator from a result row by column name. exists,
 * the delete statement and the update statement's WHERE clause all identify a row by id alone.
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

public final class Creator_Table extends ModelAdapter<Creator> {

    public static final Property<String> id = new Property<>(Creator.class, "id");

    public static final Property<String> name = new Property<>(Creator.class, "name");

    public static final Property<String> tag_code = new Property<>(Creator.class, "tag_code");

    public static final Property<String> last_save_time = new Property<>(Creator.class, "last_save_time");

    public static final Property<String> reserve_1 = new Property<>(Creator.class, "reserve_1");

    public static final Property<String> reserve_2 = new Property<>(Creator.class, "reserve_2");

    public static final Property<String> reserve_3 = new Property<>(Creator.class, "reserve_3");

    /**
     * Listed in the same order as the columns of the insert statement and the placeholder indices
     * used by the bind methods; getAllColumnProperties returns this shared array itself.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = {id, name, tag_code, last_save_time, reserve_1, reserve_2, reserve_3};

    public Creator_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<Creator> getModelClass() {
        return Creator.class;
    }

    @Override
    public final Creator newInstance() {
        return new Creator();
    }

    @Override
    public final Property getProperty(String str) {
        // Quoting first lets both a bare and a backtick-quoted name match: "tag_code" becomes
        // "`tag_code`" and selects tag_code. Any other name, including a column of another table,
        // falls through to the exception.
        String quoteIfNeeded = QueryBuilder.quoteIfNeeded(str);
        switch (quoteIfNeeded) {
            case "`id`":
                return id;
            case "`name`":
                return name;
            case "`tag_code`":
                return tag_code;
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

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final void bindToInsertValues(ContentValues contentValues, Creator creator) {
        // Keys carry backticks to match the quoted column names of the table definition; a null
        // field is put as null, which stores SQL NULL.
        contentValues.put("`id`", creator.id != null ? creator.id : null);
        contentValues.put("`name`", creator.name != null ? creator.name : null);
        contentValues.put("`tag_code`", creator.tagCode != null ? creator.tagCode : null);
        contentValues.put("`last_save_time`", creator.lastSaveTime != null ? creator.lastSaveTime : null);
        contentValues.put("`reserve_1`", creator.reserve1 != null ? creator.reserve1 : null);
        contentValues.put("`reserve_2`", creator.reserve2 != null ? creator.reserve2 : null);
        contentValues.put("`reserve_3`", creator.reserve3 != null ? creator.reserve3 : null);
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement databaseStatement, Creator creator, int i) {
        // i shifts every index so the bindings can start at a later placeholder; with i = 0 the
        // fields fill placeholders 1 to 7 of the insert statement, in the column order given
        // there.
        databaseStatement.bindStringOrNull(1 + i, creator.id != null ? creator.id : null);
        databaseStatement.bindStringOrNull(2 + i, creator.name != null ? creator.name : null);
        databaseStatement.bindStringOrNull(3 + i, creator.tagCode != null ? creator.tagCode : null);
        databaseStatement.bindStringOrNull(4 + i, creator.lastSaveTime != null ? creator.lastSaveTime : null);
        databaseStatement.bindStringOrNull(5 + i, creator.reserve1 != null ? creator.reserve1 : null);
        databaseStatement.bindStringOrNull(6 + i, creator.reserve2 != null ? creator.reserve2 : null);
        databaseStatement.bindStringOrNull(7 + i, creator.reserve3 != null ? creator.reserve3 : null);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement databaseStatement, Creator creator) {
        // Indices 1 to 7 fill the SET list of the update statement, so id is rewritten with its
        // own value.
        databaseStatement.bindStringOrNull(1, creator.id != null ? creator.id : null);
        databaseStatement.bindStringOrNull(2, creator.name != null ? creator.name : null);
        databaseStatement.bindStringOrNull(3, creator.tagCode != null ? creator.tagCode : null);
        databaseStatement.bindStringOrNull(4, creator.lastSaveTime != null ? creator.lastSaveTime : null);
        databaseStatement.bindStringOrNull(5, creator.reserve1 != null ? creator.reserve1 : null);
        databaseStatement.bindStringOrNull(6, creator.reserve2 != null ? creator.reserve2 : null);
        databaseStatement.bindStringOrNull(7, creator.reserve3 != null ? creator.reserve3 : null);
        // Placeholder 8 is the WHERE `id`=? condition; because it gets the same id as the SET
        // list, an update through this statement never moves a row to a different id.
        databaseStatement.bindStringOrNull(8, creator.id != null ? creator.id : null);
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement databaseStatement, Creator creator) {
        // The delete statement has a single placeholder, the id in its WHERE clause.
        databaseStatement.bindStringOrNull(1, creator.id != null ? creator.id : null);
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, Creator creator) {
        // Columns are looked up by name, so their order in the result does not matter; a column
        // that is absent or NULL leaves its field null.
        creator.id = cursor.getStringOrDefault("id");
        creator.name = cursor.getStringOrDefault("name");
        creator.tagCode = cursor.getStringOrDefault("tag_code");
        creator.lastSaveTime = cursor.getStringOrDefault("last_save_time");
        creator.reserve1 = cursor.getStringOrDefault("reserve_1");
        creator.reserve2 = cursor.getStringOrDefault("reserve_2");
        creator.reserve3 = cursor.getStringOrDefault("reserve_3");
    }

    @Override
    public final boolean exists(Creator creator, DatabaseWrapper databaseWrapper) {
        // Counts rows matching the primary-key condition, so whether a Creator exists depends on
        // its id only, not on its other fields.
        return SQLite.selectCountOf(new IProperty[0]).from(Creator.class).where(getPrimaryConditionClause(creator)).hasData(databaseWrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(Creator creator) {
        // The group holds a single equality on id, matching PRIMARY KEY(`id`) in the creation
        // query.
        OperatorGroup andAll = OperatorGroup.clause();
        andAll.and(id.eq(creator.id));
        return andAll;
    }

    @Override
    public final String getCompiledStatementQuery() {
        // Seven placeholders, filled by bindToInsertStatement at indices 1 + i to 7 + i.
        return "INSERT INTO `creator`(`id`,`name`,`tag_code`,`last_save_time`,`reserve_1`,`reserve_2`,`reserve_3`) VALUES (?,?,?,?,?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        // IF NOT EXISTS makes the statement harmless when the table is already present; every
        // column is TEXT, matching the String fields and the bindStringOrNull calls.
        return "CREATE TABLE IF NOT EXISTS `creator`(`id` TEXT, `name` TEXT, `tag_code` TEXT, `last_save_time` TEXT, `reserve_1` TEXT, `reserve_2` TEXT, `reserve_3` TEXT, PRIMARY KEY(`id`))";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `creator` WHERE `id`=?";
    }

    @Override
    public final String getTableName() {
        return "`creator`";
    }

    @Override
    public final String getUpdateStatementQuery() {
        // Eight placeholders: seven SET values and the id in the WHERE clause, bound in that order
        // by bindToUpdateStatement.
        return "UPDATE `creator` SET `id`=?,`name`=?,`tag_code`=?,`last_save_time`=?,`reserve_1`=?,`reserve_2`=?,`reserve_3`=? WHERE `id`=?";
    }
}
