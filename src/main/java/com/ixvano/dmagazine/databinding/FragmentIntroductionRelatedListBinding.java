/*
 * Binds the fragment_introduction_related_list layout, whose root is itself a RecyclerView. bind
 * makes no child lookups. It casts the root and stores it both as the root and as
 * recyclerViewRelatedList, so the two fields refer to one view.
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

public final class FragmentIntroductionRelatedListBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView recyclerViewRelatedList;

  private FragmentIntroductionRelatedListBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView recyclerViewRelatedList) {
    this.rootView = rootView;
    this.recyclerViewRelatedList = recyclerViewRelatedList;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentIntroductionRelatedListBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates with no parent and returns a detached root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentIntroductionRelatedListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_introduction_related_list, parent, false);
    // attachToParent true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentIntroductionRelatedListBinding bind(@NonNull View rootView) {
    // Nothing below dereferences rootView, and casting null succeeds, so without this check a null
    // would produce a binding holding nulls.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a RecyclerView.
    RecyclerView recyclerViewRelatedList = (RecyclerView) rootView;

    return new FragmentIntroductionRelatedListBinding((RecyclerView) rootView,
        recyclerViewRelatedList);
  }
}
