/*
 * Binds the title row layout: a ConstraintLayout root with two CommonTextView children, a title
 * and a subtitle. inflate builds the tree and passes it to bind. bind looks up each child in turn
 * and returns a holder with final references, or throws naming the first child it could not find.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

import jp.ixrivo.app.common.util.CommonTextView;

public final class RecyclerviewHolderPersonalizeTitleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CommonTextView subTitle;

  @NonNull
  public final CommonTextView title;

  private RecyclerviewHolderPersonalizeTitleBinding(@NonNull ConstraintLayout rootView,
      @NonNull CommonTextView subTitle, @NonNull CommonTextView title) {
    this.rootView = rootView;
    this.subTitle = subTitle;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerviewHolderPersonalizeTitleBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerviewHolderPersonalizeTitleBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // With a real parent and false, the root gets layout params from that parent without being
    // attached; addView below attaches it only on request, and then needs a non-null parent.
    View root = inflater.inflate(R.layout.recyclerview_holder_personalize_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerviewHolderPersonalizeTitleBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The subtitle is looked up before the title, and id is overwritten before each lookup; a
      // layout lacking only the title therefore reports title.
      id = R.id.sub_title;
      CommonTextView subTitle = ViewBindings.findChildViewById(rootView, id);
      if (subTitle == null) {
        break missingId;
      }

      id = R.id.title;
      CommonTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new RecyclerviewHolderPersonalizeTitleBinding((ConstraintLayout) rootView, subTitle,
          title);
    }
    // Reached only through a break, so id is the lookup that came back null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
