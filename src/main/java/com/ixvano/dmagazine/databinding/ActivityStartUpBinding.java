/*
 * Inflates the activity_start_up layout and wraps its root so an activity can hand it to
 * setContentView through getRoot. Both inflate overloads end in bind, which checks and casts the
 * root.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixvano.dmagazine.R;

/**
 * Binding for R.layout.activity_start_up. It holds only the root RelativeLayout; StartUpActivity puts its
 * onboarding fragments into R.id.top_layout by id.
 */
public final class ActivityStartUpBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private ActivityStartUpBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStartUpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStartUpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here, because attaching is done separately below; if
    // attachToParent is true while parent is null, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_start_up, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStartUpBinding bind(@NonNull View rootView) {
    // @NonNull is not enforced at run time, so this explicit check is what rejects a null view.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException when the root view is not a RelativeLayout.
    return new ActivityStartUpBinding((RelativeLayout) rootView);
  }
}
