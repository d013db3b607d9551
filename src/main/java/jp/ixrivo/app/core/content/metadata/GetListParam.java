/*
 * Holds the parameters for fetching a list: plan, list id, item limit, related id and sort orders.
 * Every constructor except the copy constructor ends in the five-argument List constructor, which
 * runs the setters. So a plan string goes through MetadataManager.checkPlan, the ids are wrapped
 * in ListId and RelatedId, the limit is clamped at -1, and the sort list is copied and padded to
 * at least two entries. The package-private fluent methods call the same setters and return this
 * for chaining. equals and hashCode use the same five fields.
 */
package jp.ixrivo.app.core.content.metadata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.ixrivo.app.core.identity.behavior.Plan;


/**
 * パラメータ情報
 *
 * <ul>
 * <li>プラン種別</li>
 * <li>リストId</li>
 * <li>取得件数（-1未満は-1として扱う）</li>
 * <li>ソート順（複数指定可、最低2件まで SortOrder.DO_NOT_SORT で補完）</li>
 * <li>RelatedID(関連Id)</li>
 * </ul>
 */
public class GetListParam {
	/**
	 * Set either from a string through MetadataManager.checkPlan or, in the copy constructor, from
	 * an existing Plan.
	 */
	private Plan mPlan;
	private ListId mListId;
	/**
	 * Never below -1, because setLimit clamps it.
	 */
	private int mLimit;
	private RelatedId mRelatedId;
	/**
	 * After any constructor this is non-null with at least two entries, so index 0 and 1 are
	 * always valid for the single sort-order accessors.
	 */
	private ArrayList<SortOrder> mSortOrderList;
	/**
	 * Resolves to the varargs constructor with no sort orders. The result has empty ids, limit -1,
	 * the plan from checkPlan(""), and sort orders [DO_NOT_SORT, DO_NOT_SORT].
	 */
	public GetListParam() {
		this("", -1, "", "");
	}
	public GetListParam(int limit, Plan plan, List<SortOrder> aSortOrderList) {
		// The Plan is turned back into text here so that it passes through checkPlan like any
		// other plan string.
		this("", limit, "", plan.toString(), aSortOrderList);
	}
	public GetListParam(int limit, Plan plan) {
		this("", limit, "", plan.toString());
	}
	public GetListParam(String aListId, int aLimit, SortOrder aSortOrder, String aRelatedId, String aPlan){
		this(aListId, aLimit, aRelatedId, aPlan, aSortOrder);
	}
	public GetListParam(String aListId, int aLimit, SortOrder aSortOrder1, SortOrder aSortOrder2, String aRelatedId, String aPlan){
		this(aListId, aLimit, aRelatedId, aPlan, aSortOrder1, aSortOrder2);
	}
	public GetListParam(String aListId, int aLimit, SortOrder aSortOrder, String aRelatedId){
		this(aListId, aLimit, aRelatedId, "", aSortOrder);
	}
	public GetListParam(String aListId, int aLimit, SortOrder aSortOrder1, SortOrder aSortOrder2, String aRelatedId){
		this(aListId, aLimit, aRelatedId, "", aSortOrder1, aSortOrder2);
	}
	public GetListParam(String aListId, int aLimit, String aRelatedId, SortOrder... aSortOrderArray){
		this(aListId , aLimit , aRelatedId, "" , aSortOrderArray);
	}
	public GetListParam(String aListId, int aLimit, String aRelatedId, String aPlan , SortOrder... aSortOrderArray){
		this(aListId , aLimit , aRelatedId, aPlan , Arrays.asList(aSortOrderArray));
	}
	public GetListParam(String aListId, int aLimit, String aRelatedId, List<SortOrder> aSortOrderList) {
		this(aListId , aLimit , aRelatedId, "" , aSortOrderList);
	}
	/**
	 * All constructors except the copy constructor arrive here; the varargs forms get here through
	 * Arrays.asList.
	 */
	public GetListParam(String aListId, int aLimit, String aRelatedId, String aPlan , List<SortOrder> aSortOrderList) {
		this.setPlan(aPlan);
		this.setListId(aListId);
		this.setLimit(aLimit);
		this.setRelatedId(aRelatedId);
		this.setSortOrderList(aSortOrderList);
	}
	/**
	 * Shares the same ListId and RelatedId instances as the source but gets its own copy of the
	 * sort list, so sort changes on one do not affect the other.
	 */
	public GetListParam(GetListParam aParam) {
		this.setPlan(aParam.getPlan());
		this.setListId(aParam.getListId());
		this.setLimit(aParam.getLimit());
		this.setRelatedId(aParam.getRelatedId());
		this.setSortOrderList(aParam.getSortOrderList());
	}
	
	public void setPlan(String aPlan) {
		this.setPlan(MetadataManager.checkPlan(aPlan));
	}
	public Plan getPlan() {
		return mPlan;
	}
	void setPlan(Plan aPlan) {
		mPlan = aPlan;
	}
	public void setListId(String aListId) {
		this.setListId(new ListId(aListId));
	}
	public ListId getListId() {
		return mListId;
	}
	void setListId(ListId aListId) {
		mListId = aListId;
	}
	public void setLimit(int aLimit) {
		// Clamps any value below -1, for example -5 becomes -1; -1, 0 and positive values are kept
		// as given.
		mLimit = aLimit < -1 ? -1 : aLimit; 
	}
	public int getLimit() {
		return mLimit;
	}
	public void setSortOrder(SortOrder aSortOrder) {
		// Replaces the first entry rather than inserting, so the list length stays the same.
		mSortOrderList.set(0, aSortOrder);
	}
	public SortOrder getSortOrder() {
		SortOrder ret = mSortOrderList.get(0);
		// A null entry, from a list that contained null or from setSortOrder(null), is read back
		// as DO_NOT_SORT.
		return ret != null ? ret : SortOrder.DO_NOT_SORT;
	}
	public SortOrder getSortOrder2() {
		SortOrder ret = mSortOrderList.get(1);
		return ret != null ? ret : SortOrder.DO_NOT_SORT;
	}
	public void setSortOrder2(SortOrder aSortOrder2) {
		mSortOrderList.set(1, aSortOrder2);
	}
	public void setRelatedId(String aRelatedId) {
		this.setRelatedId(new RelatedId(aRelatedId));
	}
	public RelatedId getRelatedId() {
		return mRelatedId;
	}
	public void setRelatedId(RelatedId aRelatedId) {
		mRelatedId = aRelatedId;
	}
	public List<SortOrder> getSortOrderList(){
		// Returns the internal list itself, so changes made by the caller change this object and
		// its equals and hashCode results.
		return mSortOrderList;
	}
	public void setSortOrderList(List<SortOrder> aSortOrderList) {
		// Copies the list so that later changes to the caller's list do not reach this object.
		// Then it pads: [A] becomes [A, DO_NOT_SORT], an empty list becomes two DO_NOT_SORT
		// entries, and three entries stay as they are.
		mSortOrderList = new ArrayList<>(aSortOrderList);
		while (mSortOrderList.size() < 2) {
			mSortOrderList.add(SortOrder.DO_NOT_SORT);
		}
	}
	public void setSortOrders(SortOrder... aSortOrders) {
		this.setSortOrderList(Arrays.asList(aSortOrders));
	}
	/**
	 * Package-private chaining variants of the public setters; each returns this.
	 */
	GetListParam plan(String aPlan) {
		this.setPlan(aPlan);
		return this;
	}
	GetListParam listId(String aListId) {
		this.setListId(aListId);
		return this;
	}
	GetListParam limit(int aLimit) {
		this.setLimit(aLimit);
		return this;
	}
	GetListParam relatedId(String aRelatedId) {
		this.setRelatedId(aRelatedId);
		return this;
	}
	GetListParam sortOrders(SortOrder... aSortOrders) {
		this.setSortOrders(aSortOrders);
		return this;
	}

	@Override
	public String toString() {
		// Produces text such as (plan,listId,10,relatedId,[order1, order2]), with each part taken
		// from the field's own toString.
		return 	"(" + mPlan + "," + mListId + "," + mLimit + "," +
				mRelatedId + "," + mSortOrderList + ")";
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof GetListParam)) return false;
		GetListParam that = (GetListParam) obj;
		if (mLimit != that.mLimit) return false;
		// Plans are compared by reference with !=, not with equals.
		if (mPlan != that.mPlan) return false;
		if (mListId != null ? !mListId.equals(that.mListId) : that.mListId != null) return false;
		if (mRelatedId != null ? !mRelatedId.equals(that.mRelatedId) : that.mRelatedId != null)
			return false;
		return mSortOrderList != null ? mSortOrderList.equals(that.mSortOrderList)
				: that.mSortOrderList == null;
	}
	@Override
	public int hashCode() {
		// Combines the same five fields as equals with the usual 31 multiplier, so equal objects
		// get equal hashes.
		int result = mPlan != null ? mPlan.hashCode() : 0;
		result = 31 * result + (mListId != null ? mListId.hashCode() : 0);
		result = 31 * result + mLimit;
		result = 31 * result + (mRelatedId != null ? mRelatedId.hashCode() : 0);
		result = 31 * result + (mSortOrderList != null ? mSortOrderList.hashCode() : 0);
		return result;
	}
}
