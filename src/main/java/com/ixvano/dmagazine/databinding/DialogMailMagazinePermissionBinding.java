/*
 * Wraps the dialog_mail_magazine_permission layout so callers reach its back button, web view,
 * action bar, status bar and title through typed fields instead of repeated lookups. Either
 * inflate method builds the view tree and hands it to bind. bind finds each child by id and throws
 * NullPointerException naming the first one absent. The constructor runs only after all five views
 * are found, and the instance then holds those references unchanged with no further lookups.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.top.MailMagazinePermissionWebView;

import jp.ixrivo.app.common.util.CommonTextView;

public final class DialogMailMagazinePermissionBinding implements ViewBinding {
  /**
   * Same object that was passed to bind, cast to RelativeLayout there. getRoot returns it, and the
   * five public fields are views found beneath it.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final MailMagazinePermissionWebView mailHtml;

  @NonNull
  public final RelativeLayout mailMagazinePermissionActionBar;

  @NonNull
  public final RelativeLayout mailMagazinePermissionStatusBar;

  @NonNull
  public final CommonTextView mailMagazinePermissionTitle;

  private DialogMailMagazinePermissionBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton backButton, @NonNull MailMagazinePermissionWebView mailHtml,
      @NonNull RelativeLayout mailMagazinePermissionActionBar,
      @NonNull RelativeLayout mailMagazinePermissionStatusBar,
      @NonNull CommonTextView mailMagazinePermissionTitle) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.mailHtml = mailHtml;
    this.mailMagazinePermissionActionBar = mailMagazinePermissionActionBar;
    this.mailMagazinePermissionStatusBar = mailMagazinePermissionStatusBar;
    this.mailMagazinePermissionTitle = mailMagazinePermissionTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMailMagazinePermissionBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attach, so the root gets no layout params from a container and
    // is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMailMagazinePermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached so that bind receives the layout's own root. The parent here only
    // supplies layout params, and attaching is done by hand below. With attachToParent true the
    // parent must be non-null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.dialog_mail_magazine_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMailMagazinePermissionBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each id is stored before its lookup so that a break leaves id naming the view just missed.
    // For example, if mail_html and the title were both absent, the break comes at mail_html and
    // only that name is reported.
    missingId: {
      id = R.id.back_button;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.mail_html;
      MailMagazinePermissionWebView mailHtml = ViewBindings.findChildViewById(rootView, id);
      if (mailHtml == null) {
        break missingId;
      }

      id = R.id.mail_magazine_permission_action_bar;
      RelativeLayout mailMagazinePermissionActionBar = ViewBindings.findChildViewById(rootView, id);
      if (mailMagazinePermissionActionBar == null) {
        break missingId;
      }

      id = R.id.mail_magazine_permission_status_bar;
      RelativeLayout mailMagazinePermissionStatusBar = ViewBindings.findChildViewById(rootView, id);
      if (mailMagazinePermissionStatusBar == null) {
        break missingId;
      }

      id = R.id.mail_magazine_permission_title;
      CommonTextView mailMagazinePermissionTitle = ViewBindings.findChildViewById(rootView, id);
      if (mailMagazinePermissionTitle == null) {
        break missingId;
      }

      // Reached only when all five lookups succeed. The cast throws ClassCastException if the root
      // view is not a RelativeLayout.
      return new DialogMailMagazinePermissionBinding((RelativeLayout) rootView, backButton,
          mailHtml, mailMagazinePermissionActionBar, mailMagazinePermissionStatusBar,
          mailMagazinePermissionTitle);
    }
    // Turns the numeric id into its full resource name so the error message says which view is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
