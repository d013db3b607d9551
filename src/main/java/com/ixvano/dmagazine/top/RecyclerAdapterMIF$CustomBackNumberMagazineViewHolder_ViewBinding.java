/*
 * Binds a back-number cell holder to its layout. The constructor finds the cover image, title and
 * delivery views in the inflated cell and stores them in the holder's fields. unbind clears those
 * fields again, and because it nulls the target first, a second call throws.
 */
package com.ixvano.dmagazine.top;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvano.dmagazine.R;

public class RecyclerAdapterMIF$CustomBackNumberMagazineViewHolder_ViewBinding implements Unbinder {
  private RecyclerAdapterMIF.CustomBackNumberMagazineViewHolder target;

  public RecyclerAdapterMIF$CustomBackNumberMagazineViewHolder_ViewBinding(RecyclerAdapterMIF.CustomBackNumberMagazineViewHolder target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing from the layout or the
    // view has another type.
    target._coverImage = Utils.findRequiredViewAsType(source, R.id.magazine_introduction_back_number_cover, "field '_coverImage'", ImageView.class);
    target._titleText = Utils.findRequiredViewAsType(source, R.id.magazine_introduction_back_number_title, "field '_titleText'", TextView.class);
    target._deliveryText = Utils.findRequiredViewAsType(source, R.id.magazine_introduction_back_number_delivery, "field '_deliveryText'", TextView.class);
  }

  @Override
  public void unbind() {
    RecyclerAdapterMIF.CustomBackNumberMagazineViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._coverImage = null;
    target._titleText = null;
    target._deliveryText = null;
  }
}
