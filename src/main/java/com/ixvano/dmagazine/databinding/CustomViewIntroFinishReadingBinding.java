/*
 * Binds the custom_view_intro_finish_reading layout, whose ConstraintLayout root holds three
 * CommonTextViews, a Space and four custom views from the introduction package, to final typed
 * fields. inflate builds the layout and passes its root to bind. bind resolves the eight children
 * by id in a fixed order and constructs the holder only when all of them exist. The custom views
 * are bound as whole views, and their own children are not looked up here. A missing id raises a
 * NullPointerException that names it.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.introduction.IntroCoverImageView;
import com.ixvano.dmagazine.introduction.IntroDescriptionView;
import com.ixvano.dmagazine.introduction.IntroExtraButtonsView;
import com.ixvano.dmagazine.introduction.IntroPriceView;

import jp.ixrivo.app.common.util.CommonTextView;

public final class CustomViewIntroFinishReadingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CommonTextView descriptionText;

  /**
   * Typed as IntroCoverImageView, so the layout must declare that class at this id or the
   * assignment in bind fails with a cast error; the same holds for the other three custom-view
   * fields.
   */
  @NonNull
  public final IntroCoverImageView introCoverImageView;

  @NonNull
  public final IntroDescriptionView introDescriptionView;

  @NonNull
  public final IntroExtraButtonsView introExtraButtonsView;

  @NonNull
  public final IntroPriceView introPriceView;

  @NonNull
  public final Space priceBottomSpace;

  @NonNull
  public final CommonTextView titleText;

  @NonNull
  public final CommonTextView topText;

  /**
   * Private; bind is the only path that creates an instance.
   */
  private CustomViewIntroFinishReadingBinding(@NonNull ConstraintLayout rootView,
      @NonNull CommonTextView descriptionText,
      @NonNull IntroCoverImageView introCoverImageView,
      @NonNull IntroDescriptionView introDescriptionView,
      @NonNull IntroExtraButtonsView introExtraButtonsView,
      @NonNull IntroPriceView introPriceView, @NonNull Space priceBottomSpace,
      @NonNull CommonTextView titleText, @NonNull CommonTextView topText) {
    this.rootView = rootView;
    this.descriptionText = descriptionText;
    this.introCoverImageView = introCoverImageView;
    this.introDescriptionView = introDescriptionView;
    this.introExtraButtonsView = introExtraButtonsView;
    this.introPriceView = introPriceView;
    this.priceBottomSpace = priceBottomSpace;
    this.titleText = titleText;
    this.topText = topText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomViewIntroFinishReadingBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomViewIntroFinishReadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching by hand afterwards, instead of through the inflater, keeps root as the inflated
    // layout rather than the parent.
    View root = inflater.inflate(R.layout.custom_view_intro_finish_reading, parent, false);
    // parent must be non-null when this flag is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomViewIntroFinishReadingBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported.
    int id;
    // Each null result breaks out of this block with the failing id left in id. The order of the
    // lookups decides which id is reported when several are missing: with both intro_price_view
    // and top_text absent, intro_price_view is named.
    missingId: {
      id = R.id.description_text;
      CommonTextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.intro_cover_image_view;
      IntroCoverImageView introCoverImageView = ViewBindings.findChildViewById(rootView, id);
      if (introCoverImageView == null) {
        break missingId;
      }

      id = R.id.intro_description_view;
      IntroDescriptionView introDescriptionView = ViewBindings.findChildViewById(rootView, id);
      if (introDescriptionView == null) {
        break missingId;
      }

      id = R.id.intro_extra_buttons_view;
      IntroExtraButtonsView introExtraButtonsView = ViewBindings.findChildViewById(rootView, id);
      if (introExtraButtonsView == null) {
        break missingId;
      }

      id = R.id.intro_price_view;
      IntroPriceView introPriceView = ViewBindings.findChildViewById(rootView, id);
      if (introPriceView == null) {
        break missingId;
      }

      id = R.id.price_bottom_space;
      Space priceBottomSpace = ViewBindings.findChildViewById(rootView, id);
      if (priceBottomSpace == null) {
        break missingId;
      }

      id = R.id.title_text;
      CommonTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.top_text;
      CommonTextView topText = ViewBindings.findChildViewById(rootView, id);
      if (topText == null) {
        break missingId;
      }

      // Casts the root to ConstraintLayout; any other root type throws a ClassCastException here.
      return new CustomViewIntroFinishReadingBinding((ConstraintLayout) rootView, descriptionText,
          introCoverImageView, introDescriptionView, introExtraButtonsView, introPriceView,
          priceBottomSpace, titleText, topText);
    }
    // Reached only through a break, and converts the held id to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
