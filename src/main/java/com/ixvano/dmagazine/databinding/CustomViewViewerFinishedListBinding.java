/*
 * Inflates or wraps the custom_view_viewer_finished_list layout and exposes a genre name text view
 * and a RecyclerView, plus the root RelativeLayout. inflate builds the tree and hands its root to
 * bind. bind resolves the two children by id and throws a NullPointerException naming the first
 * one it cannot find.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

import jp.ixrivo.app.common.util.CommonTextView;

public final class CustomViewViewerFinishedListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CommonTextView genreName;

  /**
   * This field holds the same object as rootView, since bind assigns the cast root to both.
   */
  @NonNull
  public final RelativeLayout layoutContent;

  @NonNull
  public final RecyclerView recyclerViewContent;

  private CustomViewViewerFinishedListBinding(@NonNull RelativeLayout rootView,
      @NonNull CommonTextView genreName, @NonNull RelativeLayout layoutContent,
      @NonNull RecyclerView recyclerViewContent) {
    this.rootView = rootView;
    this.genreName = genreName;
    this.layoutContent = layoutContent;
    this.recyclerViewContent = recyclerViewContent;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomViewViewerFinishedListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomViewViewerFinishedListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; attaching happens below so that bind gets the
    // layout root.
    View root = inflater.inflate(R.layout.custom_view_viewer_finished_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomViewViewerFinishedListBinding bind(@NonNull View rootView) {
    int id;
    // The root cast sits between the two lookups. A root that is not a RelativeLayout throws
    // ClassCastException only after genre_name is found, and before recycler_view_content is
    // checked.
    missingId: {
      id = R.id.genre_name;
      CommonTextView genreName = ViewBindings.findChildViewById(rootView, id);
      if (genreName == null) {
        break missingId;
      }

      RelativeLayout layoutContent = (RelativeLayout) rootView;

      id = R.id.recycler_view_content;
      RecyclerView recyclerViewContent = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewContent == null) {
        break missingId;
      }

      return new CustomViewViewerFinishedListBinding((RelativeLayout) rootView, genreName,
          layoutContent, recyclerViewContent);
    }
    // id names whichever lookup broke out first: genre_name if that is absent, otherwise
    // recycler_view_content.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
