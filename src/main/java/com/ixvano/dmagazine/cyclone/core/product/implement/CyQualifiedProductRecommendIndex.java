/*
 * Product wrapper for recommendation boxes. It adds a column count read from the row map.
 */
package com.ixvano.dmagazine.cyclone.core.product.implement;

import com.ixvano.dmagazine.cyclone.common.util.CyCollections;

import java.util.Map;

/**
 * おすすめボックス用ラッパークラス
 *
 */
public class CyQualifiedProductRecommendIndex extends CyQualifiedProduct {

	private static final String KEY_COLUMNCOUNT = "columnCount";
	
	private int mColumnCount;
	
	/**
	 * 取得結果をラップするコンストラクタ
	 * @param sqg3Data 商品情報等
	 */
	public CyQualifiedProductRecommendIndex(Map<String, Object> sqg3Data) {
		super(sqg3Data);
		mColumnCount = CyCollections.getIntFrom(sqg3Data, KEY_COLUMNCOUNT, 0);
		// Only 1 and 2 are kept; any other value, for example 3 or a missing key, becomes 0.
		if (mColumnCount != 1 && mColumnCount != 2) {
			mColumnCount = 0;
		}
	}
	
	@Override
	public int getColumnCount() {
		return mColumnCount;
	}
	
}
