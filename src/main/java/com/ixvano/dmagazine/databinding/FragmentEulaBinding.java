/*
 * Binds the EULA screen layout, which has a RelativeLayout root holding a LinearLayout, a
 * WebViewCommon and a Button. `inflate` creates the views and passes the root to `bind`. `bind`
 * looks up the three children in order. It returns a holder only when all three exist, and
 * otherwise throws, naming the first missing id.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.window.webview.WebViewCommon;

/** EULA画面  */
public final class FragmentEulaBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final LinearLayout centerView;

    /**
     * The app's own WebViewCommon type, looked up by the id eula_html.
     */
    @NonNull
    public final WebViewCommon eulaHtml;

    @NonNull
    public final Button useStart;

    private FragmentEulaBinding(@NonNull RelativeLayout rootView,
            @NonNull LinearLayout centerView, @NonNull WebViewCommon eulaHtml,
            @NonNull Button useStart) {
        this.rootView = rootView;
        this.centerView = centerView;
        this.eulaHtml = eulaHtml;
        this.useStart = useStart;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentEulaBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentEulaBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false here, and attachment happens on the next lines only if requested.
        // A true flag with a null parent fails at addView.
        View root = inflater.inflate(R.layout.fragment_eula, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentEulaBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup sets id before searching, so breaking out leaves id pointing at the first
        // view that was not found, in the order center_view, eula_html, use_start.
        missingId: {
            id = R.id.center_view;
            LinearLayout centerView = ViewBindings.findChildViewById(rootView, id);
            if (centerView == null) {
                break missingId;
            }

            id = R.id.eula_html;
            WebViewCommon eulaHtml = ViewBindings.findChildViewById(rootView, id);
            if (eulaHtml == null) {
                break missingId;
            }

            id = R.id.use_start;
            Button useStart = ViewBindings.findChildViewById(rootView, id);
            if (useStart == null) {
                break missingId;
            }

            // The root must be a RelativeLayout for this cast to succeed.
            return new FragmentEulaBinding((RelativeLayout) rootView, centerView, eulaHtml,
                    useStart);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
