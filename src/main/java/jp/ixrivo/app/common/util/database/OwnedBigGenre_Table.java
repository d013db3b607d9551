/*
 * Maps OwnedBigGenre objects to the owned_big_genre SQLite table for DBFlow. Every one of its four
 * columns (product_id, content_type, segment_no, big_genre_id) is part of the primary key. As a
 * result, the key clause, the delete SQL and both halves of the update SQL all bind the same four
 * values. The bind methods fill the ? slots in the column order of the SQL strings below, and
 * loadFromCursor reads a row back by column name. A content item can have several rows here, one
 * per big genre.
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

public final class OwnedBigGenre_Table extends ModelAdapter<OwnedBigGenre> {
    /**
     * Column handles for typed queries, each created in the static block with its bare column
     * name.
     */
    public static final Property<String> product_id;
    public static final Property<Integer> content_type;
    public static final Property<String> segment_no;
    public static final Property<String> big_genre_id;
    /**
     * The four properties in table column order, returned by getAllColumnProperties.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES;
    
    public OwnedBigGenre_Table(final DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }
    
    @Override
    public final Class<OwnedBigGenre> getModelClass() {
        return OwnedBigGenre.class;
    }
    
    @Override
    public final OwnedBigGenre newInstance() {
        return new OwnedBigGenre();
    }
    
    @Override
    public final Property getProperty(final String s) {
        // quoteIfNeeded adds backticks when they are absent, so a quoted or bare column name
        // matches the same case.
        final String quoteIfNeeded = QueryBuilder.quoteIfNeeded(s);
        switch (quoteIfNeeded) {
            case "`product_id`": {
                return OwnedBigGenre_Table.product_id;
            }
            case "`segment_no`": {
                return OwnedBigGenre_Table.segment_no;
            }
            case "`big_genre_id`": {
                return OwnedBigGenre_Table.big_genre_id;
            }
            case "`content_type`": {
                return OwnedBigGenre_Table.content_type;
            }
            // Names outside these four columns throw instead of returning null.
            default: {
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
            }
        }
    }
    
    @Override
    public final IProperty[] getAllColumnProperties() {
        return OwnedBigGenre_Table.ALL_COLUMN_PROPERTIES;
    }
    
    @Override
    public final void bindToInsertValues(final ContentValues contentValues, final OwnedBigGenre ownedBigGenre) {
        contentValues.put("`product_id`", ownedBigGenre.productId);
        // contentType is a primitive int, so content_type is never stored as NULL through this
        // path.
        contentValues.put("`content_type`", ownedBigGenre.contentType);
        contentValues.put("`segment_no`", ownedBigGenre.segmentNo);
        contentValues.put("`big_genre_id`", ownedBigGenre.bigGenreId);
    }
    
    @Override
    public final void bindToInsertStatement(final DatabaseStatement databaseStatement, final OwnedBigGenre ownedBigGenre, final int n) {
        // Slots n+1 to n+4 follow the column list of getCompiledStatementQuery, with n as the
        // caller's offset. With n = 0, product_id is slot 1 and big_genre_id is slot 4.
        databaseStatement.bindStringOrNull(n + 1, ownedBigGenre.productId);
        databaseStatement.bindLong(n + 2, ownedBigGenre.contentType);
        databaseStatement.bindStringOrNull(n + 3, ownedBigGenre.segmentNo);
        databaseStatement.bindStringOrNull(n + 4, ownedBigGenre.bigGenreId);
    }
    
    @Override
    public final void bindToUpdateStatement(final DatabaseStatement databaseStatement, final OwnedBigGenre ownedBigGenre) {
        // Slots 1 to 4 fill SET and slots 5 to 8 fill WHERE, both from the current fields. Since
        // every column is in the key, SET and WHERE always receive identical values. Changing
        // bigGenreId on a loaded object and then updating targets a row with the new id, not the
        // row it was read from.
        databaseStatement.bindStringOrNull(1, ownedBigGenre.productId);
        databaseStatement.bindLong(2, ownedBigGenre.contentType);
        databaseStatement.bindStringOrNull(3, ownedBigGenre.segmentNo);
        databaseStatement.bindStringOrNull(4, ownedBigGenre.bigGenreId);
        databaseStatement.bindStringOrNull(5, ownedBigGenre.productId);
        databaseStatement.bindLong(6, ownedBigGenre.contentType);
        databaseStatement.bindStringOrNull(7, ownedBigGenre.segmentNo);
        databaseStatement.bindStringOrNull(8, ownedBigGenre.bigGenreId);
    }
    
    @Override
    public final void bindToDeleteStatement(final DatabaseStatement databaseStatement, final OwnedBigGenre ownedBigGenre) {
        // Order matches the WHERE clause of getDeleteStatementQuery.
        databaseStatement.bindStringOrNull(1, ownedBigGenre.productId);
        databaseStatement.bindLong(2, ownedBigGenre.contentType);
        databaseStatement.bindStringOrNull(3, ownedBigGenre.segmentNo);
        databaseStatement.bindStringOrNull(4, ownedBigGenre.bigGenreId);
    }
    
    @Override
    public final void loadFromCursor(final FlowCursor flowCursor, final OwnedBigGenre ownedBigGenre) {
        // Missing or NULL string columns come back as null, and a NULL content_type comes back as
        // 0.
        ownedBigGenre.productId = flowCursor.getStringOrDefault("product_id");
        ownedBigGenre.contentType = flowCursor.getIntOrDefault("content_type");
        ownedBigGenre.segmentNo = flowCursor.getStringOrDefault("segment_no");
        ownedBigGenre.bigGenreId = flowCursor.getStringOrDefault("big_genre_id");
    }
    
    @Override
    public final boolean exists(final OwnedBigGenre ownedBigGenre, final DatabaseWrapper databaseWrapper) {
        // True when a row equal to the object in all four columns is present.
        return SQLite.selectCountOf().from(OwnedBigGenre.class).where(this.getPrimaryConditionClause(ownedBigGenre)).hasData(databaseWrapper);
    }
    
    @Override
    public final OperatorGroup getPrimaryConditionClause(final OwnedBigGenre ownedBigGenre) {
        // Compares all four columns, since the table's key is the whole row.
        final OperatorGroup clause = OperatorGroup.clause();
        clause.and(OwnedBigGenre_Table.product_id.eq(ownedBigGenre.productId));
        clause.and(OwnedBigGenre_Table.content_type.eq(ownedBigGenre.contentType));
        clause.and(OwnedBigGenre_Table.segment_no.eq(ownedBigGenre.segmentNo));
        clause.and(OwnedBigGenre_Table.big_genre_id.eq(ownedBigGenre.bigGenreId));
        return clause;
    }
    
    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `owned_big_genre`(`product_id`,`content_type`,`segment_no`,`big_genre_id`) VALUES (?,?,?,?)";
    }
    
    @Override
    public final String getCreationQuery() {
        // The four-column PRIMARY KEY rejects an exact duplicate of an existing row but allows one
        // content item to carry several big genre ids.
        return "CREATE TABLE IF NOT EXISTS `owned_big_genre`(`product_id` TEXT, `content_type` INTEGER, `segment_no` TEXT, `big_genre_id` TEXT, PRIMARY KEY(`product_id`, `content_type`, `segment_no`, `big_genre_id`))";
    }
    
    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `owned_big_genre` WHERE `product_id`=? AND `content_type`=? AND `segment_no`=? AND `big_genre_id`=?";
    }
    
    @Override
    public final String getTableName() {
        return "`owned_big_genre`";
    }
    
    @Override
    public final String getUpdateStatementQuery() {
        // Eight placeholders: four SET values and then the same four as the WHERE key.
        return "UPDATE `owned_big_genre` SET `product_id`=?,`content_type`=?,`segment_no`=?,`big_genre_id`=? WHERE `product_id`=? AND `content_type`=? AND `segment_no`=? AND `big_genre_id`=?";
    }
    
    static {
        // Created in table column order. ALL_COLUMN_PROPERTIES is built last because it reads
        // these fields.
        product_id = new Property<String>(OwnedBigGenre.class, "product_id");
        content_type = new Property<Integer>(OwnedBigGenre.class, "content_type");
        segment_no = new Property<String>(OwnedBigGenre.class, "segment_no");
        big_genre_id = new Property<String>(OwnedBigGenre.class, "big_genre_id");
        ALL_COLUMN_PROPERTIES = new IProperty[] { OwnedBigGenre_Table.product_id, OwnedBigGenre_Table.content_type, OwnedBigGenre_Table.segment_no, OwnedBigGenre_Table.big_genre_id };
    }
}
