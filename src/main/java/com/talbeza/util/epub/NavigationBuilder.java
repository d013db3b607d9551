package com.talbeza.util.epub;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ナビゲーション項目群の構築器です。
 */
class NavigationBuilder {
	/**
	 * ナビゲーション項目(1つのリンク)の構築器です。
	 * スレッドセーフではありません。
	 */
	protected static final class NavigationItemBuilder {
		/** この項目の入れ子の深さ */
		private int mNestLevel = 0;

		/** リンクのURI */
		private URI mUri = null;

		/** この項目に表示される文字列 */
		private final StringBuilder mCaption = new StringBuilder();

		/** この項目の種類 */
		private List<String> mTypes = null;

		/** この項目が非表示状態の場合 true */
		private boolean mIsHidden = false;

		/**
		 * この項目の入れ子の深さを指定します。
		 * @param nestLevel この項目の入れ子の深さ。負の値は指定できません。
		 * @throws IllegalArgumentException 不正な引数を指定した場合。
		 */
		public void setNestLevel(int nestLevel) {
			if (nestLevel < 0) {
				throw new IllegalArgumentException();
			}

			mNestLevel = nestLevel;
		}

		/**
		 * この項目の種類を指定します。
		 * @param types この項目の種類。nullも指定できます。
		 */
		public void setTypes(String... types) {
			// Calling with no arguments gives an empty list, not null; only an explicit null array
			// gives null. Arrays.asList is backed by the passed array.
			mTypes = (types == null)? null: Arrays.asList(types);
		}

		/**
		 * リンクのURIを設定します。
		 *
		 * @param uri 設定するリンクのURI。nullの場合は未設定とみなします。
		 */
		public void setURI(URI uri) {
			mUri = uri;
		}

		/**
		 * リンク先が設定されているなら true を返します。
		 *
		 * @return リンク先が設定されているなら true 。
		 *         さもなければ false 。
		 */
		public boolean isURISet() {
			// The empty URI counts as set; only null means unset.
			return mUri != null;
		}

		/**
		 * この項目に表示する文字列を追加します。
		 * @param csq 追加する文字列。
		 */
		public void appendCaption(CharSequence csq) {
			mCaption.append(csq);
		}

		/**
		 * この項目に表示する文字列を追加します。
		 * @param ch テキストを読み取る文字配列。
		 * @param start テキストの開始位置のオフセット。
		 * @param length テキストの長さ。負の値は設定できません。
		 */
		public void appendCaption(char[] ch, int start, int length) {
			mCaption.append(ch, start, length);
		}

		/**
		 * この項目を非表示状態として設定または解除します。
		 * @param hidden この項目を非表示状態にする場合 true 。
		 */
		public void setHidden(boolean hidden) {
			mIsHidden = hidden;
		}

		/**
		 * このオブジェクトを生成した状態に戻します。
		 */
		public void initialize() {
			mCaption.setLength(0);
			setURI(null);
			setNestLevel(0);
			mTypes = null;
			mIsHidden = false;
		}

		/**
		 * このオブジェクトの保持する情報から新しいナビゲーション項目を生成します。
		 *
		 * @return 新しく生成されたナビゲーション項目。
		 */
		public EPUBPublication.NavigationItem create() {
			// The caption is passed without trimming, unlike the list heading.
			String stripedCaption = mCaption.toString();

			return new EPUBPublicationImpl.NavigationItemImpl(stripedCaption, mUri, mNestLevel, mTypes, mIsHidden);
		}
	}

	/**
	 * ナビゲーション項目群の構築器です。
	 * スレッドセーフではありません。
	 */
	protected static final class NavigationListBuilder {
		/** この項目群の見出し文字列 */
		private final StringBuilder mHeading = new StringBuilder();

		/** この項目群 */
		private final List<EPUBPublication.NavigationItem> mItems = new ArrayList<EPUBPublication.NavigationItem>();

		/** この項目群の種類 */
		private List<String> mTypes = null;

		/**
		 * このオブジェクトを生成直後の状態にリセットします。
		 */
		public void initialize() {
			mHeading.setLength(0);
			mItems.clear();
			mTypes = null;
		}

		/**
		 * この項目群の種類を指定します。
		 * @param types この項目群の種類。nullも指定できます。
		 */
		public void setTypes(String... types) {
			mTypes = (types == null)? null: Arrays.asList(types);
		}

		/**
		 * 見出し文字列を追加します。
		 * @param csq 追加する見出し文字列。
		 */
		public void appendHeadingText(CharSequence csq) {
			mHeading.append(csq);
		}

		/**
		 * 見出し文字列を追加します。
		 * @param ch テキストを読み取る文字配列。
		 * @param start テキストの開始位置のオフセット。
		 * @param length テキストの長さ。
		 */
		public void appendHeadingText(char[] ch, int start, int length) {
			mHeading.append(ch, start, length);
		}

		/**
		 * この項目群に新しい項目を追加します。
		 * @param item 追加する項目。
		 */
		public void addItem(EPUBPublication.NavigationItem item) {
			mItems.add(item);
		}

		/**
		 * このオブジェクトの保持する情報から新しいナビゲーション項目の集合を構築して返します。
		 * 見出し文字列の前後の空白は取り除きます。
		 * @return 新しく構築したナビゲーション項目の集合。
		 */
		public EPUBPublication.NavigationList create() {
			// The heading is null only when nothing was appended. Whitespace-only text gives an
			// empty string: a heading start appends "\n", so an empty h1 yields length 1, which
			// trims to "".
			String heading = (mHeading.length() == 0)? null: mHeading.toString().trim();
			return new EPUBPublicationImpl.NavigationListImpl(heading, mItems, mTypes);
		}
	}
}
