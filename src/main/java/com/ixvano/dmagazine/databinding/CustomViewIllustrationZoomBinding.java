/*
 * Binds the illustration zoom layout, whose root must be a RelativeLayout. bind looks up the two
 * children by id and throws on the first one that is missing. Unlike the other bindings, it then
 * reuses the passed-in root as the public rootIllustrationZoom field.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.viewer.CustomScalableImageView;

public final class CustomViewIllustrationZoomBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton buttonViewerSettingMenu3;

  @NonNull
  public final CustomScalableImageView customImageIllustrationZoom;

  /**
   * The same object as rootView, so getRoot() and this field refer to the same view.
   */
  @NonNull
  public final RelativeLayout rootIllustrationZoom;

  private CustomViewIllustrationZoomBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton buttonViewerSettingMenu3,
      @NonNull CustomScalableImageView customImageIllustrationZoom,
      @NonNull RelativeLayout rootIllustrationZoom) {
    this.rootView = rootView;
    this.buttonViewerSettingMenu3 = buttonViewerSettingMenu3;
    this.customImageIllustrationZoom = customImageIllustrationZoom;
    this.rootIllustrationZoom = rootIllustrationZoom;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomViewIllustrationZoomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomViewIllustrationZoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the layout's own root comes back for bind; a caller asking to
    // attach must pass a non-null parent.
    View root = inflater.inflate(R.layout.custom_view_illustration_zoom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomViewIllustrationZoomBinding bind(@NonNull View rootView) {
    int id;
    // The two lookups run in order, and the first null breaks out with id naming that view.
    // Example: if the button is present but custom_image_illustration_zoom is not, the exception
    // names that id.
    missingId: {
      id = R.id.button_viewer_setting_menu_3;
      ImageButton buttonViewerSettingMenu3 = ViewBindings.findChildViewById(rootView, id);
      if (buttonViewerSettingMenu3 == null) {
        break missingId;
      }

      id = R.id.custom_image_illustration_zoom;
      CustomScalableImageView customImageIllustrationZoom = ViewBindings.findChildViewById(rootView, id);
      if (customImageIllustrationZoom == null) {
        break missingId;
      }

      // Taken directly rather than looked up, because findChildViewById searches only below the
      // root and would never return the root itself. A root that is not a RelativeLayout throws
      // ClassCastException here.
      RelativeLayout rootIllustrationZoom = (RelativeLayout) rootView;

      return new CustomViewIllustrationZoomBinding((RelativeLayout) rootView,
          buttonViewerSettingMenu3, customImageIllustrationZoom, rootIllustrationZoom);
    }
    // Reached only through a break; getResourceName turns the last id tried into a readable name
    // for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
