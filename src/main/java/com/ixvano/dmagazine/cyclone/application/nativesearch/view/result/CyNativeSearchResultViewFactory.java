/*
 * Builds the search result column and its header from the canvas, controller, interactor and
 * metadata holder given at construction. createResultView wraps the contents in a list column node
 * under a fixed tag and registers that node on the canvas before returning it. createResultHeader
 * builds a sub-header and does not touch the canvas. onFinal drops the canvas, so createResultView
 * is only usable before it.
 */
package com.ixvano.dmagazine.cyclone.application.nativesearch.view.result;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataHolder;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.Library.CyPositioningNode;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.CyListColumnNode;
import com.ixvano.dmagazine.cyclone.UI.Scene.SceneHeader.Magazine.Parts.CyListSubHeaderBottomForMagazine;
import com.ixvano.dmagazine.cyclone.application.nativesearch.CyNativeSearchCanvas;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.core.tag.implement.CyImmutableTagEntity;

import java.util.ArrayList;

/**
 * 検索結果リストファクトリ
 *
 */
public class CyNativeSearchResultViewFactory {

	/**
	 * Not final, because onFinal clears it.
	 */
	private CyNativeSearchCanvas mSceneCanvas;
	private final CyApplicationViewController mApplicationViewController;
	private final CyApplicationViewInteractor mApplicationViewInteractor;
	private final CyMetadataHolder mHolder;

	/**
	 * コンストラクタ
	 * @param sceneCanvas SceneCanvas
	 * @param applicationViewController ApplicationViewController
	 * @param applicationViewInteractor ApplicationViewInteractor
	 * @param holder CyMetadataHolder
	 */
	public CyNativeSearchResultViewFactory(final CyNativeSearchCanvas sceneCanvas,
										   final CyApplicationViewController applicationViewController,
										   final CyApplicationViewInteractor applicationViewInteractor,
										   final CyMetadataHolder holder) {
		mSceneCanvas = sceneCanvas;
		mApplicationViewController = applicationViewController;
		mApplicationViewInteractor = applicationViewInteractor;
		mHolder = holder;
	}

	/**
	 * 検索結果ノード生成
	 * @param context CyNodeContext
	 * @param searchData ListColumnNodeへ渡す受信データ
	 * @return ListColumnNode
	 */
	public CyListColumnNode createResultView(final CyNodeContext context, final ArrayList<CyContent> searchData) {
		// Null search data becomes an empty list, so the node always receives a list. A non-null
		// list is passed as is, not copied.
		final ArrayList<CyContent> contentList = (searchData == null) ? (new ArrayList<CyContent>()) : searchData;
		final CyListColumnNode ret = new CyListColumnNode(context, mApplicationViewController, mApplicationViewInteractor, mSceneCanvas, mHolder,
				new CyTag(new CyImmutableTagEntity("aea143e1144c3d7f3e6ab27b2ad986bcbd0a73470c4a903fe8d71fd5c0883c56")), contentList);
		// Each call builds a new node and hands it to the canvas as its column node, so the canvas
		// can reach the column just built.
		mSceneCanvas.setColumnNode(ret);
		return ret;
	}

	/**
	 * 検索結果ヘッダノード生成
	 * @param context CyNodeContext
	 * @return ListSubHeaderBottomForMagazine
	 */
	public CyPositioningNode createResultHeader(final CyNodeContext context) {
		// No list is built and no canvas is used here, so this still works after onFinal.
		return new CyListSubHeaderBottomForMagazine(context, mApplicationViewController, mApplicationViewInteractor, false);
	}

	/**
	 * onFinalize.
	 */
	public void onFinal() {
		// After this point, createResultView has no canvas to register its node on.
		mSceneCanvas = null;

	}
}
