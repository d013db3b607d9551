/*
 * Pairs a bitmap with a single OpenGL texture name, so the bitmap can be drawn into through a
 * Canvas and then uploaded. A texture id of 0 means nothing is loaded, and loadTexture and
 * deleteTexture check it to skip needless work.
 */
package jp.welvimex.android.chogazo.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import javax.microedition.khronos.opengles.GL10;

import jp.welvimex.android.ramen.Ramen;

abstract class BitmapTexture {

	private final int[] mTexture = new int[1];
	
	private final Bitmap mBitmap;
	
	BitmapTexture(Bitmap bmp) {
		mBitmap = bmp;
	}
	
	Canvas createCanvas() {
		return new Canvas(mBitmap);
	}
	
	Bitmap getBitmap() {
		return mBitmap;
	}
	
	void loadTexture(GL10 gl) {
		// The upload is skipped once an id is set, so later drawing on the canvas does not reach
		// the texture through this call.
		if (getTextureId() != 0) {
			return;
		}
		
		Ramen.loadTexture(gl, mTexture, 0, mBitmap);
	}
	
	void deleteTexture(GL10 gl) {
		if (getTextureId() == 0) {
			return;
		}
		
		Ramen.deleteTextures(gl, mTexture);
	}
	
	int[] getTexture() {
		return mTexture;
	}
	
	int getTextureId() {
		return mTexture[0];
	}
	
    int getTextureSize() {
    	// Only the bitmap's width is reported; its height is not consulted.
    	return mBitmap.getWidth();
    }
    
    static void loadTextures(GL10 gl, BitmapTexture... tex) {
    	// Null entries are skipped, so callers may pass textures that were never created.
    	for (BitmapTexture b : tex) {
    		if (b != null) {
    			b.loadTexture(gl);
    		}
    	}
    }
    
    static void deleteTextures(GL10 gl, BitmapTexture... tex) {
    	for (BitmapTexture b : tex) {
    		if (b != null) {
    			b.deleteTexture(gl);
    		}
    	}
    }

}
