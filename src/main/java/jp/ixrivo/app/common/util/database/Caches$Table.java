/*
 * Holds the column-name constants for the Caches table, which the adapter uses as ContentValues
 * keys and cursor column lookups.
 */
package jp.ixrivo.app.common.util.database;

/**
 * Each value must equal the name in getCreationQuery, because loadFromCursor finds columns by
 * these strings and a mismatch leaves that field untouched.
 */
public final class Caches$Table {
        /**
         * getTableName returns this value, and it must match the table name inside the adapter's
         * SQL strings.
         */
        static final public String TABLE_NAME         = "Caches";
        /**
         * Also the caching column returned by getCachingColumnName.
         */
        static final public String CONTENTID          = "contentId";// [主キー]
        static final public String LASTPAGEORDER      = "lastPageOrder";
        static final public String LASTACCESSDATE     = "lastAccessDate";
        static final public String EXPIREDATE         = "expireDate";
        static final public String CACHESIZEPDF       = "cacheSizePdf";
        static final public String CACHESIZEJPEG      = "cacheSizeJpeg";
        static final public String DLSTATUSPDF        = "dlStatusPdf";
        static final public String DLSTATUSJPEG       = "dlStatusJpeg";
        static final public String TOTALPAGE          = "totalPage";
        static final public String DLPAGEPDF         = "dlPagePdf";
        static final public String DLPAGEJPEG        = "dlPageJpeg";
        static final public String LASTSAVEDATEPDF       = "lastSaveDatePdf";
        static final public String LASTSAVEDATEJPEG      = "lastSaveDateJpeg";
        static final public String CONTENTVERSION     = "contentVersion";
        static final public String STARTDATE          = "startDate";
        static final public String ENDDATE            = "endDate";
        static final public String NAME               = "name";
        static final public String CACHESIZECOMMON    = "cacheSizeCommon";
        static final public String CACHESIZESIMAGE    = "cacheSizeSimage";
        static final public String CACHESIZEOTHERS    = "cacheSizeOthers";
}
