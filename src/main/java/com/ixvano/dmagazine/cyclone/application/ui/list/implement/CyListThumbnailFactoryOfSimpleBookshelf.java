/*
 * Thumbnail factory for the bookshelf; each call builds a new simple buyed-list thumbnail.
 */
package com.ixvano.dmagazine.cyclone.application.ui.list.implement;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailLineStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyBuyedListThumbnailSimple;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListThumbnail;
import com.ixvano.dmagazine.cyclone.application.ui.list.CyListThumbnailFactory;

/**
 * 本棚に表示するサムネイルファクトリー.
 */
public class CyListThumbnailFactoryOfSimpleBookshelf implements CyListThumbnailFactory {

	/**
	 * Always the same type; the line status is only passed to the constructor and not inspected.
	 */
	@Override
	public CyListThumbnail create(int index, CyThumbnailLineStatus lineStatus, CyContent content) {
		return new CyBuyedListThumbnailSimple(index, lineStatus, content);
	}

}
