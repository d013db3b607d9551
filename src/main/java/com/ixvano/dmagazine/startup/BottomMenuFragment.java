/*
 * Hosts a WebView that opens the start URL from the fragment arguments, with a bottom bar of back,
 * reload and forward buttons whose enabled state follows the WebView history. The bar slides in
 * when a page starts loading or the top-to-bottom scroll callback fires. It hides on the
 * bottom-to-top scroll callback unless the page is at its top, and it hides without animation
 * while the soft keyboard is open. mBottomBarVisible records whether the bar should be shown, and
 * mIsAnimation keeps a running slide-in from being restarted or cut short. Keyboard state comes
 * from a global layout listener that is registered in onCreateView and unregistered in
 * onDestroyView, and load and SSL errors open the host activity's error dialog.
 */
package com.ixvano.dmagazine.startup;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.ixvano.dmagazine.databinding.FragmentInternalBrowserWebviewBinding;
import com.ixvano.dmagazine.window.webview.WebViewCommon;

import jp.ixrivo.app.R;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.util.BaseFragment;

import timber.log.Timber;

/**
 * The host activity is cast to InternalBrowserWebViewActivity in onCreateView, so this fragment
 * can only be attached to that activity.
 */
public class BottomMenuFragment extends BaseFragment implements InternalBrowserWebViewActivity.OnBackPressedListener {
    private FragmentInternalBrowserWebviewBinding mBinding;
    private Animation mInAnimation;
    private Animation mOutAnimation;
    /**
     * True from the start of the slide-in animation until its end; the scroll and keyboard
     * handlers also clear it. While it is true, neither a second slide-in nor an immediate show is
     * done.
     */
    private boolean mIsAnimation = false;
    /**
     * Intended bar state rather than the real one: VISIBLE after a page starts loading or a
     * top-to-bottom scroll, GONE after a bottom-to-top scroll. The keyboard-closed handler reads
     * it to decide whether to bring the bar back.
     */
    private int mBottomBarVisible = View.GONE;
    /**
     * Set by setKeyboardVisibilityListener and dropped in onDestroyView.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
    public String mRootUrl = "";
    private static final String ARG_START_URL = "url";
    private static final String ARG_SECTION_NUMBER = "section_number";
    public interface OnKeyboardVisibilityListener {
        void onVisibilityChanged(boolean visible);
    }
    /**
     * The section number and URL go into the arguments bundle, which the fragment framework keeps
     * across recreation; only the URL is read back in onCreateView.
     */
    public static BottomMenuFragment newInstance(int sectionNumber, String url) {
        BottomMenuFragment fragment = new BottomMenuFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putString(ARG_START_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Timber.d("start onCreateView()");

        // Initialize parameters
        mRootUrl = getArguments().getString(ARG_START_URL, "");

        // Get Activity
        FragmentActivity activity = getActivity();

        // Initialize  variable
        mBottomBarVisible = View.GONE;
        // Both flags are reset on each view creation because fields outlive onDestroyView when the
        // fragment instance is kept.
        mIsAnimation = false;

        // Bind data
        mBinding = FragmentInternalBrowserWebviewBinding.inflate(inflater, container, false);

        // Assign listener
        mBinding.buttonFragmentBack.setOnClickListener(view -> onBackPressed());
        // Reload disables its own button, and onPageFinished enables it again.
        mBinding.buttonFragmentUpdate.setOnClickListener(view -> updateFragment());
        mBinding.buttonFragmentForward.setOnClickListener(view -> forwardFragment());

        // Load animation
        mInAnimation = AnimationUtils.loadAnimation(activity, R.anim.in_animation);

        // Define animation
        mInAnimation.setAnimationListener(new Animation.AnimationListener() {

            // The bar becomes VISIBLE only once the slide-in has finished. The binding can already
            // be null here if the view was destroyed mid-animation.
            @Override
            public void onAnimationEnd(Animation animation) {
                if (mBinding == null) {
                    Timber.w("mBinding is null.");
                    return;
                }

                mBinding.layoutBottomMenuBar.setVisibility(View.VISIBLE);

                // Turn the animation flag OFF when the animation ends
                mIsAnimation = false;
            }

            @Override
            public void onAnimationStart(Animation animation) {

                // Turn the animation flag ON when the animation starts
                mIsAnimation = true;

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Load animation
        mOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.out_animation);

        // WebViewCommon listeners
        final InternalBrowserWebViewActivity finalActivity = (InternalBrowserWebViewActivity) activity;

        // Setting WebView
        mBinding.webView.clearCache(true);
        mBinding.webView.setDefaultUserAgent(true);
        // A wide viewport with overview mode lays the page out at its declared width and then
        // zooms out to fit the screen.
        mBinding.webView.getSettings().setUseWideViewPort(true);
        mBinding.webView.getSettings().setLoadWithOverviewMode(true);
        // Together with clearCache above, this makes every load fetch from the network instead of
        // the cache.
        mBinding.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mBinding.webView.setHorizontalScrollBarEnabled(false);
        mBinding.webView.setVerticalScrollBarEnabled(false);
        mBinding.webView.getSettings().setJavaScriptEnabled(true);

        mBinding.webView.setListener(new WebViewCommon.WebViewListener() {
            @Override
            public HandleResult handleCustomUrlScheme(Uri uri) {
                return null;
            }

            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                Timber.d("WebViewListener#onPageStarted(): Called.");

                // Starting a page load always asks for the bar. Unlike the scroll path, this skips
                // the keyboard and animation checks.
                if (mBinding != null) {
                    // Set visible flag when "Start loading WebView."
                    mBottomBarVisible = View.VISIBLE;

                    // Animation BottomBar.
                    if (mBinding.layoutBottomMenuBar.getVisibility() != View.VISIBLE) {
                        visibleBottomBerAndAnimation();
                    }
                }

                // This is called even when the binding is null; changeBottomMenuButtonView checks
                // that itself.
                changeBottomMenuButtonView();
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                Timber.d("WebViewListener#onPageFinished(): Called.");

                // Unlocks the update button that updateFragment disabled, and refreshes back and
                // forward because the history may have changed.
                if (mBinding == null) {
                    return;
                }
                // Unlock the update button on the screen bottom bar in the menu.
                mBinding.buttonFragmentUpdate.setEnabled(true);
                changeBottomMenuButtonView();
            }

            @Override
            public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl,  boolean isMainFrame) {
                // isMainFrame is not checked, so any reported error opens the dialog. The dialog
                // is given the activity's start URL, not failingUrl.
                Timber.d("WebViewListener#onReceivedError(): Called. errorCode=%d, description=%s, failingUrl=%s", errorCode, description, failingUrl);
                if (mBinding == null) {
                    return;
                }
                // If a dialog is already displayed, do nothing.
                if (mBinding.webView.isDialog()) {
                    return;
                }

                // Show No. (MW2-011) error dialog
                finalActivity.showErrorDialog(finalActivity.mStartUrl,  ErrorNo.NO_2011);
            }

            @Override
            public void onReceivedSslError(android.webkit.WebView view, SslErrorHandler handler, android.net.http.SslError error, boolean isMainFrame) {
                // Both SSL overloads end in sslError, which uses the same dialog logic as
                // onReceivedError.
                Timber.d("WebViewListener#onReceivedSslError(): Called.(error:%s)", error == null ? "" : error.toString());
                sslError();
            }

            @Override
            public void onReceivedSslError(boolean isMainFrame) {
                sslError();
            }

            private void sslError() {
                if (mBinding == null) {
                    return;
                }
                // If a dialog is already displayed, do nothing.
                if (mBinding.webView.isDialog()) {
                    return;
                }

                // Show No. (MW2-011) error dialog
                finalActivity.showErrorDialog(finalActivity.mStartUrl,  ErrorNo.NO_2011);
            }

            @Override
            public void onScrollTopToBottom() {
                if (mBinding == null) {
                    return;
                }

                // Set visible flag if "Scroll top to bottom"
                mBottomBarVisible = View.VISIBLE;

                // A hidden bar slides in only if the keyboard is closed and no slide-in is
                // running. If the bar is already visible, any pending animation flag is cleared
                // instead.
                if (mBinding.layoutBottomMenuBar.getVisibility() != View.VISIBLE) {
                    if (!isKeyboardVisible() && !mIsAnimation) {
                        visibleBottomBerAndAnimation();
                    }
                } else {
                    // Finish animate flag if "Bottom menu is visible."
                    mIsAnimation = false;
                }

            }

            // The animation flag is cleared before the binding check, so it resets even after the
            // view is gone.
            @Override
            public void onScrollBottomToTop() {
                // Finish animate flag if "Scroll bottom to top"
                mIsAnimation = false;


                if (mBinding == null) {
                    return;
                }

                // Set gone flag if "Scroll bottom to top"
                mBottomBarVisible = View.GONE;

                if (mBinding.layoutBottomMenuBar.getVisibility() == View.VISIBLE) {

                    // At the top of the page (scrollY <= 0) the bar stays, so scrolling up to the
                    // top never hides it.
                    if (!isSmallContentHeightThenView()) {
                        // Animation BottomBar.
                        mBinding.layoutBottomMenuBar.startAnimation(mOutAnimation);
                        // mOutAnimation has no listener, so visibility becomes GONE at once rather
                        // than when the animation ends.
                        mBinding.layoutBottomMenuBar.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                // Returning false lets the WebView load every URL itself.
                return false;
            }
        });

        mBinding.webView.loadUrl(mRootUrl); // Load the start page
        // Sets the initial state of the back and forward buttons before any page callback runs.
        changeBottomMenuButtonView();

        setKeyboardVisibilityListener(new OnKeyboardVisibilityListener() {

            @Override
            public void onVisibilityChanged(boolean visible) {
                Timber.d("WebView:Start onVisibilityChanged()");
                // On keyboard open the bar is hidden with no animation. mBottomBarVisible is left
                // unchanged so the bar can be restored when the keyboard closes.
                if (visible) {
                    mIsAnimation = false;
                    // Keyboard on. Set Visible.  → Hidden bottom menu bar.
                    if (mBinding != null) {
                        if (mBinding.layoutBottomMenuBar.getVisibility() == View.VISIBLE) {
                            mBinding.layoutBottomMenuBar.setVisibility(View.GONE);

                        }
                    }

                } else {
                    // Keyboard off. Set Gone.  → Show bottom menu bar.
                    if (mBinding != null) {
                        // On keyboard close, if the bar was meant to be hidden it returns only at
                        // the top of the page; if it was meant to be visible it returns at once.
                        // Both branches wait while a slide-in runs, because onAnimationEnd will
                        // show the bar.
                        if (mBottomBarVisible != View.VISIBLE) {
                            // Bar was hidden: show it only at the top of the page
                            if (isSmallContentHeightThenView()) {
                                if (!mIsAnimation) {
                                    mBinding.layoutBottomMenuBar.setVisibility(View.VISIBLE);
                                }
                            }

                        } else {
                            if (!mIsAnimation) {
                                // Bar was visible
                                mBinding.layoutBottomMenuBar.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                Timber.d("WebView:End onVisibilityChanged()");
            }
        });
        Timber.d("end onCreateView()");
        return mBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {

        Timber.d("onDestroyView() called.");

        // Unregisters the keyboard layout listener before the binding is released.
        if (mGlobalLayoutListener != null && getActivity() != null) {
            getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
        }
        mGlobalLayoutListener = null;

        super.onDestroyView();
        // The binding is nulled after super, and the async callbacks above check for null before
        // touching views.
        mBinding = null;
    }

    @Override
    public void onBackPressed() {
        // Does nothing when the WebView has no back history.
        if (mBinding.webView.canGoBack()) {
            mBinding.webView.goBack();
        }
    }

    /**
     * The button stays disabled until onPageFinished, so repeated taps cannot queue several
     * reloads.
     */
    private void updateFragment(){
        // Prevent multiple tapping.
        mBinding.buttonFragmentUpdate.setEnabled(false);
        mBinding.webView.reload();
    }

    private void forwardFragment(){
        if (mBinding.webView.canGoForward()) {
            mBinding.webView.goForward();
        }
    }

    /**
     * Safe for callers after the view is destroyed: it returns false when there is no binding.
     */
    public boolean canGoBack() {
        if(mBinding!=null){
            return mBinding.webView.canGoBack();
        }else{
            return false;
        }
    }

    /**
     * Either animation is null until onCreateView has run.
     */
    public void cancelAnimation(){
        if(mInAnimation != null){
            mInAnimation.cancel();
        }
        if(mOutAnimation != null){
            mOutAnimation.cancel();
        }
    }
    /*
    Sets whether the back or forward buttons of the menu bar will be "enabled" according to whether
    the WebView history can be traced back or forward.
     */
    public void changeBottomMenuButtonView() {
        // The null check lets WebView callbacks call this after onDestroyView.
        if (mBinding != null) {
            // Set the state of "back" button in the menu bar.
            mBinding.buttonFragmentBack.setEnabled(mBinding.webView.canGoBack());

            // Set the state of "forward" button in the menu bar.
            mBinding.buttonFragmentForward.setEnabled(mBinding.webView.canGoForward());

        }
    }
    /*
   Call Animation and Show Bottom Menu Bar.
    */
    public void  visibleBottomBerAndAnimation() {
        // Only starts the animation; the bar becomes VISIBLE in the in-animation's onAnimationEnd.
        // There is no binding check, so callers check first.
        mBinding.layoutBottomMenuBar.startAnimation(mInAnimation);
    }


    /*
    Sets the event listening function while referring to visibility of the keyboard
     */
    public void setKeyboardVisibilityListener(final OnKeyboardVisibilityListener onKeyboardVisibilityListener) {
        // The layout listener runs on every layout pass of the WebView's tree, and mAlreadyOpen
        // turns those passes into calls that happen only on a change. It starts false, so the
        // first callback comes only when the keyboard is first detected as open.
        Timber.v("start");

        if (onKeyboardVisibilityListener == null || mBinding == null) {
            Timber.w("onKeyboardVisibilityListener or mBinding is null");
            return;
        }
        mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean mAlreadyOpen;

            @Override
            public void onGlobalLayout() {
                boolean isShown = isKeyboardVisible();

                // Repeated layouts in the same keyboard state are ignored.
                if (isShown == mAlreadyOpen) {
                    return;
                }

                mAlreadyOpen = isShown;
                onKeyboardVisibilityListener.onVisibilityChanged(isShown);
            }
        };
        mBinding.webView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
    }

    /*
    Describes the process to identify keyboard layout
     */
    boolean isKeyboardVisible() {
        // Set predetermined rationalized pixel
        final int RESIZE_PX = 100 + 48;
        Rect r = new Rect();

        if (mBinding == null) {
            return false;
        }
        // The 148 dp threshold is converted to pixels, which gives 296 px at density 2.0. Example:
        // root height 2000 with a visible frame from 50 to 1200 gives 2000 - 1150 = 850 >= 296, so
        // the keyboard counts as open. A frame from 50 to 1950 gives 100, so it counts as closed;
        // the margin absorbs the system bars.
        int resizePixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RESIZE_PX,
                mBinding.webView.getResources().getDisplayMetrics());

        mBinding.webView.getWindowVisibleDisplayFrame(r);
        int screenHeight = mBinding.webView.getRootView().getHeight();

        int keypadHeight = screenHeight - (r.bottom - r.top);
        return keypadHeight >= resizePixel;
    }

    // Whether the WebView is scrolled to the top
    boolean isSmallContentHeightThenView(){
        // There is no binding check, so callers must have checked mBinding first.
        return mBinding.webView.getScrollY() <= 0;
    }
}
