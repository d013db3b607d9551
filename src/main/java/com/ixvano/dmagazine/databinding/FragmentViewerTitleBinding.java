/*
 * Binds the viewer title-bar layout to final fields. The RelativeLayout root holds a close button,
 * bookmark and favorite toggles, and LinearLayout and FrameLayout views named for bookmark and
 * favorite. It also holds a timer icon, a CommonTextView for the free-plan timer and a progress
 * bar. The inflate overloads build the tree and pass its root to bind. bind looks up eleven
 * children in a fixed order and throws with the first missing one's resource name. On success,
 * every field is a non-null reference into that one tree, and getRoot returns its top.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

import jp.ixrivo.app.common.util.CommonTextView;

public final class FragmentViewerTitleBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as CommonTextView, so the view with id free_plan_timer must be of that class or a
   * subclass. Otherwise the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final CommonTextView freePlanTimer;

  @NonNull
  public final ImageView icoTimer;

  @NonNull
  public final LinearLayout layoutViewerTitleBookmark;

  @NonNull
  public final FrameLayout layoutViewerTitleBookmarkContainer;

  @NonNull
  public final ImageButton layoutViewerTitleClose;

  /**
   * This RelativeLayout is found below the root and is a different object from rootView, because
   * child lookups never return the root itself.
   */
  @NonNull
  public final RelativeLayout layoutViewerTitleContainer;

  @NonNull
  public final LinearLayout layoutViewerTitleFavorite;

  @NonNull
  public final FrameLayout layoutViewerTitleFavoriteContainer;

  @NonNull
  public final ProgressBar progressBar1;

  @NonNull
  public final ToggleButton toggleFragmentViewerTitleBookmark;

  @NonNull
  public final ToggleButton toggleFragmentViewerTitleFavorite;

  /**
   * Private, so instances come only from bind, which calls it after all eleven lookups succeed.
   */
  private FragmentViewerTitleBinding(@NonNull RelativeLayout rootView,
      @NonNull CommonTextView freePlanTimer, @NonNull ImageView icoTimer,
      @NonNull LinearLayout layoutViewerTitleBookmark,
      @NonNull FrameLayout layoutViewerTitleBookmarkContainer,
      @NonNull ImageButton layoutViewerTitleClose,
      @NonNull RelativeLayout layoutViewerTitleContainer,
      @NonNull LinearLayout layoutViewerTitleFavorite,
      @NonNull FrameLayout layoutViewerTitleFavoriteContainer, @NonNull ProgressBar progressBar1,
      @NonNull ToggleButton toggleFragmentViewerTitleBookmark,
      @NonNull ToggleButton toggleFragmentViewerTitleFavorite) {
    this.rootView = rootView;
    this.freePlanTimer = freePlanTimer;
    this.icoTimer = icoTimer;
    this.layoutViewerTitleBookmark = layoutViewerTitleBookmark;
    this.layoutViewerTitleBookmarkContainer = layoutViewerTitleBookmarkContainer;
    this.layoutViewerTitleClose = layoutViewerTitleClose;
    this.layoutViewerTitleContainer = layoutViewerTitleContainer;
    this.layoutViewerTitleFavorite = layoutViewerTitleFavorite;
    this.layoutViewerTitleFavoriteContainer = layoutViewerTitleFavoriteContainer;
    this.progressBar1 = progressBar1;
    this.toggleFragmentViewerTitleBookmark = toggleFragmentViewerTitleBookmark;
    this.toggleFragmentViewerTitleFavorite = toggleFragmentViewerTitleFavorite;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentViewerTitleBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes have nothing to resolve against. Callers that
    // need them should use the three-argument overload.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentViewerTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that the layout root, not the parent, is returned. Attaching
    // happens afterwards, and only when asked.
    View root = inflater.inflate(R.layout.fragment_viewer_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentViewerTitleBinding bind(@NonNull View rootView) {
    int id;
    // A missing view breaks out of this block with id still set to the failed lookup, and falling
    // through to the return means all eleven were found. Only the first gap is reported: with both
    // ico_timer and progressBar1 absent, the message names ico_timer.
    missingId: {
      id = R.id.free_plan_timer;
      // findChildViewById searches descendants of the root and returns null if the root is not a
      // ViewGroup, which is reported here as a missing free_plan_timer.
      CommonTextView freePlanTimer = ViewBindings.findChildViewById(rootView, id);
      if (freePlanTimer == null) {
        break missingId;
      }

      id = R.id.ico_timer;
      ImageView icoTimer = ViewBindings.findChildViewById(rootView, id);
      if (icoTimer == null) {
        break missingId;
      }

      id = R.id.layout_viewer_title_bookmark;
      LinearLayout layoutViewerTitleBookmark = ViewBindings.findChildViewById(rootView, id);
      if (layoutViewerTitleBookmark == null) {
        break missingId;
      }

      id = R.id.layout_viewer_title_bookmark_container;
      FrameLayout layoutViewerTitleBookmarkContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutViewerTitleBookmarkContainer == null) {
        break missingId;
      }

      id = R.id.layout_viewer_title_close;
      ImageButton layoutViewerTitleClose = ViewBindings.findChildViewById(rootView, id);
      if (layoutViewerTitleClose == null) {
        break missingId;
      }

      id = R.id.layout_viewer_title_container;
      RelativeLayout layoutViewerTitleContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutViewerTitleContainer == null) {
        break missingId;
      }

      id = R.id.layout_viewer_title_favorite;
      LinearLayout layoutViewerTitleFavorite = ViewBindings.findChildViewById(rootView, id);
      if (layoutViewerTitleFavorite == null) {
        break missingId;
      }

      id = R.id.layout_viewer_title_favorite_container;
      FrameLayout layoutViewerTitleFavoriteContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutViewerTitleFavoriteContainer == null) {
        break missingId;
      }

      id = R.id.progressBar1;
      ProgressBar progressBar1 = ViewBindings.findChildViewById(rootView, id);
      if (progressBar1 == null) {
        break missingId;
      }

      id = R.id.toggle_fragment_viewer_title_bookmark;
      ToggleButton toggleFragmentViewerTitleBookmark = ViewBindings.findChildViewById(rootView, id);
      if (toggleFragmentViewerTitleBookmark == null) {
        break missingId;
      }

      id = R.id.toggle_fragment_viewer_title_favorite;
      ToggleButton toggleFragmentViewerTitleFavorite = ViewBindings.findChildViewById(rootView, id);
      if (toggleFragmentViewerTitleFavorite == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root; any other root type throws ClassCastException
      // even when all children exist.
      return new FragmentViewerTitleBinding((RelativeLayout) rootView, freePlanTimer, icoTimer,
          layoutViewerTitleBookmark, layoutViewerTitleBookmarkContainer, layoutViewerTitleClose,
          layoutViewerTitleContainer, layoutViewerTitleFavorite, layoutViewerTitleFavoriteContainer,
          progressBar1, toggleFragmentViewerTitleBookmark, toggleFragmentViewerTitleFavorite);
    }
    // Converts the numeric id to its package:type/name resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
