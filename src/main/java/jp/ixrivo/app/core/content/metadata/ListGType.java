package jp.ixrivo.app.core.content.metadata;

/**
 * 一覧ＧＴＹＰＥ
 * 雑誌かコンテンツか記事か判別するための種別。
 */
public enum ListGType {
	/** 雑誌 */
	MAGAZINE(1),
	/** コンテンツ */
	CONTENT(2),
	/** 記事 */
	ARTICLE(3);

	/**
	 * Numeric code given with each constant: 1, 2 or 3.
	 */
	int mListGType;

	ListGType(int listGType) {
		mListGType = listGType;
	}

}
