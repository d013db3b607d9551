/*
 * Varies CyPrimitive by writing the quad's corners in the order left-bottom, right-bottom,
 * left-top, right-top instead of the base order. The per-vertex color setters translate the
 * caller's vertex index into the slot that now holds that corner. As a result, index 0 still means
 * left-top, 1 left-bottom, 2 right-top and 3 right-bottom, as in the base class.
 */
package com.ixvano.dmagazine.cyclone.Library.Graphics;

public class CyPrimitiveZ extends CyPrimitive
{

	public CyPrimitiveZ()
	{
		super();
	}
	
	// Color
	// 頂点の順番を入れ替えて、親のメソッドに飛ばす
	public void setColor(final int vertexIndex, final byte rr, final byte gg, final byte bb, final byte aa)
	{
		// In this order slot 2 holds left-top, slot 0 left-bottom, slot 3 right-top and slot 1
		// right-bottom. An index outside 0 to 3 matches no branch and changes nothing.
		if (vertexIndex == 0)
		super.setColor(0x02, rr,  gg,  bb,  aa);
		else if (vertexIndex == 1)
		super.setColor(0x00, rr,  gg,  bb,  aa);
		else if (vertexIndex == 2)
		super.setColor(0x03, rr,  gg,  bb,  aa);
		else if (vertexIndex == 3)
		super.setColor(0x01, rr,  gg,  bb,  aa);
	}

	
	public void setRGB(final int vertexIndex, final byte rr, final byte gg, final byte bb)
	{
		if (vertexIndex == 0)
		super.setRGB(0x02, rr,  gg,  bb);
		else if (vertexIndex == 1)
		super.setRGB(0x00, rr,  gg,  bb);
		else if (vertexIndex == 2)
		super.setRGB(0x03, rr,  gg,  bb);
		else if (vertexIndex == 3)
		super.setRGB(0x01, rr,  gg,  bb);
	}

	public void setAlpha(final int vertexIndex, final byte aa)
	{
		if (vertexIndex == 0)
		super.setAlpha(0x02, aa);
		else if (vertexIndex == 1)
		super.setAlpha(0x00, aa);
		else if (vertexIndex == 2)
		super.setAlpha(0x03, aa);
		else if (vertexIndex == 3)
		super.setAlpha(0x01, aa);
	}
	
	public void setPositionBuffer(final float[] vbPos, final float cx, final float cy, final float cxRate, final float cyRate)
	{
		// Edge caching and flag clearing match the base class; only the order of the written pairs
		// differs.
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
		
		// Slots run left-bottom, right-bottom, left-top, right-top, and color byte groups 0 to 3
		// follow the same corners.
		vbPos[0] = this._posRateLeft;
		vbPos[1] = this._posRateBottom;
		vbPos[2] = this._posRateRight;
		vbPos[3] = this._posRateBottom;
		vbPos[4] = this._posRateLeft;
		vbPos[5] = this._posRateTop;
		vbPos[6] = this._posRateRight;
		vbPos[7] = this._posRateTop;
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
		
		// Uses the same corner order as the five-argument overload, starting at offset.
		vbPos[iPos] = this._posRateLeft;
		vbPos[iPos + 1] = this._posRateBottom;
		vbPos[iPos + 2] = this._posRateRight;
		vbPos[iPos + 3] = this._posRateBottom;
		vbPos[iPos + 4] = this._posRateLeft;
		vbPos[iPos + 5] = this._posRateTop;
		vbPos[iPos + 6] = this._posRateRight;
		vbPos[iPos + 7] = this._posRateTop;
	}

}
