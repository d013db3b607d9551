/*
 * Draws the sub-header band as eight flat primitives: a centre panel between left and right
 * columns, each column split into an upper and a lower block, thin side strips, and a full-width
 * green line below. initData sizes them, setX and setY lay them out from those sizes, and draw
 * queues all eight into the shared primitive cache and flushes it.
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

/**
 * サブヘッダー描画レイヤー
 */
public class CDLSubHeader extends CDSLayer
{
	private CDSPrimitive _center       = new CDSPrimitive();
	private CDSPrimitive _left         = new CDSPrimitive();
	private CDSPrimitive _leftUpper    = new CDSPrimitive();
	private CDSPrimitive _leftBottom   = new CDSPrimitive();
	private CDSPrimitive _bottomLine   = new CDSPrimitive();
	private CDSPrimitive _rightUpper   = new CDSPrimitive();
	private CDSPrimitive _rightBottom  = new CDSPrimitive();
	private CDSPrimitive _right        = new CDSPrimitive();

	public CDLSubHeader(CDSAppDelegate del, int zOrder)
	{
		super(del, zOrder);
		_run           = false;
	}

	/**
	 * 表示データ初期設定
	 * @param left
	 * @param leftHeight
	 * @param rightHeight
	 */
	public void initData(float left, int leftHeight, int rightHeight)
	{
		CDVAppMain mainDel = (CDVAppMain) _delegate;
		CDOLayoutHelper helper = mainDel._layoutHelper;
		float scale            = helper.getHeaderScale();
		float screenWidth      = CDSDirector.getInstance()._deviceInfo._screenWidth;
		int greenL             = helper.getGreenLine();
		float height           = helper.getSubHeaderSize() - greenL;
		int space              = (int) Math.floor(7.0f * scale);
		int rightSize          = (int) (130.0f * scale);
		helper.setGreenColor(_bottomLine);
		// The nested subtraction reduces to screenWidth - rightSize - space, so the centre is
		// screenWidth - left - rightSize - 2*space wide and the row built by setX fills the
		// screen. At scale 2 on a 1080 px screen with left 200: space 14, rightSize 260, centre
		// 592.
		_center.setSize(screenWidth - (screenWidth - (screenWidth - (rightSize + space))) - left - space, height);
		_left.setSize(space, height);
		int headerH = helper.getHeaderSize();
		_leftUpper.setSize(left, leftHeight - headerH);
		// The lower blocks take the centre height minus the upper block and a gap of
		// floor(39*scale) on the left, or (int)(37*scale) on the right.
		_leftBottom.setSize(left, (int) (_center._h - _leftUpper._h - Math.floor(39.0f * scale)));
		_rightUpper.setSize(rightSize, rightHeight - headerH);
		_rightBottom.setSize(rightSize, _center._h - _rightUpper._h - (int)(37.0f * scale));
		_right.setSize(space, height);
		_bottomLine.setSize(screenWidth, greenL);
	}

	@Override
	public void draw(GL10 gl)
	{
		CDSDirector director     = CDSDirector.getInstance();
		CDSPrimitiveCache prim   = director._primitiveCache;
		prim.add(_center);
		prim.add(_left);
		prim.add(_leftUpper);
		prim.add(_leftBottom);
		prim.add(_rightUpper);
		prim.add(_rightBottom);
		prim.add(_right);
		prim.add(_bottomLine);
		prim.draw(gl);
	}

	@Override
	public void refresh(GL10 gl)
	{
		// Each primitive's vertices are advanced here, so draw uses the positions set since the
		// last frame.
		_center.setNextVertex();
		_left.setNextVertex();
		_leftUpper.setNextVertex();
		_leftBottom.setNextVertex();
		_rightUpper.setNextVertex();
		_rightBottom.setNextVertex();
		_right.setNextVertex();
		_bottomLine.setNextVertex();
	}

	public void setX(float posX)
	{
		// Must follow initData, since the widths come from it. The pieces run left to right:
		// strip, left column, centre, right column, strip. The green line starts at posX and spans
		// the screen.
		_bottomLine.setX(posX);
		_left.setX(posX);
		posX += _left._w;
		_leftUpper.setX(posX);
		_leftBottom.setX(posX);
		posX += _leftUpper._w;
		_center.setX(posX);
		posX += _center._w;
		_rightUpper.setX(posX);
		_rightBottom.setX(posX);
		posX += _rightUpper._w;
		_right.setX(posX);
	}

	public void setY(float posY)
	{
		// Upper blocks and strips start at posY. Lower blocks end at posY plus the centre height,
		// which is where the green line begins.
		float height = 0.0f;
		height = posY + _center._h;
		_center.setY(posY);
		_left.setY(posY);
		_leftUpper.setY(posY);
		_leftBottom.setY(height - _leftBottom._h);
		_rightUpper.setY(posY);
		_rightBottom.setY(height - _rightBottom._h);
		_right.setY(posY);
		_bottomLine.setY(height);
	}

	public void setAlpha(byte alpha)
	{
		_center.setAlpha(alpha);
		_left.setAlpha(alpha);
		_leftUpper.setAlpha(alpha);
		_leftBottom.setAlpha(alpha);
		_rightUpper.setAlpha(alpha);
		_rightBottom.setAlpha(alpha);
		_right.setAlpha(alpha);
		_bottomLine.setAlpha(alpha);
	}

	@Override
	public void release(GL10 gl)
	{
		// All eight fields are nulled together, so a second release goes straight to the base
		// release.
		if(_bottomLine != null)
		{
			_center.release();
			_left.release();
			_leftUpper.release();
			_leftBottom.release();
			_rightUpper.release();
			_rightBottom.release();
			_right.release();
			_bottomLine.release();
			_center        = null;
			_left          = null;
			_leftUpper     = null;
			_leftBottom    = null;
			_rightUpper    = null;
			_rightBottom   = null;
			_right         = null;
			_bottomLine    = null;
		}
		super.release(gl);
	}

}
