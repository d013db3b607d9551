/*
 * Binds the mode list item: a LinearLayout root with title and detail CommonTextViews, a view
 * named line, and a LinearLayout named titleLinearLayout. The inflate overloads create the tree
 * and pass its root to bind. bind looks up the four children in a fixed order and throws with the
 * resource name of the first one missing. On success, the fields and getRoot all point into that
 * one tree.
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
 * A view binding class for the layout R.layout.list_item_mode.
 */
public final class ListItemModeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CommonTextView detail;

  /**
   * Typed as plain View, so the lookup accepts any widget class carrying the id line.
   */
  @NonNull
  public final View line;

  @NonNull
  public final CommonTextView title;

  @NonNull
  public final LinearLayout titleLinearLayout;

  private ListItemModeBinding(@NonNull LinearLayout rootView, @NonNull CommonTextView detail,
      @NonNull View line, @NonNull CommonTextView title,
      @NonNull LinearLayout titleLinearLayout) {
    this.rootView = rootView;
    this.detail = detail;
    this.line = line;
    this.title = title;
    this.titleLinearLayout = titleLinearLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemModeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root. A true attachToParent then
    // needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.list_item_mode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemModeBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the current lookup, and a break leaves it naming the first absent view. For
    // example, if both detail and title are missing, detail is reported because it is checked
    // first.
    missingId: {
      id = R.id.detail;
      CommonTextView detail = ViewBindings.findChildViewById(rootView, id);
      if (detail == null) {
        break missingId;
      }

      id = R.id.line;
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.title;
      CommonTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_linearLayout;
      LinearLayout titleLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLinearLayout == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout.
      return new ListItemModeBinding((LinearLayout) rootView, detail, line, title,
          titleLinearLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
