/*
 * Loads rows of a custom query into CustomOwnedCreator objects for DBFlow. The Property constants
 * name the six result columns for query building, and loadFromCursor reads each column by name
 * into its field.
 */
package jp.ixrivo.app.common.util.database;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.QueryModelAdapter;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class CustomOwnedCreator_QueryTable extends QueryModelAdapter<CustomOwnedCreator> {

    public static final Property<String> product_id = new Property<>(CustomOwnedCreator.class, "product_id");

    /**
     * Typed Integer, unlike the others, to match the int contentType field.
     */
    public static final Property<Integer> content_type = new Property<>(CustomOwnedCreator.class, "content_type");

    public static final Property<String> segment_no = new Property<>(CustomOwnedCreator.class, "segment_no");

    public static final Property<String> id = new Property<>(CustomOwnedCreator.class, "id");

    public static final Property<String> name = new Property<>(CustomOwnedCreator.class, "name");

    public static final Property<String> tag_code = new Property<>(CustomOwnedCreator.class, "tag_code");

    public CustomOwnedCreator_QueryTable(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<CustomOwnedCreator> getModelClass() {
        return CustomOwnedCreator.class;
    }

    @Override
    public final CustomOwnedCreator newInstance() {
        return new CustomOwnedCreator();
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, CustomOwnedCreator creator) {
        creator.productId = cursor.getStringOrDefault("product_id");
        // A missing or NULL content_type yields 0, the cursor's int default, so it cannot be told
        // apart from a stored 0.
        creator.contentType = cursor.getIntOrDefault("content_type");
        creator.segmentNo = cursor.getStringOrDefault("segment_no");
        creator.id = cursor.getStringOrDefault("id");
        creator.name = cursor.getStringOrDefault("name");
        creator.tagCode = cursor.getStringOrDefault("tag_code");
    }
}
