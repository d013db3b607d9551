/*
 * Turns incoming push payload Bundles into either background work or user-visible notifications.
 * handlePushNotification drops everything while the app lock is on. It sends the "download" and
 * "notification" types to silentNotification, which runs on a single background executor to fetch
 * rich notification data or to queue a magazine archive download. Every other type goes to
 * messageNotification, but only when the stored notify flag is on. messageNotification builds a
 * startup Intent carrying the whole Bundle; for launch and view payloads it refreshes favorites or
 * metadata and fetches a cover image with doubling-delay retries, then builds custom RemoteViews
 * layouts, posts them through showNotification and calls showPopup for a dialog or toast.
 * getDataFromIntent later reads the Bundle back out of the opened Intent.
 */
package jp.ixrivo.app.common.pushnotification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.ixrivo.app.R;
import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.favorite.FavoriteDownloadManager;
import jp.ixrivo.app.common.favorite.FavoriteManager;
import jp.ixrivo.app.common.favorite.FavoriteUtility;
import jp.ixrivo.app.common.favorite.GetFavoriteListRequest;
import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.richnotification.RichNotification;
import jp.ixrivo.app.common.startup.TagIdToNextViewConverter;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.common.util.MwException;
import jp.ixrivo.app.common.util.NotificationUtility;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.common.util.database.FavoritesV2;
import jp.ixrivo.app.common.util.network.Reachability;
import jp.ixrivo.app.common.util.storage.StorageManager;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;
import jp.ixrivo.app.core.content.content.ContentId;
import jp.ixrivo.app.core.content.content.ContentType;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.download.DownloadQueue;
import jp.ixrivo.app.core.content.download.DownloadRequest;
import jp.ixrivo.app.core.content.info.ContentInfo;
import jp.ixrivo.app.core.content.info.ContentInfoManager;
import jp.ixrivo.app.core.content.metadata.JsonContentQualifiedInfo;
import jp.ixrivo.app.core.content.metadata.JsonQualifiedInfo;
import jp.ixrivo.app.core.content.metadata.MetadataManager;
import jp.ixrivo.app.core.content.metadata.MetadataType;
import jp.ixrivo.app.core.content.metadata.MetadataWrapper;
import jp.ixrivo.app.core.content.metadata.ProductInfo;
import jp.ixrivo.app.core.content.metadata.ProductsManager;
import jp.ixrivo.app.core.content.metadata.QualifiedInfoUpdateCallback;
import jp.ixrivo.app.core.content.metadata.ServiceSelect;
import jp.ixrivo.app.core.identity.applock.AppLockManager;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.service.ServiceType;
import jp.ixrivo.app.core.identity.service.ServiceUtility;

import timber.log.Timber;

public class PushNotification {

    /**
     * Fragment tag for the foreground dialog. showPopup looks this tag up in the top activity and
     * skips showing a second dialog while one with the same tag is already attached.
     */
    private static final String DIALOG_TAG = "PUSH_NOTIFICATION";

    /**
     * Value of FavoritesV2.autoDl that allows a favorite-only silent download to go ahead. Any
     * other value makes silentNotification log NO_0902 and stop.
     */
    private static final int AUTO_DL_ON = 1;

    /**
     * Keys and type values read from the push payload Bundle. The "type" entry selects the path
     * through handlePushNotification and messageNotification, and is compared against values such
     * as "launch", "view", "search", "browser", "download" and "notification".
     */
    static final String PUSH_NOTIFICATION_QS = "qs";
    static final String PUSH_NOTIFICATION_TYPE = "type";
    private static final String PUSH_NOTIFICATION_LAUNCH = "launch";
    static final String PUSH_NOTIFICATION_TID = "tid";
    static final String PUSH_NOTIFICATION_CID = "cid";
    private static final String PUSH_NOTIFICATION_VIEW = "view";
    static final String PUSH_NOTIFICATION_P2D = "p2d"; //Product-Content-Article-Id
    static final String PUSH_NOTIFICATION_PID = "pid";
    private static final String PUSH_NOTIFICATION_SEARCH = "search";
    private static final String PUSH_NOTIFICATION_BROWSER = "browser";
    private static final String PUSH_NOTIFICATION_MESSAGE = "message";
    static final String PUSH_NOTIFICATION_LID = "lid";
    private static final String PUSH_NOTIFICATION_NOTIFICATION = "notification";
    private static final String PUSH_NOTIFICATION_NNO = "nno";
    private static final String PUSH_NOTIFICATION_DOWNLOAD = "download";
    static final String PUSH_NOTIFICATION_URL = "url";
    static final String PUSH_NOTIFICATION_CALL = "call";
    static final String PUSH_NOTIFICATION_PREVIEW = "preview";
    static final String PUSH_NOTIFICATION_SM = "sm";
    static final String PUSH_NOTIFICATION_BROWSERTYPE = "bt";

    // Downloadコンテンツ
    static final String PUSH_NOTIFICATION_C2D = "c2d"; //ContentId or Contentnumber
    static final String PUSH_NOTIFICATION_AID = "aid"; //Article-ID
    static final String PUSH_NOTIFICATION_SNO = "sno"; //Segment-Number

    /**
     * Extra key under which messageNotification stores the whole payload Bundle in the startup
     * Intent. getDataFromIntent reads the Bundle back under the same key, and a missing extra
     * makes it return null.
     */
    private static final String PUSH_NOTIFICATION_DATA = "push_notification_data";

    /**
     * Boolean extra read by getDataFromIntent. When an Intent lacks it, the data is built as not
     * received in the foreground, because the read defaults to false.
     */
    public static final String PUSH_NOTIFICATION_IS_FOREGROUND = "is_foreground";

    /**
     * Eagerly created singleton returned by getInstance. The constructor is private, so the
     * listener and the executor live on this one shared instance.
     */
    private static PushNotification sInstance = new PushNotification();

    /**
     * First delay in milliseconds before a retry of the favorites fetch, the metadata update or
     * the cover image fetch. Each retry doubles it, so the waits are 15000, 30000 and 60000 ms.
     */
    private static final long ENABLE_DELAY = 15000L;

    /**
     * Read only in the open button of the foreground dialog. A true result from handleNotification
     * stops the default startActivity of the startup Intent.
     */
    PushNotificationListener pushNotificationListener = null;

    /**
     * Single thread, so silent payloads are processed one at a time in arrival order and off the
     * caller's thread. handlePushNotification returns as soon as the task is queued.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    /**
     * Upper bound for each retry counter. The counters start at 0 and are checked with "<" before
     * incrementing, so each step runs at most four times (one attempt plus three retries).
     */
    private static final int PUSH_NOTIFICATION_RETRY_COUNT = 3;

    /**
     * Key whose value is only written to the verbose log just before a silent download.
     */
    static final String PUSH_NOTIFICATION_EPUB_TYPE = "et";

    // ダウンロード種別（Wi-Fiのみ / お気に入りのみのビットフラグ）
    static final String PUSH_NOTIFICATION_DOWNLOAD_TYPE = "dt";

    /**
     * Bits of the "dt" payload value. Bit 0 switches the download network type from WIFI to
     * WIFI_IGNORE_SETTING. Bit 1 limits the download to series that are favorites with automatic
     * download on. For example, a value of 3 sets both bits.
     */
    private static final int DOWNLOAD_TYPE_BIT_WIFI_ONLY = 0x00000001;
    private static final int DOWNLOAD_TYPE_BIT_FAVORITE_ONLY = 0x00000002;

    /**
     * Hook that lets the host app take over when the foreground dialog's open button is tapped. It
     * receives the raw type string and the full payload Bundle.
     */
    public interface PushNotificationListener {
        /**
         * プッシュ通知を処理します。
         * {@link PushNotification#setPushNotificationListener(PushNotificationListener)} でコールバックを登録している場合に呼ばれます。
         *
         * @param pushNotificationType プッシュ通知のタイプを表す文字列
         * @param data                プッシュ通知のデータ
         * @return プッシュ通知を処理した場合は true。処理しなかった場合は false
         */
        boolean handleNotification(String pushNotificationType, Bundle data);
    }

    /**
     * PushNotificationListener を登録します
     *
     * @param pushNotificationListener プッシュ通知の処理を行う PushNotificationListener
     */
    public void setPushNotificationListener(PushNotificationListener pushNotificationListener) {
        // Replaces any earlier listener. Passing null restores the default behaviour, in which the
        // dialog's open button starts the startup Intent.
        Timber.d("setPushNotificationListener() called. %s", pushNotificationListener);
        this.pushNotificationListener = pushNotificationListener;
    }

    private PushNotification() {
    }

    /**
     * PushNotificationのインスタンスを取得します。
     *
     * @return PushNotificationのインスタンス
     */
    public static PushNotification getInstance() {
        return sInstance;
    }

    public void registerDeviceToken() {
        // Device token registration is delegated entirely to MwFcmRegister; none of the
        // notification paths here depend on its result.
        MwFcmRegister.registerToMwDevice();
    }

    /**
     * プッシュ通知を処理します。
     *
     * @param data データ
     */
    public void handlePushNotification(Bundle data) {
        // The Bundle is read without a null check, so callers must pass a non-null payload.
        Timber.d("start handlePushNotification: data=%s", data);

        // While the app lock is active, the payload is dropped with no queueing or retry. Neither
        // silent work nor a visible notification happens for it.
        if (AppLockManager.isAppLock()) {
            return;
        }

        String type = data.getString(PUSH_NOTIFICATION_TYPE);

        // Silent types skip the notify flag entirely, so downloads and rich-notification fetches
        // still run when the user has turned visible notifications off.
        if (PUSH_NOTIFICATION_DOWNLOAD.equals(type) || PUSH_NOTIFICATION_NOTIFICATION.equals(type)) {
            //データタイプがdownload または notificationはサイレント通知(通知センタに出さない)の処理を行う
            silentNotification(data);
        } else {
            //それ以外の場合、ユーザ通知設定がONの場合に通知を行う
            if (isNotifyEnabled()) {
                // Only the stored app flag gates this path. The system-level setting that
                // checkUserNotificationSetting also consults is not checked here.
                messageNotification(data);
            }
        }
        Timber.d("end handlePushNotification");
    }

    /**
     * 通知するか(そのメソッドがtrueを返すときメッセージを表示する)
     * を取得する。通知するときはtrueを返す
     * @return 通知設定
     */
    boolean isNotifyEnabled() {
        // A missing setting counts as enabled, and true is written back so later reads find a
        // stored value. Only an explicit false suppresses visible notifications.
        Boolean notifyEnabled = (Boolean) Configuration.get(ConfigurationKey.NOTIFY_ENABLED);
        if (notifyEnabled == null) {
            notifyEnabled = true;
            Configuration.put(ConfigurationKey.NOTIFY_ENABLED, notifyEnabled);
        }
        Timber.d("isNotifyEnabled() -> %s", notifyEnabled);
        return notifyEnabled;
    }

    /**
     * 通知設定が有効か否かをチェックします。
     * 有効ならtrueを返す
     *
     * @return true: 有効(通知が可能)
     */
    public boolean checkUserNotificationSetting() {
        // Both the stored app flag and the system setting must be true. The system is queried only
        // after the app flag passes.
        Timber.d("Start checkUserNotificationSetting");

        // Shared Prefs の通知設定がオフの場合は Notification Manager には聞かずに false を返す。
        if (!isNotifyEnabled()) {
            Timber.d("checkUserNotificationSetting() -> %s (Shared prefs setting is off.)", false);
            return false;
        }

        // NotificationManagerCompat reports whether the user has blocked notifications for the
        // whole app at system level.
        boolean isAreNotificationsEnabled =
                NotificationManagerCompat.from(ContextUtility.getContext()).areNotificationsEnabled();
        Timber.d("checkUserNotificationSetting() -> %s", isAreNotificationsEnabled);
        return isAreNotificationsEnabled;
    }

    /**
     * silentNotification first checks the service type on the caller's thread, then queues the
     * rest on mExecutorService. A "notification" payload fetches rich notification data. A
     * "download" payload goes through a chain of product checks before queueing an archive
     * download; each failed check logs NO_0901 with its own detail string and stops.
     */
    @SuppressWarnings("ConstantConditions")
    private void silentNotification(Bundle data) {

        Timber.d("silentNotification called.");

        ServiceType serviceType = ServiceManager.getInstance().getServiceType(AccountType.SUB);

       // Traced case by case, processing continues for the "notification" type under PREVIEW, or
       // for any type when the service type is not DEMO, NONE or PREVIEW. So DEMO and NONE always
       // stop here, and PREVIEW continues only for rich notifications.
       if (!((PUSH_NOTIFICATION_NOTIFICATION.equals(data.getString(PUSH_NOTIFICATION_TYPE)) &&
               // プレビューアプリも、リッチ通知受信サイレント通知ならば処理を行う。
               serviceType == ServiceType.PREVIEW) ||
               (serviceType != ServiceType.DEMO &&
               serviceType != ServiceType.NONE && serviceType != ServiceType.PREVIEW))) {
               Timber.d("silentNotification():serviceType = %s failed!", serviceType);
               return;
       }

            // The type is read again inside the task, so the executor thread decides between the
            // rich-notification path and the download path.
            mExecutorService.execute(() -> {

                String type = data.getString(PUSH_NOTIFICATION_TYPE);

                if (PUSH_NOTIFICATION_NOTIFICATION.equals(type)) {
                    // リッチ通知処理
                    String nnoData = data.getString(PUSH_NOTIFICATION_NNO);
                    Timber.d("silentNotification: RichNotification nno=%s", nnoData);

                    if (nnoData == null) {
                        // 必須項目未定義のエラーをログ送信
                        LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_COMMON,
                                ErrorNo.NO_0901, "1,nno,null");
                        return;
                    }

                    String nno;
                    // Only the last five characters are used, so "abcdefg" becomes "cdefg" and a
                    // five-character value is used whole. Values of four characters or fewer are
                    // logged as invalid and dropped.
                    if (nnoData.length() > 4) {
                        nno = nnoData.substring(nnoData.length() - 5);
                    } else {
                        Timber.w("silentNotification: RichNotification nno is invalid.");
                        // 必須項目不正のエラーをログ送信
                        LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_COMMON,
                                ErrorNo.NO_0901, "1,nno,%s", nnoData);
                        return;
                    }

                    if (nno.length() <= 0) {
                        // 必須項目不正のエラーをログ送信
                        LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_COMMON,
                                ErrorNo.NO_0901, "1,nno,%s", nno);
                    }
                    // With no network, nothing is fetched and no retry is scheduled, so the rich
                    // notification for this payload is not requested again here.
                    if (Reachability.isNetworkingAvailable()) {
                        Timber.d("silentNotification: RichNotification serviceType=%s", serviceType);
                        // demo以外はリッチ通知データを取得する
                        if (!ServiceType.DEMO.equals(serviceType)) {
                            // The fetch uses the MAIN account even though the gate above checked
                            // the SUB service type. Its completion result is only logged.
                            RichNotification.getRichNotificationData(nno, AccountType.MAIN, new RichNotification.CompletionListener() {
                                @Override
                                public void onComplete(boolean successful) {
                                    Timber.d("silentNotification: getRichNotificationData()->onComplete(%s)", successful);
                                }
                            });
                        }
                    }
                } else if (PUSH_NOTIFICATION_DOWNLOAD.equals(type)) {
                    //データタイプがdownloadはサイレントダウンロードの処理を行う
                    // マガジンアプリでのみサイレントダウンロード処理を行う。
                    // なお、デモアプリは処理を行わない。
                    if (!ServiceManager.getInstance().isAppTypeMagazine() ||
                            serviceType == ServiceType.DEMO ||
                            serviceType == ServiceType.NONE   ||
                            serviceType == ServiceType.PREVIEW) {
                        // Reached for non-magazine apps and for the DEMO, NONE and PREVIEW service
                        // types. The download payload is ignored without an error log.
                        return;
                    }

                    // pid, cid and c2d are read once here. The later callbacks capture them for
                    // their log messages.
                    String pid = data.getString(PUSH_NOTIFICATION_PID);
                    String cid = data.getString(PUSH_NOTIFICATION_CID);
                    String c2d = data.getString(PUSH_NOTIFICATION_C2D);

                    // pidが来ない場合があるので、cidから作るようにした.
                    String pidTmp = pid;
                    String contentCode = c2d;
                    // When pid is missing, the product id is taken from cid, and the content code
                    // becomes the AUTHORIZED type's integer followed by "000"; if toInt() returned
                    // 1, that would be "1000". Otherwise c2d is used as the content code as it
                    // stands, and may be null.
                    if (StringUtility.isNullOrEmpty(pid)) {
                        ContentId contentId = new ContentId(cid);
                        pidTmp = contentId.getProductId();
                        ContentType userContentType = ContentType.AUTHORIZED;
                        contentCode = userContentType.toInt() + "000";
                    }

                    // The Product starts with segment "000", and the update callback later
                    // replaces the segment from the content code. productId and contentCodeFinal
                    // are effectively-final copies so the lambdas can capture them.
                    Product product = new Product(pidTmp, "000");
                    String contentCodeFinal = contentCode;
                    String productId = pidTmp;

                    // 雑誌を更新する
                    ProductsManager.getInstance().updateDlContentCode(product, DownloadRequest.Priority.MIDDLE, () -> {
                        // ContentCodeの形式変換（GroupCode部分を外す）
                        boolean isContentTypeMatch = false;
                        // The first character of the content code is read as the content type
                        // digit and the rest as the segment number. For example, "1000" gives
                        // segment "000" and type 1, which must equal
                        // product.getContentType().toInt(). A null or short code, or a non-digit
                        // first character, leaves the match false; the raw c2d is then logged with
                        // "1-" and processing stops.
                        if (contentCodeFinal != null && contentCodeFinal.length() > 3) {
                            product.setSegmentNo(contentCodeFinal.substring(1));
                            try {
                                if (Integer.parseInt(contentCodeFinal.substring(0, 1)) == product.getContentType().toInt()) {
                                    isContentTypeMatch = true;
                                }
                            } catch (NumberFormatException e) {
                                Timber.w(e, "content type parse error. (contentCode=" + contentCodeFinal + ")");
                            }
                        }
                        if (!isContentTypeMatch) {
                            // c2dのうち、contenttyeが要求されているものと一致していなかったらエラー.
                            LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_COMMON,
                                    ErrorNo.NO_0901, "1,c2d,1-%s", c2d);
                            return;
                        }

                        // Product info is requested with false as the second argument. The checks
                        // below run in order: missing info, empty content codes, no ContentInfo
                        // for the product's content code, empty tags, and an empty series tag id.
                        // Each failure logs NO_0901 with a distinct detail and stops.
                        ProductsManager.getInstance().getProductInfo(product, false, new ProductsManager.ProductInfoCallback() {
                            @Override
                            public void onFinished(boolean result, ProductInfo productInfo) {
                                if (productInfo == null) {
                                    // 雑誌情報サーバ側のエラー
                                    LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_COMMON,
                                            ErrorNo.NO_0901, "1,product-info");
                                    return;
                                }
                                if (CollectionUtility.isEmpty(productInfo.getContentCodes())) {
                                    // c2dで指定されたcontentCodesがproduct-info内に存在しない場合.
                                    LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_COMMON,
                                            ErrorNo.NO_0901, "1,c2d,2-%s", c2d);
                                    return;
                                }
                                // The lookup key is product.getContentCode(), read after the
                                // segment number was set from the content code above.
                                ProductInfo.ContentInfo contentInfo = productInfo.getContentInfo().get(product.getContentCode());
                                if (contentInfo == null) {
                                    // 存在しないcontentCodesが指定された.
                                    LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_COMMON,
                                            ErrorNo.NO_0901, "1,c2d,3-%s", c2d);
                                    return;
                                }
                                if (CollectionUtility.isEmpty(contentInfo.getTags())) {
                                    // サーバエラー
                                    Timber.w("silentNotification: seriesTagId is empty. (pid=%s, c2d=%s, cid=%s)", pid, c2d, cid);
                                    LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_COMMON,
                                            ErrorNo.NO_0901, "1,product-info,tags");
                                    return;
                                }
                                // The series tag id is the key used for both the favorite lookup
                                // and the FavoriteDownloadManager duplicate check below.
                                String seriesTagId = ProductsManager.getTagId(contentInfo);
                                if (TextUtils.isEmpty(seriesTagId)) {
                                    // サーバエラー
                                    Timber.w("silentNotification: seriesTagId is empty. (pid=%s, c2d=%s, cid=%s)", pid, c2d, cid);
                                    LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_COMMON,
                                            ErrorNo.NO_0901, "1,product-info,series_tag_id");
                                    return;
                                }

                                // Wi-Fiのみ or お気に入りのみのフラグを取得する.
                                DownloadRequest.NetworkType networkType =  DownloadRequest.NetworkType.WIFI;
                                // "dt" may arrive as a Number or as a String; strings are parsed
                                // in base 16, so "10" gives 16 and sets neither bit. A parse
                                // failure logs "1,dt" and leaves 0, which means the WIFI network
                                // type and no favorite restriction. Values of any other object
                                // type are ignored the same way.
                                int downloadTypeBit = 0;
                                Object downloadTypeObj = data.get(PUSH_NOTIFICATION_DOWNLOAD_TYPE);

                                if (downloadTypeObj != null) {
                                    try {
                                        if (downloadTypeObj instanceof Number) {
                                            downloadTypeBit = ((Number) downloadTypeObj).intValue();
                                        } else if (downloadTypeObj instanceof String) {
                                            downloadTypeBit = Integer.parseInt(downloadTypeObj.toString(), 16);
                                        }
                                    } catch (NumberFormatException ignored) {
                                        LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_COMMON,
                                                ErrorNo.NO_0901, "1,dt");
                                    }
                                }

                                // With bit 0 set, networkType changes from WIFI to
                                // WIFI_IGNORE_SETTING; bit 1 is tested separately, so each flag
                                // works on its own.
                                if ((downloadTypeBit & DOWNLOAD_TYPE_BIT_WIFI_ONLY) == DOWNLOAD_TYPE_BIT_WIFI_ONLY) {
                                    // Wi-Fiネットワークステータス無視
                                    networkType = DownloadRequest.NetworkType.WIFI_IGNORE_SETTING;
                                }
                                if ((downloadTypeBit & DOWNLOAD_TYPE_BIT_FAVORITE_ONLY) == DOWNLOAD_TYPE_BIT_FAVORITE_ONLY) {
                                    // お気に入りのみフラグが立っていたら、自動ダウンロードのフラグが立っている
                                    // お気に入りかどうかをチェックする
                                    FavoritesV2 favorite = FavoriteUtility.getFavorite(seriesTagId);
                                    // Favorite-only rules: a series that is not a favorite stops
                                    // with only a warning log, and a favorite whose autoDl is not
                                    // 1 logs NO_0902 with the series tag id before stopping.
                                    if (favorite == null) {
                                        // お気に入りではなかった場合は、自動ダウンロードしない。
                                        Timber.w("silentNotification: DownloadType = FavoriteOnly. favorite is null  seriesTagId:%s", seriesTagId);
                                        return;
                                    } else if (favorite.autoDl != AUTO_DL_ON) {
                                        // お気に入りではあるが、自動ダウンロードの設定が無効の場合は、自動ダウンロードしない。
                                        Timber.w("silentNotification: DownloadType = FavoriteOnly. AutoDownload OFF  seriesTagId:%s", seriesTagId);
                                        LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_COMMON,
                                                ErrorNo.NO_0902, seriesTagId);
                                        return;
                                    }
                                }

                                // 既に同じProductIdでダウンロードを始めている場合は何もしない。
                                String oldProductId = FavoriteDownloadManager.getProductId(seriesTagId);
                                // If FavoriteDownloadManager already records this product id for
                                // the series, a repeated push does nothing. A different product id
                                // for the same series goes ahead, and addData records the new
                                // product.
                                if (TextUtils.equals(productId, oldProductId)) {
                                    Timber.d("silentNotification: Already download started before. (cid=%s)", cid);
                                    return;
                                }

                                Timber.d("silentNotification: start downloading favorite content.");
                                //ファボリストに Product の情報を登録する
                                FavoriteDownloadManager.addData(product);

                                // The name comes from the product info first, and then from the
                                // content info cache. If both are empty, the download request gets
                                // a null notification object.
                                String contentName = contentInfo.getContentName();
                                if (TextUtils.isEmpty(contentName)) {
                                    //製品情報から名前が取得できなかった場合コンテンツ情報から名前を取得する
                                    ContentInfo info = ContentInfoManager.getContentInfo(product, true);
                                    if (info != null) {
                                        contentName = info.mName;
                                    }
                                }

                                DownloadRequest.Notification notification = !TextUtils.isEmpty(contentName) ?
                                        new DownloadRequest.Notification(contentName) : null;

                                Timber.v("et=%s", data.getString(PUSH_NOTIFICATION_EPUB_TYPE));
                                //ストレージを初期化する
                                StorageManager.initialize();

                                // Storage is initialized and the optional migration worker runs
                                // synchronously on the executor thread, before the archive
                                // download is requested. If no worker was set, only a warning is
                                // logged and the download still proceeds.
                                if (sMigrationWorker != null) {
                                    sMigrationWorker.migrate();
                                } else {
                                    Timber.w("sMigrationWorker is null.");
                                }
                                // The whole archive is queued in the US_FIFO queue, using the
                                // network type chosen from "dt" above.
                                ContentUtility.downloadArchive(product, DownloadQueue.QueueType.US_FIFO, networkType, DownloadRequest.ArchiveType.ARCHIVE_ALL, notification);
                            }
                        });
                    });
                }
            });
    }

    /**
     * Hook supplied by the host through setMigrationWorker. Its migrate method runs right before
     * each silent archive download.
     */
    public interface MigrationWorker {
        void migrate();
    }

    /**
     * Static, so the hook is shared by all callers. It stays null until setMigrationWorker is
     * called.
     */
    private static MigrationWorker sMigrationWorker = null;

    public static void setMigrationWorker(MigrationWorker migrationWorker) {
        sMigrationWorker = migrationWorker;
    }

    /**
     * synchronized keeps two payloads from interleaving while their Intents are built. The retries
     * and callbacks that are posted later run after the lock has been released.
     */
    private synchronized void messageNotification(final Bundle data) {
        Timber.d("messageNotification called.");
        final String type = data.getString(PUSH_NOTIFICATION_TYPE);
        String message = data.getString(PUSH_NOTIFICATION_MESSAGE);

        // Each call copies the startup Intent from PushNotificationManager, so every notification
        // gets its own action, data and payload extra.
        Intent intent = new Intent(PushNotificationManager.getInstance().getNotificationStartupIntent());
        intent.putExtra(PUSH_NOTIFICATION_DATA, data);

        // The foreground state and both time strings are captured once, at receipt. A notification
        // shown after several retries therefore still shows the receipt time, and its popup choice
        // reflects the state at receipt.
        final boolean isForeground = ActivityLifecycleUtility.getInstance().isApplicationInForeground();
        Timber.d("messageNotification: isApplicationInForeground=%s", isForeground);

        // The short time goes into the collapsed layout and the full date and time into the
        // expanded layout.
        final String time = DateUtility.toString(new Date(System.currentTimeMillis()), "H:mm");
        final String dateTime = DateUtility.toString(new Date(System.currentTimeMillis()), "yyyy/M/d H:mm");

        // A payload without a type is dropped after the Intent has been built, so nothing is shown
        // for it.
        if (type == null) {
            return;
        }
        switch (type) {
            // Launch payloads use notification id 1. The chosen tag separates one launch
            // notification from another.
            case PUSH_NOTIFICATION_LAUNCH: {
//              Action:	"launch"
//              Data:	"launch:" + cid or pid or tid or "" (empty)

                final String lid = data.getString(PUSH_NOTIFICATION_LID);
                // When tid is null or empty, lid takes its place in every later check and lookup.
                final String tid = data.getString(PUSH_NOTIFICATION_TID);
                final String cid = data.getString(PUSH_NOTIFICATION_CID);
                final String pid = data.getString(PUSH_NOTIFICATION_PID);
                Timber.d("messageNotification: Data type=%s, lid=%s, tid=%s, cid=%s, pid=%s", type, lid, tid, cid, pid);

                // tid が無い場合は lid を使う
                final String tidOrLid = StringUtility.isNullOrEmpty(tid) ? lid : tid;

                // The tag is the first id that passes its length check, in the order cid, pid,
                // then tid-or-lid. For example, an invalid cid with a valid pid selects pid.
                String tagTmp = null;
                intent.setAction(PUSH_NOTIFICATION_LAUNCH);
                if (ContentUtility.checkIdLengthForContentId(cid)) {
                    tagTmp = cid;
                } else if (ContentUtility.checkIdLengthForProductId(pid)) {
                    tagTmp = pid;
                } else if (ContentUtility.checkIdLengthForListIdOrTagId(tidOrLid)) {
                    tagTmp = tidOrLid;
                }

                if (tagTmp != null) {
                    // cid、pid、tid の優先順で Uri をセットする
                    final String tag = tagTmp;
                    // The Intent data becomes a "launch" URI with the tag as its scheme-specific
                    // part, so PendingIntent matching differs per tag.
                    intent.setData(Uri.fromParts(PUSH_NOTIFICATION_LAUNCH, tag, null));

                // メタデータを更新してから通知を表示する
                MainHandler.post(new Runnable() {
                    // The counter and interval are fields of this Runnable. retryUpdateMetadata
                    // re-posts the same object, so the counts carry over between attempts and the
                    // interval keeps doubling.
                    int metadataUpdateRetryCount = 0;
                    long metadataUpdateInterval = ENABLE_DELAY;

                    private void retryUpdateMetadata() {

                        Timber.d("messageNotification: retryUpdateMetadata RetryCount=%d NextInterval=%d(ms) ListID=%s",

                                metadataUpdateRetryCount, metadataUpdateInterval, lid);

                        // Re-posting this Runnable makes run start the whole refresh again. The
                        // interval is doubled only after posting, so the first retry waits 15000
                        // ms.
                        MainHandler.postDelayed(this, metadataUpdateInterval);

                        metadataUpdateInterval *= 2;
                    }

                    @Override
                    public void run() {

                        // Outside DM, the favorites list is refreshed from the server. In DM, a
                        // metadata update is used instead, with the shortcuts below.
                        if (!ServiceUtility.isDM()) {
                            FavoriteManager.startGetFavoriteListFromServer(new FavoriteManager.GetFavoriteListCallback() {
                                @Override
                                public void onFinished(List<GetFavoriteListRequest.JsonResponse.Magazine> magazines, String errorCode) {
                                    Timber.d("messageNotification: startGetFavoriteListFromServer result=%s tidOrLid=%s", errorCode, tidOrLid);
                                    // Any error code other than these two counts as a failure. It
                                    // is logged as NO_0904 with "1-2" and retried; after the third
                                    // retry the notification is shown anyway.
                                    if (!("03000".equals(errorCode) || "03001".equals(errorCode))) {
                                        LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.MWSDK_COMMON,
                                                ErrorNo.NO_0904, "1-2,%s,%d,%s", tag, metadataUpdateRetryCount, errorCode);

                                        if (metadataUpdateRetryCount < PUSH_NOTIFICATION_RETRY_COUNT) {
                                            // 失敗と考えて、リトライする
                                            metadataUpdateRetryCount++;
                                            retryUpdateMetadata();
                                            return;
                                        }
                                    }
                                    startShowNotification();
                                }
                            });
                        } else {
                            // tag が有効なIDでない場合はメタデータを更新せずに通知する
                            boolean isHandleTID = TextUtils.equals(tag, tidOrLid) && !ContentUtility.checkIdLengthForListIdOrTagId(tidOrLid);
                            // If the tag matches an id whose own check fails, the refresh is
                            // skipped and the text-only notification is shown straight away.
                            boolean isHandleCID = TextUtils.equals(tag, cid) && !ContentUtility.checkIdLengthForContentId(cid);
                            boolean isHandlePID = TextUtils.equals(tag, pid) && !ContentUtility.checkIdLengthForProductId(pid);
                            if (isHandleTID || isHandleCID || isHandlePID) {
                                startShowNotificationInner();
                                return;
                            }

                            // Tag ids known to TagIdToNextViewConverter skip the metadata update
                            // entirely.
                            if (TagIdToNextViewConverter.isIncludeTagId(tidOrLid)) {
                                // 画面遷移用のタグIDの場合はメタデータを更新しない
                                startShowNotification();
                                return;
                            }

                            // メタデータ更新
                            if (ServiceManager.getInstance().getMetadataType(AccountType.MAIN) == MetadataType.NONE) {
                                // With no metadata type for the MAIN account, no update is
                                // attempted and the notification is shown at once.
                                startShowNotification();
                                return;
                            }

                            // updateMetadata returning false means the update could not start.
                            // That case is logged with empty result fields and retried like a
                            // failed update, and the notification is shown after the last retry.
                            if (!MetadataManager.getInstance().updateMetadata(false, true,
                                    new QualifiedInfoUpdateCallback() {
                                        @Override
                                        public void onDownloadStart() {
                                            // No Impl.
                                        }

                                        @Override
                                        public void onUpdateFinished(final UpdateResult result, final MwException errorInfo) {
                                            Timber.d("messageNotification: metadataUpdateResult=%s tidOrLid=%s", result, tidOrLid);
                                            // SUCCESS and NOT_MODIFIED both count as success. Any
                                            // other result is logged with "1-1" and retried up to
                                            // the limit.
                                            if (!(result == UpdateResult.SUCCESS || result == UpdateResult.NOT_MODIFIED) // エラーとみなす対象
                                                ) {
                                                LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.MWSDK_COMMON,
                                                        ErrorNo.NO_0904, "1-1,%s,%d,%s,%s", tag, metadataUpdateRetryCount, result, errorInfo);

                                                if (metadataUpdateRetryCount < PUSH_NOTIFICATION_RETRY_COUNT) {
                                                    // 失敗と考えて、リトライする
                                                    metadataUpdateRetryCount++;
                                                    retryUpdateMetadata();
                                                    return;
                                                }
                                            }
                                            startShowNotification();
                                        }
                                    })) {
                                // メタデータ更新を開始できなかった場合
                                LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.MWSDK_COMMON,
                                        ErrorNo.NO_0904, "1-1,%s,%d,,", tag, metadataUpdateRetryCount);

                                if (metadataUpdateRetryCount < PUSH_NOTIFICATION_RETRY_COUNT) {
                                    // 失敗と考えて、リトライする
                                    metadataUpdateRetryCount++;
                                    retryUpdateMetadata();
                                } else {
                                    startShowNotification();
                                }
                            }
                        }
                    }

                    // Dispatches on which id the tag equals, checked in the order tid-or-lid, cid,
                    // pid. A tid-or-lid tag gives a text-only notification; a cid tag has its
                    // product id derived and takes the cover path; a pid tag takes the cover path
                    // directly.
                    void startShowNotification() {

                        if (TextUtils.equals(tag, tidOrLid)) {
                            startShowNotificationInner();

                        } else if (TextUtils.equals(tag, cid)) {
                            ContentId cidTmp = new ContentId(cid);
                            String pid = cidTmp.getProductId();
                            startGetCoverImage(pid);

                        } else if (TextUtils.equals(tag, pid)) {
                            startGetCoverImage(pid);
                        }
                    }

                    // The title comes from the converter for screen-transition tag ids. Otherwise
                    // it is the name of the last metadata entry whose list id or tag id equals
                    // tidOrLid, since the loop does not stop at the first match.
                    void startShowNotificationInner() {

                        MainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                List<JsonQualifiedInfo> tagMetadata = MetadataWrapper.getTagsMetadata(ServiceSelect.ALL);
                                String name = null;

                                // タグの名前を決定する
                                if (TagIdToNextViewConverter.isIncludeTagId(tidOrLid)) {
                                    // 画面遷移用のタグID
                                    name = TagIdToNextViewConverter.convertTagIdToName(tidOrLid);
                                } else {
                                    // 通常のタグID
                                    for (JsonQualifiedInfo qualifiedInfo : tagMetadata) {
                                        if (tidOrLid != null && (tidOrLid.equals(qualifiedInfo.getListId())
                                                || tidOrLid.equals(qualifiedInfo.getTagId()))) {
                                            name = qualifiedInfo.getName();
                                        }
                                    }
                                    // Without a tag name, the app title is used. The miss is
                                    // logged as NO_0903 unless the service is MW.
                                    if (TextUtils.isEmpty(name)) {
                                        // タグ名を取得できなかった場合、アプリのタイトルを通知のタイトルに表示する
                                        Timber.d("messageNotification: onGetData: Failed to get tag name: %s", tidOrLid);
                                        name = PushNotificationManager.getInstance().getTitle();
                                        if (!ServiceUtility.isMW()) {
                                            LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.MWSDK_COMMON,
                                                    ErrorNo.NO_0903, "1,%s", tag);
                                        }
                                    }
                                }

                                // The same id 1 and tag go to both the builder's group and
                                // showNotification, so a later push with the same tag replaces
                                // this entry.
                                NotificationCompat.Builder builder =
                                        createNotificationBuilder(1, tag, message, intent);
                                builder.setContentTitle(name).setContentText(message);

                                // no image
                                setNotificationNoImage(builder, name, time, message);
                                setExpandNotificationNoImage(builder, name, dateTime, message);

                                showNotification(1, tag, builder.build());
                                // The popup follows the notification and uses the foreground state
                                // captured at receipt.
                                showPopup(isForeground, data, intent);
                            }
                        });
                    }

                    // When the MAIN metadata type is NONE, this returns before posting, and
                    // neither a notification nor a popup is shown.
                    void startGetCoverImage(final String pid) {

                        if (ServiceManager.getInstance().getMetadataType(AccountType.MAIN) == MetadataType.NONE) {
                            // 通知時には、まだ metadata が取得できていない場合がある。
                            Timber.w("messageNotification: Since MetadataType is NONE, startGetCoverImage does nothing.");
                            return;
                        }

                        MainHandler.post(new Runnable() {

                            // This Runnable keeps its own retry counter and interval, separate
                            // from the metadata retry state.
                            int mRetryCount = 0;
                            long mInterval = ENABLE_DELAY;

                            private void retryGetCoverImage() {

                                Timber.d("messageNotification: retryCoverImage RetryCount=%d NextInterval=%d(ms) ProductId=%s",
                                        mRetryCount, mInterval, pid);

                                MainHandler.postDelayed(this, mInterval);

                                mInterval *= 2;
                            }

                            @Override
                            public void run() {

                               // The Product is built from the pid alone, without a segment
                               // number.
                               Product product = new Product(pid);
                               ContentUtility.getCoverImage(product, (byte[] bytes, MwException errorInfo) -> {
                                        boolean isCoverImage = (bytes != null);

                                        Timber.d("messageNotification: isCoverImage=%s ProductId=%s errorInfo=%s", isCoverImage, pid, errorInfo);
                                        // Null bytes trigger up to three retries, waiting 15000,
                                        // 30000 and 60000 ms. After the last failure the miss is
                                        // logged with "6," and the notification is built without
                                        // an image.
                                        if (!isCoverImage) {
                                            if (mRetryCount < PUSH_NOTIFICATION_RETRY_COUNT) {
                                                mRetryCount++;
                                                retryGetCoverImage();
                                                return;
                                            } else {
                                                LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.MWSDK_COMMON,
                                                        ErrorNo.NO_0903, "6,%s", tag);
                                            }
                                        }

                                        // For mook content the title is the content name;
                                        // otherwise it is the magazine name. The expanded view
                                        // always uses the content name, and both fall back to the
                                        // app title when there is no metadata.
                                        JsonContentQualifiedInfo magazine =
                                                MetadataWrapper.getQualifiedContent(product, ServiceSelect.ALL);
                                        String name = PushNotificationManager.getInstance().getTitle();
                                        String contentName = PushNotificationManager.getInstance().getTitle();
                                        if (magazine != null) {
                                            if (MetadataManager.isMookContent(product)) {
                                                name = magazine.getName();
                                            } else {
                                                name = magazine.getMagazine();
                                            }
                                            contentName = magazine.getName();
                                        } else {
                                            Timber.d("messageNotification: onGetData: Failed to get magazine/content name: %s", pid);
                                            LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.MWSDK_COMMON,
                                                    ErrorNo.NO_0903, "5,%s", tag);
                                        }

                                        NotificationCompat.Builder builder =
                                                createNotificationBuilder(1, tag, message, intent);
                                        builder.setContentTitle(name).setContentText(message);
                                        // decodeByteArray can return null for bytes it cannot
                                        // decode, and then the no-image layouts are used. The
                                        // expanded view decodes the bytes again into a separate
                                        // Bitmap.
                                        Bitmap coverBitmap = isCoverImage ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
                                        if (coverBitmap != null) {
                                            setNotification(builder, coverBitmap,
                                                    name, time, message);
                                            setExpandNotification(builder, BitmapFactory.decodeByteArray(bytes, 0, bytes.length),
                                                    contentName, dateTime, message);
                                        } else {
                                            // no image
                                            setNotificationNoImage(builder, name, time, message);
                                            setExpandNotificationNoImage(builder, contentName, dateTime, message);
                                        }

                                        showNotification(1, tag, builder.build());
                                        showPopup(isForeground, data, intent);
                                    });
                            }
                        });
                    }
                });
                } else {
                    // With no usable id, the data is a "launch" URI with an empty part.
                    // setupNotification then shows a text-only notification under a timestamp tag.
                    intent.setData(Uri.fromParts(PUSH_NOTIFICATION_LAUNCH, "", null));
                    setupNotification(1, "", message, intent, data);
                }

                break;
            }

            // View payloads use notification id 2. Only the first key present among p2d, pid, aid
            // and cid is examined, even when that key fails its check.
            case PUSH_NOTIFICATION_VIEW: {
//              Action:	"view"
//              Data:	"view:" + tag

//              p2d の長さ
//              129byte               -> aid(ContentId-V1) または p2d
//              64byte 未満            -> 無視
//              それ以外               -> 先頭64byteを ProductId とする

                intent.setAction(PUSH_NOTIFICATION_VIEW);

                String p2d = data.getString(PUSH_NOTIFICATION_P2D);
                String pid = data.getString(PUSH_NOTIFICATION_PID);
                String cid = data.getString(PUSH_NOTIFICATION_CID);
                String aid = data.getString(PUSH_NOTIFICATION_AID);
                String sno = data.getString(PUSH_NOTIFICATION_SNO);
                // A missing or empty sno defaults to "000", and it becomes the segment of the
                // Product used for the cover image.
                if (StringUtility.isNullOrEmpty(sno)) {
                    sno = "000";
                }
                String tmpProductId = null;
                String tmpTag = null;
                if (p2d != null) {
                    Timber.d("messageNotification: Data type=%s,Product-ID=%s", type, pid);

                    // At exactly 129 characters, aid is used when it passes the pattern check and
                    // a legacy cache exists for the first 64 characters with the SUB content type
                    // and sno; otherwise the whole p2d is both product id and tag. Under 64
                    // characters nothing is chosen. At any other length the first 64 characters
                    // are the product id and the full p2d is the tag, so a 100-character p2d
                    // yields 64.
                    if (p2d.length() == 129) {

                        // aid が有効で、p2d 先頭の ProductId のキャッシュがある場合は aid を使う
                        boolean isV1 = false;
                        if (ContentUtility.checkIdPattern(aid)) {
                            String productId = p2d.substring(0, 64);
                            ContentType contentType = ServiceManager.getInstance().getContentType(AccountType.SUB);
                            if (ContentUtility.hasLegacyProductCache(new Product(productId, contentType.toInt(), sno))) {
                                isV1 = true;
                            }
                        }
                        if (isV1) {
                            // The first 18 characters of aid form the ContentId from which the
                            // product id is taken. The full aid stays as the tag.
                            tmpProductId = new ContentId(aid.substring(0, 18)).getProductId();
                            tmpTag = aid;
                        } else {
                            tmpProductId = p2d;
                            tmpTag = p2d;
                        }

                    } else if (p2d.length() < 64) {
                        // 無視

                    } else {
                        tmpProductId = p2d.substring(0, 64);
                        tmpTag = p2d;
                    }
                } else if (pid != null) {
                    Timber.d("messageNotification: Data type=%s,Product-ID=%s", type, pid);
                    if (ContentUtility.checkIdPattern(pid)) {
                        tmpProductId = pid;
                        tmpTag = pid;
                    }
                } else if (aid != null) {
                    Timber.d("messageNotification: Data type=%s,Article-ID=%s", type, aid);
                    boolean isV1 = ContentUtility.checkIdPattern(aid);
                    if (isV1) {
                        tmpProductId = new ContentId(aid.substring(0, 18)).getProductId();
                        tmpTag = aid;
                    }

                } else {
                    Timber.d("messageNotification: Data type=%s,Content-ID=%s", type, cid);
                    if (ContentUtility.checkIdPattern(cid)) {
                        ContentId tmpId = new ContentId(cid);
                        tmpProductId = tmpId.getProductId();
                        tmpTag = cid;
                    }
                }

                Timber.d("tmpProductId=%s, tmpTag=%s", tmpProductId, tmpTag);

                // With no product id chosen, a generic text-only notification is shown with id 2
                // and an empty view URI.
                if (tmpProductId != null) {
                    // The view URI carries the tag, so PendingIntents for different tags do not
                    // match each other.
                    intent.setData(Uri.fromParts(PUSH_NOTIFICATION_VIEW, tmpTag, null));

                    final String productId = tmpProductId;
                    final String tag = tmpTag;
                    final String segmentNo = sno;

                    MainHandler.post(new Runnable() {

                        // Same retry pattern as the launch path: the state is kept on this
                        // Runnable, which re-posts itself with a doubling delay.
                        int metadataUpdateRetryCount = 0;
                        long metadataUpdateInterval = ENABLE_DELAY;

                        private void retryUpdateMetadata() {

                            Timber.d("messageNotification: retryUpdateMetadata RetryCount=%d NextInterval=%d(ms) ProductId=%s",
                                    metadataUpdateRetryCount, metadataUpdateInterval, productId);

                            MainHandler.postDelayed(this, metadataUpdateInterval);

                            metadataUpdateInterval *= 2;
                        }

                        @Override
                        public void run() {

                        if (!ServiceUtility.isDM()) {
                            FavoriteManager.startGetFavoriteListFromServer(new FavoriteManager.GetFavoriteListCallback() {
                                @Override
                                public void onFinished(List<GetFavoriteListRequest.JsonResponse.Magazine> magazines, String errorCode) {
                                    Timber.d("messageNotification: startGetFavoriteListFromServer result=%s ProductId=%s", errorCode, productId);
                                    // Error codes other than these two are logged with "3-2" and
                                    // retried; after the third retry the cover image step runs
                                    // anyway.
                                    if (!("03000".equals(errorCode) || "03001".equals(errorCode))) {
                                        LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.MWSDK_COMMON,
                                                ErrorNo.NO_0904, "3-2,%s,%d,%s", tag, metadataUpdateRetryCount, errorCode);

                                        if (metadataUpdateRetryCount < PUSH_NOTIFICATION_RETRY_COUNT) {
                                            // 失敗と考えて、リトライする
                                            metadataUpdateRetryCount++;
                                            retryUpdateMetadata();
                                            return;
                                        }
                                    }
                                    startGetCoverImage();
                                }
                            });
                        } else {
                            // This shortcut checks the SUB account's metadata type, while
                            // startGetCoverImage checks MAIN's. With MAIN at NONE, no notification
                            // is shown at all.
                            if (ServiceManager.getInstance().getMetadataType(AccountType.SUB) == MetadataType.NONE) {
                                startGetCoverImage();
                                return;
                            }

                            if (!MetadataManager.getInstance().updateMetadata(false, true,
                                    new QualifiedInfoUpdateCallback() {
                                        @Override
                                        public void onDownloadStart() {
                                            // No Impl.
                                        }

                                        @Override
                                        public void onUpdateFinished(final UpdateResult result, final MwException errorInfo) {
                                            Timber.d("messageNotification: metadataUpdateResult=%s ProductId=%s", result, productId);
                                            // SUCCESS and NOT_MODIFIED count as success. Other
                                            // results are logged with "3-1" and retried up to the
                                            // limit before continuing to the cover image.
                                            if (!(result == UpdateResult.SUCCESS || result == UpdateResult.NOT_MODIFIED) // エラーとみなす対象
                                                ) {
                                                LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.MWSDK_COMMON,
                                                        ErrorNo.NO_0904, "3-1,%s,%d,%s,%s", tag, metadataUpdateRetryCount, result, errorInfo);

                                                if (metadataUpdateRetryCount < PUSH_NOTIFICATION_RETRY_COUNT) {
                                                    // 失敗と考えて、リトライする
                                                    metadataUpdateRetryCount++;
                                                    retryUpdateMetadata();
                                                    return;
                                                }
                                            }
                                            startGetCoverImage();
                                        }
                                    })) {
                                // メタデータ更新を開始できなかった場合
                                LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.MWSDK_COMMON,
                                        ErrorNo.NO_0904, "3-1,%s,%d,,", tag, metadataUpdateRetryCount);

                                if (metadataUpdateRetryCount < PUSH_NOTIFICATION_RETRY_COUNT) {
                                    // 失敗と考えて、リトライする
                                    metadataUpdateRetryCount++;
                                    retryUpdateMetadata();
                                } else {
                                    startGetCoverImage();
                                }
                            }
                        }
                    }

                        void startGetCoverImage() {

                            if (ServiceManager.getInstance().getMetadataType(AccountType.MAIN) == MetadataType.NONE) {
                                // 通知時には、まだ metadata が取得できていない場合がある。
                                Timber.w("messageNotification: Since MetadataType is NONE, startGetCoverImage does nothing.");
                                return;
                            }

                            MainHandler.post(new Runnable() {

                                int retryCount = 0;
                                long interval = ENABLE_DELAY;

                                private void retryGetCoverImage() {

                                    Timber.d("messageNotification: retryCoverImage RetryCount=%d NextInterval=%d(ms) ProductId=%s",
                                            retryCount, interval, productId);

                                    MainHandler.postDelayed(this, interval);

                                    interval *= 2;
                                }

                                @Override
                                public void run() {

                                    // Unlike the launch path, the Product includes the segment
                                    // number from sno, so the cover comes from that segment.
                                    Product product = new Product(productId, segmentNo);
                                    ContentUtility.getCoverImage(product, new ContentUtility.GetCacheCallback() {
                                        @Override
                                        public void onFinished(byte[] bytes, MwException errorInfo) {
                                            boolean isCoverImage = (bytes != null);

                                            Timber.d("messageNotification: isCoverImage=%s ProductId=%s errorInfo=%s", isCoverImage, productId, errorInfo);
                                            // Null bytes are retried up to three times with
                                            // doubling delays. After that, the miss is logged with
                                            // "4," and the notification is built without an image.
                                            if (!isCoverImage) {
                                                if (retryCount < PUSH_NOTIFICATION_RETRY_COUNT) {
                                                    retryCount++;
                                                    retryGetCoverImage();
                                                    return;
                                                } else {
                                                    LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.MWSDK_COMMON,
                                                            ErrorNo.NO_0903, "4,%s", tag);
                                                }
                                            }

                                            // 固有IDからコンテンツ名を引き、取得できなければアプリタイトルで補完
                                            JsonContentQualifiedInfo qualifiedInfo = MetadataWrapper.getQualifiedContent(product, ServiceSelect.ALL);
                                            String name = PushNotificationManager.getInstance().getTitle();
                                            String contentName = PushNotificationManager.getInstance().getTitle();
                                            if (qualifiedInfo != null) {
                                                if (MetadataManager.isMookContent(product)) {
                                                    name = qualifiedInfo.getName();
                                                } else {
                                                    name = qualifiedInfo.getMagazine();
                                                }
                                                contentName = qualifiedInfo.getName();
                                            } else {
                                                Timber.d("messageNotification: onGetData: Failed to get magazine/content name: %s", productId);
                                                LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.MWSDK_COMMON,
                                                        ErrorNo.NO_0903, "3,%s", tag);
                                            }

                                            // Id 2 is shared by all view notifications. Together
                                            // with the tag it decides which earlier entry is
                                            // replaced.
                                            int id = 2;
                                            NotificationCompat.Builder builder =
                                                    createNotificationBuilder(id, tag, message, intent);
                                            builder.setContentTitle(name).setContentText(message);
                                            Bitmap coverBitmap = isCoverImage ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
                                            if (coverBitmap != null) {
                                                setNotification(builder, coverBitmap,
                                                        name, time, message);
                                                // Each layout gets its own Bitmap because the cover
                                                // bytes are decoded again for the expanded view.
                                                setExpandNotification(builder, BitmapFactory.decodeByteArray(bytes, 0, bytes.length),
                                                        contentName, dateTime, message);
                                            } else {
                                                // no image
                                                setNotificationNoImage(builder, name, time, message);
                                                setExpandNotificationNoImage(builder, contentName, dateTime, message);
                                            }

                                            showNotification(id, tag, builder.build());
                                            showPopup(isForeground, data, intent);
                                        }
                                    });
                                }
                            });
                        }
                    });

                } else {
                    intent.setData(Uri.fromParts(PUSH_NOTIFICATION_VIEW, "", null));
                    setupNotification(2, "", message, intent, data);
                }
                break;
            }

            // Search payloads use id 4 and an empty tag, so setupNotification gives each one a
            // timestamp tag.
            case PUSH_NOTIFICATION_SEARCH:
//              Action:	"search"

                intent.setAction(PUSH_NOTIFICATION_SEARCH);
                intent.setData(Uri.fromParts(PUSH_NOTIFICATION_SEARCH, "", null));
                setupNotification(4, "", message, intent, data);
                break;

            // Every other type, including "browser", is shown as a browser notification with id 3.
            // Unknown types are logged as NO_0901 first but are still shown.
            default:
//              Action:	"browser", Data:	URL (with scheme)
                Timber.d("messageNotification: Data type=%s", type);

                if (!PUSH_NOTIFICATION_BROWSER.equals(type)) {
                    // error
                    LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_COMMON,
                            ErrorNo.NO_0901, "3,type,%s", type);
                }
                String uri = data.getString(PUSH_NOTIFICATION_URL);
                intent.setAction(PUSH_NOTIFICATION_BROWSER);
                // A null url leaves the Intent data unset. The tag is then null, and
                // setupNotification replaces it with a timestamp.
                if (uri != null) {
                    intent.setData(Uri.parse(uri));
                }
                setupNotification(3, uri, message, intent, data);
                break;
        }
    }

    /**
     * Returns null when the Intent has no payload Bundle, for example when the activity was not
     * opened from one of these notifications.
     */
    public PushNotificationData getDataFromIntent(Intent intent) {
        Bundle bundle = intent.getBundleExtra(PUSH_NOTIFICATION_DATA);
        if (bundle == null) {
            return null;
        }
        boolean isForeground = intent.getBooleanExtra(PUSH_NOTIFICATION_IS_FOREGROUND, false);
        PushNotificationData data = new PushNotificationData(bundle, isForeground);
        Timber.d("getDataFromIntent(): PushNotificationData exists: %s", data);
        return data;
    }

    /**
     * Builds a text-only notification with the app title in both views. It captures the time and
     * foreground state at call time.
     */
    private void setupNotification(int id, String tag, String message, Intent intent, Bundle data) {
        String name = PushNotificationManager.getInstance().getTitle();
        String time = DateUtility.toString(new Date(System.currentTimeMillis()), "H:mm");
        String dateTime = DateUtility.toString(new Date(System.currentTimeMillis()), "yyyy/M/d H:mm");
        boolean isForeground = ActivityLifecycleUtility.getInstance().isApplicationInForeground();
        // A null or empty tag is replaced by a millisecond timestamp, so each such notification
        // gets its own tag and group instead of replacing the previous one.
        if (TextUtils.isEmpty(tag)) {
            tag = DateUtility.toString(new Date(System.currentTimeMillis()), "yyyyMMddHHmmssSSS");
        }
        NotificationCompat.Builder builder = createNotificationBuilder(id, tag, message, intent);
        builder.setContentTitle(name).setContentText(message);
        // no image
        setNotificationNoImage(builder, name, time, message);
        setExpandNotificationNoImage(builder, name, dateTime, message);

        showNotification(id, tag, builder.build());
        showPopup(isForeground, data, intent);
    }

    private NotificationCompat.Builder createNotificationBuilder(int id, String tag, String message, Intent intent) {
        // The request code is the notification id. With FLAG_UPDATE_CURRENT, a later PendingIntent
        // with the same id and an Intent equal in action and data reuses the earlier one and takes
        // its new extras; FLAG_IMMUTABLE prevents senders from changing it.
        PendingIntent pending = PendingIntent.getActivity(ContextUtility.getContext(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // On Android 8.0 and later, the channel "app_notification" has to exist for the
        // notification to appear.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ContextUtility.getContext(), "app_notification");
        // The group key is id and tag joined by an underscore, using Locale.US for the number: id
        // 2 and tag "xyz" give "2_xyz". Auto cancel removes the entry when it is tapped.
        builder.setTicker(message).setOngoing(false).setAutoCancel(true)
                .setSmallIcon(PushNotificationManager.getInstance().getIcon())
                .setGroup(String.format(Locale.US, "%d_%s", id, tag))
                .setContentIntent(pending);
        builder.setColor(PushNotificationManager.getInstance().getColor());
        return builder;
    }

    /**
     * Fills the collapsed custom layout with a framed cover thumbnail, title, receipt time,
     * message and the app icon.
     */
    private void setNotification(NotificationCompat.Builder builder, Bitmap bitmap, String name, String time, String message) {
        RemoteViews remoteViews = new RemoteViews(ContextUtility.getContext().getPackageName(), R.layout.notification);
        remoteViews.setInt(R.id.container, "setBackgroundColor", PushNotificationManager.getInstance().getBackgroundColor());

        float density = ContextUtility.getContext().getResources().getDisplayMetrics().density;
        // The height is 58 dp converted to pixels, and the width keeps the cover's aspect ratio.
        // For density 2.0 and a 300×400 cover, height = (int)(116 + 0.5) = 116 and width =
        // (int)(300 × 58 / 400 × 2 + 0.5) = 87.
        int height = (int) (58f * density + 0.5f);
        int width = (int) (bitmap.getWidth() * 58f / bitmap.getHeight() * density + 0.5f);
        // The rectangle named src is used as the destination in drawBitmap. It is inset by 1 px on
        // each side, so the frame colour painted first shows as a 1 px border; for 87×116 it spans
        // 1..86 by 1..115.
        Rect src = new Rect(1, 1, width - 1, height - 1);
        // The thumbnail uses the cover Bitmap's own config.
        Bitmap smallBitmap = Bitmap.createBitmap(width, height, bitmap.getConfig());
        Canvas canvas = new Canvas(smallBitmap);
        int color = ContextUtility.getColor(R.color.frame_Color);
        canvas.drawColor(color);
        canvas.drawBitmap(bitmap, null, src, null);

        remoteViews.setImageViewBitmap(R.id.icon, smallBitmap);
        remoteViews.setTextViewText(R.id.title, name);
        remoteViews.setTextViewText(R.id.time, time);
        remoteViews.setTextViewText(R.id.message, message);
        remoteViews.setImageViewResource(R.id.small_icon, PushNotificationManager.getInstance().getAppIcon());
        builder.setContent(remoteViews);
    }

    /**
     * Same framing as the collapsed view, but 174 dp high, and set as the big content view. For
     * density 2.0 and a 300×400 cover this gives 348 px by 261 px.
     */
    private void setExpandNotification(NotificationCompat.Builder builder, Bitmap bitmap, String name, String dateTime, String message) {
        RemoteViews remoteViews = new RemoteViews(ContextUtility.getContext().getPackageName(), R.layout.expand_notification);
        remoteViews.setInt(R.id.container, "setBackgroundColor", PushNotificationManager.getInstance().getBackgroundColorExpand());

        float density = ContextUtility.getContext().getResources().getDisplayMetrics().density;
        int height = (int) (174f * density + 0.5f);
        int width = (int) (bitmap.getWidth() * 174f / bitmap.getHeight() * density + 0.5f);
        Rect src = new Rect(1, 1, width - 1, height - 1);
        Bitmap smallBitmap = Bitmap.createBitmap(width, height, bitmap.getConfig());
        Canvas canvas = new Canvas(smallBitmap);
        int color = ContextUtility.getColor(R.color.frame_Color);
        canvas.drawColor(color);
        canvas.drawBitmap(bitmap, null, src, null);

        remoteViews.setImageViewBitmap(R.id.icon, smallBitmap);
        remoteViews.setTextViewText(R.id.title, name);
        remoteViews.setTextViewText(R.id.date_time, dateTime);
        remoteViews.setTextViewText(R.id.message, message);
        builder.setCustomBigContentView(remoteViews);
        remoteViews.setImageViewResource(R.id.small_icon, PushNotificationManager.getInstance().getAppIcon());

    }

    /**
     * Without a cover, the app icon fills the image slot of the collapsed layout.
     */
    private void setNotificationNoImage(NotificationCompat.Builder builder, String name, String time, String message) {
        RemoteViews remoteViews = new RemoteViews(ContextUtility.getContext().getPackageName(), R.layout.notification_noimage);
        remoteViews.setInt(R.id.container, "setBackgroundColor", PushNotificationManager.getInstance().getBackgroundColor());

        remoteViews.setTextViewText(R.id.title, name);
        remoteViews.setTextViewText(R.id.time, time);
        remoteViews.setTextViewText(R.id.message, message);
        remoteViews.setImageViewResource(R.id.icon, PushNotificationManager.getInstance().getAppIcon());
        builder.setContent(remoteViews);
    }

    /**
     * The expanded no-image layout shows the full date and time instead of the short time.
     */
    private void setExpandNotificationNoImage(NotificationCompat.Builder builder, String name, String dateTime, String message) {
        RemoteViews remoteViews = new RemoteViews(ContextUtility.getContext().getPackageName(), R.layout.expand_notification_noimage);
        remoteViews.setInt(R.id.container, "setBackgroundColor", PushNotificationManager.getInstance().getBackgroundColorExpand());

        remoteViews.setTextViewText(R.id.title, name);
        remoteViews.setTextViewText(R.id.date_time, dateTime);
        remoteViews.setTextViewText(R.id.message, message);
        remoteViews.setImageViewResource(R.id.icon, PushNotificationManager.getInstance().getAppIcon());
        builder.setCustomBigContentView(remoteViews);
    }

    private void showNotification(int id, String tag, Notification notification) {
        // The entry with the same id and tag is cancelled before the new one is posted, so a
        // repeated push replaces it rather than adding a second entry.
        NotificationUtility.cancel(id, tag);
        NotificationUtility.notify(id, tag, notification);
    }

    /**
     * The decision uses the foreground flag passed in, which is captured when the push arrives,
     * together with the current lock-task state.
     */
    private void showPopup(boolean isForeground, Bundle data, Intent intent) {
        final String type = data.getString(PUSH_NOTIFICATION_TYPE);
        final String message = data.getString(PUSH_NOTIFICATION_MESSAGE);

        // A dialog is shown only when the app is in the foreground and not in lock task mode. In
        // every other case a toast shows the message.
        if (isForeground && !ActivityLifecycleUtility.getInstance().isInLockTaskMode()) {
            //アプリがフォアグラウンドかつロックタスクモードでない場合はダイアログを表示する
            PushNotificationAppRelation.getInstance().saveProductId();
            // The dialog is built in a posted task using the top activity at that moment. With no
            // top activity, nothing is shown.
            MainHandler.post(new Runnable() {
                @Override
                public void run() {
                    final FragmentActivity currentActivity = ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
                    if (currentActivity == null) {
                        // ActivityがnullでDialogが確認できない場合はDialogを表示しない
                        return;
                    }
                    //既にDialogが存在する場合は何もしない
                    Fragment fragment =
                            currentActivity.getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
                    // Only one push dialog is shown at a time. A later foreground push while one
                    // is open gets its notification but no dialog.
                    if (fragment != null) {
                        Timber.d("messageNotification: Already dialog shown.");
                        return;
                    }
                    CommonDialogBuilder.instance(currentActivity, DIALOG_TAG).setTitle("").setMessage(message)
                            .setPositiveButton(R.string.btn_open,  new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // The listener sees the payload first, and a true return skips
                                    // both the browser bookkeeping and the activity start.
                                    if (pushNotificationListener != null) {
                                        boolean result = pushNotificationListener.handleNotification(type, data);
                                        Timber.d("handleNotification result = %s", result);
                                        if (result) {
                                            // リスナーで処理済みの場合は画面遷移しない
                                            return;
                                        }
                                    }

                                    // The extra topNotificationChangePointConfig call happens only
                                    // for browser payloads.
                                    if (PUSH_NOTIFICATION_BROWSER.equals(type)) {
                                        PushNotificationAppRelation.getInstance().topNotificationChangePointConfig();
                                    }
                                    // The dialog starts the same Intent the notification would,
                                    // from the activity that showed the dialog.
                                    currentActivity.startActivity(intent);
                                }
                            })
                            .setNegativeButton(R.string.btn_close, null)
                            .setCancelable(true)
                            .show();
                }
            });
        } else {
            //アプリがフォアグラウンドではない、またはロックタスクモードの場合はトーストを表示する
            MainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The toast shows the payload message. Its position is set only on Android 10
                    // and lower, and later versions keep the system default.
                    Toast toast = Toast.makeText(ContextUtility.getContext(), message, Toast.LENGTH_LONG);
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                        // 表示位置の指定は Android 10 以下でのみ行う
                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                    toast.show();
                }
            });
        }
    }

    public void openAppPushNotificationSetting() {
        Intent intent = new Intent();
        // From Android 8.0 the app's own notification settings screen is opened; older versions
        // get the app details screen through a "package:" URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, ContextUtility.getContext().getPackageName());
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.parse("package:" + ContextUtility.getContext().getPackageName());
            intent.setData(uri);
        }
        // NEW_TASK is needed because the activity is started from the context returned by
        // ContextUtility rather than from an activity. The other flags keep the settings screen
        // out of history and recents.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        ContextUtility.getContext().startActivity(intent);
    }


}
