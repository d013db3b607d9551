/*
 * Grid layout type that shows a requested number of thumbnails per line, allows pinch and draws no
 * separators between thumbnails.
 */
package com.ixvano.dmagazine.cyclone.application.ui.list.implement;

import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListThumbnail;
import com.ixvano.dmagazine.cyclone.application.ui.list.CyThumbnailTypeCommonImplement;

/**
 * グリッドレイアウトの一覧表示で使う.
 */
public class CyListThumbnailTypeOfGridLayout extends CyListThumbnailType<CyListThumbnail> {

	/**
	 * hasCart picks the comic grid factory when true and the cart-less grid factory when false.
	 */
	public CyListThumbnailTypeOfGridLayout(
			CyThumbnailTypeCommonImplement<CyListThumbnail> thumbnailTypeCommonImplement, boolean hasCart) {
		super(thumbnailTypeCommonImplement, hasCart ? new CyListThumbnailFactoryOfGridLayoutWithCart()
				: new CyListThumbnailFactoryOfGridLayoutWithoutCart());
	}

	@Override
	public int getTypeNumber() {
		return 2;
	}

	@Override
	public int convertLineup(int lineup) {
		// Passes the requested count through, so a lineup of 3 gives three thumbnails per line
		// instead of the base value of 1.
		return lineup;
	}

	@Override
	public boolean isEnabledPinch() {
		return true;
	}

	@Override
	public boolean isEnabledSeparatorBetweenThumbnail() {
		return false;
	}

}
