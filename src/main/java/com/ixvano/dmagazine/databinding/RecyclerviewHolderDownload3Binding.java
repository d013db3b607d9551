/*
 * Holds typed references to the views of the recyclerview_holder_download3 layout: a
 * ConstraintLayout root with twelve CommonTextViews and one Layer. Either inflate overload turns
 * the layout resource into a view tree and passes its root to bind. bind looks up all thirteen
 * children by id in a fixed order and builds the instance through the private constructor. Because
 * bind only returns once every child is found, each public field is non-null for the object's
 * whole life.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Layer;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

import jp.ixrivo.app.common.util.CommonTextView;

public final class RecyclerviewHolderDownload3Binding implements ViewBinding {
  /**
   * Private and reachable only through getRoot; it is typed as ConstraintLayout because bind casts
   * the inflated root to that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CommonTextView internalAppUsedSizeLabelText;

  @NonNull
  public final CommonTextView internalAppUsedSizeText;

  @NonNull
  public final CommonTextView internalTotalSpaceLabelText;

  @NonNull
  public final CommonTextView internalTotalSpaceText;

  @NonNull
  public final CommonTextView internalUsableSpaceLabelText;

  @NonNull
  public final CommonTextView internalUsableSpaceText;

  @NonNull
  public final CommonTextView removableAppUsedSizeLabelText;

  @NonNull
  public final CommonTextView removableAppUsedSizeText;

  /**
   * The only field that is not a CommonTextView. bind still requires it, so a layout without
   * removable_layer fails to bind.
   */
  @NonNull
  public final Layer removableLayer;

  @NonNull
  public final CommonTextView removableTotalSpaceLabelText;

  @NonNull
  public final CommonTextView removableTotalSpaceText;

  @NonNull
  public final CommonTextView removableUsableSpaceLabelText;

  @NonNull
  public final CommonTextView removableUsableSpaceText;

  /**
   * Private, so instances come only from bind after every lookup has succeeded; the constructor
   * only stores the references.
   */
  private RecyclerviewHolderDownload3Binding(@NonNull ConstraintLayout rootView,
      @NonNull CommonTextView internalAppUsedSizeLabelText,
      @NonNull CommonTextView internalAppUsedSizeText,
      @NonNull CommonTextView internalTotalSpaceLabelText,
      @NonNull CommonTextView internalTotalSpaceText,
      @NonNull CommonTextView internalUsableSpaceLabelText,
      @NonNull CommonTextView internalUsableSpaceText,
      @NonNull CommonTextView removableAppUsedSizeLabelText,
      @NonNull CommonTextView removableAppUsedSizeText, @NonNull Layer removableLayer,
      @NonNull CommonTextView removableTotalSpaceLabelText,
      @NonNull CommonTextView removableTotalSpaceText,
      @NonNull CommonTextView removableUsableSpaceLabelText,
      @NonNull CommonTextView removableUsableSpaceText) {
    this.rootView = rootView;
    this.internalAppUsedSizeLabelText = internalAppUsedSizeLabelText;
    this.internalAppUsedSizeText = internalAppUsedSizeText;
    this.internalTotalSpaceLabelText = internalTotalSpaceLabelText;
    this.internalTotalSpaceText = internalTotalSpaceText;
    this.internalUsableSpaceLabelText = internalUsableSpaceLabelText;
    this.internalUsableSpaceText = internalUsableSpaceText;
    this.removableAppUsedSizeLabelText = removableAppUsedSizeLabelText;
    this.removableAppUsedSizeText = removableAppUsedSizeText;
    this.removableLayer = removableLayer;
    this.removableTotalSpaceLabelText = removableTotalSpaceLabelText;
    this.removableTotalSpaceText = removableTotalSpaceText;
    this.removableUsableSpaceLabelText = removableUsableSpaceLabelText;
    this.removableUsableSpaceText = removableUsableSpaceText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerviewHolderDownload3Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerviewHolderDownload3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build LayoutParams from parent
    // without adding the view. Attaching is done by hand below, so bind always receives the
    // layout's own root and not the parent.
    View root = inflater.inflate(R.layout.recyclerview_holder_download3, parent, false);
    // When attachToParent is true, parent must be non-null because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerviewHolderDownload3Binding bind(@NonNull View rootView) {
    // Holds the id being looked up. After a failed lookup it still names the missing view, and the
    // error message below uses it.
    int id;
    // Each failed lookup breaks out of this labeled block, skips the return and falls through to
    // the throw, so later ids are never checked. Example: if internal_total_space_text is absent,
    // the first three lookups succeed, id stays at R.id.internal_total_space_text, and the
    // exception names that entry.
    missingId: {
      id = R.id.internal_app_used_size_label_text;
      CommonTextView internalAppUsedSizeLabelText = ViewBindings.findChildViewById(rootView, id);
      if (internalAppUsedSizeLabelText == null) {
        break missingId;
      }

      id = R.id.internal_app_used_size_text;
      CommonTextView internalAppUsedSizeText = ViewBindings.findChildViewById(rootView, id);
      if (internalAppUsedSizeText == null) {
        break missingId;
      }

      id = R.id.internal_total_space_label_text;
      CommonTextView internalTotalSpaceLabelText = ViewBindings.findChildViewById(rootView, id);
      if (internalTotalSpaceLabelText == null) {
        break missingId;
      }

      id = R.id.internal_total_space_text;
      CommonTextView internalTotalSpaceText = ViewBindings.findChildViewById(rootView, id);
      if (internalTotalSpaceText == null) {
        break missingId;
      }

      id = R.id.internal_usable_space_label_text;
      CommonTextView internalUsableSpaceLabelText = ViewBindings.findChildViewById(rootView, id);
      if (internalUsableSpaceLabelText == null) {
        break missingId;
      }

      id = R.id.internal_usable_space_text;
      CommonTextView internalUsableSpaceText = ViewBindings.findChildViewById(rootView, id);
      if (internalUsableSpaceText == null) {
        break missingId;
      }

      id = R.id.removable_app_used_size_label_text;
      CommonTextView removableAppUsedSizeLabelText = ViewBindings.findChildViewById(rootView, id);
      if (removableAppUsedSizeLabelText == null) {
        break missingId;
      }

      id = R.id.removable_app_used_size_text;
      CommonTextView removableAppUsedSizeText = ViewBindings.findChildViewById(rootView, id);
      if (removableAppUsedSizeText == null) {
        break missingId;
      }

      id = R.id.removable_layer;
      Layer removableLayer = ViewBindings.findChildViewById(rootView, id);
      if (removableLayer == null) {
        break missingId;
      }

      id = R.id.removable_total_space_label_text;
      CommonTextView removableTotalSpaceLabelText = ViewBindings.findChildViewById(rootView, id);
      if (removableTotalSpaceLabelText == null) {
        break missingId;
      }

      id = R.id.removable_total_space_text;
      CommonTextView removableTotalSpaceText = ViewBindings.findChildViewById(rootView, id);
      if (removableTotalSpaceText == null) {
        break missingId;
      }

      id = R.id.removable_usable_space_label_text;
      CommonTextView removableUsableSpaceLabelText = ViewBindings.findChildViewById(rootView, id);
      if (removableUsableSpaceLabelText == null) {
        break missingId;
      }

      id = R.id.removable_usable_space_text;
      CommonTextView removableUsableSpaceText = ViewBindings.findChildViewById(rootView, id);
      if (removableUsableSpaceText == null) {
        break missingId;
      }

      // The cast assumes the root is a ConstraintLayout; any other root view throws
      // ClassCastException here, after all lookups have passed.
      return new RecyclerviewHolderDownload3Binding((ConstraintLayout) rootView,
          internalAppUsedSizeLabelText, internalAppUsedSizeText, internalTotalSpaceLabelText,
          internalTotalSpaceText, internalUsableSpaceLabelText, internalUsableSpaceText,
          removableAppUsedSizeLabelText, removableAppUsedSizeText, removableLayer,
          removableTotalSpaceLabelText, removableTotalSpaceText, removableUsableSpaceLabelText,
          removableUsableSpaceText);
    }
    // getResourceName gives the full package:type/entry name. The lookup order above decides which
    // id is reported when several views are missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
