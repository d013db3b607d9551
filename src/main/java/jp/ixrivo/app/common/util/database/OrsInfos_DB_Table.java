/*
 * Maps OrsInfos_DB objects to and from the OrsInfos_DB SQLite table for DBFlow. Static Property
 * constants name the eleven columns for query building. The bind methods copy model fields into
 * ContentValues or prepared statements, whose placeholder order must match the SQL strings at the
 * end of the class. loadFromCursor copies a result row back into a model. Both Date columns go
 * through a DateConverter taken from the DatabaseHolder at construction. The no column is an
 * auto-increment key that AutoIncrementModelSaver writes back after an insert.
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
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.Date;

/**
 * This is generated code. Please do not modify.
 */
public final class OrsInfos_DB_Table extends ModelAdapter<OrsInfos_DB> {
  public static final Property<Long> no = new Property<Long>(OrsInfos_DB.class, "no");

  public static final Property<Integer> cdnIndex = new Property<Integer>(OrsInfos_DB.class, "cdnIndex");

  public static final Property<String> cdnDomain = new Property<String>(OrsInfos_DB.class, "cdnDomain");

  /**
   * The Date is stored as the converter's Long. The converter is an instance field of the adapter,
   * so this static property reaches it through FlowManager's registered adapter.
   */
  public static final TypeConvertedProperty<Long, Date> startDate = new TypeConvertedProperty<Long, Date>(OrsInfos_DB.class, "startDate", true,
      new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter getTypeConverter(Class<?> modelClass) {
          // The cast holds only when modelClass resolves to this adapter, as it does for
          // OrsInfos_DB.
          OrsInfos_DB_Table adapter = (OrsInfos_DB_Table)
              FlowManager.getInstanceAdapter(modelClass);
          return adapter.global_typeConverterDateConverter;
        }
      });

  public static final TypeConvertedProperty<Long, Date> endDate = new TypeConvertedProperty<Long, Date>(OrsInfos_DB.class, "endDate", true,
      new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter getTypeConverter(Class<?> modelClass) {
          OrsInfos_DB_Table adapter = (OrsInfos_DB_Table)
              FlowManager.getInstanceAdapter(modelClass);
          return adapter.global_typeConverterDateConverter;
        }
      });

  public static final Property<Integer> startNwType = new Property<Integer>(OrsInfos_DB.class, "startNwType");

  public static final Property<Integer> endNwType = new Property<Integer>(OrsInfos_DB.class, "endNwType");

  public static final Property<Long> trBytes = new Property<Long>(OrsInfos_DB.class, "trBytes");

  public static final Property<Long> trTime = new Property<Long>(OrsInfos_DB.class, "trTime");

  public static final Property<Double> trSpeed = new Property<Double>(OrsInfos_DB.class, "trSpeed");

  public static final Property<String> ipAddress = new Property<String>(OrsInfos_DB.class, "ipAddress");

  /**
   * Same order as the column lists in getCreationQuery and getCompiledStatementQuery.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{no,cdnIndex,cdnDomain,startDate,endDate,startNwType,endNwType,trBytes,trTime,trSpeed,ipAddress};

  private final DateConverter global_typeConverterDateConverter;

  public OrsInfos_DB_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    // The holder's converter for Date is cast to DateConverter; every date bind, the cursor load
    // and both date properties depend on it.
    global_typeConverterDateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<OrsInfos_DB> getModelClass() {
    return OrsInfos_DB.class;
  }

  @Override
  public final OrsInfos_DB newInstance() {
    return new OrsInfos_DB();
  }

  @Override
  public final Property getProperty(String columnName) {
    // quoteIfNeeded adds backticks to a bare name, so both no and `no` reach the same case.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`no`":
        return no;
      case "`cdnIndex`":
        return cdnIndex;
      case "`cdnDomain`":
        return cdnDomain;
      case "`startDate`":
        return startDate;
      case "`endDate`":
        return endDate;
      case "`startNwType`":
        return startNwType;
      case "`endNwType`":
        return endNwType;
      case "`trBytes`":
        return trBytes;
      case "`trTime`":
        return trTime;
      case "`trSpeed`":
        return trSpeed;
      case "`ipAddress`":
        return ipAddress;
      default:
        // Any name that is not one of the eleven columns, such as a column of another table, ends
        // here.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final void updateAutoIncrement(OrsInfos_DB model, Number id) {
    // Receives the row id that SQLite assigned and copies it into the model's key.
    model.no = id.longValue();
  }

  @Override
  public final Number getAutoIncrementingId(OrsInfos_DB model) {
    // Returns 0 for a model that was never inserted; exists() relies on this.
    return model.no;
  }

  @Override
  public final ModelSaver<OrsInfos_DB> createSingleModelSaver() {
    // This saver reads the new row id after an insert and stores it through updateAutoIncrement.
    return new AutoIncrementModelSaver<OrsInfos_DB>();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  /**
   * Leaves out no so that SQLite assigns the key on insert.
   */
  @Override
  public final void bindToInsertValues(ContentValues values, OrsInfos_DB model) {
    values.put("`cdnIndex`", model.cdnIndex);
    values.put("`cdnDomain`", model.cdnDomain);
    // A null Date is stored as SQL NULL and is never passed to the converter.
    values.put("`startDate`", model.startDate != null ? global_typeConverterDateConverter.getDBValue(model.startDate) : null);
    values.put("`endDate`", model.endDate != null ? global_typeConverterDateConverter.getDBValue(model.endDate) : null);
    values.put("`startNwType`", model.startNwType);
    values.put("`endNwType`", model.endNwType);
    values.put("`trBytes`", model.trBytes);
    values.put("`trTime`", model.trTime);
    values.put("`trSpeed`", model.trSpeed);
    values.put("`ipAddress`", model.ipAddress);
  }

  @Override
  public final void bindToContentValues(ContentValues values, OrsInfos_DB model) {
    // Full column set including the key, for writes where the row id is already known.
    values.put("`no`", model.no);
    bindToInsertValues(values, model);
  }

  /**
   * start shifts every placeholder: with start 0 the ten values fill ?1..?10 of
   * getInsertStatementQuery, and with start 1 they fill ?2..?11.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement sqLiteStatement, OrsInfos_DB model,
      int start) {
    sqLiteStatement.bindLong(1 + start, model.cdnIndex);
    sqLiteStatement.bindStringOrNull(2 + start, model.cdnDomain);
    // A null Date binds NULL, as in bindToInsertValues.
    sqLiteStatement.bindNumberOrNull(3 + start, model.startDate != null ? global_typeConverterDateConverter.getDBValue(model.startDate) : null);
    sqLiteStatement.bindNumberOrNull(4 + start, model.endDate != null ? global_typeConverterDateConverter.getDBValue(model.endDate) : null);
    // Network types are bound as the int codes set by the OrsInfos constructor.
    sqLiteStatement.bindLong(5 + start, model.startNwType);
    sqLiteStatement.bindLong(6 + start, model.endNwType);
    sqLiteStatement.bindLong(7 + start, model.trBytes);
    sqLiteStatement.bindLong(8 + start, model.trTime);
    sqLiteStatement.bindDouble(9 + start, model.trSpeed);
    sqLiteStatement.bindStringOrNull(10 + start, model.ipAddress);
  }

  @Override
  public final void bindToStatement(DatabaseStatement sqLiteStatement, OrsInfos_DB model) {
    // The key goes to ?1, and start 1 then moves the other ten values to ?2..?11, matching the
    // eleven placeholders of getCompiledStatementQuery.
    sqLiteStatement.bindLong(1, model.no);
    bindToInsertStatement(sqLiteStatement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement sqLiteStatement, OrsInfos_DB model) {
    // ?1..?11 fill the SET list in column order, and ?12 is the WHERE key, so no is bound twice.
    sqLiteStatement.bindLong(1, model.no);
    sqLiteStatement.bindLong(2, model.cdnIndex);
    sqLiteStatement.bindStringOrNull(3, model.cdnDomain);
    sqLiteStatement.bindNumberOrNull(4, model.startDate != null ? global_typeConverterDateConverter.getDBValue(model.startDate) : null);
    sqLiteStatement.bindNumberOrNull(5, model.endDate != null ? global_typeConverterDateConverter.getDBValue(model.endDate) : null);
    sqLiteStatement.bindLong(6, model.startNwType);
    sqLiteStatement.bindLong(7, model.endNwType);
    sqLiteStatement.bindLong(8, model.trBytes);
    sqLiteStatement.bindLong(9, model.trTime);
    sqLiteStatement.bindDouble(10, model.trSpeed);
    sqLiteStatement.bindStringOrNull(11, model.ipAddress);
    sqLiteStatement.bindLong(12, model.no);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement sqLiteStatement, OrsInfos_DB model) {
    // The only placeholder in getDeleteStatementQuery.
    sqLiteStatement.bindLong(1, model.no);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, OrsInfos_DB model) {
    // Values are read by column name, so a column missing from the cursor leaves the default
    // instead of failing.
    model.no = cursor.getLongOrDefault("no");
    model.cdnIndex = cursor.getIntOrDefault("cdnIndex", (int) 0);
    model.cdnDomain = cursor.getStringOrDefault("cdnDomain");
    int index_startDate = cursor.getColumnIndex("startDate");
    // getColumnIndex returns -1 when the cursor lacks the column; an absent column and a NULL
    // value both go to getModelValue(null).
    if(index_startDate != -1 && !cursor.isNull(index_startDate)) {
      model.startDate = global_typeConverterDateConverter.getModelValue(cursor.getLong(index_startDate));
    } else {
      model.startDate = global_typeConverterDateConverter.getModelValue(null);
    }
    int index_endDate = cursor.getColumnIndex("endDate");
    if(index_endDate != -1 && !cursor.isNull(index_endDate)) {
      model.endDate = global_typeConverterDateConverter.getModelValue(cursor.getLong(index_endDate));
    } else {
      model.endDate = global_typeConverterDateConverter.getModelValue(null);
    }
    // A missing or NULL integer falls back to 0.
    model.startNwType = cursor.getIntOrDefault("startNwType", (int) 0);
    model.endNwType = cursor.getIntOrDefault("endNwType", (int) 0);
    model.trBytes = cursor.getLongOrDefault("trBytes", (long) 0);
    model.trTime = cursor.getLongOrDefault("trTime", (long) 0);
    // A missing or NULL speed falls back to 0.0.
    model.trSpeed = cursor.getDoubleOrDefault("trSpeed", (double) 0);
    model.ipAddress = cursor.getStringOrDefault("ipAddress");
  }

  @Override
  public final boolean exists(OrsInfos_DB model, DatabaseWrapper wrapper) {
    // A key of 0 or below skips the query, because SQLite AUTOINCREMENT keys of stored rows start
    // at 1; otherwise this checks whether a row with this key exists.
    return model.no > 0 && SQLite.selectCountOf()
    .from(OrsInfos_DB.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(OrsInfos_DB model) {
    OperatorGroup clause = OperatorGroup.clause();
    // Rows are identified by no alone.
    clause.and(no.eq(model.no));
    return clause;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "no";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Includes no, for statements that write an explicit key; bindToStatement fills its eleven
    // placeholders.
    return "INSERT INTO `OrsInfos_DB`(`no`,`cdnIndex`,`cdnDomain`,`startDate`,`endDate`,`startNwType`,`endNwType`,`trBytes`,`trTime`,`trSpeed`,`ipAddress`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // Dates are INTEGER columns that hold the converter's Long. AUTOINCREMENT keeps SQLite from
    // reusing keys of deleted rows, which keeps no increasing for the trimming trigger in
    // OrsInfos.
    return "CREATE TABLE IF NOT EXISTS `OrsInfos_DB`(`no` INTEGER PRIMARY KEY AUTOINCREMENT, `cdnIndex` INTEGER, `cdnDomain` TEXT, `startDate` INTEGER, `endDate` INTEGER, `startNwType` INTEGER, `endNwType` INTEGER, `trBytes` INTEGER, `trTime` INTEGER, `trSpeed` REAL, `ipAddress` TEXT)";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `OrsInfos_DB` WHERE `no`=?";
  }

  @Override
  public final String getInsertStatementQuery() {
    // Leaves out no, so SQLite picks the key; bindToInsertStatement fills its ten placeholders.
    return "INSERT INTO `OrsInfos_DB`(`cdnIndex`,`cdnDomain`,`startDate`,`endDate`,`startNwType`,`endNwType`,`trBytes`,`trTime`,`trSpeed`,`ipAddress`) VALUES (?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getTableName() {
    // The backticks are part of the returned name; OrsInfos.getCreateTriggerString strips them
    // before comparing.
    return "`OrsInfos_DB`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // The SET list also rewrites no, with the same value that the WHERE clause matches.
    return "UPDATE `OrsInfos_DB` SET `no`=?,`cdnIndex`=?,`cdnDomain`=?,`startDate`=?,`endDate`=?,`startNwType`=?,`endNwType`=?,`trBytes`=?,`trTime`=?,`trSpeed`=?,`ipAddress`=? WHERE `no`=?";
  }
}
