/*
 * Binds the recyclerview_holder_download5 layout, whose RelativeLayout root holds two TextViews, a
 * RadioGroup and three RadioButtons. inflate turns the resource into views and calls bind. bind
 * checks each of the six ids in order and builds the object only when all are present; otherwise
 * it throws, naming the first id not found. The fields thus give direct, non-null access to the
 * group and to each button.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

public final class RecyclerviewHolderDownload5Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView holderDownloadDescription;

  /**
   * Bound separately from the three buttons. bind does not check that the buttons sit inside this
   * group, only that each id exists under the root.
   */
  @NonNull
  public final RadioGroup holderDownloadRadioGroup;

  @NonNull
  public final TextView holderDownloadTitle;

  /**
   * Each RadioButton is found by its own id, so a button can be addressed directly instead of
   * through the group's children.
   */
  @NonNull
  public final RadioButton radiobuttonDownloadSelect1;

  @NonNull
  public final RadioButton radiobuttonDownloadSelect2;

  @NonNull
  public final RadioButton radiobuttonDownloadSelect3;

  private RecyclerviewHolderDownload5Binding(@NonNull RelativeLayout rootView,
      @NonNull TextView holderDownloadDescription,
      @NonNull RadioGroup holderDownloadRadioGroup, @NonNull TextView holderDownloadTitle,
      @NonNull RadioButton radiobuttonDownloadSelect1,
      @NonNull RadioButton radiobuttonDownloadSelect2,
      @NonNull RadioButton radiobuttonDownloadSelect3) {
    this.rootView = rootView;
    this.holderDownloadDescription = holderDownloadDescription;
    this.holderDownloadRadioGroup = holderDownloadRadioGroup;
    this.holderDownloadTitle = holderDownloadTitle;
    this.radiobuttonDownloadSelect1 = radiobuttonDownloadSelect1;
    this.radiobuttonDownloadSelect2 = radiobuttonDownloadSelect2;
    this.radiobuttonDownloadSelect3 = radiobuttonDownloadSelect3;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerviewHolderDownload5Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerviewHolderDownload5Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root LayoutParams from parent, while the
    // returned view stays the layout's root, which is what bind needs.
    View root = inflater.inflate(R.layout.recyclerview_holder_download5, parent, false);
    // parent must be non-null when attaching, as addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerviewHolderDownload5Binding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order below. The first null breaks out with id still holding that
    // lookup's id, so if radiobutton_download_select2 is absent the message names it, even when
    // select3 is missing too.
    missingId: {
      id = R.id.holder_download_description;
      TextView holderDownloadDescription = ViewBindings.findChildViewById(rootView, id);
      if (holderDownloadDescription == null) {
        break missingId;
      }

      id = R.id.holder_download_radio_group;
      RadioGroup holderDownloadRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (holderDownloadRadioGroup == null) {
        break missingId;
      }

      id = R.id.holder_download_title;
      TextView holderDownloadTitle = ViewBindings.findChildViewById(rootView, id);
      if (holderDownloadTitle == null) {
        break missingId;
      }

      id = R.id.radiobutton_download_select1;
      RadioButton radiobuttonDownloadSelect1 = ViewBindings.findChildViewById(rootView, id);
      if (radiobuttonDownloadSelect1 == null) {
        break missingId;
      }

      id = R.id.radiobutton_download_select2;
      RadioButton radiobuttonDownloadSelect2 = ViewBindings.findChildViewById(rootView, id);
      if (radiobuttonDownloadSelect2 == null) {
        break missingId;
      }

      id = R.id.radiobutton_download_select3;
      RadioButton radiobuttonDownloadSelect3 = ViewBindings.findChildViewById(rootView, id);
      if (radiobuttonDownloadSelect3 == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded. The cast throws ClassCastException for a root
      // that is not a RelativeLayout.
      return new RecyclerviewHolderDownload5Binding((RelativeLayout) rootView,
          holderDownloadDescription, holderDownloadRadioGroup, holderDownloadTitle,
          radiobuttonDownloadSelect1, radiobuttonDownloadSelect2, radiobuttonDownloadSelect3);
    }
    // Turns the failing id into its package:type/entry name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
