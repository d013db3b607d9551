/*
 * Binds the list_magazine_tablist_view layout: a ConstraintLayout root with a back button, a
 * LinearLayout container, a ViewPager2, a TabLayout and a CommonTextView title. inflate hands the
 * new view to bind, which looks up each child by id in a fixed order and stops at the first one
 * that is absent, so every field of a returned holder is non-null. The root is not searched for;
 * it is only cast to ConstraintLayout.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.ixvano.dmagazine.R;

import jp.ixrivo.app.common.util.CommonTextView;

public final class ListMagazineTablistViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final CommonTextView titleTab;

  private ListMagazineTablistViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton backButton, @NonNull LinearLayout container,
      @NonNull ViewPager2 pager, @NonNull TabLayout tabLayout,
      @NonNull CommonTextView titleTab) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.container = container;
    this.pager = pager;
    this.tabLayout = tabLayout;
    this.titleTab = titleTab;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListMagazineTablistViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListMagazineTablistViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets the parent supply layout params; the view is
    // attached below only on request, and that step needs parent to be non-null.
    View root = inflater.inflate(R.layout.list_magazine_tablist_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListMagazineTablistViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the failure below can name the missing view.
    int id;
    missingId: {
      // The lookups run in this order, so when several views are missing the error names the
      // earliest one, such as back_button ahead of pager.
      id = R.id.back_button;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.title_tab;
      CommonTextView titleTab = ViewBindings.findChildViewById(rootView, id);
      if (titleTab == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded; a root that is not a ConstraintLayout would
      // fail the cast here with ClassCastException.
      return new ListMagazineTablistViewBinding((ConstraintLayout) rootView, backButton, container,
          pager, tabLayout, titleTab);
    }
    // id holds the lookup that broke out, for example R.id.tabLayout when only the tab strip is
    // absent, and getResourceName gives its full package:id/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
