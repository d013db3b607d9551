/*
 * Maps SeriesHistory to the `series_history` table with DBFlow. There are three TEXT columns, and
 * the composite primary key is account_id together with series_tag_id. There is no autoincrement
 * column, so inserts carry all three values, while updates, deletes and exists checks locate the
 * row by the two key columns. The column names differ from the model's m-prefixed field names, and
 * this adapter is where the two are paired up. Each bind method must follow the column order of
 * its SQL string.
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

public final class SeriesHistory_Table extends ModelAdapter<SeriesHistory> {
    public static final Property<String> account_id = new Property(SeriesHistory.class, "account_id");
    public static final Property<String> series_tag_id = new Property(SeriesHistory.class, "series_tag_id");
    public static final Property<String> latest_pv_date = new Property(SeriesHistory.class, "latest_pv_date");
    /**
     * The order matches the column lists in the CREATE and INSERT statements.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = {account_id, series_tag_id, latest_pv_date};

    @Override
    public final Class<SeriesHistory> getModelClass() {
        return SeriesHistory.class;
    }

    @Override
    public final String getTableName() {
        return "`series_history`";
    }

    public SeriesHistory_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Property getProperty(String str) {
        // Quoting makes a bare "account_id" and a backticked "`account_id`" resolve alike. Any
        // other name throws.
        String quoteIfNeeded = QueryBuilder.quoteIfNeeded(str);
        switch (quoteIfNeeded) {
            case "`series_tag_id`":
                return series_tag_id;
            case "`account_id`":
                return account_id;
            case "`latest_pv_date`":
                return latest_pv_date;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final void bindToInsertValues(ContentValues contentValues, SeriesHistory history) {
        contentValues.put("`account_id`", history.mAccountId);
        contentValues.put("`series_tag_id`", history.mSeriesTagId);
        contentValues.put("`latest_pv_date`", history.mLatestPvDate);
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement databaseStatement, SeriesHistory history, int i) {
        databaseStatement.bindStringOrNull(i + 1, history.mAccountId);
        databaseStatement.bindStringOrNull(i + 2, history.mSeriesTagId);
        databaseStatement.bindStringOrNull(i + 3, history.mLatestPvDate);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement databaseStatement, SeriesHistory history) {
        // Positions 1 to 3 are the SET values and positions 4 and 5 the WHERE key. Both are taken
        // from the model's current fields, so an update finds the row whose key equals those
        // fields and cannot move a row from an old key to a new one.
        databaseStatement.bindStringOrNull(1, history.mAccountId);
        databaseStatement.bindStringOrNull(2, history.mSeriesTagId);
        databaseStatement.bindStringOrNull(3, history.mLatestPvDate);
        databaseStatement.bindStringOrNull(4, history.mAccountId);
        databaseStatement.bindStringOrNull(5, history.mSeriesTagId);
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement databaseStatement, SeriesHistory history) {
        // Binds the two placeholders of getDeleteStatementQuery in key order.
        databaseStatement.bindStringOrNull(1, history.mAccountId);
        databaseStatement.bindStringOrNull(2, history.mSeriesTagId);
    }

    @Override
    public final void loadFromCursor(FlowCursor flowCursor, SeriesHistory history) {
        history.mAccountId = flowCursor.getStringOrDefault("account_id");
        history.mSeriesTagId = flowCursor.getStringOrDefault("series_tag_id");
        history.mLatestPvDate = flowCursor.getStringOrDefault("latest_pv_date");
    }

    @Override
    public final boolean exists(SeriesHistory history, DatabaseWrapper databaseWrapper) {
        // Unlike an autoincrement table there is no key pre-check, so this always queries by the
        // account and tag pair.
        return SQLite.selectCountOf().from(SeriesHistory.class).where(getPrimaryConditionClause(history)).hasData(databaseWrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(SeriesHistory history) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(account_id.eq(history.mAccountId));
        clause.and(series_tag_id.eq(history.mSeriesTagId));
        return clause;
    }

    @Override
    public final String getCreationQuery() {
        // The composite key allows one row per account and tag pair, so a plain insert of a pair
        // that already exists violates the primary key constraint.
        return "CREATE TABLE IF NOT EXISTS `series_history`(`account_id` TEXT, `series_tag_id` TEXT, `latest_pv_date` TEXT, PRIMARY KEY(`account_id`, `series_tag_id`))";
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `series_history`(`account_id`,`series_tag_id`,`latest_pv_date`) VALUES (?,?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `series_history` SET `account_id`=?,`series_tag_id`=?,`latest_pv_date`=? WHERE `account_id`=? AND `series_tag_id`=?";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `series_history` WHERE `account_id`=? AND `series_tag_id`=?";
    }

    @Override
    public final SeriesHistory newInstance() {
        // Uses the package-private constructor. loadFromCursor then fills the fields.
        return new SeriesHistory();
    }
}
