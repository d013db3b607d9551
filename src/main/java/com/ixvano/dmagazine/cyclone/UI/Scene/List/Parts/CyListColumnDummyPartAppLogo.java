/*
 * Shows the app's dummy logo texture as a single sprite, centred horizontally in the safe width
 * and vertically in the list's drawing height. onRefreshScreen sizes and places the sprite, and
 * setY only moves it. draw shifts the shared viewport to the requested X just for this sprite.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.List.Parts;

import com.ixvano.dmagazine.cyclone.Library.CyCanvasViewPort;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListStatus;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

/**
 * 起動時などのアプリアイコンダミークラス
 *
 */
public class CyListColumnDummyPartAppLogo implements CyListColumnDummyPart {
	/**
	 * アプリアイコン画像
	 */
	private CySprite mLogo;

	/**
	 * taskContext
	 */
	private CyNodeContext mContext;

	/**
	 * ステータス情報
	 */
	private CyListStatus mListStatus;

	/**
	 * コンストラクタ
	 *
	 * @param		context			taskContext
	 * @param		listStatus		ステータス情報
	 */
	public CyListColumnDummyPartAppLogo(CyNodeContext context, CyListStatus listStatus) {
		mContext = context;
		mListStatus = listStatus;
		// The sprite must exist before onRefreshScreen runs, since that method resizes it in
		// place.
		mLogo = new CySprite(mListStatus.getDummyTexture());
		onRefreshScreen();
	}

	/**
	 * 描画処理
	 *
	 * @param		graphicSystem			グラフィックシステム
	 * @param		viewPort				ビューポート
	 * @param		x						X座標
	 */
	public void draw(CyGraphicSystem graphicSystem, CyCanvasViewPort viewPort, float x) {
		// viewPort._x is restored after drawing because the caller keeps using the same viewport
		// object.
		final float mVpX = viewPort._x;
		graphicSystem.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_SRC);
		viewPort._x = x;
		graphicSystem.setDrawPosition(viewPort);
		graphicSystem.draw(mLogo);
		viewPort._x = mVpX;
	}

	/**
	 * 画面の更新
	 */
	public void onRefreshScreen() {
		final CyDeviceInfo deviceInfo = mContext.mDeviceInfo;
		// Height is a fixed fraction of the device's fix height, scaled by 0.875 for app type 1.
		// Width follows the texture's aspect ratio, so a 200 by 100 texture at height 40 is 80
		// wide.
		float logoHeight = deviceInfo._fixHeight * 0.056338027f;
		if (mListStatus.getAppType() == 1) {
			logoHeight *= 0.875f;
		}
		final float width = deviceInfo._safeWidth;
		CyTexture logoTexture = mListStatus.getDummyTexture();
		float widthForHeight = (float)(logoTexture._width) / (float)(logoTexture._height) * logoHeight;
		mLogo.setRect((width - widthForHeight) * 0.5f, getDummyY(), widthForHeight, logoHeight);
		mLogo.resetVertex();
	}

	/**
	 * Yの値のタグからの貼り替え
	 */
	public void refreshTag() {}

	/**
	 * Yの値を高さから移し替え
	 */
	public void setY() {
		// Only Y is updated, keeping the size and X set by onRefreshScreen; this is for when the
		// drawing height changes.
		mLogo.setY(getDummyY());
	}

	/**
	 * ダミー読み込み時のY座標
	 *
	 * @return		dummyY座標
	 */
	private float getDummyY() {
		// Centres a box of the unscaled logo height within the list's drawing height.
		return (mListStatus._drawHeight - mContext.mDeviceInfo._fixHeight * 0.056338027f) * 0.5f;
	}

	/**
	 * フェードアニメーション処理
	 *
	 * @param		progress		経過率
	 */
	public void fadeAnimation(float progress) {
		// Progress from 0 to 1 maps to alpha from 0 to 255. A progress of 0.5 gives 127, and 1.0
		// gives 255, which wraps to -1 as a signed byte.
		mLogo.setAlpha((byte) (int) (progress * 255.0f));
	}

	/**
	 * 内部的なコンテナかのチェック
	 *
	 * @return		true:ローディングダミーパーツ	false:ローディングダミーパーツではない
	 */
	public boolean isLoadingDummy() {
		return false;
	}

	/**
	 * 終了処理
	 */
	public void onFinal() {}
}
