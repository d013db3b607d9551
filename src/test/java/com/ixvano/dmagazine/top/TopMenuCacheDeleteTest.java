package com.ixvano.dmagazine.top;

import static com.ixvano.dmagazine.top.MenuTestSupport.idle;
import static com.ixvano.dmagazine.top.MenuTestSupport.open;
import static com.ixvano.dmagazine.top.MenuTestSupport.screen;
import static com.ixvano.dmagazine.top.MenuTestSupport.waitFor;
import static com.ixvano.dmagazine.top.TopMenuDownloadsTest.answer;
import static com.ixvano.dmagazine.top.TopMenuDownloadsTest.download;
import static com.ixvano.dmagazine.top.TopMenuDownloadsTest.issue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.utils.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import jp.ixrivo.app.common.util.database.DownloadInfosV2;
import jp.ixrivo.app.common.util.storage.StorageType;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.download.DownloadUtility;

/**
 * The cache delete screen (Menu-ID 1280) deletes a downloaded issue: its pages on disk and its
 * download and cache rows. The screen lists no previews (MetadataManager.getCacheContentDetailList),
 * so the issue is the stand-in's sold one, downloaded under its sold content code (1001) as a
 * title's download button does; its master key is never needed for this.
 */
@RunWith(RobolectricTestRunner.class)
public class TopMenuCacheDeleteTest {

    @Test
    public void downloadedIssueIsDeletedInCacheDelete() throws Exception {
        MenuTestSupport.signIn();
        Product product = issue("0002_0001_20261201", "1001");
        download(product);
        assertTrue(waitFor(() -> DownloadUtility.getStatusWithProductId(product) == DownloadInfosV2.DownloadStatus.DONE, 60));
        File page = new File(ContentUtility.getContentDir(product, StorageType.INTERNAL), "item/image/0001.jpg.c1001key.enc");
        assertTrue(page.isFile());

        TopMenuActivity activity = open(Setting.FRAGMENT_ID_CACHE_DELETE);
        assertTrue(screen(activity) instanceof CacheDeleteFragment);
        RecyclerView list = activity.findViewById(R.id.recycler_view_cache_delete);
        assertEquals(1, list.getAdapter().getItemCount());

        activity.findViewById(R.id.delete_select_all_container).performClick();
        idle(200);
        View delete = activity.findViewById(R.id.button_cd1_2);
        assertTrue(delete.isEnabled());
        delete.performClick();
        idle(200);
        answer(DialogInterface.BUTTON_POSITIVE);

        // the pages on disk and the issue's download and cache rows are gone
        assertTrue(waitFor(() -> !page.exists(), 30));
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 0, 30));
        assertNotEquals(DownloadInfosV2.DownloadStatus.DONE, DownloadUtility.getStatusWithProductId(product));
        assertFalse(ContentUtility.getAllCachesMap().keySet().stream().anyMatch(k -> k.contains(product.getProductId())));
    }
}
