/*
 * A row holding a single thumbnail; every slot index returns that same thumbnail, and the line-up
 * is 1.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.ImageList.parts;

public class CyImageListThumbnailGroup1 extends CyImageListThumbnailGroup {

	private CyImageListThumbnail mThumbnail1;

	public CyImageListThumbnailGroup1(CyImageListThumbnail t1) {
		mThumbnail1 = t1;
	}

	@Override
	public CyImageListThumbnail getThumbnail(int searchIndex) {
		return mThumbnail1;
	}

	@Override
	public int getLineUp() {
		return 1;
	}
}
