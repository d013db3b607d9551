/*
 * Binds the fragment_account layout, exposing its single RecyclerView, found by id
 * recycler_view_account01, under a RelativeLayout root.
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

public final class FragmentAccountBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView recyclerViewAccount01;

  private FragmentAccountBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView recyclerViewAccount01) {
    this.rootView = rootView;
    this.recyclerViewAccount01 = recyclerViewAccount01;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflate so bind gets the layout root; addView needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAccountBinding bind(@NonNull View rootView) {
    // With only one required view there is no labelled block. A failed lookup throws at once, with
    // the resource name of the id in the message.
    int id = R.id.recycler_view_account01;
    RecyclerView recyclerViewAccount01 = ViewBindings.findChildViewById(rootView, id);
    if (recyclerViewAccount01 == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(
          rootView.getResources().getResourceName(id)));
    }

    // The cast fails with ClassCastException if the given root is not a RelativeLayout.
    return new FragmentAccountBinding((RelativeLayout) rootView, recyclerViewAccount01);
  }
}
