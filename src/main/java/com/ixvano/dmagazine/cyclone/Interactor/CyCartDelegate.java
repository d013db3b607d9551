/*
 * Keeps the cart's product count for a view: update() fetches the list from CartManager when a
 * request is pending and the cart is needed. The asynchronous result is stored under the
 * CY_SYNCHRO_GL lock, marks a change and asks for a redraw. Callers then poll
 * needsChangeWithReset() and getProductCount(), and call release() to drop a pending fetch.
 */
package com.ixvano.dmagazine.cyclone.Interactor;

import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyUpdateState;
import com.ixvano.dmagazine.window.webview.cart.CartManager;

import java.util.ArrayList;
import java.util.List;

import jp.ixrivo.app.core.content.content.Product;

public class CyCartDelegate{

	private boolean _needsCart, _needsRequest, _needsChange;
	private CyCancelCheck _cancelCheck;
	private List<Product> _productList;
	private final CyUpdateState _updateState;

	public CyCartDelegate(
		final boolean needsCart,
		final CyUpdateState updateState
	){
		_needsCart = needsCart;
		// Starts true so the first update() fetches the cart without an earlier request() call.
		_needsRequest = true;
		_needsChange = false;
		_cancelCheck = null;
		_productList = null;
		_updateState = updateState;
	}

	/**
	 * リクエストします.
	 */
	public void request(){
		_needsRequest = true;
	}

	/**
	 * 変化.
	 */
	public void change(){
		_needsChange = true;
	}

	/**
	 * 更新.
	 */
	public void update(){
		// When _needsCart is false nothing is fetched and _needsRequest stays set.
		if(_needsRequest && _needsCart){
			_needsRequest = false;
			/* 前回のキャンセルチェックをキャンセル */
			if(_cancelCheck != null){
				// The callback checks the local copy of its own cancel check, so cancelling the
				// older one makes an earlier fetch return early and only the newest fetch writes
				// _productList.
				_cancelCheck.cancel();
				_cancelCheck = null;
			}
			/* 新規に作成 */
			final CyCancelCheck cancelCheck = _cancelCheck = new CyCancelCheck();
			/* リスト要求 */
			CartManager.getCartData(new CartManager.GetCartProductDataListListener() {
				@Override
				public void onResult(List<Product> productList) {
					synchronized(CyUIConfig.CY_SYNCHRO_GL){
						/* キャンセルなら無視 */
						if(cancelCheck.isCancel()){
							return;
						}
						// A null result is stored as an empty list, so the change is still
						// reported and the count reads 0.
						if(productList == null){
							_productList = new ArrayList<Product>(0);
						}else{
							_productList = productList;
						}
						/* 変化要求. */
						_needsChange = true;
						/* 再描画要求. */
						_updateState.setNeedsDraw();
					}
				}
			});
		}
	}

	/**
	 * 値が変化した場合,trueを返します.
	 * @return 値が変化したか否か.
	 */
	public boolean needsChangeWithReset(){
		// Reads and clears the flag, so each change is reported once.
		if(_needsChange){
			_needsChange = false;
			return true;
		}
		return false;
	}

	/**
	 * 商品数を取得します.
	 */
	public int getProductCount(){
		if(_productList == null){
			return 0;
		}else{
			return _productList.size();
		}
	}

	/**
	 * リリースします.
	 */
	public void release(){
		/* 前回のキャンセルチェックをキャンセル */
		if(_cancelCheck != null){
			_cancelCheck.cancel();
			_cancelCheck = null;
		}
	}
}
