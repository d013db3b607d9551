/*
 * Shows a video full screen in a platform VideoView rather than inside the web content. The
 * constructor registers the EPUB container with OcfContentProvider and keeps the returned
 * converter, which turns relative sources into absolute URIs; destroy unregisters it. play builds
 * a white FrameLayout holding the VideoView and an optional loading view, then hands it and a hide
 * callback to the CustomViewListener. onPrepared drops the loading view, onCompletion asks the
 * listener to hide, and the callback tears the views down. The listener and loading-view provider
 * only take effect if set before play.
 */
package com.talbeza.bookreader;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.CookieManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.talbeza.bookreader.container.AbstractReflowableEpubContainer;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import jp.welvimex.android.mars.core.util.MarsLog;

/**
 * video要素のfullscreen再生ように、JavaアプリケーションフレームワークのAPIを使用して
 * VideoViewを貼り付けるクラスです。
 */
/* package */class VideoViewProxy implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    private final Context mContext;
    private final OcfContentProvider.UriConverter mUriConverter;
    private CustomViewListener mCustomViewListener;
    private FrameLayout mLayout;
    private VideoView mVideoView;
    private View mLoadingView = null;
    private LoadingViewProvider mLoadingViewProvider = null;

    private static final String COOKIE = "Cookie";

    /**
     * The listener receives this callback in play; it stops any running playback, detaches both
     * views and clears the view fields, so a late onPrepared finds mLayout null and does nothing.
     */
    private final CustomViewHiddenCallback mCustomViewHiddenCallback = new CustomViewHiddenCallback() {

        @Override
        public void onCustomViewHidden() {
            if (mVideoView != null) {
                if (mVideoView.isPlaying()) {
                    mVideoView.stopPlayback();
                }
                mLayout.removeView(mVideoView);
                mVideoView = null;
            }
            if (mLoadingView != null) {
                mLayout.removeView(mLoadingView);
                mLoadingView = null;
            }
            mLayout = null;
        }
    };

    /* package */interface LoadingViewProvider {
        View getVideoLoadingProgressView();
    }

    /* package */VideoViewProxy(Context context, AbstractReflowableEpubContainer epubContainer) {
        mContext = context;
        mUriConverter = OcfContentProvider.registerReflowableEpubContainer(context.getPackageName(), epubContainer);
    }

    /* package */void setCustomViewListener(CustomViewListener customViewListener) {
        mCustomViewListener = customViewListener;
    }

    /* package */void play(String uri) {
        // Without a listener there is nowhere to show the view, so no view is built and no
        // playback starts.
        if (mCustomViewListener == null) {
            return;
        }

        // 絶対URLにする
        String absoluteUri;
        try {
            // The source is resolved through the converter registered in the constructor; a
            // malformed string is logged and play ends before any view exists.
            absoluteUri = mUriConverter.absolutize(new URI(uri)).toString();
        } catch (URISyntaxException e) {
            MarsLog.e(e);
            return;
        }

        mVideoView = new VideoView(mContext);

        // InEditMode 時は setZOrderMediaOverlay 無しにする
        if (!mVideoView.isInEditMode()) {
            mVideoView.setZOrderMediaOverlay(true);
        }

        mVideoView.setWillNotDraw(false);
        mVideoView.setMediaController(new MediaController(mContext));

        Map<String, String> headers = null;
        // Cookies held for the absolute URL are sent as a Cookie header so the video request
        // carries the same session as the web content; with no cookie, headers stay null.
        String cookie = CookieManager.getInstance().getCookie(absoluteUri);
        if (cookie != null) {
            headers = new HashMap<String, String>();
            headers.put(COOKIE, cookie);
        }

        mVideoView.setVideoURI(Uri.parse(absoluteUri), headers);
        mLayout = new FrameLayout(mContext);
        mLayout.setBackgroundColor(Color.WHITE);
        // One params object fills the layout and centres content; it is reused for the loading
        // view so both cover the same area.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnPreparedListener(this);
        // The VideoView is added first, so a loading view added later is drawn above it in the
        // FrameLayout.
        mLayout.addView(mVideoView, params);
        if (mLoadingViewProvider != null) {
            // ローディング画面が表示するViewをセットする
            mLoadingView = mLoadingViewProvider.getVideoLoadingProgressView();
            if (mLoadingView != null) {
                mLayout.addView(mLoadingView, params);
                mLoadingView.setVisibility(View.VISIBLE);
            }
        }
        // Playback is requested before the layout is shown; the loading view stays until
        // onPrepared removes it.
        mVideoView.start();
        mCustomViewListener.onShowCustomView(mLayout, mCustomViewHiddenCallback);
    }

    /* package */void destroy() {
        // Releases the registration made in the constructor, which play and getAbsolutizedUri
        // depend on.
        OcfContentProvider.unregisterReflowableEpubContainer(mContext.getPackageName(), mUriConverter);
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // Registered only in play, after the listener was checked; asks the listener to hide the
        // full-screen view.
        mCustomViewListener.onHideCustomView();
    }

    /* package */void setLoadingViewProvider(LoadingViewProvider provider) {
        mLoadingViewProvider = provider;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // 展開済みのローディング画面をクリアする
        if (mLoadingView != null && mLayout != null) {
            mLoadingView.setVisibility(View.GONE);
            mLayout.removeView(mLoadingView);
            mLoadingView = null;
        }
    }

    /* package */URI getAbsolutizedUri(String uri) {
        try {
            // Same resolution as in play, but an invalid string yields null for the caller to
            // handle.
            return mUriConverter.absolutize(new URI(uri));
        } catch (URISyntaxException e) {
            MarsLog.e(e);
            return null;
        }
    }
}
