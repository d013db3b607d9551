package com.ixvano.dmagazine.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixvano.dmagazine.AppStartRun;
import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.account.ExtendedAccountLoginViewActivity;
import com.ixvano.dmagazine.account.LoginError;
import com.ixvano.dmagazine.account.LoginType;
import com.ixvano.dmagazine.custom.utilities.CustomAppData;
import com.ixvano.dmagazine.startup.onboarding.EulaFragment;
import com.ixvano.dmagazine.startup.onboarding.ForbizSelectFragment;
import com.ixvano.dmagazine.startup.onboarding.IntroductionFavoriteFragment;
import com.ixvano.dmagazine.startup.onboarding.IntroductionRecommendationFragment;
import com.ixvano.dmagazine.startup.onboarding.LocationPermissionFragment;
import com.ixvano.dmagazine.startup.onboarding.LoginSelectFragment;
import com.ixvano.dmagazine.startup.onboarding.NotificationPermissionFragment;
import com.ixvano.dmagazine.startup.onboarding.StartUpFragment;
import com.ixvano.dmagazine.top.MailMagazinePermissionDialogFragment;
import com.ixvano.dmagazine.top.TopActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.core.identity.applock.AppLockManager;
import jp.ixrivo.app.core.content.content.ContentId;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.download.DownloadQueue;
import jp.ixrivo.app.core.content.download.DownloadRequest;
import jp.ixrivo.app.core.content.metadata.MetadataWrapper;
import jp.ixrivo.app.core.content.metadata.ServiceSelect;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.service.ServiceType;
import jp.ixrivo.app.common.startup.NextViewType;
import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.session.SessionManager;

/**
 * Start-up as a new user goes through it, from the launcher intent, with the server stand-in up:
 * terms, the notification permission, device registration, the login choice (sign-in, a refused
 * sign-in, trial, business), arrival at TopActivity, and a second start. Each test starts as a new
 * process would (NewProcessTestRunner).
 */
@RunWith(NewProcessTestRunner.class)
public class StartUpJobTest {

    private static final String SERVER = "https://localhost:" + System.getProperty("stub.server.port", "18443");

    private ActivityController<StartUpActivity> mController;
    private StartUpActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // no answer that an earlier test set is left waiting on the server stand-in
        get("/stub/answer");
        // The device's part: storage mounted, a network up, activities with their display.
        System.setProperty("robolectric.createActivityContexts", "true");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.createActivityContexts");
    }

    /** The terms: declining (back) stays, the terms link shows the EULA page, accepting goes on. */
    @Test
    public void termsScreenShowsEulaAndOnlyAcceptingGoesOn() {
        launch();
        assertTrue(waitFor(() -> screen() instanceof StartUpFragment));

        mActivity.getOnBackPressedDispatcher().onBackPressed();
        idle(10);
        assertTrue(screen() instanceof StartUpFragment);
        assertFalse(mActivity.isFinishing());
        assertFalse(CustomAppData.isLicenseAgreement());

        tap(R.id.display_terms);
        assertTrue(waitFor(() -> screen() instanceof EulaFragment));
        WebView eula = screen().requireView().findViewById(R.id.eula_html);
        assertTrue(waitFor(() -> shadowOf(eula).getLastLoadedUrl() != null));
        assertEquals(ServerManager.getInstance().getUrlForEula(), shadowOf(eula).getLastLoadedUrl());
        assertTrue(shadowOf(eula).getLastLoadedUrl().endsWith("/wfs4a/info/eula/"));

        tap(R.id.use_start);
        assertTrue(CustomAppData.isLicenseAgreement());
        assertTrue(waitFor(() -> screen() instanceof NotificationPermissionFragment));
    }

    /** The notification permission is explained, then asked for; its answer is kept and the login choice follows. */
    @Test
    public void notificationPermissionIsAskedThenLoginChoiceShows() {
        launch();
        acceptTerms();

        tap(R.id.go_login_select_button);
        ShadowActivity.PermissionsRequest request = waitForPermissionRequest();
        assertEquals(android.Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        answer(request, false);

        assertTrue(waitFor(() -> screen() instanceof LoginSelectFragment));
        assertTrue(CustomAppData.isNotificationPermission());
    }

    /**
     * Device registration: the server answers maintenance (00003) first, whose dialog retries;
     * then the device id that the server gives is stored.
     */
    @Test
    public void maintenanceDialogRetriesThenDeviceIdIsStored() throws Exception {
        launch();
        acceptTerms();
        serverAnswers("/mwdevice/api/device/create", "00003");
        tap(R.id.go_login_select_button);
        answer(waitForPermissionRequest(), true);

        Dialog maintenance = waitForDialog(mActivity);
        assertTrue(text(maintenance).contains(mActivity.getString(jp.ixrivo.app.R.string.server_maintenance)));
        assertNull(Configuration.getDeviceId());
        tap(maintenance, android.R.id.button1);

        assertTrue(waitFor(() -> screen() instanceof LoginSelectFragment));
        String deviceId = Configuration.getDeviceId();
        assertNotNull(deviceId);
        String devices = get("/stub/devices");
        assertTrue(deviceId + " in " + devices, devices.contains("\"" + deviceId + "\""));
    }

    /** The app check after sign-in: the server asks for a forced update (00002); the app locks and says so. */
    @Test
    public void forcedUpdateLocksTheAppWithItsDialog() throws Exception {
        serverAnswers("/mwdevice/api/device/appvalidate", "00002");
        signInToTop("user0001");

        assertTrue(waitFor(AppLockManager::isAppLock));
        FragmentActivity top = ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
        Dialog update = waitForDialog(top);
        assertTrue(text(update), text(update).contains(top.getString(jp.ixrivo.app.R.string.force_update)));
    }

    /** Sign-in: the sign-in stand-in's page opens; the id it hands over is validated and its plan read; TopActivity follows. */
    @Test
    public void signInOnTheSignInPageReachesTop() {
        ExtendedAccountLoginViewActivity login = openSignIn();
        WebView web = login.findViewById(R.id.webView);
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.startsWith(ServerManager.getInstance().getUrlForGetMwAccountLoginView()));

        // what the page's script does once the user has signed in as user0001
        bridge(login, "user0001");
        assertTrue(waitFor(login::isFinishing));
        // a d account's first sign-in goes on to the introduction of favourites
        assertEquals(NextViewType.NEXTVIEW_INTRODUCTION_FAVORITE.ordinal(), shadowOf(login).getResultCode());
        assertEquals(accountIdOf("user0001"), SessionManager.getInstance().getAccountId(AccountType.SUB));
        assertEquals("DM111", ServiceManager.getInstance().getServiceId(AccountType.SUB));
        assertEquals("DM552", ServiceManager.getInstance().getServiceId(AccountType.MAIN));

        returnResult(login);
        assertTrue(waitFor(() -> screen() instanceof IntroductionFavoriteFragment));
        tap(R.id.go_introduction_recommendation_button);
        assertTrue(waitFor(() -> screen() instanceof IntroductionRecommendationFragment));
        tap(R.id.finish_introduction_function_button);
        assertEquals(TopActivity.class.getName(), waitForStarted().getComponent().getClassName());
        assertTrue(mActivity.isFinishing());
    }

    /** A sign-in that the account server refuses (unknown id): an error, and back to the login choice. */
    @Test
    public void unknownIdIsRefusedAndLoginChoiceShowsAgain() {
        ExtendedAccountLoginViewActivity login = openSignIn();

        bridge(login, "nobody");
        Dialog error = waitForDialog(login);
        assertTrue(text(error).contains(login.getString(R.string.login_network_error)));
        tap(error, android.R.id.button1);
        assertTrue(waitFor(login::isFinishing));
        assertEquals(LoginError.decideNextViewType(LoginError.LOGIN_ERROR, LoginType.AUTO_AUTH).ordinal(),
                shadowOf(login).getResultCode());
        assertTrue(ServiceManager.getInstance().isNotLoggedIn(AccountType.SUB));

        returnResult(login);
        assertTrue(waitFor(() -> screen() instanceof LoginSelectFragment));
        Intent started;
        while ((started = shadowOf(mActivity).getNextStartedActivity()) != null) {
            assertFalse(String.valueOf(started), TopActivity.class.getName().equals(
                    started.getComponent() == null ? null : started.getComponent().getClassName()));
        }
    }

    /** Trial: TopActivity without an account. */
    @Test
    public void trialReachesTopWithoutAccount() {
        launch();
        walkToLoginChoice();

        tap(R.id.start_trial_button);
        assertEquals(TopActivity.class.getName(), waitForStarted().getComponent().getClassName());
        assertTrue(ServiceManager.getInstance().isNotLoggedIn(AccountType.MAIN));
        assertTrue(mActivity.isFinishing());
    }

    /**
     * For business: ForbizSelectFragment; its Wi-Fi authentication asks for the location (its
     * explanation first), then TempAccountManager asks the business server for the owner of the
     * Wi-Fi network (GetOwnerIdRequest), takes a temporary account and goes on to TopActivity.
     */
    @Test
    public void businessWifiAuthenticationReachesTopWithTemporaryAccount() {
        launch();
        walkToLoginChoice();

        tap(R.id.start_forbiz_button);
        assertTrue(waitFor(() -> screen() instanceof ForbizSelectFragment));
        tap(R.id.wifi_authentication_button);
        assertTrue(waitFor(() -> screen() instanceof LocationPermissionFragment));
        tap(R.id.go_location_access_button);
        ShadowActivity.PermissionsRequest location = waitForPermissionRequest();
        assertEquals(android.Manifest.permission.ACCESS_COARSE_LOCATION, location.requestedPermissions[0]);
        answer(location, true);

        // the device's Wi-Fi: the business network the server stand-in knows (owner biz0001)
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setBSSID("02:00:00:00:00:01");
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).setTransportInfo(wifi);
        // each Wi-Fi request that TempAccountManager makes hears of it
        java.util.Set<ConnectivityManager.NetworkCallback> told = new java.util.HashSet<>();
        Intent[] top = new Intent[1];
        assertTrue(waitFor(() -> {
            for (ConnectivityManager.NetworkCallback callback : new java.util.ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
                if (told.add(callback)) {
                    callback.onCapabilitiesChanged(ShadowNetwork.newInstance(1), capabilities);
                }
            }
            Intent started = shadowOf(mActivity).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                top[0] = started;
            }
            return top[0] != null;
        }));
        assertEquals(TopActivity.class.getName(), top[0].getComponent().getClassName());
        assertTrue(waitFor(() -> "biz0001".equals(SessionManager.getInstance().getOwnerId(AccountType.SUB))));
        assertFalse(ServiceManager.getInstance().isNotLoggedIn(AccountType.SUB));
    }

    /**
     * The metadata and the function file of a signed-in account load, then TopActivity opens;
     * for a qualified account (user0001: a d account, whose own plan is DM552) the mail-magazine
     * permission dialog comes first.
     */
    @Test
    public void qualifiedAccountSeesMailMagazineDialogOnTop() {
        signInToTop("user0001");
        assertEquals(ServiceType.QUALIFIED, ServiceManager.getInstance().getServiceType(AccountType.MAIN));
        assertTrue(waitFor(() -> MetadataWrapper.getQualifiedContent(issue(), ServiceSelect.ALL) != null));
        assertNotNull(BehaviorManager.getFunction());

        TopActivity top = Robolectric.buildActivity(TopActivity.class, mTop).setup().get();
        idle(10);
        Fragment dialog = top.getSupportFragmentManager().findFragmentByTag("MAIL_MAGAZINE_PERMISSION_DIALOG");
        assertTrue(String.valueOf(dialog), dialog instanceof MailMagazinePermissionDialogFragment);
    }

    /** A second start skips what the first one settled (terms, permission, login choice, sign-in) and reaches TopActivity. */
    @Test
    public void secondStartGoesStraightToTop() {
        signInToTop("user0001");
        mController.pause().stop().destroy();

        launch();
        assertEquals(TopActivity.class.getName(), waitForStarted().getComponent().getClassName());
        assertFalse(mActivity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f.isVisible() && !(f instanceof DialogFragment)));
        assertEquals(accountIdOf("user0001"), SessionManager.getInstance().getAccountId(AccountType.SUB));
    }

    /**
     * After a viewer was left open (MwClient keeps its issue when the viewer goes to the
     * background), the next start offers to open it again.
     */
    @Test
    public void viewerLeftOpenIsOfferedOnTheNextStart() {
        signInToTop("user0001");
        mController.pause().stop().destroy();
        // the issue the viewer had open, downloaded as a title's download button does
        ContentUtility.downloadArchive(issue(), DownloadQueue.QueueType.US_FIFO, DownloadRequest.NetworkType.WIFI,
                DownloadRequest.ArchiveType.ARCHIVE_ALL, new DownloadRequest.Notification("issue"));
        assertTrue(waitFor(() -> MetadataWrapper.isInDeliveryContent(issue())));
        Configuration.putActiveViewer(issue());

        launch();
        Dialog offer = waitForDialog(mActivity);
        String[] around = mActivity.getString(jp.ixrivo.app.R.string.viewer_relaunch).split("%1\\$s");
        assertTrue(text(offer), text(offer).startsWith(around[0]) && text(offer).endsWith(around[1])
                && text(offer).length() > around[0].length() + around[1].length());
        assertNotNull(mActivity.getSupportFragmentManager().findFragmentByTag("viewer_relaunch"));
    }

    // ------------------------------------------------------------------ the way through

    private void launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        mController = Robolectric.buildActivity(StartUpActivity.class, launch);
        mActivity = mController.setup().get();
    }

    private void acceptTerms() {
        assertTrue(waitFor(() -> screen() instanceof StartUpFragment));
        tap(R.id.start_using_button);
        assertTrue(waitFor(() -> screen() instanceof NotificationPermissionFragment));
    }

    private void walkToLoginChoice() {
        acceptTerms();
        tap(R.id.go_login_select_button);
        answer(waitForPermissionRequest(), true);
        assertTrue(waitFor(() -> screen() instanceof LoginSelectFragment));
    }

    private ExtendedAccountLoginViewActivity openSignIn() {
        launch();
        walkToLoginChoice();
        tap(R.id.start_login_button);
        ShadowActivity.IntentForResult started = null;
        for (long end = System.currentTimeMillis() + 30_000; started == null && System.currentTimeMillis() < end; ) {
            idle(1);
            started = shadowOf(mActivity).getNextStartedActivityForResult();
        }
        assertNotNull(started);
        assertEquals(ExtendedAccountLoginViewActivity.class.getName(), started.intent.getComponent().getClassName());
        mForResult = started.intent;
        ActivityController<ExtendedAccountLoginViewActivity> login =
                Robolectric.buildActivity(ExtendedAccountLoginViewActivity.class, started.intent);
        shadowOf(login.get()).setCallingActivity(mActivity.getComponentName());
        mController.pause();
        mLogin = login;
        ExtendedAccountLoginViewActivity activity = login.setup().get();
        idle(20);
        return activity;
    }

    private Intent mForResult;
    private Intent mTop;

    /** A first run signed in as the given account, up to the start of TopActivity. */
    private void signInToTop(String accountId) {
        ExtendedAccountLoginViewActivity login = openSignIn();
        bridge(login, accountId);
        assertTrue(waitFor(login::isFinishing));
        returnResult(login);
        if (ServiceManager.getInstance().isDAccount()) {
            // a d account's first sign-in: the introduction of favourites and recommendations
            assertTrue(waitFor(() -> screen() instanceof IntroductionFavoriteFragment));
            tap(R.id.go_introduction_recommendation_button);
            assertTrue(waitFor(() -> screen() instanceof IntroductionRecommendationFragment));
            tap(R.id.finish_introduction_function_button);
        }
        mTop = waitForStarted();
        assertEquals(TopActivity.class.getName(), mTop.getComponent().getClassName());
    }

    /** The account id that the sign-in stand-in answers for a name: 64 hex digits, the SHA-256 of the name. */
    private static String accountIdOf(String name) {
        return StringUtility.toSha256HashHex(name);
    }

    /** An issue of the server stand-in's catalogue, as the app names it. */
    private static Product issue() {
        return new Product(new ContentId("0001_0001_20261201").getProductId(), "000");
    }
    private ActivityController<ExtendedAccountLoginViewActivity> mLogin;

    /** The sign-in activity ends: the system hands its result to StartUpActivity and resumes it. */
    private void returnResult(Activity finished) {
        ShadowActivity shadow = shadowOf(finished);
        mLogin.pause().stop().destroy();
        shadowOf(mActivity).receiveResult(mForResult, shadow.getResultCode(), shadow.getResultIntent());
        mController.resume();
        idle(10);
    }

    /** The page's script hands the signed-in id to the app's JavaScript interface (on the bridge's thread). */
    private static void bridge(ExtendedAccountLoginViewActivity login, String accountId) {
        WebView web = login.findViewById(R.id.webView);
        assertTrue(shadowOf(web).getJavascriptInterface("android") == login);
        Thread thread = new Thread(() -> login.getAccountId(accountId), "JavaBridge");
        thread.start();
    }

    private Fragment screen() {
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.top_layout);
    }

    private void tap(int id) {
        View view = mActivity.findViewById(id);
        assertNotNull(mActivity.getResources().getResourceEntryName(id), view);
        assertTrue(view.isShown());
        view.performClick();
        idle(5);
    }

    private void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle(5);
    }

    private ShadowActivity.PermissionsRequest waitForPermissionRequest() {
        assertTrue(waitFor(() -> shadowOf(mActivity).getLastRequestedPermission() != null));
        return shadowOf(mActivity).getLastRequestedPermission();
    }

    /** The device's permission dialog answers (the request that the activity started for a result). */
    private void answer(ShadowActivity.PermissionsRequest request, boolean grant) {
        Intent asked;
        do {
            asked = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        } while (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(asked.getAction()));
        AppStartRun.answerPermissions(mActivity, asked, request.requestedPermissions, grant);
        idle(5);
    }

    /** The dialog that the activity's dialog fragments show (CommonDialogBuilder's). */
    private static Dialog waitForDialog(FragmentActivity activity) {
        Dialog[] shown = new Dialog[1];
        assertTrue(waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                        && ((DialogFragment) f).getDialog().isShowing()) {
                    shown[0] = ((DialogFragment) f).getDialog();
                    return true;
                }
            }
            return false;
        }));
        return shown[0];
    }

    private static String text(Dialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** The next activity of the app that StartUpActivity starts (not the permission request, not one already followed). */
    private Intent waitForStarted() {
        Intent[] next = new Intent[1];
        assertTrue(waitFor(() -> {
            Intent intent;
            while ((intent = shadowOf(mActivity).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && (mForResult == null || !intent.filterEquals(mForResult))) {
                    next[0] = intent;
                    return true;
                }
            }
            return false;
        }));
        return next[0];
    }

    private static void serverAnswers(String path, String result) throws Exception {
        get("/stub/answer?path=" + path + "&result=" + result);
    }

    private static String get(String path) throws Exception {
        try (InputStream in = new URL(SERVER + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void idle(int steps) {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Runs the main looper (and gives the app's worker threads time) until the condition holds, at most 60 s. */
    private static boolean waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end; ) {
            if (condition.getAsBoolean()) {
                return true;
            }
            idle(1);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }
}
