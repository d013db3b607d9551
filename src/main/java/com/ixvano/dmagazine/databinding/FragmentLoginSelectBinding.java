/*
 * Wraps the login-selection layout and holds direct references to its two text views and three
 * buttons, so callers skip repeated id lookups. Both inflate overloads end in bind. Bind resolves
 * each child by id in a fixed order and either builds the binding or throws, naming the first view
 * it could not find. The root stays private and is reachable only through getRoot.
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

/**
 * The constructor is private and only bind calls it, after a null check on each child, so every
 * public field is non-null once an instance exists.
 */
public final class FragmentLoginSelectBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView confirmForbizCustomer;

  @NonNull
  public final TextView confirmUseVariousFunctions;

  @NonNull
  public final Button startForbizButton;

  @NonNull
  public final Button startLoginButton;

  @NonNull
  public final Button startTrialButton;

  private FragmentLoginSelectBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView confirmForbizCustomer, @NonNull TextView confirmUseVariousFunctions,
      @NonNull Button startForbizButton, @NonNull Button startLoginButton,
      @NonNull Button startTrialButton) {
    this.rootView = rootView;
    this.confirmForbizCustomer = confirmForbizCustomer;
    this.confirmUseVariousFunctions = confirmUseVariousFunctions;
    this.startForbizButton = startForbizButton;
    this.startLoginButton = startLoginButton;
    this.startTrialButton = startTrialButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginSelectBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent-derived layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets false so that it computes layout params from parent without attaching the
    // root, and attaching happens by hand below; a true attachToParent therefore needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_login_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginSelectBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which names it in the error.
    int id;
    missingId: {
      id = R.id.confirm_forbiz_customer;
      TextView confirmForbizCustomer = ViewBindings.findChildViewById(rootView, id);
      if (confirmForbizCustomer == null) {
        break missingId;
      }

      id = R.id.confirm_use_various_functions;
      TextView confirmUseVariousFunctions = ViewBindings.findChildViewById(rootView, id);
      if (confirmUseVariousFunctions == null) {
        break missingId;
      }

      id = R.id.start_forbiz_button;
      Button startForbizButton = ViewBindings.findChildViewById(rootView, id);
      if (startForbizButton == null) {
        break missingId;
      }

      id = R.id.start_login_button;
      Button startLoginButton = ViewBindings.findChildViewById(rootView, id);
      if (startLoginButton == null) {
        break missingId;
      }

      id = R.id.start_trial_button;
      Button startTrialButton = ViewBindings.findChildViewById(rootView, id);
      if (startTrialButton == null) {
        break missingId;
      }

      // This cast throws ClassCastException if bind is handed a root that is not a
      // ConstraintLayout.
      return new FragmentLoginSelectBinding((ConstraintLayout) rootView, confirmForbizCustomer,
          confirmUseVariousFunctions, startForbizButton, startLoginButton, startTrialButton);
    }
    // For example, if start_login_button is absent, id still holds R.id.start_login_button here,
    // and getResourceName turns it into its full "package:id/name" form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
