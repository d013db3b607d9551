/*
 * ButterKnife binding for MagazineIntroductionFragment. The constructor finds the required
 * recycler view in the inflated layout and assigns it to mRecyclerView. unbind nulls that field
 * and the stored target, which makes the binding single-use.
 */
package com.ixvano.dmagazine.top;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvano.dmagazine.R;

public class MagazineIntroductionFragment_ViewBinding implements Unbinder {
  private MagazineIntroductionFragment target;

  @UiThread
  public MagazineIntroductionFragment_ViewBinding(MagazineIntroductionFragment target,
      View source) {
    this.target = target;

    // The description string names the field in the error raised when the view is absent or has
    // another type.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_magazine_introduction01, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MagazineIntroductionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before the field means any later unbind reaches the
    // IllegalStateException above.
    this.target = null;

    target.mRecyclerView = null;
  }
}
