/*
 * Binds the views of the fragment_forbiz_select layout into typed fields, so callers reach its two
 * buttons and its text view without their own lookups. Callers either use an inflate overload,
 * which always ends in bind, or pass an already inflated view straight to bind. bind resolves each
 * required child by id and throws a NullPointerException naming the first id it cannot find. A
 * returned binding therefore has every field set.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

public final class FragmentForbizSelectBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button codeAuthenticationButton;

  @NonNull
  public final TextView confirmDmagazineForbiz;

  @NonNull
  public final Button wifiAuthenticationButton;

  /**
   * Private, so instances come only from bind, which has already checked that every view exists.
   */
  private FragmentForbizSelectBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button codeAuthenticationButton, @NonNull TextView confirmDmagazineForbiz,
      @NonNull Button wifiAuthenticationButton) {
    this.rootView = rootView;
    this.codeAuthenticationButton = codeAuthenticationButton;
    this.confirmDmagazineForbiz = confirmDmagazineForbiz;
    this.wifiAuthenticationButton = wifiAuthenticationButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentForbizSelectBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent: the returned root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentForbizSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params from the parent while
    // leaving attachment to the next step; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_forbiz_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentForbizSelectBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before testing the result, so a break leaves id on the first
    // missing view; for example, if the code button is found but confirm_dmagazine_forbiz is not,
    // the message names confirm_dmagazine_forbiz and the wifi lookup never runs.
    missingId: {
      id = R.id.code_authentication_button;
      Button codeAuthenticationButton = ViewBindings.findChildViewById(rootView, id);
      if (codeAuthenticationButton == null) {
        break missingId;
      }

      id = R.id.confirm_dmagazine_forbiz;
      TextView confirmDmagazineForbiz = ViewBindings.findChildViewById(rootView, id);
      if (confirmDmagazineForbiz == null) {
        break missingId;
      }

      id = R.id.wifi_authentication_button;
      Button wifiAuthenticationButton = ViewBindings.findChildViewById(rootView, id);
      if (wifiAuthenticationButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a ConstraintLayout.
      return new FragmentForbizSelectBinding((ConstraintLayout) rootView, codeAuthenticationButton,
          confirmDmagazineForbiz, wifiAuthenticationButton);
    }
    // Reached only through a break; getResourceName turns the numeric id into its readable
    // resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
