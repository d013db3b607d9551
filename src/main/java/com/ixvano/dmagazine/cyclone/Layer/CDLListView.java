/*
 * Runs a list screen built from a tab manager and a panel manager added as children, and
 * coordinates the tag and content requests it issues through the app's response manager. create
 * builds the tabs first, then the panels, seeding them from the response manager's first list.
 * Reloads and tab touches start requests, and run polls each frame for tag results, then content
 * results, giving up when the progress dialog stops counting. The _tagRequest and _contentRequest
 * flags block touches and buttons while a request is pending. _reset is raised when there is no
 * current tag or the tabs no longer match. Most methods return early when the panel manager does
 * not exist.
 */
package com.ixvano.dmagazine.cyclone.Layer;

import android.content.Intent;

import com.ixvano.dmagazine.cyclone.CDOResponseManager;
import com.ixvano.dmagazine.cyclone.CDOTextureManager;
import com.ixvano.dmagazine.cyclone.CDVAppMain;
import com.ixvano.dmagazine.cyclone.Library.CDSAppDelegate;
import com.ixvano.dmagazine.cyclone.Library.CDSTouch;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import jp.ixrivo.app.core.content.metadata.TagEntry;

public class CDLListView extends CDLViewDelegate {
	/**
	 * True while a content request is pending; run clears it once the panels report contents set,
	 * or on timeout.
	 */
	private boolean _contentRequest = false;
	/**
	 * Raised when the view has no usable tag; read through checkReset.
	 */
	private boolean _reset = false;
	private CDLListPanelManager _panelManager = null;
	private CDLListTabManager _tabManager;
	private boolean _tagRequest = false;
	/**
	 * Set by restartFlickContents after a tag request; run acts on it only while _tagRequest is
	 * also set.
	 */
	private boolean _flickTagCheck = false;

	public CDLListView(CDSAppDelegate appDelegate, int delegateNumber, int sceneNum) {
		super(appDelegate, delegateNumber, sceneNum);
	}
	
	public boolean create(GL10 gl, ArrayList<TagEntry> tagList, String id, boolean isBackFlg) {
		super.create(gl, tagList, id, isBackFlg);
		
		CDLListTabManager tabManager = new CDLListTabManager(_delegate, 4050);
		addChild(tabManager, "listTabManager");
		_tabManager = tabManager;
		CDVAppMain appDelegate = (CDVAppMain) _delegate;
		// When tab creation fails no panel manager is made, so later methods that check
		// _panelManager return early; the run check is asked to draw instead.
		if(_tabManager.create(gl, tagList, id)) {
			_panelManager = new CDLListPanelManager(_delegate, 4010, _sceneNum);
			addChild(_panelManager, "listPanelManager");
			
			TagEntry tag = _tabManager.getNowTag();
			// Returning false here skips changeObject and flags a reset.
			if(tag == null) {
				_reset = true;
				return false;
			}
			
			// Panels are seeded from the first list held by the response manager, so that list
			// must already contain an entry.
			_panelManager.setContentsData((List) appDelegate._responseManager.getList().get(0));
			_panelManager.setTag(gl, tag, _sceneNum);
			_panelManager.setOpening(_sceneNum, isBackFlg);
		}else {
			appDelegate._runCheck.setDraw();
		}
		appDelegate.changeObject(true, _sceneNum);
		
		return true;
	}
	
	//リフレッシュ
	public void reloadStart() {
		if(_panelManager == null) {
			return;
		}
		
		CDVAppMain appDelegate = (CDVAppMain) _delegate;
		touchesCancelled();
		
		// A flick, a tab move, or panels not yet created takes the restart path; otherwise scenes
		// 3 and 4 sort and load contents directly, while other scenes fetch tags first and load
		// contents in run after the tags arrive.
		if(_tabManager.checkFlickFlg() || _tabManager._tabMove || _panelManager._create == false) {
			restartFlickContents();
		}else {
			if(_sceneNum == 3 || _sceneNum == 4) {
				sortContentRequest();
			}else {
				appDelegate._responseManager.startTagRequest(_sceneNum, true, null, false, appDelegate._stateManager._serviceMode);
				_tagRequest = true;
			}
			
			appDelegate._progressDialog.restartTimer();
			_contentRequest = true;
			_flickTagCheck = false;
			_tabManager.reset();
		}
		
		CDLRefreshButton refreshButton = (CDLRefreshButton) _delegate.find("refreshButton");
		refreshButton.setRefresh(false);
	}
	
	private void restartFlickContents() {
		CDVAppMain appDelegate = (CDVAppMain) _delegate;
		// The progress timer starts only when neither a flick nor a tab move is underway.
		if(_tabManager.checkFlickFlg() == false && _tabManager._tabMove == false) {
			appDelegate._progressDialog.startTimer();
		}
		
		if(_sceneNum == 3 || _sceneNum == 4) {
			_panelManager.startContent();
		}else {
			appDelegate._responseManager.startTagRequest(_sceneNum, true, null, false, appDelegate._stateManager._serviceMode);
			// _tagRequest is not set here, so the tag check in run waits until some other path
			// sets it.
			_flickTagCheck = true;
		}
	}
	
	public void onTouch(CDSTouch ts) {
		if(_panelManager == null) {
			return;
		}
		
		// Panels always receive the touch position, but tab handling below is blocked by any
		// pending request or a running progress dialog.
		_panelManager.touchPanelArea(ts._y);
		
		CDVAppMain appDelegate = (CDVAppMain) _delegate;
		if(_tagRequest || appDelegate._progressDialog.check() > 0) {
			return;
		}
		if(_contentRequest) {
			return;
		}
		
		// A non-null tag means the touch selected a tab; the panel view is cancelled and contents
		// for that tag are started.
		TagEntry tag = _tabManager.touch(ts, _panelManager._touchArea);
		if(tag != null) {
			_panelManager.viewCancel();
			if(_panelManager.startContent(tag, false)) {
				CDLRefreshButton refreshButton = (CDLRefreshButton) _delegate.find("refreshButton");
				refreshButton.setRefresh(false);
			}
		}
	}
	
	public void run(GL10 gl) {
		if(_panelManager == null) {
			return;
		}
		
		boolean updateDraw = true;
		// _returnView is consumed once, resetting tab and panel motion when returning to this
		// view.
		if(_returnView) {
			_returnView = false;
			_tabManager.resetMove();
			_panelManager.resetMove();
			_panelManager.viewCancel();
		}
		
		//リクエスト中・リクエスト結果待ちの場合
		CDVAppMain appDelegate = (CDVAppMain) _delegate;
		CDOResponseManager rManager = appDelegate._responseManager;
		//タグ確認
		if(_flickTagCheck && _tagRequest) {
			ArrayList<TagEntry> tList = rManager.getSceneTag();
			if(tList != null) {
				// Tags that no longer match the tabs flag a reset; otherwise contents load through
				// a sorted request when not flicking, or directly during a flick.
				if(_tabManager.checkTabChange(tList) == false) {
					_reset = true;
				}else {
					if(_tabManager.checkFlickFlg() == false) {
						sortContentRequest();
						appDelegate._progressDialog.restartTimer();
						_contentRequest = true;
					}else {
						_panelManager.startContent();
					}
				}
				
				_flickTagCheck = false;
			}
		}
		
		//リクエスト成否確認
		if(_tagRequest || _contentRequest) {
			updateDraw = false;
			appDelegate._runCheck.setUpdate();
			
			//タグリクエスト
			if(_tagRequest) {
				ArrayList<TagEntry> tagList = rManager.getSceneTag();
				if(tagList != null) {
					if(_tabManager.checkTabChange(tagList) == false) {
						_reset = true;
					}else {
						// Tags are accepted only when they match the tabs; the tag request then
						// ends and any waiting content request is issued for the current tag.
						rManager.endRequest();
						_tagRequest = false;
						if(_contentRequest) {
							sortContentRequest();
						}
					}
				}
			}
			
			if(_tagRequest == false && _contentRequest) {
				// A true result means contents arrived; checkRequest runs with 100 before the flag
				// is cleared and drawing resumes.
				if(_panelManager.setContents(gl)) {
					_panelManager.checkRequest(gl, 100);
					_contentRequest = false;
					rManager.endRequest();
					updateDraw = true;
				}
			}
			
			if(updateDraw == false) {
				//リクエスト待ち
				if(appDelegate._progressDialog.check() > 0 || (_tagRequest == false && _contentRequest == false)) {
					_tabManager.underBarUpdate();
				}else {//タイムアウト
					// On timeout, panel contents end only if the stalled step was content loading
					// on created panels; both flags are then cleared and drawing resumes.
					if(_contentRequest && _tagRequest == false && _panelManager._create) {
						_panelManager.endContent();
					}
					
					rManager.endRequest();
					_tagRequest = false;
					_contentRequest = false;
					updateDraw = true;
				}
			}
		}
		
		if(updateDraw) {
			//タブ更新
			if(_tabManager.update(_panelManager._touchArea)) {
				rManager.endRequest();
				_tagRequest = false;
				_contentRequest = false;
				TagEntry tag = _tabManager.getNowTag();
				if(tag == null) {
					_reset = true;
				}else {
					if(_panelManager.startContent(tag, false)) {
						CDLRefreshButton refreshButton = (CDLRefreshButton) _delegate.find("refreshButton");
						refreshButton.setRefresh(false);
					}
					_panelManager.setTag(gl, tag, _sceneNum);
				}
			}
			
			//コンテンツ更新
			if(_tabManager._tabMove == false) {
				_panelManager.setContents(gl);
			}
			
			//アイコン位置・色変更
			if(_tabManager.checkFlickFlg()) {
				_panelManager.setX(_tabManager.landFlick());
			}else {
				_panelManager.portSet(gl, (_tabManager._tabMove == false));
			}
		}
	}
	
	/**
	 * Resets the panels to the current tag and starts contents with true as the second argument,
	 * whereas touches and tab changes pass false; a missing tag flags a reset.
	 */
	private void sortContentRequest() {
		TagEntry tag = _tabManager.getNowTag();
		if(tag == null) {
			_reset = true;
			return;
		}
		
		_panelManager.resetTag(tag, _sceneNum);
		_panelManager.startContent(tag, true);
	}
	
	public boolean createObject(GL10 gl, long time, long limit) {
		if(_panelManager == null) {
			return false;
		}
		
		// limit is in nanoTime units measured from time; once it has elapsed, no objects are
		// created in this call.
		if(limit < (System.nanoTime() - time)) {
			return false;
		}
		
		return _panelManager.createObject(gl, time, limit);
	}
	
	public boolean checkRequestKeep() {
		if(_panelManager == null) {
			return false;
		}
		
		return _panelManager.checkRequestKeep();
	}
	
	public void moveX(float value) {
		if(_panelManager == null) {
			return;
		}
		
		_panelManager.moveX(value);
		_tabManager.moveX(value);
	}
	
	public boolean checkReset() {
		return _reset;
	}
	
	/**
	 * Returns true for scenes 0 and 5 when the favorite extra is 1, or for scene 4 when a watched
	 * extra is set and the state manager's ID is null or equals the loading ID. A differing ID
	 * restarts contents in place and returns false.
	 */
	public boolean checkReset(Intent intent) {
		if(_reset) {//リセットが必要
			CDLRefreshButton refreshButton = (CDLRefreshButton) _delegate.find("refreshButton");
			refreshButton.setRefresh(false);
		}else if((_sceneNum == 0 || _sceneNum == 5)) {
			int favUpdate = intent.getIntExtra("favorite", 0);
			if(favUpdate == 1) {
				return true;
			}
		}else if(_sceneNum == 4) {
			String id = _tabManager.getLoadingID();
			if(checkIDUpdate(intent, id)) {
				CDVAppMain appDelegate = (CDVAppMain) _delegate;
				String newID = appDelegate._stateManager.getID();
				if(newID == null) {
					return true;
				}
				// id is non-null here because checkIDUpdate returns true only for a non-null id.
				if(id.equals(newID)) {
					return true;
				}
				restartFlickContents();
				CDLRefreshButton refreshButton = (CDLRefreshButton) _delegate.find("refreshButton");
				refreshButton.setRefresh(false);
			}
		}
		
		return false;
	}
	
	/**
	 * Maps three loading IDs to the intent extra each one watches; any other ID, or null, gives
	 * false.
	 */
	private boolean checkIDUpdate(Intent intent, String id) {
		if(id != null) {
			if(id.equals("30_020000")) {
				int historyFlg = intent.getIntExtra("history_magazine", 0);
				if(historyFlg == 1) {
					return true;
				}
			}else if(id.equals("40_020000")) {
				int historyFlg = intent.getIntExtra("history_article", 0);
				if(historyFlg == 1) {
					return true;
				}
			}else if(id.equals("60_000000")) {
				int clipFlg = intent.getIntExtra("clipping", 0);
				if(clipFlg == 1) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	public void menuStart(GL10 gl) {
		if(_panelManager == null) {
			return;
		}
		
		CDOTextureManager tManager = ((CDVAppMain) _delegate)._textureManager;
		tManager.setGLThumbnail(gl);
		_panelManager.menuStart(gl);
	}
	
	public void menuStart() {
		if(_panelManager == null) {
			return;
		}
		
		_tabManager.resetMove();
		CDVAppMain appDelegate = (CDVAppMain) _delegate;
		// Opening the menu while a request is pending stops the dialog timer and ends the panel
		// contents.
		if(_tagRequest || _contentRequest) {
			appDelegate._progressDialog.stopTimer();
			_panelManager.endContent();
		}
		_panelManager.menuStart();
	}

	public void touchesCancelled() {
		if(_panelManager != null) {
			_panelManager.touchesCancelled();
			_tabManager.touchesCancelled();
		}
	}
	
	public boolean buttonPossible() {
		if(_tabManager == null) {
			return true;
		}
		
		// Buttons are allowed only when the tabs are still and no request is pending; a view whose
		// tabs were never made always allows them.
		return _tabManager.checkFlickFlg() == false && _tabManager._tabMove == false && _tagRequest == false && _contentRequest == false;
	}
	
	public boolean addViewColor(float rate) {
		boolean endFlg = false;
		// Color applies only after creation, and both managers receive the _colorRate computed by
		// the parent.
		if(_create) {
			endFlg = super.addViewColor(rate);
			if(_panelManager != null) {
				_panelManager.setViewColor(_colorRate);
			}
			
			if(_tabManager != null) {
				_tabManager.setViewColor(_colorRate);
			}
		}
		
		return endFlg;
	}
	
	public boolean addCrossFade(GL10 gl, float rate) {
		setDrawFlag(true);
		// The cross fade finishes only when addViewColor reports the end; only then does the view
		// start running, analytics update and the panels end the fade.
		if(addViewColor(rate) == false) {
			return false;
		}
		
		_run = true;
		CDVAppMain appDelegate = (CDVAppMain) _delegate;
		appDelegate._analytics.setUpdate(true);
		if(_panelManager != null) {
			_panelManager.endCrossFade(gl);
		}
		
		return true;
	}
	
	public boolean loadBackGround(GL10 gl) {
		if(_panelManager == null) {
			return true;
		}
		
		return _panelManager.loadBackGround(gl);
	}
	
	public void viewRelease(GL10 gl) {
		super.viewRelease(gl);
		
		if(_panelManager != null) {
			_panelManager.setPriority(_panelManager._priority + 1000);
			_tabManager.setPriority(_tabManager._priority + 1000);
		}
	}
	
	public void savePosition() {
		// Without panels, position 0,0 is saved for the scene.
		if(_panelManager != null) {
			_panelManager.savePosition(_sceneNum);
		}else {
			CDVAppMain appDelegate = (CDVAppMain) _delegate;
			appDelegate._stateManager.savePosition(_sceneNum, 0, 0);
		}
	}
	
	public void release(GL10 gl) {
		_contentRequest = false;
		// Clearing the managers makes the null checks in the other methods skip their work after
		// release.
		_panelManager = null;
		_tabManager = null;
		super.release(gl);
	}
	
	public boolean checkBarDraw() {
		return true;
	}
}
