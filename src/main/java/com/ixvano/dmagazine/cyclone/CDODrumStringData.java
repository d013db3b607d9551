/*
 * Computes layout values for the two text lines under a drum book and the arrow beside them.
 * setData searches for a font size whose rendered ink height matches a target pixel height. It
 * measures ink by scanning a rendered bitmap's alpha for the first and last painted rows. It then
 * spaces the name and date lines inside the area left below the book and sizes the arrow from a
 * texture's aspect ratio. When the inherited _ranking flag is set, it passes a size on to
 * setRankingData; the results are public fields read by the drawing code.
 */
package com.ixvano.dmagazine.cyclone;

import android.graphics.Bitmap;
import android.graphics.Paint;

import com.ixvano.dmagazine.cyclone.Library.CDSTexture;

/**
 * [雑誌]ドラムUIの配置文字検索したオブジェクトクラス
 */
public class CDODrumStringData extends CDORankingData
{
	public float _loadRate;
	public int _loadStrWidth;

	public float _nameSize;
	public float _nameY;
	public float _nameColorX;

	public float _dateSize;
	public float _dateY;
	public float _dateColorX;

	/** 矢印描画用Y座標 */
	public float _arrowY;
	/** 矢印描画幅 */
	public float _arrowW;
	/** 矢印描画高さ */
	public float _arrowH;
	/** 要素終端座標X */
	public float _strEndX;

	/** ランキング表示要素始まり */
	public float _rankingFixX;

	/**　文字テクスチャサイズ */
	public int _nameH;
	/** 日付文字テクスチャサイズ */
	public int _dateH;

	public float _heightMax;

	/**
	 * 文字配置データの設定
	 */
	public void setData(CDODrumScroll scl, CDSTexture tex, float rank, CDOTextureManager cache)
	{
		float fsize, mul;
		int ct, textH;
		float req_h = scl.getHeightSizeMax() - scl._labelHeight;

		// The target ink height ct is 3.78% of req_h. For example, a req_h of 1000 gives ct 37 and
		// a starting size of 37 / 0.83333 ≈ 44.4.
		ct = (int) (0.0378f * req_h);		//テキストの占める高さ(ピクセル)
		fsize = ct / 0.83333f;		//初期フォントサイズ
		_heightMax = scl.getThmSize(true);

		// check is the height left after removing the book's top area and the thumbnail size.
		float check = req_h;		//アイテム高さ
		check -= scl.getCenterBookTop();	//上の領域
		check -= _heightMax;	//下の領域

		boolean first = true;
		Paint.FontMetrics pt;

		//フォントサイズ調整
		int top = 0, bottom = 0;
		int w, h;
		Bitmap bit;
		// Each pass renders a sample glyph, measures its ink height and steps the size by 1 until
		// the ink is within ct ± 1. The first step rounds away a fractional size. The loop also
		// stops at size 0, or when two lines no longer fit.
		while(true)
		{
			bit = cache.getStringBitmap("配", CDOAppConfig.CDL_BOOK_FONT_NAME, fsize);
			textH = bit.getHeight();

			if(fsize <= 0.0f)	//消滅時
			{
				fsize = 0.0f;
				break;
			}
			else
			{
				// From the second pass on, if two lines exceed check, the size steps back by one
				// and the search ends.
				if(!first && textH + textH > check)	//2行分が領域を超える場合
				{
					fsize -= 1.0f;
					bit.recycle();
					bit = cache.getStringBitmap("配", CDOAppConfig.CDL_BOOK_FONT_NAME, fsize);
					textH = bit.getHeight();
					break;
				}
				else
				{
					w = bit.getWidth();
					h = w * textH;
					int[] bfs = new int[h];
					bit.getPixels(bfs, 0, w, 0, 0, w, textH);
					// top defaults to textH when no ink is found; the bottom scan stops at index
					// w, so row 0 is never tested.
					top = textH;
					for(int i = 0; i < h; ++i)
					{
						int alpha = bfs[i] >>> 24;
						if(alpha > 0)
						{
							top = i / w;
							break;
						}
					}
					bottom = 0;
					for(int i = h - 1; i >= w; --i)
					{
						int alpha = bfs[i] >>> 24;
						if(alpha > 0)
						{
							bottom = i / w;
							break;
						}
					}
					int alpha = bottom - top;
					// For example, with ct 37, an ink height of 34 grows the font, 40 shrinks it,
					// and 36 to 38 accepts it.
					if(ct > alpha + 1)
					{
						if(first)
						{
							fsize = (float) Math.floor(fsize);
							first = false;
						}
						fsize += 1.0f;
					}
					else if(alpha - 1 > ct)
					{
						if(first)
						{
							fsize = (float) Math.ceil(fsize);
							first = false;
						}
						fsize -= 1.0f;
					}
					else
					{
						break;
					}
				}
			}
			// Each rejected bitmap is recycled before the next render; the final one is recycled
			// after the loop.
			bit.recycle();
		}
		bit.recycle();
		_nameSize = fsize;
		_dateSize = fsize;
		_nameH = textH;
		_dateH = textH;
		// fy is half of the blank rows outside the ink, used to center the glyph in its line.
		float fy = (textH - (bottom + 1) - top) * 0.5f;
		float next;
		pt = cache.getFontMetrics(fsize, CDOAppConfig.CDL_BOOK_FONT_NAME);
		// The two lines split the free height into three equal gaps: the name sits at gap and the
		// date at 2 × gap + textH. For example, check 120 and textH 30 give a gap of 20 and a date
		// line at 70.
		_nameY = ((check - textH - textH) / 3.0f);
		_dateY = _nameY + textH;
		_dateY += _nameY;
		_dateY += fy;
		// The name is shifted down to center it if the date still fits; otherwise the date is
		// pulled up instead.
		if(_dateY + textH <= check)
			{
				_nameY += fy;
			}
		else
			{
				_dateY -= fy;
			}
		fy = (textH - (bottom - top + 1)) / 6.0f;
		_nameY += fy;
		_dateY -= fy;
		// If the lines do not touch, the name rises by 60% of the ink top row minus the gap
		// between the font's top and ascent lines. The shift is undone if the name would reach 0
		// or above; otherwise the date rises by half as much.
		if(_nameY + textH < _dateY)
			{
				next = (top - (pt.ascent - pt.top)) * 0.6f;
				if(next > 0.0f)
					{
						_nameY -= next;
						if(_nameY > 0.0f)
							{
								_dateY -= next * 0.5f;
							}
						else
							{
								_nameY += next;
							}
					}
			}
		else
			{
				_nameY -= fy;
				_dateY += fy;
			}
		_nameColorX = textH * 0.85f;
		_dateColorX = _nameColorX;

		_loadRate = rank;
		// For example, a _heightMax of 200 and a rank of 0.5 give (int) 100 + 1 = 101.
		_loadStrWidth = (int) (_heightMax * rank) + 1;

		// textH becomes the first inked row of a rendered "x", which sets where the arrow begins
		// below the name line.
		Bitmap bimMap = cache.getStringBitmap("x", CDOAppConfig.CDL_BOOK_FONT_NAME, fsize);
		w = bimMap.getWidth();
		textH = bimMap.getHeight();
		h = w * textH;
		int[] bfs = new int[h];
		bimMap.getPixels(bfs, 0, w, 0, 0, w, textH);
		for(int i = 0; i < h; ++i)
		{
			int alpha = bfs[i] >>> 24;
			if(alpha > 0)
			{
				textH = i / w;
				break;
			}
		}
		bimMap.recycle();

		// The arrow runs from that row down to the bottom of the date line minus the font descent.
		// Its width keeps the texture's aspect ratio, and _strEndX is 1.5 arrow widths.
		float arrowH = (_dateY - _nameY) + _dateH;
		arrowH = arrowH - textH;
		arrowH = arrowH - pt.descent;
		_arrowH = arrowH;
		_arrowY = _nameY + textH;
		mul = (float) tex._srcWidth / (float) tex._srcHeight;
		_arrowW = _arrowH * mul;
		_strEndX = _arrowW * 1.5f;

		if(_ranking)
		{
			_rankingFixX = 0.0f;
			// The ranking size is _heightMax × 0.07965 × 0.81, about 6.45% of _heightMax.
			setRankingData(cache, (int) (_heightMax * 0.07965f * 0.81f), _heightMax);
		}
	}

	/**
	 * ランキングx,y座標補正設定メソッド
	 */
	public void setRankingFixX(float f)
	{
		_rankingFixX = f;
	}
}
