/*
 * Thumbnail factory for the list layout on my bookshelf; it builds the simple editable thumbnail
 * for either articles or magazines.
 */
package com.ixvano.dmagazine.cyclone.application.ui.list.implement;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailLineStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListThumbnail;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.Magazine.CyListThumbnailArticleSimpleWithEdit;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.Magazine.CyListThumbnailMagazineSimpleWithEdit;
import com.ixvano.dmagazine.cyclone.application.ui.list.CyListThumbnailFactory;

/**
 * マイ本棚に表示するサムネイルファクトリー.
 */
public class CyListThumbnailFactoryOfListLayoutOnMyBookshelf implements CyListThumbnailFactory {

	/**
	 * The line status's article flag picks the article variant; otherwise the magazine variant is
	 * built. The index and content are passed through unchanged.
	 */
	@Override
	public CyListThumbnail create(int index, CyThumbnailLineStatus lineStatus, CyContent content) {
		if (lineStatus._isArticle) {
			return new CyListThumbnailArticleSimpleWithEdit(index, lineStatus, content);
		} else {
			return new CyListThumbnailMagazineSimpleWithEdit(index, lineStatus, content);
		}
	}

}
