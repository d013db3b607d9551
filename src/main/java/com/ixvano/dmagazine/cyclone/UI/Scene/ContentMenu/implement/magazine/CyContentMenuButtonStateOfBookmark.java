/*
 * Describes the bookmark menu button from two bytes fixed at construction: the selected state and
 * whether the button is enabled. The title, icon texture and icon color each take one of two
 * forms, depending only on whether the selected state equals 1. Pressing the button goes through
 * the updater this object creates, which writes the opposite of the same selected state onto the
 * content. It has no touch blocker, no thumbnail action and no custom colors.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.implement.magazine;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.CyContentFunctionValueUpdater;
import com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.CyContentMenuButtonState;
import com.ixvano.dmagazine.cyclone.application.thumbnailaction.CyThumbnailAction;
import com.ixvano.dmagazine.cyclone.application.ui.touch.CyTouchBlocker;

/**
 * しおり登録アイテムメニューボタンの表示状態の決定を担当します。
 */
public class CyContentMenuButtonStateOfBookmark implements CyContentMenuButtonState
	{
	private final byte mSelectedState;	//選択時状態値
	private final boolean mIsEnable;	//有効か


	public CyContentMenuButtonStateOfBookmark( final byte selectedState, final byte isEnable )
		{
		mSelectedState = selectedState;
		// Any nonzero byte enables the button; only 0 disables it.
		mIsEnable = ( isEnable != 0 );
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
	 * A new updater is built on each call and carries this object's selected state, so the toggle
	 * direction is fixed when this object is made.
	 */
	@Override
	public CyContentFunctionValueUpdater getContentFunctionValueUpdater(){ return new CyContentFunctionValueUpdaterOfBookmark( mSelectedState ); }
	@Override
	public CyTouchBlocker getTouchBlocker(){ return null; }	//ボタンそれぞれに与えられる連打不可オブジェクト(同一ボタン連打禁止用。不要な場合null)
	@Override
	public String getTitle()
		{
		// A selected state of exactly 1 picks the first title; every other value picks the second.
		if ( mSelectedState == 1 ){ return "\u3057\u304a\u308a\u767b\u9332\u4e2d"; }
		return "\u3057\u304a\u308a\u767b\u9332";
		}
	@Override
	public String getIconTextureName()
		{
		if ( mSelectedState == 1 ){ return "cyicon_bookmark_on"; }
		return "cyicon_bookmark";
		}
	/**
	 * Selected state 1 sets the icon to RGB 0, 145, 93; any other state passes the single value 0
	 * to setRGB.
	 */
	@Override
	public void setIconColor( final CySprite targetSprite )
		{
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
	public byte getIdentifier(){ return 16; }
	}
