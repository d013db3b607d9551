/*
 * A single action run on touch up against the drum column scroll.
 */
package com.ixvano.dmagazine.cyclone.application.ui.drum;

import com.ixvano.dmagazine.cyclone.UI.Scene.Drum.Implements.CyDrumColumnScroll;

public interface CyDrumTouchUpAction
{
	public void execute(CyDrumColumnScroll drumColumnScroll);
}
