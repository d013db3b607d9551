/*
 * Pairs a loaded texture with an untyped status object; both are fixed at construction and only
 * readable afterwards.
 */
package com.ixvano.dmagazine.cyclone.Library.Loader;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;

public class CyTextureLoadedSet {

	// <summary>
	// テクスチャ
	// </summary>
	private CyTexture _texture;
	public CyTexture getTexture() {
		return _texture;
	}

	// <summary>
	// 状態
	// </summary>
	private Object _status;
	public Object getStatus() {
		return _status;
	}

	// <summary>
	// ctor
	// </summary>
	public CyTextureLoadedSet(CyTexture texture, Object status) {
		_texture = texture;
		_status = status;
	}

}
