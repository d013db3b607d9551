/*
 * Holds typed references to the views of the expand_notification layout. inflate builds the view
 * tree and passes it to bind. bind looks up each required child by id in a fixed order and either
 * builds the holder or throws naming the first missing id. The private constructor only stores
 * what bind found, so instances come only from inflate or bind. getRoot returns the top
 * RelativeLayout, which is also exposed as container.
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

public final class ExpandNotificationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The same object as rootView; the root itself serves as the container.
   */
  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final TextView dateTime;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final FrameLayout image;

  @NonNull
  public final TextView message;

  /**
   * The only view required here that the noimage layout's binding does not look up.
   */
  @NonNull
  public final ImageView smallIcon;

  @NonNull
  public final FrameLayout text;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout titleMessage;

  private ExpandNotificationBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout container, @NonNull TextView dateTime, @NonNull ImageView icon,
      @NonNull FrameLayout image, @NonNull TextView message, @NonNull ImageView smallIcon,
      @NonNull FrameLayout text, @NonNull TextView title, @NonNull LinearLayout titleMessage) {
    this.rootView = rootView;
    this.container = container;
    this.dateTime = dateTime;
    this.icon = icon;
    this.image = image;
    this.message = message;
    this.smallIcon = smallIcon;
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
  public static ExpandNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_* attributes are not resolved against a parent and the
    // view is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExpandNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root gets layout params from it, but attachment is deferred to
    // the next step so the view is never added twice.
    View root = inflater.inflate(R.layout.expand_notification, parent, false);
    if (attachToParent) {
      // Asking to attach while passing a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExpandNotificationBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root that is not a RelativeLayout throws
      // ClassCastException rather than the missing-view error.
      RelativeLayout container = (RelativeLayout) rootView;

      id = R.id.date_time;
      // The result is cast to the declared type on assignment, so a view of another class under
      // this id throws ClassCastException.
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

      id = R.id.small_icon;
      ImageView smallIcon = ViewBindings.findChildViewById(rootView, id);
      if (smallIcon == null) {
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

      // All eight lookups succeeded, so every non-null field holds a real view.
      return new ExpandNotificationBinding((RelativeLayout) rootView, container, dateTime, icon,
          image, message, smallIcon, text, title, titleMessage);
    }
    // getResourceName yields the full package:type/entry name for the message; an id with no
    // resource name would throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
