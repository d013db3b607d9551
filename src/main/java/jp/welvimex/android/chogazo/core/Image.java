/*
 * Copies a Bitmap into the top-left of a square power-of-two texture bitmap of at least 64 pixels.
 * It draws all or part of that copy with OpenGL through Ramen. mRect and mSize keep the source
 * dimensions, so drawing uses the copied region rather than the padding.
 */
package jp.welvimex.android.chogazo.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import javax.microedition.khronos.opengles.GL10;

import jp.welvimex.android.ramen.Ramen;
import jp.welvimex.android.ramen.Size;

class Image extends BitmapTexture {
	
	private final Rect mRect;
	private final Size mSize;

	Image(Bitmap bitmap) {
		super(createTextureBitmap(bitmap));
		Canvas canvas = createCanvas();
		mRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		mSize = new Size(bitmap.getWidth(), bitmap.getHeight());
		canvas.drawBitmap(bitmap, mRect, mRect, new Paint());
		Ramen.bleedEdgeIfNeeded(getBitmap(), mRect);
	}

	boolean draw(GL10 gl, Size viewSize, float x, float y, float scale) {
		return draw(gl, viewSize, mRect, x, y, scale);
	}
	
	/**
	 * Returns false without drawing when viewSize is null. Otherwise it returns Ramen.draw's
	 * result.
	 */
	boolean draw(GL10 gl, Size viewSize, Rect rect, float x, float y, float scale) {
		int textureId = getTextureId();
		int textureSize = getTextureSize();
		return viewSize != null &&
				Ramen.draw(gl, textureId, textureSize, viewSize, rect, mRect, x, y, scale);
	}

	Size getSize() {
		return mSize;
	}
	
	/**
	 * Rejects sides over 2048. The size doubles from 64 until it covers the longer side, so
	 * 300x500 gives 512.
	 */
	private static Bitmap createTextureBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			throw new IllegalArgumentException("bitmap=null");
		}
		int maxSize = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (maxSize > 2048) {
			throw new IllegalArgumentException("bitmap(width=" + bitmap.getWidth() + ", height=" + bitmap.getHeight() + ")");
		}
		int size = 64;
		while (size < maxSize) {
			size *= 2;
		}
		return Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
	}
}
