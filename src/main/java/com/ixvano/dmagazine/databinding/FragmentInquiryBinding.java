/*
 * Binds the fragment_inquiry layout, a RelativeLayout holding one WebViewCommon, to typed fields.
 * The inflate overloads build the layout and hand it to bind. bind resolves inquiry_html and
 * throws a NullPointerException naming it if it is missing.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.window.webview.WebViewCommon;

public final class FragmentInquiryBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final WebViewCommon inquiryHtml;

  private FragmentInquiryBinding(@NonNull RelativeLayout rootView,
      @NonNull WebViewCommon inquiryHtml) {
    this.rootView = rootView;
    this.inquiryHtml = inquiryHtml;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInquiryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root comes back detached and without container layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInquiryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only supplies layout params here; attachToParent true needs a non-null
    // parent for addView.
    View root = inflater.inflate(R.layout.fragment_inquiry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInquiryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.inquiry_html;
      WebViewCommon inquiryHtml = ViewBindings.findChildViewById(rootView, id);
      if (inquiryHtml == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a RelativeLayout.
      return new FragmentInquiryBinding((RelativeLayout) rootView, inquiryHtml);
    }
    // Only one lookup can break, so the name reported is always that of inquiry_html.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
