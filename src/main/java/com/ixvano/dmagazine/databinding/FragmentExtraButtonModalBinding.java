/*
 * Binds a modal layout with a ConstraintLayout root. It holds two CommonTextViews, an inner
 * ConstraintLayout, two plain Views, a FrameLayout header and a RecyclerView. `inflate` builds the
 * tree and hands it to `bind`. `bind` searches for seven children in order and fills one more
 * field by reusing the root. It returns a holder only when all seven are found, and otherwise
 * throws, naming the first missing id.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

import jp.ixrivo.app.common.util.CommonTextView;

public final class FragmentExtraButtonModalBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CommonTextView close;

  @NonNull
  public final ConstraintLayout containerView;

  @NonNull
  public final View horizontalLine;

  /**
   * Not found by id. `bind` assigns it the root itself, so it is the same object that `getRoot`
   * returns.
   */
  @NonNull
  public final ConstraintLayout layout_2;

  @NonNull
  public final FrameLayout layoutViewHead;

  @NonNull
  public final View modalGrayBar;

  @NonNull
  public final RecyclerView recyclerViewMain;

  @NonNull
  public final CommonTextView viewTitle;

  private FragmentExtraButtonModalBinding(@NonNull ConstraintLayout rootView,
      @NonNull CommonTextView close, @NonNull ConstraintLayout containerView,
      @NonNull View horizontalLine, @NonNull ConstraintLayout layout_2,
      @NonNull FrameLayout layoutViewHead, @NonNull View modalGrayBar,
      @NonNull RecyclerView recyclerViewMain, @NonNull CommonTextView viewTitle) {
    this.rootView = rootView;
    this.close = close;
    this.containerView = containerView;
    this.horizontalLine = horizontalLine;
    this.layout_2 = layout_2;
    this.layoutViewHead = layoutViewHead;
    this.modalGrayBar = modalGrayBar;
    this.recyclerViewMain = recyclerViewMain;
    this.viewTitle = viewTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentExtraButtonModalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentExtraButtonModalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params during inflation. Adding to the parent is done
    // explicitly below when attachToParent is true, and that requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_extra_button_modal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentExtraButtonModalBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks from this block with id still holding the id being searched. The
    // shared code after the block uses it to build the exception message.
    missingId: {
      id = R.id.close;
      CommonTextView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.container_view;
      ConstraintLayout containerView = ViewBindings.findChildViewById(rootView, id);
      if (containerView == null) {
        break missingId;
      }

      id = R.id.horizontal_line;
      // Typed as plain View, so any view class with this id is accepted without a cast failure.
      View horizontalLine = ViewBindings.findChildViewById(rootView, id);
      if (horizontalLine == null) {
        break missingId;
      }

      // The layout_2 field is the root cast to ConstraintLayout, so no lookup happens and id keeps
      // R.id.horizontal_line from the previous step.
      ConstraintLayout layout_2 = (ConstraintLayout) rootView;

      id = R.id.layout_view_head;
      FrameLayout layoutViewHead = ViewBindings.findChildViewById(rootView, id);
      if (layoutViewHead == null) {
        break missingId;
      }

      id = R.id.modal_gray_bar;
      View modalGrayBar = ViewBindings.findChildViewById(rootView, id);
      if (modalGrayBar == null) {
        break missingId;
      }

      id = R.id.recycler_view_main;
      RecyclerView recyclerViewMain = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewMain == null) {
        break missingId;
      }

      id = R.id.view_title;
      CommonTextView viewTitle = ViewBindings.findChildViewById(rootView, id);
      if (viewTitle == null) {
        break missingId;
      }

      // rootView is passed both as the root and, through layout_2, as a public field. Both refer
      // to the same ConstraintLayout.
      return new FragmentExtraButtonModalBinding((ConstraintLayout) rootView, close, containerView,
          horizontalLine, layout_2, layoutViewHead, modalGrayBar, recyclerViewMain, viewTitle);
    }
    // This is reached only through a break. For example, if view_title is the only absent view,
    // the message ends with its resource name after the other six lookups have succeeded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
