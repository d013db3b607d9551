/*
 * Pairs a page number with the anchor's rectangle in pixels. equalArea compares only the four
 * rectangle edges, so areas on different pages can count as equal.
 */
package com.talbeza.bookreader;

import android.graphics.RectF;

public class PageArea
{
	private final int mPageNumber;
	// contains geometries of the anchor
	private final RectF mRect; // in pixel units

	PageArea(int pageNumber, RectF rect)
	{
		mPageNumber = pageNumber;
		mRect = rect;
	}

	public int getPageNumber()
	{
		return mPageNumber;
	}

	public RectF getRect()
	{
		return mRect;
	}

	boolean equalArea(PageArea area)
	{
		return mRect.left == area.mRect.left && mRect.top == area.mRect.top
				&& mRect.right == area.mRect.right && mRect.bottom == area.mRect.bottom;
	}

}
