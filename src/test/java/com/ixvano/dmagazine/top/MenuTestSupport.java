package com.ixvano.dmagazine.top;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.custom.daccount.DAccountManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.core.content.metadata.MetadataManager;
import jp.ixrivo.app.core.content.metadata.QualifiedInfoUpdateCallback;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.session.SessionManager;

/**
 * What the side-menu tests share: the state that start-up and sign-in leave (a registered device,
 * the account the server stand-in knows as user0001 with its plan, the metadata of its plan), and
 * opening TopMenuActivity with a Menu-ID the way TopViewRelation does.
 */
final class MenuTestSupport {

    /** The account id the server stand-in answers for the sign-in name user0001 (64 hex digits: SHA-256 of the name). */
    static final String ACCOUNT_ID = "36e5eebcf7aee8f72bc168e0f8ae6eed00d60446e9f7c03989ddea84ac7c8711";
    static final String SERVICE_PLAN_ID = "DM111-0001";
    private static final String DEVICE_ID = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef";

    private MenuTestSupport() {
    }

    /**
     * The device's network comes up: Robolectric registers the app's network callbacks but reports
     * no network to them, so each is told of one (Reachability follows these callbacks).
     */
    static void networkUp() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        Network network = ShadowNetwork.newInstance(100);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(network);
        }
    }

    /** The account state a sign-in of user0001 stores (as AuthSessionLogin does with the server's answer). */
    static void signIn() {
        networkUp();
        account();
    }

    /** As signIn, but the network is left as it is. */
    static void account() {
        Configuration.putDeviceId(DEVICE_ID);
        Map<String, String> info = new HashMap<>();
        info.put("account_id", ACCOUNT_ID);
        info.put("service_id", SERVICE_PLAN_ID.substring(0, 5));
        info.put("service_plan_id", SERVICE_PLAN_ID);
        info.put("expire_date", "2099-12-31T00:00:00+09:00");
        for (AccountType type : new AccountType[]{AccountType.MAIN, AccountType.SUB}) {
            SessionManager.getInstance().setAccountId(type, ACCOUNT_ID);
            SessionManager.getInstance().setExpireDate(type, info.get("expire_date"));
            SessionManager.getInstance().setAccountInfo(type, info);
            BehaviorManager.setPlanFromServicePlanId(SERVICE_PLAN_ID, type);
            ServiceManager.getInstance().setTypesWithServicePlanId(type, SERVICE_PLAN_ID);
        }
        DAccountManager.getInstance().setAcid(ACCOUNT_ID);
    }

    /**
     * Fetches the plan's metadata from the server stand-in through the app's MetadataManager and
     * waits until the magazine list can be read from it. With no activity on top the manager
     * answers SKIPPED at once and goes on downloading.
     */
    static void updateMetadata() {
        AtomicReference<QualifiedInfoUpdateCallback.UpdateResult> result = new AtomicReference<>();
        MetadataManager.getInstance().executeUpdateMetadata(true, false, new QualifiedInfoUpdateCallback() {
            @Override
            public void onDownloadStart() {
            }

            @Override
            public void onUpdateFinished(UpdateResult returnCode, jp.ixrivo.app.common.util.MwException e) {
                result.set(returnCode);
            }
        });
        assertTrue("metadata: " + result.get(), waitFor(TopViewRelation::isMagazineMookList, 60));
    }

    /** The intent the side menu sends (TopViewRelation.openSideMenu). */
    static Intent menuIntent(int menuId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopMenuActivity.class);
        intent.putExtra("Menu-ID", menuId);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    static TopMenuActivity open(Intent intent) {
        TopMenuActivity activity = Robolectric.buildActivity(TopMenuActivity.class, intent).setup().get();
        idle(300);
        return activity;
    }

    static TopMenuActivity open(int menuId) {
        return open(menuIntent(menuId));
    }

    static Fragment screen(TopMenuActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Lets the main looper run for about ms, with time for worker threads. */
    static void idle(long ms) {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until condition holds or seconds pass. */
    static boolean waitFor(BooleanSupplier condition, long seconds) {
        for (long end = System.currentTimeMillis() + seconds * 1000; System.currentTimeMillis() < end; ) {
            if (condition.getAsBoolean()) {
                return true;
            }
            idle(50);
        }
        return condition.getAsBoolean();
    }
}
