/*
 * Adds the thumbnail's content to the cart through CartManager. When the result arrives, it asks
 * the app parts to request the cart again, unless the top-level cancel check was cancelled in the
 * meantime.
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
 * カートに追加
 */
public class CyThumbnailActionOfAddToCart extends CyThumbnailActionBaseWithThumbnail {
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
	public CyThumbnailActionOfAddToCart(CyThumbnail thumbnail,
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

		// The cancel check is taken before the asynchronous call, so the callback can tell whether
		// the top screen was cancelled after the tap.
		CyCancelCheck topCancelCheck = mApplicationViewController.getTopCancelCheck();
		CartManager.addCartData(content.getId(), content.getSegmentNo(), new CartManager.AddCartDataTopListener() {
			@Override
			public void onResult(boolean result) {
				// The check and the cart request run as one step under CyUIConfig.CY_SYNCHRO_GL,
				// and the cart is requested whatever result is reported.
				synchronized (CyUIConfig.CY_SYNCHRO_GL) {
					if (topCancelCheck.isCancel()) {
						return;
					}

					//カートに追加した→カートを流さないといけない
					mApplicationViewInteractor.getPartsForApp().requestCart();

				}
			}
		});
	}
}
