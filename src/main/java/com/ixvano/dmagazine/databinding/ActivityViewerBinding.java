/*
 * Binds the viewer screen's layout to typed view references. inflate turns the layout resource
 * into a view tree and passes its root to bind. bind looks up each required child by id and fails
 * on the first one that is absent, then hands every found view to the private constructor. The
 * root must be a CoordinatorLayout, and getRoot returns it with that narrower type. Once an
 * instance exists, every public field holds a non-null view from that one tree, so callers can
 * read the fields without further lookups or null checks.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.viewer.BwPageView;
import com.ixvano.dmagazine.viewer.ViewerIllustrationZoomView;
import com.ixvano.dmagazine.viewer.ViewerTextSearchView;
import com.ixvano.dmagazine.viewer.ViewerThumbnailView;

public final class ActivityViewerBinding implements ViewBinding {
  /**
   * Root of the inflated tree. bind does not look it up by id; it casts the view passed in, so
   * this field has no public counterpart.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final BwPageView bookPageView;

  @NonNull
  public final LinearLayout bottomSheet;

  @NonNull
  public final AppCompatImageView bottomSheetArrowImage;

  @NonNull
  public final ConstraintLayout bottomSheetHandleLayout;

  @NonNull
  public final ImageView bottomSheetLogoImage;

  @NonNull
  public final TextView bottomSheetTitleText;

  @NonNull
  public final View bottomSheetTopLine;

  @NonNull
  public final ToggleButton magazineIntroductionFavorite;

  @NonNull
  public final FrameLayout pageViewContainer;

  @NonNull
  public final ImageView thumbnailEnlarge;

  @NonNull
  public final ConstraintLayout thumbnailLayout;

  @NonNull
  public final ImageView thumbnailReduce;

  @NonNull
  public final ViewerThumbnailView thumbnailView;

  @NonNull
  public final FrameLayout viewerActivityBulkPurchaseContainer;

  @NonNull
  public final FrameLayout viewerActivityMagazineIntroductionContainer;

  @NonNull
  public final ImageView viewerClose;

  @NonNull
  public final ViewerIllustrationZoomView viewerIllustrationZoomView;

  @NonNull
  public final ViewerTextSearchView viewerTextSearchView;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null; the constructor only stores them.
   */
  private ActivityViewerBinding(@NonNull CoordinatorLayout rootView,
      @NonNull BwPageView bookPageView, @NonNull LinearLayout bottomSheet,
      @NonNull AppCompatImageView bottomSheetArrowImage,
      @NonNull ConstraintLayout bottomSheetHandleLayout, @NonNull ImageView bottomSheetLogoImage,
      @NonNull TextView bottomSheetTitleText, @NonNull View bottomSheetTopLine,
      @NonNull ToggleButton magazineIntroductionFavorite, @NonNull FrameLayout pageViewContainer,
      @NonNull ImageView thumbnailEnlarge, @NonNull ConstraintLayout thumbnailLayout,
      @NonNull ImageView thumbnailReduce, @NonNull ViewerThumbnailView thumbnailView,
      @NonNull FrameLayout viewerActivityBulkPurchaseContainer,
      @NonNull FrameLayout viewerActivityMagazineIntroductionContainer,
      @NonNull ImageView viewerClose,
      @NonNull ViewerIllustrationZoomView viewerIllustrationZoomView,
      @NonNull ViewerTextSearchView viewerTextSearchView) {
    this.rootView = rootView;
    this.bookPageView = bookPageView;
    this.bottomSheet = bottomSheet;
    this.bottomSheetArrowImage = bottomSheetArrowImage;
    this.bottomSheetHandleLayout = bottomSheetHandleLayout;
    this.bottomSheetLogoImage = bottomSheetLogoImage;
    this.bottomSheetTitleText = bottomSheetTitleText;
    this.bottomSheetTopLine = bottomSheetTopLine;
    this.magazineIntroductionFavorite = magazineIntroductionFavorite;
    this.pageViewContainer = pageViewContainer;
    this.thumbnailEnlarge = thumbnailEnlarge;
    this.thumbnailLayout = thumbnailLayout;
    this.thumbnailReduce = thumbnailReduce;
    this.thumbnailView = thumbnailView;
    this.viewerActivityBulkPurchaseContainer = viewerActivityBulkPurchaseContainer;
    this.viewerActivityMagazineIntroductionContainer = viewerActivityMagazineIntroductionContainer;
    this.viewerClose = viewerClose;
    this.viewerIllustrationZoomView = viewerIllustrationZoomView;
    this.viewerTextSearchView = viewerTextSearchView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityViewerBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the root is inflated without layout params from any container
    // and is left detached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the call returns the layout's own root rather than the parent,
    // which is the view bind needs. A non-null parent still supplies layout params for that root.
    View root = inflater.inflate(R.layout.activity_viewer, parent, false);
    // The root is attached by hand after inflation. Passing attachToParent as true with a null
    // parent fails with a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityViewerBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up, so after a failed lookup it still names the view
    // that was missing.
    int id;
    // Each break leaves this labeled block and goes straight to the error code below it; the
    // return inside the block runs only when every lookup succeeds. Lookups follow field order and
    // stop at the first missing view, so later ids are not checked. Example: if bookPageView is
    // found but bottom_sheet is absent, id is R.id.bottom_sheet at the break, and the message
    // names that id.
    missingId: {
      id = R.id.bookPageView;
      // findChildViewById searches the root's descendants, not the root itself. It returns null
      // when the root is not a ViewGroup, which also leads to the error path, naming this first
      // id.
      BwPageView bookPageView = ViewBindings.findChildViewById(rootView, id);
      if (bookPageView == null) {
        break missingId;
      }

      id = R.id.bottom_sheet;
      LinearLayout bottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheet == null) {
        break missingId;
      }

      id = R.id.bottom_sheet_arrow_image;
      AppCompatImageView bottomSheetArrowImage = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetArrowImage == null) {
        break missingId;
      }

      id = R.id.bottom_sheet_handle_layout;
      ConstraintLayout bottomSheetHandleLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetHandleLayout == null) {
        break missingId;
      }

      id = R.id.bottom_sheet_logo_image;
      ImageView bottomSheetLogoImage = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetLogoImage == null) {
        break missingId;
      }

      id = R.id.bottom_sheet_title_text;
      TextView bottomSheetTitleText = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetTitleText == null) {
        break missingId;
      }

      id = R.id.bottom_sheet_top_line;
      View bottomSheetTopLine = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetTopLine == null) {
        break missingId;
      }

      id = R.id.magazine_introduction_favorite;
      ToggleButton magazineIntroductionFavorite = ViewBindings.findChildViewById(rootView, id);
      if (magazineIntroductionFavorite == null) {
        break missingId;
      }

      id = R.id.pageViewContainer;
      FrameLayout pageViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (pageViewContainer == null) {
        break missingId;
      }

      id = R.id.thumbnail_enlarge;
      ImageView thumbnailEnlarge = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailEnlarge == null) {
        break missingId;
      }

      id = R.id.thumbnail_layout;
      ConstraintLayout thumbnailLayout = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailLayout == null) {
        break missingId;
      }

      id = R.id.thumbnail_reduce;
      ImageView thumbnailReduce = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailReduce == null) {
        break missingId;
      }

      id = R.id.thumbnailView;
      ViewerThumbnailView thumbnailView = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailView == null) {
        break missingId;
      }

      id = R.id.viewer_activity_bulk_purchase_container;
      FrameLayout viewerActivityBulkPurchaseContainer = ViewBindings.findChildViewById(rootView, id);
      if (viewerActivityBulkPurchaseContainer == null) {
        break missingId;
      }

      id = R.id.viewer_activity_magazine_introduction_container;
      FrameLayout viewerActivityMagazineIntroductionContainer = ViewBindings.findChildViewById(rootView, id);
      if (viewerActivityMagazineIntroductionContainer == null) {
        break missingId;
      }

      id = R.id.viewerClose;
      ImageView viewerClose = ViewBindings.findChildViewById(rootView, id);
      if (viewerClose == null) {
        break missingId;
      }

      id = R.id.viewer_illustration_zoom_view;
      ViewerIllustrationZoomView viewerIllustrationZoomView = ViewBindings.findChildViewById(rootView, id);
      if (viewerIllustrationZoomView == null) {
        break missingId;
      }

      id = R.id.viewer_text_search_view;
      ViewerTextSearchView viewerTextSearchView = ViewBindings.findChildViewById(rootView, id);
      if (viewerTextSearchView == null) {
        break missingId;
      }

      // The cast assumes the layout's top element is a CoordinatorLayout. A root of another type
      // throws ClassCastException here, even after every lookup has succeeded.
      return new ActivityViewerBinding((CoordinatorLayout) rootView, bookPageView, bottomSheet,
          bottomSheetArrowImage, bottomSheetHandleLayout, bottomSheetLogoImage,
          bottomSheetTitleText, bottomSheetTopLine, magazineIntroductionFavorite,
          pageViewContainer, thumbnailEnlarge, thumbnailLayout, thumbnailReduce, thumbnailView,
          viewerActivityBulkPurchaseContainer, viewerActivityMagazineIntroductionContainer,
          viewerClose, viewerIllustrationZoomView, viewerTextSearchView);
    }
    // getResourceName gives the full package:type/entry name for the id, so the message points at
    // the layout entry rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing required view is reported as a NullPointerException instead of a null return, so
    // bind either returns a fully populated binding or throws.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
