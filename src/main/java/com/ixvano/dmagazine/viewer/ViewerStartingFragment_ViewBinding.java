/*
 * Assigns ViewerStartingFragment's required ImageView from the source view on construction and
 * clears it on unbind. A second unbind throws IllegalStateException because target is already
 * null.
 */
package com.ixvano.dmagazine.viewer;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvano.dmagazine.R;

public class ViewerStartingFragment_ViewBinding implements Unbinder {
  private ViewerStartingFragment target;

  public ViewerStartingFragment_ViewBinding(ViewerStartingFragment target, View source) {
    this.target = target;

    // Fails at bind time if the view is absent or is not an ImageView.
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'mImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    ViewerStartingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView = null;
  }
}
