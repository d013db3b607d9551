/*
 * Opens the favorite-setting dialog from FavoriteManager for the thumbnail's content, passing its
 * ID, segment number and content type.
 */
package com.ixvano.dmagazine.cyclone.application.thumbnailaction;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.application.ui.CyThumbnail;

import java.util.List;
import java.util.Map;

import jp.ixrivo.app.common.favorite.FavoriteManager;
import jp.ixrivo.app.core.content.content.ProcessResult;

/**
 * お気に入りの表示と設定をする
 */
public class CyThumbnailActionOfFavoriteNotification extends CyThumbnailActionBaseWithThumbnail {

	/**
	 * コンストラクタ
	 *
	 * @param thumbnail サムネイル
	 */
	public CyThumbnailActionOfFavoriteNotification(CyThumbnail thumbnail) {
		super(thumbnail);
	}

	/**
	 * サムネイルが選択されたときの動作
	 */
	@Override
	public void action() {
		CyContent content = mThumbnail.getContent();
		String id = content.getId();
		// A null ID or a null content type ends the action before any dialog is shown.
		if (id == null) {
			return;
		}

		String contentType = content.getContentType();
		if (contentType == null) {
			return;
		}

		// The dialog is the only effect of the action; nothing here depends on what the callback
		// receives.
		FavoriteManager.showDialogForChangeSetting(id, content.getSegmentNo(), contentType,
				new FavoriteManager.FavoriteCallback() {
					@Override
					public void onFavoriteFinished(ProcessResult result,
							List<Map<String, String>> errorList) {
						// 結果は使用しない
					}
				});
	}

}
