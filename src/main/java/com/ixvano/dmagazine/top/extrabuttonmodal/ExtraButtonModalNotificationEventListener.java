/*
 * Callback that receives the product and the extra button clicked for it.
 */
package com.ixvano.dmagazine.top.extrabuttonmodal;

import jp.ixrivo.app.core.content.content.Product;

public interface ExtraButtonModalNotificationEventListener {
    void onExtraButtonModalNotify(Product product, ExtraButtonModalDialogFragment.ExtraButton buttonItem);
}
