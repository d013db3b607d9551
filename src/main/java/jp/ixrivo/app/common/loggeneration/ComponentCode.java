/*
 * Gives each component a fixed four-digit code string, which toString returns in place of the
 * constant name.
 */
package jp.ixrivo.app.common.loggeneration;

/**
 * コンポーネントコード。
 */
public enum ComponentCode {
	/** App */
	MWSDK_APP("1110"),
	/** Core */
	MWSDK_CORE("1111"),
	/** Common */
	MWSDK_COMMON("1112"),
	/** Custom */
	MWSDK_CUSTOM("1113"),
	/** Reading System */
	MWSDK_READING_SYSTEM("1120"),
	/** Viewer */
	RSSDK_VIEWER("1121");

	private final String mValue;

	private ComponentCode(String value) {
		mValue = value;
	}

	/**
	 * String conversion yields the code, for example "1112" for MWSDK_COMMON.
	 */
	@Override
	public String toString() {
		return mValue;
	}
}
