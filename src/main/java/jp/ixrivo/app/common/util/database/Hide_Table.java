/*
 * Maps Hide objects to and from the SQLite table Hide for DBFlow: it names each column as a typed
 * property, binds model fields to the insert, update and delete statements, and fills a model from
 * a cursor row. Every SQL string and bind method uses the same eleven-column order. The pair
 * accountId and seriesTagId keys each row and drives the delete, update and exists queries. Null
 * serviceId and planCode are replaced by fixed defaults on write and read, and lastSaveDate goes
 * through a Date converter taken from the database holder.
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

public final class Hide_Table extends ModelAdapter<Hide> {

    public static final Property<String> accountId = new Property<String>(Hide.class, "accountId");

    public static final Property<String> seriesTagId = new Property<String>(Hide.class, "seriesTagId");

    public static final Property<String> tagCode = new Property<String>(Hide.class, "tagCode");

    public static final Property<String> serviceId = new Property<String>(Hide.class, "serviceId");

    public static final Property<String> planCode = new Property<String>(Hide.class, "planCode");

    /**
     * The converter is not stored in the property; each lookup fetches the adapter instance
     * registered for the model class and reads its converter field, so it works only once
     * FlowManager has built that adapter.
     */
    public static final TypeConvertedProperty<Long, Date> lastSaveDate = new TypeConvertedProperty<Long, Date>(Hide.class, "lastSaveDate", true,
    new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter getTypeConverter(Class<?> modelClass) {
            return ((Hide_Table) FlowManager.getInstanceAdapter(modelClass)).global_typeConverterDateConverter;
        }
    });

    public static final Property<String> rsv1 = new Property<String>(Hide.class, "rsv1");

    public static final Property<String> rsv2 = new Property<String>(Hide.class, "rsv2");

    public static final Property<String> rsv3 = new Property<String>(Hide.class, "rsv3");

    public static final Property<String> rsv4 = new Property<String>(Hide.class, "rsv4");

    public static final Property<String> rsv5 = new Property<String>(Hide.class, "rsv5");

    /**
     * The order matches the column list in getCompiledStatementQuery and the bind indices 1 to 11,
     * so adding a column means changing all of them together.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{accountId, seriesTagId, tagCode, serviceId, planCode, lastSaveDate, rsv1, rsv2, rsv3, rsv4, rsv5
    };

    private final DateConverter global_typeConverterDateConverter;

    public Hide_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
        // Whatever converter the holder registered for Date is cast to DateConverter, and the
        // lastSaveDate property and every bind and load method use this one instance.
        global_typeConverterDateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
    }

    @Override
    public final Class<Hide> getModelClass() {
        return Hide.class;
    }

    @Override
    public final Hide newInstance() {
        return new Hide();
    }

    @Override
    public final Property getProperty(String columnName) {
        // Wraps a bare name in backticks if it lacks them, so both rsv1 and `rsv1` reach the rsv1
        // case below.
        columnName = QueryBuilder.quoteIfNeeded(columnName);
        switch (columnName) {
            case "`accountId`": {
                return accountId;
            }
            case "`seriesTagId`": {
                return seriesTagId;
            }
            case "`tagCode`": {
                return tagCode;
            }
            case "`serviceId`": {
                return serviceId;
            }
            case "`planCode`": {
                return planCode;
            }
            case "`lastSaveDate`": {
                return lastSaveDate;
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
            // Any name outside the eleven columns, including one that differs only in letter case,
            // is rejected instead of returning null.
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
    public final void bindToInsertValues(ContentValues values, Hide model) {
        values.put("`accountId`", model.accountId);
        values.put("`seriesTagId`", model.seriesTagId);
        values.put("`tagCode`", model.tagCode);
        // A null serviceId is stored as the literal default DM111 and a null planCode as 0001; the
        // statement binders and loadFromCursor apply the same two defaults.
        values.put("`serviceId`", model.serviceId != null ? model.serviceId : "DM111");
        values.put("`planCode`", model.planCode != null ? model.planCode : "0001");
        // A null date is put as SQL NULL; otherwise the converter turns it into the Long value
        // kept in the INTEGER column.
        values.put("`lastSaveDate`", model.lastSaveDate != null ? global_typeConverterDateConverter.getDBValue(model.lastSaveDate) : null);
        values.put("`rsv1`", model.rsv1);
        values.put("`rsv2`", model.rsv2);
        values.put("`rsv3`", model.rsv3);
        values.put("`rsv4`", model.rsv4);
        values.put("`rsv5`", model.rsv5);
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, Hide model, int start) {
        // Placeholders are offset by start: with start 0, accountId binds to index 1 and rsv5 to
        // index 11; with start 2 they move to 3 and 13.
        statement.bindStringOrNull(1 + start, model.accountId);
        statement.bindStringOrNull(2 + start, model.seriesTagId);
        statement.bindStringOrNull(3 + start, model.tagCode);
        // bindString is safe to use here because a default has already replaced any null value.
        if (model.serviceId != null) {
            statement.bindString(4 + start, model.serviceId);
        } else {
            statement.bindString(4 + start, "DM111");
        }
        if (model.planCode != null) {
            statement.bindString(5 + start, model.planCode);
        } else {
            statement.bindString(5 + start, "0001");
        }
        statement.bindNumberOrNull(6 + start, model.lastSaveDate != null ? global_typeConverterDateConverter.getDBValue(model.lastSaveDate) : null);
        statement.bindStringOrNull(7 + start, model.rsv1);
        statement.bindStringOrNull(8 + start, model.rsv2);
        statement.bindStringOrNull(9 + start, model.rsv3);
        statement.bindStringOrNull(10 + start, model.rsv4);
        statement.bindStringOrNull(11 + start, model.rsv5);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement, Hide model) {
        statement.bindStringOrNull(1, model.accountId);
        statement.bindStringOrNull(2, model.seriesTagId);
        statement.bindStringOrNull(3, model.tagCode);
        if (model.serviceId != null) {
            statement.bindString(4, model.serviceId);
        } else {
            statement.bindString(4, "DM111");
        }
        if (model.planCode != null) {
            statement.bindString(5, model.planCode);
        } else {
            statement.bindString(5, "0001");
        }
        statement.bindNumberOrNull(6, model.lastSaveDate != null ? global_typeConverterDateConverter.getDBValue(model.lastSaveDate) : null);
        statement.bindStringOrNull(7, model.rsv1);
        statement.bindStringOrNull(8, model.rsv2);
        statement.bindStringOrNull(9, model.rsv3);
        statement.bindStringOrNull(10, model.rsv4);
        statement.bindStringOrNull(11, model.rsv5);
        // Indices 12 and 13 fill the WHERE clause with the model's current key. The update
        // therefore hits the row whose key matches the fields as they are now, and changing
        // accountId or seriesTagId first makes it miss the stored row.
        statement.bindStringOrNull(12, model.accountId);
        statement.bindStringOrNull(13, model.seriesTagId);
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement statement, Hide model) {
        // Only the two key columns are bound, matching the two placeholders of
        // getDeleteStatementQuery.
        statement.bindStringOrNull(1, model.accountId);
        statement.bindStringOrNull(2, model.seriesTagId);
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, Hide model) {
        // With no default given, a missing or NULL column leaves null; only serviceId and planCode
        // fall back to DM111 and 0001 below.
        model.accountId = cursor.getStringOrDefault("accountId");
        model.seriesTagId = cursor.getStringOrDefault("seriesTagId");
        model.tagCode = cursor.getStringOrDefault("tagCode");
        model.serviceId = cursor.getStringOrDefault("serviceId", "DM111");
        model.planCode = cursor.getStringOrDefault("planCode", "0001");
        int index_lastSaveDate = cursor.getColumnIndex("lastSaveDate");
        // -1 means the cursor has no lastSaveDate column; both that case and a NULL value pass
        // null to the converter instead of reading a long.
        if (index_lastSaveDate != -1 && !cursor.isNull(index_lastSaveDate)) {
            model.lastSaveDate = global_typeConverterDateConverter.getModelValue(cursor.getLong(index_lastSaveDate));
        } else {
            model.lastSaveDate = global_typeConverterDateConverter.getModelValue(null);
        }
        model.rsv1 = cursor.getStringOrDefault("rsv1");
        model.rsv2 = cursor.getStringOrDefault("rsv2");
        model.rsv3 = cursor.getStringOrDefault("rsv3");
        model.rsv4 = cursor.getStringOrDefault("rsv4");
        model.rsv5 = cursor.getStringOrDefault("rsv5");
    }

    @Override
    public final boolean exists(Hide model, DatabaseWrapper wrapper) {
        // Counts the rows that match the primary key pair and reports whether any exist.
        return SQLite.selectCountOf().from(Hide.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(Hide model) {
        OperatorGroup clause = OperatorGroup.clause();
        // The two conditions are joined with AND, so a row matches only when accountId and
        // seriesTagId are both equal.
        clause.and(accountId.eq(model.accountId));
        clause.and(seriesTagId.eq(model.seriesTagId));
        return clause;
    }

    @Override
    public final String getCompiledStatementQuery() {
        // This is a plain INSERT with no conflict clause, so inserting an existing accountId and
        // seriesTagId pair fails on the primary key instead of replacing the row.
        return "INSERT INTO `Hide`(`accountId`,`seriesTagId`,`tagCode`,`serviceId`,`planCode`,`lastSaveDate`,`rsv1`,`rsv2`,`rsv3`,`rsv4`,`rsv5`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        // The composite primary key lets one account hold many rows, one per seriesTagId, and IF
        // NOT EXISTS makes a repeated creation do nothing to an existing table.
        return "CREATE TABLE IF NOT EXISTS `Hide`(`accountId` TEXT, `seriesTagId` TEXT, `tagCode` TEXT, `serviceId` TEXT, `planCode` TEXT, `lastSaveDate` INTEGER, `rsv1` TEXT, `rsv2` TEXT, `rsv3` TEXT, `rsv4` TEXT, `rsv5` TEXT, PRIMARY KEY(`accountId`, `seriesTagId`))";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `Hide` WHERE `accountId`=? AND `seriesTagId`=?";
    }

    @Override
    public final String getTableName() {
        return "`Hide`";
    }

    @Override
    public final String getUpdateStatementQuery() { 
        // The SET list also writes the key columns, using the same values as the WHERE clause, so
        // the stored key stays unchanged.
        return "UPDATE `Hide` SET `accountId`=?,`seriesTagId`=?,`tagCode`=?,`serviceId`=?,`planCode`=?,`lastSaveDate`=?,`rsv1`=?,`rsv2`=?,`rsv3`=?,`rsv4`=?,`rsv5`=? WHERE `accountId`=? AND `seriesTagId`=?";
    }
}
