/*
 * Shows Android notifications for downloads, one progress and one finished notification per
 * product, each keyed by a notification id and the product id. It also records in Configuration
 * which products have a progress notification, so that setup can turn leftovers into finished
 * notifications. Call setup first, because it stores the context and starts recovery.
 * showDownloading creates the builder and must come before progressDownloading.
 * completeDownloading and failedDownloading replace the progress notification with a finished one,
 * and the recorded entry is dropped in NotificationUtility callbacks. A static flag guarded by
 * SLOCK tells recovery whether a new download has begun, so recovery does not wipe a list that the
 * new download has just extended.
 */
package jp.ixrivo.app.core.content.download;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.ixrivo.app.R;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.NotificationUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;

import timber.log.Timber;

//ステータスバー表示管理クラス（ダウンロード対応）
// 通知ID: 101 = ダウンロード中, 102 = ダウンロード終了
public class StatusBarManager {

    /**
     * Created once, eagerly, and shared by every caller, so the context, icon, color and click
     * intent set here apply to all downloads.
     */
    private static StatusBarManager instance = new StatusBarManager();

    /**
     * Held around showDownloading's flag set and save, and around recovery's check and clear, so
     * those two steps never interleave.
     */
    private static final Object SLOCK = new Object();
    /**
     * Set false by setup and true by each showDownloading call; recovery deletes the stored list
     * only while the flag is still false.
     */
    private static boolean sNotifyShown = false;

    /**
     * Null until setup runs; the notification builders and getString calls below need it, so setup
     * must be called first.
     */
    private Context context = null;
    /**
     * Default small icon, used until setIcon replaces it.
     */
    private int icon = android.R.drawable.ic_menu_save;
    private int color = 0;
    /**
     * Only completeDownloading wraps this in a PendingIntent; failed notifications get no click
     * action.
     */
    private Intent clickIntent = null;

    /**
     * Has one worker thread, so recovery tasks from repeated setup calls run one at a time in
     * submission order.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    public static StatusBarManager getInstance() {
        return instance;
    }

    /**
     * Resets the flag before recovering, so recovery clears the stored list unless a
     * showDownloading call arrives first. Calling setup again re-runs recovery with the new
     * context.
     */
    public synchronized void setup(Context context) {
        Timber.d("setup(): called.");
        this.context = context;

        sNotifyShown = false;
        recoverNotification();
    }

    /**
     * Reads the products still recorded as downloading. For a non-empty list it queues a task that
     * cancels each product's progress notification and posts a finished one through
     * DownloadUtility, then hands NotificationUtility.post a runnable that clears the record.
     */
    private synchronized void recoverNotification() {
        Timber.d("start recoverNotification()");
        final List<Product> productList = Configuration.getProductList(ConfigurationKey.DOWNLOADING_PRODUCT_IDS);

        // With nothing recorded, no task is queued.
        if (CollectionUtility.isEmpty(productList)) {
            Timber.d("recoverNotification(): No products to recover notification.");
            return;
        }

        // The list was read before this task, so products saved after that read are not part of
        // it.
        mExecutorService.execute(() -> {
            Timber.d("recoverNotification(%s): task start", productList);
            for (Product product : productList) {
                NotificationUtility.cancel(NotificationUtility.ID_DL_PROGRESS, product.getProductId());
            }

            for (Product product : productList) {
                DownloadUtility.postFinishedNotification(product);
            }

            NotificationUtility.post(new Runnable() {
                @Override
                public void run() {
                    // If showDownloading ran since setup, the record now also holds that new
                    // product, so it is kept; otherwise the whole key is removed.
                    synchronized (SLOCK) {
                        Timber.d("recoverNotification() start synchronized.");
                        if (!sNotifyShown) {
                            Timber.d("recoverNotification() call Configuration.remove(DOWNLOADING_PRODUCT_IDS)");
                            Configuration.remove(ConfigurationKey.DOWNLOADING_PRODUCT_IDS);
                        }
                        Timber.d("recoverNotification() end synchronized.");
                    }
                }
            });
            Timber.d("recoverNotification(): task end");
        });

    }

    //アイコンをセット
    public void setIcon(int icon) {
        // Applies to builders created after this call. progressDownloading does not set the icon,
        // so a running progress notification keeps the old icon until it completes or fails.
        this.icon = icon;
    }

    //色をセット
    public void setColor(int color) {
        // Like the icon, this reaches only builders that set the color after this call.
        this.color = color;
    }

    //クリック時の挙動をセット
    public void setClickIntent(Intent intent) {
        // Read when completeDownloading builds its PendingIntent, so set it before any download
        // completes.
        clickIntent = intent;
    }

    /**
     * Builds a new builder on the "app_notification" channel, stores it on the request's
     * notification, then posts the first progress. Returns without doing anything when the request
     * has no notification object.
     */
    public synchronized void showDownloading(DownloadRequest request, int progress) {
        Timber.d("showDownloading(%s, %d)", request, progress);
        if (request.getNotification() == null) {
            Timber.w("showDownloading(): Notification is null.");
            return;
        }

        //ダウンロード中メッセージ
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "app_notification");
        // Storing the builder is what lets progressDownloading run; before this, it returns early.
        request.getNotification().builder = builder;
        String title = request.getNotification().mTitle;
        // The title is passed as the format argument of the downloading string resource.
        String downloadingMessage =  context.getString(R.string.Notification_downloading, title);
        builder.setTicker(downloadingMessage)
                    .setContentTitle(downloadingMessage)
                    .setOngoing(false)
                    .setSmallIcon(icon)
                    .setAutoCancel(false)
                    .setColor(color);

        // If recovery checks the flag before this block, it clears the record, and the save below
        // then re-adds this product. If it checks after, the flag keeps the record. Either way
        // this product stays recorded.
        synchronized (SLOCK) {
            Timber.d("showDownloading() start synchronized.");
            sNotifyShown = true;
            
            // ダウンロード終了のNotificationが出ていればキャンセル
            NotificationUtility.cancel(NotificationUtility.ID_DL_FINISHED, request.getProduct().getProductId());

            // Each call appends, so showing the same product twice records it twice; each
            // removeDownloadingProduct call drops only one entry.
            saveDownloadingProduct(request.getProduct());

            progressDownloading(request, progress);
            Timber.d("showDownloading() end synchronized.");
        }
        Timber.d("end showDownloading()");
    }

    /**
     * Updates the builder stored by showDownloading and reposts it under ID_DL_PROGRESS with the
     * product id, replacing the previous progress notification. Without a stored builder it logs
     * and returns.
     */
    public synchronized void progressDownloading(
            DownloadRequest request,
            int progress) {
        Timber.d("progressDownloading(%s, %d)", request, progress);
        if (request.getNotification() == null) {
            Timber.w("showDownloading(): Notification is null.");
            return;
        }

        if (request.getNotification().builder == null) {
            Timber.w("showDownloading(): Builder is null.");
            return;
        }
        NotificationCompat.Builder builder = request.getNotification().builder ;
        // Only the first post alerts; later reposts update the notification silently.
        builder.setOnlyAlertOnce(true);

        // Max 100 with a determinate bar, so progress is a percentage: 42 fills 42% of the bar.
        builder.setProgress(100, progress, false);
        Notification notification = builder.build();
        NotificationUtility.notify(NotificationUtility.ID_DL_PROGRESS, request.getProduct().getProductId(), notification);
    }

    //ダウンロード完了時
    public synchronized void completeDownloading(DownloadRequest request) {
        Timber.d("completeDownloading(%s)", request);
        if (request.getNotification() == null) {
            Timber.w("showDownloading(): Notification is null.");
            return;
        }

        NotificationCompat.Builder builder;
        if(request.getNotification().builder == null){
            Timber.d("showDownloading(): Builder is null.");
            builder = new NotificationCompat.Builder(context, "app_notification");
        }
        else{
            builder = request.getNotification().builder;
        }

        // FLAG_UPDATE_CURRENT gives an existing matching PendingIntent this intent's extras;
        // FLAG_IMMUTABLE stops the receiver from altering it.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        // Every completion uses request code 102 and the same clickIntent field, so all
        // completions resolve to one PendingIntent whose extras follow the latest call.
        PendingIntent contentIntent = PendingIntent.getActivity(
                context,
                102,
                clickIntent,
                flags);
       
        //通知バーに出るメッセージ
        String title = request.getNotification().mTitle;
        String downloadCompletedMessage = context.getString(R.string.Notification_download_completed);
        // setProgress(0, 0, false) removes the bar that a reused builder still carries.
        // Auto-cancel dismisses the notification when it is tapped.
        builder.setTicker(title)
                    .setContentTitle(title)
                    .setContentText(downloadCompletedMessage)
                    .setOngoing(false)
                    .setProgress(0, 0, false)
                    .setSmallIcon(icon)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .setColor(color);

        Notification notification = builder.build();
        notifyFinishedNotification(request.getProduct(), notification);
    }

    //ダウンロード中断・失敗時
    public synchronized void failedDownloading(DownloadRequest request) {
        Timber.d("failedDownloading(%s)", request);
        if (request.getNotification() == null) {
            Timber.w("showDownloading(): Notification is null.");
            return;
        }
        NotificationCompat.Builder builder;
        if( request.getNotification().builder == null){
            Timber.d("showDownloading(): Builder is null.");
            builder = new NotificationCompat.Builder(context, "app_notification");
        }
        else{
            builder = request.getNotification().builder;
        }
        //ダウンロード失敗のメッセージ
        String title = request.getNotification().mTitle;
        String downloadFailedMessage = context.getString(R.string.Notification_download_failed);
        builder.setTicker(title)
                    .setContentTitle(title)
                    .setContentText(downloadFailedMessage)
                    .setOngoing(false)
                    .setProgress(0, 0, false)
                    .setSmallIcon(icon)
                    .setAutoCancel(true)
                    .setColor(color);
                

        Notification notification = builder.build();
        notifyFinishedNotification(request.getProduct(), notification);
    }

    public synchronized void remove(DownloadRequest request) {
        // Works by product, so any request for that product cancels the product's progress
        // notification.
        remove(request.getProduct());
    }

    /**
     * Cancels only the progress notification, leaving a finished one in place. The recorded entry
     * is dropped in the cancel callback.
     */
    public synchronized void remove(final Product product) {
        Timber.d("remove(%s)", product);
        cancelProgressNotification(product);
    }

    /**
     * The progress notification is cancelled first, so a product never shows both kinds. The
     * record is trimmed only in onFinished, after notify completes.
     */
    private synchronized void notifyFinishedNotification(final Product product, Notification notification) {
        // ダウンロード終了時のみ、ダウンロードの進行Notificationをキャンセルしておく
        NotificationUtility.cancel(NotificationUtility.ID_DL_PROGRESS, product.getProductId());

        NotificationUtility.notify(NotificationUtility.ID_DL_FINISHED, product.getProductId(), notification, new NotificationUtility.Callback() {
            @Override
            public void onFinished() {
                removeDownloadingProduct(product);
            }
        });
    }

    private synchronized void cancelProgressNotification(final Product product) {
        NotificationUtility.cancel(NotificationUtility.ID_DL_PROGRESS, product.getProductId(), new NotificationUtility.Callback() {
            @Override
            public void onFinished() {
                removeDownloadingProduct(product);
            }
        });
    }

    /**
     * Reads the stored list, appends, and writes it back. Being synchronized on the instance keeps
     * saves and removals made through this manager from overwriting each other.
     */
    private synchronized void saveDownloadingProduct(Product product) {
        Timber.d("saveDownloadingProduct(%s)", product);
        final List<Product> productList = Configuration.getProductList(ConfigurationKey.DOWNLOADING_PRODUCT_IDS);
        productList.add(product);
        Configuration.putProductList(ConfigurationKey.DOWNLOADING_PRODUCT_IDS, productList);
    }

    /**
     * List.remove drops the first element equal to the product by Product.equals. An absent
     * product leaves the list unchanged, but it is still written back.
     */
    private synchronized void removeDownloadingProduct(final Product product) {
        Timber.d("removeDownloadingProduct(%s)", product);
        final List<Product> productList = Configuration.getProductList(ConfigurationKey.DOWNLOADING_PRODUCT_IDS);
        productList.remove(product);
        Configuration.putProductList(ConfigurationKey.DOWNLOADING_PRODUCT_IDS, productList);
    }
}
