/*
 * Binds the fragment_introduction_recommendation layout, a ConstraintLayout with one button and
 * one image view, into typed fields. The inflate overloads build the layout and pass it to bind.
 * bind resolves both children by id and throws a NullPointerException naming the first missing
 * one, so no field of a returned binding is null.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

public final class FragmentIntroductionRecommendationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button finishIntroductionFunctionButton;

  @NonNull
  public final ImageView introductionRecommendation;

  /**
   * Private, so instances exist only after bind has found every view.
   */
  private FragmentIntroductionRecommendationBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button finishIntroductionFunctionButton,
      @NonNull ImageView introductionRecommendation) {
    this.rootView = rootView;
    this.finishIntroductionFunctionButton = finishIntroductionFunctionButton;
    this.introductionRecommendation = introductionRecommendation;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentIntroductionRecommendationBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root is returned detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentIntroductionRecommendationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with false gives the root its layout params without attaching it;
    // addView below then needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_introduction_recommendation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentIntroductionRecommendationBinding bind(@NonNull View rootView) {
    int id;
    // Each step records its id before testing, so a break leaves id on the first view not found;
    // for example, a present button and a missing introduction_recommendation make the message
    // name introduction_recommendation.
    missingId: {
      id = R.id.finish_introduction_function_button;
      Button finishIntroductionFunctionButton = ViewBindings.findChildViewById(rootView, id);
      if (finishIntroductionFunctionButton == null) {
        break missingId;
      }

      id = R.id.introduction_recommendation;
      ImageView introductionRecommendation = ViewBindings.findChildViewById(rootView, id);
      if (introductionRecommendation == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new FragmentIntroductionRecommendationBinding((ConstraintLayout) rootView,
          finishIntroductionFunctionButton, introductionRecommendation);
    }
    // Reached only by a break from one of the two lookups.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
