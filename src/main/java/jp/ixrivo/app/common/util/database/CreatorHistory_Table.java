/*
 * Maps CreatorHistory to the creator_history table, whose key is the pair of account_id and
 * creator_id. Its snake_case column names differ from the model's m-prefixed fields, so each bind
 * and load method maps them by hand. Insert binds all three columns. Update binds them, then the
 * key pair for its WHERE clause. Delete binds only the key pair. The bind indices must stay in
 * step with the column order in the SQL strings below.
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

public final class CreatorHistory_Table extends ModelAdapter<CreatorHistory> {
  /**
   * The column is account_id, while the model field is mAccountId; getProperty and the bind
   * methods rely on this snake_case name.
   */
  public static final Property<String> account_id = new Property<String>(CreatorHistory.class, "account_id");

  public static final Property<String> creator_id = new Property<String>(CreatorHistory.class, "creator_id");

  public static final Property<String> latest_pv_date = new Property<String>(CreatorHistory.class, "latest_pv_date");

  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{account_id,creator_id,latest_pv_date};

  public CreatorHistory_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<CreatorHistory> getModelClass() {
    return CreatorHistory.class;
  }

  @Override
  public final String getTableName() {
    return "`creator_history`";
  }

  @Override
  public final CreatorHistory newInstance() {
    return new CreatorHistory();
  }

  @Override
  public final Property getProperty(String name) {
    // quoteIfNeeded adds backticks unless they are present, so "creator_id" and "`creator_id`"
    // match the same case. Field-style names such as "mCreatorId" fall to the default and throw.
    final String quoted = QueryBuilder.quoteIfNeeded(name);
    switch (quoted) {
      case "`account_id`": {
        return account_id;
      }
      case "`creator_id`": {
        return creator_id;
      }
      case "`latest_pv_date`": {
        return latest_pv_date;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, CreatorHistory model) {
    // All three columns are TEXT, and a null field is stored as NULL.
    values.put("`account_id`", model.mAccountId);
    values.put("`creator_id`", model.mCreatorId);
    values.put("`latest_pv_date`", model.mLatestPvDate);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, CreatorHistory model, int start) {
    // Positions 1 to 3, shifted by start, follow the column list in getCompiledStatementQuery.
    statement.bindStringOrNull(1 + start, model.mAccountId);
    statement.bindStringOrNull(2 + start, model.mCreatorId);
    statement.bindStringOrNull(3 + start, model.mLatestPvDate);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, CreatorHistory model) {
    statement.bindStringOrNull(1, model.mAccountId);
    statement.bindStringOrNull(2, model.mCreatorId);
    statement.bindStringOrNull(3, model.mLatestPvDate);
    // Indices 4 and 5 fill WHERE account_id=? AND creator_id=? with the same values set at 1 and
    // 2. With key (acc1, cr7), only latest_pv_date changes on that one row.
    statement.bindStringOrNull(4, model.mAccountId);
    statement.bindStringOrNull(5, model.mCreatorId);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, CreatorHistory model) {
    // Both parts of the key are needed; binding only one would leave the second placeholder unset.
    statement.bindStringOrNull(1, model.mAccountId);
    statement.bindStringOrNull(2, model.mCreatorId);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, CreatorHistory model) {
    // Each field becomes null when its column is absent from the cursor or holds NULL.
    model.mAccountId = cursor.getStringOrDefault("account_id");
    model.mCreatorId = cursor.getStringOrDefault("creator_id");
    model.mLatestPvDate = cursor.getStringOrDefault("latest_pv_date");
  }

  @Override
  public final boolean exists(CreatorHistory model, DatabaseWrapper wrapper) {
    return SQLite.selectCountOf().from(CreatorHistory.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(CreatorHistory model) {
    // The key is the pair, so one creator viewed under two accounts gives two rows, and each pair
    // can have only one row.
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(account_id.eq(model.mAccountId));
    clause.and(creator_id.eq(model.mCreatorId));
    return clause;
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `creator_history`(`account_id`,`creator_id`,`latest_pv_date`) VALUES (?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // The composite primary key makes an insert of an existing account and creator pair fail
    // rather than add a second row.
    return "CREATE TABLE IF NOT EXISTS `creator_history`(`account_id` TEXT, `creator_id` TEXT, `latest_pv_date` TEXT, PRIMARY KEY(`account_id`, `creator_id`))";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `creator_history` WHERE `account_id`=? AND `creator_id`=?";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Five placeholders: three SET values, then the two key parts for the WHERE clause.
    return "UPDATE `creator_history` SET `account_id`=?,`creator_id`=?,`latest_pv_date`=? WHERE `account_id`=? AND `creator_id`=?";
  }
}
