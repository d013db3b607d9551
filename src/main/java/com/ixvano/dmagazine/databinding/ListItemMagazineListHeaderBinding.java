/*
 * Binds the magazine-list header item: a RelativeLayout root and one CommonTextView. Its child id,
 * list_item_header_text01, matches the plain header item's, while its root is a RelativeLayout
 * instead of a LinearLayout. inflate builds the tree, and bind checks the child and casts the root
 * before constructing.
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

/**
 * A view binding class for the layout R.layout.list_item_magazine_list_header.
 */
public final class ListItemMagazineListHeaderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CommonTextView listItemHeaderText01;

  private ListItemMagazineListHeaderBinding(@NonNull RelativeLayout rootView,
      @NonNull CommonTextView listItemHeaderText01) {
    this.rootView = rootView;
    this.listItemHeaderText01 = listItemHeaderText01;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemMagazineListHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemMagazineListHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed for layout params only. Adding to it happens separately and only when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.list_item_magazine_list_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemMagazineListHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // There is one required child, so any failure names list_item_header_text01.
      id = R.id.list_item_header_text01;
      CommonTextView listItemHeaderText01 = ViewBindings.findChildViewById(rootView, id);
      if (listItemHeaderText01 == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout throws ClassCastException here, even when the text
      // view was found.
      return new ListItemMagazineListHeaderBinding((RelativeLayout) rootView, listItemHeaderText01);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
