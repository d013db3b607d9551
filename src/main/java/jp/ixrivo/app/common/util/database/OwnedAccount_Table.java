/*
 * Maps OwnedAccount objects to the owned_account SQLite table for DBFlow. Static Property objects
 * name the thirteen columns. The bind methods copy model fields into ContentValues or into the ?
 * slots of the insert, update and delete SQL returned below, and loadFromCursor copies a result
 * row back into a model. Rows are identified by the four-column key of account_id, product_id,
 * content_type and segment_no, which getPrimaryConditionClause, exists, the delete SQL and the
 * WHERE part of the update SQL all use. Bind order must follow the column order written in the SQL
 * strings. archive_flag and delete_flag fall back to "0" when null, both when writing and when
 * reading.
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

public final class OwnedAccount_Table extends ModelAdapter<OwnedAccount> {
    /**
     * Column handles for building typed queries on this table. Each one is created in the static
     * block at the end of the class from the bare column name, with OwnedAccount as its model
     * class.
     */
    public static final Property<String> account_id;
    public static final Property<String> product_id;
    public static final Property<Integer> content_type;
    public static final Property<String> segment_no;
    public static final Property<String> archive_flag;
    public static final Property<String> delete_flag;
    public static final Property<String> product_fp;
    public static final Property<String> fragment_key;
    public static final Property<String> create_time;
    public static final Property<String> update_time;
    public static final Property<String> reserve_1;
    public static final Property<String> reserve_2;
    public static final Property<String> reserve_3;
    /**
     * The same thirteen properties in table column order, returned by getAllColumnProperties.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES;
    
    public OwnedAccount_Table(final DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }
    
    @Override
    public final Class<OwnedAccount> getModelClass() {
        return OwnedAccount.class;
    }
    
    @Override
    public final OwnedAccount newInstance() {
        return new OwnedAccount();
    }
    
    @Override
    public final Property getProperty(final String s) {
        // quoteIfNeeded wraps the name in backticks when it is not already quoted. Both account_id
        // and `account_id` therefore reach the same case, because the cases compare against the
        // quoted form.
        final String quoteIfNeeded = QueryBuilder.quoteIfNeeded(s);
        switch (quoteIfNeeded) {
            case "`reserve_1`": {
                return OwnedAccount_Table.reserve_1;
            }
            case "`product_fp`": {
                return OwnedAccount_Table.product_fp;
            }
            case "`reserve_2`": {
                return OwnedAccount_Table.reserve_2;
            }
            case "`product_id`": {
                return OwnedAccount_Table.product_id;
            }
            case "`archive_flag`": {
                return OwnedAccount_Table.archive_flag;
            }
            case "`segment_no`": {
                return OwnedAccount_Table.segment_no;
            }
            case "`content_type`": {
                return OwnedAccount_Table.content_type;
            }
            case "`reserve_3`": {
                return OwnedAccount_Table.reserve_3;
            }
            case "`create_time`": {
                return OwnedAccount_Table.create_time;
            }
            case "`account_id`": {
                return OwnedAccount_Table.account_id;
            }
            case "`update_time`": {
                return OwnedAccount_Table.update_time;
            }
            case "`delete_flag`": {
                return OwnedAccount_Table.delete_flag;
            }
            case "`fragment_key`": {
                return OwnedAccount_Table.fragment_key;
            }
            // A name outside the thirteen columns, including a column of another table, throws
            // here instead of returning null.
            default: {
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
            }
        }
    }
    
    @Override
    public final IProperty[] getAllColumnProperties() {
        return OwnedAccount_Table.ALL_COLUMN_PROPERTIES;
    }
    
    @Override
    public final void bindToInsertValues(final ContentValues contentValues, final OwnedAccount ownedAccount) {
        // Keys are the backtick-quoted column names, and null fields are stored as SQL NULL except
        // for the two flags below. content_type is a primitive int, so it is never null.
        contentValues.put("`account_id`", ownedAccount.accountId);
        contentValues.put("`product_id`", ownedAccount.productId);
        contentValues.put("`content_type`", ownedAccount.contentType);
        contentValues.put("`segment_no`", ownedAccount.segmentNo);
        // A null flag is written as "0", the same value loadFromCursor substitutes for a NULL
        // column. A model saved with a null flag therefore reads back with "0".
        contentValues.put("`archive_flag`", (ownedAccount.archiveFlag != null) ? ownedAccount.archiveFlag : "0");
        contentValues.put("`delete_flag`", (ownedAccount.deleteFlag != null) ? ownedAccount.deleteFlag : "0");
        contentValues.put("`product_fp`", ownedAccount.productFp);
        contentValues.put("`fragment_key`", ownedAccount.fragmentKey);
        contentValues.put("`create_time`", ownedAccount.createTime);
        contentValues.put("`update_time`", ownedAccount.updateTime);
        contentValues.put("`reserve_1`", ownedAccount.reserve1);
        contentValues.put("`reserve_2`", ownedAccount.reserve2);
        contentValues.put("`reserve_3`", ownedAccount.reserve3);
    }
    
    @Override
    public final void bindToInsertStatement(final DatabaseStatement databaseStatement, final OwnedAccount ownedAccount, final int n) {
        // Slots n+1 to n+13 follow the column list in getCompiledStatementQuery, and n shifts them
        // past slots the caller has already used. With n = 0, account_id goes to slot 1 and
        // reserve_3 to slot 13. Reordering a line here without changing the SQL string would write
        // values into the wrong columns.
        databaseStatement.bindStringOrNull(n + 1, ownedAccount.accountId);
        databaseStatement.bindStringOrNull(n + 2, ownedAccount.productId);
        databaseStatement.bindLong(n + 3, ownedAccount.contentType);
        databaseStatement.bindStringOrNull(n + 4, ownedAccount.segmentNo);
        // The flags use bindString with an explicit "0" fallback instead of bindStringOrNull, so
        // these two columns never receive NULL through this path.
        if (ownedAccount.archiveFlag != null) {
            databaseStatement.bindString(n + 5, ownedAccount.archiveFlag);
        }
        else {
            databaseStatement.bindString(n + 5, "0");
        }
        if (ownedAccount.deleteFlag != null) {
            databaseStatement.bindString(n + 6, ownedAccount.deleteFlag);
        }
        else {
            databaseStatement.bindString(n + 6, "0");
        }
        databaseStatement.bindStringOrNull(n + 7, ownedAccount.productFp);
        databaseStatement.bindStringOrNull(n + 8, ownedAccount.fragmentKey);
        databaseStatement.bindStringOrNull(n + 9, ownedAccount.createTime);
        databaseStatement.bindStringOrNull(n + 10, ownedAccount.updateTime);
        databaseStatement.bindStringOrNull(n + 11, ownedAccount.reserve1);
        databaseStatement.bindStringOrNull(n + 12, ownedAccount.reserve2);
        databaseStatement.bindStringOrNull(n + 13, ownedAccount.reserve3);
    }
    
    @Override
    public final void bindToUpdateStatement(final DatabaseStatement databaseStatement, final OwnedAccount ownedAccount) {
        // Slots 1 to 13 fill the SET list of getUpdateStatementQuery in column order.
        databaseStatement.bindStringOrNull(1, ownedAccount.accountId);
        databaseStatement.bindStringOrNull(2, ownedAccount.productId);
        databaseStatement.bindLong(3, ownedAccount.contentType);
        databaseStatement.bindStringOrNull(4, ownedAccount.segmentNo);
        if (ownedAccount.archiveFlag != null) {
            databaseStatement.bindString(5, ownedAccount.archiveFlag);
        }
        else {
            databaseStatement.bindString(5, "0");
        }
        if (ownedAccount.deleteFlag != null) {
            databaseStatement.bindString(6, ownedAccount.deleteFlag);
        }
        else {
            databaseStatement.bindString(6, "0");
        }
        databaseStatement.bindStringOrNull(7, ownedAccount.productFp);
        databaseStatement.bindStringOrNull(8, ownedAccount.fragmentKey);
        databaseStatement.bindStringOrNull(9, ownedAccount.createTime);
        databaseStatement.bindStringOrNull(10, ownedAccount.updateTime);
        databaseStatement.bindStringOrNull(11, ownedAccount.reserve1);
        databaseStatement.bindStringOrNull(12, ownedAccount.reserve2);
        databaseStatement.bindStringOrNull(13, ownedAccount.reserve3);
        // Slots 14 to 17 fill the WHERE key from the same current field values. If a key field on
        // the object is changed and the object is then updated, the statement targets the row that
        // already has the new key, not the row the object was loaded from.
        databaseStatement.bindStringOrNull(14, ownedAccount.accountId);
        databaseStatement.bindStringOrNull(15, ownedAccount.productId);
        databaseStatement.bindLong(16, ownedAccount.contentType);
        databaseStatement.bindStringOrNull(17, ownedAccount.segmentNo);
    }
    
    @Override
    public final void bindToDeleteStatement(final DatabaseStatement databaseStatement, final OwnedAccount ownedAccount) {
        // Four slots in the order of the WHERE clause in getDeleteStatementQuery: account_id,
        // product_id, content_type, segment_no.
        databaseStatement.bindStringOrNull(1, ownedAccount.accountId);
        databaseStatement.bindStringOrNull(2, ownedAccount.productId);
        databaseStatement.bindLong(3, ownedAccount.contentType);
        databaseStatement.bindStringOrNull(4, ownedAccount.segmentNo);
    }
    
    @Override
    public final void loadFromCursor(final FlowCursor flowCursor, final OwnedAccount ownedAccount) {
        // Columns are read by name, so the cursor need not list them in table order. A column that
        // is absent from the cursor or NULL yields the cursor default, which is null for strings
        // read without a second argument.
        ownedAccount.accountId = flowCursor.getStringOrDefault("account_id");
        ownedAccount.productId = flowCursor.getStringOrDefault("product_id");
        // contentType is an int field, so a NULL content_type becomes the cursor's int default of
        // 0.
        ownedAccount.contentType = flowCursor.getIntOrDefault("content_type");
        ownedAccount.segmentNo = flowCursor.getStringOrDefault("segment_no");
        ownedAccount.archiveFlag = flowCursor.getStringOrDefault("archive_flag", "0");
        ownedAccount.deleteFlag = flowCursor.getStringOrDefault("delete_flag", "0");
        ownedAccount.productFp = flowCursor.getStringOrDefault("product_fp");
        ownedAccount.fragmentKey = flowCursor.getStringOrDefault("fragment_key");
        ownedAccount.createTime = flowCursor.getStringOrDefault("create_time");
        ownedAccount.updateTime = flowCursor.getStringOrDefault("update_time");
        ownedAccount.reserve1 = flowCursor.getStringOrDefault("reserve_1");
        ownedAccount.reserve2 = flowCursor.getStringOrDefault("reserve_2");
        ownedAccount.reserve3 = flowCursor.getStringOrDefault("reserve_3");
    }
    
    @Override
    public final boolean exists(final OwnedAccount ownedAccount, final DatabaseWrapper databaseWrapper) {
        // Counts rows whose four key columns equal the given object's key values and reports
        // whether any were found.
        return SQLite.selectCountOf().from(OwnedAccount.class).where(this.getPrimaryConditionClause(ownedAccount)).hasData(databaseWrapper);
    }
    
    @Override
    public final OperatorGroup getPrimaryConditionClause(final OwnedAccount ownedAccount) {
        // Builds account_id = ? AND product_id = ? AND content_type = ? AND segment_no = ? from
        // the object's current values. This is the same key that the PRIMARY KEY clause of the
        // creation query declares.
        final OperatorGroup clause = OperatorGroup.clause();
        clause.and(OwnedAccount_Table.account_id.eq(ownedAccount.accountId));
        clause.and(OwnedAccount_Table.product_id.eq(ownedAccount.productId));
        clause.and(OwnedAccount_Table.content_type.eq(ownedAccount.contentType));
        clause.and(OwnedAccount_Table.segment_no.eq(ownedAccount.segmentNo));
        return clause;
    }
    
    @Override
    public final String getCompiledStatementQuery() {
        // The column order here defines the slot numbers used by bindToInsertStatement.
        return "INSERT INTO `owned_account`(`account_id`,`product_id`,`content_type`,`segment_no`,`archive_flag`,`delete_flag`,`product_fp`,`fragment_key`,`create_time`,`update_time`,`reserve_1`,`reserve_2`,`reserve_3`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }
    
    @Override
    public final String getCreationQuery() {
        // No column has an SQL default, so the "0" for the flags comes only from this adapter.
        // Because of the composite PRIMARY KEY, two rows may share an account_id as long as
        // product, type or segment differ.
        return "CREATE TABLE IF NOT EXISTS `owned_account`(`account_id` TEXT, `product_id` TEXT, `content_type` INTEGER, `segment_no` TEXT, `archive_flag` TEXT, `delete_flag` TEXT, `product_fp` TEXT, `fragment_key` TEXT, `create_time` TEXT, `update_time` TEXT, `reserve_1` TEXT, `reserve_2` TEXT, `reserve_3` TEXT, PRIMARY KEY(`account_id`, `product_id`, `content_type`, `segment_no`))";
    }
    
    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `owned_account` WHERE `account_id`=? AND `product_id`=? AND `content_type`=? AND `segment_no`=?";
    }
    
    @Override
    public final String getTableName() {
        // Returned already quoted, in the same backtick form the SQL strings use.
        return "`owned_account`";
    }
    
    @Override
    public final String getUpdateStatementQuery() {
        // Seventeen placeholders: thirteen SET values followed by four key values, matching
        // bindToUpdateStatement.
        return "UPDATE `owned_account` SET `account_id`=?,`product_id`=?,`content_type`=?,`segment_no`=?,`archive_flag`=?,`delete_flag`=?,`product_fp`=?,`fragment_key`=?,`create_time`=?,`update_time`=?,`reserve_1`=?,`reserve_2`=?,`reserve_3`=? WHERE `account_id`=? AND `product_id`=? AND `content_type`=? AND `segment_no`=?";
    }
    
    static {
        // Properties are created in table column order, the same order the SQL strings and bind
        // methods use.
        account_id = new Property<String>(OwnedAccount.class, "account_id");
        product_id = new Property<String>(OwnedAccount.class, "product_id");
        content_type = new Property<Integer>(OwnedAccount.class, "content_type");
        segment_no = new Property<String>(OwnedAccount.class, "segment_no");
        archive_flag = new Property<String>(OwnedAccount.class, "archive_flag");
        delete_flag = new Property<String>(OwnedAccount.class, "delete_flag");
        product_fp = new Property<String>(OwnedAccount.class, "product_fp");
        fragment_key = new Property<String>(OwnedAccount.class, "fragment_key");
        create_time = new Property<String>(OwnedAccount.class, "create_time");
        update_time = new Property<String>(OwnedAccount.class, "update_time");
        reserve_1 = new Property<String>(OwnedAccount.class, "reserve_1");
        reserve_2 = new Property<String>(OwnedAccount.class, "reserve_2");
        reserve_3 = new Property<String>(OwnedAccount.class, "reserve_3");
        // Must come after the thirteen assignments above. A qualified read of a static field that
        // has not yet been assigned would put null into the array.
        ALL_COLUMN_PROPERTIES = new IProperty[] { OwnedAccount_Table.account_id, OwnedAccount_Table.product_id, OwnedAccount_Table.content_type, OwnedAccount_Table.segment_no, OwnedAccount_Table.archive_flag, OwnedAccount_Table.delete_flag, OwnedAccount_Table.product_fp, OwnedAccount_Table.fragment_key, OwnedAccount_Table.create_time, OwnedAccount_Table.update_time, OwnedAccount_Table.reserve_1, OwnedAccount_Table.reserve_2, OwnedAccount_Table.reserve_3 };
    }
}
