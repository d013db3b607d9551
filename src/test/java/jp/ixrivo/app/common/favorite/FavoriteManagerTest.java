/*
 * Checks FavoriteManager against a database opened through DBFlow. Two favorites are saved: one
 * for account acc1 and one with a null account. They are read back by account and tag, and by
 * account alone. The test then deletes the logged-out rows and checks that only those are gone.
 */
package jp.ixrivo.app.common.favorite;

import android.app.Application;

import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.List;

import jp.ixrivo.app.common.util.database.FavoritesV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Favorites kept in the MwDatabase through FavoriteManager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class FavoriteManagerTest {

    @Before
    public void setUp() {
        // Opens DBFlow on the Robolectric application before each test, since FavoriteManager's
        // calls go through it.
        FlowManager.init(new FlowConfig.Builder(RuntimeEnvironment.getApplication()).build());
    }

    @After
    public void tearDown() {
        // Releases DBFlow so the next test's init starts over.
        FlowManager.destroy();
    }

    /**
     * Builds a favorite with a fixed tag code, service id, notification flag and display flag.
     * Only the account, series tag, auto-download flag and save date vary, and the asserts below
     * read those back.
     */
    private static FavoritesInfo favorite(String accountId, String tagId, int autoDl, Date lastSaveDate) {
        FavoritesInfo info = new FavoritesInfo();
        info.setAccountId(accountId);
        info.setSeriesTagId(tagId);
        info.setTagCode("1A20");
        info.setServiceId("DM111");
        info.setNotification(1);
        info.setAutoDl(autoDl);
        info.setDisplay(1);
        info.setLastSaveDate(lastSaveDate);
        return info;
    }

    @Test
    public void savedFavoritesAreReadBackAndLoggedOutOnesDeleted() {
        // A fixed instant, so comparing it with the stored row's date shows the date came back
        // unchanged.
        Date saved = new Date(1700000000000L);
        assertTrue(FavoriteManager.save(favorite("acc1", "T1", 1, saved)));
        // Saved while logged out: stored under the empty account id.
        assertTrue(FavoriteManager.save(favorite(null, "T2", 0, saved)));

        FavoritesV2 first = FavoriteManager.select("acc1", "T1");
        assertNotNull(first);
        assertEquals("1A20", first.tagCode);
        assertEquals(1, first.autoDl);
        assertEquals(saved, first.lastSaveDate);
        List<FavoritesV2> loggedOut = FavoriteManager.selectAll("");
        assertEquals(1, loggedOut.size());
        assertEquals("T2", loggedOut.get(0).seriesTagId);
        // Each row got its own auto-increment number.
        assertTrue(first.no > 0);
        assertNotEquals(first.no, loggedOut.get(0).no);

        // Only rows under the empty account id are expected to go; the check below shows acc1's
        // row survives.
        FavoriteManager.deleteListNullAccountId();

        assertTrue(FavoriteManager.selectAll("").isEmpty());
        assertNotNull(FavoriteManager.select("acc1", "T1"));
    }
}
