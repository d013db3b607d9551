/*
 * Holds one text style: font size, typeface, bold flag, and text and background ARGB colours. With
 * that style it measures strings and renders them into bitmaps. All instances share one static
 * Paint, and every method sets the Paint's size, typeface and bold flag before using it, so
 * nothing carries over between calls. Static factories shrink a font size until a string fits a
 * box. setCalcData renders a sample string and scans its pixel alpha to fill ascender, capHeight
 * and descender.
 */
package com.ixvano.dmagazine.cyclone.Loader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.ixvano.dmagazine.cyclone.Library.Loader.CyTextStatusProtocol;

public class CyTextStatus implements CyTextStatusProtocol {
	/*定数*/
    private static Paint sPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/*メンバ変数*/
	private final float mFontSize;
	private final Typeface mFontName;
	private final int mTextColor;
	private final int mBackgroundColor;
	private final boolean mIsBold;

	/**上端からピクセルが存在する最下行までの行数*/
	public float ascender = 0.0f;

	/**ピクセルが存在する最上行から最下行までの高さ*/
    public float capHeight = 0.0f;

	/**ピクセルが存在する最下行と画像の高さとの差*/
    public float descender = 0.0f;
    
	/*コンストラクタ*/
	public CyTextStatus(float _fontSize) {
		this.mFontSize = _fontSize;
		this.mFontName = CyTextStatusParameter.CY_FONTNAME_DEFAULT;
		this.mIsBold = false;
		// デフォルト値は白文字 背景は透明
		this.mTextColor = 0xFFFFFFFF;
		this.mBackgroundColor = 0x00000000;
	}

	public CyTextStatus(float _fontSize, byte textRed, byte textGreen,
			byte textBlue, byte textAlpha, byte backgroundRed,
			byte backgroundGreen, byte backgroundBlue, byte backgroundAlpha) {
		this.mFontSize = _fontSize;
		this.mFontName = CyTextStatusParameter.CY_FONTNAME_DEFAULT;
		this.mIsBold = false;
		// The & 0xff turns signed bytes into 0..255 before packing. For example, alpha -1, red 16,
		// green 32 and blue 48 pack to 0xFF102030.
		this.mTextColor = ((textAlpha & 0xff) << 24) | ((textRed & 0xff) << 16)
				| ((textGreen & 0xff) << 8) | (textBlue & 0xff);
		this.mBackgroundColor = ((backgroundAlpha & 0xff) << 24)
				| ((backgroundRed & 0xff) << 16)
				| ((backgroundGreen & 0xff) << 8)
				| (backgroundBlue & 0xff);
	}
	/**
	 * The typeface and bold flag come from the parameter, while the colours default to white text
	 * on a transparent background.
	 */
	public CyTextStatus(float _fontSize, CyTextStatusParameter parameter) {
		this.mFontSize = _fontSize;
		this.mFontName = parameter.getFontName();
		this.mIsBold = parameter.isBold();
		this.mTextColor = 0xFFFFFFFF;
		this.mBackgroundColor = 0x00000000;
	}
	public CyTextStatus(float _fontSize, CyTextStatusParameter parameter,
			byte textRed,	byte textGreen, byte textBlue, byte textAlpha,
			byte backgroundRed, byte backgroundGreen,
			byte backgroundBlue, byte backgroundAlpha) {
		this.mFontSize = _fontSize;
		this.mFontName = parameter.getFontName();
		this.mIsBold = parameter.isBold();
		this.mTextColor = ((textAlpha & 0xff) << 24) | ((textRed & 0xff) << 16)
				| ((textGreen & 0xff) << 8) | (textBlue & 0xff);
		this.mBackgroundColor = ((backgroundAlpha & 0xff) << 24)
				| ((backgroundRed & 0xff) << 16)
				| ((backgroundGreen & 0xff) << 8)
				| (backgroundBlue & 0xff);
	}
    /*メソッド*/
    public static void refresh() {
        // This replaces the shared Paint, discarding any state left on it.
        sPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

	/**
	 * 文字色 背景色を指定し、最小の幅に収まるフォントサイズのCyTextStatusを返す
	 *
	 * @param str 描画する文字列
	 * @param fontSize 最初のフォントサイズ
	 * @param boxW 文字が描画される四角形の幅
	 * @param textRed
	 * @param textGreen
	 * @param textBlue
	 * @param textAlpha
	 * @param backgroundRed
	 * @param backgroundGreen
	 * @param backgroundBlue
	 * @param backgroundAlpha
	 * @return boxWに合うフォントサイズのCyTextStatus
	 */
	public static CyTextStatus createFitFontSizeTextStatus(String str, float fontSize, float boxW,
			byte textRed, byte textGreen, byte textBlue,
	        byte textAlpha, byte backgroundRed, byte backgroundGreen,
			byte backgroundBlue, byte backgroundAlpha) {
		// The fit is measured with the default typeface and without bold, the same as the style
		// that is created.
		fontSize = CyTextStatus.calculateFitFontSize(CyTextStatus.sPaint, str, fontSize, boxW);
		return new CyTextStatus(fontSize, textRed, textGreen, textBlue,
				textAlpha,
				backgroundRed, backgroundGreen, backgroundBlue,
				backgroundAlpha);
	}

	/**
	 * 最小の幅に収まるフォントサイズのCyTextStatusを返す
	 *
	 * @param str 描画する文字列
	 * @param fontSize 最初のフォントサイズ
	 * @param boxW 文字が描画される四角形の幅
	 * @return boxWに合うフォントサイズのCyTextStatus
	 */
	public static CyTextStatus createFitFontSizeTextStatus(String str, float fontSize, float boxW) {
		fontSize = CyTextStatus.calculateFitFontSize(CyTextStatus.sPaint, str, fontSize, boxW);

		return new CyTextStatus(fontSize);
	}
	/**
	 * 最小の幅に収まるようにするフォントのサイズを返す
	 *
	 * @param paint 計測に使うPaint
	 * @param str 描画する文字列
	 * @param fontSize 最初のフォントサイズ
	 * @param boxW 文字が描画される四角形の幅
	 * @return boxWに合うフォントサイズ
	 */
	private static float calculateFitFontSize(Paint paint, String str, float fontSize, float boxW) {
		if (str == null) {
            return fontSize;
        }
        // 文字の横幅を計測してみて、boxW以上であれば、boxWの横幅に収まるまでフォントサイズを小さくする。
        paint.setTypeface(CyTextStatusParameter.CY_FONTNAME_DEFAULT);
        paint.setFakeBoldText(false);
		// A size below 1 returns 1 without measuring. Each step floors size - 1, so 12.5 goes to
		// 11 and then 10. If no size of 1 or more is narrower than boxW, the result is 1.
		while (!(fontSize < 1.f)) {
			paint.setTextSize(fontSize);
			
			// The text must be strictly narrower than boxW; an exact match keeps shrinking.
			if (paint.measureText(str) < boxW) {
	            return fontSize;
	        }
			fontSize = (float)Math.floor(fontSize - 1.f); //1ずつ小さくする
		}
		return 1.f;
	}

	/* ゲッター */
	@Override
	public float getFontSize() {
		return mFontSize;
	}

	@Override
	public Typeface getFontName() {
		return mFontName;
	}

	@Override
	public boolean isBold() {
		return mIsBold;
	}

	@Override
	public int getTextColor() {
		return mTextColor;
	}

	@Override
	public int getBackgroundColor() {
		return mBackgroundColor;
	}

	@Override
	public boolean equalsStatus(CyTextStatusProtocol status) {
		// status must be a CyTextStatus, because the cast throws ClassCastException for any other
		// implementation.
		return ((CyTextStatus)status).equalsStatus(mFontSize, mFontName,mIsBold, mTextColor, mBackgroundColor);
	}

	private boolean equalsStatus(float fontSize, Typeface fontName, boolean isBold, int textColor,
			int backgroundColor) {
		// Font sizes must match exactly as floats, and typefaces are compared with equals.
		if (this.mFontSize == fontSize
				&& this.mFontName.equals(fontName)
				&& this.mIsBold == isBold
				&& this.mTextColor == textColor
				&& this.mBackgroundColor == backgroundColor) {
			return true;
		}
		return false;
	}

	/**
	 * 文字の高さを返す
	 *
	 * @return 文字の高さ
	 */
	public float getTextHeight() {
		float textSize = this.mFontSize;
		// Sizes below 1 are measured as 1, just as getTextWidth and createBitmap do.
		if (this.mFontSize < 1) {
			textSize = 1;
		}
		final Paint paint = CyTextStatus.sPaint;

		paint.setTextSize(textSize);
		paint.setColor(this.mTextColor);
		paint.setTypeface(this.mFontName);
		if (this.mIsBold) {
			paint.setFakeBoldText(true);
		} else {
			paint.setFakeBoldText(false);
		}
		final Paint.FontMetrics fm = paint.getFontMetrics();
		// bottom minus top is the full line height, the same height createBitmap truncates to
		// whole pixels.
		return fm.bottom - fm.top;
	}

	/**
	 * 指定した文字列の幅をcreateBitmapを作成せずに算出する
	 *
	 * @param str 文字列
	 * @return 指定された文字列の幅; 文字列がnullの場合は値が0
	 */
	public float getTextWidth(String str) {
		float textWidth = 0;
		if (str == null) {
            return textWidth;
        }
		final Paint paint = CyTextStatus.sPaint;
		paint.setTextSize(this.mFontSize < 1.f ? 1.f : this.mFontSize);
		paint.setColor(this.mTextColor);
		paint.setTypeface(this.mFontName);
		if (this.mIsBold) {
			paint.setFakeBoldText(true);
		} else {
			paint.setFakeBoldText(false);
		}
		// The width is cut to whole pixels, so 37.8 becomes 37. CyTextSplitObject compares against
		// this truncated value.
		textWidth = (int)paint.measureText(str);
		return textWidth;
	}

	/**
	 * 指定された文字列のBitmap画像を作成
	 *
	 * @param str 文字列
	 */
	public Bitmap createBitmap(String str) {

		final Paint paint = CyTextStatus.sPaint;

		float textSize = this.mFontSize;
		if (this.mFontSize < 1) {
			textSize = 1;
		}
		
		paint.setTypeface(this.mFontName);
		paint.setColor(this.mTextColor);
		paint.setTextSize(textSize);
		if (this.mIsBold) {
			paint.setFakeBoldText(true);
		} else {
			paint.setFakeBoldText(false);
		}
		// 幅、高さ、top、bottomの設定
		final Paint.FontMetrics fm = paint.getFontMetrics();
		int width = (int) paint.measureText(str);
		int height = (int) (fm.bottom - fm.top);
		// Both sizes are at least 1, because Bitmap.createBitmap rejects a zero width or height,
		// for example for an empty string.
		if (width < 1) {
            width = 1;
        }
		if (height < 1) {
            height = 1;
        }
		final Canvas canvas = new Canvas(); 
		final Bitmap bmp = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		
		canvas.setBitmap(bmp);
		// The background is filled before the text is drawn so that the text sits on top of it.
		canvas.drawColor(this.mBackgroundColor);
		// top is negative, so a baseline at -top puts the highest possible glyph extent at row 0.
		canvas.drawText(str, 0, -fm.top, paint);

		return bmp;
	}

	public void setCalcData() {
		// The no-argument form measures with the sample character "我".
		this.setCalcData("我");
	}
	
	/** 文字位置算出用 */
    public void setCalcData(String string) {
        //画像を取得
        Bitmap ret = this.createBitmap(string);
        //アルファチェック
        int w = ret.getWidth();
        int h = ret.getHeight();
        //全ピクセル取得
        int n = w * h;
        int[] pix = new int[n];
        ret.getPixels(pix, 0, w, 0, 0, w, h);
        //アルファが始まる行
        int j;
        int startAlpha = 0;
        // The pixels are in row-major order, so index j lies in row j/w. With w = 20, index 65 is
        // in row 3. If no pixel has alpha, the row stays 0.
        for(j=0; j<n; j++) {
            int a = pix[j] >>> 24;
            if(a > 0) {
                startAlpha = j/w;
                break;
            }
        }
        //アルファが終わる行
        int endAlpha = 0;
        // This scans up from the last pixel and stops before row 0, so row 0 is never checked
        // here.
        for(j=n-1; j>=w; j--) {
            int a = pix[j] >>> 24;
            if(a > 0) {
                endAlpha = j/w;
                break;
            }
        }
        // For example, h = 30 with alpha rows 5 to 24 gives descender -6, capHeight 19 and
        // ascender 24. In general capHeight is the last row minus the first row, and ascender is
        // the last row.
        this.descender = endAlpha - h;
        this.capHeight = h - startAlpha + descender;
        this.ascender = startAlpha + capHeight;
    }
}
