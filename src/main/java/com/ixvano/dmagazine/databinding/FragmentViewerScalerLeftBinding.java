/*
 * Binds the fragment_viewer_scaler_left layout: its RelativeLayout root, two ImageViews and three
 * LinearLayouts found inside it become final fields. It declares the same fields, ids and view
 * types as FragmentViewerScalerBinding and differs only in the layout resource it inflates, so
 * code can read either one the same way by field name. Calls flow from inflate to bind to the
 * private constructor, and bind never returns until every child id has resolved.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

public final class FragmentViewerScalerLeftBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imageFragmentViewerScaler1;

  @NonNull
  public final ImageView imageFragmentViewerScaler2;

  @NonNull
  public final LinearLayout layoutFragmentViewerScaler1;

  @NonNull
  public final LinearLayout layoutFragmentViewerScaler2;

  @NonNull
  public final LinearLayout layoutFragmentViewerScaler3;

  /**
   * rootLayout1 and getRoot return the same RelativeLayout, because bind casts the single root
   * view to fill both.
   */
  @NonNull
  public final RelativeLayout rootLayout1;

  private FragmentViewerScalerLeftBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView imageFragmentViewerScaler1, @NonNull ImageView imageFragmentViewerScaler2,
      @NonNull LinearLayout layoutFragmentViewerScaler1,
      @NonNull LinearLayout layoutFragmentViewerScaler2,
      @NonNull LinearLayout layoutFragmentViewerScaler3, @NonNull RelativeLayout rootLayout1) {
    this.rootView = rootView;
    this.imageFragmentViewerScaler1 = imageFragmentViewerScaler1;
    this.imageFragmentViewerScaler2 = imageFragmentViewerScaler2;
    this.layoutFragmentViewerScaler1 = layoutFragmentViewerScaler1;
    this.layoutFragmentViewerScaler2 = layoutFragmentViewerScaler2;
    this.layoutFragmentViewerScaler3 = layoutFragmentViewerScaler3;
    this.rootLayout1 = rootLayout1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentViewerScalerLeftBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating without a parent leaves the root with no layout params from its layout_*
    // attributes, so add it with explicit params or use the three-argument overload.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentViewerScalerLeftBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given to the inflater only to derive layout params, with attaching left false so
    // the addView below is the single attach point. That addView throws a NullPointerException if
    // attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.fragment_viewer_scaler_left, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentViewerScalerLeftBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error below can name the first missing view.
    int id;
    // For example, if both images exist but layout_fragment_viewer_scaler_1 does not, the third
    // lookup breaks out with id still set to that layout's id. The remaining two lookups never
    // run, and the throw reports layout_fragment_viewer_scaler_1.
    missingId: {
      id = R.id.image_fragment_viewer_scaler_1;
      // The generic result is narrowed to ImageView at this assignment, so a different view class
      // under this id throws ClassCastException instead of taking the missing-view path.
      ImageView imageFragmentViewerScaler1 = ViewBindings.findChildViewById(rootView, id);
      if (imageFragmentViewerScaler1 == null) {
        break missingId;
      }

      id = R.id.image_fragment_viewer_scaler_2;
      ImageView imageFragmentViewerScaler2 = ViewBindings.findChildViewById(rootView, id);
      if (imageFragmentViewerScaler2 == null) {
        break missingId;
      }

      id = R.id.layout_fragment_viewer_scaler_1;
      LinearLayout layoutFragmentViewerScaler1 = ViewBindings.findChildViewById(rootView, id);
      if (layoutFragmentViewerScaler1 == null) {
        break missingId;
      }

      id = R.id.layout_fragment_viewer_scaler_2;
      LinearLayout layoutFragmentViewerScaler2 = ViewBindings.findChildViewById(rootView, id);
      if (layoutFragmentViewerScaler2 == null) {
        break missingId;
      }

      id = R.id.layout_fragment_viewer_scaler_3;
      LinearLayout layoutFragmentViewerScaler3 = ViewBindings.findChildViewById(rootView, id);
      if (layoutFragmentViewerScaler3 == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout fails with ClassCastException here, after all five
      // children were already found.
      RelativeLayout rootLayout1 = (RelativeLayout) rootView;

      return new FragmentViewerScalerLeftBinding((RelativeLayout) rootView,
          imageFragmentViewerScaler1, imageFragmentViewerScaler2, layoutFragmentViewerScaler1,
          layoutFragmentViewerScaler2, layoutFragmentViewerScaler3, rootLayout1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message joins a fixed prefix with the resource name returned by getResourceName for the
    // failed id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
