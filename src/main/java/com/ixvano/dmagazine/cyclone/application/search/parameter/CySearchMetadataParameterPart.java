/*
 * Per-book-type flags and scroll state, read and written directly by CySearchMetadataParameter
 * through package-private fields.
 */
package com.ixvano.dmagazine.cyclone.application.search.parameter;

class CySearchMetadataParameterPart {

	 boolean mNeedsRequest;
	 boolean mShouldSet;
	
	 boolean mNeedsResetY;
	 int mTopContentIndex;
	 float mTopPositionRate;
	 int mHitCountForSave;
	
	
	CySearchMetadataParameterPart() {
		resetAllRequest();
	}

	/**
	 * Sets all three flags to true and the index to -1.
	 */
	void resetAllRequest() 
	{
		mNeedsRequest = true;
		mShouldSet = true;
		mNeedsResetY = true;
		mTopContentIndex = -1;
		mTopPositionRate = 1.0f;
		mHitCountForSave = 0;
	}

	void setWhenSceneStart()
	{
	}
	
}
