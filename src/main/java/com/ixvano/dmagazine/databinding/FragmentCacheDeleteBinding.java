/*
 * Inflates the fragment_cache_delete layout and exposes its RelativeLayout root plus eight child
 * views as final, non-null fields. Either inflate overload inflates the layout and passes the root
 * to bind. bind looks up each child by id in a fixed order and calls the private constructor only
 * when all eight are present. Otherwise it throws, naming the first absent id. Callers with an
 * already inflated view can call bind directly.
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

public final class FragmentCacheDeleteBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button buttonCd12;

  @NonNull
  public final ImageView cacheDeleteBackground;

  @NonNull
  public final RelativeLayout cacheHead;

  @NonNull
  public final CheckBox checkboxCd11;

  @NonNull
  public final RelativeLayout deleteButtonsContainer;

  @NonNull
  public final RelativeLayout deleteSelectAllContainer;

  @NonNull
  public final RecyclerView recyclerViewCacheDelete;

  @NonNull
  public final CommonTextView textSelectAll;

  /**
   * Reachable only through bind, which passes a value for every parameter only after each has been
   * found non-null.
   */
  private FragmentCacheDeleteBinding(@NonNull RelativeLayout rootView,
      @NonNull Button buttonCd12, @NonNull ImageView cacheDeleteBackground,
      @NonNull RelativeLayout cacheHead, @NonNull CheckBox checkboxCd11,
      @NonNull RelativeLayout deleteButtonsContainer,
      @NonNull RelativeLayout deleteSelectAllContainer,
      @NonNull RecyclerView recyclerViewCacheDelete, @NonNull CommonTextView textSelectAll) {
    this.rootView = rootView;
    this.buttonCd12 = buttonCd12;
    this.cacheDeleteBackground = cacheDeleteBackground;
    this.cacheHead = cacheHead;
    this.checkboxCd11 = checkboxCd11;
    this.deleteButtonsContainer = deleteButtonsContainer;
    this.deleteSelectAllContainer = deleteSelectAllContainer;
    this.recyclerViewCacheDelete = recyclerViewCacheDelete;
    this.textSelectAll = textSelectAll;
  }

  /**
   * Returns the same RelativeLayout that bind was given, typed as RelativeLayout so no cast is
   * needed.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Creates an unattached tree with no parent to supply layout params; the caller attaches
   * getRoot() later.
   */
  @NonNull
  public static FragmentCacheDeleteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A true attachToParent needs a non-null parent, since the view is added to it directly.
   */
  @NonNull
  public static FragmentCacheDeleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the result the layout's own root rather than parent, which is what bind expects.
    // Attachment follows by hand, before any child is checked.
    View root = inflater.inflate(R.layout.fragment_cache_delete, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCacheDeleteBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out with its id.
    int id;
    // Only a break reaches the code after this block. id then names the lookup that failed: if
    // checkbox_cd1_1 is absent, the loop stops there and the later ids are never checked.
    missingId: {
      id = R.id.button_cd1_2;
      // A view found with this id but of another type is not treated as missing; the assignment's
      // cast throws ClassCastException instead.
      Button buttonCd12 = ViewBindings.findChildViewById(rootView, id);
      if (buttonCd12 == null) {
        break missingId;
      }

      id = R.id.cache_delete_background;
      ImageView cacheDeleteBackground = ViewBindings.findChildViewById(rootView, id);
      if (cacheDeleteBackground == null) {
        break missingId;
      }

      id = R.id.cache_head;
      RelativeLayout cacheHead = ViewBindings.findChildViewById(rootView, id);
      if (cacheHead == null) {
        break missingId;
      }

      id = R.id.checkbox_cd1_1;
      CheckBox checkboxCd11 = ViewBindings.findChildViewById(rootView, id);
      if (checkboxCd11 == null) {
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

      id = R.id.recycler_view_cache_delete;
      RecyclerView recyclerViewCacheDelete = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewCacheDelete == null) {
        break missingId;
      }

      id = R.id.text_select_all;
      CommonTextView textSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (textSelectAll == null) {
        break missingId;
      }

      // rootView is cast only after all eight children are found, so a non-RelativeLayout root
      // surfaces as ClassCastException, not as a missing-view message.
      return new FragmentCacheDeleteBinding((RelativeLayout) rootView, buttonCd12,
          cacheDeleteBackground, cacheHead, checkboxCd11, deleteButtonsContainer,
          deleteSelectAllContainer, recyclerViewCacheDelete, textSelectAll);
    }
    // The integer id becomes its package:type/entry resource name, so the exception text names the
    // absent view, such as id/text_select_all.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
