package com.ixvano.dmagazine.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Date;
import java.util.concurrent.CompletableFuture;

import jp.ixrivo.app.TestApp;
import jp.ixrivo.app.common.authentication.SyncAccountManager;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;

/**
 * The review request of the viewer's end (AppReview), on the review settings of the account's
 * COA-DB private file (the server stand-in asks any day, all day, once a week), through the served
 * Play review library. Robolectric's device has no official Play Store, so the library's
 * ReviewManager answers "Play Store not found" and the review is not marked as shown.
 */
@RunWith(RobolectricTestRunner.class)
public class AppReviewTest {

    @Test
    public void reviewIsAskedOfThePlayLibraryOncePerInterval() throws Exception {
        TestApp.connectNetwork();
        TestApp.signIn("user0001", "DM552-0001", "DM111-0001");
        // the account's sync, as the app runs it, pulls the private file with the review settings
        SyncAccountManager.execSync(false, false);
        for (long end = System.currentTimeMillis() + 30_000; !AppReview.isAppReviewDisplay(); Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the review settings were not pulled: " + TestApp.stub("/stub/requests"));
            }
        }

        CompletableFuture<Void> finished = new CompletableFuture<>();
        AppReview.mightShowAppReview(() -> finished.complete(null));
        for (long end = System.currentTimeMillis() + 30_000; !finished.isDone() && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(finished.isDone());
        // the library was asked, and refused for want of the Play Store
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg != null && l.msg.contains("requestInAppReview")));
        assertNull(Configuration.get(ConfigurationKey.APP_REVIEW_LAST_DISPLAYED, null));

        // a review shown a day ago: not again within the week the settings give
        Configuration.put(ConfigurationKey.APP_REVIEW_LAST_DISPLAYED, new Date().getTime() - 86_400_000L);
        assertFalse(AppReview.isAppReviewDisplay());
    }
}
