/*
 * Maps RichNotifications objects to the `RichNotifications` SQLite table through DBFlow's
 * ModelAdapter contract: it binds model fields into ContentValues or prepared statements, reads
 * rows back from a cursor, and supplies the SQL for create, insert, update and delete. The `no`
 * column is an autoincrement key. The short insert leaves it out so SQLite assigns it, and the
 * saver then writes the new id back through updateAutoIncrement. Dates are stored as INTEGER
 * through a DateConverter taken from the DatabaseHolder at construction. deviceType is stored as
 * its enum constant name and hasRead as 0 or 1. Every bind method must use the same column order
 * as its matching SQL string.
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
import com.raizlabs.android.dbflow.sql.language.property.WrapperProperty;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.Date;

import jp.ixrivo.app.common.richnotification.DeviceType;

public final class RichNotifications_Table extends ModelAdapter<RichNotifications> {
    /**
     * Shared by both Date columns for writing and reading. It is set once in the constructor, so
     * every bind and load method relies on the adapter having been built with a holder.
     */
    private final DateConverter global_typeConverterDateConverter;
    public static final Property<Long> no = new Property(RichNotifications.class, "no");
    public static final Property<String> accountId = new Property(RichNotifications.class, "accountId");
    public static final Property<String> notificationNo = new Property(RichNotifications.class, "notificationNo");
    /**
     * A static property cannot hold the instance converter, so the getter fetches the registered
     * adapter instance for the class through FlowManager and returns its converter when a query
     * needs it.
     */
    public static final TypeConvertedProperty<Long, Date> startDate = new TypeConvertedProperty(RichNotifications.class, "startDate", true, new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter getTypeConverter(Class<?> cls) {
            return ((RichNotifications_Table) FlowManager.getInstanceAdapter(cls)).global_typeConverterDateConverter;
        }
    });
    public static final TypeConvertedProperty<Long, Date> stopDate = new TypeConvertedProperty(RichNotifications.class, "stopDate", true, new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter getTypeConverter(Class<?> cls) {
            return ((RichNotifications_Table) FlowManager.getInstanceAdapter(cls)).global_typeConverterDateConverter;
        }
    });
    /**
     * The model side is the DeviceType enum and the column side is a String, matching how the bind
     * methods store name().
     */
    public static final WrapperProperty<String, DeviceType> deviceType = new WrapperProperty(RichNotifications.class, "deviceType");
    public static final Property<Integer> age = new Property(RichNotifications.class, "age");
    public static final Property<Integer> sex = new Property(RichNotifications.class, "sex");
    public static final Property<Integer> priority = new Property(RichNotifications.class, "priority");
    public static final Property<String> name = new Property(RichNotifications.class, "name");
    public static final Property<Boolean> hasRead = new Property(RichNotifications.class, "hasRead");
    public static final Property<String> serviceId = new Property(RichNotifications.class, "serviceId");
    public static final Property<Integer> planCode = new Property(RichNotifications.class, "planCode");
    /**
     * The order matches the columns in getCreationQuery and getCompiledStatementQuery.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = {no, accountId, notificationNo, startDate, stopDate, deviceType, age, sex, priority, name, hasRead, serviceId, planCode};

    @Override
    public final Number getAutoIncrementingId(RichNotifications richNotifications) {
        // The current key value, boxed as a Long. The exists check treats values of zero or less
        // as not yet saved.
        return Long.valueOf(richNotifications.no);
    }

    @Override
    public final String getAutoIncrementingColumnName() {
        return "no";
    }

    @Override
    public final Class<RichNotifications> getModelClass() {
        return RichNotifications.class;
    }

    @Override
    public final String getTableName() {
        return "`RichNotifications`";
    }

    public RichNotifications_Table(DatabaseHolder databaseHolder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
        // The cast requires that the converter registered for Date in this holder is a
        // DateConverter.
        this.global_typeConverterDateConverter = (DateConverter) databaseHolder.getTypeConverterForClass(Date.class);
    }

    @Override
    public final Property getProperty(String str) {
        // Quoting lets both a bare name such as "age" and a backticked "`age`" reach the same
        // case. Any name that is not one of the 13 columns throws.
        String quoteIfNeeded = QueryBuilder.quoteIfNeeded(str);
        switch (quoteIfNeeded) {
            case "`deviceType`":
                return deviceType;
            case "`hasRead`":
                return hasRead;
            case "`accountId`":
                return accountId;
            case "`name`":
                return name;
            case "`stopDate`":
                return stopDate;
            case "`no`":
                return no;
            case "`age`":
                return age;
            case "`sex`":
                return sex;
            case "`planCode`":
                return planCode;
            case "`priority`":
                return priority;
            case "`notificationNo`":
                return notificationNo;
            case "`serviceId`":
                return serviceId;
            case "`startDate`":
                return startDate;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    @Override
    public final void updateAutoIncrement(RichNotifications richNotifications, Number number) {
        // Receives the row id generated on insert. For example, SQLite assigns 42, so no becomes
        // 42L, and later updates and deletes then target that row.
        richNotifications.no = number.longValue();
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final void bindToInsertValues(ContentValues contentValues, RichNotifications richNotifications) {
        contentValues.put("`accountId`", richNotifications.accountId);
        contentValues.put("`notificationNo`", richNotifications.notificationNo);
        contentValues.put("`startDate`", richNotifications.startDate != null ? this.global_typeConverterDateConverter.getDBValue(richNotifications.startDate) : null);
        contentValues.put("`stopDate`", richNotifications.stopDate != null ? this.global_typeConverterDateConverter.getDBValue(richNotifications.stopDate) : null);
        contentValues.put("`deviceType`", richNotifications.deviceType != null ? richNotifications.deviceType.name() : null);
        contentValues.put("`age`", Integer.valueOf(richNotifications.age));
        contentValues.put("`sex`", Integer.valueOf(richNotifications.sex));
        contentValues.put("`priority`", Integer.valueOf(richNotifications.priority));
        contentValues.put("`name`", richNotifications.name);
        contentValues.put("`hasRead`", Integer.valueOf(richNotifications.hasRead ? 1 : 0));
        contentValues.put("`serviceId`", richNotifications.serviceId);
        contentValues.put("`planCode`", Integer.valueOf(richNotifications.planCode));
    }

    @Override
    public final void bindToContentValues(ContentValues contentValues, RichNotifications richNotifications) {
        // Adds the key first, then reuses the insert binding for the other 12 columns.
        contentValues.put("`no`", Long.valueOf(richNotifications.no));
        bindToInsertValues(contentValues, richNotifications);
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement databaseStatement, RichNotifications richNotifications, int i) {
        databaseStatement.bindStringOrNull(i + 1, richNotifications.accountId);
        databaseStatement.bindStringOrNull(i + 2, richNotifications.notificationNo);
        databaseStatement.bindNumberOrNull(i + 3, richNotifications.startDate != null ? this.global_typeConverterDateConverter.getDBValue(richNotifications.startDate) : null);
        databaseStatement.bindNumberOrNull(i + 4, richNotifications.stopDate != null ? this.global_typeConverterDateConverter.getDBValue(richNotifications.stopDate) : null);
        databaseStatement.bindStringOrNull(i + 5, richNotifications.deviceType != null ? richNotifications.deviceType.name() : null);
        databaseStatement.bindLong(i + 6, richNotifications.age);
        databaseStatement.bindLong(i + 7, richNotifications.sex);
        databaseStatement.bindLong(i + 8, richNotifications.priority);
        databaseStatement.bindStringOrNull(i + 9, richNotifications.name);
        databaseStatement.bindLong(i + 10, richNotifications.hasRead ? 1L : 0L);
        databaseStatement.bindStringOrNull(i + 11, richNotifications.serviceId);
        databaseStatement.bindLong(i + 12, richNotifications.planCode);
    }

    @Override
    public final void bindToStatement(DatabaseStatement databaseStatement, RichNotifications richNotifications) {
        databaseStatement.bindLong(1, richNotifications.no);
        // With an offset of 1, accountId lands at 2 and planCode at 13, which lines up with the 13
        // placeholders of getCompiledStatementQuery.
        bindToInsertStatement(databaseStatement, richNotifications, 1);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement databaseStatement, RichNotifications richNotifications) {
        // Positions 1 to 13 are the SET values in column order, and position 14 is the WHERE key.
        // `no` is bound twice, so the row is rewritten in place under the same key.
        databaseStatement.bindLong(1, richNotifications.no);
        databaseStatement.bindStringOrNull(2, richNotifications.accountId);
        databaseStatement.bindStringOrNull(3, richNotifications.notificationNo);
        databaseStatement.bindNumberOrNull(4, richNotifications.startDate != null ? this.global_typeConverterDateConverter.getDBValue(richNotifications.startDate) : null);
        databaseStatement.bindNumberOrNull(5, richNotifications.stopDate != null ? this.global_typeConverterDateConverter.getDBValue(richNotifications.stopDate) : null);
        databaseStatement.bindStringOrNull(6, richNotifications.deviceType != null ? richNotifications.deviceType.name() : null);
        databaseStatement.bindLong(7, richNotifications.age);
        databaseStatement.bindLong(8, richNotifications.sex);
        databaseStatement.bindLong(9, richNotifications.priority);
        databaseStatement.bindStringOrNull(10, richNotifications.name);
        databaseStatement.bindLong(11, richNotifications.hasRead ? 1L : 0L);
        databaseStatement.bindStringOrNull(12, richNotifications.serviceId);
        databaseStatement.bindLong(13, richNotifications.planCode);
        databaseStatement.bindLong(14, richNotifications.no);
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement databaseStatement, RichNotifications richNotifications) {
        // The single placeholder in getDeleteStatementQuery is the key.
        databaseStatement.bindLong(1, richNotifications.no);
    }

    @Override
    public final void loadFromCursor(FlowCursor flowCursor, RichNotifications richNotifications) {
        richNotifications.no = flowCursor.getLongOrDefault("no");
        richNotifications.accountId = flowCursor.getStringOrDefault("accountId");
        richNotifications.notificationNo = flowCursor.getStringOrDefault("notificationNo");
        int columnIndex = flowCursor.getColumnIndex("startDate");
        if (columnIndex != -1 && !flowCursor.isNull(columnIndex)) {
            richNotifications.startDate = this.global_typeConverterDateConverter.getModelValue(Long.valueOf(flowCursor.getLong(columnIndex)));
        } else {
            // A missing or NULL date still goes through the converter, with a null input, rather
            // than being assigned directly.
            richNotifications.startDate = this.global_typeConverterDateConverter.getModelValue(null);
        }
        int columnIndex2 = flowCursor.getColumnIndex("stopDate");
        if (columnIndex2 != -1 && !flowCursor.isNull(columnIndex2)) {
            richNotifications.stopDate = this.global_typeConverterDateConverter.getModelValue(Long.valueOf(flowCursor.getLong(columnIndex2)));
        } else {
            richNotifications.stopDate = this.global_typeConverterDateConverter.getModelValue(null);
        }
        int columnIndex3 = flowCursor.getColumnIndex("deviceType");
        if (columnIndex3 != -1 && !flowCursor.isNull(columnIndex3)) {
            try {
                // Parses the stored constant name. A name that no longer matches any DeviceType
                // constant is caught and read as null, so loading the row does not fail.
                richNotifications.deviceType = DeviceType.valueOf(flowCursor.getString(columnIndex3));
            } catch (IllegalArgumentException unused) {
                richNotifications.deviceType = null;
            }
        } else {
            richNotifications.deviceType = null;
        }
        richNotifications.age = flowCursor.getIntOrDefault("age", 0);
        richNotifications.sex = flowCursor.getIntOrDefault("sex", 0);
        richNotifications.priority = flowCursor.getIntOrDefault("priority", 0);
        richNotifications.name = flowCursor.getStringOrDefault("name");
        int columnIndex4 = flowCursor.getColumnIndex("hasRead");
        if (columnIndex4 != -1 && !flowCursor.isNull(columnIndex4)) {
            richNotifications.hasRead = flowCursor.getBoolean(columnIndex4);
        } else {
            richNotifications.hasRead = false;
        }
        richNotifications.serviceId = flowCursor.getStringOrDefault("serviceId");
        richNotifications.planCode = flowCursor.getIntOrDefault("planCode", 0);
    }

    @Override
    public final boolean exists(RichNotifications richNotifications, DatabaseWrapper databaseWrapper) {
        // The check short-circuits: when no is 0 or negative the row is treated as absent without
        // a query. Otherwise it counts the rows whose `no` equals the model's key.
        return richNotifications.no > 0 && SQLite.selectCountOf().from(RichNotifications.class).where(getPrimaryConditionClause(richNotifications)).hasData(databaseWrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(RichNotifications richNotifications) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(no.eq(Long.valueOf(richNotifications.no)));
        return clause;
    }

    @Override
    public final String getCreationQuery() {
        // The date columns are INTEGER because the converter writes numbers. deviceType is TEXT
        // because it holds the enum name, and hasRead is INTEGER because it holds 0 or 1.
        return "CREATE TABLE IF NOT EXISTS `RichNotifications`(`no` INTEGER PRIMARY KEY AUTOINCREMENT, `accountId` TEXT, `notificationNo` TEXT, `startDate` INTEGER, `stopDate` INTEGER, `deviceType` TEXT, `age` INTEGER, `sex` INTEGER, `priority` INTEGER, `name` TEXT, `hasRead` INTEGER, `serviceId` TEXT, `planCode` INTEGER)";
    }

    @Override
    public final ModelSaver<RichNotifications> createSingleModelSaver() {
        // An autoincrement-aware saver, which pairs with getAutoIncrementingId and
        // updateAutoIncrement to carry the generated key back into the model.
        return new AutoIncrementModelSaver();
    }

    @Override
    public final String getInsertStatementQuery() {
        // Leaves out `no` and has 12 placeholders, filled by bindToInsertStatement with offset 0.
        return "INSERT INTO `RichNotifications`(`accountId`,`notificationNo`,`startDate`,`stopDate`,`deviceType`,`age`,`sex`,`priority`,`name`,`hasRead`,`serviceId`,`planCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getCompiledStatementQuery() {
        // Includes `no` and has 13 placeholders, filled by bindToStatement.
        return "INSERT INTO `RichNotifications`(`no`,`accountId`,`notificationNo`,`startDate`,`stopDate`,`deviceType`,`age`,`sex`,`priority`,`name`,`hasRead`,`serviceId`,`planCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        // Has 14 placeholders: 13 SET values followed by the WHERE key, as bound by
        // bindToUpdateStatement.
        return "UPDATE `RichNotifications` SET `no`=?,`accountId`=?,`notificationNo`=?,`startDate`=?,`stopDate`=?,`deviceType`=?,`age`=?,`sex`=?,`priority`=?,`name`=?,`hasRead`=?,`serviceId`=?,`planCode`=? WHERE `no`=?";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `RichNotifications` WHERE `no`=?";
    }

    @Override
    public final RichNotifications newInstance() {
        return new RichNotifications();
    }
}
