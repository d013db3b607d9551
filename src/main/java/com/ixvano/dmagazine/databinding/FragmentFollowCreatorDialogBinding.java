/*
 * Binds the follow-creator dialog layout, a LinearLayout root with a close TextView, a
 * RecyclerView and a title TextView. `inflate` builds the views and passes the root to `bind`.
 * `bind` finds the three children in order and returns them with the root in a holder. If one is
 * missing, it throws a NullPointerException naming the first absent id.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

public final class FragmentFollowCreatorDialogBinding implements ViewBinding {
  /**
   * The LinearLayout that `getRoot` returns. It is the same object given to `bind`.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView followCreatorDialogClose;

  @NonNull
  public final RecyclerView followCreatorDialogRecyclerView;

  @NonNull
  public final TextView followCreatorDialogTitle;

  private FragmentFollowCreatorDialogBinding(@NonNull LinearLayout rootView,
      @NonNull TextView followCreatorDialogClose,
      @NonNull RecyclerView followCreatorDialogRecyclerView,
      @NonNull TextView followCreatorDialogTitle) {
    this.rootView = rootView;
    this.followCreatorDialogClose = followCreatorDialogClose;
    this.followCreatorDialogRecyclerView = followCreatorDialogRecyclerView;
    this.followCreatorDialogTitle = followCreatorDialogTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFollowCreatorDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFollowCreatorDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the inflater does not attach. Attachment is then done by hand
    // when the flag is set, and it fails at addView if parent is null.
    View root = inflater.inflate(R.layout.fragment_follow_creator_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFollowCreatorDialogBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup updates id before searching. A null result breaks out with id identifying that
    // view, so if the close view is missing, the RecyclerView and title are never looked up.
    missingId: {
      id = R.id.follow_creator_dialog_close;
      TextView followCreatorDialogClose = ViewBindings.findChildViewById(rootView, id);
      if (followCreatorDialogClose == null) {
        break missingId;
      }

      id = R.id.follow_creator_dialog_recycler_view;
      RecyclerView followCreatorDialogRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (followCreatorDialogRecyclerView == null) {
        break missingId;
      }

      id = R.id.follow_creator_dialog_title;
      TextView followCreatorDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (followCreatorDialogTitle == null) {
        break missingId;
      }

      // The root must be a LinearLayout, otherwise this cast throws ClassCastException.
      return new FragmentFollowCreatorDialogBinding((LinearLayout) rootView, followCreatorDialogClose,
          followCreatorDialogRecyclerView, followCreatorDialogTitle);
    }
    // getResourceName converts the failing integer id into a readable name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
