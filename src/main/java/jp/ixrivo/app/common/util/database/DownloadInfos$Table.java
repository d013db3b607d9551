/*
 * Holds the DownloadInfos table and column names as constants for building queries. The adapter
 * writes the same names as string literals instead of reading these constants, so a column rename
 * must change both places to keep queries and bindings aligned.
 */
package jp.ixrivo.app.common.util.database;

public final class DownloadInfos$Table {
    public static final String NO = "no";

    public static final String ACCOUNTID = "accountId";

    public static final String SESSIONID = "sessionId";

    public static final String PATH = "path";

    public static final String CONTENTID = "contentId";

    public static final String PRIORITY = "priority";

    public static final String NETWORKTYPE = "networkType";

    public static final String OPERATION = "operation";

    public static final String RESUMABLE = "resumable";

    public static final String QUEUETYPE = "queueType";

    public static final String STATUS = "status";

    public static final String PROGRESS = "progress";

    public static final String TITLE = "title";

    public static final String CREATEDATE = "createDate";

    public static final String TABLE_NAME = "DownloadInfos";
}
