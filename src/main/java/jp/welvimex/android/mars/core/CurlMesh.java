/*
 * Keeps a grid of page points in normalized coordinates, bends it into a curl, and turns it into
 * triangle vertices for the graphics context. The grid state in mX, mY and mAngle is rewritten by
 * reset and computeCurl, and each change calls updateVertices, which sorts the cells into front
 * and back quads and writes their pixel positions. The GPU arrays exist only between onAttach and
 * onDetach, and vertices are written only once a surface size is known, so onAttach and
 * onSurfaceChanged must both have run before draw shows anything.
 */
package jp.welvimex.android.mars.core;

import android.graphics.Color;
import android.graphics.PointF;

/**
 * ページめくりで曲がるページの形状.
 *
 * ページ(レイアウトの範囲)を格子に分け、めくり線より開始端の側にある点を半径 radius の円筒に
 * 巻き付ける. 円筒を半周を越えた部分は裏返ってめくり線の先へ重なる. 座標は CurlController と同じ
 * 正規化デバイス座標(x, y とも -1..1, y は上向き)で受け取り、描画時に画面のピクセル座標へ変換する.
 * 表面は元の位置のテクスチャ座標のまま描き、裏面は textureB があればそれを綴じ目で折り返した位置で、
 * なければ表面のテクスチャに裏面ブレンド色を重ねて描く.
 */
class CurlMesh {

    /** メッシュが覆うページの範囲 */
    enum Layout {
        /** 画面の左半分 */
        LEFT,
        /** 画面の右半分 */
        RIGHT,
        /** 画面全体 */
        CENTER,
    }

    /**
     * Each grid cell is two triangles of three vertices each.
     */
    private static final int VERTICES_PER_QUAD = 6;

    /** 格子一辺の分割数 */
    private final int mDivisions;

    /**
     * setLayout resets the grid when this changes, because gridX depends on it.
     */
    private Layout mLayout = Layout.CENTER;
    /**
     * ARGB tint for back faces when no back texture is given; the default 0 is fully transparent.
     */
    private int mBackBlendColor = 0x00000000;

    private GraphicsContext mContext;
    private IndexArray mIndices;
    /** 全ての四角形. テクスチャ座標は元の位置 */
    private VertexArray mVertices;
    /** 裏面の四角形. テクスチャ座標は綴じ目で折り返した位置 */
    private VertexArray mMirroredBackVertices;
    /**
     * These stay zero until onSurfaceChanged; while either is zero, vertex updates and drawing are
     * skipped.
     */
    private int mSurfaceWidth;
    private int mSurfaceHeight;

    /** 格子点ごとの変形後の位置(NDC)と、巻き付いた角度 */
    private final float[] mX;
    private final float[] mY;
    /**
     * 0 for flat points, rising to at most π where a point reached the far side of the cylinder.
     */
    private final double[] mAngle;

    /** mVertices の並び: 平らな面と表面の四角形、続いて裏面の四角形 */
    private int mFrontVertexCount;
    /**
     * Both counts are in vertices, so they are multiples of six; back vertices start at
     * mFrontVertexCount in mVertices but at 0 in mMirroredBackVertices.
     */
    private int mBackVertexCount;

    /**
     * @param maxCurlSplits めくり線に沿った曲面の細かさ. 1なら平らなページ
     */
    CurlMesh(int maxCurlSplits) {
        // Doubling keeps the division count even, and values of 0 or below give 1. For example,
        // maxCurlSplits 5 gives 10 divisions and 11 × 11 = 121 grid points.
        mDivisions = Math.max(1, maxCurlSplits * 2);
        final int points = (mDivisions + 1) * (mDivisions + 1);
        mX = new float[points];
        mY = new float[points];
        mAngle = new double[points];
        reset();
    }

    void setLayout(Layout layout) {
        mLayout = layout;
        // The grid's x range depends on the layout, so any curl is dropped and the page is flat
        // again.
        reset();
    }

    Layout getLayout() {
        return mLayout;
    }

    void setBackBlendColor(int color) {
        mBackBlendColor = color;
    }

    void onSurfaceChanged(int width, int height) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        // Positions and texture coordinates are stored in pixels, so they have to be rebuilt for
        // the new size.
        updateVertices();
    }

    void onAttach(GraphicsContext context) {
        mContext = context;
        // Both arrays are sized for every quad, because any quad may land on either side. For
        // example, 10 divisions give 600 vertices.
        final int vertices = mDivisions * mDivisions * VERTICES_PER_QUAD;
        mIndices = context.createIndexArray(vertices);
        for (int i = 0; i < mIndices.getLength(); ++i) {
            // With identity indices, vertex k is drawn as k, so the ranges passed to drawPrimitive
            // map directly onto array offsets.
            mIndices.put(i, i);
        }
        mIndices.update();
        mVertices = context.createVertexArray(vertices);
        mMirroredBackVertices = context.createVertexArray(vertices);
        // Writes the current grid at once if the surface size is already known; otherwise
        // onSurfaceChanged writes it later.
        updateVertices();
    }

    void onDetach() {
        // Each array is freed and set to null, so draw returns early until onAttach creates new
        // ones.
        if (mVertices != null) {
            mVertices.destroy();
            mVertices = null;
        }
        if (mMirroredBackVertices != null) {
            mMirroredBackVertices.destroy();
            mMirroredBackVertices = null;
        }
        if (mIndices != null) {
            mIndices.destroy();
            mIndices = null;
        }
        mContext = null;
    }

    /** 平らなページに戻す */
    void reset() {
        for (int row = 0; row <= mDivisions; ++row) {
            for (int col = 0; col <= mDivisions; ++col) {
                final int i = row * (mDivisions + 1) + col;
                mX[i] = gridX(col);
                mY[i] = gridY(row);
                mAngle[i] = 0.0;
            }
        }
        updateVertices();
    }

    /**
     * めくり線の位置と向きからページを曲げる.
     *
     * @param direction めくる向き. 開始端(RIGHT_TO_LEFTなら右端)の側が巻き上がる
     * @param curlPos めくり線上の点(NDC)
     * @param curlVector めくり線に垂直な向き(NDC). 長さは問わない
     * @param radius 円筒の半径(NDC)
     */
    void computeCurl(CurlController.CurlDirection direction, PointF curlPos, PointF curlVector,
            double radius) {
        final double length = Math.hypot(curlVector.x, curlVector.y);
        // A zero normal gives no line direction and a non-positive radius gives no cylinder, so
        // both cases fall back to a flat page.
        if (length == 0.0 || radius <= 0.0) {
            reset();
            return;
        }
        final double nx = curlVector.x / length;
        final double ny = curlVector.y / length;

        // The side of the line that holds the starting edge is the one that rolls up.
        final float edgeX = (direction == CurlController.CurlDirection.RIGHT_TO_LEFT)
                ? gridX(mDivisions) : gridX(0);
        // Signed distance of the starting edge from the line along the normal; only x is used
        // because the edge is vertical.
        final double edgeSide = (edgeX - curlPos.x) * nx;
        // Flips the normal's sense so that positive distances lie on the edge's side; an edge
        // lying exactly on the line keeps sign 1.
        final double sign = (edgeSide < 0.0) ? -1.0 : 1.0;

        for (int row = 0; row <= mDivisions; ++row) {
            for (int col = 0; col <= mDivisions; ++col) {
                final int i = row * (mDivisions + 1) + col;
                final float x = gridX(col);
                final float y = gridY(row);
                // s: distance past the line on the rolling side. Points with s <= 0 stay flat.
                final double s = ((x - curlPos.x) * nx + (y - curlPos.y) * ny) * sign;
                if (s <= 0.0) {
                    mX[i] = x;
                    mY[i] = y;
                    mAngle[i] = 0.0;
                    continue;
                }
                // Along the rolling side the point climbs the cylinder, then lies flipped on top.
                final double angle = s / radius;
                final double along;
                // Up to half a turn, the point's projection onto the page is radius·sin(angle).
                // For example, radius 0.2 and s 0.1 give angle 0.5 and along ≈ 0.096.
                if (angle <= Math.PI) {
                    along = radius * Math.sin(angle);
                } else {
                    // Past half a turn the point lies flipped and reaches back across the line;
                    // both branches give 0 at angle π, so the surface stays continuous. For
                    // example, radius 0.2 and s 0.828 give along = -0.2.
                    along = -(s - Math.PI * radius);
                }
                // Foot of the point on the line, then moved by "along" toward the rolling side.
                final double footX = x - s * sign * nx;
                final double footY = y - s * sign * ny;
                // Positive along lands on the rolling side of the line; negative along lands
                // beyond the line, over the flat side.
                mX[i] = (float) (footX + along * sign * nx);
                mY[i] = (float) (footY + along * sign * ny);
                // Clamped to π, so every point in the flipped stretch counts as fully turned in
                // isBackQuad.
                mAngle[i] = Math.min(angle, Math.PI);
            }
        }
        updateVertices();
    }

    /** 平らなページとして描く */
    void draw(TextureContext texture) {
        // Passes no back texture, so any back-facing quads are drawn with the blend color.
        draw(texture, null);
    }

    /**
     * @param textureA 表面のテクスチャ
     * @param textureB 裏面のテクスチャ. nullなら表面に裏面ブレンド色を重ねる
     */
    void draw(TextureContext textureA, TextureContext textureB) {
        // Nothing is drawn before attach, or before the surface has a size.
        if (mContext == null || mVertices == null || mSurfaceWidth == 0 || mSurfaceHeight == 0) {
            return;
        }
        mIndices.bind();
        mContext.loadIdentity();
        mContext.setAmbient(Color.WHITE);
        mContext.setVertexColorEnabled(false);
        // Culling stays off so that quads whose winding flipped with the page are still drawn.
        mContext.setCullMode(CullMode.NONE);

        mVertices.bind();
        textureA.bindTexture();
        mContext.setBlendColor(0);
        if (mFrontVertexCount > 0) {
            mContext.drawPrimitive(PrimitiveType.TRIANGLES, 0, mFrontVertexCount);
        }
        if (mBackVertexCount == 0) {
            return;
        }
        if (textureB != null) {
            // The mirrored array begins with the back quads, so its range starts at 0.
            mMirroredBackVertices.bind();
            textureB.bindTexture();
            mContext.drawPrimitive(PrimitiveType.TRIANGLES, 0, mBackVertexCount);
        } else {
            mContext.setBlendColor(mBackBlendColor);
            // The back quads follow the front ones in mVertices and are drawn with textureA still
            // bound, tinted by the blend color; the color is then reset to 0 for later draws.
            mContext.drawPrimitive(PrimitiveType.TRIANGLES, mFrontVertexCount, mBackVertexCount);
            mContext.setBlendColor(0);
        }
    }

    private float gridX(int col) {
        final float left;
        final float right;
        switch (mLayout) {
        case LEFT:
            left = -1.0f;
            right = 0.0f;
            break;
        case RIGHT:
            left = 0.0f;
            right = 1.0f;
            break;
        default:
            left = -1.0f;
            right = 1.0f;
            break;
        }
        // Linear across the layout's x range; for example, LEFT with 10 divisions maps column 5 to
        // -0.5.
        return left + (right - left) * col / mDivisions;
    }

    private float gridY(int row) {
        // Row 0 is the top edge at y = 1; for example, with 10 divisions, row 5 is at 0.
        return 1.0f - 2.0f * row / mDivisions;
    }

    /**
     * 四角形を、表側(平らな面と半周未満の面)を先に、裏側を後に並べて書き込む.
     * 裏側は後から描かれるので、重なった所では表側の上に出る.
     */
    private void updateVertices() {
        // Whichever of onAttach and onSurfaceChanged runs last is the call that first writes the
        // grid.
        if (mVertices == null || mSurfaceWidth == 0 || mSurfaceHeight == 0) {
            return;
        }
        int front = 0;
        for (int row = 0; row < mDivisions; ++row) {
            for (int col = 0; col < mDivisions; ++col) {
                if (!isBackQuad(row, col)) {
                    // Front quads fill the array from 0 in row-major order.
                    writeQuad(mVertices, front, row, col, false);
                    front += VERTICES_PER_QUAD;
                }
            }
        }
        int back = 0;
        for (int row = 0; row < mDivisions; ++row) {
            for (int col = 0; col < mDivisions; ++col) {
                if (isBackQuad(row, col)) {
                    // Each back quad is written twice: unmirrored after the front quads for the
                    // tinted path, and mirrored from 0 for the textureB path.
                    writeQuad(mVertices, front + back, row, col, false);
                    writeQuad(mMirroredBackVertices, back, row, col, true);
                    back += VERTICES_PER_QUAD;
                }
            }
        }
        mFrontVertexCount = front;
        mBackVertexCount = back;
        mVertices.update();
        mMirroredBackVertices.update();
    }

    /** 四隅の巻き付き角度の平均が直角を越えた四角形は裏面が見えている */
    private boolean isBackQuad(int row, int col) {
        final int stride = mDivisions + 1;
        final int i = row * stride + col;
        // For example, corner angles π, π, π/2 and 0 average 0.625π, which is above π/2, so the
        // quad counts as back.
        final double angle = (mAngle[i] + mAngle[i + 1] + mAngle[i + stride] + mAngle[i + stride + 1]) / 4.0;
        return angle > Math.PI / 2.0;
    }

    private void writeQuad(VertexArray vertices, int first, int row, int col, boolean mirrored) {
        final int stride = mDivisions + 1;
        final int topLeft = row * stride + col;
        // Two triangles per cell: top-left, bottom-left, top-right, then top-right, bottom-left,
        // bottom-right.
        final int[] corners = {
                topLeft, topLeft + stride, topLeft + 1,
                topLeft + 1, topLeft + stride, topLeft + stride + 1,
        };
        for (int k = 0; k < corners.length; ++k) {
            final int i = corners[k];
            final int r = i / stride;
            // Row and column are recovered from the point index to find the point's undeformed
            // grid position.
            final int c = i % stride;
            vertices.moveTo(first + k);
            // z is fixed at 1 for every vertex, so the bent page carries no depth.
            vertices.setPosition(toPixelX(mX[i]), toPixelY(mY[i]), 1.0f);
            // Texture coordinates stay at the undeformed point; mirrored ones fold at the spine.
            final float texX = toPixelX(gridX(c));
            // For example, on a 1080-pixel-wide surface, a mirrored texX of 270 becomes 810.
            vertices.setTexCoords(mirrored ? mSurfaceWidth - texX : texX, toPixelY(gridY(r)));
        }
    }

    private float toPixelX(float ndcX) {
        // -1 maps to 0 and 1 maps to the width; for example, 0 on a 1080-wide surface gives 540.
        return (ndcX + 1.0f) * mSurfaceWidth / 2.0f;
    }

    private float toPixelY(float ndcY) {
        // Flipped because pixel rows grow downward: 1 maps to 0 and -1 to the height; for example,
        // 0.5 on a 1920-high surface gives 480.
        return (1.0f - ndcY) * mSurfaceHeight / 2.0f;
    }
}
