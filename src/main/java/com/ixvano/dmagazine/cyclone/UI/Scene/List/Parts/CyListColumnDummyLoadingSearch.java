package com.ixvano.dmagazine.cyclone.UI.Scene.List.Parts;

import com.ixvano.dmagazine.cyclone.Library.CyCanvasViewPort;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;

/**
 * リスト上のダミー要素の集約（サーチ通信中ダミーパーツ）
 *
 */
public class CyListColumnDummyLoadingSearch implements CyListColumnDummyPart {

	/**
	 * 画面の更新
	 */
	public void onRefreshScreen() {}

	/**
	 * Yの値を高さから移し替え
	 */
	public void setY() {}

	/**
	 * Yの値のタグからの貼り替え
	 */
	public void refreshTag() {}

	/**
	 * 描画処理
	 *
	 * @param		graphicSystem			グラフィックシステム
	 * @param		viewPort				ビューポート
	 * @param		x						X座標
	 */
	public void draw(CyGraphicSystem graphicSystem, CyCanvasViewPort viewPort, float x) {}

	/**
	 * 内部的なコンテナかのチェック
	 *
	 * @return		true:ローディングダミーパーツ	false:ローディングダミーパーツではない
	 */
	public boolean isLoadingDummy() {
		// Of these dummy parts, only this one reports itself as a loading dummy. It draws nothing
		// and holds no texture, so its other methods do nothing.
		return true;
	}

	/**
	 * フェードアニメーション処理
	 *
	 * @param		progress		経過率
	 */
	public void fadeAnimation(float progress) {}

	/**
	 * 終了処理
	 */
	public void onFinal() {}
}
