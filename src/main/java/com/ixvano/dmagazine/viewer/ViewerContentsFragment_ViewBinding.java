/*
 * Routes clicks on a single button in ViewerContentsFragment's view to its onClick method; no
 * fields are bound. unbind removes that listener and clears the stored references, and a second
 * call throws IllegalStateException.
 */
package com.ixvano.dmagazine.viewer;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvano.dmagazine.R;

public class ViewerContentsFragment_ViewBinding implements Unbinder {
    private ViewerContentsFragment target;

    private View buttonFragmentViewerContents1;

    @UiThread
    public ViewerContentsFragment_ViewBinding(final ViewerContentsFragment target, final View source) {
        this.target = target;

        View view;
        // The button is required: a missing id throws, with the method name in the message.
        view = Utils.findRequiredView(source, R.id.button_fragment_viewer_contents_1, "method 'onClick'");
        buttonFragmentViewerContents1 = view;
        // Debounced like the other bindings, so a quick double tap calls onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(final View clicked) {
                target.onClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // This checks the field directly instead of copying it to a local first, with the same
        // effect: a second unbind fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        // Removing the listener ends the button's reference to the fragment through the anonymous
        // class.
        buttonFragmentViewerContents1.setOnClickListener(null);
        buttonFragmentViewerContents1 = null;
    }
}
