/*
 * Maps ClippingsV2 fields to the SQLite table ClippingsV2, keyed by the single text column no. The
 * static Property constants name each column for query building, and getProperty maps a column
 * name back to one of them. Writes go through bindToInsertValues, bindToInsertStatement or
 * bindToUpdateStatement, and reads go through loadFromCursor. All of them share one DateConverter
 * for saveDate and the default "000" for segmentNo. The bind indices must stay in step with the
 * column order of the SQL strings at the bottom.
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

public final class ClippingsV2_Table extends ModelAdapter<ClippingsV2> {
  /**
   * Primary Key
   */
  public static final Property<String> no = new Property<String>(ClippingsV2.class, "no");

  /**
   * Each Property names its column exactly as getCreationQuery spells it, and query builders
   * reference the column through this constant.
   */
  public static final Property<String> accountId = new Property<String>(ClippingsV2.class, "accountId");

  public static final Property<String> clippingId = new Property<String>(ClippingsV2.class, "clippingId");

  /**
   * saveDate is stored as a number but exposed as a Date, so its property needs a converter to
   * turn query values into column values.
   */
  public static final TypeConvertedProperty<Long, Date> saveDate = new TypeConvertedProperty<Long, Date>(ClippingsV2.class, "saveDate", true, 
      new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter getTypeConverter(Class<?> modelClass) {
          // The converter is fetched through the registered adapter instance rather than held
          // statically. This only works once FlowManager has an adapter for ClippingsV2, and the
          // cast assumes that adapter is this class.
          ClippingsV2_Table adapter = (ClippingsV2_Table) FlowManager.getInstanceAdapter(modelClass);
          return adapter.global_typeConverterDateConverter;
        }
      });

  public static final Property<Integer> pageOrder = new Property<Integer>(ClippingsV2.class, "pageOrder");

  public static final Property<Long> totalPage = new Property<Long>(ClippingsV2.class, "totalPage");

  public static final Property<Long> actualSizeW = new Property<Long>(ClippingsV2.class, "actualSizeW");

  public static final Property<Long> actualSizeH = new Property<Long>(ClippingsV2.class, "actualSizeH");

  public static final Property<String> productSegmentId = new Property<String>(ClippingsV2.class, "productSegmentId");

  public static final Property<String> productId = new Property<String>(ClippingsV2.class, "productId");

  public static final Property<String> desc1 = new Property<String>(ClippingsV2.class, "desc1");

  public static final Property<String> desc2 = new Property<String>(ClippingsV2.class, "desc2");

  public static final Property<String> revision = new Property<String>(ClippingsV2.class, "revision");

  public static final Property<String> epubType = new Property<String>(ClippingsV2.class, "epubType");

  public static final Property<String> serviceType = new Property<String>(ClippingsV2.class, "serviceType");

  public static final Property<String> pageSpread = new Property<String>(ClippingsV2.class, "pageSpread");

  public static final Property<String> pageSum = new Property<String>(ClippingsV2.class, "pageSum");

  public static final Property<String> pageNo = new Property<String>(ClippingsV2.class, "pageNo");

  public static final Property<Integer> contentType = new Property<Integer>(ClippingsV2.class, "contentType");

  public static final Property<String> segmentNo = new Property<String>(ClippingsV2.class, "segmentNo");

  /**
   * The order here matches the column order of the INSERT and UPDATE strings and the bind indices
   * 1 to 20. getAllColumnProperties hands out this same array.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{no,accountId,clippingId,saveDate,pageOrder,totalPage,actualSizeW,actualSizeH,productSegmentId,productId,desc1,desc2,revision,epubType,serviceType,pageSpread,pageSum,pageNo,contentType,segmentNo};

  private final DateConverter global_typeConverterDateConverter;

  public ClippingsV2_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    // Filled once from the holder's converter for Date, and the cast assumes the holder registered
    // a DateConverter for that class. Every Date read and write in this adapter goes through this
    // field.
    global_typeConverterDateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<ClippingsV2> getModelClass() {
    return ClippingsV2.class;
  }

  @Override
  public final String getTableName() {
    // The backticks let the name be spliced into SQL as a quoted identifier, and the same quoted
    // form appears in every query string below.
    return "`ClippingsV2`";
  }

  @Override
  public final ClippingsV2 newInstance() {
    return new ClippingsV2();
  }

  @Override
  public final Property getProperty(String name) {
    // quoteIfNeeded adds backticks unless they are already present, so "pageNo" and "`pageNo`"
    // reach the same case. A name from another table falls to the default and throws
    // IllegalArgumentException.
    final String quoted = QueryBuilder.quoteIfNeeded(name);
    switch (quoted) {
      case "`no`": {
        return no;
      }
      case "`accountId`": {
        return accountId;
      }
      case "`clippingId`": {
        return clippingId;
      }
      case "`saveDate`": {
        return saveDate;
      }
      case "`pageOrder`": {
        return pageOrder;
      }
      case "`totalPage`": {
        return totalPage;
      }
      case "`actualSizeW`": {
        return actualSizeW;
      }
      case "`actualSizeH`": {
        return actualSizeH;
      }
      case "`productSegmentId`": {
        return productSegmentId;
      }
      case "`productId`": {
        return productId;
      }
      case "`desc1`": {
        return desc1;
      }
      case "`desc2`": {
        return desc2;
      }
      case "`revision`": {
        return revision;
      }
      case "`epubType`": {
        return epubType;
      }
      case "`serviceType`": {
        return serviceType;
      }
      case "`pageSpread`": {
        return pageSpread;
      }
      case "`pageSum`": {
        return pageSum;
      }
      case "`pageNo`": {
        return pageNo;
      }
      case "`contentType`": {
        return contentType;
      }
      case "`segmentNo`": {
        return segmentNo;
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
  public final void bindToInsertValues(ContentValues values, ClippingsV2 model) {
    // ContentValues keys carry the same backtick quoting as the SQL strings.
    values.put("`no`", model.no);
    values.put("`accountId`", model.accountId);
    values.put("`clippingId`", model.clippingId);
    // A null saveDate is stored as SQL NULL. Otherwise the converter's Long value goes into the
    // INTEGER column.
    values.put("`saveDate`", model.saveDate != null ? global_typeConverterDateConverter.getDBValue(model.saveDate) : null);
    // Primitive fields can't be null, so an unset pageOrder, size or contentType is written as 0.
    values.put("`pageOrder`", model.pageOrder);
    values.put("`totalPage`", model.totalPage);
    values.put("`actualSizeW`", model.actualSizeW);
    values.put("`actualSizeH`", model.actualSizeH);
    values.put("`productSegmentId`", model.productSegmentId);
    values.put("`productId`", model.productId);
    values.put("`desc1`", model.desc1);
    values.put("`desc2`", model.desc2);
    values.put("`revision`", model.revision);
    values.put("`epubType`", model.epubType);
    values.put("`serviceType`", model.serviceType);
    values.put("`pageSpread`", model.pageSpread);
    values.put("`pageSum`", model.pageSum);
    values.put("`pageNo`", model.pageNo);
    values.put("`contentType`", model.contentType);
    // A null segmentNo is never stored as NULL; it becomes "000". loadFromCursor uses the same
    // default when reading, so a row written with no segment reads back as "000" rather than null.
    values.put("`segmentNo`", model.segmentNo != null ? model.segmentNo : "000");
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, ClippingsV2 model, int start) {
    // Positions 1 to 20 follow the column list in getCompiledStatementQuery, and start shifts all
    // of them. With start 0, no binds at 1 and segmentNo at 20.
    statement.bindStringOrNull(1 + start, model.no);
    statement.bindStringOrNull(2 + start, model.accountId);
    statement.bindStringOrNull(3 + start, model.clippingId);
    // bindNumberOrNull lets a missing date bind as NULL instead of failing on a null Long.
    statement.bindNumberOrNull(4 + start, model.saveDate != null ? global_typeConverterDateConverter.getDBValue(model.saveDate) : null);
    statement.bindLong(5 + start, model.pageOrder);
    statement.bindLong(6 + start, model.totalPage);
    statement.bindLong(7 + start, model.actualSizeW);
    statement.bindLong(8 + start, model.actualSizeH);
    statement.bindStringOrNull(9 + start, model.productSegmentId);
    statement.bindStringOrNull(10 + start, model.productId);
    statement.bindStringOrNull(11 + start, model.desc1);
    statement.bindStringOrNull(12 + start, model.desc2);
    statement.bindStringOrNull(13 + start, model.revision);
    statement.bindStringOrNull(14 + start, model.epubType);
    statement.bindStringOrNull(15 + start, model.serviceType);
    statement.bindStringOrNull(16 + start, model.pageSpread);
    statement.bindStringOrNull(17 + start, model.pageSum);
    statement.bindStringOrNull(18 + start, model.pageNo);
    statement.bindLong(19 + start, model.contentType);
    // Uses the same "000" default as bindToInsertValues, so both insert paths store the same
    // value.
    if (model.segmentNo != null) {
      statement.bindString(20 + start, model.segmentNo);
    } else {
      statement.bindString(20 + start, "000");
    }
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, ClippingsV2 model) {
    // Indices 1 to 20 are the SET values, in the column order of getUpdateStatementQuery.
    statement.bindStringOrNull(1, model.no);
    statement.bindStringOrNull(2, model.accountId);
    statement.bindStringOrNull(3, model.clippingId);
    statement.bindNumberOrNull(4, model.saveDate != null ? global_typeConverterDateConverter.getDBValue(model.saveDate) : null);
    statement.bindLong(5, model.pageOrder);
    statement.bindLong(6, model.totalPage);
    statement.bindLong(7, model.actualSizeW);
    statement.bindLong(8, model.actualSizeH);
    statement.bindStringOrNull(9, model.productSegmentId);
    statement.bindStringOrNull(10, model.productId);
    statement.bindStringOrNull(11, model.desc1);
    statement.bindStringOrNull(12, model.desc2);
    statement.bindStringOrNull(13, model.revision);
    statement.bindStringOrNull(14, model.epubType);
    statement.bindStringOrNull(15, model.serviceType);
    statement.bindStringOrNull(16, model.pageSpread);
    statement.bindStringOrNull(17, model.pageSum);
    statement.bindStringOrNull(18, model.pageNo);
    statement.bindLong(19, model.contentType);
    if (model.segmentNo != null) {
      statement.bindString(20, model.segmentNo);
    } else {
      statement.bindString(20, "000");
    }
    // Index 21 fills WHERE no=? with the same model.no bound at 1. An update therefore targets the
    // row whose key equals the model's current no and leaves that key as it was: no "N5" binds
    // "N5" at both 1 and 21. Changing no on a model aims the update at a different row rather than
    // renaming the old one.
    statement.bindStringOrNull(21, model.no);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, ClippingsV2 model) {
    // The primary key is the only placeholder in getDeleteStatementQuery.
    statement.bindStringOrNull(1, model.no);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, ClippingsV2 model) {
    // getStringOrDefault yields null when the column is absent from the cursor or holds NULL. With
    // a partial projection, unselected string fields are left null.
    model.no = cursor.getStringOrDefault("no");
    model.accountId = cursor.getStringOrDefault("accountId");
    model.clippingId = cursor.getStringOrDefault("clippingId");
    // saveDate is read by index so that a missing column (index -1) and a NULL value are both
    // caught before getLong is called.
    int index_saveDate = cursor.getColumnIndex("saveDate");
    if (index_saveDate != -1 && !cursor.isNull(index_saveDate)) {
      model.saveDate = global_typeConverterDateConverter.getModelValue(cursor.getLong(index_saveDate));
    } else {
      // In both the missing and the NULL case, null is handed to the converter and its result is
      // assigned. A reused model therefore does not keep its previous date.
      model.saveDate = global_typeConverterDateConverter.getModelValue(null);
    }
    // Numeric columns fall back to 0 when they are absent or NULL.
    model.pageOrder = cursor.getIntOrDefault("pageOrder", 0);
    model.totalPage = cursor.getLongOrDefault("totalPage", 0);
    model.actualSizeW = cursor.getLongOrDefault("actualSizeW", 0);
    model.actualSizeH = cursor.getLongOrDefault("actualSizeH", 0);
    model.productSegmentId = cursor.getStringOrDefault("productSegmentId");
    model.productId = cursor.getStringOrDefault("productId");
    model.desc1 = cursor.getStringOrDefault("desc1");
    model.desc2 = cursor.getStringOrDefault("desc2");
    model.revision = cursor.getStringOrDefault("revision");
    model.epubType = cursor.getStringOrDefault("epubType");
    model.serviceType = cursor.getStringOrDefault("serviceType");
    model.pageSpread = cursor.getStringOrDefault("pageSpread");
    model.pageSum = cursor.getStringOrDefault("pageSum");
    model.pageNo = cursor.getStringOrDefault("pageNo");
    model.contentType = cursor.getIntOrDefault("contentType", 0);
    // Reading falls back to "000", the same default the write paths store for a null segmentNo.
    model.segmentNo = cursor.getStringOrDefault("segmentNo", "000");
  }

  @Override
  public final boolean exists(ClippingsV2 model, DatabaseWrapper wrapper) {
    // Counts the rows matching getPrimaryConditionClause through the given wrapper and reports
    // whether any were found.
    return SQLite.selectCountOf().from(ClippingsV2.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(ClippingsV2 model) {
    // The key is the single column no, the same column the UPDATE and DELETE WHERE clauses match.
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(no.eq(model.no));
    return clause;
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Twenty placeholders, in the order bindToInsertStatement binds them.
    return "INSERT INTO `ClippingsV2`(`no`,`accountId`,`clippingId`,`saveDate`,`pageOrder`,`totalPage`,`actualSizeW`,`actualSizeH`,`productSegmentId`,`productId`,`desc1`,`desc2`,`revision`,`epubType`,`serviceType`,`pageSpread`,`pageSum`,`pageNo`,`contentType`,`segmentNo`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // Dates go in an INTEGER column and the key is no alone. Because the table is only created
    // when absent, editing this string does not alter an existing table.
    return "CREATE TABLE IF NOT EXISTS `ClippingsV2`(`no` TEXT, `accountId` TEXT, `clippingId` TEXT, `saveDate` INTEGER, `pageOrder` INTEGER, `totalPage` INTEGER, `actualSizeW` INTEGER, `actualSizeH` INTEGER, `productSegmentId` TEXT, `productId` TEXT, `desc1` TEXT, `desc2` TEXT, `revision` TEXT, `epubType` TEXT, `serviceType` TEXT, `pageSpread` TEXT, `pageSum` TEXT, `pageNo` TEXT, `contentType` INTEGER, `segmentNo` TEXT, PRIMARY KEY(`no`))";
  }

  @Override
  public final String getDeleteStatementQuery() {
    // Bound by bindToDeleteStatement with model.no as the only argument.
    return "DELETE FROM `ClippingsV2` WHERE `no`=?";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Twenty SET placeholders plus the WHERE key make 21 in all, matching bindToUpdateStatement.
    return "UPDATE `ClippingsV2` SET `no`=?,`accountId`=?,`clippingId`=?,`saveDate`=?,`pageOrder`=?,`totalPage`=?,`actualSizeW`=?,`actualSizeH`=?,`productSegmentId`=?,`productId`=?,`desc1`=?,`desc2`=?,`revision`=?,`epubType`=?,`serviceType`=?,`pageSpread`=?,`pageSum`=?,`pageNo`=?,`contentType`=?,`segmentNo`=? WHERE `no`=?";
  }
}
