/*
 * Holds the root LinearLayout of the header list item and its single CommonTextView. The inflate
 * overloads produce the view tree, and bind locates the text view by id or throws with its
 * resource name. getRoot returns the stored root for placing into a list or parent.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

import jp.ixrivo.app.common.util.CommonTextView;

/**
 * A view binding class for the layout R.layout.list_item_header.
 */
public final class ListItemHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CommonTextView listItemHeaderText01;

  private ListItemHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull CommonTextView listItemHeaderText01) {
    this.rootView = rootView;
    this.listItemHeaderText01 = listItemHeaderText01;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root. The manual addView afterwards
    // requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.list_item_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This is the only required child, so a failure here always reports list_item_header_text01.
      id = R.id.list_item_header_text01;
      CommonTextView listItemHeaderText01 = ViewBindings.findChildViewById(rootView, id);
      if (listItemHeaderText01 == null) {
        break missingId;
      }

      // The root must be a LinearLayout; another type throws ClassCastException at this cast.
      return new ListItemHeaderBinding((LinearLayout) rootView, listItemHeaderText01);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
