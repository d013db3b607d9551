/*
 * A process-wide singleton that owns the touch event, device info, renderer, layer manager and the
 * two draw caches. Calls must follow the order getInstance, create, setCache, refresh, because
 * create leaves both caches null and refresh uses them without a check. Each touch entry first
 * updates the shared CDSTouchEvent and then passes its current touch to the running layers through
 * the layer manager. release tears everything down and clears the singleton, so the next
 * getInstance returns a new director that needs create again.
 */
package com.ixvano.dmagazine.cyclone.Library;

import javax.microedition.khronos.opengles.GL10;

//*****************************************************************************
public class CDSDirector
{
//	レイヤー制御用
//*****************************************************************************
	public CDSLayerManager _layerManager;
	public CDSPrimitiveCache _primitiveCache;
	public CDSSpriteCache _spriteCache;
	public CDSDeviceInfo _deviceInfo;
	public CDSRenderer _renderer;
	private static CDSDirector _instance;
	private CDSTouchEvent _touchEvent;
	
//-----------------------------------------------------------------------------
private CDSDirector(){}

//=============================================================================
public static CDSDirector getInstance()
{
	if(_instance == null){
		_instance = new CDSDirector();
	}

	return(_instance);
}

//-----------------------------------------------------------------------------
public void create()
{
	_touchEvent = new CDSTouchEvent();
	_deviceInfo = new CDSDeviceInfo();
	_renderer = new CDSRenderer();
	_layerManager = new CDSLayerManager();

	_primitiveCache = null;
	_spriteCache = null;
}

//-----------------------------------------------------------------------------
public void setCache(int prim,int sprite)
{
	// Replacing the caches discards what they held, and the new ones start empty with the given
	// capacities.
	if(_primitiveCache != null){
		_primitiveCache.release();
		_primitiveCache = null;
	}

	if(_spriteCache != null){
		_spriteCache.release();
		_spriteCache = null;
	}

	_primitiveCache = new CDSPrimitiveCache(prim);
	_spriteCache = new CDSSpriteCache(sprite);
}

//-----------------------------------------------------------------------------
public void onTouchBegan(float posX,float posY)
{
	_touchEvent.onTouchBegan(posX,posY);
	_layerManager.onTouch(_touchEvent.getTouch());
}

//-----------------------------------------------------------------------------
public void onTouchMoved(float posX,float posY)
{
	_touchEvent.onTouchMoved(posX,posY);
	_layerManager.onTouch(_touchEvent.getTouch());
}

//-----------------------------------------------------------------------------
public void onTouchEnded(float posX,float posY)
{
	_touchEvent.onTouchEnded(posX,posY);
	_layerManager.onTouch(_touchEvent.getTouch());
}

//-----------------------------------------------------------------------------
public void onTouchReset()
{
	// Unlike the other touch entries, this one takes no position and only forces the touch state
	// to TOUCH_UP before passing it on.
	_touchEvent.set(CDSTouch.TOUCH_UP);
	_layerManager.onTouch(_touchEvent.getTouch());
}

//-----------------------------------------------------------------------------
public void onTouchCancelled(float posX,float posY)
{
	_touchEvent.onTouchCancelled(posX,posY);
	_layerManager.onTouch(_touchEvent.getTouch());
}

//-----------------------------------------------------------------------------
public void refresh(float width,float height)
{
	// Device info is updated first, so its orientation matches the new size; the primitive cache
	// then recomputes the scale it uses to turn pixel rectangles into vertices.
	_deviceInfo.setConfigData(width,height);

	_primitiveCache.refresh(width,height);
	_spriteCache.refresh(width,height);
	_renderer.refresh(width,height);
}

//-----------------------------------------------------------------------------
public void release(GL10 gl)
{
	// A null layer manager means release has already run, so a second call does nothing.
	if(_layerManager != null){
		_layerManager.release(gl);
		_layerManager = null;

		if(_primitiveCache != null){
			_primitiveCache.release();
			_primitiveCache = null;
		}

		if(_spriteCache != null){
			_spriteCache.release();
			_spriteCache = null;
		}

		_renderer.release();
		_renderer = null;

		_touchEvent.release();
		_touchEvent = null;
		_deviceInfo = null;
		
		// Clearing the instance lets getInstance build a fresh director, which needs create before
		// use.
		_instance = null;
	}
}

}
