/*
 * Inflates or wraps the dialog_favorite_setting layout and exposes typed references to a checkbox,
 * a linear layout and two text views. inflate builds the tree and passes its root to bind. bind
 * resolves the four children by id in order and throws a NullPointerException naming the first one
 * missing. Only after all four are found does it cast the root to RelativeLayout and build the
 * binding.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

import jp.ixrivo.app.common.util.CommonTextView;

public final class DialogFavoriteSettingBinding implements ViewBinding {
  /**
   * This is the root returned by getRoot. Unlike the other views, it is not exposed as a public
   * field.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckBox checkboxDialogFavoriteSetting1;

  @NonNull
  public final LinearLayout linearlayoutDialogFavorite1;

  @NonNull
  public final CommonTextView textHolderAccount11;

  @NonNull
  public final CommonTextView textHolderAccount12;

  private DialogFavoriteSettingBinding(@NonNull RelativeLayout rootView,
      @NonNull CheckBox checkboxDialogFavoriteSetting1,
      @NonNull LinearLayout linearlayoutDialogFavorite1,
      @NonNull CommonTextView textHolderAccount11, @NonNull CommonTextView textHolderAccount12) {
    this.rootView = rootView;
    this.checkboxDialogFavoriteSetting1 = checkboxDialogFavoriteSetting1;
    this.linearlayoutDialogFavorite1 = linearlayoutDialogFavorite1;
    this.textHolderAccount11 = textHolderAccount11;
    this.textHolderAccount12 = textHolderAccount12;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFavoriteSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no container layout params and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFavoriteSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params; the root is added by hand below so that
    // bind receives the layout root.
    View root = inflater.inflate(R.layout.dialog_favorite_setting, parent, false);
    // A true flag with a null parent throws a NullPointerException on addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFavoriteSettingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run checkbox, linear layout, then the two text views. If text_holder_account1_1
      // and text_holder_account1_2 are both absent, the message names only text_holder_account1_1.
      id = R.id.checkbox_dialog_favorite_setting_1;
      CheckBox checkboxDialogFavoriteSetting1 = ViewBindings.findChildViewById(rootView, id);
      if (checkboxDialogFavoriteSetting1 == null) {
        break missingId;
      }

      id = R.id.linearlayout_dialog_favorite_1;
      LinearLayout linearlayoutDialogFavorite1 = ViewBindings.findChildViewById(rootView, id);
      if (linearlayoutDialogFavorite1 == null) {
        break missingId;
      }

      id = R.id.text_holder_account1_1;
      CommonTextView textHolderAccount11 = ViewBindings.findChildViewById(rootView, id);
      if (textHolderAccount11 == null) {
        break missingId;
      }

      id = R.id.text_holder_account1_2;
      CommonTextView textHolderAccount12 = ViewBindings.findChildViewById(rootView, id);
      if (textHolderAccount12 == null) {
        break missingId;
      }

      // The root cast happens here, after all lookups. A root that is not a RelativeLayout but
      // holds all four ids throws ClassCastException rather than the missing-id exception.
      return new DialogFavoriteSettingBinding((RelativeLayout) rootView,
          checkboxDialogFavoriteSetting1, linearlayoutDialogFavorite1, textHolderAccount11,
          textHolderAccount12);
    }
    // Reached only via a break, when id still holds the id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
