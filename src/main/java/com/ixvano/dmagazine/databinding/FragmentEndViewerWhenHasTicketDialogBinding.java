/*
 * Binds the end-viewer ticket dialog layout, whose root is a ScrollView. It holds a button, four
 * TextViews, an ImageView and the ScrollView. `inflate` creates the tree and calls `bind`. `bind`
 * searches for six child views in order and reuses the root as the scroll-view field. If a lookup
 * fails, it throws with the id of the first view it could not find.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

public final class FragmentEndViewerWhenHasTicketDialogBinding implements ViewBinding {
  /**
   * Returned by `getRoot`. It is the same ScrollView object as endViewerWhenHasTicketScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button endViewerWhenHasTicketButton;

  @NonNull
  public final TextView endViewerWhenHasTicketClose;

  @NonNull
  public final TextView endViewerWhenHasTicketCount;

  @NonNull
  public final ImageView endViewerWhenHasTicketImage;

  /**
   * Not looked up by id. `bind` fills it by casting the root, so it is always identical to
   * rootView.
   */
  @NonNull
  public final ScrollView endViewerWhenHasTicketScrollView;

  @NonNull
  public final TextView endViewerWhenHasTicketTicket;

  @NonNull
  public final TextView endViewerWhenHasTicketTitle;

  private FragmentEndViewerWhenHasTicketDialogBinding(@NonNull ScrollView rootView,
      @NonNull Button endViewerWhenHasTicketButton, @NonNull TextView endViewerWhenHasTicketClose,
      @NonNull TextView endViewerWhenHasTicketCount, @NonNull ImageView endViewerWhenHasTicketImage,
      @NonNull ScrollView endViewerWhenHasTicketScrollView,
      @NonNull TextView endViewerWhenHasTicketTicket,
      @NonNull TextView endViewerWhenHasTicketTitle) {
    this.rootView = rootView;
    this.endViewerWhenHasTicketButton = endViewerWhenHasTicketButton;
    this.endViewerWhenHasTicketClose = endViewerWhenHasTicketClose;
    this.endViewerWhenHasTicketCount = endViewerWhenHasTicketCount;
    this.endViewerWhenHasTicketImage = endViewerWhenHasTicketImage;
    this.endViewerWhenHasTicketScrollView = endViewerWhenHasTicketScrollView;
    this.endViewerWhenHasTicketTicket = endViewerWhenHasTicketTicket;
    this.endViewerWhenHasTicketTitle = endViewerWhenHasTicketTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEndViewerWhenHasTicketDialogBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEndViewerWhenHasTicketDialogBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so that parent only supplies layout params. Attachment is
    // decided by the flag below, which needs a non-null parent when true.
    View root = inflater.inflate(R.layout.fragment_end_viewer_when_has_ticket_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEndViewerWhenHasTicketDialogBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block collects all the lookups. Any null breaks out with id still set to the id
    // just tried.
    missingId: {
      // The lookup order fixes which id is reported when several are missing. For example, if both
      // the button and the title are absent, only end_viewer_when_has_ticket_button is named.
      id = R.id.end_viewer_when_has_ticket_button;
      Button endViewerWhenHasTicketButton = ViewBindings.findChildViewById(rootView, id);
      if (endViewerWhenHasTicketButton == null) {
        break missingId;
      }

      id = R.id.end_viewer_when_has_ticket_close;
      TextView endViewerWhenHasTicketClose = ViewBindings.findChildViewById(rootView, id);
      if (endViewerWhenHasTicketClose == null) {
        break missingId;
      }

      id = R.id.end_viewer_when_has_ticket_count;
      TextView endViewerWhenHasTicketCount = ViewBindings.findChildViewById(rootView, id);
      if (endViewerWhenHasTicketCount == null) {
        break missingId;
      }

      id = R.id.end_viewer_when_has_ticket_image;
      ImageView endViewerWhenHasTicketImage = ViewBindings.findChildViewById(rootView, id);
      if (endViewerWhenHasTicketImage == null) {
        break missingId;
      }

      // The scroll-view field is the root itself, so it is cast directly instead of searched for,
      // and id is left unchanged. A root that is not a ScrollView throws ClassCastException here.
      ScrollView endViewerWhenHasTicketScrollView = (ScrollView) rootView;

      id = R.id.end_viewer_when_has_ticket_ticket;
      TextView endViewerWhenHasTicketTicket = ViewBindings.findChildViewById(rootView, id);
      if (endViewerWhenHasTicketTicket == null) {
        break missingId;
      }

      id = R.id.end_viewer_when_has_ticket_title;
      TextView endViewerWhenHasTicketTitle = ViewBindings.findChildViewById(rootView, id);
      if (endViewerWhenHasTicketTitle == null) {
        break missingId;
      }

      // rootView goes in twice, once as the root and once as endViewerWhenHasTicketScrollView, so
      // both fields point to the same view.
      return new FragmentEndViewerWhenHasTicketDialogBinding((ScrollView) rootView,
          endViewerWhenHasTicketButton, endViewerWhenHasTicketClose, endViewerWhenHasTicketCount,
          endViewerWhenHasTicketImage, endViewerWhenHasTicketScrollView,
          endViewerWhenHasTicketTicket, endViewerWhenHasTicketTitle);
    }
    // Builds the message from the resource name of the id that broke out of the block above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
