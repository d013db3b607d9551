/*
 * Binds a RichNotificationUnreadDialogFragment to its layout. The constructor sets the fragment's
 * web view field and its previous and next button fields, and sends taps on previous, next and
 * close to onPrevClick, onNextClick and onCloseClick. The three views with listeners are also
 * saved here, because the close button has no fragment field and unbind must still detach its
 * listener. unbind clears the three fields and the three listeners, and throws if the binding was
 * already cleared.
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
 * {@link RichNotificationUnreadDialogFragment} ViewBinding
 */
public class RichNotificationUnreadDialogFragment_ViewBinding implements Unbinder {
    /**
     * {@link RichNotificationUnreadDialogFragment}
     */
    private RichNotificationUnreadDialogFragment target;

    /**
     * Binds the views and click listeners.
     *
     * @param target {@link RichNotificationUnreadDialogFragment}
     * @param source root view to bind against
     */
    public RichNotificationUnreadDialogFragment_ViewBinding(RichNotificationUnreadDialogFragment target, View source) {
        this.target = target;

        View view;
        target.mRichNotificationWebview = Utils.findRequiredViewAsType(source, R.id.rich_notification_webview, "field 'mRichNotificationWebview'", WebViewCommon.class);
        // One lookup feeds both the button field and its listener, so the description mentions
        // both.
        view = Utils.findRequiredView(source, R.id.rich_notification_prev_button, "field 'mRichNotificationPrevButton' and method 'onPrevClick'");
        target.mRichNotificationPrevButton = Utils.castView(view, R.id.rich_notification_prev_button, "field 'mRichNotificationPrevButton'", AppCompatButton.class);
        prevButtonClick = view;
        // A second tap that arrives before this listener's posted main-thread re-enable has run is
        // ignored, so onPrevClick runs once per quick double tap.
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
        // Only the listener is bound here; the fragment gets no field for the close button.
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
        RichNotificationUnreadDialogFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRichNotificationWebview = null;
        target.mRichNotificationPrevButton = null;
        target.mRichNotificationNextButton = null;
        // Detaching each listener drops its reference to the fragment, so later taps do not call
        // into it.
        prevButtonClick.setOnClickListener(null);
        prevButtonClick = null;
        nextButtonClick.setOnClickListener(null);
        nextButtonClick = null;
        closeButtonClick.setOnClickListener(null);
        closeButtonClick = null;
    }

    /**
     * Set only in the constructor and nulled in unbind.
     */
    private View prevButtonClick;
    private View nextButtonClick;
    private View closeButtonClick;
}
