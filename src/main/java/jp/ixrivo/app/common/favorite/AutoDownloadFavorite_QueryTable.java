/*
 * Lets DBFlow turn each row of the custom query in AutoDownloadFavorite into a model object.
 * newInstance supplies an empty model, and loadFromCursor fills its package-visible fields by
 * reading result columns by name. Those names must match the result column names produced by the
 * select in AutoDownloadFavorite.getQuery.
 */
package jp.ixrivo.app.common.favorite;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.QueryModelAdapter;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/**
 * Adapter that loads {@link AutoDownloadFavorite} query results.
 */
public final class AutoDownloadFavorite_QueryTable extends QueryModelAdapter<AutoDownloadFavorite> {

    /**
     * The columns of the query result
     */
    public final static Property<String> seriesTagId = new Property<>(AutoDownloadFavorite.class, "seriesTagId");
    /**
     * Each property is keyed by the model's field name, which is also the name loadFromCursor uses
     * for its cursor column.
     */
    public final static Property<String> productId = new Property<>(AutoDownloadFavorite.class, "productId");
    public final static Property<String> segmentNo = new Property<>(AutoDownloadFavorite.class, "segmentNo");
    public final static Property<Integer> contentType = new Property<>(AutoDownloadFavorite.class, "contentType");

    /**
     * Initializes query table.
     */
    public AutoDownloadFavorite_QueryTable(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<AutoDownloadFavorite> getModelClass() {
        return AutoDownloadFavorite.class;
    }

    @Override
    public final AutoDownloadFavorite newInstance() {
        // This returns a blank object; its fields stay unset until loadFromCursor fills them.
        return new AutoDownloadFavorite();
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, AutoDownloadFavorite model) {
        // The OrDefault getters return a default instead of failing on a NULL column, which is
        // what a favorite without a download record produces for the download-side columns.
        model.seriesTagId = cursor.getStringOrDefault("seriesTagId");
        model.productId = cursor.getStringOrDefault("productId");
        model.segmentNo = cursor.getStringOrDefault("segmentNo");
        model.contentType = cursor.getIntOrDefault("contentType");
    }
}
