/*
 * Holds typed references to the ordinary_dialog layout: a close text, two body texts and a title
 * inside a ScrollView root. inflate creates the tree and calls bind, which looks up four ids in
 * order and throws naming the first missing one. Only bind creates instances, through the private
 * constructor.
 */
package jp.ixrivo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.ixrivo.app.R;

public final class FragmentOrdinaryDialogBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Typed as TextView; any TextView subclass under this id is accepted, while another widget class
   * makes bind throw ClassCastException.
   */
  @NonNull
  public final TextView ordinaryDialogClose;

  @NonNull
  public final TextView ordinaryDialogText1;

  @NonNull
  public final TextView ordinaryDialogText2;

  @NonNull
  public final TextView ordinaryDialogTitle;

  private FragmentOrdinaryDialogBinding(@NonNull ScrollView rootView,
      @NonNull TextView ordinaryDialogClose, @NonNull TextView ordinaryDialogText1,
      @NonNull TextView ordinaryDialogText2, @NonNull TextView ordinaryDialogTitle) {
    this.rootView = rootView;
    this.ordinaryDialogClose = ordinaryDialogClose;
    this.ordinaryDialogText1 = ordinaryDialogText1;
    this.ordinaryDialogText2 = ordinaryDialogText2;
    this.ordinaryDialogTitle = ordinaryDialogTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOrdinaryDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout_* attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOrdinaryDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching is left to the explicit step below.
    View root = inflater.inflate(R.layout.fragment_ordinary_dialog, parent, false);
    if (attachToParent) {
      // Requesting attachment with a null parent throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOrdinaryDialogBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    missingId: {
      // Lookups run close, text1, text2, title; the error reports the first absent one in that
      // order.
      id = R.id.ordinary_dialog_close;
      TextView ordinaryDialogClose = ViewBindings.findChildViewById(rootView, id);
      if (ordinaryDialogClose == null) {
        break missingId;
      }

      id = R.id.ordinary_dialog_text1;
      TextView ordinaryDialogText1 = ViewBindings.findChildViewById(rootView, id);
      if (ordinaryDialogText1 == null) {
        break missingId;
      }

      id = R.id.ordinary_dialog_text2;
      TextView ordinaryDialogText2 = ViewBindings.findChildViewById(rootView, id);
      if (ordinaryDialogText2 == null) {
        break missingId;
      }

      id = R.id.ordinary_dialog_title;
      TextView ordinaryDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (ordinaryDialogTitle == null) {
        break missingId;
      }

      // The root is cast to ScrollView only now, after the lookups, so a wrong root type surfaces
      // here as ClassCastException.
      return new FragmentOrdinaryDialogBinding((ScrollView) rootView, ordinaryDialogClose,
          ordinaryDialogText1, ordinaryDialogText2, ordinaryDialogTitle);
    }
    // Converts the failing id to its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
