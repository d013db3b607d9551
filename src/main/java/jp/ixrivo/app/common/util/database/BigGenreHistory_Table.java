/*
 * Adapter that moves BigGenreHistory objects to and from the big_genre_history table, keyed by the
 * pair account_id and big_genre_id. The static Property fields name the columns for query
 * building, and getProperty maps a name to one of them. getPrimaryConditionClause supplies the key
 * filter that exists uses. Each bind method fills placeholders in the order of its matching SQL
 * string at the end of the class, so a column added to one must be added to the others. No column
 * has a default: null fields are stored and read back as null.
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
 * BigGenreHistoryのモデルアダプタ
 */
public final class BigGenreHistory_Table extends ModelAdapter<BigGenreHistory> {

    /**
     * account_id 利用者ID Property
     */
    public static final Property<String> account_id = new Property(BigGenreHistory.class, "account_id");

    /**
     * big_genre_id 大ジャンルID Property
     */
    public static final Property<String> big_genre_id = new Property(BigGenreHistory.class, "big_genre_id");

    /**
     * latest_pv_date 最終PV日時 Property
     */
    public static final Property<String> latest_pv_date = new Property(BigGenreHistory.class, "latest_pv_date");

    /**
     * Column order matches the creation and insert SQL.
     */
    public final static IProperty[] ALL_COLUMN_PROPERTIES = {account_id, big_genre_id, latest_pv_date};

    @Override
    public final Property getProperty(String variableName) {
        // Column names only: "big_genre_id" or "`big_genre_id`" resolve, but the Java field name
        // "mBigGenreId" falls through to the exception.
        final String columnName = QueryBuilder.quoteIfNeeded(variableName);
        switch (columnName) {
            case "`account_id`": {
                return account_id;
            }
            case "`big_genre_id`": {
                return big_genre_id;
            }
            case "`latest_pv_date`": {
                return latest_pv_date;
            }
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    public BigGenreHistory_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<BigGenreHistory> getModelClass() {
        return BigGenreHistory.class;
    }

    @Override
    public final BigGenreHistory newInstance() {
        return new BigGenreHistory();
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement sqLiteStatement, BigGenreHistory bigGenreHistory, int start) {
        sqLiteStatement.bindStringOrNull(start + 1, bigGenreHistory.mAccountId);
        sqLiteStatement.bindStringOrNull(start + 2, bigGenreHistory.mBigGenreId);
        sqLiteStatement.bindStringOrNull(start + 3, bigGenreHistory.mLatestPvDate);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement sqLiteStatement, BigGenreHistory bigGenreHistory) {
        sqLiteStatement.bindStringOrNull(1, bigGenreHistory.mAccountId);
        sqLiteStatement.bindStringOrNull(2, bigGenreHistory.mBigGenreId);
        sqLiteStatement.bindStringOrNull(3, bigGenreHistory.mLatestPvDate);

        sqLiteStatement.bindStringOrNull(4, bigGenreHistory.mAccountId);
        sqLiteStatement.bindStringOrNull(5, bigGenreHistory.mBigGenreId);
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement sqLiteStatement, BigGenreHistory bigGenreHistory) {
        // Binds the key pair in the order of the delete query's WHERE clause.
        sqLiteStatement.bindStringOrNull(1, bigGenreHistory.mAccountId);
        sqLiteStatement.bindStringOrNull(2, bigGenreHistory.mBigGenreId);
    }

    @Override
    public final void bindToInsertValues(ContentValues contentValues, BigGenreHistory bigGenreHistory) {
        contentValues.put("`account_id`", bigGenreHistory.mAccountId);
        contentValues.put("`big_genre_id`", bigGenreHistory.mBigGenreId);
        contentValues.put("`latest_pv_date`", bigGenreHistory.mLatestPvDate);
    }

    @Override
    public final void loadFromCursor(FlowCursor flowCursor, BigGenreHistory bigGenreHistory) {
        // Absent or null columns leave the field null, since no default is passed.
        bigGenreHistory.mAccountId = flowCursor.getStringOrDefault("account_id");
        bigGenreHistory.mBigGenreId = flowCursor.getStringOrDefault("big_genre_id");
        bigGenreHistory.mLatestPvDate = flowCursor.getStringOrDefault("latest_pv_date");
    }

    @Override
    public final boolean exists(BigGenreHistory bigGenreHistory, DatabaseWrapper databaseWrapper) {
        // True when a row with the same account_id and big_genre_id already exists.
        return SQLite.selectCountOf().from(BigGenreHistory.class).where(getPrimaryConditionClause(bigGenreHistory)).hasData(databaseWrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(BigGenreHistory bigGenreHistory) {
        // ANDs one eq condition per key column, so both must match.
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(account_id.eq(bigGenreHistory.mAccountId));
        clause.and(big_genre_id.eq(bigGenreHistory.mBigGenreId));
        return clause;
    }

    @Override
    public final String getCreationQuery() {
        // latest_pv_date is TEXT, so SQLite compares it as a string, not as a date.
        return "CREATE TABLE IF NOT EXISTS `big_genre_history`(`account_id` TEXT, `big_genre_id` TEXT, `latest_pv_date` TEXT, PRIMARY KEY(`account_id`, " +
                "`big_genre_id`))";
    }

    @Override
    public final String getTableName() {
        return "`big_genre_history`";
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `big_genre_history`(`account_id`,`big_genre_id`,`latest_pv_date`) VALUES (?,?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `big_genre_history` SET `account_id`=?,`big_genre_id`=?,`latest_pv_date`=? WHERE " +
                "`account_id`=? AND `big_genre_id`=?";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `big_genre_history` WHERE `account_id`=? AND `big_genre_id`=?";
    }

}
