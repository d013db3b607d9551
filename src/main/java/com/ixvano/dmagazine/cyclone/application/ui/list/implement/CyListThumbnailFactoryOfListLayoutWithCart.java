/*
 * Comic list-layout factory for screens that show the cart; it always yields the simple comic
 * thumbnail.
 */
package com.ixvano.dmagazine.cyclone.application.ui.list.implement;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailLineStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListThumbnail;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListThumbnailSimpleComic;
import com.ixvano.dmagazine.cyclone.application.ui.list.CyListThumbnailFactory;

/**
 * 一覧画面（コミック）に表示するサムネイルファクトリー.
 */
public class CyListThumbnailFactoryOfListLayoutWithCart implements CyListThumbnailFactory {

	/**
	 * Always a new instance; the line status's article flag is ignored here, unlike the list
	 * factory without a cart.
	 */
	@Override
	public CyListThumbnail create(int index, CyThumbnailLineStatus lineStatus, CyContent content) {
		return new CyListThumbnailSimpleComic(index, lineStatus, content);
	}

}
