/*
 * Maps rows of the owned_creator table to OwnedCreator objects and back for DBFlow. The table has
 * four columns (product id, content type, segment number and creator id), and together they form
 * the primary key. The static Property fields name the columns for queries, and getProperty
 * resolves a column name to one of them. Each bind method fills the numbered placeholders of one
 * SQL string returned near the end of the class, so the binding order and the query text must
 * change together. loadFromCursor fills an existing model from a row, and exists runs a count
 * query using the same key clause that delete and update match on.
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

public final class OwnedCreator_Table extends ModelAdapter<OwnedCreator> {
    /**
     * Column handles used to build typed conditions, such as product_id.eq(...) in
     * getPrimaryConditionClause; the string is the column name in the table.
     */
    public static final Property<String> product_id = new Property(OwnedCreator.class, "product_id");
    public static final Property<Integer> content_type = new Property(OwnedCreator.class, "content_type");
    public static final Property<String> segment_no = new Property(OwnedCreator.class, "segment_no");
    public static final Property<String> creator_id = new Property(OwnedCreator.class, "creator_id");
    /**
     * Lists the columns in table order, which is the order of the INSERT column list;
     * getAllColumnProperties returns this shared array itself.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = {product_id, content_type, segment_no, creator_id};

    public OwnedCreator_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    public final Class<OwnedCreator> getModelClass() {
        return OwnedCreator.class;
    }

    public final OwnedCreator newInstance() {
        return new OwnedCreator();
    }

    public final Property getProperty(String name) {
        // Puts the name into the backtick-quoted form the case labels hold, so a bare name and a
        // quoted one resolve alike; any other name, such as a column of another table, throws.
        String quoteIfNeeded = QueryBuilder.quoteIfNeeded(name);
        switch (quoteIfNeeded) {
            case "`product_id`":
                return product_id;
            case "`content_type`":
                return content_type;
            case "`segment_no`":
                return segment_no;
            case "`creator_id`":
                return creator_id;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    public final void bindToInsertValues(ContentValues contentValues, OwnedCreator ownedCreator) {
        // The ContentValues keys carry the same backticks as the SQL; contentType is boxed because
        // it is a primitive int, and the String fields may be null.
        contentValues.put("`product_id`", ownedCreator.productId);
        contentValues.put("`content_type`", Integer.valueOf(ownedCreator.contentType));
        contentValues.put("`segment_no`", ownedCreator.segmentNo);
        contentValues.put("`creator_id`", ownedCreator.creatorId);
    }

    public final void bindToInsertStatement(DatabaseStatement databaseStatement, OwnedCreator ownedCreator, int i) {
        // Every position is shifted by i, so with i = 0 productId lands on placeholder 1 and
        // creatorId on 4, matching the four ? of getCompiledStatementQuery.
        databaseStatement.bindStringOrNull(i + 1, ownedCreator.productId);
        databaseStatement.bindLong(i + 2, ownedCreator.contentType);
        databaseStatement.bindStringOrNull(i + 3, ownedCreator.segmentNo);
        databaseStatement.bindStringOrNull(i + 4, ownedCreator.creatorId);
    }

    public final void bindToUpdateStatement(DatabaseStatement databaseStatement, OwnedCreator ownedCreator) {
        // Placeholders 1 to 4 fill the SET list and 5 to 8 fill the WHERE list of
        // getUpdateStatementQuery. Every column is part of the key and WHERE reuses the model's
        // current values, so an update matches only the row already holding these four values and
        // writes them back unchanged.
        databaseStatement.bindStringOrNull(1, ownedCreator.productId);
        databaseStatement.bindLong(2, ownedCreator.contentType);
        databaseStatement.bindStringOrNull(3, ownedCreator.segmentNo);
        databaseStatement.bindStringOrNull(4, ownedCreator.creatorId);
        databaseStatement.bindStringOrNull(5, ownedCreator.productId);
        databaseStatement.bindLong(6, ownedCreator.contentType);
        databaseStatement.bindStringOrNull(7, ownedCreator.segmentNo);
        databaseStatement.bindStringOrNull(8, ownedCreator.creatorId);
    }

    public final void bindToDeleteStatement(DatabaseStatement databaseStatement, OwnedCreator ownedCreator) {
        // Binds the four key values in the order of the WHERE clause in getDeleteStatementQuery.
        databaseStatement.bindStringOrNull(1, ownedCreator.productId);
        databaseStatement.bindLong(2, ownedCreator.contentType);
        databaseStatement.bindStringOrNull(3, ownedCreator.segmentNo);
        databaseStatement.bindStringOrNull(4, ownedCreator.creatorId);
    }

    public final void loadFromCursor(FlowCursor flowCursor, OwnedCreator ownedCreator) {
        // Reads by column name; a missing or NULL text column yields null, and a missing or NULL
        // content_type yields 0 because the field is a primitive int.
        ownedCreator.productId = flowCursor.getStringOrDefault("product_id");
        ownedCreator.contentType = flowCursor.getIntOrDefault("content_type");
        ownedCreator.segmentNo = flowCursor.getStringOrDefault("segment_no");
        ownedCreator.creatorId = flowCursor.getStringOrDefault("creator_id");
    }

    public final boolean exists(OwnedCreator ownedCreator, DatabaseWrapper databaseWrapper) {
        // Counts rows that match all four key columns and returns whether that count query found a
        // matching row.
        return SQLite.selectCountOf(new IProperty[0]).from(OwnedCreator.class).where(getPrimaryConditionClause(ownedCreator)).hasData(databaseWrapper);
    }

    public final OperatorGroup getPrimaryConditionClause(OwnedCreator ownedCreator) {
        // Joins an equality test for every key column with AND; exists depends on this clause, so
        // each key column must appear in it.
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(product_id.eq(ownedCreator.productId));
        clause.and(content_type.eq(Integer.valueOf(ownedCreator.contentType)));
        clause.and(segment_no.eq(ownedCreator.segmentNo));
        clause.and(creator_id.eq(ownedCreator.creatorId));
        return clause;
    }

    public final String getCompiledStatementQuery() {
        return "INSERT INTO `owned_creator`(`product_id`,`content_type`,`segment_no`,`creator_id`) VALUES (?,?,?,?)";
    }

    public final String getCreationQuery() {
        // All four columns make up the composite primary key, so inserting a row equal in all four
        // to a stored one violates the key constraint; IF NOT EXISTS leaves an existing table
        // untouched when the statement is rerun.
        return "CREATE TABLE IF NOT EXISTS `owned_creator`(`product_id` TEXT, `content_type` INTEGER, `segment_no` TEXT, `creator_id` TEXT, PRIMARY KEY(`product_id`, `content_type`, `segment_no`, `creator_id`))";
    }

    public final String getDeleteStatementQuery() {
        return "DELETE FROM `owned_creator` WHERE `product_id`=? AND `content_type`=? AND `segment_no`=? AND `creator_id`=?";
    }

    public final String getTableName() {
        return "`owned_creator`";
    }

    public final String getUpdateStatementQuery() {
        return "UPDATE `owned_creator` SET `product_id`=?,`content_type`=?,`segment_no`=?,`creator_id`=? WHERE `product_id`=? AND `content_type`=? AND `segment_no`=? AND `creator_id`=?";
    }
}
