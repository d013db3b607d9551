/*
 * Inflates fragment_confrim_use_ticket_dialog, whose root is a ScrollView, and exposes it together
 * with five child views. The scroll-view field and the root are the same object, so only five
 * views need an id lookup. inflate passes the tree's root to bind, which checks the children in a
 * fixed order and throws, naming the first absent id, before any instance is built.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

public final class FragmentConfrimUseTicketDialogBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button confirmUseTicketButton;

  @NonNull
  public final ImageButton confirmUseTicketClose;

  @NonNull
  public final TextView confirmUseTicketCount;

  @NonNull
  public final ImageView confirmUseTicketImage;

  @NonNull
  public final ScrollView confirmUseTicketScrollView;

  @NonNull
  public final TextView confirmUseTicketTitle;

  /**
   * Only bind calls this. It passes the same ScrollView as both rootView and
   * confirmUseTicketScrollView.
   */
  private FragmentConfrimUseTicketDialogBinding(@NonNull ScrollView rootView,
      @NonNull Button confirmUseTicketButton, @NonNull ImageButton confirmUseTicketClose,
      @NonNull TextView confirmUseTicketCount, @NonNull ImageView confirmUseTicketImage,
      @NonNull ScrollView confirmUseTicketScrollView, @NonNull TextView confirmUseTicketTitle) {
    this.rootView = rootView;
    this.confirmUseTicketButton = confirmUseTicketButton;
    this.confirmUseTicketClose = confirmUseTicketClose;
    this.confirmUseTicketCount = confirmUseTicketCount;
    this.confirmUseTicketImage = confirmUseTicketImage;
    this.confirmUseTicketScrollView = confirmUseTicketScrollView;
    this.confirmUseTicketTitle = confirmUseTicketTitle;
  }

  /**
   * Returns the ScrollView root without a cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConfrimUseTicketDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A true attachToParent requires a non-null parent.
   */
  @NonNull
  public static FragmentConfrimUseTicketDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the result this layout's own ScrollView root; attaching to parent is then done
    // by hand.
    View root = inflater.inflate(R.layout.fragment_confrim_use_ticket_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConfrimUseTicketDialogBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out with its id.
    int id;
    // A break leaves with id set to the lookup that failed; falling through reaches the return.
    missingId: {
      id = R.id.confirm_use_ticket_button;
      Button confirmUseTicketButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmUseTicketButton == null) {
        break missingId;
      }

      id = R.id.confirm_use_ticket_close;
      ImageButton confirmUseTicketClose = ViewBindings.findChildViewById(rootView, id);
      if (confirmUseTicketClose == null) {
        break missingId;
      }

      id = R.id.confirm_use_ticket_count;
      TextView confirmUseTicketCount = ViewBindings.findChildViewById(rootView, id);
      if (confirmUseTicketCount == null) {
        break missingId;
      }

      id = R.id.confirm_use_ticket_image;
      ImageView confirmUseTicketImage = ViewBindings.findChildViewById(rootView, id);
      if (confirmUseTicketImage == null) {
        break missingId;
      }

      // The root doubles as this field, so there is no lookup or null check. The cast also runs
      // before the title lookup: a root that is not a ScrollView throws ClassCastException here
      // even when confirm_use_ticket_title is absent.
      ScrollView confirmUseTicketScrollView = (ScrollView) rootView;

      // Looked up last, so a missing title is reported only when the four earlier children and the
      // root cast have all passed.
      id = R.id.confirm_use_ticket_title;
      TextView confirmUseTicketTitle = ViewBindings.findChildViewById(rootView, id);
      if (confirmUseTicketTitle == null) {
        break missingId;
      }

      return new FragmentConfrimUseTicketDialogBinding((ScrollView) rootView,
          confirmUseTicketButton, confirmUseTicketClose, confirmUseTicketCount,
          confirmUseTicketImage, confirmUseTicketScrollView, confirmUseTicketTitle);
    }
    // Turns the id into its package:type/entry name, such as id/confirm_use_ticket_title, for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
