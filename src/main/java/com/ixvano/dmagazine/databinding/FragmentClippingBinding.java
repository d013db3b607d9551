/*
 * Inflates fragment_clipping and binds its RelativeLayout root and its single RecyclerView,
 * recycler_view_clipping01. inflate hands the root to bind, which throws, naming that id, when the
 * list is absent.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

public final class FragmentClippingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView recyclerViewClipping01;

  private FragmentClippingBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView recyclerViewClipping01) {
    this.rootView = rootView;
    this.recyclerViewClipping01 = recyclerViewClipping01;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentClippingBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so nothing is attached and the root's layout params are not resolved against a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentClippingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the layout root that bind casts; attaching, if asked, is done
    // separately.
    View root = inflater.inflate(R.layout.fragment_clipping, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentClippingBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.recycler_view_clipping01;
      RecyclerView recyclerViewClipping01 = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewClipping01 == null) {
        break missingId;
      }

      // Reached only once the RecyclerView is found; a root of another type than RelativeLayout
      // then fails this cast.
      return new FragmentClippingBinding((RelativeLayout) rootView, recyclerViewClipping01);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
