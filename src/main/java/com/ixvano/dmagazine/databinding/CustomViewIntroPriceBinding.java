/*
 * Binds the custom_view_intro_price layout, a ConstraintLayout with price and tax texts, an icon
 * image and a ConstraintLayout Group, to final typed fields. inflate builds the layout and hands
 * its root to bind. bind resolves the six children by id and builds the holder once all are found;
 * otherwise it throws with the name of the first missing id.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

import jp.ixrivo.app.common.util.CommonTextView;

public final class CustomViewIntroPriceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A ConstraintLayout Group, a helper that refers to other views in the same ConstraintLayout so
   * that changing its visibility changes theirs; bind finds it by id like any other child.
   */
  @NonNull
  public final Group campaignGroup;

  @NonNull
  public final CommonTextView campaignPriceTaxText;

  @NonNull
  public final CommonTextView campaignPriceText;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final CommonTextView originalPriceTaxText;

  @NonNull
  public final CommonTextView originalPriceText;

  /**
   * Reached only from bind, after all six lookups have succeeded.
   */
  private CustomViewIntroPriceBinding(@NonNull ConstraintLayout rootView,
      @NonNull Group campaignGroup, @NonNull CommonTextView campaignPriceTaxText,
      @NonNull CommonTextView campaignPriceText, @NonNull ImageView iconImage,
      @NonNull CommonTextView originalPriceTaxText, @NonNull CommonTextView originalPriceText) {
    this.rootView = rootView;
    this.campaignGroup = campaignGroup;
    this.campaignPriceTaxText = campaignPriceTaxText;
    this.campaignPriceText = campaignPriceText;
    this.iconImage = iconImage;
    this.originalPriceTaxText = originalPriceTaxText;
    this.originalPriceText = originalPriceText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomViewIntroPriceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomViewIntroPriceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that root is the inflated layout; the addView below does the
    // attaching.
    View root = inflater.inflate(R.layout.custom_view_intro_price, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomViewIntroPriceBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported.
    int id;
    // Lookups follow declaration order, and the first null breaks out with id set to that lookup.
    missingId: {
      id = R.id.campaign_group;
      Group campaignGroup = ViewBindings.findChildViewById(rootView, id);
      if (campaignGroup == null) {
        break missingId;
      }

      id = R.id.campaign_price_tax_text;
      CommonTextView campaignPriceTaxText = ViewBindings.findChildViewById(rootView, id);
      if (campaignPriceTaxText == null) {
        break missingId;
      }

      id = R.id.campaign_price_text;
      CommonTextView campaignPriceText = ViewBindings.findChildViewById(rootView, id);
      if (campaignPriceText == null) {
        break missingId;
      }

      id = R.id.icon_image;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.original_price_tax_text;
      CommonTextView originalPriceTaxText = ViewBindings.findChildViewById(rootView, id);
      if (originalPriceTaxText == null) {
        break missingId;
      }

      id = R.id.original_price_text;
      CommonTextView originalPriceText = ViewBindings.findChildViewById(rootView, id);
      if (originalPriceText == null) {
        break missingId;
      }

      // The cast relies on the layout's root being a ConstraintLayout.
      return new CustomViewIntroPriceBinding((ConstraintLayout) rootView, campaignGroup,
          campaignPriceTaxText, campaignPriceText, iconImage, originalPriceTaxText,
          originalPriceText);
    }
    // For example, with campaign_group present but campaign_price_tax_text absent, id holds
    // R.id.campaign_price_tax_text and its resource name is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
