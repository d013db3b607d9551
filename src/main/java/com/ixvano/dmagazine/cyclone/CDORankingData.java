/*
 * Holds layout values for ranking badges: setRankingData finds the font size whose rendered digit
 * "0" has an inked height close to a requested size, then derives the badge height, text height
 * and the text's vertical offset from it.
 */
package com.ixvano.dmagazine.cyclone;

import android.graphics.Bitmap;

public class CDORankingData
{
	public boolean _ranking, _screenLarge;
	public float _rankingSize, _rankingH, _rankingUVRate, _rankingStrY, _rankingStrH;
	
	public void setFirst(boolean ranking, boolean screenLarge)
	{
		_ranking = ranking;
		_screenLarge = screenLarge;
		if(_screenLarge) _rankingUVRate = 176;
		else _rankingUVRate = 88;
	}
	
	protected void setRankingData(CDOTextureManager texManager, float fSize, float rankingHeight)
	{
		// 文字サイズ
		float size = fSize / 0.7333f;
		
		// 数字（初回のみサイズを整数に丸める）
		boolean first = true;
		int sizeH, top, bottom;
		Bitmap bmp = null;
		// Each pass renders "0", measures the rows between the first and last pixel with nonzero
		// alpha, and steps size by 1 until that height is within one of fSize; the first step also
		// rounds size to a whole number. A size at or below zero ends the search with size 0.
		while(true)
		{
			bmp = texManager.getStringBitmap("0", CDOAppConfig.RANKING_FONT_NAME, size);
			
			int sizeW = bmp.getWidth();
			sizeH = bmp.getHeight();
			int area = sizeW * sizeH;
			int pixels[] = new int[area];
			bottom = 0;
			if(size <= 0.0f){top = sizeH; size = 0.0f; break;}
			bmp.getPixels(pixels, 0, sizeW, 0, 0, sizeW, sizeH);
			
			// top
			top = sizeH;
			for(int i=0; i<area; i++)
			{
				if((pixels[i] >>> 24 > 0))
				{
					top = i / sizeW;
					break;
				}
			}
			
			// bottom
			int found = 0;
			for(int i=area-1; i>=sizeW; i--)
			{
				if((pixels[i] >>> 24 > 0))
				{
					found = i / sizeW;
					break;
				}
			}
			
			int h = found - top;
			if(fSize > h+1)
			{// 小さい
				if(first) size = (float)Math.floor(size);
				size += 1;
			}
			else if(h-1 > fSize)
			{// 大きい
				if(first) size = (float)Math.ceil(size);
				size -= 1;
			}
			else
			{// 一致
				bottom = found;
				break;
			}
			first = false;
			bmp.recycle();
		}
		bmp.recycle();
		
		_rankingSize = size;
		_rankingStrH = sizeH;
		
		_rankingH = 0.151f * rankingHeight;
		// The sizeH terms cancel to (_rankingH - top - bottom - 1) / 2, which centers the inked
		// rows rather than the whole bitmap: _rankingH 60, top 8 and bottom 35 give 8.
		_rankingStrY = (_rankingH - _rankingStrH + (sizeH - (bottom + 1) - top)) * 0.5f;
	}
}
