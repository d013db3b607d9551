/*
 * A horizontally stretchable sprite. It draws one texture as three CySprite pieces: a left cap, a
 * stretched center and a right cap. Each cap's width is its UV width scaled by the height ratio h
 * / texture height, and the center fills the rest of _w between the caps. setLeftEndUV must run
 * before the size setters, because they read the stored UV widths. The X setters need the current
 * widths already set, since they place the center after the left cap and the right cap flush
 * against the right edge. Color, alpha and UV calls are forwarded to all three pieces.
 */
package com.ixvano.dmagazine.cyclone.Library.Graphics.Implements;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyDrawProtocol;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;

public class CyLandExpansionSprite implements CyDrawProtocol {

	/**
	 * The bounding box of the whole sprite; the top-left corner is (_x, _y).
	 */
	public float  _x;
	public float  _y;
	public float  _w;
	public float  _h;

    private CySprite _left;
    private CySprite _center;
    private CySprite _right;
	private CyTexture  _texture;

	/**
	 * Multiplied by h / texture height to get each cap's on-screen width.
	 */
	private float _leftUVWidth;
	private float _rightUVWidth;

    public CyLandExpansionSprite( CyTexture texture ) {

		_texture = texture;
		_left = new CySprite( texture );
		_center = new CySprite( texture );
		_right = new CySprite( texture );

		_x  = 0;
		_y = 0;
		_w  = 0;
		_h  = 0;

		_leftUVWidth = 0;
		_rightUVWidth = 0;
		
    }

	//-----------------------------------------------//

	//// テクスチャの変更
	public void changeTextureWithUV ( CyTexture texture ) {
		_texture = texture;

		// Each piece is told of the change separately, so all three always share one texture.
		_left.changeTextureWithUV( texture );
		_center.changeTextureWithUV( texture );
		_right.changeTextureWithUV( texture );
	}

	//// テクスチャの変更
	public void changeTexture ( CyTexture texture ) {
		_texture = texture;

		_left.changeTexture( texture );
		_center.changeTexture( texture );
		_right.changeTexture( texture );
	}

	//// leftEndの変更
	public void setLeftEndUV ( float uvWidth ) {
		// Both caps get the same UV width, so they always have the same on-screen width.
		_leftUVWidth = uvWidth;
		_rightUVWidth = uvWidth;

		_left.setUVX2( uvWidth );
		_center.setUVX( uvWidth );
		_center.setUVX2( 2.0f + uvWidth );
		_right.setUVX( uvWidth );
		_right.setUVX2( 0.0f );
	}

	/**
	 * Spriteを描画
	 */
	public void draw ( CyGraphicSystem graphic ) {
		// Adds the three pieces and flushes the batch at once; addBuffer leaves them queued for a
		// later drawBuffer.
		graphic.addBuffer( _left );
		graphic.addBuffer( _center );
		graphic.addBuffer( _right );

		graphic.drawBuffer();
	}

	/**
	 * 描画追加のみ（描画はされない）
	 */
	public void addBuffer ( CyGraphicSystem graphic ) {
		graphic.addBuffer( _left );
		graphic.addBuffer( _center );
		graphic.addBuffer( _right );
	}

	//-----------------------------------------------//

	//// Xのみセット
	public void setX( float x ) {
		_x = x;
		_left.setX( x );
		// Uses the existing widths; if the size has not been set yet, the center and right cap are
		// placed from zero widths.
		_center.setX( x + _left._w );
		_right.setX( x + _w - _right._w );
	}

	//// Yのみセット
	public void setY( float y ) {
		_y = y;
		_left.setY( y );
		_center.setY( y );
		_right.setY( y );
	}

	//// 左上の位置をセット
	public void setPosition ( float x,float y ) {
		_x = x;
		_y = y;
		_left.setPosition( x , y );
		_center.setPosition( x + _left._w , y );
		_right.setPosition( x + _w - _right._w , y );
	}

	//// 幅・高さセット
	public void setSize ( float w ,float h )  {
		_w = w;
		_h = h;

		// Example: texture height 64, h 32 and UV width 20 give wr 0.5 and caps 10 wide. With w
		// 100, the center is 80 wide at x+10, and the right cap starts at x+90.
		float wr = h / getTexture()._height;

		_left.setSize( wr * _leftUVWidth , h );
		_right.setSize( wr * _rightUVWidth , h );

		// Must follow the cap sizing, because it reads the new cap widths.
		_center.setSize( w - _left._w - _right._w , h );
		// The left cap already sits at _x, so only the center and the right cap move.
		_center.setX( _x + _left._w );
		_right.setX( _x + w - _right._w );
	}

	//// 幅セット
	public void setWidth ( float w ) {
		_w = w;

		// Uses the stored _h, so a height must be set first for the caps to be scaled.
		float wr = _h / getTexture()._height;

		_left.setWidth( wr * _leftUVWidth );
		_right.setWidth( wr * _rightUVWidth );

		_center.setWidth( w - _left._w - _right._w );
		_center.setX( _x + _left._w );
		_right.setX( _x + w - _right._w );
	}

	//// 高さセット
	public void setHeight ( float h ) {
		// Cap widths are not rescaled here; call setWidth or setSize afterwards to keep their
		// aspect ratio.
		_h = h;
		_left.setHeight( h );
		_right.setHeight( h );
		_center.setHeight( h );
	}

	//// サイズ一括セット
	public void setRect ( float x , float y , float w , float h ) {
		_x = x;
		_y = y;
		_w = w;
		_h = h;

		// Like setSize, but it also places all three pieces at (x, y).
		float wr = h / getTexture()._height;

		_left.setSize( wr * _leftUVWidth , h );
		_right.setSize( wr * _rightUVWidth , h );

		_center.setSize( w - _left._w - _right._w , h );
		_left.setX( x );
		_center.setX( x + _left._w );
		_right.setX( x + w - _right._w );

		_left.setY( y );
		_center.setY( y );
		_right.setY( y );
	}

	//// UVのY2をセット
	public void setUVY2 ( float uvy ) {
		// Applied to all three pieces, so their vertical texture range stays in line.
		_left.setUVY2( uvy );
		_right.setUVY2( uvy );
		_center.setUVY2( uvy );
	}

	//// 色
	public void setColor ( byte red,byte green,byte bule,byte alpha ) {
		_left.setColor( red, green, bule, alpha );
		_center.setColor( red, green, bule, alpha );
		_right.setColor( red, green, bule, alpha );
	}
	public void setColor ( int vertex,byte red,byte green,byte bule,byte alpha ) {
		// The vertex index is passed unchanged to each piece.
		_left.setColor( vertex,red, green, bule, alpha );
		_center.setColor( vertex,red, green, bule, alpha );
		_right.setColor( vertex,red, green, bule, alpha );
	}

	//// RGB
	public void setRGB ( byte red,byte green,byte bule ) {
		_left.setRGB( red, green, bule );
		_center.setRGB( red, green, bule );
		_right.setRGB( red, green, bule );
	}
	public void setRGB ( byte selR ) {
		_left.setRGB( selR );
		_center.setRGB( selR );
		_right.setRGB( selR );
	}
	public void setRGB ( int vertex,byte red,byte green,byte bule ) {
		_left.setRGB( vertex, red, green, bule );
		_center.setRGB( vertex, red, green, bule );
		_right.setRGB( vertex, red, green, bule );
	}

	//// 透明度
	public void setAlpha ( byte selR ) {
		_left.setAlpha( selR );
		_center.setAlpha( selR );
		_right.setAlpha( selR );
	}
	public void setAlpha ( int vertex,byte selR ) {
		_left.setAlpha( vertex, selR );
		_center.setAlpha( vertex, selR );
		_right.setAlpha( vertex, selR );
	}

	//// 共通
	public void setColorOne ( byte red,byte green,byte bule,byte alpha ) {
		_left.setColorOne( red, green, bule, alpha );
		_center.setColorOne( red, green, bule, alpha );
		_right.setColorOne( red, green, bule, alpha );
	}

	//// アルファブレンド種類
	public void setAlphaBlendOne ( byte type ) {
		_left.setAlphaBlendOne( type );
		_center.setAlphaBlendOne( type );
		_right.setAlphaBlendOne( type );
	}

	//// RGBの共通
	public void setRGBOne ( byte red,byte green,byte bule ) {
		_left.setRGBOne( red, green, bule );
		_center.setRGBOne( red, green, bule );
		_right.setRGBOne( red, green, bule );
	}
	public void setBlack () {
		// Only RGB is set to zero; alpha is left unchanged.
		setRGB( (byte)0 , (byte)0 , (byte)0 );
	}

	//-----------------------------------------------//

	//// テクスチャ取得
	public CyTexture getTexture () { return _texture; }

	//// 頂点リセット
	public void resetVertex ( ) {
		_left.resetVertex();
		_center.resetVertex();
		_right.resetVertex();
	}
	
}
