/*
 * Binds recyclerview_holder_account2, a RelativeLayout row with two ImageViews,
 * image_chevron_disabled and image_chevron_enabled, plus a CommonTextView. bind looks the three up
 * in that order and either returns a holder with all of them set or throws, naming the first id it
 * could not find. Both inflate overloads end in bind, so the same checks apply whichever entry
 * point a caller uses.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

import jp.ixrivo.app.common.util.CommonTextView;

public final class RecyclerviewHolderAccount2Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The binding only references the two chevron images and changes neither one's visibility;
   * choosing which one shows is up to the caller.
   */
  @NonNull
  public final ImageView imageChevronDisabled;

  @NonNull
  public final ImageView imageChevronEnabled;

  @NonNull
  public final CommonTextView textHolderAccount21;

  private RecyclerviewHolderAccount2Binding(@NonNull RelativeLayout rootView,
      @NonNull ImageView imageChevronDisabled, @NonNull ImageView imageChevronEnabled,
      @NonNull CommonTextView textHolderAccount21) {
    this.rootView = rootView;
    this.imageChevronDisabled = imageChevronDisabled;
    this.imageChevronEnabled = imageChevronEnabled;
    this.textHolderAccount21 = textHolderAccount21;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerviewHolderAccount2Binding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root keeps no layout params from a container and is attached
    // nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerviewHolderAccount2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent shapes layout params only; attaching happens below on request and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.recyclerview_holder_account2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerviewHolderAccount2Binding bind(@NonNull View rootView) {
    // Each lookup records its id so the failure below can name the missing view.
    int id;
    missingId: {
      // Lookups go disabled chevron, enabled chevron, then text; if the enabled chevron and the
      // text are both missing, only image_chevron_enabled is reported.
      id = R.id.image_chevron_disabled;
      ImageView imageChevronDisabled = ViewBindings.findChildViewById(rootView, id);
      if (imageChevronDisabled == null) {
        break missingId;
      }

      id = R.id.image_chevron_enabled;
      ImageView imageChevronEnabled = ViewBindings.findChildViewById(rootView, id);
      if (imageChevronEnabled == null) {
        break missingId;
      }

      id = R.id.text_holder_account2_1;
      CommonTextView textHolderAccount21 = ViewBindings.findChildViewById(rootView, id);
      if (textHolderAccount21 == null) {
        break missingId;
      }

      // All three children exist here; the root must be a RelativeLayout or the cast throws
      // ClassCastException.
      return new RecyclerviewHolderAccount2Binding((RelativeLayout) rootView, imageChevronDisabled,
          imageChevronEnabled, textHolderAccount21);
    }
    // The failing lookup's id, left in place by the break, is turned into its resource name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
