package com.ixvano.dmagazine.cyclone.UI.Scene.List.Parts;

import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;

/**
 * メニュー下の展開パーツインターフェイス
 *
 */
public interface CyListExtendFooterParts {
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
	 * @param		startY			伸ばす領域のY開始座標
	 * @return		true:受付済み	false:受付キャンセル
	 */
	boolean onTouch(CyTouch touch, float startY);

	/**
	 * 外部からの呼び出しイベントの終了通知
	 *
	 * @param		eventID			イベントID
	 * @param		userData		ユーザーデータ
	 * @return		領域の長さが変更された
	 */
	boolean onEvent(int eventID, Object userData);

	/**
	 * 領域変更チェック
	 *
	 * @return		lengthの変更flg
	 */
	boolean isChangeEnableWithReset();

	/**
	 * 領域の長さを返す
	 *
	 * @return		領域の長さ
	 */
	float getAreaHeightFromIsEnable();

	/**
	 * 開始Y座標の取得
	 *
	 * @return		開始Y座標
	 */
	float getStartY();

	/**
	 * タッチキャンセル
	 */
	void touchesCancelled();

	/**
	 * 終了処理
	 */
	void onFinal();

	/**
	 * タッチのキャンセル処理
	 */
	void cancelTouch();
}
