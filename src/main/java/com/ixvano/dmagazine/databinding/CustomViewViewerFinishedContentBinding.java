/*
 * Inflates or wraps the custom_view_viewer_finished_content layout and exposes typed references to
 * a cover image, a name text view, a favorite button and its surrounding frame. inflate creates
 * the view tree and passes its root to bind. bind resolves the four children in order and fails
 * with a NullPointerException naming the first missing id. Success requires a RelativeLayout root.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.ixvano.dmagazine.R;

import jp.ixrivo.app.common.util.CommonTextView;

public final class CustomViewViewerFinishedContentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView contentCover;

  @NonNull
  public final CommonTextView contentName;

  @NonNull
  public final MaterialButton favoriteButton;

  @NonNull
  public final FrameLayout favoriteLayout;

  /**
   * bind fills this field with the root itself, so it is the same object that getRoot returns.
   */
  @NonNull
  public final RelativeLayout layoutContent;

  private CustomViewViewerFinishedContentBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView contentCover, @NonNull CommonTextView contentName,
      @NonNull MaterialButton favoriteButton, @NonNull FrameLayout favoriteLayout,
      @NonNull RelativeLayout layoutContent) {
    this.rootView = rootView;
    this.contentCover = contentCover;
    this.contentName = contentName;
    this.favoriteButton = favoriteButton;
    this.favoriteLayout = favoriteLayout;
    this.layoutContent = layoutContent;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomViewViewerFinishedContentBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the inflated root is neither attached nor given container layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomViewViewerFinishedContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.custom_view_viewer_finished_content, parent, false);
    // Calling with attachToParent true and a null parent throws a NullPointerException from
    // addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomViewViewerFinishedContentBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run cover, name, button, frame. If content_name and favorite_layout are both
    // missing, only content_name is reported, because the block is left at the first null.
    missingId: {
      id = R.id.content_cover;
      ImageView contentCover = ViewBindings.findChildViewById(rootView, id);
      if (contentCover == null) {
        break missingId;
      }

      id = R.id.content_name;
      CommonTextView contentName = ViewBindings.findChildViewById(rootView, id);
      if (contentName == null) {
        break missingId;
      }

      id = R.id.favorite_button;
      MaterialButton favoriteButton = ViewBindings.findChildViewById(rootView, id);
      if (favoriteButton == null) {
        break missingId;
      }

      id = R.id.favorite_layout;
      FrameLayout favoriteLayout = ViewBindings.findChildViewById(rootView, id);
      if (favoriteLayout == null) {
        break missingId;
      }

      // The root is taken by cast rather than by lookup. A root that is not a RelativeLayout
      // throws ClassCastException here, after all four children were found.
      RelativeLayout layoutContent = (RelativeLayout) rootView;

      return new CustomViewViewerFinishedContentBinding((RelativeLayout) rootView, contentCover,
          contentName, favoriteButton, favoriteLayout, layoutContent);
    }
    // Reached only through a break, when id holds the id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
