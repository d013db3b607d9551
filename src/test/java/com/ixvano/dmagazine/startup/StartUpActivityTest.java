/*
 * Launches the app the way the launcher does and checks that its first screen is the terms screen.
 * The application class and the launch intent's target are checked first, so a manifest that names
 * other classes fails there and not at the screen check.
 */
package com.ixvano.dmagazine.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixvano.dmagazine.MwClient;
import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.startup.onboarding.StartUpFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartUpActivityTest {

    /**
     * A first run: the application that the manifest names starts, the launcher opens
     * StartUpActivity, its set-up runs (partly on a worker thread) and the terms screen comes up.
     */
    @Test
    public void firstRunShowsTermsScreen() throws InterruptedException {
        // The device's storage is mounted (Robolectric's default state is "removed").
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MwClient);

        // getLaunchIntentForPackage resolves the manifest's MAIN/LAUNCHER activity; it returns
        // null when no activity declares one.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        assertEquals(StartUpActivity.class.getName(), launch.getComponent().getClassName());
        StartUpActivity activity = Robolectric.buildActivity(StartUpActivity.class, launch).setup().get();

        Fragment shown = null;
        // Polls for up to 30 s because part of the set-up runs on a worker thread. Each round
        // advances the main looper by 100 ms, then sleeps 20 ms of real time so the worker can
        // post its result back. The loop stops at the first fragment in top_layout of any type;
        // its type is checked below.
        for (long end = System.currentTimeMillis() + 30_000; shown == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            shown = activity.getSupportFragmentManager().findFragmentById(R.id.top_layout);
            Thread.sleep(20);
        }

        // If the 30 s run out, shown is null and the message reads "first screen: null".
        assertTrue("first screen: " + shown, shown instanceof StartUpFragment);
        assertTrue(shown.isVisible());
        assertFalse(activity.isFinishing());
        View screen = shown.requireView();
        TextView terms = screen.findViewById(R.id.display_terms);
        assertTrue(terms.isShown());
        assertFalse(terms.getText().toString().isEmpty());
        assertTrue(screen.findViewById(R.id.start_using_button).isShown());
    }
}
