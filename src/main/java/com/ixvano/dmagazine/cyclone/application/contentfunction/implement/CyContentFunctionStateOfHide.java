/*
 * Keeps the hide feature's state. Unlike the other states, it exposes its plan switch, read under
 * the key "hide", through the item menu methods rather than the content ones.
 * getValueToItemMenuState returns the switch, and setValueToItemMenuState writes to
 * CyItemMenuState. The content methods return null or do nothing. The cancellation token is still
 * replaced and cancelled in the same way, even though no hide setter takes it.
 */
package com.ixvano.dmagazine.cyclone.application.contentfunction.implement;

import com.ixvano.dmagazine.cyclone.Interactor.CyUseStateDelegate;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.CyItemMenuState;
import com.ixvano.dmagazine.cyclone.application.contentfunction.CyContentFunctionState;

public class CyContentFunctionStateOfHide implements CyContentFunctionState {
	// MARK: - CyContentFunctionState メンバ
	@Override
	public CyCancelCheck getCancellationToken() {
		return mCancellation;
	}
	@Override
	public void recreateCancellationToken() {
		setCancellation(new CyCancelCheck());
	}
	@Override
	public void updateBy(CyUseStateDelegate delegate) {
		mPlanSwitch = delegate.getPlanSwitch("hide");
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
		setCancellation(null);
	}

	@Override
	public Byte getValueToItemMenuState() {
		// Returns 48 until updateBy has stored the delegate's "hide" value.
		return mPlanSwitch;
	}

	@Override
	public void setValueToItemMenuState(CyItemMenuState state, byte value) {
		state.setHideStateWithoutPlanSwitch(value);
	}
	// MARK: -
	private void setCancellation(CyCancelCheck new1) {
		// 今までの cancellation をバックアップし、置き換える。
		CyCancelCheck old = mCancellation;
		mCancellation = new1;

		// バックアップをキャンセルする。
		if( (null != old) ) {
			old.cancel();
		}
	}
	// MARK: - メンバ
	// プランスイッチ。
	private byte mPlanSwitch = 48;
	// キャンセルチェッカー。
	private CyCancelCheck mCancellation = new CyCancelCheck();
}
