/*
 * A renderer on the OpenGL ES 1.x fixed-function API. The constructor sets the GL state, allocates
 * direct native-order buffers for positions, UVs, colors and indices sized from maxCount, and
 * reads the maximum texture size. A frame starts with renderStart, which clears the screen and
 * forces the blend mode. setViewPort then sets the scissor rectangle and the drawing center, or
 * marks the frame cancelled. Sprites are drawn one at a time by draw, as a four-vertex strip, or
 * they are batched in the inherited vertex buffer and flushed by drawBuffer. _pipelineType and
 * _alphaBlendType cache the GL state so redundant calls are skipped. Texture factories create the
 * OpenGL texture classes, and releaseTexture deletes GL names unless setGL(null) said the GL
 * context is managed elsewhere.
 */
package com.ixvano.dmagazine.cyclone.Library.Graphics.Implements;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixvano.dmagazine.cyclone.Library.CyCanvasViewPort;
import com.ixvano.dmagazine.cyclone.Library.CyNode;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySpriteProtocol;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Loader.CyTextStatusProtocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

//////////////////////////////////////////////////////////////////////
// OpenGLクラス

/**
 *  OpenGLを利用して描画をするためのクラス
 */
public class CyGraphicSystemOpenGL  extends CyGraphicSystem  {

	private FloatBuffer _positionBuffer; // 位置のバッファ
	private FloatBuffer _uvBuffer; // UVのバッファ
	private ByteBuffer  _colorBuffer; // カラーのバッファ
	private ShortBuffer _indexBuffer; // Index配列のバッファ
	/**
	 * Only setGL changes this; while it is false, releaseTexture leaves GL textures alone.
	 */
	private boolean  _needsReleaseTexture = true; // テクスチャを解放するか

	public CyGraphicSystemOpenGL( GL10 gl,int maxCount, Context context ) {
		super( maxCount, context );
		// Must run before the glGetIntegerv call below, because it assigns _gl.
		refreshGLView( gl , context );

		ByteOrder byteOrder = ByteOrder.nativeOrder();

		// Bytes per sprite: 4 vertices × 2 floats × 4 bytes = 32 for UVs and positions, and 4
		// vertices × 4 RGBA bytes = 16 for colors. With maxCount 120, each float buffer gets 3840
		// bytes.
		_uvBuffer = ByteBuffer.allocateDirect( maxCount * 32 ).order( ByteOrder.nativeOrder() ).asFloatBuffer();
		_colorBuffer = ByteBuffer.allocateDirect( maxCount * 16 ).order( byteOrder );
		_positionBuffer = ByteBuffer.allocateDirect( maxCount * 32 ).order( byteOrder ).asFloatBuffer();
		// Each short index takes 2 bytes. The position is rewound so GL reads the index list from
		// its start.
		short[] indexList = _vertexBuffer.createIndexList( maxCount );
		_indexBuffer = ByteBuffer.allocateDirect( indexList.length * 2 ).order( byteOrder ).asShortBuffer();
		_indexBuffer.put( indexList);
		_indexBuffer.position( 0 );

		int[] max = new int[]{0};
		_gl.glGetIntegerv( GL10.GL_MAX_TEXTURE_SIZE, max, 0 );
		_textureMaxSize = max[0];
	}

	public void refreshGLView ( GL10 gl , Context context ) {

		_gl = gl;

		gl.glEnable( GL10.GL_BLEND );
		// Standard source-alpha blending. renderStart reapplies it each frame through
		// setAlphaBlendType.
		gl.glBlendFunc( GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA );
		gl.glEnable( GL10.GL_TEXTURE_2D );

		// Quads must wind counter-clockwise, or back-face culling hides them.
		gl.glFrontFace( GL10.GL_CCW );
		gl.glEnable( GL10.GL_CULL_FACE );
		gl.glCullFace( GL10.GL_BACK );

		gl.glMatrixMode( GL10.GL_PROJECTION );
		gl.glLoadIdentity();
		// The projection maps −1..1 straight to the screen, so setPositionBuffer must produce
		// normalized coordinates from the center and the rate values.
		gl.glOrthof( -1.0f, 1.0f, -1.0f, 1.0f, -1.0f, 1.0f );

		gl.glMatrixMode( GL10.GL_MODELVIEW );
		gl.glLoadIdentity();

		gl.glDisable( GL10.GL_DEPTH_TEST );

		// Scissoring stays on, so each setViewPort call clips all later drawing.
		gl.glEnable( GL10.GL_SCISSOR_TEST );
	}

	//////////////////////////////////////////////////
	// 定数表示
	//////////////////////////////////////////////////

	// パイプラインの切り替え

	public void setPipeLine ( byte pipeLineType ) {
		// The cached type must match the real GL state; a mismatch would leave texture coordinates
		// wrongly enabled or disabled.
		if ( _pipelineType == pipeLineType ) {
			return;
		}
		_pipelineType = pipeLineType;

		if ( pipeLineType == CyGraphicDefine.CY_PIPELINE_TEXTURE ) {
			// テクスチャ描画モード
			_gl.glEnableClientState( GL10.GL_TEXTURE_COORD_ARRAY );
			
		} else {
			// 単純描画モード
			_gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
			// Unbinds the texture so a texture bound earlier does not tint untextured draws.
			_gl.glDisableClientState( GL10.GL_TEXTURE_COORD_ARRAY );
		}
	}

	// ビューポートの切り替え
	public void setViewPort ( CyCanvasViewPort viewPort ) {

		int width = viewPort._scissorW;
		int height = viewPort._scissorH;
		// A viewport with zero or negative size cancels draw calls until a valid viewport arrives;
		// the scissor and center are left as they were.
		_isCancel = true;
		if ( width >= 1 && height >= 1 ) {
			_isCancel = false;
		} else {
			return;
		}

		// 画面に合わせて変換
		_gl.glScissor( viewPort._scissorX , _screenHeight - ( viewPort._scissorY + height )  , width , height );


		// Spriteの表示時にビューポートの構成を考慮
		_centerX = _screenWidth * 0.5f - viewPort._x;
		_centerY = _screenHeight * 0.5f - viewPort._y;
	}

	// アルファブレンドの方法切り替え
	public void setAlphaBlendType ( byte type ) {
		if ( _alphaBlendType == type ) {
			return;
		}

		if ( type == CyGraphicDefine.CY_ALPHABLEND_SRC ) {
			// 通常のアルファブレンド
			_gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA );
		} else  if ( type == CyGraphicDefine.CY_ALPHABLEND_ONE ) {
			// 加算系のアルファブレンド
			_gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA );
		}

		_alphaBlendType = type;
	}

	// 画面初期化
	public boolean renderStart (float r,float g,float b,float a) {
		// Setting the cache to the other mode first makes sure the call below reaches glBlendFunc
		// every frame, even if GL state was changed outside this class.
		_alphaBlendType = CyGraphicDefine.CY_ALPHABLEND_ONE;
		setAlphaBlendType( CyGraphicDefine.CY_ALPHABLEND_SRC );

		_gl.glViewport( 0 , 0 , _screenWidth, _screenHeight );
		_gl.glClearColor( r, g, b ,a);
		// Only the color buffer is cleared; depth testing is off.
		_gl.glClear( GL10.GL_COLOR_BUFFER_BIT);

		return true;
	}

	// 使用しているテクスチャの図形の座標をセット
	public void draw ( CySpriteProtocol pro ) {
		if (_isCancel) {
			return;
		}
		
		// A texture that is not uploaded gives NONE, and the sprite is silently skipped.
		byte drawType = startDraw( pro.getTexture() );
		if ( drawType == CyGraphicDefine.CY_PIPELINE_NONE ) {
			// 初期化されていないテクスチャ
			return ;
		}
		setPipeLine( drawType );

		// シェーダーにテクスチャを登録
		if ( drawType == CyGraphicDefine.CY_PIPELINE_TEXTURE ) {
			// The sprite fills the shared _uvs array. It is copied into the direct buffer, which
			// is then rewound so GL reads from index 0.
			pro.setUVBuffer( _uvs );
			_uvBuffer.put( _uvs );
			_uvBuffer.position( 0 );
			_gl.glTexCoordPointer( 2, GL10.GL_FLOAT , 0, _uvBuffer);
		}

		// シェーダーに選択部分を登録
		pro.setPositionBuffer( _positions , _centerX , _centerY , _widthRate , _heightRate );
		_positionBuffer.put( _positions );
		_positionBuffer.position( 0 );
		_gl.glVertexPointer( 2, GL10.GL_FLOAT , 0, _positionBuffer );
		_gl.glEnableClientState( GL10.GL_VERTEX_ARRAY );

		_colorBuffer.put( pro.getColor() );
		_colorBuffer.position( 0 );
		_gl.glColorPointer( 4, GL10.GL_UNSIGNED_BYTE, 0, _colorBuffer );
		_gl.glEnableClientState( GL10.GL_COLOR_ARRAY );

		// Four strip vertices make one quad.
		_gl.glDrawArrays( GL10.GL_TRIANGLE_STRIP, 0, 4);
	}

	// 一旦書き込み
	public void drawBuffer () {
		int drawSize = _vertexBuffer.getDrawSize();
		// An empty batch issues no GL calls.
		if ( drawSize <= 0 ) {
			return;
		}
		
		super.drawBuffer();

		// UVs are uploaded only when the last pipeline set was TEXTURE. The batch is drawn under
		// whatever pipeline was active when the flush happens.
		if ( _pipelineType == CyGraphicDefine.CY_PIPELINE_TEXTURE ) {
			_uvBuffer.put( _vertexBuffer.getUVs() );
			_uvBuffer.position( 0 );
			_gl.glTexCoordPointer( 2, GL10.GL_FLOAT , 0, _uvBuffer);
		}

		_colorBuffer.put( _vertexBuffer.getColors() );
		_colorBuffer.position( 0 );
		_gl.glColorPointer( 4, GL10.GL_UNSIGNED_BYTE, 0, _colorBuffer );
		_gl.glEnableClientState( GL10.GL_COLOR_ARRAY );

		_positionBuffer.put( _vertexBuffer.getPositions() );
		_positionBuffer.position( 0 );
		_gl.glVertexPointer( 2, GL10.GL_FLOAT , 0, _positionBuffer );
		_gl.glEnableClientState( GL10.GL_VERTEX_ARRAY );

		// The index count is 18 per sprite minus 12: one sprite gives 6, two give 24, three give
		// 42.
		_gl.glDrawElements( GL10.GL_TRIANGLE_STRIP, drawSize * 18 - 12, GL10.GL_UNSIGNED_SHORT , _indexBuffer );

		// Resetting the count empties the batch for the next addBuffer calls.
		_vertexBuffer.setDrawSize( 0 );
	}
	

	//////////////////////////////////////////////////
	// テクスチャ設定
	//////////////////////////////////////////////////

	// テクスチャの作成
	public CyTexture createTexture ( String key, byte type ) {
		CyTextureOpenGL texture;

		texture = new CyTextureOpenGL(key,type);

		return texture;
	}

	//
	// テクスチャの作成
	public CyTexture createContentTexture ( String key, String type, String num ) {
		CyTextureOpenGL texture;

		texture = new CyContentTextureOpenGL(key,type,num);

		return texture;
	}

	/**
	 * キャラクタースパイン用のテクスチャを作成する
	 * @param key テクスチャキー
	 * @param num セグメント番号
	 * @param spineIndex spine のアニメーションindex
	 * @return CyTextureOpenGL
	 */
	public CyTexture createContentTextureWithSpine(String key, String num, String spineIndex) {

		return new CyContentSpineTextureOpenGL(key, num, spineIndex);
	}

	//
	// テクスチャの作成
	public CyTexture createTextTexture ( String key, CyTextStatusProtocol sta,int maxSize ) {
		CyTextureOpenGL texture;

		texture = new CyTextTextureOpenGL(key,sta,maxSize);

		return texture;
	}

	//
	/**
	 * テクスチャイメージの登録
	 */
	public void setTextureImage ( CyTexture texture  ,Bitmap bitmap ) {
		// A null texture or bitmap is ignored; the texture then keeps no GL id, and isEnable stays
		// false.
		if ( texture == null ) {
			return;
		}

		if ( bitmap != null ) {
			// 画像
			texture.setImage( _gl , bitmap );
		}
	}

	//////////////////////////////////////////////////
	// 便利機能
	//////////////////////////////////////////////////

	// テクスチャ画面取得
	public CySprite captureView ( CyNode root,int width,int height ) {
		GL10 gl = _gl;

		// RGBA needs 4 bytes per pixel, so a 100×50 capture needs 20000 bytes.
		ByteBuffer buff = ByteBuffer.allocateDirect(width * height*4);
        buff.position(0);

        gl.glClearColor(0, 0, 0, 0);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT );

		// Resets the projection and modelview the same way refreshGLView does, so the capture
		// draws in the same coordinate space.
		gl.glMatrixMode( GL10.GL_PROJECTION );
		gl.glLoadIdentity();
		gl.glOrthof( -1.0f, 1.0f, -1.0f, 1.0f, -1.0f, 1.0f );

		gl.glMatrixMode( GL10.GL_MODELVIEW );
		gl.glLoadIdentity();

		gl.glDisable( GL10.GL_DEPTH_TEST );
        
        // Clears again and forces the normal blend before the node tree draws itself into the
        // framebuffer.
        renderStart(0,0,0,0);
        root.drawWhenCapture( this );

        //テクスチャデータを読み込む(画面デフォルトのFBOから読み込み)
        gl.glReadPixels(0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buff);

		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);	 
		bmp.copyPixelsFromBuffer(buff);

		CyTextureOpenGL texture = new CyTextureOpenGL( "capture" ,CyTexture.CY_TEXTURETYPE_OTHER );
		// The texture is uploaded before the bitmap is recycled. Once GLUtils.texImage2D has run,
		// GL no longer needs the bitmap.
		texture.setImage( gl , bmp );
		// The base size equals the pixel size, so neither clamp in setSize applies while width and
		// height are at least 1.
		texture.setSize( width,height,width,height );
		bmp.recycle();

		CySprite sp = new CySprite( texture );
		sp.setSize( width , height );
		sp.reverseUVY();
		
		return sp;
	}

	public void setGL ( GL10 gl ) {
		// Passing null means the GL context is owned elsewhere, so texture deletion is turned off.
		_needsReleaseTexture = ( gl != null );
		_gl = gl;
	}

	// テクスチャの解放
	public void releaseTexture ( CyTexture texture ) {
		if ( !_needsReleaseTexture ) {
			// glのラッパー側で管理されている場合は　
			// _gl.glDeleteTexturesを呼ばない
			return;
		}

		if ( texture == null ) {
			return;
		}
		// Only CyTextureOpenGL instances own a GL name to delete.
		if ( !(texture instanceof CyTextureOpenGL) ) {
			return;
		}

		((CyTextureOpenGL)texture).release( _gl );
	}

	/**
	 * No separate present step is needed here; it always reports success.
	 */
	public boolean renderToScreen(){
		//do nothing.
		return true;
	}
	public void finishSync(){
		//do nothing.
	}

}
