/*
 * Describes the hide menu button from a selected state byte, an enable byte and a repeated-tap
 * interval, all fixed at construction. The title and icon color each take one of two forms,
 * depending on whether the selected state equals 1, while the icon texture stays the same. The
 * menu state list is passed on to each updater this object creates, so a press toggles the hide
 * state stored in that shared list. Unlike the bookmark button, it returns a repeated-tap blocker,
 * and the same blocker instance is returned for this object's whole life.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.implement.magazine;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.CyContentFunctionValueUpdater;
import com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.CyContentMenuButtonState;
import com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.CyItemMenuStateList;
import com.ixvano.dmagazine.cyclone.application.thumbnailaction.CyThumbnailAction;
import com.ixvano.dmagazine.cyclone.application.ui.touch.CyTouchBlocker;
import com.ixvano.dmagazine.cyclone.application.ui.touch.implement.CyRepeatedHitsBlocker;

/**
 * 非表示設定アイテムメニューボタンの表示状態の決定を担当します。
 */
public class CyContentMenuButtonStateOfHide implements CyContentMenuButtonState
	{
	/**
	 * Not used here except to hand to each new updater, which looks up and flips entries in it.
	 */
	private final CyItemMenuStateList mItemMenuStateList;		//メニュー選択状態カウンタリスト
	private final byte mSelectedState;							//選択時状態値
	private final boolean mIsEnable;							//有効か
	private final CyRepeatedHitsBlocker mTouchBlocker;		//連打不可オブジェクト(同一ボタン連打禁止用)


	public CyContentMenuButtonStateOfHide( final CyItemMenuStateList itemMenuStateList, final byte selectedState, final byte isEnable, final long repeatedHitsIntervalSeconds )
		{
		mItemMenuStateList = itemMenuStateList;
		mSelectedState = selectedState;
		// Any nonzero byte enables the button; only 0 disables it.
		mIsEnable = ( isEnable != 0 );
		// Built once with the given interval in seconds, so repeated taps on this button are
		// judged against a single shared blocker.
		mTouchBlocker = new CyRepeatedHitsBlocker( repeatedHitsIntervalSeconds );	//ボタンそれぞれに与えられる連打不可オブジェクト(同一ボタン連打禁止用)
		}






	/////////////////////////////////////////////////////////////////////////////////////////
 	//操作メニューボタン状態情報の返却
	/**
  	 * 操作メニューボタン状態での選択時状態値を返します。
  	 * @return 選択時状態値です。
  	 */
	@Override
	public byte getSelectedState(){ return mSelectedState; }
	/**
	 * Each call returns a new updater, but every one of them points at the same state list.
	 */
	@Override
	public CyContentFunctionValueUpdater getContentFunctionValueUpdater(){ return new CyContentFunctionValueUpdaterOfHide( mItemMenuStateList ); }
	@Override
	public CyTouchBlocker getTouchBlocker(){ return mTouchBlocker; }	//ボタンそれぞれに与えられる連打不可オブジェクト(同一ボタン連打禁止用)
	@Override
	public String getTitle()
		{
		// A selected state of exactly 1 picks the first title; every other value picks the second.
		if ( mSelectedState == 1 ){ return "\u975e\u8868\u793a\u8a2d\u5b9a\u4e2d"; }
		return "\u975e\u8868\u793a\u8a2d\u5b9a";
		}
	/**
	 * The icon texture does not change with the selected state; only its color does.
	 */
	@Override
	public String getIconTextureName(){ return "cyicon_hide"; }
	@Override
	public void setIconColor( final CySprite targetSprite )
		{
		// Selected state 1 sets the icon to RGB 0, 145, 93; any other state passes the single
		// value 0 to setRGB.
		if ( mSelectedState == 1 )
			{ targetSprite.setRGB( ( byte )0, ( byte )145, ( byte )93 ); }
		else
			{ targetSprite.setRGB( ( byte )0 ); }
		}
	@Override
	public CyThumbnailAction getThumbnailAction(){ return null; }
	@Override
	public boolean isEnable(){ return mIsEnable; }	//有効か
	@Override
	public boolean setCustomColor( final float parentHeight, final CyPrimitive iconAreaBackground, final CySprite titleSprite ){ return false; }	//特殊変更色設定
	@Override
	public byte getIdentifier(){ return 8; }
	}
