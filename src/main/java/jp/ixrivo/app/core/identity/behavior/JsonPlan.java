/*
 * Holds a plan's fields as strings: app type, account code, plan name, and nine per-service
 * switches. Each service setter stores the raw string and also puts PlanSwitch.toPlanSwitch of it
 * into mSwitchMap under the field's JSON name, so the map has entries only for services whose
 * setter has run. The setters are package-private and are called by the JSON mapper and by
 * updateJsonPlan; the three identity fields never touch the map.
 */
package jp.ixrivo.app.core.identity.behavior;

import java.util.HashMap;
import java.util.Map;

/**
 * プラン機能情報レスポンス
 */
public class JsonPlan {

	/** プランフィールド：アプリケーション種別 */
	private static final String FIELD_APP_TYPE = "app_type";

	/** プランフィールド：アカウントコード */
	private static final String FIELD_ACCOUNT_CODE = "account_code";

	/** プランフィールド：プラン名 */
	private static final String FIELD_PLAN_NAME = "plan_name";

	/** プランフィールド：サービス有効(favorite) */
	private static final String FIELD_FAVORITE = "favorite";

	/** プランフィールド：サービス有効(clipping) */
	private static final String FIELD_CLIPPING = "clipping";

	/** プランフィールド：サービス有効(search) */
	private static final String FIELD_SEARCH = "search";

	/** プランフィールド：サービス有効(inquiry) */
	private static final String FIELD_INQUIRY = "inquiry";

	/** プランフィールド：サービス有効(interest) */
	private static final String FIELD_INTERST = "interest";

	/** プランフィールド：サービス有効(bookshelf) */
	private static final String FIELD_BOOKSHELF = "bookshelf";

	/** プランフィールド：サービス有効(sharing) */
	private static final String FIELD_SHARING = "sharing";

	/** プランフィールド：サービス有効(bookmark) */
	private static final String FIELD_BOOKMARK = "bookmark";

	/** プランフィールド：サービス有効(hide) */
	private static final String FIELD_HIDE = "hide";

	/** サービス識別子とプランスイッチのマップ */
	private final Map<String, PlanSwitch> mSwitchMap = new HashMap<>();

	/**
	 * アプリケーション種別
	 */
	protected String mAppType = null;

	/**
	 * アカウントコード
	 */
	protected String mAccountCode = null;

	/**
	 * プラン名
	 */
	protected String mPlanName = null;

	/**
	 * favorite の利用可否
	 */
	protected String mFavorite = null;

	/**
	 * clipping の利用可否
	 */
	protected String mClipping = null;

	/**
	 * search の利用可否
	 */
	protected String mSearch = null;

	/**
	 * inquiry の利用可否
	 */
	protected String mInquiry = null;

	/**
	 * interest の利用可否
	 */
	protected String mInterest = null;

	/**
	 * bookshelf の利用可否
	 */
	protected String mBookshelf = null;

	/**
	 * sharing の利用可否
	 */
	protected String mSharing = null;

	/**
	 * bookmark の利用可否
	 */
	protected String mBookmark = null;

	/**
	 * hide の利用可否
	 */
	protected String mHide = null;

	public String getAppType() {
		return mAppType;
	}

	/**
	 * The identity setters only assign the field and leave the switch map alone.
	 */
	void setAppType(String appType) {
		mAppType = appType;
	}

	public String getAccountCode() {
		return mAccountCode;
	}

	void setAccountCode(String accountCode) {
		mAccountCode = accountCode;
	}

	public String getPlanName() {
		return mPlanName;
	}

	void setPlanName(String planName) {
		mPlanName = planName;
	}

	String getFavorite() {
		return mFavorite;
	}

	void setFavorite(String favorite) {
		mFavorite = favorite;
		// Each call replaces the map entry with a switch computed from the new string, including a
		// null one.
		mSwitchMap.put(FIELD_FAVORITE, PlanSwitch.toPlanSwitch(mFavorite));
	}

	String getClipping() {
		return mClipping;
	}

	void setClipping(String clipping) {
		mClipping = clipping;
		mSwitchMap.put(FIELD_CLIPPING, PlanSwitch.toPlanSwitch(mClipping));
	}

	String getSearch() {
		return mSearch;
	}

	void setSearch(String search) {
		mSearch	= search;
		mSwitchMap.put(FIELD_SEARCH, PlanSwitch.toPlanSwitch(mSearch));
	}

	String getInquiry() {
		return mInquiry;
	}

	void setInquiry(String inquiry) {
		mInquiry = inquiry;
		mSwitchMap.put(FIELD_INQUIRY, PlanSwitch.toPlanSwitch(mInquiry));
	}

	String getInterest() {
		return mInterest;
	}

	void setInterest(String interest) {
		mInterest = interest;
		// The constant FIELD_INTERST holds "interest", the same name used in the JSON.
		mSwitchMap.put(FIELD_INTERST, PlanSwitch.toPlanSwitch(mInterest));
	}

	String getBookmark() {
		return mBookmark;
	}

	void setBookmark(String bookmark) {
		mBookmark = bookmark;
		// The bookmark switch goes into the map under "bookmark".
		mSwitchMap.put(FIELD_BOOKMARK, PlanSwitch.toPlanSwitch(mBookmark));}

	String getSharing() {
		return mSharing;
	}

	void setSharing(String sharing) {
		mSharing = sharing;
		mSwitchMap.put(FIELD_SHARING, PlanSwitch.toPlanSwitch(mSharing));
	}

	String getBookshelf() {
		return mBookshelf;
	}

	void setBookshelf(String bookshelf) {
		mBookshelf = bookshelf;
		mSwitchMap.put(FIELD_BOOKSHELF, PlanSwitch.toPlanSwitch(mBookshelf));
	}

	String getHide() {
		return mHide;
	}

	void setHide(String hide) {
		mHide = hide;
		mSwitchMap.put(FIELD_HIDE, PlanSwitch.toPlanSwitch(mHide));
	}

	/**
	 * The map field itself is returned, so changes made by the caller show up in this plan.
	 */
	public Map<String, PlanSwitch> getSwitchMap() {
		return mSwitchMap;
	}

	/**
	 * アカウントコード＋アプリケーション種別を取得
	 *
	 * @return アカウントコード＋アプリケーション種別
	 */
	public String getFunctionsKey() {
		// Java string concatenation renders a null part as "null"; account "A1" with app "x" gives
		// "A1x".
		return this.getAccountCode() + this.getAppType();
	}

	/**
	 * プラン情報JSONを更新
	 *
	 * @param json アップデートで使用するプラン情報JSON
	 */
	public void updateJsonPlan(JsonPlan json) {
		// Merges only the argument's non-null fields, so null never clears a value. Going through
		// the setters keeps the switch map in step: if this has search="1" and the argument has
		// only hide="0", search stays and hide plus its switch are updated.
		if(json == null ) {
			return;
		}

		// The argument's fields are read directly rather than through the getters.
		if(json.mAppType != null) {
			setAppType(json.mAppType);
		}

		if(json.mAccountCode != null) {
			setAccountCode(json.mAccountCode);
		}

		if(json.mPlanName != null) {
			setPlanName(json.mPlanName);
		}

		if(json.mFavorite != null) {
			setFavorite(json.mFavorite);
		}

		if(json.mClipping != null) {
			setClipping(json.mClipping);
		}

		if(json.mSearch != null) {
			setSearch(json.mSearch);
		}

		if(json.mInquiry != null) {
			setInquiry(json.mInquiry);
		}

		if(json.mInterest != null) {
			setInterest(json.mInterest);
		}

		if(json.mBookmark != null) {
			setBookmark(json.mBookmark);
		}

		if(json.mSharing != null) {
			setSharing(json.mSharing);
		}

		if(json.mBookshelf != null) {
			setBookshelf(json.mBookshelf);
		}

		if(json.mHide != null) {
			setHide(json.mHide);
		}

	}

}
