/*
 * Builds button textures from one path for both states. Each create call books the old texture for
 * release, then loads the path with scale. With no path it returns the blank texture instead.
 * createForSelected delegates to createForDefault, so both states show the same image.
 */
package com.ixvano.dmagazine.cyclone.UI.Parts.Implements;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyButtonTextureLoader;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

/**
 * ボタンのテクスチャを読み込む。選択時/非選択時共に同じテクスチャを使う.
 *
 */

public class CyButtonTextureLoaderDefault implements CyButtonTextureLoader {

	//==========================================================================================
	// private final field
	private final String _defaultPath;

	//==========================================================================================
	// public func

	/**
	 * コンストラクタ.
	 * @param path ボタンのテクスチャのパスまたはテクスチャ名
	 */
	public CyButtonTextureLoaderDefault( String path ) {
		_defaultPath = path;
	}

	//==========================================================================================
	// Override / Implements

	@Override
	public CyTexture createForDefault( CyNodeContext context, byte size, CyTexture default_ ) {
		// 前のテクスチャを予約解放
		if (default_ != null) {
			// Release is booked on the queue rather than done at once, so the old texture can
			// still be drawn until the queue runs.
			context.mReleaseBookingQueue.setTexture(default_);
		}

		if (_defaultPath != null) {
			return context.loadTextureFromPathWithScale( _defaultPath );
		}

		return context.mTextureLoader.getBlankTexture();
	}

	@Override
	public CyTexture createForSelected(CyNodeContext context, byte size, CyTexture selected) {
		// Passing the selected texture as the previous one means it is also booked for release
		// before the shared path loads.
		return createForDefault( context, size, selected );
	}

	@Override
	public String getDefaultTextureName() {
		return _defaultPath;
	}

}
