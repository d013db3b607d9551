/*
 * Holds the table name and one string constant per column of the ReadingHistories table, which the
 * adapter uses as ContentValues keys, cursor column lookups and condition columns. The adapter's
 * CREATE and INSERT strings spell the same names literally, so changing a value here alone leaves
 * the schema unchanged and breaks those lookups.
 */
package jp.ixrivo.app.common.util.database;

/**
 * {@link ReadingHistories} の各カラム名情報を管理するクラス.
 */
public final class ReadingHistories$Table {
    /**
     * テーブル名.
     */
    public static final String TABLE_NAME = "ReadingHistories";

    /**
     * No(AutoIncrement).
     */
    public static final String NO = "no";

    /**
     * アカウントID.
     */
    public static final String ACCOUNTID = "accountId";

    /**
     * 記事か否か(true/false).
     */
    public static final String ISARTICLE = "isArticle";

    /**
     * コンテンツID.
     */
    public static final String CONTENTID = "contentId";

    /**
     * 記事ID.
     */
    public static final String ARTICLEID = "articleId";

    /**
     * リビジョン.
     */
    public static final String REVISION = "revision";

    /**
     * Free-text column bound at insert parameter 6, with DESC2 at parameter 7.
     */
    public static final String DESC1 = "desc1";

    public static final String DESC2 = "desc2";

    /**
     * 開始日時.
     */
    public static final String STARTDATE = "startDate";

    /**
     * 終了日時.
     */
    public static final String ENDDATE = "endDate";

    /**
     * Stored as TEXT, unlike startDate and endDate, which become INTEGER through the Date
     * converter.
     */
    public static final String LATESTPVDATE = "latestPvDate";

    /**
     * keyIdの文字列.
     */
    public static final String KEYIDSTRING = "keyIdString";

    /**
     * 雑誌名.
     */
    public static final String MAGAZINENAME = "magazineName";

    /**
     * ソート用の雑誌名.
     */
    public static final String NAMESORT = "nameSort";

    /**
     * 予備1.
     */
    public static final String RSV1 = "rsv1";

    /**
     * 予備2.
     */
    public static final String RSV2 = "rsv2";

    /**
     * 予備3.
     */
    public static final String RSV3 = "rsv3";

    /**
     * 予備4.
     */
    public static final String RSV4 = "rsv4";

    /**
     * 予備5.
     */
    public static final String RSV5 = "rsv5";
}
