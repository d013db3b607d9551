/*
 * Scene view that builds a drum panel manager as a child layer and forwards most view calls to it.
 * If the manager's create fails, it is released and _panelManager stays null; the forwarding
 * methods then skip the call, and their boolean results fall back to true, except createObject,
 * which returns false. run, addViewColor and addCrossFade sequence the return from a web view and
 * the fade-in.
 */
package com.ixvano.dmagazine.cyclone.Layer;

import android.content.Intent;

import com.ixvano.dmagazine.cyclone.CDOTextureManager;
import com.ixvano.dmagazine.cyclone.CDVAppMain;
import com.ixvano.dmagazine.cyclone.Library.CDSAppDelegate;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import jp.ixrivo.app.core.content.metadata.TagEntry;

public class CDLDrumView extends CDLViewDelegate {
	private CDLDrumPanelManager _panelManager;
	/* 初期化 */
	public CDLDrumView(CDSAppDelegate delegate, int value, int layerType) {
		super(delegate, value, layerType);
	}

	/* Binding */
	@Override
	public boolean create(GL10 gl, ArrayList<TagEntry> allTagDB, String fetchID, boolean returnView) {
		super.create(gl, allTagDB, fetchID, returnView);	// ビューコントローラ作成
		
		CDVAppMain delegate = (CDVAppMain) _delegate;
		
		delegate.changeObject(false, _sceneNum);
		
		// Registered as a child under "drumPanelManager" only when its create succeeds; this
		// create returns true either way.
		CDLDrumPanelManager drumPnl = new CDLDrumPanelManager(_delegate, 4005);
		if (drumPnl.create(gl, allTagDB, _sceneNum, fetchID, returnView)) {
			addChild(drumPnl, "drumPanelManager");
			_panelManager = drumPnl;
		} else {
			drumPnl.release(gl);
		}
		
		return true;
	}
	
	@Override
	public boolean checkRequestKeep() {
		CDVAppMain delegate = (CDVAppMain) _delegate;
		return delegate._requestBook.checkRequestKeep();
	}
	
	@Override
	public boolean createObject(GL10 gl, long startNanoTime, long limitTime) {
		boolean ret = false;
		if (_panelManager != null) {
			// The manager is called only while the time elapsed since startNanoTime is within
			// limitTime; example: a limit of 8,000,000 ns with 9 ms already elapsed returns false
			// without calling it.
			if (limitTime >= (System.nanoTime() - startNanoTime)) ret = _panelManager.createObject(gl, startNanoTime, limitTime);
		}
		return ret;
	}
	
	@Override
	public boolean checkReset() {return false;}
	
	@Override
	public boolean checkReset(Intent intent) {
		boolean ret = false;
		// A reset is requested only in scenes 0 and 5, and only when the intent's "favorite" extra
		// is 1; a missing extra reads as 0.
		if (_sceneNum == 0 || _sceneNum == 5) {
			int favorite = intent.getIntExtra("favorite", 0);
			if (favorite == 1) ret = true;
		}
		return ret;
	}
	
	@Override
	public void moveX(float offset) {
		if (_panelManager != null) _panelManager.moveX(offset);
	}

	@Override
	public void menuStart() {
		if (_panelManager != null) _panelManager.menuStart();
	}

	
	@Override
	public void menuStart(GL10 gl) {
		CDVAppMain delegate = (CDVAppMain) _delegate;
		CDOTextureManager textureManager = delegate._textureManager;
		// The thumbnail texture setup runs before the manager's menuStart, and runs even without a
		// manager.
		textureManager.setGLThumbnail(gl);
		if (_panelManager != null) _panelManager.menuStart(gl);
	}
	
	@Override
	public boolean checkBarDraw() {
		boolean ret = true;
		if (_panelManager != null) ret = _panelManager.checkBarDraw();
		return ret;
	}
	
	@Override
	public void touchesCancelled() {
		if (_panelManager != null) _panelManager.touchesCancelled();
	}
	
	@Override
	public boolean buttonPossible() {
		boolean ret = true;
		if (_panelManager != null) ret = _panelManager.buttonPossible();
		return ret;
	}

	@Override
	public void run(GL10 gl) {
		// The flag is cleared before endWebView, so the manager is told once per return rather
		// than on every run call.
		if (_returnView && _panelManager != null) {
			_returnView = false;
			_panelManager.endWebView();
		}
	}
	
	@Override
	public boolean addViewColor(float rate) {
		boolean ret = false;

		// While _create is false the color does not advance and false is returned; after super
		// updates _colorRate, the manager receives that same value.
		if (_create) {
			ret = super.addViewColor(rate);
			if (_panelManager != null) _panelManager.setViewColor(_colorRate);	// コントローラの色も変える
		}
		return ret;
	}
	
	@Override
	public boolean addCrossFade(GL10 gl, float rate) {
		// Each call forces the view visible and advances the manager's cross fade; once
		// addViewColor reports completion, the view starts running, analytics is flagged for
		// update and the manager ends its cross fade.
		setDrawFlag(true);	// クロスフェード時は見えてなければならない
		if (_panelManager != null) _panelManager.addCrossFade(gl);
		
		if (addViewColor(rate)) {
			_run = true;
			CDVAppMain delegate = (CDVAppMain) _delegate;
			delegate._analytics.setUpdate(true);
			if (_panelManager != null) _panelManager.endCrossFade(gl);
			return true;
		}
		return false;
	}
	
	@Override
	public boolean loadBackGround(GL10 gl) {
		boolean ret = true;
		if (_panelManager != null) ret = _panelManager.loadBackGround(gl);
		return ret;
	}
	
	@Override
	public void viewRelease(GL10 gl) {
		super.viewRelease(gl);
		if (_panelManager != null) _panelManager.viewRelease(gl);
	}
	
	@Override
	public void savePosition() {
		// Without a manager, position 0, 0 is saved for this scene.
		if (_panelManager != null) {
			_panelManager.savePosition(_sceneNum);
		} else {
			CDVAppMain delegate = (CDVAppMain) _delegate;
			delegate._stateManager.savePosition(_sceneNum, 0, 0);
		}
	}

	@Override
	public void release(GL10 gl) {
		// Only the reference is dropped here; the manager was added as a child and is not released
		// directly by this method.
		_panelManager = null;
		super.release(gl);
	}
}
