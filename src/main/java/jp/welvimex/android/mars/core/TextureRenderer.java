/*
 * Draws the bound texture across the whole surface as one four-vertex triangle strip. onAttach
 * creates the index and vertex arrays from a GraphicsContext, and onSurfaceChanged gives the size.
 * The vertices are written only once both have happened, whichever comes first. draw tints with
 * the alpha set through the chainable alpha() and does nothing while detached.
 */
package jp.welvimex.android.mars.core;

import android.graphics.Color;

class TextureRenderer {

    private GraphicsContext mContext;
    private IndexArray mIndices;
    private VertexArray mVertices;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    /**
     * Starts fully opaque, and reset() restores this value.
     */
    private int mAlpha = 0xFF;

    void onSurfaceChanged(int width, int height) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        updateVertices();
    }

    void onAttach(GraphicsContext context) {
        mContext = context;

        // The indices are simply 0 to 3, so the strip uses the vertices in the order they are
        // written.
        mIndices = context.createIndexArray(4);
        for (int i = 0; i < mIndices.getLength(); ++i) {
            mIndices.put(i, i);
        }
        mIndices.update();

        mVertices = context.createVertexArray(4);
        // Either call order works, because updateVertices skips until both the array exists and
        // the size is non-zero.
        updateVertices();
    }

    /**
     * Destroys and nulls the arrays so draw becomes a no-op until the next onAttach.
     */
    void onDetach() {
        if (mVertices != null) {
            mVertices.destroy();
            mVertices = null;
        }
        if (mIndices != null) {
            mIndices.destroy();
            mIndices = null;
        }
        mContext = null;
    }

    void reset() {
        alpha(0xFF);
    }

    /**
     * Returns this so it can be chained before draw, as in alpha(a).draw(ctx).
     */
    TextureRenderer alpha(int alpha) {
        mAlpha = alpha;
        return this;
    }

    void draw(TextureContext textureContext) {
        if (mContext == null || mIndices == null || mVertices == null) {
            return;
        }

        mIndices.bind();
        mVertices.bind();
        textureContext.bindTexture();

        mContext.loadIdentity();
        // Only the alpha of this white ambient color varies. Example: alpha(0x80) gives argb(128,
        // 255, 255, 255).
        mContext.setAmbient(Color.argb(mAlpha, 255, 255, 255));
        mContext.setBlendColor(0);
        mContext.setVertexColorEnabled(false);
        mContext.drawPrimitive(PrimitiveType.TRIANGLE_STRIP, 0, 4);
    }

    private void updateVertices() {
        if (mVertices == null || mSurfaceWidth == 0 || mSurfaceHeight == 0) {
            return;
        }

        // Corner order top-left, bottom-left, top-right, bottom-right makes the triangle strip
        // cover the rectangle. Texture coordinates equal the pixel positions.
        mVertices.moveTo(0);
        mVertices.setPosition(0.0f, 0.0f, 1.0f);
        mVertices.setTexCoords(0.0f, 0.0f);

        mVertices.moveTo(1);
        mVertices.setPosition(0.0f, mSurfaceHeight, 1.0f);
        mVertices.setTexCoords(0.0f, mSurfaceHeight);

        mVertices.moveTo(2);
        mVertices.setPosition(mSurfaceWidth, 0.0f, 1.0f);
        mVertices.setTexCoords(mSurfaceWidth, 0.0f);

        mVertices.moveTo(3);
        mVertices.setPosition(mSurfaceWidth, mSurfaceHeight, 1.0f);
        mVertices.setTexCoords(mSurfaceWidth, mSurfaceHeight);

        mVertices.update();
    }
}
