/*
 * Holds typed references to the hide_completion_dialog layout: a CheckBox, a close text, three
 * explanatory texts and a title, inside a ScrollView root. inflate creates the tree and passes it
 * to bind. bind resolves six ids in order and throws NullPointerException naming the first missing
 * one. The root is cast to ScrollView only when the holder is built, so getRoot returns that
 * ScrollView.
 */
package jp.ixrivo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.ixrivo.app.R;

public final class FragmentHideCompletionDialogBinding implements ViewBinding {
  /**
   * A ScrollView holds one direct child, so the bound views live inside that child's subtree.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Typed as CheckBox; a different widget class under this id makes bind throw ClassCastException.
   */
  @NonNull
  public final CheckBox hideCompletionDialogCheckbox;

  @NonNull
  public final TextView hideCompletionDialogClose;

  @NonNull
  public final TextView hideCompletionDialogTextAboutCancel;

  @NonNull
  public final TextView hideCompletionDialogTextAboutDialog;

  @NonNull
  public final TextView hideCompletionDialogTextAboutViewer;

  @NonNull
  public final TextView hideCompletionDialogTitle;

  /**
   * Private; instances exist only after bind has found all six views.
   */
  private FragmentHideCompletionDialogBinding(@NonNull ScrollView rootView,
      @NonNull CheckBox hideCompletionDialogCheckbox,
      @NonNull TextView hideCompletionDialogClose,
      @NonNull TextView hideCompletionDialogTextAboutCancel,
      @NonNull TextView hideCompletionDialogTextAboutDialog,
      @NonNull TextView hideCompletionDialogTextAboutViewer,
      @NonNull TextView hideCompletionDialogTitle) {
    this.rootView = rootView;
    this.hideCompletionDialogCheckbox = hideCompletionDialogCheckbox;
    this.hideCompletionDialogClose = hideCompletionDialogClose;
    this.hideCompletionDialogTextAboutCancel = hideCompletionDialogTextAboutCancel;
    this.hideCompletionDialogTextAboutDialog = hideCompletionDialogTextAboutDialog;
    this.hideCompletionDialogTextAboutViewer = hideCompletionDialogTextAboutViewer;
    this.hideCompletionDialogTitle = hideCompletionDialogTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHideCompletionDialogBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout_* attributes are ignored and the view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHideCompletionDialogBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent gives the root proper layout params, while false keeps inflate from
    // attaching it before the explicit step below.
    View root = inflater.inflate(R.layout.fragment_hide_completion_dialog, parent, false);
    if (attachToParent) {
      // Fails with NullPointerException if attaching is requested with a null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHideCompletionDialogBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    missingId: {
      // findChildViewById searches inside the root's children, not the root itself, so these ids
      // must sit below the ScrollView.
      id = R.id.hide_completion_dialog_checkbox;
      // The found view is cast on assignment, so a type mismatch throws ClassCastException rather
      // than reaching the missing-id path.
      CheckBox hideCompletionDialogCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (hideCompletionDialogCheckbox == null) {
        break missingId;
      }

      id = R.id.hide_completion_dialog_close;
      TextView hideCompletionDialogClose = ViewBindings.findChildViewById(rootView, id);
      if (hideCompletionDialogClose == null) {
        break missingId;
      }

      id = R.id.hide_completion_dialog_text_about_cancel;
      TextView hideCompletionDialogTextAboutCancel = ViewBindings.findChildViewById(rootView, id);
      if (hideCompletionDialogTextAboutCancel == null) {
        break missingId;
      }

      id = R.id.hide_completion_dialog_text_about_dialog;
      TextView hideCompletionDialogTextAboutDialog = ViewBindings.findChildViewById(rootView, id);
      if (hideCompletionDialogTextAboutDialog == null) {
        break missingId;
      }

      id = R.id.hide_completion_dialog_text_about_viewer;
      TextView hideCompletionDialogTextAboutViewer = ViewBindings.findChildViewById(rootView, id);
      if (hideCompletionDialogTextAboutViewer == null) {
        break missingId;
      }

      id = R.id.hide_completion_dialog_title;
      TextView hideCompletionDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (hideCompletionDialogTitle == null) {
        break missingId;
      }

      // The root cast happens only here, so a non-ScrollView root passes all six lookups and then
      // throws ClassCastException.
      return new FragmentHideCompletionDialogBinding((ScrollView) rootView,
          hideCompletionDialogCheckbox, hideCompletionDialogClose,
          hideCompletionDialogTextAboutCancel, hideCompletionDialogTextAboutDialog,
          hideCompletionDialogTextAboutViewer, hideCompletionDialogTitle);
    }
    // The id left in id is the first one that failed, and its full resource name goes into the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
