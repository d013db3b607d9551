/*
 * Contract for the place where a drum touch went down: it can reject the touch, allow or forbid a
 * drag, build an optional touch-up action, and release whatever it holds.
 */
package com.ixvano.dmagazine.cyclone.application.ui.drum;

import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.UI.Scene.Drum.CyDrumRowCanvas;

public interface CyDrumTouchDownPlace
{
	public boolean isInvalid(CyTouch touch, CyDrumTouchStatus status, CyDrumRowCanvas rowCanvas);
	public boolean isAbleToStartDrag();
	public CyDrumTouchUpAction createTouchUpAction(CyDrumTouchStatus status);
	public void cleanup();
}
