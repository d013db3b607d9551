/*
 * Immutable width and height pair compared by value, with the same fields, hash and text as the
 * mars util Size. It is a separate type, though, and since each equals checks its own class,
 * instances of the two never compare equal.
 */
package jp.welvimex.android.ramen;

public final class Size {
	public final int width;
	public final int height;

	/**
	 * @param width 幅
	 * @param height 高さ
	 */
	public Size(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public boolean equals(Object obj) {
		// A null argument returns false before the identity check.
		if (obj == null) {
			return false;
		}

		if (this == obj) {
			return true;
		}

		if (obj instanceof Size) {
			Size other = (Size) obj;
			return width == other.width && height == other.height;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return 31 * width + height;
	}

	/**
	 * オブジェクトを文字列で返す.
	 * @return toString結果
	 */
	@Override
	public String toString() {
		return "width=" + width + ", height=" + height;
	}
}
