/*
 * A content texture for spine animations. It is typed CY_TEXTURETYPE_DATA and carries a segment
 * number and an animation index. Its content type is the fixed string "3", while
 * CyContentTextureOpenGL takes that value from its caller.
 */
package com.ixvano.dmagazine.cyclone.Library.Graphics.Implements;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;

/**
 * spine用テクスチャクラス
 * 通常のものに加えてspineのアニメーション用Indexの変数も持つ
 */
public class CyContentSpineTextureOpenGL extends CyTextureOpenGL implements CyTexture.CyContentTextureProtocol {

	private String	 _segmentNo; 		// セグメント番号
	private String mSpineIndex;

	public CyContentSpineTextureOpenGL ( String key ,String segmentNo,
											String spineIndex ) {
		// Uses the same DATA type as ordinary content textures, so getType alone cannot tell them
		// apart.
		super( key,CyTexture.CY_TEXTURETYPE_DATA );
		_segmentNo = segmentNo;
		mSpineIndex = spineIndex;
	}

	//-----------------------------------------------//
	//// セグメント番号
	public String getSegmentNo ()  { return _segmentNo; }

	//// 画像・動画の種類
	public String getContentType ()  { return "3"; }

	//// spineのアニメーションindex
	public String getSpineIndex() { return mSpineIndex; };
}
