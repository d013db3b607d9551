/*
 * Maps the Bookmark model to the SQLite table `Bookmark` through DBFlow's ModelAdapter. Static
 * Property fields name each column for building queries. The adapter methods copy model fields
 * into ContentValues or positional statement parameters, and copy them back out of a cursor.
 * keyString is the only primary key, so update, delete, exists and getPrimaryConditionClause all
 * match rows on that column alone. The column order in ALL_COLUMN_PROPERTIES, the INSERT and
 * UPDATE SQL strings and the bind methods must stay aligned, because parameters are bound by
 * position. lastSaveDate is a Date in the model and an INTEGER in the table, converted through the
 * DateConverter that the constructor takes from the DatabaseHolder.
 */
package jp.ixrivo.app.common.util.database;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.DateConverter;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.Date;

/**
 * Column定義
 *
 */
public final class Bookmark_Table extends ModelAdapter<Bookmark> {

    /** キー */
    public static final Property<String> keyString = new Property<String>((Class<?>) Bookmark.class, "keyString");

    /** ユーザーID */
    public static final Property<String> accountId = new Property<String>((Class<?>) Bookmark.class, "accountId");

    /** 商品ID */
    public static final Property<String> productId = new Property<String>((Class<?>) Bookmark.class, "productId");

    /** コンテンツ種別 */
    public static final Property<Integer> contentType = new Property<Integer>((Class<?>) Bookmark.class, "contentType");

    /** 号数表示用文字列 */
    public static final Property<String> segmentNo = new Property<String>((Class<?>) Bookmark.class, "segmentNo");

    /** セグメント内位置情報 */
    public static final Property<String> locationDetail = new Property<String>((Class<?>) Bookmark.class, "locationDetail");

    /** セグメント内詳細位置情報 */
    public static final Property<String> segmentDetail = new Property<String>((Class<?>) Bookmark.class, "segmentDetail");

    /** ブックマーク種類 */
    public static final Property<String> bookmarkType = new Property<String>((Class<?>) Bookmark.class, "bookmarkType");

    /** ブックマークの説明 */
    public static final Property<String> bookmarkInfo = new Property<String>((Class<?>) Bookmark.class, "bookmarkInfo");

    /** ページ順 */
    public static final Property<String> pageOrder = new Property<String>((Class<?>) Bookmark.class, "pageOrder");

    /** 自動しおり種別 */
    public static final Property<String> settingType = new Property<String>((Class<?>) Bookmark.class, "settingType");

    /** コンテンツバージョン */
    public static final Property<String> contentVersion = new Property<String>((Class<?>) Bookmark.class, "contentVersion");

    /** コンテンツ最終更新日 */
    public static final TypeConvertedProperty<Long, Date> lastSaveDate = new TypeConvertedProperty<Long, Date>((Class<?>) Bookmark.class, "lastSaveDate", true, new TypeConvertedProperty.TypeConverterGetter() {
        // Resolves the converter when the property needs it: FlowManager looks up the adapter for
        // the given table class, and the cast to Bookmark_Table reads that instance's converter
        // field.
        @Override
        public TypeConverter getTypeConverter(Class<?> table_Table) {
            // The converter comes from the registered adapter instance, so a query's lastSaveDate
            // values use the same DateConverter as the bind and load methods below.
            return ((Bookmark_Table)FlowManager.getInstanceAdapter(table_Table)).global_typeConverterDateConverter;
        }
    });

    /** アプリ内課金状態フラグ */
    public static final Property<Boolean> isSub = new Property<Boolean>((Class<?>) Bookmark.class, "isSub");

    /** 全部のカラム */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{keyString, accountId, productId, contentType, segmentNo, locationDetail, segmentDetail, bookmarkType, bookmarkInfo, pageOrder, settingType, contentVersion, lastSaveDate, isSub};

    /**
     * Set once in the constructor and shared by bindToInsertValues, both statement binders and
     * loadFromCursor for every lastSaveDate conversion.
     */
    private final DateConverter global_typeConverterDateConverter;

    /**
     * コンストラクタ
     * @param holder DatabaseHolder
     * @param databaseDefinition DatabaseDefinition
     */
    public Bookmark_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
        // The cast requires the holder to return a DateConverter for Date; a converter of any
        // other type registered for Date would fail here with a ClassCastException.
        global_typeConverterDateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
    }

    /**
     * Model Class
     * @return Class
     */
    @Override
    public final Class<Bookmark> getModelClass() { return Bookmark.class; }

    /**
     * インスタンス生成
     * @return Bookmark
     */
    @Override
    public final Bookmark newInstance(){
        return new Bookmark();
    }

    /**
     * カラム取得
     * @param s String
     * @return Property
     */
    @Override
    public final Property getProperty(String s) {
        // quoteIfNeeded wraps an unquoted name in backticks, so both "keyString" and "`keyString`"
        // reach the same case below.
        final String name = QueryBuilder.quoteIfNeeded(s);
        switch (name) {
            case "`keyString`": {
                return keyString;
            }
            case "`accountId`": {
                return accountId;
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
            case "`locationDetail`": {
                return locationDetail;
            }
            case "`segmentDetail`": {
                return segmentDetail;
            }
            case "`bookmarkType`": {
                return bookmarkType;
            }
            case "`bookmarkInfo`": {
                return bookmarkInfo;
            }
            case "`pageOrder`": {
                return pageOrder;
            }
            case "`settingType`": {
                return settingType;
            }
            case "`contentVersion`": {
                return contentVersion;
            }
            case "`lastSaveDate`": {
                return lastSaveDate;
            }
            case "`isSub`": {
                return isSub;
            }
            default:
                // Any name that is not one of the fourteen columns listed above throws, including
                // a valid column of another table.
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    /**
     * 全部カラム取得
     * @return IProperty[]
     */
    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    /**
     * Insert
     * @param contentValues ContentValues
     * @param bookmark Bookmark
     */
    @Override
    public final void bindToInsertValues(ContentValues contentValues, Bookmark bookmark) {
        // Keys carry backticks to match the quoted column names in getCreationQuery.
        contentValues.put("`keyString`", bookmark.keyString);
        contentValues.put("`accountId`", bookmark.accountId);
        contentValues.put("`productId`", bookmark.productId);
        contentValues.put("`contentType`", bookmark.contentType);
        contentValues.put("`segmentNo`", bookmark.segmentNo);
        contentValues.put("`locationDetail`", bookmark.locationDetail);
        contentValues.put("`segmentDetail`", bookmark.segmentDetail);
        contentValues.put("`bookmarkType`", bookmark.bookmarkType);
        contentValues.put("`bookmarkInfo`", bookmark.bookmarkInfo);
        contentValues.put("`pageOrder`", bookmark.pageOrder);
        contentValues.put("`settingType`", bookmark.settingType);
        contentValues.put("`contentVersion`", bookmark.contentVersion);
        // A null date is stored as SQL NULL; otherwise the converter's Long value is stored in the
        // INTEGER column.
        contentValues.put("`lastSaveDate`", bookmark.lastSaveDate != null ? global_typeConverterDateConverter.getDBValue(bookmark.lastSaveDate) : null);
        // The boolean is written as 1 or 0, matching the INTEGER type of isSub in the table
        // definition.
        contentValues.put("`isSub`", bookmark.isSub ? 1 : 0);
    }

    /**
     * DatabaseStatement バインド
     * @param databaseStatement DatabaseStatement
     * @param bookmark Bookmark
     * @param index int
     */
    @Override
    public final void bindToInsertStatement(DatabaseStatement databaseStatement, Bookmark bookmark, int index){
        // The index offset shifts every parameter, so the same binding can fill a statement whose
        // placeholders start after others; with index 0, keyString goes to parameter 1 and isSub
        // to 14, the fourteen placeholders of getCompiledStatementQuery in order.
        databaseStatement.bindStringOrNull(1 + index, bookmark.keyString);
        databaseStatement.bindStringOrNull(2 + index, bookmark.accountId);
        databaseStatement.bindStringOrNull(3 + index, bookmark.productId);
        databaseStatement.bindLong(4 + index, (long) bookmark.contentType);
        databaseStatement.bindStringOrNull(5 + index, bookmark.segmentNo);
        databaseStatement.bindStringOrNull(6 + index, bookmark.locationDetail);
        databaseStatement.bindStringOrNull(7 + index, bookmark.segmentDetail);
        databaseStatement.bindStringOrNull(8 + index, bookmark.bookmarkType);
        databaseStatement.bindStringOrNull(9 + index, bookmark.bookmarkInfo);
        databaseStatement.bindStringOrNull(10 + index, bookmark.pageOrder);
        databaseStatement.bindStringOrNull(11 + index, bookmark.settingType);
        databaseStatement.bindStringOrNull(12 + index, bookmark.contentVersion);
        // bindNumberOrNull binds NULL when the date is null, so a Bookmark without a save date is
        // still inserted.
        databaseStatement.bindNumberOrNull(13 + index, (bookmark.lastSaveDate != null ? global_typeConverterDateConverter.getDBValue(bookmark.lastSaveDate) : null));
        // Same 1/0 encoding as bindToInsertValues, so both insert paths store identical values.
        databaseStatement.bindLong(14 + index, bookmark.isSub ? 1L : 0L);
    }

    /**
     * Update
     * @param databaseStatement DatabaseStatement
     * @param bookmark Bookmark
     */
    @Override
    public final void bindToUpdateStatement(DatabaseStatement databaseStatement, Bookmark bookmark){
        // Parameters 1 to 14 follow the SET list of getUpdateStatementQuery in column order; the
        // offset used by bindToInsertStatement is not applied here.
        databaseStatement.bindStringOrNull(1, bookmark.keyString);
        databaseStatement.bindStringOrNull(2, bookmark.accountId);
        databaseStatement.bindStringOrNull(3, bookmark.productId);
        databaseStatement.bindLong(4, (long) bookmark.contentType);
        databaseStatement.bindStringOrNull(5, bookmark.segmentNo);
        databaseStatement.bindStringOrNull(6, bookmark.locationDetail);
        databaseStatement.bindStringOrNull(7, bookmark.segmentDetail);
        databaseStatement.bindStringOrNull(8, bookmark.bookmarkType);
        databaseStatement.bindStringOrNull(9, bookmark.bookmarkInfo);
        databaseStatement.bindStringOrNull(10, bookmark.pageOrder);
        databaseStatement.bindStringOrNull(11, bookmark.settingType);
        databaseStatement.bindStringOrNull(12, bookmark.contentVersion);
        databaseStatement.bindNumberOrNull(13, (bookmark.lastSaveDate != null ? global_typeConverterDateConverter.getDBValue(bookmark.lastSaveDate) : null));
        databaseStatement.bindLong(14, bookmark.isSub ? 1L : 0L);
        // Parameter 15 fills WHERE `keyString`=?; because the SET clause binds the same value, an
        // update never changes a row's key and only rewrites the row already holding this
        // keyString.
        databaseStatement.bindStringOrNull(15, bookmark.keyString);
    }

    /**
     * Delete
     * @param databaseStatement DatabaseStatement
     * @param bookmark Bookmark
     */
    @Override
    public final void bindToDeleteStatement(DatabaseStatement databaseStatement, Bookmark bookmark){
        // The only placeholder in getDeleteStatementQuery, so deletion removes the row whose key
        // equals the model's keyString.
        databaseStatement.bindStringOrNull(1, bookmark.keyString);
    }

    /**
     * Model値読み込み
     * @param flowCursor FlowCursor
     * @param bookmark Bookmark
     */
    @Override
    public final void loadFromCursor(FlowCursor flowCursor, Bookmark bookmark){
        // Fields are read by column name rather than position, so a cursor from any projection can
        // be loaded; columns absent from the cursor get the getter's default instead of failing.
        bookmark.keyString = flowCursor.getStringOrDefault("keyString");
        bookmark.accountId = flowCursor.getStringOrDefault("accountId");
        bookmark.productId = flowCursor.getStringOrDefault("productId");
        bookmark.contentType = flowCursor.getIntOrDefault("contentType");
        bookmark.segmentNo = flowCursor.getStringOrDefault("segmentNo");
        bookmark.locationDetail = flowCursor.getStringOrDefault("locationDetail");
        bookmark.segmentDetail = flowCursor.getStringOrDefault("segmentDetail");
        bookmark.bookmarkType = flowCursor.getStringOrDefault("bookmarkType");
        bookmark.bookmarkInfo = flowCursor.getStringOrDefault("bookmarkInfo");
        bookmark.pageOrder = flowCursor.getStringOrDefault("pageOrder");
        bookmark.settingType = flowCursor.getStringOrDefault("settingType");
        bookmark.contentVersion = flowCursor.getStringOrDefault("contentVersion");
        // lastSaveDate is checked by hand because a NULL INTEGER read with getLong would yield 0
        // instead of no date.
        int index_lastSaveDate = flowCursor.getColumnIndex("lastSaveDate");
        if (index_lastSaveDate != -1 && !flowCursor.isNull(index_lastSaveDate)) {
            bookmark.lastSaveDate = global_typeConverterDateConverter.getModelValue(flowCursor.getLong(index_lastSaveDate));
        } else {
            // A missing or NULL column passes null to the converter rather than a number.
            bookmark.lastSaveDate = global_typeConverterDateConverter.getModelValue(null);
        }
        // A missing or NULL isSub column falls back to false, the same value bindToInsertValues
        // writes as 0.
        int index_isSub = flowCursor.getColumnIndex("isSub");
        if (index_isSub != -1 && !flowCursor.isNull(index_isSub)) {
            bookmark.isSub = flowCursor.getBoolean(index_isSub);
        } else {
            bookmark.isSub = false;
        }
    }

    /**
     * データ存在チェック
     * @param bookmark Bookmark
     * @param databaseWrapper DatabaseWrapper
     * @return boolean
     */
    @Override
    public final boolean exists(Bookmark bookmark, DatabaseWrapper databaseWrapper) {
        // Counts rows matching the primary key clause; true when a row with this keyString is
        // present in the given database.
        return SQLite.selectCountOf().from(Bookmark.class).where(getPrimaryConditionClause(bookmark)).hasData(databaseWrapper);
    }

    /**
     * PK Conditions
     * @param bookmark Bookmark
     * @return OperatorGroup
     */
    @Override
    public final OperatorGroup getPrimaryConditionClause(Bookmark bookmark) {
        // The clause holds a single equality on keyString, the table's only primary key column.
        OperatorGroup operatorGroup = OperatorGroup.clause();
        operatorGroup.and(keyString.eq(bookmark.keyString));
        return operatorGroup;
    }

    /**
     * DatabaseStatement
     * @return String
     */
    @Override
    public final String getCompiledStatementQuery() {
        // Placeholder order here must match the bind order in bindToInsertStatement, since values
        // are matched to columns only by position.
        return "INSERT INTO `Bookmark`(`keyString`,`accountId`,`productId`,`contentType`,`segmentNo`,`locationDetail`,`segmentDetail`,`bookmarkType`,`bookmarkInfo`,`pageOrder`,`settingType`,`contentVersion`,`lastSaveDate`,`isSub`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    /**
     * 作成クエリ
     * @return String
     */
    @Override
    public final String getCreationQuery() {
        // keyString is the single PRIMARY KEY; IF NOT EXISTS makes running this on an existing
        // table a no-op; lastSaveDate is INTEGER to hold the converter's Long and isSub is INTEGER
        // for its 1/0 value.
        return "CREATE TABLE IF NOT EXISTS `Bookmark`(`keyString` TEXT, `accountId` TEXT, `productId` TEXT, `contentType` INTEGER, `segmentNo` TEXT, `locationDetail` TEXT, `segmentDetail` TEXT, `bookmarkType` TEXT, `bookmarkInfo` TEXT, `pageOrder` TEXT, `settingType` TEXT, `contentVersion` TEXT, `lastSaveDate` INTEGER, `isSub` INTEGER, PRIMARY KEY(`keyString`))";
    }

    /**
     * delete
     * @return String
     */
    @Override
    public final String getDeleteStatementQuery() {
        // Its single placeholder is filled by bindToDeleteStatement.
        return "DELETE FROM `Bookmark` WHERE `keyString`=?";
    }

    /**
     * TABLE NAME
     * @return String
     */
    @Override
    public final String getTableName() {
        // Returned with backticks, as used in the quoted SQL strings above.
        return "`Bookmark`";
    }

    /**
     * update
     * @return String
     */
    @Override
    public final String getUpdateStatementQuery() {
        // Fifteen placeholders: fourteen SET values then the WHERE key, filled in this order by
        // bindToUpdateStatement.
        return "UPDATE `Bookmark` SET `keyString`=?,`accountId`=?,`productId`=?,`contentType`=?,`segmentNo`=?,`locationDetail`=?,`segmentDetail`=?,`bookmarkType`=?,`bookmarkInfo`=?,`pageOrder`=?,`settingType`=?,`contentVersion`=?,`lastSaveDate`=?,`isSub`=? WHERE `keyString`=?";
    }
}
