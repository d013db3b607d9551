/*
 * Starts an immediate purchase through CartManager.buyNow with the content's ID and segment
 * number. When the listener fires, it requests the cart state again, unless the top-level cancel
 * check was cancelled in the meantime.
 */
package com.ixvano.dmagazine.cyclone.application.thumbnailaction;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.application.ui.CyThumbnail;
import com.ixvano.dmagazine.window.webview.cart.CartManager;

/**
 * すぐに買う
 */
public class CyThumbnailActionOfBuyImmediately extends CyThumbnailActionBaseWithThumbnail {
	/**
	 * interactor
	 */
	private final CyApplicationViewInteractor mApplicationViewInteractor;
	/**
	 * controller
	 */
	private final CyApplicationViewController mApplicationViewController;

	/**
	 * コンストラクタ
	 *
	 * @param thumbnail サムネイル
	 * @param applicationViewInteractor interactor
	 * @param applicationViewController controller
	 */
	public CyThumbnailActionOfBuyImmediately(CyThumbnail thumbnail,
										CyApplicationViewInteractor applicationViewInteractor,
										CyApplicationViewController applicationViewController) {
		super(thumbnail);

		mApplicationViewInteractor = applicationViewInteractor;
		mApplicationViewController = applicationViewController;
	}

	/**
	 * サムネイルが選択されたときの動作
	 */
	@Override
	public void action() {
		CyContent content = mThumbnail.getContent();

		// Captured before the asynchronous call, so the callback can detect a top screen that was
		// cancelled after the tap.
		CyCancelCheck topCancelCheck = mApplicationViewController.getTopCancelCheck();

		CartManager.buyNow(content.getId(), content.getSegmentNo(), new CartManager.BuyNowListener() {
			@Override
			public void onResult() {
				// The cancel check and the cart request run as one step under
				// CyUIConfig.CY_SYNCHRO_GL.
				synchronized (CyUIConfig.CY_SYNCHRO_GL) {
					if (topCancelCheck.isCancel()) {
						return;
					}

					// カートの状態を再取得する
					mApplicationViewInteractor.getPartsForApp().requestCart();

				}
			}
		});
	}
}
