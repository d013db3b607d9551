/*
 * Connects a BottomMenuFragment to its layout. Each bound field is looked up by id in the given
 * root view. The back, forward and update buttons get debounced click listeners that call the
 * fragment's back, forward and update methods. The binding keeps its own references to the three
 * clickable views, so unbind can remove their listeners after clearing the fragment's fields.
 */
package com.ixvano.dmagazine.startup;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.window.webview.WebViewCommon;

public class BottomMenuFragment_ViewBinding implements Unbinder {
  private BottomMenuFragment target;

  private View mGoBackBtnView;
  private View mForwardBtnView;
  private View mUpdateBtnView;

  public BottomMenuFragment_ViewBinding(final BottomMenuFragment target, View source) {
    this.target = target;

    // These lookups fail at once when an id is missing or has the wrong view type. The quoted text
    // only names the field or method in that failure.
    target.mBottomView = Utils.findRequiredViewAsType(source, R.id.layout_bottom_menu_bar, "field 'mBottomView'", LinearLayout.class);
    View view = Utils.findRequiredView(source, R.id.button_fragment_back, "field 'mGoBackBtn' and method 'back'");
    target.mGoBackBtn = Utils.castView(view, R.id.button_fragment_back, "field 'mGoBackBtn'", ImageButton.class);
    mGoBackBtnView = view;
    // The debouncing listener drops clicks that arrive before an earlier click has been handled,
    // so rapid taps call back only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_fragment_forward, "field 'mForwardBtn' and method 'forward'");
    target.mForwardBtn = Utils.castView(view, R.id.button_fragment_forward, "field 'mForwardBtn'", ImageButton.class);
    mForwardBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.forward();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_fragment_update, "field 'mUpdateBtn' and method 'update'");
    target.mUpdateBtn = Utils.castView(view, R.id.button_fragment_update, "field 'mUpdateBtn'", ImageButton.class);
    mUpdateBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.update();
      }
    });
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'mWebView'", WebViewCommon.class);
  }

  @Override
  public void unbind() {
    BottomMenuFragment target = this.target;
    // unbind may run only once. The first call sets target to null, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBottomView = null;
    target.mGoBackBtn = null;
    target.mForwardBtn = null;
    target.mUpdateBtn = null;
    target.mWebView = null;

    // Listeners are removed as well as references, so the views stop calling into the released
    // fragment.
    mGoBackBtnView.setOnClickListener(null);
    mGoBackBtnView = null;
    mForwardBtnView.setOnClickListener(null);
    mForwardBtnView = null;
    mUpdateBtnView.setOnClickListener(null);
    mUpdateBtnView = null;
  }
}
