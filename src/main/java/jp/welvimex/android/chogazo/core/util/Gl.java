/*
 * Fixed-function GL10 drawing helpers. They convert an ARGB int into glColor4f, reset the color to
 * opaque white, unbind the 2D texture, and draw a rectangle through Ramen.drawQuad, either filled
 * or as an outline, according to a GlPaint. drawRect unbinds the texture and sets the color
 * itself, so callers need no setup beforehand. The color remains set afterwards until clearColor4f
 * or another color call replaces it.
 */
package jp.welvimex.android.chogazo.core.util;

import android.graphics.Color;
import android.graphics.RectF;

import javax.microedition.khronos.opengles.GL10;

import jp.welvimex.android.ramen.Ramen;
import jp.welvimex.android.ramen.Size;

public class Gl {
    public static void color4f(GL10 gl, int color) {
        // Each 0-255 channel is scaled into 0..1; for example, alpha 0x80 becomes about 0.502.
        gl.glColor4f(Color.red(color) / 255.0f, Color.green(color) / 255.0f, Color.blue(color) / 255.0f, Color.alpha(color) / 255.0f);
    }

    public static void clearColor4f(GL10 gl) {
        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
    }

    public static void unbindTexture(GL10 gl) {
        gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
    }

    public static void drawRect(GL10 gl, Size windowSize, RectF rect, GlPaint paint) {
        drawRect(gl, windowSize, rect.left, rect.top, rect.width(), rect.height(), paint);
    }

    public static void drawRect(GL10 gl, Size windowSize, float x, float y, float width, float height, GlPaint paint) {
        unbindTexture(gl);
        color4f(gl, paint.getColor());
        if (paint.getStyle() == GlPaint.Style.FILL) {
            Ramen.drawQuad(gl, windowSize, x, y, width, height);
            return;
        }

        // The outline is drawn as four quads centered on the rect's border,
        // each edge clamped so that it does not exceed half of the rect.
        float strokeWidth = paint.getStrokeWidth();
        float halfStroke = strokeWidth / 2.0f;
        // The bars are normally stroke-tall, but when the stroke exceeds half of (stroke + height)
        // they shrink to that half; for example, height 2 and stroke 4 give bars 3 tall.
        float horizontalLineHeight = (strokeWidth + height) / 2.0f;
        if (!(strokeWidth > horizontalLineHeight)) {
            horizontalLineHeight = strokeWidth;
        }
        float horizontalLineWidth = strokeWidth + width;
        float verticalLineWidth = strokeWidth;
        // The same clamp applies to the side bars: width 2 and stroke 4 give horizontalLineWidth
        // 6, so the vertical bars are cut to 3.
        if (verticalLineWidth > horizontalLineWidth / 2.0f) {
            verticalLineWidth = horizontalLineWidth / 2.0f;
        }
        // inset is how far a horizontal bar reaches inside the rect's top or bottom edge, so the
        // side bars start just below the top bar and end just above the bottom bar. For example,
        // x=0, y=0, 100x50, stroke 4 gives top y -2..2, bottom 48..52, left x -2..2, right
        // 98..102, and side bars 46 tall.
        float inset = horizontalLineHeight - halfStroke;
        float verticalLineHeight = height - 2.0f * inset;

        float lx1 = x - halfStroke;
        float ly1 = y - halfStroke;
        float lx2 = lx1;
        float ly2 = y + height - inset;
        float lx3 = lx1;
        float ly3 = y + inset;
        float lx4 = x + width - (verticalLineWidth - halfStroke);
        float ly4 = ly3;
        Ramen.drawQuad(gl, windowSize, lx1, ly1, horizontalLineWidth, horizontalLineHeight);
        Ramen.drawQuad(gl, windowSize, lx2, ly2, horizontalLineWidth, horizontalLineHeight);
        Ramen.drawQuad(gl, windowSize, lx3, ly3, verticalLineWidth, verticalLineHeight);
        Ramen.drawQuad(gl, windowSize, lx4, ly4, verticalLineWidth, verticalLineHeight);
    }
}
