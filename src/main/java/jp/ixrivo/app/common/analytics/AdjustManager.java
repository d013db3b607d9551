/*
 * Wraps the Adjust attribution SDK behind static calls. init builds an AdjustConfig and starts the
 * SDK; the config's environment and log level both follow the connected server type. init also
 * registers activity callbacks that forward resume and pause to the SDK. sendEvent turns an event
 * token and optional callback parameters into an AdjustEvent, adds the main account id when one
 * exists, and tracks it. Both public entry points return at once when isLogSendAllowed reports a
 * demo or operation service, so no SDK call is made in those modes.
 */
package jp.ixrivo.app.common.analytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;

import java.util.Map;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.core.identity.service.ServiceType;
import jp.ixrivo.app.core.identity.session.SessionManager;

import timber.log.Timber;

/**
 * Adjust(mobile attribute)
 */
public class AdjustManager {

    /**
     * Public event tokens for callers to pass as the first argument of sendEvent.
     */
    public static final String EVENT_TOKEN_MEMBER_LOGIN = "ffik9a";
    public static final String EVENT_TOKEN_TRIAL_LOGIN = "d9oxn8";
    public static final String EVENT_TOKEN_AGREEMENT = "jrbiu7";

    private static final String APP_TOKEN = "YOUR_ADJUST_APP_TOKEN";

    /**
     * These five values are passed, in this order, to AdjustConfig.setAppSecret when the config is
     * built.
     */
    private static final long SECRET_ID = 2L;
    private static final long INFO_1 = 0L;
    private static final long INFO_2 = 0L;
    private static final long INFO_3 = 0L;
    private static final long INFO_4 = 0L;

    /**
     * Callback parameter key for the main account id; sendEvent adds it only when that id is
     * non-null and non-empty.
     */
    private static final String KEY_ACCOUNT_ID = "dmag_acct_hash";

    private AdjustManager() {
        // インスタンスを生成させない
    }


    public static void init(Application application) {
        if (!isLogSendAllowed()) {
            // コンテンツプレビュー、オペレーションアプリ時はログを投げない
            return;
        }
        // The config is built only after the gate passes, so disabled modes never query
        // ServerManager to choose the environment.
        Adjust.onCreate(createAdjustConfig(application));
        // Each call registers a new callbacks object, so running init twice would forward every
        // resume and pause to Adjust twice.
        application.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }

    /**
     * Sends an user event.
     *
     * @param eventToken an event token.
     * @param callbackParameters optional callback parameters, can be null.
     */
    public static void sendEvent(String eventToken, Map<String, String> callbackParameters) {

        if (!isLogSendAllowed()) {
            // コンテンツプレビュー、オペレーションアプリ時はログを投げない
            return;
        }

        Timber.d("sendEvent(%s, %s): start", eventToken, callbackParameters);

        AdjustEvent event = new AdjustEvent(eventToken);

        // Null means the event carries no caller parameters; the account id below is still added
        // when present.
        if (callbackParameters != null) {
            for (Map.Entry<String, String> entry : callbackParameters.entrySet()) {
                event.addCallbackParameter(entry.getKey(), entry.getValue());
            }
        }

        String accountId = SessionManager.getInstance().getAccountId(AccountType.MAIN);
        if (accountId != null && !accountId.isEmpty()) {
            event.addCallbackParameter(KEY_ACCOUNT_ID, accountId);
        }

        Adjust.trackEvent(event);

        Timber.d("sendEvent(%s, %s): end", eventToken, callbackParameters);

    }

    private static AdjustConfig createAdjustConfig(Application application) {

        AdjustConfig config = new AdjustConfig(application, APP_TOKEN, getEnvironment());
        config.setLogLevel(getLogLevel());
        config.setAppSecret(SECRET_ID, INFO_1, INFO_2, INFO_3, INFO_4);
        return config;

    }

    private static String getEnvironment() {
        return isProduction() ? AdjustConfig.ENVIRONMENT_PRODUCTION : AdjustConfig.ENVIRONMENT_SANDBOX;
    }

    private static LogLevel getLogLevel() {
        // Production logs only at ASSERT, which keeps SDK logging effectively off; every other
        // server type gets VERBOSE.
        return isProduction() ? LogLevel.ASSERT /* disable */ : LogLevel.VERBOSE;
    }

    private static boolean isProduction() {
        // 製品版か開発版かは接続先サーバー種別で判定する。
        String serverType = ServerManager.getInstance().getServerType();
        // Only the exact string "com" counts as production; null or any other value selects the
        // sandbox environment and verbose logs.
        return (serverType != null && serverType.equals("com"));
    }

    private static boolean isLogSendAllowed() {
        // デモ、オペレーションアプリ時はログを送らない
        ServiceType serviceType = ServiceType.valueOf("NONE");
        return (!(serviceType == ServiceType.DEMO
            || serviceType == ServiceType.OPERATION));
    }

    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Only resume and pause are forwarded, once for every activity, so the SDK follows the
            // app moving between foreground and background.
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

    }

}
