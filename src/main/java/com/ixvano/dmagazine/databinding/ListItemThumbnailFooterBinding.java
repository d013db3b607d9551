/*
 * Wraps the inflated list_item_thumbnail_footer layout, whose root is a RelativeLayout, in a
 * holder object. Both inflate overloads end in bind, which checks the view for null and casts it,
 * so getRoot and layoutThumbnailFooter return the same object.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixvano.dmagazine.R;

public final class ListItemThumbnailFooterBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout layoutThumbnailFooter;

  private ListItemThumbnailFooterBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout layoutThumbnailFooter) {
    this.rootView = rootView;
    this.layoutThumbnailFooter = layoutThumbnailFooter;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemThumbnailFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemThumbnailFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false so the inflater can build layout params that
    // suit it without adding the view; the branch below adds it, so parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.list_item_thumbnail_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemThumbnailFooterBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The footer view is the layout's root itself, so no child lookup is done; a root of any other
    // type fails here with ClassCastException.
    RelativeLayout layout_thumbnail_footer = (RelativeLayout) rootView;

    return new ListItemThumbnailFooterBinding((RelativeLayout) rootView, layout_thumbnail_footer
    );
  }
}
