/*
 * Binds the custom_view_intro_extra_buttons layout, a ConstraintLayout holding several
 * MaterialButtons, nested layouts, a Space and two ImageViews, to final typed fields. inflate
 * builds the layout and hands its root to bind. bind resolves sixteen children by id and also
 * stores the root itself in a second field. The holder is constructed only after every child is
 * found; the first absent id stops the lookups and is reported by resource name in a
 * NullPointerException.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.gridlayout.widget.GridLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.ixvano.dmagazine.R;

import jp.ixrivo.app.common.util.CommonTextView;

public final class CustomViewIntroExtraButtonsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton addCartButton;

  @NonNull
  public final MaterialButton buyInBulkButton;

  @NonNull
  public final LinearLayout buyInBulkButtonsLayout;

  @NonNull
  public final Space buyInBulkSpace;

  @NonNull
  public final MaterialButton buyNowButton;

  @NonNull
  public final MaterialButton interestButton;

  /**
   * Same object as rootView: bind assigns the cast root here instead of searching for it among the
   * children.
   */
  @NonNull
  public final ConstraintLayout introExtraButtonsLayout;

  @NonNull
  public final LinearLayout introductionGuideToWebLayout;

  @NonNull
  public final CommonTextView introductionGuideToWebText;

  /**
   * This is the androidx GridLayout, not the platform widget of the same name; the layout must
   * declare this class at this id, or the typed assignment in bind fails with a cast error.
   */
  @NonNull
  public final GridLayout otherButtonsLayout;

  @NonNull
  public final ConstraintLayout otherIconButtons;

  @NonNull
  public final LinearLayout primaryButtonsLayout;

  @NonNull
  public final MaterialButton readFreeButton;

  @NonNull
  public final MaterialButton readNowButton;

  @NonNull
  public final MaterialButton readPreviewButton;

  @NonNull
  public final ImageView sns;

  @NonNull
  public final ImageView verticalEllipsis;

  /**
   * Receives the root twice, as rootView and as introExtraButtonsLayout, and bind passes the same
   * instance for both.
   */
  private CustomViewIntroExtraButtonsBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton addCartButton, @NonNull MaterialButton buyInBulkButton,
      @NonNull LinearLayout buyInBulkButtonsLayout, @NonNull Space buyInBulkSpace,
      @NonNull MaterialButton buyNowButton, @NonNull MaterialButton interestButton,
      @NonNull ConstraintLayout introExtraButtonsLayout,
      @NonNull LinearLayout introductionGuideToWebLayout,
      @NonNull CommonTextView introductionGuideToWebText, @NonNull GridLayout otherButtonsLayout,
      @NonNull ConstraintLayout otherIconButtons, @NonNull LinearLayout primaryButtonsLayout,
      @NonNull MaterialButton readFreeButton, @NonNull MaterialButton readNowButton,
      @NonNull MaterialButton readPreviewButton, @NonNull ImageView sns,
      @NonNull ImageView verticalEllipsis) {
    this.rootView = rootView;
    this.addCartButton = addCartButton;
    this.buyInBulkButton = buyInBulkButton;
    this.buyInBulkButtonsLayout = buyInBulkButtonsLayout;
    this.buyInBulkSpace = buyInBulkSpace;
    this.buyNowButton = buyNowButton;
    this.interestButton = interestButton;
    this.introExtraButtonsLayout = introExtraButtonsLayout;
    this.introductionGuideToWebLayout = introductionGuideToWebLayout;
    this.introductionGuideToWebText = introductionGuideToWebText;
    this.otherButtonsLayout = otherButtonsLayout;
    this.otherIconButtons = otherIconButtons;
    this.primaryButtonsLayout = primaryButtonsLayout;
    this.readFreeButton = readFreeButton;
    this.readNowButton = readNowButton;
    this.readPreviewButton = readPreviewButton;
    this.sns = sns;
    this.verticalEllipsis = verticalEllipsis;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomViewIntroExtraButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomViewIntroExtraButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Keeps attachToRoot false so the returned view is the layout's root, which bind requires; the
    // parent argument only supplies layout params.
    View root = inflater.inflate(R.layout.custom_view_intro_extra_buttons, parent, false);
    // addView needs a non-null parent whenever this flag is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomViewIntroExtraButtonsBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported.
    int id;
    // Lookups run in order from add_cart_button to vertical_ellipsis, and a null result breaks out
    // with that lookup's id still in id.
    missingId: {
      id = R.id.add_cart_button;
      MaterialButton addCartButton = ViewBindings.findChildViewById(rootView, id);
      if (addCartButton == null) {
        break missingId;
      }

      id = R.id.buy_in_bulk_button;
      MaterialButton buyInBulkButton = ViewBindings.findChildViewById(rootView, id);
      if (buyInBulkButton == null) {
        break missingId;
      }

      id = R.id.buy_in_bulk_buttons_layout;
      LinearLayout buyInBulkButtonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (buyInBulkButtonsLayout == null) {
        break missingId;
      }

      id = R.id.buy_in_bulk_space;
      Space buyInBulkSpace = ViewBindings.findChildViewById(rootView, id);
      if (buyInBulkSpace == null) {
        break missingId;
      }

      id = R.id.buy_now_button;
      MaterialButton buyNowButton = ViewBindings.findChildViewById(rootView, id);
      if (buyNowButton == null) {
        break missingId;
      }

      id = R.id.interest_button;
      MaterialButton interestButton = ViewBindings.findChildViewById(rootView, id);
      if (interestButton == null) {
        break missingId;
      }

      // The root is taken by cast rather than looked up among the children. id is not changed
      // here, so if the root is not a ConstraintLayout this throws a ClassCastException after the
      // first six lookups have passed, not the missing-view error.
      ConstraintLayout introExtraButtonsLayout = (ConstraintLayout) rootView;

      id = R.id.introduction_guide_to_web_layout;
      LinearLayout introductionGuideToWebLayout = ViewBindings.findChildViewById(rootView, id);
      if (introductionGuideToWebLayout == null) {
        break missingId;
      }

      id = R.id.introduction_guide_to_web_text;
      CommonTextView introductionGuideToWebText = ViewBindings.findChildViewById(rootView, id);
      if (introductionGuideToWebText == null) {
        break missingId;
      }

      id = R.id.other_buttons_layout;
      GridLayout otherButtonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (otherButtonsLayout == null) {
        break missingId;
      }

      id = R.id.other_icon_buttons;
      ConstraintLayout otherIconButtons = ViewBindings.findChildViewById(rootView, id);
      if (otherIconButtons == null) {
        break missingId;
      }

      id = R.id.primary_buttons_layout;
      LinearLayout primaryButtonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (primaryButtonsLayout == null) {
        break missingId;
      }

      id = R.id.read_free_button;
      MaterialButton readFreeButton = ViewBindings.findChildViewById(rootView, id);
      if (readFreeButton == null) {
        break missingId;
      }

      id = R.id.read_now_button;
      MaterialButton readNowButton = ViewBindings.findChildViewById(rootView, id);
      if (readNowButton == null) {
        break missingId;
      }

      id = R.id.read_preview_button;
      MaterialButton readPreviewButton = ViewBindings.findChildViewById(rootView, id);
      if (readPreviewButton == null) {
        break missingId;
      }

      id = R.id.sns;
      ImageView sns = ViewBindings.findChildViewById(rootView, id);
      if (sns == null) {
        break missingId;
      }

      id = R.id.vertical_ellipsis;
      ImageView verticalEllipsis = ViewBindings.findChildViewById(rootView, id);
      if (verticalEllipsis == null) {
        break missingId;
      }

      // rootView is cast again here and is the same object already held as
      // introExtraButtonsLayout.
      return new CustomViewIntroExtraButtonsBinding((ConstraintLayout) rootView, addCartButton,
          buyInBulkButton, buyInBulkButtonsLayout, buyInBulkSpace, buyNowButton, interestButton,
          introExtraButtonsLayout, introductionGuideToWebLayout, introductionGuideToWebText,
          otherButtonsLayout, otherIconButtons, primaryButtonsLayout, readFreeButton, readNowButton,
          readPreviewButton, sns, verticalEllipsis);
    }
    // For example, if the first six views resolve but introduction_guide_to_web_layout is absent,
    // id still holds that id and the message names it; the lookups after it are never tried.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
