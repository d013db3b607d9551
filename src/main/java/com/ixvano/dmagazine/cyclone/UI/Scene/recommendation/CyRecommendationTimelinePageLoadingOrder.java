/*
 * Holds a page's vertical section index and horizontal page index with their visibility flags, and
 * ranks two pages for loading relative to a center page.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.recommendation;

public class CyRecommendationTimelinePageLoadingOrder
{
	// 画面の表示中か
	public boolean isVisible()
	{
		return mSectionVisible && mPageVisible;
	}
	
	// セクションが表示範囲にあるかを返す
	public boolean isSectionVisible()
	{
		return mSectionVisible;
	}
	
	// ページが表示範囲にあるかを返す
	public boolean isPageVisible()
	{
		return mPageVisible;
	}
	
	// セクションの切り替えインデックスを設定する
	// 縦切り替えインデックス（Y軸）を記録する。
	public void setSectionOrder(float order, boolean isVisible)
	{
		// Values set here feed isVisible and compareTo; a fresh instance has both indices at 0 and
		// both flags false.
		mSectionOrder = order;
		mSectionVisible = isVisible;
	}
	
	// ページの切り替えインデックスを設定する
	// 横切り替えインデックス（X軸）を記録する。
	public void setPageOrder(float order, boolean isVisible)
	{
		mPageOrder = order;
		mPageVisible = isVisible;
	}
	
	// 優先度比較 左側の優先度が高いなら負の値を返す
	public int compareTo(final CyRecommendationTimelinePageLoadingOrder centerPage, final CyRecommendationTimelinePageLoadingOrder page)
	{
		// 一つでも可視領域内であればそちらが優先
		if (this.mSectionVisible != page.mSectionVisible) {
			// Ranking goes by section visibility, then section distance to the center, then page
			// visibility, then page distance; a negative result puts this first. Example: center
			// section 3, this at 2 and the other at 5, both visible: distances 1 and 2 give -1.
			return this.mSectionVisible ? -1 : 1;
		}

		// 中央セクションと指定セクションとの縦距離を求めて、中央に近いほど優先
		final float distanceSectionL = Math.abs(centerPage.mSectionOrder - this.mSectionOrder);
		final float distanceSectionR = Math.abs(centerPage.mSectionOrder - page.mSectionOrder);

		final int compareSection = Float.compare(distanceSectionL,distanceSectionR);
		if (compareSection != 0) {
			// 距離が短い方が優先
			return compareSection;
		}

		// 可視範囲のチェックをして優先のものを選択
		if (this.mPageVisible != page.mPageVisible) {
			// 可視範囲内のものが優先
			return this.mPageVisible ? -1 : 1;
		}

		// 中央ページと指定ページとの横距離を求めて中央に近いほど優先
		final float distancePageL = Math.abs(centerPage.mPageOrder - this.mPageOrder);
		final float distancePageR = Math.abs(centerPage.mPageOrder - page.mPageOrder);

		// 距離が短い方が優先
		return (Float.compare(distancePageL , distancePageR));
	}

	private boolean mSectionVisible;	// セクションが可視範囲にあるか
	private boolean mPageVisible;
	private float mSectionOrder;		// セクションの切り替えインデックス 縦スクロールに用いられます
	private float mPageOrder;			// 横変更インデックス 横スクロール操作に用いられます 
}
