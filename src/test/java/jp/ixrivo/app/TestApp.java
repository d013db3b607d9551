package jp.ixrivo.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Set;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.util.network.Reachability;
import jp.ixrivo.app.core.content.download.DownloadUtility;
import jp.ixrivo.app.core.identity.device.DeviceManager;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.session.SessionManager;

/**
 * What the tests need around the app: the device's network, a signed-in account as the sign-in
 * screens leave it, and the server stand-in (stubs/server, on localhost:18443).
 */
public final class TestApp {

    public static final String SERVER = "https://localhost:18443";

    private TestApp() {
    }

    /**
     * The device side of the network: Robolectric's ConnectivityManager reports no network to the
     * callbacks that Reachability's watchers register, as a device with Wi-Fi does.
     */
    public static void connectNetwork() {
        connectNetwork(true);
    }

    /**
     * Downloads on Wi-Fi only (the download settings' switch; while it is off, as it is at first, a
     * download for Wi-Fi runs on mobile data too), and the device on mobile data: a download stays
     * queued.
     */
    public static void keepDownloadsQueued() {
        DownloadUtility.setOnlyWifiDownload(true);
        connectNetwork(false);
    }

    /**
     * Reachability's watchers register their callbacks once in a JVM (the first test's start), and
     * Robolectric forgets every registration after each test: they are kept here for later tests.
     */
    private static final Set<ConnectivityManager.NetworkCallback> WATCHER_CALLBACKS = new HashSet<>();

    /**
     * As {@link #connectNetwork()}, but without Wi-Fi when wifi is false: only the watcher of
     * mobile data (the one that is not Reachability's Wi-Fi watcher) hears of the network, and the
     * Wi-Fi watcher hears that Wi-Fi is lost (an earlier test of the JVM may have connected it).
     */
    public static void connectNetwork(boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = ShadowNetwork.newInstance(1);
        Object wifiWatcher = ReflectionHelpers.getStaticField(Reachability.class, "sNetworkWatcherWifi");
        Set<ConnectivityManager.NetworkCallback> callbacks = new HashSet<>(shadowOf(cm).getNetworkCallbacks());
        callbacks.stream().filter(c -> c.getClass().getEnclosingClass() == wifiWatcher.getClass()).forEach(WATCHER_CALLBACKS::add);
        callbacks.addAll(WATCHER_CALLBACKS);
        for (ConnectivityManager.NetworkCallback callback : callbacks) {
            if (wifi || ReflectionHelpers.getField(callback, "this$0") != wifiWatcher) {
                callback.onAvailable(network);
            } else {
                callback.onLost(network);
            }
        }
    }

    /**
     * The session as a successful sign-in leaves it (ExtendedAccountLoginViewActivity): the
     * account id and the types of the service plan, for the main and the sub account.
     */
    public static void signIn(String accountId, String mainServicePlanId, String subServicePlanId) {
        // the device is registered first, as start-up does: the device id keys the secure settings
        if (DeviceManager.getInstance().getDeviceId() == null) {
            DeviceManager.getInstance().createDevice();
        }
        SessionManager.getInstance().setAccountId(AccountType.MAIN, accountId);
        SessionManager.getInstance().setAccountId(AccountType.SUB, accountId);
        ServiceManager.getInstance().setTypesWithServicePlanId(AccountType.MAIN, mainServicePlanId);
        ServiceManager.getInstance().setTypesWithServicePlanId(AccountType.SUB, subServicePlanId);
    }

    /** GET of a /stub/... path of the server stand-in. */
    public static String stub(String path) throws Exception {
        try (InputStream in = new URL(SERVER + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The product id that the server stand-in gives a content id. */
    public static String productId(String contentId) throws Exception {
        return sha256("cid2pid:" + contentId);
    }

    /** SHA-256 in hex, as the app hashes COA-DB keys and the server stand-in its product ids. */
    public static String sha256(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
