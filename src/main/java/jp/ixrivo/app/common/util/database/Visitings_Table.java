/*
 * Maps the Visitings model onto the `Visitings` SQLite table. Rows are keyed by the composite of
 * accountId, productId, segmentNo and segmentDetail, which drives getPrimaryConditionClause, the
 * DELETE and the WHERE part of the UPDATE. The bind methods turn the model into ContentValues or
 * statement parameters in the column order of the SQL strings below, substituting "1" for a null
 * contentType and "000" for a null segmentNo, storing isSub as 0 or 1 and lastSaveDate as a number
 * through the Date converter; loadFromCursor reverses these mappings. The converter is taken from
 * the database holder when the adapter is built, and the lastSaveDate property reaches it through
 * the adapter registered with FlowManager.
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

public final class Visitings_Table extends ModelAdapter<Visitings> {
    public static final Property<String> accountId
            = new Property(Visitings.class, "accountId");
    public static final Property<String> productId
            = new Property(Visitings.class, "productId");
    public static final Property<String> contentType
            = new Property(Visitings.class, "contentType");
    public static final Property<String> segmentNo
            = new Property(Visitings.class, "segmentNo");
    public static final Property<String> contentVersion
            = new Property(Visitings.class, "contentVersion");
    public static final Property<String> segmentDetail
            = new Property(Visitings.class, "segmentDetail");
    public static final Property<String> visitingType
            = new Property(Visitings.class, "visitingType");
    public static final Property<String> visitingInfo
            = new Property(Visitings.class, "visitingInfo");
    public static final Property<Integer> settingType
            = new Property(Visitings.class, "settingType");
    public static final Property<Boolean> isSub
            = new Property(Visitings.class, "isSub");
    /**
     * A static property can't hold the per-instance converter, so the getter looks up the
     * registered adapter for the class and reads its dateConverter; the cast expects that adapter
     * to be this class.
     */
    public static final TypeConvertedProperty<Long, Date> lastSaveDate
            = new TypeConvertedProperty(Visitings.class, "lastSaveDate", true,
            new TypeConvertedProperty.TypeConverterGetter() {
                public final TypeConverter getTypeConverter(Class<?> clazz) {
                    return ((Visitings_Table) FlowManager.getInstanceAdapter(clazz)).dateConverter;
                }
            });

    /**
     * Eleven columns in table order, returned by getAllColumnProperties.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{accountId, productId, contentType, segmentNo, contentVersion, segmentDetail, visitingType, visitingInfo, settingType, isSub, lastSaveDate
    };
    /**
     * Date-to-Long converter shared by the bind and load methods and by the lastSaveDate property.
     */
    private final DateConverter dateConverter;


    public Visitings_Table(DatabaseHolder databaseHolder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
        // The holder's converter for Date is cast to DateConverter, so a Date converter of another
        // type registered there would fail here with ClassCastException.
        this.dateConverter = (DateConverter) databaseHolder.getTypeConverterForClass(Date.class);
    }


    public final Class<Visitings> getModelClass() {
        return Visitings.class;
    }


    public final Visitings newInstance() {
        return new Visitings();
    }


    public final Property getProperty(String str) {
        // Quoting first lets isSub and `isSub` resolve alike; the match is case-sensitive, so
        // issub throws IllegalArgumentException.
        String quoteIfNeeded = QueryBuilder.quoteIfNeeded(str);
        switch (quoteIfNeeded) {
            case "`settingType`":
                return settingType;
            case "`isSub`":
                return isSub;
            case "`contentType`":
                return contentType;
            case "`accountId`":
                return accountId;
            case "`segmentDetail`":
                return segmentDetail;
            case "`contentVersion`":
                return contentVersion;
            case "`segmentNo`":
                return segmentNo;
            case "`visitingInfo`":
                return visitingInfo;
            case "`visitingType`":
                return visitingType;
            case "`productId`":
                return productId;
            case "`lastSaveDate`":
                return lastSaveDate;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }


    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }


    /**
     * Example: a Visitings with contentType and segmentNo null, isSub true, settingType 2 and no
     * lastSaveDate yields contentType "1", segmentNo "000", isSub 1, settingType 2 and
     * lastSaveDate NULL; the bind methods below apply the same substitutions wherever they bind
     * these columns.
     */
    public final void bindToInsertValues(ContentValues contentValues, Visitings visitings) {
        contentValues.put("`accountId`", visitings.accountId);
        contentValues.put("`productId`", visitings.productId);
        contentValues.put("`contentType`", visitings.contentType != null ? visitings.contentType : "1");
        contentValues.put("`segmentNo`", visitings.segmentNo != null ? visitings.segmentNo : "000");
        contentValues.put("`contentVersion`", visitings.contentVersion);
        contentValues.put("`segmentDetail`", visitings.segmentDetail);
        contentValues.put("`visitingType`", visitings.visitingType);
        contentValues.put("`visitingInfo`", visitings.visitingInfo);
        contentValues.put("`settingType`", Integer.valueOf(visitings.settingType));
        contentValues.put("`isSub`", Integer.valueOf(visitings.isSub ? 1 : 0));
        contentValues.put("`lastSaveDate`", visitings.lastSaveDate != null ? this.dateConverter.getDBValue(visitings.lastSaveDate) : null);
    }


    /**
     * Offset i shifts all eleven slots; with i = 0 they are 1 to 11 of getCompiledStatementQuery.
     * contentType and segmentNo go through bindString with a default and so are never bound as
     * NULL, while lastSaveDate is bound as NULL when unset.
     */
    public final void bindToInsertStatement(DatabaseStatement databaseStatement, Visitings visitings, int i) {
        databaseStatement.bindStringOrNull(i + 1, visitings.accountId);
        databaseStatement.bindStringOrNull(i + 2, visitings.productId);
        if (visitings.contentType != null) databaseStatement.bindString(i + 3, visitings.contentType);
        else databaseStatement.bindString(i + 3, "1");
        if (visitings.segmentNo != null) databaseStatement.bindString(i + 4, visitings.segmentNo);
        else databaseStatement.bindString(i + 4, "000");
        databaseStatement.bindStringOrNull(i + 5, visitings.contentVersion);
        databaseStatement.bindStringOrNull(i + 6, visitings.segmentDetail);
        databaseStatement.bindStringOrNull(i + 7, visitings.visitingType);
        databaseStatement.bindStringOrNull(i + 8, visitings.visitingInfo);
        databaseStatement.bindLong(i + 9, (long) visitings.settingType);
        databaseStatement.bindLong(i + 10, visitings.isSub ? 1 : 0);
        databaseStatement.bindNumberOrNull(i + 11, visitings.lastSaveDate != null ? this.dateConverter.getDBValue(visitings.lastSaveDate) : null);
    }


    /**
     * Slots 1 to 11 are the SET values in insert order and slots 12 to 15 the four key fields for
     * the WHERE clause, with segmentNo again defaulted to "000". Key and new values come from the
     * same object, so the update only matches the row whose key equals the object's current key;
     * changing segmentDetail in memory before an update points it at a different row.
     */
    public final void bindToUpdateStatement(DatabaseStatement databaseStatement, Visitings visitings) {
        databaseStatement.bindStringOrNull(1, visitings.accountId);
        databaseStatement.bindStringOrNull(2, visitings.productId);
        if (visitings.contentType != null) databaseStatement.bindString(3, visitings.contentType);
        else databaseStatement.bindString(3, "1");
        if (visitings.segmentNo != null) databaseStatement.bindString(4, visitings.segmentNo);
        else databaseStatement.bindString(4, "000");
        databaseStatement.bindStringOrNull(5, visitings.contentVersion);
        databaseStatement.bindStringOrNull(6, visitings.segmentDetail);
        databaseStatement.bindStringOrNull(7, visitings.visitingType);
        databaseStatement.bindStringOrNull(8, visitings.visitingInfo);
        databaseStatement.bindLong(9, (long) visitings.settingType);
        databaseStatement.bindLong(10, visitings.isSub ? 1 : 0);
        databaseStatement.bindNumberOrNull(11, visitings.lastSaveDate != null ? this.dateConverter.getDBValue(visitings.lastSaveDate) : null);
        databaseStatement.bindStringOrNull(12, visitings.accountId);
        databaseStatement.bindStringOrNull(13, visitings.productId);
        if (visitings.segmentNo != null) databaseStatement.bindString(14, visitings.segmentNo);
        else databaseStatement.bindString(14, "000");
        databaseStatement.bindStringOrNull(15, visitings.segmentDetail);
    }


    /**
     * Binds the four key fields in the order of getDeleteStatementQuery; a null segmentNo deletes
     * the row stored under "000", matching what the inserts wrote.
     */
    public final void bindToDeleteStatement(DatabaseStatement databaseStatement, Visitings visitings) {
        databaseStatement.bindStringOrNull(1, visitings.accountId);
        databaseStatement.bindStringOrNull(2, visitings.productId);
        if (visitings.segmentNo != null) databaseStatement.bindString(3, visitings.segmentNo);
        else databaseStatement.bindString(3, "000");
        databaseStatement.bindStringOrNull(4, visitings.segmentDetail);
    }


    /**
     * Mirrors the bind defaults: contentType and segmentNo fall back to "1" and "000", and
     * settingType to 0, when the column is missing or NULL.
     */
    public final void loadFromCursor(FlowCursor flowCursor, Visitings visitings) {
        visitings.accountId = flowCursor.getStringOrDefault("accountId");
        visitings.productId = flowCursor.getStringOrDefault("productId");
        visitings.contentType = flowCursor.getStringOrDefault("contentType", "1");
        visitings.segmentNo = flowCursor.getStringOrDefault("segmentNo", "000");
        visitings.contentVersion = flowCursor.getStringOrDefault("contentVersion");
        visitings.segmentDetail = flowCursor.getStringOrDefault("segmentDetail");
        visitings.visitingType = flowCursor.getStringOrDefault("visitingType");
        visitings.visitingInfo = flowCursor.getStringOrDefault("visitingInfo");
        visitings.settingType = flowCursor.getIntOrDefault("settingType", 0);
        // getColumnIndex gives -1 for a column not in the result, such as from a partial
        // projection, so that case and a NULL value both leave isSub false.
        int columnIndex = flowCursor.getColumnIndex("isSub");
        if (columnIndex == -1 || flowCursor.isNull(columnIndex)) visitings.isSub = false;
        else visitings.isSub = flowCursor.getBoolean(columnIndex);
        // A missing or NULL lastSaveDate is passed to the converter as null; otherwise the stored
        // number is read as a long and converted back to a Date.
        int columnIndex2 = flowCursor.getColumnIndex("lastSaveDate");
        if (columnIndex2 == -1 || flowCursor.isNull(columnIndex2))
            visitings.lastSaveDate = this.dateConverter.getModelValue(null);
        else
            visitings.lastSaveDate = this.dateConverter.getModelValue(Long.valueOf(flowCursor.getLong(columnIndex2)));
    }


    /**
     * Counts rows matching the composite key clause and reports whether any exist.
     */
    public final boolean exists(Visitings visitings, DatabaseWrapper databaseWrapper) {
        return SQLite.selectCountOf().from(Visitings.class).where(getPrimaryConditionClause(visitings)).hasData(databaseWrapper);
    }


    /**
     * ANDs the four key columns; unlike the bind methods it uses segmentNo as held in the object,
     * without the "000" substitution.
     */
    public final OperatorGroup getPrimaryConditionClause(Visitings visitings) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(accountId.eq(visitings.accountId));
        clause.and(productId.eq(visitings.productId));
        clause.and(segmentNo.eq(visitings.segmentNo));
        clause.and(segmentDetail.eq(visitings.segmentDetail));
        return clause;
    }


    public final String getCompiledStatementQuery() {
        return "INSERT INTO `Visitings`(`accountId`,`productId`,`contentType`,`segmentNo`,`contentVersion`,`segmentDetail`,`visitingType`,`visitingInfo`,`settingType`,`isSub`,`lastSaveDate`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
    }


    public final String getCreationQuery() {
        // settingType, isSub and lastSaveDate are INTEGER columns; the primary key spans four TEXT
        // columns, so a second record with the same four key values but another contentType or
        // visitingType conflicts with the first rather than adding a row.
        return "CREATE TABLE IF NOT EXISTS `Visitings`(`accountId` TEXT, `productId` TEXT, `contentType` TEXT, `segmentNo` TEXT, `contentVersion` TEXT, `segmentDetail` TEXT, `visitingType` TEXT, `visitingInfo` TEXT, `settingType` INTEGER, `isSub` INTEGER, `lastSaveDate` INTEGER, PRIMARY KEY(`accountId`, `productId`, `segmentNo`, `segmentDetail`))";
    }


    public final String getDeleteStatementQuery() {
        return "DELETE FROM `Visitings` WHERE `accountId`=? AND `productId`=? AND `segmentNo`=? AND `segmentDetail`=?";
    }


    public final String getTableName() {
        return "`Visitings`";
    }


    /**
     * The 15 placeholders here are the ones bindToUpdateStatement fills: 11 SET values, then 4 key
     * values.
     */
    public final String getUpdateStatementQuery() {
        return "UPDATE `Visitings` SET `accountId`=?,`productId`=?,`contentType`=?,`segmentNo`=?,`contentVersion`=?,`segmentDetail`=?,`visitingType`=?,`visitingInfo`=?,`settingType`=?,`isSub`=?,`lastSaveDate`=? WHERE `accountId`=? AND `productId`=? AND `segmentNo`=? AND `segmentDetail`=?";
    }
}
