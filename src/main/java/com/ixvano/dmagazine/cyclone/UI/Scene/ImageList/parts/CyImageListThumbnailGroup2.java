/*
 * A row of two thumbnails side by side. Index 0 returns the first and any other index returns the
 * second, so the base class loops cover both.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.ImageList.parts;

public class CyImageListThumbnailGroup2 extends CyImageListThumbnailGroup {

	private CyImageListThumbnail mThumbnail1;
	private CyImageListThumbnail mThumbnail2;

	public CyImageListThumbnailGroup2(CyImageListThumbnail t1, CyImageListThumbnail t2) {
		mThumbnail1 = t1;
		mThumbnail2 = t2;
	}

	@Override
	public CyImageListThumbnail getThumbnail(int searchIndex) {
		if (searchIndex == 0) {
			return mThumbnail1;
		} else {
			return mThumbnail2;
		}
	}

	@Override
	public int getLineUp() {
		return 2;
	}
}
