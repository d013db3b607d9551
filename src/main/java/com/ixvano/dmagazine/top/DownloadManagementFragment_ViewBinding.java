/*
 * Binds DownloadManagementFragment's edit and delete controls: an edit container with its edit
 * button, a delete container with cancel, select-all and delete controls, and a background image.
 * Four clickable views each get a debouncing listener that passes the clicked view to onEditClick,
 * onCancelClick, onSelectAllClick or onDeleteClick. unbind nulls all nine fields, then detaches
 * the four listeners in the order they were attached, and throws if the bindings were already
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

public class DownloadManagementFragment_ViewBinding implements Unbinder {
  private DownloadManagementFragment target;

  /**
   * Each of these holds a clicked view solely so that unbind can detach its listener.
   */
  private View view7f090035;
  private View view7f090032;
  private View view7f09006d;
  private View view7f090034;

  public DownloadManagementFragment_ViewBinding(final DownloadManagementFragment target,
      View source) {
    this.target = target;

    View view;
    // The edit and delete containers get no listeners; only the four views wired below react to
    // clicks.
    target.mEditContainer = Utils.findRequiredViewAsType(source, R.id.edit_container, "field 'mEditContainer'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.button_edit, "field 'mButtonEdit' and method 'onEditClick'");
    target.mButtonEdit = Utils.castView(view, R.id.button_edit, "field 'mButtonEdit'", Button.class);
    view7f090035 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditClick(p0);
      }
    });
    target.mDeleteContainer = Utils.findRequiredViewAsType(source, R.id.delete_container, "field 'mDeleteContainer'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.button_cancel, "field 'mButtonCancel' and method 'onCancelClick'");
    target.mButtonCancel = Utils.castView(view, R.id.button_cancel, "field 'mButtonCancel'", Button.class);
    view7f090032 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick(p0);
      }
    });
    // Here the select-all container calls onSelectAllClick, whereas the cache and clipping delete
    // bindings route the same id to onCheckClick.
    view = Utils.findRequiredView(source, R.id.delete_select_all_container, "field 'mSelectAllContainer' and method 'onSelectAllClick'");
    target.mSelectAllContainer = Utils.castView(view, R.id.delete_select_all_container, "field 'mSelectAllContainer'", ViewGroup.class);
    view7f09006d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectAllClick(p0);
      }
    });
    target.mSelectAllBtn = Utils.findRequiredViewAsType(source, R.id.checkbox_cd1_1, "field 'mSelectAllBtn'", CheckBox.class);
    target.mTextSelectAll = Utils.findRequiredViewAsType(source, R.id.text_select_all, "field 'mTextSelectAll'", TextView.class);
    // The delete button uses button_delete, not the button_cd1_2 id used by the other delete
    // bindings.
    view = Utils.findRequiredView(source, R.id.button_delete, "field 'mDeleteBtn' and method 'onDeleteClick'");
    target.mDeleteBtn = Utils.castView(view, R.id.button_delete, "field 'mDeleteBtn'", Button.class);
    view7f090034 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteClick(p0);
      }
    });
    target.mBackground = Utils.findRequiredViewAsType(source, R.id.download_management_background, "field 'mBackground'", ImageView.class);
  }

  @Override
  public void unbind() {
    DownloadManagementFragment target = this.target;
    // target is nulled before any view is touched, so the binding already counts as cleared even
    // if a later step throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditContainer = null;
    target.mButtonEdit = null;
    target.mDeleteContainer = null;
    target.mButtonCancel = null;
    target.mSelectAllContainer = null;
    target.mSelectAllBtn = null;
    target.mTextSelectAll = null;
    target.mDeleteBtn = null;
    target.mBackground = null;

    // Listeners are removed only after the fields are nulled; each removal drops the fragment
    // reference that its anonymous listener captured.
    view7f090035.setOnClickListener(null);
    view7f090035 = null;
    view7f090032.setOnClickListener(null);
    view7f090032 = null;
    view7f09006d.setOnClickListener(null);
    view7f09006d = null;
    view7f090034.setOnClickListener(null);
    view7f090034 = null;
  }
}
