/*
 * Binds a ServiceItemsViewHolder to its row layout: title, detail, the clickable title container
 * and the separator line. A click on the container goes through a debouncing listener to
 * onClickTitle. unbind clears the four fields and that listener, and throws on a second call.
 */
package com.ixvano.dmagazine.startup;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvano.dmagazine.R;

public class RecyclerAdapterServiceItems$ServiceItemsViewHolder_ViewBinding implements Unbinder {
  private RecyclerAdapterServiceItems.ServiceItemsViewHolder target;

  private View view7f0901b8;

  public RecyclerAdapterServiceItems$ServiceItemsViewHolder_ViewBinding(final RecyclerAdapterServiceItems.ServiceItemsViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mDetail = Utils.findRequiredViewAsType(source, R.id.detail, "field 'mDetail'", TextView.class);
    // One lookup serves both the mLinearLayout field and the click handler; the description string
    // names both in the missing-view error.
    view = Utils.findRequiredView(source, R.id.title_linearLayout, "field 'mLinearLayout' and method 'onClickTitle'");
    target.mLinearLayout = Utils.castView(view, R.id.title_linearLayout, "field 'mLinearLayout'", LinearLayout.class);
    view7f0901b8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on, so the item's listener receives the title container, not
        // the whole row.
        target.onClickTitle(p0);
      }
    });
    target.mLine = Utils.findRequiredView(source, R.id.line, "field 'mLine'");
  }

  @Override
  public void unbind() {
    RecyclerAdapterServiceItems.ServiceItemsViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mDetail = null;
    target.mLinearLayout = null;
    target.mLine = null;

    view7f0901b8.setOnClickListener(null);
    view7f0901b8 = null;
  }
}
