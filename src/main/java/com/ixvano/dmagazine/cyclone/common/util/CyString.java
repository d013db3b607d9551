package com.ixvano.dmagazine.cyclone.common.util;

public final class CyString {

	//*************************************************************************
	// コンストラクタ
	//*************************************************************************

	private CyString() {
	}


	//*************************************************************************
	// 公開関数(その他)
	//*************************************************************************

	/**
	 * String が null か空かを取得
	 * @param string String
	 * @return Stringが null か空の場合true
	 */
	public static boolean isNullOrEmpty(String string) {
		// Whitespace is not trimmed, so " " returns false.
		return (string == null || string.isEmpty());
	}

	/**
	 * スペースのみの場合、空の文字列にして取得
	 * @param string 文字列
	 * @return 空の文字列にした文字列
	 */
	public static String convertBlankIfOnlySpace(String string) {
		// null ならそのまま返す
		if (string == null) return null;

		// スペースを含まないなら、そのまま返す
		if (!(string.contains(" ") || string.contains("　"))) return string;

		// スペースを消してもスペースでない文字があるなら、そのまま返す
		if (string.replace(" ", "").replace("　", "").length() > 0) return string;

		// すべてにスペースを含むので、空の文字列を返す
		return "";
	}

	/**
	 * 文字列に改行コードが含まれていた場合、半角スペースに変換して取得
	 * @param string 文字列
	 * @return 置換後文字列
	 */
	public static String removeNewLineCode(String string) {
		// null ならそのまま返す
		if (string == null) return null;

		// CR and LF are replaced one by one, so "\r\n" becomes two spaces. Other whitespace such
		// as tabs is kept.
		String retval = string;

		if (retval.indexOf("\n") != -1) {
			retval = retval.replace('\n', ' ');
		}

		if (retval.indexOf("\r") != -1) {
			retval = retval.replace('\r', ' ');
		}

		return retval;
	}

	/**
	 * Stringの係合性(== )をチェック
	 * @param string1 文字列1
	 * @param string2 文字列2
	 * @return 等しい場合true(両方nullでもtrue)
	 */
	public static boolean equalsString(String string1, String string2) {
		// Null matches only null, and the comparison is case-sensitive.
		if (string1 != null && string2 != null) {
			return string1.equals(string2);
		}
		else {
			return (string1 == null && string2 == null);
		}
	}
}
