/*
 * Lays out and draws the account area below the header as eight solid rectangles: side margins,
 * left and right columns each split into upper and lower blocks, a center fill and a colored
 * bottom line. onRefreshScreen takes the left column width and the two upper-block heights, sizes
 * every piece, places them left to right and rebuilds their vertices; it must run before onDraw
 * shows correct geometry. setAnimationRate fades all eight pieces together.
 */
package com.ixvano.dmagazine.cyclone.UI.Header;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Library.CyCanvas;
import com.ixvano.dmagazine.cyclone.Library.CyCanvasViewPort;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyLayoutStatus;

public class CydAccountCanvas extends CyCanvas {

	private CyPrimitive _center;
	private CyPrimitive _left;
	private CyPrimitive _leftUpper;
	private CyPrimitive _leftBottom;
	private CyPrimitive _bottomLine;
	private CyPrimitive _rightUpper;
	private CyPrimitive _rightBottom;
	private CyPrimitive _right;
	
	public CydAccountCanvas(){
		super();
		_center = new CyPrimitive();
		_left = new CyPrimitive();
		_leftUpper = new CyPrimitive();
		_leftBottom = new CyPrimitive();
		_bottomLine = new CyPrimitive();
		_rightUpper = new CyPrimitive();
		_rightBottom = new CyPrimitive();
		_right = new CyPrimitive();
	}

	public void onRefreshScreen(CyApplicationViewController appViewController, float w,int h0,int h1 ){
		CyDeviceInfo deviceInfo = appViewController._deviceInfo;
		CyLayoutStatus layoutStatus = appViewController._layoutStatus;
		float areaH = layoutStatus._dAccountAreaHeight;
		float scl = layoutStatus._headerScale;
		float areaW = deviceInfo._safeWidth;
		float lineW = layoutStatus._greenLineWidth;
		
		this.setViewPortY( layoutStatus._headerHeight );
		this.setViewPortSize( areaW, areaH );
		// レイアウト計算
		areaH -= lineW;
		int w0 = (int)(7.0f * scl);
		int w1 = (int)(130.0f * scl);
		_bottomLine.setRGB((byte)0, (byte)-111, (byte)65);
		
		// The center takes the width left over. Example: areaW 1000, scl 2, w 200 give w0 14, w1
		// 260 and a center of 512, so 14+200+512+260+14 = 1000.
		_center.setSize(areaW - (w0+w1) - w -w0, areaH);
		_left.setSize(w0, areaH);
		_leftUpper.setSize(w, h0);
		// Lower blocks fill the remaining height, leaving a gap of 39*scl on the left and 37*scl
		// on the right below the upper blocks.
		_leftBottom.setSize(w, _center._h - _leftUpper._h - (int)(scl*39.0f) );
		_rightUpper.setSize(w1, h1);
		_rightBottom.setSize(w1, _center._h - _rightUpper._h - (int)(scl*37.0f) );
		_right.setSize(w0, areaH);
		_bottomLine.setSize(areaW, lineW);
					
		float x = _left._w;
		_leftUpper.setX(x);
		_leftBottom.setX(x);
		x += _leftUpper._w;
		_center.setX(x);
		x += _center._w;
		_rightUpper.setX(x);
		_rightBottom.setX(x);
		x += _rightUpper._w;
		_right.setX( x );
			
		// Lower blocks are bottom-aligned to the content height, and the line starts just below
		// it.
		float y = _center._h;
		_leftBottom.setY(y - _leftBottom._h);
		_rightBottom.setY(y - _rightBottom._h);
		_bottomLine.setY(y);
		
		_center.resetVertex();
		_left.resetVertex();
		_leftUpper.resetVertex();
		_leftBottom.resetVertex();
		_bottomLine.resetVertex();
		_rightUpper.resetVertex();
		_rightBottom.resetVertex();
		_right.resetVertex();			
	}

	@Override
	public void touch(CyTouch touch, CyCanvasViewPort parent) {
		// A zero-height viewport means the area is collapsed, so touches are ignored.
		if(  _viewPortH != 0 ){
			super.touch(touch, parent);
		}
	}

	@Override
	public void onDraw(CyGraphicSystem system) {
		// All pieces go into one batch and are drawn together.
		system.addBuffer(_center);
		system.addBuffer(_left);
		system.addBuffer(_leftUpper);
		system.addBuffer(_leftBottom);
		system.addBuffer(_bottomLine);
		system.addBuffer(_rightUpper);
		system.addBuffer(_rightBottom);
		system.addBuffer(_right);
		
		system.drawBuffer();
	}

	public void setAnimationRate( float animationRate ) {
		byte alpha = (byte)(255.0f * animationRate);
		
		_center.setAlpha(alpha);
		_left.setAlpha(alpha);
		_leftUpper.setAlpha(alpha);
		_leftBottom.setAlpha(alpha);
		_rightUpper.setAlpha(alpha);
		_rightBottom.setAlpha(alpha);
		_right.setAlpha(alpha);
		_bottomLine.setAlpha(alpha);
	}

}
