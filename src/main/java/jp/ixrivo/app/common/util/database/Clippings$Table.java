/*
 * Holds the table name and the column names as constants. Each value equals the key that
 * Clippings$Adapter uses in ContentValues and cursor lookups, and NO names the key and caching
 * column.
 */
package jp.ixrivo.app.common.util.database;

public final class Clippings$Table {
	// テーブル名
	public static final String TABLE_NAME = "Clippings";

	// カラム名
	public static final String NO = "no"; //通番(PK)
	public static final String ACCOUNTID = "accountId";
	public static final String CLIPPINGID = "clippingId";
	/**
	 * Stored as an INTEGER produced by the Date type converter.
	 */
	public static final String SAVEDATE = "saveDate"; //保存日付
	public static final String PAGEORDER = "pageOrder";
	public static final String TOTALPAGE = "totalPage"; //総頁数
	public static final String ACTUALSIZEW = "actualSizeW";
	public static final String ACTUALSIZEH = "actualSizeH";
	public static final String ARTICLEID = "articleId";
	public static final String CONTENTID = "contentId";
	public static final String DESC1 = "desc1";
	public static final String DESC2 = "desc2";
	public static final String REVISION = "revision";
	public static final String EPUBTYPE = "epubType";
	public static final String SERVICETYPE = "serviceType";
	public static final String PAGESPREAD = "pageSpread";
	public static final String PAGESUM = "pageSum";
	public static final String PAGENO = "pageNo";
}
