/*
 * An overlay node that slides a list header view in from the right over a full-screen cover.
 * slideAnimation sets a rate from 0 to 1 and shifts the node by the safe width times (1 − rate).
 * Drawing happens only while the rate is above 0 and isDrawable agrees. Touches pass through only
 * once the rate reaches 1 and the node is active. The passed-in scene header is kept as the first
 * child, and release rebuilds the child list before the base release runs.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.Library.CyCanvasViewPort;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.UI.Header.CyListHeaderView;
import com.ixvano.dmagazine.cyclone.UI.Scene.SceneHeader.CySceneHeaderView;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

public class CyListModeNode extends CyOverlaySceneNode
{

	//==========================================================================================
	// Private Field
	protected CyApplicationViewController _appViewController;
	private CyListHeaderView _listHeaderView;
	private CySceneHeaderView _sceneHeader;
	/**
	 * At 0 the node is fully off screen to the right; at 1 it is fully in place.
	 */
	private float _animationRate;
	private CyPrimitive _back;

	//==========================================================================================
	// Public Method

	/**
	 * コンストラクタ.
	 */
	public CyListModeNode ( CyNodeContext context, CyApplicationViewController appViewController,
			CyApplicationViewInteractor appViewInteractor, CyTag tag, boolean isAllClear, byte sceneType,
			CySceneHeaderView iconHeader )
	{
		super( context );

		{
			_appViewController = appViewController;

			_animationRate = 0;

			_back = new CyPrimitive();

			_listHeaderView = new CyListHeaderView( mContext, appViewController,
					appViewInteractor, tag, isAllClear, sceneType );

			_sceneHeader = iconHeader;
			addChild( _listHeaderView );
			// Inserted at index 0 so the scene header comes before the list header in child order.
			insertChild( iconHeader, 0 );

			refreshScreen();

			//draw用のカバーアニメを走らせるフラグON
			setIsActive( true );
		}

	}

	//==========================================================================================
	// Override

	/**
	 * 描画関数.
	 *
	 */
	public void draw( CyGraphicSystem system, CyCanvasViewPort viewPort )
	{
		// At rate 0 nothing is drawn, children included.
		if ( _animationRate > 0 && isDrawable()){
			// 背景のブレンディングを設定.
			system.setAlphaBlendType( CyGraphicDefine.CY_ALPHABLEND_ONE );

			// 画面キーボード表示中だったらcoverをかけないように
			if( !_appViewController.isOpenKeyboard() ){
				// The cover is skipped while the on-screen keyboard is open, but the children
				// still draw.
				system.draw(_back);
			}

			// その他NodeOnCanvasの描画
			super.draw(system,viewPort);
		}
	}

	@Override
	protected boolean isDrawable(){

		// 子クラスでのアニメフレームを回さない時はここでfalse.
		// ただし開く閉じる開く等を操作された時は、対応する描画はさせる.
		if ( isActive() ) {
			return true;
		}

		// 一応NodeCanvasであるCySceneCanvasの持っているオーバーレイがtrue.
		if( _appViewController.isOpening() || !_appViewController.isSceneRunning() ){
			CySceneCanvas sceneCanvas = _appViewController.getSceneCanvas();
			if(sceneCanvas != null && sceneCanvas.getStackedCanvas() != null){
				CyOverlaySceneNode listModeNode = sceneCanvas.getListModeNode();
				if(listModeNode != null){
					return (listModeNode.equals(this));
				}
			}
		}
		return false;
	}

	/*
	 * アニメーション中は（率が１未満の時）に不感にする。
	 */
	public void touch( CyTouch touch, CyCanvasViewPort canvasViewPort )
	{
		// Stricter than the base touch: a partly slid-in node ignores touches even when active.
		if( _animationRate >= 1 && isActive() ){
			super.touch( touch, canvasViewPort );
		}
	}

	public void onRefreshScreen()
	{
		CyDeviceInfo dInfo = mContext.mDeviceInfo;
		// For example, a safe width of 400 at rate 0.25 puts the node at x = 300.
		setNodeX( dInfo._safeWidth * ( 1 - _animationRate ) );
		float deviceL = dInfo._left;
		float paddingU = dInfo._top;

		// The cover spans the safe area, offset by the device's left inset plus the node's x, so
		// it slides with the node.
		_back.setRect( deviceL + _nodeX, paddingU, dInfo._safeWidth, dInfo._safeHeight );

		_back.resetVertex();
	}

	public void refreshChild()
	{
		removeAllChildren();
		addChild( _listHeaderView );

		// A released scene header is dropped rather than re-added.
		if ( !_sceneHeader.isRelease() ) {
			insertChild( _sceneHeader, 0 );
		}
	}

	public void slideAnimation( float slideRate )
	{
		_animationRate = slideRate;
		setNodeX( mContext.mDeviceInfo._safeWidth * ( 1 - _animationRate ) );

		// Cover alpha and header fade are set to full on every slide step; only the position
		// follows the rate.
		_back.setAlphaBlendOne( (byte) 0xFF );
		_listHeaderView.fadeAnimation( 1 );

		_back.setX( mContext.mDeviceInfo._left + _nodeX );
	}

	@Override
	public void release()
	{
		// childrenに追加したあと渡すだけ渡して放置されてるCyNodeOnSceneを一括releaseする
		if (_children != null  ) {
			// The rebuild leaves just the list header and an unreleased scene header as children
			// before the base release runs.
			refreshChild();
		}
		super.release();
	}

}
