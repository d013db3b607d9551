/*
 * Binds the fragment_active_tutorial_dialog layout, whose root is a LinearLayout, and exposes
 * these children: a skip image button, a Material dismiss button, title, explanation and
 * page-number text views, and a separator view. inflate builds the tree and passes it to bind.
 * bind finds the six children by id in a fixed order. It throws NullPointerException naming the
 * first absent one before any instance is made.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.ixvano.dmagazine.R;

public final class FragmentActiveTutorialDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton activeTutorialSkip;

  @NonNull
  public final MaterialButton buttonDismiss;

  @NonNull
  public final TextView explain;

  @NonNull
  public final TextView pageNo;

  /**
   * Typed as plain View, so any widget carrying this id satisfies the lookup.
   */
  @NonNull
  public final View separator;

  @NonNull
  public final TextView title;

  private FragmentActiveTutorialDialogBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton activeTutorialSkip, @NonNull MaterialButton buttonDismiss,
      @NonNull TextView explain, @NonNull TextView pageNo, @NonNull View separator,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.activeTutorialSkip = activeTutorialSkip;
    this.buttonDismiss = buttonDismiss;
    this.explain = explain;
    this.pageNo = pageNo;
    this.separator = separator;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentActiveTutorialDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root has no container layout params and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentActiveTutorialDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so bind receives the layout root. When attachToParent is true, addView
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_active_tutorial_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentActiveTutorialDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // id is updated before each lookup so that after a break it names the view that was null. For
    // example, if page_no and title are both missing, the message names page_no only.
    missingId: {
      id = R.id.active_tutorial_skip;
      ImageButton activeTutorialSkip = ViewBindings.findChildViewById(rootView, id);
      if (activeTutorialSkip == null) {
        break missingId;
      }

      id = R.id.button_dismiss;
      MaterialButton buttonDismiss = ViewBindings.findChildViewById(rootView, id);
      if (buttonDismiss == null) {
        break missingId;
      }

      id = R.id.explain;
      TextView explain = ViewBindings.findChildViewById(rootView, id);
      if (explain == null) {
        break missingId;
      }

      id = R.id.page_no;
      TextView pageNo = ViewBindings.findChildViewById(rootView, id);
      if (pageNo == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only with all six views found. The cast throws ClassCastException unless the root
      // is a LinearLayout.
      return new FragmentActiveTutorialDialogBinding((LinearLayout) rootView, activeTutorialSkip,
          buttonDismiss, explain, pageNo, separator, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
