/*
 * Tests whether two segments cross by checking that each segment's endpoints lie on opposite sides
 * of the other segment's line, using cross products.
 */
package jp.welvimex.android.chogazo.core.util;

import android.graphics.PointF;

public class ShapeUtils {
	public static boolean intersectsLine(PointF line1p1, PointF line1p2, PointF line2p1, PointF line2p2) {
		float c1 = ((line2p1.x - line2p2.x) * (line1p1.y - line2p1.y)) + ((line2p1.y - line2p2.y) * (line2p1.x - line1p1.x));
		float c2 = ((line2p1.x - line2p2.x) * (line1p2.y - line2p1.y)) + ((line2p1.y - line2p2.y) * (line2p1.x - line1p2.x));
		float c3 = ((line1p1.x - line1p2.x) * (line2p1.y - line1p1.y)) + ((line1p1.y - line1p2.y) * (line1p1.x - line2p1.x));
		float c4 = ((line1p1.x - line1p2.x) * (line2p2.y - line1p1.y)) + ((line1p1.y - line1p2.y) * (line1p1.x - line2p2.x));
		
		// A product is negative only when the endpoints lie strictly on opposite sides, so
		// touching endpoints or collinear segments return false.
		return c1 * c2 < 0 && c3 * c4 < 0;
	}
}
