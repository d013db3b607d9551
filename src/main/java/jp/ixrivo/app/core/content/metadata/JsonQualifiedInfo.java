/*
 * Holds one related-content list entry: display names, a tag code and tag id, list and tab ids, a
 * list of JsonQualifiedInfoIds, a rank code, and the label and target of a "more" button. All
 * fields start null, and the JSON mapper fills them through the setters, several of which are
 * protected and so reachable only from this package or from subclasses. The copy constructor takes
 * over each reference from the source, including the ids list itself. isValid checks for the three
 * fields a tab needs, and toMapForTab builds a map with those three always and the optional ones
 * only when set.
 */
package jp.ixrivo.app.core.content.metadata;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * コンテンツの関連性情報を格納するListオブジェクト
 */
public class JsonQualifiedInfo
{
	protected String mName;
	protected String mNameAlt;

	protected String mTagCode;
	protected String mTagId;
	protected String mListId;
	protected String mTabId;

	protected List<JsonQualifiedInfoIds> mIds;

	/** ランクコード */
	protected String mRankCode;
	/** 遷移用タブの詳細ボタン */
	protected String mMoreName;

	/** 遷移用タブの遷移先情報 */
	protected String mMoreTarget;

	public static final String FIELD_NAME = "name";
	public static final String FIELD_NAME_ALT = "name_alt";
	public static final String FIELD_TAG_CODE = "tag_code";
	public static final String FIELD_TAG_ID = "tag_id";
	/**
	 * In toMapForTab this "id" key carries mTagId, not the ids list, whose key is FIELD_IDS.
	 */
	public static final String ID = "id";
	public static final String FIELD_IDS = "ids";
	public static final String FIELD_RANK_CODE = "rank_code";
	public static final String FIELD_MORE_NAME = "more_name";
	public static final String FIELD_MORE_TARGET = "more_target";
	public static final String FIELD_LIST_ID = "list_id";
	public static final String TAB_ID = "tab_id";

	/**
	 * コンテンツの関連性情報を格納するListオブジェクトの構造体クラスを作成します。
	 */
	public JsonQualifiedInfo(){
		this.mName = null;
		this.mNameAlt = null;
		this.mTagCode = null;
		this.mTagId = null;
		this.mListId = null;
		this.mTabId = null;
		this.mIds = null;
		this.mRankCode = null;
		this.mMoreName = null;
		this.mMoreTarget = null;
	}

	/**
	 * コンテンツの関連性情報を格納するListオブジェクトの構造体クラスを作成します。
	 */
	public JsonQualifiedInfo(JsonQualifiedInfo info){
		// info must not be null, or this line throws NullPointerException.
		this.mName = info.getName();
		this.mNameAlt = info.getNameAlt();
		this.mTagCode = info.getTagCode();
		this.mTagId = info.getTagId();
		this.mListId = info.getListId();
		this.mTabId = info.getTabId();
		// The list is shared, not copied, so adding to or removing from it through either object
		// changes both.
		this.mIds = info.getIds();
		this.mRankCode = info.getRankCode();
		this.mMoreName = info.getMoreName();
		this.mMoreTarget = info.getMoreTarget();
	}

	public String getName() {
		return mName;
	}

	protected void setName(String name) {
		this.mName = name;
	}

	public String getNameAlt() {
		return mNameAlt;
	}

	protected void setNameAlt(String nameAlt) {
		this.mNameAlt = nameAlt;
	}

	public String getTagCode() {
		return mTagCode;
	}

	protected void setTagCode(String tagCode) {
		this.mTagCode = tagCode;
	}

	public String getTagId() {
		return mTagId;
	}

	protected void setTagId(String tagId) {
		this.mTagId = tagId;
	}

	public String getListId() {
		return mListId;
	}

	protected void setListId(String listId) {
		this.mListId = listId;
	}

	public List<JsonQualifiedInfoIds> getIds() {
		return mIds;
	}

	protected void setIds(List<JsonQualifiedInfoIds> ids) {
		this.mIds = ids;
	}

	public String getTabId() {
		return mTabId;
	}

	protected void setTabId(String tabId) {
		this.mTabId = tabId;
	}

	public String getRankCode() {
		return mRankCode;
	}

	public void setRankCode(String rankCode) {
		this.mRankCode = rankCode;
	}

	public String getMoreName() {
		return mMoreName;
	}

	public void setMoreName(String moreName) {
		this.mMoreName = moreName;
	}

	public String getMoreTarget() {
		return mMoreTarget;
	}

	public void setMoreTarget(String moreTarget) {
		this.mMoreTarget = moreTarget;
	}

	public boolean isValid()
	{
		// Only null is rejected, so empty strings pass; example: with name and tag code set and
		// tag id null, the result is false.
		if(this.mTagId == null
				|| this.mName == null
				|| this.mTagCode == null)
		{
			return false;
		}
		return true;
	}

	/**
	 * Mapに変換して渡します。
	 * @return 変換後のMap
	 */
	public Map<String, Object> toMapForTab()
	{
		// Capacity 64 only presizes the table; at most seven keys are added.
		Map<String, Object> newMap = new HashMap<String, Object>(64);
		// name
		newMap.put(JsonQualifiedInfo.FIELD_NAME, this.mName);
		// tag_code
		newMap.put(JsonQualifiedInfo.FIELD_TAG_CODE, this.mTagCode);
		// id
		newMap.put(JsonQualifiedInfo.ID, this.mTagId);
		// Optional keys are put only when not null, so a missing key means null, while name,
		// tag_code and id are always present, possibly with null values; name_alt, tab_id and the
		// ids list are never put in this map.
		if (this.mListId != null) {
			// list_id
			newMap.put(JsonQualifiedInfo.FIELD_LIST_ID, this.mListId);
		}
		if (this.mRankCode != null) {
			newMap.put(JsonQualifiedInfo.FIELD_RANK_CODE, this.mRankCode);
		}
		if (this.mMoreName != null) {
			newMap.put(JsonQualifiedInfo.FIELD_MORE_NAME, this.mMoreName);
		}
		if (this.mMoreTarget != null) {
			newMap.put(JsonQualifiedInfo.FIELD_MORE_TARGET, this.mMoreTarget);
		}
		return newMap;
	}
}
