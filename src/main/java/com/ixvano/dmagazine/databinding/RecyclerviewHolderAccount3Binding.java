/*
 * Binds recyclerview_holder_account3, a RelativeLayout row whose only required child is a
 * CommonTextView. Both inflate overloads pass the new view to bind, which looks that child up and
 * builds the holder, or throws a NullPointerException carrying the view's resource name.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

import jp.ixrivo.app.common.util.CommonTextView;

public final class RecyclerviewHolderAccount3Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CommonTextView textHolderAccount31;

  private RecyclerviewHolderAccount3Binding(@NonNull RelativeLayout rootView,
      @NonNull CommonTextView textHolderAccount31) {
    this.rootView = rootView;
    this.textHolderAccount31 = textHolderAccount31;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerviewHolderAccount3Binding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the row gets no container-derived layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerviewHolderAccount3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only; the addView below runs when asked and needs
    // parent to be non-null.
    View root = inflater.inflate(R.layout.recyclerview_holder_account3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerviewHolderAccount3Binding bind(@NonNull View rootView) {
    // Each lookup records its id so the failure below can name the missing view.
    int id;
    missingId: {
      // With only one lookup, any failure reports text_holder_account3_1.
      id = R.id.text_holder_account3_1;
      CommonTextView textHolderAccount31 = ViewBindings.findChildViewById(rootView, id);
      if (textHolderAccount31 == null) {
        break missingId;
      }

      // A root of a type other than RelativeLayout makes this cast throw ClassCastException.
      return new RecyclerviewHolderAccount3Binding((RelativeLayout) rootView, textHolderAccount31
      );
    }
    // Only the break reaches this point, so the name always resolves from
    // R.id.text_holder_account3_1.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
