/*
 * Wraps a row map of product data under the CyProduct interface. The constructor reads every known
 * key out of the map once and stores the results in a CyImmutableQualifiedProduct. Every getter
 * then delegates to that object, so later changes to the map do not affect the getters. Static
 * helpers read single values straight from a map: the type, the hide and sub flags, and whether a
 * product's cached pages are completely downloaded. Subclasses call this constructor first, then
 * read their own extra keys from the same map.
 */
package com.ixvano.dmagazine.cyclone.core.product.implement;

import com.ixvano.dmagazine.cyclone.common.util.CyCollections;
import com.ixvano.dmagazine.cyclone.common.util.CyObjects;
import com.ixvano.dmagazine.cyclone.core.product.CyProduct;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品・マガジン用ラッパクラス
 *
 */
public class CyQualifiedProduct implements CyProduct {

	/**
	 * Column names looked up in the row map; cached_pages and po_last are read only by
	 * isCompletedDownload.
	 */
	private final static String KEY_LAST_SAVE_DATE = "last_save_date";
	private final static String KEY_ID = "id";
	private final static String KEY_VISITING_TYPE = "visiting_type";
	private final static String KEY_CONTENT_NAME = "content_name";
	private final static String KEY_TAG_CODE = "tag_code";
	private final static String KEY_PO_LAST = "po_last";
	private final static String KEY_VALUE = "value";
	private final static String KEY_IS_HIDE = "isHide";
	private final static String KEY_CACHED_DATETIME = "cached_datetime";
	private final static String KEY_CACHED_PAGES = "cached_pages";
	private final static String KEY_TEXT_MAIN = "text_main";
	private final static String KEY_TEXT_SUB = "text_sub";
	private final static String KEY_START_TIME = "start_time";
	private final static String KEY_TYPE = "type";
	private final static String KEY_SEGMENT_NO = "segment_no";
	private final static String KEY_GENRES = "genres";
	private final static String KEY_IS_SUB = "isSub";
	private final static String KEY_LATEST_PV_DATE = "latest_pv_date";
	
	/**
	 * Snapshot built in the constructor; every CyProduct getter below forwards to it.
	 */
	private final CyProduct mProduct;
	
	/**
	 * コンストラクタ
	 * @param sqg3Data 商品情報等
	 */
	public CyQualifiedProduct(Map<String, Object> sqg3Data) {
		// A null map yields a product whose fields are all null or false, and no lookups are
		// attempted.
		if (sqg3Data == null) {
			mProduct = new CyImmutableQualifiedProduct();
			return;
		}
		mProduct = new CyImmutableQualifiedProduct(
				CyCollections.getStringFrom(sqg3Data, KEY_ID, null),
				CyCollections.getStringFrom(sqg3Data, KEY_TAG_CODE, null),
				CyCollections.getStringFrom(sqg3Data, KEY_SEGMENT_NO, null),
				CyCollections.getStringFrom(sqg3Data, KEY_TYPE, null),
				CyCollections.getStringFrom(sqg3Data, KEY_CONTENT_NAME, null),
				CyCollections.getMapFrom(sqg3Data, KEY_VALUE, null),
				CyCollections.getObjectFrom(sqg3Data, KEY_LAST_SAVE_DATE, null),
				CyCollections.getObjectFrom(sqg3Data, KEY_CACHED_DATETIME, null),
				CyCollections.getStringFrom(sqg3Data, KEY_TEXT_MAIN, null),
				CyCollections.getStringFrom(sqg3Data, KEY_TEXT_SUB, null),
				isHide(sqg3Data),
				CyCollections.getStringFrom(sqg3Data, KEY_VISITING_TYPE, null),
				isSub(sqg3Data),
				CyCollections.getObjectFrom(sqg3Data, KEY_LATEST_PV_DATE, null),
				CyCollections.getObjectFrom(sqg3Data, KEY_START_TIME, null),
				CyObjects.castToList(sqg3Data.get(KEY_GENRES))
				);
	}
	
	@Override
	public String getId() {
		return mProduct.getId();
	}
	
	@Override
	public String getTagCode() {
		return mProduct.getTagCode();
	}
	
	@Override
	public String getSegmentNo() {
		return mProduct.getSegmentNo();
	}
	
	@Override
	public String getType() {
		return mProduct.getType();
	}
	
	@Override
	public String getContentName() {
		return mProduct.getContentName();
	}
	
	@Override
	public Object getLastSaveDate() {
		return mProduct.getLastSaveDate();
	}
	
	@Override
	public HashMap<String, Object> getValue() {
		return mProduct.getValue();
	}
	
	@Override
	public Object getCachedDatetime() {
		return mProduct.getCachedDatetime();
	}
	
	@Override
	public boolean isSub() {
		return mProduct.isSub();
	}
	
	@Override
	public Object getLatestPvDate() {
		return mProduct.getLatestPvDate();
	}
	
	@Override
	public String getTextMain() {
		return mProduct.getTextMain();
	}
	
	@Override
	public String getTextSub() {
		return mProduct.getTextSub();
	}
	
	@Override
	public boolean isHide() {
		return mProduct.isHide();
	}
	
	@Override
	public String getVisitingType() {
		return mProduct.getVisitingType();
	}
	
	@Override
	public Object getStartDate() {
		return mProduct.getStartDate();
	}

	@Override
	public List<String> getGenreIdList() {
		return mProduct.getGenreIdList();
	}

	@Override
	public String getPageOrder() {
		return mProduct.getPageOrder();
	}

	@Override
	public String getIsPageLaunch() {
		return mProduct.getIsPageLaunch();
	}

	@Override
	public String getLocationDetail() {
		return mProduct.getLocationDetail();
	}

	@Override
	public int getColumnCount() {
		return mProduct.getColumnCount();
	}
	
	
	/**
	 * データから「タイプ」情報を抽出する
	 * @param sqg3Data 商品情報等
	 * @return タイプ情報
	 */
	public static String getTypeFrom(Map<String, Object> sqg3Data) {
		return CyCollections.getStringFrom(sqg3Data, KEY_TYPE, null);
	}
	
	/**
	 * 商品キャッシュがダウンロード完了しているかどうかを判断する
	 * @param sqg3Data データベース上の値
	 * @return 完了している場合true、していない場合はfalse
	 */
	public static boolean isCompletedDownload(Map<String, Object> sqg3Data) {
		if (sqg3Data == null) {
			return false;
		}
		Number cached_pages = CyObjects.castToNumber(sqg3Data.get(KEY_CACHED_PAGES));
		Number po_last = CyObjects.castToNumber(sqg3Data.get(KEY_PO_LAST));
		// A missing cached_pages value counts as 0, and 0 means not complete.
		long m = cached_pages == null ? 0 : cached_pages.longValue();
		// Complete only when both counts are present and equal. For example, cached_pages 120 with
		// po_last 120 gives true, while 119 with 120 gives false.
		return m != 0 && po_last != null && po_last.longValue() == m;
	}
	
	/**
	 * 商品の非表示状態を表す isHide 情報を取得する。
	 * @param sqg3Data データベース上の値
	 * @return true : 非表示状態、false: 表示状態
	 */
	public static boolean isHide(Map<String, Object> sqg3Data) {
		return getBoolFromStringValue(sqg3Data, KEY_IS_HIDE, false);
	}
	
	/**
	 * 関連書籍状態を表すisSub情報を取得する
	 * @param sqg3Data データベース上の値
	 * @return true : 関連書籍状態、false:関連書籍ではない状態
	 */
	public static boolean isSub(Map<String, Object> sqg3Data) {
		return getBoolFromStringValue(sqg3Data, KEY_IS_SUB, false);
	}
	
	/**
	 * defaultValue is returned only for a null map; for a present map, any value other than "1"
	 * gives false.
	 */
	private static boolean getBoolFromStringValue(Map<String, Object> map, String key, boolean defaultValue) {
		if (map == null) {
			return defaultValue;
		}
		String string = CyObjects.castToString(map.get(key));
		// Only the exact string "1" gives true; "true", "0" or a missing key give false.
		return "1".equals(string);
	}

}
