/*
 * Holds typed references to the views of the custom_view_intro_cover_image layout, whose root is a
 * LinearLayout. The inflate overloads build that layout and hand its root to bind. bind looks up
 * each of ten required children by id in a fixed order and builds the holder only when all are
 * present; otherwise it throws a NullPointerException naming the id that was not found. The fields
 * are final, so a binding refers only to the view tree it was built from.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

public final class CustomViewIntroCoverImageBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns it typed as LinearLayout rather than
   * as a plain View.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout accompanyingInfoLayout;

  @NonNull
  public final ImageView advertisementImage;

  @NonNull
  public final ImageView awardImage;

  @NonNull
  public final ImageView completionImage;

  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final ImageView dlImage;

  @NonNull
  public final ConstraintLayout dlImageLayout;

  @NonNull
  public final FrameLayout dlPressed;

  @NonNull
  public final ImageView mediamixImage;

  @NonNull
  public final ImageView sakuReading;

  /**
   * Private, so instances come only from bind, which creates one only after every argument has
   * been found.
   */
  private CustomViewIntroCoverImageBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout accompanyingInfoLayout, @NonNull ImageView advertisementImage,
      @NonNull ImageView awardImage, @NonNull ImageView completionImage,
      @NonNull ImageView coverImage, @NonNull ImageView dlImage,
      @NonNull ConstraintLayout dlImageLayout, @NonNull FrameLayout dlPressed,
      @NonNull ImageView mediamixImage, @NonNull ImageView sakuReading) {
    this.rootView = rootView;
    this.accompanyingInfoLayout = accompanyingInfoLayout;
    this.advertisementImage = advertisementImage;
    this.awardImage = awardImage;
    this.completionImage = completionImage;
    this.coverImage = coverImage;
    this.dlImage = dlImage;
    this.dlImageLayout = dlImageLayout;
    this.dlPressed = dlPressed;
    this.mediamixImage = mediamixImage;
    this.sakuReading = sakuReading;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomViewIntroCoverImageBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, so the inflater has no parent from which to build
    // layout params for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomViewIntroCoverImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false and attaches by hand below, so the call returns the
    // layout's own root rather than the parent, which bind needs; passing parent still lets the
    // inflater build layout params for it.
    View root = inflater.inflate(R.layout.custom_view_intro_cover_image, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomViewIntroCoverImageBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported.
    int id;
    // Labeled block: any lookup that returns null jumps past the constructor call with id still
    // set, and falling through to the return means all ten views were found.
    missingId: {
      id = R.id.accompanying_info_layout;
      LinearLayout accompanyingInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (accompanyingInfoLayout == null) {
        break missingId;
      }

      id = R.id.advertisement_image;
      ImageView advertisementImage = ViewBindings.findChildViewById(rootView, id);
      if (advertisementImage == null) {
        break missingId;
      }

      id = R.id.award_image;
      ImageView awardImage = ViewBindings.findChildViewById(rootView, id);
      if (awardImage == null) {
        break missingId;
      }

      id = R.id.completion_image;
      ImageView completionImage = ViewBindings.findChildViewById(rootView, id);
      if (completionImage == null) {
        break missingId;
      }

      id = R.id.cover_image;
      ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = R.id.dl_image;
      ImageView dlImage = ViewBindings.findChildViewById(rootView, id);
      if (dlImage == null) {
        break missingId;
      }

      id = R.id.dl_image_layout;
      ConstraintLayout dlImageLayout = ViewBindings.findChildViewById(rootView, id);
      if (dlImageLayout == null) {
        break missingId;
      }

      id = R.id.dl_pressed;
      FrameLayout dlPressed = ViewBindings.findChildViewById(rootView, id);
      if (dlPressed == null) {
        break missingId;
      }

      id = R.id.mediamix_image;
      ImageView mediamixImage = ViewBindings.findChildViewById(rootView, id);
      if (mediamixImage == null) {
        break missingId;
      }

      id = R.id.saku_reading;
      ImageView sakuReading = ViewBindings.findChildViewById(rootView, id);
      if (sakuReading == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; any other root type fails here with
      // a ClassCastException instead of the missing-view error.
      return new CustomViewIntroCoverImageBinding((LinearLayout) rootView, accompanyingInfoLayout,
          advertisementImage, awardImage, completionImage, coverImage, dlImage, dlImageLayout,
          dlPressed, mediamixImage, sakuReading);
    }
    // Reached only through a break: if award_image is absent while the two earlier ids resolve, id
    // still holds R.id.award_image and its full resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
