/*
 * Signs in as user0003 with the top menu screen open, starts the device validation and waits until
 * an activity start is recorded. It checks that the start goes to DeviceRestrictionActivity with
 * the delete-view URL and a body that names the account. It then builds that activity from the
 * same intent and checks that its WebView is shown and that the activity is not finishing. find
 * walks the view tree to reach the WebView.
 */
package com.ixvano.dmagazine.devicerestriction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixvano.dmagazine.top.TopMenuActivity;
import com.ixvano.dmagazine.utils.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.ixrivo.app.TestApp;
import jp.ixrivo.app.common.devicerestriction.DeviceRestrictionUtility;
import jp.ixrivo.app.common.util.ServerManager;

/**
 * The device check that start-up runs (CustomConfig, DeviceRestrictionWrapper) for an account
 * already used on as many devices as it may be (user0003 of the server stand-in): the app shows
 * the device server's deregister page in DeviceRestrictionActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceRestrictionActivityTest {

    @Test
    public void restrictedDeviceShowsTheDeregisterPage() throws Exception {
        TestApp.connectNetwork();
        TestApp.signIn("user0003", "DM111-0001", "DM111-0001");
        // Starts are read from this activity's shadow below, so it has to be created and resumed
        // before validation begins; the Menu-ID extra opens it on download management.
        TopMenuActivity screen = Robolectric.buildActivity(TopMenuActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopMenuActivity.class).putExtra("Menu-ID", Setting.FRAGMENT_ID_DOWNLOAD_MANAGEMENT)).setup().get();

        // The start is not expected at once, so the loop below waits for it.
        DeviceRestrictionWrapper.startDeviceValidate(null);
        Intent started = null;
        // Each pass runs queued main-thread work and then takes the next recorded start, sleeping
        // 20 ms between passes; it stops at the first intent or after 60 s with started still
        // null, which the next assertion turns into a failure.
        for (long end = System.currentTimeMillis() + 60_000; started == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(screen).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals(DeviceRestrictionActivity.class.getName(), started.getComponent().getClassName());
        String url = ServerManager.getInstance().getUrlForDeviceDeleteView();
        assertEquals(url, started.getStringExtra(DeviceRestrictionUtility.EXTRA_URL));
        // Only the account_id field of the posted body is checked, against the signed-in user.
        assertTrue(started.getStringExtra(DeviceRestrictionUtility.EXTRA_BODY).contains("account_id=user0003"));

        // Built from the recorded intent itself, so the activity reads the URL and body extras
        // checked above.
        DeviceRestrictionActivity restriction = Robolectric.buildActivity(DeviceRestrictionActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = find(restriction.getWindow().getDecorView(), WebView.class);
        // the page is posted to the WebView (WebView.postUrl, which Robolectric does not record)
        assertNotNull(web);
        assertTrue(web.isShown());
        assertFalse(restriction.isFinishing());
    }

    /**
     * Depth-first and pre-order: the view itself is returned if it matches, otherwise the first
     * match among its children in index order, and null if the subtree has none; a DecorView
     * holding a layout that holds a WebView yields that WebView on the third call.
     */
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
}
