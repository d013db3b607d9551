/*
 * Collects the FrameLayout root of the fragment_viewer_setting layout and twenty-nine views inside
 * it into final fields for direct access: buttons, a checkbox, seek bars, spinners, images, linear
 * layouts, CommonTextView texts and plain views. Both inflate overloads create the tree and pass
 * it to bind. bind looks up every child by id in a fixed order, stops at the first one absent, and
 * calls the private constructor only after all have been found. The caller owns the returned root
 * and must place it in a container itself when inflate was called without attaching.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

import jp.ixrivo.app.common.util.CommonTextView;

/**
 * Implementing ViewBinding lets generic code get the root through getRoot without knowing the
 * concrete fields.
 */
public final class FragmentViewerSettingBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, typed as FrameLayout because bind casts the inflated
   * root to that class.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button buttonViewerSettingMenu1;

  /**
   * Although named as a button, this field is typed CommonTextView. The layout must declare a
   * CommonTextView or a subclass under button_viewer_setting_menu_2, or bind fails with
   * ClassCastException.
   */
  @NonNull
  public final CommonTextView buttonViewerSettingMenu2;

  @NonNull
  public final ImageButton buttonViewerSettingMenu3;

  @NonNull
  public final CheckBox checkboxViewerSettingMenu1;

  @NonNull
  public final ImageView imageViewerSettingMenu1;

  @NonNull
  public final ImageView imageViewerSettingMenu2;

  @NonNull
  public final ImageView imageViewerSettingMenu3;

  /**
   * The five numbered layouts and the help layout are all LinearLayout; changing any of them to
   * another ViewGroup class breaks bind with ClassCastException.
   */
  @NonNull
  public final LinearLayout layoutViewerSettingMenu1;

  @NonNull
  public final LinearLayout layoutViewerSettingMenu2;

  @NonNull
  public final LinearLayout layoutViewerSettingMenu3;

  @NonNull
  public final LinearLayout layoutViewerSettingMenu4;

  @NonNull
  public final LinearLayout layoutViewerSettingMenu5;

  @NonNull
  public final LinearLayout layoutViewerSettingMenuHelp;

  /**
   * This class only locates the seek bars and spinners; any range, adapter, selection or listener
   * is left to callers.
   */
  @NonNull
  public final SeekBar seekbarViewerSettingMenu1;

  @NonNull
  public final SeekBar seekbarViewerSettingMenu2;

  @NonNull
  public final Spinner spinnerViewerSettingMenu4;

  @NonNull
  public final Spinner spinnerViewerSettingMenu5;

  @NonNull
  public final CommonTextView textViewerSettingMenu1;

  @NonNull
  public final CommonTextView textViewerSettingMenu3;

  @NonNull
  public final CommonTextView textViewerSettingMenu4;

  @NonNull
  public final CommonTextView textViewerSettingMenu6;

  @NonNull
  public final CommonTextView textViewerSettingMenu7;

  @NonNull
  public final CommonTextView titleViewerSettingMenu1;

  @NonNull
  public final LinearLayout viewFontFaceLayout;

  /**
   * Typed Button despite its view_ prefix; the class declared in the layout must be Button or a
   * subclass for the assignment in bind to succeed.
   */
  @NonNull
  public final Button viewOverlayBrightEnabler;

  @NonNull
  public final LinearLayout viewPageDirectionLayout;

  /**
   * These three are held only as View, so callers get no widget-specific methods and must cast
   * them if they need one.
   */
  @NonNull
  public final View viewViewerSettingMenu1;

  @NonNull
  public final View viewViewerSettingMenu2;

  @NonNull
  public final View viewViewerSettingMenu3;

  /**
   * Private, so instances come only from bind. It stores the references as given and runs no
   * checks of its own, relying on bind to have already rejected any missing view.
   */
  private FragmentViewerSettingBinding(@NonNull FrameLayout rootView,
      @NonNull Button buttonViewerSettingMenu1, @NonNull CommonTextView buttonViewerSettingMenu2,
      @NonNull ImageButton buttonViewerSettingMenu3, @NonNull CheckBox checkboxViewerSettingMenu1,
      @NonNull ImageView imageViewerSettingMenu1, @NonNull ImageView imageViewerSettingMenu2,
      @NonNull ImageView imageViewerSettingMenu3, @NonNull LinearLayout layoutViewerSettingMenu1,
      @NonNull LinearLayout layoutViewerSettingMenu2, @NonNull LinearLayout layoutViewerSettingMenu3,
      @NonNull LinearLayout layoutViewerSettingMenu4, @NonNull LinearLayout layoutViewerSettingMenu5,
      @NonNull LinearLayout layoutViewerSettingMenuHelp, @NonNull SeekBar seekbarViewerSettingMenu1,
      @NonNull SeekBar seekbarViewerSettingMenu2, @NonNull Spinner spinnerViewerSettingMenu4,
      @NonNull Spinner spinnerViewerSettingMenu5, @NonNull CommonTextView textViewerSettingMenu1,
      @NonNull CommonTextView textViewerSettingMenu3, @NonNull CommonTextView textViewerSettingMenu4,
      @NonNull CommonTextView textViewerSettingMenu6, @NonNull CommonTextView textViewerSettingMenu7,
      @NonNull CommonTextView titleViewerSettingMenu1, @NonNull LinearLayout viewFontFaceLayout,
      @NonNull Button viewOverlayBrightEnabler, @NonNull LinearLayout viewPageDirectionLayout,
      @NonNull View viewViewerSettingMenu1, @NonNull View viewViewerSettingMenu2,
      @NonNull View viewViewerSettingMenu3) {
    this.rootView = rootView;
    this.buttonViewerSettingMenu1 = buttonViewerSettingMenu1;
    this.buttonViewerSettingMenu2 = buttonViewerSettingMenu2;
    this.buttonViewerSettingMenu3 = buttonViewerSettingMenu3;
    this.checkboxViewerSettingMenu1 = checkboxViewerSettingMenu1;
    this.imageViewerSettingMenu1 = imageViewerSettingMenu1;
    this.imageViewerSettingMenu2 = imageViewerSettingMenu2;
    this.imageViewerSettingMenu3 = imageViewerSettingMenu3;
    this.layoutViewerSettingMenu1 = layoutViewerSettingMenu1;
    this.layoutViewerSettingMenu2 = layoutViewerSettingMenu2;
    this.layoutViewerSettingMenu3 = layoutViewerSettingMenu3;
    this.layoutViewerSettingMenu4 = layoutViewerSettingMenu4;
    this.layoutViewerSettingMenu5 = layoutViewerSettingMenu5;
    this.layoutViewerSettingMenuHelp = layoutViewerSettingMenuHelp;
    this.seekbarViewerSettingMenu1 = seekbarViewerSettingMenu1;
    this.seekbarViewerSettingMenu2 = seekbarViewerSettingMenu2;
    this.spinnerViewerSettingMenu4 = spinnerViewerSettingMenu4;
    this.spinnerViewerSettingMenu5 = spinnerViewerSettingMenu5;
    this.textViewerSettingMenu1 = textViewerSettingMenu1;
    this.textViewerSettingMenu3 = textViewerSettingMenu3;
    this.textViewerSettingMenu4 = textViewerSettingMenu4;
    this.textViewerSettingMenu6 = textViewerSettingMenu6;
    this.textViewerSettingMenu7 = textViewerSettingMenu7;
    this.titleViewerSettingMenu1 = titleViewerSettingMenu1;
    this.viewFontFaceLayout = viewFontFaceLayout;
    this.viewOverlayBrightEnabler = viewOverlayBrightEnabler;
    this.viewPageDirectionLayout = viewPageDirectionLayout;
    this.viewViewerSettingMenu1 = viewViewerSettingMenu1;
    this.viewViewerSettingMenu2 = viewViewerSettingMenu2;
    this.viewViewerSettingMenu3 = viewViewerSettingMenu3;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Every other field is a descendant of this view, since bind searches for each one below it.
    return rootView;
  }

  @NonNull
  public static FragmentViewerSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating with no parent means the root's layout_* attributes are not turned into layout
    // params until it is added to a container with params of its own.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentViewerSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater receives parent only to build matching layout params. Attachment happens
    // through addView, so the root is already in the parent before bind runs. With attachToParent
    // true and a null parent, addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_viewer_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentViewerSettingBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error below can name the first missing view.
    int id;
    // For example, if layout_viewer_setting_menu_3 is missing, the first nine lookups succeed and
    // the tenth sets id to that layout and breaks. That skips the remaining nineteen lookups and
    // the return, and the exception names layout_viewer_setting_menu_3.
    missingId: {
      id = R.id.button_viewer_setting_menu_1;
      // findChildViewById returns a type inferred from the variable, so the narrowing to Button
      // happens at this assignment. A view of an unrelated class under this id throws
      // ClassCastException rather than breaking to the error below.
      Button buttonViewerSettingMenu1 = ViewBindings.findChildViewById(rootView, id);
      if (buttonViewerSettingMenu1 == null) {
        break missingId;
      }

      id = R.id.button_viewer_setting_menu_2;
      // Found under a button_ id but received as CommonTextView, so a plain Button in the layout
      // here would fail the assignment rather than count as missing.
      CommonTextView buttonViewerSettingMenu2 = ViewBindings.findChildViewById(rootView, id);
      if (buttonViewerSettingMenu2 == null) {
        break missingId;
      }

      id = R.id.button_viewer_setting_menu_3;
      ImageButton buttonViewerSettingMenu3 = ViewBindings.findChildViewById(rootView, id);
      if (buttonViewerSettingMenu3 == null) {
        break missingId;
      }

      id = R.id.checkbox_viewer_setting_menu_1;
      CheckBox checkboxViewerSettingMenu1 = ViewBindings.findChildViewById(rootView, id);
      if (checkboxViewerSettingMenu1 == null) {
        break missingId;
      }

      id = R.id.image_viewer_setting_menu_1;
      ImageView imageViewerSettingMenu1 = ViewBindings.findChildViewById(rootView, id);
      if (imageViewerSettingMenu1 == null) {
        break missingId;
      }

      id = R.id.image_viewer_setting_menu_2;
      ImageView imageViewerSettingMenu2 = ViewBindings.findChildViewById(rootView, id);
      if (imageViewerSettingMenu2 == null) {
        break missingId;
      }

      id = R.id.image_viewer_setting_menu_3;
      ImageView imageViewerSettingMenu3 = ViewBindings.findChildViewById(rootView, id);
      if (imageViewerSettingMenu3 == null) {
        break missingId;
      }

      id = R.id.layout_viewer_setting_menu_1;
      LinearLayout layoutViewerSettingMenu1 = ViewBindings.findChildViewById(rootView, id);
      if (layoutViewerSettingMenu1 == null) {
        break missingId;
      }

      id = R.id.layout_viewer_setting_menu_2;
      LinearLayout layoutViewerSettingMenu2 = ViewBindings.findChildViewById(rootView, id);
      if (layoutViewerSettingMenu2 == null) {
        break missingId;
      }

      id = R.id.layout_viewer_setting_menu_3;
      LinearLayout layoutViewerSettingMenu3 = ViewBindings.findChildViewById(rootView, id);
      if (layoutViewerSettingMenu3 == null) {
        break missingId;
      }

      id = R.id.layout_viewer_setting_menu_4;
      LinearLayout layoutViewerSettingMenu4 = ViewBindings.findChildViewById(rootView, id);
      if (layoutViewerSettingMenu4 == null) {
        break missingId;
      }

      id = R.id.layout_viewer_setting_menu_5;
      LinearLayout layoutViewerSettingMenu5 = ViewBindings.findChildViewById(rootView, id);
      if (layoutViewerSettingMenu5 == null) {
        break missingId;
      }

      id = R.id.layout_viewer_setting_menu_help;
      LinearLayout layoutViewerSettingMenuHelp = ViewBindings.findChildViewById(rootView, id);
      if (layoutViewerSettingMenuHelp == null) {
        break missingId;
      }

      id = R.id.seekbar_viewer_setting_menu_1;
      SeekBar seekbarViewerSettingMenu1 = ViewBindings.findChildViewById(rootView, id);
      if (seekbarViewerSettingMenu1 == null) {
        break missingId;
      }

      id = R.id.seekbar_viewer_setting_menu_2;
      SeekBar seekbarViewerSettingMenu2 = ViewBindings.findChildViewById(rootView, id);
      if (seekbarViewerSettingMenu2 == null) {
        break missingId;
      }

      id = R.id.spinner_viewer_setting_menu_4;
      Spinner spinnerViewerSettingMenu4 = ViewBindings.findChildViewById(rootView, id);
      if (spinnerViewerSettingMenu4 == null) {
        break missingId;
      }

      id = R.id.spinner_viewer_setting_menu_5;
      Spinner spinnerViewerSettingMenu5 = ViewBindings.findChildViewById(rootView, id);
      if (spinnerViewerSettingMenu5 == null) {
        break missingId;
      }

      id = R.id.text_viewer_setting_menu_1;
      CommonTextView textViewerSettingMenu1 = ViewBindings.findChildViewById(rootView, id);
      if (textViewerSettingMenu1 == null) {
        break missingId;
      }

      id = R.id.text_viewer_setting_menu_3;
      CommonTextView textViewerSettingMenu3 = ViewBindings.findChildViewById(rootView, id);
      if (textViewerSettingMenu3 == null) {
        break missingId;
      }

      id = R.id.text_viewer_setting_menu_4;
      CommonTextView textViewerSettingMenu4 = ViewBindings.findChildViewById(rootView, id);
      if (textViewerSettingMenu4 == null) {
        break missingId;
      }

      id = R.id.text_viewer_setting_menu_6;
      CommonTextView textViewerSettingMenu6 = ViewBindings.findChildViewById(rootView, id);
      if (textViewerSettingMenu6 == null) {
        break missingId;
      }

      id = R.id.text_viewer_setting_menu_7;
      CommonTextView textViewerSettingMenu7 = ViewBindings.findChildViewById(rootView, id);
      if (textViewerSettingMenu7 == null) {
        break missingId;
      }

      id = R.id.title_viewer_setting_menu_1;
      CommonTextView titleViewerSettingMenu1 = ViewBindings.findChildViewById(rootView, id);
      if (titleViewerSettingMenu1 == null) {
        break missingId;
      }

      id = R.id.view_font_face_layout;
      LinearLayout viewFontFaceLayout = ViewBindings.findChildViewById(rootView, id);
      if (viewFontFaceLayout == null) {
        break missingId;
      }

      id = R.id.view_overlay_bright_enabler;
      Button viewOverlayBrightEnabler = ViewBindings.findChildViewById(rootView, id);
      if (viewOverlayBrightEnabler == null) {
        break missingId;
      }

      id = R.id.view_page_direction_layout;
      LinearLayout viewPageDirectionLayout = ViewBindings.findChildViewById(rootView, id);
      if (viewPageDirectionLayout == null) {
        break missingId;
      }

      id = R.id.view_viewer_setting_menu_1;
      // Here the target type is View, so no narrowing happens; any class under this id is accepted
      // and only its presence is checked.
      View viewViewerSettingMenu1 = ViewBindings.findChildViewById(rootView, id);
      if (viewViewerSettingMenu1 == null) {
        break missingId;
      }

      id = R.id.view_viewer_setting_menu_2;
      View viewViewerSettingMenu2 = ViewBindings.findChildViewById(rootView, id);
      if (viewViewerSettingMenu2 == null) {
        break missingId;
      }

      id = R.id.view_viewer_setting_menu_3;
      View viewViewerSettingMenu3 = ViewBindings.findChildViewById(rootView, id);
      if (viewViewerSettingMenu3 == null) {
        break missingId;
      }

      // Unlike the scaler bindings, no separate field repeats the root. The single cast to
      // FrameLayout means a root of another type fails with ClassCastException only after all
      // twenty-nine lookups have succeeded.
      return new FragmentViewerSettingBinding((FrameLayout) rootView, buttonViewerSettingMenu1,
          buttonViewerSettingMenu2, buttonViewerSettingMenu3, checkboxViewerSettingMenu1,
          imageViewerSettingMenu1, imageViewerSettingMenu2, imageViewerSettingMenu3,
          layoutViewerSettingMenu1, layoutViewerSettingMenu2, layoutViewerSettingMenu3,
          layoutViewerSettingMenu4, layoutViewerSettingMenu5, layoutViewerSettingMenuHelp,
          seekbarViewerSettingMenu1, seekbarViewerSettingMenu2, spinnerViewerSettingMenu4,
          spinnerViewerSettingMenu5, textViewerSettingMenu1, textViewerSettingMenu3,
          textViewerSettingMenu4, textViewerSettingMenu6, textViewerSettingMenu7,
          titleViewerSettingMenu1, viewFontFaceLayout, viewOverlayBrightEnabler,
          viewPageDirectionLayout, viewViewerSettingMenu1, viewViewerSettingMenu2,
          viewViewerSettingMenu3);
    }
    // Reached only through a break, so id names the first view in lookup order that was not found,
    // and getResourceName supplies its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The error type is NullPointerException even though the cause is a layout that lacks a
    // required view, so callers catching by type must catch that class.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
