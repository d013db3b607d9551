/*
 * Binds a viewer thumbnail cell: a RelativeLayout root holding three RelativeLayout children named
 * waku center, left and right, a CommonTextView and an ImageView. inflate creates the tree and
 * always passes it to bind. bind takes the root itself as layoutThumbnailImage1 and looks up the
 * other five children in order, returning a holder only when all are found. The first missing
 * child ends the search and is named in the thrown exception.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

import jp.ixrivo.app.common.util.CommonTextView;

public final class RecyclerviewHolderViewerThumbnailBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * This is the same object as rootView: bind assigns the root itself here, so both fields always
   * refer to one view.
   */
  @NonNull
  public final RelativeLayout layoutThumbnailImage1;

  @NonNull
  public final RelativeLayout layoutThumbnailWakuCenter;

  @NonNull
  public final RelativeLayout layoutThumbnailWakuLeft;

  @NonNull
  public final RelativeLayout layoutThumbnailWakuRight;

  @NonNull
  public final CommonTextView textHolderViewerThumbnail1;

  @NonNull
  public final ImageView thumbnailImage;

  private RecyclerviewHolderViewerThumbnailBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout layoutThumbnailImage1,
      @NonNull RelativeLayout layoutThumbnailWakuCenter,
      @NonNull RelativeLayout layoutThumbnailWakuLeft,
      @NonNull RelativeLayout layoutThumbnailWakuRight,
      @NonNull CommonTextView textHolderViewerThumbnail1, @NonNull ImageView thumbnailImage) {
    this.rootView = rootView;
    this.layoutThumbnailImage1 = layoutThumbnailImage1;
    this.layoutThumbnailWakuCenter = layoutThumbnailWakuCenter;
    this.layoutThumbnailWakuLeft = layoutThumbnailWakuLeft;
    this.layoutThumbnailWakuRight = layoutThumbnailWakuRight;
    this.textHolderViewerThumbnail1 = textHolderViewerThumbnail1;
    this.thumbnailImage = thumbnailImage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerviewHolderViewerThumbnailBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerviewHolderViewerThumbnailBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false gives the root its layout params without attaching it; attaching
    // happens only in addView below and needs a non-null parent.
    View root = inflater.inflate(R.layout.recyclerview_holder_viewer_thumbnail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerviewHolderViewerThumbnailBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root fills this field directly instead of through a child lookup, so no missing-view
      // check applies to it. A root of another type fails here with a ClassCastException before
      // any lookup runs.
      RelativeLayout layoutThumbnailImage1 = (RelativeLayout) rootView;

      // Lookups run center, left, right, text, then image; a layout missing only thumbnail_image
      // passes four checks and reports thumbnail_image.
      id = R.id.layout_thumbnail_waku_center;
      RelativeLayout layoutThumbnailWakuCenter = ViewBindings.findChildViewById(rootView, id);
      if (layoutThumbnailWakuCenter == null) {
        break missingId;
      }

      id = R.id.layout_thumbnail_waku_left;
      RelativeLayout layoutThumbnailWakuLeft = ViewBindings.findChildViewById(rootView, id);
      if (layoutThumbnailWakuLeft == null) {
        break missingId;
      }

      id = R.id.layout_thumbnail_waku_right;
      RelativeLayout layoutThumbnailWakuRight = ViewBindings.findChildViewById(rootView, id);
      if (layoutThumbnailWakuRight == null) {
        break missingId;
      }

      id = R.id.text_holder_viewer_thumbnail_1;
      CommonTextView textHolderViewerThumbnail1 = ViewBindings.findChildViewById(rootView, id);
      if (textHolderViewerThumbnail1 == null) {
        break missingId;
      }

      id = R.id.thumbnail_image;
      ImageView thumbnailImage = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailImage == null) {
        break missingId;
      }

      return new RecyclerviewHolderViewerThumbnailBinding((RelativeLayout) rootView,
          layoutThumbnailImage1, layoutThumbnailWakuCenter, layoutThumbnailWakuLeft,
          layoutThumbnailWakuRight, textHolderViewerThumbnail1, thumbnailImage);
    }
    // id keeps the value set just before the failed lookup, so the message names exactly one view
    // even when several are absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
