/*
 * Implements every method as a no-op. Getters return null, including getCancellationToken, so this
 * state holds no token, no plan switch and no menu value, and setters and lifecycle calls change
 * nothing.
 */
package com.ixvano.dmagazine.cyclone.application.contentfunction.implement;

import com.ixvano.dmagazine.cyclone.Interactor.CyUseStateDelegate;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.CyItemMenuState;
import com.ixvano.dmagazine.cyclone.application.contentfunction.CyContentFunctionState;

public class CyContentFunctionStateOfNone implements CyContentFunctionState {
	// MARK: - CyContentFunctionState メンバ
	@Override
	public CyCancelCheck getCancellationToken() {
		// Returns null instead of a token, since this state never creates one.
		return null;
	}
	@Override
	public void recreateCancellationToken() {
	}
	@Override
	public void updateBy(final CyUseStateDelegate delegate) {
	}
	@Override
	public Byte getValueToContent() {
		return null;
	}
	@Override
	public void setValueToContent(
			CyContent content, byte value, CyCancelCheck cancellation) {
	}
	@Override
	public void cleanup() {
	}

	@Override
	public Byte getValueToItemMenuState() {
		return null;
	}

	@Override
	public void setValueToItemMenuState(CyItemMenuState state, byte value) {

	}
}
