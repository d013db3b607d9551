/*
 * Robolectric tests that run issue downloads end to end against the stub server. Each test waits
 * by pumping the main looper through waitUntil while polling the shadow notification manager,
 * where progress and result notifications are posted under the product id as tag. Every test
 * starts signed in, then either connects the network or keeps downloads queued, and starts a
 * download through download() or the detail screen's button. It then checks the stored
 * DownloadStatus, the files under the content directory, the stub's request log, or that a cancel
 * left nothing. The successful download also opens the issue and checks that the viewer activity
 * is started.
 */
package jp.ixrivo.app.core.content.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.core.app.NotificationCompat;

import jp.ixrivo.app.R;
import com.ixvano.dmagazine.top.TopMenuActivity;
import com.ixvano.dmagazine.top.TopViewRelation;
import com.ixvano.dmagazine.utils.Setting;
import com.ixvano.dmagazine.viewer.ViewerActivity;
import com.ixvano.dmagazine.viewer.ViewerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import jp.ixrivo.app.TestApp;
import jp.ixrivo.app.common.util.database.DownloadInfosV2;
import jp.ixrivo.app.common.util.storage.StorageType;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;

/**
 * Downloads of an issue, from the download button of the title's detail screen or as that button
 * starts them (ContentUtility.downloadArchive), through DownloadUtility, DownloadService's queues, QueueInspector, HttpDownloader and
 * MwDownloadSession, from the server stand-in, with the progress notification of StatusBarManager.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Bound, in real time, on each waitUntil.
     */
    private static final long TIMEOUT_MILLIS = 60_000;

    /** The notification ids StatusBarManager posts under the product id: progress, then the result. */
    private static final int PROGRESS_ID = 101;
    /**
     * Used with the product id as tag in getNotification(tag, id).
     */
    private static final int RESULT_ID = 102;

    /**
     * The Robolectric application; it supplies the notification service and string resources.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private ShadowNotificationManager notifications;

    /**
     * Runs before every test, so each test starts signed in with a fresh handle on the
     * notification shadow.
     */
    @Before
    public void signedIn() {
        TestApp.signIn("user0001", "DM111-0001", "DM111-0001");
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void downloadShowsProgressLeavesPagesOnDiskAndTheIssueOpensInTheViewer() throws Exception {
        // With the network connected, the queued files are fetched rather than held.
        TestApp.connectNetwork();
        Product product = issue("0001_0001_20261201");
        download(product);

        // A one-element array so the lambda can update it; lambdas only capture effectively final
        // locals.
        int[] progress = {0};
        // Progress is sampled on every poll because the progress notification is gone once the
        // result appears, which the check below relies on.
        waitUntil("the download's result notification", () -> {
            Notification running = notifications.getNotification(product.getProductId(), PROGRESS_ID);
            if (running != null) {
                progress[0] = Math.max(progress[0], running.extras.getInt(NotificationCompat.EXTRA_PROGRESS));
            }
            return notifications.getNotification(product.getProductId(), RESULT_ID) != null;
        });
        Notification result = notifications.getNotification(product.getProductId(), RESULT_ID);
        assertEquals(context.getString(R.string.Notification_download_completed),
                result.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString());
        // Above zero shows at least one intermediate progress update was posted.
        assertTrue("progress shown: " + progress[0], progress[0] > 0);
        assertNull(notifications.getNotification(product.getProductId(), PROGRESS_ID));
        assertEquals(DownloadInfosV2.DownloadStatus.DONE, DownloadUtility.getStatusWithProductId(product));
        // the pages and their thumbnails, extracted from the archives
        File dir = ContentUtility.getContentDir(product, StorageType.INTERNAL);
        assertTrue(new File(dir, "item/image/0001.jpg").isFile());
        assertTrue(new File(dir, "item/simage/0004.jpg").isFile());

        // the issue, opened from the download management screen (side menu 1104) as a read action does,
        // goes to the viewer
        Intent downloads = new Intent(context, TopMenuActivity.class).putExtra("Menu-ID", Setting.FRAGMENT_ID_DOWNLOAD_MANAGEMENT);
        // setup() takes the activity through create, start and resume, so it can start others.
        ActivityController<TopMenuActivity> host = Robolectric.buildActivity(TopMenuActivity.class, downloads).setup();
        // (the stand-in's issues carry a preview content code only: opened as a preview)
        ViewerManager.openContent(product, "30_000000", host.get(), /* message= */ true, null);
        Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent, so it is kept in the array for the checks
        // below.
        waitUntil("the viewer to be started", () -> (started[0] = shadowOf(host.get()).getNextStartedActivity()) != null);
        assertEquals(ViewerActivity.class.getName(), started[0].getComponent().getClassName());
        // The Product extra carries a string that must include the product id.
        assertTrue(started[0].getStringExtra("Product").contains(product.getProductId()));
    }

    @Test
    public void downloadButtonOfTheTitleDetailDownloadsTheIssue() throws Exception {
        TestApp.connectNetwork();
        // the stand-in's sold issue (content code 1001): the detail screen offers no download for a
        // preview content code
        Product product = new Product(TestApp.productId("0002_0001_20261201"), "1001", Product.INITIAL_PAGE_ORDER);
        Intent downloads = new Intent(context, TopMenuActivity.class).putExtra("Menu-ID", Setting.FRAGMENT_ID_DOWNLOAD_MANAGEMENT);
        ActivityController<TopMenuActivity> host = Robolectric.buildActivity(TopMenuActivity.class, downloads).setup();
        TopViewRelation.sIsOpenMagazineIntroduction.set(false);
        TopViewRelation.openMagazineIntroduction(product, host.get());
        Intent[] detailIntent = new Intent[1];
        waitUntil("the title's detail screen", () -> (detailIntent[0] = shadowOf(host.get()).getNextStartedActivity()) != null);
        // The detail screen is a TopMenuActivity started with the introduction menu id; the next
        // line builds it from that same intent.
        assertEquals(Setting.FRAGMENT_ID_MAGAZINE_INTRODUCTION, detailIntent[0].getIntExtra("Menu-ID", -1));
        TopMenuActivity detail = Robolectric.buildActivity(TopMenuActivity.class, detailIntent[0]).setup().get();
        View[] button = new View[1];
        // Polls until the button exists, is visible and has a listener, since performClick does
        // nothing without a listener.
        waitUntil("the download button", () -> (button[0] = detail.findViewById(com.ixvano.dmagazine.R.id.dl_image_layout)) != null
                && button[0].isShown() && button[0].hasOnClickListeners());

        button[0].performClick();

        waitUntil("the download's result notification",
                () -> notifications.getNotification(product.getProductId(), RESULT_ID) != null);
        assertEquals(DownloadInfosV2.DownloadStatus.DONE, DownloadUtility.getStatusWithProductId(product));
        // its pages only as the stand-in sends a sold code's pages: encrypted with a content key it never hands out
        File dir = ContentUtility.getContentDir(product, StorageType.INTERNAL);
        // The page is kept in its encrypted form under the .c1001key.enc suffix, and no plain file
        // is written beside it.
        assertTrue(new File(dir, "item/image/0001.jpg.c1001key.enc").isFile());
        assertFalse(new File(dir, "item/image/0001.jpg").exists());
    }

    @Test
    public void cancelledDownloadLeavesNoDataAndNoNotification() throws Exception {
        // Downloads stay queued, so the cancel below happens before any file is fetched.
        TestApp.keepDownloadsQueued();
        Product product = issue("0001_0002_20261201");
        download(product);
        // Waits for a queued entry whose path starts with content-data, so there is something to
        // cancel.
        waitUntil("the data archive to be queued", () -> DownloadUtility.getDownloadInfoListWithProduct(product).stream()
                .anyMatch(i -> i.path.startsWith("content-data")));

        DownloadUtility.cancelDownloadWithProduct(product);
        // Runs the looper for two seconds with no stop condition, so any late notification or file
        // write would appear before the checks.
        idleFor(2_000);

        // An empty list shows the cancel removed every queued entry of the product.
        assertTrue(DownloadUtility.getDownloadInfoListWithProduct(product).isEmpty());
        assertNull(notifications.getNotification(product.getProductId(), PROGRESS_ID));
        assertNull(notifications.getNotification(product.getProductId(), RESULT_ID));
        assertFalse(new File(ContentUtility.getContentDir(product, StorageType.INTERNAL), "item/image/0001.jpg").exists());
    }

    @Test
    public void downloadCutOffResumesFromWhereItStopped() throws Exception {
        TestApp.connectNetwork();
        Product product = issue("0001_0001_20261115");
        download(product);
        // once the issue's archives are queued, the next full file download stops after 100 bytes
        waitUntil("the archives to be queued", () -> !DownloadUtility.getDownloadInfoListWithProduct(product).isEmpty());
        // Set only after the archives are queued, so the cut applies to a file download and not to
        // earlier calls.
        TestApp.stub("/stub/cut?after=100");
        waitUntil("the download's result notification",
                () -> notifications.getNotification(product.getProductId(), RESULT_ID) != null);
        assertEquals(DownloadInfosV2.DownloadStatus.DONE, DownloadUtility.getStatusWithProductId(product));
        String requests = TestApp.stub("/stub/requests");
        // The request log must hold a Range value of bytes=100-, showing the retry resumed at byte
        // 100 instead of starting over.
        assertTrue(requests, requests.contains("bytes=100-"));
    }

    @Test
    public void issueTheServerDoesNotHaveIsNotDownloaded() throws Exception {
        TestApp.connectNetwork();
        Product product = issue("0009_0009_20261201");
        download(product);
        waitUntil("the download's result notification",
                () -> notifications.getNotification(product.getProductId(), RESULT_ID) != null);
        Notification result = notifications.getNotification(product.getProductId(), RESULT_ID);
        assertEquals(context.getString(R.string.Notification_download_failed),
                result.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString());
        // A failed download leaves no extracted page.
        assertFalse(new File(ContentUtility.getContentDir(product, StorageType.INTERNAL), "item/image/0001.jpg").exists());
    }

    /** An issue of the server stand-in, with the content code its product-info gives. */
    public static Product issue(String contentId) throws Exception {
        // The stub's issues use content code 0001; this method is public static so other tests can
        // build the same products.
        return new Product(TestApp.productId(contentId), "0001", Product.INITIAL_PAGE_ORDER);
    }

    /** As a title's download button does (IntroductionModel). */
    public static void download(Product product) {
        // Queued as US_FIFO over Wi-Fi for all archives, with "Sample issue" as the notification
        // title.
        ContentUtility.downloadArchive(product, DownloadQueue.QueueType.US_FIFO, DownloadRequest.NetworkType.WIFI,
                DownloadRequest.ArchiveType.ARCHIVE_ALL, new DownloadRequest.Notification("Sample issue"));
    }

    /**
     * Like waitUntil but without a stop condition, for waiting a fixed real time.
     */
    private static void idleFor(long millis) throws InterruptedException {
        // Each pass advances the main looper's clock by 10 ms and then sleeps 10 ms of real time,
        // so background threads can progress too.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Runs the main looper until done holds, for a minute of real time at most; SdCardStorageTest waits with it too. */
    public static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
        // The condition is checked after each 5 ms of looper time; the sleep runs in the loop's
        // update step, after the check.
        for (long end = System.currentTimeMillis() + TIMEOUT_MILLIS; System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            if (done.getAsBoolean()) {
                return;
            }
        }
        // The message names what was being waited for.
        throw new AssertionError("timed out waiting for " + what);
    }
}
