/*
 * Maps LastPageInfoV3 to the `last_page_info_v3` table through DBFlow's ModelAdapter. The columns
 * use snake_case names while the model uses camelCase fields, and each bind and load method pairs
 * them by hand. The primary key is the triple of product_id, content_code and account_id, so
 * exists, update and delete all match on those three together. No type converters are involved, so
 * the constructor only needs the database definition.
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

public final class LastPageInfoV3_Table extends ModelAdapter<LastPageInfoV3> {

  public static final Property<String> product_id = new Property<String>(LastPageInfoV3.class, "product_id");
  public static final Property<String> content_code = new Property<String>(LastPageInfoV3.class, "content_code");
  public static final Property<String> account_id = new Property<String>(LastPageInfoV3.class, "account_id");
  public static final Property<String> last_page_uri = new Property<String>(LastPageInfoV3.class, "last_page_uri");
  public static final Property<Integer> last_page_order = new Property<Integer>(LastPageInfoV3.class, "last_page_order");
  public static final Property<Integer> finished_reading = new Property<Integer>(LastPageInfoV3.class, "finished_reading");
  /**
   * The order matches the column order in the creation, insert and update SQL.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{product_id, content_code, account_id, last_page_uri, last_page_order, finished_reading};

  public LastPageInfoV3_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<LastPageInfoV3> getModelClass() {
    return LastPageInfoV3.class;
  }

  @Override
  public final LastPageInfoV3 newInstance() {
    return new LastPageInfoV3();
  }

  @Override
  public final Property getProperty(String name) {
    // quoteIfNeeded adds backticks to a bare name, so "product_id" and "`product_id`" both match;
    // camelCase field names such as "productId" are rejected by the default case.
    String columnName = QueryBuilder.quoteIfNeeded(name);
    switch (columnName) {
      case "`product_id`": {
        return product_id;
      }
      case "`content_code`": {
        return content_code;
      }
      case "`account_id`": {
        return account_id;
      }
      case "`last_page_uri`": {
        return last_page_uri;
      }
      case "`last_page_order`": {
        return last_page_order;
      }
      case "`finished_reading`": {
        return finished_reading;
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
  public final void bindToInsertValues(ContentValues values, LastPageInfoV3 model) {
    values.put("`product_id`", model.productId);
    values.put("`content_code`", model.contentCode);
    values.put("`account_id`", model.accountId);
    values.put("`last_page_uri`", model.lastPageUri);
    values.put("`last_page_order`", model.lastPageOrder);
    // finishedReading is stored as its raw int, not normalised to 0 or 1.
    values.put("`finished_reading`", model.finishedReading);
  }

  /**
   * With start 0 the six values fill placeholders 1 to 6 of the compiled insert query; a larger
   * start shifts them all.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, LastPageInfoV3 model, int start) {
    statement.bindStringOrNull(1 + start, model.productId);
    statement.bindStringOrNull(2 + start, model.contentCode);
    statement.bindStringOrNull(3 + start, model.accountId);
    statement.bindStringOrNull(4 + start, model.lastPageUri);
    statement.bindLong(5 + start, model.lastPageOrder);
    statement.bindLong(6 + start, model.finishedReading);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, LastPageInfoV3 model) {
    statement.bindStringOrNull(1, model.productId);
    statement.bindStringOrNull(2, model.contentCode);
    statement.bindStringOrNull(3, model.accountId);
    statement.bindStringOrNull(4, model.lastPageUri);
    statement.bindLong(5, model.lastPageOrder);
    // Indices 1 to 6 fill the SET list, and 7 to 9 repeat the key for the WHERE clause, so the key
    // columns are rewritten with the values they are matched on.
    statement.bindLong(6, model.finishedReading);
    statement.bindStringOrNull(7, model.productId);
    statement.bindStringOrNull(8, model.contentCode);
    statement.bindStringOrNull(9, model.accountId);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, LastPageInfoV3 model) {
    // The three values follow the order product_id, content_code, account_id of the delete query's
    // WHERE clause.
    statement.bindStringOrNull(1, model.productId);
    statement.bindStringOrNull(2, model.contentCode);
    statement.bindStringOrNull(3, model.accountId);
  }

  /**
   * Columns are read by their snake_case names, so a cursor using the camelCase field names would
   * leave every field at its default.
   */
  @Override
  public final void loadFromCursor(FlowCursor cursor, LastPageInfoV3 model) {
    model.productId = cursor.getStringOrDefault("product_id");
    model.contentCode = cursor.getStringOrDefault("content_code");
    model.accountId = cursor.getStringOrDefault("account_id");
    model.lastPageUri = cursor.getStringOrDefault("last_page_uri");
    model.lastPageOrder = cursor.getIntOrDefault("last_page_order");
    // The int comes back as stored, so a stored 2 loads as 2 and isFinishedReading then reports
    // false.
    model.finishedReading = cursor.getIntOrDefault("finished_reading");
  }

  @Override
  public final boolean exists(LastPageInfoV3 model, DatabaseWrapper wrapper) {
    // Counts rows matching all three key columns to tell whether this model is already saved.
    return SQLite.selectCountOf().from(LastPageInfoV3.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  /**
   * All three key parts are joined with AND, so two rows differing in any one part are separate
   * entries.
   */
  @Override
  public final OperatorGroup getPrimaryConditionClause(LastPageInfoV3 model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(product_id.eq(model.productId));
    clause.and(content_code.eq(model.contentCode));
    clause.and(account_id.eq(model.accountId));
    return clause;
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `last_page_info_v3`(`product_id`,`content_code`,`account_id`,`last_page_uri`,`last_page_order`,`finished_reading`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // The composite PRIMARY KEY allows one row per product, content code and account.
    return "CREATE TABLE IF NOT EXISTS `last_page_info_v3`(`product_id` TEXT, `content_code` TEXT, `account_id` TEXT, `last_page_uri` TEXT, `last_page_order` INTEGER, `finished_reading` INTEGER, PRIMARY KEY(`product_id`, `content_code`, `account_id`))";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `last_page_info_v3` WHERE `product_id`=? AND `content_code`=? AND `account_id`=?";
  }

  @Override
  public final String getTableName() {
    return "`last_page_info_v3`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Six SET placeholders followed by three WHERE placeholders, nine in all, as bound by
    // bindToUpdateStatement.
    return "UPDATE `last_page_info_v3` SET `product_id`=?,`content_code`=?,`account_id`=?,`last_page_uri`=?,`last_page_order`=?,`finished_reading`=? WHERE `product_id`=? AND `content_code`=? AND `account_id`=?";
  }
}
