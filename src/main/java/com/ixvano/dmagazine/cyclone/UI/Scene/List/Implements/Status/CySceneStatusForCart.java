/*
 * Holds the shared layout values and textures for the cart button drawn on list lines: a rounded
 * back plus one label and one icon per cart type. The constructor loads the icons;
 * setWhenSimpleLine or setWhenThmLine must then set _height, _yFix and _backRadius before
 * refreshTexture, which builds the back and label textures from them. For thumbnail lines, addYFix
 * adds the vertical offsets on top of _yFix. onFinal releases all seven textures.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.Status;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Loader.CyRoundRectStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListStatus;

public class CySceneStatusForCart
{
	// ステータス
	public float _backRadius;
	public float _height;
	public float _yFix;
	
	
	// 素材
	private CyTexture mBackTexture;
	private CyTexture mTextTextureInCart;
	private CyTexture mTextTextureSettedCart;
	private CyTexture mTextTextureRead;
	
	private CyTexture mIconTextureInCart;
	private CyTexture mIconTextureSettedCart;
	private CyTexture mIconTextureRead;
	
	
	
	public CySceneStatusForCart( CyListStatus status ){
		mIconTextureInCart = status.loadTextureFromPath("cyicon_cart");
		// Cart type 1 gets the loader's blank texture instead of an image icon.
		mIconTextureSettedCart = status.getTextureLoader().getBlankTexture();
		mIconTextureRead = status.loadTextureFromPath("cyicon_cartbook");
	}
	
	public void refreshTexture( CyListStatus status ){
		CyTextureLoaderForApplication loader = status.getTextureLoader();
		// The old labels are released before new ones are loaded; the back texture is instead
		// passed back into loadTextureFromRoundRect.
		loader.releaseTexture( mTextTextureInCart );
		loader.releaseTexture( mTextTextureSettedCart );
		loader.releaseTexture( mTextTextureRead );
		// The back's width is the diameter plus 4, e.g. _backRadius 16 gives 36; its height is
		// _height.
		float pointToPixel = _backRadius * 2.0f + 4;
		mBackTexture = loader.loadTextureFromRoundRect(
			new CyRoundRectStatus(
				pointToPixel, _height , 
				_backRadius , (byte)0 , (byte)-111 ,(byte)93 , (byte)-1
			) , mBackTexture
		);
		// The label size is proportional to _height, e.g. 72 gives 26.0; all three labels are
		// capped at _textMaxWidth.
		CyTextStatus style = new CyTextStatus( _height * 0.3611111f );
		mTextTextureInCart = loader.loadTextureFromText( "カート追加" , style , status._textMaxWidth );
		mTextTextureSettedCart = loader.loadTextureFromText( "今すぐ買う" , style , status._textMaxWidth );
		mTextTextureRead = loader.loadTextureFromText( "今すぐ読む" , style ,status._textMaxWidth );
	}
	
	public void setWhenSimpleLine( CyListStatus status ){
		// e.g. _thmHeight 262 gives _height 72.0 and _backRadius about 16.0; _yFix puts the
		// button's bottom on the thumbnail's bottom edge.
		_height = status._thmHeight * 0.27480915f;
		_yFix = status._thmStart + status._thmHeight - _height;
		_backRadius = _height * 0.2222f;
	}
	
	public void setWhenThmLine( CyListStatus status ){
		// e.g. _defaultContentThmHeight 227 gives _height 36.0 and _yFix 9.0. addYFix adds to this
		// with +=, so it must follow this setter once, not repeat.
		_height = status._defaultContentThmHeight * 0.1585903f;
		_yFix = _height * 0.25f;
		_backRadius = _height * 0.2222f;
	}
	
	public void addYFix( CyListStatus status ){
		_yFix += status._thmStart + status._defaultContentThmHeight + status._dateY + status._dateH;
	}

	
	public CyTexture getBackTexture(){ return mBackTexture; }
	public CyTexture getTextTexture( byte cartType ){
		// Type 1 and type 0 select their own textures; any other value falls through to the read
		// textures. getIconTexture uses the same mapping.
		if ( cartType == 1 ) return mTextTextureSettedCart;
		if ( cartType == 0 ) return mTextTextureInCart;
		return mTextTextureRead;
	}
	public CyTexture getIconTexture( byte cartType ){
		if ( cartType == 1 ) return mIconTextureSettedCart;
		if ( cartType == 0 ) return mIconTextureInCart;
		return mIconTextureRead;
	}

	
	public void onFinal( CyTextureLoaderForApplication loader ){
		// The blank icon from the loader is released along with the loaded textures.
		loader.releaseTexture( mBackTexture );
		loader.releaseTexture( mTextTextureRead );
		loader.releaseTexture( mIconTextureRead );
		loader.releaseTexture( mTextTextureInCart );
		loader.releaseTexture( mIconTextureInCart );
		loader.releaseTexture( mTextTextureSettedCart );
		loader.releaseTexture( mIconTextureSettedCart );
	}
}
