/*
 * Float width and height pair that rejects NaN and infinite values when built and compares by its
 * field values.
 */
package jp.welvimex.android.ramen;

public final class SizeF {
	public final float width;
	public final float height;

	/**
	 * @param width 幅
	 * @param height 高さ
	 * @throws IllegalArgumentException widthもしくはheightが無限大もしくはNaN
	 */
	public SizeF(float width, float height) throws IllegalArgumentException {
		// Both checks run before any field is set, so a rejected pair never produces an instance.
		throwIfNotFinite(width, "width");
		throwIfNotFinite(height, "height");
		this.width = width;
		this.height = height;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		if (this == obj) {
			return true;
		}

		if (obj instanceof SizeF) {
			SizeF other = (SizeF) obj;
			return width == other.width && height == other.height;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// XOR of the two bit patterns, so swapped pairs such as (1,2) and (2,1) hash to the same
		// value.
		return Float.floatToIntBits(width) ^ Float.floatToIntBits(height);
	}

	/**
	 * オブジェクトを文字列で返す.
	 * @return toString結果
	 */
	@Override
	public String toString() {
		return "width=" + width + ", height=" + height;
	}

	/**
	 * NaN is tested first so the message names the actual problem; any finite value, including
	 * zero or a negative, passes.
	 */
	private static void throwIfNotFinite(float value, String variableName) {
		if (Float.isNaN(value)) {
			throw new IllegalArgumentException(variableName + " must not be NaN.");
		}
		if (Float.isInfinite(value)) {
			throw new IllegalArgumentException(variableName + " must not be infinite.");
		}
	}
}
