/*
 * Maps RecommendArticleTemp objects to and from a SQLite table of the same name through DBFlow's
 * ModelAdapter contract, keyed by the text column keyString. The static Property fields are typed
 * column references for building queries, and getProperty resolves a column name back to one of
 * them. Writes go through the bind methods, which fill the placeholders of the INSERT, UPDATE and
 * DELETE strings returned below in the exact column order those strings list. Reads go through
 * loadFromCursor. The dateTime column is stored as INTEGER and converted with the DateConverter
 * taken from the DatabaseHolder at construction; the dateTime property reaches that converter by
 * looking this adapter up through FlowManager.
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
 * Twelve columns appear in the same order in the properties array, the bind positions and the SQL
 * strings, so adding or moving a column means changing all of them together; loadFromCursor reads
 * by name and does not depend on that order.
 */
public final class RecommendArticleTemp_Table extends ModelAdapter<RecommendArticleTemp> {

    /**
     * Primary Key
     */
    public static final Property<String> keyString = new Property<>(RecommendArticleTemp.class, "keyString");

    /**
     * Text columns like this one are bound with bindStringOrNull, so a null field is written as
     * SQL NULL.
     */
    public static final Property<String> productSegmentId = new Property<>(RecommendArticleTemp.class, "productSegmentId");

    public static final Property<String> tagId = new Property<>(RecommendArticleTemp.class, "tagId");

    public static final Property<String> productId = new Property<>(RecommendArticleTemp.class, "productId");

    public static final Property<String> indexId = new Property<>(RecommendArticleTemp.class, "indexId");

    /**
     * It is bound with bindLong, so it is never written as NULL, and it is read back with
     * getIntOrDefault, so a NULL or missing column loads as the cursor default.
     */
    public static final Property<Integer> duration = new Property<>(RecommendArticleTemp.class, "duration");

    public static final Property<Integer> pageOrder = new Property<>(RecommendArticleTemp.class, "pageOrder");

    /**
     * Long on the SQL side and Date on the model side; the getter below supplies the converter
     * when a query asks for it.
     */
    public static final TypeConvertedProperty<Long, Date> dateTime =
            new TypeConvertedProperty<Long, Date>(RecommendArticleTemp.class,
                    "dateTime", true,
                    new TypeConvertedProperty.TypeConverterGetter() {
                        @Override
                        public TypeConverter getTypeConverter(
                                Class<?> modelClass) {
                            // Fetches the adapter that FlowManager has registered for the model
                            // class and casts it to this type, so this depends on this adapter
                            // being registered; the converter returned is the same instance the
                            // bind and load methods use.
                            RecommendArticleTemp_Table adapter = (RecommendArticleTemp_Table)
                                    FlowManager.getInstanceAdapter(modelClass);
                            return adapter.dateConverter;
                        }
                    });

    /**
     * Stored as INTEGER 1 or 0 because SQLite has no boolean type; see the bind methods and
     * loadFromCursor.
     */
    public static final Property<Boolean> isDownloaded = new Property<>(RecommendArticleTemp.class, "isDownloaded");

    public static final Property<String> rsv1 = new Property<>(RecommendArticleTemp.class, "rsv1");

    public static final Property<String> rsv2 = new Property<>(RecommendArticleTemp.class, "rsv2");

    public static final Property<String> rsv3 = new Property<>(RecommendArticleTemp.class, "rsv3");

    /**
     * Same order as the columns in getCreationQuery and the INSERT column list;
     * getAllColumnProperties returns this one array itself, not a copy.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{
            RecommendArticleTemp_Table.keyString,
            RecommendArticleTemp_Table.productSegmentId,
            RecommendArticleTemp_Table.tagId,
            RecommendArticleTemp_Table.productId,
            RecommendArticleTemp_Table.indexId,
            RecommendArticleTemp_Table.duration,
            RecommendArticleTemp_Table.pageOrder,
            RecommendArticleTemp_Table.dateTime,
            RecommendArticleTemp_Table.isDownloaded,
            RecommendArticleTemp_Table.rsv1,
            RecommendArticleTemp_Table.rsv2,
            RecommendArticleTemp_Table.rsv3
    };

    /**
     * Set once in the constructor and reused for every dateTime conversion, both here and through
     * the dateTime property's getter.
     */
    private final DateConverter dateConverter;

    public RecommendArticleTemp_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
        // The holder's converter for Date is cast to DateConverter, so a holder that registered
        // any other TypeConverter for Date fails here with ClassCastException.
        dateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
    }

    @Override
    public final Class<RecommendArticleTemp> getModelClass() {
        return RecommendArticleTemp.class;
    }

    @Override
    public final String getTableName() {
        // Backtick-quoted, the same form used inside the SQL strings below.
        return "`RecommendArticleTemp`";
    }

    @Override
    public final RecommendArticleTemp newInstance() {
        return new RecommendArticleTemp();
    }

    /**
     * Accepts the name with or without backticks, because quoteIfNeeded adds them when they are
     * missing, so duration and `duration` reach the same case; matching is exact and
     * case-sensitive, and any other name, including another table's column, throws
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
     * Fills placeholders start+1 through start+12 in the order of the INSERT column list; for
     * example, with start 0, keyString goes to position 1 and rsv3 to position 12.
     */
    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, RecommendArticleTemp model, int start) {
        statement.bindStringOrNull(start + 1, model.keyString);
        statement.bindStringOrNull(start + 2, model.productSegmentId);
        statement.bindStringOrNull(start + 3, model.tagId);
        statement.bindStringOrNull(start + 4, model.productId);
        statement.bindStringOrNull(start + 5, model.indexId);
        statement.bindLong(start + 6, model.duration);
        statement.bindLong(start + 7, model.pageOrder);
        // A null Date is bound as SQL NULL; otherwise the converter's Long is bound, the same
        // value loadFromCursor turns back into a Date.
        statement.bindNumberOrNull(start + 8, model.dateTime != null ? dateConverter.getDBValue(model.dateTime) : null);
        // true is written as 1 and false as 0, matching the INTEGER column and the read in
        // loadFromCursor.
        statement.bindLong(start + 9, model.isDownloaded ? 1L : 0L);
        statement.bindStringOrNull(start + 10, model.rsv1);
        statement.bindStringOrNull(start + 11, model.rsv2);
        statement.bindStringOrNull(start + 12, model.rsv3);
    }

    /**
     * ContentValues form of the insert: keys are the backticked column names, and dateTime and
     * isDownloaded go through the same conversions as in bindToInsertStatement.
     */
    @Override
    public final void bindToInsertValues(ContentValues values, RecommendArticleTemp model) {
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
     * Positions 1 to 12 fill the SET list of getUpdateStatementQuery, and position 13 fills its
     * WHERE key.
     */
    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement, RecommendArticleTemp model) {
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
        // The WHERE clause uses the model's current keyString, so only the row with that key is
        // updated; if the key was changed in the model, the row it was loaded from is not touched.
        statement.bindStringOrNull(13, model.keyString);
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement statement, RecommendArticleTemp model) {
        // The only placeholder of getDeleteStatementQuery, the primary key.
        statement.bindStringOrNull(1, model.keyString);
    }

    /**
     * Columns are read by name, so the cursor may have any column order or only some of the
     * columns; string and int columns that are absent or NULL take the cursor's default.
     */
    @Override
    public final void loadFromCursor(FlowCursor cursor, RecommendArticleTemp model) {
        model.keyString = cursor.getStringOrDefault("keyString");
        model.productSegmentId = cursor.getStringOrDefault("productSegmentId");
        model.tagId = cursor.getStringOrDefault("tagId");
        model.productId = cursor.getStringOrDefault("productId");
        model.indexId = cursor.getStringOrDefault("indexId");
        model.duration = cursor.getIntOrDefault("duration");
        model.pageOrder = cursor.getIntOrDefault("pageOrder");
        // The index is needed to tell a missing column (-1) or SQL NULL apart from a stored Long
        // before converting.
        int index_dateTime = cursor.getColumnIndex("dateTime");
        if (index_dateTime != -1 && !cursor.isNull(index_dateTime)) {
            model.dateTime = dateConverter.getModelValue(cursor.getLong(index_dateTime));
        } else {
            // A missing or NULL value still goes through the converter, passing null, instead of
            // leaving the model's previous dateTime in place.
            model.dateTime = dateConverter.getModelValue(null);
        }
        int index_isDownloaded = cursor.getColumnIndex("isDownloaded");
        // A missing column or NULL reads as false, the same as a stored 0.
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
     * Runs SELECT COUNT with the primary-key clause and returns true when a row has the model's
     * keyString.
     */
    @Override
    public final boolean exists(RecommendArticleTemp model, DatabaseWrapper wrapper) {
        return SQLite.selectCountOf()
                .from(RecommendArticleTemp.class)
                .where(getPrimaryConditionClause(model))
                .hasData(wrapper);
    }

    /**
     * The single condition keyString = model.keyString, which exists uses to match the row.
     */
    @Override
    public final OperatorGroup getPrimaryConditionClause(RecommendArticleTemp model) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(keyString.eq(model.keyString));
        return clause;
    }

    /**
     * IF NOT EXISTS makes repeated creation do nothing. keyString is the only primary-key column,
     * and dateTime is INTEGER because it holds the converter's Long.
     */
    @Override
    public final String getCreationQuery() {
        return "CREATE TABLE IF NOT EXISTS `RecommendArticleTemp`(`keyString` TEXT, `productSegmentId` TEXT, `tagId` TEXT, `productId` TEXT, `indexId` TEXT, `duration` INTEGER, `pageOrder` INTEGER, `dateTime` INTEGER, `isDownloaded` INTEGER, `rsv1` TEXT, `rsv2` TEXT, `rsv3` TEXT, PRIMARY KEY(`keyString`))";
    }

    @Override
    public final String getUpdateStatementQuery() {
        // Thirteen placeholders, twelve SET values and then the WHERE key, all filled by
        // bindToUpdateStatement.
        return "UPDATE `RecommendArticleTemp` SET `keyString`=?,`productSegmentId`=?,`tagId`=?,`productId`=?,`indexId`=?,`duration`=?,`pageOrder`=?,`dateTime`=?,`isDownloaded`=?,`rsv1`=?,`rsv2`=?,`rsv3`=? WHERE `keyString`=?";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `RecommendArticleTemp` WHERE `keyString`=?";
    }

    /**
     * Twelve placeholders filled by bindToInsertStatement. There is no conflict clause, so
     * inserting a keyString already in the table violates the primary key.
     */
    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `RecommendArticleTemp`(`keyString`,`productSegmentId`,`tagId`,`productId`,`indexId`,`duration`,`pageOrder`,`dateTime`,`isDownloaded`,`rsv1`,`rsv2`,`rsv3`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }
}
