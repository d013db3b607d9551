/*
 * Draws a dark bar whose height is the header size minus the green line. It slides in step with
 * the menu, so the part of the header above the open menu is covered.
 */
package com.ixvano.dmagazine.cyclone.Layer;

import com.ixvano.dmagazine.cyclone.CDOLayoutHelper;
import com.ixvano.dmagazine.cyclone.CDVAppMain;
import com.ixvano.dmagazine.cyclone.Library.CDSAppDelegate;
import com.ixvano.dmagazine.cyclone.Library.CDSDirector;
import com.ixvano.dmagazine.cyclone.Library.CDSLayer;
import com.ixvano.dmagazine.cyclone.Library.CDSPrimitive;
import com.ixvano.dmagazine.cyclone.Library.CDSPrimitiveCache;

import javax.microedition.khronos.opengles.GL10;

public class CDLMenuUpper extends CDSLayer {
	private CDSPrimitive _primitive = new CDSPrimitive();
	
	public CDLMenuUpper(CDSAppDelegate pAppDelegate, int pId) {
		super(pAppDelegate, pId);
		_primitive.setRGB((byte)0x20, (byte)0x20, (byte)0x20);
		CDOLayoutHelper layout = ((CDVAppMain)_delegate)._layoutHelper;
		// The height is fixed at construction, and only x and width change afterwards.
		_primitive.setHeight(layout.getHeaderSize() - layout.getGreenLine());
		_run = false;
	}

	@Override
	public void draw(GL10 gl) {
		CDSDirector director = CDSDirector.getInstance();
		CDSPrimitiveCache primitiveCache = director._primitiveCache;
		primitiveCache.add(_primitive);
		return;
	}

	@Override
	public void refresh(GL10 gl) {
		_primitive.setNextVertex();
	}
	
	public void setX(float pX) {
		// pX is the menu's offset, which is zero or negative, and the bar spans from the menu's
		// left edge to the screen's right edge. For a 1080 screen and pX -600, x is 480 and width
		// 600, while pX 0 gives zero width.
		_primitive.setX(CDSDirector.getInstance()._deviceInfo._screenWidth + pX);
		_primitive.setWidth(-pX);
		return;
	}

	@Override
	public void release(GL10 gl) {
		if (_primitive != null) {
			_primitive.release();
			_primitive = null;
		}
		super.release(gl);
	}
}
