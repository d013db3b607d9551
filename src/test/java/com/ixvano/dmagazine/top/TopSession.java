package com.ixvano.dmagazine.top;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;


import com.ixvano.dmagazine.account.ExtendedAccountLoginViewActivity;
import com.ixvano.dmagazine.account.LoginType;
import com.ixvano.dmagazine.custom.CustomConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.common.util.network.TestNetwork;

/**
 * The state that start-up leaves before it opens the top screen: an account signed in through the
 * extended login view (whose sign-in page answers the account id through its script bridge), and
 * the tag metadata that start-up's update (CustomConfig.updatePatternG) loads from the server
 * stand-in.
 */
final class TopSession {

    /** Real time the loaders get, at most, for one step. */
    static final long TIMEOUT_MILLIS = 30_000;

    private TopSession() {
    }

    /** Registers the device with the server stand-in, as start-up does first, on a Wi-Fi network. */
    static void registerDevice() throws InterruptedException {
        // The device is on a Wi-Fi network: the active network that common.util.Reachability
        // reads, and the callbacks that network.Reachability's watchers wait on.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        TestNetwork.connect();
        // Start-up's first step: the device registers (off the main thread, as StartUpActivity runs it).
        AtomicReference<Boolean> initialized = new AtomicReference<>();
        Executors.newSingleThreadExecutor().execute(() -> CustomConfig.initializeApplication(initialized::set));
        waitUntil("the device registration", () -> initialized.get() != null);
        assertTrue("device registration", initialized.get());
    }

    /** Signs in as the given account of the server stand-in and loads the metadata. */
    static void signInAndLoadMetadata(String accountId) throws InterruptedException {
        registerDevice();

        // The intent LoginManager.openAuthorizedLogin sends.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExtendedAccountLoginViewActivity.class);
        intent.putExtra("operation_flag", false);
        intent.putExtra("login_type", LoginType.AUTH.toInt());
        intent.putExtra("login_uri", ServerManager.getInstance().getUrlForGetMwAccountLoginView());
        intent.putExtra("service_id", "DM552");
        intent.putExtra("different_account_login", false);
        intent.putExtra("bookshelf_lock_release", false);
        intent.putExtra("is_view_login_form", true);
        ActivityController<ExtendedAccountLoginViewActivity> login =
                Robolectric.buildActivity(ExtendedAccountLoginViewActivity.class, intent).setup();
        // The sign-in page's script hands over the account id.
        login.get().getAccountId(accountId);
        waitUntil("the sign-in to finish", () -> login.get().isFinishing());
        login.pause().stop().destroy();
        // A login view that StartUpActivity did not open ends by restarting the app; the tests
        // open the top screen themselves instead of following that restart.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            frame();
        }

        CustomConfig.updatePatternG(false);
        waitUntil("the tag metadata", () -> {
            for (Map.Entry<String, Integer> e : TopViewRelation.getMetadataStatus().entrySet()) {
                if (e.getValue() == 1) {
                    return true;
                }
            }
            return false;
        });
    }

    static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            frame();
        }
    }

    /** One frame on the main looper's clock; the frame thread and the loaders run on real time. */
    static void frame() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        Thread.sleep(2);
    }
}
