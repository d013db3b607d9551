/*
 * Keeps the texture the button already holds for each state and never loads or releases anything.
 * Only a null incoming texture is swapped for the blank texture.
 */
package com.ixvano.dmagazine.cyclone.UI.Parts.Implements;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyButtonTextureLoader;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

/**
 * ボタンテクスチャの変更をしないならこれを使う.
 *
 */

public class CyButtonTextureLoaderNoChange implements CyButtonTextureLoader {

	@Override
	public CyTexture createForDefault(CyNodeContext context, byte size, CyTexture default_) {
		return default_ != null ? default_ : context.mTextureLoader.getBlankTexture();
	}

	@Override
	public CyTexture createForSelected(CyNodeContext context, byte size, CyTexture selected) {
		return selected != null ? selected : context.mTextureLoader.getBlankTexture();
	}

	@Override
	public String getDefaultTextureName() {
		// Null means there is no texture name to report.
		return null;
	}

}
