/*
 * Wraps the inflated settings-menu layout, whose root is a RelativeLayout, and exposes only that
 * root. Both inflate overloads build the view and pass it to bind, which rejects null, casts the
 * view and stores it for getRoot.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixvano.dmagazine.R;

public final class FragmentViewerSettingMenuBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private FragmentViewerSettingMenuBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentViewerSettingMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentViewerSettingMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets the parent supply layout params while the returned
    // view stays the layout root. Attaching is done by hand afterwards, so a true flag needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_viewer_setting_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentViewerSettingMenuBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast assumes a RelativeLayout root; any other view type throws ClassCastException.
    return new FragmentViewerSettingMenuBinding((RelativeLayout) rootView);
  }
}
