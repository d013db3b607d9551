/*
 * Binds the dialog_rich_notification layout, exposing a settings-menu container, a button row,
 * close, next and previous buttons, a title and a web view as typed fields. inflate creates the
 * tree and delegates to bind. bind looks up all seven children in a fixed order and throws
 * NullPointerException naming the first id it cannot find. Only a complete set of views reaches
 * the private constructor, and the instance keeps those references unchanged.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.window.webview.WebViewCommon;

import jp.ixrivo.app.common.util.CommonTextView;

public final class DialogRichNotificationBinding implements ViewBinding {
  /**
   * Same object as the View given to bind; getRoot exposes it typed as a RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout layoutPopupViewerSettingMenu1;

  @NonNull
  public final LinearLayout richNotificationButtonContainer;

  @NonNull
  public final ImageButton richNotificationCloseButton;

  @NonNull
  public final AppCompatButton richNotificationNextButton;

  @NonNull
  public final AppCompatButton richNotificationPrevButton;

  @NonNull
  public final CommonTextView richNotificationTitle;

  @NonNull
  public final WebViewCommon richNotificationWebview;

  /**
   * Private, so instances come only from bind, which has already checked that every argument was
   * found.
   */
  private DialogRichNotificationBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout layoutPopupViewerSettingMenu1,
      @NonNull LinearLayout richNotificationButtonContainer,
      @NonNull ImageButton richNotificationCloseButton,
      @NonNull AppCompatButton richNotificationNextButton,
      @NonNull AppCompatButton richNotificationPrevButton,
      @NonNull CommonTextView richNotificationTitle,
      @NonNull WebViewCommon richNotificationWebview) {
    this.rootView = rootView;
    this.layoutPopupViewerSettingMenu1 = layoutPopupViewerSettingMenu1;
    this.richNotificationButtonContainer = richNotificationButtonContainer;
    this.richNotificationCloseButton = richNotificationCloseButton;
    this.richNotificationNextButton = richNotificationNextButton;
    this.richNotificationPrevButton = richNotificationPrevButton;
    this.richNotificationTitle = richNotificationTitle;
    this.richNotificationWebview = richNotificationWebview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRichNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent: the root gets no layout params from a container and stays
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRichNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false so bind always receives the layout's own root rather than the
    // parent. Attaching happens separately through addView when requested, and that step needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.dialog_rich_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRichNotificationBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The block exits by break at the first null lookup, and id then still holds that view's id
    // for the message below. ViewBindings.findChildViewById searches the children of rootView, not
    // rootView itself. Lookup order decides what is reported: with both the close button and the
    // web view missing, only the close button's id is named.
    missingId: {
      id = R.id.layout_popup_viewer_setting_menu_1;
      RelativeLayout layoutPopupViewerSettingMenu1 = ViewBindings.findChildViewById(rootView, id);
      if (layoutPopupViewerSettingMenu1 == null) {
        break missingId;
      }

      id = R.id.rich_notification_button_container;
      LinearLayout richNotificationButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (richNotificationButtonContainer == null) {
        break missingId;
      }

      id = R.id.rich_notification_close_button;
      ImageButton richNotificationCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (richNotificationCloseButton == null) {
        break missingId;
      }

      id = R.id.rich_notification_next_button;
      AppCompatButton richNotificationNextButton = ViewBindings.findChildViewById(rootView, id);
      if (richNotificationNextButton == null) {
        break missingId;
      }

      id = R.id.rich_notification_prev_button;
      AppCompatButton richNotificationPrevButton = ViewBindings.findChildViewById(rootView, id);
      if (richNotificationPrevButton == null) {
        break missingId;
      }

      id = R.id.rich_notification_title;
      CommonTextView richNotificationTitle = ViewBindings.findChildViewById(rootView, id);
      if (richNotificationTitle == null) {
        break missingId;
      }

      id = R.id.rich_notification_webview;
      WebViewCommon richNotificationWebview = ViewBindings.findChildViewById(rootView, id);
      if (richNotificationWebview == null) {
        break missingId;
      }

      // Only reached after all seven views are non-null. The cast requires the layout root to be a
      // RelativeLayout, otherwise it throws ClassCastException.
      return new DialogRichNotificationBinding((RelativeLayout) rootView,
          layoutPopupViewerSettingMenu1, richNotificationButtonContainer,
          richNotificationCloseButton, richNotificationNextButton, richNotificationPrevButton,
          richNotificationTitle, richNotificationWebview);
    }
    // Converts the id into its resource name so the exception message identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
