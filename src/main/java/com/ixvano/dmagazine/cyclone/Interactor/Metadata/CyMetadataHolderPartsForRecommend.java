/*
 * Keeps request state for the recommend scene: whether that scene should be requested, the page
 * direction, the content that called it, and introduction button and offset sizes set by callers.
 * The constructor decides the request flag once from the app parts, and nothing here changes it
 * afterwards. The float sizes are 0 until set. getIntroductionOffsetSizeRate() returns 40 whatever
 * the setters hold.
 */
package com.ixvano.dmagazine.cyclone.Interactor.Metadata;

import com.ixvano.dmagazine.cyclone.Interactor.CyInteractorPartsForApp;

public class CyMetadataHolderPartsForRecommend
{
	// MARK: - Private Variable
	
	private boolean mNeedsRequestRecommendScene;
	private String mPageDirection;
	/**
	 * Stays null until setCallerContent() is called; CyMetadataHolder.getCustomProductType()
	 * returns 1 while it is null.
	 */
	private CyContent mCallerContent;
	private float mIntroductionButtonSize;
	private float mIntroductionButtonSizeRate;
	private float mIntroductionOffsetSize;
	
	// MARK: - Initialize
	
	public CyMetadataHolderPartsForRecommend(final CyInteractorPartsForApp partsForApp, final boolean isMainRequest)
	{
		// The flag starts as the personalize-finished state. For a main request it is then forced
		// to false unless this is the first recommend scene draw, so finished plus main plus
		// not-first gives false, and finished plus non-main gives true.
		mNeedsRequestRecommendScene	= partsForApp.isFinishPersonalizeSetting();
		if (isMainRequest && (!partsForApp.isFirstRecommendSceneDraw()))
		{
			mNeedsRequestRecommendScene	= false;
		}
		mPageDirection				= null;
		mCallerContent				= null;
	}
	
	// MARK: - Public Function
	
	public boolean needsRequestRecommendScene()
	{
		return mNeedsRequestRecommendScene;
	}
	
	public void setPageDirection(final String pageDirection)
	{
		mPageDirection	= pageDirection;
	}
	
	public String getPageDirection()
	{
		return mPageDirection;
	}
	
	public void setCallerContent(final CyContent content)
	{
		mCallerContent			= content;
	}
	
	public CyContent getCallerContent()
	{
		return mCallerContent;
	}

	public void setIntroductionButtonSizeRate(final float value)
	{
		mIntroductionButtonSizeRate				= value;
	}

	public float getIntroductionButtonSizeRate()
	{
		return mIntroductionButtonSizeRate;
	}
	
	public void setIntroductionButtonSize(final float value)
	{
		mIntroductionButtonSize	= value;
	}
	
	public float getIntroductionButtonSize()
	{
		return mIntroductionButtonSize;
	}
	
	public float getIntroductionOffsetSize()
	{
		return mIntroductionOffsetSize;
	}
	
	public void setIntroductionOffsetSize(final float inIntroductionOffsetSize)
	{
		mIntroductionOffsetSize			= inIntroductionOffsetSize;
	}
	
	public float getIntroductionOffsetSizeRate()
	{
		return 40;
	}
	
}
