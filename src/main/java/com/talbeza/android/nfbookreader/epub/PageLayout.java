package com.talbeza.android.nfbookreader.epub;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.talbeza.android.nfbookreader.ImageScrollDirectionType;
import com.talbeza.android.nfbookreader.PageView;
import com.talbeza.android.nfbookreader.SizeF;
import com.talbeza.android.nfbookreader.rendering.GraphicsUtils;
import com.talbeza.android.nfbookreader.rendering.PhysicalPageSide;
import com.talbeza.util.epub.SpreadLayoutSpec;

/**
 * Encapsulates the layout of a single page, for both scrolling and non-scrolling page views.
 */
/*package*/ final class PageLayout {
	private final Rect mSourceBounds;
	private final Matrix mChapterToPage;
	private final RectF mDrawBounds;
	private final RectF mLayoutBounds;
	private final ImageScrollDirectionType mScrollDirection;
	private final SizeF mSize;

	/**
	 * Constructor.
	 *
	 * @param layout the ChapterLayout to wrap.
     * @param sourceBounds A Rect that specifies the size of the source image to be converted.
	 *        <p>If width and height fields of sourceBounds are both zero, the source size is assumed to be equal to the standard size
	 *           specified in the ChapterLayout.
     * @param physicalPageSide the side of the page this view represents if a spread.
     *        {@code LEFT}, {@code RIGHT} or {@code SPREAD}.
     * @param marginSide the side used to choose the margins if a margin should be used.
     *        {@code RIGHT} uses the inside margin, any other side the outside margin.
     * @param nonScrolling true if this layout should be generated as non-scrolling page, false otherwise.
	 */
	public PageLayout(ChapterLayout layout, Rect sourceBounds, PhysicalPageSide physicalPageSide, PhysicalPageSide marginSide, boolean nonScrolling) {
		// Handle PDF pages: the source width is normalized to 10800, keeping the aspect ratio.
		if ("x-application/x-packedjson+pdf".equalsIgnoreCase(layout.getChapter().getMediaType())
				&& !(sourceBounds.width() == 0 && sourceBounds.height() == 0)) {
            // PDF sources are rescaled to a width of 10800, keeping the aspect ratio. For example,
            // 600x800 gives a height of 800/600*10800 = 14400.
            int height = Math.round((float) sourceBounds.height() / (float) sourceBounds.width() * 10800);
            sourceBounds = new Rect(0, 0, 10800, height);
        }
		// In the case of single-image resource, source image size is not available before the image is rendered.
		// In this case, sourceBounds is given as (width, height) = (0, 0).
		// To handle this case, use the notional page size from ChapterLayout in place of sourceBounds.
		else if (sourceBounds.width() == 0 && sourceBounds.height() == 0) {
			// PDF chapters reach this check only with empty source bounds, because the PDF
			// branch above skips that case.
			sourceBounds = layout.getStandardPageSize().toRect();
		}
		mSourceBounds = sourceBounds;

        // If non-scrolling mode requested, no scrolling.
        if (nonScrolling) {
		// mSourceBounds must already be set here, because computeScrollDirection() reads it for
		// the aspect ratios.
		mScrollDirection = ImageScrollDirectionType.NOT_SCROLL;
		} else {
			mScrollDirection = computeScrollDirection(layout);
		}
		// isUsingStandardLayout() reads mScrollDirection, so the direction must be assigned before
		// this call.
		if (isUsingStandardLayout(layout)) {
			mSize = layout.getStandardPageSize();
			// The order matters. The matrix computation reads mLayoutBounds, and
			// computeDrawBounds() reads mChapterToPage.
			mLayoutBounds = computeLayoutBoundsNonScrolling(layout, physicalPageSide, marginSide, nonScrolling);
			mChapterToPage = computeChapterToPageMatrixNonScrolling(layout, physicalPageSide);
			mDrawBounds = computeDrawBounds();
		} else {
			// The page is scrolled horizontally or vertically.
			// The entire source image is scaled to fit the pagination area along the side not being scrolled.
			final PaginationParameter paginationParameter = layout.getPaginationParameter();
			final RectF sourceRectF = new RectF(mSourceBounds);
			final RectF destRectF = new RectF(0, 0, paginationParameter.totalWidth(), paginationParameter.height);
			// The source is shrunk to one pixel along the scrolling direction, so that only the
			// other side determines the scale.
			switch (mScrollDirection) {
				case VERTICAL:
					// With a source height of 1, the START scale is min(destW/srcW, destH/1),
					// which is effectively the width ratio. For example, source 1000x3000 into
					// 500x800 gives scale 0.5 and a mapped size of 500x1500.
					sourceRectF.bottom = sourceRectF.top + 1;
					break;
				case NOT_SCROLL:
				case HORIZONTAL:
					sourceRectF.right = sourceRectF.left + 1;
					break;
				default:
					break;
			}
			mChapterToPage = new Matrix();
			mChapterToPage.setRectToRect(sourceRectF, destRectF, Matrix.ScaleToFit.START);
			// The full source is restored, so the mapped bounds may extend past the pagination
			// area along the scroll direction.
			sourceRectF.set(mSourceBounds);
			mChapterToPage.mapRect(destRectF, sourceRectF);
            // mLayoutBounds and mDrawBounds are the same instance here, so changing one changes
            // the other.
            mLayoutBounds = destRectF;
            mDrawBounds = destRectF;
            mSize = new SizeF(mDrawBounds.width(), mDrawBounds.height());
		}
	}

	private boolean isUsingStandardLayout(ChapterLayout layout) {
		if (mScrollDirection == ImageScrollDirectionType.NOT_SCROLL) {
			return true;
		}
		final PaginationParameter paginationParameter = layout.getPaginationParameter();
		final SpreadLayoutSpec layoutSpec = layout.getLayoutSpec();
		final SpreadLayoutSpec.PageSide pageSide = (layoutSpec != null ? layoutSpec.getPageSide() : null);
		// A centered page in horizontal comic scrolling keeps the standard layout even when it is
		// scrollable.
		if (paginationParameter != null && paginationParameter.animationType == PageView.AnimationType.SCROLL
				&& paginationParameter.scrollDirection == PageView.ScrollDirection.HORIZONTAL
				&& pageSide == SpreadLayoutSpec.PageSide.CENTER) {
			// Centered page in horizontal scroll mode.
			return true;
		}
		return false;
	}

	public Rect getSourceBounds() { return mSourceBounds; }
	public SizeF getSize() { return mSize; }

	/**
	 * @return bounds of this page within the zoom layer in page zoom level.
	 */
	public RectF getLayoutBounds() { return mLayoutBounds; }

	/**
	 * This is expected to hold the transformation matrix from source image coordinate to the ZoomLayer coordinate.
	 *
     * It MIGHT NOT be allowed to modify the Matrix instance obtained from this method.
     */
	public Matrix getChapterToPageMatrix() { return mChapterToPage; }

	/**
	 * The inverse matrix of the one returned by getChapterToPageMatrix().
	 */
	public Matrix getPageToChapterMatrix() {
        // Each call builds a new Matrix, so callers may modify the result.
        Matrix m = invert(mChapterToPage);
        return m;
    }

    /**
     * Inverts a matrix.
     *
     * @param matrix the matrix to invert.
     */
    public static Matrix invert(Matrix matrix) {
        Matrix inverse = new Matrix();
        // If the matrix is singular, Matrix.invert() leaves its argument untouched, so the result
        // stays the identity.
        matrix.invert(inverse);

        // These two translations cancel each other out.
        inverse.postTranslate(1.0f, 0.0f);
        inverse.postTranslate(-1.0f, 0.0f);

        return inverse;
    }

	/**
	 * @return the source bounds mapped into page coordinates.
	 */
	public RectF getDrawBounds() { return mDrawBounds; }
    /**
     * Both edges are inclusive, unlike Rect.contains(), which excludes the right and bottom edges.
     */
    public boolean containsPointInSourceBounds(int x, int y) {
        return mSourceBounds.left <= x && x <= mSourceBounds.right &&
               mSourceBounds.top <= y && y <= mSourceBounds.bottom;
    }

	/**
	 * @return the direction in which this page is scrollable, if any.
	 */
	private ImageScrollDirectionType computeScrollDirection(ChapterLayout layout) {
		final PaginationParameter paginationParameter = layout.getPaginationParameter();

		// If this is comic layout then let computeScrollDirectionComic() to handle it.
		final ImageScrollDirectionType scrollDirectionComic = computeScrollDirectionComic(layout);
		// Comic scroll rules take precedence over the OMF and spread-spec rules below.
		if (scrollDirectionComic != null) {
			return scrollDirectionComic;
		}

		final BookEPUB.OMFPageViewType omfPageViewType = paginationParameter.omfPageViewType;
		// A portrait OMF view overflows horizontally, and a landscape one overflows vertically.
		if (omfPageViewType != null && omfPageViewType.allowsOverflow()) {
			if (omfPageViewType.isPortrait) {
				return ImageScrollDirectionType.HORIZONTAL;
			} else {
				return ImageScrollDirectionType.VERTICAL;
			}
		}

		final SpreadLayoutSpec layoutSpec = layout.getLayoutSpec();

		if (layoutSpec.getRenditionLayout() != SpreadLayoutSpec.RenditionLayout.PREPAGINATED) {
			// Non-scrolling text pages.
			return ImageScrollDirectionType.NOT_SCROLL;
		}

		// At this point, we are in image mode.
		float sourceRatio = (float) mSourceBounds.width() / (float) mSourceBounds.height();
		// A source ratio above the destination ratio means the source is wider than the display.
		// For example, 2000x1000 (2.0) against 1200x800 (1.5) is wider.
		float destRatio = paginationParameter.totalWidth() / paginationParameter.height;

		// This check runs before the rendition-spread check, so it applies even when a spread is
		// specified.
		if (!paginationParameter.isPortrait && paginationParameter.disableLandscapeSyntheticSpread
				&& sourceRatio < destRatio) {
			// Synthetic spread is disabled in landscape mode and the source is narrower than the display.
			return ImageScrollDirectionType.VERTICAL;
		}

		if (layoutSpec.getRenditionSpread() != SpreadLayoutSpec.RenditionSpread.NONE) {
			return ImageScrollDirectionType.NOT_SCROLL;
		}

		switch (layoutSpec.getAccessOrientation()) {
			case UNDEFINED:
				return ImageScrollDirectionType.NOT_SCROLL;
			case LANDSCAPE:
				if (paginationParameter.isPortrait) {
					return ImageScrollDirectionType.NOT_SCROLL;
				}
				break;
			case PORTRAIT:
				if (!paginationParameter.isPortrait) {
					return ImageScrollDirectionType.NOT_SCROLL;
				}
				break;
		}

		// At this point, the pagination mode matches the image's accessOrientation.
		switch (layoutSpec.getAccessScroll()) {
			case HORIZONTAL:
				// Equal ratios need no scrolling and fall through to NOT_SCROLL.
				if (sourceRatio > destRatio) {
					return ImageScrollDirectionType.HORIZONTAL;
				}
				break;
			case VERTICAL:
				if (sourceRatio < destRatio) {
					return ImageScrollDirectionType.VERTICAL;
				}
				break;
			case BOTH:
				if (sourceRatio > destRatio) {
					return ImageScrollDirectionType.HORIZONTAL;
				}
				if (sourceRatio < destRatio) {
					return ImageScrollDirectionType.VERTICAL;
				}
				break;
		}
		return ImageScrollDirectionType.NOT_SCROLL;
	}

	/**
	 * For comic layout, determine scroll direction from PaginationParameter.scrollDirection.
	 * Vertical scrolling always yields {@code VERTICAL}. Horizontal scrolling yields {@code HORIZONTAL}, except in portrait
	 * mode when accessScroll is none of BOTH, HORIZONTAL and VERTICAL, which yields {@code NOT_SCROLL}.
	 * @param layout
	 * @return If this is not comic layout (i.e. value of the PaginationParameter.animationType field is not AnimationType.SCROLL
	 *          or value of the PaginationParameter.scrollDirection field is null) then returns {@code null}, otherwise returns
	 *          {@code HORIZONTAL, VERTICAL, NOT_SCROLL} as described above.
	 */
	private ImageScrollDirectionType computeScrollDirectionComic(ChapterLayout layout) {
		final PaginationParameter paginationParam = layout.getPaginationParameter();
		// Returning null makes computeScrollDirection() continue with its non-comic rules.
		if (paginationParam.animationType != PageView.AnimationType.SCROLL) {
			return null;
		}
		if (paginationParam.scrollDirection == null) {
			return null;
		}

		ImageScrollDirectionType returnVal = null;

		// Any other scrollDirection value also yields null.
		switch (paginationParam.scrollDirection) {
			case VERTICAL: {
				returnVal = computeScrollDirectionComicVerticalScroll(layout);
			}
			break;

			case HORIZONTAL:{
				returnVal = computeScrollDirectionComicHorizontalScroll(layout);
			}
			break;

			default:
				break;
		}

		return returnVal;
	}

	/**
	 * @param layout
	 * @return {@link ImageScrollDirectionType#VERTICAL}
	 */
	private ImageScrollDirectionType computeScrollDirectionComicVerticalScroll(ChapterLayout layout) {
		return ImageScrollDirectionType.VERTICAL;
	}

	private ImageScrollDirectionType computeScrollDirectionComicHorizontalScroll(ChapterLayout layout) {
		final PaginationParameter paginationParam = layout.getPaginationParameter();
		final SpreadLayoutSpec layoutSpec = layout.getLayoutSpec();

		// In landscape, horizontal comic scrolling ignores accessScroll.
		if (paginationParam.isPortrait == false) {
			return ImageScrollDirectionType.HORIZONTAL;
		} else {
			SpreadLayoutSpec.AccessScroll acessScroll = layoutSpec.getAccessScroll();
			switch (acessScroll) {
				case HORIZONTAL:
				case VERTICAL:
				case BOTH:
					return ImageScrollDirectionType.HORIZONTAL;
				default:
					return ImageScrollDirectionType.NOT_SCROLL;
			}
		}
	}

	/**
	 * @return true if both of the images are prepaginated, laid out on the same synthetic spread and the layout mode
	 *         is adjoined, false otherwise.
	 */
	private boolean layoutBoundsAdjoinOtherPage(ChapterLayout layout) {
		return layout.isSyntheticSpread() && layout.isBothChapterPrepaginated()
				&& layout.getPaginationParameter().layoutMode == BookEPUB.LayoutMode.PREPAGINATED_ADJOINED;
	}

	private RectF computeLayoutBoundsNonScrolling(ChapterLayout layout, PhysicalPageSide physicalPageSide, PhysicalPageSide marginSide, boolean nonScrolling) {
		RectF standardBounds = layout.getStandardPageLayoutBounds();

        // In non-scrolling mode, a smaller source is centered vertically.
		if (nonScrolling && GraphicsUtils.isSmaller(mSourceBounds, standardBounds)) {
			RectF newStandardBounds = new RectF(standardBounds);
			// Vertical center.
			float topMargin = (standardBounds.height() - mSourceBounds.height()) / 2.0f;
			// Only the height is changed, and the width is kept. For example, a standard height of
			// 1000 with a source height of 600 moves the top down by 200 and gives a height of
			// 600.
			newStandardBounds.top += topMargin;
			newStandardBounds.bottom = newStandardBounds.top + mSourceBounds.height();
			standardBounds = newStandardBounds;
		}

		if (!layoutBoundsAdjoinOtherPage(layout)) {
			// A copy is passed because updateBoundWithMargin() moves the rect in place. Without a
			// margin, the original standardBounds instance is returned.
			return layout.hasMargin() ? updateBoundWithMargin(new RectF(standardBounds), layout.getPaginationParameter(), marginSide) : standardBounds;
		}
		final PaginationParameter paginationParameter = layout.getPaginationParameter();
		RectF bounds = new RectF(standardBounds);
		// physicalPageSide must be non-null here, since switching on a null enum throws
		// NullPointerException.
		switch (physicalPageSide) {
		case SPREAD:
			if (layout.isComicLayout()) {
				// layout bounds are left as they are.
			}
			else {
				// In adjoined spreads, SPREAD is accepted only for comic layouts.
				throw new AssertionError();
			}
			break;
		case LEFT:
			// Align the right edge with the rounded-up page width.
			int width = (int) Math.ceil(paginationParameter.width);
			// The right edge is moved onto the rounded-up page width. For example, width 540.3
			// becomes 541, and bounds [100,640] are shifted by -99 to [1,541].
			bounds.offset(width - bounds.right, 0);
			break;
		case RIGHT:
			// Align the left edge with the left edge of the displayed area.
			bounds.offset(-bounds.left, 0);
			break;
		}

		return bounds;
	}

    /**
	 * Returns true if the layout bounds adjoin the other page and the source is narrower, in aspect ratio,
	 * than the layout bounds.
	 */
	private boolean drawBoundsAdjoinOtherPage(ChapterLayout layout) {
		if (!layoutBoundsAdjoinOtherPage(layout) ||
		    !layout.isBothChapterPrepaginated()) {
		  return false;
		}
		float aspectRatio = (float) mSourceBounds.width() / (float) mSourceBounds.height();
		float boundsAspectRatio = mLayoutBounds.width() / mLayoutBounds.height();
		// A narrower source leaves horizontal space in the bounds, which is where alignment toward
		// the spine takes effect.
		return aspectRatio < boundsAspectRatio;
	}

	/**
	 * Maps the source bounds into the layout bounds, aligned towards the adjoining page if needed.
	 */
	private Matrix computeChapterToPageMatrixNonScrolling(ChapterLayout layout, PhysicalPageSide physicalPageSide) {
		Matrix public_view_matrix = new Matrix();
		Matrix.ScaleToFit alignment;
		// When the page adjoins another, the image is pushed toward the shared edge. A LEFT page
		// aligns to END (right), and a RIGHT page aligns to START (left).
		if (drawBoundsAdjoinOtherPage(layout)) {
			switch (physicalPageSide) {
			// The default case covers SPREAD. Its position before the other cases does not change
			// which case matches.
			default:
				if (layout.isComicLayout()) {
					// Treat this case as center align.
					alignment = Matrix.ScaleToFit.CENTER;
					break;
				}
				else {
					throw new AssertionError();
				}
			case LEFT:
				alignment = Matrix.ScaleToFit.END;
				break;
			case RIGHT:
				alignment = Matrix.ScaleToFit.START;
			}
		} else {
			alignment = Matrix.ScaleToFit.CENTER;
		}
		RectF imageBounds = new RectF(mSourceBounds);
		RectF targetBounds = new RectF(mLayoutBounds);
		// setRectToRect() keeps the aspect ratio, so the image fits inside the target and may
		// leave gaps on one axis.
		public_view_matrix.setRectToRect(imageBounds, targetBounds, alignment);
		return public_view_matrix;
	}

	private RectF computeDrawBounds() {
		final RectF drawBounds = new RectF();
		// The draw bounds can be smaller than the layout bounds when the aspect ratios differ.
		mChapterToPage.mapRect(drawBounds, new RectF(mSourceBounds));
		return drawBounds;
	}

	/**
	 * Moves the given bounds to the margin offset for the given side. Does not update the scale.
	 */
	private RectF updateBoundWithMargin(RectF bound, PaginationParameter p, PhysicalPageSide side) {
		// A null side leaves the bounds where they are, so no margin is applied.
		if (side == null) {
			return bound;
		}
		switch (side) {
		case RIGHT:
			// offsetTo() moves only the top-left corner and keeps the size. The RIGHT side uses
			// the inside margin.
			bound.offsetTo(p.marginInside, p.marginTop);
			break;
		default:
			bound.offsetTo(p.marginOutside, p.marginTop);
			break;
		}
		return bound;
	}
}
