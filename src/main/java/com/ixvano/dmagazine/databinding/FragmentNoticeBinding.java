/*
 * Wraps the notice layout and holds its one WebViewCommon. Inflation passes the root to bind,
 * which builds the binding once the web view is found and otherwise throws with its resource name.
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

/**
 * Instances come only from bind, after noticeHtml was found, so the field is never null.
 */
public final class FragmentNoticeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final WebViewCommon noticeHtml;

  private FragmentNoticeBinding(@NonNull RelativeLayout rootView,
      @NonNull WebViewCommon noticeHtml) {
    this.rootView = rootView;
    this.noticeHtml = noticeHtml;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Typed as RelativeLayout, the type bind casts the root to.
    return rootView;
  }

  @NonNull
  public static FragmentNoticeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNoticeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching; the addView below does it, and fails on a
    // null parent.
    View root = inflater.inflate(R.layout.fragment_notice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNoticeBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block sends a missing view to the throw below with id still set to
    // R.id.notice_html.
    missingId: {
      id = R.id.notice_html;
      WebViewCommon noticeHtml = ViewBindings.findChildViewById(rootView, id);
      if (noticeHtml == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a RelativeLayout.
      return new FragmentNoticeBinding((RelativeLayout) rootView, noticeHtml);
    }
    // Only a missing notice_html leads here, so the message always names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
