/*
 * Binds ApplicationInfoFragment's two buttons and status text. The first button is kept as a
 * TextView field and also runs checkAppVersion; the second only gets a listener, which runs
 * openSourceLicence. unbind clears the fields and both listeners, and throws if called twice.
 */
package com.ixvano.dmagazine.top;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvano.dmagazine.R;

public class ApplicationInfoFragment_ViewBinding implements Unbinder {
  private ApplicationInfoFragment target;

  private View view7f090036;
  private View view7f090037;

  public ApplicationInfoFragment_ViewBinding(final ApplicationInfoFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.button_fragment_application_info_1, "field 'mButtonFragmentApplicationInfo1' and method 'checkAppVersion'");
    // castView checks that the view already found is a TextView and throws otherwise, so the
    // button can be any TextView subclass.
    target.mButtonFragmentApplicationInfo1 = Utils.castView(view, R.id.button_fragment_application_info_1, "field 'mButtonFragmentApplicationInfo1'", TextView.class);
    view7f090036 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkAppVersion();
      }
    });
    target.mAppStatus = Utils.findRequiredViewAsType(source, R.id.app_status, "field 'mAppStatus'", TextView.class);
    // No field is stored for this button; view7f090037 keeps it only so that unbind can remove its
    // listener.
    view = Utils.findRequiredView(source, R.id.button_fragment_application_info_2, "method 'openSourceLicence'");
    view7f090037 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openSourceLicence();
      }
    });
  }

  @Override
  public void unbind() {
    ApplicationInfoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mButtonFragmentApplicationInfo1 = null;
    target.mAppStatus = null;

    // Removing the listeners drops the references they hold to the fragment.
    view7f090036.setOnClickListener(null);
    view7f090036 = null;
    view7f090037.setOnClickListener(null);
    view7f090037 = null;
  }
}
