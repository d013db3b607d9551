package com.ixvano.dmagazine.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;


import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.custom.LoginManager;
import com.ixvano.dmagazine.custom.LoginViewType;
import com.ixvano.dmagazine.top.TopActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import jp.ixrivo.app.core.content.content.Product;

/**
 * The viewer, opened as the app opens it (ViewerManager.openContent), on the server stand-in's
 * two-page issue (0002_0001_20261115, JPEG pages, a preview content code).
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerActivityTest {

    /** Real time the loaders and downloads get, at most, for one step. */
    private static final long TIMEOUT_MILLIS = 30_000;

    /** The server stand-in's two-page issue. */
    private static final String TWO_PAGE_CONTENT_ID = "0002_0001_20261115";

    @org.junit.Before
    public void debugLog() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        timber.log.Timber.plant(new timber.log.Timber.DebugTree());
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { System.out.println("UNCAUGHT in " + t); e.printStackTrace(System.out); });
    }

    /** The device is on Wi-Fi: the app's network watchers hear of the network as on a device. */
    @org.junit.Before
    public void connectNetwork() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(connectivity.getActiveNetwork());
        }
    }

    @Test
    public void previewOpensOnItsFirstPage() throws Exception {
        ViewerActivity viewer = openViewer(new Product(productId(TWO_PAGE_CONTENT_ID), "0001", Product.INITIAL_PAGE_ORDER));
        BwPageView pageView = viewer.findViewById(R.id.bookPageView);
        waitUntil("the pages, and the starting screen to close",
                () -> pageView.getTotalPageCount() == 2 && !viewer.isStartingFragmentShown());
        assertEquals(2, pageView.getTotalPageCount());
        assertEquals(1, pageView.getCurrentPageNumber());
    }

    // ------------------------------------------------------------------ helpers

    /** Opens the product from a host screen as the app does and starts the viewer it asks for. */
    private static ViewerActivity openViewer(Product product) throws InterruptedException {
        // the top screen, from whose read action the app opens an issue
        ActivityController<TopActivity> host = Robolectric.buildActivity(TopActivity.class).setup();
        // no sign-in: the start-up's preview mode, as a user who reads without an account has it
        new LoginManager(host.get()).handleLoginView(LoginViewType.PREVIEW);
        // a preview, as the top screen's preview action opens it
        ViewerManager.openContent(product, "30_000000", host.get(), /* message= */ true, null);
        Intent[] started = new Intent[1];
        waitUntil("the viewer to be asked for", () -> (started[0] = shadowOf(host.get()).getNextStartedActivity()) != null);
        assertEquals(ViewerActivity.class.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(ViewerActivity.class, started[0]).setup().get();
    }

    /** The product id the server stand-in gives a content id. */
    private static String productId(String contentId) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(("cid2pid:" + contentId).getBytes(StandardCharsets.UTF_8));
        return String.format("%064x", new BigInteger(1, digest));
    }

    private static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            frame();
        }
    }

    /** One frame on the main looper's clock; loaders and downloads run on real time. */
    private static void frame() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        Thread.sleep(2);
    }
}
