/*
 * Inflates the fragment_bulk_purchase_selection layout and gives callers typed, non-null
 * references to its RelativeLayout root and fourteen child views. Control runs one way. Either
 * inflate overload turns the layout resource into a view tree and passes its root to bind. bind
 * looks up every child by id and only then calls the private constructor. Callers that already
 * hold an inflated view can call bind directly. An instance is never partly filled: if any child
 * is absent, bind throws before an instance exists, and the final fields keep pointing at the same
 * views for the binding's life.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.ixvano.dmagazine.R;

import jp.ixrivo.app.common.util.CommonTextView;

public final class FragmentBulkPurchaseSelectionBinding implements ViewBinding {
  /**
   * Root of the inflated tree, returned by getRoot; every public field below is a view found
   * beneath it.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final ImageView bulkPurchaseBackground;

  @NonNull
  public final RelativeLayout bulkPurchaseFooter;

  @NonNull
  public final LinearLayout bulkPurchaseFooter2;

  @NonNull
  public final ImageView cartViewBadge;

  @NonNull
  public final Button cartViewButton;

  @NonNull
  public final CheckBox checkboxAllSelected;

  @NonNull
  public final View headerLine;

  @NonNull
  public final RecyclerView recyclerViewBulkPurchase;

  @NonNull
  public final MaterialButton selectedAddCartButton;

  @NonNull
  public final CommonTextView selectedContentNumText;

  @NonNull
  public final RelativeLayout seriesContainer;

  @NonNull
  public final CommonTextView seriesName;

  @NonNull
  public final Space space;

  private FragmentBulkPurchaseSelectionBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton backButton, @NonNull ImageView bulkPurchaseBackground,
      @NonNull RelativeLayout bulkPurchaseFooter, @NonNull LinearLayout bulkPurchaseFooter2,
      @NonNull ImageView cartViewBadge, @NonNull Button cartViewButton,
      @NonNull CheckBox checkboxAllSelected, @NonNull View headerLine,
      @NonNull RecyclerView recyclerViewBulkPurchase, @NonNull MaterialButton selectedAddCartButton,
      @NonNull CommonTextView selectedContentNumText, @NonNull RelativeLayout seriesContainer,
      @NonNull CommonTextView seriesName, @NonNull Space space) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.bulkPurchaseBackground = bulkPurchaseBackground;
    this.bulkPurchaseFooter = bulkPurchaseFooter;
    this.bulkPurchaseFooter2 = bulkPurchaseFooter2;
    this.cartViewBadge = cartViewBadge;
    this.cartViewButton = cartViewButton;
    this.checkboxAllSelected = checkboxAllSelected;
    this.headerLine = headerLine;
    this.recyclerViewBulkPurchase = recyclerViewBulkPurchase;
    this.selectedAddCartButton = selectedAddCartButton;
    this.selectedContentNumText = selectedContentNumText;
    this.seriesContainer = seriesContainer;
    this.seriesName = seriesName;
    this.space = space;
  }

  /**
   * Narrows ViewBinding's View return type to RelativeLayout, so callers get the layout root
   * without casting.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout_ attributes get no container to resolve against and nothing
   * is attached. The caller must add getRoot() to a hierarchy itself.
   */
  @NonNull
  public static FragmentBulkPurchaseSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because it is dereferenced to add the
   * view.
   */
  @NonNull
  public static FragmentBulkPurchaseSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value the layout's own root rather than parent, and bind
    // needs that root to cast and search. A non-null parent still supplies layout params for the
    // root. Attaching is done by hand below.
    View root = inflater.inflate(R.layout.fragment_bulk_purchase_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the view has been attached. If a child is missing, the root is already
    // inside parent when the exception is thrown.
    return bind(root);
  }

  @NonNull
  public static FragmentBulkPurchaseSelectionBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out with its id.
    int id;
    // The labeled block is left either by the return at its end or by a break. Only a break
    // reaches the throw below, and id then still holds the id of the failed lookup. Lookups go in
    // a fixed order, so if both cart_view_badge and space are missing, only cart_view_badge is
    // reported.
    missingId: {
      id = R.id.back_button;
      // findChildViewById searches only below rootView and returns null when rootView is not a
      // ViewGroup. In that case back_button is the id reported. A found view of the wrong type
      // fails the assignment's cast with ClassCastException instead of breaking out.
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.bulk_purchase_background;
      ImageView bulkPurchaseBackground = ViewBindings.findChildViewById(rootView, id);
      if (bulkPurchaseBackground == null) {
        break missingId;
      }

      id = R.id.bulk_purchase_footer;
      RelativeLayout bulkPurchaseFooter = ViewBindings.findChildViewById(rootView, id);
      if (bulkPurchaseFooter == null) {
        break missingId;
      }

      id = R.id.bulk_purchase_footer2;
      LinearLayout bulkPurchaseFooter2 = ViewBindings.findChildViewById(rootView, id);
      if (bulkPurchaseFooter2 == null) {
        break missingId;
      }

      id = R.id.cart_view_badge;
      ImageView cartViewBadge = ViewBindings.findChildViewById(rootView, id);
      if (cartViewBadge == null) {
        break missingId;
      }

      id = R.id.cart_view_button;
      Button cartViewButton = ViewBindings.findChildViewById(rootView, id);
      if (cartViewButton == null) {
        break missingId;
      }

      id = R.id.checkbox_all_selected;
      CheckBox checkboxAllSelected = ViewBindings.findChildViewById(rootView, id);
      if (checkboxAllSelected == null) {
        break missingId;
      }

      id = R.id.header_line;
      View headerLine = ViewBindings.findChildViewById(rootView, id);
      if (headerLine == null) {
        break missingId;
      }

      id = R.id.recycler_view_bulk_purchase;
      RecyclerView recyclerViewBulkPurchase = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewBulkPurchase == null) {
        break missingId;
      }

      id = R.id.selected_add_cart_button;
      MaterialButton selectedAddCartButton = ViewBindings.findChildViewById(rootView, id);
      if (selectedAddCartButton == null) {
        break missingId;
      }

      id = R.id.selected_content_num_text;
      CommonTextView selectedContentNumText = ViewBindings.findChildViewById(rootView, id);
      if (selectedContentNumText == null) {
        break missingId;
      }

      id = R.id.series_container;
      RelativeLayout seriesContainer = ViewBindings.findChildViewById(rootView, id);
      if (seriesContainer == null) {
        break missingId;
      }

      id = R.id.series_name;
      CommonTextView seriesName = ViewBindings.findChildViewById(rootView, id);
      if (seriesName == null) {
        break missingId;
      }

      id = R.id.space;
      Space space = ViewBindings.findChildViewById(rootView, id);
      if (space == null) {
        break missingId;
      }

      // The cast of rootView happens only here. A root that is not a RelativeLayout therefore
      // fails with ClassCastException only after all fourteen child lookups have passed.
      return new FragmentBulkPurchaseSelectionBinding((RelativeLayout) rootView, backButton,
          bulkPurchaseBackground, bulkPurchaseFooter, bulkPurchaseFooter2, cartViewBadge,
          cartViewButton, checkboxAllSelected, headerLine, recyclerViewBulkPurchase,
          selectedAddCartButton, selectedContentNumText, seriesContainer, seriesName, space);
    }
    // getResourceName turns the numeric id into its full package:type/entry name. For example, a
    // missing cart_view_badge is reported by its id/cart_view_badge name rather than as a raw
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
