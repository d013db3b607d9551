/*
 * Maps the DeleteCache model to the `DeleteCache` SQLite table through DBFlow's ModelAdapter
 * contract. The three Property constants name the columns, and the bind methods copy model fields
 * into statement parameters in the order that the SQL strings at the bottom list them.
 * loadFromCursor copies a row back into a model. The three columns together form the primary key,
 * so every update, delete and existence check matches on all of them. A null segmentNo is written
 * as "000" in every bind path, so that column holds "000" rather than NULL for such models.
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

public final class DeleteCache_Table extends ModelAdapter<DeleteCache> {
    public static final Property<String> productId = new Property(DeleteCache.class, "productId");

    public static final Property<Integer> contentType = new Property(DeleteCache.class, "contentType");

    public static final Property<String> segmentNo = new Property(DeleteCache.class, "segmentNo");

    /**
     * The order here matches the column order of the insert and creation queries.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = {productId,contentType,segmentNo};

    public DeleteCache_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);

    }

    @Override
    public final Class<DeleteCache> getModelClass() {
        return DeleteCache.class;
    }

    @Override
    public final DeleteCache newInstance() {
        return new DeleteCache();
    }

    @Override
    public final Property getProperty(String name) {
        // quoteIfNeeded wraps a bare name in backticks, so "productId" and "`productId`" reach the
        // same case; any other name, including a column of another table, throws.
        name = QueryBuilder.quoteIfNeeded(name);
        switch(name) {
            case "`productId`": {
                return productId;
            }
            case "`contentType`": {
                return contentType;
            }
            case "`segmentNo`": {
                return segmentNo;
            }
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final void bindToInsertValues(ContentValues contentValues, DeleteCache model) {
        contentValues.put("`productId`", model.productId != null ? model.productId : null);
        contentValues.put("`contentType`", model.contentType);
        // The ContentValues path applies the same "000" fallback as the statement binders, so an
        // insert through either route stores the same row.
        contentValues.put("`segmentNo`", model.segmentNo != null ? model.segmentNo : "000");
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, DeleteCache model, int start) {
        // start shifts all three indexes so that DBFlow can bind this model after parameters it
        // has already placed; with start 0 the columns land at 1, 2 and 3, matching
        // getCompiledStatementQuery.
        statement.bindStringOrNull(1 + start, model.productId != null ? model.productId : null);
        statement.bindLong(2 + start, model.contentType);
        if (model.segmentNo != null) {
            statement.bindString(3 + start, model.segmentNo);
        } else {
            statement.bindString(3 + start, "000");
        }
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement, DeleteCache model) {
        // Indexes 1 to 3 fill the SET list and 4 to 6 fill the WHERE clause of
        // getUpdateStatementQuery; both sets come from the same model, so the row is matched and
        // rewritten with its own key values.
        statement.bindStringOrNull(1, model.productId != null ? model.productId : null);
        statement.bindLong(2, model.contentType);
        if (model.segmentNo != null) {
            statement.bindString(3, model.segmentNo);
        } else {
            statement.bindString(3, "000");
        }
        statement.bindStringOrNull(4, model.productId != null ? model.productId : null);
        statement.bindLong(5, model.contentType);
        if (model.segmentNo != null) {
            statement.bindString(6, model.segmentNo);
        } else {
            statement.bindString(6, "000");
        }
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement statement, DeleteCache model) {
        // The binding order follows the three placeholders of getDeleteStatementQuery.
        statement.bindStringOrNull(1, model.productId != null ? model.productId : null);
        statement.bindLong(2, model.contentType);
        if (model.segmentNo != null) {
            statement.bindString(3, model.segmentNo);
        } else {
            statement.bindString(3, "000");
        }
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, DeleteCache model) {
        // When the cursor gives no value, contentType falls back to 0 and segmentNo to "000",
        // mirroring the default used on the write side.
        model.productId = cursor.getStringOrDefault("productId");
        model.contentType = cursor.getIntOrDefault("contentType", 0);
        model.segmentNo = cursor.getStringOrDefault("segmentNo", "000");
    }

    @Override
    public final boolean exists(DeleteCache model, DatabaseWrapper wrapper) {
        // Counts the rows that match getPrimaryConditionClause, so the answer depends on all three
        // key columns together.
        return SQLite.selectCountOf()
            .from(DeleteCache.class)
            .where(getPrimaryConditionClause(model))
            .hasData(wrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(DeleteCache model) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(productId.eq(model.productId != null ? model.productId : null));
        clause.and(contentType.eq(model.contentType));
        clause.and(segmentNo.eq(model.segmentNo));
        return clause;
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `DeleteCache`(`productId`,`contentType`,`segmentNo`) VALUES (?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        // The composite key allows one productId to appear once for each pair of contentType and
        // segmentNo.
        return "CREATE TABLE IF NOT EXISTS `DeleteCache`(`productId` TEXT, `contentType` INTEGER, `segmentNo` TEXT, PRIMARY KEY(`productId`, `contentType`, `segmentNo`))";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `DeleteCache` WHERE `productId`=? AND `contentType`=? AND `segmentNo`=?";
    }

    @Override
    public final String getTableName() {
        return "`DeleteCache`";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `DeleteCache` SET `productId`=?,`contentType`=?,`segmentNo`=? WHERE `productId`=? AND `contentType`=? AND `segmentNo`=?";
    }
}
