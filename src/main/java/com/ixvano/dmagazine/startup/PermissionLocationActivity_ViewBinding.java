/*
 * Extends the parent binding for PermissionLocationActivity. super binds the parent's field and
 * the next button, then this class fills the subclass's own mPermissionHtml.
 */
package com.ixvano.dmagazine.startup;

import android.view.View;

import butterknife.internal.Utils;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.window.webview.WebViewCommon;

public class PermissionLocationActivity_ViewBinding extends PermissionActivity_ViewBinding {
  private PermissionLocationActivity target;

  public PermissionLocationActivity_ViewBinding(PermissionLocationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PermissionLocationActivity_ViewBinding(PermissionLocationActivity target, View source) {
    super(target, source);

    this.target = target;

    // The subclass declares its own mPermissionHtml, which hides the parent's, so both fields end
    // up holding the same view.
    target.mPermissionHtml = Utils.findRequiredViewAsType(source, R.id.permission_html, "field 'mPermissionHtml'", WebViewCommon.class);
  }

  @Override
  public void unbind() {
    PermissionLocationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPermissionHtml = null;

    // The subclass field is cleared first, then super clears the parent's field and listener.
    super.unbind();
  }
}
