/*
 * Base for overlay nodes that run frame updates and take touches only while their active flag is
 * set. The flag starts false, so nothing updates or responds to touch until setIsActive(true) is
 * called. Subclasses supply refreshChild and slideAnimation. They may override isDrawable, which
 * returns true here, to hide themselves.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene;

import com.ixvano.dmagazine.cyclone.Library.CyCanvasViewPort;
import com.ixvano.dmagazine.cyclone.Library.CyPositioningNode;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

public abstract class CyOverlaySceneNode extends CyPositioningNode
{

	//==========================================================================================
	// Private Field
	private boolean mIsActive;

	//==========================================================================================
	// Public Method

	/**
	 * コンストラクタ.
	 */
	public CyOverlaySceneNode( CyNodeContext context )
	{
		super( context );
	}

	//==========================================================================================
	// Override

	public void updateFrame()
	{
		if( isActive() ) super.updateFrame();
	}

	/*
	 *	 アクティブの時（表示・動きとともに）にタッチを受け付ける。
	 */
	public void touch( CyTouch touch, CyCanvasViewPort canvasViewPort )
	{
		if( isActive() ){
			super.touch( touch, canvasViewPort );
		}
	}

	//==========================================================================================
	// Public Func && Method

	public void setIsActive( boolean active ) {
		mIsActive = active;
	}

	public boolean isActive()
	{
		return mIsActive;
	}

	/**
	 * 描画するかどうか.
	 * @return デフォルトでは常にtrue
	 */
	protected boolean isDrawable(){
		// Subclasses narrow this; CyListModeNode, for one, draws only when active or in specific
		// scene conditions.
		return true;
	}

	//==========================================================================================
	// Abstract Method

	public abstract void refreshChild();
	public abstract void slideAnimation( float slideRate );
}
