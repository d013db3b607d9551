/*
 * Drives the SD card side of storage end to end on a device shadowed by SdCardDevice, whose card
 * state lives in static fields shared by all three tests. Each test starts signed in with the card
 * in, and takes the card out afterwards. The tests announce the card through StorageManager's
 * mount receiver, pick it on the download settings screen and download an issue to it. They take
 * the card out by flipping SdCardDevice and sending ACTION_MEDIA_UNMOUNTED, then answer the
 * dialogs StorageManager shows. The helpers wait for a dialog by its message and find views in a
 * screen's RecyclerView.
 */
package jp.ixrivo.app.common.util.storage;

import static jp.ixrivo.app.core.content.download.DownloadTest.download;
import static jp.ixrivo.app.core.content.download.DownloadTest.issue;
import static jp.ixrivo.app.core.content.download.DownloadTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;

import com.ixvano.dmagazine.top.TopMenuActivity;
import com.ixvano.dmagazine.utils.Setting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import jp.ixrivo.app.R;
import jp.ixrivo.app.TestApp;
import jp.ixrivo.app.common.util.database.DownloadInfosV2;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.download.DownloadUtility;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;

/**
 * The SD card side of storage on a device with a card slot (SdCardDevice): the card found at
 * start-up (StorageManager.setupSdCardMountReceiver, as StartUpActivity calls it), chosen on the
 * download settings screen (Menu-ID 1024), issues downloaded to it, and its removal reported by
 * the platform's broadcast to the receivers the app registers (SdCardMountReceiver, and
 * DownloadService's own), with the dialogs of StorageManager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SdCardDevice.Context.class, SdCardDevice.Env.class})
public class SdCardStorageTest {

    private final Context context = RuntimeEnvironment.getApplication();
    // Root of the card that SdCardDevice created; the broadcasts carry its URI, and downloaded
    // files are checked to lie under it.
    private File card;

    @Before
    public void deviceWithACard() {
        // The primary external storage is reported mounted as well, so in these tests only the
        // card's state changes.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        card = SdCardDevice.insert();
        TestApp.signIn("user0001", "DM111-0001", "DM111-0001");
    }

    @After
    public void cardOut() {
        // SdCardDevice's state is static and outlives the test, so the card is marked out for
        // whatever runs next. Its root is kept and reused by the next insert if it still exists.
        SdCardDevice.remove();
    }

    @Test
    public void cardIsTakenIntoUseIssuesGoToItAndItsRemovalFallsBackToInternal() throws Exception {
        TestApp.connectNetwork();
        // Built before the card is announced; the card's radio button is looked up on this screen
        // later.
        TopMenuActivity settings = Robolectric.buildActivity(TopMenuActivity.class,
                new Intent(context, TopMenuActivity.class).putExtra("Menu-ID", Setting.FRAGMENT_ID_DOWNLOAD)).setup().get();
        assertTrue(StorageUtility.isRemovableStorageAvailable());

        // start-up: a card that was not there before is announced, and taken into use on OK
        AtomicBoolean started = new AtomicBoolean();
        // Registers the mount receiver as start-up does. The callback flags that start-up may go
        // on, which the test waits for after answering the dialog.
        StorageManager.getInstance().setupSdCardMountReceiver(() -> started.set(true));
        pressOk(R.string.sdcard_is_mount);
        assertTrue((Boolean) Configuration.get(ConfigurationKey.IS_REMOVABLE_STORAGE_ENABLED));
        waitUntil("start-up to go on", started::get);

        // the download settings screen offers the card, and the user picks it
        RadioButton external = scrollTo(settings, com.ixvano.dmagazine.R.id.radiobutton_external);
        assertTrue(external.isEnabled());
        external.performClick();
        assertEquals(StorageType.REMOVABLE, StorageUtility.getCacheStorageType());

        // an issue downloaded now lands on the card
        Product product = issue("0001_0001_20261201");
        download(product);
        waitUntil("the download to finish", () -> DownloadUtility.getStatusWithProductId(product) == DownloadInfosV2.DownloadStatus.DONE);
        // Resolves the product's content directory on REMOVABLE storage. The page image must both
        // exist and sit under the card's root.
        File onCard = new File(ContentUtility.getContentDir(product, StorageType.REMOVABLE), "item/image/0001.jpg");
        assertTrue(onCard.isFile());
        assertTrue(onCard.toPath().startsWith(card.toPath()));

        // the card is taken out: the app is told, and goes back to internal storage on OK
        SdCardDevice.remove();
        // SdCardDevice.remove only changes what the device reports. The platform broadcast that
        // tells the app's receivers is sent by hand, with the card root as its data.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(card)));
        pressOk(R.string.sdcard_is_unmount_and_change_internal);
        assertEquals(StorageType.INTERNAL, StorageUtility.getCacheStorageType());
        assertFalse((Boolean) Configuration.get(ConfigurationKey.IS_REMOVABLE_STORAGE_ENABLED));
    }

    @Test
    public void cardRemovedDuringADownloadToItOffersRetryAndCancelMovesItToInternal() throws Exception {
        TestApp.keepDownloadsQueued();
        Robolectric.buildActivity(TopMenuActivity.class,
                new Intent(context, TopMenuActivity.class).putExtra("Menu-ID", Setting.FRAGMENT_ID_DOWNLOAD_MANAGEMENT)).setup();
        // Sets up the card as if start-up had already accepted it: flag on, receiver registered
        // with no callback, cache on REMOVABLE. No mount dialog is answered in this test.
        Configuration.put(ConfigurationKey.IS_REMOVABLE_STORAGE_ENABLED, true);
        StorageManager.getInstance().setupSdCardMountReceiver(null);
        StorageUtility.setCacheStorageType(StorageType.REMOVABLE);
        Product product = issue("0001_0002_20261201");
        download(product);
        // (new rows wait until they are handed to the queue together)
        waitUntil("the archives to be queued", () -> DownloadUtility.getDownloadInfoListWithProduct(product).stream()
                .anyMatch(i -> i.path.startsWith("content-data")) && DownloadUtility.getDownloadInfoListWithProduct(product).stream()
                .noneMatch(i -> DownloadInfosV2.DownloadStatus.get(i.status) == DownloadInfosV2.DownloadStatus.WAIT));

        SdCardDevice.remove();
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(card)));
        // Waits for the retry dialog that follows the unmount broadcast.
        AlertDialog retry = dialog(R.string.sdcard_is_unmount_and_retry_download);
        // the issue's archives bound for the card are stopped (marked failed)
        List<DownloadInfosV2> toCard = DownloadUtility.getDownloadInfoListWithProduct(product).stream()
                .filter(i -> i.storageType == StorageType.REMOVABLE.toInt()).collect(Collectors.toList());
        // allMatch on an empty list is true, so this check keeps the next assert from passing when
        // no rows are bound for the card.
        assertFalse(toCard.isEmpty());
        // The failure message lists each row as path=status.
        assertTrue(toCard.stream().map(i -> i.path + "=" + i.status).collect(Collectors.joining(",")), toCard.stream().allMatch(i -> DownloadInfosV2.DownloadStatus.get(i.status) == DownloadInfosV2.DownloadStatus.ERROR));
        // retry while the card is still out: asked again
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Retrying with the card still out shows a new dialog with the same message; assertNotSame
        // proves it is not the first one.
        AlertDialog again = dialog(R.string.sdcard_is_unmount_and_retry_download);
        assertNotSame(retry, again);
        // Cancel this time. The idle lets the main-looper work it queues finish before the checks.
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(StorageType.INTERNAL, StorageUtility.getCacheStorageType());
        assertFalse((Boolean) Configuration.get(ConfigurationKey.IS_REMOVABLE_STORAGE_ENABLED));
        assertTrue(DownloadUtility.getIncompleteProductList(StorageType.REMOVABLE).isEmpty());
    }

    @Test
    public void cardTakenOutPutBackAndTakenOutWhileItsInsertionIsAnnouncedEndsWithoutTheCard() throws Exception {
        Robolectric.buildActivity(TopMenuActivity.class,
                new Intent(context, TopMenuActivity.class).putExtra("Menu-ID", Setting.FRAGMENT_ID_DOWNLOAD)).setup();
        AtomicBoolean started = new AtomicBoolean();
        StorageManager.getInstance().setupSdCardMountReceiver(() -> started.set(true));
        // The mount dialog is up but left unanswered while the card's state changes under it.
        AlertDialog inserted = dialog(R.string.sdcard_is_mount);

        // while the insertion is still announced: out, in again, out again
        SdCardDevice.remove();
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(card)));
        // Each broadcast is followed by an idle so its receivers run before the next state change.
        shadowOf(Looper.getMainLooper()).idle();
        SdCardDevice.insert();
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(card)));
        shadowOf(Looper.getMainLooper()).idle();
        SdCardDevice.remove();
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(card)));
        shadowOf(Looper.getMainLooper()).idle();

        // OK on the insert dialog shown while the card was in. The card is out by now, and an
        // unmount dialog is then waited for and answered.
        inserted.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pressOk(R.string.sdcard_is_unmount);

        // the card is out: start-up goes on without announcing it once more
        waitUntil("start-up to go on", started::get);
        // The flag stays off because the card went out before its insertion was accepted.
        assertFalse((Boolean) Configuration.get(ConfigurationKey.IS_REMOVABLE_STORAGE_ENABLED));
    }

    /** The view of the screen's list (RecyclerView) with the given id, scrolled into view. */
    private static <T extends View> T scrollTo(TopMenuActivity screen, int id) {
        RecyclerView list = find(screen.getWindow().getDecorView(), RecyclerView.class);
        // Scrolls one position at a time and lets 100 ms of main-looper time pass so new rows
        // bind. Returns the first view with the id once it exists; otherwise fails, naming the
        // id's resource.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T view = screen.findViewById(id);
            if (view != null) {
                return view;
            }
        }
        throw new AssertionError("not in the list: " + screen.getResources().getResourceName(id));
    }

    // Pre-order depth-first search, checking the view itself first and then each child in order;
    // returns null when no view of the type is found.
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The dialog of StorageManager with the given message, once it is showing. */
    private AlertDialog dialog(int message) throws InterruptedException {
        String text = context.getString(message);
        // A one-element array, so the lambda, which can only capture effectively final locals, can
        // hand the dialog back.
        AlertDialog[] shown = {null};
        waitUntil("the dialog \"" + text + "\"", () -> {
            // Only the most recently created dialog is checked, so a matching dialog with a newer
            // one in front of it is not found.
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest instanceof AlertDialog && latest.isShowing() && message(latest).contains(text)) {
                shown[0] = (AlertDialog) latest;
            }
            return shown[0] != null;
        });
        return shown[0];
    }

    // Waits for the dialog, presses its positive button and drains the main looper so the click's
    // work is done before the caller goes on.
    private void pressOk(int message) throws InterruptedException {
        dialog(message).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(Dialog dialog) {
        // Reads the message TextView that an AlertDialog shows; the text is empty when the dialog
        // has no such view.
        TextView text = dialog.findViewById(android.R.id.message);
        return text == null ? "" : text.getText().toString();
    }
}
