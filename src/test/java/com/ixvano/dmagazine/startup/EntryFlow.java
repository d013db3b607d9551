package com.ixvano.dmagazine.startup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixvano.dmagazine.account.SessionLogin;
import com.ixvano.dmagazine.custom.UpdateAppManager;
import com.ixvano.dmagazine.custom.utilities.CustomAppData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import jp.ixrivo.app.common.util.network.TestNetwork;
import jp.ixrivo.app.core.identity.device.DeviceManager;

/**
 * Test helper for the entry tests (URL scheme, push, download notification): the state a user has
 * after the first start, and a host that starts each activity the app asks for, in turn.
 */
public final class EntryFlow {

    public static final String SERVER = "https://localhost:18443";

    /** An account id of the form the session server gives (64 characters); the sign-in stand-in makes the account. */
    public static final String ACCOUNT_ID = "e17" + "0".repeat(58) + "001";

    private EntryFlow() {
    }

    /** The device's external storage is there, as on a phone (Robolectric's starts removed). */
    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Storage mounted and a network connected, as on a phone. */
    public static void device() {
        mountStorage();
        TestNetwork.connect();
    }

    /**
     * What the first start leaves behind, through the app's own calls: the device registered with
     * the device server, terms accepted, onboarding seen; no account signed in.
     */
    public static void startedOnce() {
        device();
        // The settings are kept encrypted with the device id: the device comes first.
        assertEquals("00000", DeviceManager.getInstance().createDevice());
        // The first start records the app and terms versions, then the user accepts the terms.
        UpdateAppManager.updateCheck();
        CustomAppData.setLicenseAgreement(true);
        CustomAppData.setViewOnboarding(true);
        CustomAppData.setNotificationPermission(true);
    }

    /**
     * As startedOnce, and signed in: a session of the sign-in stand-in validated through
     * SessionLogin.sessionValidate, which stores the account and its plan.
     */
    public static void signedIn() throws Exception {
        startedOnce();
        AtomicReference<SessionLogin.SessionValidateCallback.Result> result = new AtomicReference<>();
        SessionLogin.sessionValidate(newSession(ACCOUNT_ID), (r, e) -> result.set(r));
        assertEquals(SessionLogin.SessionValidateCallback.Result.VALIDATE_OK, result.get());
    }

    /** Signs in on the sign-in stand-in's page and returns the session id it hands back. */
    public static String newSession(String accountId) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + "/auth/login_connect").openConnection();
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("account_id=" + accountId + "&redirect_url=" + SERVER + "/done").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(HttpURLConnection.HTTP_MOVED_TEMP, c.getResponseCode());
        String location = c.getHeaderField("Location");
        return location.substring(location.indexOf("session_key=") + "session_key=".length());
    }

    public static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    /**
     * Starts the activity of the intent, and each activity that the app then asks for, until one
     * of class target is asked for (bounded by ms). The target is started too and its screen name
     * printed. Returns the activities in order, the target's last.
     */
    public static List<Activity> follow(Intent intent, Class<? extends Activity> target, long ms) throws InterruptedException {
        return follow(new ArrayList<>(), intent, target, System.currentTimeMillis() + ms);
    }

    /** Goes on from the activities that follow returned, as follow does, with the next one the app asks for. */
    public static List<Activity> followOn(List<Activity> seen, Class<? extends Activity> target, long ms) throws InterruptedException {
        return follow(seen, null, target, System.currentTimeMillis() + ms);
    }

    private static List<Activity> follow(List<Activity> seen, Intent intent, Class<? extends Activity> target, long end)
            throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        while (System.currentTimeMillis() < end) {
            if (intent != null) {
                String name = intent.getComponent().getClassName();
                Activity activity = Robolectric.buildActivity(activityClass(name), intent).setup().get();
                seen.add(activity);
                if (name.equals(target.getName())) {
                    shadowOf(Looper.getMainLooper()).idle();
                    System.out.println("screen: " + screenName(activity));
                    return seen;
                }
            }
            intent = null;
            while (intent == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                intent = shadowOf(app).getNextStartedActivity();
                if (intent == null) {
                    Thread.sleep(20);
                }
            }
            if (intent == null || intent.getComponent() == null) {
                break;
            }
        }
        StringBuilder names = new StringBuilder();
        for (Activity a : seen) {
            names.append(a.getClass().getSimpleName()).append(' ');
        }
        throw new AssertionError("did not reach " + target.getSimpleName() + "; screens: " + names);
    }

    /** The activity of class c among those that follow returned. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T find(List<Activity> seen, Class<T> c) {
        for (Activity a : seen) {
            if (a.getClass() == c) {
                return (T) a;
            }
        }
        throw new AssertionError(c.getSimpleName() + " was not started");
    }

    private static String screenName(Activity activity) {
        StringBuilder name = new StringBuilder(activity.getClass().getSimpleName());
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (f.isVisible()) {
                    name.append(" / ").append(f.getClass().getSimpleName());
                }
            }
        }
        return name.toString();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(String name) {
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
