/*
 * Binds the actionbar_introduction layout to its RelativeLayout root and four children: a back
 * ImageButton, a favorite ToggleButton, a Space and a logo ImageView. inflate creates the tree and
 * hands it to bind, which requires all four children. bind checks them in the order back_button,
 * magazine_list_favorite, space, top_logo and throws a NullPointerException naming the first
 * missing one.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

public final class ActionbarIntroductionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final ToggleButton magazineListFavorite;

  /**
   * Required like any other child: bind fails if the layout has no view with the space id, even
   * though a Space draws nothing.
   */
  @NonNull
  public final Space space;

  @NonNull
  public final ImageView topLogo;

  private ActionbarIntroductionBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton backButton, @NonNull ToggleButton magazineListFavorite,
      @NonNull Space space, @NonNull ImageView topLogo) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.magazineListFavorite = magazineListFavorite;
    this.space = space;
    this.topLogo = topLogo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionbarIntroductionBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, leaving placement to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionbarIntroductionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.actionbar_introduction, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionbarIntroductionBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup assigns id first, so the throw after a break reports the view whose lookup
    // returned null.
    missingId: {
      id = R.id.back_button;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.magazine_list_favorite;
      ToggleButton magazineListFavorite = ViewBindings.findChildViewById(rootView, id);
      if (magazineListFavorite == null) {
        break missingId;
      }

      id = R.id.space;
      Space space = ViewBindings.findChildViewById(rootView, id);
      if (space == null) {
        break missingId;
      }

      id = R.id.top_logo;
      ImageView topLogo = ViewBindings.findChildViewById(rootView, id);
      if (topLogo == null) {
        break missingId;
      }

      // The root cast assumes a RelativeLayout; another root type raises ClassCastException rather
      // than the missing-view error.
      return new ActionbarIntroductionBinding((RelativeLayout) rootView, backButton,
          magazineListFavorite, space, topLogo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
