/*
 * Binds the actionbar_custom1 layout, which needs just one child, the app_title text view, under a
 * RelativeLayout root. inflate builds the tree and calls bind, which either returns the binding or
 * throws a NullPointerException naming app_title.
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

public final class ActionbarCustom1Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CommonTextView appTitle;

  private ActionbarCustom1Binding(@NonNull RelativeLayout rootView,
      @NonNull CommonTextView appTitle) {
    this.rootView = rootView;
    this.appTitle = appTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionbarCustom1Binding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and attach set to false, the root is created standalone and the caller
    // decides where to add it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionbarCustom1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.actionbar_custom1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionbarCustom1Binding bind(@NonNull View rootView) {
    int id;
    // With only one lookup, a break here can only mean app_title was missing, so the exception
    // names it.
    missingId: {
      id = R.id.app_title;
      CommonTextView appTitle = ViewBindings.findChildViewById(rootView, id);
      if (appTitle == null) {
        break missingId;
      }

      return new ActionbarCustom1Binding((RelativeLayout) rootView, appTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
