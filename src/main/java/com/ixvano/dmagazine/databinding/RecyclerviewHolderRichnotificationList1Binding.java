/*
 * Binds one rich-notification list row: a RelativeLayout root holding a CommonTextView title and
 * an ImageView. inflate creates the view tree and always routes it through bind, which searches
 * the root's descendants for the title and then the image. bind returns a holder only when both
 * exist. The fields are final, so a binding keeps pointing at the same views for its whole
 * lifetime.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

import jp.ixrivo.app.common.util.CommonTextView;

public final class RecyclerviewHolderRichnotificationList1Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CommonTextView richnotificationListTitle;

  @NonNull
  public final ImageView richnotificationReadImage;

  private RecyclerviewHolderRichnotificationList1Binding(@NonNull RelativeLayout rootView,
      @NonNull CommonTextView richnotificationListTitle,
      @NonNull ImageView richnotificationReadImage) {
    this.rootView = rootView;
    this.richnotificationListTitle = richnotificationListTitle;
    this.richnotificationReadImage = richnotificationReadImage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerviewHolderRichnotificationList1Binding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerviewHolderRichnotificationList1Binding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the root take the parent's layout params without being
    // attached twice; attachToParent true therefore requires a non-null parent.
    View root = inflater.inflate(R.layout.recyclerview_holder_richnotification_list1, parent,
        false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerviewHolderRichnotificationList1Binding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.richnotification_list_title;
      // findChildViewById searches below the root, not the root itself, and yields null when
      // nothing matches, which triggers the break.
      CommonTextView richnotificationListTitle = ViewBindings.findChildViewById(rootView, id);
      if (richnotificationListTitle == null) {
        break missingId;
      }

      id = R.id.richnotification_read_image;
      ImageView richnotificationReadImage = ViewBindings.findChildViewById(rootView, id);
      if (richnotificationReadImage == null) {
        break missingId;
      }

      return new RecyclerviewHolderRichnotificationList1Binding((RelativeLayout) rootView,
          richnotificationListTitle, richnotificationReadImage);
    }
    // Reached only through a break; id then holds the lookup that failed, so the exception text
    // ends with that view's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
