/*
 * Binds recyclerview_holder_bulk_purchase_content, a RelativeLayout row with a cover ImageView, a
 * CheckBox, and CommonTextViews for the title, original price, campaign price and owned text. The
 * inflate overloads create the row and pass it to bind, which resolves the six children in a fixed
 * order, leaves the block at the first id it cannot find and reports that id by resource name. A
 * returned holder therefore has every field set; nothing here fills in text, images or check
 * state.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

import jp.ixrivo.app.common.util.CommonTextView;

public final class RecyclerviewHolderBulkPurchaseContentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The campaign and original prices are separate views, and the binding fills in neither; what
   * each one shows is left to the caller.
   */
  @NonNull
  public final CommonTextView contentCampaignPrice;

  @NonNull
  public final ImageView contentCover;

  @NonNull
  public final CommonTextView contentOriginalPrice;

  @NonNull
  public final CommonTextView contentTitle;

  @NonNull
  public final CheckBox listItemCheckboxHCd11;

  @NonNull
  public final CommonTextView ownedText;

  private RecyclerviewHolderBulkPurchaseContentBinding(@NonNull RelativeLayout rootView,
      @NonNull CommonTextView contentCampaignPrice, @NonNull ImageView contentCover,
      @NonNull CommonTextView contentOriginalPrice, @NonNull CommonTextView contentTitle,
      @NonNull CheckBox listItemCheckboxHCd11, @NonNull CommonTextView ownedText) {
    this.rootView = rootView;
    this.contentCampaignPrice = contentCampaignPrice;
    this.contentCover = contentCover;
    this.contentOriginalPrice = contentOriginalPrice;
    this.contentTitle = contentTitle;
    this.listItemCheckboxHCd11 = listItemCheckboxHCd11;
    this.ownedText = ownedText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerviewHolderBulkPurchaseContentBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the row root has no container-derived layout params and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerviewHolderBulkPurchaseContentBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params while attachToRoot stays false; the branch below adds the
    // view only on request and requires a non-null parent.
    View root = inflater.inflate(R.layout.recyclerview_holder_bulk_purchase_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerviewHolderBulkPurchaseContentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the failure below can name the missing view.
    int id;
    missingId: {
      // Lookups follow field order, so if both content_cover and owned_text are missing, id stops
      // at R.id.content_cover and only that view is named.
      id = R.id.content_campaign_price;
      CommonTextView contentCampaignPrice = ViewBindings.findChildViewById(rootView, id);
      if (contentCampaignPrice == null) {
        break missingId;
      }

      id = R.id.content_cover;
      ImageView contentCover = ViewBindings.findChildViewById(rootView, id);
      if (contentCover == null) {
        break missingId;
      }

      id = R.id.content_original_price;
      CommonTextView contentOriginalPrice = ViewBindings.findChildViewById(rootView, id);
      if (contentOriginalPrice == null) {
        break missingId;
      }

      id = R.id.content_title;
      CommonTextView contentTitle = ViewBindings.findChildViewById(rootView, id);
      if (contentTitle == null) {
        break missingId;
      }

      // The checkbox is found like any other child; its checked state is left as the layout
      // defines it, since the binding neither reads nor sets it.
      id = R.id.list_item_checkbox_h_cd1_1;
      CheckBox listItemCheckboxHCd11 = ViewBindings.findChildViewById(rootView, id);
      if (listItemCheckboxHCd11 == null) {
        break missingId;
      }

      id = R.id.owned_text;
      CommonTextView ownedText = ViewBindings.findChildViewById(rootView, id);
      if (ownedText == null) {
        break missingId;
      }

      // All six children exist at this point; the root must be a RelativeLayout or the cast throws
      // ClassCastException.
      return new RecyclerviewHolderBulkPurchaseContentBinding((RelativeLayout) rootView,
          contentCampaignPrice, contentCover, contentOriginalPrice, contentTitle,
          listItemCheckboxHCd11, ownedText);
    }
    // id still holds the lookup that returned null, and getResourceName turns it into the full
    // resource name placed in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
