/*
 * Shows a help page in a web view whose URL comes from ServerManager. newInstance stores the
 * section number and viewer flag in the fragment arguments. onCreateView binds the layout's web
 * view through ButterKnife and loads the page. If the host activity implements
 * WebViewCommon.WebViewListener, onCreateView also passes the activity to the web view as its
 * listener. When the viewer flag is set, it asks the activity to follow the orientation of the
 * activity behind it. onAttach requires the host to implement HelpCallbacks, and recycler clicks
 * are forwarded to it. onDestroyView destroys the web view before unbinding, because unbinding
 * clears the field.
 */
package com.ixvano.dmagazine.top;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.window.webview.WebViewCommon;

import jp.ixrivo.app.common.util.ServerManager;

import timber.log.Timber;

/**
 * Fragment that hosts the help web view; it implements OnRecyclerListener so that recycler clicks
 * can reach the host through selectItem.
 */
@SuppressWarnings("unused")
public class HelpFragment extends Fragment implements OnRecyclerListener {
    // ---------------------------------
    // Constants
    // ---------------------------------

    private static final String ARG_IS_VIEWER = "is_viewer";

    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    // ---------------------------------
    // Classes
    // ---------------------------------

    public interface HelpCallbacks {
        /**
         * Called by selectItem with an id and the clicked adapter position; the receiver is the
         * host activity, cast in onAttach.
         */
        void onHelpItemSelected(int id, int position);
    }

    // ---------------------------------
    // Fields
    // ---------------------------------

    // binding
    private Unbinder mUnbinder;

    /**
     * Set by HelpFragment_ViewBinding during ButterKnife.bind in onCreateView and set back to null
     * by unbind, so it is non-null only while the view is bound.
     */
    @BindView(R.id.help_html)
    WebViewCommon mWebView;

    /**
     * Assigned in onAttach from the host activity; selectItem checks it for null before calling.
     */
    private HelpCallbacks mCallbacks;

    // ---------------------------------
    // Constructors
    // ---------------------------------

    public HelpFragment() {
    }

    /**
     * Values go into the arguments Bundle so that they survive the fragment being recreated;
     * onCreateView reads ARG_IS_VIEWER and defaults to false.
     */
    public static HelpFragment newInstance(int sectionNumber, boolean isViewer) {
        HelpFragment fragment = new HelpFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putBoolean(ARG_IS_VIEWER, isViewer);
        fragment.setArguments(args);
        return fragment;
    }

    // ---------------------------------
    // Override Methods
    // ---------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // View
        View rootView = inflater.inflate(R.layout.fragment_help, container, false);

        // Bind the view
        mUnbinder = ButterKnife.bind(this, rootView);

        // When the fragment has no activity, both the listener hookup and the orientation request
        // are skipped, but the help URL is still loaded.
        Activity activity = getActivity();
        if (activity != null) {
            // for WebViewListener
            if (activity instanceof WebViewCommon.WebViewListener) {
                mWebView.setListener((WebViewCommon.WebViewListener) activity);
            }

            // for isViewer
            boolean isViewer = getArguments().getBoolean(ARG_IS_VIEWER, false);
            Timber.d("onCreate(): isViewer:%s", isViewer);
            if (isViewer) {
                // SCREEN_ORIENTATION_BEHIND makes this activity take the same orientation as the
                // activity directly beneath it in the stack.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
            }
        }

        // The URL is fetched from the ServerManager singleton each time the view is created, so a
        // recreated view loads the page again.
        String helpHtmlUrl = ServerManager.getInstance().getUrlForHelpView();
        mWebView.loadUrl(helpHtmlUrl);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Rethrows the cast failure with a readable message, so a host without HelpCallbacks fails at
     * attach time instead of at the first click.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallbacks = (HelpCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement HelpCallbacks.");
        }
    }

    @Override
    public void onDestroyView() {
        // The web view is destroyed before unbind because unbind sets mWebView to null, after
        // which it could no longer be reached.
        if (mWebView != null) {
            mWebView.destroy();
        }
        mUnbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Once onDestroyView has unbound, mWebView is already null here and this step is skipped;
        // it only acts while the field is still bound.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRecyclerClicked(View v, int position) {
        // Forwards the recycler click and its position to the host through selectItem.
        selectItem(getItemId(v), position);
    }

    private void selectItem(int id, int position) {
        if (mCallbacks != null) {
            mCallbacks.onHelpItemSelected(id, position);
        }
    }

    private int getItemId(View v) {
        return 0;
    }
}
