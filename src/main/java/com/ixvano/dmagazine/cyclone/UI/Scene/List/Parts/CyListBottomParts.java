package com.ixvano.dmagazine.cyclone.UI.Scene.List.Parts;

import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;

/**
 * メニュー下のメニューインターフェイス
 *
 */
public interface CyListBottomParts {
	/**
	 * 描画処理
	 *
	 * @param		graphicSystem			グラフィックシステム
	 */
	void onDraw(CyGraphicSystem graphicSystem);

	/**
	 * フレーム更新処理
	 */
	void onUpdateFrame();

	/**
	 * 画面の更新
	 */
	void onRefreshScreen();

	/**
	 * フェードアニメーション処理
	 *
	 * @param		progress		経過率
	 */
	void fadeAnimation(float progress);

	/**
	 * タッチ受付処理
	 *
	 * @param		touch			タッチ情報
	 * @return		true:受付済み	false:受付キャンセル
	 */
	boolean onTouch(CyTouch touch);

	/**
	 * タッチキャンセル
	 */
	void touchesCancelled();

	/**
	 * タッチのキャンセル処理
	 */
	void cancelTouch();

	/**
	 * 終了処理
	 */
	void onFinal();

	/**
	 * Y座標の設定値の取得
	 *
	 * @return		座標Y
	 */
	float getPositionY();

	/**
	 * Y座標の設定
	 *
	 * @param		positionY		座標Y
	 */
	void setPositionY(float positionY);

	/**
	 * 領域の高さを取得
	 *
	 * @return		bottomPartsの高さ
	 */
	float getAreaHeight();
}
