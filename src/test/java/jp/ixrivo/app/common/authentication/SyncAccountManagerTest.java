package jp.ixrivo.app.common.authentication;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.ixrivo.app.TestApp;

/**
 * A D account's data is pulled from the per-user COA-DB files of the server stand-in
 * (P4ACC/<key>/value.json): favorites and bookmarks, kept on disk for the sync to merge.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncAccountManagerTest {

    private static final long TIMEOUT_MILLIS = 30_000;

    @Test
    public void execSyncPullsTheAccountsCoaDbFiles() throws Exception {
        TestApp.connectNetwork();
        TestApp.signIn("user0001", "DM552-0001", "DM111-0001");
        // the COA-DB keys of the account's favorites, implicit bookmarks and bookmarks
        List<String> keys = new ArrayList<>();
        for (String name : new String[]{"Favorite4Account-ID:", "dmagazine-ImplicitBookmark4Account-ID:", "ExplicitBookmark4Account-ID:"}) {
            keys.add(TestApp.sha256(name + "user0001"));
        }
        File coaDb = new File(RuntimeEnvironment.getApplication().getFilesDir(), "COA-DB/P4ACC");

        SyncAccountManager.execSync(false, false);

        for (long end = System.currentTimeMillis() + TIMEOUT_MILLIS; !keys.stream().allMatch(k -> pulled(coaDb, k)); Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("COA-DB files not pulled: " + TestApp.stub("/stub/requests"));
            }
        }
        String requests = TestApp.stub("/stub/requests");
        for (String key : keys) {
            assertTrue(requests, requests.contains("/P4ACC/") && requests.contains(key + "/value.json"));
        }
    }

    /** The value file of a COA-DB key, kept under files/COA-DB/P4ACC/NNN/NNN/key/. */
    private static boolean pulled(File coaDb, String key) {
        File[] first = coaDb.listFiles();
        if (first == null) {
            return false;
        }
        for (File a : first) {
            File[] second = a.listFiles();
            for (File b : second == null ? new File[0] : second) {
                if (new File(b, key + "/value").isFile()) {
                    return true;
                }
            }
        }
        return false;
    }
}
