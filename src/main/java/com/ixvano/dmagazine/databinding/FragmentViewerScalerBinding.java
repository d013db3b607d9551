/*
 * Holds the RelativeLayout root of the fragment_viewer_scaler layout with two ImageViews and three
 * LinearLayouts found inside it, so callers read views from fields instead of looking them up
 * again. Either inflate overload builds the view tree and passes it to bind. bind resolves every
 * child by id and calls the private constructor only after all of them are found, so an instance
 * never has a null field. A missing child ends bind with a NullPointerException that names its id
 * rather than returning a half-filled binding.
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

public final class FragmentViewerScalerBinding implements ViewBinding {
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
   * rootLayout1 is the same object as the root, exposed under the layout's own id name, so getRoot
   * and this field return one view.
   */
  @NonNull
  public final RelativeLayout rootLayout1;

  private FragmentViewerScalerBinding(@NonNull RelativeLayout rootView,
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
  public static FragmentViewerScalerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_* attributes produce no layout params; use the
    // three-argument form when the container is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentViewerScalerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only to build matching layout params, and attachment happens
    // through addView. If attachToParent is true and parent is null, addView throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.fragment_viewer_scaler, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentViewerScalerBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error below can name the first missing view.
    int id;
    // A failed lookup breaks out of this labeled block and skips the return, so control reaches
    // the throw only with id still holding the view that was not found. Lookups run in declaration
    // order, so when several are missing, the first in this sequence is reported.
    missingId: {
      id = R.id.image_fragment_viewer_scaler_1;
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

      // The cast assumes the layout's root is a RelativeLayout; any other root type throws
      // ClassCastException here instead of producing a binding.
      RelativeLayout rootLayout1 = (RelativeLayout) rootView;

      return new FragmentViewerScalerBinding((RelativeLayout) rootView, imageFragmentViewerScaler1,
          imageFragmentViewerScaler2, layoutFragmentViewerScaler1, layoutFragmentViewerScaler2,
          layoutFragmentViewerScaler3, rootLayout1);
    }
    // getResourceName turns the integer id into its full resource name. For example, if only the
    // second image were absent, the message would name image_fragment_viewer_scaler_2.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
