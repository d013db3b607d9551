/*
 * Wires PermissionActivity's views through ButterKnife. The constructor fills mPermissionHtml and
 * hooks the next button to onClickNext, and unbind undoes both; unbind can run only once.
 */
package com.ixvano.dmagazine.startup;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.window.webview.WebViewCommon;

public class PermissionActivity_ViewBinding implements Unbinder {
  private PermissionActivity target;

  private View view7f090042;

  public PermissionActivity_ViewBinding(PermissionActivity target) {
    // Without a given root, views are looked up in the activity window's decor view, so
    // setContentView must have run first.
    this(target, target.getWindow().getDecorView());
  }

  public PermissionActivity_ViewBinding(final PermissionActivity target, View source) {
    this.target = target;

    View view;
    target.mPermissionHtml = Utils.findRequiredViewAsType(source, R.id.permission_html, "field 'mPermissionHtml'", WebViewCommon.class);
    view = Utils.findRequiredView(source, R.id.button_next, "method 'onClickNext'");
    view7f090042 = view;
    // The debouncing listener drops a rapid repeat click, so a burst of taps reaches onClickNext
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNext();
      }
    });
  }

  @Override
  public void unbind() {
    PermissionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPermissionHtml = null;

    // Clearing the listener drops the anonymous class's reference to the activity.
    view7f090042.setOnClickListener(null);
    view7f090042 = null;
  }
}
