/*
 * Factory for the list layout without a cart; it builds either a simple article thumbnail or a
 * simple magazine thumbnail.
 */
package com.ixvano.dmagazine.cyclone.application.ui.list.implement;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailLineStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListThumbnail;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.Magazine.CyListThumbnailArticleSimple;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.Magazine.CyListThumbnailMagazineSimple;
import com.ixvano.dmagazine.cyclone.application.ui.list.CyListThumbnailFactory;

/**
 * 一覧画面（マガジン）に表示するサムネイルファクトリー.
 */
public class CyListThumbnailFactoryOfListLayoutWithoutCart implements CyListThumbnailFactory {

	/**
	 * Branches only on the line status's article flag: true gives the article type, false the
	 * magazine type. Each call constructs a new object, and reuse is handled by the caller.
	 */
	@Override
	public CyListThumbnail create(int index, CyThumbnailLineStatus lineStatus, CyContent content) {
		if (lineStatus._isArticle) {
			return new CyListThumbnailArticleSimple(index, lineStatus, content);
		} else {
			return new CyListThumbnailMagazineSimple(index, lineStatus, content);
		}
	}

}
