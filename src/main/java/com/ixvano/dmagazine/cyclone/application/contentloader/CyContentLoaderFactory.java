/*
 * Chooses a CyContentLoader implementation from a scene index. Every create call builds a new
 * loader that shares the delegate, calculator and repository given to the constructor. The app
 * type matters only for normal loaders, where it helps turn the index into a tab id.
 */
package com.ixvano.dmagazine.cyclone.application.contentloader;

import com.ixvano.dmagazine.cyclone.Interactor.CySceneIndexState;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataCalc;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataDelegate;
import com.ixvano.dmagazine.cyclone.application.contentloader.implement.CyContentLoaderMyBookshelfFavorite;
import com.ixvano.dmagazine.cyclone.application.contentloader.implement.CyContentLoaderNormal;
import com.ixvano.dmagazine.cyclone.application.contentloader.implement.CyContentLoaderSearch;
import com.ixvano.dmagazine.cyclone.core.CyProductRepository;

import java.util.List;
import java.util.Map;

/*
 * ContentLoaderFactory
 *
 * Enum Index(タブ)に応じて、実施に必要なLoader(プロトコルCyContentLoaderに準拠するインスタンス)を返却
 */

public class CyContentLoaderFactory {
	/**
	 * Shared by every loader this factory builds; the factory never replaces these references.
	 */
	private final CyMetadataDelegate mMetadataDelegate;
	private final CyMetadataCalc mMetadataCalc;
	private final CyProductRepository mProductRepository;
	private byte mAppType;

	/**
	 * コンストラクタ
	 */
	public CyContentLoaderFactory(CyMetadataDelegate metadataDeleagte, CyMetadataCalc metadataCalc, CyProductRepository productRepository, byte appType){
		mMetadataDelegate = metadataDeleagte;
		mMetadataCalc = metadataCalc;
		mProductRepository = productRepository;
		mAppType = appType;
	}

	public CyContentLoader create(final int index){
		// インデックス 3, 8 は検索、9, 14 は本棚・お気に入り、それ以外は通常ローダー
		switch (index) {
			case 3:
			case 8:
				return new CyContentLoaderSearch(mMetadataDelegate);
			case 9:
			case 14:
				return new CyContentLoaderMyBookshelfFavorite(mProductRepository, mMetadataDelegate, mMetadataCalc);
			default:
				// Any index other than 3, 8, 9 or 14 lands here. For example, index 0 becomes the
				// tab id that getTabIdFromIndex(0, mAppType) returns, so the same index can map
				// differently per app type.
				return new CyContentLoaderNormal(mProductRepository, mMetadataDelegate, CySceneIndexState.getTabIdFromIndex(index, mAppType));
		}

	}

	public CyContentLoader createForViewParts(final List<Map<String, Object>> tagDictArray){
		// Builds a search loader on the shared metadata delegate.
		return new CyContentLoaderSearch(mMetadataDelegate);
	}
}
