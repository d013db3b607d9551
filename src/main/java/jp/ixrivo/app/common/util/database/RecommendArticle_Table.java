/*
 * Maps RecommendArticle objects to a SQLite table of the same name with DBFlow's ModelAdapter,
 * using the text column keyString as the primary key. Query code refers to columns through the
 * static Property fields, and getProperty resolves a plain or backticked name back to one of them.
 * On writes, the bind methods fill the placeholders of the SQL strings at the bottom in the column
 * order those strings list. On reads, loadFromCursor copies columns into the model by name. The
 * dateTime column goes through the DatabaseHolder's DateConverter, which both the bind and load
 * methods and the dateTime property's getter share.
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
 * Twelve columns are kept in one order across the properties array, the bind positions and the SQL
 * strings, so changing a column means editing all of them; loadFromCursor matches by name instead.
 */
public final class RecommendArticle_Table extends ModelAdapter<RecommendArticle> {

    /**
     * Primary Key
     */
    public static final Property<String> keyString = new Property<>(RecommendArticle.class, "keyString");

    /**
     * String columns are bound with bindStringOrNull, so null fields become SQL NULL.
     */
    public static final Property<String> productSegmentId = new Property<>(RecommendArticle.class, "productSegmentId");

    public static final Property<String> tagId = new Property<>(RecommendArticle.class, "tagId");

    public static final Property<String> productId = new Property<>(RecommendArticle.class, "productId");

    public static final Property<String> indexId = new Property<>(RecommendArticle.class, "indexId");

    /**
     * Bound with bindLong, so it is never written as NULL; getIntOrDefault turns a NULL or missing
     * column into the cursor default on load.
     */
    public static final Property<Integer> duration = new Property<>(RecommendArticle.class, "duration");

    public static final Property<Integer> pageOrder = new Property<>(RecommendArticle.class, "pageOrder");

    /**
     * Converts between a Long in SQL and a Date in the model; the getter below provides the
     * converter on demand.
     */
    public static final TypeConvertedProperty<Long, Date> dateTime =
            new TypeConvertedProperty<Long, Date>(RecommendArticle.class,
                    "dateTime", true,
                    new TypeConvertedProperty.TypeConverterGetter() {
                        @Override
                        public TypeConverter getTypeConverter(
                                Class<?> modelClass) {
                            // Gets this table's adapter from FlowManager and casts it, so it
                            // relies on this adapter being registered there; it returns the same
                            // converter used by the bind and load methods.
                            RecommendArticle_Table adapter = (RecommendArticle_Table)
                                    FlowManager.getInstanceAdapter(modelClass);
                            return adapter.dateConverter;
                        }
                    });

    /**
     * Kept as INTEGER 1 or 0 in the table; see the bind methods and loadFromCursor.
     */
    public static final Property<Boolean> isDownloaded = new Property<>(RecommendArticle.class, "isDownloaded");

    public static final Property<String> rsv1 = new Property<>(RecommendArticle.class, "rsv1");

    public static final Property<String> rsv2 = new Property<>(RecommendArticle.class, "rsv2");

    public static final Property<String> rsv3 = new Property<>(RecommendArticle.class, "rsv3");

    /**
     * Ordered like the columns of getCreationQuery and the INSERT list; getAllColumnProperties
     * hands out this array itself.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{
            RecommendArticle_Table.keyString,
            RecommendArticle_Table.productSegmentId,
            RecommendArticle_Table.tagId,
            RecommendArticle_Table.productId,
            RecommendArticle_Table.indexId,
            RecommendArticle_Table.duration,
            RecommendArticle_Table.pageOrder,
            RecommendArticle_Table.dateTime,
            RecommendArticle_Table.isDownloaded,
            RecommendArticle_Table.rsv1,
            RecommendArticle_Table.rsv2,
            RecommendArticle_Table.rsv3
    };

    /**
     * Taken once from the holder and used for every dateTime conversion in this adapter.
     */
    private final DateConverter dateConverter;

    public RecommendArticle_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
        // The cast requires the holder's Date converter to be a DateConverter; any other
        // TypeConverter registered for Date throws ClassCastException here.
        dateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
    }

    @Override
    public final Class<RecommendArticle> getModelClass() {
        return RecommendArticle.class;
    }

    @Override
    public final String getTableName() {
        // Quoted with backticks, as in the SQL strings below.
        return "`RecommendArticle`";
    }

    @Override
    public final RecommendArticle newInstance() {
        return new RecommendArticle();
    }

    /**
     * quoteIfNeeded adds backticks when they are missing, so tagId and `tagId` both match; names
     * are compared exactly and case-sensitively, and anything else throws
     * IllegalArgumentException.
     */
    @Override
    public final Property getProperty(String name) {
        String quoted = QueryBuilder.quoteIfNeeded(name);
        switch (quoted) {
            case "`keyString`": {
                return keyString;
            }
            case "`productSegmentId`": {
                return productSegmentId;
            }
            case "`tagId`": {
                return tagId;
            }
            case "`productId`": {
                return productId;
            }
            case "`indexId`": {
                return indexId;
            }
            case "`duration`": {
                return duration;
            }
            case "`pageOrder`": {
                return pageOrder;
            }
            case "`dateTime`": {
                return dateTime;
            }
            case "`isDownloaded`": {
                return isDownloaded;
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
            default: {
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
            }
        }
    }

    /**
     * Binds positions start+1 to start+12 in INSERT column order; for example, with start 0,
     * keyString goes to 1, dateTime to 8 and rsv3 to 12.
     */
    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, RecommendArticle model, int start) {
        statement.bindStringOrNull(start + 1, model.keyString);
        statement.bindStringOrNull(start + 2, model.productSegmentId);
        statement.bindStringOrNull(start + 3, model.tagId);
        statement.bindStringOrNull(start + 4, model.productId);
        statement.bindStringOrNull(start + 5, model.indexId);
        statement.bindLong(start + 6, model.duration);
        statement.bindLong(start + 7, model.pageOrder);
        // Null becomes SQL NULL; otherwise the converter's Long is bound, which loadFromCursor
        // converts back.
        statement.bindNumberOrNull(start + 8, model.dateTime != null ? dateConverter.getDBValue(model.dateTime) : null);
        // Writes 1 for true and 0 for false into the INTEGER column.
        statement.bindLong(start + 9, model.isDownloaded ? 1L : 0L);
        statement.bindStringOrNull(start + 10, model.rsv1);
        statement.bindStringOrNull(start + 11, model.rsv2);
        statement.bindStringOrNull(start + 12, model.rsv3);
    }

    /**
     * Same values as bindToInsertStatement, but keyed by backticked column name in ContentValues
     * instead of by position.
     */
    @Override
    public final void bindToInsertValues(ContentValues values, RecommendArticle model) {
        values.put("`keyString`", model.keyString);
        values.put("`productSegmentId`", model.productSegmentId);
        values.put("`tagId`", model.tagId);
        values.put("`productId`", model.productId);
        values.put("`indexId`", model.indexId);
        values.put("`duration`", model.duration);
        values.put("`pageOrder`", model.pageOrder);
        values.put("`dateTime`", model.dateTime != null ? dateConverter.getDBValue(model.dateTime) : null);
        values.put("`isDownloaded`", model.isDownloaded ? 1 : 0);
        values.put("`rsv1`", model.rsv1);
        values.put("`rsv2`", model.rsv2);
        values.put("`rsv3`", model.rsv3);
    }

    /**
     * Positions 1 to 12 are the SET values; position 13 is the key for the WHERE clause.
     */
    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement, RecommendArticle model) {
        statement.bindStringOrNull(1, model.keyString);
        statement.bindStringOrNull(2, model.productSegmentId);
        statement.bindStringOrNull(3, model.tagId);
        statement.bindStringOrNull(4, model.productId);
        statement.bindStringOrNull(5, model.indexId);
        statement.bindLong(6, model.duration);
        statement.bindLong(7, model.pageOrder);
        statement.bindNumberOrNull(8, model.dateTime != null ? dateConverter.getDBValue(model.dateTime) : null);
        statement.bindLong(9, model.isDownloaded ? 1L : 0L);
        statement.bindStringOrNull(10, model.rsv1);
        statement.bindStringOrNull(11, model.rsv2);
        statement.bindStringOrNull(12, model.rsv3);
        // The WHERE clause uses the model's present keyString, so only the row with that key
        // changes; a model whose key was altered does not update the row it came from.
        statement.bindStringOrNull(13, model.keyString);
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement statement, RecommendArticle model) {
        // Binds the primary key to the only placeholder of the DELETE string.
        statement.bindStringOrNull(1, model.keyString);
    }

    /**
     * Columns are looked up by name, so any column order or a partial projection works; absent or
     * NULL string and int columns get the cursor's default.
     */
    @Override
    public final void loadFromCursor(FlowCursor cursor, RecommendArticle model) {
        model.keyString = cursor.getStringOrDefault("keyString");
        model.productSegmentId = cursor.getStringOrDefault("productSegmentId");
        model.tagId = cursor.getStringOrDefault("tagId");
        model.productId = cursor.getStringOrDefault("productId");
        model.indexId = cursor.getStringOrDefault("indexId");
        model.duration = cursor.getIntOrDefault("duration");
        model.pageOrder = cursor.getIntOrDefault("pageOrder");
        // The index separates a missing column (-1) and SQL NULL from a stored Long before
        // conversion.
        int index_dateTime = cursor.getColumnIndex("dateTime");
        if (index_dateTime != -1 && !cursor.isNull(index_dateTime)) {
            model.dateTime = dateConverter.getModelValue(cursor.getLong(index_dateTime));
        } else {
            // A missing value is passed to the converter as null, so the model's earlier dateTime
            // is overwritten instead of kept.
            model.dateTime = dateConverter.getModelValue(null);
        }
        int index_isDownloaded = cursor.getColumnIndex("isDownloaded");
        // A missing column or NULL yields false, like a stored 0.
        if (index_isDownloaded != -1 && !cursor.isNull(index_isDownloaded)) {
            model.isDownloaded = cursor.getBoolean(index_isDownloaded);
        } else {
            model.isDownloaded = false;
        }
        model.rsv1 = cursor.getStringOrDefault("rsv1");
        model.rsv2 = cursor.getStringOrDefault("rsv2");
        model.rsv3 = cursor.getStringOrDefault("rsv3");
    }

    /**
     * Counts rows matching the primary-key clause; true when one has the model's keyString.
     */
    @Override
    public final boolean exists(RecommendArticle model, DatabaseWrapper wrapper) {
        return SQLite.selectCountOf()
                .from(RecommendArticle.class)
                .where(getPrimaryConditionClause(model))
                .hasData(wrapper);
    }

    /**
     * The one-condition clause keyString = model.keyString that exists relies on.
     */
    @Override
    public final OperatorGroup getPrimaryConditionClause(RecommendArticle model) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(keyString.eq(model.keyString));
        return clause;
    }

    /**
     * Does nothing if the table exists. The primary key is keyString alone, and dateTime is
     * INTEGER to hold the converter's Long.
     */
    @Override
    public final String getCreationQuery() {
        return "CREATE TABLE IF NOT EXISTS `RecommendArticle`(`keyString` TEXT, `productSegmentId` TEXT, `tagId` TEXT, `productId` TEXT, `indexId` TEXT, `duration` INTEGER, `pageOrder` INTEGER, `dateTime` INTEGER, `isDownloaded` INTEGER, `rsv1` TEXT, `rsv2` TEXT, `rsv3` TEXT, PRIMARY KEY(`keyString`))";
    }

    @Override
    public final String getUpdateStatementQuery() {
        // Thirteen placeholders: twelve SET values, then the WHERE key, bound by
        // bindToUpdateStatement.
        return "UPDATE `RecommendArticle` SET `keyString`=?,`productSegmentId`=?,`tagId`=?,`productId`=?,`indexId`=?,`duration`=?,`pageOrder`=?,`dateTime`=?,`isDownloaded`=?,`rsv1`=?,`rsv2`=?,`rsv3`=? WHERE `keyString`=?";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `RecommendArticle` WHERE `keyString`=?";
    }

    @Override
    public final String getCompiledStatementQuery() {
        // Plain INSERT with twelve placeholders, so a keyString already in the table breaks the
        // primary-key constraint.
        return "INSERT INTO `RecommendArticle`(`keyString`,`productSegmentId`,`tagId`,`productId`,`indexId`,`duration`,`pageOrder`,`dateTime`,`isDownloaded`,`rsv1`,`rsv2`,`rsv3`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }
}
