/*
 * Holds typed references to the favorite_completion_dialog layout. The layout has two rows with
 * Switches, a close text, a title, and a push-notification setting row with a MaterialButton.
 * inflate creates the tree and calls bind, which resolves eight ids in order and throws on the
 * first one missing. The root LinearLayout has no id field of its own and is reachable only
 * through getRoot. Unlike the RelativeLayout bindings, bind casts the root only when building the
 * holder, so a wrong root type fails after all lookups have passed.
 */
package jp.ixrivo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import jp.ixrivo.app.R;

public final class FragmentFavoriteCompletionDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The row containing the auto-download switch; it is kept separate so the row and its switch can
   * be handled independently.
   */
  @NonNull
  public final LinearLayout favoriteCompletionDialogAutoDownload;

  /**
   * The framework Switch class; a view of another class under this id makes bind throw
   * ClassCastException on assignment.
   */
  @NonNull
  public final Switch favoriteCompletionDialogAutoDownloadSwitch;

  @NonNull
  public final TextView favoriteCompletionDialogClose;

  @NonNull
  public final LinearLayout favoriteCompletionDialogNewNotification;

  @NonNull
  public final Switch favoriteCompletionDialogNewNotificationSwitch;

  @NonNull
  public final TextView favoriteCompletionDialogTitle;

  @NonNull
  public final LinearLayout pushNotificationSetting;

  /**
   * MaterialButton comes from the Material Components library, so the layout must use that widget
   * class for this id.
   */
  @NonNull
  public final MaterialButton pushNotificationSettingButton;

  /**
   * Private, so every instance has passed bind's null checks.
   */
  private FragmentFavoriteCompletionDialogBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout favoriteCompletionDialogAutoDownload,
      @NonNull Switch favoriteCompletionDialogAutoDownloadSwitch,
      @NonNull TextView favoriteCompletionDialogClose,
      @NonNull LinearLayout favoriteCompletionDialogNewNotification,
      @NonNull Switch favoriteCompletionDialogNewNotificationSwitch,
      @NonNull TextView favoriteCompletionDialogTitle,
      @NonNull LinearLayout pushNotificationSetting,
      @NonNull MaterialButton pushNotificationSettingButton) {
    this.rootView = rootView;
    this.favoriteCompletionDialogAutoDownload = favoriteCompletionDialogAutoDownload;
    this.favoriteCompletionDialogAutoDownloadSwitch = favoriteCompletionDialogAutoDownloadSwitch;
    this.favoriteCompletionDialogClose = favoriteCompletionDialogClose;
    this.favoriteCompletionDialogNewNotification = favoriteCompletionDialogNewNotification;
    this.favoriteCompletionDialogNewNotificationSwitch = favoriteCompletionDialogNewNotificationSwitch;
    this.favoriteCompletionDialogTitle = favoriteCompletionDialogTitle;
    this.pushNotificationSetting = pushNotificationSetting;
    this.pushNotificationSettingButton = pushNotificationSettingButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFavoriteCompletionDialogBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the root's layout_* attributes are not applied and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFavoriteCompletionDialogBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout params; passing false keeps the inflater from attaching,
    // so the explicit addView below is the single place that attaches.
    View root = inflater.inflate(R.layout.fragment_favorite_completion_dialog, parent, false);
    if (attachToParent) {
      // With attachToParent true and a null parent this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFavoriteCompletionDialogBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    missingId: {
      // Ids are checked in this fixed order; if several are missing, the error names whichever
      // comes first.
      id = R.id.favorite_completion_dialog_auto_download;
      LinearLayout favoriteCompletionDialogAutoDownload = ViewBindings.findChildViewById(rootView, id);
      if (favoriteCompletionDialogAutoDownload == null) {
        break missingId;
      }

      id = R.id.favorite_completion_dialog_auto_download_switch;
      // Casts to Switch on assignment; a mismatched widget class throws ClassCastException rather
      // than breaking out.
      Switch favoriteCompletionDialogAutoDownloadSwitch = ViewBindings.findChildViewById(rootView, id);
      if (favoriteCompletionDialogAutoDownloadSwitch == null) {
        break missingId;
      }

      id = R.id.favorite_completion_dialog_close;
      TextView favoriteCompletionDialogClose = ViewBindings.findChildViewById(rootView, id);
      if (favoriteCompletionDialogClose == null) {
        break missingId;
      }

      id = R.id.favorite_completion_dialog_new_notification;
      LinearLayout favoriteCompletionDialogNewNotification = ViewBindings.findChildViewById(rootView, id);
      if (favoriteCompletionDialogNewNotification == null) {
        break missingId;
      }

      id = R.id.favorite_completion_dialog_new_notification_switch;
      Switch favoriteCompletionDialogNewNotificationSwitch = ViewBindings.findChildViewById(rootView, id);
      if (favoriteCompletionDialogNewNotificationSwitch == null) {
        break missingId;
      }

      id = R.id.favorite_completion_dialog_title;
      TextView favoriteCompletionDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (favoriteCompletionDialogTitle == null) {
        break missingId;
      }

      id = R.id.push_notification_setting;
      LinearLayout pushNotificationSetting = ViewBindings.findChildViewById(rootView, id);
      if (pushNotificationSetting == null) {
        break missingId;
      }

      id = R.id.push_notification_setting_button;
      // Last lookup; passing it means all eight views exist.
      MaterialButton pushNotificationSettingButton = ViewBindings.findChildViewById(rootView, id);
      if (pushNotificationSettingButton == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only now, so a root of another type passes every lookup
      // and then throws ClassCastException here.
      return new FragmentFavoriteCompletionDialogBinding((LinearLayout) rootView,
          favoriteCompletionDialogAutoDownload, favoriteCompletionDialogAutoDownloadSwitch,
          favoriteCompletionDialogClose, favoriteCompletionDialogNewNotification,
          favoriteCompletionDialogNewNotificationSwitch, favoriteCompletionDialogTitle,
          pushNotificationSetting, pushNotificationSettingButton);
    }
    // getResourceName gives the full package:type/entry name; an id without a resource entry would
    // throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
