/*
 * Thin wrapper over the app-local LocalBroadcastManager. Subclasses bind one action string and
 * send Intents of that action with optional extras, while static methods register receivers for a
 * set of actions.
 */
package jp.ixrivo.app.common.util;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Arrays;

import timber.log.Timber;

public class BroadcastUtility {

    public static final String ACTION_META_UPDATE = "MetaUpdate";

    /**
     * Initialized when the class loads, from ContextUtility.getContext(). That call throws if
     * ContextUtility.initialize has not run, so initialization must come before the first use of
     * this class.
     */
    private static LocalBroadcastManager mDelegate = LocalBroadcastManager.getInstance(ContextUtility.getContext());

    private String mAction;

    protected BroadcastUtility(final String action) {
        mAction = action;
    }

    protected boolean sendBroadcast(final Bundle extras) {
        Intent broadcast = createIntent(extras);
        Timber.d("sendBroadcast(%s) extras=%s", broadcast, extras);

        // Returns whether any registered receiver matched; delivery itself happens asynchronously.
        return mDelegate.sendBroadcast(broadcast);
    }

    protected void sendBroadcastSync(final Bundle extras) {
        Intent broadcast = createIntent(extras);
        Timber.d("sendBroadcastSync(%s) extras=%s", broadcast, extras);

        // Delivers to matching receivers before returning.
        mDelegate.sendBroadcastSync(broadcast);
    }

    private Intent createIntent(final Bundle extras) {
        Intent broadcast = new Intent(mAction);
        if (extras != null) {
            broadcast.putExtras(extras);
        }
        return broadcast;
    }

    public static void registerReceiver(final BroadcastReceiver receiver, final String... actions) {
        Timber.d("registerReceiver(%s, %s)", receiver, Arrays.toString(actions));

        // With no actions the filter matches nothing, so the receiver is registered but never
        // called.
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        mDelegate.registerReceiver(receiver, filter);
    }

    public static void unregisterReceiver(final BroadcastReceiver receiver) {
        Timber.d("unregisterReceiver(%s)", receiver);

        mDelegate.unregisterReceiver(receiver);
    }
}
