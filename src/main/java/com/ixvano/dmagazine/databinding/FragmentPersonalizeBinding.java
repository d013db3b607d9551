/*
 * Binds the personalize layout, a ConstraintLayout holding back and next buttons and a
 * RecyclerView, to typed fields. Either inflate overload inflates that layout and delegates to
 * bind. bind finds the three children in a fixed order and returns a fully populated binding, or
 * throws a NullPointerException that names the first one it could not find.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

public final class FragmentPersonalizeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button backScreenButton;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final RecyclerView recyclerViewSelect;

  private FragmentPersonalizeBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button backScreenButton, @NonNull Button nextButton,
      @NonNull RecyclerView recyclerViewSelect) {
    this.rootView = rootView;
    this.backScreenButton = backScreenButton;
    this.nextButton = nextButton;
    this.recyclerViewSelect = recyclerViewSelect;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPersonalizeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPersonalizeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only supplies layout parameters here. The view is added to it in the
    // next step, and only when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_personalize, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPersonalizeBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    // Lookups run back button, next button, then list, so if both buttons are absent the message
    // names back_screen_button, the first one checked.
    missingId: {
      id = R.id.back_screen_button;
      Button backScreenButton = ViewBindings.findChildViewById(rootView, id);
      if (backScreenButton == null) {
        break missingId;
      }

      id = R.id.next_button;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.recycler_view_select;
      RecyclerView recyclerViewSelect = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewSelect == null) {
        break missingId;
      }

      // Every field is non-null by this point, matching the NonNull annotations on the fields.
      return new FragmentPersonalizeBinding((ConstraintLayout) rootView, backScreenButton,
          nextButton, recyclerViewSelect);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
