/*
 * Table and column names as constants for queries. The adapter repeats these strings as literals,
 * so a rename must update both.
 */
package jp.ixrivo.app.common.util.database;

public final class FavoriteDownloads$Table {
    public static final String NO = "no";

    public static final String KEYSTRING = "keyString";

    public static final String ACCOUNTID = "accountId";

    public static final String MAGAZINEID = "magazineId";

    public static final String CONTENTID = "contentId";

    public static final String TABLE_NAME = "FavoriteDownloads";
}
