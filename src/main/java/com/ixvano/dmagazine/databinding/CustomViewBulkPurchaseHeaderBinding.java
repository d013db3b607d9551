/*
 * Binds the bulk purchase header layout, whose root must be a RelativeLayout. inflate builds the
 * tree, and bind finds each child by id, throwing on the first one that is missing. Only a
 * complete set reaches the constructor, so the public fields are never null.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

import jp.ixrivo.app.common.util.CommonTextView;

public final class CustomViewBulkPurchaseHeaderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CommonTextView pageInfoText;

  @NonNull
  public final RelativeLayout titleContainer;

  @NonNull
  public final CommonTextView titleText;

  private CustomViewBulkPurchaseHeaderBinding(@NonNull RelativeLayout rootView,
      @NonNull CommonTextView pageInfoText, @NonNull RelativeLayout titleContainer,
      @NonNull CommonTextView titleText) {
    this.rootView = rootView;
    this.pageInfoText = pageInfoText;
    this.titleContainer = titleContainer;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomViewBulkPurchaseHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomViewBulkPurchaseHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the returned view is the layout's own root, which bind
    // expects. The optional addView below then attaches it.
    View root = inflater.inflate(R.layout.custom_view_bulk_purchase_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomViewBulkPurchaseHeaderBinding bind(@NonNull View rootView) {
    int id;
    // The three lookups run in field order. The first null breaks out with id still set to that
    // view, and the code after the block names it in the exception. Example: if title_container is
    // missing, id stays R.id.title_container, and the message names it even though page_info_text
    // was found.
    missingId: {
      id = R.id.page_info_text;
      CommonTextView pageInfoText = ViewBindings.findChildViewById(rootView, id);
      if (pageInfoText == null) {
        break missingId;
      }

      id = R.id.title_container;
      RelativeLayout titleContainer = ViewBindings.findChildViewById(rootView, id);
      if (titleContainer == null) {
        break missingId;
      }

      // The intro detail layout uses the same title_text id. There is no clash, because each
      // lookup searches only below the root passed in.
      id = R.id.title_text;
      CommonTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a RelativeLayout.
      return new CustomViewBulkPurchaseHeaderBinding((RelativeLayout) rootView, pageInfoText,
          titleContainer, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
