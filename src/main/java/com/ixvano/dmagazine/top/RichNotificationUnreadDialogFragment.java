/*
 * Shows a list of rich notifications one at a time in an AlertDialog that holds a WebView and
 * Prev, Next and Close buttons, with mInfoIndex as the shared cursor into mInfoList. newInstance
 * copies the list, and onCreateDialog builds the binding and wires the buttons. onCreateView then
 * either dismisses an empty dialog or sends screen analytics and shows the item at index 0. Each
 * move calls showItem, which hands the page load, button state, read flag and event analytics to
 * MainHandler.post. onDestroy destroys the WebView and nulls mBinding, and a queued task checks
 * for that null.
 */
package com.ixvano.dmagazine.top;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.ixvano.dmagazine.databinding.DialogRichNotificationBinding;
import com.ixvano.dmagazine.window.webview.WebViewCommon;

import java.util.ArrayList;
import java.util.List;

import jp.ixrivo.app.common.analytics.AnalyticsManager;
import jp.ixrivo.app.common.analytics.AnalyticsScreenName;
import jp.ixrivo.app.common.richnotification.RichNotificationInfo;
import jp.ixrivo.app.common.richnotification.RichNotificationPath;
import jp.ixrivo.app.common.util.BaseDialogFragment;
import jp.ixrivo.app.common.util.MainHandler;

import timber.log.Timber;

/**
 * 未読リッチ通知表示用のDialogFragment.
 * <p>
 * Shows the unread rich notifications one by one (prev/next) when the app comes to the top
 * screen; each one shown is marked read.
 */
public class RichNotificationUnreadDialogFragment extends BaseDialogFragment {

    /** 表示中リッチ通知インデックス. */
    private int mInfoIndex = 0;
    /** 未読リッチ通知リスト. */
    private List<RichNotificationInfo> mInfoList = new ArrayList<>();
    /**
     * Set in onCreateDialog and cleared in onDestroy, so it is null before the dialog exists and
     * after destruction.
     */
    private DialogRichNotificationBinding mBinding;

    /**
     * インスタンスを生成する.
     * @param infoList 未読リッチ通知リスト(RichNotificationInfo)
     * @return RichNotificationUnreadDialogFragment
     */
    @SuppressWarnings("unchecked")
    public static RichNotificationUnreadDialogFragment newInstance(List infoList) {
        RichNotificationUnreadDialogFragment f = new RichNotificationUnreadDialogFragment();
        // The list is kept only in a field. An instance the framework recreates starts empty, and
        // onCreateView then dismisses it.
        if (infoList != null) {
            // Only the list is copied: the RichNotificationInfo objects are shared, so setRead in
            // showItem changes the caller's items too. The unchecked cast does not check the
            // elements, so a wrong element type fails later with ClassCastException when showItem
            // reads it.
            f.mInfoList = new ArrayList<>((List<RichNotificationInfo>) infoList);
        }
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent because the root is handed to the AlertDialog through setView
        // below.
        mBinding = DialogRichNotificationBinding.inflate(requireActivity().getLayoutInflater());
        mBinding.richNotificationPrevButton.setOnClickListener(v -> onPrevClick());
        mBinding.richNotificationNextButton.setOnClickListener(v -> onNextClick());
        mBinding.richNotificationCloseButton.setOnClickListener(v -> onCloseClick());
        // None of these callbacks change the dialog's state. Three only log errors,
        // shouldOverrideUrlLoading returns false and custom schemes get PROCESS_CONTINUE.
        mBinding.richNotificationWebview.setListener(new WebViewCommon.WebViewListener() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onReceivedError(WebView view, int i, String s, String s1, boolean b) {
                Timber.d("onReceivedError(): errorCode=%d, description=%s", i, s);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error, boolean isMainFrame) {
                Timber.d("onReceivedSslError(): %s", error);
            }

            @Override
            public void onReceivedSslError(boolean isForMainFrame) {
                Timber.d("onReceivedSslError(): isForMainFrame=%b", isForMainFrame);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public HandleResult handleCustomUrlScheme(Uri uri) {
                return HandleResult.PROCESS_CONTINUE;
            }

            @Override
            public void onScrollBottomToTop() {
            }

            @Override
            public void onScrollTopToBottom() {
            }
        });
        return new AlertDialog.Builder(requireActivity())
                .setView(mBinding.getRoot())
                .setCancelable(true)
                .create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // DialogFragment builds its dialog before calling onCreateView, so mBinding already exists
        // when showItem runs. An empty list dismisses at once and sends no analytics.
        if (mInfoList.isEmpty()) {
            Timber.d("onCreateView(): nothing to show.");
            dismiss();
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        // Sent each time the view is created, not once per instance.
        AnalyticsManager.getInstance().sendScreen(AnalyticsScreenName.RICH_NOTIFICATION_SCREEN, getActivity());
        showItem();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (mBinding != null) {
            mBinding.richNotificationWebview.destroy();
            mBinding = null;
        }
        super.onDestroy();
    }

    private void onPrevClick() {
        // Keeps the index at 0 or above, so a click at the first item does nothing.
        if (0 < mInfoIndex) {
            mInfoIndex--;
            showItem();
        }
    }

    private void onNextClick() {
        // With three items the index stops at 2, so a click on the last item changes nothing and
        // reloads nothing.
        if (mInfoIndex < mInfoList.size() - 1) {
            mInfoIndex++;
            showItem();
        }
    }

    private void onCloseClick() {
        dismiss();
    }

    /**
     * 表示中インデックスの通知を表示し、既読にする.
     */
    private void showItem() {
        // The item and file are read now, outside the task, so the task shows the item for this
        // index even if the index moves before it runs. The guards and the empty check keep get
        // within range.
        final RichNotificationInfo rnInfo = mInfoList.get(mInfoIndex);
        final String notificationNo = rnInfo.getNotificationNo();
        final String file = RichNotificationPath.getRichNotificationUrl(notificationNo);
        // The task may run after onDestroy has nulled mBinding, so it checks for null first and
        // skips the whole update.
        MainHandler.post(() -> {
            if (null == mBinding) {
                Timber.w("mBinding is null.");
                return;
            }
            // The allowed path is set again before every load, not just once when the dialog is
            // built.
            mBinding.richNotificationWebview.setAllowedPath(RichNotificationPath.getStoreDirPath());
            mBinding.richNotificationWebview.loadFile(file);
            // The first and last items disable Prev and Next.
            mBinding.richNotificationPrevButton.setEnabled(mInfoIndex != 0);
            // With three items at index 2, 2 equals 3 - 1, so Next is turned off. With a single
            // item both buttons are off.
            mBinding.richNotificationNextButton.setEnabled(mInfoIndex != mInfoList.size() - 1);
            if (!rnInfo.isRead()) {
                rnInfo.setRead(true);
            }
            // This sits outside the isRead check, so the event is sent on every showing, including
            // going back to an item already read.
            AnalyticsManager.getInstance().sendEventRn(notificationNo);
        });
    }
}
