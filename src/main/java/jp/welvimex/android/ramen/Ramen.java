package jp.welvimex.android.ramen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class Ramen {
	/**
	 * Five floats (20 bytes) per vertex. This is a unit square centred on the origin, drawn as a
	 * triangle strip. v=0 sits at the top, so the top of the bitmap maps to the top of the quad.
	 */
	final private static float[] VERTICES = {
			// x, y, z, u, v
			-0.5f, 0.5f, 0, 0, 0,
			-0.5f, -0.5f, 0, 0, 1,
			0.5f, 0.5f, 0, 1, 0,
			0.5f, -0.5f, 0, 1, 1,
	};

	/**
	 * 必要な場合、右端と下端のedgeを隣接ピクセルにbleeding.
	 * @param bitmap 編集するbitmap
	 * @param boundsRect fitExactly済みの矩形
	 */
	public static void bleedEdgeIfNeeded(Bitmap bitmap, Rect boundsRect) {
		// The bitmap is larger than the content only when the content does not fill the square
		// tile. The last column and row are copied one pixel outward so that GL_LINEAR sampling at
		// the edge blends with real content, not with the cleared transparent pixels.
		boolean bleedRight = boundsRect.width() < bitmap.getWidth();
		boolean bleedBottom = boundsRect.height() < bitmap.getHeight();
		if (bleedRight || bleedBottom) {
			Canvas canvas = new Canvas(bitmap);
			Paint p = new Paint();
			if (bleedRight) {
				Rect src = new Rect(
						boundsRect.right - 1, boundsRect.top, boundsRect.right, boundsRect.bottom);
				Rect dest = new Rect(
						boundsRect.right, boundsRect.top, boundsRect.right + 1, boundsRect.bottom);
				canvas.drawBitmap(bitmap, src, dest, p);
			}
			if (bleedBottom) {
				Rect src = new Rect(
						boundsRect.left, boundsRect.bottom - 1, boundsRect.right, boundsRect.bottom);
				Rect dest = new Rect(
						boundsRect.left, boundsRect.bottom, boundsRect.right, boundsRect.bottom + 1);
				canvas.drawBitmap(bitmap, src, dest, p);
			}
			// The two copies above do not reach the pixel diagonal to the corner, so it is filled
			// separately.
			if (bleedRight && bleedBottom) {
				Rect src = new Rect(
						boundsRect.right - 1, boundsRect.bottom - 1, boundsRect.right, boundsRect.bottom);
				Rect dest = new Rect(
						boundsRect.right, boundsRect.bottom, boundsRect.right + 1, boundsRect.bottom + 1);
				canvas.drawBitmap(bitmap, src, dest, p);
			}
		}
	}

	/**
	 * 頂点バッファ作成.
	 * @param gl GL11拡張インターフェース
	 * @return 作成したバッファのID
	 */
	public static int initVboFor2D(GL11 gl) {
		FloatBuffer vertexBuffer = makeFloatBuffer(VERTICES);

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		int[] vboId = { 0 };
		gl.glGenBuffers(1, vboId, 0);
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vboId[0]);
		// Size is in bytes: 20 floats x 4 = 80.
		gl.glBufferData(
				GL11.GL_ARRAY_BUFFER,
				vertexBuffer.capacity() * 4,
				vertexBuffer,
				GL11.GL_STATIC_DRAW);

		// With a buffer bound, these are byte offsets into it: stride 20, position at 0, texture
		// coordinates at 12.
		gl.glVertexPointer(3, GL10.GL_FLOAT, 5 * 4, 0);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 5 * 4, 3 * 4);

		// The pointers keep referring to the VBO bound when they were set, so unbinding here does
		// not detach them.
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
		return vboId[0];
	}

	/**
	 * テクスチャ削除.
	 * @param gl OpenGL ES 1.0インターフェース
	 * @param textureIds テクスチャのIDが格納された配列
	 */
	public static void deleteTextures(GL10 gl, int[] textureIds) {
		deleteTextures(gl, textureIds.length, textureIds, 0);
	}

	/**
	 * テクスチャ削除.
	 * @param gl OpenGL ES 1.0インターフェース
	 * @param textureIds テクスチャのIDが格納された配列
	 * @param offset 開始位置
	 */
	public static void deleteTextures(GL10 gl, int[] textureIds, int offset) {
		deleteTextures(gl, 1, textureIds, offset);
	}

	/**
	 * テクスチャ削除.
	 * @param gl OpenGL ES 1.0インターフェース
	 * @param n 削除する数
	 * @param textureIds テクスチャのIDが格納された配列
	 * @param offset 開始位置
	 */
	public static void deleteTextures(GL10 gl, int n, int[] textureIds, int offset) {
		// The caller must keep offset + n within the array.
		final int end = offset + n;
		for (int i = offset; i < end; i++) {
			// Zero ids are skipped and deleted slots are reset to 0, so a repeated call on the
			// same array deletes nothing twice.
			if ((textureIds[i] != 0)) {
				gl.glDeleteTextures(1, textureIds, i);
				textureIds[i] = 0;
			}
		}
	}

	/**
	 * @param gl GL10インターフェース
	 * @param textureIds テクスチャインデックスを格納する配列
	 * @param index テクスチャを格納するテクスチャインデックスの添字
	 * @param bitmap ロードするビットマップ
	 */
	public static void loadTexture(GL10 gl, int[] textureIds, int index, Bitmap bitmap) {
		// The new id overwrites textureIds[index]. If that slot already holds a texture, delete it
		// first.
		gl.glGenTextures(1, textureIds, index);

		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[index]);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

		gl.glTexParameterf(
				GL10.GL_TEXTURE_2D,
				GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_LINEAR);
		gl.glTexParameterf(
				GL10.GL_TEXTURE_2D,
				GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_LINEAR);
		// Clamping keeps edge samples from wrapping to the opposite side. It works together with
		// bleedEdgeIfNeeded.
		gl.glTexParameterf(
				GL10.GL_TEXTURE_2D,
				GL10.GL_TEXTURE_WRAP_S,
				GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(
				GL10.GL_TEXTURE_2D,
				GL10.GL_TEXTURE_WRAP_T,
				GL10.GL_CLAMP_TO_EDGE);
	}

	/**
	 * 矩形描画.
	 * @param gl GL10拡張インターフェース
	 * @param displaySize 表示領域サイズ情報
	 * @param textureRect テクスチャの表示矩形
	 */
	public static void drawQuad(GL10 gl, Size displaySize, RectF textureRect) {
		drawQuad(gl, displaySize,
				textureRect.left, textureRect.top, textureRect.width(), textureRect.height());
	}

	/**
	 * 矩形描画.
	 * @param gl GL10拡張インターフェース
	 * @param displaySize 表示領域サイズ情報
	 * @param x 指定テクスチャの表示開始x点
	 * @param y 指定テクスチャの表示開始y点
	 * @param width 表示する幅
	 * @param height 表示する高さ
	 */
	public static void drawQuad(GL10 gl, Size displaySize, float x, float y,
			float width, float height) {
		// Sizes under one pixel are raised to one, so very small quads still draw.
		if (height < 1) {
			height = 1;
		}
		if (width < 1) {
			width = 1;
		}

		// 表示領域に対する比率を正規化座標に変換
		float cx = width / displaySize.width * 2;
		float cy = height / displaySize.height * 2;
		x = x / displaySize.width * 2;
		y = y / displaySize.height * 2;

		// Expects MODELVIEW to be the current matrix. setTextureArea switches back to it before
		// returning.
		gl.glLoadIdentity();
		// Pixel positions are mapped into -1..1, and y is flipped. For a display 1000 wide with
		// x=250 and width=500: cx=1, x=0.5, and the centre is 0.5-1+0.5=0.
		gl.glTranslatef(x - 1 + cx / 2, 1 - y - cy / 2, 0);
		// The unit quad from VERTICES becomes cx by cy.
		gl.glScalef(cx, cy, 1);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}

	/**
	 * スケールサポートの画像を描画.
	 * @param gl GL10拡張インターフェース
	 * @param textureId テクスチャID
	 * @param size テクスチャの持つサイズ 指定方式は `2^n`
	 * @param displaySize 表示領域サイズ情報
	 * @param textureRect 描画する領域
	 * @param dstRect 選択する領域
	 * @param x 指定テクスチャの表示開始x点
	 * @param y 指定テクスチャの表示開始y点
	 * @param scale 画像に適用する拡大縮小率
	 */
	public static boolean draw(GL10 gl, int textureId, int size,
			Size displaySize, Rect textureRect, Rect dstRect, float x, float y, float scale) {
		return draw(gl, textureId, size, displaySize,
				textureRect.left, textureRect.top, textureRect.right, textureRect.bottom,
				dstRect.left, dstRect.top, dstRect.right, dstRect.bottom,
				x, y, scale);
	}

	/**
	 * スケールサポートの画像を描画.
	 * @param gl GL10拡張インターフェース
	 * @param textureId テクスチャID
	 * @param size テクスチャの持つサイズ 指定方式は `2^n`
	 * @param displaySize 表示領域サイズ情報
	 * @param textureRect 描画する領域
	 * @param dstRect 選択する領域
	 * @param x 指定テクスチャの表示開始x点
	 * @param y 指定テクスチャの表示開始y点
	 * @param scale 画像に適用する拡大縮小率
	 */
	public static boolean draw(GL10 gl, int textureId, int size,
			Size displaySize, RectF textureRect, RectF dstRect, float x, float y, float scale) {
		return draw(gl, textureId, size, displaySize,
				textureRect.left, textureRect.top, textureRect.right, textureRect.bottom,
				dstRect.left, dstRect.top, dstRect.right, dstRect.bottom,
				x, y, scale);
	}

	/**
	 * スケールサポートの画像を描画.
	 * @param gl GL10拡張インターフェース
	 * @param textureId テクスチャID
	 * @param size テクスチャの持つサイズ 指定方式は `2^n`
	 * @param displaySize 表示領域サイズ情報
	 * @param textureLeft 描画する領域の開始x点
	 * @param textureTop 描画する領域の開始y点
	 * @param textureRight 描画する領域の終了x点
	 * @param textureBottom 描画する領域の終了y点
	 * @param dstLeft 選択する領域の開始x点
	 * @param dstTop 選択する領域の開始y点
	 * @param dstRight 選択する領域の終了x点
	 * @param dstBottom 選択する領域の終了y点
	 * @param x 指定テクスチャの表示する領域の開始x点
	 * @param y 指定テクスチャの表示する領域の開始y点
	 * @param scale 画像に適用する拡大縮小率
	 */
	private static boolean draw(GL10 gl, int textureId, int size,
			Size displaySize, float textureLeft, float textureTop, float textureRight, float textureBottom,
			float dstLeft, float dstTop, float dstRight, float dstBottom, float x, float y, float scale) {
		// 0 means no texture. deleteTextures also leaves 0 behind.
		if (textureId == 0) {
			// テクスチャが用意されていない場合何もしない
			return false;
		}

		float drawX = x + textureLeft * scale;
		float drawY = y + textureTop * scale;

		// インスタンスの作成が行われてしまうのでメソッド呼び出しを行わない
		if (drawX >= displaySize.width) {
			return false;
		}
		if (x + textureRight * scale < 0) {
			return false;
		}
		if (drawY >= displaySize.height) {
			return false;
		}
		if (y + textureBottom * scale < 0) {
			return false;
		}

		// The texture must be bound before the texture matrix and the draw call use it.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);

		// テクスチャ部分を選択
		setTextureArea(gl, size, dstLeft, dstTop, dstRight - dstLeft, dstBottom - dstTop);

		// 画像を表示
		drawQuad(gl, displaySize, drawX, drawY,
				(textureRight - textureLeft) * scale,
				(textureBottom - textureTop) * scale);

		return true;
	}

	/**
	 * Set texture area to draw
	 * @param gl GL10拡張インターフェース
	 * @param textureSize テクスチャの持つサイズ 指定方式は `2^n`
	 * @param x 指定テクスチャの表示開始x点
	 * @param y 指定テクスチャの表示開始y点
	 * @param width 表示する幅
	 * @param height 表示する高さ
	 */
	private static void setTextureArea(GL10 gl, int textureSize,
			float x, float y, float width, float height) {
		// Pixels become texture coordinates in a square texture of this side. With size 256, x=64
		// and width=128 give a translate of 0.25 and a scale of 0.5.
		final float h = textureSize;

		// Only the texture matrix is changed here. Switching back keeps drawQuad's transforms on
		// MODELVIEW.
		gl.glMatrixMode(GL10.GL_TEXTURE);

		gl.glLoadIdentity();
		gl.glTranslatef(x / h, y / h, 0);
		gl.glScalef(width / h, height / h, 1);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
	}

	/**
	 * floatの配列をフローティングポイントのバッファに変換.
	 * @param floatArray バッファに指定するデータ
	 * @return 生成したFloatBuffer
	 */
	public static FloatBuffer makeFloatBuffer(float[] floatArray) {
		// A direct buffer in native byte order, 4 bytes per float, is what the GL calls read.
		ByteBuffer bb = ByteBuffer.allocateDirect(floatArray.length * 4);
		bb.order(ByteOrder.nativeOrder());

		FloatBuffer buffer = bb.asFloatBuffer();
		buffer.put(floatArray);
		// Rewinding after put() makes readers start at the first float.
		buffer.position(0);
		return buffer;
	}
}
