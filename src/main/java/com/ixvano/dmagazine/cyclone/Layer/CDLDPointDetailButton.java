/*
 * Draws a header button that shows a point balance in OpenGL and opens the points screen when
 * tapped. The constructor renders "-", "0" and "P" into bitmaps and scans their alpha to find ink
 * edges, which give vertical centring offsets, the minimum gap before a minus sign and the
 * baseline offset of the "P". It also fixes seven right-to-left digit columns. setInfo turns a
 * response map into two numbers, and create picks one of three display states from them, builds
 * the digit strings and swaps the frame texture. setX and setY read the state and colour modes
 * that create leaves, so positions must be set again after create.
 */
package com.ixvano.dmagazine.cyclone.Layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;

import com.ixvano.dmagazine.cyclone.CDOAppConfig;
import com.ixvano.dmagazine.cyclone.CDOConnectString;
import com.ixvano.dmagazine.cyclone.CDOLayoutHelper;
import com.ixvano.dmagazine.cyclone.CDORunCheck;
import com.ixvano.dmagazine.cyclone.CDOTextureManager;
import com.ixvano.dmagazine.cyclone.CDVAppMain;
import com.ixvano.dmagazine.cyclone.Library.CDSAppDelegate;
import com.ixvano.dmagazine.cyclone.Library.CDSDirector;
import com.ixvano.dmagazine.cyclone.Library.CDSRenderer;
import com.ixvano.dmagazine.cyclone.Library.CDSSprite;
import com.ixvano.dmagazine.cyclone.Library.CDSTexture;
import com.ixvano.dmagazine.cyclone.Library.CDSTouch;
import com.ixvano.dmagazine.top.TopViewRelation;

import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * Class	: CDLDPointDetailButton
 * Detail	: dポイントボタン
 */
public class CDLDPointDetailButton extends CDLButton {

	/** 状態：dポイントのみ表示する */
	private static final byte HED_DPOINT_DRAW_1 = 1;
	/** 状態：dポイントとポイントを表示する */
	private static final byte HED_DPOINT_DRAW_2 = 0;
	/** 状態：文字列を表示する */
	private static final byte HED_DPOINT_DRAW_WORDING = 2;
	/** 「ー」を表示するためのui上での数字 */
	private static final int DPOINT_HYPHONE_NUM = 10000000;

	/** 数字最大桁数 */
	private static final int DPOINT_RIGHTRED = 7;
	/** フォントサイズ */
	private static final float HED_DPOINT_STRINGSIZE = 12;

	/* テクスチャ */
	/** 「P」テクスチャ */
	private CDSTexture _pTexture;
	/** 「P」赤テクスチャ */
	private CDSTexture _pTextureRed;

	/* スプライトとその他パラメータ */
	/** 描画用スプライト 「P」(dポイント用) */
	private CDSSprite _pSprite;
	/** 描画用スプライト 「P」(ポイント用) */
	private CDSSprite _pSprite2;
	/** dポイントテキスト情報 */
	private CDOConnectString _string;
	/** dポイントテキスト情報(ポイント用) */
	private CDOConnectString _string2;

	/* テキスト表示設定 */
	/** 1桁の幅 */
	private float _numWidth;
	/** 決められた位置のx座標 */
	private float[] _numberPosX = new float[DPOINT_RIGHTRED];
	/** -の移動距離 */
	private int _minusX;
	/** -の最小移動幅 */
	private int _minMinusX;
	/** 「-」のy補正値 */
	private float _hyphenFix;
	/** テキスト補正値 */
	private float _strYFix;
	/** 'P'文字のy補正 */
	private int _pStringYPos;
	/** 表示方法 */
	private byte _drawType;
	/** dポイント 数字の色 */
	private byte _mode1;
	/** ポイント 数字の色 */
	private byte _mode2;

	/** dポイント表示フラグ */
	private boolean _drawPoint;
	/** dポイント数 */
	private int _dPointNum;
	/** ポイント数 */
	private int _pointNum;

	/**
	 * Detail	: コンストラクタ
	 * @param	delegate	アプリケーションデリゲート
	 * @param	id	ID
	 * @param	gl	GL10
	 */
	public CDLDPointDetailButton(CDSAppDelegate delegate, int id, GL10 gl) {
		// The layout helper, texture manager and header scale are read from the delegate, so the
		// delegate must be a CDVAppMain.
		super(delegate, id);

		CDOLayoutHelper layout = ((CDVAppMain)_delegate)._layoutHelper;
		CDOTextureManager texManager = ((CDVAppMain)_delegate)._textureManager;
		float scaleRate = layout.getHeaderScale();

		_string = new CDOConnectString();
		_string2 = new CDOConnectString();

		// Digits use 12 × scale and the "P" uses 10 × scale; at scale 2 that is 24 and 20.
		float fontSize = HED_DPOINT_STRINGSIZE * scaleRate;
		float ptFontSize = 10 * scaleRate;

		// 「ー」の元サイズを取得
		// 上端を探す

		Bitmap bitmap = texManager.getStringBitmap("-", CDOAppConfig.DPOINT_FONT_NAME,
				fontSize);

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		int[] pix = new int[width * height];
		bitmap.getPixels(pix, 0, width, 0, 0, width, height);

		int index = 0;

		int top = 0;
		int bottom = 0;
		// Pixels are stored row by row, so i / width is the row of the first pixel with non-zero
		// alpha; top stays 0 if the glyph has no ink.
		for (int i = 0; i < pix.length; ++i) {
			int pixf = (pix[i] >>> 24) & 0xff;
			if (pixf > 0) {
				index = i / width;
				top = index;
				break;
			}
		}
		// 下端を探す
		for (int i = pix.length - 1; i >= width; --i) {
			int pixf = (pix[i] >>> 24) & 0xff;
			if (pixf > 0) {
				index = i / width;
				bottom = index;
				break;
			}
		}
		// Midpoint row of the hyphen's ink, negated so that adding it to a y lifts the hyphen's
		// centre onto that y; for ink rows 10 to 12 the value is -11.
		_hyphenFix = (bottom - top) * 0.5f + top;
		_hyphenFix = -_hyphenFix;

		// 中心補正値
		_minMinusX = (int)Math.floor(5 * scaleRate) - 1;
		int startPos = -1;
		if (_minMinusX <= width) {
			// Columns are scanned from right to left, so startPos becomes one past the hyphen's
			// rightmost inked column; setting i to -1 ends the outer loop as well, and -1 means no
			// ink was found.
			for (int i = width - 1; i >= 0; --i) {
				index = i;
				for (int j = 0; j < height; ++j) {
					int pixf = (pix[index] >>> 24) & 0xff;
					if (pixf > 0) {
						startPos = i + 1;
						i = -1;
						break;
					}
					index += width;
				}
			}
		}
		bitmap.recycle();

		// 文字列数字の描画用フォントの高さ
		// 「0」の元サイズを取得
		bitmap = texManager.getStringBitmap("0", CDOAppConfig.DPOINT_FONT_NAME,
				fontSize);

		width = bitmap.getWidth();
		pix = new int[width * height];
		bitmap.getPixels(pix, 0, width, 0, 0, width, height);

		// 上端を探す
		top = 0;
		bottom = 0;
		// Unlike the hyphen scan, this top search starts at the second row.
		for (int i = width; i < pix.length; ++i) {
			int pixf = (pix[i] >>> 24) & 0xff;
			if (pixf > 0) {
				index = i / width;
				top = index;
				break;
			}
		}
		// 下端を探す
		for (int i = pix.length - 1; i >= width; --i) {
			int pixf = (pix[i] >>> 24) & 0xff;
			if (pixf > 0) {
				index = i / width;
				bottom = index;
				break;
			}
		}
		float textHeight = bottom - top;
		int numberTop = top;

		// Centre row of the "0" ink; setY subtracts it so that digits centre on their target line.
		_strYFix = (bottom + top) * 0.5f;

		// Only when the hyphen's right ink edge is at least the minimum gap is the gap widened;
		// otherwise the bitmap is simply recycled.
		if (startPos >= _minMinusX) {
			int maxWidth = width;
			if (maxWidth > _minMinusX + 1) {
				maxWidth = _minMinusX + 1;
			}

			// The leftmost inked column of "0" is searched only within the first maxWidth columns,
			// which is capped at _minMinusX + 1, and defaults to maxWidth when nothing is inked.
			int leftStartPos = maxWidth;

			for (int i = 0; i < maxWidth; ++i) {
				index = i;
				for (int j = 0; j < height; ++j) {
					int pixf = (pix[index] >>> 24) & 0xff;
					if (pixf > 0) {
						leftStartPos = i;
						i = maxWidth;
						break;
					}
					index += width;
				}
			}

			bitmap.recycle();

			Canvas canvas = new Canvas();
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

			paint.setTypeface(CDOAppConfig.DPOINT_FONT_NAME);
			paint.setColor(Color.argb(0xff, 0xff, 0xff, 0xff));
			paint.setTextSize(fontSize);
			FontMetrics fm = paint.getFontMetrics();

			float x = 0.0f;
			// Drawing at y = -fm.top puts the top of the font box at the top of each test bitmap.
			float y = -fm.top;

			String[] eigthString = {
					"3",
					"8",
					"5"
			};

			// "3", "8" and "5" are each drawn into a bitmap no wider than the current
			// leftStartPos, and leftStartPos only ever shrinks to the first inked column found;
			// the loop stops once it reaches 0. The result is the smallest left bearing among
			// these glyphs and "0".
			for (int i = 0; i < eigthString.length; ++i) {
				width = (int) paint.measureText(eigthString[i]);

				if (width > leftStartPos) {
					width = leftStartPos;
				}
				if (width <= 0) {
					break;
				}
				Bitmap eightBitmap = Bitmap.createBitmap(width, height,
						Bitmap.Config.ARGB_8888);

				canvas.setBitmap(eightBitmap);
				canvas.drawColor(Color.TRANSPARENT);
				canvas.drawText(eigthString[i], x, y, paint);

				// The bitmap is never wider than the "0" bitmap, so its pixels fit in the existing
				// pix array.
				eightBitmap.getPixels(pix, 0, width, 0, 0, width, height);
				for (int j = 0; j < width; ++j) {
					index = j;
					for (int k = 0; k < height; ++k) {
						int pixf = (pix[index] >>> 24) & 0xff;
						if (pixf > 0) {
							leftStartPos = j;
							j = width;
							break;
						}
						index += width;
					}
				}

				eightBitmap.recycle();
			}

			// Distance from the hyphen's ink edge to the digits' ink; for example startPos 12,
			// leftStartPos 2 and a minimum of 9 give 10, so the minimum becomes 11.
			int difPos = (int) (startPos - leftStartPos);
			if (difPos >= _minMinusX) {
				_minMinusX = difPos + 1;
			}
		} else {
			bitmap.recycle();
		}

		bitmap = texManager.getStringBitmap("P", CDOAppConfig.DPOINT_FONT_NAME,
				ptFontSize);
		width = bitmap.getWidth();
		height = bitmap.getHeight();

		pix = new int[width * height];
		bitmap.getPixels(pix, 0, width, 0, 0, width, height);

		// 上端を探す
		top = 0;
		bottom = 0;
		for (int i = 0; i < pix.length; ++i) {
			int pixf = (pix[i] >>> 24) & 0xff;
			if (pixf > 0) {
				index = i / width;
				top = index;
				break;
			}
		}
		// 下端を探す
		for (int i = pix.length - 1; i >= width; --i) {
			int pixf = (pix[i] >>> 24) & 0xff;
			if (pixf > 0) {
				index = i / width;
				bottom = index;
				break;
			}
		}
		// This reduces to the digit ink bottom (numberTop + textHeight) minus the "P" ink bottom,
		// which is the offset added to the digit y to align both bottoms; a digit bottom of 20 and
		// a "P" bottom of 15 give 5.
		_pStringYPos = (int)Math.floor((float)numberTop - (float)top + textHeight
				- (bottom - top));

		bitmap.recycle();

		int screenWidth = (int) CDSDirector.getInstance()._deviceInfo._landscapeWidth;
		_pTexture = texManager.createString(gl, "P",
				ptFontSize, CDOAppConfig.DPOINT_FONT_NAME, screenWidth);

		// Red-tinted "P" that createString swaps in for negative numbers.
		_pTextureRed = texManager.createString(gl, "P",
				ptFontSize, CDOAppConfig.DPOINT_FONT_NAME, screenWidth, Color
						.argb(0xff, 0x99, 0x66, 0x66), 0);

		_numWidth = layout.getStringWidth(fontSize,
				CDOAppConfig.DPOINT_FONT_NAME, "9");

		// Column 0 is the rightmost one, ending at 114 × scale and with a "9"-wide glyph centred
		// in its 8 × scale cell. Each further column is 8 × scale to the left, except that column
		// 3 sits only 3 × scale left of column 2. At scale 1 with _numWidth 6 the columns are 107,
		// 99, 91, 88, 80, 72 and 64.
		float digitSize = 8 * scaleRate;
		_numberPosX[0] = 114 * scaleRate - digitSize;
		_numberPosX[0] += (int) ((digitSize - _numWidth) * 0.5f);
		_numberPosX[1] = _numberPosX[0] - digitSize;
		_numberPosX[2] = _numberPosX[1] - digitSize;
		_numberPosX[3] = _numberPosX[2] - 3 * scaleRate;
		_numberPosX[4] = _numberPosX[3] - digitSize;
		_numberPosX[5] = _numberPosX[4] - digitSize;
		_numberPosX[6] = _numberPosX[5] - digitSize;

		// Starts in the wording state, and the frame textures are nulled so that resetTexture has
		// nothing to release yet.
		_drawType = HED_DPOINT_DRAW_WORDING;
		_texture1 = null;
		_texture2 = null;

		_sprite = new CDSSprite();

		setSize((int) (130 * scaleRate), (int) (37 * scaleRate));

		// 枠生成
		resetTexture(gl, HED_DPOINT_DRAW_WORDING);
		// The "_r" frame images chosen at scale ≥ 2.5 use 390×111 as the second UV size, which is
		// three times the 130×37 base; otherwise the size is twice the base.
		if (scaleRate >= 2.5f) {
			_sprite.setUV2(390, 111);
		} else {
			_sprite.setUV2(260, 74);
		}

		// The touch area extends past the frame by the integer part of the scale on every side.
		int exitExtend = (int) scaleRate;
		collisionExtend(exitExtend, exitExtend, exitExtend, exitExtend);

		_pSprite = new CDSSprite(_pTexture);
		_pSprite.setRGB((byte) 153, (byte) 153, (byte) 153);
		_pSprite2 = new CDSSprite(_pTexture);
		_pSprite2.setRGB((byte) 153, (byte) 153, (byte) 153);

		_drawPoint = false;
		_dPointNum = 0;
		_pointNum = 0;

		// Runs create with no points so the button shows the wording label; this reloads the frame
		// texture that resetTexture loaded above.
		create(gl, false, 0, 0);
	}

	/**
	 * Detail	: 描画
	 * @param	gl	GL10
	 */
	@Override
	public void draw(GL10 gl) {
		CDSRenderer renderer = CDSDirector.getInstance()._renderer;
		renderer.draw(gl, _sprite);

		// マイナス表示時は加算済みアルファで描画
		if (_mode1 == 2) {
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}
		_string.draw(gl);

		if (_drawType != HED_DPOINT_DRAW_WORDING) {
			renderer.draw(gl, _pSprite);
			if (_mode1 == 2) {
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			}

			if (_drawType == HED_DPOINT_DRAW_2) {
				_string2.draw(gl);
				renderer.draw(gl, _pSprite2);
			}
		}
	}

	/**
	 * Detail	: タッチ
	 * @param	touch	タッチ情報
	 */
	@Override
	public void onTouch(CDSTouch touch) {
		// Taps are ignored while the button is selected or while the run check refuses button
		// touches.
		if (_isSelect == false) {
			if (((CDVAppMain) _delegate)._runCheck.buttonTouchCheck() == false) {
				return;
			}

			// On a valid release the button selects itself, clears the cyclone flag and records
			// the points request before opening the points view.
			if (checkSelectUp(touch)) {
				setSelect(true);

				CDVAppMain app = (CDVAppMain) _delegate;
				CDORunCheck check = app._runCheck;
				// サイクロンボタンチェック　OFF
				check.setCyclone(false);

				// dポイント要求を設定
				check.setRequestDPoint();
				// dポイント画面を開く
				TopViewRelation.openDPointView(app._activity);
			}
		}
	}

	/**
	 * Detail	: 更新
	 * @param	gl	GL10
	 */
	@Override
	public void refresh(GL10 gl) {
		// Each sub-drawable advances its vertices before the base button refreshes its own.
		_pSprite.setNextVertex();
		_pSprite2.setNextVertex();
		_string.setNextVertex();
		_string2.setNextVertex();

		super.refresh(gl);
	}

	/**
	 * Detail	: x座標をセット
	 * @param	x	x座標
	 */
	@Override
	public void setX(float x) {
		CDVAppMain app = (CDVAppMain) _delegate;
		CDOLayoutHelper layout = app._layoutHelper;
		float scaleRate = layout.getHeaderScale();

		super.setX(x);

		// 文字センタリング
		if (_drawType == HED_DPOINT_DRAW_WORDING) {
			float stringWidth = _string.getWidth();

			_string.setX(0, (float) Math.floor(x
					+ ((123 * scaleRate) - stringWidth) * 0.5f));
			return;
		}

		float ptWidth = _pSprite._w;

		// The "P" is right-aligned to x + 121 × scale, and the second "P" reuses the same x.
		float ptX = (float) Math.floor(x + 121 * scaleRate - ptWidth);

		_pSprite.setX(ptX);
		setDPointX(_string, (int) x, _mode1);
		if (_drawType == HED_DPOINT_DRAW_2) {
			setDPointX(_string2, (int) x, _mode2);
			_pSprite2.setX(_pSprite._x);
		}
	}

	/**
	 * Detail	: y座標を設定
	 * @param	y	y座標
	 */
	@Override
	public void setY(float y) {
		CDOLayoutHelper layout = ((CDVAppMain) _delegate)._layoutHelper;
		float scaleRate = layout.getHeaderScale();

		super.setY(y);

		float pointY;
		// Two lines centre at 9.25 × scale and 27.75 × scale; a single line centres at 18.5 ×
		// scale, half of the 37 × scale height.
		if (_drawType == HED_DPOINT_DRAW_2) {
			pointY = y + 9.25f * scaleRate;
			float ptY = y + 27.75f * scaleRate;
			float ptFixY = (float) Math.ceil(ptY - _strYFix);
			// Modes 1 and 2 centre digits with _strYFix (rounded up), while mode 0 hyphens use
			// _hyphenFix (rounded down); either way the "P" follows the digit-centred position.
			if (_mode2 > HED_DPOINT_DRAW_2) {
				_string2.setY(ptFixY);
			} else {
				_string2.setY((float) Math.floor(ptY + _hyphenFix));
			}

			_pSprite2.setY(ptFixY + _pStringYPos);
		} else {
			pointY = y + 18.50f * scaleRate;
		}
		float fixY = (float) Math.ceil(pointY - _strYFix);

		if (_mode1 > HED_DPOINT_DRAW_2) {
			_string.setY(fixY);
		} else {
			_string.setY((float) Math.floor(pointY + _hyphenFix));
		}

		_pSprite.setY(fixY + _pStringYPos);
	}

	/**
	 * Detail	: アルファをセット
	 * @param	alpha	アルファ値
	 */
	public void setAlpha(byte alpha) {
		_sprite.setAlpha(alpha);

		// The first line uses blend-one alpha in mode 2 to match the premultiplied blending in
		// draw.
		if (_mode1 == 2) {
			_string.setAlphaBlendOne(alpha);
		} else {
			_string.setAlpha(alpha);
		}

		if (_drawType != HED_DPOINT_DRAW_WORDING) {
			_pSprite.setAlpha(alpha);
			setPColor(_pSprite, _mode1);

			if (_drawType == HED_DPOINT_DRAW_2) {
				_string2.setAlpha(alpha);
				_pSprite2.setAlpha(alpha);
				setPColor(_pSprite2, _mode2);
			}
		}
	}

	/**
	 * Detail	: 「P」の色をセット
	 * @param	sprite	スプライト
	 * @param	mode	モード
	 */
	private void setPColor(CDSSprite sprite, byte mode) {
		// Only mode 2 re-applies the sprite's current alpha through blend-one; the other modes
		// keep plain alpha.
		if (mode == 2) {
			sprite.setAlphaBlendOne(sprite._color[3]);
		}
	}

	/**
	 * Detail	: ポイント情報をセット
	 * @param	gl	GL10
	 * @param	hashMap	ハッシュマップ
	 * @param	alphaChangeFlag	表示を再生成するか
	 */
	public void setInfo(GL10 gl, Map<String, String> hashMap,
			boolean alphaChangeFlag) {

		// Defaults: the first number is the hyphen marker, the second is 0 and the label is shown,
		// which are the values a null map leaves.
		boolean checkString = false;
		_dPointNum = DPOINT_HYPHONE_NUM;
		_pointNum = 0;
		_drawPoint = false;

		if (hashMap != null) {
			_drawPoint = true;
			checkString = true;

			String value = (String) hashMap.get("result");
			if (value != null) {
				// For result "00000", the label is shown unless the detail fields say otherwise,
				// and those fields are read. Any other result skips the details and shows hyphens,
				// except "51000", which shows the label.
				if (value.equals("00000")) {
					_drawPoint = false;
				} else {
					if (value.equals("51000")) {
						_drawPoint = false;
					}
					checkString = false;
				}
			} else {
				// 結果がない場合は詳細を読まない
				checkString = false;
			}
		}

		if (checkString) {
			String param = (String) hashMap.get("dpoint_disp_flg");
			if (param != null) {
				// A missing display flag leaves _drawPoint false, which shows the label.
				_drawPoint = param.equals("1") ? true
						: false;
			}

			boolean enablePoint = false;
			param = (String) hashMap.get("point_member_div");
			if (param != null) {
				enablePoint = param.equals("1") ? true
						: false;
			}

			// Without member flag "1", both numbers keep their defaults (hyphen marker and 0),
			// which gives a single line of hyphens when points are drawn.
			if (enablePoint) {
				String availableDpoint = (String) hashMap
						.get("available_dpoint");
				String totalLimitDpoint = (String) hashMap
						.get("total_limit_dpoint");
				if ((availableDpoint != null) && (totalLimitDpoint != null)) {
					// Integer.parseInt throws NumberFormatException for non-numeric values.
					int availablePoint = Integer.parseInt(availableDpoint);
					int limitPoint = Integer.parseInt(totalLimitDpoint);

					// どちらも+の場合
					if ((availablePoint > 0) && (limitPoint > 0)) {
						// 上限を設ける
						if (availablePoint > 999999) {
							availablePoint = 999999;
						}
						if (limitPoint > 999999) {
							limitPoint = 999999;
						}
					} else if ((availablePoint < 0) && (limitPoint < 0)) {
						// どちらも-の時は下限を設ける
						if (availablePoint < (-999999)) {
							availablePoint = -999999;
						}
						if (limitPoint < (-999999)) {
							limitPoint = -999999;
						}
					}
					// The sum is clamped to ±999999; for example 800000 + 300000 = 1100000 is
					// shown as 999999.
					_dPointNum = availablePoint + limitPoint;
					// 加算限度点
					if (_dPointNum > 999999) {
						// 6桁より大きい時
						_dPointNum = 999999;
					} else if (_dPointNum < -999999) {
						// -6桁より小さい時
						_dPointNum = -999999;
					}
				}

				_pointNum = DPOINT_HYPHONE_NUM;
				String availablePoint = (String) hashMap
						.get("available_point");
				if (availablePoint != null) {
					// Negative values in the second field fall back to the hyphen marker, and
					// values over 999999 are capped.
					_pointNum = Integer.parseInt(availablePoint);

					// 加算限度点
					if (_pointNum > 999999) {
						// 6桁より大きい時
						_pointNum = 999999;
					} else if (_pointNum < 0) {
						// 初期化
						_pointNum = DPOINT_HYPHONE_NUM;
					}
				}
			}
		}

		// With the flag false only the fields change; create(gl) can build the display from them
		// later.
		if (alphaChangeFlag) {
			create(gl, _drawPoint, _dPointNum, _pointNum);
		}

	}

	private void resetTexture(GL10 gl, int type) {
		// The previous frame textures are released only when one exists, so the first call from
		// the constructor skips this.
		if (_texture1 != null) {
			releaseTexture(gl);
		}

		CDVAppMain app = (CDVAppMain)_delegate;
		CDOLayoutHelper layout = app._layoutHelper;
		CDOTextureManager texMgr = app._textureManager;

		String texName;
		// The frame image is chosen by display state, with the "_r" images used at header scale
		// 2.5 and above.
		if (type == HED_DPOINT_DRAW_WORDING) {
			if (layout.getHeaderScale() >= 2.5f) {
				texName = "dpoint_frame_1_r";
			} else {
				texName = "dpoint_frame_1";
			}
		} else if (type == HED_DPOINT_DRAW_1) {
			if (layout.getHeaderScale() >= 2.5f) {
				texName = "dpoint_frame_2_r";
			} else {
				texName = "dpoint_frame_2";
			}
		} else {
			if (layout.getHeaderScale() >= 2.5f) {
				texName = "dpoint_frame_3_r";
			} else {
				texName = "dpoint_frame_3";
			}
		}

		_texture1 = texMgr.createImage(gl, texName);
		_texture2 = texMgr.createImage(gl, texName);

		_sprite.resetTexture(_texture1);
	}

	/**
	 * Detail	: 生成
	 * @param	gl	GL10
	 */
	protected void create(GL10 gl) {
		// Rebuilds the display from the values stored by the last setInfo.
		create(gl, _drawPoint, _dPointNum, _pointNum);
	}

	/**
	 * Detail	: 生成
	 * @param	gl	GL10
	 * @param	drawPoint	ポイント
	 * @param	dpoint	dポイント
	 * @param	point	ポイント
	 */
	private void create(GL10 gl, boolean drawPoint, int dpoint, int point) {
		_mode1 = 1;
		_mode2 = 1;

		// The label state rebuilds _string with fixed text. Otherwise a second value of 0 gives a
		// single line, while the hyphen marker, being non-zero, gives two lines.
		if (!drawPoint) {
			_drawType = HED_DPOINT_DRAW_WORDING;

			CDOTextureManager texMgr = ((CDVAppMain)_delegate)._textureManager;

			_string.removeString(gl, texMgr);

			_string.set(gl, texMgr, "ご利用可能ポイント",
					CDOAppConfig.DPOINT_FONT_NAME,
					HED_DPOINT_STRINGSIZE * ((CDVAppMain)_delegate)._layoutHelper.getHeaderScale());
		} else {
			_mode1 = createString(gl, dpoint, _string, _pSprite);

			if (point == 0) {
				_drawType = HED_DPOINT_DRAW_1;
			} else {
				_drawType = HED_DPOINT_DRAW_2;
				_mode2 = createString(gl, point, _string2, _pSprite2);
			}
		}

		resetTexture(gl, _drawType);
	}

	/**
	 * Detail	: ポイント文字列生成
	 * @param	gl	GL10
	 * @param	number	数字
	 * @param	string	CDOConnectString
	 * @param	sprite	CDSSprite
	 * @return	byte	色モード
	 */
	private byte createString(GL10 gl, int number, CDOConnectString string, CDSSprite sprite) {
		// 変数の設定
		byte color = 1;
		CDOLayoutHelper layout = ((CDVAppMain)_delegate)._layoutHelper;
		CDOTextureManager texManager = ((CDVAppMain)_delegate)._textureManager;
		float stringFont = HED_DPOINT_STRINGSIZE * layout.getHeaderScale();

		string.removeString(gl, texManager);

		// Negative: the absolute value is drawn with a minus, whose element is placed last by
		// setDPointX. Index count - 2 is the leftmost digit's column, and the minus is placed 5 ×
		// scale left of it but no closer than _minMinusX. For "-123" at scale 1, the column is 91,
		// so _minusX = 86, which becomes 82 if the minimum is 9.
		if (number < 0) {
			// マイナス表示
			string.setMultipleMinusInt(gl, texManager, -number,
					CDOAppConfig.DPOINT_FONT_NAME, stringFont);

			// 補正
			int index = string.getStringCount() - 2;

			_minusX = (int)Math.floor(
					_numberPosX[index] - 5 * layout.getHeaderScale());

			if ((int)Math.floor(_numberPosX[index]) - _minusX < _minMinusX) {
				_minusX = (int)Math.floor(_numberPosX[index]) - _minMinusX;
			}

			sprite.resetTextureUV(_pTextureRed);

			color = 2;

		} else if (number == DPOINT_HYPHONE_NUM) {
			// ハイフンで表示
			string.set(gl, texManager, "-", CDOAppConfig.DPOINT_FONT_NAME, stringFont);
			string.set(gl, texManager, "-", CDOAppConfig.DPOINT_FONT_NAME, stringFont);
			string.set(gl, texManager, "-", CDOAppConfig.DPOINT_FONT_NAME, stringFont);

			sprite.resetTextureUV(_pTexture);

			color = 0;

		} else {
			// 通常色
			string.setMultipleInt(gl, texManager, number,
					CDOAppConfig.DPOINT_FONT_NAME, stringFont);

			sprite.resetTextureUV(_pTexture);
		}

		setPColor(sprite, color);

		return color;
	}

	/**
	 * Detail	: ポイントX座標をセット
	 * @param	string	CDOConnectString
	 * @param	x	X座標
	 * @param	mode	モード
	 */
	private void setDPointX(CDOConnectString string, int x, byte mode) {
		// Element i is placed at digit column i, so element 0 takes the rightmost column.
		int width = string.getStringCount();

		if (mode == 0) {
			// ハイフンは数字の幅の中央に寄せる
			float numSize = string.getWidth(0);

			// Hyphens are shifted right by half the difference between a "9" width and the hyphen
			// width, so they centre in the digit cells.
			x += (int) Math.ceil((_numWidth - numSize) * 0.5f);

		} else if (mode == 2) {
			width--;
		}

		for (int i = 0; i < width; ++i) {
			float positionX = x + (float)Math.floor(_numberPosX[i]);
			string.setX(i, positionX);
		}

		if (mode == 2) {
			// In mode 2 the last element (the minus) is placed at _minusX instead of a column.
			string.setX(width, x + _minusX);
		}
	}

	/**
	 * Detail	: 解放
	 * @param	gl	GL10
	 */
	@Override
	public void release(GL10 gl) {
		CDOTextureManager texManager = ((CDVAppMain)_delegate)._textureManager;
		// The "P" textures belong to this button and are released first; then the sprites and
		// strings are released and nulled before the base button releases the frame.
		texManager.releaseString(gl, _pTexture);
		texManager.releaseString(gl, _pTextureRed);

		if (_pSprite != null) {
			_pSprite.release();
			_pSprite = null;
		}
		if (_pSprite2 != null) {
			_pSprite2.release();
			_pSprite2 = null;
		}
		if (_string != null) {
			_string.release(gl, texManager);
			_string = null;
		}
		if (_string2 != null) {
			_string2.release(gl, texManager);
			_string2 = null;
		}

		_numberPosX = null;

		super.release(gl);
	}
}
