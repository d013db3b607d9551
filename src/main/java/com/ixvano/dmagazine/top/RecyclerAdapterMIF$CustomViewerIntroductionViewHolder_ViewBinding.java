/*
 * Binds the viewer-style introduction cell holder to its layout. It fills six view fields and
 * attaches debouncing listeners to the cover and the whole-download button. Those listeners call
 * onClickCover and onClickDownloadWhole on the holder. unbind reverses this once, clearing the
 * fields and the listeners; a second call throws.
 */
package com.ixvano.dmagazine.top;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvano.dmagazine.R;

public class RecyclerAdapterMIF$CustomViewerIntroductionViewHolder_ViewBinding implements Unbinder {
  private RecyclerAdapterMIF.CustomViewerIntroductionViewHolder target;

  private View coverView;

  /**
   * Remembered alongside coverView so unbind can detach this listener after it has nulled the
   * holder's button field.
   */
  private View downloadWholeView;

  public RecyclerAdapterMIF$CustomViewerIntroductionViewHolder_ViewBinding(
      final RecyclerAdapterMIF.CustomViewerIntroductionViewHolder target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.viewer_magazine_introduction_cover, "field '_coverImage' and method 'onClickCover'");
    target._coverImage = Utils.castView(view, R.id.viewer_magazine_introduction_cover, "field '_coverImage'", ImageView.class);
    coverView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCover(v);
      }
    });
    // Views with no click handler need only one combined lookup-and-cast step, because nothing
    // else is attached to them.
    target._titleText = Utils.findRequiredViewAsType(source, R.id.viewer_magazine_introduction_title, "field '_titleText'", TextView.class);
    target._fileSizeText = Utils.findRequiredViewAsType(source, R.id.viewer_magazine_introduction_file_size, "field '_fileSizeText'", TextView.class);
    target._deliveryStartText = Utils.findRequiredViewAsType(source, R.id.viewer_magazine_introduction_delivery_start, "field '_deliveryStartText'", TextView.class);
    target._deliveryEndText = Utils.findRequiredViewAsType(source, R.id.viewer_magazine_introduction_delivery_end, "field '_deliveryEndText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.viewer_magazine_introduction_download_whole, "field '_downloadWholeButton' and method 'onClickDownloadWhole'");
    target._downloadWholeButton = Utils.castView(view, R.id.viewer_magazine_introduction_download_whole, "field '_downloadWholeButton'", Button.class);
    downloadWholeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickDownloadWhole(v);
      }
    });
  }

  @Override
  public void unbind() {
    RecyclerAdapterMIF.CustomViewerIntroductionViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before anything else is what makes a repeated unbind reach the exception
    // above.
    this.target = null;

    target._coverImage = null;
    target._titleText = null;
    target._fileSizeText = null;
    target._deliveryStartText = null;
    target._deliveryEndText = null;
    target._downloadWholeButton = null;

    // Removing the listeners stops the views from calling back into a holder whose fields are now
    // null.
    coverView.setOnClickListener(null);
    coverView = null;
    downloadWholeView.setOnClickListener(null);
    downloadWholeView = null;
  }
}
