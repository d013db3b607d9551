/*
 * Product wrapper for the bookmark list. It adds page order, page-launch flag and location detail,
 * read from the same row map as the base fields and returned as plain strings.
 */
package com.ixvano.dmagazine.cyclone.core.product.implement;

import com.ixvano.dmagazine.cyclone.common.util.CyCollections;

import java.util.Map;

/**
 * しおり一覧用ラッパークラス
 *
 */
public class CyQualifiedProductBookmark extends CyQualifiedProduct {

	private static final String KEY_PAGE_ORDER = "page_order";
	private static final String KEY_ISPAGE_LAUNCH = "isPageLaunch";
	private static final String KEY_LOCATION_DETAIL = "location_detail";
	
	private String mPageOrder;
	private String mIsPageLaunch;
	private String mLocationDetail;
	
	/**
	 * 取得結果をラップするコンストラクタ
	 * @param sqg3Data 商品情報等
	 */
	public CyQualifiedProductBookmark(Map<String, Object> sqg3Data) {
		super(sqg3Data);
		// These three values replace the null or 0 that CyImmutableQualifiedProduct returns, which
		// the base class would otherwise pass on.
		mPageOrder = CyCollections.getStringFrom(sqg3Data, KEY_PAGE_ORDER, null);
		mIsPageLaunch = CyCollections.getStringFrom(sqg3Data, KEY_ISPAGE_LAUNCH, null);
		mLocationDetail = CyCollections.getStringFrom(sqg3Data, KEY_LOCATION_DETAIL, null);
	}
	
	@Override
	public String getPageOrder() {
		return mPageOrder;
	}
	
	@Override
	public String getIsPageLaunch() {
		return mIsPageLaunch;
	}
	
	@Override
	public String getLocationDetail() {
		return mLocationDetail;
	}
	
}
