/*
 * Maps ReadingHistoriesV2 model objects to and from the `ReadingHistoriesV2` SQLite table for
 * DBFlow's ModelAdapter. The static Property fields name each column for query building, and
 * ALL_COLUMN_PROPERTIES lists them in table order. The bind methods write model fields into
 * ContentValues or into the placeholders of the SQL strings returned further down, and
 * loadFromCursor reads a row back. `no` is the auto-increment primary key: inserts leave it out,
 * and the saver writes the new id back into the model. Dates pass through the shared
 * dateConverter, booleans are stored as 1/0, and a null segmentNo is written and read as "000".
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

public final class ReadingHistoriesV2_Table extends ModelAdapter<ReadingHistoriesV2> {

    /**
     * Typed column references used to build DBFlow queries against this table, for example
     * `where(no.eq(5L))`; each names its column as the table declares it.
     */
    public static final Property<Long> no = new Property<>(ReadingHistoriesV2.class, "no");
    public static final Property<String> accountId = new Property<>(ReadingHistoriesV2.class, "accountId");
    public static final Property<Boolean> isArticle = new Property<>(ReadingHistoriesV2.class, "isArticle");
    public static final Property<String> productId = new Property<>(ReadingHistoriesV2.class, "productId");
    public static final Property<String> productSegmentId = new Property<>(ReadingHistoriesV2.class, "productSegmentId");
    public static final Property<String> revision = new Property<>(ReadingHistoriesV2.class, "revision");
    public static final Property<String> desc1 = new Property<>(ReadingHistoriesV2.class, "desc1");
    public static final Property<String> desc2 = new Property<>(ReadingHistoriesV2.class, "desc2");
    /**
     * Date columns are stored as INTEGER, so this property carries a converter getter that DBFlow
     * calls when it turns a Date operand into its database value.
     */
    public static final TypeConvertedProperty<Long, Date> startTime = new TypeConvertedProperty(ReadingHistoriesV2.class, "startTime", true,
        new TypeConvertedProperty.TypeConverterGetter() {
            @Override
            public TypeConverter getTypeConverter(Class<?> modelClass) {
                // Looks up the adapter registered for the model class and borrows its
                // dateConverter; the cast holds only while that adapter is this class.
                return ((ReadingHistoriesV2_Table) FlowManager.getInstanceAdapter(modelClass)).dateConverter;
            }
        });
    public static final TypeConvertedProperty<Long, Date> stopTime = new TypeConvertedProperty(ReadingHistoriesV2.class, "stopTime", true,
        new TypeConvertedProperty.TypeConverterGetter() {
            @Override
            public TypeConverter getTypeConverter(Class<?> modelClass) {
                return ((ReadingHistoriesV2_Table) FlowManager.getInstanceAdapter(modelClass)).dateConverter;
            }
        });
    public static final Property<String> latestPvDate = new Property<>(ReadingHistoriesV2.class, "latestPvDate");
    public static final Property<String> keyIdString = new Property<>(ReadingHistoriesV2.class, "keyIdString");
    public static final Property<String> rsv1 = new Property<>(ReadingHistoriesV2.class, "rsv1");
    public static final Property<String> rsv2 = new Property<>(ReadingHistoriesV2.class, "rsv2");
    public static final Property<String> rsv3 = new Property<>(ReadingHistoriesV2.class, "rsv3");
    public static final Property<String> rsv4 = new Property<>(ReadingHistoriesV2.class, "rsv4");
    public static final Property<String> rsv5 = new Property<>(ReadingHistoriesV2.class, "rsv5");
    public static final Property<Integer> contentType = new Property<>(ReadingHistoriesV2.class, "contentType");
    public static final Property<String> segmentNo = new Property<>(ReadingHistoriesV2.class, "segmentNo");
    public static final Property<Boolean> isSub = new Property<>(ReadingHistoriesV2.class, "isSub");

    /**
     * Same order as the columns in getCreationQuery and getCompiledStatementQuery, with `no`
     * first; keep all three in step when a column is added.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = {no, accountId, isArticle, productId, productSegmentId, revision, desc1, desc2,
        startTime, stopTime, latestPvDate, keyIdString, rsv1, rsv2, rsv3, rsv4, rsv5, contentType, segmentNo, isSub};

    /**
     * Set once in the constructor and shared by the bind, load and TypeConvertedProperty paths, so
     * dates convert the same way everywhere.
     */
    private final DateConverter dateConverter;

    public ReadingHistoriesV2_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
        // The holder supplies whichever converter is registered for Date; the cast assumes that
        // converter is a DateConverter.
        this.dateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
    }

    @Override
    public final Class<ReadingHistoriesV2> getModelClass() {
        return ReadingHistoriesV2.class;
    }

    @Override
    public final ReadingHistoriesV2 newInstance() {
        return new ReadingHistoriesV2();
    }

    @Override
    public final Property getProperty(String columnName) {
        // quoteIfNeeded adds backticks when they are missing, so both "no" and "`no`" reach case
        // "`no`"; a name is matched only in that quoted form, and its case must match exactly.
        String s = QueryBuilder.quoteIfNeeded(columnName);
        switch (s) {
            case "`no`": {
                return no;
            }
            case "`accountId`": {
                return accountId;
            }
            case "`isArticle`": {
                return isArticle;
            }
            case "`productId`": {
                return productId;
            }
            case "`productSegmentId`": {
                return productSegmentId;
            }
            case "`revision`": {
                return revision;
            }
            case "`desc1`": {
                return desc1;
            }
            case "`desc2`": {
                return desc2;
            }
            case "`startTime`": {
                return startTime;
            }
            case "`stopTime`": {
                return stopTime;
            }
            case "`latestPvDate`": {
                return latestPvDate;
            }
            case "`keyIdString`": {
                return keyIdString;
            }
            case "`rsv1`": {
                return rsv1;
            }
            case "`rsv2`": {
                return rsv2;
            }
            case "`rsv3`": {
                return rsv3;
            }
            case "`rsv4`": {
                return rsv4;
            }
            case "`rsv5`": {
                return rsv5;
            }
            case "`contentType`": {
                return contentType;
            }
            case "`segmentNo`": {
                return segmentNo;
            }
            case "`isSub`": {
                return isSub;
            }
            default:
                // Any name outside the twenty columns ends up here instead of returning null.
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    /**
     * Called after an insert with the row id SQLite assigned; the id is narrowed to long and
     * stored in the primary key field.
     */
    @Override
    public final void updateAutoIncrement(ReadingHistoriesV2 model, Number id) {
        model.no = id.longValue();
    }

    @Override
    public final Number getAutoIncrementingId(ReadingHistoriesV2 model) {
        // The primitive long is boxed; a model that was never saved reports 0 here.
        return model.no;
    }

    @Override
    public final String getAutoIncrementingColumnName() {
        return "no";
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    /**
     * Writes every column except `no`, so an insert lets SQLite choose the key;
     * bindToContentValues reuses this after adding `no`.
     */
    @Override
    public final void bindToInsertValues(ContentValues values, ReadingHistoriesV2 model) {
        values.put("`accountId`", model.accountId);
        // Booleans are stored as INTEGER 1 or 0, and loadFromCursor reads them back with
        // getBoolean.
        values.put("`isArticle`", model.isArticle ? 1 : 0);
        values.put("`productId`", model.productId);
        values.put("`productSegmentId`", model.productSegmentId);
        values.put("`revision`", model.revision);
        values.put("`desc1`", model.desc1);
        values.put("`desc2`", model.desc2);
        // A null Date is written as SQL NULL, and the converter is never called with null on the
        // write side.
        values.put("`startTime`", model.startTime != null ? dateConverter.getDBValue(model.startTime) : null);
        values.put("`stopTime`", model.stopTime != null ? dateConverter.getDBValue(model.stopTime) : null);
        values.put("`latestPvDate`", model.latestPvDate);
        values.put("`keyIdString`", model.keyIdString);
        values.put("`rsv1`", model.rsv1);
        values.put("`rsv2`", model.rsv2);
        values.put("`rsv3`", model.rsv3);
        values.put("`rsv4`", model.rsv4);
        values.put("`rsv5`", model.rsv5);
        values.put("`contentType`", model.contentType);
        // A null segmentNo is stored as "000", the same default loadFromCursor uses, so an unset
        // value reads back as "000" and never as null.
        values.put("`segmentNo`", model.segmentNo != null ? model.segmentNo : "000");
        values.put("`isSub`", model.isSub ? 1 : 0);
    }

    @Override
    public final void bindToContentValues(ContentValues values, ReadingHistoriesV2 model) {
        // Adds the key before the other columns so that updates through ContentValues also carry
        // `no`.
        values.put("`no`", model.no);
        bindToInsertValues(values, model);
    }

    /**
     * Each index is offset by start so the same binding serves two statements: with start 0,
     * accountId takes placeholder 1 and isSub 19 in getInsertStatementQuery; with start 1 from
     * bindToStatement they shift to 2 and 20, behind `no` at 1 in getCompiledStatementQuery.
     */
    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, ReadingHistoriesV2 model, int start) {
        statement.bindStringOrNull(1 + start, model.accountId);
        statement.bindLong(2 + start, model.isArticle ? 1L : 0L);
        statement.bindStringOrNull(3 + start, model.productId);
        statement.bindStringOrNull(4 + start, model.productSegmentId);
        statement.bindStringOrNull(5 + start, model.revision);
        statement.bindStringOrNull(6 + start, model.desc1);
        statement.bindStringOrNull(7 + start, model.desc2);
        statement.bindNumberOrNull(8 + start, model.startTime != null ? dateConverter.getDBValue(model.startTime) : null);
        statement.bindNumberOrNull(9 + start, model.stopTime != null ? dateConverter.getDBValue(model.stopTime) : null);
        statement.bindStringOrNull(10 + start, model.latestPvDate);
        statement.bindStringOrNull(11 + start, model.keyIdString);
        statement.bindStringOrNull(12 + start, model.rsv1);
        statement.bindStringOrNull(13 + start, model.rsv2);
        statement.bindStringOrNull(14 + start, model.rsv3);
        statement.bindStringOrNull(15 + start, model.rsv4);
        statement.bindStringOrNull(16 + start, model.rsv5);
        // contentType is an int and is always bound, even when 0; it is never NULL.
        statement.bindLong(17 + start, model.contentType);
        // Mirrors the "000" default in bindToInsertValues so that both insert paths store the same
        // value.
        if (model.segmentNo != null) {
            statement.bindString(18 + start, model.segmentNo);
        } else {
            statement.bindString(18 + start, "000");
        }
        statement.bindLong(19 + start, model.isSub ? 1L : 0L);
    }

    @Override
    public final void bindToStatement(DatabaseStatement statement, ReadingHistoriesV2 model) {
        // Fills placeholder 1 with the key and then fills the other nineteen columns from
        // placeholder 2 on, matching the twenty placeholders of the compiled insert.
        statement.bindLong(1, model.no);
        bindToInsertStatement(statement, model, 1);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement, ReadingHistoriesV2 model) {
        // Placeholders 1 to 20 follow the SET list of getUpdateStatementQuery, which rewrites `no`
        // with its own value; placeholder 21 is the WHERE key, so the update targets the row whose
        // `no` matches the model's.
        statement.bindLong(1, model.no);
        statement.bindStringOrNull(2, model.accountId);
        statement.bindLong(3, model.isArticle ? 1L : 0L);
        statement.bindStringOrNull(4, model.productId);
        statement.bindStringOrNull(5, model.productSegmentId);
        statement.bindStringOrNull(6, model.revision);
        statement.bindStringOrNull(7, model.desc1);
        statement.bindStringOrNull(8, model.desc2);
        statement.bindNumberOrNull(9, model.startTime != null ? dateConverter.getDBValue(model.startTime) : null);
        statement.bindNumberOrNull(10, model.stopTime != null ? dateConverter.getDBValue(model.stopTime) : null);
        statement.bindStringOrNull(11, model.latestPvDate);
        statement.bindStringOrNull(12, model.keyIdString);
        statement.bindStringOrNull(13, model.rsv1);
        statement.bindStringOrNull(14, model.rsv2);
        statement.bindStringOrNull(15, model.rsv3);
        statement.bindStringOrNull(16, model.rsv4);
        statement.bindStringOrNull(17, model.rsv5);
        statement.bindLong(18, model.contentType);
        if (model.segmentNo != null) {
            statement.bindString(19, model.segmentNo);
        } else {
            statement.bindString(19, "000");
        }
        statement.bindLong(20, model.isSub ? 1L : 0L);
        // Binds the same key a second time, this time for `WHERE no=?`.
        statement.bindLong(21, model.no);
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement statement, ReadingHistoriesV2 model) {
        // Fills the single placeholder of getDeleteStatementQuery.
        statement.bindLong(1, model.no);
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, ReadingHistoriesV2 model) {
        // The OrDefault getters fall back to the cursor's default when the column is missing from
        // the projection or holds NULL, so a partial query still loads.
        model.no = cursor.getLongOrDefault("no");
        model.accountId = cursor.getStringOrDefault("accountId");
        // getColumnIndex returns -1 when the column is absent; both the absent case and NULL leave
        // the flag false.
        int columnIndex = cursor.getColumnIndex("isArticle");
        if (columnIndex != -1 && !cursor.isNull(columnIndex)) {
            model.isArticle = cursor.getBoolean(columnIndex);
        } else {
            model.isArticle = false;
        }
        model.productId = cursor.getStringOrDefault("productId");
        model.productSegmentId = cursor.getStringOrDefault("productSegmentId");
        model.revision = cursor.getStringOrDefault("revision");
        model.desc1 = cursor.getStringOrDefault("desc1");
        model.desc2 = cursor.getStringOrDefault("desc2");
        int startTimeIndex = cursor.getColumnIndex("startTime");
        if (startTimeIndex != -1 && !cursor.isNull(startTimeIndex)) {
            model.startTime = dateConverter.getModelValue(cursor.getLong(startTimeIndex));
        } else {
            // A missing or NULL time is passed to the converter as null rather than to getLong,
            // which would read NULL as 0.
            model.startTime = dateConverter.getModelValue(null);
        }
        int stopTimeIndex = cursor.getColumnIndex("stopTime");
        if (stopTimeIndex != -1 && !cursor.isNull(stopTimeIndex)) {
            model.stopTime = dateConverter.getModelValue(cursor.getLong(stopTimeIndex));
        } else {
            model.stopTime = dateConverter.getModelValue(null);
        }
        model.latestPvDate = cursor.getStringOrDefault("latestPvDate");
        model.keyIdString = cursor.getStringOrDefault("keyIdString");
        model.rsv1 = cursor.getStringOrDefault("rsv1");
        model.rsv2 = cursor.getStringOrDefault("rsv2");
        model.rsv3 = cursor.getStringOrDefault("rsv3");
        model.rsv4 = cursor.getStringOrDefault("rsv4");
        model.rsv5 = cursor.getStringOrDefault("rsv5");
        // Explicit defaults: a missing contentType becomes 0 and a missing segmentNo becomes
        // "000", matching the values the write side falls back to.
        model.contentType = cursor.getIntOrDefault("contentType", 0);
        model.segmentNo = cursor.getStringOrDefault("segmentNo", "000");
        int isSubIndex = cursor.getColumnIndex("isSub");
        if (isSubIndex != -1 && !cursor.isNull(isSubIndex)) {
            model.isSub = cursor.getBoolean(isSubIndex);
        } else {
            model.isSub = false;
        }
    }

    /**
     * A key of 0 or less is treated as never inserted and returns false without a query; otherwise
     * it counts rows matching the primary key clause.
     */
    @Override
    public final boolean exists(ReadingHistoriesV2 model, DatabaseWrapper wrapper) {
        return !(model.no <= 0L) && SQLite.selectCountOf().from(ReadingHistoriesV2.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(ReadingHistoriesV2 model) {
        OperatorGroup clause = OperatorGroup.clause();
        // The cast to Long picks the object overload of eq for the primitive field.
        clause.and(no.eq((Long)model.no));
        return clause;
    }

    @Override
    public final String getCreationQuery() {
        // IF NOT EXISTS lets this run on a database that already has the table; booleans and dates
        // get INTEGER columns.
        return "CREATE TABLE IF NOT EXISTS `ReadingHistoriesV2`(`no` INTEGER PRIMARY KEY AUTOINCREMENT, `accountId` TEXT, `isArticle` INTEGER, `productId` TEXT, `productSegmentId` TEXT, `revision` TEXT, `desc1` TEXT, `desc2` TEXT, `startTime` INTEGER, `stopTime` INTEGER, `latestPvDate` TEXT, `keyIdString` TEXT, `rsv1` TEXT, `rsv2` TEXT, `rsv3` TEXT, `rsv4` TEXT, `rsv5` TEXT, `contentType` INTEGER, `segmentNo` TEXT, `isSub` INTEGER)";
    }

    @Override
    public final String getTableName() {
        return "`ReadingHistoriesV2`";
    }

    @Override
    public final String getUpdateStatementQuery() {
        // Sets all twenty columns by position and matches the binding order in
        // bindToUpdateStatement.
        return "UPDATE `ReadingHistoriesV2` SET `no`=?,`accountId`=?,`isArticle`=?,`productId`=?,`productSegmentId`=?,`revision`=?,`desc1`=?,`desc2`=?,`startTime`=?,`stopTime`=?,`latestPvDate`=?,`keyIdString`=?,`rsv1`=?,`rsv2`=?,`rsv3`=?,`rsv4`=?,`rsv5`=?,`contentType`=?,`segmentNo`=?,`isSub`=? WHERE `no`=?";
    }

    @Override
    public final String getInsertStatementQuery() {
        // Nineteen columns without `no`, in the order of bindToInsertStatement with start 0.
        return "INSERT INTO `ReadingHistoriesV2`(`accountId`,`isArticle`,`productId`,`productSegmentId`,`revision`,`desc1`,`desc2`,`startTime`,`stopTime`,`latestPvDate`,`keyIdString`,`rsv1`,`rsv2`,`rsv3`,`rsv4`,`rsv5`,`contentType`,`segmentNo`,`isSub`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getCompiledStatementQuery() {
        // Same as the insert query but with an explicit `no` in front, for saves that already hold
        // a key.
        return "INSERT INTO `ReadingHistoriesV2`(`no`,`accountId`,`isArticle`,`productId`,`productSegmentId`,`revision`,`desc1`,`desc2`,`startTime`,`stopTime`,`latestPvDate`,`keyIdString`,`rsv1`,`rsv2`,`rsv3`,`rsv4`,`rsv5`,`contentType`,`segmentNo`,`isSub`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getDeleteStatementQuery() {
        // Deletes by key only; bindToDeleteStatement fills the placeholder.
        return "DELETE FROM `ReadingHistoriesV2` WHERE `no`=?";
    }

    @Override
    public final ModelSaver<ReadingHistoriesV2> createSingleModelSaver() {
        // The auto-increment saver works with getAutoIncrementingId and updateAutoIncrement, so a
        // saved model receives its generated `no`.
        return new AutoIncrementModelSaver<>();
    }
}
