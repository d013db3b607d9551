/*
 * Opens the thumbnail's content in the viewer through the view delegate, after sending a
 * viewer-select analytics event. A flag fixed at construction chooses between
 * openContentForcePreview and openContent. Both receive the same cover ID, segment number,
 * cover-ID content type, value, viewer list ID and page order from the content.
 */
package com.ixvano.dmagazine.cyclone.application.thumbnailaction;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.Parts.CySceneAnalyticsProtocol;
import com.ixvano.dmagazine.cyclone.application.ui.CyThumbnail;

/**
 * 読む
 */
public class CyThumbnailActionOfRead extends CyThumbnailActionBaseWithThumbnail {
	/**
	 * controller
	 */
	private final CyApplicationViewController mApplicationViewController;
	/**
	 * view
	 */
	private final CySceneCanvas mSceneCanvas;
	/**
	 * タグ
	 */
	private final CyTag mTag;
	/**
	 * 強制的に試し読みで開くかどうか
	 */
	private boolean mIsForcePreview;

	/**
	 * コンストラクタ
	 *
	 * @param thumbnail サムネイル
	 * @param applicationViewController controller
	 * @param sceneCanvas view
	 * @param tag タグ
	 */
	public CyThumbnailActionOfRead(CyThumbnail thumbnail,
								   CyApplicationViewController applicationViewController,
								   CySceneCanvas sceneCanvas,
								   CyTag tag) {
		super(thumbnail);

		mApplicationViewController = applicationViewController;
		mSceneCanvas = sceneCanvas;
		mTag = tag;
		// This constructor leaves forced preview off, so action() uses openContent.
		mIsForcePreview = false;
	}

	/**
	 * コンストラクタ
	 *
	 * @param thumbnail サムネイル
	 * @param applicationViewController controller
	 * @param sceneCanvas view
	 * @param tag タグ
	 * @param isForcePreview 強制的に試し読みで開くかどうか
	 */
	public CyThumbnailActionOfRead(CyThumbnail thumbnail,
								   CyApplicationViewController applicationViewController,
								   CySceneCanvas sceneCanvas,
								   CyTag tag,
								   boolean isForcePreview) {
		super(thumbnail);

		mApplicationViewController = applicationViewController;
		mSceneCanvas = sceneCanvas;
		mTag = tag;
		// Passing true makes action() use openContentForcePreview instead of openContent.
		mIsForcePreview = isForcePreview;
	}

	/**
	 * サムネイルが選択されたときの動作
	 */
	@Override
	public void action() {
		CyContent content = mThumbnail.getContent();
		final String cvId = content.getCoverID();
		// A missing cover ID stops the action before analytics, so no event is sent for content
		// that cannot be opened.
		if (cvId == null) {
			return;
		}

		// サムネから読むときにはviewerSelectを送る
		CySceneAnalyticsProtocol analytics = mSceneCanvas.getSceneAnalytics();
		// The select event carries the viewer-selection list ID, while the viewer receives a
		// separately derived viewer-API list ID.
		String listId = analytics.getListIDForViewerSelect(mTag, content);
		analytics.sendSelect(mTag, listId);

		// GoToViewer
		listId = analytics.getListIDForViewerAPI(mTag, content);

		if (mIsForcePreview) {
			mApplicationViewController.getViewDelegate().openContentForcePreview(
					cvId,
					content.getSegmentNo(),
					content.getContentTypeWhenCoverID(),
					content.getValue(),
					listId,
					content.getPageOrderLunchForViewer()
			);
		} else {
			mApplicationViewController.getViewDelegate().openContent(
					cvId,
					content.getSegmentNo(),
					content.getContentTypeWhenCoverID(),
					content.getValue(),
					listId,
					content.getPageOrderLunchForViewer());
		}

	}
}
