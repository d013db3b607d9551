/*
 * Thumbnail factory for the edit screen; each call builds a new buyed-edit thumbnail from the
 * index, line status and content.
 */
package com.ixvano.dmagazine.cyclone.application.ui.list.implement;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailLineStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyBuyedEditThumbnail;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListThumbnail;
import com.ixvano.dmagazine.cyclone.application.ui.list.CyListThumbnailFactory;

/**
 * 編集画面に表示するサムネイルファクトリー.
 */
public class CyListThumbnailFactoryOfEdit implements CyListThumbnailFactory {

	/**
	 * Always constructs a new instance, whatever the line status says, including its article flag.
	 */
	@Override
	public CyListThumbnail create(int index, CyThumbnailLineStatus lineStatus, CyContent content) {
		return new CyBuyedEditThumbnail(index, lineStatus, content);
	}

}
