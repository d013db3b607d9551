/*
 * Binds CacheDeleteFragment's delete screen: a select-all container with its checkbox and label, a
 * delete button and a background image. Container clicks go to onCheckClick and button clicks to
 * onDeleteClick, each through a debouncing listener that passes along the clicked view. unbind
 * nulls the five fields and detaches both listeners, throwing if the bindings were already
 * cleared.
 */
package com.ixvano.dmagazine.top;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvano.dmagazine.R;

public class CacheDeleteFragment_ViewBinding implements Unbinder {
  private CacheDeleteFragment target;

  private View view7f09006d;
  private View view7f090033;

  public CacheDeleteFragment_ViewBinding(final CacheDeleteFragment target, View source) {
    this.target = target;

    View view;
    // The click target is the whole container, not the checkbox; mSelectAllBtn is bound separately
    // from checkbox_cd1_1 and has no listener of its own.
    view = Utils.findRequiredView(source, R.id.delete_select_all_container, "field 'mSelectAllContainer' and method 'onCheckClick'");
    target.mSelectAllContainer = Utils.castView(view, R.id.delete_select_all_container, "field 'mSelectAllContainer'", ViewGroup.class);
    view7f09006d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCheckClick(p0);
      }
    });
    target.mSelectAllBtn = Utils.findRequiredViewAsType(source, R.id.checkbox_cd1_1, "field 'mSelectAllBtn'", CheckBox.class);
    target.mTextSelectAll = Utils.findRequiredViewAsType(source, R.id.text_select_all, "field 'mTextSelectAll'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_cd1_2, "field 'mDeleteBtn' and method 'onDeleteClick'");
    target.mDeleteBtn = Utils.castView(view, R.id.button_cd1_2, "field 'mDeleteBtn'", Button.class);
    view7f090033 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteClick(p0);
      }
    });
    // This is the only lookup whose id differs from ClippingDeleteFragment's binding, which uses
    // the same ids for every other view.
    target.mBackground = Utils.findRequiredViewAsType(source, R.id.cache_delete_background, "field 'mBackground'", ImageView.class);
  }

  @Override
  public void unbind() {
    CacheDeleteFragment target = this.target;
    // Without this check, a second call would dereference a null target; instead it fails with
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSelectAllContainer = null;
    target.mSelectAllBtn = null;
    target.mTextSelectAll = null;
    target.mDeleteBtn = null;
    target.mBackground = null;

    view7f09006d.setOnClickListener(null);
    view7f09006d = null;
    view7f090033.setOnClickListener(null);
    view7f090033 = null;
  }
}
