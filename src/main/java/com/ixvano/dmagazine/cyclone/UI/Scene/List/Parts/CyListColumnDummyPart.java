package com.ixvano.dmagazine.cyclone.UI.Scene.List.Parts;

import com.ixvano.dmagazine.cyclone.Library.CyCanvasViewPort;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;

/**
 * リスト上のダミー要素の集約（画面サイズの変形や内部処理による読み込み中のダミーなど）
 *
 */
public interface CyListColumnDummyPart {

	/**
	 * 描画処理
	 *
	 * @param		graphicSystem			グラフィックシステム
	 * @param		viewPort				ビューポート
	 * @param		x						X座標
	 */
	void draw(CyGraphicSystem graphicSystem, CyCanvasViewPort viewPort, float x);

	/**
	 * Yの値のタグからの貼り替え
	 */
	void refreshTag();

	/**
	 * 画面の更新
	 */
	void onRefreshScreen();

	/**
	 * Yの値を高さから移し替え
	 */
	void setY();

	/**
	 * フェードアニメーション処理
	 *
	 * @param		progress		経過率
	 */
	void fadeAnimation(float progress);

	/**
	 * 内部的なコンテナかのチェック
	 *
	 * @return		true:ローディングダミーパーツ	false:ローディングダミーパーツではない
	 */
	boolean isLoadingDummy();

	/**
	 * 終了処理
	 */
	void onFinal();
}
