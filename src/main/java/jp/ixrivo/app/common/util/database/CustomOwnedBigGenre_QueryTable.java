/*
 * Loads rows of a custom query into CustomOwnedBigGenre objects for DBFlow. The Property constants
 * name the six result columns for query building, and loadFromCursor reads each column by name
 * into its field.
 */
package jp.ixrivo.app.common.util.database;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.QueryModelAdapter;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class CustomOwnedBigGenre_QueryTable extends QueryModelAdapter<CustomOwnedBigGenre> {

    public static final Property<String> product_id = new Property<>(CustomOwnedBigGenre.class, "product_id");

    /**
     * Typed Integer, unlike the others, to match the int contentType field.
     */
    public static final Property<Integer> content_type = new Property<>(CustomOwnedBigGenre.class, "content_type");

    public static final Property<String> segment_no = new Property<>(CustomOwnedBigGenre.class, "segment_no");

    public static final Property<String> id = new Property<>(CustomOwnedBigGenre.class, "id");

    public static final Property<String> name = new Property<>(CustomOwnedBigGenre.class, "name");

    public static final Property<String> tag_code = new Property<>(CustomOwnedBigGenre.class, "tag_code");

    public CustomOwnedBigGenre_QueryTable(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<CustomOwnedBigGenre> getModelClass() {
        return CustomOwnedBigGenre.class;
    }

    @Override
    public final CustomOwnedBigGenre newInstance() {
        return new CustomOwnedBigGenre();
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, CustomOwnedBigGenre bg) {
        bg.productId = cursor.getStringOrDefault("product_id");
        // A missing or NULL content_type yields 0, the cursor's int default, so it cannot be told
        // apart from a stored 0.
        bg.contentType = cursor.getIntOrDefault("content_type");
        bg.segmentNo = cursor.getStringOrDefault("segment_no");
        bg.id = cursor.getStringOrDefault("id");
        bg.name = cursor.getStringOrDefault("name");
        bg.tagCode = cursor.getStringOrDefault("tag_code");
    }
}
