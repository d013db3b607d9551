/*
 * Maps FavoritesV2 objects to and from rows of the `FavoritesV2` table for DBFlow's ModelAdapter.
 * Property fields name the thirteen columns for queries. The bind methods copy model fields into
 * ContentValues or prepared statements whose placeholder order must match the SQL strings further
 * down, and loadFromCursor reads a row back. lastSaveDate is stored as an INTEGER through the
 * DateConverter that the constructor fetches from the database holder. serviceId, planCode and
 * segmentNo are replaced by fixed default strings whenever they are null, on write and on read,
 * and the auto-incremented `no` is the only key used to match rows.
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
 * お気に入り情報テーブル
 *
 */
@SuppressWarnings("ALL")
public final class FavoritesV2_Table extends ModelAdapter<FavoritesV2> {
    /**
     * Date用のTypeConverter
     */
    private final DateConverter dateConverter;

    /**
     * 識別子
     */
    public static final Property<Long> no = new Property<>(FavoritesV2.class, "no");

    /**
     * 購入者ID
     */
    public static final Property<String> accountId = new Property<>(FavoritesV2.class, "accountId");

    /**
     * 識別コード
     */
    public static final Property<String> seriesTagId = new Property<>(FavoritesV2.class, "seriesTagId");

    /**
     * タグコード
     */
    public static final Property<String> tagCode = new Property<>(FavoritesV2.class, "tagCode");

    /**
     * お気に入り種別
     */
    public static final Property<Integer> favoriteType = new Property<>(FavoritesV2.class, "favoriteType");

    /**
     * サービスID
     */
    public static final Property<String> serviceId = new Property<>(FavoritesV2.class, "serviceId");

    /**
     * プランコード
     */
    public static final Property<String> planCode = new Property<>(FavoritesV2.class, "planCode");

    /**
     * コンテンツ種別
     */
    public static final Property<Integer> contentType = new Property<>(FavoritesV2.class, "contentType");

    /**
     * 話番号
     */
    public static final Property<String> segmentNo = new Property<>(FavoritesV2.class, "segmentNo");

    /**
     * 話配信通知有無
     */
    public static final Property<Integer> notification = new Property<>(FavoritesV2.class, "notification");

    /**
     * 付箋自動DL有無
     */
    public static final Property<Integer> autoDl = new Property<>(FavoritesV2.class, "autoDl");

    /**
     * 付箋表示選択有無
     */
    public static final Property<Integer> display = new Property<>(FavoritesV2.class, "display");

    /**
     * 最終更新日時
     */
    public static final TypeConvertedProperty<Long, Date> lastSaveDate = new TypeConvertedProperty<>(FavoritesV2.class
            , "lastSaveDate", true
            , new TypeConvertedProperty.TypeConverterGetter() {
        // A static field cannot reach the instance field dateConverter, so the converter is
        // fetched on demand from the adapter registered for modelClass; the cast assumes that
        // adapter is this class.
        @Override
        public TypeConverter getTypeConverter(Class<?> modelClass) {
            FavoritesV2_Table adapter = (FavoritesV2_Table)
                    FlowManager.getInstanceAdapter(modelClass);
            return adapter.dateConverter;
        }
    });

    /**
     * すべてのプロパティ
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{no, accountId, seriesTagId, tagCode, favoriteType, serviceId, planCode, contentType, segmentNo, notification, autoDl, display, lastSaveDate};

    @Override
    public final Class<FavoritesV2> getModelClass() {
        return FavoritesV2.class;
    }


    @Override
    public final FavoritesV2 newInstance() {
        return new FavoritesV2();
    }

    @Override
    public final Property getProperty(String name) {
        // A bare name is backticked before matching, so "tagCode" and "`tagCode`" both resolve; an
        // unknown name, even one valid for another table, throws.
        String s = QueryBuilder.quoteIfNeeded(name);
        switch (s) {
            case "`no`": {
                return no;
            }
            case "`accountId`": {
                return accountId;
            }
            case "`seriesTagId`": {
                return seriesTagId;
            }
            case "`tagCode`": {
                return tagCode;
            }
            case "`favoriteType`": {
                return favoriteType;
            }
            case "`serviceId`": {
                return serviceId;
            }
            case "`planCode`": {
                return planCode;
            }
            case "`contentType`": {
                return contentType;
            }
            case "`segmentNo`": {
                return segmentNo;
            }
            case "`notification`": {
                return notification;
            }
            case "`autoDl`": {
                return autoDl;
            }
            case "`display`": {
                return display;
            }
            case "`lastSaveDate`": {
                return lastSaveDate;
            }
        }
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }

    @Override
    public final void updateAutoIncrement(FavoritesV2 model, Number id) {
        // Receives the key SQLite assigned on insert; until then model.no is 0 and exists()
        // reports false.
        model.no = id.longValue();
    }

    @Override
    public final Number getAutoIncrementingId(FavoritesV2 model) {
        return model.no;
    }

    @Override
    public final String getAutoIncrementingColumnName() {
        return "no";
    }

    @Override
    public final ModelSaver<FavoritesV2> createSingleModelSaver() {
        // Works with getAutoIncrementingColumnName and updateAutoIncrement so that saves treat
        // `no` as filled in by the database.
        return new AutoIncrementModelSaver<>();
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final void bindToInsertValues(ContentValues values, FavoritesV2 model) {
        // `no` is omitted so SQLite assigns it; the twelve entries match the columns of
        // getInsertStatementQuery.
        values.put("`accountId`", model.accountId);
        values.put("`seriesTagId`", model.seriesTagId);
        values.put("`tagCode`", model.tagCode);
        values.put("`favoriteType`", model.favoriteType);
        // A null serviceId, planCode or segmentNo is stored as its fixed default instead of NULL;
        // loadFromCursor applies the same defaults on read.
        values.put("`serviceId`", null != model.serviceId ? model.serviceId : "DM111");
        values.put("`planCode`", null != model.planCode ? model.planCode : "0001");
        values.put("`contentType`", model.contentType);
        values.put("`segmentNo`", model.segmentNo != null ? model.segmentNo : "000");
        values.put("`notification`", model.notification);
        values.put("`autoDl`", model.autoDl);
        values.put("`display`", model.display);
        // The date goes through dateConverter.getDBValue to fit the INTEGER column; a null date is
        // stored as NULL.
        values.put("`lastSaveDate`", model.lastSaveDate != null ? dateConverter.getDBValue(model.lastSaveDate) : null);
    }

    @Override
    public final void bindToContentValues(ContentValues values, FavoritesV2 model) {
        // Adds the key, which bindToInsertValues leaves out.
        values.put("`no`", model.no);
        bindToInsertValues(values, model);
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, FavoritesV2 model, int start) {
        // Placeholders run from 1+start to 12+start. start 0 fits the twelve-column insert query.
        // start 1, used by bindToStatement, shifts every column past `no` at index 1 of the
        // compiled query, so accountId goes to 2 and lastSaveDate to 13.
        statement.bindStringOrNull(1 + start, model.accountId);
        statement.bindStringOrNull(2 + start, model.seriesTagId);
        statement.bindStringOrNull(3 + start, model.tagCode);
        statement.bindLong(4 + start, model.favoriteType);
        // bindString with a default is used here instead of bindStringOrNull, so these three
        // columns never receive NULL through this path.
        if (null != model.serviceId) {
            statement.bindString(5 + start, model.serviceId);
        } else {
            // DEFAULT値の挿入
            statement.bindString(5 + start, "DM111");
        }
        if (null != model.planCode) {
            statement.bindString(6 + start, model.planCode);
        } else {
            // DEFAULT値の挿入
            statement.bindString(6 + start, "0001");
        }
        statement.bindLong(7 + start, model.contentType);
        if (null != model.segmentNo) {
            statement.bindString(8 + start, model.segmentNo);
        } else {
            // DEFAULT値の挿入
            statement.bindString(8 + start, "000");
        }
        statement.bindLong(9 + start, model.notification);
        statement.bindLong(10 + start, model.autoDl);
        statement.bindLong(11 + start, model.display);
        // bindNumberOrNull lets a null date become NULL, while the int columns above are
        // primitives and always bind as numbers.
        statement.bindNumberOrNull(12 + start, model.lastSaveDate != null ? dateConverter.getDBValue(model.lastSaveDate) : null);
    }

    @Override
    public final void bindToStatement(DatabaseStatement statement, FavoritesV2 model) {
        statement.bindLong(1, model.no);
        bindToInsertStatement(statement, model, 1);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement, FavoritesV2 model) {
        // Indexes 1 to 13 fill the SET list in column order, and index 14 fills WHERE `no`=?. The
        // key is bound at both ends, so the update never moves the row to another key.
        statement.bindLong(1, model.no);
        statement.bindStringOrNull(2, model.accountId);
        statement.bindStringOrNull(3, model.seriesTagId);
        statement.bindStringOrNull(4, model.tagCode);
        statement.bindLong(5, model.favoriteType);
        // Same null-to-default substitution as the insert bindings, so an update cannot overwrite
        // these columns with NULL.
        if (null != model.serviceId) {
            statement.bindString(6, model.serviceId);
        } else {
            // DEFAULT値の挿入
            statement.bindString(6, "DM111");
        }
        if (null != model.planCode) {
            statement.bindString(7, model.planCode);
        } else {
            // DEFAULT値の挿入
            statement.bindString(7, "0001");
        }
        statement.bindLong(8, model.contentType);
        if (null != model.segmentNo) {
            statement.bindString(9, model.segmentNo);
        } else {
            // DEFAULT値の挿入
            statement.bindString(9, "000");
        }
        statement.bindLong(10, model.notification);
        statement.bindLong(11, model.autoDl);
        statement.bindLong(12, model.display);
        statement.bindNumberOrNull(13, model.lastSaveDate != null ? dateConverter.getDBValue(model.lastSaveDate) : null);
        statement.bindLong(14, model.no);
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement statement, FavoritesV2 model) {
        statement.bindLong(1, model.no);
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, FavoritesV2 model) {
        // Missing or NULL numeric columns fall back to 0. The three defaulted string columns fall
        // back to the same defaults the write paths use, so a row read back and saved again keeps
        // identical values. accountId, seriesTagId and tagCode get no explicit default.
        model.no = cursor.getLongOrDefault("no");
        model.accountId = cursor.getStringOrDefault("accountId");
        model.seriesTagId = cursor.getStringOrDefault("seriesTagId");
        model.tagCode = cursor.getStringOrDefault("tagCode");
        model.favoriteType = cursor.getIntOrDefault("favoriteType", 0);
        model.serviceId = cursor.getStringOrDefault("serviceId", "DM111");
        model.planCode = cursor.getStringOrDefault("planCode", "0001");
        model.contentType = cursor.getIntOrDefault("contentType", 0);
        model.segmentNo = cursor.getStringOrDefault("segmentNo", "000");
        model.notification = cursor.getIntOrDefault("notification", 0);
        model.autoDl = cursor.getIntOrDefault("autoDl", 0);
        model.display = cursor.getIntOrDefault("display", 0);
        // getColumnIndex gives -1 when the query did not select lastSaveDate; that case and a NULL
        // value both go through getModelValue(null) instead of reading a long.
        final int index_lastSaveDate = cursor.getColumnIndex("lastSaveDate");
        if (index_lastSaveDate != -1 && !cursor.isNull(index_lastSaveDate)) {
            model.lastSaveDate = dateConverter.getModelValue(cursor.getLong(index_lastSaveDate));
        } else {
            model.lastSaveDate = dateConverter.getModelValue(null);
        }
    }

    @Override
    public final boolean exists(FavoritesV2 model, DatabaseWrapper wrapper) {
        // A key of 0 or below marks an unsaved model, so no count query runs and false is
        // returned.
        return model.no > 0 && SQLite.selectCountOf().from(FavoritesV2.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(FavoritesV2 model) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(no.eq(model.no));
        return clause;
    }

    @Override
    public final String getCreationQuery() {
        // lastSaveDate is an INTEGER column to hold the converter's numeric value. Apart from the
        // key there is no uniqueness constraint, so the schema allows several rows with the same
        // accountId and seriesTagId.
        return "CREATE TABLE IF NOT EXISTS `FavoritesV2`(`no` INTEGER PRIMARY KEY AUTOINCREMENT, `accountId` TEXT, `seriesTagId` TEXT, `tagCode` TEXT, `favoriteType` INTEGER, `serviceId` TEXT, `planCode` TEXT, `contentType` INTEGER, `segmentNo` TEXT, `notification` INTEGER, `autoDl` INTEGER, `display` INTEGER, `lastSaveDate` INTEGER)";
    }

    @Override
    public final String getInsertStatementQuery() {
        return "INSERT INTO `FavoritesV2`(`accountId`,`seriesTagId`,`tagCode`,`favoriteType`,`serviceId`,`planCode`,`contentType`,`segmentNo`,`notification`,`autoDl`,`display`,`lastSaveDate`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `FavoritesV2` SET `no`=?,`accountId`=?,`seriesTagId`=?,`tagCode`=?,`favoriteType`=?,`serviceId`=?,`planCode`=?,`contentType`=?,`segmentNo`=?,`notification`=?,`autoDl`=?,`display`=?,`lastSaveDate`=? WHERE `no`=?";
    }

    @Override
    public final String getCompiledStatementQuery() {
        // Same as the insert query plus the leading `no` placeholder that bindToStatement fills.
        return "INSERT INTO `FavoritesV2`(`no`,`accountId`,`seriesTagId`,`tagCode`,`favoriteType`,`serviceId`,`planCode`,`contentType`,`segmentNo`,`notification`,`autoDl`,`display`,`lastSaveDate`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    public final String getTableName() {
        return "`FavoritesV2`";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `FavoritesV2` WHERE `no`=?";
    }

    public FavoritesV2_Table(DatabaseHolder databaseHolder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
        // Fetches the converter registered for Date in the holder and casts it to DateConverter;
        // the lastSaveDate property and every bind and load method that touches the date rely on
        // it being set here.
        dateConverter = (DateConverter) databaseHolder.getTypeConverterForClass(Date.class);

    }
}
