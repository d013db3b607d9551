/*
 * Base for one row of image list thumbnails. Subclasses supply the slot count and the thumbnail in
 * each slot. The methods here derive the row height, the first and last content indices, and
 * whether any thumbnail needs its area height refreshed. On its own the base reports an empty row.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.ImageList.parts;

import com.ixvano.dmagazine.cyclone.application.ui.CyThumbnail;

public class CyImageListThumbnailGroup {

	public int getLineUp() {
		return 0;
	}

	public CyImageListThumbnail getThumbnail(int searchIndex) {
		return null;
	}

	public float calcHeightWithOffset(float drawHeight, CyImageListStatus scnStat) {
		// The result equals max(mMinHeight, tallest panel + drawHeight); for example, a minimum of
		// 50, an offset of 10 and panels of 30 and 45 give 55.
		float height = scnStat.mMinHeight - drawHeight;

		int lineUp = getLineUp();
		for (int i = 0; i < lineUp; i++) {

			CyImageListThumbnail thumb = getThumbnail(i);
			if (thumb == null) {
				continue;
			}

			float height2 = thumb.getHeight();
			if (height < height2) {
				height = height2;
			}
		}

		return height + drawHeight;
	}

	public int getStartIndex() {
		CyThumbnail thumb = getThumbnail(0);
		if (thumb == null) {
			// Returns -1 when the slot is empty; with the base defaults both index methods return
			// -1.
			return -1;
		}
		return thumb.getIndex();
	}

	public int getEndIndex() {
		CyThumbnail thumb = getThumbnail(getLineUp() - 1);
		if (thumb == null) {
			return -1;
		}
		return thumb.getIndex();
	}
	
	public boolean needsRefreshAreaHeight(){
		
		int count = getLineUp();
		for(int i = 0; i < count; i++){
			
			CyImageListThumbnail thumb = getThumbnail(i);
			if(thumb != null){
				
				if(thumb.needsRefreshAreaHeight()){
					
					return true;
				}
			}
		}
		
		return false;
	}
}
