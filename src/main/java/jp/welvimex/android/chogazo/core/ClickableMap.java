/*
 * Holds the clickable anchors of a page and resolves a touch point to the anchor under it. Each
 * Anchor carries either an in-book jump location or an external Uri, and owns shapes (rectangles,
 * circles, polygons) built from raw floats or from scaled string attributes. hitTest scans anchors
 * from the last added to the first. It returns the first anchor that has any shape containing the
 * point, wrapped with that anchor's target and the union bounding box of its shapes.
 * getBoundingBoxes gives one union box per anchor that has shapes.
 */
package jp.welvimex.android.chogazo.core;

import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.welvimex.android.chogazo.core.util.ShapeUtils;

public class ClickableMap {

	/**
	 * Insertion order matters: hitTest checks later anchors first, so an anchor added later wins
	 * where anchors overlap.
	 */
	private final ArrayList<Anchor> mAnchorList = new ArrayList<>();

	public void addAnchor(Anchor anchor) {
		mAnchorList.add(anchor);
	}
	
	public List<RectF> getBoundingBoxes() {
		List<RectF> boxes = new ArrayList<>();
		for (Anchor anchor : mAnchorList) {
			RectF boundingBox = anchor.getBoundingBox();
			if (boundingBox != null) {
				boxes.add(boundingBox);
			}
		}
		return boxes;
	}

	public HitTestResult hitTest(final PointF p) {
		HitTestResult result = null;
		for (int i = mAnchorList.size() - 1; i >= 0; --i) {
			Anchor anchor = mAnchorList.get(i);
			if ((result = getHitTestResult(anchor, p)) != null) {
				break;
			}
		}
		return result;
	}

	public int getCount() {
		return mAnchorList.size();
	}

	/**
	 * An anchor with no shapes never matches. That keeps HitTestResult's constructor from ever
	 * seeing a null bounding box on this path.
	 */
	private HitTestResult getHitTestResult(final Anchor anchor, final PointF p) {
		for (Shape shape : anchor.mShapeList) {
			if (shape.contains(p)) {
				return new HitTestResult(anchor);
			}
		}
		return null;
	}

	public static class HitTestResult {

		private final String mJumpPageLocation;
		private final Uri mExternalLink;
		private final RectF mBoundingBox;

		/**
		 * Throws if the anchor has no shapes. A result is only built after one of its shapes
		 * matched, so the box is present.
		 */
		private HitTestResult(final Anchor anchor) {
			mJumpPageLocation = anchor.mJumpPageLocation;
			mExternalLink = anchor.mExternalLink;
			mBoundingBox = anchor.getBoundingBox();
			if (mBoundingBox == null) {
				throw new IllegalArgumentException();
			}
		}

		public String getJumpPageLocation() {
			return mJumpPageLocation;
		}

		public Uri getExternalLink() {
			return mExternalLink;
		}
		
		RectF getBoundingBox() {
			return mBoundingBox;
		}
	}

	public static class Anchor {

		private final String mJumpPageLocation;
		private final Uri mExternalLink;
		private final ArrayList<Shape> mShapeList;

		public Anchor(final String location) {
			this(location, null);
		}

		public Anchor(final Uri uri) {
			this(null, uri);
		}

		/**
		 * At least one target is required. A null location together with a null Uri is rejected.
		 */
		private Anchor(final String location, final Uri uri) {
			if (location == null && uri == null) {
				throw new IllegalArgumentException();
			}
			mJumpPageLocation = location;
			mExternalLink = uri;
			mShapeList = new ArrayList<>();
		}

		public void addRect(final String x, final String y, final String width, final String height)
				throws IllegalArgumentException {
			addRect(x, y, width, height, 1);
		}

		/**
		 * A null x or y counts as 0, while a null width or height is rejected. All four values are
		 * multiplied by scale: x="10", width="20", scale 1.5 gives x 15 and width 30.
		 * Float.parseFloat throws NumberFormatException on non-numeric text.
		 */
		public void addRect(final String x, final String y, final String width, final String height,
				final float scale) throws IllegalArgumentException {
			if (width == null || height == null) {
				throw new IllegalArgumentException("width=" + width + ", height=" + height);
			} else if (scale <= 0) {
				throw new IllegalArgumentException("scale=" + scale);
			}
			addRect(
					(x == null ? 0 : Float.parseFloat(x)) * scale,
					(y == null ? 0 : Float.parseFloat(y)) * scale,
					Float.parseFloat(width) * scale,
					Float.parseFloat(height) * scale);
		}

		public void addRect(final float x, final float y, final float width, final float height)
				throws IllegalArgumentException {
			// The check runs after any scaling, so zero or negative sizes are rejected whichever
			// overload was used.
			if (width <= 0 || height <= 0) {
				throw new IllegalArgumentException("width=" + width + ", height=" + height);
			}
			mShapeList.add(new Rect(x, y, width, height));
		}

		public void addCircle(final String cx, final String cy, final String r)
				throws IllegalArgumentException {
			addCircle(cx, cy, r, 1);
		}

		/**
		 * Handled the same way as rectangles: a null center coordinate counts as 0, the radius
		 * must be present, and all three values are scaled.
		 */
		public void addCircle(final String cx, final String cy, final String r, final float scale)
				throws IllegalArgumentException {
			if (r == null) {
				throw new IllegalArgumentException("r=null");
			} else if (scale <= 0) {
				throw new IllegalArgumentException("scale=" + scale);
			}
			addCircle(
					(cx == null ? 0 : Float.parseFloat(cx)) * scale,
					(cy == null ? 0 : Float.parseFloat(cy)) * scale,
					Float.parseFloat(r) * scale);
		}

		public void addCircle(final float cx, final float cy, final float r)
				throws IllegalArgumentException {
			if (r <= 0) {
				throw new IllegalArgumentException("r=" + r);
			}
			mShapeList.add(new Circle(cx, cy, r));
		}

		public void addPolygon(final String pointsIncludingSpaceCommaTab)
				throws IllegalArgumentException {
			addPolygon(pointsIncludingSpaceCommaTab, 1);
		}

		/**
		 * Splits on tab, newline, carriage return, comma and space and drops empty pieces, so "0,0
		 * 10,0  10,10" yields six numbers. Each number is scaled, and Polygon then checks the
		 * count.
		 */
		public void addPolygon(final String pointsIncludingSpaceCommaTab, final float scale)
				throws IllegalArgumentException {
			if (pointsIncludingSpaceCommaTab == null) {
				throw new IllegalArgumentException("points=null");
			} else if (scale <= 0) {
				throw new IllegalArgumentException("scale=" + scale);
			}
			final List<Float> points = new ArrayList<>();
			for (String s : pointsIncludingSpaceCommaTab.split("[\t\n\r, ]")) {
				if (s.length() > 0) {
					points.add(Float.parseFloat(s) * scale);
				}
			}
			addPolygon(points);
		}

		public void addPolygon(final List<Float> points) throws IllegalArgumentException {
			mShapeList.add(new Polygon(points));
		}

		public int size() {
			return mShapeList.size();
		}
		
		/**
		 * Returns the union of all shape boxes. A rect at 0,0 sized 10x10 plus a circle at (20,5)
		 * with r 5 gives left 0, top 0, right 25, bottom 10.
		 */
		RectF getBoundingBox() {
			if (mShapeList.isEmpty()) {
				return null;
			}
			
			final RectF firstBox = mShapeList.get(0).getBoundingBox();
			float minX = firstBox.left;
			float minY = firstBox.top;
			float maxX = firstBox.right;
			float maxY = firstBox.bottom;

			for (int i = 1, I = mShapeList.size(); i < I; ++i) {
				final RectF boundingBox = mShapeList.get(i).getBoundingBox();
				
				if (minX > boundingBox.left) {
					minX = boundingBox.left;
				}
				if (maxX < boundingBox.right) {
					maxX = boundingBox.right;
				}
				
				if (minY > boundingBox.top) {
					minY = boundingBox.top;
				}
				if (maxY < boundingBox.bottom) {
					maxY = boundingBox.bottom;
				}
			}
			
			return new RectF(minX, minY, maxX, maxY);
		}
	}

	private static interface Shape {

		boolean contains(PointF p);
		
		RectF getBoundingBox();
	}

	private static class Rect implements Shape {

		final float mX;
		final float mY;
		final float mWidth;
		final float mHeight;

		Rect(final float x, final float y, final float width, final float height) {
			mX = x;
			mY = y;
			mWidth = width;
			mHeight = height;
		}

		@Override
		public boolean contains(final PointF p) {
			// Points on the edges count as inside.
			return (p.x >= mX && p.x <= mX + mWidth && p.y >= mY && p.y <= mY + mHeight);
		}

		@Override
		public RectF getBoundingBox() {
			return new RectF(mX, mY, mX + mWidth, mY + mHeight);
		}
	}

	private static class Circle implements Shape {

		final float mCx;
		final float mCy;
		final float mR;

		Circle(final float cx, final float cy, final float r) {
			mCx = cx;
			mCy = cy;
			mR = r;
		}

		@Override
		public boolean contains(final PointF p) {
			final float x = p.x - mCx;
			final float y = p.y - mCy;
			// Compares squared distances, so no square root is needed. Points on the circle count
			// as inside.
			return x * x + y * y <= mR * mR;
		}

		@Override
		public RectF getBoundingBox() {
			return new RectF(mCx - mR, mCy - mR, mCx + mR, mCy + mR);
		}
	}

	private static class Polygon implements Shape {

		/**
		 * Fixed far-off start of the segment used in contains. contains counts how many polygon
		 * edges the segment from here to the tested point crosses.
		 */
		private static final PointF LINE_1A = new PointF(100000f, 100000f);

		final ArrayList<PointF> mLine2List;

		Polygon(final List<Float> points) {
			mLine2List = new ArrayList<>();

			// At least three x,y pairs are required, meaning six or more numbers and an even
			// count.
			if (points.size() < 6 || points.size() % 2 == 1) {
				throw new IllegalArgumentException("number of point is invalid(" + points.size() + ")");
			}

			for (int i = 0, I = points.size(); i < I; i += 2) {
				final Float x = points.get(i);
				final Float y = points.get(i + 1);
				if (x == null || y == null) {
					throw new IllegalArgumentException(
							String.format(Locale.JAPAN, "points[%d] = (%s, %s)", i, x, y));
				}
				mLine2List.add(new PointF(x, y));
			}
		}

		@Override
		public boolean contains(final PointF p) {
			int count = 0;
			// Starting from the last vertex closes the outline: the first edge checked runs from
			// the last point back to the first.
			PointF line2p0 = mLine2List.get(mLine2List.size() - 1);
			for (PointF line2p1 : mLine2List) {
				if (ShapeUtils.intersectsLine(LINE_1A, p, line2p0, line2p1)) {
					++count;
				}
				line2p0 = line2p1;
			}
			// An odd number of crossings means the point is inside (even-odd rule).
			return count % 2 == 1;
		}

		@Override
		public RectF getBoundingBox() {
			float minX = mLine2List.get(0).x;
			float minY = mLine2List.get(0).y;
			float maxX = minX;
			float maxY = minY;
			
			for (int i = 1, I = mLine2List.size(); i < I; ++i) {
				final PointF point = mLine2List.get(i);
				
				// The else-if is enough because minX never exceeds maxX, so a value below minX
				// cannot also be above maxX.
				if (minX > point.x) {
					minX = point.x;
				} else if (maxX < point.x) {
					maxX = point.x;
				}
				
				if (minY > point.y) {
					minY = point.y;
				} else if (maxY < point.y) {
					maxY = point.y;
				}
			}
			
			return new RectF(minX, minY, maxX, maxY);
		}
	}
}
