package com.ixvano.dmagazine.top;

import static com.ixvano.dmagazine.top.MenuTestSupport.idle;
import static com.ixvano.dmagazine.top.MenuTestSupport.open;
import static com.ixvano.dmagazine.top.MenuTestSupport.screen;
import static com.ixvano.dmagazine.top.MenuTestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.utils.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import jp.ixrivo.app.TestApp;
import jp.ixrivo.app.common.util.storage.StorageType;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.download.DownloadQueue;
import jp.ixrivo.app.core.content.download.DownloadRequest;
import jp.ixrivo.app.core.content.download.DownloadUtility;

/**
 * Deleting downloads through the side menu's download screens: an issue still waiting to be
 * downloaded (download management, Menu-ID 1104; this class) and a downloaded issue (cache delete,
 * 1280; TopMenuCacheDeleteTest, in a process of its own: the app's download queues are static and
 * would carry one test's download into the other), each made the way a title's download button
 * makes it.
 */
@RunWith(RobolectricTestRunner.class)
public class TopMenuDownloadsTest {

    /** An issue of the server stand-in (magazine 0001_0001). */
    static Product issue(String contentId, String contentCode) throws Exception {
        return new Product(TestApp.productId(contentId), contentCode, Product.INITIAL_PAGE_ORDER);
    }

    /** As IntroductionModel.readLater starts it. */
    static void download(Product product) {
        ContentUtility.downloadArchive(product, DownloadQueue.QueueType.US_FIFO, DownloadRequest.NetworkType.WIFI,
                DownloadRequest.ArchiveType.ARCHIVE_ALL, new DownloadRequest.Notification("Sample issue"));
    }

    /** Taps the button of the latest dialog (as the user answers it). */
    static void answer(int which) {
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 30));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle(200);
    }

    /** Whether the download management list has a row of product. */
    @SuppressWarnings("unchecked")
    private static boolean listed(RecyclerView list, Product product) {
        return ((RecyclerAdapterDMF<RecyclerAdapterDMF.DownloadingMagazineItem>) list.getAdapter()).getDataList().stream()
                .anyMatch(item -> product.getProductId().equals(item.mProduct.getProductId()));
    }

    @Test
    public void waitingDownloadIsDeletedInDownloadManagement() throws Exception {
        MenuTestSupport.account();
        TestApp.keepDownloadsQueued();
        Product product = issue("0001_0002_20261201", "0001");
        download(product);
        assertTrue(waitFor(() -> !DownloadUtility.getDownloadInfoListWithProduct(product).isEmpty(), 30));

        TopMenuActivity activity = open(Setting.FRAGMENT_ID_DOWNLOAD_MANAGEMENT);
        assertTrue(screen(activity) instanceof DownloadManagementFragment);
        RecyclerView list = activity.findViewById(R.id.recycler_view_download_management);
        assertTrue(waitFor(() -> listed(list, product), 30));

        activity.findViewById(R.id.button_edit).performClick();
        idle(200);
        activity.findViewById(R.id.delete_select_all_container).performClick();
        idle(200);
        View delete = activity.findViewById(R.id.button_delete);
        assertTrue(delete.isEnabled());
        delete.performClick();
        idle(200);
        answer(DialogInterface.BUTTON_POSITIVE);

        // the download's rows are gone, and the list with them
        assertTrue(waitFor(() -> DownloadUtility.getDownloadInfoListWithProduct(product).isEmpty(), 30));
        assertTrue(waitFor(() -> !listed(list, product), 30));
        assertFalse(new File(ContentUtility.getContentDir(product, StorageType.INTERNAL), "item/image/0001.jpg").exists());
    }
}
