/*
 * Maps FavoriteDownloadsV2 objects to and from rows of the `FavoriteDownloadsV2` SQLite table for
 * DBFlow's ModelAdapter. The static Property fields name each column for query building. The bind
 * methods copy model fields into ContentValues or prepared statements, whose placeholder order
 * must match the SQL strings returned further down. loadFromCursor copies a row back into a model.
 * The auto-incremented `no` column is the primary key: it is left out of inserts, written back
 * into the model afterwards, and used alone to match rows in update, delete and exists.
 */
package jp.ixrivo.app.common.util.database;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/**
 * お気に入り配信済み話情報テーブル
 *
 */
@SuppressWarnings("ALL")
public final class FavoriteDownloadsV2_Table extends ModelAdapter<FavoriteDownloadsV2> {

    /**
     * 連番
     */
    public static final Property<Long> no = new Property<>(FavoriteDownloadsV2.class, "no");

    /**
     * お気に入り配信済み話キー
     */
    public static final Property<String> keyString = new Property<>(FavoriteDownloadsV2.class, "keyString");

    /**
     * 購入者ID
     */
    public static final Property<String> accountId = new Property<>(FavoriteDownloadsV2.class, "accountId");

    /**
     * 識別コード
     */
    public static final Property<String> seriesTagId = new Property<>(FavoriteDownloadsV2.class, "seriesTagId");

    /**
     * 商品ID
     */
    public static final Property<String> productId = new Property<>(FavoriteDownloadsV2.class, "productId");

    /**
     * コンテンツ種別
     */
    public static final Property<Integer> contentType = new Property<>(FavoriteDownloadsV2.class, "contentType");

    /**
     * 話番号
     */
    public static final Property<String> segmentNo = new Property<>(FavoriteDownloadsV2.class, "segmentNo");

    /**
     * シリーズ区分
     */
    public static final Property<Integer> seriesType = new Property<>(FavoriteDownloadsV2.class, "seriesType");

    /**
     * すべてのプロパティ
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{no, keyString, accountId, seriesTagId, productId, contentType, segmentNo, seriesType};

    @Override
    public final Class<FavoriteDownloadsV2> getModelClass() {
        return FavoriteDownloadsV2.class;
    }


    @Override
    public final FavoriteDownloadsV2 newInstance() {
        return new FavoriteDownloadsV2();
    }

    @Override
    public final Property getProperty(String name) {
        // quoteIfNeeded wraps a bare name in backticks, so both "segmentNo" and "`segmentNo`"
        // reach the same case; any name that is not a column of this table falls through to the
        // exception.
        String s = QueryBuilder.quoteIfNeeded(name);
        switch (s) {
            case "`no`": {
                return no;
            }
            case "`keyString`": {
                return keyString;
            }
            case "`accountId`": {
                return accountId;
            }
            case "`seriesTagId`": {
                return seriesTagId;
            }
            case "`productId`": {
                return productId;
            }
            case "`contentType`": {
                return contentType;
            }
            case "`segmentNo`": {
                return segmentNo;
            }
            case "`seriesType`": {
                return seriesType;
            }
        }
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }

    @Override
    public final void updateAutoIncrement(FavoriteDownloadsV2 model, Number id) {
        // Receives the row id SQLite assigned on insert, so the model learns its key; until then
        // model.no stays 0 and exists() reports false.
        model.no = id.longValue();
    }

    @Override
    public final Number getAutoIncrementingId(FavoriteDownloadsV2 model) {
        return model.no;
    }

    @Override
    public final String getAutoIncrementingColumnName() {
        return "no";
    }

    @Override
    public final ModelSaver<FavoriteDownloadsV2> createSingleModelSaver() {
        // Works with getAutoIncrementingColumnName and updateAutoIncrement so that saves treat
        // `no` as a key the database fills in.
        return new AutoIncrementModelSaver<>();
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final void bindToInsertValues(ContentValues values, FavoriteDownloadsV2 model) {
        // `no` is left out so SQLite assigns the next key; the seven entries line up with the
        // columns of getInsertStatementQuery.
        values.put("`keyString`", model.keyString);
        values.put("`accountId`", model.accountId);
        values.put("`seriesTagId`", model.seriesTagId);
        values.put("`productId`", model.productId);
        values.put("`contentType`", model.contentType);
        values.put("`segmentNo`", model.segmentNo);
        values.put("`seriesType`", model.seriesType);
    }

    @Override
    public final void bindToContentValues(ContentValues values, FavoriteDownloadsV2 model) {
        // Unlike bindToInsertValues, this includes the key, for writes that must target a row with
        // a known `no`.
        values.put("`no`", model.no);
        bindToInsertValues(values, model);
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, FavoriteDownloadsV2 model, int start) {
        // Placeholders run from 1+start to 7+start. start is 0 for the seven-column insert query,
        // and 1 when bindToStatement has already put `no` at index 1 of the eight-column compiled
        // query. contentType and seriesType are primitive ints, so they always bind as numbers and
        // never as NULL.
        statement.bindStringOrNull(1 + start, model.keyString);
        statement.bindStringOrNull(2 + start, model.accountId);
        statement.bindStringOrNull(3 + start, model.seriesTagId);
        statement.bindStringOrNull(4 + start, model.productId);
        statement.bindLong(5 + start, model.contentType);
        statement.bindStringOrNull(6 + start, model.segmentNo);
        statement.bindLong(7 + start, model.seriesType);
    }

    @Override
    public final void bindToStatement(DatabaseStatement statement, FavoriteDownloadsV2 model) {
        // The key takes index 1 and every other column shifts up by one, so keyString lands at 2
        // and seriesType at 8, matching getCompiledStatementQuery.
        statement.bindLong(1, model.no);
        bindToInsertStatement(statement, model, 1);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement, FavoriteDownloadsV2 model) {
        // Indexes 1 to 8 fill the SET list of getUpdateStatementQuery in column order, and index 9
        // fills its WHERE clause; both carry model.no, so the row keeps its key.
        statement.bindLong(1, model.no);
        statement.bindStringOrNull(2, model.keyString);
        statement.bindStringOrNull(3, model.accountId);
        statement.bindStringOrNull(4, model.seriesTagId);
        statement.bindStringOrNull(5, model.productId);
        statement.bindLong(6, model.contentType);
        statement.bindStringOrNull(7, model.segmentNo);
        statement.bindLong(8, model.seriesType);
        statement.bindLong(9, model.no);
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement statement, FavoriteDownloadsV2 model) {
        statement.bindLong(1, model.no);
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, FavoriteDownloadsV2 model) {
        // Each column is read by name; a missing or NULL column leaves the field at the cursor's
        // default, 0 for numbers and null for strings.
        model.no = cursor.getLongOrDefault("no");
        model.keyString = cursor.getStringOrDefault("keyString");
        model.accountId = cursor.getStringOrDefault("accountId");
        model.seriesTagId = cursor.getStringOrDefault("seriesTagId");
        model.productId = cursor.getStringOrDefault("productId");
        model.contentType = cursor.getIntOrDefault("contentType");
        model.segmentNo = cursor.getStringOrDefault("segmentNo");
        model.seriesType = cursor.getIntOrDefault("seriesType");
    }

    @Override
    public final boolean exists(FavoriteDownloadsV2 model, DatabaseWrapper wrapper) {
        // A key of 0 or below means the model was never inserted, so the count query is skipped
        // and false is returned.
        return model.no > 0 && SQLite.selectCountOf().from(FavoriteDownloadsV2.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(FavoriteDownloadsV2 model) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(no.eq(model.no));
        return clause;
    }

    @Override
    public final String getCreationQuery() {
        // keyString is UNIQUE ON CONFLICT FAIL, so inserting a second row with an existing
        // keyString makes the statement fail rather than replace the row.
        return "CREATE TABLE IF NOT EXISTS `FavoriteDownloadsV2`(`no` INTEGER PRIMARY KEY AUTOINCREMENT, `keyString` TEXT UNIQUE ON CONFLICT FAIL, `accountId` TEXT, `seriesTagId` TEXT, `productId` TEXT, `contentType` INTEGER, `segmentNo` TEXT, `seriesType` INTEGER)";
    }

    @Override
    public final String getInsertStatementQuery() {
        return "INSERT INTO `FavoriteDownloadsV2`(`keyString`,`accountId`,`seriesTagId`,`productId`,`contentType`,`segmentNo`,`seriesType`) VALUES (?,?,?,?,?,?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `FavoriteDownloadsV2` SET `no`=?,`keyString`=?,`accountId`=?,`seriesTagId`=?,`productId`=?,`contentType`=?,`segmentNo`=?,`seriesType`=? WHERE `no`=?";
    }

    @Override
    public final String getCompiledStatementQuery() {
        // This differs from the insert query only by carrying `no`, which bindToStatement fills at
        // index 1.
        return "INSERT INTO `FavoriteDownloadsV2`(`no`,`keyString`,`accountId`,`seriesTagId`,`productId`,`contentType`,`segmentNo`,`seriesType`) VALUES (?,?,?,?,?,?,?,?)";
    }

    public final String getTableName() {
        return "`FavoriteDownloadsV2`";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `FavoriteDownloadsV2` WHERE `no`=?";
    }

    public FavoriteDownloadsV2_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }
}
