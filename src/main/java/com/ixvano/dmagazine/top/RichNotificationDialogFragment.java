/*
 * Shows a dialog that pages through rich notifications one at a time in a web view, with previous,
 * next and close buttons. newInstance stores the item list and starting index, onAttach finds the
 * callbacks in the parent fragment or the host context, and onCreateDialog builds the view and
 * wires the buttons and the web view listener. onCreateView then starts display through showItem.
 * Paging keeps mInfoIndex and the notification number of the item at that index in step: gotoPage
 * sets both before showItem loads the file on the main thread, updates the buttons and reports the
 * index. The public notify methods let the owner move or reset the shown page after the list
 * changes.
 */
package com.ixvano.dmagazine.top;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.ixvano.dmagazine.databinding.DialogRichNotificationBinding;
import com.ixvano.dmagazine.startup.DMagazineUrlScheme;
import com.ixvano.dmagazine.startup.InternalBrowserWebViewActivity;
import com.ixvano.dmagazine.window.webview.WebViewCommon;

import java.util.ArrayList;
import java.util.List;

import jp.ixrivo.app.R;
import jp.ixrivo.app.common.analytics.AnalyticsManager;
import jp.ixrivo.app.common.analytics.AnalyticsScreenName;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.richnotification.RichNotificationPath;
import jp.ixrivo.app.common.util.BaseDialogFragment;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.common.util.MwDialogMessage;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;

import timber.log.Timber;

/**
 * リッチ通知閲覧用のDialogFragment.
 */
public class RichNotificationDialogFragment extends BaseDialogFragment {

    public static final String TAG = "RICH_NOTIFICATION_DIALOG";

    /** マージン. */
    private final static int LEFT_MARGIN = 0;
    /** マージン. */
    private final static int RIGHT_MARGIN = 0;
    /** マージン. */
    private final static int TOP_MARGIN = 0;
    /** マージン. */
    private final static int BOTTOM_MARGIN = 0;
    /** 表示中リッチ通知インデックス. */
    private int mInfoIndex = -1;
    /** リッチ通知アイテムリスト. */
    private List<RecyclerAdapterRNLF.RichNotificationItem> mItemList;
    /** 表示中リッチ通知番号. */
    private String               mNotificationNo;
    /**
     * Created in onCreateDialog and cleared in onDestroy; showItem's posted task checks it for
     * null because the task can run after teardown.
     */
    private DialogRichNotificationBinding mBinding;
    /**
     * Set in onAttach from the parent fragment or context; told the index each time an item is
     * shown.
     */
    private RichNotificationDialogCallbacks mCallbacks;

    /**
     * インスタンスを生成する.
     * @return RichNotificationDialogFragment
     */
    static public RichNotificationDialogFragment newInstance(
            List<RecyclerAdapterRNLF.RichNotificationItem> itemList, int index) {
        Timber.d("newInstance(): Called.");
        RichNotificationDialogFragment f = new RichNotificationDialogFragment();
        // A null or empty list is replaced by an empty one so later size() calls work; a non-empty
        // list is kept by reference, so the owner's later changes show up here, which the notify
        // methods rely on.
        if (itemList != null && !itemList.isEmpty()) {
            Timber.d("newInstance(): itemList.size():%d", itemList.size());
            f.mItemList = itemList;
        } else {
            Timber.d("newInstance(): itemList is null(or empty)");
            f.mItemList =  new ArrayList<>();
        }

        Timber.d("newInstance(): index:%d", index);
        f.mInfoIndex = index;

        try {
            // An index outside the list, including -1 or any index into an empty list, leaves
            // mNotificationNo null; onCreateView dismisses the dialog for an empty list or a
            // negative index.
            f.mNotificationNo = f.mItemList.get(index)._rnInfo.getNotificationNo();
        } catch (IndexOutOfBoundsException e) {
            Timber.d(e, "newInstance(): Failed mItemList get index.");
            return f;
        }
        return f;
    }

    @Override
    public void onAttach(Context context) {
        Timber.d("onAttach(): Called.");
        super.onAttach(context);

        // The parent fragment is checked before the context, so a parent fragment that implements
        // the callbacks takes priority over the activity.
        Object [] list = {
                getParentFragment(),
                context,
        };
        for (Object obj : list) {
            if (obj instanceof RichNotificationDialogCallbacks) {
                mCallbacks = (RichNotificationDialogCallbacks)obj;
                return;
            }
        }
        // Attaching fails outright when neither the parent fragment nor the context implements the
        // callbacks.
        throw new ClassCastException("Activity or Fragment must implement RichNotificationDialogCallbacks.");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Timber.d("onCreate(): Called.");
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Timber.d("onCreateDialog(): Called.");
        // ダイアログ表示用のViewを作成
        mBinding = DialogRichNotificationBinding.inflate(requireActivity().getLayoutInflater());
        RelativeLayout view = mBinding.getRoot();
        // ボタンイベントハンドラ設定
        mBinding.richNotificationPrevButton.setOnClickListener(v -> onPrevClick());
        mBinding.richNotificationNextButton.setOnClickListener(v -> onNextClick());
        mBinding.richNotificationCloseButton.setOnClickListener(v -> onCloseClick());
        // リスナー設定.
        mBinding.richNotificationWebview.setListener(new WebViewCommon.WebViewListener() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public void onReceivedError(WebView view, int i, String s, String s1, boolean b) {
                Timber.d("WebViewListener#nReceivedError(): Called. errorCode=%d, description=%s, "
                        + "failingUrl=%s", i, s, s1);
                // Any load error shows a message dialog whose OK button closes this dialog.
                showDialog();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error, boolean isMainFrame) {
                Timber.d("WebViewListener#onReceivedSslError(): Called.(error:%s)",
                        error == null ? "" : error.toString());
                // SSL errors take the same path as load errors: a message, then closing on OK.
                sslError();
            }

            @Override
            public void onReceivedSslError(boolean isForMainFrame) {
                sslError();
            }
            private void sslError() {
                showDialog();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // ここでの処理は何も実施しない.
                return false;
            }

            @Override
            public WebViewCommon.WebViewListener.HandleResult handleCustomUrlScheme(Uri uri) {
                // 遷移対象の文字列判定
                if (null == uri) {
                    // URLスキーマの指定がない場合当メソッドを抜ける.
                    return HandleResult.PROCESS_CONTINUE;
                }

                // Only a parsed scheme with action "browser", a url parameter and bt equal to "i"
                // is handled here, by opening the internal browser; for example bt="e" returns
                // PROCESS_CONTINUE, leaving the URI to the web view's own handling.
                DMagazineUrlScheme urlScheme = DMagazineUrlScheme.parse(uri);
                if (urlScheme == null) {
                    return HandleResult.PROCESS_CONTINUE;
                }
                String action = urlScheme.getAction();
                String url = urlScheme.getParam("url");
                String bt = urlScheme.getParam("bt");
                if (! "browser".equals(action)) {
                    return HandleResult.PROCESS_CONTINUE;
                }
                if (url == null) {
                    return HandleResult.PROCESS_CONTINUE;
                }

                Timber.d("Open browser: browserUrl=%s, browserType=%s", url, bt);

                // btパラメータが「i」の場合、内部ブラウザでURLを開く.
                if (bt != null && "i".equals(bt)) {
                    InternalBrowserWebViewActivity.openInternalBrowser(getActivity(), url);
                    return HandleResult.PROCESS_FINISH;
                }
                // btパラメータが「i」以外の場合は処理を継続する.
                return HandleResult.PROCESS_CONTINUE;
            }

            @Override
            public void onScrollBottomToTop() {

            }

            @Override
            public void onScrollTopToBottom() {

            }

            private void showDialog() {
                // Posted to the main looper so the message dialog is built on the UI thread
                // whatever thread the error callback came on.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The message dialog is not cancelable, so its OK button is the only way
                        // out and it always closes this dialog as well.
                        CommonDialogBuilder.instance(getActivity())
                                .setTitle("")
                                .setMessage(MwDialogMessage.dialogMsg(R.string.failed_page_get,
                                        ErrorNo.NO_2011))
                                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        onCloseClick();
                                    }
                                }).setCancelable(false).show();
                    }
                });
            }

        });
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setView(view)
                .setCancelable(true);

        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Timber.d("onCreateView(): Called.");
        // With no items or a negative index there is nothing to show, so the dialog is dismissed
        // before any analytics or loading happens.
        if (null == mItemList || mItemList.isEmpty() || mInfoIndex < 0) {
            Timber.d("Invalid param(mItemList is null(or empty) or mInfoIndex < 0)");
            dismiss();
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        Timber.d("mItemList.size()=%d, mInfoIndex=%d", mItemList.size(), mInfoIndex);
        // アナリティクスにスクリーン名を送信
        AnalyticsManager.getInstance().sendScreen(AnalyticsScreenName.RICH_NOTIFICATION_SCREEN,
                getActivity());
        // アイテム表示実行
        showItem();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (mBinding != null) {
            // The web view is destroyed explicitly when the fragment goes away, and the binding
            // cleared so posted tasks skip their work.
            mBinding.richNotificationWebview.destroy();
            mBinding = null;
        }
        super.onDestroy();
    }

    /**
     * 前へボタン選択時の動作.
     *
     * 前ページへ遷移.
     */
    private void onPrevClick() {
        Timber.d("onPrevClick(): Called.(mInfoIndex:%d)", mInfoIndex);
        // 前ページへ遷移
        if (0 < mInfoIndex) {
            gotoPage(mInfoIndex - 1);
        }
    }

    /**
     * 次へボタン選択時の動作.
     *
     * 次ページへ遷移.
     */
    private void onNextClick() {
        Timber.d("onNextClick(): Called.(mInfoIndex:%d)", mInfoIndex);
        // 次ページへ遷移
        if (mInfoIndex < mItemList.size() - 1) {
            gotoPage(mInfoIndex + 1);
        }
    }

    /**
     * 閉じるボタン選択時の動作.
     *
     * ダイアログクローズ.
     */
    private void onCloseClick() {
        Timber.d("onCloseClick(): Called.");
        // ダイアログをクローズ
        dismiss();
    }

    /**
     * ページ遷移.
     * @param index ページ表示先のリッチ通知インデックス.
     */
    private void gotoPage(int index) {
        Timber.d("gotoPage(%d): Called.", index);
        // 次アイテムの表示
        mInfoIndex = index;
        // Index and notification number are updated together; an index outside the list throws
        // IndexOutOfBoundsException here.
        mNotificationNo = mItemList.get(mInfoIndex)._rnInfo.getNotificationNo();
        showItem();
    }

    /**
     * インデックスに対象した通知番号の通知を表示する.
     * mBinding.richNotificationWebview.loadFileを実施.
     *
     */
    private void showItem() {
        Timber.d("showItem(): mInfoIndex:%d, notificationNo:%s", mInfoIndex, mNotificationNo);
        // The number is copied before posting so the task loads and reports the notification
        // chosen at call time, while the index it reports is read when the task runs.
        final String NOTIFICATION_NO = mNotificationNo;
        final String file = RichNotificationPath.getRichNotificationUrl(NOTIFICATION_NO);
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null == mBinding) {
                    Timber.w("mBinding is null.");
                    return;
                }
                // リッチ通知のファイルを表示
                mBinding.richNotificationWebview.setAllowedPath(RichNotificationPath.getStoreDirPath());
                mBinding.richNotificationWebview.loadFile(file);

                // ボタン状態更新
                updateButtons();
                // リスナーに表示したことを通知する.
                Timber.d("showItem(): Notify item shown(mInfoIndex:%d).", mInfoIndex);
                if (mCallbacks != null) {
                    mCallbacks.onRichNotificationItemShown(mInfoIndex);
                }
                // リッチ通知閲覧イベントを送信.
                AnalyticsManager.getInstance().sendEventRn(NOTIFICATION_NO);
            }
        });
    }

    /**
     * ボタン状態更新.
     *
     * ページ遷移ボタンの活性制御を行う.
     */
    private void updateButtons() {
        Timber.d("updateButtons(): Called.");
        // With a single item the index is both 0 and size - 1, so both paging buttons end up
        // disabled.
        if (mInfoIndex == 0) {
            // 1ページ目の時はPrevボタンを選択不可にする.
            mBinding.richNotificationPrevButton.setEnabled(false);
        } else {
            // それ以外はtrue
            mBinding.richNotificationPrevButton.setEnabled(true);
        }
        if (mInfoIndex == mItemList.size() - 1) {
            // 最終ページの場合、nextボタンを選択不可にする.
            mBinding.richNotificationNextButton.setEnabled(false);
        } else {
            // それ以外はtrue
            mBinding.richNotificationNextButton.setEnabled(true);
        }
    }

    // -----------------------------------------------------------------------------------
    // RichNotificationDialogFragmentクラスのリスナーインタフェース宣言(Callbacks).
    // -----------------------------------------------------------------------------------

    /**
     * リッチ通知ダイアログリスナーインタフェース.
     */
    public interface RichNotificationDialogCallbacks {
        // リッチ通知リストアイテムを表示したときに呼び出される.
        void onRichNotificationItemShown(int index);
    }

    // -----------------------------------------------------------------------------------
    // RichNotificationDialogFragmentクラスの外部向け公開メソッド定義.
    // -----------------------------------------------------------------------------------
    /**
     * 通知追加時の通知.
     * @param index 通知追加先の通知リストインデックス.
     */
    public void notifyDataInserted(int index) {
        // The list must already contain the new item, because gotoPage reads the item at the
        // shifted index.
        Timber.d("notifyDataInserted(%d): Called.", index);
        // An insert at or before the shown index pushes the shown item one place down. For example, if item
        // 2 is shown and a new item goes in at 2, the same item is now shown at 3.
        if (index <= mInfoIndex) {
            gotoPage(mInfoIndex + 1);
        }
    }

    /**
     * 全通知更新時の通知.
     * 前に表示した通知番号を保持しており、同様の処理が行われた場合は、
     * その通知を表示する.
     * 無い場合は、先頭の通知を表示する.
     * 通知リストの中身が空の場合は、ダイアログを閉じる.
     */
    public void notifyDataSetChanged() {
        Timber.d("notifyDataSetChanged(): Called.");
        if (mItemList.isEmpty()) {
            Timber.d("notifyDataSetChanged(): Data became empty.");
            dismiss();
        } else {
            // Keeps showing the same notification by number after a full refresh: if it moved from
            // index 4 to 1 the dialog goes to 1, and if it is gone it falls back to 0.
            int index = indexOfNotificationNo(mNotificationNo);
            if (index >= 0) {
                gotoPage(index);
            } else {
                gotoPage(0);
            }
        }
    }

    /**
     * 通知削除時の通知.
     * 表示中アイテムよりも前で更新された場合、インデックスをずらして表示を更新する.
     * @param index 削除前の通知リストインデックス.
     */
    public void notifyDataDeleted(int index) {
        Timber.d("notifyDataDeleted(%d): Called.", index);
        if (mItemList.isEmpty()) {
            Timber.d("notifyDataSetChanged(): Data became empty.");
            dismiss();
        } else if (index <= mInfoIndex) {
            // A deletion at or before the shown index moves the shown index back one; for example,
            // with index 3 shown, deleting 1 shows 2, and deleting the shown item itself shows the
            // one before it, or the new first item at 0.
            if (mInfoIndex > 0) {
                gotoPage(mInfoIndex - 1);
            } else {
                gotoPage(0);
            }
        }
    }

    /**
     * 指定されたリッチ通知番号を持つインデックスを返す.
     * @param notificationNo リッチ通知番号.
     * @return 該当リッチ通知のインデックス.
     */
    private int indexOfNotificationNo(String notificationNo) {
        for (int i = 0; i < mItemList.size(); i++) {
            // Null entries are skipped so the search continues past them.
            if (mItemList.get(i) == null) {
                continue;
            }
            // The stored number is the argument to equals, so a null mNotificationNo gives no
            // match rather than an exception here.
            if (mItemList.get(i)._rnInfo.getNotificationNo().equals(notificationNo)) {
                return i;
            }
        }
        // -1 means the number is no longer in the list; notifyDataSetChanged then shows the first
        // item.
        return -1;
    }

    /**
     * リッチ通知の通知番号を取得.
     * @return リッチ通知の通知番号.
     */
    public String getNotificationNo() {
        // Returns the number of the notification last chosen for display, or null if newInstance
        // got an index outside the list.
        return mNotificationNo;
    }

}
