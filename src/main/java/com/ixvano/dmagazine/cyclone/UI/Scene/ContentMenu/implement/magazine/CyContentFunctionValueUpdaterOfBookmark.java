/*
 * Flips a content's bookmark value when the bookmark menu button is used. The new value comes from
 * the selected state given at construction, not from the content itself, and it is written with
 * null as the second argument.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.implement.magazine;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.CyContentFunctionValueUpdater;

/**
 * しおり登録による、コンテンツ機能値の更新を担当します。
 * プラン切り替えが介入しない、デフォルトのアップデータです。
 */
public class CyContentFunctionValueUpdaterOfBookmark implements CyContentFunctionValueUpdater
	{
	/**
	 * Only the value 1 counts as selected, so update writes 0; any other value makes update write
	 * 1.
	 */
	private final byte mSelectedState;	//選択時状態値


	public CyContentFunctionValueUpdaterOfBookmark( final byte selectedState )
		{
		mSelectedState = selectedState;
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
		//スイッチの機能値を反転します。(1:選択中 / 0:未選択)
		targetContent.setBookmarkSelectWithoutPlanSwitch( ( mSelectedState == 1 ? ( byte )0 : ( byte )1 ), null );
		}
	}
