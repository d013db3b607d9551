/*
 * Wraps the magazine-introduction layout, exposing its back button, coordinator, pager, recycler
 * view and tab layout as typed fields. The inflate overloads create the view tree and pass its
 * root to bind. Bind looks up the five children in order and builds the binding only if all are
 * present; otherwise it throws with the resource name of the first absent one. Callers read the
 * fields and use getRoot as the screen's root view.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.ixvano.dmagazine.R;

/**
 * Each field is final and set once by the private constructor, which bind reaches only after every
 * lookup has returned a non-null view.
 */
public final class FragmentMagazineIntroductionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final CoordinatorLayout coordinator;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final RecyclerView recyclerViewMagazineIntroduction01;

  @NonNull
  public final TabLayout tabLayout;

  private FragmentMagazineIntroductionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton backButton, @NonNull CoordinatorLayout coordinator,
      @NonNull ViewPager2 pager, @NonNull RecyclerView recyclerViewMagazineIntroduction01,
      @NonNull TabLayout tabLayout) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.coordinator = coordinator;
    this.pager = pager;
    this.recyclerViewMagazineIntroduction01 = recyclerViewMagazineIntroduction01;
    this.tabLayout = tabLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returned as ConstraintLayout, so callers can use constraint-specific APIs without casting.
    return rootView;
  }

  @NonNull
  public static FragmentMagazineIntroductionBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root is inflated standalone, without parent layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMagazineIntroductionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach so parent only supplies layout params; if attachToParent
    // is true, addView attaches the root, and a null parent would then throw.
    View root = inflater.inflate(R.layout.fragment_magazine_introduction, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMagazineIntroductionBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which names it in the error.
    int id;
    missingId: {
      id = R.id.back_button;
      // Lookups run from back_button to tab_layout, and the first null leaves the block, so views
      // after it are never searched for.
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.coordinator;
      CoordinatorLayout coordinator = ViewBindings.findChildViewById(rootView, id);
      if (coordinator == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.recycler_view_magazine_introduction01;
      RecyclerView recyclerViewMagazineIntroduction01 = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewMagazineIntroduction01 == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      // If the inflated root is not a ConstraintLayout, this cast throws ClassCastException
      // instead of returning a binding.
      return new FragmentMagazineIntroductionBinding((ConstraintLayout) rootView, backButton,
          coordinator, pager, recyclerViewMagazineIntroduction01, tabLayout);
    }
    // id holds the last id tried. For example, a layout lacking pager but having back_button and
    // coordinator reaches here with R.id.pager and reports it by its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
