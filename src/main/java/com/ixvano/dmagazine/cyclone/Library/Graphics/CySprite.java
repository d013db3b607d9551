/*
 * Adds a texture and a UV rectangle to the quad. UVs are stored normalized, as pixel coordinates
 * divided by the texture's base width and height. They are written in the same corner order as the
 * position buffer, so each corner samples its matching texture corner. The reported pipeline
 * depends on whether a texture is set and whether it is enabled.
 */
package com.ixvano.dmagazine.cyclone.Library.Graphics;

import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;

/**
 * CySpriteProtocolの実装クラス
 */
public class CySprite extends CyPrimitive
{
	/**
	 * UV edges as fractions of the texture's base size. setUV and its variants change nothing
	 * while no texture is set.
	 */
	public float _uvLeft;
	public float _uvTop;
	private float _uvRight;
	private float _uvBottom;

	private CyTexture _texture;
	
	// コンストラクタ
	public CySprite()
	{
		super();

		this._uvLeft = 0.0f;
		this._uvTop = 0.0f;
		this._uvRight = 1.0f;
		this._uvBottom = 1.0f;

		this._texture = null;
	}

	public CySprite(final CyTexture texture)
	{
		super();

		this._uvLeft = 0.0f;
		this._uvTop = 0.0f;

		// With a texture, the quad takes the texture's pixel size and changeTextureWithUV then
		// sets the UV edges. Without one, the UVs cover the whole 0 to 1 range.
		if (null != texture) {
			this._w = texture._width;
			this._h = texture._height;
		} else {
			this._uvRight = 1.0f;
			this._uvBottom = 1.0f;
		}
		this.changeTextureWithUV(texture);
	}
	
	public void resetSize()
	{
		if (null != this._texture)
		{
			// Writes _w and _h directly without setting the update bits. Positions already cached
			// by setPositionBuffer are recomputed only after resetVertex, a setter or a center
			// change.
			this._w = this._texture._width;
			this._h = this._texture._height;
		}
	}

	public void reverseUVY()
	{
		final float uvTmp = this._uvTop;
		this._uvTop = this._uvBottom;
		this._uvBottom = uvTmp;
	}

	public byte getPipeLineType()
	{
		byte str = CyGraphicDefine.CY_PIPELINE_SIMPLE;

		if (null != this._texture)
		{
			// A texture that is set but disabled yields the none pipeline rather than falling back
			// to simple.
			str = this._texture.isEnable() ? CyGraphicDefine.CY_PIPELINE_TEXTURE : CyGraphicDefine.CY_PIPELINE_NONE;
		}

		return str;
	}

	/**
	 * テクスチャを変更し、UVをテクスチャ全体に合わせる
	 */
	public void changeTextureWithUV(final CyTexture texture)
	{
		this._texture = texture;
		if (null != texture)
		{
			this._uvLeft = 0.0f;
			this._uvTop = 0.0f;
			// Example: a texture 100 wide with a base width of 128 gives uvRight 100/128 =
			// 0.78125, so only the texture's used width is sampled.
			this._uvRight = this._texture._width / this._texture._baseWidth;
            this._uvBottom = this._texture._height / this._texture._baseHeight;
		}
	}


	/**
	 * テクスチャのみ変更し、UVはそのまま
	 */
	public void changeTexture(final CyTexture texture)
	{
		this._texture = texture;
	}
	
	public void setUV(final float uvx, final float uvy, final float uvx2, final float uvy2)
	{
		if (null != this._texture)
		{
			this._uvLeft = uvx / this._texture._baseWidth;
            this._uvTop = uvy / this._texture._baseHeight;
            this._uvRight = uvx2 / this._texture._baseWidth;
            this._uvBottom = uvy2 / this._texture._baseHeight;
		}
	}
	public void setUV2(final float uvx2, final float uvy2)
	{
		if (null != this._texture)
		{
            this._uvRight = uvx2 / this._texture._baseWidth;
            this._uvBottom = uvy2 / this._texture._baseHeight;
		}
	}
	public void setUVX(final float uvx){if (null != this._texture) this._uvLeft = uvx / this._texture._baseWidth;}
	public void setUVY(final float uvy){if (null != this._texture) this._uvTop = uvy / this._texture._baseHeight;}
	public void setUVX2(final float uvx2){if (null != this._texture) this._uvRight = uvx2 / this._texture._baseWidth;}
	public void setUVY2(final float uvy2){if (null != this._texture) this._uvBottom = uvy2 / this._texture._baseHeight;}

	public void setUVBuffer(final float[] vbUV)
	{			
		vbUV[0] = this._uvLeft;
		vbUV[1] = this._uvTop;
		vbUV[2] = this._uvLeft;
		vbUV[3] = this._uvBottom;
		vbUV[4] = this._uvRight;
		vbUV[5] = this._uvTop;
		vbUV[6] = this._uvRight;
		vbUV[7] = this._uvBottom;
	}

	public void setUVBuffer(final float[] vbUV, final int offset)
	{			
		final int iUV = offset;		
		vbUV[iUV] = this._uvLeft;
		vbUV[iUV+1] = this._uvTop;
		vbUV[iUV+2] = this._uvLeft;
		vbUV[iUV+3] = this._uvBottom;
		vbUV[iUV+4] = this._uvRight;			
		vbUV[iUV+5] = this._uvTop;			
		vbUV[iUV+6] = this._uvRight;			
		vbUV[iUV+7] = this._uvBottom;			
	}

	public CyTexture getTexture()
	{
		return this._texture;
	}

	public float getWidthRate(){
		if (null != this._texture)
			return (float)this._texture._width / (float)this._texture._height;
		else
			return 1.0f;
	}
}
