/*
 * Binds a RichNotificationDialogFragment to its layout. The constructor stores the required
 * WebViewCommon and the previous and next AppCompatButtons in the fragment's fields. It sends taps
 * on previous, next and close to onPrevClick, onNextClick and onCloseClick. Each view that gets a
 * listener is also kept here, so unbind can detach it. unbind nulls the three fragment fields,
 * removes the three listeners, and throws if the binding was already cleared.
 */
package com.ixvano.dmagazine.top;

import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.window.webview.WebViewCommon;

/**
 * {@link RichNotificationDialogFragment} ViewBinding
 */
public class RichNotificationDialogFragment_ViewBinding implements Unbinder {
    /**
     * {@link RichNotificationDialogFragment}
     */
    private RichNotificationDialogFragment target;

    /**
     * Binds the views and click listeners.
     *
     * @param target {@link RichNotificationDialogFragment}
     * @param source root view to bind against
     */
    public RichNotificationDialogFragment_ViewBinding(RichNotificationDialogFragment target, View source) {
        this.target = target;

        View view;
        target.mRichNotificationWebview = Utils.findRequiredViewAsType(source, R.id.rich_notification_webview, "field 'mRichNotificationWebview'", WebViewCommon.class);
        // Looked up once and used for both the field and the listener, which is why the
        // description names both.
        view = Utils.findRequiredView(source, R.id.rich_notification_prev_button, "field 'mRichNotificationPrevButton' and method 'onPrevClick'");
        target.mRichNotificationPrevButton = Utils.castView(view, R.id.rich_notification_prev_button, "field 'mRichNotificationPrevButton'", AppCompatButton.class);
        prevButtonClick = view;
        // The debouncing listener ignores clicks that arrive before its posted main-thread
        // re-enable has run, so a fast double tap calls onPrevClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPrevClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.rich_notification_next_button, "field 'mRichNotificationNextButton' and method 'onNextClick'");
        target.mRichNotificationNextButton = Utils.castView(view, R.id.rich_notification_next_button, "field 'mRichNotificationNextButton'", AppCompatButton.class);
        nextButtonClick = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNextClick();
            }
        });
        // The close button is not stored on the fragment; only closeButtonClick keeps it, for
        // unbind.
        view = Utils.findRequiredView(source, R.id.rich_notification_close_button, "method 'onCloseClick'");
        closeButtonClick = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCloseClick();
            }
        });
    }

    @Override
    public void unbind() {
        RichNotificationDialogFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRichNotificationWebview = null;
        target.mRichNotificationPrevButton = null;
        target.mRichNotificationNextButton = null;
        // Removing the listeners drops the fragment references they hold, so taps after unbind no
        // longer reach it.
        prevButtonClick.setOnClickListener(null);
        prevButtonClick = null;
        nextButtonClick.setOnClickListener(null);
        nextButtonClick = null;
        closeButtonClick.setOnClickListener(null);
        closeButtonClick = null;
    }

    /**
     * Views that received listeners. Each is set only in the constructor and nulled in unbind.
     */
    private View prevButtonClick;
    private View nextButtonClick;
    private View closeButtonClick;
}
