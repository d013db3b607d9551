/*
 * Declares what the graphic system needs from a drawable quad: setters for geometry and vertex
 * colors, writers that fill caller-owned position, UV and color arrays with an optional offset,
 * and the pipeline to draw it with.
 */
package com.ixvano.dmagazine.cyclone.Library.Graphics;

public interface CySpriteProtocol extends CyDrawProtocol
{
	void setPosition(float px, float py);
	void setRect(float px, float py, float sw, float sh);
	void setSize(float sw, float sh);
	void setX(float px);
	void setY(float py);
	void setWidth(float sw);
	void setHeight(float sh);
	void setColor(int vertexIndex, byte rr, byte gg, byte bb, byte aa);
	void setColor(byte rr, byte gg, byte bb, byte aa);
	void setRGB(int vertexIndex, byte rr, byte gg, byte bb);
	void setRGB(byte rr, byte gg, byte bb);
	void setAlpha(int vertexIndex, byte aa);
	void setAlpha(byte aa);
	// RGBにAlphaを掛け算した色をセットする
	void setColorOne(byte rr, byte gg, byte bb, byte aa);
	/**
	 * In CyPrimitive, this sets every channel of every vertex to the same byte.
	 */
	void setAlphaBlendOne(byte aa);
	void setRGBOne(byte rr, byte gg, byte bb);	
	void setBlack();
	void setUVBuffer(float[] vbUV);
	void setUVBuffer(float[] vbUV, int offset);
	void setColorBuffer(byte[] vbColor, int offset);
	byte[] getColor();
	// 描画の際に利用
	void setPositionBuffer(float[] vbPos, float cx, float cy, float cxRate, float cyRate);
	// 配列のオフセット位置から書き込む
	void setPositionBuffer(float[] vbPos, float cx, float cy, float cxRate, float cyRate, int offset);
	byte getPipeLineType();
}
