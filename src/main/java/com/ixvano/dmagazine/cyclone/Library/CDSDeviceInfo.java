/*
 * Holds screen metrics and orientation. setFirstConfig and setRoteSize record the portrait and
 * landscape widths, and setConfigData records the current size and decides whether the screen is
 * landscape. setIsPhone must run before setConfigData for phones to be forced back to portrait.
 */
package com.ixvano.dmagazine.cyclone.Library;

//*****************************************************************************
public class CDSDeviceInfo
{
//	サンプル用
//*****************************************************************************
	public float _screenScale; 
	public float _screenWidth;
	public float _screenHeight;
	public float _portraitWidth;
	public float _landscapeWidth;
	public boolean _landscape;	// true = 横 false = 縦
	
	// スマートフォンか否か
	public boolean _isPhone;


//*****************************************************************************
public CDSDeviceInfo(){}

//-----------------------------------------------------------------------------
public void setIsPhone(boolean enable)
{
	_isPhone = enable;
}

//-----------------------------------------------------------------------------
public void setFirstConfig(float scale,int width,int height)
{
	int minSize = 10;

	_screenScale = scale;
	
	if(width < minSize) width = minSize;
	if(height < minSize) height = minSize;

	// Each side has already been raised to at least 10, and the larger side becomes the landscape
	// width. For example, 720 by 1280 gives landscape 1280 and portrait 720. _landscape is left as
	// it was.
	if(width > height){
		_landscapeWidth = width;
		_portraitWidth = height;
	}else{
		_portraitWidth = width;
		_landscapeWidth = height;
	}
}

//-----------------------------------------------------------------------------
public void setRoteSize(int portraitWidth,int landscapeWidth)
{
	int minSize = 10;

	if(portraitWidth < minSize) portraitWidth = minSize;
	if(landscapeWidth < minSize) landscapeWidth = minSize;

	// Unlike setFirstConfig, both values are stored as passed, without moving the larger one into
	// landscape.
	_landscapeWidth = landscapeWidth;
	_portraitWidth = portraitWidth;
}

//-----------------------------------------------------------------------------
public void setConfigData(float width,float height)
{

	if(width < 10) width = 10;
	if(height < 10) height = 10;

	// The result is landscape only when the size is wider than tall and the device is not a phone.
	// For example, 1280 by 720 gives true on a tablet and false on a phone, and a square size
	// gives false.
	if(width > height){
		_landscape = true;
		// タブレット以外は強制的に縦に戻す
		if(_isPhone == true){
			_landscape = false;
		}
	}else{
		_landscape = false;
	}

	_screenWidth = width;
	_screenHeight = height;
}

//-----------------------------------------------------------------------------
public void setLandscape(boolean flag)
{
	_landscape = flag;
}

}
