/*
 * Binds a layout whose root is itself the thumbnail ImageView, so there are no child lookups: bind
 * casts the root and uses it for both fields.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixvano.dmagazine.R;

public final class ThumbnailAdapterBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  @NonNull
  public final ImageView thumbnailImage;

  private ThumbnailAdapterBinding(@NonNull ImageView rootView,
      @NonNull ImageView thumbnailImage) {
    this.rootView = rootView;
    this.thumbnailImage = thumbnailImage;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static ThumbnailAdapterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ThumbnailAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.thumbnail_adapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * This can fail only on a null root or on a root that is not an ImageView, the latter with a
   * ClassCastException.
   */
  @NonNull
  public static ThumbnailAdapterBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    ImageView thumbnailImage = (ImageView) rootView;

    // Both constructor arguments are the same view, so getRoot() and thumbnailImage always return
    // one object.
    return new ThumbnailAdapterBinding((ImageView) rootView, thumbnailImage);
  }
}
