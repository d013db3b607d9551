/*
 * Binds a MailMagazinePermissionDialogFragment to its layout. The constructor stores the required
 * WebViewCommon in mMailHtml and sends taps on the back button to onClick. The button is kept only
 * in backButtonClick, so unbind can detach its listener. unbind clears both and throws if the
 * binding was already cleared.
 */
package com.ixvano.dmagazine.top;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.window.webview.WebViewCommon;

/**
 * {@link MailMagazinePermissionDialogFragment} ViewBinding
 */
public class MailMagazinePermissionDialogFragment_ViewBinding implements Unbinder {
    /**
     * {@link MailMagazinePermissionDialogFragment}
     */
    private MailMagazinePermissionDialogFragment target;

    /**
     * Binds the views and click listeners.
     *
     * @param target {@link MailMagazinePermissionDialogFragment}
     * @param source root view to bind against
     */
    public MailMagazinePermissionDialogFragment_ViewBinding(MailMagazinePermissionDialogFragment target, View source) {
        this.target = target;

        View view;
        target.mMailHtml = Utils.findRequiredViewAsType(source, R.id.mail_html, "field 'mMailHtml'", WebViewCommon.class);
        // The back button has no fragment field, so the description names only the method. A
        // missing view still throws IllegalStateException.
        view = Utils.findRequiredView(source, R.id.back_button, "method 'onClick'");
        backButtonClick = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick();
            }
        });
    }

    @Override
    public void unbind() {
        MailMagazinePermissionDialogFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mMailHtml = null;
        backButtonClick.setOnClickListener(null);
        backButtonClick = null;
    }

    /**
     * Set only in the constructor and nulled in unbind, after its listener is removed.
     */
    private View backButtonClick;
}
