/*
 * Binds the finished-list row: a ConstraintLayout root containing an ImageView content cover.
 * inflate builds the tree and always ends in bind. bind finds the image among the root's
 * descendants and returns a holder with final references, throwing when the image is absent.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

public final class RecyclerviewHolderViewerFinishedListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView contentCover;

  private RecyclerviewHolderViewerFinishedListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView contentCover) {
    this.rootView = rootView;
    this.contentCover = contentCover;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerviewHolderViewerFinishedListBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerviewHolderViewerFinishedListBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies only layout params; with the false flag the view is attached at most
    // once, by addView below, which requires a non-null parent when asked to attach.
    View root = inflater.inflate(R.layout.recyclerview_holder_viewer_finished_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerviewHolderViewerFinishedListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.content_cover;
      ImageView contentCover = ViewBindings.findChildViewById(rootView, id);
      if (contentCover == null) {
        break missingId;
      }

      return new RecyclerviewHolderViewerFinishedListBinding((ConstraintLayout) rootView,
          contentCover);
    }
    // Only reached when the single lookup returned null, so the message names content_cover by its
    // full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
