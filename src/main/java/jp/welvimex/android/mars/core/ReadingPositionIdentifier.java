package jp.welvimex.android.mars.core;

/**
 * 読書位置を特定するための情報を持つクラスです。
 */
public class ReadingPositionIdentifier {

	/**
	 * 値が取得できているかを保持しています。
	 */
	private final boolean mIsAvailable;
	/**
	 * コンテンツにおけるスパイン（HTMLファイル）の順序を表すインデックスです。
	 */
	private final int mSpineIndex;
	/**
	 * ページ番号を保持しています。
	 */
	private final int mPageInItem;
	/**
	 * 対象の要素に当たるCSSセレクタを保持しています。
	 */
	private final String mSelector;
	/**
	 * 対象の要素に当たるEPUB CFIを保持しています。
	 */
	private final String mEpubCfi;
	/**
	 * ACS用の位置情報を表す文字列を保持しています。
	 */
	private final String mAcsPosition;
	/**
	 * 対象の要素以前を特定できるCSSセレクタを保持しています。
	 */
	private final MarsView.CssSelectorContainer mCssSelectorContainer;

	/**
	 * {@link ReadingPositionIdentifier}の新しいインスタンスを生成します。
	 *
	 * @param spineIndex コンテンツにおけるスパイン（HTMLファイル）の順序を表すインデックス。
	 * @param pageInItem ページ番号。
	 * @param selector 対象の要素に当たるCSSセレクタ。
	 * @param epubCfi 対象の要素に当たるEPUB CFI。
	 * @param acsPosition ACS用の位置情報を表す文字列。
	 * @param cssSelectorContainer 対象の要素以前を特定できるCSSセレクタ。
	 */
	ReadingPositionIdentifier(int spineIndex, int pageInItem, String selector, String epubCfi, String acsPosition,
							  MarsView.CssSelectorContainer cssSelectorContainer) {
		mIsAvailable = true;
		mSpineIndex = spineIndex;
		mPageInItem = pageInItem;
		mSelector = selector;
		mEpubCfi = epubCfi;
		mAcsPosition = acsPosition;
		mCssSelectorContainer = cssSelectorContainer;
	}

	/**
	 * 値を持たない{@link ReadingPositionIdentifier}の新しいインスタンスを生成します。
	 */
	ReadingPositionIdentifier() {
		// Marks an unavailable position. Index and page are -1, and every getter below that checks
		// for null throws RuntimeException here, so call isAvailable() first.
		mIsAvailable = false;
		mSpineIndex = -1;
		mPageInItem = -1;
		mSelector = null;
		mEpubCfi = null;
		mAcsPosition = null;
		mCssSelectorContainer = null;
	}

	/**
	 * 値が取得できているかの有無を取得します。
	 *
	 * @return 値が取得できているかの有無。
	 */
	public boolean isAvailable() {
		return mIsAvailable;
	}

	/**
	 * コンテンツにおけるスパイン（HTMLファイル）の順序を表すインデックスを取得します。
	 *
	 * @return コンテンツにおけるスパイン（HTMLファイル）の順序を表すインデックス。
	 */
	public int getSpineIndex() {
		return mSpineIndex;
	}

	/**
	 * ページ番号を取得します。
	 *
	 * @return ページ番号。
	 */
	public int getPageInItem() {
		return mPageInItem;
	}

	/**
	 * 対象の要素に当たるCSSセレクタを取得します。
	 *
	 * @return 対象の要素に当たるCSSセレクタ。
	 */
	public String getSelector() {
		// Also throws for an available instance that was built with a null selector.
		if (mSelector == null) {
			throw new RuntimeException();
		}
		return mSelector;
	}

	/**
	 * 対象の要素に当たるEPUB CFIを取得します。
	 *
	 * @return 対象の要素に当たるEPUB CFI。
	 */
	public String getEpubCfi() {
		if (mEpubCfi == null) {
			throw new RuntimeException();
		}
		return mEpubCfi;
	}

	/**
	 * 終点を除いたEPUB CFIを取得します。
	 *
	 * @return 終点を除いたEPUB CFI。
	 */
	public String getEpubCfiWithoutEndPath() {
		if (mEpubCfi == null) {
			throw new RuntimeException();
		}
		// A range CFI holds a common prefix, a start path and an end path, separated by commas.
		// For "epubcfi(/6/4!/4,/2/1:0,/2/1:5)" the result is "epubcfi(/6/4!/4/2/1:0)": the first
		// comma is dropped, and everything from the second comma on is replaced by ")".
		int startIndex = mEpubCfi.indexOf(",");
		int endIndex;
		// With fewer than two commas the CFI is returned unchanged.
		if (startIndex < 0
				|| (endIndex = mEpubCfi.indexOf(",", startIndex + 1)) < 0) {
			return mEpubCfi;
		}
		return mEpubCfi.substring(0, startIndex) + mEpubCfi.substring(startIndex + 1, endIndex) + ")";
	}

	/**
	 * EPUB CFIに範囲指定があるかを取得します。
	 *
	 * @return EPUB CFIに範囲指定がある場合：true、それ以外：false。
	 */
	public boolean hasEpubCfiRange() {
		if (mEpubCfi == null) {
			throw new RuntimeException();
		}
		// The shortened form never contains a comma, so this is true exactly when the CFI has at
		// least two commas.
		return !(mEpubCfi.equals(getEpubCfiWithoutEndPath()));
	}

	/**
	 * ACS用の位置情報を表す文字列を取得します。
	 *
	 * @return ACS用の位置情報を表す文字列。
	 */
	public String getAcsPosition() {
		if (mAcsPosition == null) {
			throw new RuntimeException();
		}
		return mAcsPosition;
	}

	/**
	 * 対象の要素以前を特定できるCSSセレクタを取得します。
	 *
	 * @return 対象の要素以前を特定できるCSSセレクタ。
	 */
	public MarsView.CssSelectorContainer getCssSelectorContainer() {
		if (mCssSelectorContainer == null) {
			throw new RuntimeException();
		}
		return mCssSelectorContainer;
	}
}
