/*
 * An OpenGL text texture. It remembers the text display status and the maximum character count it
 * was rendered with, so a caller can check through equalsStatus whether an existing texture
 * matches a new request.
 */
package com.ixvano.dmagazine.cyclone.Library.Graphics.Implements;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Loader.CyTextStatusProtocol;

public class CyTextTextureOpenGL extends CyTextureOpenGL implements  CyTexture.CyTextTextureProtocol {

	private CyTextStatusProtocol _status; 	// ステータス（テキスト表示時の状態）
	private int  _maxSize; 					// 最大文字数

	public CyTextTextureOpenGL ( String key, CyTextStatusProtocol sta,int maxSize ) {
		super( key,CyTexture.CY_TEXTURETYPE_TEXT );
		_status = sta;
		_maxSize = maxSize;
	}

	//-----------------------------------------------//

	//// テキストの状態が一致しているか
	public boolean equalsStatus ( CyTextStatusProtocol sta,int maxSize ) {
		// A different maximum size or a null status never matches.
		if ( _maxSize != maxSize || sta == null ) {
			return false;
		}
		// Identity or equals is checked first; otherwise the decision goes to the stored status's
		// own equalsStatus.
		if ( _status.equals( sta ) ) {
			return true;
		}
		return _status.equalsStatus( sta );
	}

	//// ステータス取得
	public CyTextStatusProtocol getStatus () { return _status; }

	//// 最大文字数
	public int getMaxSize () { return _maxSize; }

}
