package jp.ixrivo.app.core.identity.behavior;

import timber.log.Timber;

/**
 * 呼び出し経路定義
 *
 */
public enum CallType {

	/** 不正なエントリ */
	INVALID(-1, "Invalid"),
	/** アプリ直接起動 */
	DIRECT(0, "Direct"),
	/** Web(ブラウザ経由起動) */
	WEB(1, "Web"),
	/** メーラ経由起動起動 */
	MAIL(2, "Mail"),
	/** プッシュ通知から経由起動 */
	PN(3, "PN"),
	/** 連携アプリ経由起動 */
	PARTNER(4, "Partner"),
	/** 同一アプリ内からの起動 */
	INAPP(5, "InApp");

	/** 値 */
	private final int mVal;

	/** 文字列 */
	private final String mStr;

	/**
	 * コンストラクタ
	 *
	 * @param val 値
	 * @param str 文字列
	 */
	CallType(int val, String str) {
		mVal = val;
		mStr = str;
	}

	/**
	 * int値取得
	 *
	 * @return 値
	 */
	public int toInt() {
		return mVal;
	}

	/**
	 * 文字列取得
	 *
	 * @return 文字列
	 */
	public String toString() {
		return mStr;
	}

	/**
	 * int値から自身生成
	 *
	 * @param i 値
	 * @return インスタンス、存在しない場合INVALID
	 */
	public static CallType forInt(int i) {
		// Linear search over all constants; an unknown value maps to INVALID, and -1 also maps to
		// INVALID.
		CallType valid = null;

		for (CallType state : CallType.values()) {
			if (state.toInt() == i) {
				valid = state;
				break;
			}
		}
		return valid == null ? INVALID : valid;
	}

	/**
	 * int値から自身生成（数値型文字列指定）
	 *
	 * @param istr 文字列
	 * @return インスタンス、存在しない場合もしくは変換に失敗した場合はINVALID
	 */
	public static CallType forIntString(String istr) {
		int i;
		try {
			// Example: "4" gives PARTNER. Non-numeric text, or null, makes parseInt throw
			// NumberFormatException, and the result is INVALID.
			i = Integer.parseInt(istr);
		} catch (NumberFormatException e) {
			Timber.w(e.getMessage());
			return INVALID;
		}
		return forInt(i);
	}
}
