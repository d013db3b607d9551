/*
 * Binds the recyclerview_holder_download4 layout: a RelativeLayout root holding three
 * CommonTextViews and a SeekBar. inflate builds the tree and passes it to bind, which finds each
 * child by id in a fixed order and throws on the first one that is absent. The returned object's
 * four view fields are therefore never null, and getRoot hands back the root RelativeLayout.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

import jp.ixrivo.app.common.util.CommonTextView;

public final class RecyclerviewHolderDownload4Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CommonTextView holderDownloadLimitCount;

  /**
   * The lookup result is assigned to a SeekBar. A view of an unrelated class under
   * holder_download_limit_seekbar therefore throws ClassCastException inside bind.
   */
  @NonNull
  public final SeekBar holderDownloadLimitSeekbar;

  @NonNull
  public final CommonTextView holderDownloadLimitTitle;

  @NonNull
  public final CommonTextView holderDownloadTotalDetail;

  private RecyclerviewHolderDownload4Binding(@NonNull RelativeLayout rootView,
      @NonNull CommonTextView holderDownloadLimitCount,
      @NonNull SeekBar holderDownloadLimitSeekbar,
      @NonNull CommonTextView holderDownloadLimitTitle,
      @NonNull CommonTextView holderDownloadTotalDetail) {
    this.rootView = rootView;
    this.holderDownloadLimitCount = holderDownloadLimitCount;
    this.holderDownloadLimitSeekbar = holderDownloadLimitSeekbar;
    this.holderDownloadLimitTitle = holderDownloadLimitTitle;
    this.holderDownloadTotalDetail = holderDownloadTotalDetail;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerviewHolderDownload4Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerviewHolderDownload4Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent only to get LayoutParams. Attaching is done below, so bind gets the
    // layout's own root.
    View root = inflater.inflate(R.layout.recyclerview_holder_download4, parent, false);
    // parent must be non-null here, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerviewHolderDownload4Binding bind(@NonNull View rootView) {
    int id;
    // A missing child breaks to the throw below with id still set to that child's id. For example,
    // if holder_download_limit_title is missing after the count and seekbar were found, the
    // message names holder_download_limit_title.
    missingId: {
      id = R.id.holder_download_limit_count;
      CommonTextView holderDownloadLimitCount = ViewBindings.findChildViewById(rootView, id);
      if (holderDownloadLimitCount == null) {
        break missingId;
      }

      id = R.id.holder_download_limit_seekbar;
      SeekBar holderDownloadLimitSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (holderDownloadLimitSeekbar == null) {
        break missingId;
      }

      id = R.id.holder_download_limit_title;
      CommonTextView holderDownloadLimitTitle = ViewBindings.findChildViewById(rootView, id);
      if (holderDownloadLimitTitle == null) {
        break missingId;
      }

      id = R.id.holder_download_total_detail;
      CommonTextView holderDownloadTotalDetail = ViewBindings.findChildViewById(rootView, id);
      if (holderDownloadTotalDetail == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded. The cast throws ClassCastException if bind
      // was given a root that is not a RelativeLayout.
      return new RecyclerviewHolderDownload4Binding((RelativeLayout) rootView,
          holderDownloadLimitCount, holderDownloadLimitSeekbar, holderDownloadLimitTitle,
          holderDownloadTotalDetail);
    }
    // Reports the first missing id by its full package:type/entry resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
