/*
 * Flips the hide state that the shared menu state list holds for a given content. It reads the
 * current hide state at the moment of the update, so each call toggles whatever value is stored
 * then. A content with no entry in the list is left unchanged.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.implement.magazine;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.CyContentFunctionValueUpdater;
import com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.CyItemMenuState;
import com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.CyItemMenuStateList;

/**
 * 非表示設定による、コンテンツ機能値の更新を担当します。
 * プラン切り替えが介入しない、デフォルトのアップデータです。
 */
public class CyContentFunctionValueUpdaterOfHide implements CyContentFunctionValueUpdater
	{
	/**
	 * The same list that the hide button state object holds, so toggles made here are what later
	 * lookups of that list see.
	 */
	private final CyItemMenuStateList mItemMenuStateList;	//格納メニュー状態リスト


	public CyContentFunctionValueUpdaterOfHide( final CyItemMenuStateList itemMenuStateList )
		{
		mItemMenuStateList = itemMenuStateList;
		}






	/////////////////////////////////////////////////////////////////////////////////////////
 	//機能値の更新
	/**
  	 * 機能値を更新します。
  	 * @param targetContent 変更対象コンテンツ
  	 */
	@Override
	public void update( final CyContent targetContent )
		{
		//コンテンツに合致するメニュー状態コンテナを取得します。
		final CyItemMenuState itemMenuState = mItemMenuStateList.getItemMenuState( targetContent );
		// With no menu state for this content there is nothing to toggle, so the update does
		// nothing.
		if ( itemMenuState == null ){ return; }	//非常用

		//メニュー状態を反転します。(1:選択中 / 0:未選択)
		itemMenuState.setHideStateWithoutPlanSwitch( ( itemMenuState.getHideState() == 1 ? ( byte )0 : ( byte )1 ) );
		}
	}
