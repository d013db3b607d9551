/*
 * Wraps the mail-service registration layout, whose single child of interest is a WebViewCommon.
 * Inflation feeds bind, which either finds that view and builds the binding or throws with its
 * resource name.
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
import com.ixvano.dmagazine.window.webview.WebViewCommon;

/**
 * The private constructor is reached only from bind, after the web view lookup succeeds, so
 * mailServiceRegistrationHtml is non-null.
 */
public final class FragmentMailServiceRegistrationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final WebViewCommon mailServiceRegistrationHtml;

  private FragmentMailServiceRegistrationBinding(@NonNull RelativeLayout rootView,
      @NonNull WebViewCommon mailServiceRegistrationHtml) {
    this.rootView = rootView;
    this.mailServiceRegistrationHtml = mailServiceRegistrationHtml;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Typed as RelativeLayout, matching the cast applied in bind.
    return rootView;
  }

  @NonNull
  public static FragmentMailServiceRegistrationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMailServiceRegistrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaches only through the explicit addView below, which needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_mail_service_registration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMailServiceRegistrationBinding bind(@NonNull View rootView) {
    int id;
    // Even with one view, the labeled block lets a missing view fall through to the shared error
    // path below, where id is still set.
    missingId: {
      id = R.id.mail_service_registration_html;
      WebViewCommon mailServiceRegistrationHtml = ViewBindings.findChildViewById(rootView, id);
      if (mailServiceRegistrationHtml == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the root is not a RelativeLayout.
      return new FragmentMailServiceRegistrationBinding((RelativeLayout) rootView,
          mailServiceRegistrationHtml);
    }
    // Reached only when mail_service_registration_html is absent; the message carries that id's
    // full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
