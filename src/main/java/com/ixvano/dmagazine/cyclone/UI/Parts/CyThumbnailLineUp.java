/*
 * Keeps the number of thumbnails per row as an internal count that already includes corrections
 * for article mode and tablet portrait. Callers give or read the real, visible count:
 * setRealWithFix adds the corrections and set applies a floor, while convertToRealNumber removes
 * them and clamps to the device's minimum and maximum. Device facts are read from the node context
 * at each call, so changeDirection after a rotation re-applies the corrections and clamps.
 */
package com.ixvano.dmagazine.cyclone.UI.Parts;

import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

public class CyThumbnailLineUp {

	private final CyNodeContext mContext;
	private boolean _isArticle;
	private int _calcNumber; //以下の計算をして実際の表示数を取得する

	public CyThumbnailLineUp(CyNodeContext node, boolean isArticle) {
		mContext = node;
		_isArticle = isArticle;
		_calcNumber = 0;
		// reset runs with _calcNumber still at 0, and set never stores less than 1, so this first
		// set always reports a change.
		reset();
	}

	public int getMax() {
		final CyDeviceInfo device = mContext.mDeviceInfo;
		if (_isArticle) {
			if (device._isPhone) {
				if (device._landscape) {
					return 4;
				} else {
					return 3;
				}
			} else {
				if (device._landscape) {
					return 5;
				} else {
					return 4;
				}
			}
		} else {
			if (device._isPhone) {
				if (device._landscape) {
					return 6;
				} else {
					return 4;
				}
			} else {
				if (device._landscape) {
					return 7;
				} else {
					return 5;
				}
			}
		}
	}

	public int getMinimum() {
		final CyDeviceInfo device = mContext.mDeviceInfo;
		if (device._landscape) {
			return 2;
		} else {
			return 1;
		}
	}

	public boolean add(int addValue) {
		// The step is added in internal units, then converted to a clamped real count and
		// corrected again, so steps past the limits are absorbed.
		return setRealWithFix(convertToRealNumber(_calcNumber + addValue));
	}

	/**
	 * This floor depends on phone or tablet, while getMinimum depends on orientation. The method
	 * returns true only when the stored count changes.
	 */
	public boolean set(int number) {
		//最低値
		if (mContext.mDeviceInfo._isPhone) {
			//スマホ
			if (number < 1) {
				number = 1;
			}
		} else {
			//タブレット
			if (number < 2) {
				number = 2;
			}
		}

		if (_calcNumber != number) {
			_calcNumber = number;
			return true;
		}
		return false;
	}

	public boolean setRealWithFix(int number) {
		// Tablet portrait in image mode stores a real 4 as 4 + 2 = 6; in article mode it adds 1
		// and 2, so a real 3 is also stored as 6.
		int val = number + getAddWhenLandscape();
		if (_isArticle) {
			val += getAddWhenIsArticle();
		}
		return set(val);
	}

	public int getAddWhenLandscape() {
		final CyDeviceInfo device = mContext.mDeviceInfo;
		if (device._landscape || device._isPhone) {
			//横持ち、またはスマホでは調整なし
			return 0;
		} else {
			//タブレット縦持ちでは補正値を加える
			if (_isArticle) {
				return 1;
			} else {
				return 2;
			}
		}
	}

	public boolean reset() {
		int normal;
		if (mContext.mDeviceInfo._isPhone) {
			//スマホ
			if (_isArticle) {
				normal = 2;
			} else {
				normal = 3;
			}
		} else {
			//タブレット
			if (_isArticle) {
				//長い記事
				if (mContext.mDeviceInfo._landscape) {
					normal = 4;
				} else {
					normal = 3;
				}
			} else {
				//画像タイプ
				if (mContext.mDeviceInfo._landscape) {
					normal = 6;
				} else {
					normal = 4;
				}
			}
		}

		return setRealWithFix(normal);
	}

	public void setIsArticle(boolean isArticle) {
		boolean isChanged = false;
		if (_isArticle != isArticle) {
			final CyDeviceInfo device = mContext.mDeviceInfo;
			isChanged = !device._landscape; //縦持ちの間だけ変更

			// This is read before _isArticle changes, so it uses the old mode's corrections.
			final int rnumber = convertToRealNumber(_calcNumber); //実際に表示されている数
			if (isChanged) {
				int fixnumber = rnumber;
				if (isArticle) {
					//画像タイプから長い記事になるので表示数を減らす
					fixnumber -= getAddWhenIsArticle();
				} else {
					//画像タイプになるので表示数を増やす
					fixnumber += getAddWhenIsArticle();
				}
				_isArticle = isArticle;
				// Tablet portrait, switching from image to article: a stored 6 reads as 4 visible;
				// 4 minus 2 is 2, which is stored back as 5 under the article corrections.
				setRealWithFix(convertRealWhenOver(fixnumber));
			} else {
				_isArticle = isArticle;
			}
		}

		if (!isChanged) {
			changeDirection(); // 縦持ちで変更した場合以外は現在の向きに合わせて再設定する
		}
	}

	public int getAddWhenIsArticle() {
		if (mContext.mDeviceInfo._isPhone) {
			return 1;
		} else {
			return 2;
		}
	}

	public void changeDirection() {
		setRealWithFix(convertToRealNumber(_calcNumber)); // 現在の表示数を向きに合わせて再設定する
	}

	public int getLineUp() {
		return convertToRealNumber(_calcNumber);
	}

	public int convertToRealNumber(int clcNum) {

		int number = clcNum;

		//長い記事の時は補正分を引いておく
		if (_isArticle) {
			number -= getAddWhenIsArticle();
		}

		//タブレット縦持ちの時は数を補正
		number -= getAddWhenLandscape();

		return convertRealWhenOver(number);
	}

 	public int convertRealWhenOver(int number) {

		//最小値
		int min = getMinimum();
		// Phone portrait in image mode allows 1 to 4, so 0 becomes 1 and 7 is capped at 4.
		if (number < min) {
			number = min;
		}

		return Math.min(number, getMax());
	}
}
