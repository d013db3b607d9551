package jp.ixrivo.app.common.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.custom.dmagazineservice.DMagazineServiceManager;
import com.ixvano.dmagazine.startup.EntryFlow;
import com.ixvano.dmagazine.startup.InternalBrowserWebViewActivity;
import com.ixvano.dmagazine.startup.PushNotificationActivity;
import com.ixvano.dmagazine.startup.StartUpActivity;

import com.ixvano.dmagazine.top.PushNotificationSettingFragment;
import com.ixvano.dmagazine.top.TopActivity;
import com.ixvano.dmagazine.top.TopMenuActivity;
import com.ixvano.dmagazine.top.TopViewRelation;
import com.ixvano.dmagazine.utils.Setting;
import com.ixvano.dmagazine.viewer.ViewerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

import jp.ixrivo.app.TestApp;
import jp.ixrivo.app.common.startup.NextViewType;
import jp.ixrivo.app.core.identity.device.DeviceManager;
import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.core.identity.service.ServiceType;

/**
 * Push: a message that FCM delivers to MwFcmListenerService becomes a notification (PushNotification),
 * its tap goes through PushNotificationActivity and StartUpActivity to the screen its data names;
 * a new token reaches the device server; the push setting turns the notifications off.
 * FCM itself cannot be had: the message is handed to the app's service as the platform does,
 * as a RemoteMessage from the served firebase-messaging.
 */
@RunWith(RobolectricTestRunner.class)
public class MwFcmListenerServiceTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        EntryFlow.device();
    }

    /** Hands a data message from the app's sender to the service that the manifest declares. */
    private void deliver(Map<String, String> data) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder(mApp.getString(R.string.fcm_sender_id) + "@fcm.googleapis.com")
                .setMessageId("m" + System.nanoTime())
                .addData("from", mApp.getString(R.string.fcm_sender_id));
        for (Map.Entry<String, String> e : data.entrySet()) {
            builder.addData(e.getKey(), e.getValue());
        }
        MwFcmListenerService service = Robolectric.buildService(MwFcmListenerService.class).create().get();
        service.onMessageReceived(builder.build());
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Waits (bounded) for a notification with this id; the app posts it on its own handler thread. */
    private Notification awaitNotification(int id, long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            for (StatusBarNotification n : shadowOf(notificationManager()).getActiveNotifications()) {
                if (n.getId() == id) {
                    return n.getNotification();
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    /**
     * A "browser" message with bt=i posts a notification; its tap goes through
     * PushNotificationActivity and StartUpActivity to the in-app browser on the message's url.
     */
    @Test
    public void browserMessageNotifiesAndTapOpensInternalBrowser() throws Exception {
        EntryFlow.signedIn();
        String url = EntryFlow.SERVER + "/wfs4a/info/news.html";
        deliver(Map.of("type", "browser", "call", "200000", "url", url, "bt", "i", "message", "New issue"));

        Notification notification = awaitNotification(3, 30_000);
        assertNotNull("no notification posted", notification);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PushNotificationActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(url, tap.getDataString());

        List<Activity> seen = EntryFlow.follow(tap, InternalBrowserWebViewActivity.class, 60_000);
        Intent startUp = EntryFlow.find(seen, StartUpActivity.class).getIntent();
        assertEquals(url, PushNotification.getInstance().getDataFromIntent(startUp).getUrl());
    }

    /**
     * The other types: a "launch" message without ids taps through to the top screen; a "search"
     * message hands its query to the top screen; a "view" message with a product id goes, after the
     * top screen, to the viewer on that product (StartUpActivity: NEXTVIEW_VIEWER, LoginManager.openViewer).
     */
    @Test
    public void launchSearchAndViewTapsReachTheirScreens() throws Exception {
        EntryFlow.signedIn();

        deliver(Map.of("type", "launch", "call", "200000", "message", "Launch"));
        Notification launch = awaitNotification(1, 30_000);
        assertNotNull("no launch notification", launch);
        Intent tap = shadowOf(launch.contentIntent).getSavedIntent();
        assertEquals(PushNotificationActivity.class.getName(), tap.getComponent().getClassName());
        EntryFlow.follow(tap, TopActivity.class, 60_000);
        assertEquals(NextViewType.NEXTVIEW_TOPVIEW_SELECTCATEGORY, StartUpActivity.sNextViewType);

        deliver(Map.of("type", "search", "call", "200000", "sm", "0", "qs", "q%3Dmagazine", "message", "Search"));
        Notification search = awaitNotification(4, 30_000);
        assertNotNull("no search notification", search);
        List<Activity> seen = EntryFlow.follow(shadowOf(search.contentIntent).getSavedIntent(), TopActivity.class, 60_000);
        assertEquals("search", PushNotification.getInstance().getDataFromIntent(
                EntryFlow.find(seen, StartUpActivity.class).getIntent()).getType());
        assertEquals(NextViewType.NEXTVIEW_TOPVIEW, StartUpActivity.sNextViewType);
        // The top screen took the search parameters that the tap left for it.
        assertNull(TopViewRelation.getSearchParamMap());

        String productId = TestApp.productId("0002_0001_20261201");
        deliver(Map.of("type", "view", "call", "200000", "pid", productId, "message", "View"));
        Notification view = awaitNotification(2, 30_000);
        assertNotNull("no view notification", view);
        tap = shadowOf(view.contentIntent).getSavedIntent();
        assertEquals("view:" + productId, tap.getDataString());
        seen = EntryFlow.follow(tap, ViewerActivity.class, 60_000);
        assertTrue(seen.get(seen.size() - 1).getIntent().getStringExtra("Product").contains(productId));
    }

    /** A new token is sent to the device server (MwFcmRegister), which keeps it with the device. */
    @Test
    public void newTokenIsRegisteredWithTheDeviceServer() throws Exception {
        // The device and the service ids as start-up leaves them: the device registered with the
        // device server, the preview service selected.
        assertEquals("00000", DeviceManager.getInstance().createDevice());
        String deviceId = DeviceManager.getInstance().getDeviceId();
        DMagazineServiceManager.getInstance().serviceIdSelector(ServiceType.PREVIEW, AccountType.BOTH);

        String token = "token-" + System.nanoTime();
        Robolectric.buildService(MwFcmListenerService.class).create().get().onNewToken(token);
        // After sign-in (LoginManager.loginContentSelection2) the app sends the token.
        PushNotification.getInstance().registerDeviceToken();

        String devices = "";
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            devices = EntryFlow.get(EntryFlow.SERVER + "/stub/devices");
            if (devices.contains("\"" + deviceId + "\"") && devices.contains("\"token\":\"" + token + "\"")) {
                return;
            }
        }
        throw new AssertionError("token not registered for " + deviceId + ": " + devices);
    }

    /** With the push setting turned off in PushNotificationSettingFragment, a message posts nothing. */
    @Test
    public void settingOffPostsNoNotification() throws Exception {
        Intent menu = new Intent(mApp, TopMenuActivity.class).putExtra("Menu-ID", Setting.FRAGMENT_PUSH_NOTIFICATION_SETTING);
        ActivityController<TopMenuActivity> controller = Robolectric.buildActivity(TopMenuActivity.class, menu).setup();
        shadowOf(Looper.getMainLooper()).idle();
        TopMenuActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recycler_view_push_notification_setting);
        assertNotNull("push settings screen not shown", list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        CompoundButton toggle = list.getChildAt(0).findViewById(R.id.recycler_view_push_notification_setting_switch);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        deliver(Map.of("type", "search", "call", "200000", "sm", "0", "qs", "q%3Dmagazine", "message", "Search"));
        assertNull(awaitNotification(4, 2_000));
    }
}
