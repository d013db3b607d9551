/*
 * Starts device and app validation on a single background thread, using an atomic flag to keep
 * runs from overlapping. It also holds a set of registered Callbacks that
 * DeviceRestriction.notifyFinished calls when both checks succeed. The per-call
 * DeviceRestrictionCallBack runs after every run, whatever the outcome.
 */
package jp.ixrivo.app.common.devicerestriction;

import androidx.annotation.NonNull;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

/**
 * Device Restrict Utility
 */
public class DeviceRestrictionUtility {

    /**
     * デバイス情報検証が処理中かチェックするフラグ
     */
    static AtomicBoolean sIsDeviceValidateProcessing = new AtomicBoolean(false);

    /**
     * デバイス情報検証の処理スレッド
     */
    private static ExecutorService sDeviceValidateService = Executors
            .newSingleThreadExecutor();

    /**
     * 登録された{@link Callback}のセット
     */
    private static Set<Callback> sCallbackSet = new HashSet<>();

    /**
     * The per-run callback is called on the worker thread after both checks, whatever their
     * result.
     */
    public interface DeviceRestrictionCallBack {
        void onFinished();
    }

    /**
     * Registered callbacks are called only when both the device check and the app check succeed.
     */
    public interface Callback {
        void onFinished();
    }

    /**
     * These keys label the URL and body extras that showDeviceRestrictionWebView puts on the
     * restriction-screen intent.
     */
    public static final String EXTRA_URL = "DeviceRestrictionUrl";
    public static final String EXTRA_BODY = "DeviceRestrictionBody";

    /**
     * デバイス情報検証処理を実行する
     *
     * @param deviceRestrictionActivity デバイス制限画面Activity
     * @param callBack コールバック
     * @param confirmListener 端末検証リスナー
     */
    public static void startDeviceValidate(@NonNull final Class<?> deviceRestrictionActivity, final DeviceRestrictionCallBack callBack, final DeviceRestriction.ConfirmListener confirmListener) {
        Timber.d("startDeviceValidate()");
        // compareAndSet allows only one run at a time; a call made while a run is in progress is
        // dropped and its callBack is never invoked. DeviceRestriction.notifyFinished clears the
        // flag.
        if (!sIsDeviceValidateProcessing.compareAndSet(false, true)) {
            Timber.d("Already processing.");
            return;
        }

        // Both flags are reset before the task is queued, so a stale true cannot satisfy
        // notifyFinished.
        DeviceRestriction.mIsConfirmDeviceSuccess = false;
        DeviceRestriction.mIsConfirmApp = false;
        sDeviceValidateService.execute(new Runnable() {

            @Override
            public void run() {
                // The device check must run first, because confirmApp's notifyFinished reads the
                // device flag it sets.
                DeviceRestriction.confirmDevice(deviceRestrictionActivity, confirmListener);
                DeviceRestriction.confirmApp();
                if (callBack != null) {
                    // This runs after notifyFinished has already cleared the processing flag.
                    callBack.onFinished();
                }
            }

        });

    }

    /**
     * Callbackを登録する
     * @param callback callback
     */
    public synchronized static boolean registerCallback(Callback callback) {
        // HashSet.add returns false for a callback that is already registered, leaving the set
        // unchanged.
        boolean result = sCallbackSet.add(callback);
        Timber.d("registerCallback(%s) -> %s", callback, result);
        return result;
    }

    /**
     * Callbackを登録解除する
     * @param callback callback
     */
    public synchronized static boolean unregisterCallback(Callback callback) {
        boolean result = sCallbackSet.remove(callback);
        Timber.d("unregisterCallback(%s) -> %s", callback, result);
        return result;
    }

    /**
     * デバイス情報検証の完了を、Callbackに通知する
     */
    synchronized static void notifyFinished() {
        Timber.d("notifyFinished()");

        // These static synchronized methods share the class lock, so other threads cannot register
        // or unregister during this loop; null entries are skipped.
        for (Callback callback : sCallbackSet) {
            if (callback != null) {
                callback.onFinished();
            }
        }
    }
}
