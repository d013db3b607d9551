/*
 * Binds the list_magazine_tablist layout, a LinearLayout root that holds a FrameLayout with id
 * magazine_list. Either inflate overload passes the new view to bind, which resolves that one
 * required child and builds the holder, or throws a NullPointerException naming the missing id.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

public final class ListMagazineTablistBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final FrameLayout magazineList;

  private ListMagazineTablistBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout container, @NonNull FrameLayout magazineList) {
    this.rootView = rootView;
    this.container = container;
    this.magazineList = magazineList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListMagazineTablistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListMagazineTablistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the parent only supplies layout params; the view is added to the
    // parent only in the branch below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.list_magazine_tablist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListMagazineTablistBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the failure below can name the missing view.
    int id;
    missingId: {
      // The root serves as the container, so it is cast rather than searched for; container and
      // getRoot return the same object.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.magazine_list;
      FrameLayout magazineList = ViewBindings.findChildViewById(rootView, id);
      if (magazineList == null) {
        break missingId;
      }

      return new ListMagazineTablistBinding((LinearLayout) rootView, container, magazineList);
    }
    // Reached only through the break, when id still holds R.id.magazine_list; getResourceName
    // turns that value into the resource's full name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
