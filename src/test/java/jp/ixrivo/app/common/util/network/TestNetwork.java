package jp.ixrivo.app.common.util.network;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

/**
 * The device side of the network for tests: Robolectric's ConnectivityManager does not report a
 * network to the callbacks that Reachability's watchers register, as a device with Wi-Fi does.
 */
public final class TestNetwork {

    private TestNetwork() {
    }

    /** Reports a connected network to every registered network callback. */
    public static void connect() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = ShadowNetwork.newInstance(1);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(network);
        }
    }
}
