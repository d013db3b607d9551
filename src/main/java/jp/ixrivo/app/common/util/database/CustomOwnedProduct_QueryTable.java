/*
 * Reads rows of a custom query into CustomOwnedProduct objects for DBFlow. The Property constants
 * name the fifteen result columns for query building, each typed to match its model field.
 * loadFromCursor copies each column into its field. Nothing is written back, since a
 * QueryModelAdapter only loads.
 */
package jp.ixrivo.app.common.util.database;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.QueryModelAdapter;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class CustomOwnedProduct_QueryTable extends QueryModelAdapter<CustomOwnedProduct> {

    /**
     * Each constant is tied to CustomOwnedProduct, not to a table, so it names a column of the
     * query result rather than of a stored table.
     */
    public static final Property<String> account_id = new Property<>(CustomOwnedProduct.class, "account_id");

    public static final Property<String> product_id = new Property<>(CustomOwnedProduct.class, "product_id");

    /**
     * Typed Integer, unlike the others, to match the int contentType field.
     */
    public static final Property<Integer> content_type = new Property<>(CustomOwnedProduct.class, "content_type");

    public static final Property<String> segment_no = new Property<>(CustomOwnedProduct.class, "segment_no");

    public static final Property<String> archive_flag = new Property<>(CustomOwnedProduct.class, "archive_flag");

    public static final Property<String> delete_flag = new Property<>(CustomOwnedProduct.class, "delete_flag");

    public static final Property<String> product_fp = new Property<>(CustomOwnedProduct.class, "product_fp");

    public static final Property<String> create_time = new Property<>(CustomOwnedProduct.class, "create_time");

    public static final Property<String> update_time = new Property<>(CustomOwnedProduct.class, "update_time");

    public static final Property<String> content_name = new Property<>(CustomOwnedProduct.class, "content_name");

    public static final Property<String> sale_start_time = new Property<>(CustomOwnedProduct.class, "sale_start_time");

    public static final Property<String> sale_stop_time = new Property<>(CustomOwnedProduct.class, "sale_stop_time");

    public static final Property<String> series_sort = new Property<>(CustomOwnedProduct.class, "series_sort");

    public static final Property<String> series_tag_id = new Property<>(CustomOwnedProduct.class, "series_tag_id");

    public static final Property<String> last_save_time = new Property<>(CustomOwnedProduct.class, "last_save_time");

    public CustomOwnedProduct_QueryTable(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<CustomOwnedProduct> getModelClass() {
        return CustomOwnedProduct.class;
    }

    @Override
    public final CustomOwnedProduct newInstance() {
        return new CustomOwnedProduct();
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, CustomOwnedProduct product) {
        product.accountId = cursor.getStringOrDefault("account_id");
        product.productId = cursor.getStringOrDefault("product_id");
        // An absent or NULL content_type becomes 0, the cursor's int default, so a stored 0 and a
        // missing value look the same.
        product.contentType = cursor.getIntOrDefault("content_type");
        product.segmentNo = cursor.getStringOrDefault("segment_no");
        // The flags are kept as strings exactly as stored; no conversion to boolean happens here.
        product.archiveFlag = cursor.getStringOrDefault("archive_flag");
        product.deleteFlag = cursor.getStringOrDefault("delete_flag");
        product.productFp = cursor.getStringOrDefault("product_fp");
        product.createTime = cursor.getStringOrDefault("create_time");
        product.updateTime = cursor.getStringOrDefault("update_time");
        product.contentName = cursor.getStringOrDefault("content_name");
        product.saleStartTime = cursor.getStringOrDefault("sale_start_time");
        product.saleStopTime = cursor.getStringOrDefault("sale_stop_time");
        product.seriesSort = cursor.getStringOrDefault("series_sort");
        product.seriesTagId = cursor.getStringOrDefault("series_tag_id");
        product.lastSaveTime = cursor.getStringOrDefault("last_save_time");
    }
}
