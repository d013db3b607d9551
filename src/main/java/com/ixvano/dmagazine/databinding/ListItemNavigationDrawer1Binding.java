/*
 * Binds the first navigation-drawer list item: a RelativeLayout root and one CommonTextView with
 * id text1. inflate creates the tree and bind finds text1 or throws with its resource name. The
 * private constructor then stores both.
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
 * A view binding class for the layout R.layout.list_item_navigation_drawer1.
 */
public final class ListItemNavigationDrawer1Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CommonTextView text1;

  private ListItemNavigationDrawer1Binding(@NonNull RelativeLayout rootView,
      @NonNull CommonTextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemNavigationDrawer1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemNavigationDrawer1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here, and attaching requires both a true flag and a
    // non-null parent.
    View root = inflater.inflate(R.layout.list_item_navigation_drawer1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemNavigationDrawer1Binding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // text1 is the only required child, so every failure message names it.
      id = R.id.text1;
      CommonTextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root; other root types throw ClassCastException.
      return new ListItemNavigationDrawer1Binding((RelativeLayout) rootView, text1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
