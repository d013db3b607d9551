/*
 * Maps the Interest model to the `Interest` SQLite table through DBFlow's ModelAdapter. The static
 * Property objects name each column for query building, and the bind methods write model fields
 * into insert, update and delete statements. The position of each bound value must match the
 * placeholders in the SQL strings near the end of the class. keyString is the single primary key,
 * so exists, update and delete all select rows by it. The dateConverter field turns lastSaveDate
 * between a Date on the model and a long in the column.
 */
package jp.ixrivo.app.common.util.database;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.DateConverter;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.Date;

public final class Interest_Table extends ModelAdapter<Interest> {

  public static final Property<String> keyString = new Property<String>(Interest.class, "keyString");
  public static final Property<String> accountId = new Property<String>(Interest.class, "accountId");
  public static final Property<String> productId = new Property<String>(Interest.class, "productId");
  public static final Property<Integer> contentType = new Property<Integer>(Interest.class, "contentType");
  public static final Property<String> segmentNo = new Property<String>(Interest.class, "segmentNo");
  public static final Property<String> pageOrder = new Property<String>(Interest.class, "pageOrder");
  public static final Property<String> segmentDetail = new Property<String>(Interest.class, "segmentDetail");
  public static final Property<String> interestType = new Property<String>(Interest.class, "interestType");
  public static final Property<String> interestInfo = new Property<String>(Interest.class, "interestInfo");
  public static final Property<String> settingType = new Property<String>(Interest.class, "settingType");
  public static final Property<String> contentVersion = new Property<String>(Interest.class, "contentVersion");
  /**
   * The converter is looked up lazily through FlowManager's registered adapter for the model
   * class, so this property can only convert values once that adapter instance exists and holds
   * its dateConverter.
   */
  public static final TypeConvertedProperty<Long, Date> lastSaveDate = new TypeConvertedProperty<>(
          (Class<?>) Interest.class, "lastSaveDate", true
          , new TypeConvertedProperty.TypeConverterGetter() {
    @Override
    public TypeConverter getTypeConverter(Class<?> modelClass) {
      return ((Interest_Table) FlowManager.getInstanceAdapter(modelClass)).dateConverter;
    }
  });
  public static final Property<Boolean> isSub = new Property<Boolean>(Interest.class, "isSub");
  /**
   * The order here matches the column order used in the creation, insert and update SQL.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{keyString, accountId, productId, contentType, segmentNo, pageOrder, segmentDetail, interestType, interestInfo, settingType, contentVersion, lastSaveDate, isSub};

  private final DateConverter dateConverter;

  public Interest_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    // Takes whatever converter the holder has registered for Date; the cast requires it to be a
    // DateConverter, or construction fails with a ClassCastException.
    dateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<Interest> getModelClass() {
    return Interest.class;
  }

  @Override
  public final Interest newInstance() {
    return new Interest();
  }

  @Override
  public final Property getProperty(String name) {
    // quoteIfNeeded wraps a bare name in backticks and leaves an already quoted one alone, so both
    // "keyString" and "`keyString`" reach the first case.
    String columnName = QueryBuilder.quoteIfNeeded(name);
    switch (columnName) {
      case "`keyString`": {
        return keyString;
      }
      case "`accountId`": {
        return accountId;
      }
      case "`productId`": {
        return productId;
      }
      case "`contentType`": {
        return contentType;
      }
      case "`segmentNo`": {
        return segmentNo;
      }
      case "`pageOrder`": {
        return pageOrder;
      }
      case "`segmentDetail`": {
        return segmentDetail;
      }
      case "`interestType`": {
        return interestType;
      }
      case "`interestInfo`": {
        return interestInfo;
      }
      case "`settingType`": {
        return settingType;
      }
      case "`contentVersion`": {
        return contentVersion;
      }
      case "`lastSaveDate`": {
        return lastSaveDate;
      }
      case "`isSub`": {
        return isSub;
      }
      // Any name that is not one of this table's thirteen columns ends here rather than returning
      // null.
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
  public final void bindToInsertValues(ContentValues values, Interest model) {
    values.put("`keyString`", model.keyString);
    values.put("`accountId`", model.accountId);
    values.put("`productId`", model.productId);
    values.put("`contentType`", model.contentType);
    values.put("`segmentNo`", model.segmentNo);
    values.put("`pageOrder`", model.pageOrder);
    values.put("`segmentDetail`", model.segmentDetail);
    values.put("`interestType`", model.interestType);
    values.put("`interestInfo`", model.interestInfo);
    values.put("`settingType`", model.settingType);
    values.put("`contentVersion`", model.contentVersion);
    // A null date stays null in the column; otherwise the converter's long is stored.
    values.put("`lastSaveDate`", model.lastSaveDate != null ? dateConverter.getDBValue(model.lastSaveDate) : null);
    // The boolean is stored as 1 or 0 to fit the INTEGER column.
    values.put("`isSub`", model.isSub ? 1 : 0);
  }

  /**
   * The start offset shifts every index, so these values can be bound after other arguments in a
   * larger statement; with start 0 they fill placeholders 1 to 13 of the compiled insert query.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, Interest model, int start) {
    statement.bindStringOrNull(1 + start, model.keyString);
    statement.bindStringOrNull(2 + start, model.accountId);
    statement.bindStringOrNull(3 + start, model.productId);
    // contentType is a primitive int widened to long, so it is never bound as NULL.
    statement.bindLong(4 + start, model.contentType);
    statement.bindStringOrNull(5 + start, model.segmentNo);
    statement.bindStringOrNull(6 + start, model.pageOrder);
    statement.bindStringOrNull(7 + start, model.segmentDetail);
    statement.bindStringOrNull(8 + start, model.interestType);
    statement.bindStringOrNull(9 + start, model.interestInfo);
    statement.bindStringOrNull(10 + start, model.settingType);
    statement.bindStringOrNull(11 + start, model.contentVersion);
    // bindNumberOrNull binds SQL NULL when the date is missing instead of calling the converter
    // with null.
    statement.bindNumberOrNull(12 + start, model.lastSaveDate != null ? dateConverter.getDBValue(model.lastSaveDate) : null);
    statement.bindLong(13 + start, model.isSub ? 1L : 0L);
  }

  /**
   * Indices 1 to 13 fill the SET list in column order, and index 14 fills the WHERE clause.
   */
  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, Interest model) {
    statement.bindStringOrNull(1, model.keyString);
    statement.bindStringOrNull(2, model.accountId);
    statement.bindStringOrNull(3, model.productId);
    statement.bindLong(4, model.contentType);
    statement.bindStringOrNull(5, model.segmentNo);
    statement.bindStringOrNull(6, model.pageOrder);
    statement.bindStringOrNull(7, model.segmentDetail);
    statement.bindStringOrNull(8, model.interestType);
    statement.bindStringOrNull(9, model.interestInfo);
    statement.bindStringOrNull(10, model.settingType);
    statement.bindStringOrNull(11, model.contentVersion);
    statement.bindNumberOrNull(12, model.lastSaveDate != null ? dateConverter.getDBValue(model.lastSaveDate) : null);
    statement.bindLong(13, model.isSub ? 1L : 0L);
    // The key goes in twice, so the SET writes the same keyString that the WHERE matches and the
    // row keeps its key.
    statement.bindStringOrNull(14, model.keyString);
  }

  /**
   * Fills the single placeholder of the delete query with the primary key.
   */
  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, Interest model) {
    statement.bindStringOrNull(1, model.keyString);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, Interest model) {
    // The OrDefault getters look columns up by name, so a projection that leaves a column out
    // still loads the rest instead of failing.
    model.keyString = cursor.getStringOrDefault("keyString");
    model.accountId = cursor.getStringOrDefault("accountId");
    model.productId = cursor.getStringOrDefault("productId");
    model.contentType = cursor.getIntOrDefault("contentType");
    model.segmentNo = cursor.getStringOrDefault("segmentNo");
    model.pageOrder = cursor.getStringOrDefault("pageOrder");
    model.segmentDetail = cursor.getStringOrDefault("segmentDetail");
    model.interestType = cursor.getStringOrDefault("interestType");
    model.interestInfo = cursor.getStringOrDefault("interestInfo");
    model.settingType = cursor.getStringOrDefault("settingType");
    model.contentVersion = cursor.getStringOrDefault("contentVersion");
    // getColumnIndex returns -1 when the cursor lacks the column, which is checked before reading.
    int index_lastSaveDate = cursor.getColumnIndex("lastSaveDate");
    if (index_lastSaveDate != -1 && !cursor.isNull(index_lastSaveDate)) {
      model.lastSaveDate = dateConverter.getModelValue(cursor.getLong(index_lastSaveDate));
    } else {
      // Both an absent column and a NULL value go through the converter with null, so the
      // converter decides what a missing date becomes.
      model.lastSaveDate = dateConverter.getModelValue(null);
    }
    int index_isSub = cursor.getColumnIndex("isSub");
    if (index_isSub != -1 && !cursor.isNull(index_isSub)) {
      model.isSub = cursor.getBoolean(index_isSub);
    } else {
      // A missing or NULL isSub reads as false, matching the 0 that a false value is stored as.
      model.isSub = false;
    }
  }

  /**
   * Runs a count query filtered by getPrimaryConditionClause to report whether a row with this
   * model's keyString is present.
   */
  @Override
  public final boolean exists(Interest model, DatabaseWrapper wrapper) {
    return SQLite.selectCountOf().from(Interest.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  /**
   * The clause holds one equality on keyString, matching the table's single-column primary key.
   */
  @Override
  public final OperatorGroup getPrimaryConditionClause(Interest model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(keyString.eq(model.keyString));
    return clause;
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Thirteen placeholders, filled in order by bindToInsertStatement.
    return "INSERT INTO `Interest`(`keyString`,`accountId`,`productId`,`contentType`,`segmentNo`,`pageOrder`,`segmentDetail`,`interestType`,`interestInfo`,`settingType`,`contentVersion`,`lastSaveDate`,`isSub`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS makes repeated creation harmless; lastSaveDate holds the converter's long and
    // isSub holds 0 or 1 as INTEGER.
    return "CREATE TABLE IF NOT EXISTS `Interest`(`keyString` TEXT, `accountId` TEXT, `productId` TEXT, `contentType` INTEGER, `segmentNo` TEXT, `pageOrder` TEXT, `segmentDetail` TEXT, `interestType` TEXT, `interestInfo` TEXT, `settingType` TEXT, `contentVersion` TEXT, `lastSaveDate` INTEGER, `isSub` INTEGER, PRIMARY KEY(`keyString`))";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `Interest` WHERE `keyString`=?";
  }

  @Override
  public final String getTableName() {
    return "`Interest`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // The trailing WHERE placeholder is the fourteenth index bound in bindToUpdateStatement.
    return "UPDATE `Interest` SET `keyString`=?,`accountId`=?,`productId`=?,`contentType`=?,`segmentNo`=?,`pageOrder`=?,`segmentDetail`=?,`interestType`=?,`interestInfo`=?,`settingType`=?,`contentVersion`=?,`lastSaveDate`=?,`isSub`=? WHERE `keyString`=?";
  }
}
