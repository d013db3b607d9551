/*
 * Header button that opens the search screen; its visibility and look follow the "search" plan
 * switch from BehaviorManager. ON and OFF both show the button, each with its own selected and
 * unselected textures, while NONE hides it and ignores touches. setDrawState polls the switch, and
 * setTexture picks one of four textures from state and selection.
 */
package com.ixvano.dmagazine.cyclone.Layer;

import com.ixvano.dmagazine.cyclone.CDOTextureManager;
import com.ixvano.dmagazine.cyclone.CDVAppMain;
import com.ixvano.dmagazine.cyclone.Library.CDSAppDelegate;
import com.ixvano.dmagazine.cyclone.Library.CDSSprite;
import com.ixvano.dmagazine.cyclone.Library.CDSTexture;
import com.ixvano.dmagazine.cyclone.Library.CDSTouch;
import com.ixvano.dmagazine.top.TopViewRelation;

import javax.microedition.khronos.opengles.GL10;

import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.behavior.PlanSwitch;

/**
 * 検索ボタンレイヤー
 *
 */
public class CDLSearchButton extends CDLButton
{
	/**
	 * Starts at ON, which matches the unselected ON texture set in the constructor.
	 */
	PlanSwitch _drawState   = PlanSwitch.ON;	// 表示状態
	private CDSTexture _texture3;			// 表示テクスチャー3
	private CDSTexture _texture4;			// 表示テクスチャー4
	/**
	 * コンストラクタ
	 * @param del
	 */
	public CDLSearchButton(CDSAppDelegate del, int zOrder, GL10 gl)
	{
		super(del, zOrder);
		CDVAppMain mainDel  = (CDVAppMain)_delegate;
		CDOTextureManager texMnr = mainDel._textureManager;
		float scale         =  mainDel._layoutHelper.getHeaderScale();
		// Headers scaled 2.5 or more use the _r image set and a larger UV size.
		if(scale >= 2.5f)
		{
			_texture1 = texMnr.createImage(gl, "btn_16_1_r");
			_texture2 = texMnr.createImage(gl, "btn_16_2_r");
			_texture3 = texMnr.createImage(gl, "btn_16_3_r");
			_texture4 = texMnr.createImage(gl, "btn_16_4_r");
		}
		else
		{
			_texture1 = texMnr.createImage(gl, "btn_16_1");
			_texture2 = texMnr.createImage(gl, "btn_16_2");
			_texture3 = texMnr.createImage(gl, "btn_16_3");
			_texture4 = texMnr.createImage(gl, "btn_16_4");
		}
		_sprite = new CDSSprite(_texture1);
		_sprite.setSize(_texture1._srcWidth, _texture1._srcHeight);
		if(scale >= 2.5f)
		{
			_sprite.setUV2(96, 126);
		}
		else
		{
			_sprite.setUV2(64, 84);
		}
	}

	/**
	 * 表示状態設定
	 */
	boolean setDrawState()
	{
		// Returns true only when the button changes between hidden and shown: ON to NONE or NONE
		// to OFF gives true, ON to OFF gives false. null and any value other than ON or OFF count
		// as NONE.
		boolean before      = false;
		PlanSwitch planSwitch     = BehaviorManager.getPlanSwitchWithKey("search");	// 検索ボタンのプランスイッチ状態取得
		if(planSwitch == null)
		{
			planSwitch = PlanSwitch.NONE;
		}
		else if(planSwitch != PlanSwitch.ON && planSwitch != PlanSwitch.OFF)
		{			// プランスイッチの状態が不正な値の場合は表示しない
			planSwitch = PlanSwitch.NONE;
		}

		if(_drawState != planSwitch)		// 現在表示タイプと違うならセットしなおす
		{
			if(planSwitch == PlanSwitch.NONE)
			{
				// Touch tracking is cleared when the button disappears.
				resetTouch();		// タッチ処理リセット
				before = true;
			}
			else
			{
				if(_drawState == PlanSwitch.NONE)
				{
					before = true;
				}
			}
			_drawState = planSwitch;
			setTexture();
		}
		return before;
	}
	
	@Override
	public void setSelect(boolean select)
	{
		if(_isSelect != select)
		{
			_isSelect = select;
			setTexture();
		}
	}
	
	/**
	 * テクスチャーセット
	 */
	private void setTexture()
	{
		// OFF uses textures 3 and 4 and ON uses 1 and 2; selection picks the second of each pair.
		if(_drawState == PlanSwitch.OFF)
		{
			if(_isSelect == true)
			{
				_sprite.resetTexture(_texture4);
			}
			else
			{
				_sprite.resetTexture(_texture3);
			}
		}
		else
		{
			if(_isSelect == true)
			{
				_sprite.resetTexture(_texture2);
			}
			else
			{
				_sprite.resetTexture(_texture1);
			}
		}
	}
	
	/**
	 * タッチ
	 */
	@Override
	public void onTouch(CDSTouch it)
	{
		// Acts only when shown and unselected, and only on a release inside the button. Staying
		// selected then ignores further taps until setSelect(false).
		if(_drawState != PlanSwitch.NONE && _isSelect == false)
		{
			CDVAppMain mainDel = (CDVAppMain)_delegate;
			if(mainDel._runCheck.buttonTouchCheck() == true)
			{
				if(checkSelectUp(it) == true)
				{
					setSelect(true);
					mainDel._runCheck.setCyclone(false);
					TopViewRelation.openSearchView(mainDel._activity);
				}
			}
		}
	}
	
	@Override
	public void draw(GL10 gl)
	{
		if(_drawState != PlanSwitch.NONE)
		{
			super.draw(gl);
		}
	}
}
