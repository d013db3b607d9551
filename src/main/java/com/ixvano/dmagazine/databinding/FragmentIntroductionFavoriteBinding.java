/*
 * Binds the fragment_introduction_favorite layout, a ConstraintLayout with one button and one
 * image view, into typed fields. The inflate overloads build the layout and pass it to bind. bind
 * looks up both children by id and throws a NullPointerException naming the first missing one, so
 * a built binding has no null fields.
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

public final class FragmentIntroductionFavoriteBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button goIntroductionRecommendationButton;

  @NonNull
  public final ImageView introductionFavorite;

  /**
   * Private, so it is reached only from bind after both views are found.
   */
  private FragmentIntroductionFavoriteBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button goIntroductionRecommendationButton, @NonNull ImageView introductionFavorite) {
    this.rootView = rootView;
    this.goIntroductionRecommendationButton = goIntroductionRecommendationButton;
    this.introductionFavorite = introductionFavorite;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentIntroductionFavoriteBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root is returned detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentIntroductionFavoriteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attachment follows separately and needs a
    // non-null parent when requested.
    View root = inflater.inflate(R.layout.fragment_introduction_favorite, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentIntroductionFavoriteBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it on the failed view; if
    // go_introduction_recommendation_button is missing, the image view is never searched and that
    // button's name is reported.
    missingId: {
      id = R.id.go_introduction_recommendation_button;
      Button goIntroductionRecommendationButton = ViewBindings.findChildViewById(rootView, id);
      if (goIntroductionRecommendationButton == null) {
        break missingId;
      }

      id = R.id.introduction_favorite;
      ImageView introductionFavorite = ViewBindings.findChildViewById(rootView, id);
      if (introductionFavorite == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new FragmentIntroductionFavoriteBinding((ConstraintLayout) rootView,
          goIntroductionRecommendationButton, introductionFavorite);
    }
    // Reached only through a break; getResourceName turns the stored id into a readable name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
