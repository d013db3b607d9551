/*
 * Opens the introduction for the thumbnail's content through the view delegate, using its cover
 * ID, segment number, cover-ID content type and value. It first sends a visit-select event when
 * the scene allows visit analytics.
 */
package com.ixvano.dmagazine.cyclone.application.thumbnailaction;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.application.ui.CyThumbnail;

/**
 * 作品紹介を開く
 */
public class CyThumbnailActionOfOpenMagazineIntroduction extends CyThumbnailActionBaseWithThumbnail {
	/**
	 * controller
	 */
	private final CyApplicationViewController mApplicationViewController;
	/**
	 * view
	 */
	private CySceneCanvas mSceneCanvas;
	/**
	 * タグ
	 */
	private CyTag mTag;

	/**
	 * コンストラクタ
	 *
	 * @param thumbnail サムネイル
	 * @param applicationViewController controller
	 * @param sceneCanvas view
	 * @param tag タグ
	 */
	public CyThumbnailActionOfOpenMagazineIntroduction(CyThumbnail thumbnail,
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
		// Without a cover ID, neither the analytics event is sent nor the introduction opened.
		if (cvId == null) {
			return;
		}

		// 訪問計測が可能な場合にvisitSelectを送る
		if (mSceneCanvas.canVisitAnalytics()) {
			mSceneCanvas.getSceneAnalytics().sendVisitSelect(mTag, content);
		}

		// Unlike the read actions, no list ID is passed here.
		mApplicationViewController.getViewDelegate().openMagazineIntroduction(
				cvId,
				content.getSegmentNo(),
				content.getContentTypeWhenCoverID(),
				content.getValue());
	}

}
