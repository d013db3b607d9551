/*
 * Binds the FAQ screen layout, a RelativeLayout root with one WebViewCommon child. `inflate`
 * creates the views and calls `bind`. `bind` returns a holder when faq_html is found and otherwise
 * throws, naming that id.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.window.webview.WebViewCommon;

/** FAQ画面  */
public final class FragmentFaqBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final WebViewCommon faqHtml;

    private FragmentFaqBinding(@NonNull RelativeLayout rootView,
            @NonNull WebViewCommon faqHtml) {
        this.rootView = rootView;
        this.faqHtml = faqHtml;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentFaqBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentFaqBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The view is inflated unattached with parent supplying layout params. It is added to
        // parent afterwards only when attachToParent is true, which then needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_faq, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentFaqBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // This is the only lookup, so when the block breaks, id always names faq_html.
            id = R.id.faq_html;
            WebViewCommon faqHtml = ViewBindings.findChildViewById(rootView, id);
            if (faqHtml == null) {
                break missingId;
            }

            // The cast expects a RelativeLayout root; any other type throws ClassCastException.
            return new FragmentFaqBinding((RelativeLayout) rootView, faqHtml);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
