/*
 * Lays out the book screen's header: a logo and, only when the interactor reports no platform
 * account, an account button and a point button placed right of the logo. onRefreshScreen sizes
 * the logo from the header scale and then positions the buttons. requestdAccountInClass starts a
 * fresh account holder. onUpdateFrameOfDAccount waits until that holder is loaded, hands it to
 * both buttons, lays them out again, asks for a redraw and drops the holder. The two buttons are
 * created together and nulled together, so checking _dAccountButton alone is enough to tell
 * whether either exists.
 */
package com.ixvano.dmagazine.cyclone.UI.Header.Book;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.CydAccountHolder;
import com.ixvano.dmagazine.cyclone.UI.Header.CyHeaderView;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyLayoutStatus;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

/**
 * ブック用のヘッダビュー
 *
 */
public class CyBookHeaderView extends CyHeaderView {

	private CydPointButton _dPointButton;
	private CydAccountButton _dAccountButton;
	private CydAccountHolder _dAccountHolder = null;
	
	public CyBookHeaderView(CyNodeContext context, CyApplicationViewController viewController, CyApplicationViewInteractor interactor) {
		super(context, viewController, interactor);

		mNeedsRequestdAccount = false;
		if (!interactor.isPlatFormAccount()) {
			_dAccountButton = new CydAccountButton(mContext, viewController, interactor);
			_dPointButton = new CydPointButton(mContext, viewController, interactor);

			addChild(_dAccountButton);
			addChild(_dPointButton);
		} else {
			_dAccountButton = null;
			_dPointButton = null;
		}
	}
	
	@Override
	public void onRefreshScreen() {
		_logo.resetVertex();
	
		final float scale = mContext.mLayoutStatus.getHeaderAreaScale();

		setNodeX(mContext.mDeviceInfo._left);

		// With scale 2 the logo sits at x 28, y 8, is 44 high and 44 times its width rate wide.
		_logo.setRect(
				(float)Math.floor(14f * scale),
				4f * scale,
				(int)(22f * scale) * _logo.getWidthRate(),
				(int)(22f * scale));

		// Passing true makes the account button rebuild its text on every screen refresh.
		setdAccountPosition(true);
		super.onRefreshScreen();
	}

	private void setdAccountPosition(boolean isNodePositionChanged) {
		if (null == _dAccountButton) {
			return;
		}
		final CyLayoutStatus layoutStatus = mContext.mLayoutStatus;
		//dアカウントボタンのフレームの初期化
		final int width = (int)(_dAccountButton.getScale() * 134f);
		final float scale = layoutStatus.getHeaderAreaScale();
		final float rightMargin = mContext.mDeviceInfo._safeWidth;
		// This is the point button's left edge: the safe width minus an 8*scale gap and the point
		// button's frame width.
		final int rightPoint = (int)(rightMargin - 8 * scale - _dPointButton.getFrameAreaWidth());
		// This is about rightPoint minus an 8*buttonScale gap minus width. Example: safe width
		// 400, header scale 2, point width 100 gives rightPoint 284, width 219,
		// (int)(116+13.1)=129, so left is 400-(129+219)=52.
		int left = (int)(rightMargin - ((int)(rightMargin - rightPoint + _dAccountButton.getScale() * 8f) + width));

		// ロゴと重なる場合はその分だけ右にずらす
		int offset = 0;
		// If the button would start before the logo's right edge plus 3*scale, it moves right and
		// narrows by the same amount. Example: logo x 28 and w 44 give 78, so offset is 26, left
		// becomes 78 and width becomes 193.
		if (left < (int)((int)_logo._x + 3 * scale + _logo._w)) {
			offset = (int)((int)_logo._x + 3 * scale + _logo._w - left);
			left += offset;
		}
		int accountSpriteWidth = width - offset;
		if (accountSpriteWidth < 0) {
			accountSpriteWidth = 0;
		}
		_dAccountButton.setWidth(accountSpriteWidth);
		_dAccountButton.setNodePosition(left, scale);
		_dPointButton.setNodePosition(rightPoint, scale);
		_dAccountButton.setPosition(isNodePositionChanged);
	}
	
	@Override
	protected void requestdAccountInClass() {
		// Any holder still pending is cancelled, so only one request is live at a time.
		if (_dAccountHolder != null) {
			_dAccountHolder.cancel();
			_dAccountHolder = null;
		}
		if (_dAccountButton != null) {
			_dAccountHolder = new CydAccountHolder(mContext, _appViewInteractor);
		}
	}

	@Override
	protected void onUpdateFrameOfDAccount() {
		if (_dAccountHolder != null && _dAccountButton != null) {
			// Until the holder reports loaded, nothing happens and the holder is kept for a later
			// call.
			if (!_dAccountHolder.isLoaded()) {
				return;
			}
			_dPointButton.updatedAccount(_dAccountHolder);
			_dAccountButton.updatedAccount(_dAccountHolder);
			// Passing false means the button rebuilds its text only when its own flags, set by
			// updatedAccount, require it.
			setdAccountPosition(false);

			_appViewController.setNeedsDraw();

			// The holder is used for a single delivery and then discarded.
			_dAccountHolder.cancel();
			_dAccountHolder = null;
		}
	}

	@Override
	public void onFinal() {
		super.onFinal();
		_dAccountButton = null;
		_dPointButton = null;

		if (_dAccountHolder != null) {
			_dAccountHolder.cancel();
			_dAccountHolder = null;
		}
	}
}
