/*
 * Exposes one product's content metadata through the CyProductInfo getters while tolerating a null
 * source and null or empty nested lists. Each getter first checks the wrapped ContentInfo, then
 * reads a field directly or scans a nested list. Index lookups walk the index list for the first
 * entry whose id matches. The file size is chosen by ranking entries by epub type. The creator
 * list is converted once into CyCreatorInfo objects and then reused from the cache while the
 * creator count does not change.
 */
package com.ixvano.dmagazine.cyclone.core.product.implement;

import com.ixvano.dmagazine.cyclone.common.util.CyCollections;
import com.ixvano.dmagazine.cyclone.core.product.CyProductInfo;
import com.ixvano.dmagazine.cyclone.data.CyCreatorInfo;

import java.util.ArrayList;
import java.util.List;

import jp.ixrivo.app.core.content.metadata.ProductInfo.ContentInfo;
import jp.ixrivo.app.core.content.metadata.ProductInfo.Creators;
import jp.ixrivo.app.core.content.metadata.ProductInfo.FileSizes;
import jp.ixrivo.app.core.content.metadata.ProductInfo.Indexes;
import jp.ixrivo.app.core.content.metadata.ProductInfo.Prices;

/**
 * 商品情報からコンテンツ情報を取得するためのラッパクラス
 *
 */
public class CyImmutableProductInfo implements CyProductInfo {
	/**
	 * Source metadata and may be null; the getters then return null, 0 for the file size, or true
	 * for isPublic.
	 */
	private final ContentInfo mProductInfo;
	/**
	 * CyCreatorInfo list built by getOrCreateCreatorInfoList and returned again by later
	 * getCreators calls.
	 */
	private List<CyCreatorInfo> mCreatorInfoCache;
	
	public CyImmutableProductInfo(ContentInfo productInfo) {
		mProductInfo = productInfo;
	}
	
	@Override
	public String getContentName() {
		if (mProductInfo == null) {
			return null;
		}
		return mProductInfo.getContentName();
	}
	
	@Override
	public String getIndexName(String indexId) {
		if (mProductInfo == null || indexId == null) {
			return null;
		}
		List<Indexes> indexes = mProductInfo.getIndexes();
		if (CyCollections.isNullOrEmpty(indexes)) {
			return null;
		}
		// Only the first entry with a matching id counts, so a duplicate id later in the list is
		// never reached.
		for (Indexes index : indexes) {
			if (index != null && indexId.equals(index.getIndexId())) {
				return index.getIndexName();
			}
		}
		return null;
	}
	
	@Override
	public String getIndexStartPageOrder(String indexId) {
		if (mProductInfo == null || indexId == null) {
			return null;
		}
		List<Indexes> indexes = mProductInfo.getIndexes();
		if (CyCollections.isNullOrEmpty(indexes)) {
			return null;
		}
		for (Indexes index : indexes) {
			// The search ends at the first matching id, even when that entry has no range, so a
			// later duplicate with a range is ignored.
			if (index != null && indexId.equals(index.getIndexId())) {
				List<String> indexRange = index.getIndexRange();
				if (indexRange != null && indexRange.size() > 0) {
					// The first element of the range is taken as the start page order; for a range
					// ["12", "40"] the result is "12".
					return indexRange.get(0);
				}
				return null;
			}
		}
		return null;
	}
	
	@Override
	public List<CyCreatorInfo> getCreators() {
		if (mProductInfo == null) {
			return null;
		}
		return getOrCreateCreatorInfoList(mProductInfo);
	}

	@Override
	public boolean isPublic() {
		if (mProductInfo == null) {
			return true;
		}
		// Any value other than "0", null included, counts as public.
		return !"0".equals(mProductInfo.getPublic());
	}

	@Override
	public String getMediaType() {
		if (mProductInfo == null) {
			return null;
		}
		return mProductInfo.getMediaType();
	}

	@Override
	public String getPrice() {
		if (mProductInfo == null) {
			return null;
		}
		List<Prices> prices = mProductInfo.getPrices();
		if (CyCollections.isNullOrEmpty(prices)) {
			return null;
		}
		// Only the first price entry is read; later entries are ignored.
		Prices priceInfo = prices.get(0);
		if (priceInfo == null) {
			return null;
		}
		return priceInfo.getPrice();
	}

	@Override
	public String getSaleStartTime() {
		if (mProductInfo == null) {
			return null;
		}
		return mProductInfo.getSaleStartTime();
	}

	@Override
	public String getSaleStopTime() {
		if (mProductInfo == null) {
			return null;
		}
		return mProductInfo.getSaleStopTime();
	}

	@Override
	public int getFileSize() {
		if (mProductInfo == null) {
			return 0;
		}
		
		List<FileSizes> fileSizes = mProductInfo.getFileSizes();
		if (fileSizes == null) {
			return 0;
		}
		int size = 0;
		// A lower priority number wins; it starts at Integer.MAX_VALUE so the first usable entry
		// is always accepted.
		int currentPriority = Integer.MAX_VALUE;
		for (FileSizes fileSizeInfo : fileSizes) {
			if (fileSizeInfo == null) {
				continue;
			}
			String epubType = fileSizeInfo.getEpubType();
			if (epubType == null) {
				continue;
			}
			int priority;
			if ("x".equals(epubType)) {
				priority = 1;
			} else if ("p".equals(epubType)) {
				priority = 2;
			} else if ("i".equals(epubType)) {
				priority = 3;
			} else {
				continue;
			}
			// Equal priority is not skipped, so a later entry of the same type replaces an earlier
			// one. With p=500, x=300, i=900 the result is 300: p sets priority 2, x (1) replaces
			// it, and i (3) is skipped.
			if (currentPriority < priority) {
				continue;
			}
			String fileSizeStr = fileSizeInfo.getFileSize();
			if (fileSizeStr == null) {
				continue;
			}
			try {
				Integer newSize = Integer.parseInt(fileSizeStr);
				if (newSize != null) {
					// 0以下のサイズは採用せず、直前の値を保持する
					if (newSize > 0) {
						size = newSize;
					}
				}
				// The priority is recorded even when the size is 0 or negative, so lower-ranked
				// types can no longer supply a size. A parse failure skips this line and leaves
				// the priority unchanged.
				currentPriority = priority;
			} catch (Exception e) {
				//今回の処理では、型変換されなくてもエラーで止めない,処理対象と見做されないのでチェック処理をパスする
			}
		}
		return size;
	}
	
	private List<CyCreatorInfo> getOrCreateCreatorInfoList(ContentInfo productInfo) {
		if (productInfo == null) {
			return mCreatorInfoCache;
		}
		List<Creators> creators = productInfo.getCreators();
		if (creators == null) {
			return mCreatorInfoCache;
		}
		
		// Reuse depends only on the list size, so a creator list with the same count returns the
		// earlier cache without rebuilding it.
		if (mCreatorInfoCache != null && mCreatorInfoCache.size() == creators.size()) {
			return mCreatorInfoCache;
		}
		
		List<CyCreatorInfo> creatorInfoList = new ArrayList<>();
		for (Creators creatorInfo : creators) {
			creatorInfoList.add(new CyCreatorInfo(creatorInfo.getCreatorId(), creatorInfo.getCreatorName()));
		}
		mCreatorInfoCache = creatorInfoList;
		return mCreatorInfoCache;
	}
}
