/*
 * Adapter that binds BigGenre objects to the big_genre table's SQL and reads them back from
 * cursors, with the single column id as primary key. Seven static Property objects name the
 * columns, and getProperty maps a column name to one of them. getPrimaryConditionClause gives the
 * id filter that exists uses. The insert and update binds, the values map and loadFromCursor list
 * the columns in the same order as the SQL strings at the end. A new column must therefore be
 * added in each of these places. No column gets a default, and null fields are bound and loaded as
 * null.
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

/**
 * BigGenreクラスに対応するモデルアダプタ
 */
public final class BigGenre_Table extends ModelAdapter<BigGenre> {
    /**
     * Each Property is named by its snake_case column, not by the BigGenre field it maps to:
     * tag_code for tagCode, reserve_1 for reserve1.
     */
    public static final Property<String> id = new Property(BigGenre.class, "id");
    public static final Property<String> name = new Property(BigGenre.class, "name");
    public static final Property<String> tag_code = new Property(BigGenre.class, "tag_code");
    public static final Property<String> last_save_time = new Property(BigGenre.class, "last_save_time");
    public static final Property<String> reserve_1 = new Property(BigGenre.class, "reserve_1");
    public static final Property<String> reserve_2 = new Property(BigGenre.class, "reserve_2");
    public static final Property<String> reserve_3 = new Property(BigGenre.class, "reserve_3");

    /**
     * Seven entries, in the column order of the creation and insert SQL.
     */
    public final static IProperty[] ALL_COLUMN_PROPERTIES = {id, name, tag_code, last_save_time, reserve_1, reserve_2, reserve_3};

    @Override
    public final Property getProperty(String variableName) {
        // Matches column names only: "reserve_1" resolves, while "reserve1" throws
        // IllegalArgumentException.
        final String columnName = QueryBuilder.quoteIfNeeded(variableName);
        switch (columnName) {
            case "`id`": {
                return id;
            }
            case "`name`": {
                return name;
            }
            case "`tag_code`": {
                return tag_code;
            }
            case "`last_save_time`": {
                return last_save_time;
            }
            case "`reserve_1`": {
                return reserve_1;
            }
            case "`reserve_2`": {
                return reserve_2;
            }
            case "`reserve_3`": {
                return reserve_3;
            }
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    public BigGenre_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<BigGenre> getModelClass() {
        return BigGenre.class;
    }

    @Override
    public final BigGenre newInstance() {
        return new BigGenre();
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement sqLiteStatement, BigGenre bigGenre, int start) {
        sqLiteStatement.bindStringOrNull(start + 1, bigGenre.id);
        sqLiteStatement.bindStringOrNull(start + 2, bigGenre.name);
        sqLiteStatement.bindStringOrNull(start + 3, bigGenre.tagCode);
        sqLiteStatement.bindStringOrNull(start + 4, bigGenre.lastSaveTime);
        sqLiteStatement.bindStringOrNull(start + 5, bigGenre.reserve1);
        sqLiteStatement.bindStringOrNull(start + 6, bigGenre.reserve2);
        sqLiteStatement.bindStringOrNull(start + 7, bigGenre.reserve3);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement sqLiteStatement, BigGenre bigGenre) {
        sqLiteStatement.bindStringOrNull(1, bigGenre.id);
        sqLiteStatement.bindStringOrNull(2, bigGenre.name);
        sqLiteStatement.bindStringOrNull(3, bigGenre.tagCode);
        sqLiteStatement.bindStringOrNull(4, bigGenre.lastSaveTime);
        sqLiteStatement.bindStringOrNull(5, bigGenre.reserve1);
        sqLiteStatement.bindStringOrNull(6, bigGenre.reserve2);
        sqLiteStatement.bindStringOrNull(7, bigGenre.reserve3);

        sqLiteStatement.bindStringOrNull(8, bigGenre.id);
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement sqLiteStatement, BigGenre bigGenre) {
        // Only id is bound, matching the single placeholder of the delete query.
        sqLiteStatement.bindStringOrNull(1, bigGenre.id);
    }

    @Override
    public final void bindToInsertValues(ContentValues contentValues, BigGenre bigGenre) {
        contentValues.put("`id`", bigGenre.id);
        contentValues.put("`name`", bigGenre.name);
        contentValues.put("`tag_code`", bigGenre.tagCode);
        contentValues.put("`last_save_time`", bigGenre.lastSaveTime);
        contentValues.put("`reserve_1`", bigGenre.reserve1);
        contentValues.put("`reserve_2`", bigGenre.reserve2);
        contentValues.put("`reserve_3`", bigGenre.reserve3);
    }

    @Override
    public final void loadFromCursor(FlowCursor flowCursor, BigGenre bigGenre) {
        // Each field is null when its column is absent or null in the cursor.
        bigGenre.id = flowCursor.getStringOrDefault("id");
        bigGenre.name = flowCursor.getStringOrDefault("name");
        bigGenre.tagCode = flowCursor.getStringOrDefault("tag_code");
        bigGenre.lastSaveTime = flowCursor.getStringOrDefault("last_save_time");
        bigGenre.reserve1 = flowCursor.getStringOrDefault("reserve_1");
        bigGenre.reserve2 = flowCursor.getStringOrDefault("reserve_2");
        bigGenre.reserve3 = flowCursor.getStringOrDefault("reserve_3");
    }

    @Override
    public final boolean exists(BigGenre bigGenre, DatabaseWrapper databaseWrapper) {
        // True when some row has the same id as bigGenre.
        return SQLite.selectCountOf().from(BigGenre.class).where(getPrimaryConditionClause(bigGenre)).hasData(databaseWrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(BigGenre bigGenre) {
        OperatorGroup clause = OperatorGroup.clause();
        // id alone identifies a row, so no further conditions are ANDed.
        clause.and(id.eq(bigGenre.id));
        return clause;
    }

    @Override
    public final String getCreationQuery() {
        // Every column is TEXT, with id as primary key; IF NOT EXISTS leaves an existing table
        // unchanged.
        return "CREATE TABLE IF NOT EXISTS `big_genre`(`id` TEXT, `name` TEXT, `tag_code` TEXT, `last_save_time` TEXT, `reserve_1` TEXT, `reserve_2` " +
                "TEXT, `reserve_3` TEXT, PRIMARY KEY(`id`))";
    }

    @Override
    public final String getTableName() {
        return "`big_genre`";
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `big_genre`(`id`,`name`,`tag_code`,`last_save_time`,`reserve_1`,`reserve_2`,`reserve_3`) VALUES (?,?,?,?,?,?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        // The WHERE id comes from placeholder 8, which bindToUpdateStatement sets from the same id
        // field.
        return "UPDATE `big_genre` SET `id`=?,`name`=?,`tag_code`=?,`last_save_time`=?,`reserve_1`=?,`reserve_2`=?,`reserve_3`=? WHERE `id`=?";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `big_genre` WHERE `id`=?";
    }
}
