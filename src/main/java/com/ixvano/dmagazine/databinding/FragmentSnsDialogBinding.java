/*
 * Binds the fragment_sns_dialog layout, a FrameLayout root containing a further FrameLayout, to a
 * typed field for that inner container. The inflate overloads inflate the layout and pass its root
 * to bind. bind returns the binding when the inner FrameLayout is found and otherwise throws a
 * NullPointerException naming its ID.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

public final class FragmentSnsDialogBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout fragmentSnsDialogLayout;

  private FragmentSnsDialogBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout fragmentSnsDialogLayout) {
    this.rootView = rootView;
    this.fragmentSnsDialogLayout = fragmentSnsDialogLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSnsDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSnsDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_sns_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSnsDialogBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    missingId: {
      id = R.id.fragment_sns_dialog_layout;
      // The lookup searches under the root for fragment_sns_dialog_layout, and the result is cast
      // to FrameLayout at this assignment, so a different view class there throws a
      // ClassCastException.
      FrameLayout fragmentSnsDialogLayout = ViewBindings.findChildViewById(rootView, id);
      if (fragmentSnsDialogLayout == null) {
        break missingId;
      }

      return new FragmentSnsDialogBinding((FrameLayout) rootView, fragmentSnsDialogLayout);
    }
    // Only reached by the break, so the message always names fragment_sns_dialog_layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
