/*
 * Ties a CyTexture to an OpenGL texture name. _textureId stays 0 until setImage uploads a bitmap.
 * isEnable and startDraw use that 0 to decide whether the texture is drawable. startDraw binds the
 * name and chooses the texture pipeline. release deletes the name and returns the id to 0.
 * copyIdFromTexture copies only the id number, so two objects can then bind the same GL texture.
 */
package com.ixvano.dmagazine.cyclone.Library.Graphics.Implements;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;

import javax.microedition.khronos.opengles.GL10;

public class CyTextureOpenGL extends CyTexture {
	/**
	 * 0 means there is no GL texture, so the texture is not drawable.
	 */
	private int _textureId = 0; // GLのテクスチャID

	public CyTextureOpenGL ( String key,byte type ) {
		super( key,type );
	}


	//-----------------------------------------------//
	
	//// OpenGLTextureID取得
	@Override
	public int getGLTextureId () { return _textureId; }

	//// テクスチャを登録
	@Override
	public void copyIdFromTexture ( CyTexture texture ) {
		_textureId = texture.getGLTextureId();
	}

	//// ハードに登録済みか
	@Override
	public boolean isEnable () {
		if ( _textureId != 0 ) {
			return true;
		}
		return false;
	}

	//// Bitmapセット
	@Override
	public void setImage ( GL10 gl , Bitmap bitmap ) {
		if ( bitmap != null ) {
			int[] textureIdList = new int[1];
			// Each call makes a new GL name and replaces the stored id.
			gl.glGenTextures( 1 , textureIdList , 0 );
			_textureId = textureIdList[0];

			gl.glBindTexture(GL10.GL_TEXTURE_2D, _textureId );
			// Linear filtering on both magnify and minify; there are no mipmaps, since only level
			// 0 is uploaded.
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR );
			gl.glTexParameterf(GL10.GL_TEXTURE_2D,	GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			// Clamping keeps sampling at the edges from wrapping to the opposite side.
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,	GL10.GL_CLAMP_TO_EDGE );
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,	GL10.GL_CLAMP_TO_EDGE );
			GLUtils.texImage2D( GL10.GL_TEXTURE_2D, 0 , bitmap, 0);

			// Unbinds after upload; startDraw rebinds the texture when it is drawn.
			gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
		}
	}

	//// 開始時処理
	public byte startDraw ( GL10 gl,Object pro ) {
		// A texture without a GL name takes the NONE pipeline, and the draw is skipped.
		if ( _textureId == 0 ) {
			// 初期化されていないテクスチャ
			return CyGraphicDefine.CY_PIPELINE_NONE;
		}

		// テクスチャの切り替え
		gl.glBindTexture(GL10.GL_TEXTURE_2D, _textureId );

		return  CyGraphicDefine.CY_PIPELINE_TEXTURE;
	}

	//// 解放
	public void release ( GL10 gl ) {
		// Cancels first. With a null gl only the id is cleared, and no GL call is made.
		super.cancel();

		if ( gl != null && _textureId != 0) {
			int[]  textureList = {_textureId};
			gl.glDeleteTextures( 1 , textureList , 0);
		}
		// Cleared in all cases, so isEnable is false after a release.
		_textureId = 0;
	}

}
