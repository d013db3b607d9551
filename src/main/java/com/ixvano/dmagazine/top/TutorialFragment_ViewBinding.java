/*
 * Fills TutorialFragment's pager field from the inflated view and clears it again on unbind. It
 * has no click bindings, and a second unbind throws.
 */
package com.ixvano.dmagazine.top;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvano.dmagazine.R;

public class TutorialFragment_ViewBinding implements Unbinder {
    private TutorialFragment target;

    @UiThread
    public TutorialFragment_ViewBinding(final TutorialFragment target, final View source) {
        this.target = target;

        // Throws if the view with that id is missing or is not a ViewPager.
        target.mTutorialContents = Utils.findRequiredViewAsType(source, R.id.tutorial_contents, "field 'mTutorialContents'", ViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        final TutorialFragment target = this.target;
        // Blocks a double unbind before the pager field is cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTutorialContents = null;
    }
}
