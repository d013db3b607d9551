/*
 * Connects TutorialDialogFragment to its views. The constructor looks up the pager by id and
 * stores it into the fragment, and it routes clicks on the skip button to onClickSkip. unbind
 * reverses both steps and may only be called once.
 */
package com.ixvano.dmagazine.top;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvano.dmagazine.R;

public class TutorialDialogFragment_ViewBinding implements Unbinder {
    private TutorialDialogFragment target;

    private View buttonSkip;

    @UiThread
    public TutorialDialogFragment_ViewBinding(final TutorialDialogFragment target, final View source) {
        this.target = target;

        View view;
        // Throws if the id is missing or the view is not a ViewPager, naming the field in the
        // message.
        target.mTutorialContents = Utils.findRequiredViewAsType(source, R.id.tutorial_contents, "field 'mTutorialContents'", ViewPager.class);
        view = Utils.findRequiredView(source, R.id.button_skip, "method 'onClickSkip'");
        buttonSkip = view;
        // The debouncing listener drops clicks that come in quick succession, so a fast double tap
        // calls onClickSkip once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(final View clicked) {
                target.onClickSkip();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        final TutorialDialogFragment target = this.target;
        // target is nulled first, so a second unbind fails here instead of touching views that
        // were already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTutorialContents = null;

        // Removing the listener ends the button's reference to the fragment through the anonymous
        // class.
        buttonSkip.setOnClickListener(null);
        buttonSkip = null;
    }
}
