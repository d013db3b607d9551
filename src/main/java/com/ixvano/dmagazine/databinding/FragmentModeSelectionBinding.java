/*
 * Wraps the mode-selection layout, exposing a recycler view and a CommonTextView label. The
 * inflate overloads hand the root to bind. Bind looks up both children in order and either builds
 * the binding or throws, naming the first absent one.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

import jp.ixrivo.app.common.util.CommonTextView;

/**
 * Both public fields are final and set only after bind has found each view, so neither is null.
 */
public final class FragmentModeSelectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The field name keeps the capitalised form of its layout id, R.id.ServiceItemsRecyclerView.
   */
  @NonNull
  public final RecyclerView ServiceItemsRecyclerView;

  @NonNull
  public final CommonTextView modeSelectorText;

  private FragmentModeSelectionBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView ServiceItemsRecyclerView, @NonNull CommonTextView modeSelectorText) {
    this.rootView = rootView;
    this.ServiceItemsRecyclerView = ServiceItemsRecyclerView;
    this.modeSelectorText = modeSelectorText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentModeSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentModeSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached; addView attaches it only when asked, which then requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_mode_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentModeSelectionBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which names it in the error.
    int id;
    missingId: {
      // Checked before mode_selector_text, so if both are absent this one is named in the error.
      id = R.id.ServiceItemsRecyclerView;
      RecyclerView ServiceItemsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (ServiceItemsRecyclerView == null) {
        break missingId;
      }

      id = R.id.mode_selector_text;
      CommonTextView modeSelectorText = ViewBindings.findChildViewById(rootView, id);
      if (modeSelectorText == null) {
        break missingId;
      }

      // The cast to LinearLayout throws ClassCastException if the layout's root is another view
      // type.
      return new FragmentModeSelectionBinding((LinearLayout) rootView, ServiceItemsRecyclerView,
          modeSelectorText);
    }
    // For example, a layout with the recycler view but no mode_selector_text arrives here with id
    // set to R.id.mode_selector_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
