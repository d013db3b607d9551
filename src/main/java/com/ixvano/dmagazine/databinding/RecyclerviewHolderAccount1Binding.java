/*
 * Binds recyclerview_holder_account1, a RelativeLayout row with a CommonTextView and a
 * ToggleButton. inflate creates the row and hands it to bind, which finds the text first and the
 * toggle second. It returns a holder only when both exist; otherwise it throws a
 * NullPointerException naming the first absent id.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

import jp.ixrivo.app.common.util.CommonTextView;

public final class RecyclerviewHolderAccount1Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CommonTextView textHolderAccount11;

  @NonNull
  public final ToggleButton toggleHolderAccount11;

  private RecyclerviewHolderAccount1Binding(@NonNull RelativeLayout rootView,
      @NonNull CommonTextView textHolderAccount11,
      @NonNull ToggleButton toggleHolderAccount11) {
    this.rootView = rootView;
    this.textHolderAccount11 = textHolderAccount11;
    this.toggleHolderAccount11 = toggleHolderAccount11;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerviewHolderAccount1Binding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the row root gets no layout params from a container, so callers that need
    // the row sized by its parent should use the three-argument form.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerviewHolderAccount1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params while attachToRoot stays false; pass attachToParent false
    // when something else will add the view, since adding it twice would fail.
    View root = inflater.inflate(R.layout.recyclerview_holder_account1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerviewHolderAccount1Binding bind(@NonNull View rootView) {
    // Each lookup records its id so the failure below can name the missing view.
    int id;
    missingId: {
      // The text is checked before the toggle, so a layout missing both reports
      // text_holder_account1_1.
      id = R.id.text_holder_account1_1;
      CommonTextView textHolderAccount11 = ViewBindings.findChildViewById(rootView, id);
      if (textHolderAccount11 == null) {
        break missingId;
      }

      id = R.id.toggle_holder_account1_1;
      ToggleButton toggleHolderAccount11 = ViewBindings.findChildViewById(rootView, id);
      if (toggleHolderAccount11 == null) {
        break missingId;
      }

      // The cast to RelativeLayout throws ClassCastException if the layout's root is of another
      // type.
      return new RecyclerviewHolderAccount1Binding((RelativeLayout) rootView, textHolderAccount11,
          toggleHolderAccount11);
    }
    // id still holds the lookup that failed, and getResourceName converts it into a readable
    // resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
