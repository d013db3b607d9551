/*
 * Shared drawing constants: the alpha blend modes chosen through setAlphaBlendType, the pipeline
 * codes returned by the textures' startDraw, and a draw buffer limit.
 */
package com.ixvano.dmagazine.cyclone.Library.Graphics.Implements;

//////////////////////////////////////////////////////////////////////
// 描画共通の定数を設定する領域

public final class CyGraphicDefine {

	// ブレンドタイプ

	public static final byte CY_ALPHABLEND_SRC   = 0;
	/**
	 * Selects additive-style blending, GL_ONE with GL_ONE_MINUS_SRC_ALPHA; SRC selects the usual
	 * source-alpha blend.
	 */
	public static final byte CY_ALPHABLEND_ONE  = 1;

	// パイプラインの種類

	public static final byte CY_PIPELINE_NONE    = 1;
	/**
	 * NONE means the texture has no GL id and the draw is skipped; SIMPLE and TEXTURE decide
	 * whether texture coordinates are enabled.
	 */
	public static final byte CY_PIPELINE_SIMPLE  = 2;
	public static final byte CY_PIPELINE_TEXTURE = 3;
	/**
	 * An int, unlike the byte codes above.
	 */
	public static final int CY_DRAWBUFFER_MAX = 120;

}
