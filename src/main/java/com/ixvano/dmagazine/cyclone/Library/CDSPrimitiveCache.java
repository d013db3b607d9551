/*
 * Batches CDSPrimitive rectangles into one colored triangle strip per draw. refresh sets the
 * pixel-to-vertex scale and must run before add, which converts each changed primitive with that
 * scale. add copies eight vertex floats and sixteen color bytes per rectangle into growing arrays.
 * draw loads them into native-order direct buffers, issues one glDrawElements with a prebuilt
 * index list, and resets the count so the batch is refilled each frame.
 */
package com.ixvano.dmagazine.cyclone.Library;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

//*****************************************************************************
public class CDSPrimitiveCache
{
//	キャッシュ用
//*****************************************************************************
	private float[] _vertex;
	private byte[] _color;
	protected int _num,_max;
	private FloatBuffer _vertexBuffer;
	private ByteBuffer _colorBuffer;
	private ShortBuffer _indexBuffer;
	private float _halfHeight;
	private float _halfWidth;
	private float _heightRate;

//-----------------------------------------------------------------------------
public CDSPrimitiveCache(int total)
{
	// A total of zero or less leaves the arrays unallocated, and the first add then raises the
	// capacity to the minimum of 12.
	_num = _max = 0;

	setupBuffer(total);
}

//=============================================================================
public void draw(GL10 gl)
{
	// Skipping an empty batch also keeps the index count (_num*18)-12 from going negative.
	if(_num > 0){
		gl.glBindTexture(GL10.GL_TEXTURE_2D,0);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		drawStrip(gl);
	}
}

//-----------------------------------------------------------------------------
protected void drawStrip(GL10 gl)
{
	// put copies the whole array, and position(0) rewinds the buffer so GL reads from the start;
	// only the first _num quads are indexed.
	_colorBuffer.put(_color);
	_colorBuffer.position(0);
	gl.glColorPointer(4,GL10.GL_UNSIGNED_BYTE,0,_colorBuffer);
	gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

	_vertexBuffer.put(_vertex);
	_vertexBuffer.position(0);
	gl.glVertexPointer(2,GL10.GL_FLOAT,0,_vertexBuffer);
	gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

	// The first quad needs 6 indices and each further quad 18, so 3 quads draw 42.
	gl.glDrawElements(GL10.GL_TRIANGLE_STRIP,((_num*18)-12),GL10.GL_UNSIGNED_SHORT,_indexBuffer);

	_num = 0;
}

//-----------------------------------------------------------------------------
public void add(CDSPrimitive prim)
{
	// プリミティブを加える
	if(_max <= _num){
		// Capacity grows by half, so 12 becomes 18 and then 27. A capacity of 0 stays 0, so one is
		// added and setupBuffer raises it to 12.
		float total = _max * 1.5f;
		if(total == _max) total += 1.0f;
		setupBuffer((int)total);
	}

	int bottom;

	if(prim._rec != 0){
		prim.calcVertex(_halfWidth,_halfHeight,_heightRate);	// 計算
	}

	// キャッシュ転記
	bottom = (_num * 8);
	_vertex[bottom] = prim._vertex[0];
	_vertex[bottom+1] = prim._vertex[1];
	_vertex[bottom+2] = prim._vertex[2];
	_vertex[bottom+3] = prim._vertex[3];
	_vertex[bottom+4] = prim._vertex[4];
	_vertex[bottom+5] = prim._vertex[5];
	_vertex[bottom+6] = prim._vertex[6];
	_vertex[bottom+7] = prim._vertex[7];

	// カラーもらう(16)
	bottom = (_num * 16);
	_color[bottom] = prim._color[0];
	_color[bottom+1] = prim._color[1];
	_color[bottom+2] = prim._color[2];
	_color[bottom+3] = prim._color[3];
	_color[bottom+4] = prim._color[4];
	_color[bottom+5] = prim._color[5];
	_color[bottom+6] = prim._color[6];
	_color[bottom+7] = prim._color[7];
	_color[bottom+8] = prim._color[8];
	_color[bottom+9] = prim._color[9];
	_color[bottom+10] = prim._color[10];
	_color[bottom+11] = prim._color[11];
	_color[bottom+12] = prim._color[12];
	_color[bottom+13] = prim._color[13];
	_color[bottom+14] = prim._color[14];
	_color[bottom+15] = prim._color[15];

	_num += 1;
}

//-----------------------------------------------------------------------------
protected void setupBuffer(int allSize)
{
	if(allSize <= 0) return;

	int orgNum;
	int num;

	if(allSize < 12) allSize = 12;	// 4の倍数
	orgNum = _max;
	_max = allSize;

	int i;
	int bottom;

	float[] orgVertex = _vertex;
	byte[] orgColor = _color;
	_vertex = null;
	_color = null;

	_vertex = new float[_max*8];
	_color = new byte[_max*16];

	if(orgVertex != null){
		// dataに内容があれば取り出す
		num = orgNum * 8;
		bottom = 0;
		for(i = 0;i < num;i++){
			_vertex[i] = orgVertex[i];
			_color[i] = orgColor[i];
		}
		bottom += num;
		num += num;
		for(i = bottom;i < num;i++){
			_color[i] = orgColor[i];
		}
	}


		_colorBuffer = null;
		_vertexBuffer = null;
		_indexBuffer = null;
	
		ByteOrder nativeOrder = ByteOrder.nativeOrder();
		// カラー
		_colorBuffer = ByteBuffer.allocateDirect(_max*16).order(nativeOrder);
		
		// 座標
		_vertexBuffer = ByteBuffer.allocateDirect(_max*32).order(nativeOrder).asFloatBuffer();

		// インデックス
		num = _max * 18 - 12;
		short[] indexs = new short[num];
		_indexBuffer =  ByteBuffer.allocateDirect(indexs.length * 2).order(nativeOrder).asShortBuffer();
		
		short pointA,pointB,pointC,pointD;

		int bottom2;

		bottom = 0;
		bottom2 = -12;

	
		pointA = 0;

		indexs[bottom] = pointA;

		indexs[bottom+1] = 1;
		indexs[bottom+2] = 2;
		indexs[bottom+3] = 1;
		indexs[bottom+4] = 2;
		indexs[bottom+5] = 3;

		for(i = 1;i < _max;i++){
			bottom2 += 18;
			pointA += 4;
			pointB = (short)(pointA - 1);
			pointC = (short)(pointA + 1);
			pointD = (short)(pointA + 2);

			// Quad i starts its 18 indices at 6+18*(i-1) and its vertices at 4*i. The repeated
			// indices form zero-area triangles that join each quad to the strip.
			bottom = bottom2;

			indexs[bottom] = (short)(pointA - 2);

			indexs[bottom+1] = pointB;

			indexs[bottom+2] = pointB;
			indexs[bottom+3] = pointB;
			indexs[bottom+4] = pointB;
			indexs[bottom+5] = pointA;

			indexs[bottom+6] = pointB;
			indexs[bottom+7] = pointA;

			indexs[bottom+8] = pointA;
			indexs[bottom+9] = pointA;
			indexs[bottom+10] = pointA;
			indexs[bottom+11] = pointC;

			indexs[bottom+12] = pointA;
			indexs[bottom+13] = pointC;

			indexs[bottom+14] = pointD;
			indexs[bottom+15] = pointC;
			indexs[bottom+16] = pointD;
			indexs[bottom+17] = (short)(pointA + 3);
		}

		_indexBuffer.put(indexs);
		_indexBuffer.position(0);
}

//-----------------------------------------------------------------------------
public void refresh(float width,float height)
{
	_halfWidth = width * 0.5f;
	_halfHeight = height * 0.5f;
	
	// This works out to -1/halfWidth, so y uses the same scale as x with its sign flipped; for
	// example, 480 by 800 gives -1/240.
	_heightRate = height / width / -_halfHeight;
}

//-----------------------------------------------------------------------------

public void release()
{
	// After release the cache cannot be used again, because add and draw use these fields without
	// checks.
	_vertex = null;
	_color = null;
	_colorBuffer = null;
	_vertexBuffer = null;
	_indexBuffer = null;
}
}
