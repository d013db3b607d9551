/*
 * Starts content display and acts as the shared hub between the viewer screen and the rest of the
 * app. Opening a content item runs a fixed chain. First come synchronous checks for input, login,
 * network, storage and app lock. Then an asynchronous content-code refresh, a restriction check
 * and, for free-plan accounts, a content-info check with ticket dialogs, and finally an intent to
 * ViewerActivity. Static state coordinates background downloads with viewer loading: opening
 * content or requesting a page on demand pauses background downloads. They resume only when both
 * the pause timer has fired and the viewer reports that loading is complete, with all of this
 * guarded by one lock. The class also turns the viewer's reading-status events into reading and
 * impression logs, keeps the last clickable-map impression for a later resend, builds a
 * table-of-contents map and moves the viewer to a given page with retries.
 */
package com.ixvano.dmagazine.viewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.talbeza.bookreader.ResultCallback;
import com.ixvano.dmagazine.custom.CustomConfig;
import com.ixvano.dmagazine.custom.dmagazineservice.DMagazineServiceManager;
import com.ixvano.dmagazine.freeplan.ConfirmUseTicketDialog;
import com.ixvano.dmagazine.freeplan.FreePlanWebViewDialog;
import com.ixvano.dmagazine.freeplan.OfflineErrorInFreePlanViewerDialog;
import com.ixvano.dmagazine.payment.FKeyCacheManager;
import com.ixvano.dmagazine.startup.InternalBrowserWebViewActivity;
import com.ixvano.dmagazine.top.TopNotification;
import com.ixvano.dmagazine.top.TopViewRelation;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.ixrivo.app.R;
import jp.ixrivo.app.common.analytics.AnalyticsEventName;
import jp.ixrivo.app.common.analytics.AnalyticsManager;
import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.authentication.SyncAccountManager;
import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.owned.RichOwnedManagerV2;
import jp.ixrivo.app.common.recommend.ReadingPageInfoHolder;
import jp.ixrivo.app.common.ticket.TicketManager;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.common.util.MwDialogMessage;
import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.common.util.network.Reachability;
import jp.ixrivo.app.common.util.storage.StorageType;
import jp.ixrivo.app.common.util.storage.StorageUtility;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;
import jp.ixrivo.app.common.window.dialog.ProgressDialogManager;
import jp.ixrivo.app.core.content.content.ContentManager;
import jp.ixrivo.app.core.content.content.ContentType;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.download.DownloadQueue;
import jp.ixrivo.app.core.content.download.DownloadRequest;
import jp.ixrivo.app.core.content.download.DownloadUtility;
import jp.ixrivo.app.core.content.info.ContentInfo;
import jp.ixrivo.app.core.content.info.ContentInfoCache;
import jp.ixrivo.app.core.content.info.ContentInfoManager;
import jp.ixrivo.app.core.content.info.ContentInfoUtility;
import jp.ixrivo.app.core.content.info.IndexInfo;
import jp.ixrivo.app.core.content.info.SpineInfo;
import jp.ixrivo.app.core.content.metadata.JsonQualifiedInfoIds;
import jp.ixrivo.app.core.content.metadata.MetadataManager;
import jp.ixrivo.app.core.content.metadata.MetadataWrapper;
import jp.ixrivo.app.core.content.metadata.ProductInfo;
import jp.ixrivo.app.core.content.metadata.ProductsManager;
import jp.ixrivo.app.core.identity.applock.AppLockManager;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.coadb.CoaDb;
import jp.ixrivo.app.core.identity.coadb.model.TagDbSetItemFormat;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.service.ServiceTypeHC;
import jp.ixrivo.app.core.identity.session.SessionUtility;

import timber.log.Timber;

/**
 * Viewer関連の機能クラス
 * <p>
 * コンテンツ表示の開始に必要な処理を担い、viewerに対する情報・命令の受け渡しのハブとして動作する
 */
public class ViewerManager {

    /**
     * コンテンツを開く処理の完了時のコールバック
     */
    public interface OpenContentCallback {
        /**
         * 完了時のコールバック
         *
         * @param isSucceeded 成功時: true、失敗時: false
         */
        void onFinished(boolean isSucceeded);

        /**
         * Only checkPreview calls this, when the user picks login on the plan-switch dialog; on
         * that path onFinished is not called, so an implementor that keeps this no-op default gets
         * no completion signal at all.
         */
        default void onLoginView() {
        }
    }

    /**
     * コンテンツを開く処理の完了時のコールバック（index取得用）
     */
    public interface IndexCallback {
        /**
         * 完了時のコールバック
         *
         * @param indexInfo indexの配列
         */
        void onFinished(Map<String, Object> indexInfo);
    }

    /**
     * クリッカブルマップのインプレッションログ再送信用の情報
     */
    public static class ImpLogInfo {

        /**
         * アカウント種別
         */
        private AccountType mAccountType;

        /**
         * 参照元の情報（リストID）
         */
        private String mReferrerInfo;

        /**
         * 表示された購入アイテムの product_id
         */
        private String mProductId;

        /**
         * 表示された購入アイテムの product_detail
         */
        private String mProductDetail;

        /**
         * 表示された購入アイテムの content_code
         */
        private int mContentCode;

        /**
         * 表示された購入アイテムの content_version
         */
        private int mContentVersion;

        /**
         * スパイン情報
         */
        private String mSpineInfo;

        /**
         * 挿入種類
         */
        private String mInsertType;

        /**
         * 挿入物の ID
         */
        private String mInsertId;

        /**
         * 挿入物のバージョン
         */
        private String mInsertVersion;

        /**
         * 挿入物の補足情報
         */
        private String mInsertInfo;

        /**
         * インプレッション継続時間[秒]
         */
        private int mDuration;

        /**
         * 唯一のコンストラクタ
         *
         * @param accountType    アカウント種別
         * @param referrerInfo   参照元の情報
         * @param productId      表示された購入アイテムの product_id
         * @param productDetail  表示された購入アイテムの product_detail
         * @param contentCode    表示された購入アイテムの content_code
         * @param contentVersion 表示された購入アイテムの content_version
         * @param spineInfo      スパイン情報
         * @param insertType     挿入種類（使用されず、常に "h" となる）
         * @param insertId       挿入物の ID
         * @param insertVersion  挿入物のバージョン
         * @param insertInfo     挿入物の補足情報
         * @param duration       インプレッション継続時間[秒]
         */
        public ImpLogInfo(
                AccountType accountType,
                String referrerInfo,
                String productId,
                String productDetail,
                int contentCode,
                int contentVersion,
                String spineInfo,
                String insertType,
                String insertId,
                String insertVersion,
                String insertInfo,
                int duration) {
            mAccountType = accountType;
            mReferrerInfo = referrerInfo;
            mProductId = productId;
            mProductDetail = productDetail;
            mContentCode = contentCode;
            mContentVersion = contentVersion;
            mSpineInfo = spineInfo;
            // The insertType argument is never read, so the value the caller passes here is
            // dropped in favour of this constant.
            mInsertType = "h";
            mInsertId = insertId;
            mInsertVersion = insertVersion;
            mInsertInfo = insertInfo;
            mDuration = duration;
        }

        /**
         * アカウント種別を取得
         *
         * @return mAccountType アカウント種別
         */
        public AccountType getAccountType() {
            return mAccountType;
        }

        /**
         * 参照元の情報を取得
         *
         * @return mReferrerInfo 参照元の情報
         */
        public String getReferrerInfo() {
            return mReferrerInfo;
        }

        /**
         * プロダクト ID 取得
         *
         * @return mProductId プロダクト ID
         */
        public String getProductId() {
            return mProductId;
        }

        /**
         * プロダクト詳細を取得
         *
         * @return mProductDetail プロダクト詳細
         */
        public String getProductDetail() {
            return mProductDetail;
        }

        /**
         * コンテンツコード取得
         *
         * @return mContentCode コンテンツコード
         */
        public int getContentCode() {
            return mContentCode;
        }

        /**
         * コンテンツバージョンを取得
         *
         * @return mContentVersion コンテンツバージョン
         */
        public int getContentVersion() {
            return mContentVersion;
        }

        /**
         * スパインの情報を取得
         *
         * @return スパインの情報
         */
        public String getSpineInfo() {
            return mSpineInfo;
        }

        /**
         * 挿入タイプを取得
         *
         * @return mInsertType 挿入タイプ
         */
        public String getInsertType() {
            return mInsertType;
        }

        /**
         * 挿入 ID 取得
         *
         * @return mInsertId 挿入 ID
         */
        public String getInsertId() {
            return mInsertId;
        }

        /**
         * 挿入バージョンを取得
         *
         * @return mInsertVersion 挿入バージョン
         */
        public String getInsertVersion() {
            return mInsertVersion;
        }

        /**
         * タップした URL の情報を取得
         *
         * @return mInsertInfo タップした URL の情報
         */
        public String getInsertInfo() {
            return mInsertInfo;
        }

        /**
         * インプレッション継続時間を取得
         *
         * @return mDuration duration
         */
        public int getDuration() {
            return mDuration;
        }
    }

    /**
     * ページ移動完了時のコールバック
     */
    interface Callback {
        /**
         * goSpecificPage is the only caller shown, and it only ever passes true with a null
         * service code, once the page move succeeds.
         */
        void onFinished(boolean result, String serviceCode);
    }

    /**
     * Passing true means the open may continue, because the product is owned or is not hidden.
     * Passing false means a hidden-product dialog has already been posted, and its OK button
     * reports the failure.
     */
    public interface CheckRestrinctionsCallback {
        /**
         * Called exactly once per check, either synchronously for owned products or after the
         * key-cache fetch completes.
         */
        void onFinish(boolean isRestrictions);
    }

    /**
     * BGダウンロードの一時停止状態と読み込み完了状態を保護するロック
     */
    static final Object DWL_PAUSE_LOCK = new Object();

    /**
     * Viewer起動時のプログレスダイアログのタグ名
     */
    private static final String VIEWER_PROGRESS_DIALOG = "VIEWER_PROGRESS_DIALOG";

    /**
     * ページ順序のオフセット
     */
    static final int PAGE_ORDER_OFFSET = 1;

    /**
     * Holds the last clickable-map tap whose browser type was "c", overwritten by each such tap.
     * sendImpressionLogForClickableMap replays it and clearImpLogInfo drops it. It is a plain
     * static field, so it is shared by every viewer instance.
     */
    private static ImpLogInfo sImpLogInfo;

    /**
     * The pause applied to background downloads on an on-demand page request, and on opening
     * content when the cache storage is not removable.
     */
    private static final long DWL_PAUSE_DURATION = 5 * 1000L;
    /**
     * The longer pause used when opening content while the cache storage type is REMOVABLE, giving
     * slower storage more time before background downloads compete again.
     */
    private static final long DWL_PAUSE_DURATION_FOR_SD = 20 * 1000L;

    /**
     * These keys shape the map that articleInfo returns: the top level holds "product_id",
     * DIRECTION and ARTICLES, and each entry of the ARTICLES list holds the four INDEX_* keys.
     */
    private static final String ARTICLES = "articles";
    private static final String INDEX_ID = "index_id";
    private static final String INDEX_NAME = "index_name";
    private static final String INDEX_SPINES = "index_spines";
    private static final String INDEX_RANGE = "index_range";
    private static final String DIRECTION = "direction";

    /**
     * viewから通知されるReading Statusの定義
     */
    enum ReadingStatus {
        /**
         * ページ遷移
         */
        PAGE_CHANGED,
        /**
         * 縦向きへの回転
         */
        ROTATED_TO_PORTRAIT,
        /**
         * 横向きへの回転
         */
        ROTATED_TO_LANDSCAPE,
        /**
         * 「プリント」「もっと見る」への遷移時
         */
        STOP,
        /**
         * AppLock発生時
         */
        APP_LOCK_STOP,
        /**
         * 「プリント」「もっと見る」からの復帰時
         */
        RESTART,
        /**
         * AppLock解除時
         */
        APP_LOCK_RESTART,
        /**
         * 一時停止
         */
        PAUSE,
        /**
         * 再開
         */
        RESUME,
        /**
         * クリッカブル領域のタップ時
         */
        TAPPED_CLICKABLE
    }

    /**
     * {@link #sPauseBgUsDownloadState} を示す状態定義
     */
    private enum PauseBgUsDownloadState {
        /**
         * No pause is in effect, or the last pause has already been resumed.
         */
        IDLE,
        /**
         * A pause is in effect and the delayed sResumeBgUsDownloadTask has not fired yet.
         */
        PAUSED,
        /**
         * The pause timer has fired, but resuming still waits for sIsLoadCompleted to be true.
         */
        PAUSED_TIMEOUT,
    }

    /**
     * BGダウンロードの一時停止状態
     */
    private static PauseBgUsDownloadState sPauseBgUsDownloadState = PauseBgUsDownloadState.IDLE;

    /**
     * {@link ViewerActivity}の読み込みが完了したか否かの状態
     * <p>
     * true: 読み込み完了
     * false: 読み込み中
     */
    static boolean sIsLoadCompleted = true;

    /**
     * {@link #goSpecificPage}の実行ハンドラ
     */
    private static Handler sGoSpecificPageHandler = new Handler(Looper.getMainLooper());

    /**
     * 一時停止期間の経過後にBGダウンロードを再開させるタスク
     */
    @SuppressWarnings("SynchronizeOnNonFinalField")
    static Runnable sResumeBgUsDownloadTask = new Runnable() {
        @Override
        public void run() {
            // Runs on the main handler after the delay that pauseBgUsDownloadsForWhile scheduled;
            // a newer pause cancels and reschedules it, so only the latest pause's timer reaches
            // this point.
            Timber.d("sResumeBgUsDownloadTask started.");
            synchronized (DWL_PAUSE_LOCK) {
                // Marking the timeout and testing the load flag inside one lock stops
                // onContentOpen from slipping in between and leaving downloads paused for good.
                sPauseBgUsDownloadState = PauseBgUsDownloadState.PAUSED_TIMEOUT;
                // If the viewer is still loading, this does nothing and the later onContentOpen or
                // setViewerClose(true) performs the resume instead.
                resumeBgUsDownloadLocked();
            }
        }
    };

    /**
     * Lives on the singleton instance, so it is only reached through the static accessors, which
     * create the instance first.
     */
    private boolean mIsViewerClose = false;

    /**
     * Creates the singleton on first use, so the flag reads false until setViewerClose is called.
     */
    static boolean isViewerClose() {
        initialize();
        return sInstance.mIsViewerClose;
    }

    static void setViewerClose(boolean aIsViewerClose) {
        // Besides storing the flag, this also drives the static load-complete flag that
        // openClipping and the download pause depend on.
        Timber.d("setViewerClose(%s)", aIsViewerClose);
        initialize();
        sInstance.mIsViewerClose = aIsViewerClose;
        synchronized (DWL_PAUSE_LOCK) {
            // Closing the viewer (true) counts as load complete, which lets openClipping start
            // another viewer and lets a timed-out pause resume. Passing false marks a load in
            // progress, and openClipping then refuses.
            sIsLoadCompleted = aIsViewerClose;
            if (aIsViewerClose) {
                // Only a close can trigger the resume; resumeBgUsDownloadLocked still requires the
                // pause timer to have fired first.
                resumeBgUsDownloadLocked();
            }
        }
    }

    // 唯一のインスタンスを示すstatic変数
    static private ViewerManager sInstance = null;

    // シングルトンパターンとするため、外部からのインスタンス化はprivateコンストラクタで塞ぐ
    private ViewerManager() {
    }

    // インスタンスが未生成の場合のみ生成する
    static synchronized void initialize() {
        // The synchronized static method makes concurrent first calls create only one instance.
        if (sInstance == null) {
            sInstance = new ViewerManager();
        }
    }

    /**
     * オンデマンドで、ページ画像データのダウンロードを行う。
     * <p>
     * ダウンロードリクエストは{@link DownloadRequest.Priority#URGENT}で実行される。
     *
     * @param product     ダウンロードするページの品番
     * @param fileInfo    ダウンロードするファイル名
     * @param epubType    ダウンロードするコンテンツ断面
     * @param storageType ダウンロード先のストレージ種別
     * @param callback    ダウンロードリクエスト完了時の通知コールバック
     */
    static void onDemandDataProvision(Product product, String fileInfo,
                                      ServiceManager.EpubType epubType, StorageType storageType,
                                      DownloadRequest.Callback callback) {
        // Queues the page on the on-demand LIFO queue at URGENT priority. Only if the queue
        // accepts the request are background downloads for the product paused for
        // DWL_PAUSE_DURATION, so a rejected request leaves background downloading untouched.
        Timber.v("start (%s, %s, %s, %s, %s)", product, fileInfo, epubType, storageType, callback);

        // オンデマンドリクエストを登録
        if (ContentUtility.downloadPage(product, fileInfo, epubType, storageType,
                DownloadQueue.QueueType.OD_LIFO, DownloadRequest.Priority.URGENT, callback)) {

            // リクエストの登録に成功した場合にのみ、バックグラウンドダウンロードの一時停止を行う
            pauseBgUsDownloadsForWhile(product.getProductId(), DWL_PAUSE_DURATION);
        }
    }

    /**
     * prefetch用ページ画像データのダウンロードを行う。
     *
     * @param product     ダウンロードするページの品番
     * @param fileInfo    ダウンロードするファイル名
     * @param epubType    ダウンロードするコンテンツ断面
     * @param storageType ダウンロード先のストレージ種別
     * @param callback    ダウンロードリクエスト完了時の通知コールバック
     */
    static void prefetchDataDownload(Product product, String fileInfo,
                                     ServiceManager.EpubType epubType, StorageType storageType, DownloadRequest.Callback callback) {
        // Prefetch goes to the background LIFO queue at HIGH priority. The registration result is
        // ignored, and unlike the on-demand path it never pauses background downloads.
        Timber.v("start (%s, %s, %s, %s, %s)", product, fileInfo, epubType, storageType, callback);

        // Prefetchリクエストを登録
        ContentUtility.downloadPage(product, fileInfo, epubType, storageType,
                DownloadQueue.QueueType.BG_LIFO,
                DownloadRequest.Priority.HIGH, callback);
    }

    /**
     * Reading Statusに応じて、readingLogの処理を行う
     *
     * @param activity      操作中の {@link ViewerActivity}
     * @param readingStatus {@link ReadingStatus} 遷移するReading Status
     */
    static void handleReadingLog(
            final ViewerActivity activity,
            final ReadingStatus readingStatus) {
        // A null clickable info makes the later sendReadingLog build a page reading log instead of
        // an impression log.
        handleReadingLog(activity, readingStatus, null);
    }

    /**
     * Reading Statusに応じて、readingLogの処理を行う
     *
     * @param activity      操作中の {@link ViewerActivity}
     * @param readingStatus {@link ReadingStatus} 遷移するReading Status
     * @param clickableInfo タップされたクリッカブル領域の情報
     */
    static void handleReadingLog(
            final ViewerActivity activity,
            final ReadingStatus readingStatus,
            final ViewerActivity.ClickableInfo clickableInfo) {

        // The posted work below dereferences mBinding, so with no binding every status is dropped,
        // including stops and restarts.
        if (activity.mBinding == null) {
            Timber.w("mBinding is null.");
            return;
        }

        // リフローで、触った位置にリンクが無かった場合はログをとらない
        if (activity.mEpubType == ServiceManager.EpubType.REFLOW &&
                (readingStatus != ReadingStatus.TAPPED_CLICKABLE ||
                        activity.mBinding.bookPageView.getCurrentPageNumbers() == null)) {
            // For reflow content every status other than TAPPED_CLICKABLE is dropped, and a tap is
            // dropped too when the view reports no page numbers. Reflow content therefore only
            // ever yields impression logs, never page reading logs.
            Timber.d("handleReadingLog(): There is no reading log for reflow content.");
            return;
        }

        // Clipped content produces no reading or impression logs at all.
        if (activity.mIsClipping) {
            Timber.d("Because this contents is clipping, sendReadingLog is canceled.");
            return;
        }

        // At least one of the two content-info objects must be loaded; either one is enough to
        // continue.
        if (activity.mContentInfo == null && activity.mImprovedContentInfo == null) {
            Timber.e("ContentInfo is null!");
            return;
        }

        // UIスレッド上で処理を行う
        MainHandler.post(() -> {
            // 現在のBookPageViewから開いているページ番号を取得
            activity.mBinding.bookPageView.requestCurrentPageNumbers(currentPages -> {

                // The page numbers arrive asynchronously, so the stop flags on the activity are
                // read and written when the view answers, not when handleReadingLog was called.
                Timber.d("Start handleReadingLog: currentPages=%s, readingStatus=%s",
                        Arrays.toString(currentPages), readingStatus.toString());

                // 閲覧時間の計測を担うManagerクラスを取得
                ReadingInfoManager manager = activity.getReadingInfoManager();

                // A single timestamp serves whichever manager call the status selects, so the
                // duration boundaries all use the same moment.
                long currentTimeMillis = new Date().getTime();
                // The manager calls this listener with a finished page's data; it leads to a
                // reading log, not an impression log, because no clickable info is passed on.
                ReadingInfoManager.PageStatusListener listener =
                        readingInfo -> {
                            sendReadingLog(activity, readingInfo);
                        };

                // Two independent flags stop measuring: one for the print / "more" screens and one
                // for app lock. The timer stops on the first and restarts only when both are
                // clear. Example: APP_LOCK_STOP while print is open finds the count-up flag set
                // and skips the second stop. APP_LOCK_RESTART clears the lock flag but does not
                // restart because print is still open. The later RESTART clears the last flag and
                // restarts.
                switch (readingStatus) {
                    case PAGE_CHANGED:
                        // AppLock中、または「プリント」「もっと見る」の表示中のときはPAGE_CHANGEDが来ても
                        // ページ変更があったとはみなさない
                        if (!activity.mIsCountUpDurationStopping && !activity.mIsAppLockDurationStopping) {
                            // A page change while either flag is set is ignored, so no duration is
                            // attributed to pages seen behind the lock or the print screen.
                            manager.pageChanged(currentPages, currentTimeMillis, listener);
                        }
                        break;
                    // The flag is set before the check so that a later APP_LOCK_RESTART sees the
                    // print screen is still open.
                    case STOP:
                        // 「プリント」「もっと見る」に遷移する場合、計測を停止する
                        activity.mIsCountUpDurationStopping = true;
                        // AppLockで停止済みの時は何もしない
                        if (!activity.mIsAppLockDurationStopping) {
                            manager.stop(currentTimeMillis);
                        }
                        break;
                    // This mirrors STOP with the roles of the two flags swapped.
                    case APP_LOCK_STOP:
                        // AppLockが発生した場合、計測を停止する
                        activity.mIsAppLockDurationStopping = true;
                        // 「プリント」「もっと見る」で停止済みの時は何もしない
                        if (!activity.mIsCountUpDurationStopping) {
                            manager.stop(currentTimeMillis);
                        }
                        break;
                    // The flag is cleared first; the restart itself still waits if app lock is
                    // also active.
                    case RESTART:
                        // 「プリント」・「もっと見る」から帰ってきた場合、計測を再開する
                        activity.mIsCountUpDurationStopping = false;
                        // AppLock中は計測を再開させない
                        if (!activity.mIsAppLockDurationStopping) {
                            manager.restart(currentPages, currentTimeMillis);
                        }
                        break;
                    // The flag is cleared first; the restart itself still waits while the print or
                    // "more" screen is open.
                    case APP_LOCK_RESTART:
                        // AppLockが解除された場合、計測を再開する
                        activity.mIsAppLockDurationStopping = false;
                        // 「プリント」・「もっと見る」の表示中は計測を再開させない
                        if (!activity.mIsCountUpDurationStopping) {
                            manager.restart(currentPages, currentTimeMillis);
                        }
                        break;
                    case PAUSE:
                        // PAUSE ends the current measurement through the listener but leaves both
                        // stop flags unchanged.
                        manager.pause(currentTimeMillis, listener);
                        break;
                    case TAPPED_CLICKABLE:
                        // The clickable info is forwarded, so the manager's result becomes an
                        // impression log instead of a reading log.
                        manager.tappedClickable(
                                readingInfo -> sendReadingLog(activity, readingInfo, clickableInfo));
                        break;
                    // ROTATED_TO_PORTRAIT, ROTATED_TO_LANDSCAPE and RESUME fall through to here
                    // and change nothing.
                    default:
                        break;
                }
            });
        });
    }

    /**
     * ViewerActivityのReadingLog生成を実行
     *
     * @param activity    対象とする {@link ViewerActivity}
     * @param readingInfo readingLogに必要な各種情報
     */
    private static void sendReadingLog(final ViewerActivity activity, ReadingInfo readingInfo) {
        // The null clickable info selects the page-reading branch of the three-argument method.
        sendReadingLog(activity, readingInfo, null);
    }

    /**
     * ViewerActivityのReadingLog、またはImpressionLogの生成を実行
     *
     * @param activity      対象とする {@link ViewerActivity}
     * @param readingInfo   readingLogに必要な各種情報
     * @param clickableInfo タップされたクリッカブル領域の情報。nullの場合はreadingLogを生成する
     */
    private static void sendReadingLog(final ViewerActivity activity, ReadingInfo readingInfo,
                                       ViewerActivity.ClickableInfo clickableInfo) {
        // 前ページが無い場合はスルー
        if (readingInfo.getPastPage() < 0) {
            // A negative past page means no page was being measured yet, so there is nothing to
            // log.
            return;
        }

        long durationValue = readingInfo.getDuration();
        long durationSecond = 0;
        // Durations are truncated to whole seconds; for example 2999 ms becomes 2 s and 999 ms
        // becomes 0 s.
        if (durationValue < 1000) {    // 1秒未満の場合は0秒とする
            Timber.d("Because duration is within one second, set 0.");
        } else {
            durationSecond = durationValue / 1000;
        }

        String sourceListId = activity.mSourceListId;
        Product product = activity.getProduct();
        String productId = product.getProductId();

        MetadataManager metadataManager = MetadataManager.getInstance();
        String publisherId = metadataManager.convertProductIdToContentId(product);
        int contentVersion = activity.mContentCommonInfo.mVersion;
        // The content code string must hold an integer, because parseInt throws
        // NumberFormatException for anything else.
        int contentCode = Integer.parseInt(product.getContentCode());
        AccountType accountType = SyncAccountManager.getAccountType(product);
        // productDetail is the page label of the page just left, and the page reading log and the
        // non-reflow impression log both use it.
        String productDetail = activity.getPageNo(product, readingInfo.getPastPage(), /* articleId */ null, /* isContentInfoOnly */ false);

        // ページ閲覧
        if (clickableInfo == null) {
            // A reading log is written only while the content has not expired, the service plan
            // still matches the one at viewer launch, and no forced logout is pending. The
            // ReadingPageInfo update below runs even when these conditions fail.
            if (!activity.isExpired() && isSameServicePlanId(activity) && !DMagazineServiceManager.getInstance().isForceLogout()
            ) {
                // The prefix parameters depend on the account type of this product.
                String comParam = activity.getReadingLogPrefixComParams(accountType);
                LogGenerate.addReadingLog(
                        accountType, sourceListId, productId,
                        publisherId, contentCode, contentVersion, productDetail,
                        readingInfo.getPastPage(), (int) durationSecond, comParam);
            }

            // Magazineかつ、リフローじゃないコンテンツの時のみ、ReadingPageInfoを更新する
            if (ServiceManager.getInstance().isAppTypeMagazine()
                    && activity.mEpubType != ServiceManager.EpubType.REFLOW) {

                // This uses the raw duration rather than the one logged above, but truncates it to
                // seconds the same way.
                int durationForReadingPageInfo;
                String indexId;

                long durationValueForReadingPageInfo = readingInfo.getRawDuration();
                if (durationValueForReadingPageInfo < 1000) {    // 1秒未満の場合は0秒とする
                    durationForReadingPageInfo = 0;
                } else {
                    durationForReadingPageInfo = (int) (durationValueForReadingPageInfo / 1000);
                }
                int pageNoInt = readingInfo.getPastPage();
                // The first index id of the page's spine becomes the section key, or null when the
                // content-info database or spine data is absent.
                indexId = getIndexId(product, pageNoInt, activity.mStorageType);

                ReadingPageInfoHolder readingPageInfoHolder = activity.getReadingPageInfoHolder();
                // The holder is optional, and without one this update is skipped silently.
                if (readingPageInfoHolder != null) {
                    readingPageInfoHolder.updateReadingPageInfo(product, durationForReadingPageInfo, pageNoInt, indexId);
                }
            }
            // クリッカブル領域のタップ
        } else if (!activity.isExpired()
                && clickableInfo != null) {

            // Reflow pages have no fixed page label, so the impression uses the view's automatic
            // bookmark URI in that field.
            if (activity.mEpubType == ServiceManager.EpubType.REFLOW) {
                if (activity.mBinding == null) {
                    Timber.w("mBinding is null.");
                    return;
                }

                // The bookmark is fetched asynchronously, so the impression is logged after this
                // method has returned.
                activity.mBinding.bookPageView.requestAcsBookmark(acsBookmarkUri -> {
                    // 自動ブックマーク情報の取得に失敗した
                    if (acsBookmarkUri == null) {
                        // With no bookmark, nothing is logged and the stored resend info stays
                        // unchanged.
                        return;
                    }

                    String acsBookmarkStr = acsBookmarkUri.toString();
                    if (!TextUtils.isEmpty(acsBookmarkStr)) {
                        Timber.d("pageUrl=%s", acsBookmarkStr);
                        // Impression logs carry empty insert id and version strings and a duration
                        // of 0.
                        LogGenerate.addImpressionLog(
                                accountType,
                                sourceListId, productId, publisherId,
                                contentCode, contentVersion, acsBookmarkStr,
                                clickableInfo.mBrowserType, "", "",
                                clickableInfo.mClickedUrl, 0);

                        // Only browser type "c" is kept for resending. The constructor arguments
                        // follow the same slot order as the addImpressionLog call above, so a
                        // replay by sendImpressionLogForClickableMap puts each value back into the
                        // same slot.
                        if ("c".equals(clickableInfo.mBrowserType)) {
                            sImpLogInfo = new ImpLogInfo(
                                    accountType,
                                    sourceListId, productId, publisherId,
                                    contentCode, contentVersion, acsBookmarkStr,
                                    clickableInfo.mBrowserType, "", "",
                                    clickableInfo.mClickedUrl, 0);
                        }
                    }
                });
            } else {
                // This is the fixed-layout counterpart of the reflow branch and uses the page
                // label as the detail value.
                LogGenerate.addImpressionLog(accountType
                        , sourceListId, productId, publisherId,
                        contentCode, contentVersion, productDetail,
                        clickableInfo.mBrowserType, "", "",
                        clickableInfo.mClickedUrl, 0);

                if ("c".equals(clickableInfo.mBrowserType)) {
                    sImpLogInfo = new ImpLogInfo(
                            accountType,
                            sourceListId, productId, publisherId,
                            contentCode, contentVersion, productDetail,
                            clickableInfo.mBrowserType, "", "",
                            clickableInfo.mClickedUrl, 0);
                }
            }
        }
    }

    /**
     * スパインから換算されたindexIdを取得する
     *
     * @param product     対象とするコンテンツ identity情報
     * @param pageNoInt   スパインの論理page番号
     * @param storageType ストレージの種類を特定できるstorageType
     * @return String スパインから換算されたindexId
     */
    private static String getIndexId(Product product, int pageNoInt, StorageType storageType) {
        // Returns null unless the content-info database exists for the storage type and the page's
        // spine lists at least one index id; only the first id is used.
        String indexId = null;
        if (ContentInfoManager.isExistContentInfoInCdb(product, storageType)) {
            SpineInfo spineInfo = ContentInfoManager.getPageInfo(pageNoInt, product, true);
            if (spineInfo != null && !spineInfo.mIndexIds.isEmpty()) {
                indexId = spineInfo.mIndexIds.get(0);
                Timber.d("getIndexId : spineInfo.indexid=%s", indexId);
            }
        }
        return indexId;
    }

    /**
     * impression log 情報が残っていれば送信する
     */
    public static void sendImpressionLogForClickableMap() {

        // The stored info is replayed but not cleared, so each call resends it until
        // clearImpLogInfo runs.
        Timber.d("start sendImpressionLogForClickableMap()");

        if (sImpLogInfo == null) {
            return;
        }

        // If any ViewerActivity on the stack reports that its content expired, the resend is
        // abandoned; an empty or null stack lets it through.
        List<Activity> activityList = ActivityLifecycleUtility.getInstance().getActivityStack();
        if (!CollectionUtility.isEmpty(activityList)) {
            for (Activity activity : activityList) {
                if (activity instanceof ViewerActivity) {
                    if (((ViewerActivity) activity).isExpired()) {
                        Timber.d("Content is Expired");
                        return;
                    }
                }
            }
        }

        // Passes the values back in the order they were stored, which matches the original
        // addImpressionLog call. The exception is the insert-type slot, which returns the constant
        // the constructor fixed.
        LogGenerate.addImpressionLog(
                sImpLogInfo.mAccountType,
                sImpLogInfo.getReferrerInfo(),
                sImpLogInfo.getProductId(),
                sImpLogInfo.getProductDetail(),
                sImpLogInfo.getContentCode(),
                sImpLogInfo.getContentVersion(),
                sImpLogInfo.getSpineInfo(),
                sImpLogInfo.getInsertType(),
                sImpLogInfo.getInsertId(),
                sImpLogInfo.getInsertVersion(),
                sImpLogInfo.getInsertInfo(),
                sImpLogInfo.getDuration());
    }

    /**
     * impression log 情報を消去
     */
    public static void clearImpLogInfo() {
        Timber.d("start clearImpLogInfo()");
        // After this, sendImpressionLogForClickableMap does nothing until a new "c" tap stores
        // info again.
        sImpLogInfo = null;
    }

    //---- Content開封を行うメソッドと補助関数 ここから ----/

    /**
     * DeeplinkからViewerを開くための処理
     *
     * @param idString         Deeplinkで渡されたidString
     * @param contentCode      Deeplinkで渡されたcontentCode
     * @param fcode            Deeplinkで渡されたidの種別
     * @param extraParams      Deeplinkで渡されたextraParams
     * @param listId           Deeplinkで渡されたlistId
     * @param previewFlag      プレビューとして開く場合はtrue
     * @param fragmentActivity Caller元のActivity
     */
    public static void openContent(String idString, String contentCode, String fcode, HashMap<String, Object> extraParams, String listId, boolean previewFlag, FragmentActivity fragmentActivity) {
        // A target of -1 means no explicit target page, so the product keeps any article or index
        // id it already has.
        openContent(idString, contentCode, fcode, extraParams, listId, previewFlag, -1, fragmentActivity);
    }

    /**
     * Product内インデックス基準でページを開くための処理
     *
     * @param idString         Deeplinkで渡されたidString
     * @param contentCode      Deeplinkで渡されたcontentCode
     * @param fcode            Deeplinkで渡されたidの種別
     * @param extraParams      Deeplinkで渡されたextraParams
     * @param listId           Deeplinkで渡されたlistId
     * @param previewFlag      プレビューとして開く場合はtrue
     * @param targetId         Deeplinkで渡された表示対象id
     * @param fragmentActivity Caller元のActivity
     */
    public static void openContent(
            String idString, String contentCode, String fcode, HashMap<String, Object> extraParams, String listId,
            boolean previewFlag, String targetId, FragmentActivity fragmentActivity) {
        // A null or non-numeric target id makes parseInt throw NumberFormatException, which falls
        // back to -1, meaning no target.
        int targetNumber;
        try {
            targetNumber = Integer.parseInt(targetId);
        } catch (NumberFormatException e) {
            Timber.e(e, "");
            targetNumber = -1;
        }

        openContent(idString, contentCode, fcode, extraParams, listId, previewFlag, targetNumber, fragmentActivity);
    }

    /**
     * Product内インデックス基準でページを開くための処理
     *
     * @param idString         Deeplinkで渡されたidString
     * @param contentCode      Deeplinkで渡されたcontentCode
     * @param fcode            Deeplinkで渡されたidの種別
     * @param extraParams      Deeplinkで渡されたextraParams
     * @param listId           Deeplinkで渡されたlistId
     * @param previewFlag      プレビューとして開く場合はtrue
     * @param targetId         Deeplinkで渡された表示対象id
     * @param fragmentActivity Caller元のActivity
     */
    public static void openContent(
            String idString, String contentCode, String fcode, HashMap<String, Object> extraParams, String listId,
            boolean previewFlag, int targetId, FragmentActivity fragmentActivity) {

        // The fcode picks how idString is read. It can be a series tag to resolve into a product,
        // a product or segment id used directly, a banner id, or anything else, which is treated
        // like a product id.
        JsonQualifiedInfoIds.Type columnType = JsonQualifiedInfoIds.Type.getType(fcode);

        if (columnType == JsonQualifiedInfoIds.Type.SERIES_TAG_ID) {
            //ProductIdとContentCode取得
            ProductsManager.getPriorIdWithTagId(idString, CoaDb.Priority.HIGH, true, new ProductsManager.priorIdWithTagIdCallBack() {
                @Override
                public void onFinished(String productId, String priorContentCode) {
                    // The product comes from the async tag lookup, so the content opens only after
                    // that lookup calls back.
                    Product product = new Product(productId, priorContentCode, targetId);
                    // An explicit target takes precedence over any article or index id carried by
                    // the product.
                    if (targetId != -1) {
                        //ID指定が行われている場合、indexId/articleIdは初期化する。
                        product.clearArticleAndIndexId();
                    }
                    openContent(product, listId, fragmentActivity, /* message= */ previewFlag, /* openContentCallback= */ null);
                }
            });
        } else if (columnType == JsonQualifiedInfoIds.Type.PRODUCT_ID ||
                columnType == JsonQualifiedInfoIds.Type.PRODUCT_SEGMENT_ID) {
            // Product and segment ids are used directly, together with the content code passed in.
            Product product = new Product(idString, contentCode, targetId);
            if (targetId != -1) {
                //ID指定が行われている場合、indexId/articleIdは初期化する。
                product.clearArticleAndIndexId();
            }
            openContent(product, listId, fragmentActivity, /* message= */ previewFlag, /* openContentCallback= */ null);
        } else if (columnType == JsonQualifiedInfoIds.Type.BANNER_ID) {
            // A banner opens no viewer; the banner transition runs instead, and the web-view end
            // is signalled only when it reports no error.
            Timber.d("TYPE.BANNER_ID");
            TopViewRelation.transitionBannerTapped(extraParams, fragmentActivity, isError -> {
                if (!isError) {
                    TopNotification.getInstance().notifyEndWebView();
                }
            });
        } else {
            // An unrecognised or missing fcode is handled exactly like a product id.
            Timber.d("type = null.");
            Product product = new Product(idString, contentCode, targetId);
            if (targetId != -1) {
                //ID指定が行われている場合、indexId/articleIdは初期化する。
                product.clearArticleAndIndexId();
            }
            openContent(product, listId, fragmentActivity, /* message= */ previewFlag, /* openContentCallback= */ null);
        }
    }

    public static void openContent(Product product, String fromListId, FragmentActivity fragmentActivity) {
        // The defaults run validation, request the implicit bookmark, open normally rather than as
        // a preview, and do not count as a viewer relaunch.
        openContent(product, fromListId, fragmentActivity, false, true, false, false, null);
    }

    public static void openContent(Product product, String fromListId, FragmentActivity fragmentActivity, OpenContentCallback openContentCallback) {
        openContent(product, fromListId, fragmentActivity, false, true, false, false, openContentCallback);
    }

    /**
     * @param message true:プレビュー False:購読
     */
    public static void openContent(Product product, String fromListId, FragmentActivity fragmentActivity, boolean message, OpenContentCallback openContentCallback) {
        // This is the same as the overload above, except that the caller chooses preview mode.
        openContent(product, fromListId, fragmentActivity, false, true, message, false, openContentCallback);
    }

    /**
     * コンテンツを開く
     *
     * @param product              対象とするコンテンツ identity情報
     * @param fromListId           このメソッドの呼び出しに至ったユーザの操作時に表示されていたList-ID
     * @param fragmentActivity     呼び出し元のActivity
     * @param skipValidate         コンテンツ利用可能チェックのvalidationをスキップするか否か
     * @param needImplicitBookmark bookmark
     * @param message              true:プレビュー False:購読
     * @param isRelaunchViewer     Viewerの再表示か否か
     * @param openContentCallback  完了時のコールバック
     */
    public static void openContent(Product product,
                                   String fromListId,
                                   FragmentActivity fragmentActivity,
                                   boolean skipValidate,
                                   boolean needImplicitBookmark,
                                   boolean message,
                                   boolean isRelaunchViewer,
                                   OpenContentCallback openContentCallback) {
        // Work on a clone so that setForcePreview and the content-code updates below never change
        // the caller's Product.
        Product tmpProduct = product.clone();

        Timber.d("start openContent(%s, %s, %s, %s)", tmpProduct, fromListId, fragmentActivity, skipValidate);

        // 各種エラーチェック
        if (!checkProductAndListId(tmpProduct, fromListId, fragmentActivity, openContentCallback)) {
            // Each check reports its own failure through an error dialog, a login dialog or the
            // callback before returning false. They run in a fixed order: product and list id,
            // login for non-preview, network or offline cache, free space, then app lock, and the
            // first failure ends the open.
            return;
        }
        if (!checkPreview(message, fragmentActivity, openContentCallback)) {
            return;
        }
        // Being offline is accepted here only if the content is already cached and the account is
        // not on the free plan.
        if (!isNetworkForViewer(tmpProduct, message, fragmentActivity, openContentCallback)) {
            return;
        }
        if (!checkUseSpace(fragmentActivity, openContentCallback)) {
            return;
        }
        if (!checkAppLock(openContentCallback)) {
            return;
        }

        // Preview mode is recorded on the clone only after every synchronous check has passed.
        tmpProduct.setForcePreview(message);

        // From here on, every path must stop this indicator: the failure dialogs, the restriction
        // result, the ticket dialogs and the final launch each do so.
        ProgressDialogManager progressManager = new ProgressDialogManager(VIEWER_PROGRESS_DIALOG, /* fragmentManager= */ null);
        progressManager.startLoadingIndicator();

        // The content code is refreshed at URGENT priority before anything else, and the rest of
        // the open runs in this completion callback.
        ProductsManager.getInstance().updateContentCode(
                tmpProduct, /* incrementsFreshenFailure= */ true, DownloadRequest.Priority.URGENT, /* isOpenContent */ true, () -> {

                    // This error log is written every time the refresh completes during an open,
                    // before any result is known.
                    LogGenerate.addErrorLog(
                            PriorityType.LOW,
                            ComponentCode.RSSDK_VIEWER,
                            ErrorNo.NO_0431,
                            "1,%s",
                            tmpProduct.toStringForErrorLogFormat()
                    );

                    // This defers the restriction check so that the free-plan branch can run it
                    // only after its content check passes. A false result only stops the
                    // indicator, because checkRestrinctions has already posted the hidden-product
                    // dialog.
                    Runnable checkFreePlanRunnable = () -> checkRestrinctions(tmpProduct, openContentCallback, isRestrictions -> {

                        if (isRestrictions) {
                            openContentInnner(tmpProduct, fromListId, fragmentActivity, skipValidate, needImplicitBookmark, message, isRelaunchViewer, progressManager, openContentCallback);
                        } else {
                            progressManager.stopLoadingIndicator();
                        }
                    });

                    // Free-plan accounts opening content other than as a preview must first pass a
                    // content check on the refreshed cover-directory content info. Other accounts
                    // go straight to the restriction check.
                    if (isFreePlan(message)) {
                        // This is a separate clone whose download content code is filled in, so
                        // the content code on tmpProduct used for the open itself is left as it
                        // is.
                        Product dlProduct = tmpProduct.clone();
                        ProductsManager.getInstance().updateDlContentCodeSync(dlProduct);
                        ContentUtility.updateIfModifiedInCoverDir(
                                dlProduct,
                                ContentInfoManager.availableCdbInfoFileName(dlProduct, DownloadUtility.getAvailableEpubType(dlProduct)),
                                (isModified) -> {
                                    // The modified flag arrives in checkContentForOpenContent's
                                    // isCache parameter, where it only chooses between the two
                                    // ERROR_GET_CONTENT_INFO dialogs. Because isOpenContent is
                                    // true, release and date failures do not block the open here.
                                    if (checkContentForOpenContent(fragmentActivity, dlProduct, isModified, /* isOpenContent */ true, openContentCallback)) {
                                        checkFreePlanRunnable.run();
                                    } else {
                                        progressManager.stopLoadingIndicator();
                                    }
                                });
                    } else {
                        checkFreePlanRunnable.run();
                    }
                }
        );
    }

    private static void openContentInnner(Product product,
                                          String fromListId,
                                          FragmentActivity fragmentActivity,
                                          boolean skipValidate,
                                          boolean needImplicitBookmark,
                                          boolean message,
                                          boolean isRelaunchViewer,
                                          ProgressDialogManager progressManager,
                                          OpenContentCallback openContentCallback) {

        ProductInfo productInfo = ProductsManager.getInstance().getProductInfo(product);
        String serviceCode = ServiceManager.getInstance().getServiceCode(AccountType.MAIN);
        // The rating restriction applies only to quick previews or preview mode, and only when
        // product info and a main service code are both available; if either is missing the check
        // is skipped.
        if ((ProductsManager.isPreviewQuick(product) || message)
                && productInfo != null
                && !TextUtils.isEmpty(serviceCode)
                && ProductsManager.isRestricted(productInfo, product.getContentCode(), serviceCode)) {

            Timber.d("Restricted.");
            // The dialog and the indicator stop are posted together. The OK button reports
            // failure, and the dialog cannot be cancelled, so the user must press OK.
            ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(() -> {
                CommonDialogBuilder.instance(ActivityLifecycleUtility.getInstance().getCurrentTopActivity())
                        .setTitle("")
                        .setMessage(
                                ContextUtility.getContext().getString(
                                        ServiceManager.getInstance().isAppTypeMagazine()
                                                ? com.ixvano.dmagazine.R.string.rating_ng_detail_magazine_message
                                                : com.ixvano.dmagazine.R.string.rating_ng_detail_book_message))
                        .setPositiveButton(R.string.btn_ok, (dialog, id) -> {
                            dialog.dismiss();
                            failedOpenContent(openContentCallback);
                        })
                        .setCancelable(false)
                        .show();
                progressManager.stopLoadingIndicator();
            });

            return;
        }

        // The epub type is looked up on a clone that has the download content code, leaving
        // product unchanged for the intent.
        Product dlProduct = product.clone();
        ProductsManager.getInstance().updateDlContentCodeSync(dlProduct);
        if (ServiceManager.getInstance().isAppTypeMagazine()) {
            ServiceManager.EpubType epubType = DownloadUtility.getAvailableEpubType(dlProduct);
            // The magazine app cannot show reflow content, and this is rejected before the
            // set-item lookup runs.
            if (epubType == ServiceManager.EpubType.REFLOW) {
                Timber.e("epub type check ng.");
                showErrorDialog(fragmentActivity.getString(R.string.not_viewable_contents), fragmentActivity, openContentCallback);
                progressManager.stopLoadingIndicator();
                return;
            }
        }

        // The set-item lookup is asynchronous, and every branch below stops the indicator on its
        // own.
        ProductsManager.getInstance().isSetItem(
                product,
                CoaDb.Priority.HIGH,
                (isSetItem, tagId, setItemTag) -> {
                    //「セットアイテム」だった場合は、含まれるコンテンツのタイトルを含むメッセージを出し、
                    //  OKボタン押下後に、含まれるコンテンツを開く
                    if (isSetItem) {

                        // A set item without tag data cannot be resolved, so the open is logged
                        // and failed through an OK-only dialog.
                        if (setItemTag == null) {
                            Timber.d("setItemTag is null.");
                            LogGenerate.addErrorLog(
                                    PriorityType.LOW, ComponentCode.MWSDK_READING_SYSTEM, ErrorNo.NO_0428,
                                    "%s", product.toStringForErrorLogFormat());

                            ActivityLifecycleUtility instance = ActivityLifecycleUtility.getInstance();
                            FragmentActivity activity = instance.getCurrentTopActivity();

                            instance.getPausablePostHandler().post(() -> CommonDialogBuilder.instance(activity)
                                    .setMessage(MwDialogMessage.dialogMsg(
                                            ServiceManager.getInstance().isAppTypeMagazine() ? R.string.failed_download_product_dmaga : R.string.failed_download_product_dbook,
                                            ErrorNo.NO_0428)
                                    )
                                    .setPositiveButton(R.string.btn_ok, (dialog, id) -> {
                                        failedOpenContent(openContentCallback);
                                    })
                                    .setCancelable(false)
                                    .show());

                            progressManager.stopLoadingIndicator();
                            return;
                        }

                        List<TagDbSetItemFormat.Products> productsList = setItemTag.getProducts();
                        // A set item whose product list is empty fails at once, with no dialog.
                        if (CollectionUtility.isEmpty(productsList)) {
                            Timber.d("products is null.");
                            failedOpenContent(openContentCallback);
                            progressManager.stopLoadingIndicator();
                            return;
                        }

                        //含まれるコンテンツ
                        TagDbSetItemFormat.Products contentInfoAsSetItem = productsList.get(0);
                        // Only the first product listed in the set is opened; any others are
                        // ignored.
                        Product setItemProduct = new Product(
                                contentInfoAsSetItem.getProductId(),
                                contentInfoAsSetItem.getContentCode());

                        //含まれるコンテンツのProductInfoを取得する
                        ProductsManager.getInstance().getProductInfoUrgent(
                                setItemProduct,
                                false,
                                (updated, productInfo1) -> {
                                    //ProductInfo取れない場合は、エラーダイアログを表示するのみ
                                    if (productInfo1 == null) {
                                        // If the included product's info cannot be fetched, the
                                        // user sees the product-info error dialog.
                                        Timber.d("productInfo is null.");
                                        showProductInfoErrorDialog(setItemProduct, openContentCallback);
                                        progressManager.stopLoadingIndicator();
                                        return;
                                    }

                                    // This reads the content entry of the included product, whose
                                    // name is put into the confirmation message.
                                    ProductInfo.ContentInfo sugreItemInfo = ProductsManager.getContentInfo(setItemProduct);
                                    if (sugreItemInfo == null) {
                                        Timber.d("contentInfo is null.");
                                        failedOpenContent(openContentCallback);
                                        progressManager.stopLoadingIndicator();
                                        return;
                                    }

                                    String title = sugreItemInfo.getContentName();

                                    ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(() -> {
                                                // The top activity is captured when the dialog is
                                                // posted and checked again when OK is pressed, since
                                                // it may have finished by then.
                                                FragmentActivity activity1 = ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
                                                CommonDialogBuilder.instance(activity1)
                                                        .setTitle("")
                                                        .setMessage(String.format(
                                                                ContextUtility.getContext()
                                                                        .getString(R.string.set_item_dialog),
                                                                title
                                                        ))
                                                        .setPositiveButton(R.string.btn_ok, (dialog, id) -> {
                                                            if (activity1 == null || activity1.isFinishing()) {
                                                                Timber.d("activity1 is null or finished.");
                                                                failedOpenContent(openContentCallback);
                                                                return;
                                                            }
                                                            // Owned content opens in the viewer with a fresh
                                                            // non-clipping intent; otherwise the introduction
                                                            // screen is shown. Both routes report success to the
                                                            // callback.
                                                            if (RichOwnedManagerV2.getInstance().hasData(setItemProduct)) {
                                                                ViewerUtility.openContentOrIntroduction(
                                                                        setItemProduct,
                                                                        createOpenContentIntent(activity1,
                                                                                fromListId,
                                                                                false,
                                                                                skipValidate,
                                                                                needImplicitBookmark,
                                                                                setItemProduct.toJson()
                                                                        ),
                                                                        activity1);
                                                            } else {
                                                                TopViewRelation.openMagazineIntroduction(setItemProduct, activity1);
                                                            }
                                                            if (openContentCallback != null) {
                                                                openContentCallback.onFinished(true);
                                                            }
                                                        })
                                                        .setCancelable(false)
                                                        .show();
                                                // The indicator stops once the confirmation dialog
                                                // is shown, not when OK is pressed.
                                                progressManager.stopLoadingIndicator();
                                            }
                                    );
                                }
                        );
                    } else {

                        // This counts as a failure only when there is neither legacy cache nor
                        // product info for the product.
                        if (isFailedDownloadProductInfo(product)) {
                            showProductInfoErrorDialog(product, openContentCallback);
                            progressManager.stopLoadingIndicator();
                            return;
                        }

                        // Activityが渡ってこない場合があるため、nullチェックを行う
                        if (fragmentActivity == null || fragmentActivity.isFinishing()) {
                            Timber.d("activity is null or finished.");
                            failedOpenContent(openContentCallback);
                            progressManager.stopLoadingIndicator();
                            return;
                        }

                        //プレビューの場合は無料プランの確認を行わない
                        if (isFreePlan(message)) {
                            // A relaunch skips the ticket check and its dialogs and reopens the
                            // viewer straight away.
                            if (isRelaunchViewer) {
                                //viewer開く
                                openContentFreePlan(product, fragmentActivity, fromListId, skipValidate, needImplicitBookmark, isRelaunchViewer);
                                if (openContentCallback != null) {
                                    openContentCallback.onFinished(true);
                                }
                                progressManager.stopLoadingIndicator();
                            } else {
                                // チケットの確認
                                getTicketCount(progressManager, openContentCallback, ticketCount -> {
                                    //チケット消費確認dialog表示
                                    //初回Viewer遷移ダイアログ表示済みの場合のみ表示する
                                    Boolean isFreePlanFirstViewerLaunch = (Boolean) Configuration.get(ConfigurationKey.IS_FREE_PLAN_FIRST_VIEWER_LAUNCH);
                                    // Only an explicit false shows the ticket confirmation. A null
                                    // or true value shows the first-launch web dialog, which
                                    // stores false when the user opens content, so the next
                                    // free-plan open goes to the confirmation instead.
                                    if (isFreePlanFirstViewerLaunch != null && !isFreePlanFirstViewerLaunch) {
                                        ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(() -> {
                                            ConfirmUseTicketDialog confirmUseTicketDialog = ConfirmUseTicketDialog.newInstance(ticketCount);

                                            confirmUseTicketDialog.setListener(new ConfirmUseTicketDialog.EventListener() {
                                                @Override
                                                public void onUseTicketClick() {
                                                    // The activity is looked up again on the click,
                                                    // because the dialog may outlive the activity that
                                                    // started the open.
                                                    FragmentActivity activity2 = ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
                                                    if (activity2 == null || activity2.isFinishing()) {
                                                        Timber.d("activity1 is null or finished.");
                                                        failedOpenContent(openContentCallback);
                                                        return;
                                                    }
                                                    //viewer開く
                                                    openContentFreePlan(product, activity2, fromListId, skipValidate, needImplicitBookmark, isRelaunchViewer);
                                                    if (openContentCallback != null) {
                                                        openContentCallback.onFinished(true);
                                                    }
                                                }

                                                @Override
                                                public void onCloseClick() {
                                                    // Closing the confirmation ends the open as a
                                                    // failure.
                                                    failedOpenContent(openContentCallback);
                                                }
                                            });
                                            confirmUseTicketDialog.show();
                                            progressManager.stopLoadingIndicator();
                                        });
                                    } else {
                                        //初回Viewer遷移ダイアログ表示
                                        ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(() -> {
                                            // This is the first-viewer page; its dismiss callback
                                            // does nothing, so only the close or open buttons
                                            // settle the callback.
                                            FreePlanWebViewDialog webViewDialog = new FreePlanWebViewDialog(ServerManager.getInstance().getFreePlanUrlForFirstViewer());
                                            webViewDialog.setListener(new FreePlanWebViewDialog.EventListener() {
                                                @Override
                                                public void onDialogDismiss() {
                                                    //Nothing to do.
                                                }

                                                @Override
                                                public void onCloseClick() {
                                                    failedOpenContent(openContentCallback);
                                                }

                                                @Override
                                                public void onOpenContent() {
                                                    FragmentActivity activity2 = ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
                                                    if (activity2 == null || activity2.isFinishing()) {
                                                        Timber.d("activity1 is null or finished.");
                                                        failedOpenContent(openContentCallback);
                                                        return;
                                                    }
                                                    // The flag is persisted before the viewer opens, so
                                                    // the first-launch page is shown only until the user
                                                    // opens content from it once.
                                                    Configuration.put(ConfigurationKey.IS_FREE_PLAN_FIRST_VIEWER_LAUNCH, false);
                                                    //viewer開く
                                                    openContentFreePlan(product, activity2, fromListId, skipValidate, needImplicitBookmark, isRelaunchViewer);
                                                    if (openContentCallback != null) {
                                                        openContentCallback.onFinished(true);
                                                    }
                                                }
                                            });
                                            webViewDialog.show();
                                            // The indicator stops as soon as the web dialog is
                                            // visible, while the user's choice is still pending.
                                            progressManager.stopLoadingIndicator();
                                        });
                                    }
                                });
                            }
                        } else {
                            //viewer開く
                            pauseBgUsDownloadsForWhile(product.getProductId(),
                                    (StorageUtility.getCacheStorageType() == StorageType.REMOVABLE) ? DWL_PAUSE_DURATION_FOR_SD : DWL_PAUSE_DURATION);

                            // For paid accounts and previews, background downloads are paused
                            // first (20 s on removable storage, otherwise 5 s), then the indicator
                            // stops, the viewer or introduction opens, and the callback reports
                            // success.
                            Intent intent = createOpenContentIntent(fragmentActivity, fromListId, /* isClipping= */ false, skipValidate, needImplicitBookmark, product.toJson());
                            progressManager.stopLoadingIndicator();
                            ViewerUtility.openContentOrIntroduction(product, intent, fragmentActivity);

                            if (openContentCallback != null) {
                                openContentCallback.onFinished(true);
                            }
                        }
                    }
                });
    }

    private static boolean isFreePlan(boolean message) {
        // Preview mode never counts as the free plan, even for a free-plan account.
        return ServiceManager.getInstance().isFreePlanAccount() && !message;
    }

    // コンテンツのキャッシュが存在するかを確認する
    private static boolean isContentCached(Product product) {
        ServiceManager.EpubType epubType;
        StorageType storageType;
        // The download content code is updated on the product passed in before the epub type and
        // storage are chosen.
        ProductsManager.getInstance().updateDlContentCodeSync(product);
        epubType = DownloadUtility.getAvailableEpubType(product);
        storageType = ContentUtility.getAvailableOrPreferredStorageType(product);
        boolean isCache;
        // Reflow content is cached when its single reflow data file is present. Other types are
        // cached when either the current or the old common archive name is present.
        if (epubType == ServiceManager.EpubType.REFLOW) {
            String reflowDataName = ContentUtility.getReflowDataName(product.getContentCode());
            isCache = ContentManager.isCached(product, reflowDataName, storageType);
        } else {
            String commonArcName = ContentUtility.getCommonArcName(product, epubType, storageType);
            String commonArcOldName = ContentUtility.getCommonArcOldName(product, epubType, storageType);
            isCache = ContentManager.isCached(product, commonArcName, storageType)
                    || ContentManager.isCached(product, commonArcOldName, storageType);
        }
        if (!isCache) {
            Timber.w("There is not cache!");
        }
        return isCache;
    }

    private static boolean isCachedForSimage(Product product) {
        // Both content info and product info must be available for the product to count as cached
        // for the image-only path.
        ContentInfo contentInfo = ContentInfoManager.getContentInfo(product);
        if (contentInfo == null) {
            return false;
        }

        ProductInfo productInfo = ProductsManager.getInstance().getProductInfo(product);
        return productInfo != null;
    }

    private static boolean checkContentForOpenContent(FragmentActivity activity, Product tmpProduct, boolean isCache, boolean isOpenContent, OpenContentCallback openContentCallback) {

        // This turns a checkContent result into true (go on) or false (an error dialog is already
        // posted). The dialog's OK reports the failure to the callback.
        CheckContentResult checkContentResult = checkContent(tmpProduct, isOpenContent);
        Timber.d("product=%s, checkContentResult=%s, isOpenContent=%b.", tmpProduct, checkContentResult, isOpenContent);
        switch (checkContentResult) {      // checkContentの返り値に応じて処理を分岐
            case OK:                    // 問題なし→成功
                return true;
            case INVALID_RELEASE_FLAG:
            case INVALID_START_DATE:
            case INVALID_END_DATE:
                // isOpenContentの場合は、チェックエラーを返さない
                if (isOpenContent) {
                    return true;
                }
                showErrorDialog(MwDialogMessage.dialogMsg(R.string.cache_access_error, null), activity, openContentCallback);
                return false;
            case ERROR_GET_CONTENT_INFO:
                // The caller's flag picks the message: true gives the unreadable-content dialog
                // (NO_0407), false gives a logged download failure (NO_0432).
                if (isCache) {
                    Timber.e("cannot be read.");
                    showErrorDialog(MwDialogMessage.dialogMsg(R.string.check_content_error_dmaga, ErrorNo.NO_0407), activity, openContentCallback);
                } else {
                    Timber.e("failed to download cdb.");

                    LogGenerate.addErrorLog(
                            PriorityType.LOW,
                            ComponentCode.RSSDK_VIEWER,
                            ErrorNo.NO_0432,
                            "%s,%s",
                            tmpProduct.toStringForErrorLogFormat(),
                            ContentUtility.getAvailableOrPreferredStorageType(tmpProduct));

                    showErrorDialog(MwDialogMessage.dialogMsg(R.string.failed_download_product_dmaga, ErrorNo.NO_0432), activity, openContentCallback);
                }
                return false;
            case INVALID_CONTENT:
                Timber.e("content expired.");
                showErrorDialog(MwDialogMessage.dialogMsg(R.string.cache_access_error, null), activity, openContentCallback);
                return false;
            case PERMISSION_DENY:
                Timber.e("permission denied.");

                // Free-plan accounts see the web page for content outside the free plan. Only its
                // close button fails the open; dismissing it and its open button do nothing.
                if (ServiceManager.getInstance().isFreePlanAccount()) {
                    ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(() -> {
                        FreePlanWebViewDialog webViewDialog = new FreePlanWebViewDialog(ServerManager.getInstance().getFreePlanUrlForNotFreeContent());
                        webViewDialog.setListener(new FreePlanWebViewDialog.EventListener() {
                            @Override
                            public void onDialogDismiss() {
                                //Nothing to do.
                            }

                            @Override
                            public void onCloseClick() {
                                failedOpenContent(openContentCallback);
                            }

                            @Override
                            public void onOpenContent() {
                                //Nothing to do.
                            }
                        });
                        webViewDialog.show();
                    });
                } else {
                    showErrorDialog(MwDialogMessage.dialogMsg(R.string.cache_access_error, null), activity, openContentCallback);
                }
                return false;
            // ERROR_SERVICE_ID has no case of its own and ends up here with the unknown-error
            // dialog.
            default: // その他の不明なエラーも全てまとめて失敗
                Timber.e("content check error.");
                //予期せぬエラーの場合
                showErrorDialog(MwDialogMessage.dialogMsg(R.string.occurred_cause_unknown_error, ErrorNo.NO_0412), activity, openContentCallback);
                return false;
        }
    }

    private static void getTicketCount(ProgressDialogManager progressDialogManager, OpenContentCallback openContentCallback, TicketManager.TicketCountCallback callback) {
        // The count request is asynchronous. Zero tickets shows the no-ticket web page and stops
        // the indicator. A negative count shows the offline dialog, and a positive count goes on
        // to the callback.
        TicketManager.getInstance().getTicketCount(ticketCount -> {
            Timber.d("ticket count = %d", ticketCount);
            // トップ画面のチケット残数 更新
            MetadataWrapper.checkIsUpdateInfoToTop(MetadataWrapper.UpdateCompKey.TICKET);
            // With zero tickets the open cannot proceed, so the success callback is never reached.
            if (ticketCount == 0) {
                Timber.d("ticket empty.");
                ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(() -> {
                    FreePlanWebViewDialog webViewDialog = new FreePlanWebViewDialog(ServerManager.getInstance().getFreePlanUrlForViewerBeforeNoTicket());
                    webViewDialog.setListener(new FreePlanWebViewDialog.EventListener() {
                        @Override
                        public void onDialogDismiss() {
                            //Nothing to do.
                        }

                        @Override
                        public void onCloseClick() {
                            failedOpenContent(openContentCallback);
                        }

                        @Override
                        public void onOpenContent() {
                            //Nothing to do.
                        }
                    });
                    webViewDialog.show();
                    progressDialogManager.stopLoadingIndicator();
                });
            } else if (ticketCount < 0) {
                // A negative count is treated as a failed fetch. The indicator keeps running while
                // the offline dialog is shown, because Retry may still succeed.
                Timber.e("ticket error.");
                ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(() -> {
                    OfflineErrorInFreePlanViewerDialog offlineErrorDialog = OfflineErrorInFreePlanViewerDialog.newInstance();
                    offlineErrorDialog.setListener(new OfflineErrorInFreePlanViewerDialog.EventListener() {
                        @Override
                        public void onDismiss() {
                            //Nothing to do.
                        }

                        @Override
                        public void onRetry() {
                            // Retry runs the whole fetch again with the same callbacks, so it can
                            // be repeated any number of times until a count of zero or more
                            // arrives or the user closes the dialog.
                            getTicketCount(progressDialogManager, openContentCallback, callback);
                        }

                        @Override
                        public void onClose() {
                            failedOpenContent(openContentCallback);
                            // Close is the only way out of the offline dialog that stops the
                            // indicator.
                            progressDialogManager.stopLoadingIndicator();
                        }
                    });
                    offlineErrorDialog.show();
                });
            } else {
                Timber.d("ticket count : %d", ticketCount);
                callback.onFinished(ticketCount);
            }
        });
    }

    private static void openContentFreePlan(Product tmpProduct,
                                            FragmentActivity activity2,
                                            String fromListId,
                                            boolean skipValidate,
                                            boolean needImplicitBookmark,
                                            boolean isRelaunchViewer) {
        // This is the same pause rule as the paid path, with 20 s on removable storage and 5 s
        // otherwise, followed by the free-plan intent.
        pauseBgUsDownloadsForWhile(tmpProduct.getProductId(),
                (StorageUtility.getCacheStorageType() == StorageType.REMOVABLE) ? DWL_PAUSE_DURATION_FOR_SD : DWL_PAUSE_DURATION);

        ViewerUtility.openContentOrIntroduction(tmpProduct, createOpenContentFreePlanIntent(activity2, fromListId, /* isClipping= */ false,
                skipValidate, needImplicitBookmark, tmpProduct.toJson(), isRelaunchViewer), activity2);
    }

    private static void showErrorDialog(String message, FragmentActivity fragmentActivity, OpenContentCallback openContentCallback) {

        // The dialog cannot be cancelled, and its OK button reports failure, so the callback is
        // told only after the user acknowledges it.
        ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(() -> CommonDialogBuilder.instance(fragmentActivity)
                .setTitle("")
                .setMessage(message)
                .setPositiveButton(R.string.btn_ok, (dialog, id) -> {
                    failedOpenContent(openContentCallback);
                })
                .setCancelable(false)
                .show());
    }

    public enum CheckContentResult {
        OK,
        INVALID_CONTENT,
        ERROR_GET_CONTENT_INFO,
        INVALID_RELEASE_FLAG,
        INVALID_END_DATE,
        INVALID_START_DATE,
        /**
         * checkContent returns this when the sub-account service id is missing;
         * checkContentForOpenContent maps it to the unknown-error dialog.
         */
        ERROR_SERVICE_ID,
        PERMISSION_DENY
    }

    /**
     * コンテンツのアクセス権限チェック.
     *
     * @param product 対象となる品番
     * @return コンテンツのアクセス権限チェック結果
     */
    public static CheckContentResult checkContent(Product product) {
        // Outside an open, every check applies, including the release flag and the start and end
        // dates.
        return checkContent(product, false);
    }

    /**
     * コンテンツのアクセス権限チェック.
     *
     * @param product       対象となる品番
     * @param isOpenContent コンテンツを開くためのチェック時にtrue、それ以外はfalse
     * @return コンテンツのアクセス権限チェック結果
     */
    public static CheckContentResult checkContent(Product product, boolean isOpenContent) {

        // //////////////////////////////////////
        // コンテンツ情報のバリデーションチェック
        // //////////////////////////////////////
        if (!validateContentInfo(product)) {
            // Checks run in order: validation, content-info read, release, end date, start date,
            // service id and allow/deny. Every failure apart from a failed content-info read and a
            // missing service id also deletes the cache and content database.
            Timber.e("You can't read this content because incorrect info-contents!");
            deleteCacheCheckCdbError(product);
            LogGenerate.addErrorLog(
                    PriorityType.LOW,
                    ComponentCode.RSSDK_VIEWER,
                    ErrorNo.NO_0408,
                    product.toStringForErrorLogFormat());
            return CheckContentResult.INVALID_CONTENT;
        }

        // //////////////////////////////////////
        // CDBからの読み込みチェック
        // //////////////////////////////////////
        ContentInfo contentInfo = ContentInfoManager.getContentInfo(product);
        // An unreadable content-info database is removed, so that the next attempt downloads it
        // again.
        if (contentInfo == null) {          // cdbから、content-infoの読み出しに失敗
            Timber.e("Failed to get content-info from ContentInfoManager!");
            ContentInfoManager.removeCdbFile(product);
            LogGenerate.addErrorLog(
                    PriorityType.LOW,
                    ComponentCode.RSSDK_VIEWER,
                    ErrorNo.NO_0407,
                    "2,%s",
                    product.toStringForErrorLogFormat());
            return CheckContentResult.ERROR_GET_CONTENT_INFO;
        }

        // //////////////////////////////////////
        // リリースフラグチェック
        // //////////////////////////////////////
        if (!isOpenContent) {
            // Unreleased content (release 0) is blocked except for the operation service type.
            if ((contentInfo.mRelease == 0) && !ServiceTypeHC.isOperation()) {
                Timber.e("You can't read this content because release = 0!");
                deleteCacheCheckCdbError(product);
                LogGenerate.addErrorLog(
                        PriorityType.LOW,
                        ComponentCode.RSSDK_VIEWER,
                        ErrorNo.NO_0410,
                        product.toStringForErrorLogFormat());
                return CheckContentResult.INVALID_RELEASE_FLAG;
            }

            // One timestamp is used for both date comparisons.
            Date now = new Date(System.currentTimeMillis());

            // //////////////////////////////////////
            // end_date期限切れチェック
            // //////////////////////////////////////
            if (!TextUtils.isEmpty(contentInfo.mEnd_date)) {
                Date endDate;
                try {
                    // The end date must match this offset-timestamp pattern. A parse failure is
                    // reported the same way as an expired date, and the leading number in the log
                    // text tells the four date failures apart.
                    endDate = DateUtility.fromString(contentInfo.mEnd_date, "yyyy-MM-dd'T'HH:mm:ssZ");
                } catch (ParseException e) {
                    Timber.e(e, "Parse end date failed!");
                    deleteCacheCheckCdbError(product);
                    LogGenerate.addErrorLog(
                            PriorityType.LOW,
                            ComponentCode.RSSDK_VIEWER,
                            ErrorNo.NO_0409,
                            "1,%s,%s,%s",
                            product.toStringForErrorLogFormat(),
                            contentInfo.mStart_date,
                            contentInfo.mEnd_date);
                    return CheckContentResult.INVALID_END_DATE;
                }

                // The end date is exclusive, so content whose end time equals the current time
                // already counts as expired.
                if (endDate.compareTo(now) <= 0) {    // endDate <= now
                    Timber.e("You can't read this content because expired!");
                    deleteCacheCheckCdbError(product);
                    LogGenerate.addErrorLog(
                            PriorityType.LOW,
                            ComponentCode.RSSDK_VIEWER,
                            ErrorNo.NO_0409,
                            "2,%s,%s,%s",
                            product.toStringForErrorLogFormat(),
                            contentInfo.mStart_date,
                            contentInfo.mEnd_date);
                    return CheckContentResult.INVALID_END_DATE;
                }
            }

            // //////////////////////////////////////
            // start_date配信開始前チェック
            // //////////////////////////////////////
            if (!ServiceTypeHC.isOperation()) {
                // Unlike the end date, the start date has no emptiness guard and is parsed
                // whenever this block runs.
                Date startDate;
                try {
                    startDate = DateUtility.fromString(contentInfo.mStart_date, "yyyy-MM-dd'T'HH:mm:ssZ");
                } catch (ParseException e) {
                    Timber.e(e, "Parse start date failed!");
                    deleteCacheCheckCdbError(product);
                    LogGenerate.addErrorLog(
                            PriorityType.LOW,
                            ComponentCode.RSSDK_VIEWER,
                            ErrorNo.NO_0409,
                            "3,%s,%s,%s",
                            product.toStringForErrorLogFormat(),
                            contentInfo.mStart_date,
                            contentInfo.mEnd_date);
                    return CheckContentResult.INVALID_START_DATE;
                }
                // The start date is inclusive: content becomes readable at its exact start time.
                if (startDate.compareTo(now) > 0) {   // startDate > now
                    Timber.e("You can't read this content because too early!");
                    deleteCacheCheckCdbError(product);
                    LogGenerate.addErrorLog(
                            PriorityType.LOW,
                            ComponentCode.RSSDK_VIEWER,
                            ErrorNo.NO_0409,
                            "4,%s,%s,%s",
                            product.toStringForErrorLogFormat(),
                            contentInfo.mStart_date,
                            contentInfo.mEnd_date);
                    return CheckContentResult.INVALID_START_DATE;
                }
            }
        }

        // The service-id and allow/deny checks run whether or not this check is part of an open.
        if (!ServiceTypeHC.isOperation()) {
            // sub_serviceのみ対象とする
            String serviceId = ServiceManager.getInstance().getServiceId(AccountType.SUB);
            if (StringUtility.isNullOrEmpty(serviceId)) {   // serviceIdが不正な場合＝未ログイン状態
                Timber.d("Illegal Service-ID : Regard as logout, so do nothing.");
                LogGenerate.addErrorLog(
                        PriorityType.LOW,
                        ComponentCode.RSSDK_VIEWER,
                        ErrorNo.NO_0412,
                        product.toStringForErrorLogFormat());
                // A missing service id is treated as being logged out, and unlike the other
                // failures the cache is kept.
                return CheckContentResult.ERROR_SERVICE_ID;
            }
            Timber.d("serviceId = %s", serviceId);

            // The temporary plan is cleared on each check and is set again below only for preview
            // and purchased content.
            BehaviorManager.setTemporaryPlan(null);

            // //////////////////////////////////////
            // 読み取りチェック
            // //////////////////////////////////////
            // ContentTypeがPreviewとPurchasedの場合はallow/denyをチェックの対象外とする
            ContentType currentType = product.getContentType();
            // Preview and purchased content skip the allow/deny match; the main account's current
            // plan becomes the temporary plan.
            if (currentType == ContentType.PREVIEW || currentType == ContentType.PURCHASED) {
                // メインアカウントの現在のプランを一時プランとして設定する
                BehaviorManager.setTemporaryPlan(BehaviorManager.getCurrentPlan(AccountType.MAIN));
            } else {
                boolean isAllowed;

                // deny/allowマッチ判定
                isAllowed = BehaviorManager.isExistsPlanCodeToMatchRegexArray(
                        AccountType.SUB, contentInfo.mAllow, contentInfo.mDeny);

                // The sub account has no plan code that the allow list permits and the deny list
                // does not exclude, so the content is refused and its cache deleted.
                if (!isAllowed) {
                    Timber.e("You can't read this content because not allowed!");
                    deleteCacheCheckCdbError(product);
                    LogGenerate.addErrorLog(
                            PriorityType.LOW,
                            ComponentCode.RSSDK_VIEWER,
                            ErrorNo.NO_0411,
                            "%s",
                            product.toStringForErrorLogFormat());

                    return CheckContentResult.PERMISSION_DENY;
                }
            }
        }

        Timber.d("Check OK.");
        return CheckContentResult.OK;
    }

    /**
     * コンテンツ情報のバリデーションチェック
     *
     * @param product 対象品番
     * @return バリデーション結果
     */
    public static boolean validateContentInfo(Product product) {

        // A negative security mode skips validation entirely. Mode 0 requires both stored and
        // calculated cfpq values to be non-empty and equal, and any positive mode returns false.
        // For example, -1 gives true even with no cache, and 1 gives false even with matching
        // values.
        int securityMode = (Integer) Configuration.get(ConfigurationKey.SECURITY_MODE);
        ContentInfoCache contentInfoCache = ContentInfoUtility.getContentInfoCache(product);
        Timber.d("SECURITY_MODE = %d", securityMode);

        if (securityMode < 0) {
            Timber.d("return: true");
            return true;
        }

        if (contentInfoCache == null || contentInfoCache.mContentInfoValidation == null) {
            Timber.d("return: false");
            return false;
        }

        boolean result = false;

        if (securityMode == 0) {
            // If either value is empty, the result stays false.
            if (!(TextUtils.isEmpty(contentInfoCache.mContentInfoValidation.mCfpq) || TextUtils.isEmpty(contentInfoCache.mContentInfoCalcValidation.mCfpq))) {

                result = contentInfoCache.mContentInfoValidation.mCfpq.equals(contentInfoCache.mContentInfoCalcValidation.mCfpq);
                Timber.d("calcValidationInfo.cfpq: %s,contentInfoCalcValidation.cfpq: %s -> %s", contentInfoCache.mContentInfoCalcValidation.mCfpq, contentInfoCache.mContentInfoValidation.mCfpq, result);
            }
        }
        return result;
    }

    /**
     * コンテンツを開封するintentを作成
     * (遷移先 {@link ViewerActivity})
     * (無料プラン契約者向け)
     *
     * @param context         エントリーとなったcontext
     * @param fromListId      List-ID
     * @param isClipping      Clipping時のみtrue
     * @param productJsonData 各種IDが格納されたproduct情報（ JSON 形式）
     * @return 商品の開封に利用するintent
     */
    private static Intent createOpenContentFreePlanIntent(Context context,
                                                          String fromListId,
                                                          boolean isClipping,
                                                          boolean skipValidate,
                                                          boolean needImplicitBookmark,
                                                          String productJsonData,
                                                          boolean isRelaunchViewer) {
        // This is the normal viewer intent plus the free-plan marker and the relaunch flag.
        Intent intent = createOpenContentIntent(context, fromListId, isClipping, skipValidate, needImplicitBookmark, productJsonData);

        // プラン区分を設定
        intent.putExtra("isFreePlan", true);
        // Viewerの再表示か否かを設定
        intent.putExtra("isRelaunchViewer", isRelaunchViewer);

        return intent;
    }

    /**
     * コンテンツを開封するintentを作成
     * (遷移先 {@link ViewerActivity})
     *
     * @param context         エントリーとなったcontext
     * @param fromListId      List-ID
     * @param isClipping      Clipping時のみtrue
     * @param productJsonData 各種IDが格納されたproduct情報（Json形式）
     * @return 商品の開封に利用するintent
     */
    private static Intent createOpenContentIntent(Context context,
                                                  String fromListId,
                                                  boolean isClipping,
                                                  boolean skipValidate,
                                                  boolean needImplicitBookmark,
                                                  String productJsonData) {
        Intent intent = new Intent(context, ViewerActivity.class);
        // The list id and the product JSON are added only when non-empty, so the viewer must cope
        // with either extra being absent.
        if (!TextUtils.isEmpty(fromListId)) {
            intent.putExtra("List-ID", fromListId);
        }
        intent.putExtra("IsClipping", isClipping);
        intent.putExtra("isSkipValidate", skipValidate);
        intent.putExtra("needImplicitBookmark", needImplicitBookmark);
        if (!TextUtils.isEmpty(productJsonData)) {
            intent.putExtra("Product", productJsonData);
        }
        // With CLEAR_TOP, if a ViewerActivity is already in the task, the activities above it are
        // closed and that instance receives the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    private static boolean isFailedDownloadProductInfo(Product product) {
        // A legacy product cache is enough to proceed even without current product info.
        return !ContentUtility.hasLegacyProductCache(product)
                && ProductsManager.getInstance().getProductInfo(product) == null;
    }

    private static void showProductInfoErrorDialog(Product product, OpenContentCallback openContentCallback) {
        // The error is logged first, and the OK-only dialog then reports failure to the callback.
        Timber.d("ProductInfo is null AND no legacy cache.");

        LogGenerate.addErrorLog(
                PriorityType.LOW,
                ComponentCode.RSSDK_VIEWER,
                ErrorNo.NO_0425,
                "%s,%s",
                product.toStringForErrorLogFormat(),
                ContentUtility.getAvailableOrPreferredStorageType(product));

        ActivityLifecycleUtility instance = ActivityLifecycleUtility.getInstance();
        instance.getPausablePostHandler().post(() -> {
            Timber.v("Show dialog.");
            CommonDialogBuilder.instance(instance.getCurrentTopActivity())
                    .setMessage(MwDialogMessage.dialogMsg(
                            ServiceManager.getInstance().isAppTypeMagazine() ? R.string.failed_download_product_dmaga : R.string.failed_download_product_dbook,
                            ErrorNo.NO_0425)
                    )
                    .setPositiveButton(R.string.btn_ok, (dialog, id) -> {
                        failedOpenContent(openContentCallback);
                    })
                    .setCancelable(false)
                    .show();
        });
    }

    /**
     * 商品の開封に失敗した場合の対応.
     */
    private static void failedOpenContent(OpenContentCallback openContentCallback) {
        // The web-view end is signalled even when there is no callback.
        if (openContentCallback != null) {
            openContentCallback.onFinished(false);
        }
        TopNotification.getInstance().notifyEndWebView();
    }

    /**
     * クリップからの閲覧 viewerを開く
     *
     * @param clippingId       クリップID（8文字）
     * @param segmentNo        セグメント番号
     * @param fragmentActivity 呼び出し元のActivity
     */
    public static void openClipping(final String clippingId, final String segmentNo, FragmentActivity fragmentActivity) {
        // Unlike openContent, this runs no network, storage, login or app-lock checks.
        Timber.d("openClipping start. clippingId=%s, segmentNo=%s", clippingId, segmentNo);

        // A null id or one whose length is not exactly 8 is rejected without a dialog and without
        // any callback.
        if (clippingId == null) {
            Timber.e("clippingId is null!");
            return;
        }
        if (8 != clippingId.length()) {
            Timber.e("clippingId is invalid! clippingId:%s", clippingId);
            return;
        }

        // The load flag acts as a one-at-a-time gate. It is taken here and released by
        // onContentOpen or setViewerClose(true), so a second clipping request made while a viewer
        // is loading is ignored.
        synchronized (DWL_PAUSE_LOCK) {
            //既にフラグがfalseであれば、他のコンテンツがロード中であるため、再度ViewerActivityの呼び出しは行わない
            if (!sIsLoadCompleted) {
                Timber.d("Already open content.");
                return;
            }
            sIsLoadCompleted = false;
        }
        // The clipping intent carries no list id and no CLEAR_TOP flag, unlike the intents built
        // by createOpenContentIntent.
        Product product = new Product(clippingId);
        Intent intent = new Intent(fragmentActivity, ViewerActivity.class);
        intent.putExtra("Product", product.toJson());
        intent.putExtra("IsClipping", true);

        fragmentActivity.startActivity(intent);
    }

    /**
     * 目次取得処理
     *
     * @param productId   目次を取得したい書籍のプロダクトID
     * @param contentCode 目次を取得したい書籍のコンテンツコード
     * @param callback    目次取得完了時のコールバック
     */
    public static void articleInfo(final String productId, final String contentCode, final IndexCallback callback) {
        // The callback always receives a map, either the full table of contents or this map left
        // empty when the content database cannot be obtained.
        Map<String, Object> indexes = new HashMap<>();

        // 目次の取得にはcdbが必要なので、ダウンロードする
        Product product = new Product(productId, contentCode);
        // The lambda stands in for an OpenContentCallback. The downloadCdb checks report failure
        // as false, either directly or when the user presses OK on their dialog, and the caller
        // then gets the empty map.
        ViewerManager.downloadCdb(product, ActivityLifecycleUtility.getInstance().getCurrentTopActivity(), isCdbDownloaded -> {
            if (!isCdbDownloaded) {
                callback.onFinished(indexes);
                return;
            }

            // The content database was downloaded but still cannot be read, so the error dialog
            // decides when the empty result is delivered.
            ContentInfo contentInfo = ContentInfoManager.getContentInfo(product);
            if (contentInfo == null) {

                Timber.d("contentInfo is null.");
                articleInfoError(product, callback);
                return;
            }

            // An empty or missing index list counts as an unreadable table of contents.
            List<IndexInfo> indexList = ContentInfoManager.getIndexesWithProductId(product);
            List<Map<String, Object>> articles = new ArrayList<>();
            if (CollectionUtility.isEmpty(indexList)) {
                Timber.d("indexInfoList is empty.");
                articleInfoError(product, callback);
                return;
            }

            for (IndexInfo indexInfo : indexList) {
                Map<String, Object> mapIndex = new HashMap<>();
                // A single index that lacks any of its four fields fails the whole result, even if
                // the other indexes are complete.
                if (TextUtils.isEmpty(indexInfo.mIndexId)
                        || TextUtils.isEmpty(indexInfo.mIndexName)
                        || CollectionUtility.isEmpty(indexInfo.mIndexSpines)
                        || CollectionUtility.isEmpty(indexInfo.mIndexRange)) {

                    Timber.w("indexId=%s, indexName=%s, indexInfo=%s, indexRange=%s.",
                            indexInfo.mIndexId,
                            indexInfo.mIndexName,
                            indexInfo.mIndexSpines,
                            indexInfo.mIndexRange);

                    articleInfoError(product, callback);
                    return;
                }

                mapIndex.put(INDEX_ID, indexInfo.mIndexId);
                mapIndex.put(INDEX_NAME, indexInfo.mIndexName);
                mapIndex.put(INDEX_SPINES, indexInfo.mIndexSpines);
                mapIndex.put(INDEX_RANGE, indexInfo.mIndexRange);

                articles.add(mapIndex);
            }
            // The result looks like {"product_id": id, DIRECTION: direction, ARTICLES: [{INDEX_ID,
            // INDEX_NAME, INDEX_SPINES, INDEX_RANGE}, ...]}.
            indexes.put("product_id", product.getProductId());
            indexes.put(DIRECTION, contentInfo.mDirection);
            indexes.put(ARTICLES, articles);
            // The callback fires before the image archive download is requested, so the caller
            // does not wait for it.
            callback.onFinished(indexes);

            //目次取得時に画像アーカイブをダウンロードしておく
            ContentUtility.downloadSimageArchive(product);

        });
    }

    /**
     * cdb読み込みエラーダイアログの表示
     */
    private static void articleInfoError(Product product, IndexCallback callback) {
        // The trailing comma in the format keeps this log consistent with the other NO_0433
        // entries.
        LogGenerate.addErrorLog(
                PriorityType.LOW,
                ComponentCode.RSSDK_VIEWER,
                ErrorNo.NO_0433,
                "%s,", product.toStringForErrorLogFormat());

        // The lambda serves as the dialog's OpenContentCallback. OK calls failedOpenContent, which
        // calls onFinished(false), and that hands the caller a new empty map; the boolean itself
        // is ignored.
        showErrorDialog(
                MwDialogMessage.dialogMsg(R.string.check_content_error_dmaga, ErrorNo.NO_0407),
                ActivityLifecycleUtility.getInstance().getCurrentTopActivity(),
                isDone -> callback.onFinished(new HashMap<>())
        );
    }

    /**
     * 指定ページへ移動する。移動に失敗した場合は再試行する
     *
     * @param pageOrder 移動先のページ番号
     * @param activity  対象とする {@link ViewerActivity}
     * @param callback  移動完了時のコールバック
     */
    static void goSpecificPage(int pageOrder, ViewerActivity activity, Callback callback) {
        // A negative page or a null activity is rejected without calling the callback.
        if (pageOrder < 0 || activity == null) {
            Timber.e("Invalid parameter!");
            return;
        }

        Timber.d("go %d page", pageOrder);
        Runnable goPageTask = new Runnable() {
            @Override
            public void run() {
                // The retry loop ends once the activity is finishing or its binding is gone, and
                // then the callback is never called.
                if (activity.isFinishing() || activity.mBinding == null) {
                    Timber.d("go %d page canceled.", pageOrder);
                    return;
                }
                // Keeps a reference to this task so that a failed move can be reposted unchanged.
                Runnable retryTask = this;
                activity.mBinding.bookPageView.goPageAtNumber(pageOrder, new ResultCallback<Boolean>() {
                    @Override
                    public void accept(Boolean isSucceeded) {
                        Timber.d("go %d page succeeded", pageOrder);
                        // Only success reaches the callback; a failed move is retried every 10 ms
                        // for as long as the activity remains open, so the callback never receives
                        // false.
                        if (isSucceeded) {
                            if (callback != null) {
                                callback.onFinished(true, null);
                            }
                            return;
                        }
                        Timber.v("go %d page failed. retry", pageOrder);
                        sGoSpecificPageHandler.postDelayed(retryTask, 10L);
                    }
                });
            }
        };
        // 前回の移動要求は破棄する
        sGoSpecificPageHandler.removeCallbacksAndMessages(null);
        // Posting on the shared handler after clearing it means a new request discards any pending
        // retry of an older one.
        sGoSpecificPageHandler.post(goPageTask);
    }

    /**
     * 一定期間、BGダウンロードを一時停止する
     */
    static void pauseBgUsDownloadsForWhile(String productId, long durationMillis) {
        Timber.d("pauseBgUsDownloadsForWhile(%s): for %d ms", productId, durationMillis);
        // Cancelling the pending resume first makes each pause restart the timer. For example, a 5
        // s pause at t=0 followed by a 20 s pause at t=3 s resumes no earlier than t=23 s.
        MainHandler.removeCallbacks(sResumeBgUsDownloadTask);
        synchronized (DWL_PAUSE_LOCK) {
            // The state is set to PAUSED under the lock, so a timeout that fires at the same
            // moment cannot leave it at PAUSED_TIMEOUT.
            sPauseBgUsDownloadState = PauseBgUsDownloadState.PAUSED;
        }
        DownloadUtility.pauseBgUsDownloads(productId);
        // When this fires it marks the timeout, and it resumes downloads only if the viewer has
        // finished loading.
        MainHandler.postDelayed(sResumeBgUsDownloadTask, durationMillis);
    }

    /**
     * {@link ViewerActivity}の読み込み完了時の通知処理
     */
    static void onContentOpen() {
        Timber.d("onContentOpen()");
        synchronized (DWL_PAUSE_LOCK) {
            //読み込み完了とし、一時停止期間が経過済みであればBGダウンロードを再開する
            sIsLoadCompleted = true;
            resumeBgUsDownloadLocked();
        }
    }

    /**
     * 一時停止期間が経過済みで、かつ読み込みが完了している場合のみ、BGダウンロードを再開させる
     * <p>
     * {@link #DWL_PAUSE_LOCK} を取得した状態で呼び出すこと
     */
    @SuppressWarnings("SynchronizeOnNonFinalField")
    static void resumeBgUsDownloadLocked() {
        // Resumes only when the pause timer has fired and loading is complete. PAUSED with the
        // load complete waits for the timer, and PAUSED_TIMEOUT while loading waits for
        // onContentOpen. After a resume the state returns to IDLE, so a second call does nothing.
        Timber.d("resumeBgUsDownloadLocked() sPauseBgUsDownloadState=%s, sIsLoadCompleted=%s",
                sPauseBgUsDownloadState, sIsLoadCompleted);
        if (sPauseBgUsDownloadState == PauseBgUsDownloadState.PAUSED_TIMEOUT
                && sIsLoadCompleted) {
            DownloadUtility.resumeBgUsDownloads();
            sPauseBgUsDownloadState = PauseBgUsDownloadState.IDLE;
        }
    }

    /**
     * ブラウザでURLを開く
     * <p>
     * browserTypeが "i" の場合は内部ブラウザ、それ以外は外部ブラウザで開く
     */
    public static void showBrowser(String url, String browserType, FragmentActivity activity) {
        Timber.d("called. url=%s, browserType=%s", url, browserType);

        // Only "i" opens the in-app browser; any other value, including null, opens an external
        // ACTION_VIEW activity in a new task.
        if ("i".equals(browserType)) {
            InternalBrowserWebViewActivity.openInternalBrowser(activity, url);

        } else { // 外部ブラウザ表示
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    // ---- openContentから各種check機能を抜き出したメソッド ここから ----/

    private static boolean checkProduct(Product product,
                                        FragmentActivity fragmentActivity,
                                        OpenContentCallback openContentCallback) {
        // 引数がない場合
        if (product.getProductId() == null) {
            // Only a null product id fails here; unlike checkProductAndListId, the list id is not
            // required.
            Timber.e("idString is null!");

            LogGenerate.addErrorLog(
                    PriorityType.HIGH,
                    ComponentCode.RSSDK_VIEWER,
                    ErrorNo.NO_0420,
                    "%s,",
                    product.toStringForErrorLogFormat());

            // The dialog is posted on the main looper directly rather than on the pausable
            // handler, and only its OK button reports the failure.
            new Handler(Looper.getMainLooper()).post(() -> CommonDialogBuilder.instance(fragmentActivity)
                    .setMessage(MwDialogMessage.dialogMsg(R.string.error_message, ErrorNo.NO_0420))
                    .setPositiveButton(fragmentActivity.getString(R.string.btn_ok), (dialog, id) -> {
                        failedOpenContent(openContentCallback);
                    })
                    .setCancelable(true)
                    .show());
            return false;
        }

        return true;
    }

    private static boolean checkProductAndListId(Product tmpProduct,
                                                 String fromListId,
                                                 FragmentActivity fragmentActivity,
                                                 OpenContentCallback openContentCallback) {
        // 引数がない場合
        if (tmpProduct.getProductId() == null || TextUtils.isEmpty(fromListId)) {
            // An empty list id fails the same way as a missing product id, so every openContent
            // call needs a list id.
            Timber.e("idString is null!");
            LogGenerate.addErrorLog(
                    PriorityType.HIGH,
                    ComponentCode.RSSDK_VIEWER,
                    ErrorNo.NO_0420,
                    "%s,%s",
                    tmpProduct.toStringForErrorLogFormat(),
                    fromListId);

            new Handler(Looper.getMainLooper()).post(() -> CommonDialogBuilder.instance(fragmentActivity)
                    .setMessage(MwDialogMessage.dialogMsg(R.string.error_message, ErrorNo.NO_0420))
                    .setPositiveButton(fragmentActivity.getString(R.string.btn_ok), (dialog, id) -> {
                        failedOpenContent(openContentCallback);
                    })
                    .setCancelable(true)
                    .show());
            return false;
        }

        return true;
    }

    private static boolean checkPreview(boolean isPreview,
                                        FragmentActivity fragmentActivity,
                                        OpenContentCallback openContentCallback) {

        // Opening anything other than a preview in the magazine app requires a logged-in sub
        // account. Otherwise the plan-switch login dialog is posted, and its two buttons lead to
        // onLoginView or to failure.
        if (!isPreview && ServiceManager.getInstance().isNotLoggedIn(AccountType.SUB)
                && ServiceManager.getInstance().isAppTypeMagazine()) {
            if (fragmentActivity == null || fragmentActivity.isFinishing()) {
                // With no usable activity, the open stops without a dialog and without any
                // callback.
                return false;
            }
            ActivityLifecycleUtility.getInstance().getPausablePostHandler()
                    .post(() -> CustomConfig.showDialogWithPlanSwitchForLogin(
                            fragmentActivity,
                            null,
                            (dialog, id) -> {
                                if (openContentCallback != null) {
                                    openContentCallback.onLoginView();
                                }
                            },
                            (dialog, id) -> {
                                failedOpenContent(openContentCallback);
                            }));
            return false;
        }
        return true;
    }

    private static boolean isNetworkForViewer(Product tmpProduct,
                                              boolean isPreview,
                                              FragmentActivity fragmentActivity,
                                              OpenContentCallback openContentCallback) {
        boolean result = false;
        // Being online always passes. Offline, the free plan always fails, and any other account
        // passes only if the content is cached.
        if (Reachability.isNetworkingAvailable()) {
            result = true;
        } else {
            // Freeプランの場合にネットワークなし = 開けない
            if (!isFreePlan(isPreview)) {
                result = isContentCached(tmpProduct);
            }
        }
        if (!result) {
            LogGenerate.addErrorLog(
                    PriorityType.LOW,
                    ComponentCode.RSSDK_VIEWER,
                    ErrorNo.NO_0415,
                    "%s",
                    tmpProduct.toStringForErrorLogFormat());

            // オフライン、かつ、キャッシュがない場合
            showErrorDialog(
                    MwDialogMessage.dialogMsg(R.string.failed_download_cause_network, ErrorNo.NO_0415),
                    fragmentActivity,
                    openContentCallback);
        }
        return result;
    }

    private static boolean isNetworkForSimage(Product tmpProduct,
                                              FragmentActivity fragmentActivity,
                                              OpenContentCallback openContentCallback) {
        boolean result = false;

        // Unlike isNetworkForViewer, this path has no free-plan exception and counts cached
        // content info plus product info as enough to work offline.
        if (Reachability.isNetworkingAvailable()) {
            result = true;
        } else {
            result = isCachedForSimage(tmpProduct);
        }

        if (!result) {
            // オフライン、かつ、キャッシュがない場合
            LogGenerate.addErrorLog(
                    PriorityType.LOW,
                    ComponentCode.RSSDK_VIEWER,
                    ErrorNo.NO_0415, "%s",
                    tmpProduct.toStringForErrorLogFormat());
            showErrorDialog(
                    MwDialogMessage.dialogMsg(R.string.failed_download_cause_network, ErrorNo.NO_0415),
                    fragmentActivity,
                    openContentCallback);
        }

        return result;
    }

    private static boolean checkUseSpace(FragmentActivity fragmentActivity, OpenContentCallback openContentCallback) {
        long usableSpace = StorageUtility.getUsableSpace(StorageUtility.getCacheStorageType());
        // 必要な空き容量は100MB
        Timber.d("usableSpace=%d, EMPTY_CAPACITY_SIZE=%d", usableSpace, ViewerActivity.EMPTY_CAPACITY_SIZE);
        // The space is measured on the current cache storage type and compared with the viewer's
        // minimum free-space constant.
        if (ViewerActivity.EMPTY_CAPACITY_SIZE > usableSpace) {
            Timber.e("There is no enough free space!");
            showErrorDialog(
                    MwDialogMessage.dialogMsg(R.string.capacity_over_viewer, ErrorNo.NO_2004),
                    fragmentActivity,
                    openContentCallback);
            return false;
        }
        return true;
    }

    private static boolean checkAppLock(OpenContentCallback openContentCallback) {
        // Under app lock the lock dialog is refreshed and the open fails at once, with no separate
        // error dialog.
        if (AppLockManager.isAppLock()) {
            Timber.e("app lock.");
            AppLockManager.refreshAppLockDialog();
            failedOpenContent(openContentCallback);
            return false;
        }
        return true;
    }


    private static void checkRestrinctions(Product tmpProduct,
                                           OpenContentCallback openContentCallback,
                                           CheckRestrinctionsCallback restrinctionCallback) {
        // Owned products pass synchronously without fetching the key cache; all others are checked
        // after the asynchronous key-cache fetch, whose result value is not used.
        if (RichOwnedManagerV2.getInstance().hasData(tmpProduct)) {
            // Owned商品の場合は、全規制を通過させる
            restrinctionCallback.onFinish(true);
        } else {
            FKeyCacheManager.executeFKeyCache(tmpProduct, AccountType.MAIN, (result) -> {
                // 非表示商品判定&&非所持判定
                if ((tmpProduct.isTemporaryOwned() == null || !tmpProduct.isTemporaryOwned())
                        && ProductsManager.getInstance().isHiddenProduct(tmpProduct,ServiceManager.getInstance().getServiceCode(AccountType.MAIN)))  {
                    Timber.d("HiddenProduct.");
                    ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(() -> {
                        CommonDialogBuilder.instance(ActivityLifecycleUtility.getInstance().getCurrentTopActivity())
                                .setTitle("")
                                .setMessage(
                                        ContextUtility.getContext().getString(com.ixvano.dmagazine.R.string.hidden_product_message))
                                .setPositiveButton(R.string.btn_ok, (dialog, id) -> {
                                    dialog.dismiss();
                                    failedOpenContent(openContentCallback);
                                })
                                .setCancelable(false)
                                .show();
                    });
                    // False is reported right away, while the dialog is still pending; the
                    // callback's failure comes later, when OK is pressed.
                    restrinctionCallback.onFinish(false);
                } else {
                    restrinctionCallback.onFinish(true);
                }
            });

        }
    }

    /**
     * Magazineの場合、Reflowは利用出来ないことを通知
     */
    private static boolean checkReflow(
            Product tmpProduct,
            FragmentActivity fragmentActivity,
            OpenContentCallback openContentCallback) {

        // This is the same magazine-app reflow rejection as in openContentInnner, packaged as a
        // check for downloadCdb.
        if (ServiceManager.getInstance().isAppTypeMagazine()) {
            ServiceManager.EpubType epubType = DownloadUtility.getAvailableEpubType(tmpProduct);
            if (epubType == ServiceManager.EpubType.REFLOW) {
                Timber.e("epub type check ng.");
                showErrorDialog(fragmentActivity.getString(R.string.not_viewable_contents), fragmentActivity, openContentCallback);
                return false;
            }
        }

        return true;
    }

    private static void downloadCdb(Product product,
                                    FragmentActivity fragmentActivity,
                                    OpenContentCallback openContentCallback) {

        // Follows the shape of openContent but checks only the product id, offline cache via the
        // image-only rule and free space, with no list-id, login or app-lock checks. Success calls
        // onFinished(true) without a null check, so the callback must not be null.
        Product tmpProduct = product.clone();

        Timber.d("start openContent(%s, %s)", tmpProduct, fragmentActivity);

        // 各種エラーチェック
        if (!checkProduct(tmpProduct, fragmentActivity, openContentCallback)) {
            // Each early failure also writes a NO_0433 log, on top of whatever the failed check
            // reported.
            LogGenerate.addErrorLog(
                    PriorityType.LOW,
                    ComponentCode.RSSDK_VIEWER,
                    ErrorNo.NO_0433,
                    "%s,", tmpProduct.toStringForErrorLogFormat());
            return;
        }
        if (!isNetworkForSimage(tmpProduct, fragmentActivity, openContentCallback)) {
            LogGenerate.addErrorLog(
                    PriorityType.LOW,
                    ComponentCode.RSSDK_VIEWER,
                    ErrorNo.NO_0433,
                    "%s,",
                    tmpProduct.toStringForErrorLogFormat());
            return;
        }
        if (!checkUseSpace(fragmentActivity, openContentCallback)) {
            return;
        }

        ProductsManager.getInstance().updateContentCode(
                tmpProduct, /* incrementsFreshenFailure= */ true, DownloadRequest.Priority.URGENT, /* isOpenContent */ true, () -> {

                    // コンテンツのアクセス権限チェック処理
                    if (ProductsManager.getInstance().getProductInfo(tmpProduct) == null) {
                        // Missing product info stops here; the product-info dialog's OK reports
                        // the failure.
                        showProductInfoErrorDialog(tmpProduct, openContentCallback);
                        LogGenerate.addErrorLog(
                                PriorityType.LOW,
                                ComponentCode.RSSDK_VIEWER,
                                ErrorNo.NO_0433,
                                "%s,", tmpProduct.toStringForErrorLogFormat());
                        return;
                    } else {
                        Product dlProduct = tmpProduct.clone();
                        ProductsManager.getInstance().updateDlContentCodeSync(dlProduct);
                        checkRestrinctions(tmpProduct, openContentCallback, isRestrictions -> {
                            if (isRestrictions) {
                                // The content-info database is refreshed from the cover directory,
                                // and then checkContent runs its full checks (isOpenContent
                                // false), including the release flag and dates.
                                ContentUtility.updateIfModifiedInCoverDir(dlProduct,
                                        ContentInfoManager.availableCdbInfoFileName(dlProduct, DownloadUtility.getAvailableEpubType(dlProduct)),
                                        (isModified) -> {
                                            if (checkContentForOpenContent(fragmentActivity, dlProduct, isModified, /* isOpenContent */ false, openContentCallback)) {
                                                // Success is reported only when the magazine-app
                                                // reflow check also passes; otherwise its error
                                                // dialog reports the failure.
                                                if (checkReflow(tmpProduct, fragmentActivity, openContentCallback)) {
                                                    openContentCallback.onFinished(true);
                                                }
                                            } else {
                                                LogGenerate.addErrorLog(
                                                        PriorityType.LOW,
                                                        ComponentCode.RSSDK_VIEWER,
                                                        ErrorNo.NO_0433,
                                                        "%s,", tmpProduct.toStringForErrorLogFormat());
                                            }
                                        });
                            } else {
                                // Only logged here, because the hidden-product dialog posted by
                                // checkRestrinctions reports the failure.
                                Timber.d("isRestrinctions = false.");
                            }
                        });
                    }
                });
    }

    // ---- openContentから各種check機能を抜き出したメソッド ここまで ----/

    static void sendAdjustAndFirebaseAnalytics(Product product) {

        String accountId = SessionUtility.getAccountIdForDatabase();
        String serviceId = ServiceManager.getInstance().getServiceId(AccountType.MAIN);
        // An empty product id is sent as null.
        String productId = null;
        if (!StringUtility.isNullOrEmpty(product.getProductId())) {
            productId = product.getProductId();
        }
        String publisherOrCreatorId = null;

        // The publisher or creator id stays null unless product info is available. Sub products
        // use the first non-empty tag id whose tag code equals "1A11", and other products use the
        // first converted creator id.
        ProductInfo productInfo = ProductsManager.getInstance().getProductInfo(product);
        if (productInfo != null) {
            if (ProductsManager.isSub(product)) {
                // The content-info map is keyed by the product's content code; a missing entry
                // leaves the id null.
                ProductInfo.ContentInfo contentInfo = productInfo.getContentInfo().get(product.getContentCode());
                if (contentInfo != null) {
                    List<ProductInfo.Tags> tagList = contentInfo.getTags();
                    if (tagList != null) {
                        for (ProductInfo.Tags tag : tagList) {
                            if (!StringUtility.isNullOrEmpty(tag.getTagCode()) && "1A11".equals(tag.getTagCode())) {
                                String tmpPublisherOrCreatorId = tag.getTagId();
                                if (!StringUtility.isNullOrEmpty(tmpPublisherOrCreatorId)) {
                                    publisherOrCreatorId = tmpPublisherOrCreatorId;
                                    break;
                                }
                            }
                        }
                    }
                }
            } else {
                List<String> list = MetadataManager.getInstance().convertProductIdToCreatorId(product, productInfo);
                if (!CollectionUtility.isEmpty(list)) {
                    publisherOrCreatorId = list.get(0);
                }

            }
        }
        // The app type falls back to 0 when ServiceManager has none.
        int appType = 0; // アプリ種別が取得できない場合は0
        if (ServiceManager.getInstance().getAppType() != null) {
            appType = ServiceManager.getInstance().getAppType().toInt();
        }
        String appName = ContextUtility.getContext().getString(com.ixvano.dmagazine.R.string.app_name);
        Timber.d("accountId=%s, serviceId=%s ,productId=%s, publisherOrCreatorId=%s, appType=%d, appName=%s",
                accountId, serviceId, productId, publisherOrCreatorId, appType, appName);
        AnalyticsManager.getInstance().sendEventReaderScreen(AnalyticsEventName.READER_SCREEN,
                accountId, serviceId, productId, publisherOrCreatorId, appType, appName);
    }


    private static void deleteCacheCheckCdbError(final Product product) {
        // The active viewer product id is cleared before the cache and content database are
        // deleted.
        ContentManager.setActiveViewerProductId(null);
        ContentManager.deleteCacheAndCdb(product);
    }

    /**
     * Viewer起動時のサービスプランIDと現在のサービスプランIDが同じかを判定する
     *
     * @param activity 対象とする {@link ViewerActivity}
     * @return tmpServicePlanIdとservicePlanIdが同じか同じでないかをtrue/falseで返す
     */
    static boolean isSameServicePlanId(ViewerActivity activity) {
        String tmpServicePlanId = activity.getTmpServicePlanId();
        String servicePlanId = ServiceManager.getInstance().getServicePlanId(SyncAccountManager.getAccountType(activity.getProduct()));
        Timber.d("tmpServicePlanId=%s, servicePlanId=%s", tmpServicePlanId, servicePlanId);
        // TextUtils.equals treats two null plan ids as equal, so a viewer launched without a plan
        // id still counts as unchanged while the current plan id is also null.
        return TextUtils.equals(tmpServicePlanId, servicePlanId);
    }
}
