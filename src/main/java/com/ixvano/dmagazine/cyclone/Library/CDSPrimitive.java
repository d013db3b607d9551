/*
 * One screen rectangle for the primitive cache, holding its position and size in pixels, eight
 * vertex floats and sixteen color bytes. The setters record in _rec which axis changed, and
 * calcVertex, called by CDSPrimitiveCache.add, rebuilds only the flagged axis and then clears the
 * flags. Colors are four RGBA groups, one per vertex, in the same order as the vertex pairs.
 */
package com.ixvano.dmagazine.cyclone.Library;

//*****************************************************************************
public class CDSPrimitive
{
//	キャッシュ用データ配列
//*****************************************************************************
	public float[] _vertex;
	public byte[] _color;
	public float _x,_y,_w,_h;
	public byte _rec;

	// レックの中身
	// 0 = 変更なし
	// 1 = X方向のvertex更新
	// 2 = Y方向のvertex更新

public CDSPrimitive()
{
	// Vertex pairs are stored as (x,y), (x,y+h), (x+w,y), (x+w,y+h), which is the order a triangle
	// strip needs for one quad.
	_vertex = new float[8];
	_color = new byte[16];

	_x = _y = _w = _h = 0.0f;

	setWhite();
	setAlpha((byte)0xff);
	// Starting with both bits set makes the first calcVertex compute every coordinate.
	_rec = 3;
}

//=============================================================================
public void calcVertex(float halfWidth,float halfHeight,float heightRate)
{
	if((_rec&0x01) != 0){
		// x maps to -1..1 across the screen. With a width of 480, halfWidth is 240, so x 0 gives
		// -1 and a width of 480 reaches 1.
		_vertex[0] = (_x - halfWidth) / halfWidth;
		_vertex[2] = _vertex[0];
		_vertex[4] = _vertex[0] + (_w / halfWidth);
		_vertex[6] = _vertex[4];
	}

	// _rec only takes values 0 to 3, so a value above 1 means the Y bit is set.
	if(_rec > 1){
		// heightRate is negative, so larger pixel y goes down. At 480 by 800, heightRate is
		// -1/240, so y 0 maps to about 1.667 and y 800 to about -1.667.
		_vertex[1] = (_y - halfHeight) * heightRate;
		_vertex[3] = _vertex[1] + (_h * heightRate);
		_vertex[5] = _vertex[1];
		_vertex[7] = _vertex[3];
	}

	_rec = 0;
}

//-----------------------------------------------------------------------------
public void setPosition(float x,float y)
{
	setX(x);
	setY(y);
}

//-----------------------------------------------------------------------------
public void setSize(float w,float h) { setWidth(w); setHeight(h);}
public void setRect(float x,float y,float w,float h){ setX(x); setY(y); setWidth(w); setHeight(h); }
//-----------------------------------------------------------------------------
public void setX(float x){ if(_x != x){ _x = x; _rec |= 1; } }
public void setY(float y){ if(_y != y){ _y = y; _rec |= 2; } }
public void setWidth(float w){ if(_w != w){ _w = w; _rec |= 1; } }
public void setHeight(float h){ if(_h != h){ _h = h; _rec |= 2; } }

//-----------------------------------------------------------------------------
public void setNextVertex()
{
	// Forces a full recompute on the next add; the setters alone never trigger one when only the
	// cache's screen scale has changed.
	_rec = 3;
}

//-----------------------------------------------------------------------------
public void setColor(byte red,byte green,byte blue,byte alpha)
{
	_color[0] = red; _color[1] = green; _color[2] = blue; _color[3] = alpha;
	_color[4] = red; _color[5] = green; _color[6] = blue; _color[7] = alpha;
	_color[8] = red; _color[9] = green; _color[10] = blue; _color[11] = alpha;
	_color[12] = red; _color[13] = green; _color[14] = blue; _color[15] = alpha;
}

//-----------------------------------------------------------------------------
public void setColor(int top,byte red,byte green,byte blue,byte alpha)
{
	// top selects vertex 0 to 3; for example, top 2 writes bytes 8 to 11. Any other value throws
	// ArrayIndexOutOfBoundsException.
	int start = top * 4;

	_color[start] = red;
	_color[start+1] = green;
	_color[start+2] = blue;
	_color[start+3] = alpha;
}

//-----------------------------------------------------------------------------
public void setRGB(byte red,byte green,byte blue)
{
	_color[0] = red; _color[1] = green; _color[2] = blue;
	_color[4] = red; _color[5] = green; _color[6] = blue;
	_color[8] = red; _color[9] = green; _color[10] = blue;
	_color[12] = red; _color[13] = green; _color[14] = blue;
}

//-----------------------------------------------------------------------------
public void setRGB(int top,byte red,byte green,byte blue)
{
	int start = top * 4;

	_color[start] = red;
	_color[start+1] = green;
	_color[start+2] = blue;
}

//-----------------------------------------------------------------------------
public void setAlpha(byte alpha)
{
	_color[3] = alpha;
	_color[7] = alpha;
	_color[11] = alpha;
	_color[15] = alpha;
}

//-----------------------------------------------------------------------------
public void setAlpha(int top,byte alpha)
{
	_color[(top*4)+3] = alpha;
}

//-----------------------------------------------------------------------------
public void setAlphaBlendOne(byte param)
{
	// Every channel, including alpha, is set to the same value.
	_color[0] = _color[1] = _color[2] = _color[3] = param;
	_color[4] = _color[5] = _color[6] = _color[7] = param;
	_color[8] = _color[9] = _color[10] = _color[11] = param;
	_color[12] = _color[13] = _color[14] = _color[15] = param;
}

//-----------------------------------------------------------------------------
public void setWhite()
{
	// The alpha bytes are left untouched, unlike in setAlphaBlendOne.
	_color[0] = _color[1] = _color[2] = (byte)0xff;
	_color[4] = _color[5] = _color[6] = (byte)0xff;
	_color[8] = _color[9] = _color[10] = (byte)0xff;
	_color[12] = _color[13] = _color[14] = (byte)0xff;
}

//-----------------------------------------------------------------------------
public void setBlack()
{
	_color[0] = _color[1] = _color[2] = 0;
	_color[4] = _color[5] = _color[6] = 0;
	_color[8] = _color[9] = _color[10] = 0;
	_color[12] = _color[13] = _color[14] = 0;
}

//-----------------------------------------------------------------------------
public void release()
{
	_color = null;
	_vertex = null;
}
}
