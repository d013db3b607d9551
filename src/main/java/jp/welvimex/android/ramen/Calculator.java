package jp.welvimex.android.ramen;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class Calculator {
	/**
	 * {@link android.graphics.BitmapFactory.Options#inBitmap} が使用可能かを計算.
	 * @param fullRect タイル分割される前の全体サイズ
	 * @param baseTileRect 各タイルのベースサイズ
	 * @param sampleImageBitmap サンプルのBitmap
	 * @return trueを返す場合使用可能
	 */
	public static boolean canUseForInBitmap(Rect fullRect, Rect baseTileRect, Bitmap sampleImageBitmap) {
		// The base tile must start at the origin, or the grid-size checks below do not describe a
		// real tiling.
		if (baseTileRect.left != 0 || baseTileRect.top != 0) {
			return false;
		}

		// The full size must split into a whole, square grid of tiles. For example, 1024x1024 with
		// 256x256 tiles gives a 4x4 grid with no remainder.
		int modulusWidth = fullRect.width() % baseTileRect.width();
		int modulusHeight = fullRect.height() % baseTileRect.height();
		int respectivelyWidth = fullRect.width() / baseTileRect.width();
		int respectivelyHeight = fullRect.height() / baseTileRect.height();
		if (modulusWidth != 0 || modulusHeight != 0 || respectivelyWidth != respectivelyHeight) {
			return false;
		}

		// The grid count per side must be a power of two: 4 passes, 3 fails.
		if (isPower2(respectivelyWidth) == false) {
			return false;
		}

		return true;
	}

	/**
	 * 2の累乗値であるか判定.
	 * @param value 判定する値
	 * @return trueを返す場合は2の累乗値を満たしている
	 */
	public static boolean isPower2(int value) {
		// value & (value - 1) clears the lowest set bit, so the result is 0 only when a single bit
		// is set. The value >= 1 test rejects 0 and all negatives.
		return (value >= 1) && ((value & (value - 1)) == 0);
	}

	/**
	 * Bitmapを読み込む際の{@link android.graphics.BitmapFactory.Options#inSampleSize}を算出.<br>
	 * 戻り値は必ず2のべき乗値でかつ1を最小値とする.
	 * @param fullRect タイル分割される前の全体サイズ
	 * @param dstRect 描画先のサイズ
	 * @return inSampleSize値
	 */
	public static int findBestSampleSize(Rect fullRect, Rect dstRect) {
		return findBestSampleSize(
				fullRect.width(), fullRect.height(),
				dstRect.width(), dstRect.height());
	}

	/**
	 * Bitmapを読み込む際の{@link android.graphics.BitmapFactory.Options#inSampleSize}を算出.<br>
	 * 戻り値は必ず2のべき乗値でかつ1を最小値とする.
	 * @param fromWidth コンテンツの幅
	 * @param fromHeight コンテンツの高さ
	 * @param destWidth 描画先の幅
	 * @param destHeight 描画先の高さ
	 * @return inSampleSize値
	 */
	public static int findBestSampleSize(int fromWidth, int fromHeight, int destWidth, int destHeight) {
		// The smaller ratio is used so that neither side ends up below the destination. For
		// 1000x600 into 200x200: wr=5, hr=3, ratio=3, and n stops at 2 because 4 > 3. Any ratio
		// below 2 returns 1.
		float wr = (float) fromWidth / destWidth;
		float hr = (float) fromHeight / destHeight;
		float ratio = Math.min(wr, hr);
		float n = 1.0f;
		while ((n * 2) <= ratio) {
			n *= 2;
		}
		return (int) n;
	}

	/**
	 * タイル領域を作成して返します.<br>
	 * サイズ超過検出の為にmax～の指定方式になってます.<br>
	 * <br>
	 * <ul><li>width, height変数について
	 * <ul><li>マスターイメージの幅を指定して下さい</li>
	 * </ul></li></ul>
	 * <ul><li>maxWidth, maxHeight変数について
	 * <ul><li>widthを超えている場合に、maxWidth値を採用します</li>
	 * <li>heightを超えている場合に、maxHeight値を採用します</li>
	 * <li>maxWidth、maxHeightがアスペクト比保持した値にします</li></ul>
	 * </li>
	 * </ul>
	 * 上記アスペクト比は切り捨て処理した値になります.<br>
	 * @param width コンテンツの幅
	 * @param height コンテンツの高さ
	 * @param maxWidth タイルの最大幅
	 * @param maxHeight タイルの最大高さ
	 * @return ベースタイルのサイズ
	 */
	public static Rect createCappedRect(int width, int height, int maxWidth, int maxHeight) {
		// The result is scaled only if either side exceeds its maximum. Equal sizes are copied
		// unchanged.
		if (width > maxWidth || height > maxHeight) {
			// アスペクト比保持の為、縮小が必要
			return createScaledRect(width, height, maxWidth, maxHeight);
		} else {
			// 最大値より小さい為数値コピー
			return new Rect(0, 0, width, height);
		}
	}

	/**
	 * 指定した枠に収まる様にリサイズされたRectを生成.<br>
	 * 例) 91, 180, 50, 50を指定した場合 <br>
	 * 戻値の値は 0, 0, 25, 50 <br>
	 * @param cx 元の幅
	 * @param cy 元の高さ
	 * @param max_x 枠の幅
	 * @param max_y 枠の高さ
	 * @return リサイズされたRect
	 */
	public static Rect createScaledRect(int cx, int cy, int max_x, int max_y) {
		// The larger ratio bounds both sides, and the results are truncated. For 91,180,50,50: the
		// rate is 3.6, so 91/3.6=25.27 becomes 25 and 180/3.6 becomes 50.
		final double hrate = (double) cx / max_x;
		final double vrate = (double) cy / max_y;
		final double rate = Math.max(hrate, vrate);
		cx = (int) (cx / rate);
		cy = (int) (cy / rate);
		// 最低でも1は保障しておく
		if (cx == 0) {
			cx++;
		}
		if (cy == 0) {
			cy++;
		}
		return new Rect(0, 0, cx, cy);
	}
}
