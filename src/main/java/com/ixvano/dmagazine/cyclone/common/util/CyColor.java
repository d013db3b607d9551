package com.ixvano.dmagazine.cyclone.common.util;

public class CyColor {

	//*************************************************************************
	// private メンバ変数
	//*************************************************************************

	private final byte mRed;

	private final byte mGreen;

	private final byte mBlue;

	private final byte mAlpha;

	//*************************************************************************
	// コンストラクタ
	//*************************************************************************

	public CyColor(int red, int green, int blue) {
		this(red, green, blue, 0xFF);
	}

	/**
	 * カラー (0 ～ 255の値)
	 * @param red Red
	 * @param green Green
	 * @param blue Blue
	 * @param alpha Alpha
	 */
	public CyColor(int red, int green, int blue, int alpha) {
		// Out-of-range inputs are clamped, not wrapped, so 300 is stored as 255 and -5 as 0.
		mRed = (byte)CyMath.clamp(red, 0, 255);
		mGreen = (byte)CyMath.clamp(green, 0, 255);
		mBlue = (byte)CyMath.clamp(blue, 0, 255);
		mAlpha = (byte)CyMath.clamp(alpha, 0, 255);
	}

	//*************************************************************************
	// 公開プロパティ
	//*************************************************************************

	/**
	 * Red 取得
	 * @return Red
	 */
	public byte getRed() {
		// The byte is signed, so channel values above 127 read back negative, e.g. 200 returns
		// -56.
		return mRed;
	}

	/**
	 * Green 取得
	 * @return Green
	 */
	public byte getGreen() {
		return mGreen;
	}

	/**
	 * Blue 取得
	 * @return Blue
	 */
	public byte getBlue() {
		return mBlue;
	}

	/**
	 * Alpha 取得
	 * @return Alpha
	 */
	public byte getAlpha() {
		return mAlpha;
	}

	//*************************************************************************
	// 公開関数
	//*************************************************************************

	/**
	 * 現在の色(Color)数値を取得
	 * @return 現在の色(int)
	 */
	public int getColorInt() {
		return convertToColorInt(mRed, mGreen, mBlue, mAlpha);
	}

	//*************************************************************************
	// 静的関数
	//*************************************************************************

	public static int convertToColorInt(int red, int green, int blue, int alpha) {
		// Each channel is masked to 8 bits, so the signed bytes from the getters come back as 0 to
		// 255. Layout is ARGB, e.g. red 255 and alpha 255 give 0xFFFF0000.
		return (
			((red & 0xFF) << 16)
			| ((alpha & 0xFF) << 24)
			| ((green & 0xFF) << 8)
			| (blue & 0xFF)
		);
	}
}
