/*
 * Describes a screen-space quad with a position, a size and four RGBA vertex colors, and writes
 * them into vertex arrays for the graphic system. Setters record which axis changed in
 * _bit_IsUpdate. setPositionBuffer later turns x, y, w and h into coordinates relative to a center
 * point, recomputing only the flagged axes, and then clears the flags. Colors live in one 16-byte
 * array, four bytes per vertex, which setColorBuffer copies out in the same vertex order the
 * position buffer uses.
 */
package com.ixvano.dmagazine.cyclone.Library.Graphics;

import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;

public class CyPrimitive implements CySpriteProtocol
{
	// Position
	public float _x;
	public float _y;
	public float _w;
	public float _h;

	// PosGridsが計算用の変数
	protected float _posRateLeft;
	protected float _posRateTop;
	protected float _posRateRight;
	protected float _posRateBottom;
	protected float _centerX;
	protected float _centerY;

	/**
	 * Bit 0x01 marks that x or width changed, and bit 0x02 that y or height changed.
	 * setPositionBuffer recomputes only the flagged axis and then clears both bits.
	 */
	protected byte  _bit_IsUpdate;

	// Color RGBA
	private byte[]  _colors;
	
	public CyPrimitive()
	{
		// Color
		byte[] colors = new byte[16]; // Color RGBA * 4
		// Sets every channel of all four vertices to 255, so a new primitive is opaque white.
		for (int i = 0; i < colors.length; i++)
		{
			colors[i] = (byte) 255;
		}
		this._colors = colors;
		
		// Position
		this._x = 0.0f;
		this._y = 0.0f;
		this._w = 0.0f;
		this._h = 0.0f;
		this._centerX = 0.0f;
		this._centerY = 0.0f;
		// Both axis bits start set, so the first setPositionBuffer computes every edge even though
		// _centerX and _centerY already equal a zero center.
		this._bit_IsUpdate = 0x03;
		
	}
	// Position
	public void setPosition(final float px, final float py)
	{
		if (_x != px) { _x = px; _bit_IsUpdate |= 0x01; }
		if (_y != py) { _y = py; _bit_IsUpdate |= 0x02; }
	}
	public void setRect(final float px, final float py, final float sw, final float sh)
	{
		// Position and size share one bit per axis, so a change in either x or width flags the X
		// axis.
		if (_x != px || _w != sw) { _x = px; _w = sw; _bit_IsUpdate |= 0x01; }
		if (_y != py || _h != sh) { _y = py; _h = sh; _bit_IsUpdate |= 0x02; }
	}

	public void setSize(final float sw, final float sh)
	{
		if (_w != sw) { _w = sw; _bit_IsUpdate |= 0x01; }
		if (_h != sh) { _h = sh; _bit_IsUpdate |= 0x02; }
	}

	public void setX(float px) { if (_x != px) { _x = px; _bit_IsUpdate |= 0x01; } _x = px; }
	public void setY(float py) { if (_y != py) { _y = py; _bit_IsUpdate |= 0x02; } _y = py; }
	public void setWidth(float width) { if (_w != width) { _w = width; _bit_IsUpdate |= 0x01; } _w = width; }
	public void setHeight(float height){ if (_h !=height) { _h = height; _bit_IsUpdate |= 0x02; } _h = height; }

	// Draw
	public void draw(final CyGraphicSystem graphic)
	{
		graphic.draw(this);
	}

	public void addBuffer(final CyGraphicSystem graphic)
	{
		graphic.addBuffer(this);
	}

	// Color
	public void resetVertex()
	{
		// 次回の頂点計算でX・Y両方を再計算させる
		this._bit_IsUpdate = 0x00000003;
	}
	public void setColor(final byte rr, final byte gg, final byte bb, final byte aa)
	{
		this._colors[0]  = rr;
		this._colors[1]  = gg;
		this._colors[2]  = bb;
		this._colors[3]  = aa;
		this._colors[4]  = rr;
		this._colors[5]  = gg;
		this._colors[6]  = bb;
		this._colors[7]  = aa;
		this._colors[8]  = rr;
		this._colors[9]  = gg;
		this._colors[10] = bb;
		this._colors[11] = aa;
		this._colors[12] = rr;
		this._colors[13] = gg;
		this._colors[14] = bb;
		this._colors[15] = aa;
	}
	
	public void setColor(final int vertexIndex, final byte rr, final byte gg, final byte bb, final byte aa)
	{
		// Each vertex owns four consecutive bytes, so vertex 2 starts at byte 8. vertexIndex must
		// be 0 to 3 or the array access throws.
		final int index = vertexIndex << 2;
		this._colors[index]   = rr;
		this._colors[index+1] = gg;
		this._colors[index+2] = bb;
		this._colors[index+3] = aa;
	}
	
	public void setRGB(final byte rr, final byte gg, final byte bb)
	{
		this._colors[0]  = rr;
		this._colors[1]  = gg;
		this._colors[2]  = bb;
		this._colors[4]  = rr;
		this._colors[5]  = gg;
		this._colors[6]  = bb;
		this._colors[8]  = rr;
		this._colors[9]  = gg;
		this._colors[10] = bb;
		this._colors[12] = rr;
		this._colors[13] = gg;
		this._colors[14] = bb;
	}
	public void setRGB(final byte rr) { this.setRGB(rr, rr, rr); }

	public void setRGB(final int vertexIndex, final byte rr, final byte gg, final byte bb)
	{
		final int index = vertexIndex << 2;
		this._colors[index]   = rr;
		this._colors[index+1] = gg;
		this._colors[index+2] = bb;
	}
	public void setRGB(final int vertexIndex, final byte rr)
	{
		final int index = vertexIndex << 2;
		this._colors[index]   = rr;
		this._colors[index+1] = rr;
		this._colors[index+2] = rr;
	}

	public void setAlpha(final byte aa)
	{
		this._colors[3]  = aa;
		this._colors[7]  = aa;
		this._colors[11] = aa;
		this._colors[15] = aa;
	}
	
	public void setAlpha(final int vertexIndex, final byte aa)
	{
		this._colors[(vertexIndex << 2) + 3] = aa;
	}

	public void setColorOne(final byte rr, final byte gg, final byte bb, final byte aa)
	{
		// Stores alpha on every vertex, then scales the color by it, so the stored RGB is
		// premultiplied. For rr 200 and aa 128 the rate is 128/255, about 0.502, and red becomes
		// 100.
		this._colors[3] = this._colors[7] = this._colors[11] = this._colors[15] = aa;
		// rr, gg, bbに変更後のAlphaの値を掛け算する
		float multiplyRate = (aa & 0xff) / 255.0f;
        this.setRGB((byte)(multiplyRate * (rr & 0xff)), (byte)(multiplyRate * (gg & 0xff)), (byte)(multiplyRate * (bb & 0xff)));
	}
	public void setAlphaBlendOne(final byte aa)
	{
		// Every channel of every vertex gets aa, so RGB equals alpha, which is white premultiplied
		// by that alpha.
		this._colors[0] = this._colors[1] = this._colors[2] = this._colors[3] = this._colors[4] = this._colors[5] = this._colors[6] = this._colors[7] = aa;
		this._colors[8] = this._colors[9] = this._colors[10] = this._colors[11] = this._colors[12] = this._colors[13] = this._colors[14] = this._colors[15] = aa;
	}

	public void setAlphaBlendOne(final int vertexIndex, final byte aa)
	{
		final int index = vertexIndex << 2;
		this._colors[index]   = aa;
		this._colors[index+1] = aa;
		this._colors[index+2] = aa;
		this._colors[index+3] = aa;
	}
	
	/**
	 * Only vertex 0's alpha at byte 3 sets the scale. The scaled RGB goes to all four vertices and
	 * leaves their alphas unchanged.
	 */
	public void setRGBOne(final byte rr, final byte gg, final byte bb)
	{
		// 現在のAlphaの値を元に、rr, gg, bbにAlphaを掛け算する
		final float multiplyRate = (this._colors[3] & 0xff) / 255.0f;
		this.setRGB((byte)(multiplyRate * (rr & 0xff)), (byte)(multiplyRate * (gg & 0xff)), (byte)(multiplyRate * (bb & 0xff)));
	}

	public void setBlack(){this.setRGB((byte)0x00);}

	public byte[] getColor()
	{
		// Returns the live array, so writes through it change this primitive's colors directly.
		return this._colors;
	}
	
	public byte getR(){ return this._colors[0]; }
	public byte getG(){ return this._colors[1]; }
	public byte getB(){ return this._colors[2]; }
	public byte getA(){ return this._colors[3]; }
	/**
	 * Reads the alpha of the last vertex at byte 15, unlike getA, which reads vertex 0.
	 */
	public byte getA3(){ return this._colors[15]; }

	// BuufferはgraphicSystemのvbPos, vbUVからのセットに使用
	public void setPositionBuffer(float[] vbPos, final float cx, final float cy, final float cxRate, final float cyRate)
	{
		// The X edges are recomputed when the center moved or the X bit is set. cxRate is not
		// compared, so changing only the rate keeps the cached edges until resetVertex runs.
		// Example: x 100, width 50, cx 240 and cxRate 1/240 give left (100-240)/240, about -0.583,
		// and right -0.583 + 50/240, about -0.375.
		if (this._centerX != cx || (this._bit_IsUpdate & 0x01) != 0x00)
		{
		   this._posRateLeft = (this._x - cx) * cxRate;
		   this._posRateRight = this._posRateLeft + this._w * cxRate;
		   this._centerX = cx;
		}
		if (this._centerY != cy || (this._bit_IsUpdate & 0x02) != 0x00)
		{
			this._posRateTop = (this._y - cy) * cyRate;
			this._posRateBottom = this._posRateTop + this._h * cyRate;
			this._centerY = cy;
		}
		// Clearing both bits here lets later calls reuse the cached edges until a setter,
		// resetVertex or a new center changes them.
		this._bit_IsUpdate = 0x00;
		
		// Writes four (x, y) pairs in the order left-top, left-bottom, right-top, right-bottom.
		// Color byte groups 0 to 3 pair with these vertices in the same order.
		vbPos[0] = this._posRateLeft;
		vbPos[1] = this._posRateTop;
		vbPos[2] = this._posRateLeft;
		vbPos[3] = this._posRateBottom;
		vbPos[4] = this._posRateRight;
		vbPos[5] = this._posRateTop;
		vbPos[6] = this._posRateRight;
		vbPos[7] = this._posRateBottom;
	}

	public void setPositionBuffer(final float[] vbPos, final float cx, final float cy, final float cxRate, final float cyRate, final int offset)
	{
		if (this._centerX != cx || (this._bit_IsUpdate & 0x01) != 0x00)
		{
			this._posRateLeft = (this._x - cx) * cxRate;
			this._posRateRight = this._posRateLeft + this._w * cxRate;
			this._centerX = cx;
		}
		if (this._centerY != cy || (this._bit_IsUpdate & 0x02) != 0x00)
		{
			this._posRateTop = (this._y - cy) * cyRate;
			this._posRateBottom = this._posRateTop + this._h * cyRate;
			this._centerY = cy;
		}
		this._bit_IsUpdate = 0x00;
		
		final int iPos = offset;
		vbPos[iPos] = this._posRateLeft;
		vbPos[iPos + 1] = this._posRateTop;
		vbPos[iPos + 2] = this._posRateLeft;
		vbPos[iPos + 3] = this._posRateBottom;
		vbPos[iPos + 4] = this._posRateRight;
		vbPos[iPos + 5] = this._posRateTop;
		vbPos[iPos + 6] = this._posRateRight;
		vbPos[iPos + 7] = this._posRateBottom;
	}

	public void setUVBuffer(float[] vbUV){}
	public void setUVBuffer(final float[] vbUV, final int offset){}
	
	public void setColorBuffer(byte[] vbColor, final int offset)
	{
		// Copies all sixteen color bytes to vbColor starting at offset, in vertex order, with no
		// alpha processing.
		final int jColor = offset;
		vbColor[jColor    ] = this._colors[0];
		vbColor[jColor + 1] = this._colors[1];
		vbColor[jColor + 2] = this._colors[2];
		vbColor[jColor + 3] = this._colors[3];
		vbColor[jColor + 4] = this._colors[4];
		vbColor[jColor + 5] = this._colors[5];
		vbColor[jColor + 6] = this._colors[6];
		vbColor[jColor + 7] = this._colors[7];
		vbColor[jColor + 8] = this._colors[8];
		vbColor[jColor + 9] = this._colors[9];
		vbColor[jColor + 10] = this._colors[10];
		vbColor[jColor + 11] = this._colors[11];
		vbColor[jColor + 12] = this._colors[12];
		vbColor[jColor + 13] = this._colors[13];
		vbColor[jColor + 14] = this._colors[14];
		vbColor[jColor + 15] = this._colors[15];
	}


	public CyTexture getTexture()
	{
		return null;
	}
	
	public byte getPipeLineType() { return CyGraphicDefine.CY_PIPELINE_SIMPLE; }
}
