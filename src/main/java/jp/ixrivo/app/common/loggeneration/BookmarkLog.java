package jp.ixrivo.app.common.loggeneration;

import java.util.Locale;

/**
 * ブックマークオブジェクトの操作に関するログ情報を表す。
 */
public class BookmarkLog {
	/**
     * プロダクトID。
     */
	private String mProductId;

	/**
	 * コンテンツコード。
	 */
	private String mContentCode;
	
	/**
	 * コンテンツバージョン。
	 */
	private String mContentVersion;
	
	/**
	 * コンテンツ位置詳細。
	 */
	private String mLocationDetail;
	
	/**
	 * ブックマーク種別。
	 */
	private String mBookmarkType;
	
	/**
	 * ブックマーク数。
	 */
	private int mBookmarkCount;
	
	/**
	 * ブックマーク情報。
	 */
	private String mBookmarkInfo;

	/**
     * ログオブジェクト作成時に利用する。
     * プロパティの説明はSDKの仕様書を参照すること。
     *
     * @param productId
     *            exportContentData.stc の ProductId を指定する。
     * @param contentCode
     *            exportContentData.stc の ContentCode を指定する。
     * @param contentVersion
     *            exportContentData.stc の ContentVersion を指定する。
     * @param locationDetail
     *            フレーム位置詳細 を指定する。
     * @param bookmarkType
     *            ブックマーク種別 を指定する。
     * @param bookmarkCount
     *            ブックマーク数 を指定する。
     * @param bookmarkInfo
     *            ブックマーク情報 を指定する。
     */
	public BookmarkLog(String productId, String contentCode, String contentVersion, 
			String locationDetail, String bookmarkType, int bookmarkCount, String bookmarkInfo) {
		// Values are stored as given, with no null or range check. A null String field is later
		// written as the text "null" in the log line.
		mProductId = productId;
		mContentCode = contentCode;
		mContentVersion = contentVersion;
		mLocationDetail = locationDetail;
		mBookmarkType = bookmarkType;
		mBookmarkCount = bookmarkCount;
		mBookmarkInfo = bookmarkInfo;
	}	

	/**
     * プロダクトID。
     *
     * @return プロダクトID
     */
	public String getProductId() {
		return mProductId;
	}
	
	/**
     * プロダクトID。
     *
     * @param productId
     *            プロダクトID
     */
	public void setProductId(String productId) {
		mProductId = productId;
	}
	
	/**
	 * コンテンツコード。
	 * 
	 * @return コンテンツコード
	 */
	public String getContentCode() {
		return mContentCode;
	}
	
	/**
     * コンテンツコード。
     *
     * @param contentCode
     *            コンテンツコード
     */
	public void setContentCode(String contentCode) {
		mContentCode = contentCode;
	}
	
	/**
	 * コンテンツバージョン。
	 * 
	 * @return コンテンツバージョン
	 */
	public String getContentVersion() {
		return mContentVersion;
	}
	
	/**
     * コンテンツバージョン。
     *
     * @param contentVersion
     *            コンテンツバージョン
     */
	public void setContentVersion(String contentVersion) {
		mContentVersion = contentVersion;
	}
	
	/**
	 * コンテンツ位置詳細。
	 * 
	 * @return コンテンツ位置詳細
	 */
	public String getLocationDetail() {
		return mLocationDetail;
	}
	
	/**
     * コンテンツ位置詳細。
     *
     * @param locationDetail
     *            コンテンツ位置詳細
     */
	public void setLocationDetail(String locationDetail) {
		mLocationDetail = locationDetail;
	}
	
	/**
	 * ブックマーク種別。
	 * 
	 * @return ブックマーク種別
	 */
	public String getBookmarkType() {
		return mBookmarkType;
	}
	
	/**
     * ブックマーク種別。
     *
     * @param bookmarkType
     *            ブックマーク種別
     */
	public void setBookmarkType(String bookmarkType) {
		mBookmarkType = bookmarkType;
	}
	
	/**
	 * ブックマーク数。
	 * 
	 * @return ブックマーク数
	 */
	public int getBookmarkCount() {
		return mBookmarkCount;
	}
	
	/**
     * ブックマーク数。
     *
     * @param bookmarkCount
     *             ブックマーク数
     */
	public void setBookmarkCount(int bookmarkCount) {
		mBookmarkCount = bookmarkCount;
	}
	
	/**
	 * ブックマーク情報。
	 * 
	 * @return ブックマーク情報
	 */
	public String getBookmarkInfo() {
		return mBookmarkInfo;
	}
	
	/**
     * ブックマーク情報。
     *
     * @param bookmarkInfo
     *            ブックマーク情報
     */
	public void setBookmarkInfo(String bookmarkInfo) {
		mBookmarkInfo = bookmarkInfo;
	}
	
	/**
	 * 文字列形式に変換する。
	 * 
	 * @param logTime ログを記録する時刻。
	 * @param license ライセンスキー。
	 * @return 文字列形式化されたオブジェクト。
	 */
	String toLogString(String logTime, String license) {
		// Builds nine tab-separated columns: time, product ID, content code, version, location
		// detail, bookmark type, count, info, license. This matches the ArchivingLog layout column
		// for column, so both kinds of record can be read by the same column positions. Readers
		// depend on that position, so the argument order must stay in step with the format
		// specifiers. Locale.US keeps the count in ASCII digits, e.g. 42 becomes "42".
		return String.format(Locale.US, "%s\t%s\t%s\t%s\t%s\t%s\t%d\t%s\t%s", logTime, mProductId, mContentCode, 
				mContentVersion, mLocationDetail, mBookmarkType, mBookmarkCount, mBookmarkInfo, license);
	}
}
