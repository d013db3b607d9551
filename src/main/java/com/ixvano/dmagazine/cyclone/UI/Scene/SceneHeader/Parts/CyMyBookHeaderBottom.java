/*
 * Base header-bottom node: both height adjustments return zero and the fade does nothing, so a
 * subclass overrides them to add an area below the header.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.SceneHeader.Parts;

import com.ixvano.dmagazine.cyclone.application.ui.CyBaseNode;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

public class CyMyBookHeaderBottom extends CyBaseNode {
	/**
	 * コンストラクタ
	 * @param context
	 */
	public CyMyBookHeaderBottom(CyNodeContext context){
		super(context);
	}
	
	/**
	 * 有効領域のY位置調整
	 * @return
	 */
	public float getMinusBackHeight(){
		return 0f;
	}
	
	/**
	 * 無効領域の追加サイズ
	 * @return
	 */
	public float getAddBackHeight(){
		return 0f;
	}
	
	/**
	 * フェード
	 * @param fadeRate
	 */
	public void fadeAnimation(float fadeRate){
	}

}
