/*
 * Stores the required ImageView found under the given root in the RichNotificationListFragment's
 * background field. unbind nulls the field and throws if it is called twice.
 */
package com.ixvano.dmagazine.top;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvano.dmagazine.R;

/**
 * {@link RichNotificationListFragment} ViewBinding
 */
public class RichNotificationListFragment_ViewBinding implements Unbinder {
    /**
     * {@link RichNotificationListFragment}
     */
    private RichNotificationListFragment target;

    /**
     * Binds the views.
     *
     * @param target {@link RichNotificationListFragment}
     * @param source root view to bind against
     */
    public RichNotificationListFragment_ViewBinding(RichNotificationListFragment target, View source) {
        this.target = target;

        // Throws IllegalStateException if the id is absent or the view is not an ImageView.
        target.background = Utils.findRequiredViewAsType(source, R.id.richnotification_list_background, "field 'background'", ImageView.class);
    }

    @Override
    public void unbind() {
        RichNotificationListFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // A second unbind finds this null and throws.
        this.target = null;

        target.background = null;
    }
}
