/*
 * Binds the actionbar_custom3 layout: a RelativeLayout root, a title, a back ImageButton and a
 * favorite control made of a LinearLayout, a label and a ToggleButton. inflate builds the tree and
 * passes it to bind, which resolves the children one by one and throws a NullPointerException
 * naming the first missing id. The root is exposed twice, through getRoot and through container1,
 * which hold the same object.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

import jp.ixrivo.app.common.util.CommonTextView;

public final class ActionbarCustom3Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CommonTextView appTitle;

  @NonNull
  public final ImageButton backButton;

  /**
   * Refers to the same view as rootView; it is taken from the root rather than looked up as a
   * child.
   */
  @NonNull
  public final RelativeLayout container1;

  @NonNull
  public final CommonTextView labelFragmentMagazineIntroductionFavorite;

  @NonNull
  public final LinearLayout layoutFragmentMagazineIntroductionFavorite;

  @NonNull
  public final ToggleButton toggleFragmentMagazineIntroductionFavorite;

  /**
   * Private; bind is the only caller, and it calls only after every lookup has succeeded.
   */
  private ActionbarCustom3Binding(@NonNull RelativeLayout rootView,
      @NonNull CommonTextView appTitle, @NonNull ImageButton backButton,
      @NonNull RelativeLayout container1,
      @NonNull CommonTextView labelFragmentMagazineIntroductionFavorite,
      @NonNull LinearLayout layoutFragmentMagazineIntroductionFavorite,
      @NonNull ToggleButton toggleFragmentMagazineIntroductionFavorite) {
    this.rootView = rootView;
    this.appTitle = appTitle;
    this.backButton = backButton;
    this.container1 = container1;
    this.labelFragmentMagazineIntroductionFavorite = labelFragmentMagazineIntroductionFavorite;
    this.layoutFragmentMagazineIntroductionFavorite = layoutFragmentMagazineIntroductionFavorite;
    this.toggleFragmentMagazineIntroductionFavorite = toggleFragmentMagazineIntroductionFavorite;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionbarCustom3Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionbarCustom3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that bind gets the layout's root; when attachToParent is true
    // the parent must not be null, since addView is called on it.
    View root = inflater.inflate(R.layout.actionbar_custom3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionbarCustom3Binding bind(@NonNull View rootView) {
    int id;
    // Checks run in the order app_title, back_button, then the three favorite views; a break
    // leaves id at the failed one, for example the label's id when only the label is absent.
    missingId: {
      id = R.id.app_title;
      CommonTextView appTitle = ViewBindings.findChildViewById(rootView, id);
      if (appTitle == null) {
        break missingId;
      }

      id = R.id.back_button;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      // No lookup and no change to id here: a root of another type fails with ClassCastException
      // at this point, after the title and back button were found but before the favorite views
      // are checked.
      RelativeLayout container1 = (RelativeLayout) rootView;

      id = R.id.label_fragment_magazine_introduction_favorite;
      CommonTextView labelFragmentMagazineIntroductionFavorite = ViewBindings.findChildViewById(rootView, id);
      if (labelFragmentMagazineIntroductionFavorite == null) {
        break missingId;
      }

      id = R.id.layout_fragment_magazine_introduction_favorite;
      LinearLayout layoutFragmentMagazineIntroductionFavorite = ViewBindings.findChildViewById(rootView, id);
      if (layoutFragmentMagazineIntroductionFavorite == null) {
        break missingId;
      }

      id = R.id.toggle_fragment_magazine_introduction_favorite;
      ToggleButton toggleFragmentMagazineIntroductionFavorite = ViewBindings.findChildViewById(rootView, id);
      if (toggleFragmentMagazineIntroductionFavorite == null) {
        break missingId;
      }

      return new ActionbarCustom3Binding((RelativeLayout) rootView, appTitle, backButton, container1,
          labelFragmentMagazineIntroductionFavorite, layoutFragmentMagazineIntroductionFavorite,
          toggleFragmentMagazineIntroductionFavorite);
    }
    // Turns the numeric id left in id back into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
