/*
 * Binds the intro content detail layout, whose root must be a ConstraintLayout. inflate builds the
 * view tree and passes its root to bind. bind resolves each child by id in field order and throws
 * on the first one that is absent. Only when every view is found does it call the private
 * constructor, so each public field is non-null from then on.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.introduction.IntroCoverImageView;
import com.ixvano.dmagazine.introduction.IntroExtraButtonsView;
import com.ixvano.dmagazine.introduction.IntroPriceView;

import jp.ixrivo.app.common.util.CommonTextView;

public final class CustomViewIntroContentDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout introCoverImageLayout;

  @NonNull
  public final IntroCoverImageView introCoverImageView;

  @NonNull
  public final IntroExtraButtonsView introExtraButtonsView;

  @NonNull
  public final IntroPriceView introPriceView;

  @NonNull
  public final CommonTextView titleText;

  @NonNull
  public final CommonTextView topText;

  /**
   * Private, so the only way to get an instance is through bind, after every argument has been
   * checked for null.
   */
  private CustomViewIntroContentDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout introCoverImageLayout,
      @NonNull IntroCoverImageView introCoverImageView,
      @NonNull IntroExtraButtonsView introExtraButtonsView,
      @NonNull IntroPriceView introPriceView, @NonNull CommonTextView titleText,
      @NonNull CommonTextView topText) {
    this.rootView = rootView;
    this.introCoverImageLayout = introCoverImageLayout;
    this.introCoverImageView = introCoverImageView;
    this.introExtraButtonsView = introExtraButtonsView;
    this.introPriceView = introPriceView;
    this.titleText = titleText;
    this.topText = topText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomViewIntroContentDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomViewIntroContentDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflated root, not the parent, is what bind receives. The
    // parent, when given, only supplies layout params until the manual addView.
    View root = inflater.inflate(R.layout.custom_view_intro_content_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomViewIntroContentDetailBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup that returns null breaks out of this block with id still set, and the remaining
    // ids are skipped. Example: if intro_price_view is missing, the cover image and extra buttons
    // lookups have succeeded, id is R.id.intro_price_view, and title_text and top_text are never
    // searched.
    missingId: {
      id = R.id.intro_cover_image_layout;
      // findChildViewById searches the root's descendants only, and it returns null if the root is
      // not a ViewGroup, which sends that case to the error path with this first id.
      ConstraintLayout introCoverImageLayout = ViewBindings.findChildViewById(rootView, id);
      if (introCoverImageLayout == null) {
        break missingId;
      }

      id = R.id.intro_cover_image_view;
      IntroCoverImageView introCoverImageView = ViewBindings.findChildViewById(rootView, id);
      if (introCoverImageView == null) {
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

      // This id is also used in the bulk purchase header layout; the lookup is confined to this
      // root's subtree, so it finds only this layout's view.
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

      // The cast throws ClassCastException if the layout's top element is not a ConstraintLayout,
      // even after every lookup has succeeded.
      return new CustomViewIntroContentDetailBinding((ConstraintLayout) rootView,
          introCoverImageLayout, introCoverImageView, introExtraButtonsView, introPriceView,
          titleText, topText);
    }
    // getResourceName gives the full name of the id that failed, so the exception identifies which
    // required view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
