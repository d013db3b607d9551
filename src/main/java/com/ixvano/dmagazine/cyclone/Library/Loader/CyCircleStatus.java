/*
 * Describes a circle's size and color so two requests can be compared with equalStatus and drawn
 * with the packed ARGB value from getDrawColor.
 */
package com.ixvano.dmagazine.cyclone.Library.Loader;

public class CyCircleStatus {

	// <summary>
	// 横幅
	// </summary>
	public float _w;
	// <summary>
	// 高さ
	// </summary>
	public float _h;
	// <summary>
	// 色
	// </summary>
	byte _r;
	byte _g;
	byte _b;
	byte _a;

	// <summary>
	// ctor
	// </summary>
	public CyCircleStatus(float width, float height) {
		// Rounding up means widths 10.2 and 10.9 both become 11, so they compare equal.
		_w = (float) Math.ceil(width);
		_h = (float) Math.ceil(height);
		_r = (byte) 255;
		_g = (byte) 255;
		_b = (byte) 255;
		_a = (byte) 255;
	}

	// <summary>
	// ctor
	// </summary>
	public CyCircleStatus(float width, float height, byte r, byte g, byte b, byte a) {
		_w = (float) Math.ceil(width);
		_h = (float) Math.ceil(height);
		_r = r;
		_g = g;
		_b = b;
		_a = a;
	}


	// <summary>
	// 状態の比較
	// </summary>
	public boolean equalStatus(CyCircleStatus value) {
		// The same instance returns at once; a null argument throws here.
		if (value.equals(this)) {
			return true;
		}
		if (_w != value._w) return false;
		if (_h != value._h) return false;

		if (_r != value._r ||
				_g != value._g ||
				_b != value._b ||
				_a != value._a) {
			return false;
		}
		return true;
	}

	// <summary>
	// 色取得
	// </summary>
	public int getDrawColor() {
		// Masking undoes sign extension, since (byte)255 reads as -1. Example: a 255, r 16, g 32,
		// b 48 gives 0xFF102030.
		int a = _a & 0xFF;
		int r = _r & 0xFF;
		int g = _g & 0xFF;
		int b = _b & 0xFF;
		return a << 24 | r << 16 | g << 8 | b;
	}
}
