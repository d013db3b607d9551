/*
 * Adds its own one-shot display and scroll flags on top of CySceneAnalyticsOnceFreeSend. The
 * tag-only sendDisplay and sendScroll pass to the superclass only while the matching flag is open.
 * reset and resetScene only reopen these two flags and do not call the superclass.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.Parts.Implements;

import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;

import java.util.ArrayList;

public class CySceneAnalyticsOnce extends
CySceneAnalyticsOnceFreeSend {
	public CySceneAnalyticsOnce(CyApplicationViewInteractor interactor, int sceneIndex, ArrayList<String> urlKeys, ArrayList<String> urlValues) {
		super(interactor, sceneIndex, urlKeys, urlValues);
	}
	@Override
	public void reset() {
		_canSendScroll = true;
		_canSendDisplay = true;
	}
	@Override
	public void resetScene(int sceneIndex, int sceneCount) {
		_canSendScroll = true;
		_canSendDisplay = true;
	}
	/**
	 * These flags are separate from the superclass's gates, and the overridden reset methods
	 * change only these flags.
	 */
	private boolean _canSendScroll = true;
	private boolean _canSendDisplay = true;
	@Override
	public void sendDisplay(CyTag tag) {
		if (_canSendDisplay) {
			super.sendDisplay(tag);
			_canSendDisplay = false;
		}
	}
	@Override
	public void sendScroll(CyTag tag) {
		if (_canSendScroll) {
			super.sendScroll(tag);
			_canSendScroll = false;
		}
	}
	@Override
	public boolean canSendDisplay() {
		return _canSendDisplay;
	}
	@Override
	public boolean canSendScroll(int index) {
		// The index is ignored, so a new row does not reopen scrolling.
		return _canSendScroll;
	}
	@Override
	public boolean canSendScroll() {
		return _canSendScroll;
	}
}
