package jp.ixrivo.app.common.loggeneration;

import java.util.Locale;

/**
 * VTS 内部でのエラーログ。
 */
public class ErrorLog {
	/**
     * 優先度種別。
     */
	private String mPriorityType;

	/**
	 * コンポーネントコード。
	 */
	private String mComponentCode;
	
	/**
	 * エラー番号。
	 */
	private String mErrorNo;
	
	/**
	 * エラー情報。
	 */
	private String mErrorInfo;

	/**
     * ログオブジェクト作成時に利用する。
     * プロパティの説明はSDKの仕様書を参照すること。
     *
     * @param priorityType
     *            優先度種別 を指定する。
     * @param componentCode
     *            コンポーネントコード を指定する。
     * @param errorNo
     *            エラー番号 を指定する。
     * @param errorInfo
     *            エラー情報 を指定する。
     */
	public ErrorLog(String priorityType, String componentCode, String errorNo, String errorInfo) {
		// All four values are Strings stored as given, with no check. A null is later written as
		// the text "null".
		mPriorityType = priorityType;
		mComponentCode = componentCode;
		mErrorNo = errorNo;
		mErrorInfo = errorInfo;
	}	

	/**
	 * 優先度種別。
	 * 
	 * @return 優先度種別
	 */
	public String getPriorityType() {
		return mPriorityType;
	}
	
	/**
     * 優先度種別。
     *
     * @param priorityType
     *            優先度種別
     */
	public void setPriorityType(String priorityType) {
		mPriorityType = priorityType;
	}
	
	/**
	 * コンポーネントコード。
	 * 
	 * @return コンポーネントコード
	 */
	public String getComponentCode() {
		return mComponentCode;
	}
	
	/**
     * コンポーネントコード。
     *
     * @param componentCode
     *            コンポーネントコード
     */
	public void setComponentCode(String componentCode) {
		mComponentCode = componentCode;
	}
	
	/**
	 * エラー番号。
	 * 
	 * @return エラー番号
	 */
	public String getErrorNo() {
		return mErrorNo;
	}
	
	/**
     * エラー番号。
     *
     * @param errorNo
     *            エラー番号
     */
	public void setErrorNo(String errorNo) {
		mErrorNo = errorNo;
	}
	
	/**
	 * エラー情報。
	 * 
	 * @return エラー情報
	 */
	public String getErrorInfo() {
		return mErrorInfo;
	}
	
	/**
     * エラー情報。
     *
     * @param errorInfo
     *            エラー情報
     */
	public void setErrorInfo(String errorInfo) {
		mErrorInfo = errorInfo;
	}
	
	/**
	 * 文字列形式に変換する。
	 * 
	 * @param logTime ログを記録する時刻。
	 * @param license ライセンスキー。
	 * @return 文字列形式化されたオブジェクト。
	 */
	String toLogString(String logTime, String license) {
		// Builds six tab-separated columns: time, priority, component code, error number, error
		// info, license. The error number column is text, so passing ErrorNo.toString() keeps the
		// leading zero ("0101"), where toInt() would give 101. ComponentCode.toString() likewise
		// gives its code string, e.g. "1112".
		return String.format(Locale.US, "%s\t%s\t%s\t%s\t%s\t%s", logTime, mPriorityType, mComponentCode, 
				mErrorNo, mErrorInfo, license);
	}
}
