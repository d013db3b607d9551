/*
 * Inflates or wraps the custom_view_text_search layout and exposes typed references to its search
 * field, two buttons, an image button and a linear layout. Both inflate overloads end in bind,
 * which looks up each required child by id in a fixed order and builds the binding only when every
 * one is found. If any is missing, bind throws with the resource name of the first id it could not
 * find. The root must be a RelativeLayout, because bind casts it.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

public final class CustomViewTextSearchBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button buttonNextSearch;

  @NonNull
  public final Button buttonPreviousSearch;

  @NonNull
  public final ImageButton buttonViewerSettingMenu3;

  @NonNull
  public final EditText editTextSearch;

  @NonNull
  public final LinearLayout layoutViewerSettingMenu1;

  /**
   * bind assigns the same cast root to both this field and rootView, so they always refer to one
   * object.
   */
  @NonNull
  public final RelativeLayout rootTextSearch;

  private CustomViewTextSearchBinding(@NonNull RelativeLayout rootView,
      @NonNull Button buttonNextSearch, @NonNull Button buttonPreviousSearch,
      @NonNull ImageButton buttonViewerSettingMenu3, @NonNull EditText editTextSearch,
      @NonNull LinearLayout layoutViewerSettingMenu1, @NonNull RelativeLayout rootTextSearch) {
    this.rootView = rootView;
    this.buttonNextSearch = buttonNextSearch;
    this.buttonPreviousSearch = buttonPreviousSearch;
    this.buttonViewerSettingMenu3 = buttonViewerSettingMenu3;
    this.editTextSearch = editTextSearch;
    this.layoutViewerSettingMenu1 = layoutViewerSettingMenu1;
    this.rootTextSearch = rootTextSearch;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomViewTextSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the root gets no layout params from a container and is attached
    // nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomViewTextSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here and the view is added by hand below, so a parent only supplies
    // layout params. bind therefore receives the layout's own root rather than the parent that
    // inflate would return when attaching.
    View root = inflater.inflate(R.layout.custom_view_text_search, parent, false);
    // A true flag with a null parent fails with a NullPointerException on addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomViewTextSearchBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the last id tried, so a break reports exactly that one. With
    // button_next_search present and button_previous_search absent, the message names
    // button_previous_search and the later ids are never checked.
    missingId: {
      id = R.id.button_next_search;
      Button buttonNextSearch = ViewBindings.findChildViewById(rootView, id);
      if (buttonNextSearch == null) {
        break missingId;
      }

      id = R.id.button_previous_search;
      Button buttonPreviousSearch = ViewBindings.findChildViewById(rootView, id);
      if (buttonPreviousSearch == null) {
        break missingId;
      }

      id = R.id.button_viewer_setting_menu_3;
      ImageButton buttonViewerSettingMenu3 = ViewBindings.findChildViewById(rootView, id);
      if (buttonViewerSettingMenu3 == null) {
        break missingId;
      }

      id = R.id.edit_text_search;
      EditText editTextSearch = ViewBindings.findChildViewById(rootView, id);
      if (editTextSearch == null) {
        break missingId;
      }

      id = R.id.layout_viewer_setting_menu_1;
      LinearLayout layoutViewerSettingMenu1 = ViewBindings.findChildViewById(rootView, id);
      if (layoutViewerSettingMenu1 == null) {
        break missingId;
      }

      RelativeLayout rootTextSearch = (RelativeLayout) rootView;

      return new CustomViewTextSearchBinding((RelativeLayout) rootView, buttonNextSearch,
          buttonPreviousSearch, buttonViewerSettingMenu3, editTextSearch, layoutViewerSettingMenu1,
          rootTextSearch);
    }
    // Only the first missing id is reported, even if several are absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
