/*
 * Binds the actionbar_close_link layout to its RelativeLayout root, a title text view, a back
 * ImageButton and a link Button. bind resolves app_title, back_button and link_button in that
 * order. On the first one missing, it throws a NullPointerException built from that id's resource
 * name; inflate only produces the view tree for bind.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

import jp.ixrivo.app.common.util.CommonTextView;

public final class ActionbarCloseLinkBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CommonTextView appTitle;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final Button linkButton;

  /**
   * Reachable only through bind, so every field it stores has already been found non-null.
   */
  private ActionbarCloseLinkBinding(@NonNull RelativeLayout rootView,
      @NonNull CommonTextView appTitle, @NonNull ImageButton backButton,
      @NonNull Button linkButton) {
    this.rootView = rootView;
    this.appTitle = appTitle;
    this.backButton = backButton;
    this.linkButton = linkButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionbarCloseLinkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionbarCloseLinkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false and adding the view by hand keeps the returned root
    // pointing at this layout's own view.
    View root = inflater.inflate(R.layout.actionbar_close_link, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionbarCloseLinkBinding bind(@NonNull View rootView) {
    // Tracks the id of the lookup in progress; when app_title is found but back_button is not, id
    // holds back_button's id when the throw is reached.
    int id;
    missingId: {
      id = R.id.app_title;
      CommonTextView appTitle = ViewBindings.findChildViewById(rootView, id);
      if (appTitle == null) {
        break missingId;
      }

      id = R.id.back_button;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.link_button;
      Button linkButton = ViewBindings.findChildViewById(rootView, id);
      if (linkButton == null) {
        break missingId;
      }

      // The root is cast without a check, so a root of any other type raises ClassCastException
      // instead of the missing-view error.
      return new ActionbarCloseLinkBinding((RelativeLayout) rootView, appTitle, backButton,
          linkButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
