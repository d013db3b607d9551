/*
 * Comic grid factory, chosen when a grid list shows the cart; it always yields the comic thumbnail
 * type.
 */
package com.ixvano.dmagazine.cyclone.application.ui.list.implement;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailLineStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListThumbnail;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListThumbnailThmComic;
import com.ixvano.dmagazine.cyclone.application.ui.list.CyListThumbnailFactory;

/**
 * 一覧画面（コミック）に表示するサムネイルファクトリー.
 */
public class CyListThumbnailFactoryOfGridLayoutWithCart implements CyListThumbnailFactory {

	/**
	 * Always a new instance; the article flag on the line status is not consulted, unlike the
	 * cart-less grid factory.
	 */
	@Override
	public CyListThumbnail create(int index, CyThumbnailLineStatus lineStatus, CyContent content) {
		return new CyListThumbnailThmComic(index, lineStatus, content);
	}

}
