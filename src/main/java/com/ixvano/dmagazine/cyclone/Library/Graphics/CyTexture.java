/*
 * A base record for a texture. It holds a key, a type code, a pixel size and a base size, a loaded
 * flag and a reference count. The GL-facing members are placeholders that do nothing: isEnable is
 * false, startDraw returns CY_PIPELINE_NONE and getGLTextureId is 0, so a drawing system skips a
 * plain CyTexture until a subclass supplies real GL state. A texture counts as ready only after
 * finishLoading has been called and isEnable is true. Owners pair retainReference with
 * subtractionReference, and the latter reports when the last reference is gone.
 */
package com.ixvano.dmagazine.cyclone.Library.Graphics;

import android.graphics.Bitmap;

import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.Library.Loader.CyTextStatusProtocol;

import javax.microedition.khronos.opengles.GL10;

public class CyTexture extends CyCancelCheck{

	// テクスチャ種類　 
	public final static byte CY_TEXTURETYPE_RESOURCE    = 0;	// リソースのテクスチャ
	public final static byte CY_TEXTURETYPE_DATA      = 1;	// コンテンツのテクスチャ
	public final static byte CY_TEXTURETYPE_TEXT        = 2;   // 文字列のテクスチャ
	public final static byte CY_TEXTURETYPE_BLANK       = 9;	// 空白
	public final static byte CY_TEXTURETYPE_CIRCLE      = 10;   // 円
	public final static byte CY_TEXTURETYPE_ROUNDRECT   = 11;   // 丸いRECT
	public final static byte CY_TEXTURETYPE_OTHER       = 100;  // その他のテクスチャ

	/**
	 * Identifies the texture to its owner; only this class stores it, and getKey returns it.
	 */
	private String 	_key;  			// テクスチャのキー値
	/**
	 * One of the CY_TEXTURETYPE_ codes, fixed at construction; isBlank compares against it.
	 */
	private byte 	_type;			// テクスチャ種類

	public int _width = 1;    			// テクスチャの幅
	public int _height = 1;    		// テクスチャの高さ

    float  _baseWidth = 1.0f;    // 仮想的な幅
    float  _baseHeight = 1.0f;   // 仮想的な高さ

	private boolean	 _isLoaded = false; 		// 読み込み終了フラグ
	/**
	 * Starts at 0; subtractionReference never takes it below 0.
	 */
	private int		 _referenceCount = 0; 	// 参照カウンタ

	//// コンストラクタ
	public CyTexture ( String key, byte type ) {
		_key = key;
		_type = type;
	}

	/**
	 * The clamps test the base size, not the pixel size. For example, setSize(200, 100, 0.5f, 50f)
	 * leaves width 1, base width 1.0, height 100 and base height 50.
	 */
	public void setSize ( int width,int height,float baseWidth,float baseHeight ) {
		_width = width;
		_height = height;
		_baseWidth = baseWidth;
		_baseHeight = baseHeight;

		if ( baseWidth < 1.0f ) {
			_width = 1;
			_baseWidth = 1.0f;
		}
		if ( baseHeight < 1.0f ) {
			_height = 1;
			_baseHeight = 1.0f;
		}
	}
	
	/**
	 * 内部に保持するTextureを設定する
	 */
	public void setImage( GL10 gl ,Bitmap bitmap ) {}

	//// キャンセルを反映
	public void release () {
		cancel();
	}

	//// 読み込み終了
	public void finishLoading ()  { _isLoaded = true; }

	//// テクスチャ登録
	public void copyIdFromTexture ( CyTexture texture ) {}

	//// ハードに登録済みか
	public boolean isEnable () { return false; }

	//// 読み込み済みか
	public boolean isLoaded ()  { return _isLoaded; }

	//// 読み込み済みかつ有効か
	public boolean isLoadedEnable () {
		// Before finishLoading this is false even if a GL id is already present.
		if ( !_isLoaded ) {
			return false;
		}
		return isEnable();
	}

	//// ブランク化済みか
	public boolean isBlank () {
		// Depends only on the type given at construction; nothing here changes the type later.
		if ( _type == CY_TEXTURETYPE_BLANK ) {
			return true;
		}
		return false;
	}

	//// 参照カウントを増やす
	public void retainReference () {
		_referenceCount++;
	}

	//// 参照カウントを減らす
	public boolean subtractionReference () {
		// Returns true when the count ends at or below zero. From 2 the count goes to 1 and the
		// method returns false; from 1 it goes to 0 and returns true; at 0 it stays 0 and returns
		// true.
		if ( _referenceCount <= 0 ) {
			return true;
		}
		_referenceCount--;
		if ( _referenceCount <= 0 ) {
			return true;
		}
		return false;
	}

	//// 参照中か
	public boolean isReference () {
		if ( _referenceCount > 0 ) {
			return true;
		}
		return false;
	}

	//// キー値取得
	public String getKey () { return _key; }

	//// テクスチャ種類取得
	public byte getType () { return _type; }

	//// 横幅比率取得
	public float getWidthRate () {
		// Width divided by height in float, e.g. 200×100 gives 2.0.
		return (float)_width / (float)_height;
	}

	//// 開始時処理
	public byte startDraw ( GL10 gl,Object pro ) {
		// CY_PIPELINE_NONE tells the OpenGL draw path to skip the sprite.
		return CyGraphicDefine.CY_PIPELINE_NONE;
	}

	//// OpenGLのTextureID取得
	public int getGLTextureId () { return 0; }

	//// コンテンツテクスチャ表示用クラス
	public static interface CyContentTextureProtocol {
		/**
		 * セグメント番号
		 */
		public String getSegmentNo();
		/**
		 * コンテンツの用途(3:Spine)
		 */
		public String getContentType();
	};

	//// 文字列テクスチャ表示用クラス
	public static interface CyTextTextureProtocol {
		//// 文字列の表示状態と一致するかを取得
		public boolean equalsStatus ( CyTextStatusProtocol sta,int maxSize );
		//// 文字列の表示状態の取得
		public CyTextStatusProtocol getStatus ();
		//// 最大文字数の取得
		public int getMaxSize ();
	};

	/**
	 * The base returns null; CyContentSpineTextureOpenGL overrides this with the index it was
	 * built with.
	 */
	public String getSpineIndex() {
		// spine テクスチャのアニメーションindexの取得
		return null;
	}

}
