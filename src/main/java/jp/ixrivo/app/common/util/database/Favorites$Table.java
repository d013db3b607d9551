/*
 * Holds the table name and column name strings for Favorites, matching the names used in the
 * adapter's creation query and cursor lookups.
 */
package jp.ixrivo.app.common.util.database;

public final class Favorites$Table {

    /**
     * ファボリットテーブル
     */
    public static final String TABLE_NAME = "Favorites";
    public static final String NO = "no";
    public static final String ACCOUNTID =
            "accountId";
    public static final String MAGAZINEID =
            "magazineId";
    public static final String NOTIFICATION =
            "notification";
    public static final String AUTODL =
            "autoDl";
    public static final String DISPLAY =
            "display";
    public static final String LASTSAVEDATE =
            "lastSaveDate";
}
