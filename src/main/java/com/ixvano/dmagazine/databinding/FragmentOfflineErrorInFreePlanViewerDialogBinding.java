/*
 * Holds typed references to the views of the offline-error dialog layout, whose root is a
 * ScrollView. Either inflate overload inflates that layout and hands its root to bind. bind can
 * also be called directly on a view already inflated from the layout. It checks the required
 * children one at a time and either returns a binding whose fields are all non-null or throws a
 * NullPointerException naming the first absent ID.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

public final class FragmentOfflineErrorInFreePlanViewerDialogBinding implements ViewBinding {
  /**
   * Returned by getRoot, and the same object as offlineErrorInFreePlanViewerScrollView, because
   * bind passes the root in both positions.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button offlineErrorInFreePlanViewerButton;

  @NonNull
  public final ImageButton offlineErrorInFreePlanViewerClose;

  @NonNull
  public final ScrollView offlineErrorInFreePlanViewerScrollView;

  @NonNull
  public final TextView offlineErrorInFreePlanViewerText;

  @NonNull
  public final TextView offlineErrorInFreePlanViewerTitle;

  private FragmentOfflineErrorInFreePlanViewerDialogBinding(@NonNull ScrollView rootView,
      @NonNull Button offlineErrorInFreePlanViewerButton,
      @NonNull ImageButton offlineErrorInFreePlanViewerClose,
      @NonNull ScrollView offlineErrorInFreePlanViewerScrollView,
      @NonNull TextView offlineErrorInFreePlanViewerText,
      @NonNull TextView offlineErrorInFreePlanViewerTitle) {
    this.rootView = rootView;
    this.offlineErrorInFreePlanViewerButton = offlineErrorInFreePlanViewerButton;
    this.offlineErrorInFreePlanViewerClose = offlineErrorInFreePlanViewerClose;
    this.offlineErrorInFreePlanViewerScrollView = offlineErrorInFreePlanViewerScrollView;
    this.offlineErrorInFreePlanViewerText = offlineErrorInFreePlanViewerText;
    this.offlineErrorInFreePlanViewerTitle = offlineErrorInFreePlanViewerTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOfflineErrorInFreePlanViewerDialogBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOfflineErrorInFreePlanViewerDialogBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the inflated layout root rather
    // than the parent. A parent, when given, is still used to build the root's layout parameters.
    View root = inflater.inflate(R.layout.fragment_offline_error_in_free_plan_viewer_dialog, parent, false);
    // A true flag with a null parent makes parent.addView throw a NullPointerException, so callers
    // must pass a parent whenever they ask to attach.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOfflineErrorInFreePlanViewerDialogBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    // Each lookup first stores its ID in id, so when a check breaks out, id still names the
    // missing view. For example, if the button and close views are found but the text view is not,
    // id holds R.id.offline_error_in_free_plan_viewer_text when the exception is built.
    missingId: {
      id = R.id.offline_error_in_free_plan_viewer_button;
      Button offlineErrorInFreePlanViewerButton = ViewBindings.findChildViewById(rootView, id);
      if (offlineErrorInFreePlanViewerButton == null) {
        break missingId;
      }

      id = R.id.offline_error_in_free_plan_viewer_close;
      ImageButton offlineErrorInFreePlanViewerClose = ViewBindings.findChildViewById(rootView, id);
      if (offlineErrorInFreePlanViewerClose == null) {
        break missingId;
      }

      // There is no lookup here: the root is cast straight to ScrollView, which throws a
      // ClassCastException if bind gets a view of another type, and id keeps the close button's
      // ID.
      ScrollView offlineErrorInFreePlanViewerScrollView = (ScrollView) rootView;

      id = R.id.offline_error_in_free_plan_viewer_text;
      TextView offlineErrorInFreePlanViewerText = ViewBindings.findChildViewById(rootView, id);
      if (offlineErrorInFreePlanViewerText == null) {
        break missingId;
      }

      id = R.id.offline_error_in_free_plan_viewer_title;
      TextView offlineErrorInFreePlanViewerTitle = ViewBindings.findChildViewById(rootView, id);
      if (offlineErrorInFreePlanViewerTitle == null) {
        break missingId;
      }

      return new FragmentOfflineErrorInFreePlanViewerDialogBinding((ScrollView) rootView,
          offlineErrorInFreePlanViewerButton, offlineErrorInFreePlanViewerClose,
          offlineErrorInFreePlanViewerScrollView, offlineErrorInFreePlanViewerText,
          offlineErrorInFreePlanViewerTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
