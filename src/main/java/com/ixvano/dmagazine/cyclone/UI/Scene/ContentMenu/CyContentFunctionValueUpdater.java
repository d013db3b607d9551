package com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;

/**
 * コンテンツメニューの価格/無料等の状態を変更するインターフェース.
 * コンテンツの時、生成時およびhasPurchaseの変更等の状態が変わる都度、更新する
 * 
 *
 */
public interface CyContentFunctionValueUpdater {

	/**
	 * アップデート.
	 */
	public void update( CyContent content );

}
