/*
 * Loads separate textures for the unselected and selected states from two paths. Each create call
 * books the previous texture on the release queue, then loads its own path with scale. A null path
 * yields the blank texture instead. The reported default name is the unselected path.
 */
package com.ixvano.dmagazine.cyclone.UI.Parts.Implements;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyButtonTextureLoader;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

/**
 * ボタンのテクスチャを読み込む.
 * 選択時／非選択時に異なるテクスチャを使う.
 *
 */

public class CyButtonTextureLoaderWithSelected implements CyButtonTextureLoader {

	//==========================================================================================
	// private final field
	private final String _defaultPath;
	/**
	 * Null only when defaultPath was null as well, since the constructor falls back to it.
	 */
	private final String _selectedPath;

	//==========================================================================================
	// public func
	/**
	 * コンストラクタ.
	 * @param defaultPath 非選択時のボタンテクスチャのパスまたはテクスチャ名
	 * @param selectedPath 選択時のボタンテクスチャのパスまたはテクスチャ名
	 */
	public CyButtonTextureLoaderWithSelected( String defaultPath, String selectedPath ) {
		_defaultPath = defaultPath;
		// 選択パスがnullのときは選択パスに非選択時のパスを使う.
		_selectedPath = selectedPath != null ? selectedPath : defaultPath;
	}

	//==========================================================================================
	// Override / Implements

	@Override
	public CyTexture createForDefault( CyNodeContext context, byte size, CyTexture default_ ) {
		// 前のテクスチャを予約解放.
		if ( default_ != null ) {
			context.mReleaseBookingQueue.setTexture( default_ );
		}

		if ( _defaultPath != null ) {
			return context.loadTextureFromPathWithScale( _defaultPath );
		}

		return context.mTextureLoader.getBlankTexture();
	}

	@Override
	public CyTexture createForSelected( CyNodeContext context, byte size, CyTexture selected ) {
		// 前のテクスチャを予約解放.
		if ( selected != null ) {
			context.mReleaseBookingQueue.setTexture( selected );
		}

		// This is false only when both constructor paths were null, for example new
		// CyButtonTextureLoaderWithSelected(null, null), and then the blank texture is returned.
		if ( _selectedPath != null ) {
			return context.loadTextureFromPathWithScale(_selectedPath);
		}

		return context.mTextureLoader.getBlankTexture();
	}

	@Override
	public String getDefaultTextureName() {
		return _defaultPath;
	}

}
