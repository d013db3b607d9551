/*
 * Adapts DownloadInfosV2 objects to the DBFlow table `DownloadInfosV2`, keyed by the
 * auto-increment column `no`. The static Property fields let callers build typed queries, and
 * getProperty maps a column name back to them. The bind methods fill the positional placeholders
 * of the SQL strings returned by the query getters, and loadFromCursor reads a row back into a
 * model. Dates pass through the DateConverter captured in the constructor, and a null segmentNo is
 * written as "000" on every write path and restored as "000" on read, so null never round-trips.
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

public final class DownloadInfosV2_Table extends ModelAdapter<DownloadInfosV2> {
  /**
   * Primary key, filled by SQLite on insert. Delete, update and exists all match rows on this
   * column alone.
   */
  public static final Property<Long> no = new Property<>(DownloadInfosV2.class, "no");

  public static final Property<String> accountId = new Property<>(DownloadInfosV2.class, "accountId");

  public static final Property<String> sessionId = new Property<>(DownloadInfosV2.class, "sessionId");

  public static final Property<String> path = new Property<>(DownloadInfosV2.class, "path");

  public static final Property<String> productId = new Property<>(DownloadInfosV2.class, "productId");

  public static final Property<String> priority = new Property<>(DownloadInfosV2.class, "priority");

  public static final Property<String> networkType = new Property<>(DownloadInfosV2.class, "networkType");

  public static final Property<String> operation = new Property<>(DownloadInfosV2.class, "operation");

  public static final Property<Integer> resumable = new Property<>(DownloadInfosV2.class, "resumable");

  public static final Property<String> queueType = new Property<>(DownloadInfosV2.class, "queueType");

  public static final Property<String> status = new Property<>(DownloadInfosV2.class, "status");

  public static final Property<Integer> progress = new Property<>(DownloadInfosV2.class, "progress");

  public static final Property<String> title = new Property<>(DownloadInfosV2.class, "title");

  /**
   * The converter is looked up through the adapter registered for the model class, so it resolves
   * to the dateConverter field set in that adapter's constructor rather than to a static instance.
   */
  public static final TypeConvertedProperty<Long, Date> createDate = new TypeConvertedProperty<Long, Date>(DownloadInfosV2.class, "createDate", true,
      new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter getTypeConverter(
            Class<?> modelClass) {
          return ((DownloadInfosV2_Table) FlowManager.getInstanceAdapter(modelClass)).dateConverter;
        }
      });

  public static final Property<Integer> contentType = new Property<>(DownloadInfosV2.class, "contentType");

  public static final Property<String> segmentNo = new Property<>(DownloadInfosV2.class, "segmentNo");

  public static final Property<Integer> storageType = new Property<>(DownloadInfosV2.class, "storageType");

  /**
   * Order matches the column lists in the compiled INSERT and CREATE TABLE queries.
   * getAllColumnProperties returns this same array, so callers must not modify it.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{no,accountId,sessionId,path,productId,priority,networkType,operation,resumable,queueType,status,progress,title,createDate,contentType,segmentNo,storageType};

  private final DateConverter dateConverter;

  public DownloadInfosV2_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    // The holder's converter registered for Date must be a DateConverter, or this cast throws
    // ClassCastException when the adapter is built.
    dateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<DownloadInfosV2> getModelClass() {
    return DownloadInfosV2.class;
  }

  @Override
  public final DownloadInfosV2 newInstance() {
    return new DownloadInfosV2();
  }

  @Override
  public final Property getProperty(String name) {
    // Quoting lets both status and `status` reach the same case. Any name not listed in the
    // switch, including a misspelled one, throws rather than returning null.
    name = QueryBuilder.quoteIfNeeded(name);
    switch (name) {
      case "`no`": {
        return no;
      }
      case "`accountId`": {
        return accountId;
      }
      case "`sessionId`": {
        return sessionId;
      }
      case "`path`": {
        return path;
      }
      case "`productId`": {
        return productId;
      }
      case "`priority`": {
        return priority;
      }
      case "`networkType`": {
        return networkType;
      }
      case "`operation`": {
        return operation;
      }
      case "`resumable`": {
        return resumable;
      }
      case "`queueType`": {
        return queueType;
      }
      case "`status`": {
        return status;
      }
      case "`progress`": {
        return progress;
      }
      case "`title`": {
        return title;
      }
      case "`createDate`": {
        return createDate;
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
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void updateAutoIncrement(DownloadInfosV2 model, Number id) {
    // Called with the row id SQLite generated, so the in-memory model carries the key that later
    // updates and deletes bind.
    model.no =id.longValue();
  }

  @Override
  public final Number getAutoIncrementingId(DownloadInfosV2 model) {
    // exists treats a value of 0 or below as a row that was never inserted.
    return model.no;
  }

  @Override
  public final ModelSaver<DownloadInfosV2> createSingleModelSaver() {
    // The auto-increment saver inserts through getInsertStatementQuery, which leaves out `no`, so
    // SQLite assigns the key.
    return new AutoIncrementModelSaver<>();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "no";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Unlike the insert query below, this one includes `no` as placeholder 1, which
    // bindToStatement fills before delegating.
    return "INSERT INTO `DownloadInfosV2`(`no`,`accountId`,`sessionId`,`path`,`productId`,`priority`,`networkType`,`operation`,`resumable`,`queueType`,`status`,`progress`,`title`,`createDate`,`contentType`,`segmentNo`,`storageType`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `DownloadInfosV2`(`no` INTEGER PRIMARY KEY AUTOINCREMENT, `accountId` TEXT, `sessionId` TEXT, `path` TEXT, `productId` TEXT, `priority` TEXT, `networkType` TEXT, `operation` TEXT, `resumable` INTEGER, `queueType` TEXT, `status` TEXT, `progress` INTEGER, `title` TEXT, `createDate` INTEGER, `contentType` INTEGER, `segmentNo` TEXT, `storageType` INTEGER)";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `DownloadInfosV2` WHERE `no`=?";
  }

  @Override
  public final String getInsertStatementQuery() {
    // Sixteen placeholders: every column except `no`, filled by bindToInsertStatement with start
    // 0.
    return "INSERT INTO `DownloadInfosV2`(`accountId`,`sessionId`,`path`,`productId`,`priority`,`networkType`,`operation`,`resumable`,`queueType`,`status`,`progress`,`title`,`createDate`,`contentType`,`segmentNo`,`storageType`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getTableName() {
    return "`DownloadInfosV2`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Eighteen placeholders, one for each of the seventeen SET columns plus the WHERE key, which
    // bindToUpdateStatement binds at both 1 and 18.
    return "UPDATE `DownloadInfosV2` SET `no`=?,`accountId`=?,`sessionId`=?,`path`=?,`productId`=?,`priority`=?,`networkType`=?,`operation`=?,`resumable`=?,`queueType`=?,`status`=?,`progress`=?,`title`=?,`createDate`=?,`contentType`=?,`segmentNo`=?,`storageType`=? WHERE `no`=?";
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, DownloadInfosV2 model,
                                          int start) {
    // Positions are offset by start: with start 0, accountId goes to 1 and storageType to 16; with
    // start 1, after `no` at 1, they shift to 2 and 17.
    statement.bindStringOrNull(start + 1,model.accountId);
    statement.bindStringOrNull(start + 2,model.sessionId);
    statement.bindStringOrNull(start + 3,model.path);
    statement.bindStringOrNull(start + 4,model.productId);
    statement.bindStringOrNull(start + 5,model.priority);
    statement.bindStringOrNull(start + 6,model.networkType);
    statement.bindStringOrNull(start + 7,model.operation);
    // Primitive int fields are bound with bindLong and can never be NULL in the row.
    statement.bindLong(start + 8,model.resumable);
    statement.bindStringOrNull(start + 9,model.queueType);
    statement.bindStringOrNull(start + 10,model.status);
    statement.bindLong(start + 11,model.progress);
    statement.bindStringOrNull(start + 12,model.title);
    // A null date is bound as SQL NULL; otherwise the converter turns it into a number for the
    // INTEGER column.
    statement.bindNumberOrNull(start + 13,model.createDate != null ? dateConverter.getDBValue(model.createDate) : null);
    statement.bindLong(start + 14,model.contentType);
    // Substituting "000" for null keeps segmentNo non-null in storage; the same rule is repeated
    // in bindToUpdateStatement and bindToInsertValues, and loadFromCursor uses "000" as its
    // default.
    if (model.segmentNo != null) {
      statement.bindString(start + 15,model.segmentNo);
    } else {
      statement.bindString(start + 15,"000");
    }
    statement.bindLong(start + 16,model.storageType);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, DownloadInfosV2 model) {
    statement.bindLong( 1,model.no);
    // Passing start 1 shifts every insert column one place to make room for `no` at position 1,
    // giving seventeen bindings in total.
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, DownloadInfosV2 model) {
    statement.bindLong( 1,model.no);
    statement.bindStringOrNull(2,model.accountId);
    statement.bindStringOrNull(3,model.sessionId);
    statement.bindStringOrNull(4,model.path);
    statement.bindStringOrNull(5,model.productId);
    statement.bindStringOrNull(6,model.priority);
    statement.bindStringOrNull(7,model.networkType);
    statement.bindStringOrNull(8,model.operation);
    statement.bindLong(9,model.resumable);
    statement.bindStringOrNull(10,model.queueType);
    statement.bindStringOrNull(11,model.status);
    statement.bindLong(12,model.progress);
    statement.bindStringOrNull(13,model.title);
    statement.bindNumberOrNull(14,model.createDate != null ? dateConverter.getDBValue(model.createDate) : null);
    statement.bindLong(15,model.contentType);
    if (model.segmentNo != null) {
      statement.bindString(16,model.segmentNo);
    } else {
      statement.bindString(16,"000");
    }
    statement.bindLong(17,model.storageType);
    // The WHERE clause selects the row by the model's current `no`, the same value written into
    // the SET list at position 1.
    statement.bindLong( 18,model.no);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, DownloadInfosV2 model) {
    statement.bindLong( 1,model.no);
  }

  @Override
  public final void bindToContentValues(ContentValues contentValues, DownloadInfosV2 model) {
    // Keys carry backticks to match the quoted column names used in the SQL strings.
    contentValues.put("`no`",model.no);
    bindToInsertValues(contentValues, model);
  }

  @Override
  public final void bindToInsertValues(ContentValues values, DownloadInfosV2 model) {
    values.put("`accountId`",model.accountId);
    values.put("`sessionId`",model.sessionId);
    values.put("`path`",model.path);
    values.put("`productId`",model.productId);
    values.put("`priority`",model.priority);
    values.put("`networkType`",model.networkType);
    values.put("`operation`",model.operation);
    values.put("`resumable`",model.resumable);
    values.put("`queueType`",model.queueType);
    values.put("`status`",model.status);
    values.put("`progress`",model.progress);
    values.put("`title`",model.title);
    values.put("`createDate`",model.createDate != null ? dateConverter.getDBValue(model.createDate) : null);
    values.put("`contentType`",model.contentType);
    if (model.segmentNo != null) {
      values.put("`segmentNo`",model.segmentNo);
    } else {
      values.put("`segmentNo`","000");
    }
    values.put("`storageType`",model.storageType);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, DownloadInfosV2 model) {
    // Each OrDefault read falls back to a default when the column is absent from the cursor or
    // holds NULL: 0 for numbers, null for strings unless a default is given.
    model.no = cursor.getLongOrDefault("no");
    model.accountId = cursor.getStringOrDefault("accountId");
    model.sessionId = cursor.getStringOrDefault("sessionId");
    model.path = cursor.getStringOrDefault("path");
    model.productId = cursor.getStringOrDefault("productId");
    model.priority = cursor.getStringOrDefault("priority");
    model.networkType = cursor.getStringOrDefault("networkType");
    model.operation = cursor.getStringOrDefault("operation");
    model.resumable = cursor.getIntOrDefault("resumable",0);
    model.queueType = cursor.getStringOrDefault("queueType");
    model.status = cursor.getStringOrDefault("status");
    model.progress = cursor.getIntOrDefault("progress",0);
    model.title = cursor.getStringOrDefault("title");
    // createDate is read by hand because it needs the converter. Index -1 means the column is not
    // in the projection, and that case is handled like a NULL value.
    int index_createDate = cursor.getColumnIndex("createDate");
    if(index_createDate != -1 && !cursor.isNull(index_createDate)) {
      model.createDate = dateConverter.getModelValue(cursor.getLong(index_createDate));
    } else {
      model.createDate = dateConverter.getModelValue(null);
    }
    model.contentType = cursor.getIntOrDefault("contentType",0);
    // Mirrors the write side, so a model that was saved with a null segmentNo reads back as "000".
    model.segmentNo = cursor.getStringOrDefault("segmentNo","000");
    model.storageType = cursor.getIntOrDefault("storageType",0);
  }

  @Override
  public final boolean exists(DownloadInfosV2 model, DatabaseWrapper wrapper) {
    // The && short-circuits: a model with no of 0 or below reports false without running a COUNT
    // query.
    return model.no > 0 && SQLite.selectCountOf()
    .from(DownloadInfosV2.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(DownloadInfosV2 model) {
    OperatorGroup clause = OperatorGroup.clause();
    // The primary condition is equality on `no` only; no other column takes part in identifying a
    // row.
    clause.and(no.eq(model.no));
    return clause;
  }
}
