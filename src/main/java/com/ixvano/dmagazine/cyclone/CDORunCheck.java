/*
 * Holds the flags that decide whether the cyclone view redraws, updates and accepts touches, plus
 * a one-shot point request and a ranking-request marker. setDraw and setdRankReset raise the draw
 * and update flags. checkDraw and checkUpdate report those flags and, when asked, consume them. A
 * consumed draw leaves an update pending, and a consumed update marks the cyclone as touched.
 */
package com.ixvano.dmagazine.cyclone;

/********************************************************
 * 動作確認用クラス
 */
public class CDORunCheck 
{
	private boolean _draw = true;
	private boolean _update = true;
	private boolean _cycloneView = true;
	private boolean _touchCyclone = false;
	private boolean _buttonTouch = true;
	private boolean _sceneTouch = true;
	private boolean _barDraw = true;
	private boolean _isRequestDPoint = false;
	private boolean _dRankReset = false;
	private Object _dDataObject = null;

	
	public void setDraw()
	{
		_draw = true;
		_update = true;
	}
	
	public void setUpdate()
	{
		_update = true;
	}
	
	public void setCyclone(boolean isView)
	{
		_cycloneView = isView;
		
		// Hiding the cyclone also turns off button, scene and cyclone touch, and showing it again
		// does not turn them back on.
		if(!_cycloneView){
			_buttonTouch = false;
			_sceneTouch = false;
			_touchCyclone = false;
		}
	}
	
	public boolean checkDraw(boolean setDraw)
	{
		boolean rtn = false;
		
		if(_draw){
			rtn = true;
			// Consuming a draw keeps an update pending, so the next checkUpdate call still returns
			// true.
			if(setDraw){
				_draw = false;
				_update = true;
			}
		}
		
		return rtn;
	}
	
	public boolean checkUpdate(boolean setTouch)
	{
		boolean rtn = false;
		
		// A pending draw also counts as an update, so this returns true even before checkDraw has
		// consumed the draw.
		if(_update || _draw){
			rtn = true;
			if(setTouch){
				_touchCyclone = true;
				_update = false;
			}
		}
		
		return rtn;
	}
	
	public boolean checkCyclone()
	{
		return _cycloneView;
	}
	
	public boolean checkTouch()
	{
		return _touchCyclone;
	}
	
	public boolean buttonTouchCheck()
	{
		return _buttonTouch && _cycloneView;
	}
	
	public boolean sceneTouchCheck()
	{
		return _sceneTouch && _cycloneView;
	}
	
	public void buttonPossible(boolean isButton)
	{
		_buttonTouch = isButton;
	}
	
	public void scenePossible(boolean isScene)
	{
		_sceneTouch = isScene;
	}
	
	public void setBarDraw(boolean draw)
	{
		_barDraw = draw;
	}
	
	public boolean checkBarDraw()
	{
		return _barDraw;
	}

	public void setRequestDPoint()
	{
		_isRequestDPoint = true;
	}
	
	public boolean checkRequestDPoint()
	{
		// Returns true once for each setRequestDPoint call, then clears the flag.
		if(_isRequestDPoint){
			_isRequestDPoint = false;
			return true;
		}else{
			return false;
		}
	}
	
	public void dRankRequestStart(Object data)
	{
		_dDataObject = data;
		_dRankReset = false;
	}
	
	public boolean checkdRankRequest(Object data)
	{
		boolean ret = false;
		Object dObject = _dDataObject;
		
		// Null on either side counts as no match, so after setdRankReset or enddRankReset no data
		// matches.
		if((data != null)&&(dObject != null))
		{
			ret = dObject.equals(data);
		}
		
		return ret;
	}
	
	public void setdRankReset()
	{
		_dDataObject = null;
		_dRankReset = true;
		_update = true;
		_draw = true;
	}
	
	public void enddRankReset()
	{
		_dDataObject = null;
		_dRankReset = false;
		_draw = true;
	}
	
	public boolean getdRankReset()
	{
		return _dRankReset;
	}
}
