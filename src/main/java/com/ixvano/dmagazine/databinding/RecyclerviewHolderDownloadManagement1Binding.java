/*
 * Binds the recyclerview_holder_download_management1 layout: a RelativeLayout root with an
 * ImageButton, a CheckBox, a ProgressBar, two CommonTextViews, two ImageViews and a LinearLayout.
 * inflate creates the tree and passes it to bind. bind finds the children by id in a fixed order
 * and throws on the first one that is absent. holderContainer is not looked up by id; it is the
 * very object getRoot returns.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

import jp.ixrivo.app.common.util.CommonTextView;

public final class RecyclerviewHolderDownloadManagement1Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton holderActionButton;

  @NonNull
  public final CheckBox holderCheckbox;

  /**
   * The same reference as rootView, so setting properties through it changes the whole item view,
   * not a child.
   */
  @NonNull
  public final RelativeLayout holderContainer;

  @NonNull
  public final ProgressBar holderDownloadingProgress;

  @NonNull
  public final CommonTextView holderDownloadingStatus;

  @NonNull
  public final ImageView holderMagazineCover;

  @NonNull
  public final CommonTextView holderMagazineTitle;

  @NonNull
  public final LinearLayout rightContainer;

  @NonNull
  public final ImageView sdCardImage;

  private RecyclerviewHolderDownloadManagement1Binding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton holderActionButton, @NonNull CheckBox holderCheckbox,
      @NonNull RelativeLayout holderContainer,
      @NonNull ProgressBar holderDownloadingProgress,
      @NonNull CommonTextView holderDownloadingStatus, @NonNull ImageView holderMagazineCover,
      @NonNull CommonTextView holderMagazineTitle, @NonNull LinearLayout rightContainer,
      @NonNull ImageView sdCardImage) {
    this.rootView = rootView;
    this.holderActionButton = holderActionButton;
    this.holderCheckbox = holderCheckbox;
    this.holderContainer = holderContainer;
    this.holderDownloadingProgress = holderDownloadingProgress;
    this.holderDownloadingStatus = holderDownloadingStatus;
    this.holderMagazineCover = holderMagazineCover;
    this.holderMagazineTitle = holderMagazineTitle;
    this.rightContainer = rightContainer;
    this.sdCardImage = sdCardImage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerviewHolderDownloadManagement1Binding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerviewHolderDownloadManagement1Binding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given only so the inflater can build LayoutParams. Attaching is done by hand so
    // bind receives the layout's own root.
    View root = inflater.inflate(R.layout.recyclerview_holder_download_management1, parent, false);
    // parent must be non-null when attachToParent is true, as addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerviewHolderDownloadManagement1Binding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks here with id left at the failing id. For example, if
    // holder_magazine_cover is missing after the earlier lookups succeed, the message names
    // holder_magazine_cover.
    missingId: {
      id = R.id.holder_action_button;
      ImageButton holderActionButton = ViewBindings.findChildViewById(rootView, id);
      if (holderActionButton == null) {
        break missingId;
      }

      id = R.id.holder_checkbox;
      CheckBox holderCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (holderCheckbox == null) {
        break missingId;
      }

      // The root view itself is the container
      RelativeLayout holderContainer = (RelativeLayout) rootView;

      // By this step the root has already been cast, so a root that is not a RelativeLayout fails
      // with ClassCastException before this and the following ids are checked.
      id = R.id.holder_downloading_progress;
      ProgressBar holderDownloadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (holderDownloadingProgress == null) {
        break missingId;
      }

      id = R.id.holder_downloading_status;
      CommonTextView holderDownloadingStatus = ViewBindings.findChildViewById(rootView, id);
      if (holderDownloadingStatus == null) {
        break missingId;
      }

      id = R.id.holder_magazine_cover;
      ImageView holderMagazineCover = ViewBindings.findChildViewById(rootView, id);
      if (holderMagazineCover == null) {
        break missingId;
      }

      id = R.id.holder_magazine_title;
      CommonTextView holderMagazineTitle = ViewBindings.findChildViewById(rootView, id);
      if (holderMagazineTitle == null) {
        break missingId;
      }

      id = R.id.right_container;
      LinearLayout rightContainer = ViewBindings.findChildViewById(rootView, id);
      if (rightContainer == null) {
        break missingId;
      }

      id = R.id.sd_card_image;
      ImageView sdCardImage = ViewBindings.findChildViewById(rootView, id);
      if (sdCardImage == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as holderContainer, and the
      // constructor stores both.
      return new RecyclerviewHolderDownloadManagement1Binding((RelativeLayout) rootView,
          holderActionButton, holderCheckbox, holderContainer, holderDownloadingProgress,
          holderDownloadingStatus, holderMagazineCover, holderMagazineTitle, rightContainer,
          sdCardImage);
    }
    // Reports the first missing id by its full package:type/entry resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
