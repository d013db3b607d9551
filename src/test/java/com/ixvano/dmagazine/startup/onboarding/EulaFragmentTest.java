/*
 * Drives a first run under Robolectric. With storage mounted, StartUpActivity is launched from the
 * package's launch intent, and the network comes up. The terms link is clicked, and the test waits
 * until EulaFragment's WebView has loaded the server manager's EULA address. The agreement flag is
 * false before the start button and true after it, and the top container must then hold some third
 * fragment while the activity stays alive. Each of these waits polls the main looper through
 * waitFor.
 */
package com.ixvano.dmagazine.startup.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.custom.utilities.CustomAppData;
import com.ixvano.dmagazine.startup.StartUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.function.Supplier;

import jp.ixrivo.app.TestApp;
import jp.ixrivo.app.common.util.ServerManager;

/**
 * The licence page of a first run: the terms screen's link opens EulaFragment, whose WebView loads
 * the EULA page of the server stand-in; its start button records the agreement and moves on.
 */
@RunWith(RobolectricTestRunner.class)
public class EulaFragmentTest {

    /**
     * Bounds each waitFor loop in wall-clock time, not looper time.
     */
    private static final long TIMEOUT_MILLIS = 30_000;

    @Test
    public void eulaPageLoadsAndStartRecordsTheAgreement() throws Exception {
                // a device whose storage is mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        StartUpActivity activity = Robolectric.buildActivity(StartUpActivity.class, launch).setup().get();
        // The container may hold no fragment or another one at first, so the lambda answers null
        // until a StartUpFragment is there.
        Fragment terms = waitFor(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.top_layout);
            return f instanceof StartUpFragment ? f : null;
        });

        // the device comes online while the terms screen is up
        TestApp.connectNetwork();
        terms.requireView().findViewById(R.id.display_terms).performClick();
        EulaFragment eula = (EulaFragment) waitFor(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.top_layout);
            // Waiting for the resumed state as well as the type means the fragment's transaction
            // has finished before its view is read.
            return f instanceof EulaFragment && f.isResumed() ? f : null;
        });
        WebView page = eula.requireView().findViewById(R.id.eula_html);
        String url = ServerManager.getInstance().getUrlForEula();
        // getLastLoadedUrl reports only the latest load, so the loop ends when the last request is
        // exactly the EULA address.
        waitFor(() -> url.equals(shadowOf(page).getLastLoadedUrl()) ? url : null);
        // The flag is checked false here so that the true read after the click can only come from
        // the start button.
        assertFalse(CustomAppData.isLicenseAgreement());

        eula.requireView().findViewById(R.id.use_start).performClick();
        assertTrue(CustomAppData.isLicenseAgreement());
        Fragment next = waitFor(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.top_layout);
            // The screen after the EULA is not fixed to a type, only required to be neither
            // onboarding fragment.
            return f != null && !(f instanceof EulaFragment) && !(f instanceof StartUpFragment) ? f : null;
        });
        assertFalse(activity.isFinishing());
        assertEquals(true, next.isAdded());
    }

    /**
     * Each pass advances the main looper by 100 ms, asks the supplier, then sleeps 20 ms of real
     * time so worker threads can run. The first non-null answer is returned. Past the timeout, an
     * AssertionError fails the test.
     */
    private static <T> T waitFor(Supplier<T> found) throws InterruptedException {
        for (long end = System.currentTimeMillis() + TIMEOUT_MILLIS; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T t = found.get();
            if (t != null) {
                return t;
            }
        }
        throw new AssertionError("timed out");
    }
}
