/*
 * Maps the OrsInfos model to the SQLite table `OrsInfos` for DBFlow: the static properties name
 * its eleven columns for building queries, the query methods supply the SQL text, the bind methods
 * copy model fields into statement parameters or ContentValues, and loadFromCursor copies a row
 * back into a model. The Date fields are stored as INTEGER through the Date converter that the
 * constructor takes from the holder. `no` is an AUTOINCREMENT key: the plain insert query leaves
 * it out so SQLite assigns it, and updateAutoIncrement is the hook that writes the assigned id
 * back into the model.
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

public final class OrsInfos_Table extends ModelAdapter<OrsInfos> {

    /**
     * Primary Key
     */
    public static final Property<Long> no = new Property<Long>(OrsInfos.class, "no");

    /**
     * OrsCdnIndex
     */
    public static final Property<Integer> cdnIndex = new Property<Integer>(OrsInfos.class, "cdnIndex");

    /**
     * OrsCdnIndexのCdnDomain
     */
    public static final Property<String> cdnDomain = new Property<String>(OrsInfos.class, "cdnDomain");

    /**
     * 開始時間
     */
    public static final TypeConvertedProperty<Long, java.util.Date> startDate = new TypeConvertedProperty<Long, java.util.Date>(OrsInfos.class, "startDate", true,
    new TypeConvertedProperty.TypeConverterGetter() {
    @Override
    public TypeConverter getTypeConverter(Class<?> modelClass) {
        // Fetches the adapter registered for the model class and reuses its converter, so this
        // static property and the instance methods share one converter; the cast requires that
        // adapter to be this class.
        OrsInfos_Table adapter = (OrsInfos_Table)
                FlowManager.getInstanceAdapter(modelClass);
        return adapter.global_typeConverterDateConverter;
    }});

    /**
     * 終了時間
     */
    public static final TypeConvertedProperty<Long, java.util.Date> endDate = new TypeConvertedProperty<Long, java.util.Date>(OrsInfos.class, "endDate", true,
    new TypeConvertedProperty.TypeConverterGetter() {
    @Override
    public TypeConverter getTypeConverter(Class<?> modelClass) {
        OrsInfos_Table adapter = (OrsInfos_Table)
                FlowManager.getInstanceAdapter(modelClass);
        return adapter.global_typeConverterDateConverter;
    }});

    /**
     * 開始時のネットワークタイプ
     */
    public static final Property<Integer> startNwType = new Property<Integer>(OrsInfos.class, "startNwType");

    /**
     * 終了時のネットワークタイプ
     */
    public static final Property<Integer> endNwType = new Property<Integer>(OrsInfos.class, "endNwType");

    /**
     * 転送Byte
     */
    public static final Property<Long> trBytes = new Property<Long>(OrsInfos.class, "trBytes");

    /**
     * 転送時間
     */
    public static final Property<Long> trTime = new Property<Long>(OrsInfos.class, "trTime");

    /**
     * 転送速度
     */
    public static final Property<Double> trSpeed = new Property<Double>(OrsInfos.class, "trSpeed");

    public static final Property<String> ipAddress = new Property<String>(OrsInfos.class, "ipAddress");

    /**
     * The order matches the column order of the creation query and of the compiled insert query.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = {no,cdnIndex,cdnDomain,startDate,endDate,startNwType,endNwType,trBytes,trTime,trSpeed,ipAddress};

    private final DateConverter global_typeConverterDateConverter;

    public OrsInfos_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
        TypeConverter typeConverter;

        typeConverter = holder.getTypeConverterForClass(java.util.Date.class);
        // The cast requires the holder's converter for java.util.Date to be a DateConverter; any
        // other type makes construction fail with a ClassCastException.
        global_typeConverterDateConverter = (DateConverter) typeConverter;
    }

    @Override
    public final Class<OrsInfos> getModelClass() {
        return OrsInfos.class;
    }

    @Override
    public final String getTableName() {
        return "`OrsInfos`";
    }

    @Override
    public final OrsInfos newInstance() {
        return new OrsInfos();
    }

    @Override
    public final Property getProperty(String name) {
        // Quoting first means that "no" and "`no`" both resolve to the same property; a name that
        // matches no column throws instead of returning null.
        final String QUOTED_RAW = QueryBuilder.quoteIfNeeded(name);
        switch (QUOTED_RAW) {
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
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    @Override
    public final void updateAutoIncrement(OrsInfos model, Number id) {
        // Copies the id assigned on insert into the model so later updates, deletes and exists
        // checks target that row.
        model.no = id.longValue();
    }

    @Override
    public final Number getAutoIncrementingId(OrsInfos model) {
        return model.no;
    }

    @Override
    public final String getAutoIncrementingColumnName() {
        return "no";
    }

    @Override
    public final String getCreationQuery() {
        return "CREATE TABLE IF NOT EXISTS `OrsInfos`(`no` INTEGER PRIMARY KEY AUTOINCREMENT, `cdnIndex` INTEGER, `cdnDomain` TEXT, `startDate` INTEGER, `endDate` INTEGER, `startNwType` INTEGER, `endNwType` INTEGER, `trBytes` INTEGER, `trTime` INTEGER, `trSpeed` REAL, `ipAddress` TEXT)";
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, OrsInfos model, int start) {
        // Binds the ten non-key columns at positions start+1 to start+10. With start 0 this fills
        // the plain insert query, where SQLite assigns `no`. With start 1, as bindToStatement
        // calls it, this fills positions 2 to 11 of the compiled query after `no`. Primitive
        // fields are bound as they are, and null strings are bound as SQL NULL.
        statement.bindLong(1 + start, model.cdnIndex);
        if (model.cdnDomain != null) {
            statement.bindString(2 + start, model.cdnDomain);
        } else {
            statement.bindNull(2 + start);
        }
        // A null Date is bound as NULL; otherwise the converter turns it into a Long for the
        // INTEGER column.
        statement.bindNumberOrNull(3 + start, (model.startDate != null ? global_typeConverterDateConverter.getDBValue(model.startDate) : null));
        statement.bindNumberOrNull(4 + start, (model.endDate != null ? global_typeConverterDateConverter.getDBValue(model.endDate) : null));
        statement.bindLong(5 + start, model.startNwType);
        statement.bindLong(6 + start, model.endNwType);
        statement.bindLong(7 + start, model.trBytes);
        statement.bindLong(8 + start, model.trTime);
        statement.bindDouble(9 + start, model.trSpeed);
        if (model.ipAddress != null) {
            statement.bindString(10 + start, model.ipAddress);
        } else {
            statement.bindNull(10 + start);
        }
    }

    @Override
    public final void bindToContentValues(ContentValues values, OrsInfos model) {
        // Unlike bindToInsertValues, this includes the key, so the values can also address an
        // existing row.
        values.put("`no`", model.no);
        bindToInsertValues(values, model);
    }

    @Override
    public final void bindToInsertValues(ContentValues values, OrsInfos model) {
        values.put("`cdnIndex`", model.cdnIndex);
        if (model.cdnDomain != null) {
            values.put("`cdnDomain`", model.cdnDomain);
        } else {
            values.putNull("`cdnDomain`");
        }
        // When the Date is null, the ternary yields a null Long, and the column is stored as null.
        values.put("`startDate`", (model.startDate != null ? global_typeConverterDateConverter.getDBValue(model.startDate) : null));
        values.put("`endDate`", (model.endDate != null ? global_typeConverterDateConverter.getDBValue(model.endDate) : null));
        values.put("`startNwType`", model.startNwType);
        values.put("`endNwType`", model.endNwType);
        values.put("`trBytes`", model.trBytes);
        values.put("`trTime`", model.trTime);
        values.put("`trSpeed`", model.trSpeed);
        if (model.ipAddress != null) {
            values.put("`ipAddress`", model.ipAddress);
        } else {
            values.putNull("`ipAddress`");
        }
    }

    @Override
    public final void bindToStatement(DatabaseStatement statement, OrsInfos model) {
        // Binds `no` explicitly at position 1, then shifts the other ten columns by one so they
        // line up with the eleven placeholders of the compiled insert query.
        statement.bindLong(1, model.no);
        bindToInsertStatement(statement, model, 1);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement, OrsInfos model) {
        // The update query has twelve placeholders: eleven SET values, then `no` again at 12 for
        // the WHERE clause. For example, with no = 5, 5 is bound at positions 1 and 12, so the row
        // with key 5 is rewritten and keeps the same key.
        statement.bindLong(1, model.no);
        statement.bindLong(2, model.cdnIndex);
        if (model.cdnDomain != null) {
            statement.bindString(3, model.cdnDomain);
        } else {
            statement.bindNull(3);
        }
        statement.bindNumberOrNull(4, (model.startDate != null ? global_typeConverterDateConverter.getDBValue(model.startDate) : null));
        statement.bindNumberOrNull(5, (model.endDate != null ? global_typeConverterDateConverter.getDBValue(model.endDate) : null));
        statement.bindLong(6, model.startNwType);
        statement.bindLong(7, model.endNwType);
        statement.bindLong(8, model.trBytes);
        statement.bindLong(9, model.trTime);
        statement.bindDouble(10, model.trSpeed);
        if (model.ipAddress != null) {
            statement.bindString(11, model.ipAddress);
        } else {
            statement.bindNull(11);
        }
        statement.bindLong(12, model.no);
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement statement, OrsInfos model) {
        statement.bindLong(1, model.no);
    }

    @Override
    public final boolean exists(OrsInfos model, DatabaseWrapper wrapper) {
        // A model whose `no` is 0 or negative, which includes a model never given an id, counts as
        // absent without any query. Otherwise a count query is run on the key.
        return model.no > 0 && SQLite.selectCountOf()
        .from(OrsInfos.class).where(getPrimaryConditionClause(model)).hasData(wrapper );
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(OrsInfos model) {
        // Only the key takes part, so two models with the same `no` address the same row whatever
        // their other fields hold.
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(no.eq(model.no));
        return clause;
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final String getInsertStatementQuery() {
        return "INSERT INTO `OrsInfos`(`cdnIndex`,`cdnDomain`,`startDate`,`endDate`,`startNwType`,`endNwType`,`trBytes`,`trTime`,`trSpeed`,`ipAddress`) VALUES (?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `OrsInfos`(`no`,`cdnIndex`,`cdnDomain`,`startDate`,`endDate`,`startNwType`,`endNwType`,`trBytes`,`trTime`,`trSpeed`,`ipAddress`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `OrsInfos` SET `no`=?,`cdnIndex`=?,`cdnDomain`=?,`startDate`=?,`endDate`=?,`startNwType`=?,`endNwType`=?,`trBytes`=?,`trTime`=?,`trSpeed`=?,`ipAddress`=? WHERE `no`=?";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `OrsInfos` WHERE `no`=?";
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, OrsInfos model) {
        model.no = cursor.getLongOrDefault("no");
        // Absent or null columns fall back to the given defaults (0, 0L, 0.0) instead of failing.
        model.cdnIndex = cursor.getIntOrDefault("cdnIndex", 0);
        model.cdnDomain = cursor.getStringOrDefault("cdnDomain");
        // getColumnIndex gives -1 when the projection lacks the column; that case and a NULL value
        // both pass null to the converter, so the model gets whatever the converter makes of null.
        int index_startDate = cursor.getColumnIndex("startDate");
        if (index_startDate != -1 && !cursor.isNull(index_startDate)) {
            model.startDate = global_typeConverterDateConverter.getModelValue(cursor.getLong(index_startDate));
        } else {
            model.startDate = global_typeConverterDateConverter.getModelValue(null);
        }
        int index_endDate = cursor.getColumnIndex("endDate");
        if (index_endDate != -1 && !cursor.isNull(index_endDate)) {
            model.endDate = global_typeConverterDateConverter.getModelValue(cursor.getLong(index_endDate));
        } else {
            model.endDate = global_typeConverterDateConverter.getModelValue(null);
        }
        model.startNwType = cursor.getIntOrDefault("startNwType", 0);
        model.endNwType = cursor.getIntOrDefault("endNwType", 0);
        model.trBytes = cursor.getLongOrDefault("trBytes", 0L);
        model.trTime = cursor.getLongOrDefault("trTime", 0L);
        model.trSpeed = cursor.getDoubleOrDefault("trSpeed", 0.0);
        model.ipAddress = cursor.getStringOrDefault("ipAddress");
    }

    @Override
    public final ModelSaver<OrsInfos> createSingleModelSaver() {
        // The auto-increment saver goes with the key being left out of the plain insert query.
        return new AutoIncrementModelSaver<OrsInfos>();
    }
}
