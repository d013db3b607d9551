/*
 * Binds the fixed bookmark row: a RelativeLayout root with a delete ImageButton, a bookmark
 * ImageView and a CommonTextView for the bookmark name. inflate creates the tree, and bind
 * resolves the three children in order, returning a holder only when all exist. The first missing
 * child stops the search and is named in the thrown exception. The reflow bookmark binding looks
 * up the same three ids, so both have the same field names while each inflates its own layout.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

import jp.ixrivo.app.common.util.CommonTextView;

public final class RecyclerviewHolderViewerFixedBookmarkBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton bookmarkDeleteImage;

  @NonNull
  public final ImageView bookmarkImage;

  @NonNull
  public final CommonTextView textHolderViewerBookmarkName;

  private RecyclerviewHolderViewerFixedBookmarkBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton bookmarkDeleteImage, @NonNull ImageView bookmarkImage,
      @NonNull CommonTextView textHolderViewerBookmarkName) {
    this.rootView = rootView;
    this.bookmarkDeleteImage = bookmarkDeleteImage;
    this.bookmarkImage = bookmarkImage;
    this.textHolderViewerBookmarkName = textHolderViewerBookmarkName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerviewHolderViewerFixedBookmarkBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerviewHolderViewerFixedBookmarkBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only contributes layout params; with the false flag the inflater never attaches,
    // so addView below is the single attach point and needs a non-null parent.
    View root = inflater.inflate(R.layout.recyclerview_holder_viewer_fixed_bookmark, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerviewHolderViewerFixedBookmarkBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The order is delete button, image, then name; a layout lacking both the image and the name
      // reports only the image, since the search stops at the first null.
      id = R.id.bookmark_delete_image;
      ImageButton bookmarkDeleteImage = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkDeleteImage == null) {
        break missingId;
      }

      id = R.id.bookmark_image;
      ImageView bookmarkImage = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkImage == null) {
        break missingId;
      }

      id = R.id.text_holder_viewer_bookmark_name;
      CommonTextView textHolderViewerBookmarkName = ViewBindings.findChildViewById(rootView, id);
      if (textHolderViewerBookmarkName == null) {
        break missingId;
      }

      return new RecyclerviewHolderViewerFixedBookmarkBinding((RelativeLayout) rootView,
          bookmarkDeleteImage, bookmarkImage, textHolderViewerBookmarkName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
