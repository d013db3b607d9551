/*
 * Text style that CyTextTextureCache.get matches against each cached text texture.
 */
package com.ixvano.dmagazine.cyclone.Library.Loader;

import android.graphics.Typeface;

public interface CyTextStatusProtocol {
    Typeface getFontName();
	float getFontSize();
	boolean isBold();
	int getTextColor();
	int getBackgroundColor();
	boolean equalsStatus(CyTextStatusProtocol value);
}
