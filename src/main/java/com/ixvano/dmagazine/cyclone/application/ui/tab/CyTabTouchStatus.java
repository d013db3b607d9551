package com.ixvano.dmagazine.cyclone.application.ui.tab;

import com.ixvano.dmagazine.cyclone.Library.CyTouch;

//!	@brief	タブの画面に対するタッチ情報を保持するクラス。
public interface CyTabTouchStatus
{
	//!	@brief	有効なタッチ操作か？
	boolean canTouchDownStart(int touch_event_type);

	//!	@brief	タッチ関連で確保したリソースを破棄する。
	void cleanup();

	//!	@brief	ドラッグが開始された場合のTouchStatus生成処理。
	//!	@return	自身もしくはドラッグを扱うTouchStatusを返す。
	//!	@param	[in]	touch				イベント情報。
	//!	@param	[in]	drag_start_distance	ドラッグの起動に必要な移動量。
	CyTabTouchStatus createStatusIfDragStart(
			CyTouch touch, float drag_start_distance);

	//!	@brief	タッチイベントの開始時に遷移する状態を返す。
	CyTabTouchStatus createStatusWhenStartOnTouch(int touch_event_type);

	//!	@brief	タッチがキャンセルされているか？
	boolean isTouchCancelled();

	//!	@brief	ドラッグが発生しているか？
	//!	@note	他の操作を行うために保持している操作の停止を行うか、などの判定で使用される。
	boolean isRunningDrag();

	//!	@brief	タッチイベントが発生しているか？
	//!	@note	他の操作を行うために保持している操作の停止を行うか、などの判定で使用される。
	boolean isRunningTouch();

	//!	@brief	タッチの開始位置Xを返す。
	float getTouchStartX();
}
