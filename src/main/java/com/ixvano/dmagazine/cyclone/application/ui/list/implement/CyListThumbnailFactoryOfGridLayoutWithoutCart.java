/*
 * Factory for grid lists without a cart, used when the grid layout type is created with hasCart
 * false; it picks article or regular thumbnails.
 */
package com.ixvano.dmagazine.cyclone.application.ui.list.implement;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailLineStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListThumbnail;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListThumbnailThm;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.Magazine.CyListThumbnailArticleThm;
import com.ixvano.dmagazine.cyclone.application.ui.list.CyListThumbnailFactory;

/**
 * グリッドレイアウトの一覧画面（カートなし）に表示するサムネイルファクトリー.
 */
public class CyListThumbnailFactoryOfGridLayoutWithoutCart implements CyListThumbnailFactory {

	/**
	 * Branches on the line status's article flag: true gives the article thumbnail, false the
	 * regular one, and each call builds a new instance.
	 */
	@Override
	public CyListThumbnail create(int index, CyThumbnailLineStatus lineStatus, CyContent content) {
		if (lineStatus._isArticle) {
			return new CyListThumbnailArticleThm(index, lineStatus, content);
		} else {
			return new CyListThumbnailThm(index, lineStatus, content);
		}
	}

}
