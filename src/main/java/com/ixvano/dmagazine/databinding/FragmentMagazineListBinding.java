/*
 * Wraps the magazine-list layout and holds typed references to its two centre containers, a
 * background image, a text view, a recycler view and twelve CommonTextView labels. Both inflate
 * overloads inflate fragment_magazine_list and pass the root to bind. Bind checks the seventeen
 * children one by one. Only when all are found does it construct the binding; a missing one stops
 * the scan and turns into an exception carrying its resource name. Nothing here shares state
 * between instances; each binding owns references into one inflated tree, reached through getRoot.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

import jp.ixrivo.app.common.util.CommonTextView;

/**
 * Built only through bind, so each public field below refers to a view found under this binding's
 * own root and is never null.
 */
public final class FragmentMagazineListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * centerView and centerView2 are separate LinearLayouts with distinct ids; each is looked up on
   * its own.
   */
  @NonNull
  public final LinearLayout centerView;

  @NonNull
  public final LinearLayout centerView2;

  @NonNull
  public final ImageView magazineListBackground;

  @NonNull
  public final TextView noHideListText;

  @NonNull
  public final RecyclerView recyclerViewMagazineList01;

  /**
   * The twelve labels use CommonTextView rather than TextView. The lookup in bind assigns the
   * found view to that type, so the layout must declare these ids with a compatible view class.
   */
  @NonNull
  public final CommonTextView textFragmentMagazineList1;

  @NonNull
  public final CommonTextView textFragmentMagazineList10;

  @NonNull
  public final CommonTextView textFragmentMagazineList11;

  @NonNull
  public final CommonTextView textFragmentMagazineList2;

  @NonNull
  public final CommonTextView textFragmentMagazineList3;

  @NonNull
  public final CommonTextView textFragmentMagazineList4;

  @NonNull
  public final CommonTextView textFragmentMagazineList5;

  @NonNull
  public final CommonTextView textFragmentMagazineList6;

  @NonNull
  public final CommonTextView textFragmentMagazineList7;

  @NonNull
  public final CommonTextView textFragmentMagazineList8;

  @NonNull
  public final CommonTextView textFragmentMagazineList9;

  @NonNull
  public final CommonTextView textFragmentMagazineListX;

  /**
   * Parameters run in the same order as the lookups in bind, which sorts ids as strings: list_1,
   * list_10 and list_11 come before list_2. A new view must be added to the parameters, the
   * assignments and the bind call in matching positions.
   */
  private FragmentMagazineListBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout centerView, @NonNull LinearLayout centerView2,
      @NonNull ImageView magazineListBackground, @NonNull TextView noHideListText,
      @NonNull RecyclerView recyclerViewMagazineList01,
      @NonNull CommonTextView textFragmentMagazineList1,
      @NonNull CommonTextView textFragmentMagazineList10,
      @NonNull CommonTextView textFragmentMagazineList11,
      @NonNull CommonTextView textFragmentMagazineList2,
      @NonNull CommonTextView textFragmentMagazineList3,
      @NonNull CommonTextView textFragmentMagazineList4,
      @NonNull CommonTextView textFragmentMagazineList5,
      @NonNull CommonTextView textFragmentMagazineList6,
      @NonNull CommonTextView textFragmentMagazineList7,
      @NonNull CommonTextView textFragmentMagazineList8,
      @NonNull CommonTextView textFragmentMagazineList9,
      @NonNull CommonTextView textFragmentMagazineListX) {
    this.rootView = rootView;
    this.centerView = centerView;
    this.centerView2 = centerView2;
    this.magazineListBackground = magazineListBackground;
    this.noHideListText = noHideListText;
    this.recyclerViewMagazineList01 = recyclerViewMagazineList01;
    this.textFragmentMagazineList1 = textFragmentMagazineList1;
    this.textFragmentMagazineList10 = textFragmentMagazineList10;
    this.textFragmentMagazineList11 = textFragmentMagazineList11;
    this.textFragmentMagazineList2 = textFragmentMagazineList2;
    this.textFragmentMagazineList3 = textFragmentMagazineList3;
    this.textFragmentMagazineList4 = textFragmentMagazineList4;
    this.textFragmentMagazineList5 = textFragmentMagazineList5;
    this.textFragmentMagazineList6 = textFragmentMagazineList6;
    this.textFragmentMagazineList7 = textFragmentMagazineList7;
    this.textFragmentMagazineList8 = textFragmentMagazineList8;
    this.textFragmentMagazineList9 = textFragmentMagazineList9;
    this.textFragmentMagazineListX = textFragmentMagazineListX;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the root as LinearLayout, the type this layout's top element is cast to in bind.
    return rootView;
  }

  @NonNull
  public static FragmentMagazineListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, leaving the root detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMagazineListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and then calling addView keeps attachment under this method's control;
    // parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_magazine_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMagazineListBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which names it in the error.
    int id;
    missingId: {
      // The checks run in a fixed order, and id is overwritten before each lookup, so at any break
      // it names exactly the view that came back null.
      id = R.id.center_view;
      LinearLayout centerView = ViewBindings.findChildViewById(rootView, id);
      if (centerView == null) {
        break missingId;
      }

      id = R.id.center_view2;
      LinearLayout centerView2 = ViewBindings.findChildViewById(rootView, id);
      if (centerView2 == null) {
        break missingId;
      }

      id = R.id.magazine_list_background;
      ImageView magazineListBackground = ViewBindings.findChildViewById(rootView, id);
      if (magazineListBackground == null) {
        break missingId;
      }

      id = R.id.no_hide_list_text;
      TextView noHideListText = ViewBindings.findChildViewById(rootView, id);
      if (noHideListText == null) {
        break missingId;
      }

      id = R.id.recycler_view_magazine_list01;
      RecyclerView recyclerViewMagazineList01 = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewMagazineList01 == null) {
        break missingId;
      }

      // The string ordering matters for error reports. If both list_2 and list_10 were missing,
      // list_10 is checked first and is the one named in the exception.
      id = R.id.text_fragment_magazine_list_1;
      CommonTextView textFragmentMagazineList1 = ViewBindings.findChildViewById(rootView, id);
      if (textFragmentMagazineList1 == null) {
        break missingId;
      }

      id = R.id.text_fragment_magazine_list_10;
      CommonTextView textFragmentMagazineList10 = ViewBindings.findChildViewById(rootView, id);
      if (textFragmentMagazineList10 == null) {
        break missingId;
      }

      id = R.id.text_fragment_magazine_list_11;
      CommonTextView textFragmentMagazineList11 = ViewBindings.findChildViewById(rootView, id);
      if (textFragmentMagazineList11 == null) {
        break missingId;
      }

      id = R.id.text_fragment_magazine_list_2;
      CommonTextView textFragmentMagazineList2 = ViewBindings.findChildViewById(rootView, id);
      if (textFragmentMagazineList2 == null) {
        break missingId;
      }

      id = R.id.text_fragment_magazine_list_3;
      CommonTextView textFragmentMagazineList3 = ViewBindings.findChildViewById(rootView, id);
      if (textFragmentMagazineList3 == null) {
        break missingId;
      }

      id = R.id.text_fragment_magazine_list_4;
      CommonTextView textFragmentMagazineList4 = ViewBindings.findChildViewById(rootView, id);
      if (textFragmentMagazineList4 == null) {
        break missingId;
      }

      id = R.id.text_fragment_magazine_list_5;
      CommonTextView textFragmentMagazineList5 = ViewBindings.findChildViewById(rootView, id);
      if (textFragmentMagazineList5 == null) {
        break missingId;
      }

      id = R.id.text_fragment_magazine_list_6;
      CommonTextView textFragmentMagazineList6 = ViewBindings.findChildViewById(rootView, id);
      if (textFragmentMagazineList6 == null) {
        break missingId;
      }

      id = R.id.text_fragment_magazine_list_7;
      CommonTextView textFragmentMagazineList7 = ViewBindings.findChildViewById(rootView, id);
      if (textFragmentMagazineList7 == null) {
        break missingId;
      }

      id = R.id.text_fragment_magazine_list_8;
      CommonTextView textFragmentMagazineList8 = ViewBindings.findChildViewById(rootView, id);
      if (textFragmentMagazineList8 == null) {
        break missingId;
      }

      id = R.id.text_fragment_magazine_list_9;
      CommonTextView textFragmentMagazineList9 = ViewBindings.findChildViewById(rootView, id);
      if (textFragmentMagazineList9 == null) {
        break missingId;
      }

      // The last lookup; reaching past it means all seventeen children were found.
      id = R.id.text_fragment_magazine_list_x;
      CommonTextView textFragmentMagazineListX = ViewBindings.findChildViewById(rootView, id);
      if (textFragmentMagazineListX == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout, otherwise ClassCastException is thrown
      // here after all lookups succeeded.
      return new FragmentMagazineListBinding((LinearLayout) rootView, centerView, centerView2,
          magazineListBackground, noHideListText, recyclerViewMagazineList01,
          textFragmentMagazineList1, textFragmentMagazineList10, textFragmentMagazineList11,
          textFragmentMagazineList2, textFragmentMagazineList3, textFragmentMagazineList4,
          textFragmentMagazineList5, textFragmentMagazineList6, textFragmentMagazineList7,
          textFragmentMagazineList8, textFragmentMagazineList9, textFragmentMagazineListX);
    }
    // For example, if only magazine_list_background is absent, the centre views pass, id is
    // R.id.magazine_list_background, and the message ends with its "package:id/name" resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
