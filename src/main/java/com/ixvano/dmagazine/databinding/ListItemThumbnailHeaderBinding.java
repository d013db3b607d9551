/*
 * Wraps the inflated list_item_thumbnail_header layout in a holder whose root is a RelativeLayout.
 * inflate passes the new view to bind, which rejects null and casts it once, so
 * layoutThumbnailHeader and getRoot refer to one object.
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

public final class ListItemThumbnailHeaderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout layoutThumbnailHeader;

  private ListItemThumbnailHeaderBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout layoutThumbnailHeader) {
    this.rootView = rootView;
    this.layoutThumbnailHeader = layoutThumbnailHeader;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemThumbnailHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating with no parent means the root gets no layout params from a parent and is added
    // nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemThumbnailHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent but not attaching lets the parent shape the layout params;
    // attaching is a separate step below and needs a non-null parent.
    View root = inflater.inflate(R.layout.list_item_thumbnail_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemThumbnailHeaderBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The header is the root view itself rather than a child, so a plain cast stands in for a
    // lookup and a non-RelativeLayout root throws ClassCastException.
    RelativeLayout layout_thumbnail_header = (RelativeLayout) rootView;

    return new ListItemThumbnailHeaderBinding((RelativeLayout) rootView, layout_thumbnail_header
    );
  }
}
