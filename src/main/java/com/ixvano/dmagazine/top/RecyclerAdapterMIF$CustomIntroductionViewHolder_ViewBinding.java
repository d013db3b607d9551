/*
 * Binds the large introduction cell holder to its layout. Seven view fields are filled from the
 * inflated view. Three of them, the cover and the two buttons, also get debouncing click listeners
 * that forward to onClickCover, onClickRead and onClickReadLater on the holder. unbind undoes all
 * of this exactly once: it nulls every holder field, then removes the three listeners through the
 * views remembered in this object's own fields.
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

public class RecyclerAdapterMIF$CustomIntroductionViewHolder_ViewBinding implements Unbinder {
  private RecyclerAdapterMIF.CustomIntroductionViewHolder target;

  /**
   * The clickable views are also kept here as plain View references. unbind clears the holder's
   * typed fields before it detaches listeners, so it needs these copies.
   */
  private View coverView;

  private View readNowView;

  private View readLaterView;

  public RecyclerAdapterMIF$CustomIntroductionViewHolder_ViewBinding(final RecyclerAdapterMIF.CustomIntroductionViewHolder target,
      View source) {
    this.target = target;

    View view;
    // For clickable views the lookup and the cast are separate steps. That way the same untyped
    // view can be both stored in the holder field and kept for unbinding.
    view = Utils.findRequiredView(source, R.id.magazine_introduction_cover, "field '_coverImage' and method 'onClickCover'");
    target._coverImage = Utils.castView(view, R.id.magazine_introduction_cover, "field '_coverImage'", ImageView.class);
    coverView = view;
    // DebouncingOnClickListener ignores taps that arrive before its re-enable step has run on the
    // main thread, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCover(v);
      }
    });
    target._titleText = Utils.findRequiredViewAsType(source, R.id.magazine_introduction_title, "field '_titleText'", TextView.class);
    target._fileSizeText = Utils.findRequiredViewAsType(source, R.id.magazine_introduction_file_size, "field '_fileSizeText'", TextView.class);
    target._deliveryStartText = Utils.findRequiredViewAsType(source, R.id.magazine_introduction_delivery_start, "field '_deliveryStartText'", TextView.class);
    target._deliveryEndText = Utils.findRequiredViewAsType(source, R.id.magazine_introduction_delivery_end, "field '_deliveryEndText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.magazine_introduction_read_now, "field '_readNowButton' and method 'onClickRead'");
    target._readNowButton = Utils.castView(view, R.id.magazine_introduction_read_now, "field '_readNowButton'", Button.class);
    readNowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickRead(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.magazine_introduction_read_later, "field '_readLaterButton' and method 'onClickReadLater'");
    target._readLaterButton = Utils.castView(view, R.id.magazine_introduction_read_later, "field '_readLaterButton'", Button.class);
    readLaterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickReadLater(v);
      }
    });
  }

  @Override
  public void unbind() {
    RecyclerAdapterMIF.CustomIntroductionViewHolder target = this.target;
    // A repeated unbind fails here instead of silently clearing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._coverImage = null;
    target._titleText = null;
    target._fileSizeText = null;
    target._deliveryStartText = null;
    target._deliveryEndText = null;
    target._readNowButton = null;
    target._readLaterButton = null;

    // Listeners are removed after the fields are cleared; the remembered views make this possible
    // even though the holder no longer references them.
    coverView.setOnClickListener(null);
    coverView = null;
    readNowView.setOnClickListener(null);
    readNowView = null;
    readLaterView.setOnClickListener(null);
    readLaterView = null;
  }
}
