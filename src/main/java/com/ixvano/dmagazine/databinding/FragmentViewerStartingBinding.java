/*
 * Binds the starting-viewer layout into final public fields. The ConstraintLayout root holds a
 * back button, a download progress bar, an image view and four guidelines. The inflate overloads
 * create the tree and hand its root to bind. bind looks up each child by id in a fixed order and
 * throws with the resource name of the first one it cannot find. Once built, the fields and
 * getRoot all refer into that single tree.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

public final class FragmentViewerStartingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final Guideline bottomGuideline;

  @NonNull
  public final ProgressBar downloadProgress;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final Guideline leftGuideline;

  @NonNull
  public final Guideline rightGuideline;

  @NonNull
  public final Guideline topGuideline;

  private FragmentViewerStartingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton backButton, @NonNull Guideline bottomGuideline,
      @NonNull ProgressBar downloadProgress, @NonNull ImageView imageView,
      @NonNull Guideline leftGuideline, @NonNull Guideline rightGuideline,
      @NonNull Guideline topGuideline) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.bottomGuideline = bottomGuideline;
    this.downloadProgress = downloadProgress;
    this.imageView = imageView;
    this.leftGuideline = leftGuideline;
    this.rightGuideline = rightGuideline;
    this.topGuideline = topGuideline;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentViewerStartingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentViewerStartingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the parent only supplies layout params and the root view is
    // returned. A true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_viewer_starting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentViewerStartingBinding bind(@NonNull View rootView) {
    // id always holds the last id tried, so after a break it names the view that was missing.
    int id;
    // Each failed lookup breaks out of this labeled block, and reaching the return means all seven
    // children were found. The order decides which id is reported: if both back_button and
    // image_view are absent, back_button is named.
    missingId: {
      id = R.id.back_button;
      // findChildViewById searches the root's children, not the root itself, and returns null when
      // the root is not a ViewGroup. A found view of another class fails the implied cast with
      // ClassCastException.
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.bottom_guideline;
      Guideline bottomGuideline = ViewBindings.findChildViewById(rootView, id);
      if (bottomGuideline == null) {
        break missingId;
      }

      id = R.id.download_progress;
      ProgressBar downloadProgress = ViewBindings.findChildViewById(rootView, id);
      if (downloadProgress == null) {
        break missingId;
      }

      id = R.id.image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.left_guideline;
      Guideline leftGuideline = ViewBindings.findChildViewById(rootView, id);
      if (leftGuideline == null) {
        break missingId;
      }

      id = R.id.right_guideline;
      Guideline rightGuideline = ViewBindings.findChildViewById(rootView, id);
      if (rightGuideline == null) {
        break missingId;
      }

      id = R.id.top_guideline;
      Guideline topGuideline = ViewBindings.findChildViewById(rootView, id);
      if (topGuideline == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout.
      return new FragmentViewerStartingBinding((ConstraintLayout) rootView, backButton,
          bottomGuideline, downloadProgress, imageView, leftGuideline, rightGuideline,
          topGuideline);
    }
    // getResourceName gives the package:type/name form, which makes the error message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
