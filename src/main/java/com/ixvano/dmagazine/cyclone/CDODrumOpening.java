/*
 * Builds and animates the drum opening. Labels first slide in from the right edge; then the three
 * labels around the center move from computed slot positions back to the Y values they had before,
 * while their books open and the outer labels fade in. The constructor centers four slot Y values
 * in the drum area, orders the labels into _drawList around index _center, and sets the visible
 * range _drawTop to _drawBottom. update runs once per frame until it returns true, draw renders
 * the current state, and fixIndex wraps list indices.
 */
package com.ixvano.dmagazine.cyclone;

import com.ixvano.dmagazine.cyclone.Layer.CDLDrumLabel;
import com.ixvano.dmagazine.cyclone.Library.CDSDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CDSDirector;
import com.ixvano.dmagazine.cyclone.Library.CDSPrimitiveCache;
import com.ixvano.dmagazine.cyclone.Library.CDSSpriteCache;
import com.ixvano.dmagazine.cyclone.Library.CDSTexture;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * [雑誌]ドラムUIのオープニングを構成するクラス
 */
public class CDODrumOpening
{
	private ArrayList<CDLDrumLabel> _drawList;
	/** ラベルのY座標 */
	private float[] _labelY;
	private float[] _labelYOffset;
	/** ラベルのアルファ値 */
	private float _alphaFix;
	/** オープニング進行率(1.0から減衰) */
	private float _portPosition;
	/** 平行移動用X座標 */
	private float _x;
	/** ラベルの総数 */
	private int _labelCount;
	/** ラベル表示範囲の始まり */
	private int _drawTop;
	/** ラベル表示範囲の終わり */
	private int _drawBottom;
	/** 中央ブックのインデックス */
	private int _center;

	/**
	 * コンストラクタ
	 * @param list	ドラムラベルオブジェクトリスト
	 * @param len	ドラムラベルオブジェクトリスト数
     * @param scl	ドラム共通データ
     * @param layoutHelper レイアウト情報
	 */
	public CDODrumOpening(ArrayList<CDLDrumLabel> list, int len, CDODrumScroll scl, CDOLayoutHelper layoutHelper)
	{
		_labelY = new float[4];
		_labelYOffset = new float[4];
		_drawList = new ArrayList<CDLDrumLabel>();
		_labelCount = list.size();
		// lb_start is the middle index; labels lb_start-1 through lb_start+2 fill the four slots.
		int lb_start = _labelCount / 2;
		_alphaFix = 255.0f;

		CDSDirector dir = CDSDirector.getInstance();
		CDSDeviceInfo dev = dir._deviceInfo;
		_x = dev._screenWidth;

		int lb_height = scl._labelHeight;
		int lb_lbHeight = scl._labelLength;
		int headerHeight = layoutHelper.getHeaderSize() + layoutHelper.getSubHeaderSize();
		int lb_y;
		int topSpace;

		// For an even len, the position is centered on the green line and the top space is
		// measured above one label spacing; for an odd len, one label height is centered.
		if(len % 2 == 0)
		{
			lb_y = (int) (headerHeight + ((layoutHelper.getDrumDrawArea() - layoutHelper.getGreenLine()) * 0.5f));
			topSpace = lb_y - lb_lbHeight - headerHeight;
		}
		else
		{
			lb_y = (int) (headerHeight + ((layoutHelper.getDrumDrawArea() - lb_height) * 0.5f));
			topSpace = lb_y - headerHeight;
		}
		//上下の余白差が0か-1になるまで位置を調整
		int dif = topSpace - (int) (dev._screenHeight - layoutHelper.getFooterH() - (lb_height + lb_y));
		// Each one-pixel move changes the top and bottom spaces in opposite directions, so dif
		// changes by 2. For example, a dif of 5 becomes 3, 1, then -1, raising lb_y by 3.
		while(dif != -1 && dif != 0)
		{
			if(dif > 0)
				{
					--lb_y;
					dif -= 2;
				}
			else
				{
					++lb_y;
					dif += 2;
				}
		}
		dif = 0;
		// Slot 0 sits one spacing above the computed position. _labelYOffset keeps each label's
		// earlier Y minus its slot, and update interpolates with it.
		lb_y = lb_y - lb_lbHeight;
		CDLDrumLabel label;
		for(int i = lb_start - 1; dif < 4; lb_y += lb_lbHeight, i++, dif++)
		{
			label = list.get(i);
			_labelY[dif] = lb_y;
			_labelYOffset[dif] = label.getLabelY() - _labelY[dif];
			label.setY(lb_y, scl);
		}

		_portPosition = 1.0f;

		// chk is the number of labels placed first around the center, capped at _drawMax; the
		// remaining add labels are placed later.
		int chk = scl._drawMax;
		if(chk > _labelCount)
			{
				chk = _labelCount;
			}
		int add = _labelCount - chk;
		int num1 = lb_start - 1;	//左
		int num2 = lb_start;		//右
		// The middle label is added first and three labels are then inserted before it, so the
		// center sits at index 3.
		_drawList.add(list.get(num2));
		_drawTop = 0;
		_drawBottom = 0;
		++num2;
		_center = 3;
		int left = _center;

		for(int i = left; i > 0; --i)
			{
				_drawList.add(0, list.get(num1--));
				num1 = fixIndex(num1);
			}
		int right = chk - 1 - _center;

		int j;
		for(j = right; j > 0; --j)
			{
				_drawList.add(list.get(num2++));
				num2 = fixIndex(num2);
			}

		if(_labelCount == len)
			{
				_drawBottom = _labelCount;
			}
		else
		{
			// When not every label is visible, the len visible entries are split between the two
			// sides. An entry goes below while _drawBottom is under right and the top side is not
			// behind or has reached left; otherwise it goes above. Both counts are then made
			// relative to _center.
			for(; j < len; ++j)
				{
					if(right > _drawBottom &&
						(_drawTop >= _drawBottom || _drawTop >= left))
						{
							++_drawBottom;
						}
					else
					{
						++_drawTop;
					}
				}
			_drawBottom = _center + _drawBottom;
			_drawTop = _center - _drawTop;
		}

		// Leftover labels go to the shorter side, with the left side taking ties. Inserting at the
		// front shifts _center and the visible range by one.
		for(int i = add; i > 0; --i)
			{
				if(left > right)
					{
						_drawList.add(list.get(num2++));
						num2 = fixIndex(num2);
						++right;
					}
				else
				{
					_drawList.add(0, list.get(num1--));
					num1 = fixIndex(num1);
					++left;
					++_center;
					if(_labelCount != len)
						{
							++_drawBottom;
							++_drawTop;
						}
				}
			}

		// Labels before slot 0 are stacked upward one spacing apart, and labels after slot 3 are
		// stacked downward.
		float lb_x = _labelY[0];
		int num3 = _center - 2;
		for(; num3 >= 0; --num3)
			{
				lb_x = lb_x - lb_lbHeight;
				_drawList.get(num3).setY((int) lb_x, scl);
			}

		lb_x = _labelY[3];
		num3 = _center + 3;
		for(; num3 < _labelCount; ++num3)
			{
				lb_x = lb_x + lb_lbHeight;
				_drawList.get(num3).setY((int) lb_x, scl);
			}

		// Labels outside the visible range start fully transparent and fade in during update.
		if(_labelCount != len)
		{
			for(int i = 0; i < _drawTop; ++i)
			{
				_drawList.get(i).setLabelAlpha((byte) 0x00);
			}

			for(int i = _drawBottom; i < _labelCount; ++i)
			{
				_drawList.get(i).setLabelAlpha((byte) 0x00);
			}
		}
	}

    /**
     * インデックスをラベル数の範囲内に補正する
     * @param n インデックス
     * @return 範囲内に補正したインデックス
     */
    private int fixIndex(int n)
	{
		// Wraps in both directions: labelCount + 1 becomes 1, and -1 becomes labelCount - 1.
		if (n >= _labelCount)
		{
			return n % _labelCount;
		}
		if (n < 0)
		{
			return _labelCount + n;
		}
		return n;
	}

	/**
	 * ドラムオープニング演算処理
	 * @return オープニング完了時 true
	 */
	public boolean update(GL10 gl, CDODrumScroll scl)
	{
		boolean opening = false;
		if(_x != 0.0f)
		{
			// The slide shrinks _x by a factor of 0.825 each frame and snaps it to 0 once it is 3
			// or less. For example, 1080 becomes 891, then 735.
			if(_x <= 3.0f)
				{
					_x = 0.0f;
					for(int i = 0; i < _labelCount; ++i)
					{
						_drawList.get(i).moveX(0.0f);
					}
				}
			else
				{
					_x *= 0.825f;
				}
		}
		if(_x == 0.0f)
			{
				// _portPosition decays by 0.815 per frame, so rate = 1 - _portPosition starts at
				// 0.185, and opening_t never drops below 0.1. It reaches 0.997 when _portPosition
				// is 0.003 or less, after about 29 frames.
				_alphaFix *= 0.837f;
				_portPosition *= 0.815f;
				float rate = 1.0f - _portPosition;
				int lb_height = scl._labelHeight;
				int lb_lbHeight = scl._labelLength;
				float opening_t = 0.1f;
				if(rate < 0.1f)
					{
					}
				else
					{
						opening_t = rate;
					}
				CDLDrumLabel leftLabel = _drawList.get(_center - 1);
				CDLDrumLabel centerLabel = _drawList.get(_center);
				CDLDrumLabel rightLabel = _drawList.get(_center + 1);

				// At rate 0 each label sits on its slot; at rate 1 it is back at its earlier Y.
				float lb_y = _labelY[0] + (_labelYOffset[0] * rate);
				leftLabel.setY((int) lb_y, scl);

				centerLabel.setY((int) (_labelY[1] + (_labelYOffset[1] * rate)), scl);

				rightLabel.setY((int) (_labelY[2] + (_labelYOffset[2] * rate)), scl);

				for(int i = _center - 2; i >= 0; --i)
					{
						lb_y = lb_y - lb_lbHeight;
						_drawList.get(i).setY((int) lb_y, scl);
					}

				lb_y = _labelY[3] + (_labelYOffset[3] * rate);
				_drawList.get(_center + 2).setY((int) lb_y, scl);

				for(int i = _center + 3; i < _labelCount; ++i)
				{
					lb_y = lb_y + lb_lbHeight;
					_drawList.get(i).setY((int) lb_y, scl);
				}

				int lbTop = scl.getSideBookTop();

				// Each opening book is bounded below by the mid-height of the label that follows
				// it.
				leftLabel.openingYBook(gl, opening_t, lb_height + lbTop, (int) (centerLabel.getLabelY() + (lb_height * 0.5f)));
				lbTop = scl.getCenterBookTop();
				centerLabel.openingYBook(gl, opening_t, lb_height + lbTop, (int) (rightLabel.getLabelY() + (lb_height * 0.5f)));
				lbTop = scl.getSideBookTop();
				rightLabel.openingYBook(gl, opening_t, lb_height + lbTop, (int) (_drawList.get(_center + 2).getLabelY() + (lb_height * 0.5f)));

				// The outer labels' alpha is 255 - _alphaFix, which rises from 0. After the first
				// frame it is 255 - 213.4, or 41.
				byte num = (byte) (255.0f - _alphaFix);

				for(int i = 0; i < _drawTop; ++i)
				{
					_drawList.get(i).setLabelAlpha(num);
				}
				for(int i = _drawBottom; i < _labelCount; ++i)
				{
					_drawList.get(i).setLabelAlpha(num);
				}

				if(opening_t >= 0.997f)
				{
					opening = true;
				}
			}
		else
		{
			// Until the slide ends, only the horizontal offset changes.
			for(int i = 0; i < _labelCount; ++i)
			{
				_drawList.get(i).moveX(_x);
			}
		}
		return opening;
	}

	/**
	 * ドラムオープニング描画処理
	 */
	public void draw(GL10 gl, CDSTexture etc)
	{
		CDSDirector dir = CDSDirector.getInstance();
		CDSPrimitiveCache primitive = dir._primitiveCache;
		// Books appear only after the slide. The sprite and primitive caches are flushed after
		// each book, so each book's batch is drawn before the next one; label backgrounds and then
		// strings follow.
		if(_x == 0.0f)
			{
				CDLDrumLabel label;
				float rate = 1.0f - _portPosition;
				CDSSpriteCache sprite = dir._spriteCache;

				label = _drawList.get(_center - 1);
				label.drawBookOpening(gl, rate);
				sprite.draw(gl, etc);
				primitive.draw(gl);

				label = _drawList.get(_center);
				label.drawBookOpening(gl, rate);
				sprite.draw(gl, etc);
				primitive.draw(gl);

				label = _drawList.get(_center + 1);
				label.drawBookOpening(gl, rate);
				sprite.draw(gl, etc);
				primitive.draw(gl);
			}
		for(int i = 0; i < _labelCount; ++i)
			{
				_drawList.get(i).drawLabelBack();
			}
		primitive.draw(gl);
		for(int i = 0; i < _labelCount; ++i)
			{
				_drawList.get(i).drawLabelString(gl);
			}
	}

	/**
	 * ラベルアルファ変更処理
	 */
	public void setViewColor(float alpha)
	{
		// Labels inside the visible range get 255 scaled by alpha; the outer ones get their
		// current faded value scaled by alpha.
		byte num1 = (byte) ((255.0f - _alphaFix) * alpha);
		byte num2 = (byte) (255.0f * alpha);
		for(int i = _drawTop; i < _drawBottom; ++i)
			{
				_drawList.get(i).setViewColor(alpha, num2);
			}
		for(int i = 0; i < _drawTop; ++i)
		{
			_drawList.get(i).setViewColor(alpha, num1);
		}
		for(int i = _drawBottom; i < _labelCount; ++i)
		{
			_drawList.get(i).setViewColor(alpha, num1);
		}
	}

	/**
	 * ドラムオープニングのオブジェクト開放
	 */
	public void release()
	{
		_drawList.clear();
		_drawList = null;
		_labelYOffset = null;
		_labelY = null;
	}
}
