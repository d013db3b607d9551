/*
 * Draws the fold between facing pages with OpenGL ES. It draws a black strip centered on x and, on
 * each side, a shadow quad whose per-vertex colors run between transparent and half-opaque black.
 * Widths scale with display density, the constructor's scale and the per-draw scale. They are
 * clamped so the strip and shadows fit inside gutterWidth.
 */
package jp.welvimex.android.chogazo.core;

import android.content.Context;
import android.graphics.Color;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import jp.welvimex.android.chogazo.core.util.Gl;
import jp.welvimex.android.ramen.Ramen;
import jp.welvimex.android.ramen.Size;

class Gutter {

	private static final float BORDER_WIDTH = 2.0f;
	private static final float SHADOW_WIDTH = 10.0f;
	
	private final float mDensity;
	private final float mScale;
	
	/**
	 * Four RGBA colors, one per quad vertex. The two buffers are mirror images, so each shadow is
	 * dark at the opposite pair of vertices.
	 */
	private static final FloatBuffer LEFT_SHADOW_BUFFER = Ramen.makeFloatBuffer(new float[] {
			0, 0, 0, 0,
			0, 0, 0, 0,
			0, 0, 0, .5f,
			0, 0, 0, .5f
	});

	private static final FloatBuffer RIGHT_SHADOW_BUFFER = Ramen.makeFloatBuffer(new float[] {
			0, 0, 0, .5f,
			0, 0, 0, .5f,
			0, 0, 0, 0,
			0, 0, 0, 0
	});
	
	Gutter(Context context, float scale) {
		if (scale <= 0) {
			throw new IllegalArgumentException();
		}
		mDensity = context.getResources().getDisplayMetrics().density;
		mScale = scale;
	}
	
	float getScale() {
		return mScale;
	}
	
	void draw(GL10 gl, Size canvasSize, float x, float y, float scale, float gutterWidth) {
		if (canvasSize == null || gutterWidth <= 0) {
			return;
		}
		float yOffset = canvasSize.height * scale;
		// Halved because the border is drawn borderWidth on each side of x. Example: density 2
		// with both scales 1 gives border 2 and shadow 10 per side. With gutterWidth 10, maxWidth
		// is 5, so border stays 2 and shadow is cut to 3.
		float borderWidth = mDensity * BORDER_WIDTH * mScale * scale / 2;
		float shadowWidth = mDensity * SHADOW_WIDTH * mScale * scale / 2;
		float maxWidth = gutterWidth / 2;
		if (borderWidth > maxWidth) {
			borderWidth = maxWidth;
		}
		if (borderWidth + shadowWidth > maxWidth) {
			shadowWidth = maxWidth - borderWidth;
		}
		Gl.unbindTexture(gl);
		Gl.color4f(gl, Color.BLACK);
		Ramen.drawQuad(gl, canvasSize, x - borderWidth, y, borderWidth * 2, yOffset);
		if (shadowWidth > 0) {
			// The color array is enabled only around the shadow quads and disabled afterwards, so
			// per-vertex colors do not leak into later draws.
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
			{
				gl.glColorPointer(4, GL10.GL_FLOAT, 0, LEFT_SHADOW_BUFFER);
				Ramen.drawQuad(gl, canvasSize, x - borderWidth - shadowWidth, y, shadowWidth, yOffset);
				gl.glColorPointer(4, GL10.GL_FLOAT, 0, RIGHT_SHADOW_BUFFER);
				Ramen.drawQuad(gl, canvasSize, x + borderWidth, y, shadowWidth, yOffset);
			}
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		}
	}
}
