/*
 * Holds the per-screen layout numbers for an image list scene and owns the list thumbnail type
 * used to lay the thumbnails out. onRefreshScreen is the entry point. It recomputes the drawable
 * height, replaces the thumbnail type and builds the name and date text status. It then derives
 * positions, common status and textures, in that order. CyImageListThumbnail and the thumbnail
 * groups read the public fields to size panels, place the menu icon and compute row heights.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.ImageList.parts;

import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyLayoutStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneStatus;
import com.ixvano.dmagazine.cyclone.application.scene.CySceneIndexValue;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.application.ui.list.CyThumbnailTypeCommonImplement;
import com.ixvano.dmagazine.cyclone.application.ui.list.implement.CyListThumbnailType;
import com.ixvano.dmagazine.cyclone.application.ui.list.implement.CyListThumbnailTypeOfImageList;

public class CyImageListStatus extends CySceneStatus {
	
	/**
	 * Width available to one row of thumbnails; each thumbnail takes mDrawAreaWidth divided by its
	 * line-up count, minus _thmXOffset.
	 */
	public float mDrawAreaWidth = 0;
	
	public float _thmXOffset = 0;
	public float _thmYOffset = 0;
	
	public float _drawHeight = 0;
	
	public float _startY = 0;
	
	public float mMinHeight = 0;
	
	private CyListThumbnailType<CyImageListThumbnail> mListThumbnailType = null;
	
	public CyImageListStatus(CyNodeContext context, CyApplicationViewInteractor sceneInteractor, CySceneIndexValue indexValue) {
		super(context, sceneInteractor, indexValue);
	}
	
	@Override
	public int getThumbnailTypeNumber() {
		// Requires onRefreshScreen to have run first, because mListThumbnailType stays null until
		// then.
		return mListThumbnailType.getTypeNumber();
	}
	
	public CyListThumbnailType<CyImageListThumbnail> getListThumbnailType() {
		return mListThumbnailType;
	}
	
	public void onRefreshScreen(CySceneCanvas canvas) {
		
		CyDeviceInfo devInfo = mContext.mDeviceInfo;
		CyLayoutStatus layoutStatus = mContext.mLayoutStatus;
		
		// This must be set before refreshPositionStatus runs, since that method subtracts _startY
		// from the current value rather than recomputing it.
		_drawHeight = devInfo._safeHeight - canvas.getHeaderHeight() - layoutStatus.getFooterHeight();
		
		CyThumbnailTypeCommonImplement<CyImageListThumbnail> impl
			= new CyThumbnailTypeCommonImplement<CyImageListThumbnail>(mContext.mReleaseBookingQueue, this);
		
		// The previous type receives onFinal before the reference is replaced.
		if (mListThumbnailType != null) {
			mListThumbnailType.onFinal();
		}
		mListThumbnailType = new CyListThumbnailTypeOfImageList(impl);
		
		float baseWidth = 1.0f;
		float baseHeight = 1.0f;
		
		// Both text status builders are given a base size of 1.0.
		createNameStatus(baseHeight);
		
		createDateStatus(baseWidth);

		refreshPositionStatus();
		refreshCommonStatus();
		refreshTexture();
	}
	
	public void refreshPositionStatus() {
		
		CyDeviceInfo devInfo = mContext.mDeviceInfo;
		
		_textMaxWidth = (int)devInfo._landscapeWidth;
		
		_thmXOffset = mContext.mLayoutStatus.getLayoutScale() * 8;
		_thmYOffset = mContext.mLayoutStatus.getLayoutScale() * 6;
		
		mDrawAreaWidth = devInfo._safeWidth;
		// In landscape the width is capped at the portrait width. For example, layout scale 2,
		// safe width 1920 and portrait width 1080 give offsets 16 and 12, a draw width of 1080 -
		// 16 = 1064, a menu size of 95.76 and a minimum height of about 105.3.
		if (devInfo._landscape && mDrawAreaWidth > devInfo._portraitWidth) {
			mDrawAreaWidth = devInfo._portraitWidth;
		}
		mDrawAreaWidth -= _thmXOffset;
		
		_startY = _thmYOffset;
		_drawHeight -= _startY;
		
		_contentMenuSize = mDrawAreaWidth * 0.09f;
		mMinHeight = _contentMenuSize * 1.1f;
	}
	
	public void refreshTexture() {
		refreshCommonTexture();
	}
	
	
	public float getAllFixX() {
		
		return 0;
	}
}
