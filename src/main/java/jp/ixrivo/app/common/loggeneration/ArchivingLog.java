package jp.ixrivo.app.common.loggeneration;

import java.util.Locale;

/**
 * スクラップ操作に関するログ情報を表す。
 */
public class ArchivingLog {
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
	private String mContentDetail;
	
	/**
	 * スクラップ種別。
	 */
	private String mArchivingType;
	
	/**
	 * スクラップ数(グループ)。
	 */
	private int mArchivingCount;
	
	/**
	 * スクラップ情報。
	 */
	private String mArchivingInfo;
			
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
     * @param contentDetail
     *            コンテンツ位置詳細 を指定する。
     * @param archivingType
     *            スクラップ種別 を指定する。
     * @param archivingCount
     *            スクラップ数(グループ) を指定する。
     * @param archivingInfo
     *            スクラップ情報 を指定する。
     */
	public ArchivingLog(String productId, String contentCode, String contentVersion, String contentDetail,
			String archivingType, int archivingCount, String archivingInfo) {
		// Values are stored as given, with no null or range check. A null String field is later
		// written as the text "null" in the log line.
		mProductId = productId;
		mContentCode = contentCode;
		mContentVersion = contentVersion;
		mContentDetail = contentDetail;
		mArchivingType = archivingType;
		mArchivingCount = archivingCount;
		mArchivingInfo = archivingInfo;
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
	public String getContentDetail() {
		return mContentDetail;
	}
	
	/**
     * コンテンツ位置詳細。
     *
     * @param contentDetail
     *            コンテンツ位置詳細
     */
	public void setContentDetail(String contentDetail) {
		mContentDetail = contentDetail;
	}
	
	/**
	 * スクラップ種別。
	 * 
	 * @return スクラップ種別
	 */
	public String getArchivingType() {
		return mArchivingType;
	}
	
	/**
     * スクラップ種別。
     *
     * @param archivingType
     *            スクラップ種別
     */
	public void setArchivingType(String archivingType) {
		mArchivingType = archivingType;
	}
	
	/**
	 * スクラップ数。
	 * 
	 * @return スクラップ数
	 */
	public int getArchivingCount() {
		return mArchivingCount;
	}
	
	/**
     * スクラップ数。
     *
     * @param archivingCount
     *            スクラップ数
     */
	public void setArchivingCount(int archivingCount) {
		mArchivingCount = archivingCount;
	}
	
	/**
	 * スクラップ情報。
	 * 
	 * @return スクラップ情報
	 */
	public String getArchivingInfo() {
		return mArchivingInfo;
	}
	
	/**
     * スクラップ情報。
     *
     * @param archivingInfo
     *            スクラップ情報
     */
	public void setArchivingInfo(String archivingInfo) {
		mArchivingInfo = archivingInfo;
	}
	
	/**
	 * 文字列形式に変換する。
	 * 
	 * @param logTime ログを記録する時刻。
	 * @param license ライセンスキー。
	 * @return 文字列形式化されたオブジェクト。
	 */
	String toLogString(String logTime, String license) {
		// Builds one tab-separated record of nine columns in this fixed order: time, product ID,
		// content code, version, detail, type, count, info, license. Log readers find fields by
		// column position, so inserting or reordering a field shifts every later column. Locale.US
		// keeps the count in ASCII digits whatever the device locale, e.g. 1500 is written as
		// "1500" with no grouping separator. A tab inside a String value is copied as-is and adds
		// a column boundary.
		return String.format(Locale.US, "%s\t%s\t%s\t%s\t%s\t%s\t%d\t%s\t%s", logTime, mProductId, mContentCode, 
				mContentVersion, mContentDetail, mArchivingType, mArchivingCount, mArchivingInfo, license);
	}
}
