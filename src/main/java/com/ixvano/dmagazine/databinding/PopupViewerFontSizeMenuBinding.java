/*
 * Binds the popup_viewer_font_size_menu layout, a FrameLayout root whose children include cancel,
 * default and OK buttons, a LinearLayout, a SeekBar and a CommonTextView. Either inflate overload
 * inflates the layout and passes the root to bind, which resolves the six children one by one in
 * declared order. The first missing id stops the search and is reported in a NullPointerException,
 * so a holder is built only when all six views are present.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

import jp.ixrivo.app.common.util.CommonTextView;

public final class PopupViewerFontSizeMenuBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonDefault;

  @NonNull
  public final Button buttonOk;

  @NonNull
  public final LinearLayout layoutPopupViewerSettingMenu2;

  /**
   * The binding holds only the SeekBar reference and sets no range, progress or listener; all of
   * that is left to the code that uses the popup.
   */
  @NonNull
  public final SeekBar seekbarViewerSettingMenu3;

  @NonNull
  public final CommonTextView textViewerSettingMenu5;

  private PopupViewerFontSizeMenuBinding(@NonNull FrameLayout rootView,
      @NonNull Button buttonCancel, @NonNull Button buttonDefault, @NonNull Button buttonOk,
      @NonNull LinearLayout layoutPopupViewerSettingMenu2,
      @NonNull SeekBar seekbarViewerSettingMenu3,
      @NonNull CommonTextView textViewerSettingMenu5) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonDefault = buttonDefault;
    this.buttonOk = buttonOk;
    this.layoutPopupViewerSettingMenu2 = layoutPopupViewerSettingMenu2;
    this.seekbarViewerSettingMenu3 = seekbarViewerSettingMenu3;
    this.textViewerSettingMenu5 = textViewerSettingMenu5;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupViewerFontSizeMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // The single-argument form inflates with no parent, so the root gets no parent-derived layout
    // params and is attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupViewerFontSizeMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to create suitable layout params here; the view joins the parent
    // only through the addView below, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.popup_viewer_font_size_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupViewerFontSizeMenuBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the failure below can name the missing view.
    int id;
    missingId: {
      // Checks follow field order: if both button_ok and the seekbar are missing, id stops at
      // R.id.button_ok and only that view is named.
      id = R.id.button_cancel;
      Button buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.button_default;
      Button buttonDefault = ViewBindings.findChildViewById(rootView, id);
      if (buttonDefault == null) {
        break missingId;
      }

      id = R.id.button_ok;
      Button buttonOk = ViewBindings.findChildViewById(rootView, id);
      if (buttonOk == null) {
        break missingId;
      }

      id = R.id.layout_popup_viewer_setting_menu_2;
      LinearLayout layoutPopupViewerSettingMenu2 = ViewBindings.findChildViewById(rootView, id);
      if (layoutPopupViewerSettingMenu2 == null) {
        break missingId;
      }

      id = R.id.seekbar_viewer_setting_menu_3;
      SeekBar seekbarViewerSettingMenu3 = ViewBindings.findChildViewById(rootView, id);
      if (seekbarViewerSettingMenu3 == null) {
        break missingId;
      }

      id = R.id.text_viewer_setting_menu_5;
      CommonTextView textViewerSettingMenu5 = ViewBindings.findChildViewById(rootView, id);
      if (textViewerSettingMenu5 == null) {
        break missingId;
      }

      // All six children were found by this point; the root must be a FrameLayout or the cast
      // throws ClassCastException.
      return new PopupViewerFontSizeMenuBinding((FrameLayout) rootView, buttonCancel, buttonDefault,
          buttonOk, layoutPopupViewerSettingMenu2, seekbarViewerSettingMenu3,
          textViewerSettingMenu5);
    }
    // Only the break paths reach here, so id is the first lookup that returned null, and its
    // resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
