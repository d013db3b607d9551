/*
 * Pairs each list group number with its decimal string form. Either form is converted back to a
 * constant by scanning values() in declaration order, giving INVALID when nothing matches.
 */
package jp.ixrivo.app.core.content.metadata;

/**
 **GroupNoのEnum
 **一覧のリストグループNoをEnumにしています。
 **	- int/String
 ****/
public enum ListGroupNo {
	/** 出版社一覧 **/
	PUBLISHERS(10, "10"),
	/** 雑誌一覧 **/
	MAGAZINES(20, "20"),
	/** 雑誌ジャンル一覧 **/
	MAGAZINE_GENRE(21, "21"),
	/** 雑誌のムックカテゴリ一覧 **/
	MAGAZINE_MOOK_CATEGORY(22, "22"),
	/** コンテンツ一覧 **/
	CONTENTS(30, "30"),
	/** コンテンツ（雑誌・単号版）にかかるカテゴリ **/
	MAGAZINE_ISSUE_GENRE(31, "31"),
	/** コンテンツ（ムック版）にかかるカテゴリ **/
	MOOK_CATEGORY(32, "32"),
	/** 記事一覧 **/
	ARTICLES(40, "40"),
	/** 記事ジャンル一覧 **/
	ARTICLE_GENRE(41, "41"),
	/** 記事抽出ワード **/
	PICK_UP(42, "42"),
	/** 記事ＨＯＴワード一覧 **/
	HOT_WORD(43, "43"),
	/** 記事記事キーワード **/
	KEY_WORD(44, "44"),
	/** 記事記事作品タイトル **/
	WORK_TITLE(45, "45"),
	/** ページ一覧 **/
	PAGES(50, "50"),
	/** スクラップ一覧 **/
	CLIPPINGS(60, "60"),
	/** 問い合わせ一覧 **/
	NOTIFICATIONS(70, "70"),
	/** デフォルト値 **/
	DEFAULT(9999999, "9999999"),
	/**ありえない値**/
	INVALID(-1, "");

	/**int型の値*/
	private final int mVal;
	/**String型の値*/
	private final String mStr;

	ListGroupNo(int val, String str) {
		mVal = val;
		mStr = str;
	}

	public int toInt() {
		return mVal;
	}

	/**
	 * Returns the numeric string, not the constant name, so PUBLISHERS prints as "10" while
	 * valueOf expects "PUBLISHERS"; toListGroupNo(String) is the reverse of this method.
	 */
	@Override
	public String toString() {
		return mStr;
	}

	/**
	 * A null str equals no constant's string and gives INVALID, "" matches INVALID's own string,
	 * and "31" gives MAGAZINE_ISSUE_GENRE.
	 */
	public static ListGroupNo toListGroupNo(String str) {
		ListGroupNo listGroupNo2 = null;

		for (ListGroupNo gn : ListGroupNo.values()) {
			if(gn.toString().equals(str)){
				listGroupNo2 = gn;
				break;
			}
		}

		return (listGroupNo2 != null)? listGroupNo2 : ListGroupNo.INVALID;
	}

	/**
	 * Matches the plain int: 99 finds nothing and gives INVALID, and -1 matches INVALID itself.
	 */
	public static ListGroupNo toListGroupNo(int groupNo) {
		ListGroupNo listGroupNo2 = null;

		for (ListGroupNo gn : ListGroupNo.values()) {
			if(gn.toInt() == groupNo){
				listGroupNo2 = gn;
				break;
			}
		}

		return (listGroupNo2 != null)? listGroupNo2 : ListGroupNo.INVALID;
	}


}
