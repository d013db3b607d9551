/*
 * Callback for a click on a recycler row, giving the clicked view and its position.
 */
package com.ixvano.dmagazine.top;

import android.view.View;

/**
 * RecyclerViewListener.
 */
public interface OnRecyclerListener {
	void onRecyclerClicked(View v, int position);
}
