/*
 * Maps the CachesV3 model to the `CachesV3` SQLite table for DBFlow. It defines one property per
 * column, holds the SQL for creating, inserting, updating and deleting rows, binds model fields
 * into those statements and reads them back from a cursor. Rows are keyed by the combination of
 * productId, contentType and segmentNo. A null segmentNo is written as "000" and read back as
 * "000", so that key column is filled by these writes. Date fields pass through the holder's
 * DateConverter and are stored as INTEGER values. Bind positions in each bind method must line up
 * one to one with the placeholders of the matching query string.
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

/**
 * DBFlow calls these overrides itself. ALL_COLUMN_PROPERTIES, the creation query, the insert and
 * update queries and the bind methods all use the same 24-column sequence, so adding or moving a
 * column means changing every one of them together.
 */
public final class CachesV3_Table extends ModelAdapter<CachesV3> {

  /**
   * Holds the <code>{@link TypeConverter}</code> for the date columns of this table.
   * <p>
   * Taken from the database holder on construction.
   */
  private final DateConverter dateConverter;

  /**
   * Creates an instance of <code>{@link ModelAdapter}</code>.
   *
   * @param databaseDefinition The database that this table is associated with.
   */
  public CachesV3_Table(DatabaseHolder holder,
      DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    // The converter the holder registered for Date is cast to DateConverter, so building this
    // adapter depends on that registration being a DateConverter. Any other converter type fails
    // this cast at construction.
    dateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
  }

  /**
   * Each static Property names one column of CachesV3 and is used to build typed query conditions,
   * as productId.eq(...) is in getPrimaryConditionClause.
   */
  public static final Property<String> productId = new Property<String>(CachesV3.class, "productId");

  public static final Property<Integer> lastPageOrder = new Property<Integer>(CachesV3.class, "lastPageOrder");

  /**
   * Date columns use TypeConvertedProperty so that conditions can take Date values. The getter
   * finds the converter lazily: it asks FlowManager for the registered CachesV3_Table instance and
   * reads that instance's dateConverter. The adapter therefore has to be registered before a
   * condition on this column is converted. The other five date properties below use the same
   * getter.
   */
  public static final TypeConvertedProperty<Long, Date> lastAccessDate = new TypeConvertedProperty<Long, Date>(CachesV3.class, "lastAccessDate",true,
      new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
      CachesV3_Table adapter = (CachesV3_Table)
          FlowManager.getInstanceAdapter(modelClass);
      return adapter.dateConverter;
      }
  });

  public static final TypeConvertedProperty<Long, Date> expireDate = new TypeConvertedProperty<Long, Date>(CachesV3.class, "expireDate",true,
      new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
      CachesV3_Table adapter = (CachesV3_Table)
          FlowManager.getInstanceAdapter(modelClass);
      return adapter.dateConverter;
      }
  });

  public static final Property<Long> cacheSizePdf = new Property<Long>(CachesV3.class, "cacheSizePdf");

  public static final Property<Long> cacheSizeJpeg = new Property<Long>(CachesV3.class, "cacheSizeJpeg");

  public static final Property<Integer> dlStatusPdf = new Property<Integer>(CachesV3.class, "dlStatusPdf");

  public static final Property<Integer> dlStatusJpeg = new Property<Integer>(CachesV3.class, "dlStatusJpeg");

  public static final Property<Integer> totalPage = new Property<Integer>(CachesV3.class, "totalPage");

  public static final Property<Integer> dlPagePdf = new Property<Integer>(CachesV3.class, "dlPagePdf");

  public static final Property<Integer> dlPageJpeg = new Property<Integer>(CachesV3.class, "dlPageJpeg");

  public static final TypeConvertedProperty<Long, Date> lastSaveDatePdf = new TypeConvertedProperty<Long, Date>(CachesV3.class, "lastSaveDatePdf",true,
      new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
      CachesV3_Table adapter = (CachesV3_Table)
          FlowManager.getInstanceAdapter(modelClass);
      return adapter.dateConverter;
      }
  });

  public static final TypeConvertedProperty<Long, Date> lastSaveDateJpeg = new TypeConvertedProperty<Long, Date>(CachesV3.class, "lastSaveDateJpeg",true,
      new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
      CachesV3_Table adapter = (CachesV3_Table)
          FlowManager.getInstanceAdapter(modelClass);
      return adapter.dateConverter;
      }
  });

  public static final Property<String> contentVersion = new Property<String>(CachesV3.class, "contentVersion");

  public static final TypeConvertedProperty<Long, Date> startTime = new TypeConvertedProperty<Long, Date>(CachesV3.class, "startTime",true,
      new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
      CachesV3_Table adapter = (CachesV3_Table)
          FlowManager.getInstanceAdapter(modelClass);
      return adapter.dateConverter;
      }
  });

  public static final TypeConvertedProperty<Long, Date> stopTime = new TypeConvertedProperty<Long, Date>(CachesV3.class, "stopTime",true,
      new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
      CachesV3_Table adapter = (CachesV3_Table)
          FlowManager.getInstanceAdapter(modelClass);
      return adapter.dateConverter;
      }
  });

  public static final Property<String> name = new Property<String>(CachesV3.class, "name");

  /**
   * isSub is declared as a String property and a TEXT column, so it is stored and compared as
   * text.
   */
  public static final Property<String> isSub = new Property<String>(CachesV3.class, "isSub");

  public static final Property<Long> cacheSizeCommon = new Property<Long>(CachesV3.class, "cacheSizeCommon");

  public static final Property<Long> cacheSizeSimage = new Property<Long>(CachesV3.class, "cacheSizeSimage");

  public static final Property<Long> cacheSizeOthers = new Property<Long>(CachesV3.class, "cacheSizeOthers");

  public static final Property<Integer> contentType = new Property<Integer>(CachesV3.class, "contentType");

  /**
   * segmentNo is the third part of the composite key. The write paths below substitute "000" when
   * the model holds null.
   */
  public static final Property<String> segmentNo = new Property<String>(CachesV3.class, "segmentNo");

  public static final Property<Integer> storageType = new Property<Integer>(CachesV3.class, "storageType");

  /**
   * Holds all of the column properties of this table, in column order.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[] {productId,lastPageOrder,lastAccessDate,expireDate,cacheSizePdf,cacheSizeJpeg,dlStatusPdf,dlStatusJpeg,totalPage,dlPagePdf,dlPageJpeg,lastSaveDatePdf,lastSaveDateJpeg,contentVersion,startTime,stopTime,name,isSub,cacheSizeCommon,cacheSizeSimage,cacheSizeOthers,contentType,segmentNo,storageType};

  @Override
  public final Class<CachesV3> getModelClass() {
    return CachesV3.class;
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  /**
   * The name comes back already wrapped in backticks, the same form used by every query string in
   * this adapter.
   */
  @Override
  public final String getTableName() {
    return "`CachesV3`";
  }

  @Override
  public final CachesV3 newInstance() {
    return new CachesV3();
  }

  /**
   * Column names may arrive with or without backticks. quoteIfNeeded brings them to the quoted
   * form, so both "name" and "`name`" reach the "`name`" case and return the name property.
   */
  @Override
  public final Property getProperty(String columnName) {
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`productId`": {
        return productId;
      }
      case "`lastPageOrder`": {
        return lastPageOrder;
      }
      case "`lastAccessDate`": {
        return lastAccessDate;
      }
      case "`expireDate`": {
        return expireDate;
      }
      case "`cacheSizePdf`": {
        return cacheSizePdf;
      }
      case "`cacheSizeJpeg`": {
        return cacheSizeJpeg;
      }
      case "`dlStatusPdf`": {
        return dlStatusPdf;
      }
      case "`dlStatusJpeg`": {
        return dlStatusJpeg;
      }
      case "`totalPage`": {
        return totalPage;
      }
      case "`dlPagePdf`": {
        return dlPagePdf;
      }
      case "`dlPageJpeg`": {
        return dlPageJpeg;
      }
      case "`lastSaveDatePdf`": {
        return lastSaveDatePdf;
      }
      case "`lastSaveDateJpeg`": {
        return lastSaveDateJpeg;
      }
      case "`contentVersion`": {
        return contentVersion;
      }
      case "`startTime`": {
        return startTime;
      }
      case "`stopTime`": {
        return stopTime;
      }
      case "`name`": {
        return name;
      }
      case "`isSub`": {
        return isSub;
      }
      case "`cacheSizeCommon`": {
        return cacheSizeCommon;
      }
      case "`cacheSizeSimage`": {
        return cacheSizeSimage;
      }
      case "`cacheSizeOthers`": {
        return cacheSizeOthers;
      }
      case "`contentType`": {
        return contentType;
      }
      case "`segmentNo`": {
        return segmentNo;
      }
      case "`storageType`": {
        return storageType;
      }
      // Any name that is not one of the 24 columns, such as a column of another table, ends here
      // with an IllegalArgumentException rather than a null result.
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  /**
   * Fills ContentValues under the quoted column names. Dates become their converted database
   * value, or null when absent. segmentNo falls back to "000", the same value the statement
   * binders write.
   */
  @Override
  public final void bindToInsertValues(ContentValues values, CachesV3 model) {
    values.put("`productId`", model.productId);
    values.put("`lastPageOrder`", model.lastPageOrder);
    values.put("`lastAccessDate`", model.lastAccessDate != null ? dateConverter.getDBValue(model.lastAccessDate) : null);
    values.put("`expireDate`", model.expireDate != null ? dateConverter.getDBValue(model.expireDate) : null);
    values.put("`cacheSizePdf`", model.cacheSizePdf);
    values.put("`cacheSizeJpeg`", model.cacheSizeJpeg);
    values.put("`dlStatusPdf`", model.dlStatusPdf);
    values.put("`dlStatusJpeg`", model.dlStatusJpeg);
    values.put("`totalPage`", model.totalPage);
    values.put("`dlPagePdf`", model.dlPagePdf);
    values.put("`dlPageJpeg`", model.dlPageJpeg);
    values.put("`lastSaveDatePdf`", model.lastSaveDatePdf != null ? dateConverter.getDBValue(model.lastSaveDatePdf) : null);
    values.put("`lastSaveDateJpeg`", model.lastSaveDateJpeg != null ? dateConverter.getDBValue(model.lastSaveDateJpeg) : null);
    values.put("`contentVersion`", model.contentVersion);
    values.put("`startTime`", model.startTime != null ? dateConverter.getDBValue(model.startTime) : null);
    values.put("`stopTime`", model.stopTime != null ? dateConverter.getDBValue(model.stopTime) : null);
    values.put("`name`", model.name);
    values.put("`isSub`", model.isSub);
    values.put("`cacheSizeCommon`", model.cacheSizeCommon);
    values.put("`cacheSizeSimage`", model.cacheSizeSimage);
    values.put("`cacheSizeOthers`", model.cacheSizeOthers);
    values.put("`contentType`", model.contentType);
    values.put("`segmentNo`", model.segmentNo != null ? model.segmentNo : "000");
    values.put("`storageType`", model.storageType);
  }

  /**
   * Binds the 24 placeholders of getCompiledStatementQuery, offset by start. With start 0,
   * productId goes to position 1 and storageType to 24. With start 1, they go to 2 and 25.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, CachesV3 model,
      int start) {
    statement.bindStringOrNull(1 + start, model.productId);
    statement.bindLong(2 + start, model.lastPageOrder);
    // A null date is bound as SQL NULL through bindNumberOrNull, and the converter is not called.
    // So a null lastAccessDate at start 0 leaves position 3 NULL.
    statement.bindNumberOrNull(3 + start, model.lastAccessDate != null ? dateConverter.getDBValue(model.lastAccessDate) : null);
    statement.bindNumberOrNull(4 + start, model.expireDate != null ? dateConverter.getDBValue(model.expireDate) : null);
    statement.bindLong(5 + start, model.cacheSizePdf);
    statement.bindLong(6 + start, model.cacheSizeJpeg);
    statement.bindLong(7 + start, model.dlStatusPdf);
    statement.bindLong(8 + start, model.dlStatusJpeg);
    statement.bindLong(9 + start, model.totalPage);
    statement.bindLong(10 + start, model.dlPagePdf);
    statement.bindLong(11 + start, model.dlPageJpeg);
    statement.bindNumberOrNull(12 + start, model.lastSaveDatePdf != null ? dateConverter.getDBValue(model.lastSaveDatePdf) : null);
    statement.bindNumberOrNull(13 + start, model.lastSaveDateJpeg != null ? dateConverter.getDBValue(model.lastSaveDateJpeg) : null);
    statement.bindStringOrNull(14 + start, model.contentVersion);
    statement.bindNumberOrNull(15 + start, model.startTime != null ? dateConverter.getDBValue(model.startTime) : null);
    statement.bindNumberOrNull(16 + start, model.stopTime != null ? dateConverter.getDBValue(model.stopTime) : null);
    statement.bindStringOrNull(17 + start, model.name);
    statement.bindStringOrNull(18 + start, model.isSub);
    statement.bindLong(19 + start, model.cacheSizeCommon);
    statement.bindLong(20 + start, model.cacheSizeSimage);
    statement.bindLong(21 + start, model.cacheSizeOthers);
    statement.bindLong(22 + start, model.contentType);
    // A null segmentNo is written as "000", never as NULL. This keeps the key column filled and
    // matches the default applied in loadFromCursor.
    if (model.segmentNo != null) {
      statement.bindString(23 + start, model.segmentNo);
    } else {
      statement.bindString(23 + start, "000");
    }
    statement.bindLong(24 + start, model.storageType);
  }

  /**
   * Positions 1 to 24 fill the SET list of getUpdateStatementQuery in column order. Positions 25
   * to 27 fill its WHERE clause from the same model's key fields.
   */
  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, CachesV3 model) {
    statement.bindStringOrNull(1, model.productId);
    statement.bindLong(2, model.lastPageOrder);
    statement.bindNumberOrNull(3, model.lastAccessDate != null ? dateConverter.getDBValue(model.lastAccessDate) : null);
    statement.bindNumberOrNull(4, model.expireDate != null ? dateConverter.getDBValue(model.expireDate) : null);
    statement.bindLong(5, model.cacheSizePdf);
    statement.bindLong(6, model.cacheSizeJpeg);
    statement.bindLong(7, model.dlStatusPdf);
    statement.bindLong(8, model.dlStatusJpeg);
    statement.bindLong(9, model.totalPage);
    statement.bindLong(10, model.dlPagePdf);
    statement.bindLong(11, model.dlPageJpeg);
    statement.bindNumberOrNull(12, model.lastSaveDatePdf != null ? dateConverter.getDBValue(model.lastSaveDatePdf) : null);
    statement.bindNumberOrNull(13, model.lastSaveDateJpeg != null ? dateConverter.getDBValue(model.lastSaveDateJpeg) : null);
    statement.bindStringOrNull(14, model.contentVersion);
    statement.bindNumberOrNull(15, model.startTime != null ? dateConverter.getDBValue(model.startTime) : null);
    statement.bindNumberOrNull(16, model.stopTime != null ? dateConverter.getDBValue(model.stopTime) : null);
    statement.bindStringOrNull(17, model.name);
    statement.bindStringOrNull(18, model.isSub);
    statement.bindLong(19, model.cacheSizeCommon);
    statement.bindLong(20, model.cacheSizeSimage);
    statement.bindLong(21, model.cacheSizeOthers);
    statement.bindLong(22, model.contentType);
    if (model.segmentNo != null) {
      statement.bindString(23, model.segmentNo);
    } else {
      statement.bindString(23, "000");
    }
    statement.bindLong(24, model.storageType);
    // The WHERE key comes from the model's current values. A model with productId "p1",
    // contentType 2 and a null segmentNo binds "p1", 2 and "000" here. SET writes those same
    // values into the key columns, so a matched row keeps its key.
    statement.bindStringOrNull(25, model.productId);
    statement.bindLong(26, model.contentType);
    if (model.segmentNo != null) {
      statement.bindString(27, model.segmentNo);
    } else {
      statement.bindString(27, "000");
    }
  }

  /**
   * Binds the three placeholders of getDeleteStatementQuery in the order productId, contentType,
   * segmentNo. A null segmentNo again becomes "000", so it compares against the value the write
   * paths store.
   */
  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, CachesV3 model) {
    statement.bindStringOrNull(1, model.productId);
    statement.bindLong(2, model.contentType);
    if (model.segmentNo != null) {
      statement.bindString(3, model.segmentNo);
    } else {
      statement.bindString(3, "000");
    }
  }

  /**
   * Runs a count query limited by the primary-key clause on the given wrapper. It reports whether
   * that query found a matching row.
   */
  @Override
  public final boolean exists(CachesV3 model, DatabaseWrapper wrapper) {
    return SQLite.selectCountOf()
    .from(CachesV3.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  /**
   * Builds productId = ? AND contentType = ? AND segmentNo = ? from the model's fields. segmentNo
   * is taken as it stands, without the "000" fallback the bind methods apply.
   */
  @Override
  public final OperatorGroup getPrimaryConditionClause(CachesV3 model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(productId.eq(model.productId));
    clause.and(contentType.eq(model.contentType));
    clause.and(segmentNo.eq(model.segmentNo));
    return clause;
  }

  /**
   * Creates the table only when it is absent. Dates are INTEGER columns holding the converter's
   * values. The primary key spans productId, contentType and segmentNo, so two rows may share a
   * productId as long as contentType or segmentNo differs.
   */
  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `CachesV3`(`productId` TEXT, `lastPageOrder` INTEGER, `lastAccessDate` INTEGER, `expireDate` INTEGER, `cacheSizePdf` INTEGER, `cacheSizeJpeg` INTEGER, `dlStatusPdf` INTEGER, `dlStatusJpeg` INTEGER, `totalPage` INTEGER, `dlPagePdf` INTEGER, `dlPageJpeg` INTEGER, `lastSaveDatePdf` INTEGER, `lastSaveDateJpeg` INTEGER, `contentVersion` TEXT, `startTime` INTEGER, `stopTime` INTEGER, `name` TEXT, `isSub` TEXT, `cacheSizeCommon` INTEGER, `cacheSizeSimage` INTEGER, `cacheSizeOthers` INTEGER, `contentType` INTEGER, `segmentNo` TEXT, `storageType` INTEGER, PRIMARY KEY(`productId`, `contentType`, `segmentNo`))";
  }

  /**
   * bindToInsertStatement fills these 24 placeholders in the same column order; its start offset
   * shifts every position by the same amount.
   */
  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `CachesV3`(`productId`,`lastPageOrder`,`lastAccessDate`,`expireDate`,`cacheSizePdf`,`cacheSizeJpeg`,`dlStatusPdf`,`dlStatusJpeg`,`totalPage`,`dlPagePdf`,`dlPageJpeg`,`lastSaveDatePdf`,`lastSaveDateJpeg`,`contentVersion`,`startTime`,`stopTime`,`name`,`isSub`,`cacheSizeCommon`,`cacheSizeSimage`,`cacheSizeOthers`,`contentType`,`segmentNo`,`storageType`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  /**
   * The three key placeholders are filled by bindToDeleteStatement, so a single call removes at
   * most the one row with that composite key.
   */
  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `CachesV3` WHERE `productId`=? AND `contentType`=? AND `segmentNo`=?";
  }

  /**
   * The statement has 27 placeholders, all filled by bindToUpdateStatement: 24 for the new column
   * values and 3 for the key of the row to change.
   */
  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `CachesV3` SET `productId`=?,`lastPageOrder`=?,`lastAccessDate`=?,`expireDate`=?,`cacheSizePdf`=?,`cacheSizeJpeg`=?,`dlStatusPdf`=?,`dlStatusJpeg`=?,`totalPage`=?,`dlPagePdf`=?,`dlPageJpeg`=?,`lastSaveDatePdf`=?,`lastSaveDateJpeg`=?,`contentVersion`=?,`startTime`=?,`stopTime`=?,`name`=?,`isSub`=?,`cacheSizeCommon`=?,`cacheSizeSimage`=?,`cacheSizeOthers`=?,`contentType`=?,`segmentNo`=?,`storageType`=? WHERE `productId`=? AND `contentType`=? AND `segmentNo`=?";
  }

  /**
   * Reads every column by name rather than by fixed index, so a cursor whose projection lacks some
   * columns still loads. Where an explicit default is given, a missing column falls back to it, 0
   * for most numbers and "000" for segmentNo.
   */
  @Override
  public final void loadFromCursor(FlowCursor cursor, CachesV3 model) {
    model.productId = cursor.getStringOrDefault("productId");
    model.lastPageOrder = cursor.getIntOrDefault("lastPageOrder", 0);
    // getColumnIndex gives -1 when the column is not in the result, and a present column may still
    // hold NULL. Both cases take the else branch, so cursor.getLong is only called on a real
    // value.
    int index_lastAccessDate = cursor.getColumnIndex("lastAccessDate");
    if(index_lastAccessDate != -1 && !cursor.isNull(index_lastAccessDate)) {
      model.lastAccessDate = dateConverter.getModelValue(cursor.getLong(index_lastAccessDate));
    } else {
      // The converter receives null here, so the field gets whatever DateConverter maps null to
      // rather than any fixed date. The five date blocks below follow the same pattern.
      model.lastAccessDate = dateConverter.getModelValue((Long) null);
    }
    int index_expireDate = cursor.getColumnIndex("expireDate");
    if(index_expireDate != -1 && !cursor.isNull(index_expireDate)) {
      model.expireDate = dateConverter.getModelValue(cursor.getLong(index_expireDate));
    } else {
      model.expireDate = dateConverter.getModelValue((Long) null);
    }
    model.cacheSizePdf = cursor.getLongOrDefault("cacheSizePdf", 0L);
    model.cacheSizeJpeg = cursor.getLongOrDefault("cacheSizeJpeg", 0L);
    model.dlStatusPdf = cursor.getIntOrDefault("dlStatusPdf", 0);
    model.dlStatusJpeg = cursor.getIntOrDefault("dlStatusJpeg", 0);
    model.totalPage = cursor.getIntOrDefault("totalPage");
    model.dlPagePdf = cursor.getIntOrDefault("dlPagePdf", 0);
    model.dlPageJpeg = cursor.getIntOrDefault("dlPageJpeg", 0);
    int index_lastSaveDatePdf = cursor.getColumnIndex("lastSaveDatePdf");
    if(index_lastSaveDatePdf != -1 && !cursor.isNull(index_lastSaveDatePdf)) {
      model.lastSaveDatePdf = dateConverter.getModelValue(cursor.getLong(index_lastSaveDatePdf));
    } else {
      model.lastSaveDatePdf = dateConverter.getModelValue((Long) null);
    }
    int index_lastSaveDateJpeg = cursor.getColumnIndex("lastSaveDateJpeg");
    if(index_lastSaveDateJpeg != -1 && !cursor.isNull(index_lastSaveDateJpeg)) {
      model.lastSaveDateJpeg = dateConverter.getModelValue(cursor.getLong(index_lastSaveDateJpeg));
    } else {
      model.lastSaveDateJpeg = dateConverter.getModelValue((Long) null);
    }
    // contentVersion, name and isSub use the default-less string getter, unlike segmentNo below,
    // which supplies "000".
    model.contentVersion = cursor.getStringOrDefault("contentVersion");
    int index_startTime = cursor.getColumnIndex("startTime");
    if(index_startTime != -1 && !cursor.isNull(index_startTime)) {
      model.startTime = dateConverter.getModelValue(cursor.getLong(index_startTime));
    } else {
      model.startTime = dateConverter.getModelValue((Long) null);
    }
    int index_stopTime = cursor.getColumnIndex("stopTime");
    if(index_stopTime != -1 && !cursor.isNull(index_stopTime)) {
      model.stopTime = dateConverter.getModelValue(cursor.getLong(index_stopTime));
    } else {
      model.stopTime = dateConverter.getModelValue((Long) null);
    }
    model.name = cursor.getStringOrDefault("name");
    model.isSub = cursor.getStringOrDefault("isSub");
    // The three extra cache sizes default to 0L, so a row without them reads as zero bytes for
    // each, the same as the PDF and JPEG sizes.
    model.cacheSizeCommon = cursor.getLongOrDefault("cacheSizeCommon", 0L);
    model.cacheSizeSimage = cursor.getLongOrDefault("cacheSizeSimage", 0L);
    model.cacheSizeOthers = cursor.getLongOrDefault("cacheSizeOthers", 0L);
    model.contentType = cursor.getIntOrDefault("contentType", 0);
    // The "000" default mirrors the value written for a null segmentNo, so a row read back carries
    // the key it was stored under and can be found again by the delete and update statements.
    model.segmentNo = cursor.getStringOrDefault("segmentNo", "000");
    // storageType is read last and defaults to 0, like the other integer columns with an explicit
    // default.
    model.storageType = cursor.getIntOrDefault("storageType", 0);
  }
}
