/*
 * Orders lists of metadata entries, either by reversing a list whose order is already set or by
 * sorting maps with comparators built from a list of SortOrder values. For map sorting, sortList
 * picks the name key from the list type and calls createMapComparator. That hands a
 * MapComparatorFactory to createComparator, which turns each SortOrder into a MapStringComparator
 * that reads one key as a string. The first order gives the primary comparator, and later orders
 * are added to a MultiComparator until one has no comparator. Every method works on the caller's
 * list in place and keeps no state between calls.
 */
package jp.ixrivo.app.core.content.metadata;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.MultiComparator;

import timber.log.Timber;

class MetadataUtility {
	/********************************************************************
	 * Sort Methods
	 ********************************************************************/

	/**
	 * info_bblカテゴリのリストソート
	 *
	 * @param clippingList info_bblクリッピングリスト
	 */
	public static void sortClippingList(List<Map<String, Object>> clippingList, GetListParam param) {
		List<SortOrder> sortOrderList = param.getSortOrderList();

		// ソート引数が空の場合はそのまま返す
		if (CollectionUtility.isEmpty(sortOrderList)) {
			return;
		}

		// Only the first entry decides the result; any later orders in the list are ignored by
		// this method.
		SortOrder sortOrder = sortOrderList.get(0);

		if (sortOrder == SortOrder.DO_NOT_SORT) {
			return; // ソートなしの場合はリスト降順の並び替えはしない
		}
		if (sortOrder.isRankingOrder()) {
			return; // ランキング順の場合はリスト降順の並び替えはしない
		}
		if (sortOrder.isRubyOrder()) {
			return; // ルビ順の場合はリスト降順の並び替えはしない
		}

		Timber.d("sortClippingList(size:%d, sortOrder:%s) START", clippingList.size(), sortOrder);

		// The list is reversed, not sorted. Ascending order comes only from flipping the incoming
		// order, so [c, b, a] with an ascending order becomes [a, b, c]. Every other order that
		// reaches here leaves the list as given.
		if (sortOrder.isAscending()) { //ボトムスクロールの場合各リスト降順の並びになっている
			Collections.reverse(clippingList);
		}

		Timber.d("sortClippingList(size:%d, sortOrder:%s) END", clippingList.size(), sortOrder);

		return;
	}

	/**
	 * ソートに使うKEY
	 */
	private static final String SORT_KEY_NAME_FOR_MAGAZINE = "magazine_name_sort";
	private static final String SORT_KEY_NAME = "name_sort";
	/**
	 * Date sorting uses this one key for every list type.
	 */
	private static final String SORT_KEY_START_DATE = "start_date";
	private static final String SORT_KEY_MAGAZINE_ID = "magazine_id";
	private static final String SORT_KEY_CONTENT_ID = "content_id";
	private static final String SORT_KEY_ARTICLE_ID = "article_id";

	/**
	 * 外部に開放するソートメソッド
	 */
	public static void sortList(List<Map<String, Object>> list, ListGType listGType, List<SortOrder> sortOrderList) {
		String keyName = SORT_KEY_NAME;
		// ARTICLE and CONTENT lists sort names by name_sort; every other list type uses the
		// magazine name key.
		if (listGType != ListGType.ARTICLE && listGType != ListGType.CONTENT) {
			keyName = SORT_KEY_NAME_FOR_MAGAZINE;
		}
		// The ID keys are picked by position, so their order here must match the values of
		// ListGType.mListGType.
		String[] idKeys = {SORT_KEY_MAGAZINE_ID, SORT_KEY_CONTENT_ID, SORT_KEY_ARTICLE_ID};
		// mListGType indexes idKeys directly, so it must be 0, 1 or 2. Index 0 picks magazine_id,
		// 1 picks content_id and 2 picks article_id; any other value throws
		// ArrayIndexOutOfBoundsException.
		Comparator<Map<String, Object>> comparator = createMapComparator(sortOrderList, SORT_KEY_START_DATE, keyName, idKeys[listGType.mListGType]);
		// A null comparator leaves the list in its current order. This happens with an empty order
		// list or with a first order that has no comparator, such as NOT_SORT. Collections.sort is
		// stable, so entries with equal keys keep their relative order.
		if (comparator != null) {
			Collections.sort(list, comparator);
		}
	}

	/**
	 * 外部に開放するソートメソッド
	 */
	public static <E> List<E> sortList(List<E> list, GetListParam param) {
		List<SortOrder> sortOrderList = param.getSortOrderList();

		// ソート引数が空の場合はそのまま返す
		if (CollectionUtility.isEmpty(sortOrderList)) {
			return list;
		}

		// The list is reversed in place unless the first order is DATE_DESCENDING or
		// KANA_DESCENDING. Every other first order flips it, DO_NOT_SORT included, and the same
		// list object is returned.
		SortOrder sortOrder = sortOrderList.get(0);
		if (sortOrder != SortOrder.DATE_DESCENDING
				&& sortOrder != SortOrder.KANA_DESCENDING) {
			Collections.reverse(list);
		}

		return list;
	}

	/**
	 * Mapコンパレータ生成メソッド
	 *
	 * @param sortOrderList ソート引数
	 * @param dateKey       日付のキー
	 * @param kanaKey       かな(名前のふりがな)のキー
	 * @param idKey         IDのキー
	 * @return ソートコンパレータ
	 */
	static Comparator<Map<String, Object>> createMapComparator(List<SortOrder> sortOrderList, String dateKey, String kanaKey, String idKey) {
		// The result may be null, a single comparator or a chain, as decided in createComparator.
		return createComparator(new MapComparatorFactory(dateKey, kanaKey, idKey), sortOrderList);
	}

	/**
	 * Maps each sort kind to a MapStringComparator over the matching key. The ID comparator is
	 * always ascending, and NOT_SORT yields null, which ends comparator building in
	 * createComparator.
	 */
	static class MapComparatorFactory extends AbstractComparatorFactory<Map<String, Object>> {
		private final String mDate;
		private final String mKana;
		private final String mId;

		MapComparatorFactory(String dateKey, String kanaKey, String idKey) {
			mDate = dateKey;
			mKana = kanaKey;
			mId = idKey;
		}

		@Override
		protected Comparator<Map<String, Object>> createDateAscComparator() {
			return new MapStringComparator(true, mDate);
		}

		@Override
		protected Comparator<Map<String, Object>> createDateDescComparator() {
			return new MapStringComparator(false, mDate);
		}

		@Override
		protected Comparator<Map<String, Object>> createKanaAscComparator() {
			return new MapStringComparator(true, mKana);
		}

		@Override
		protected Comparator<Map<String, Object>> createKanaDescComparator() {
			return new MapStringComparator(false, mKana);
		}

		@Override
		protected Comparator<Map<String, Object>> createIdComparator() {
			return new MapStringComparator(true, mId);
		}

		@Override
		protected Comparator<Map<String, Object>> createNotSort() {
			return null;
		}
	}

	/**
	 * Mapコンパレータ基底クラス
	 */
	abstract static class MapComparator implements Comparator<Map<String, Object>> {
		/**
		 * 昇順かを示すフラグ
		 */
		protected boolean mIsAsc;
		/**
		 * ソートキー文字列
		 */
		protected String mKey;

		/**
		 * コンストラクタ
		 *
		 * @param is_asc 昇順かを示すフラグ
		 * @param key    ソートキー文字列
		 */
		public MapComparator(boolean is_asc, String key) {
			mIsAsc = is_asc;
			mKey = key;
		}

		@Override
		public String toString() {
			// Used by the debug logs in createComparator to show the direction and key of a single
			// comparator.
			return getClass().getSimpleName() + "{" +
				   "mIsAsc=" + mIsAsc +
				   ", mKey='" + mKey + '\'' +
				   '}';
		}
	}

	/**
	 * Mapコンパレータ クラス
	 */
	static class MapStringComparator extends MapComparator {
		/**
		 * コンストラクタ
		 *
		 * @param is_asc 昇順かを示すフラグ
		 * @param key    ソートキー文字列
		 */
		public MapStringComparator(boolean is_asc, String key) {
			super(is_asc, key);
		}

		/**
		 * Values are compared as strings through toString, so numbers compare character by
		 * character: "10" sorts before "9".
		 */
		@Override
		public int compare(Map<String, Object> map1, Map<String, Object> map2) {
			// ブランクを設定
			String value1 = "";
			String value2 = "";
			// map1を設定
			try {
				// If the key is absent or its value is null, toString throws NullPointerException,
				// which is caught here. The entry then counts as the empty string, so it comes
				// first in ascending order and last in descending order.
				value1 = map1.get(mKey).toString();
			} catch (Exception e) {
				value1 = "";
			}
			// map2を設定
			try {
				value2 = map2.get(mKey).toString();
			} catch (Exception e) {
				value2 = "";
			}
			// ソートをおこなう
			if (mIsAsc) {
				return value1.compareTo(value2);
			} else {
				// Descending order swaps the operands, so the same string order runs backwards.
				return value2.compareTo(value1);
			}
		}
	}

	/**
	 * 比較コンパレータ クラス生成基底クラス
	 */
	abstract static class AbstractComparatorFactory<T> {
		/**
		 * コンパレータ クラス生成メソッド
		 *
		 * @param sortElement ソート条件
		 * @param auguments   引数
		 * @return クラス
		 */
		public final Comparator<T> createComparator(SortOrder sortElement, String... auguments) {
			Comparator<T> comparator = null;
			// Any SortOrder without a case here, DO_NOT_SORT among them, falls to default, is
			// logged as a warning and yields null.
			switch (sortElement) {
				case DATE_ASCENDING:
					comparator = createDateAscComparator();
					break;
				case DATE_DESCENDING:
					comparator = createDateDescComparator();
					break;
				case KANA_ASCENDING:
					comparator = createKanaAscComparator();
					break;
				case KANA_DESCENDING:
					comparator = createKanaDescComparator();
					break;
				case ID_ASCENDING:
					comparator = createIdComparator();
					break;
				case NOT_SORT:
					comparator = createNotSort();
					break;
				default:
					Timber.w("createComparator(): unexpected sortOrder=%s", sortElement);
					break;
			}
			return comparator;
		}

		/**
		 * 日付昇順コンパレータ クラス生成メソッド
		 *
		 * @return コンパレータ クラス
		 */
		protected abstract Comparator<T> createDateAscComparator();

		/**
		 * 日付降順コンパレータ クラス生成メソッド
		 *
		 * @return コンパレータ クラス
		 */
		protected abstract Comparator<T> createDateDescComparator();

		/**
		 * かな昇順コンパレータ クラス生成メソッド
		 *
		 * @return コンパレータ クラス
		 */
		protected abstract Comparator<T> createKanaAscComparator();

		/**
		 * かな降順コンパレータ クラス生成メソッド
		 *
		 * @return コンパレータ クラス
		 */
		protected abstract Comparator<T> createKanaDescComparator();

		/**
		 * 固有ID昇順コンパレータ クラス生成メソッド
		 *
		 * @return コンパレータ クラス
		 */
		protected abstract Comparator<T> createIdComparator();

		/**
		 * ソートなしコンパレータ クラス生成メソッド
		 *
		 * @return コンパレータ クラス
		 */
		protected abstract Comparator<T> createNotSort();
	}

	/**
	 * コンパレータ クラス生成メソッド
	 * @param factory  コンパレータ クラス生成基底クラス
	 * @param sortOrderList ソート引数
	 * @param auguments 引数
	 * @return コンパレータ クラス
	 */
	private static <T> Comparator<T> createComparator(AbstractComparatorFactory<T> factory, List<SortOrder> sortOrderList, String... auguments) {
		// ソート引数が空の場合
		if (CollectionUtility.isEmpty(sortOrderList)) {
			Timber.d("createComparator(%s)1 -> %s, augs=%s", sortOrderList, null, auguments);
			return null;
		}
		SortOrder sortOrder1st = sortOrderList.get(0);
		// A one-entry list gives a null second order, which is treated below as DO_NOT_SORT.
		SortOrder sortOrder2nd = sortOrderList.size() < 2 ? null : sortOrderList.get(1);

		// 1つ目のソート条件のComparator取得
		Comparator<T> comparator = factory.createComparator(sortOrder1st, auguments);
		// If the first order has no comparator, the whole list is dropped, even when later orders
		// would have one.
		if (comparator == null) {
			Timber.d("createComparator(%s)2 -> %s, augs=%s", sortOrderList, null, auguments);
			return null;
		}

		// 2つ目のソート条件がない場合
		if (sortOrder2nd == null) {
			sortOrder2nd = SortOrder.DO_NOT_SORT;
		}
		// A second order of DO_NOT_SORT returns only the first comparator, so for
		// [DATE_DESCENDING, DO_NOT_SORT, KANA_ASCENDING] the third entry is ignored.
		if (sortOrder2nd == SortOrder.DO_NOT_SORT) {
			Timber.d("createComparator(%s)3 -> %s, augs=%s", sortOrderList, comparator, auguments);
			return comparator;
		}

		// 他のソート条件
		MultiComparator<T> multiComparator = new MultiComparator<>();
		// 1つ目のcomparator
		multiComparator.add(comparator);
		// 2つ目以降のcomparator
		for (int i = 1; i < sortOrderList.size(); i++) {
			comparator = factory.createComparator(sortOrderList.get(i), auguments);
			if (comparator == null) {
				break;
			}
			multiComparator.add(comparator);
		}

		Timber.d("createComparator(%s)4 -> %s, augs=%s", sortOrderList, multiComparator, auguments);
		return multiComparator;
	}
}
