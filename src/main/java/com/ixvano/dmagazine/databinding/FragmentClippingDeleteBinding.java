/*
 * Inflates fragment_clipping_delete and exposes its RelativeLayout root and eight children as
 * final, non-null fields. inflate passes the tree's root to bind. bind searches for each child by
 * id in a fixed order and builds the instance only when all are found, else it throws with the
 * first absent id's name. Several ids, such as button_cd1_2 and text_select_all, also appear in
 * the cache-delete binding. They cannot clash, because every lookup searches only beneath the root
 * passed in.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

import jp.ixrivo.app.common.util.CommonTextView;

public final class FragmentClippingDeleteBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button buttonCd12;

  @NonNull
  public final CheckBox checkboxCd11;

  @NonNull
  public final ImageView clippngDeleteBackground;

  @NonNull
  public final RelativeLayout clippngHead;

  @NonNull
  public final RelativeLayout deleteButtonsContainer;

  @NonNull
  public final RelativeLayout deleteSelectAllContainer;

  @NonNull
  public final RecyclerView recyclerViewClippingDelete01;

  @NonNull
  public final CommonTextView textSelectAll;

  /**
   * Only bind calls this, and only with all nine views already checked non-null.
   */
  private FragmentClippingDeleteBinding(@NonNull RelativeLayout rootView,
      @NonNull Button buttonCd12, @NonNull CheckBox checkboxCd11,
      @NonNull ImageView clippngDeleteBackground, @NonNull RelativeLayout clippngHead,
      @NonNull RelativeLayout deleteButtonsContainer,
      @NonNull RelativeLayout deleteSelectAllContainer,
      @NonNull RecyclerView recyclerViewClippingDelete01, @NonNull CommonTextView textSelectAll) {
    this.rootView = rootView;
    this.buttonCd12 = buttonCd12;
    this.checkboxCd11 = checkboxCd11;
    this.clippngDeleteBackground = clippngDeleteBackground;
    this.clippngHead = clippngHead;
    this.deleteButtonsContainer = deleteButtonsContainer;
    this.deleteSelectAllContainer = deleteSelectAllContainer;
    this.recyclerViewClippingDelete01 = recyclerViewClippingDelete01;
    this.textSelectAll = textSelectAll;
  }

  /**
   * Returns the root bind received, typed as RelativeLayout.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Produces a detached tree; getRoot() must be added to a hierarchy by the caller.
   */
  @NonNull
  public static FragmentClippingDeleteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false, since it is dereferenced to add the
   * view.
   */
  @NonNull
  public static FragmentClippingDeleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes the inflater return this layout's root, not parent, so bind receives the view it
    // casts. The root is added to parent afterwards, before the child checks run.
    View root = inflater.inflate(R.layout.fragment_clipping_delete, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentClippingDeleteBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out with its id.
    int id;
    // Leaving this block by break skips the return and leads to the throw, with id still set to
    // the lookup that failed. For example, if clippng_head is absent, delete_buttons_container and
    // the later ids are never looked up.
    missingId: {
      id = R.id.button_cd1_2;
      // Null comes back either when no view under rootView has this id or when rootView is not a
      // ViewGroup; a match of the wrong type throws ClassCastException instead.
      Button buttonCd12 = ViewBindings.findChildViewById(rootView, id);
      if (buttonCd12 == null) {
        break missingId;
      }

      id = R.id.checkbox_cd1_1;
      CheckBox checkboxCd11 = ViewBindings.findChildViewById(rootView, id);
      if (checkboxCd11 == null) {
        break missingId;
      }

      id = R.id.clippng_delete_background;
      ImageView clippngDeleteBackground = ViewBindings.findChildViewById(rootView, id);
      if (clippngDeleteBackground == null) {
        break missingId;
      }

      id = R.id.clippng_head;
      RelativeLayout clippngHead = ViewBindings.findChildViewById(rootView, id);
      if (clippngHead == null) {
        break missingId;
      }

      id = R.id.delete_buttons_container;
      RelativeLayout deleteButtonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (deleteButtonsContainer == null) {
        break missingId;
      }

      id = R.id.delete_select_all_container;
      RelativeLayout deleteSelectAllContainer = ViewBindings.findChildViewById(rootView, id);
      if (deleteSelectAllContainer == null) {
        break missingId;
      }

      id = R.id.recycler_view_clipping_delete01;
      RecyclerView recyclerViewClippingDelete01 = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewClippingDelete01 == null) {
        break missingId;
      }

      id = R.id.text_select_all;
      CommonTextView textSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (textSelectAll == null) {
        break missingId;
      }

      // The root is cast only after all eight children are found.
      return new FragmentClippingDeleteBinding((RelativeLayout) rootView, buttonCd12, checkboxCd11,
          clippngDeleteBackground, clippngHead, deleteButtonsContainer, deleteSelectAllContainer,
          recyclerViewClippingDelete01, textSelectAll);
    }
    // Converts the numeric id into its package:type/entry name, so the message names the view,
    // such as id/clippng_head.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
