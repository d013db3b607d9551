/*
 * Touch-up action that forwards execute to a callback given at construction. The nested callback
 * interface has the same shape as the action. This lets the move-panel places supply their
 * touch-up behaviour as a lambda or method reference.
 */
package com.ixvano.dmagazine.cyclone.application.ui.drum.implement;

import com.ixvano.dmagazine.cyclone.UI.Scene.Drum.Implements.CyDrumColumnScroll;
import com.ixvano.dmagazine.cyclone.application.ui.drum.CyDrumTouchUpAction;

public class CyDrumTouchUpActionDelegate implements CyDrumTouchUpAction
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
	public interface CyDrumTouchUpActionMethod
	{
		/**
		 * Receives the same column scroll the action's execute was given.
		 */
		public void execute(CyDrumColumnScroll drumColumnScroll);
	}
	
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
	private final CyDrumTouchUpActionMethod	mMethod;
	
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
	public CyDrumTouchUpActionDelegate(CyDrumTouchUpActionMethod method)
	{
		// The callback may be null; execute checks it.
		mMethod = method;
	}
	/*
	---------------------------------------------
	実装メソッド
	---------------------------------------------
	*/
	@Override
	public void execute(CyDrumColumnScroll drumColumnScroll)
	{
		// A null callback turns execute into a no-op instead of failing.
		if (mMethod == null)
		{
			return;
		}
		mMethod.execute(drumColumnScroll);
	}
	/*
	---------------------------------------------
	メンバメソッド
	---------------------------------------------
	*/
}
