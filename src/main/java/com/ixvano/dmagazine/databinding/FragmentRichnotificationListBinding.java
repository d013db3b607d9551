/*
 * Binds the rich notification list layout, a RelativeLayout holding a RecyclerView and a
 * background ImageView, to typed fields. Both inflate overloads end in bind, which looks up the
 * list first and the background second. It returns a binding only when both are present and
 * otherwise throws a NullPointerException naming the first missing ID.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

public final class FragmentRichnotificationListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView recyclerViewRichnotificationList01;

  @NonNull
  public final ImageView richnotificationListBackground;

  private FragmentRichnotificationListBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView recyclerViewRichnotificationList01,
      @NonNull ImageView richnotificationListBackground) {
    this.rootView = rootView;
    this.recyclerViewRichnotificationList01 = recyclerViewRichnotificationList01;
    this.richnotificationListBackground = richnotificationListBackground;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRichnotificationListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRichnotificationListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the inflated root even when a
    // parent is given, and bind receives that root.
    View root = inflater.inflate(R.layout.fragment_richnotification_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRichnotificationListBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    // Because id is reassigned before each lookup, a layout lacking both views reports
    // recycler_view_richnotification_list01, while one lacking only the background reports
    // richnotification_list_background.
    missingId: {
      id = R.id.recycler_view_richnotification_list01;
      RecyclerView recyclerViewRichnotificationList01 = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewRichnotificationList01 == null) {
        break missingId;
      }

      id = R.id.richnotification_list_background;
      ImageView richnotificationListBackground = ViewBindings.findChildViewById(rootView, id);
      if (richnotificationListBackground == null) {
        break missingId;
      }

      // The root must be a RelativeLayout; another root type throws a ClassCastException at this
      // cast rather than the missing-view exception.
      return new FragmentRichnotificationListBinding((RelativeLayout) rootView,
          recyclerViewRichnotificationList01, richnotificationListBackground);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
