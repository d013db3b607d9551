/*
 * Wraps a viewer contents row: a RelativeLayout root with one CommonTextView. The inflate
 * overloads create the tree and pass it to bind. bind requires that text child and returns a
 * holder exposing it, or throws if the layout lacks it.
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

public final class RecyclerviewHolderViewerContents3Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CommonTextView textHolderViewerContents3;

  private RecyclerviewHolderViewerContents3Binding(@NonNull RelativeLayout rootView,
      @NonNull CommonTextView textHolderViewerContents3) {
    this.rootView = rootView;
    this.textHolderViewerContents3 = textHolderViewerContents3;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerviewHolderViewerContents3Binding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerviewHolderViewerContents3Binding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The root gets layout params from parent without being attached; attaching happens only
    // through addView below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.recyclerview_holder_viewer_contents3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerviewHolderViewerContents3Binding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.text_holder_viewer_contents_3;
      // Only descendants of the root are searched; a null result skips the constructor and reports
      // text_holder_viewer_contents_3.
      CommonTextView textHolderViewerContents3 = ViewBindings.findChildViewById(rootView, id);
      if (textHolderViewerContents3 == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a layout whose root is not a RelativeLayout
      // fails here with a ClassCastException.
      return new RecyclerviewHolderViewerContents3Binding((RelativeLayout) rootView,
          textHolderViewerContents3);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
