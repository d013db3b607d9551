/*
 * Holds typed references to the views of the expand_notification_noimage layout. inflate builds
 * the tree and delegates to bind. bind checks seven child ids in order and either builds the
 * holder or throws with the first missing one. The checks match those in ExpandNotificationBinding
 * except that there is no smallIcon. The root RelativeLayout is both getRoot's result and the
 * container field.
 */
package jp.ixrivo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.ixrivo.app.R;

public final class ExpandNotificationNoimageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Points at the root view itself, not at a separate child.
   */
  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final TextView dateTime;

  @NonNull
  public final ImageView icon;

  /**
   * This layout must still contain an image FrameLayout, or bind fails.
   */
  @NonNull
  public final FrameLayout image;

  @NonNull
  public final TextView message;

  @NonNull
  public final FrameLayout text;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout titleMessage;

  private ExpandNotificationNoimageBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout container, @NonNull TextView dateTime, @NonNull ImageView icon,
      @NonNull FrameLayout image, @NonNull TextView message, @NonNull FrameLayout text,
      @NonNull TextView title, @NonNull LinearLayout titleMessage) {
    this.rootView = rootView;
    this.container = container;
    this.dateTime = dateTime;
    this.icon = icon;
    this.image = image;
    this.message = message;
    this.text = text;
    this.title = title;
    this.titleMessage = titleMessage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExpandNotificationNoimageBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout_* attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExpandNotificationNoimageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching happens explicitly below, and only when
    // asked.
    View root = inflater.inflate(R.layout.expand_notification_noimage, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExpandNotificationNoimageBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    missingId: {
      // Cast before the lookups, so a wrong root type fails with ClassCastException instead of a
      // missing-id message.
      RelativeLayout container = (RelativeLayout) rootView;

      id = R.id.date_time;
      // Assignment casts the found view, so a different widget class under this id throws
      // ClassCastException.
      TextView dateTime = ViewBindings.findChildViewById(rootView, id);
      if (dateTime == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.image;
      FrameLayout image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.text;
      FrameLayout text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_message;
      LinearLayout titleMessage = ViewBindings.findChildViewById(rootView, id);
      if (titleMessage == null) {
        break missingId;
      }

      // Reached only when none of the seven lookups broke out.
      return new ExpandNotificationNoimageBinding((RelativeLayout) rootView, container, dateTime,
          icon, image, message, text, title, titleMessage);
    }
    // Turns the last id tried into its full resource name; that id is the first one found missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
