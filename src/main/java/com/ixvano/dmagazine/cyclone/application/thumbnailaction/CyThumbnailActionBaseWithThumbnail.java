/*
 * Base for thumbnail actions; it keeps the selected thumbnail in mThumbnail so that each
 * subclass's action() can read its content.
 */
package com.ixvano.dmagazine.cyclone.application.thumbnailaction;

import com.ixvano.dmagazine.cyclone.application.ui.CyThumbnail;

/**
 * サムネイルを保持するアクションの基底クラス
 */
public abstract class CyThumbnailActionBaseWithThumbnail implements CyThumbnailAction {
	/**
	 * サムネイル
	 */
	protected final CyThumbnail mThumbnail;

	/**
	 * コンストラクタ
	 *
	 * @param thumbnail サムネイル
	 */
	public CyThumbnailActionBaseWithThumbnail(CyThumbnail thumbnail) {
		mThumbnail = thumbnail;
	}

}
