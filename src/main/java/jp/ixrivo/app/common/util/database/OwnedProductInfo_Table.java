/*
 * Converts between OwnedProductInfo objects and rows of the owned_product_info table for DBFlow.
 * The table has fifteen columns, and product id, content type and segment number form the primary
 * key. Each bind method fills the numbered ? of one SQL string returned at the end of the class,
 * so the column order in those strings, in ALL_COLUMN_PROPERTIES and in the bind methods must stay
 * the same. The reserve columns come last in the table, although the model declares them right
 * after contentName. The three file size columns are the only ones bound and read as nullable
 * numbers.
 */
package jp.ixrivo.app.common.util.database;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class OwnedProductInfo_Table extends ModelAdapter<OwnedProductInfo> {
    /**
     * Column handles for typed query conditions; the model's reserve1 to reserve3 fields map to
     * the reserve_1 to reserve_3 columns here.
     */
    public static final Property<String> product_id = new Property(OwnedProductInfo.class, "product_id");
    public static final Property<Integer> content_type = new Property(OwnedProductInfo.class, "content_type");
    public static final Property<String> segment_no = new Property(OwnedProductInfo.class, "segment_no");
    public static final Property<String> content_name = new Property(OwnedProductInfo.class, "content_name");
    public static final Property<String> sale_start_time = new Property(OwnedProductInfo.class, "sale_start_time");
    public static final Property<String> sale_stop_time = new Property(OwnedProductInfo.class, "sale_stop_time");
    public static final Property<String> series_sort = new Property(OwnedProductInfo.class, "series_sort");
    public static final Property<String> series_tag_id = new Property(OwnedProductInfo.class, "series_tag_id");
    public static final Property<String> last_save_time = new Property(OwnedProductInfo.class, "last_save_time");
    public static final Property<Integer> x_file_size = new Property(OwnedProductInfo.class, "x_file_size");
    public static final Property<Integer> p_file_size = new Property(OwnedProductInfo.class, "p_file_size");
    public static final Property<Integer> i_file_size = new Property(OwnedProductInfo.class, "i_file_size");
    public static final Property<String> reserve_1 = new Property(OwnedProductInfo.class, "reserve_1");
    public static final Property<String> reserve_2 = new Property(OwnedProductInfo.class, "reserve_2");
    public static final Property<String> reserve_3 = new Property(OwnedProductInfo.class, "reserve_3");
    /**
     * Holds the fifteen columns in table order, which is the order of the INSERT column list;
     * getAllColumnProperties hands out this array itself.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = {product_id, content_type, segment_no, content_name, sale_start_time, sale_stop_time, series_sort, series_tag_id, last_save_time, x_file_size, p_file_size, i_file_size, reserve_1, reserve_2, reserve_3};

    public OwnedProductInfo_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    public final Class<OwnedProductInfo> getModelClass() {
        return OwnedProductInfo.class;
    }

    public final OwnedProductInfo newInstance() {
        return new OwnedProductInfo();
    }

    public final Property getProperty(String name) {
        // Quotes the name with backticks if it is bare, to match the case labels; an unknown name,
        // such as a column of another table, throws IllegalArgumentException.
        String quoteIfNeeded = QueryBuilder.quoteIfNeeded(name);
        switch (quoteIfNeeded) {
            case "`product_id`":
                return product_id;
            case "`content_type`":
                return content_type;
            case "`segment_no`":
                return segment_no;
            case "`content_name`":
                return content_name;
            case "`sale_start_time`":
                return sale_start_time;
            case "`sale_stop_time`":
                return sale_stop_time;
            case "`series_sort`":
                return series_sort;
            case "`series_tag_id`":
                return series_tag_id;
            case "`last_save_time`":
                return last_save_time;
            case "`x_file_size`":
                return x_file_size;
            case "`p_file_size`":
                return p_file_size;
            case "`i_file_size`":
                return i_file_size;
            case "`reserve_1`":
                return reserve_1;
            case "`reserve_2`":
                return reserve_2;
            case "`reserve_3`":
                return reserve_3;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    public final void bindToInsertValues(ContentValues contentValues, OwnedProductInfo ownedProductInfo) {
        contentValues.put("`product_id`", ownedProductInfo.productId);
        // contentType is a primitive int and is boxed; the Integer file sizes go in as they are
        // and may be null, as may every String field.
        contentValues.put("`content_type`", Integer.valueOf(ownedProductInfo.contentType));
        contentValues.put("`segment_no`", ownedProductInfo.segmentNo);
        contentValues.put("`content_name`", ownedProductInfo.contentName);
        contentValues.put("`sale_start_time`", ownedProductInfo.saleStartTime);
        contentValues.put("`sale_stop_time`", ownedProductInfo.saleStopTime);
        contentValues.put("`series_sort`", ownedProductInfo.seriesSort);
        contentValues.put("`series_tag_id`", ownedProductInfo.seriesTagId);
        contentValues.put("`last_save_time`", ownedProductInfo.lastSaveTime);
        contentValues.put("`x_file_size`", ownedProductInfo.xFileSize);
        contentValues.put("`p_file_size`", ownedProductInfo.pFileSize);
        contentValues.put("`i_file_size`", ownedProductInfo.iFileSize);
        contentValues.put("`reserve_1`", ownedProductInfo.reserve1);
        contentValues.put("`reserve_2`", ownedProductInfo.reserve2);
        contentValues.put("`reserve_3`", ownedProductInfo.reserve3);
    }

    public final void bindToInsertStatement(DatabaseStatement databaseStatement, OwnedProductInfo ownedProductInfo, int i) {
        // Every position is shifted by i. With i = 0, productId binds to 1 and reserve3 to 15,
        // matching the fifteen ? of getCompiledStatementQuery in column order.
        databaseStatement.bindStringOrNull(i + 1, ownedProductInfo.productId);
        databaseStatement.bindLong(i + 2, ownedProductInfo.contentType);
        databaseStatement.bindStringOrNull(i + 3, ownedProductInfo.segmentNo);
        databaseStatement.bindStringOrNull(i + 4, ownedProductInfo.contentName);
        databaseStatement.bindStringOrNull(i + 5, ownedProductInfo.saleStartTime);
        databaseStatement.bindStringOrNull(i + 6, ownedProductInfo.saleStopTime);
        databaseStatement.bindStringOrNull(i + 7, ownedProductInfo.seriesSort);
        databaseStatement.bindStringOrNull(i + 8, ownedProductInfo.seriesTagId);
        databaseStatement.bindStringOrNull(i + 9, ownedProductInfo.lastSaveTime);
        // bindNumberOrNull writes SQL NULL for a null Integer, so an unknown size stays distinct
        // from a size of 0.
        databaseStatement.bindNumberOrNull(i + 10, ownedProductInfo.xFileSize);
        databaseStatement.bindNumberOrNull(i + 11, ownedProductInfo.pFileSize);
        databaseStatement.bindNumberOrNull(i + 12, ownedProductInfo.iFileSize);
        databaseStatement.bindStringOrNull(i + 13, ownedProductInfo.reserve1);
        databaseStatement.bindStringOrNull(i + 14, ownedProductInfo.reserve2);
        databaseStatement.bindStringOrNull(i + 15, ownedProductInfo.reserve3);
    }

    public final void bindToUpdateStatement(DatabaseStatement databaseStatement, OwnedProductInfo ownedProductInfo) {
        // Placeholders 1 to 15 fill the SET list of getUpdateStatementQuery in table order,
        // including the key columns themselves.
        databaseStatement.bindStringOrNull(1, ownedProductInfo.productId);
        databaseStatement.bindLong(2, ownedProductInfo.contentType);
        databaseStatement.bindStringOrNull(3, ownedProductInfo.segmentNo);
        databaseStatement.bindStringOrNull(4, ownedProductInfo.contentName);
        databaseStatement.bindStringOrNull(5, ownedProductInfo.saleStartTime);
        databaseStatement.bindStringOrNull(6, ownedProductInfo.saleStopTime);
        databaseStatement.bindStringOrNull(7, ownedProductInfo.seriesSort);
        databaseStatement.bindStringOrNull(8, ownedProductInfo.seriesTagId);
        databaseStatement.bindStringOrNull(9, ownedProductInfo.lastSaveTime);
        databaseStatement.bindNumberOrNull(10, ownedProductInfo.xFileSize);
        databaseStatement.bindNumberOrNull(11, ownedProductInfo.pFileSize);
        databaseStatement.bindNumberOrNull(12, ownedProductInfo.iFileSize);
        databaseStatement.bindStringOrNull(13, ownedProductInfo.reserve1);
        databaseStatement.bindStringOrNull(14, ownedProductInfo.reserve2);
        databaseStatement.bindStringOrNull(15, ownedProductInfo.reserve3);
        // Placeholders 16 to 18 fill the WHERE clause with the model's current key values. SET
        // writes the same key values, so an update finds only the row already holding this key and
        // cannot move it to a different key.
        databaseStatement.bindStringOrNull(16, ownedProductInfo.productId);
        databaseStatement.bindLong(17, ownedProductInfo.contentType);
        databaseStatement.bindStringOrNull(18, ownedProductInfo.segmentNo);
    }

    public final void bindToDeleteStatement(DatabaseStatement databaseStatement, OwnedProductInfo ownedProductInfo) {
        // Binds the three key values in the order of the WHERE clause of getDeleteStatementQuery;
        // non-key fields play no part in deletion.
        databaseStatement.bindStringOrNull(1, ownedProductInfo.productId);
        databaseStatement.bindLong(2, ownedProductInfo.contentType);
        databaseStatement.bindStringOrNull(3, ownedProductInfo.segmentNo);
    }

    public final void loadFromCursor(FlowCursor flowCursor, OwnedProductInfo ownedProductInfo) {
        // Reads each field by column name; a NULL or missing text column gives null, and a NULL or
        // missing content_type gives 0.
        ownedProductInfo.productId = flowCursor.getStringOrDefault("product_id");
        ownedProductInfo.contentType = flowCursor.getIntOrDefault("content_type");
        ownedProductInfo.segmentNo = flowCursor.getStringOrDefault("segment_no");
        ownedProductInfo.contentName = flowCursor.getStringOrDefault("content_name");
        ownedProductInfo.saleStartTime = flowCursor.getStringOrDefault("sale_start_time");
        ownedProductInfo.saleStopTime = flowCursor.getStringOrDefault("sale_stop_time");
        ownedProductInfo.seriesSort = flowCursor.getStringOrDefault("series_sort");
        ownedProductInfo.seriesTagId = flowCursor.getStringOrDefault("series_tag_id");
        ownedProductInfo.lastSaveTime = flowCursor.getStringOrDefault("last_save_time");
        // Passing null as the default keeps a NULL or missing size as null instead of 0, matching
        // the Integer field.
        ownedProductInfo.xFileSize = flowCursor.getIntOrDefault("x_file_size", (Integer) null);
        ownedProductInfo.pFileSize = flowCursor.getIntOrDefault("p_file_size", (Integer) null);
        ownedProductInfo.iFileSize = flowCursor.getIntOrDefault("i_file_size", (Integer) null);
        ownedProductInfo.reserve1 = flowCursor.getStringOrDefault("reserve_1");
        ownedProductInfo.reserve2 = flowCursor.getStringOrDefault("reserve_2");
        ownedProductInfo.reserve3 = flowCursor.getStringOrDefault("reserve_3");
    }

    public final boolean exists(OwnedProductInfo ownedProductInfo, DatabaseWrapper databaseWrapper) {
        // Runs a COUNT query restricted to the three key columns and returns whether it finds a
        // matching row.
        return SQLite.selectCountOf(new IProperty[0]).from(OwnedProductInfo.class).where(getPrimaryConditionClause(ownedProductInfo)).hasData(databaseWrapper);
    }

    public final OperatorGroup getPrimaryConditionClause(OwnedProductInfo ownedProductInfo) {
        // ANDs equality tests on the three key columns only, and exists relies on this. Two
        // objects with the same key but different names or sizes therefore count as the same row.
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(product_id.eq(ownedProductInfo.productId));
        clause.and(content_type.eq(Integer.valueOf(ownedProductInfo.contentType)));
        clause.and(segment_no.eq(ownedProductInfo.segmentNo));
        return clause;
    }

    public final String getCompiledStatementQuery() {
        return "INSERT INTO `owned_product_info`(`product_id`,`content_type`,`segment_no`,`content_name`,`sale_start_time`,`sale_stop_time`,`series_sort`,`series_tag_id`,`last_save_time`,`x_file_size`,`p_file_size`,`i_file_size`,`reserve_1`,`reserve_2`,`reserve_3`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    public final String getCreationQuery() {
        // The composite primary key covers product_id, content_type and segment_no, so the INSERT
        // above, which has no conflict clause, violates the key constraint for a key already
        // stored; IF NOT EXISTS leaves an existing table untouched.
        return "CREATE TABLE IF NOT EXISTS `owned_product_info`(`product_id` TEXT, `content_type` INTEGER, `segment_no` TEXT, `content_name` TEXT, `sale_start_time` TEXT, `sale_stop_time` TEXT, `series_sort` TEXT, `series_tag_id` TEXT, `last_save_time` TEXT, `x_file_size` INTEGER, `p_file_size` INTEGER, `i_file_size` INTEGER, `reserve_1` TEXT, `reserve_2` TEXT, `reserve_3` TEXT, PRIMARY KEY(`product_id`, `content_type`, `segment_no`))";
    }

    public final String getDeleteStatementQuery() {
        return "DELETE FROM `owned_product_info` WHERE `product_id`=? AND `content_type`=? AND `segment_no`=?";
    }

    public final String getTableName() {
        return "`owned_product_info`";
    }

    public final String getUpdateStatementQuery() {
        return "UPDATE `owned_product_info` SET `product_id`=?,`content_type`=?,`segment_no`=?,`content_name`=?,`sale_start_time`=?,`sale_stop_time`=?,`series_sort`=?,`series_tag_id`=?,`last_save_time`=?,`x_file_size`=?,`p_file_size`=?,`i_file_size`=?,`reserve_1`=?,`reserve_2`=?,`reserve_3`=? WHERE `product_id`=? AND `content_type`=? AND `segment_no`=?";
    }
}
