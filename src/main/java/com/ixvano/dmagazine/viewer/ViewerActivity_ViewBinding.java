/*
 * Connects ViewerActivity to its views. The book page view and thumbnail view are looked up by id
 * and stored into the activity, and clicks on the close control are routed to onClickClose. unbind
 * clears both fields and the click listener, and may only be called once.
 */
package com.ixvano.dmagazine.viewer;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvano.dmagazine.R;

public class ViewerActivity_ViewBinding implements Unbinder {
    private ViewerActivity target;

    private View viewerClose;

    @UiThread
    public ViewerActivity_ViewBinding(final ViewerActivity target) {
        // With no explicit root, ids are searched from the window's decor view, so the whole
        // activity layout is covered.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ViewerActivity_ViewBinding(final ViewerActivity target, final View source) {
        this.target = target;

        View view;
        // Each lookup throws if the id is missing or the view has the wrong type, naming the field
        // or method in the message.
        target.mBookPageView = Utils.findRequiredViewAsType(source, R.id.bookPageView, "field 'mBookPageView'", BwPageView.class);
        target.mThumbnailView = Utils.findRequiredViewAsType(source, R.id.thumbnailView, "field 'mThumbnailView'", ViewerThumbnailView.class);
        view = Utils.findRequiredView(source, R.id.viewerClose, "method 'onClickClose'");
        viewerClose = view;
        // Rapid repeated taps are debounced, so a quick double tap runs onClickClose once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(final View clicked) {
                target.onClickClose();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        final ViewerActivity target = this.target;
        // Nulling target first makes any later unbind fail here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBookPageView = null;
        target.mThumbnailView = null;

        // Removing the listener stops the close view from holding a reference to the activity.
        viewerClose.setOnClickListener(null);
        viewerClose = null;
    }
}
