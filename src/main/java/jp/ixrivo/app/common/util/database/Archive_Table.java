/*
 * Adapter that turns Archive objects into bound SQL parameters and back for the archive table,
 * whose primary key is the pair account_id and product_fp. Static Property objects name each
 * column, and getProperty resolves a column name to one of them. getPrimaryConditionClause builds
 * the key filter that exists uses. Each bind method fills placeholders in the same order as the
 * matching query string at the end of the class. A null archiveFlag is written as "0" on every
 * write path and is read back as "0" when the column is null.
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
 * Archiveのモデルアダプタ
 */
public final class Archive_Table extends ModelAdapter<Archive> {

    /**
     * account_id Property
     */
    public static final Property<String> account_id = new Property(Archive.class, "account_id");

    /**
     * product_fp Property
     */
    public static final Property<String> product_fp = new Property(Archive.class, "product_fp");

    /**
     * archive_flag Property
     */
    public static final Property<String> archive_flag = new Property(Archive.class, "archive_flag");

    /**
     * update_time Property
     */
    public static final Property<String> update_time = new Property(Archive.class, "update_time");

    /**
     * Same order as the columns in the creation, insert and update SQL, so add a new column to all
     * of them together.
     */
    public final static IProperty[] ALL_COLUMN_PROPERTIES = {account_id, product_fp, archive_flag, update_time};

    @Override
    public final Property getProperty(String variableName) {
        // quoteIfNeeded wraps a bare name in backticks, so "account_id" and "`account_id`" reach
        // the same case; the Java field name "accountId" falls to the default branch and throws.
        final String columnName = QueryBuilder.quoteIfNeeded(variableName);
        switch (columnName) {
            case "`account_id`": {
                return account_id;
            }
            case "`product_fp`": {
                return product_fp;
            }
            case "`archive_flag`": {
                return archive_flag;
            }
            case "`update_time`": {
                return update_time;
            }
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    public Archive_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<Archive> getModelClass() {
        return Archive.class;
    }

    @Override
    public final Archive newInstance() {
        return new Archive();
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement sqLiteStatement, Archive archive, int start) {
        sqLiteStatement.bindStringOrNull(start + 1, archive.accountId);
        sqLiteStatement.bindStringOrNull(start + 2, archive.productFp);
        // archive_flag never receives SQL NULL from this path: a null field is stored as "0",
        // matching the values map and the cursor default.
        if (archive.archiveFlag != null) {
            sqLiteStatement.bindString(start + 3, archive.archiveFlag);
        } else {
            sqLiteStatement.bindString(start + 3, "0");
        }
        sqLiteStatement.bindStringOrNull(start + 4, archive.updateTime);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement sqLiteStatement, Archive archive) {
        sqLiteStatement.bindStringOrNull(1, archive.accountId);
        sqLiteStatement.bindStringOrNull(2, archive.productFp);
        if (archive.archiveFlag != null) {
            sqLiteStatement.bindString(3, archive.archiveFlag);
        } else {
            sqLiteStatement.bindString(3, "0");
        }

        sqLiteStatement.bindStringOrNull(4, archive.updateTime);
        sqLiteStatement.bindStringOrNull(5, archive.accountId);
        sqLiteStatement.bindStringOrNull(6, archive.productFp);
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement sqLiteStatement, Archive archive) {
        // Only the two key columns are bound, in the order of the delete query's WHERE clause.
        sqLiteStatement.bindStringOrNull(1, archive.accountId);
        sqLiteStatement.bindStringOrNull(2, archive.productFp);
    }

    @Override
    public final void bindToInsertValues(ContentValues contentValues, Archive archive) {
        contentValues.put("`account_id`", archive.accountId);
        contentValues.put("`product_fp`", archive.productFp);
        if (archive.archiveFlag != null) {
            contentValues.put("`archive_flag`", archive.archiveFlag);
        } else {
            contentValues.put("`archive_flag`", "0");
        }

        contentValues.put("`update_time`", archive.updateTime);
    }

    @Override
    public final void loadFromCursor(FlowCursor flowCursor, Archive archive) {
        // Without a default, getStringOrDefault leaves null when the column is absent or null;
        // only archive_flag falls back to "0".
        archive.accountId = flowCursor.getStringOrDefault("account_id");
        archive.productFp = flowCursor.getStringOrDefault("product_fp");
        archive.archiveFlag = flowCursor.getStringOrDefault("archive_flag", "0");
        archive.updateTime = flowCursor.getStringOrDefault("update_time");
    }

    @Override
    public final boolean exists(Archive archive, DatabaseWrapper databaseWrapper) {
        // True when at least one row has the same account_id and product_fp as the given object.
        return SQLite.selectCountOf().from(Archive.class).where(getPrimaryConditionClause(archive)).hasData(databaseWrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(Archive archive) {
        // Each eq condition is ANDed, so a match needs both key columns equal.
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(account_id.eq(archive.accountId));
        clause.and(product_fp.eq(archive.productFp));
        return clause;
    }

    @Override
    public final String getCreationQuery() {
        // Every column is TEXT, with a composite primary key; IF NOT EXISTS leaves an existing
        // table unchanged.
        return "CREATE TABLE IF NOT EXISTS `archive`(`account_id` TEXT, `product_fp` TEXT, `archive_flag` TEXT, " +
                "`update_time` TEXT, PRIMARY KEY(`account_id`, `product_fp`))";
    }

    @Override
    public final String getTableName() {
        return "`archive`";
    }

    @Override
    public final String getCompiledStatementQuery() {
        // Four placeholders in column order, filled by bindToInsertStatement.
        return "INSERT INTO `archive`(`account_id`,`product_fp`,`archive_flag`,`update_time`) VALUES (?,?,?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `archive` SET `account_id`=?,`product_fp`=?,`archive_flag`=?,`update_time`=? WHERE " +
                "`account_id`=? AND `product_fp`=?";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `archive` WHERE `account_id`=? AND `product_fp`=?";
    }


}
