/*
 * Bundles a typeface and a bold flag for the CyTextStatus constructors. A null typeface falls back
 * to the sans-serif default, and bold can only be turned on, never off again.
 */
package com.ixvano.dmagazine.cyclone.Loader;

import android.graphics.Typeface;

public class CyTextStatusParameter {
	public static final Typeface CY_FONTNAME_DEFAULT = Typeface.SANS_SERIF;
	
	private final Typeface mFontName;
	private boolean mIsBold;

	public CyTextStatusParameter() {
		this.mFontName = CY_FONTNAME_DEFAULT;
		this.mIsBold = false;
	}

	public CyTextStatusParameter(Typeface typeface) {
		if (typeface == null) {
			this.mFontName = CY_FONTNAME_DEFAULT;
		} else {
			this.mFontName = typeface;
		}
		this.mIsBold = false;
	}

	/**
	 * This is one-way: no method clears the flag.
	 */
	public void setIsBold() {
		this.mIsBold = true;
	}

	public Typeface getFontName() {
		return mFontName;
	}

	public boolean isBold() {
		return mIsBold;
	}
}
