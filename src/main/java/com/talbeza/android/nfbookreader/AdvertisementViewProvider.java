/*
 * Builds the view for an advertisement from its ID and the stored width and height.
 */
package com.talbeza.android.nfbookreader;

import android.view.View;

public interface AdvertisementViewProvider {
	public View getAdvertisementView(String uri, int width, int height);
}
