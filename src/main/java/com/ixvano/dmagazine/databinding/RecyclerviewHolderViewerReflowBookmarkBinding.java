/*
 * Binds the reflow bookmark row: a RelativeLayout root holding a delete ImageButton, a bookmark
 * ImageView and a CommonTextView name. The inflate overloads build the tree from the reflow
 * bookmark layout and funnel it into bind. bind resolves the three children and returns a holder
 * with final references, or throws naming the first child it could not find. Its ids match the
 * fixed bookmark binding, so code can read the same three fields from either, though the two
 * classes share no type beyond ViewBinding.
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

public final class RecyclerviewHolderViewerReflowBookmarkBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton bookmarkDeleteImage;

  @NonNull
  public final ImageView bookmarkImage;

  @NonNull
  public final CommonTextView textHolderViewerBookmarkName;

  private RecyclerviewHolderViewerReflowBookmarkBinding(@NonNull RelativeLayout rootView,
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
  public static RecyclerviewHolderViewerReflowBookmarkBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerviewHolderViewerReflowBookmarkBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given for layout params only; the false flag defers attaching to addView
    // below, which runs only on request and then requires a non-null parent.
    View root = inflater.inflate(R.layout.recyclerview_holder_viewer_reflow_bookmark, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerviewHolderViewerReflowBookmarkBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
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
      // The name text is the last lookup, so reaching the constructor call means all three
      // children were found.
      CommonTextView textHolderViewerBookmarkName = ViewBindings.findChildViewById(rootView, id);
      if (textHolderViewerBookmarkName == null) {
        break missingId;
      }

      return new RecyclerviewHolderViewerReflowBookmarkBinding((RelativeLayout) rootView,
          bookmarkDeleteImage, bookmarkImage, textHolderViewerBookmarkName);
    }
    // id holds whichever lookup returned null, for example bookmark_image when only the image is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
