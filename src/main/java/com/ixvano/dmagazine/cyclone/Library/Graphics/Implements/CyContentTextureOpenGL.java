/*
 * An OpenGL texture for content. It is typed CY_TEXTURETYPE_DATA and stores a segment number and a
 * content-type string, given by the caller and exposed through CyContentTextureProtocol.
 */
package com.ixvano.dmagazine.cyclone.Library.Graphics.Implements;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;

public class CyContentTextureOpenGL extends CyTextureOpenGL implements CyTexture.CyContentTextureProtocol {

	private String	 _segmentNo; 		// セグメント番号
	private String	 _contentType; 		// 画像・動画の種類

	public CyContentTextureOpenGL ( String key ,String segmentNo,
									   String contentType ) {
		// The constructor's second and third arguments fill the segment number and the content
		// type, in that order.
		super( key,CyTexture.CY_TEXTURETYPE_DATA );
		_segmentNo = segmentNo;
		_contentType = contentType;
	}

	//-----------------------------------------------//
	//// セグメント番号
	public String getSegmentNo ()  { return _segmentNo; }

	//// 画像・動画の種類
	public String getContentType ()  { return _contentType; }


}
