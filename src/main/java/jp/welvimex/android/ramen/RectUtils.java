package jp.welvimex.android.ramen;

public class RectUtils {
	/**
	 * 指定した表示領域に指定した矩形を含むか.
	 * @param size 表示領域
	 * @param left 判定したい矩形領域の開始x点
	 * @param top 判定したい矩形領域の開始y点
	 * @param right 判定したい矩形領域の終了x点
	 * @param bottom 判定したい矩形領域の終了y点
	 * @return trueは含む場合
	 */
	public static boolean contains(Size size, int left, int top, int right, int bottom) {
		// Edges may touch the area, for example right == width. The check assumes left <= right
		// and top <= bottom.
		return left >= 0
				&& top >= 0
				&& size.width >= right
				&& size.height >= bottom;
	}

	/**
	 * 指定した表示領域に指定した矩形が交差しているか.
	 * @param size 表示領域
	 * @param x 判定したい矩形領域の開始x点
	 * @param y 判定したい矩形領域の開始y点
	 * @param width 判定したい矩形領域の幅
	 * @param height 判定したい矩形領域の高さ
	 * @return trueは交差する場合
	 */
	public static boolean intersects(Size size, float x, float y, float width, float height) {
		// A zero or negative width or height never counts as intersecting.
		return 0 < width
				&& x < size.width
				&& 0 < height
				&& y < size.height;
	}

	/**
	 * 指定した境界領域に指定した点を含むか.
	 * @param left 表示境界領域の開始x点
	 * @param top 表示境界領域の開始y点
	 * @param right 表示境界領域の終了x点
	 * @param bottom 表示境界領域の終了y点
	 * @param x 判定したい値のx点
	 * @param y 判定したい値のy点
	 * @return trueは含む場合
	 */
	public static boolean contains(int left, int top, int right, int bottom, int x, int y) {
		// Right and bottom are exclusive. Empty or inverted bounds contain no point.
		return left < right
				&& top < bottom
				&& x >= left
				&& x < right
				&& y >= top
				&& y < bottom;
	}
}
