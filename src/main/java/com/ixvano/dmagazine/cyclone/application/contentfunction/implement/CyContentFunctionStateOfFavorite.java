/*
 * Keeps the favorite feature's state: a plan switch byte and a cancellation token. updateBy reads
 * the switch from the delegate under the key "favorite", and getValueToContent returns it.
 * setValueToContent passes a value and a token to the content's favorite setter. setCancellation
 * swaps the token and cancels the old one, so recreating or cleaning up stops the prior token.
 * Item menu methods do nothing.
 */
package com.ixvano.dmagazine.cyclone.application.contentfunction.implement;

import com.ixvano.dmagazine.cyclone.Interactor.CyUseStateDelegate;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.CyItemMenuState;
import com.ixvano.dmagazine.cyclone.application.contentfunction.CyContentFunctionState;

public class CyContentFunctionStateOfFavorite implements CyContentFunctionState {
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
		// Overwrites the initial 48; getValueToContent returns 48 until this has been called.
		mPlanSwitch = delegate.getPlanSwitch("favorite");
	}
	@Override
	public Byte getValueToContent() {
		return mPlanSwitch;
	}
	@Override
	public void setValueToContent(
			CyContent content, byte value, CyCancelCheck cancellation) {
		content.setFavoriteSelectWithoutPlanSwitch(value, cancellation);
	}
	@Override
	public void cleanup() {
		setCancellation(null);
	}

	@Override
	public Byte getValueToItemMenuState() {
		return null;
	}

	@Override
	public void setValueToItemMenuState(CyItemMenuState state, byte value) {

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
