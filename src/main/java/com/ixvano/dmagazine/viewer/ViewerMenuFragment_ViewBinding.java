/*
 * Attaches ViewerMenuFragment's bottom bar view and five image buttons found in the given source
 * view. Each button gets a debounced click listener that calls its own handler, from onClick for
 * the first button through onClick5 for the fifth. The required-view helpers are used, so a
 * missing view or one of the wrong type fails during binding rather than later. unbind clears all
 * six fragment fields, removes every listener and drops the held views; calling it twice throws
 * IllegalStateException.
 */
package com.ixvano.dmagazine.viewer;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvano.dmagazine.R;

public class ViewerMenuFragment_ViewBinding implements Unbinder {
  private ViewerMenuFragment target;

  /**
   * These five fields each keep one bound button, in order from button_fragment_viewer_1 to
   * button_fragment_viewer_5, so unbind can remove its listener.
   */
  private View view7f09003b;

  private View view7f09003c;

  private View view7f09003d;

  private View view7f09003e;

  private View view7f09003f;

  public ViewerMenuFragment_ViewBinding(final ViewerMenuFragment target, View source) {
    this.target = target;

    View view;
    target.mBottomView = Utils.findRequiredViewAsType(source, R.id.layout_under_1, "field 'mBottomView'", ViewerBottomView.class);
    // Each button is looked up once as a plain View for the listener, then cast to ImageButton for
    // the fragment field, so both refer to the same view.
    view = Utils.findRequiredView(source, R.id.button_fragment_viewer_1, "field 'mSettingBtn' and method 'onClick'");
    target.mSettingBtn = Utils.castView(view, R.id.button_fragment_viewer_1, "field 'mSettingBtn'", ImageButton.class);
    view7f09003b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_fragment_viewer_2, "field 'mContentsBtn' and method 'onClick2'");
    target.mContentsBtn = Utils.castView(view, R.id.button_fragment_viewer_2, "field 'mContentsBtn'", ImageButton.class);
    view7f09003c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick2();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_fragment_viewer_3, "field 'mThumbnailBtn' and method 'onClick3'");
    target.mThumbnailBtn = Utils.castView(view, R.id.button_fragment_viewer_3, "field 'mThumbnailBtn'", ImageButton.class);
    view7f09003d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick3();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_fragment_viewer_4, "field 'mClippingBtn' and method 'onClick4'");
    target.mClippingBtn = Utils.castView(view, R.id.button_fragment_viewer_4, "field 'mClippingBtn'", ImageButton.class);
    view7f09003e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick4();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_fragment_viewer_5, "field 'mIntroductionBtn' and method 'onClick5'");
    target.mIntroductionBtn = Utils.castView(view, R.id.button_fragment_viewer_5, "field 'mIntroductionBtn'", ImageButton.class);
    view7f09003f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick5();
      }
    });
  }

  @Override
  public void unbind() {
    ViewerMenuFragment target = this.target;
    // target doubles as the bound flag; it is nulled here, so a second call throws before any
    // field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBottomView = null;
    target.mSettingBtn = null;
    target.mContentsBtn = null;
    target.mThumbnailBtn = null;
    target.mClippingBtn = null;
    target.mIntroductionBtn = null;

    // Listeners are removed from the held views rather than through the fragment fields, which
    // were already nulled above.
    view7f09003b.setOnClickListener(null);
    view7f09003b = null;
    view7f09003c.setOnClickListener(null);
    view7f09003c = null;
    view7f09003d.setOnClickListener(null);
    view7f09003d = null;
    view7f09003e.setOnClickListener(null);
    view7f09003e = null;
    view7f09003f.setOnClickListener(null);
    view7f09003f = null;
  }
}
