/*
 * Maps Caches model objects to and from rows of the `Caches` SQLite table, following the ORM's
 * ModelAdapter contract. Writes take two routes: bindToStatement fills the positional statement
 * from getInsertStatementQuery, while bindToContentValues and bindToInsertValues fill name-keyed
 * ContentValues using the Caches$Table constants. loadFromCursor copies a query row back into a
 * model. Each Date field passes through the Date type converter looked up from FlowManager and is
 * stored as INTEGER. The contentId column serves both as the row identity, used by exists and
 * getPrimaryModelWhere, and as the caching key.
 */
package jp.ixrivo.app.common.util.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

/**
 * CREATE TABLE IF NOT EXISTS `Caches`
 * (
 *      `contentId` TEXT,
 *      `lastPageOrder` INTEGER DEFAULT 0,
 *      `lastAccessDate` INTEGER,
 *      `expireDate` INTEGER,
 *      `cacheSizePdf` INTEGER DEFAULT 0,
 *      `cacheSizeJpeg` INTEGER DEFAULT 0,
 *      `dlStatusPdf` INTEGER DEFAULT 0,
 *      `dlStatusJpeg` INTEGER DEFAULT 0,
 *      `totalPage` INTEGER,
 *      `dlPagePdf` INTEGER DEFAULT 0,
 *      `dlPageJpeg` INTEGER DEFAULT 0,
 *      `lastSaveDatePdf` INTEGER,
 *      `lastSaveDateJpeg` INTEGER,
 *      `contentVersion` TEXT,
 *      `startDate` INTEGER,
 *      `endDate` INTEGER,
 *      `name` TEXT,
 *      `cacheSizeCommon` INTEGER DEFAULT 0,
 *      `cacheSizeSimage` INTEGER DEFAULT 0,
 *      `cacheSizeOthers` INTEGER DEFAULT 0,
 *      PRIMARY KEY(`contentId`)
 * );
 */
public final class Caches$Adapter extends ModelAdapter<Caches> {

    /**
     * Tells the base adapter which model type it serves, and newInstance must return this same
     * type.
     */
    @Override
    public Class<Caches> getModelClass() {
        return Caches.class;
    }

    /**
     * Fills the compiled insert by position, 1 to 20, in exactly the column order of
     * getInsertStatementQuery. A column added or moved must change both, or values land in the
     * wrong columns. Reference fields (String, Date) get a null check, while the int and long
     * fields are bound as they are, so those columns are never NULL from here.
     */
    @Override
    public void bindToStatement(SQLiteStatement statement, Caches model) {
        /**
         * `contentId` TEXT,
         */
        if (model.contentId != null) {
            // Position 1 is the TEXT primary key. The null branch exists because bindString does
            // not accept null, so a missing key has to go through bindNull.
            statement.bindString(1, model.contentId);
        } else {
            statement.bindNull(1);
        }

        /**
         * `lastPageOrder` INTEGER DEFAULT 0,
         */
        statement.bindLong(2, model.lastPageOrder);


        /**
         * `lastAccessDate` INTEGER,
         */
        Long lastAccessDate = (java.lang.Long) FlowManager.getTypeConverterForClass(java.util.Date.class).getDBValue(model.lastAccessDate);
        // The converter turns the Date into a Long. Whenever that result is null, NULL is bound
        // instead of a number, so an unset date stays NULL and is not confused with time 0.
        if (lastAccessDate != null) {
            statement.bindLong(3, lastAccessDate);
        } else {
            statement.bindNull(3);
        }

        /**
         * `expireDate` INTEGER,
         */
        Long expireDate = (java.lang.Long) FlowManager.getTypeConverterForClass(java.util.Date.class).getDBValue(model.expireDate);
        // Position 4. The int and long fields at positions 5 to 11 follow without null checks.
        if (expireDate != null) {
            statement.bindLong(4, expireDate);
        } else {
            statement.bindNull(4);
        }

        /**
         * `cacheSizePdf` INTEGER DEFAULT 0,
         */
        statement.bindLong(5, model.cacheSizePdf);

        /**
         * `cacheSizeJpeg` INTEGER DEFAULT 0,
         */
        statement.bindLong(6, model.cacheSizeJpeg);

        /**
         * `dlStatusPdf` INTEGER DEFAULT 0,
         */
        statement.bindLong(7, model.dlStatusPdf);

        /**
         * `dlStatusJpeg` INTEGER DEFAULT 0,
         */
        statement.bindLong(8, model.dlStatusJpeg);

        /**
         * `totalPage` INTEGER,
         */
        statement.bindLong(9, model.totalPage);

        /**
         * `dlPagePdf` INTEGER DEFAULT 0,
         */
        statement.bindLong(10, model.dlPagePdf);

        /**
         * `dlPageJpeg` INTEGER DEFAULT 0,
         */
        statement.bindLong(11, model.dlPageJpeg);

        /**
         * `lastSaveDatePdf` INTEGER,
         */
        Long lastSaveDatePdf = (java.lang.Long) FlowManager.getTypeConverterForClass(java.util.Date.class).getDBValue(model.lastSaveDatePdf);
        // Positions 12 and 13 hold the per-format last save times. Each is checked on its own, so
        // one can be NULL while the other holds a value.
        if (lastSaveDatePdf != null) {
            statement.bindLong(12, lastSaveDatePdf);
        } else {
            statement.bindNull(12);
        }

        /**
         * `lastSaveDateJpeg` INTEGER,
         */
        Long lastSaveDateJpeg = (java.lang.Long) FlowManager.getTypeConverterForClass(java.util.Date.class).getDBValue(model.lastSaveDateJpeg);
        if (lastSaveDateJpeg != null) {
            statement.bindLong(13, lastSaveDateJpeg);
        } else {
            statement.bindNull(13);
        }

        /**
         * `contentVersion` TEXT,
         */
        if (model.contentVersion != null) {
            // Position 14: contentVersion is a nullable String, handled the same way as contentId.
            statement.bindString(14, model.contentVersion);
        } else {
            statement.bindNull(14);
        }

        /**
         * `startDate` INTEGER,
         */
        Long startDate = (java.lang.Long) FlowManager.getTypeConverterForClass(java.util.Date.class).getDBValue(model.startDate);
        // Positions 15 and 16 use the same converter call as the other dates, so the stored unit
        // is whatever that converter produces for every date column.
        if (startDate != null) {
            statement.bindLong(15, startDate);
        } else {
            statement.bindNull(15);
        }

        /**
         * `endDate` INTEGER,
         */
        Long endDate = (java.lang.Long) FlowManager.getTypeConverterForClass(java.util.Date.class).getDBValue(model.endDate);
        if (endDate != null) {
            statement.bindLong(16, endDate);
        } else {
            statement.bindNull(16);
        }

        /**
         * `name` TEXT,
         */
        if (model.name != null) {
            // Position 17 is the last nullable column. Positions 18 to 20, the three long sizes,
            // complete the 20 placeholders.
            statement.bindString(17, model.name);
        } else {
            statement.bindNull(17);
        }

        /**
         * `cacheSizeCommon` INTEGER DEFAULT 0,
         */
        statement.bindLong(18, model.cacheSizeCommon);

        /**
         * `cacheSizeSimage` INTEGER DEFAULT 0,
         */
        statement.bindLong(19, model.cacheSizeSimage);

        /**
         * `cacheSizeOthers` INTEGER DEFAULT 0,
         */
        statement.bindLong(20, model.cacheSizeOthers);

    }

    /**
     * Fills ContentValues keyed by Caches$Table names, so order does not matter here, unlike in
     * bindToStatement. All 20 columns are put on every call, including the key, and null reference
     * fields are put as explicit NULL. Whatever writes these values therefore sets every column of
     * the row, not only changed ones.
     */
    @Override
    public void bindToContentValues(ContentValues contentValues, Caches model) {
        /**
         * `contentId` TEXT,
         */
        if (model.contentId != null) {
            contentValues.put(Caches$Table.CONTENTID, model.contentId);
        } else {
            // The key is recorded explicitly as NULL rather than left out, so the contentId column
            // is present in the values either way.
            contentValues.putNull(Caches$Table.CONTENTID);
        }

        /**
         * `lastPageOrder` INTEGER DEFAULT 0,
         */
        contentValues.put(Caches$Table.LASTPAGEORDER, model.lastPageOrder);

        /**
         * `lastAccessDate` INTEGER,
         */
        Long lastAccessDate = (java.lang.Long) FlowManager.getTypeConverterForClass(java.util.Date.class).getDBValue(model.lastAccessDate);
        // Date columns follow the same rule as in bindToStatement: a null Long from the converter
        // becomes putNull, never 0.
        if (lastAccessDate != null) {
            contentValues.put(Caches$Table.LASTACCESSDATE, lastAccessDate);
        } else {
            contentValues.putNull(Caches$Table.LASTACCESSDATE);
        }

        /**
         * `expireDate` INTEGER,
         */
        Long expireDate = (java.lang.Long) FlowManager.getTypeConverterForClass(java.util.Date.class).getDBValue(model.expireDate);
        if (expireDate != null) {
            contentValues.put(Caches$Table.EXPIREDATE, expireDate);
        } else {
            contentValues.putNull(Caches$Table.EXPIREDATE);
        }

        /**
         * `cacheSizePdf` INTEGER DEFAULT 0,
         */
        contentValues.put(Caches$Table.CACHESIZEPDF, model.cacheSizePdf);

        /**
         * `cacheSizeJpeg` INTEGER DEFAULT 0,
         */
        contentValues.put(Caches$Table.CACHESIZEJPEG, model.cacheSizeJpeg);

        /**
         * `dlStatusPdf` INTEGER DEFAULT 0,
         */
        contentValues.put(Caches$Table.DLSTATUSPDF, model.dlStatusPdf);

        /**
         * `dlStatusJpeg` INTEGER DEFAULT 0,
         */
        contentValues.put(Caches$Table.DLSTATUSJPEG, model.dlStatusJpeg);

        /**
         * `totalPage` INTEGER,
         */
        contentValues.put(Caches$Table.TOTALPAGE, model.totalPage);

        /**
         * `dlPagePdf` INTEGER DEFAULT 0,
         */
        contentValues.put(Caches$Table.DLPAGEPDF, model.dlPagePdf);

        /**
         * `dlPageJpeg` INTEGER DEFAULT 0,
         */
        contentValues.put(Caches$Table.DLPAGEJPEG, model.dlPageJpeg);

        /**
         * `lastSaveDatePdf` INTEGER,
         */
        Long lastSaveDatePdf = (java.lang.Long) FlowManager.getTypeConverterForClass(java.util.Date.class).getDBValue(model.lastSaveDatePdf);
        if (lastSaveDatePdf != null) {
            contentValues.put(Caches$Table.LASTSAVEDATEPDF, lastSaveDatePdf);
        } else {
            contentValues.putNull(Caches$Table.LASTSAVEDATEPDF);
        }

        /**
         * `lastSaveDateJpeg` INTEGER,
         */
        Long lastSaveDateJpeg = (java.lang.Long) FlowManager.getTypeConverterForClass(java.util.Date.class).getDBValue(model.lastSaveDateJpeg);
        if (lastSaveDateJpeg != null) {
            contentValues.put(Caches$Table.LASTSAVEDATEJPEG, lastSaveDateJpeg);
        } else {
            contentValues.putNull(Caches$Table.LASTSAVEDATEJPEG);
        }

        /**
         * `contentVersion` TEXT,
         */
        if (model.contentVersion != null) {
            // The version string is stored exactly as given, with no parsing; only a null value
            // takes the putNull branch.
            contentValues.put(Caches$Table.CONTENTVERSION, model.contentVersion);
        } else {
            contentValues.putNull(Caches$Table.CONTENTVERSION);
        }

        /**
         * `startDate` INTEGER,
         */
        Long startDate = (java.lang.Long) FlowManager.getTypeConverterForClass(java.util.Date.class).getDBValue(model.startDate);
        if (startDate != null) {
            contentValues.put(Caches$Table.STARTDATE, startDate);
        } else {
            contentValues.putNull(Caches$Table.STARTDATE);
        }

        /**
         * `endDate` INTEGER,
         */
        Long endDate = (java.lang.Long) FlowManager.getTypeConverterForClass(java.util.Date.class).getDBValue(model.endDate);
        if (endDate != null) {
            contentValues.put(Caches$Table.ENDDATE, endDate);
        } else {
            contentValues.putNull(Caches$Table.ENDDATE);
        }

        /**
         * `name` TEXT,
         */
        if (model.name != null) {
            contentValues.put(Caches$Table.NAME, model.name);
        } else {
            contentValues.putNull(Caches$Table.NAME);
        }

        /**
         * `cacheSizeCommon` INTEGER DEFAULT 0,
         */
        contentValues.put(Caches$Table.CACHESIZECOMMON, model.cacheSizeCommon);

        /**
         * `cacheSizeSimage` INTEGER DEFAULT 0,
         */
        contentValues.put(Caches$Table.CACHESIZESIMAGE, model.cacheSizeSimage);

        /**
         * `cacheSizeOthers` INTEGER DEFAULT 0,
         */
        contentValues.put(Caches$Table.CACHESIZEOTHERS, model.cacheSizeOthers);
    }

    /**
     * Builds the values for an insert and puts exactly what bindToContentValues puts, key
     * included, because contentId is a caller-supplied TEXT key rather than one the database
     * generates. A column change has to be made here, in bindToContentValues and in
     * bindToStatement alike, or the different write paths would cover different column sets.
     */
    @Override
    public void bindToInsertValues(ContentValues contentValues, Caches model) {

        /**
         * `contentId` TEXT,
         */
        if (model.contentId != null) {
            // The key goes in even when null, because with a TEXT primary key the database does
            // not fill it in itself.
            contentValues.put(Caches$Table.CONTENTID, model.contentId);
        } else {
            contentValues.putNull(Caches$Table.CONTENTID);
        }

        /**
         * `lastPageOrder` INTEGER DEFAULT 0,
         */
        contentValues.put(Caches$Table.LASTPAGEORDER, model.lastPageOrder);

        /**
         * `lastAccessDate` INTEGER,
         */
        Long lastAccessDate = (java.lang.Long) FlowManager.getTypeConverterForClass(java.util.Date.class).getDBValue(model.lastAccessDate);
        if (lastAccessDate != null) {
            contentValues.put(Caches$Table.LASTACCESSDATE, lastAccessDate);
        } else {
            contentValues.putNull(Caches$Table.LASTACCESSDATE);
        }

        /**
         * `expireDate` INTEGER,
         */
        Long expireDate = (java.lang.Long) FlowManager.getTypeConverterForClass(java.util.Date.class).getDBValue(model.expireDate);
        if (expireDate != null) {
            contentValues.put(Caches$Table.EXPIREDATE, expireDate);
        } else {
            contentValues.putNull(Caches$Table.EXPIREDATE);
        }

        /**
         * `cacheSizePdf` INTEGER DEFAULT 0,
         */
        contentValues.put(Caches$Table.CACHESIZEPDF, model.cacheSizePdf);

        /**
         * `cacheSizeJpeg` INTEGER DEFAULT 0,
         */
        contentValues.put(Caches$Table.CACHESIZEJPEG, model.cacheSizeJpeg);

        /**
         * `dlStatusPdf` INTEGER DEFAULT 0,
         */
        contentValues.put(Caches$Table.DLSTATUSPDF, model.dlStatusPdf);

        /**
         * `dlStatusJpeg` INTEGER DEFAULT 0,
         */
        contentValues.put(Caches$Table.DLSTATUSJPEG, model.dlStatusJpeg);

        /**
         * `totalPage` INTEGER,
         */
        contentValues.put(Caches$Table.TOTALPAGE, model.totalPage);

        /**
         * `dlPagePdf` INTEGER DEFAULT 0,
         */
        contentValues.put(Caches$Table.DLPAGEPDF, model.dlPagePdf);

        /**
         * `dlPageJpeg` INTEGER DEFAULT 0,
         */
        contentValues.put(Caches$Table.DLPAGEJPEG, model.dlPageJpeg);

        /**
         * `lastSaveDatePdf` INTEGER,
         */
        Long lastSaveDatePdf = (java.lang.Long) FlowManager.getTypeConverterForClass(java.util.Date.class).getDBValue(model.lastSaveDatePdf);
        if (lastSaveDatePdf != null) {
            contentValues.put(Caches$Table.LASTSAVEDATEPDF, lastSaveDatePdf);
        } else {
            contentValues.putNull(Caches$Table.LASTSAVEDATEPDF);
        }

        /**
         * `lastSaveDateJpeg` INTEGER,
         */
        Long lastSaveDateJpeg = (java.lang.Long) FlowManager.getTypeConverterForClass(java.util.Date.class).getDBValue(model.lastSaveDateJpeg);
        if (lastSaveDateJpeg != null) {
            contentValues.put(Caches$Table.LASTSAVEDATEJPEG, lastSaveDateJpeg);
        } else {
            contentValues.putNull(Caches$Table.LASTSAVEDATEJPEG);
        }

        /**
         * `contentVersion` TEXT,
         */
        if (model.contentVersion != null) {
            contentValues.put(Caches$Table.CONTENTVERSION, model.contentVersion);
        } else {
            contentValues.putNull(Caches$Table.CONTENTVERSION);
        }

        /**
         * `startDate` INTEGER,
         */
        Long startDate = (java.lang.Long) FlowManager.getTypeConverterForClass(java.util.Date.class).getDBValue(model.startDate);
        if (startDate != null) {
            contentValues.put(Caches$Table.STARTDATE, startDate);
        } else {
            contentValues.putNull(Caches$Table.STARTDATE);
        }

        /**
         * `endDate` INTEGER,
         */
        Long endDate = (java.lang.Long) FlowManager.getTypeConverterForClass(java.util.Date.class).getDBValue(model.endDate);
        if (endDate != null) {
            contentValues.put(Caches$Table.ENDDATE, endDate);
        } else {
            contentValues.putNull(Caches$Table.ENDDATE);
        }

        /**
         * `name` TEXT,
         */
        if (model.name != null) {
            contentValues.put(Caches$Table.NAME, model.name);
        } else {
            contentValues.putNull(Caches$Table.NAME);
        }

        /**
         * `cacheSizeCommon` INTEGER DEFAULT 0,
         */
        contentValues.put(Caches$Table.CACHESIZECOMMON, model.cacheSizeCommon);

        /**
         * `cacheSizeSimage` INTEGER DEFAULT 0,
         */
        contentValues.put(Caches$Table.CACHESIZESIMAGE, model.cacheSizeSimage);

        /**
         * `cacheSizeOthers` INTEGER DEFAULT 0,
         */
        contentValues.put(Caches$Table.CACHESIZEOTHERS, model.cacheSizeOthers);
    }

    /**
     * Runs SELECT on `Caches` filtered by getPrimaryModelWhere, which is contentId equal to this
     * model's contentId. It returns whether any row comes back, and because contentId is the
     * primary key, at most one row can match.
     */
    @Override
    public boolean exists(Caches model) {

        return new Select().from(Caches.class).where(getPrimaryModelWhere(model)).hasData();
    }

    /**
     * Copies one cursor row into the given model, looking up each column by name.
     * Cursor.getColumnIndex returns -1 for a column the cursor does not have, and then that field
     * keeps its current value. A query that selects only some columns therefore updates only those
     * fields of the model.
     */
    @Override
    public void loadFromCursor(Cursor cursor, Caches model) {
        int index;

        /**
         * `contentId` TEXT,
         */
        index = cursor.getColumnIndex(Caches$Table.CONTENTID);
        if(index!=-1){
            // For reference fields, a NULL cell is mapped to null explicitly, which overwrites any
            // earlier value in a reused model.
            if (cursor.isNull(index)) {
                model.contentId = null;
            } else{
                model.contentId = cursor.getString(index);
            }
        }

        /**
         * `lastPageOrder` INTEGER DEFAULT 0,
         */
        index = cursor.getColumnIndex(Caches$Table.LASTPAGEORDER);
        // Primitive fields have no isNull branch because an int cannot hold null, so the value
        // comes straight from getInt.
        if(index!=-1){
            model.lastPageOrder = cursor.getInt(index);
        }

        /**
         * `lastAccessDate` INTEGER,
         */
        index = cursor.getColumnIndex(Caches$Table.LASTACCESSDATE);
        if(index!=-1){
            if (cursor.isNull(index)) {
                model.lastAccessDate = null;
            } else{
                // The stored INTEGER is read as a long, boxed, and handed to the converter's
                // getModelValue to rebuild the Date. This is the inverse of the getDBValue call
                // used when binding.
                Long toLong = cursor.getLong(index);
                model.lastAccessDate = (java.util.Date) FlowManager.getTypeConverterForClass(java.util.Date.class).getModelValue(toLong);
            }
        }

        /**
         * `expireDate` INTEGER,
         */
        index = cursor.getColumnIndex(Caches$Table.EXPIREDATE);
        if(index!=-1){
            if (cursor.isNull(index)) {
                model.expireDate = null;
            } else{
                Long toLong = cursor.getLong(index);
                model.expireDate = (java.util.Date) FlowManager.getTypeConverterForClass(java.util.Date.class).getModelValue(toLong);
            }
        }

        /**
         * `cacheSizePdf` INTEGER DEFAULT 0,
         */
        index = cursor.getColumnIndex(Caches$Table.CACHESIZEPDF);
        if(index!=-1){
            // Byte sizes are long in the model and read with getLong. The page counts and status
            // codes below are int and read with getInt, matching each field's Java type.
            model.cacheSizePdf = cursor.getLong(index);
        }

        /**
         * `cacheSizeJpeg` INTEGER DEFAULT 0,
         */
        index = cursor.getColumnIndex(Caches$Table.CACHESIZEJPEG);
        if(index!=-1){
            model.cacheSizeJpeg = cursor.getLong(index);
        }

        /**
         * `dlStatusPdf` INTEGER DEFAULT 0,
         */
        index = cursor.getColumnIndex(Caches$Table.DLSTATUSPDF);
        if(index!=-1){
            model.dlStatusPdf = cursor.getInt(index);
        }

        /**
         * `dlStatusJpeg` INTEGER DEFAULT 0,
         */
        index = cursor.getColumnIndex(Caches$Table.DLSTATUSJPEG);
        if(index!=-1){
            model.dlStatusJpeg = cursor.getInt(index);
        }

        /**
         * `totalPage` INTEGER,
         */
        index = cursor.getColumnIndex(Caches$Table.TOTALPAGE);
        if(index!=-1){
            // totalPage has no DEFAULT in the schema, but as an int field it is read the same way
            // as the defaulted columns.
            model.totalPage = cursor.getInt(index);
        }

        /**
         * `dlPagePdf` INTEGER DEFAULT 0,
         */
        index = cursor.getColumnIndex(Caches$Table.DLPAGEPDF);
        if(index!=-1){
            model.dlPagePdf = cursor.getInt(index);
        }

        /**
         * `dlPageJpeg` INTEGER DEFAULT 0,
         */
        index = cursor.getColumnIndex(Caches$Table.DLPAGEJPEG);
        if(index!=-1){
            model.dlPageJpeg = cursor.getInt(index);
        }

        /**
         * `lastSaveDatePdf` INTEGER,
         */
        index = cursor.getColumnIndex(Caches$Table.LASTSAVEDATEPDF);
        if(index!=-1){
            if (cursor.isNull(index)) {
                // Each per-format save date is restored on its own, so a NULL in one leaves the
                // other unaffected.
                model.lastSaveDatePdf = null;
            } else{
                Long toLong = cursor.getLong(index);
                model.lastSaveDatePdf = (java.util.Date) FlowManager.getTypeConverterForClass(java.util.Date.class).getModelValue(toLong);
            }
        }

        /**
         * `lastSaveDateJpeg` INTEGER,
         */
        index = cursor.getColumnIndex(Caches$Table.LASTSAVEDATEJPEG);
        if(index!=-1){
            if (cursor.isNull(index)) {
                model.lastSaveDateJpeg = null;
            } else{
                Long toLong = cursor.getLong(index);
                model.lastSaveDateJpeg = (java.util.Date) FlowManager.getTypeConverterForClass(java.util.Date.class).getModelValue(toLong);
            }
        }

        /**
         * `contentVersion` TEXT,
         */
        index = cursor.getColumnIndex(Caches$Table.CONTENTVERSION);
        if(index!=-1){
            if (cursor.isNull(index)) {
                model.contentVersion = null;
            } else{
                model.contentVersion = cursor.getString(index);
            }
        }

        /**
         * `startDate` INTEGER,
         */
        index = cursor.getColumnIndex(Caches$Table.STARTDATE);
        if(index!=-1){
            if (cursor.isNull(index)) {
                model.startDate = null;
            } else{
                Long toLong = cursor.getLong(index);
                // These dates use the same converter as every other date column, so values written
                // by any of the bind methods round-trip here.
                model.startDate = (java.util.Date) FlowManager.getTypeConverterForClass(java.util.Date.class).getModelValue(toLong);
            }
        }

        /**
         * `endDate` INTEGER,
         */
        index = cursor.getColumnIndex(Caches$Table.ENDDATE);
        if(index!=-1){
            if (cursor.isNull(index)) {
                model.endDate = null;
            } else{
                Long toLong = cursor.getLong(index);
                model.endDate = (java.util.Date) FlowManager.getTypeConverterForClass(java.util.Date.class).getModelValue(toLong);
            }
        }

        /**
         * `name` TEXT,
         */
        index = cursor.getColumnIndex(Caches$Table.NAME);
        if(index!=-1){
            if (cursor.isNull(index)) {
                model.name = null;
            } else{
                model.name = cursor.getString(index);
            }
        }

        /**
         * `cacheSizeCommon` INTEGER DEFAULT 0,
         */
        index = cursor.getColumnIndex(Caches$Table.CACHESIZECOMMON);
        if(index!=-1){
            // The last three size columns close the 20-column mapping. A new column needs a block
            // here as well as in all three bind methods.
            model.cacheSizeCommon = cursor.getLong(index);
        }

        /**
         * `cacheSizeSimage` INTEGER DEFAULT 0,
         */
        index = cursor.getColumnIndex(Caches$Table.CACHESIZESIMAGE);
        if(index!=-1){
            model.cacheSizeSimage = cursor.getLong(index);
        }

        /**
         * `cacheSizeOthers` INTEGER DEFAULT 0,
         */
        index = cursor.getColumnIndex(Caches$Table.CACHESIZEOTHERS);
        if(index!=-1){
            model.cacheSizeOthers = cursor.getLong(index);
        }

    }

    /**
     * Gives the base adapter an empty model for loadFromCursor to fill. Fields keep their Java
     * defaults until a column present in the cursor overwrites them.
     */
    @Override
    public final Caches newInstance() {

        return new Caches();
    }

    /**
     * Turns on model caching keyed by the values from getCachingId and
     * getCachingIdFromCursorIndex. Both must yield the same contentId string for one row to be
     * recognised as the same object.
     */
    @Override
    public boolean hasCachingId() {

        return true;
    }

    /**
     * Names the column the cache key comes from. It is the primary key column, so one key means
     * one row.
     */
    @Override
    public String getCachingColumnName() {

        return "contentId";
    }

    @Override
    public Object getCachingId(Caches model) {

        return model.contentId;
    }

    /**
     * Reads the key with getString because contentId is TEXT. colIndex must point at the contentId
     * column, otherwise the key would come from some other column.
     */
    @Override
    public Object getCachingIdFromCursorIndex(Cursor cursor, int colIndex) {

        return cursor.getString(colIndex);
    }

    /**
     * Matches the table name written in getInsertStatementQuery and getCreationQuery. These are
     * three separate literals, so renaming the table means changing all of them.
     */
    @Override
    public String getTableName() {

        return Caches$Table.TABLE_NAME;
    }

    /**
     * Compares the primary key for equality with this model's contentId. exists depends on this
     * condition, so it defines what counts as the same record.
     */
    @Override
    public ConditionQueryBuilder<Caches> getPrimaryModelWhere(Caches model) {

        return new ConditionQueryBuilder<>(Caches.class,
            Condition.column("contentId").is(model.contentId));}

    /**
     * Builds the same condition with "?" in place of a model's key, so the result does not depend
     * on any particular model.
     */
    @Override
    public ConditionQueryBuilder<Caches> createPrimaryModelWhere() {

        return new ConditionQueryBuilder<>(Caches.class,
            Condition.column("contentId").is("?"));}

    /**
     * Column names here are uppercase while the table defines them in camelCase, and SQLite
     * matches identifiers without regard to case, so they reach the same columns. bindToStatement
     * fills the 20 placeholders in this order.
     */
    @Override
    protected final String getInsertStatementQuery() {

        return "INSERT INTO `Caches` (`CONTENTID`, `LASTPAGEORDER`, `LASTACCESSDATE`, `EXPIREDATE`, `CACHESIZEPDF`, `CACHESIZEJPEG`, `DLSTATUSPDF`, `DLSTATUSJPEG`, `TOTALPAGE`, `DLPAGEPDF`, `DLPAGEJPEG`, `LASTSAVEDATEPDF`, `LASTSAVEDATEJPEG`, `CONTENTVERSION`, `STARTDATE`, `ENDDATE`, `NAME`, `CACHESIZECOMMON`, `CACHESIZESIMAGE`, `CACHESIZEOTHERS`) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    }

    /**
     * IF NOT EXISTS makes this a no-op when the table is already there, so a column added to this
     * string reaches only new databases, not existing ones. The PRIMARY KEY on contentId makes a
     * plain insert of an existing contentId fail.
     */
    @Override
    public String getCreationQuery() {

        return "CREATE TABLE IF NOT EXISTS `Caches`(`contentId` TEXT, `lastPageOrder` INTEGER DEFAULT 0, `lastAccessDate` INTEGER, `expireDate` INTEGER, `cacheSizePdf` INTEGER DEFAULT 0, `cacheSizeJpeg` INTEGER DEFAULT 0, `dlStatusPdf` INTEGER DEFAULT 0, `dlStatusJpeg` INTEGER DEFAULT 0, `totalPage` INTEGER, `dlPagePdf` INTEGER DEFAULT 0, `dlPageJpeg` INTEGER DEFAULT 0, `lastSaveDatePdf` INTEGER, `lastSaveDateJpeg` INTEGER, `contentVersion` TEXT, `startDate` INTEGER, `endDate` INTEGER, `name` TEXT, `cacheSizeCommon` INTEGER DEFAULT 0, `cacheSizeSimage` INTEGER DEFAULT 0, `cacheSizeOthers` INTEGER DEFAULT 0, PRIMARY KEY(`contentId`));";
    }

}
