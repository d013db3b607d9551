/*
 * Binds the fragment_application_info layout, rooted at a ScrollView, and gives typed access to a
 * status text, two text views named as buttons, five linear layouts and a version text. Both
 * inflate methods create the tree detached, optionally add it to the parent, and hand it to bind.
 * bind looks up the nine children in order and throws NullPointerException naming the first
 * missing id. Only when all nine are found does it cast the root and call the private constructor.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

import jp.ixrivo.app.common.util.CommonTextView;

public final class FragmentApplicationInfoBinding implements ViewBinding {
  /**
   * Kept private; getRoot exposes it typed as a ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final CommonTextView appStatus;

  @NonNull
  public final CommonTextView buttonFragmentApplicationInfo1;

  @NonNull
  public final CommonTextView buttonFragmentApplicationInfo2;

  /**
   * layoutUnder1 to layoutUnder5 correspond to layout_under_1 through layout_under_5 in bind.
   */
  @NonNull
  public final LinearLayout layoutUnder1;

  @NonNull
  public final LinearLayout layoutUnder2;

  @NonNull
  public final LinearLayout layoutUnder3;

  @NonNull
  public final LinearLayout layoutUnder4;

  @NonNull
  public final LinearLayout layoutUnder5;

  @NonNull
  public final CommonTextView version;

  /**
   * Only bind calls this, after every argument has been checked non-null.
   */
  private FragmentApplicationInfoBinding(@NonNull ScrollView rootView,
      @NonNull CommonTextView appStatus, @NonNull CommonTextView buttonFragmentApplicationInfo1,
      @NonNull CommonTextView buttonFragmentApplicationInfo2,
      @NonNull LinearLayout layoutUnder1, @NonNull LinearLayout layoutUnder2,
      @NonNull LinearLayout layoutUnder3, @NonNull LinearLayout layoutUnder4,
      @NonNull LinearLayout layoutUnder5, @NonNull CommonTextView version) {
    this.rootView = rootView;
    this.appStatus = appStatus;
    this.buttonFragmentApplicationInfo1 = buttonFragmentApplicationInfo1;
    this.buttonFragmentApplicationInfo2 = buttonFragmentApplicationInfo2;
    this.layoutUnder1 = layoutUnder1;
    this.layoutUnder2 = layoutUnder2;
    this.layoutUnder3 = layoutUnder3;
    this.layoutUnder4 = layoutUnder4;
    this.layoutUnder5 = layoutUnder5;
    this.version = version;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentApplicationInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attach: the root is returned unattached with no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentApplicationInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so bind sees the ScrollView root rather than the parent. If attachToParent
    // is true, a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_application_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentApplicationInfoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // id tracks the current lookup so that a break reports that view. For example, if
    // layout_under_3 and version were both missing, the checks stop at layout_under_3, the message
    // names it, and version is never checked.
    missingId: {
      id = R.id.app_status;
      CommonTextView appStatus = ViewBindings.findChildViewById(rootView, id);
      if (appStatus == null) {
        break missingId;
      }

      id = R.id.button_fragment_application_info_1;
      CommonTextView buttonFragmentApplicationInfo1 = ViewBindings.findChildViewById(rootView, id);
      if (buttonFragmentApplicationInfo1 == null) {
        break missingId;
      }

      id = R.id.button_fragment_application_info_2;
      CommonTextView buttonFragmentApplicationInfo2 = ViewBindings.findChildViewById(rootView, id);
      if (buttonFragmentApplicationInfo2 == null) {
        break missingId;
      }

      // The five layouts are checked in numeric order, so the lowest-numbered missing one is the
      // one reported.
      id = R.id.layout_under_1;
      LinearLayout layoutUnder1 = ViewBindings.findChildViewById(rootView, id);
      if (layoutUnder1 == null) {
        break missingId;
      }

      id = R.id.layout_under_2;
      LinearLayout layoutUnder2 = ViewBindings.findChildViewById(rootView, id);
      if (layoutUnder2 == null) {
        break missingId;
      }

      id = R.id.layout_under_3;
      LinearLayout layoutUnder3 = ViewBindings.findChildViewById(rootView, id);
      if (layoutUnder3 == null) {
        break missingId;
      }

      id = R.id.layout_under_4;
      LinearLayout layoutUnder4 = ViewBindings.findChildViewById(rootView, id);
      if (layoutUnder4 == null) {
        break missingId;
      }

      id = R.id.layout_under_5;
      LinearLayout layoutUnder5 = ViewBindings.findChildViewById(rootView, id);
      if (layoutUnder5 == null) {
        break missingId;
      }

      id = R.id.version;
      CommonTextView version = ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the layout root is a ScrollView.
      return new FragmentApplicationInfoBinding((ScrollView) rootView, appStatus,
          buttonFragmentApplicationInfo1, buttonFragmentApplicationInfo2, layoutUnder1, layoutUnder2,
          layoutUnder3, layoutUnder4, layoutUnder5, version);
    }
    // getResourceName gives the id's full resource name for the message. The thrown type is
    // NullPointerException, so callers catching binding failures must catch that type.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
