/*
 * Drives the scene shown in this layer tree as a state machine over _requestType (RUN, SORT,
 * CROSSFADE, RESET). Each scene switch starts a tag request through the response manager and
 * creates a new drum or list view, while the previous view is kept as _releaseView. run polls
 * every frame for the tag response and fills the new view from it. It then either shows the view
 * at once (RESET) or crossfades from a captured snapshot of the old view (CROSSFADE) before
 * releasing the old one. Other public calls mostly set flags or request types, which run applies
 * on its next call.
 */
package com.ixvano.dmagazine.cyclone.Layer;

import android.content.Intent;
import android.graphics.Bitmap;

import com.ixvano.dmagazine.cyclone.CDOAppConfig;
import com.ixvano.dmagazine.cyclone.CDOResponseManager;
import com.ixvano.dmagazine.cyclone.CDOStateManager;
import com.ixvano.dmagazine.cyclone.CDVAppMain;
import com.ixvano.dmagazine.cyclone.Library.CDSAppDelegate;
import com.ixvano.dmagazine.cyclone.Library.CDSDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CDSDirector;
import com.ixvano.dmagazine.cyclone.Library.CDSLayer;
import com.ixvano.dmagazine.cyclone.Library.CDSTexture;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import jp.ixrivo.app.core.content.metadata.TagEntry;

/**
 * 画面マネージャー
 *
 */
public class CDLSceneManager extends CDSLayer
{
	private CDLViewDelegate _view       = null;		// 表示用
	/**
	 * Previous view kept on screen during a switch: either the old drum or list view, or a
	 * CDLCaptureView holding a snapshot of it. releaseView clears it.
	 */
	private CDLViewDelegate _releaseView= null;		// 破棄待ち用
	private long _loadTime              = System.nanoTime();
	/**
	 * The values are ordered so comparisons work: above RUN means a switch is in progress, and
	 * CROSSFADE or higher means a new view must be built. It starts at RESET, so the first frames
	 * wait for the initial tag response.
	 */
	private byte _requestType           = SM_SCENE_RESET;	// _requestTypeリクエストタイプ
	private boolean _nowSimple;						// 表示状態
	/**
	 * Written by changeDisplayMode and copied into _nowSimple only at the start of run.
	 */
	private boolean _nextSimple;					// 次の表示状態
	/**
	 * True from the moment createView(gl, type) starts a request until run consumes the tag
	 * response.
	 */
	private boolean _tagRequest;					// TAGリクエスト
	/**
	 * Set by resetView so that a pending tag request rebuilds the view even when the scene index
	 * is unchanged.
	 */
	private boolean _resetStart;
	private static final byte SM_SCENE_RUN       = 0;	// 通常状態
	private static final byte SM_SCENE_SORT      = 1;	// 並替処理
	private static final byte SM_SCENE_CROSSFADE = 2;	// クロスフェード処理
	private static final byte SM_SCENE_RESET     = 3;	// リセット
	
	public CDLSceneManager(GL10 gl, CDSAppDelegate del)
	{
		// Builds the first view and starts its tag request for the current scene index; the
		// progress dialog runs until run receives the tags.
		super(del);
		CDVAppMain mainDel   = (CDVAppMain)_delegate;
		_nowSimple           = false;
		_nextSimple          = false;
		createView(gl, mainDel._stateManager.getIndex());
		mainDel._progressDialog.start();
		_resetStart = false;
	}
	
	/**
	 * The first block handles a pending tag request and consumes its response. skip stops the
	 * second block from acting on the same frame, except when a crossfade view was just filled.
	 * The second block advances a crossfade or starts a new request.
	 */
	@Override
	public void run(GL10 gl)
	{
		boolean newBSimple = _nextSimple;
		boolean changeScene= false;
		CDVAppMain mainDel = (CDVAppMain)_delegate;
		if(_nowSimple != newBSimple)
		{
			_nowSimple = newBSimple;
			// createView always gives scene 4 a list view, so a display-mode change does not
			// rebuild it.
			if(mainDel._stateManager.getIndex() != 4)
			{
				changeScene();
				changeScene = true;	// ビュー変わった
			}
		}
		
		// A view that asks for a reset forces a full rebuild with no crossfade.
		if(_view.checkReset() == true)
		{
			mainDel._runCheck.setDraw();
			_requestType = SM_SCENE_RESET;
		}

		boolean crossTime = false;
		if(_requestType == SM_SCENE_CROSSFADE)
		{
			long nowTime = System.nanoTime();
			// crossTime marks that CDL_CROSSFADE_TIME nanoseconds have passed since the last
			// request started, so the fade may begin even if the new background is not loaded yet.
			if(nowTime - _loadTime >= CDOAppConfig.CDL_CROSSFADE_TIME)
			{
				crossTime = true;
			}
		}

		boolean skip = false;
		if(_tagRequest == true)
		{
			skip = true;
			int index = mainDel._stateManager.getIndex();
			// request来たらclearする
			if(index != _view.getSceneNum() || changeScene == true || _resetStart == true)
			{
				createView(gl, index);
				_resetStart = false;
			}
			// On a reset the new view is shown at full color at once, and any old view is dropped
			// instead of faded.
			if(_requestType == SM_SCENE_RESET)
			{
				_view.addViewColor(1.0f);
				_view.setDrawFlag(true);
				if(_releaseView != null)
				{
					releaseView(gl);
					mainDel._runCheck.setDraw();
				}
				else
				{
					mainDel._runCheck.setUpdate();
				}
			}
			else
			{
				mainDel._runCheck.setUpdate();
			}
			// TAG レスポンス処理
			CDOResponseManager response = mainDel._responseManager;
			ArrayList<TagEntry> newTag = response.getSceneTag();
			// null means the response has not arrived yet; the request stays pending and this
			// block runs again on the next frame.
			if(newTag != null)
			{
				if(_requestType == SM_SCENE_RESET)
				{
					mainDel._analytics.setUpdate(true);
					// On success the dialog stops and the view starts running. On failure
					// createView has already restarted the request, so the type stays RESET.
					if(createView(gl, newTag, index, true) == true)
					{
						mainDel._progressDialog.stop();
						_requestType = SM_SCENE_RUN;
						_view.setRunFlag(true);
						_view.addViewColor(1.0f);
					}
				}
				else
				{
					mainDel._analytics.setUpdate(false);
					// Before the new view is filled, the old view is replaced by a bitmap snapshot
					// so it can keep fading out; this relies on _releaseView being set.
					createCaptureView(gl);
					if(createView(gl, newTag, index, false) == false)
					{
						_requestType = SM_SCENE_RESET;
					}
					else
					{
						skip = false;
					}
				}
				response.endRequest();
				_tagRequest = false;
			}
			// After the timeout with no new response, the new view is stepped up and the old one
			// down by 0.05.
			if(_requestType == SM_SCENE_CROSSFADE && crossTime == true && newTag == null)
			{	// Release View Draw From
				mainDel._runCheck.setDraw();
				_view.setDrawFlag(true);
				_view.addViewColor(0.05f);
				if(_releaseView != null)
				{
					createCaptureView(gl);
					_releaseView.addViewColor(-0.05f);
				}
			}
		}
		if(_requestType > SM_SCENE_RUN && skip == false)
		{
			// An old view outside RESET means a crossfade is in progress; otherwise the else
			// branch starts a new request.
			if(_tagRequest == true || (_releaseView != null && _requestType != SM_SCENE_RESET) )
			{
				mainDel._runCheck.setUpdate();
				if(_requestType == SM_SCENE_CROSSFADE)
				{
					int type    = mainDel._stateManager.getIndex();
					if(type != _view.getSceneNum() || changeScene == true)
					{
						createView(gl, type);
					}
					else
					{
						// The fade steps only once the background has loaded, the timeout has
						// passed, or the old view has reached 0. Until then the new view is hidden
						// and the old one is held visible.
						if(_view.loadBackGround(gl) == true || crossTime == true || _releaseView.getViewColor() == 0.0f)
						{
							mainDel._runCheck.setDraw();
							if(_releaseView != null)
							{
								_releaseView.addViewColor(-0.05f);
							}
							// Only when addCrossFade reports completion is the old view released
							// and the state returned to RUN.
							if(_view.addCrossFade(gl, 0.05f) == true)
							{
								mainDel._progressDialog.stop();
								if(_releaseView != null)
								{
									releaseView(gl);
								}
								_requestType = SM_SCENE_RUN;
							}
						}
						else
						{
							_view.addViewColor(-1.0f);
							if(_releaseView != null && _releaseView.getViewColor() > 0.0f)
							{
								_releaseView.addViewColor(1.0f);
							}
						}								
					}
				}
			}
			else
			{
				// No request is pending. SORT only redraws, while RESET and CROSSFADE restart the
				// dialog and build a new view for the current index.
				mainDel._runCheck.setDraw();
				if(_requestType != SM_SCENE_SORT)
				{
					mainDel._progressDialog.restart();
				}
				if(_requestType >= SM_SCENE_CROSSFADE)
				{
					createView(gl, mainDel._stateManager.getIndex() );
					_view.addViewColor(1.0f);
					mainDel._responseManager.removeAllReceiver();
					// release
					if(_releaseView != null)
					{
						// For a crossfade the old view stays fully shown and the new one hidden
						// until fading begins; for a reset the old view is hidden at once.
						if(_requestType == SM_SCENE_CROSSFADE)
						{
							_releaseView.addViewColor(1.0f);
							_releaseView.setDrawFlag(true);
							_view.setDrawFlag(false);
						}
						else
						{
							_releaseView.setDrawFlag(false);
						}
					}
				}
			}

			if(_requestType == SM_SCENE_SORT)
			{	// 並び替え開始
				_view.reloadStart();
			}
			_resetStart = false;
			// SORT is one-shot and returns to RUN; CROSSFADE and RESET stay until the tag response
			// completes them.
			if(_requestType < SM_SCENE_CROSSFADE) _requestType = SM_SCENE_RUN;
		}
	}

	/**
	 * リフレッシュ処理
	 * @param gl
	 */
	@Override
	public void refresh(GL10 gl)
	{
		// During a crossfade within the same scene, this hides an old view that is partly faded or
		// already a snapshot. It also brings the new view to full if its color is non-zero.
		switch(_requestType)
		{
		case SM_SCENE_CROSSFADE:
			if(_releaseView != null)
			{
				CDVAppMain mainDel = (CDVAppMain)_delegate;
				int type    = mainDel._stateManager.getIndex();
				if(type == _view.getSceneNum() )
				{
					if(_releaseView.getViewColor() != 1.0f || _releaseView.checkCaptureView() == true)
					{
						_releaseView.addViewColor(-1.0f);		// Release Draw Hidde
					}
					if(_view.getViewColor() != 0.0f)
					{
						_view.addViewColor(1.0f);				// Draw Show
					}
				}
			}
			break;
		}
	}

	/**
	 * 画面切り替え
	 * タグリクエスト処理
	 * @param gl
	 * @param type 画面種別
	 */
	private void createView(GL10 gl, int type)
	{
		// Starts a tag request for scene index type and swaps in an empty view for it. If an old
		// view is already waiting, the current view is released outright, so only one old view is
		// kept. Simple mode or scene 4 gives a CDLListView; other scenes give a CDLDrumView.
		CDVAppMain mainDel = (CDVAppMain)_delegate;
		// Refresh Button
		CDLRefreshButton refreshButton = (CDLRefreshButton)_delegate.find("refreshButton");
		if(refreshButton != null)
		{
			refreshButton.setRefresh(false);
		}
		// Request Clear
		mainDel._requestBook.removeAll();
		CDOStateManager state = mainDel._stateManager;
		mainDel._responseManager.startTagRequest(type, _nowSimple, 
				state.getID(), true, state._serviceMode); 
		 _tagRequest =true;
		_loadTime = System.nanoTime();
		// View Save
		if(_view  != null){ _view.savePosition();}
		// Release Create View
		removeAllChild();
		if(_releaseView != null)
		{
			if(_view != null){ _view.releaseLayer(gl);}
		}
		else
		{
			_releaseView = _view;
			if(_releaseView != null)
			{
				_releaseView.viewRelease(gl);
			}
		}
		// View Create
		_view = null;
		if(_nowSimple == true || type == 4)
		{
			_view = new CDLListView(_delegate, 2000, type);
		}
		else
		{
			_view = new CDLDrumView(_delegate, 2000, type);
		}
		_view.setRunFlag(false);
		mainDel._analytics.setUpdate(false);
		// Child追加
		addChild(_view, null);
		if(_releaseView != null)
		{
			addChild(_releaseView, null);
		}
	}
	
	/**
	 * Fills the current view from the tags. On failure the view is released, a fresh request is
	 * started for index and the receivers are cleared; false tells run to use RESET.
	 */
	private boolean createView(GL10 gl, ArrayList<TagEntry> newTag, int index, boolean bReset)
	{
		CDVAppMain mainDel = (CDVAppMain)_delegate;
		// Request Clear
		mainDel._requestBook.removeAll();
		if(_view.create(gl, newTag, mainDel._stateManager.getID(), bReset) == false)
		{	// 作成失敗時はリクエストからやり直す
			mainDel._runCheck.setDraw();
			if(_view != null)
			{
				_view.releaseLayer(gl);
				_view = null;
			}
			createView(gl, index);
			mainDel._responseManager.removeAllReceiver();
			return false;
		}
		return true;
	}
	
	private void createCaptureView(GL10 gl)
	{
		// Clears the framebuffer to white and draws this layer's list. It then reads the pixels
		// back as RGBA into width*height*4 bytes (1080x1920 gives 8,294,400) and turns them into a
		// texture. Finally it replaces the old view with a capture view of the same scene number
		// and color.
		CDSDirector director      = CDSDirector.getInstance();
		CDSDeviceInfo deviceInfo  = director._deviceInfo;

		// capture
		int viewType              = _releaseView.getSceneNum();
		float alpha               = _releaseView.getViewColor();
		int width                 = (int) deviceInfo._screenWidth;
		int height                = (int) deviceInfo._screenHeight;
		ByteBuffer buff           = ByteBuffer.allocateDirect(width * height * 4);
		buff.position(0);
		gl.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);	// 背景色を設定
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);	// Color/Deptのバッファをクリア
		// The ortho box spans x from -1 to 1 and y by the aspect ratio; for a 1080x1920 screen y
		// runs to about ±1.78.
		float baseY = height / (float)width;
		gl.glMatrixMode(GL10.GL_PROJECTION);		// 射影変換設定
		gl.glLoadIdentity();						// 変換行列Identityをロード
		float left = -1.0f, right = 1.0f, bottom = 0.0f, top = 0.0f, near = -1.0f, far = 1.0f;
		bottom = -baseY;
		top = baseY;						// 縦方向の範囲を設定
		gl.glOrthof(left, right, bottom, top, near, far);	// 射影変換
		
		 gl.glMatrixMode(GL10.GL_MODELVIEW);		// モデルViewを選択
		 gl.glLoadIdentity();
		 gl.glDisable(GL10.GL_DEPTH_TEST);
		director._layerManager.drawList(gl, this);
		director._primitiveCache.draw(gl);
		gl.glReadPixels(0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buff);
		Bitmap bitmapClipCorr = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmapClipCorr.copyPixelsFromBuffer(buff);
		CDSTexture tex = new CDSTexture(null);
		tex.createGLData(gl, bitmapClipCorr);
		tex.setSize(width, height, width, height);
		bitmapClipCorr.recycle();
		releaseView(gl);
		_releaseView = new CDLCaptureView(_delegate, 3000, viewType);
		_releaseView.addViewColor(alpha);
		((CDLCaptureView)_releaseView).setTex(tex);
		addChild(_releaseView, null);
		((CDVAppMain)_delegate)._runCheck.setDraw();
	}
	
	/**
	 * WebView OFF処理
	 */
	public void endWebView()
	{
		// Ignored while a tag request is pending.
		if(_view  != null && _tagRequest == false){ _view.endWebView();}
	}

	/**
	 * 画面更新処理
	 */
	public void refreshView()
	{
		if(_nowSimple == false)
		{
			((CDVAppMain)_delegate)._stateManager.getIndex();
		}
		resetView();							// Scene Force Reset
		((CDLAppManager)_delegate.find("appManager")).resetBarDraw();
	}

	/**
	 * Needs a non-null _releaseView.
	 */
	private void releaseView(GL10 gl)
	{
		_releaseView.releaseLayer(gl);
		removeChild(_releaseView);
		_releaseView = null;
	}

	/**
	 * Viewリセット確認
	 * @param it
	 */
	protected void checkReset(Intent it)
	{
		// While a switch is in CROSSFADE or RESET, or there is no view, the scene index decides.
		// Scenes 0 and 5 reset on favorite=1, and scene 4 resets on clipping, history_magazine or
		// history_article=1. Otherwise the view decides.
		boolean reset = false;
		CDVAppMain mainDel = (CDVAppMain)_delegate;
		if(_requestType >= SM_SCENE_CROSSFADE || _view == null)
		{
			int state = mainDel._stateManager.getIndex();
			switch(state)
			{
			case 0:
			case 5:
				if(it.getIntExtra("favorite", 0) == 1)
				{
					reset = true;
				}
				break;
				
			case 4:
				if(it.getIntExtra("clipping", 0) == 1 || it.getIntExtra("history_magazine", 0) == 1 
						|| it.getIntExtra("history_article", 0) == 1)
				{
					reset = true;
				}
				break;
			}
		}
		else
		{	// Viewで判断
			reset = _view.checkReset(it);
		}
		// reset処理
		if(reset == true)
		{
			refreshView();
			mainDel._runCheck.setDraw();
			CDLRefreshButton button = (CDLRefreshButton)_delegate.find("refreshButton");
			button.setRefresh(false);
		}
	}

	/**
	 * Viewリセット
	 */
	private void resetView()
	{
		// Only RUN and SORT are raised to RESET, and only for them is the dialog timer stopped.
		if(_requestType < SM_SCENE_RESET)
		{	// Dialog変更
			((CDVAppMain)_delegate)._progressDialog.stopTimer();
			_requestType = SM_SCENE_RESET;
		}
		CDLAppManager appManager = (CDLAppManager)_delegate.find("appManager");
		appManager.resetBarDraw();
		CDLRefreshButton button  = (CDLRefreshButton)appManager.find("refreshButton");
		button.setRefresh(false);
		_resetStart = true;
	}

	/**
	 * 画面切り替え時
	 */
	public void changeScene()
	{
		((CDVAppMain)_delegate)._progressDialog.stopTimer();
		_requestType = SM_SCENE_RESET;
		((CDLAppManager)_delegate.find("appManager")).resetBarDraw();
	}

	/**
	 * オブジェクト更新通知
	 */
	public void changeObject()
	{
		// Skipped while a new view is being built (CROSSFADE or RESET).
		if(_view != null && _requestType < SM_SCENE_CROSSFADE)
		{
			((CDVAppMain)_delegate).changeObject(_nowSimple, _view.getSceneNum() );
		}
	}

	/**
	 * ページ送りOFF処理
	 * @param posX
	 */
	public void moveX(float posX)
	{
		_view.moveX(posX);
		if(_releaseView != null)
		{
			_releaseView.moveX(posX);
		}
	}

	/**
	 * メニュー表示
	 */
	public void menuStart()
	{
		_view.menuStart();
	}

	/**
	 * 表示初期化
	 * @param gl
	 */
	public void menuStart(GL10 gl)
	{
		((CDVAppMain)_delegate)._textureManager.setGLThumbnail(gl);
		_view.menuStart(gl);
	}

	/**
	 * 表示状態
	 * @return 表示判断
	 */
	protected boolean checkBarDraw()
	{
		boolean flag = true;
		// The bar is always drawn during a switch; in RUN the view decides.
		if(_requestType > SM_SCENE_RUN)
		{
			flag = true;
		}
		else
		{
			flag = _view.checkBarDraw();
		}
		return flag;
	}

	/**
	 * 移動キャンセル処理
	 */
	public void touchesCancelled()
	{
		_view.touchesCancelled();
	}
	/**
	 * ボタン
	 * @return 動作可否
	 */
	public boolean buttonPossible()
	{
		CDVAppMain mainDel = (CDVAppMain)_delegate;
		if(_tagRequest == true || _requestType > SM_SCENE_RUN
				|| mainDel._progressDialog.check() > 0 || _view == null)
		{
			return false;
		}
		return _view.buttonPossible();
	}

	/**
	 * 動作可否
	 * @return 可否
	 */
	public boolean scenePossible()
	{
		// Blocks scene changes while a crossfade still has a non-zero color on either view or the
		// view belongs to another scene. Otherwise only the progress dialog decides.
		if(_requestType == SM_SCENE_CROSSFADE
				&& _releaseView != null
				&& (_releaseView.getViewColor() != 0.0f 
				|| _view.getViewColor() != 0.0f
				|| ((CDVAppMain)_delegate)._stateManager.getIndex() != _view.getSceneNum() ) )
		{
			return false;
		}
		return !(((CDVAppMain)_delegate)._progressDialog.check() > 0);
	}

	/**
	 * 表示モード切替
	 * @param type
	 */
	public void changeDisplayMode(boolean type)
	{
		// Only recorded here; run applies it.
		_nextSimple = type;
	}
	
	/**
	 * オブジェクト生成処理
	 * @param gl
	 */
	public boolean createObject(GL10 gl, long numTime, long useTime)
	{
		boolean flag       = false;
		CDVAppMain mainDel = (CDVAppMain)_delegate;
		// The view builds objects in RUN or SORT, or during a crossfade once the tags are
		// consumed. RUN and SORT mark a redraw, and a crossfade marks only an update. A pending
		// update returns true; otherwise checkRequestKeep decides below CROSSFADE.
		if(_requestType <= SM_SCENE_SORT || (_tagRequest == false && _requestType <= SM_SCENE_CROSSFADE) )
		{
			if(_view.createObject(gl, numTime, useTime) == true)
			{
				if(_requestType <= SM_SCENE_SORT)
				{
					mainDel._runCheck.setDraw();
				}
				else
				{
					mainDel._runCheck.setUpdate();
				}
			}
		}
		flag = mainDel._runCheck.checkUpdate(false);
		if(flag == true)
		{
			return true;
		}
		if(_view  != null && _requestType < SM_SCENE_CROSSFADE)
		{
			return _view.checkRequestKeep();
		}
		return false;
	}
	
	@Override
	public void release(GL10 gl)
	{
		if(_view != null)
		{
			_view.releaseLayer(gl);
			_view = null;
		}
		if(_releaseView != null)
		{
			_releaseView.releaseLayer(gl);
			_releaseView = null;
		}
		super.release(gl);
	}
}
