/*
 * Binds the magazine-list footer item: a RelativeLayout root and one CommonTextView. The text view
 * uses the same id, list_item_footer_text01, as the plain footer item, but the root type differs.
 * A root from one footer layout therefore cannot be bound by the other class without a
 * ClassCastException.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

import jp.ixrivo.app.common.util.CommonTextView;

/**
 * A view binding class for the layout R.layout.list_item_magazine_list_footer.
 */
public final class ListItemMagazineListFooterBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CommonTextView listItemFooterText01;

  private ListItemMagazineListFooterBinding(@NonNull RelativeLayout rootView,
      @NonNull CommonTextView listItemFooterText01) {
    this.rootView = rootView;
    this.listItemFooterText01 = listItemFooterText01;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemMagazineListFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemMagazineListFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout root is returned unattached; only a true attachToParent adds it, and that
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.list_item_magazine_list_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemMagazineListFooterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This is the single lookup, so a missing view always yields a message naming
      // list_item_footer_text01.
      id = R.id.list_item_footer_text01;
      CommonTextView listItemFooterText01 = ViewBindings.findChildViewById(rootView, id);
      if (listItemFooterText01 == null) {
        break missingId;
      }

      // The cast to RelativeLayout is what separates this class from the LinearLayout-based footer
      // binding.
      return new ListItemMagazineListFooterBinding((RelativeLayout) rootView, listItemFooterText01);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
