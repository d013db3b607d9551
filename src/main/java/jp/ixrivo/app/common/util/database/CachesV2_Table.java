/*
 * Maps CachesV2 model objects to and from rows of the SQLite table `CachesV2` for the DBFlow
 * library, which gets this adapter through FlowManager and calls its bind, load and query methods.
 * Static Property objects name each of the 23 columns for typed queries. The SQL strings fix the
 * column order that every bind method must follow, position by position. All six Date columns pass
 * through one DateConverter, which the constructor takes from the DatabaseHolder and which the
 * bind, load and property code share. Rows are keyed by productId together with segmentNo, and a
 * null segmentNo is written and read back as "000".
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

public final class CachesV2_Table extends ModelAdapter<CachesV2> {

  /**
   * Column handles like this one build typed WHERE clauses; getPrimaryConditionClause uses this
   * one and segmentNo to address a single row.
   */
  public static final Property<String> productId = new Property<String>(CachesV2.class, "productId");

  public static final Property<Integer> lastPageOrder = new Property<Integer>(CachesV2.class, "lastPageOrder");

  /**
   * Date column stored as INTEGER. The getter looks up the converter through FlowManager when it
   * is called rather than reading a field directly, because these static fields are built before
   * any adapter instance exists and the converter lives on the instance. The same pattern repeats
   * for expireDate, lastSaveDatePdf, lastSaveDateJpeg, startTime and stopTime.
   */
  public static final TypeConvertedProperty<Long, Date> lastAccessDate = new TypeConvertedProperty<Long, Date>(CachesV2.class, "lastAccessDate", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
        // The cast assumes FlowManager returns this adapter class for the given model class; every
        // getter here hands back the same shared converter.
        CachesV2_Table adapter = (CachesV2_Table) FlowManager.getInstanceAdapter(modelClass);
        return adapter.global_typeConverterDateConverter;
      }
    });

  public static final TypeConvertedProperty<Long, Date> expireDate = new TypeConvertedProperty<Long, Date>(CachesV2.class, "expireDate", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
        CachesV2_Table adapter = (CachesV2_Table) FlowManager.getInstanceAdapter(modelClass);
        return adapter.global_typeConverterDateConverter;
      }
    });

  public static final Property<Long> cacheSizePdf = new Property<Long>(CachesV2.class, "cacheSizePdf");

  public static final Property<Long> cacheSizeJpeg = new Property<Long>(CachesV2.class, "cacheSizeJpeg");

  public static final Property<Integer> dlStatusPdf = new Property<Integer>(CachesV2.class, "dlStatusPdf");

  public static final Property<Integer> dlStatusJpeg = new Property<Integer>(CachesV2.class, "dlStatusJpeg");

  public static final Property<Integer> totalPage = new Property<Integer>(CachesV2.class, "totalPage");

  public static final Property<Integer> dlPagePdf = new Property<Integer>(CachesV2.class, "dlPagePdf");

  public static final Property<Integer> dlPageJpeg = new Property<Integer>(CachesV2.class, "dlPageJpeg");

  public static final TypeConvertedProperty<Long, Date> lastSaveDatePdf = new TypeConvertedProperty<Long, Date>(CachesV2.class, "lastSaveDatePdf", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
        CachesV2_Table adapter = (CachesV2_Table) FlowManager.getInstanceAdapter(modelClass);
        return adapter.global_typeConverterDateConverter;
      }
    });

  public static final TypeConvertedProperty<Long, Date> lastSaveDateJpeg = new TypeConvertedProperty<Long, Date>(CachesV2.class, "lastSaveDateJpeg", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
        CachesV2_Table adapter = (CachesV2_Table) FlowManager.getInstanceAdapter(modelClass);
        return adapter.global_typeConverterDateConverter;
      }
    });

  public static final Property<String> contentVersion = new Property<String>(CachesV2.class, "contentVersion");

  public static final TypeConvertedProperty<Long, Date> startTime = new TypeConvertedProperty<Long, Date>(CachesV2.class, "startTime", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
        CachesV2_Table adapter = (CachesV2_Table) FlowManager.getInstanceAdapter(modelClass);
        return adapter.global_typeConverterDateConverter;
      }
    });

  public static final TypeConvertedProperty<Long, Date> stopTime = new TypeConvertedProperty<Long, Date>(CachesV2.class, "stopTime", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
        CachesV2_Table adapter = (CachesV2_Table) FlowManager.getInstanceAdapter(modelClass);
        return adapter.global_typeConverterDateConverter;
      }
    });

  public static final Property<String> name = new Property<String>(CachesV2.class, "name");

  public static final Property<Long> cacheSizeCommon = new Property<Long>(CachesV2.class, "cacheSizeCommon");

  public static final Property<Long> cacheSizeSimage = new Property<Long>(CachesV2.class, "cacheSizeSimage");

  public static final Property<Long> cacheSizeOthers = new Property<Long>(CachesV2.class, "cacheSizeOthers");

  public static final Property<Integer> contentType = new Property<Integer>(CachesV2.class, "contentType");

  /**
   * Second half of the composite primary key; the bind methods substitute "000" when the model
   * holds null.
   */
  public static final Property<String> segmentNo = new Property<String>(CachesV2.class, "segmentNo");

  public static final Property<Integer> storageType = new Property<Integer>(CachesV2.class, "storageType");

  /**
   * Set once in the constructor and used for every Date conversion in this adapter: getDBValue
   * turns a Date into the Long stored in the column, and getModelValue turns it back.
   */
  private final DateConverter global_typeConverterDateConverter;

  /**
   * Listed in the same order as the columns of the CREATE and INSERT statements, so the positions
   * of these 23 entries line up with the bound parameters.
   */
  public final static IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{productId,lastPageOrder,lastAccessDate,expireDate,cacheSizePdf,cacheSizeJpeg,dlStatusPdf,dlStatusJpeg,totalPage,dlPagePdf,dlPageJpeg,lastSaveDatePdf,lastSaveDateJpeg,contentVersion,startTime,stopTime,name,cacheSizeCommon,cacheSizeSimage,cacheSizeOthers,contentType,segmentNo,storageType};

  /**
   * DBFlow builds this adapter when the database is set up. The holder supplies the converter
   * registered for Date, and the cast to DateConverter throws ClassCastException here if that
   * converter is of another type.
   */
  public CachesV2_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    global_typeConverterDateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<CachesV2> getModelClass() {
    return CachesV2.class;
  }

  @Override
  public final String getTableName() {
    // Returned with backticks so it can be spliced into SQL as is.
    return "`CachesV2`";
  }

  @Override
  public final String getCreationQuery() {
    // Dates are stored as INTEGER columns holding the converted Long values. PRIMARY
    // KEY(productId, segmentNo) lets two rows share a productId as long as their segmentNo
    // differs, and IF NOT EXISTS makes repeated creation calls harmless.
    return "CREATE TABLE IF NOT EXISTS `CachesV2`(`productId` TEXT, `lastPageOrder` INTEGER, `lastAccessDate` INTEGER, `expireDate` INTEGER, `cacheSizePdf` INTEGER, `cacheSizeJpeg` INTEGER, `dlStatusPdf` INTEGER, `dlStatusJpeg` INTEGER, `totalPage` INTEGER, `dlPagePdf` INTEGER, `dlPageJpeg` INTEGER, `lastSaveDatePdf` INTEGER, `lastSaveDateJpeg` INTEGER, `contentVersion` TEXT, `startTime` INTEGER, `stopTime` INTEGER, `name` TEXT, `cacheSizeCommon` INTEGER, `cacheSizeSimage` INTEGER, `cacheSizeOthers` INTEGER, `contentType` INTEGER, `segmentNo` TEXT, `storageType` INTEGER, PRIMARY KEY(`productId`, `segmentNo`))";
  }

  /**
   * Fills the 23 placeholders of getCompiledStatementQuery in column order, shifted by start so
   * the caller can place these values after others in a larger statement. With start 0, productId
   * lands at index 1, segmentNo at 22 and storageType at 23. Any change to the column order must
   * be made in this method, the SQL strings and the other bind methods together.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, CachesV2 model, int start) {
    statement.bindStringOrNull(1 + start, model.productId);
    statement.bindLong(2 + start, model.lastPageOrder);
    // A null Date binds SQL NULL; otherwise the converter's Long value is bound.
    statement.bindNumberOrNull(3 + start, model.lastAccessDate != null ? global_typeConverterDateConverter.getDBValue(model.lastAccessDate) : null);
    statement.bindNumberOrNull(4 + start, model.expireDate != null ? global_typeConverterDateConverter.getDBValue(model.expireDate) : null);
    statement.bindLong(5 + start, model.cacheSizePdf);
    statement.bindLong(6 + start, model.cacheSizeJpeg);
    statement.bindLong(7 + start, model.dlStatusPdf);
    statement.bindLong(8 + start, model.dlStatusJpeg);
    statement.bindLong(9 + start, model.totalPage);
    statement.bindLong(10 + start, model.dlPagePdf);
    statement.bindLong(11 + start, model.dlPageJpeg);
    statement.bindNumberOrNull(12 + start, model.lastSaveDatePdf != null ? global_typeConverterDateConverter.getDBValue(model.lastSaveDatePdf) : null);
    statement.bindNumberOrNull(13 + start, model.lastSaveDateJpeg != null ? global_typeConverterDateConverter.getDBValue(model.lastSaveDateJpeg) : null);
    statement.bindStringOrNull(14 + start, model.contentVersion);
    statement.bindNumberOrNull(15 + start, model.startTime != null ? global_typeConverterDateConverter.getDBValue(model.startTime) : null);
    statement.bindNumberOrNull(16 + start, model.stopTime != null ? global_typeConverterDateConverter.getDBValue(model.stopTime) : null);
    statement.bindStringOrNull(17 + start, model.name);
    statement.bindLong(18 + start, model.cacheSizeCommon);
    statement.bindLong(19 + start, model.cacheSizeSimage);
    statement.bindLong(20 + start, model.cacheSizeOthers);
    statement.bindLong(21 + start, model.contentType);
    // A null segmentNo is stored as "000" rather than NULL, so the key column is always filled.
    // Update and delete bind the same substitute so they reach the same row.
    if (model.segmentNo != null) {
      statement.bindString(22 + start, model.segmentNo);
    } else {
      statement.bindString(22 + start, "000");
    }
    statement.bindLong(23 + start, model.storageType);
  }

  /**
   * Binds the 23 SET values at indexes 1 to 23 in the same order as the insert, then the two key
   * values at 24 and 25 for the WHERE clause of getUpdateStatementQuery. The key comes from the
   * model's current fields, so changing productId or segmentNo makes the update target the row
   * matching the new values, not the old one.
   */
  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, CachesV2 model) {
    statement.bindStringOrNull(1, model.productId);
    statement.bindLong(2, model.lastPageOrder);
    statement.bindNumberOrNull(3, model.lastAccessDate != null ? global_typeConverterDateConverter.getDBValue(model.lastAccessDate) : null);
    statement.bindNumberOrNull(4, model.expireDate != null ? global_typeConverterDateConverter.getDBValue(model.expireDate) : null);
    statement.bindLong(5, model.cacheSizePdf);
    statement.bindLong(6, model.cacheSizeJpeg);
    statement.bindLong(7, model.dlStatusPdf);
    statement.bindLong(8, model.dlStatusJpeg);
    statement.bindLong(9, model.totalPage);
    statement.bindLong(10, model.dlPagePdf);
    statement.bindLong(11, model.dlPageJpeg);
    statement.bindNumberOrNull(12, model.lastSaveDatePdf != null ? global_typeConverterDateConverter.getDBValue(model.lastSaveDatePdf) : null);
    statement.bindNumberOrNull(13, model.lastSaveDateJpeg != null ? global_typeConverterDateConverter.getDBValue(model.lastSaveDateJpeg) : null);
    statement.bindStringOrNull(14, model.contentVersion);
    statement.bindNumberOrNull(15, model.startTime != null ? global_typeConverterDateConverter.getDBValue(model.startTime) : null);
    statement.bindNumberOrNull(16, model.stopTime != null ? global_typeConverterDateConverter.getDBValue(model.stopTime) : null);
    statement.bindStringOrNull(17, model.name);
    statement.bindLong(18, model.cacheSizeCommon);
    statement.bindLong(19, model.cacheSizeSimage);
    statement.bindLong(20, model.cacheSizeOthers);
    statement.bindLong(21, model.contentType);
    if (model.segmentNo != null) {
      statement.bindString(22, model.segmentNo);
    } else {
      statement.bindString(22, "000");
    }
    statement.bindLong(23, model.storageType);
    // Fills WHERE productId=? with the same value bound at index 1.
    statement.bindStringOrNull(24, model.productId);
    // Must mirror the "000" substitution at index 22; otherwise a model saved with a null
    // segmentNo would never match its own row.
    if (model.segmentNo != null) {
      statement.bindString(25, model.segmentNo);
    } else {
      statement.bindString(25, "000");
    }
  }

  /**
   * Binds only the two key columns for getDeleteStatementQuery, productId at 1 and segmentNo at 2.
   * It uses the same "000" default, so a row inserted with a null segmentNo can be deleted through
   * the same model.
   */
  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, CachesV2 model) {
    statement.bindStringOrNull(1, model.productId);
    if (model.segmentNo != null) {
      statement.bindString(2, model.segmentNo);
    } else {
      statement.bindString(2, "000");
    }
  }

  @Override
  public final String getCompiledStatementQuery() {
    // The parameter count and column order here define the indexes used by bindToInsertStatement.
    return "INSERT INTO `CachesV2`(`productId`,`lastPageOrder`,`lastAccessDate`,`expireDate`,`cacheSizePdf`,`cacheSizeJpeg`,`dlStatusPdf`,`dlStatusJpeg`,`totalPage`,`dlPagePdf`,`dlPageJpeg`,`lastSaveDatePdf`,`lastSaveDateJpeg`,`contentVersion`,`startTime`,`stopTime`,`name`,`cacheSizeCommon`,`cacheSizeSimage`,`cacheSizeOthers`,`contentType`,`segmentNo`,`storageType`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  /**
   * Reads by column name rather than position, so a cursor from a query that selects only some
   * columns still loads. Columns that are missing or NULL fall back to the given defaults, 0 for
   * the numeric ones.
   */
  @Override
  public final void loadFromCursor(FlowCursor cursor, CachesV2 model) {
    // getStringOrDefault without a default leaves the field null when the value is missing or
    // NULL.
    model.productId = cursor.getStringOrDefault("productId");
    model.lastPageOrder = cursor.getIntOrDefault("lastPageOrder", 0);
    // getColumnIndex returns -1 for a column absent from the cursor. That case and a NULL value
    // both go through getModelValue(null), so the field is overwritten with the converter's result
    // for null and never keeps a stale value from an earlier load.
    int index_lastAccessDate = cursor.getColumnIndex("lastAccessDate");
    if (index_lastAccessDate != -1 && !cursor.isNull(index_lastAccessDate)) {
      model.lastAccessDate = global_typeConverterDateConverter.getModelValue(cursor.getLong(index_lastAccessDate));
    } else {
      model.lastAccessDate = global_typeConverterDateConverter.getModelValue(null);
    }
    int index_expireDate = cursor.getColumnIndex("expireDate");
    if (index_expireDate != -1 && !cursor.isNull(index_expireDate)) {
      model.expireDate = global_typeConverterDateConverter.getModelValue(cursor.getLong(index_expireDate));
    } else {
      model.expireDate = global_typeConverterDateConverter.getModelValue(null);
    }
    model.cacheSizePdf = cursor.getLongOrDefault("cacheSizePdf", 0L);
    model.cacheSizeJpeg = cursor.getLongOrDefault("cacheSizeJpeg", 0L);
    model.dlStatusPdf = cursor.getIntOrDefault("dlStatusPdf", 0);
    model.dlStatusJpeg = cursor.getIntOrDefault("dlStatusJpeg", 0);
    model.totalPage = cursor.getIntOrDefault("totalPage");
    model.dlPagePdf = cursor.getIntOrDefault("dlPagePdf", 0);
    model.dlPageJpeg = cursor.getIntOrDefault("dlPageJpeg", 0);
    int index_lastSaveDatePdf = cursor.getColumnIndex("lastSaveDatePdf");
    if (index_lastSaveDatePdf != -1 && !cursor.isNull(index_lastSaveDatePdf)) {
      model.lastSaveDatePdf = global_typeConverterDateConverter.getModelValue(cursor.getLong(index_lastSaveDatePdf));
    } else {
      model.lastSaveDatePdf = global_typeConverterDateConverter.getModelValue(null);
    }
    int index_lastSaveDateJpeg = cursor.getColumnIndex("lastSaveDateJpeg");
    if (index_lastSaveDateJpeg != -1 && !cursor.isNull(index_lastSaveDateJpeg)) {
      model.lastSaveDateJpeg = global_typeConverterDateConverter.getModelValue(cursor.getLong(index_lastSaveDateJpeg));
    } else {
      model.lastSaveDateJpeg = global_typeConverterDateConverter.getModelValue(null);
    }
    model.contentVersion = cursor.getStringOrDefault("contentVersion");
    int index_startTime = cursor.getColumnIndex("startTime");
    if (index_startTime != -1 && !cursor.isNull(index_startTime)) {
      model.startTime = global_typeConverterDateConverter.getModelValue(cursor.getLong(index_startTime));
    } else {
      model.startTime = global_typeConverterDateConverter.getModelValue(null);
    }
    int index_stopTime = cursor.getColumnIndex("stopTime");
    if (index_stopTime != -1 && !cursor.isNull(index_stopTime)) {
      model.stopTime = global_typeConverterDateConverter.getModelValue(cursor.getLong(index_stopTime));
    } else {
      model.stopTime = global_typeConverterDateConverter.getModelValue(null);
    }
    model.name = cursor.getStringOrDefault("name");
    model.cacheSizeCommon = cursor.getLongOrDefault("cacheSizeCommon", 0L);
    model.cacheSizeSimage = cursor.getLongOrDefault("cacheSizeSimage", 0L);
    model.cacheSizeOthers = cursor.getLongOrDefault("cacheSizeOthers", 0L);
    model.contentType = cursor.getIntOrDefault("contentType", 0);
    // Defaults to "000", matching what the write paths store for a null segmentNo, so a loaded
    // model binds back to the same key.
    model.segmentNo = cursor.getStringOrDefault("segmentNo", "000");
    model.storageType = cursor.getIntOrDefault("storageType", 0);
  }

  /**
   * Runs a SELECT COUNT restricted to the model's primary key, so the result tells whether a row
   * with the same productId and segmentNo is stored.
   */
  @Override
  public final boolean exists(CachesV2 model, DatabaseWrapper wrapper) {
    return SQLite.selectCountOf()
    .from(CachesV2.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  /**
   * Builds productId = value AND segmentNo = value from the model's raw field values; exists uses
   * this clause to find the row.
   */
  @Override
  public final OperatorGroup getPrimaryConditionClause(CachesV2 model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(productId.eq(model.productId));
    clause.and(segmentNo.eq(model.segmentNo));
    return clause;
  }

  @Override
  public final String getDeleteStatementQuery() {
    // Key-only WHERE clause whose two parameters bindToDeleteStatement fills.
    return "DELETE FROM `CachesV2` WHERE `productId`=? AND `segmentNo`=?";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // 23 SET parameters followed by 2 WHERE parameters, 25 in all, matching the indexes in
    // bindToUpdateStatement.
    return "UPDATE `CachesV2` SET `productId`=?,`lastPageOrder`=?,`lastAccessDate`=?,`expireDate`=?,`cacheSizePdf`=?,`cacheSizeJpeg`=?,`dlStatusPdf`=?,`dlStatusJpeg`=?,`totalPage`=?,`dlPagePdf`=?,`dlPageJpeg`=?,`lastSaveDatePdf`=?,`lastSaveDateJpeg`=?,`contentVersion`=?,`startTime`=?,`stopTime`=?,`name`=?,`cacheSizeCommon`=?,`cacheSizeSimage`=?,`cacheSizeOthers`=?,`contentType`=?,`segmentNo`=?,`storageType`=? WHERE `productId`=? AND `segmentNo`=?";
  }

  /**
   * Returns an empty model for DBFlow to fill through loadFromCursor.
   */
  @Override
  public final CachesV2 newInstance() {
    return new CachesV2();
  }

  /**
   * ContentValues counterpart of bindToInsertStatement, with the same Date conversions and "000"
   * default. The keys carry backticks to match the quoted column names.
   */
  @Override
  public final void bindToInsertValues(ContentValues values, CachesV2 model) {
    values.put("`productId`", model.productId);
    values.put("`lastPageOrder`", model.lastPageOrder);
    values.put("`lastAccessDate`", model.lastAccessDate != null ? global_typeConverterDateConverter.getDBValue(model.lastAccessDate) : null);
    values.put("`expireDate`", model.expireDate != null ? global_typeConverterDateConverter.getDBValue(model.expireDate) : null);
    values.put("`cacheSizePdf`", model.cacheSizePdf);
    values.put("`cacheSizeJpeg`", model.cacheSizeJpeg);
    values.put("`dlStatusPdf`", model.dlStatusPdf);
    values.put("`dlStatusJpeg`", model.dlStatusJpeg);
    values.put("`totalPage`", model.totalPage);
    values.put("`dlPagePdf`", model.dlPagePdf);
    values.put("`dlPageJpeg`", model.dlPageJpeg);
    values.put("`lastSaveDatePdf`", model.lastSaveDatePdf != null ? global_typeConverterDateConverter.getDBValue(model.lastSaveDatePdf) : null);
    values.put("`lastSaveDateJpeg`", model.lastSaveDateJpeg != null ? global_typeConverterDateConverter.getDBValue(model.lastSaveDateJpeg) : null);
    values.put("`contentVersion`", model.contentVersion);
    values.put("`startTime`", model.startTime != null ? global_typeConverterDateConverter.getDBValue(model.startTime) : null);
    values.put("`stopTime`", model.stopTime != null ? global_typeConverterDateConverter.getDBValue(model.stopTime) : null);
    values.put("`name`", model.name);
    values.put("`cacheSizeCommon`", model.cacheSizeCommon);
    values.put("`cacheSizeSimage`", model.cacheSizeSimage);
    values.put("`cacheSizeOthers`", model.cacheSizeOthers);
    values.put("`contentType`", model.contentType);
    if (model.segmentNo != null) {
      values.put("`segmentNo`", model.segmentNo);
    } else {
      values.put("`segmentNo`", "000");
    }
    values.put("`storageType`", model.storageType);
  }

  /**
   * Maps a column name to its Property. quoteIfNeeded wraps a plain name in backticks, so both
   * "name" and "`name`" reach the "`name`" case. The switch on the string is case-sensitive, and
   * any unknown name throws IllegalArgumentException.
   */
  @Override
  public final Property getProperty(String name) {
    final String quoted = QueryBuilder.quoteIfNeeded(name);
    switch (quoted) {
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
        // Qualified with the class name because the parameter, also called name, would otherwise
        // shadow the static field.
        return CachesV2_Table.name;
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
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  /**
   * Returns the shared static array itself rather than a copy, so a change made by any caller is
   * seen by every later call.
   */
  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }
}
