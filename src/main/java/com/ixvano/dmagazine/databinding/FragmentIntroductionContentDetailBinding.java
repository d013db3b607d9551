/*
 * Binds the fragment_introduction_content_detail layout, whose root is itself a RecyclerView. bind
 * makes no child lookups. It casts the root and stores it both as the root and as
 * recyclerViewDetailList, so the two fields refer to one view.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.ixvano.dmagazine.R;

public final class FragmentIntroductionContentDetailBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView recyclerViewDetailList;

  private FragmentIntroductionContentDetailBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView recyclerViewDetailList) {
    this.rootView = rootView;
    this.recyclerViewDetailList = recyclerViewDetailList;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentIntroductionContentDetailBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates with no parent and returns a detached root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentIntroductionContentDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_introduction_content_detail, parent, false);
    // attachToParent true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentIntroductionContentDetailBinding bind(@NonNull View rootView) {
    // Nothing below dereferences rootView, and casting null succeeds, so without this check a null
    // would produce a binding holding nulls.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a RecyclerView.
    RecyclerView recyclerViewDetailList = (RecyclerView) rootView;

    return new FragmentIntroductionContentDetailBinding((RecyclerView) rootView,
        recyclerViewDetailList);
  }
}
