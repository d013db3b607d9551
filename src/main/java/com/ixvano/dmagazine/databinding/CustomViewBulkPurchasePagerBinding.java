/*
 * Binds the bulk purchase pager layout, whose RelativeLayout root holds a container and a row of
 * CommonTextView labels: five numbered ones, previous and next ones, and an ellipsis at each end.
 * inflate produces the tree and hands it to bind. bind resolves every child by id in field order
 * and throws on the first one that is absent. Only a complete set reaches the private constructor,
 * so all ten public fields are non-null and fixed for the binding's lifetime.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

import jp.ixrivo.app.common.util.CommonTextView;

public final class CustomViewBulkPurchasePagerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout pagerContainer;

  @NonNull
  public final CommonTextView pagerEllipsisEnd;

  @NonNull
  public final CommonTextView pagerEllipsisFront;

  @NonNull
  public final CommonTextView pagerText1;

  @NonNull
  public final CommonTextView pagerText2;

  @NonNull
  public final CommonTextView pagerText3;

  @NonNull
  public final CommonTextView pagerText4;

  @NonNull
  public final CommonTextView pagerText5;

  @NonNull
  public final CommonTextView pagerTextNext;

  @NonNull
  public final CommonTextView pagerTextPrev;

  /**
   * Reachable only through bind, which has already checked each argument for null; the constructor
   * just stores them.
   */
  private CustomViewBulkPurchasePagerBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout pagerContainer, @NonNull CommonTextView pagerEllipsisEnd,
      @NonNull CommonTextView pagerEllipsisFront, @NonNull CommonTextView pagerText1,
      @NonNull CommonTextView pagerText2, @NonNull CommonTextView pagerText3,
      @NonNull CommonTextView pagerText4, @NonNull CommonTextView pagerText5,
      @NonNull CommonTextView pagerTextNext, @NonNull CommonTextView pagerTextPrev) {
    this.rootView = rootView;
    this.pagerContainer = pagerContainer;
    this.pagerEllipsisEnd = pagerEllipsisEnd;
    this.pagerEllipsisFront = pagerEllipsisFront;
    this.pagerText1 = pagerText1;
    this.pagerText2 = pagerText2;
    this.pagerText3 = pagerText3;
    this.pagerText4 = pagerText4;
    this.pagerText5 = pagerText5;
    this.pagerTextNext = pagerTextNext;
    this.pagerTextPrev = pagerTextPrev;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomViewBulkPurchasePagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomViewBulkPurchasePagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so that the layout's own root, not the parent, comes back
    // for bind. Calling with attachToParent true and a null parent throws at addView.
    View root = inflater.inflate(R.layout.custom_view_bulk_purchase_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomViewBulkPurchasePagerBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks out of this block with id still naming that view, and no later id is
    // looked up. Example: if pager_text_3 is absent, pager_text_1 and pager_text_2 were found, id
    // is R.id.pager_text_3, and pager_text_4 through pager_text_prev are never searched.
    missingId: {
      id = R.id.pager_container;
      // findChildViewById searches only the root's descendants and returns null if the root is not
      // a ViewGroup, so a root that is not a ViewGroup fails here on the first id.
      RelativeLayout pagerContainer = ViewBindings.findChildViewById(rootView, id);
      if (pagerContainer == null) {
        break missingId;
      }

      id = R.id.pager_ellipsis_end;
      CommonTextView pagerEllipsisEnd = ViewBindings.findChildViewById(rootView, id);
      if (pagerEllipsisEnd == null) {
        break missingId;
      }

      id = R.id.pager_ellipsis_front;
      CommonTextView pagerEllipsisFront = ViewBindings.findChildViewById(rootView, id);
      if (pagerEllipsisFront == null) {
        break missingId;
      }

      // The numbered labels are separate fields, not an array, so code that treats them as a
      // sequence has to address pagerText1 through pagerText5 one by one.
      id = R.id.pager_text_1;
      CommonTextView pagerText1 = ViewBindings.findChildViewById(rootView, id);
      if (pagerText1 == null) {
        break missingId;
      }

      id = R.id.pager_text_2;
      CommonTextView pagerText2 = ViewBindings.findChildViewById(rootView, id);
      if (pagerText2 == null) {
        break missingId;
      }

      id = R.id.pager_text_3;
      CommonTextView pagerText3 = ViewBindings.findChildViewById(rootView, id);
      if (pagerText3 == null) {
        break missingId;
      }

      id = R.id.pager_text_4;
      CommonTextView pagerText4 = ViewBindings.findChildViewById(rootView, id);
      if (pagerText4 == null) {
        break missingId;
      }

      id = R.id.pager_text_5;
      CommonTextView pagerText5 = ViewBindings.findChildViewById(rootView, id);
      if (pagerText5 == null) {
        break missingId;
      }

      id = R.id.pager_text_next;
      CommonTextView pagerTextNext = ViewBindings.findChildViewById(rootView, id);
      if (pagerTextNext == null) {
        break missingId;
      }

      id = R.id.pager_text_prev;
      CommonTextView pagerTextPrev = ViewBindings.findChildViewById(rootView, id);
      if (pagerTextPrev == null) {
        break missingId;
      }

      // The cast assumes the layout's top element is a RelativeLayout; any other root type throws
      // ClassCastException here.
      return new CustomViewBulkPurchasePagerBinding((RelativeLayout) rootView, pagerContainer,
          pagerEllipsisEnd, pagerEllipsisFront, pagerText1, pagerText2, pagerText3, pagerText4,
          pagerText5, pagerTextNext, pagerTextPrev);
    }
    // getResourceName turns the failing id into its full resource name, so the exception
    // identifies the missing view by name instead of by integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
