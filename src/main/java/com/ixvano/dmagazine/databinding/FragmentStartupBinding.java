/*
 * Binds the startup layout, a ConstraintLayout with the agree_to_terms ImageView, the
 * display_terms TextView and a start button, to typed fields. Both inflate overloads inflate that
 * layout and hand its root to bind. bind checks the three children in order and either returns a
 * binding with every field set or throws a NullPointerException naming the first absent ID.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

public final class FragmentStartupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView agreeToTerms;

  @NonNull
  public final TextView displayTerms;

  @NonNull
  public final Button startUsingButton;

  private FragmentStartupBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView agreeToTerms, @NonNull TextView displayTerms,
      @NonNull Button startUsingButton) {
    this.rootView = rootView;
    this.agreeToTerms = agreeToTerms;
    this.displayTerms = displayTerms;
    this.startUsingButton = startUsingButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStartupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStartupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the step below so that the inflater returns the layout root, which bind
    // expects. With true and a parent, the inflater would return the parent instead.
    View root = inflater.inflate(R.layout.fragment_startup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStartupBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    // Lookups run agree_to_terms, display_terms, then start_using_button. For example, a layout
    // missing both display_terms and start_using_button reports display_terms, since checking
    // stops at the first null.
    missingId: {
      id = R.id.agree_to_terms;
      ImageView agreeToTerms = ViewBindings.findChildViewById(rootView, id);
      if (agreeToTerms == null) {
        break missingId;
      }

      id = R.id.display_terms;
      TextView displayTerms = ViewBindings.findChildViewById(rootView, id);
      if (displayTerms == null) {
        break missingId;
      }

      id = R.id.start_using_button;
      Button startUsingButton = ViewBindings.findChildViewById(rootView, id);
      if (startUsingButton == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root, or a ClassCastException is thrown here.
      return new FragmentStartupBinding((ConstraintLayout) rootView, agreeToTerms, displayTerms,
          startUsingButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
