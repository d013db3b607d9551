/*
 * Immutable holder pairing a Bitmap with the width and height requested for it and a reduce
 * factor. getSize wraps the requested dimensions, not the bitmap's own, in a new Size2D.
 */
package com.talbeza.android.nfbookreader;

import android.graphics.Bitmap;

public final class PageBitmap {
	private final Bitmap mBitmap;
	private final int mWidth;
	private final int mHeight;
	private final float mReduce;
	
	public PageBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight, float reduce) {
		mBitmap = bitmap;
		mWidth = wantedWidth;
		mHeight = wantedHeight;
		mReduce = reduce;
	}
	
	public Bitmap getBitmap() {
		return mBitmap;
	}
	
	public int getWidth() {
		return mWidth;
	}
	
	public int getHeight() {
		return mHeight;
	}
	
	public Size2D getSize() {
		return new Size2D(getWidth(), getHeight());
	}
	
	public float getReduce() {
		return mReduce;
	}
}
