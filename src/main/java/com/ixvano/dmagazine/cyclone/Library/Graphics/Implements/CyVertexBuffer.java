/*
 * Holds per-vertex arrays for batches of rectangles and builds a matching triangle index list.
 * Each unit of maxVertexCount reserves four vertices: eight position floats, sixteen color bytes
 * and eight UV floats. createIndexList joins consecutive rectangles with zero-area triangles, and
 * the draw size is only stored and read here, set by callers.
 */
package com.ixvano.dmagazine.cyclone.Library.Graphics.Implements;

public class CyVertexBuffer {

	// <summary>
	// 頂点座標
	// </summary>
	private float[] _positions;
	public float[] getPositions() {
		return _positions;
	}
	// <summary>
	// 頂点色
	// </summary>
	private byte[] _colors;
	public byte[] getColors() {
		return _colors;
	}
	// <summary>
	// 頂点UV
	// </summary>
	private float[] _uvs;
	public float[] getUVs() {
		return _uvs;
	}
	// <summary>
	// 描画サイズ
	// </summary>
	private int _drawSize;
	public int getDrawSize() {
		return _drawSize;
	}

	// <summary>
	// ctor
	// </summary>
	public CyVertexBuffer(int maxVertexCount) {
		// Example: maxVertexCount 3 gives 24 position floats, 48 color bytes (four per vertex) and
		// 24 UV floats.
		int positionSize = 2 * 4 * maxVertexCount;
        _positions = new float[positionSize];
		int colorSize = 4 * 4 * maxVertexCount;
        _colors = new byte[colorSize];
		int uvSize = 2 * 4 * maxVertexCount;
        _uvs = new float[uvSize];
        _drawSize = 0;
	}

	// 4頂点ごとの矩形を縮退三角形でつないだインデックス列を作成
	public short[] createIndexList(int maxVertexCount) {
		// Six indices for the first rectangle and eighteen for each further one, so 6 + 18(n-1) =
		// 18n-12; n must be at least 1, since 0 gives a negative size and the allocation throws.
		int size = 18 * maxVertexCount - 12;
        short[] data = new short[size];
		int index = 0;
		short add = 0;
		data[index++] = 0;
		data[index++] = 1;
		data[index++] = 2;
        data[index++] = 1;
		data[index++] = 2;
		data[index++] = 3;
        // Each pass emits four zero-area triangles that repeat vertices, then (add, add+1, add+2)
        // and (add+1, add+2, add+3). Example: n 2 gives 0,1,2,1,2,3 then
        // 2,3,3,3,3,4,3,4,4,4,4,5,4,5,6,5,6,7.
        for (int i = 1; i < maxVertexCount; i++) {
			// Indices are shorts, so the highest one, 4n-1, must stay within 32767.
			add += 4;
			short line0 = (short) (add - 1);
			short line1 = (short) (add + 1);
			short line2 = (short) (add + 2);
            data[index++] = (short) (add - 2);
            data[index++] = line0;
            data[index++] = line0;
            data[index++] = line0;
            data[index++] = line0;
            data[index++] = add;
            data[index++] = line0;
            data[index++] = add;
            data[index++] = add;
            data[index++] = add;
            data[index++] = add;
            data[index++] = line1;
            data[index++] = add;
            data[index++] = line1;
            data[index++] = line2;
            data[index++] = line1;
            data[index++] = line2;
            data[index++] = (short) (add + 3);
        }
		return data;
	}

	// <summary>
	// 描画サイズセッター
	// </summary>
	public void setDrawSize(int value) {
		_drawSize = value;
	}

	// <summary>
	// 解放
	// </summary>
	public void release() {

	}

}
