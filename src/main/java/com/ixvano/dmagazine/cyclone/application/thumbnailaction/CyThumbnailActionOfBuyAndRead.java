/*
 * Sends a viewer-select analytics event for the thumbnail's content. It then opens the content
 * through the view delegate's openContentImmediatelyTake with its cover ID, segment number and a
 * list ID.
 */
package com.ixvano.dmagazine.cyclone.application.thumbnailaction;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.Parts.CySceneAnalyticsProtocol;
import com.ixvano.dmagazine.cyclone.application.ui.CyThumbnail;

/**
 * 購入して読む
 */
public class CyThumbnailActionOfBuyAndRead extends CyThumbnailActionBaseWithThumbnail {
	/**
	 * controller
	 */
	private final CyApplicationViewController mApplicationViewController;
	/**
	 * Canvas
	 */
	private final CySceneCanvas mSceneCanvas;
	/**
	 * Tag
	 */
	private final CyTag mTag;

	/**
	 * コンストラクタ
	 *
	 * @param thumbnail サムネイル
	 * @param applicationViewController controller
	 * @param sceneCanvas view
	 * @param tag タグ
	 */
	public CyThumbnailActionOfBuyAndRead(CyThumbnail thumbnail,
										 CyApplicationViewController applicationViewController,
										 CySceneCanvas sceneCanvas,
										 CyTag tag) {
		super(thumbnail);

		mApplicationViewController = applicationViewController;
		mSceneCanvas = sceneCanvas;
		mTag = tag;
	}

	/**
	 * サムネイルが選択されたときの動作
	 */
	@Override
	public void action() {
		CyContent content = mThumbnail.getContent();
		final String cvId = content.getCoverID();
		// Without a cover ID nothing happens, not even the analytics event.
		if (cvId == null) {
			return;
		}

		// 購入して読むときにはviewerSelectを送る
		CySceneAnalyticsProtocol analytics = mSceneCanvas.getSceneAnalytics();
		// Scene analytics supplies two list IDs: one goes with the select event, and a second one,
		// derived separately, is passed to the viewer.
		String listId = analytics.getListIDForViewerSelect(mTag, content);
		analytics.sendSelect(mTag, listId);

		// GoToViewer
		listId = analytics.getListIDForViewerAPI(mTag, content);

		// The listId passed here is the viewer-API one, not the one sent with the select event.
		mApplicationViewController.getViewDelegate().openContentImmediatelyTake(cvId, content.getSegmentNo(), listId);

	}
}
