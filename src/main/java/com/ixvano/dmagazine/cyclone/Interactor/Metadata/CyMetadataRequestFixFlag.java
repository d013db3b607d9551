/*
 * Records that a magazine-home or owned-bookshelf load has finished. Each needs...WithReset() call
 * returns true only once per loadFinish(), then clears its flag. A scene matching both checks sets
 * only the home flag.
 */
package com.ixvano.dmagazine.cyclone.Interactor.Metadata;

import com.ixvano.dmagazine.cyclone.application.scene.CySceneIndexValue;

public class CyMetadataRequestFixFlag
{
	private boolean _needsClearHome	= false;
	private boolean _needsClearBuyed= false;
	
	public void loadFinish(final CySceneIndexValue sceneIndex)
	{
		if (sceneIndex.isMagazineHome())
		{
			_needsClearHome	= true;
		}
		else if (sceneIndex.isMyBookshelfOwned())
		{
			_needsClearBuyed	= true;
		}
	}
	
	public boolean needsClearBuyedWithReset()
	{
		if (_needsClearBuyed)
		{
			_needsClearBuyed	= false;
			return true;
		}
		return false;
	}
	
	public boolean needsClearHomeWithReset()
	{
		if (_needsClearHome)
		{
			_needsClearHome	= false;
			return true;
		}
		return false;
	}
}
