/*
 * Breaks a string, with its newlines removed, into lines that fit a given width, using
 * CyTextStatus.getTextWidth to measure them. The text is cut one line at a time: a first guess at
 * the cut comes from a per-character width, and the guess is then grown or shrunk by measuring
 * prefixes. Each remaining piece recurses with one row fewer. Every call clears and refills one
 * shared list, and split returns that same list, so the next call overwrites what an earlier
 * caller got back.
 */
package com.ixvano.dmagazine.cyclone.Loader;

import com.ixvano.dmagazine.cyclone.common.util.CyString;

import java.util.ArrayList;

/**
 * 文字列を区切る
 *
 */
public class CyTextSplitObject {
	/*メンバ変数*/
	private ArrayList<String> mWrappingStringList;
	/**
	 * This is only an estimate used to guess the first cut. Values below 1 are treated as 1.
	 */
	private float mOneStrWidth;
	/**
	 * This suffix goes on the last allowed row when text has to be cut. While it is null, the last
	 * row takes all the remaining text without measuring it.
	 */
	private String mLastChangeString;

	/*コンストラクタ*/
	public CyTextSplitObject() {
		mWrappingStringList = new ArrayList<>();
		mOneStrWidth = 10.f;
		mLastChangeString = null;
	}

	/* セッター */
	public void setOneStrWidth(float oneStrWidth) {
		this.mOneStrWidth = oneStrWidth;
	}

	public void setLastChangeString(String lastChangeString) {
		this.mLastChangeString = lastChangeString;
	}

	/* メソッド */
	/**
	 * 文字列を一行分切る 改行コードは取り払う
	 *
	 * @param str
	 *            切る対象の文字列
	 * @param viewW
	 *            描画領域の幅
	 * @param text
	 *            文字の状態
	 * @return 切りとられた文字列
	 */
	public String splitOneLine(String str, float viewW, CyTextStatus text) {
		mWrappingStringList.clear();
		if (str == null) {
			return null;
		}
		str = CyString.removeNewLineCode(str);
		createWrappingStringInClass(str, viewW, 1, text, -1);
		if (0 < mWrappingStringList.size()) {
			return mWrappingStringList.get(0);
		}
		return null;
	}

	/**
	 * 文字列を指定の行数に収まるところまで切る 改行コードは文字列分割時に取り払う
	 *
	 * @param str
	 *            切る対象の文字列
	 * @param viewW
	 *            描画領域の幅
	 * @param rows
	 *            区切る行数
	 * @param text
	 *            文字の状態
	 * @return 切りとられた文字列のArrayList
	 */
	public ArrayList<String> split(String str, float viewW,
			int rows, CyTextStatus text) {
		mWrappingStringList.clear();
		if (str == null) {
			return mWrappingStringList;
		} else if (rows < 1) {
			return mWrappingStringList;
		}

		str = CyString.removeNewLineCode(str);
		createWrappingStringInClass(str, viewW, rows, text, -1);
		// This is the internal list itself, not a copy.
		return mWrappingStringList;
	}

	/**
	 * クラス内のAL(mWrappingStringList)に
	 * 計算結果(行ごとに区切った文字列)を追加するメソッド
	 *
	 * @param str
	 *            区切る文字列
	 * @param viewW
	 *            描画領域の幅
	 * @param rows
	 *            区切る行数
	 * @param text
	 *            文字の状態
	 * @param start
	 *            最初に試す文字数 負の場合は一文字の幅から算出する
	 */
	private void createWrappingStringInClass(String str, float viewW, int rows,
			CyTextStatus text, int start) {
		if (str == null) {
			return;
		} else if (rows < 1) {
			return;
		}
		// With no suffix, the final row takes whatever text is left, even if that text is wider
		// than viewW.
		if (rows == 1 && mLastChangeString == null) {
			mWrappingStringList.add(str);
			return;
		}

		// A single character, or text narrower than viewW, is added whole.
		if (str.length() > 1 && !(text.getTextWidth(str) < viewW)) {
			// 文字列にとって必要な幅とそれにより必要な文字数ｎを計算
			int n = 0;
			if (start < 0) {
				float oneStrWidth = mOneStrWidth;
				if (mOneStrWidth < 1.f) {
					oneStrWidth = 1.f;
				}
				// For example, viewW 200 with a width of 10 gives a first guess of 21 characters.
				n = ((int) (viewW / oneStrWidth)) + 1;
			} else {
				n = start;
			}
			// 必要な文字数がStringの長さ以上だった場合、設定
			if (n > str.length() - 1) {
				// The guess is kept between 1 and length - 1, because the whole string is already
				// known not to fit.
				n = str.length() - 1;
			} else if (n < 1) {
				n = 1;
			}

			// 必要な幅が描画領域を超えていなければ、重なるところまで、必要な幅をプラスする
			if (text.getTextWidth(str.substring(0, n)) < viewW) {
				do {
					// The prefix is grown until it no longer fits or reaches the end, then the
					// loop steps back one. If 22 characters do not fit, n ends at 21.
					n++;
				} while (n < str.length()
						&& text.getTextWidth(str.substring(0, n)) < viewW);
				// 最後に収まった文字数に戻す
				n--;
			} else {// 必要な幅が描画領域を超えていた場合、描画領域内に収まるように、削っていく
				// This defaults to 1, so each line gets at least one character even when that
				// character alone is too wide. That keeps the recursion moving forward.
				int fitLength = 1;
				for (int j = n - 1; j > 1; j--) {
					if (text.getTextWidth(str.substring(0, j)) <= viewW) {
						fitLength = j;
						break;
					}
				}
				n = fitLength;
			}
			String add = null;
			// On the last row, the longest prefix that still fits with the suffix appended is
			// used. If none fits, the suffix alone is added.
			if (rows == 1 && mLastChangeString != null) {// 最後の行の場合
				if (n > 0) {
					for (int i = n; i > 0; i--) {
						add = str.substring(0, i) + mLastChangeString;
						if (text.getTextWidth(add) <= viewW) {
							mWrappingStringList.add(add);
							return;
						}
					}
					mWrappingStringList.add(mLastChangeString);
					return;
				}
				mWrappingStringList.add(mLastChangeString);
				return;
			} else {
				add = str.substring(0, n);
				mWrappingStringList.add(add);
				if (n < str.length()) {
					// The length of this line is passed as the next line's first guess, and the
					// row count drops by one.
					createWrappingStringInClass(str.substring(n), viewW,
							rows - 1,
							text, n);
				}
			}
		} else {// 必要な幅が描画領域を超えていない場合、そのまま追加
			mWrappingStringList.add(str);
		}
	}

}
