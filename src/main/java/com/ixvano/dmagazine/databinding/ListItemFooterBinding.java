/*
 * Holds the root LinearLayout of the footer list item and its single CommonTextView. inflate
 * creates the view and bind finds the text view by id, throwing with that id's resource name if it
 * is absent. The private constructor then stores both.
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
 * A view binding class for the layout R.layout.list_item_footer.
 */
public final class ListItemFooterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CommonTextView listItemFooterText01;

  private ListItemFooterBinding(@NonNull LinearLayout rootView,
      @NonNull CommonTextView listItemFooterText01) {
    this.rootView = rootView;
    this.listItemFooterText01 = listItemFooterText01;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated without attaching so that bind always receives the layout root. With a
    // true attachToParent, the parent must be non-null.
    View root = inflater.inflate(R.layout.list_item_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemFooterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // With only one lookup, any failure message names list_item_footer_text01.
      id = R.id.list_item_footer_text01;
      CommonTextView listItemFooterText01 = ViewBindings.findChildViewById(rootView, id);
      if (listItemFooterText01 == null) {
        break missingId;
      }

      // The cast assumes a LinearLayout root. A layout with another root type throws
      // ClassCastException even when the text view is present.
      return new ListItemFooterBinding((LinearLayout) rootView, listItemFooterText01);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
