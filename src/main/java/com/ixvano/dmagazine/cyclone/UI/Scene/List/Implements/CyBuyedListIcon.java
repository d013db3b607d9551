/*
 * Holds a side icon made of two placement sprites, two text sprites and a type byte.
 * refreshWithSize swaps both text textures, resets their vertices and sizes and this icon's own
 * vertices, then stores the new type, so callers can reuse an existing instance instead of
 * building a new one.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPlacementSprite2;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySpriteProtocol;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;

/**
 * サイドアイコン
 *
 */
public class CyBuyedListIcon extends CyPlacementSprite2 {
	private CySprite mTextSprite1;
	private CySprite mTextSprite2;

// ＵＶの変更でポリゴンリセット
	public void refreshWithSize(
		CyTexture texture1,
		CyTexture texture2,
		byte typeBit )
	{
		mTextSprite1.changeTextureWithUV( texture1 );
		mTextSprite2.changeTextureWithUV( texture2 );

		// The resets run after the texture swap so they act on the new textures.
		mTextSprite1.resetVertex();
		mTextSprite1.resetSize();

		mTextSprite2.resetVertex();
		mTextSprite2.resetSize();

		this.resetVertex();

		mTypeBit = typeBit;
	}

	public CySprite getTextSprite1( )
	{
		return mTextSprite1;
	}

	public CySprite getTextSprite2( )
	{
		return mTextSprite2;
	}

	private byte mTypeBit;

	public byte getTypeBit( )
	{
		return mTypeBit;
	}

	public CyBuyedListIcon( CySpriteProtocol sprite1, CySpriteProtocol sprite2,
			CyTexture textSprite1, CyTexture textSprite2, byte typeBit ) {
		super(sprite1, sprite2);

		mTextSprite1 = new CySprite(textSprite1);
        mTextSprite2 = new CySprite(textSprite2);

		mTypeBit = typeBit;
	}

}
