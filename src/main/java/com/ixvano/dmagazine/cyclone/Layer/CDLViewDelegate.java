/*
 * Base scene layer that adds a scene number, a clamped color rate and a return-view flag to
 * CDSLayer, plus default hooks for subclasses to override. Most hooks do nothing or return a fixed
 * value, so a subclass replaces only what its scene needs. A new view starts with _run false, so
 * CDSLayerManager skips its run and touch handling until the flag is set, and viewRelease clears
 * the flag again.
 */
package com.ixvano.dmagazine.cyclone.Layer;

import android.content.Intent;

import com.ixvano.dmagazine.cyclone.Library.CDSAppDelegate;
import com.ixvano.dmagazine.cyclone.Library.CDSLayer;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import jp.ixrivo.app.core.content.metadata.TagEntry;

//*****************************************************************************
public class CDLViewDelegate extends CDSLayer
{
//	カードの基本
//*****************************************************************************
	protected int _sceneNum;
	protected float _colorRate;
	protected boolean _returnView;
	

	// 画面遷移系
	protected boolean _create;
	
//=============================================================================
public CDLViewDelegate(CDSAppDelegate delegate,int priority,int num)
{
	super(delegate,priority);

	_sceneNum = num;
	_colorRate = 0.0f;
	_create = false;
	_run = false;
	
	_returnView = false;
}

//-----------------------------------------------------------------------------
public boolean create(GL10 gl,ArrayList<TagEntry> objList,String pathFile,boolean push)
{
	// Only records that creation ran; every argument is ignored and the result is always true.
	_create = true;

	return(true);
}

//-----------------------------------------------------------------------------
public boolean createObject(GL10 gl,long curTime,long playTime)
{
	return(false);
}

//-----------------------------------------------------------------------------
public boolean loadBackGround(GL10 gl){ return(true); }
public void reloadStart(){}

//-----------------------------------------------------------------------------
public void menuStart(GL10 gl){}
public void menuStart(){}

//-----------------------------------------------------------------------------
public void touchesCancelled(){}
public void savePosition(){}
public void moveX(float num){}
public boolean checkReset(Intent intent){ return(false); }
public boolean checkReset(){ return(false); }
public boolean addCrossFade(GL10 gl,float add){ return(false); }

public boolean buttonPossible(){ return(true); }
public boolean checkBarDraw(){ return(true); }
public boolean checkCaptureView(){ return(false); }
public boolean checkRequestKeep(){ return(false); }

//-----------------------------------------------------------------------------
public void endWebView(){ _returnView = true; }

//-----------------------------------------------------------------------------
public boolean addViewColor(float rate)
{
	// Adds rate, clamps the total to 0..1 and returns true only when a bound is reached. For
	// example, 0.9 plus 0.2 becomes 1.0 and returns true, 0.5 plus 0.2 gives 0.7 and returns
	// false, and 0.1 minus 0.3 clamps to 0.0 and returns true.
	_colorRate += rate;

	if(_colorRate >= 1.0f){
		_colorRate = 1.0f;
	}else
	if(_colorRate <= 0.0f){
		_colorRate = 0.0f;
	}else{
		return(false);
	}

	return(true);
}

//-----------------------------------------------------------------------------
public float getViewColor(){ return(_colorRate); }

//-----------------------------------------------------------------------------
public void viewRelease(GL10 gl)
{
	_run = false;
	// Adding 1000 moves the layer toward the end of the ascending draw order that CDSLayerManager
	// builds, and each further call adds another 1000.
	_priority += 1000;
}

//-----------------------------------------------------------------------------
public int getSceneNum(){ return(_sceneNum); }

}
