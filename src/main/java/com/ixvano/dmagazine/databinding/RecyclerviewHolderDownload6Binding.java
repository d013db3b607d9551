/*
 * Binds the recyclerview_holder_download6 layout, a RelativeLayout root with a TextView, a
 * RadioGroup and two RadioButtons. inflate builds the tree, and bind finds the four children by id
 * in order. bind either returns a fully populated instance or throws for the first id it cannot
 * find.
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

public final class RecyclerviewHolderDownload6Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView holderDownloadDescription;

  @NonNull
  public final RadioGroup holderDownloadRadioGroup;

  @NonNull
  public final RadioButton radiobuttonExternal;

  @NonNull
  public final RadioButton radiobuttonInternal;

  private RecyclerviewHolderDownload6Binding(@NonNull RelativeLayout rootView,
      @NonNull TextView holderDownloadDescription,
      @NonNull RadioGroup holderDownloadRadioGroup, @NonNull RadioButton radiobuttonExternal,
      @NonNull RadioButton radiobuttonInternal) {
    this.rootView = rootView;
    this.holderDownloadDescription = holderDownloadDescription;
    this.holderDownloadRadioGroup = holderDownloadRadioGroup;
    this.radiobuttonExternal = radiobuttonExternal;
    this.radiobuttonInternal = radiobuttonInternal;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerviewHolderDownload6Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerviewHolderDownload6Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies LayoutParams only. Attaching happens below, so bind always receives the
    // layout's root and never parent.
    View root = inflater.inflate(R.layout.recyclerview_holder_download6, parent, false);
    // parent must be non-null in this branch, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerviewHolderDownload6Binding bind(@NonNull View rootView) {
    int id;
    // Each break targets this label, and id keeps the failing id. Example: with the description
    // and group found but radiobutton_external missing, the message names radiobutton_external.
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

      id = R.id.radiobutton_external;
      RadioButton radiobuttonExternal = ViewBindings.findChildViewById(rootView, id);
      if (radiobuttonExternal == null) {
        break missingId;
      }

      id = R.id.radiobutton_internal;
      RadioButton radiobuttonInternal = ViewBindings.findChildViewById(rootView, id);
      if (radiobuttonInternal == null) {
        break missingId;
      }

      // Runs only after all four lookups succeed. The cast throws ClassCastException if the root
      // is not a RelativeLayout.
      return new RecyclerviewHolderDownload6Binding((RelativeLayout) rootView,
          holderDownloadDescription, holderDownloadRadioGroup, radiobuttonExternal,
          radiobuttonInternal);
    }
    // Resolves the first missing id to its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
