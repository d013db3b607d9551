/*
 * Binds the temp selection layout, a LinearLayout holding a RecyclerView and a CommonTextView, to
 * typed fields. The inflate overloads inflate that layout and pass its root to bind. bind finds
 * the list and then the text view and returns a binding, or throws a NullPointerException naming
 * whichever ID was missing first.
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

public final class FragmentTempSelectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView TempLoginRecyclerView;

  @NonNull
  public final CommonTextView tempSelectorText;

  private FragmentTempSelectionBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView TempLoginRecyclerView, @NonNull CommonTextView tempSelectorText) {
    this.rootView = rootView;
    this.TempLoginRecyclerView = TempLoginRecyclerView;
    this.tempSelectorText = tempSelectorText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTempSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTempSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, and the parent only supplies layout parameters. Attachment happens
    // below when requested, which requires the parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_temp_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTempSelectionBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    missingId: {
      id = R.id.TempLoginRecyclerView;
      RecyclerView TempLoginRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (TempLoginRecyclerView == null) {
        break missingId;
      }

      id = R.id.temp_selector_text;
      // The result is cast to CommonTextView here, so a view of another class under
      // temp_selector_text throws a ClassCastException rather than reaching the null check.
      CommonTextView tempSelectorText = ViewBindings.findChildViewById(rootView, id);
      if (tempSelectorText == null) {
        break missingId;
      }

      return new FragmentTempSelectionBinding((LinearLayout) rootView, TempLoginRecyclerView,
          tempSelectorText);
    }
    // id holds the ID assigned just before the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
