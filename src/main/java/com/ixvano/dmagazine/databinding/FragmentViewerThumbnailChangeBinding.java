/*
 * Binds a LinearLayout holding an article button and a page button. The root is exposed a second
 * time as viewerThumbnailChange. inflate builds the tree and bind looks up the two buttons in
 * order, throwing with the first missing id's resource name. On success, rootView and
 * viewerThumbnailChange refer to the same object.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

public final class FragmentViewerThumbnailChangeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonArticle;

  @NonNull
  public final Button buttonPage;

  /**
   * Refers to the same LinearLayout that getRoot returns.
   */
  @NonNull
  public final LinearLayout viewerThumbnailChange;

  private FragmentViewerThumbnailChangeBinding(@NonNull LinearLayout rootView,
      @NonNull Button buttonArticle, @NonNull Button buttonPage,
      @NonNull LinearLayout viewerThumbnailChange) {
    this.rootView = rootView;
    this.buttonArticle = buttonArticle;
    this.buttonPage = buttonPage;
    this.viewerThumbnailChange = viewerThumbnailChange;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentViewerThumbnailChangeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentViewerThumbnailChangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params during inflation; a true attachToParent needs a
    // non-null parent for addView.
    View root = inflater.inflate(R.layout.fragment_viewer_thumbnail_change, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentViewerThumbnailChangeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.button_article;
      Button buttonArticle = ViewBindings.findChildViewById(rootView, id);
      if (buttonArticle == null) {
        break missingId;
      }

      id = R.id.button_page;
      Button buttonPage = ViewBindings.findChildViewById(rootView, id);
      if (buttonPage == null) {
        break missingId;
      }

      // There is no lookup here because findChildViewById searches only below the root. The root's
      // own id is therefore served by casting rootView itself.
      LinearLayout viewerThumbnailChange = (LinearLayout) rootView;

      return new FragmentViewerThumbnailChangeBinding((LinearLayout) rootView, buttonArticle,
          buttonPage, viewerThumbnailChange);
    }
    // id still holds the failed lookup: R.id.button_page when only the article button exists, and
    // R.id.button_article when neither does.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
