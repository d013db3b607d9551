package jp.ixrivo.app.common.loggeneration;

import java.util.Locale;

/**
 * Impression log.
 */
public class ImpressionLog {
    /**
     * 呼出方式。
     */
	private String mCallMode;

	/**
	 * 呼出元情報。
	 */
	private String mReferrerInfo;
	
	/**
	 * 製品 ID。
	 */
	private String mProductId;
	
	/**
	 * 製品詳細。
	 */
	private String mProductDetail;

	/**
	 * シリーズコード。
	 */
	private String mContentCode;
	
	/**
	 * コンテンツバージョン。
	 */
	private String mContentVersion;

	/**
	 * Spine 情報。
	 */
	private String mSpineInfo;
	
	/**
	 * 挿入物種別。
	 */
	private String mInsertType;
	
	/**
	 * 挿入物ID。
	 */
	private String mInsertId;
	
	/**
	 * 挿入物バージョン。
	 */
	private String mInsertVersion;
	
	/**
	 * 付加情報。
	 */
	private String mInsertInfo;

	/**
	 * 表示時間。
	 */
	private int mDuration;		

	/**
	 * ログオブジェクト作成時に利用する。
	 * 
	 * @param callMode 呼出方式
	 * @param referrerInfo 呼出元情報
	 * @param productId 製品 ID
	 * @param productDetail 製品詳細
	 * @param contentCode シリーズ ID
	 * @param contentVersion コンテンツバージョン
	 * @param spineInfo Spine 情報
	 * @param insertType 挿入物種別
	 * @param insertId 挿入物ID
	 * @param insertVersion 挿入物バージョン
	 * @param insertInfo 付加情報
	 * @param duration 表示期間
	 */
	ImpressionLog(String callMode, String referrerInfo, String productId,
			String productDetail, String contentCode, String contentVersion,
			String spineInfo, String insertType, String insertId,
			String insertVersion, String insertInfo, int duration) {
		// The constructor is package-private, so only classes in this package create these
		// records. All twelve values are stored as given, with no null check; a null String is
		// later written as "null".
		mCallMode = callMode;
		mReferrerInfo = referrerInfo;
		mProductId = productId;
		mProductDetail = productDetail;
		mContentCode = contentCode;
		mContentVersion = contentVersion;
		mSpineInfo = spineInfo;
		mInsertType = insertType;
		mInsertId = insertId;
		mInsertVersion = insertVersion;
		mInsertInfo = insertInfo;
		mDuration = duration;
	}
	
	/**
     * 呼出方式。
     *
     * @return 呼出方式
     */
	public String getCallMode() {
		return mCallMode;
	}
	
	/**
     * 呼出方式。
     *
     * @param callMode
     *            呼出方式
     */
	public void setCallMode(String callMode) {
		mCallMode = callMode;
	}

	/**
	 * 呼出元情報。
	 * 
	 * @return 呼出元情報
	 */
	public String getReferrerInfo() {
		return mReferrerInfo;
	}
	
	/**
     * 呼出元情報。
     *
     * @param referrerInfo
     *            呼出元情報
     */
	public void setReferrerInfo(String referrerInfo) {
		mReferrerInfo = referrerInfo;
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
	 * 製品詳細。
	 * 
	 * @return 製品詳細。
	 */
	public String getProductDetail() {
		return mProductDetail;
	}
	
	/**
     * 製品詳細。
     *
     * @param productDetail
     *            製品詳細。
     */
	public void setProductDetail(String productDetail) {
		mProductDetail = productDetail;
	}

	/**
	 * シリーズID。
	 * 
	 * @return シリーズID。
	 */
	public String getContentCode() {
		return mContentCode;
	}

	/**
	 * シリーズID。
	 * 
	 * @param contentCode
	 *            シリーズID。
	 */
	public void setContentCode(String contentCode) {
		mContentCode = contentCode;
	}

	/**
	 * コンテンツバージョン。
	 * 
	 * @return コンテンツバージョン。
	 */
	public String getContentVersion() {
		return mContentVersion;
	}

	/**
	 * コンテンツバージョン。
	 * 
	 * @param contentVersion
	 *            コンテンツバージョン。
	 */
	public void setContentVersion(String contentVersion) {
		mContentVersion = contentVersion;
	}
	
	/**
	 * Spine 情報。
	 * 
	 * @return Spine 情報。
	 */
	public String getSpineInfo() {
		return mSpineInfo;
	}

	/**
	 * Spine 情報。
	 * 
	 * @param spineInfo
	 *            Spine 情報。
	 */
	public void setSpineInfo(String spineInfo) {
		mSpineInfo = spineInfo;
	}
	
	/**
	 * 挿入物種別。
	 * 
	 * @return 挿入物種別
	 */
	public String getInsertType() {
		return mInsertType;
	}

	/**
	 * 挿入物種別。
	 * 
	 * @param insertType
	 *            挿入物種別
	 */
	public void setInsertType(String insertType) {
		mInsertType = insertType;
	}

	/**
	 * 挿入物ID。
	 * 
	 * @return 挿入物ID
	 */
	public String getInsertId() {
		return mInsertId;
	}

	/**
	 * 挿入物ID。
	 * 
	 * @param insertId
	 *            挿入物ID
	 */
	public void setInsertId(String insertId) {
		mInsertId = insertId;
	}

	/**
	 * 挿入物バージョン。
	 * 
	 * @return 挿入物バージョン
	 */
	public String getInsertVersion() {
		return mInsertVersion;
	}

	/**
	 * 挿入物バージョン。
	 * 
	 * @param insertVersion
	 *            挿入物バージョン
	 */
	public void setInsertVersion(String insertVersion) {
		mInsertVersion = insertVersion;
	}

	/**
	 * 付加情報。
	 * 
	 * @return 付加情報
	 */
	public String getInsertInfo() {
		return mInsertInfo;
	}

	/**
	 * 付加情報。
	 * 
	 * @param insertInfo
	 *            付加情報
	 */
	public void setInsertInfo(String insertInfo) {
		mInsertInfo = insertInfo;
	}
	
	/**
	 * 表示時間。
	 * 
	 * @return 表示時間
	 */
	public int getDuration() {
		return mDuration;
	}

	/**
	 * 表示時間。
	 * 
	 * @param duration
	 *            表示時間
	 */
	public void setDuration(int duration) {
		mDuration = duration;
	}
	
	/**
	 * 文字列形式に変換する。
	 * 
	 * @param logTime ログを記録する時刻。
	 * @param license ライセンスキー。
	 * @return 文字列形式化されたオブジェクト。
	 */
	String toLogString(String logTime, String license) {
		// Builds fourteen tab-separated columns: time, call mode, referrer info, product ID,
		// product detail, content code, version, spine info, insert type, insert ID, insert
		// version, insert info, duration, license. Duration is the only numeric column and must
		// stay matched to the single %d. Passing a String to %d throws
		// IllegalFormatConversionException, and a missing argument throws
		// MissingFormatArgumentException. Any edit to the field list must therefore change the
		// format string and the argument list together. Locale.US keeps the duration in ASCII
		// digits, e.g. 2500 becomes "2500".
		return String.format(Locale.US, "%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%d\t%s", logTime, mCallMode, mReferrerInfo, 
				mProductId, mProductDetail, mContentCode, mContentVersion, mSpineInfo, mInsertType,
				mInsertId, mInsertVersion, mInsertInfo, mDuration, license);
	}
}
