/*
 * Holds one tag entry of a group: id, name, counts, list position, a media type and two sort-order
 * settings. Each sort order is kept both as its comma-separated string and as a list of
 * SortOrderType values, and the list is rebuilt from the string every time the setter runs.
 * getSelectSortOrder returns the second list when the second string is set and the first list
 * otherwise. The constructor calls the setters with empty strings, zeros and MediaType.OTHERS, so
 * keys missing from the JSON keep these values.
 */
package jp.ixrivo.app.core.content.metadata;

import java.util.ArrayList;
import java.util.List;

import jp.ixrivo.app.common.util.StringUtility;

class JsonGroupEntry{

	/** タグ識別子 */
	protected String mId;
	/** タグ名 */
	protected String mName;
	/** 件数 */
	protected int mCount;
	/** リスト表示数 */
	protected int mLimit;
	/** リスト表示順 */
	protected int mListOrder;
	/** ソート順 */
	protected String mSortOrder;
	/** ソート順リスト */
	protected List<SortOrderType> mSortOrderList;
	/** ソート順 */
	protected String mSortOrder2;
	/** ソート順リスト */
	protected List<SortOrderType> mSortOrderList2;
	/** メディア種別 */
	protected MediaType mMediaType;

	public static final String FIELD_ID = "id";
	public static final String FIELD_NAME = "name";
	public static final String FIELD_COUNT = "count";
	public static final String FIELD_LIMIT = "limit";
	public static final String FIELD_LIST_ORDER = "list_order";
	public static final String FIELD_SORT_ORDER = "sort_order";
	public static final String FIELD_SORT_ORDER2 = "sort_order2";
	public static final String FIELD_MEDIA_TYPE = "media_type";

	/**
	 * Because "".split(",") yields one empty piece, setSortOrder("") leaves each list with one
	 * element, toSortOrderType(""), not an empty list.
	 */
	public JsonGroupEntry(){
		mSortOrderList = new ArrayList<SortOrderType>();
		mSortOrderList2 = new ArrayList<SortOrderType>();
		this.setId("");
		this.setName("");
		this.setCount(0);
		this.setLimit(0);
		this.setSortOrder("");
		this.setSortOrder2("");
		this.setMediaType(MediaType.OTHERS);
	}

	public String getId() {
		return mId;
	}
	public void setId(String mId) {
		this.mId = mId;
	}
	public String getName() {
		return mName;
	}
	public void setName(String mName) {
		this.mName = mName;
	}
	public int getCount() {
		return mCount;
	}
	public void setCount(int mCount) {
		this.mCount = mCount;
	}
	public int getLimit() {
		return mLimit;
	}
	public void setLimit(int mLimit) {
		this.mLimit = mLimit;
	}
	public int getListOrder() {
		return mListOrder;
	}
	public void setListOrder(int mListOrder) {
		this.mListOrder = mListOrder;
	}
	public String getSortOrder() {
		return mSortOrder;
	}
	public String getSortOrder2() {
		return mSortOrder2;
	}

	public MediaType getMediaType() {
		return mMediaType;
	}

	public void setMediaType(MediaType mediaType) {
		this.mMediaType = mediaType;
	}
	/**
	 * Each call replaces the list with a new one; with null, the list ends up empty while
	 * mSortOrder keeps its previous value.
	 */
	public void setSortOrder(String sortOrder) {
		mSortOrderList = new ArrayList<SortOrderType>();
		if (sortOrder != null) {
			// Example: "a,b" gives toSortOrderType("a") then toSortOrderType("b"); pieces are not
			// trimmed, so in "a, b" the space stays, and trailing empty pieces are dropped, so
			// "a,," gives one element.
			for (String sortOrderStr : sortOrder.split(",")) {
				mSortOrderList.add(SortOrderType.toSortOrderType(sortOrderStr));
			}
			mSortOrder = sortOrder;
		}
	}
	/**
	 * Follows the same rules as setSortOrder for the second string and list.
	 */
	public void setSortOrder2(String sortOrder2) {
		mSortOrderList2 = new ArrayList<SortOrderType>();
		if (sortOrder2 != null) {
			for (String sortOrderStr : sortOrder2.split(",")) {
				mSortOrderList2.add(SortOrderType.toSortOrderType(sortOrderStr));
			}
			mSortOrder2 = sortOrder2;
		}
	}
	/**
	 * Returns the stored list itself, so a caller's changes alter this entry.
	 */
	public List<SortOrderType> getSortOrderList() {
		return mSortOrderList;
	}
	/**
	 * The check is made on the string, not the list; with the constructor's "" in mSortOrder2 the
	 * first list is returned, and any value that StringUtility.isNullOrEmpty rejects selects the
	 * second list.
	 */
	public List<SortOrderType> getSelectSortOrder() {
		return !StringUtility.isNullOrEmpty(mSortOrder2) ? mSortOrderList2 : mSortOrderList;
	}

}
