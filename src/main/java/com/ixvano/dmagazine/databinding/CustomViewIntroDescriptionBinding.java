/*
 * Binds the custom_view_intro_description layout, a ConstraintLayout holding five CommonTextView
 * children, to final typed fields. Both inflate overloads inflate the layout and pass its root to
 * bind. bind resolves each child by id and either returns a complete holder or throws naming the
 * first absent id.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

import jp.ixrivo.app.common.util.CommonTextView;

public final class CustomViewIntroDescriptionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CommonTextView deliveryEndText;

  @NonNull
  public final CommonTextView deliveryStartText;

  @NonNull
  public final CommonTextView detailText;

  @NonNull
  public final CommonTextView fileSizeText;

  @NonNull
  public final CommonTextView tableOfContentTitle;

  /**
   * Only bind calls this, after every lookup has succeeded, so no field is ever null.
   */
  private CustomViewIntroDescriptionBinding(@NonNull ConstraintLayout rootView,
      @NonNull CommonTextView deliveryEndText, @NonNull CommonTextView deliveryStartText,
      @NonNull CommonTextView detailText, @NonNull CommonTextView fileSizeText,
      @NonNull CommonTextView tableOfContentTitle) {
    this.rootView = rootView;
    this.deliveryEndText = deliveryEndText;
    this.deliveryStartText = deliveryStartText;
    this.detailText = detailText;
    this.fileSizeText = fileSizeText;
    this.tableOfContentTitle = tableOfContentTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomViewIntroDescriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomViewIntroDescriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by addView below rather than by the inflater, so root is the inflated
    // layout itself and not the parent.
    View root = inflater.inflate(R.layout.custom_view_intro_description, parent, false);
    // A true flag with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomViewIntroDescriptionBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported.
    int id;
    // Lookups run in declaration order; a null result leaves this block at once, so later ids are
    // never searched.
    missingId: {
      id = R.id.delivery_end_text;
      CommonTextView deliveryEndText = ViewBindings.findChildViewById(rootView, id);
      if (deliveryEndText == null) {
        break missingId;
      }

      id = R.id.delivery_start_text;
      CommonTextView deliveryStartText = ViewBindings.findChildViewById(rootView, id);
      if (deliveryStartText == null) {
        break missingId;
      }

      id = R.id.detail_text;
      CommonTextView detailText = ViewBindings.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }

      id = R.id.file_size_text;
      CommonTextView fileSizeText = ViewBindings.findChildViewById(rootView, id);
      if (fileSizeText == null) {
        break missingId;
      }

      id = R.id.table_of_content_title;
      CommonTextView tableOfContentTitle = ViewBindings.findChildViewById(rootView, id);
      if (tableOfContentTitle == null) {
        break missingId;
      }

      // Casts the root to ConstraintLayout, the root type this holder declares.
      return new CustomViewIntroDescriptionBinding((ConstraintLayout) rootView, deliveryEndText,
          deliveryStartText, detailText, fileSizeText, tableOfContentTitle);
    }
    // getResourceName turns the numeric id into its package:id/entry name; for example, if
    // detail_text is the first one missing, the message ends in id/detail_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
