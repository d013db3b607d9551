/*
 * Mutable rectangle stored as left, top, width and height, with right and bottom worked out on
 * each call; it implements the read-only CyImmutableRect, but any holder of the CyRect can still
 * change it through the setters.
 */
package com.ixvano.dmagazine.cyclone.common.util;

public class CyRect implements CyImmutableRect {

	//*************************************************************************
	// private メンバ変数
	//*************************************************************************
	
	private float mLeft;

	private float mTop;

	private float mWidth;

	private float mHeight;

	//*************************************************************************
	// コンストラクタ
	//*************************************************************************

	public CyRect() {
		this(0, 0, 0, 0);
	}

	public CyRect(float left, float top, float width, float height) {
		mLeft = left;
		mTop = top;
		mWidth = width;
		mHeight = height;
	}

	//*************************************************************************
	// 公開関数(その他)
	//*************************************************************************

	/**
	 * X座標を設定
	 * @param x X座標
	 */
	public void setX(float x) {
		// Moving the origin keeps width and height, so right and bottom shift with it.
		mLeft = x;
	}

	/**
	 * Y座標を設定
	 * @param y Y座標
	 */
	public void setY(float y) {
		mTop = y;
	}

	/**
	 * XとY座標を設定
	 * @param x X座標
	 * @param y Y座標
	 */
	public void setXY(float x, float y) {
		this.setX(x);
		this.setY(y);
	}

	/**
	 * Width を設定
	 * @param width Width
	 */
	public void setWidth(float width) {
		mWidth = width;
	}

	/**
	 * Height を設定
	 * @param height Height
	 */
	public void setHeight(float height) {
		mHeight = height;
	}

	/**
	 * サイズを設定
	 * @param width Width
	 * @param height Height
	 */
	public void setSize(float width, float height) {
		this.setWidth(width);
		this.setHeight(height);
	}

	/**
	 * XY座標とサイズ(Width, Height)を設定
	 * @param x X座標
	 * @param y Y座標
	 * @param width Width
	 * @param height Height
	 */
	public void setRect(float x, float y, float width, float height) {
		// Position and size go through the single-field setters in that order, so a subclass
		// overriding them sees each change.
		this.setXY(x, y);
		this.setSize(width, height);
	}

	//*************************************************************************
	// 公開関数
	//*************************************************************************

	@Override
	public float getLeft() {
		return mLeft;
	}	

	@Override
	public float getRight() {
		// Right is computed on each call, e.g. left 10 and width 5 give 15; a negative width puts
		// right to the left of left.
		return mLeft + mWidth;
	}	

	@Override
	public float getTop() {
		return mTop;
	}	

	@Override
	public float getBottom() {
		return mTop + mHeight;
	}	

	@Override
	public float getWidth() {
		return mWidth;
	}	

	@Override
	public float getHeight() {
		return mHeight;
	}	

	@Override
	public boolean contains(float x, float y) {
		// All four edges are inclusive, so with left 10 and width 5 both x = 10 and x = 15 match;
		// with a negative width or height no point matches.
		return (this.getLeft() <= x && x <= this.getRight()
			&& this.getTop() <= y && y <= this.getBottom());
	}	

	//*************************************************************************
	// その他関数
	//*************************************************************************

	@Override
	public int hashCode() {
		// Sums the fields and truncates, e.g. (1, 2, 3, 4.5) gives 10; rectangles that are equal
		// under equals have equal fields and so equal hashes.
		return (int)(mTop + mLeft + mWidth + mHeight);
	}

	@Override
	public boolean equals(Object object) {
		if (!(object instanceof CyRect)) {
			return false;
		}

		CyRect target = (CyRect)object;
		// Compares exact float values with no tolerance, so rectangles reached by different
		// arithmetic can compare unequal.
		return this.equals(target.mLeft, target.mTop, target.mWidth, target.mHeight);
	}

	public boolean equals(float left, float top, float width, float height) {
		return (left == mLeft && top == mTop && width == mWidth && height == mHeight);
	}

	@Override
	protected Object clone() {
		// Returns a new, separate CyRect with the same four fields.
		return new CyRect(mLeft, mTop, mWidth, mHeight);
	}

}
