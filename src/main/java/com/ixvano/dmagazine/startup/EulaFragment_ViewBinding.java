/*
 * Connects an EulaFragment to its layout. The start button, check box and WebView are looked up by
 * id and stored in the fragment. The start button, the check container and the finish view get
 * debounced click listeners that call the fragment's handlers. unbind clears the fields, then
 * detaches the three listeners through references the binding kept.
 */
package com.ixvano.dmagazine.startup;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.window.webview.WebViewCommon;

public class EulaFragment_ViewBinding implements Unbinder {
  private EulaFragment target;

  private View mUseStartView;
  private View mCheckContainerView;
  private View mAppFinishView;

  public EulaFragment_ViewBinding(final EulaFragment target, View source) {
    this.target = target;

    // The start button is both a field and a click target, so the view found is cast for the field
    // and also kept for unbind.
    View view = Utils.findRequiredView(source, R.id.use_start, "field '_useStartButton' and method 'onClickButton'");
    target._useStartButton = Utils.castView(view, R.id.use_start, "field '_useStartButton'", Button.class);
    mUseStartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickButton();
      }
    });
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkBox, "field 'checkBox'", CheckBox.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.eula_html, "field 'mWebView'", WebViewCommon.class);
    // check_container and app_finish are click targets only. No fragment field holds them, so the
    // binding's own references are the only way to detach them.
    view = Utils.findRequiredView(source, R.id.check_container, "method 'onClickCheck'");
    mCheckContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // onClickCheck receives the clicked container view itself as its argument.
        target.onClickCheck(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.app_finish, "method 'onClickAppFinish'");
    mAppFinishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickAppFinish();
      }
    });
  }

  @Override
  public void unbind() {
    EulaFragment target = this.target;
    // A second unbind throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._useStartButton = null;
    target.checkBox = null;
    target.mWebView = null;

    mUseStartView.setOnClickListener(null);
    mUseStartView = null;
    mCheckContainerView.setOnClickListener(null);
    mCheckContainerView = null;
    mAppFinishView.setOnClickListener(null);
    mAppFinishView = null;
  }
}
