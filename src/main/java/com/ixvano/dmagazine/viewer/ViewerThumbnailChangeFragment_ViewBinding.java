/*
 * Wires two buttons of the thumbnail-change fragment into its fields and sends their clicks to
 * onClickPage and onClickList. unbind reverses each step and may run only once per binding.
 */
package com.ixvano.dmagazine.viewer;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvano.dmagazine.R;

public class ViewerThumbnailChangeFragment_ViewBinding implements Unbinder {
  private ViewerThumbnailChangeFragment target;

  /**
   * Kept only so unbind can detach the listeners after the target's fields are cleared.
   */
  private View pageButtonView;
  private View listButtonView;

  public ViewerThumbnailChangeFragment_ViewBinding(final ViewerThumbnailChangeFragment target,
                                                   View source) {
    this.target = target;

    // findRequiredView throws with the quoted description if the id is absent from source, so a
    // layout without button_page fails at bind time rather than on first use.
    View pageButton =
      Utils.findRequiredView(source, R.id.button_page, "field 'mButtonPage' and method 'onClickPage'");
    target.mButtonPage =
      Utils.castView(pageButton, R.id.button_page, "field 'mButtonPage'", Button.class);
    pageButtonView = pageButton;
    // The debouncing listener ignores a click that arrives while an earlier one is still pending,
    // so a quick double tap calls onClickPage once.
    pageButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPage();
      }
    });
    View listButton =
      Utils.findRequiredView(source, R.id.button_article, "field 'mButtonList' and method 'onClickList'");
    target.mButtonList =
      Utils.castView(listButton, R.id.button_article, "field 'mButtonList'", Button.class);
    listButtonView = listButton;
    listButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickList();
      }
    });
  }

  @Override
  public void unbind() {
    ViewerThumbnailChangeFragment target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mButtonPage = null;
    target.mButtonList = null;

    pageButtonView.setOnClickListener(null);
    pageButtonView = null;
    listButtonView.setOnClickListener(null);
    listButtonView = null;
  }
}
