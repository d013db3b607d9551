/*
 * Binds a detail-text cell holder to its layout and routes taps on the read link to the holder's
 * onClick. The constructor fills the two view fields and installs a debouncing click listener.
 * unbind may run only once: it nulls the fields and detaches that listener, so the view stops
 * calling into the holder.
 */
package com.ixvano.dmagazine.top;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvano.dmagazine.R;

public class RecyclerAdapterMIF$CustomDetailViewHolder_ViewBinding implements Unbinder {
  private RecyclerAdapterMIF.CustomDetailViewHolder target;

  /**
   * Keeps the clickable view so unbind can remove the listener from the same view it was set on,
   * after the holder's own field has been nulled.
   */
  private View detailReadView;

  public RecyclerAdapterMIF$CustomDetailViewHolder_ViewBinding(final RecyclerAdapterMIF.CustomDetailViewHolder target,
      View source) {
    this.target = target;

    View view;
    target._detailText = Utils.findRequiredViewAsType(source, R.id.magazine_introduction_detail, "field '_detailText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.magazine_introduction_detail_read, "field '_readNowText' and method 'onClick'");
    target._readNowText = Utils.castView(view, R.id.magazine_introduction_detail_read, "field '_readNowText'", TextView.class);
    detailReadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    RecyclerAdapterMIF.CustomDetailViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._detailText = null;
    target._readNowText = null;

    detailReadView.setOnClickListener(null);
    detailReadView = null;
  }
}
