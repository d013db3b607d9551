/*
 * Connects ViewerMagazineIntroductionFragment to its inflated view. The constructor assigns the
 * required RecyclerView and gives the bound button a debounced click listener that calls the
 * fragment's onClick. unbind reverses both steps, and a second unbind throws
 * IllegalStateException.
 */
package com.ixvano.dmagazine.viewer;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvano.dmagazine.R;

public class ViewerMagazineIntroductionFragment_ViewBinding implements Unbinder {
  private ViewerMagazineIntroductionFragment target;

  /**
   * Held so unbind can remove the click listener from the same button view.
   */
  private View view7f090041;

  public ViewerMagazineIntroductionFragment_ViewBinding(
      final ViewerMagazineIntroductionFragment target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_viewer_magazine_introduction01, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.button_fragment_viewer_magazine_introduction_1, "method 'onClick'");
    view7f090041 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    ViewerMagazineIntroductionFragment target = this.target;
    // target is nulled on the first unbind, so any later call fails fast instead of touching
    // cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;

    view7f090041.setOnClickListener(null);
    view7f090041 = null;
  }
}
