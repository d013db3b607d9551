/*
 * Touch-up action for the see-more button. On release it selects the row canvas label, then
 * cancels the canvas touch. It acts at most once, because it drops its canvas reference
 * afterwards. The column scroll argument is not used.
 */
package com.ixvano.dmagazine.cyclone.application.ui.drum.implement;

import com.ixvano.dmagazine.cyclone.UI.Scene.Drum.CyDrumRowCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.Drum.Implements.CyDrumColumnScroll;
import com.ixvano.dmagazine.cyclone.application.ui.drum.CyDrumTouchUpAction;

public class CyDrumTouchUpActionOfSeeMore implements CyDrumTouchUpAction
{
	/*
	---------------------------------------------
	定数クラス
	---------------------------------------------
	*/
	/*
	---------------------------------------------
	内部クラス・インタフェース
	---------------------------------------------
	*/
	/*
	---------------------------------------------
	静的メソッド/静的メンバ変数
	---------------------------------------------
	*/
	/*
	---------------------------------------------
	メンバ変数
	---------------------------------------------
	*/
	private CyDrumRowCanvas	mTargetDrumRowCanvas;
	
	/*
	---------------------------------------------
	アクセッサ
	---------------------------------------------
	*/
	/*
	---------------------------------------------
	インスタンス初期化コンストラクタ
	---------------------------------------------
	*/
	public CyDrumTouchUpActionOfSeeMore(CyDrumRowCanvas drumRowCanvas)
	{
		// The canvas may be null; execute then does nothing.
		mTargetDrumRowCanvas = drumRowCanvas;
	}
	/*
	---------------------------------------------
	実装メソッド
	---------------------------------------------
	*/
	@Override
	public void execute(CyDrumColumnScroll drumColumnScroll)
	{
		// The target is null when the action was built without one or has already run, so a
		// repeated execute changes nothing.
		if (mTargetDrumRowCanvas == null)
		{
			return;
		}
		// 列のラベルを選択
		mTargetDrumRowCanvas.selectLabelTextWhenEnd();
		// タッチのキャンセル
		mTargetDrumRowCanvas.cancelTouch();
		// Dropping the reference makes a second execute a no-op and stops the action keeping the
		// canvas reachable.
		mTargetDrumRowCanvas = null;
	}
	/*
	---------------------------------------------
	メンバメソッド
	---------------------------------------------
	*/
}
