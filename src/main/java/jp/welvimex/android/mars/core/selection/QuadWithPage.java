/*
 * Describes a four-cornered region on one page and can read it from a binary stream. deserialize
 * builds an instance from exactly SIZE (36) bytes. toContainingRect reduces one quad to its
 * axis-aligned bounding box, and quadsToContainingRect merges those boxes across a list. The point
 * getters return copies, so callers cannot move the stored corners through them.
 */
package jp.welvimex.android.mars.core.selection;

import android.graphics.PointF;
import android.graphics.RectF;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class QuadWithPage {
    // Serialized size in bytes: eight floats followed by an int page number.
    public static final int SIZE = 4 * 8 + 4;

    private final PointF mP1;
    private final PointF mP2;
    private final PointF mP3;
    private final PointF mP4;
    private final int mPage;

    public QuadWithPage(PointF p1, PointF p2, PointF p3, PointF p4, int page) {
        mP1 = p1;
        mP2 = p2;
        mP3 = p3;
        mP4 = p4;
        mPage = page;
    }

    public PointF getP1() {
        return new PointF(mP1.x, mP1.y);
    }

    public PointF getP2() {
        return new PointF(mP2.x, mP2.y);
    }

    public PointF getP3() {
        return new PointF(mP3.x, mP3.y);
    }

    public PointF getP4() {
        return new PointF(mP4.x, mP4.y);
    }

    public int getPage() {
        return mPage;
    }

    /**
     * Reads big-endian values in the order x1, y1, x2, y2, x3, y3, x4, y4, then the page int; a
     * stream that ends early makes DataInputStream throw EOFException.
     */
    public static QuadWithPage deserialize(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        float x1 = data.readFloat();
        float y1 = data.readFloat();
        float x2 = data.readFloat();
        float y2 = data.readFloat();
        float x3 = data.readFloat();
        float y3 = data.readFloat();
        float x4 = data.readFloat();
        float y4 = data.readFloat();
        PointF p1 = new PointF(x1, y1);
        PointF p2 = new PointF(x2, y2);
        PointF p3 = new PointF(x3, y3);
        PointF p4 = new PointF(x4, y4);
        int page = data.readInt();
        return new QuadWithPage(p1, p2, p3, p4, page);
    }

    /**
     * Takes the minimum and maximum of the four x and the four y values, so corners (1,5), (4,2),
     * (3,7), (0,3) give left 0, top 2, right 4, bottom 7.
     */
    public RectF toContainingRect() {
        return new RectF(
                Math.min(Math.min(Math.min(mP1.x, mP2.x), mP3.x), mP4.x),
                Math.min(Math.min(Math.min(mP1.y, mP2.y), mP3.y), mP4.y),
                Math.max(Math.max(Math.max(mP1.x, mP2.x), mP3.x), mP4.x),
                Math.max(Math.max(Math.max(mP1.y, mP2.y), mP3.y), mP4.y));
    }

    /**
     * Returns null for an empty list; it widens the first quad's freshly made rect, so no quad is
     * changed by the merge.
     */
    public static RectF quadsToContainingRect(List<QuadWithPage> quads) {
        RectF rect = null;
        for(QuadWithPage quad : quads) {
            RectF other = quad.toContainingRect();
            if (rect == null) {
                rect = other;
            } else {
                rect.left = Math.min(rect.left, other.left);
                rect.top = Math.min(rect.top, other.top);
                rect.right = Math.max(rect.right, other.right);
                rect.bottom = Math.max(rect.bottom, other.bottom);
            }
        }
        return rect;
    }
}
