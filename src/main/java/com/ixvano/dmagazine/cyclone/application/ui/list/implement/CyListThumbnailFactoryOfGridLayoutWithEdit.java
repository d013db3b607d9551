/*
 * Thumbnail factory for the grid edit screen; it chooses between the article and non-article
 * editable thumbnail types based on the line status.
 */
package com.ixvano.dmagazine.cyclone.application.ui.list.implement;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailLineStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListThumbnail;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListThumbnailThmWithEdit;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.Magazine.CyListThumbnailArticleThmWithEdit;
import com.ixvano.dmagazine.cyclone.application.ui.list.CyListThumbnailFactory;

/**
 * グリッドレイアウトの編集画面に表示するサムネイルファクトリー.
 */
public class CyListThumbnailFactoryOfGridLayoutWithEdit implements CyListThumbnailFactory {

	/**
	 * The line status's article flag decides the type, so every thumbnail created for one line
	 * shares the same kind; each call constructs a new instance.
	 */
	@Override
	public CyListThumbnail create(int index, CyThumbnailLineStatus lineStatus, CyContent content) {
		if (lineStatus._isArticle) {
			return new CyListThumbnailArticleThmWithEdit(index, lineStatus, content);
		} else {
			return new CyListThumbnailThmWithEdit(index, lineStatus, content);
		}
	}

}
