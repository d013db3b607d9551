/*
 * Runs two server checks, a device check and an app check, and records each outcome in a public
 * static flag. confirmDevice validates the MAIN account and may repeat the check for SUB;
 * depending on the error code it shows a force-finish dialog, opens the restriction screen, or
 * calls the listener. confirmApp validates the MAIN service id, locks or unlocks the app, and then
 * calls notifyFinished. notifyFinished fires the DeviceRestrictionUtility callbacks only when both
 * flags are true, so confirmDevice must run before confirmApp. updateDevice recomputes SHA-256
 * device fingerprints and sends an update when either one has changed.
 */
package jp.ixrivo.app.common.devicerestriction;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

import jp.ixrivo.app.R;
import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.ApplicationUtility;
import jp.ixrivo.app.common.util.MwDialogMessage;
import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.common.util.ShowForceFinishDialog;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.common.util.network.Reachability;
import jp.ixrivo.app.common.window.dialog.StickyDialogBuilder;
import jp.ixrivo.app.core.identity.applock.AppLockManager;
import jp.ixrivo.app.core.identity.applock.AppLockType;
import jp.ixrivo.app.core.identity.behavior.RequiredAppType;
import jp.ixrivo.app.core.identity.device.DeviceManager;
import jp.ixrivo.app.core.identity.device.OsFingerprint;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.service.ServiceType;
import jp.ixrivo.app.core.identity.session.SessionManager;

import timber.log.Timber;

/**
 * Device Restrict
 */
public class DeviceRestriction {

    /**
     * Device制限画面Activity キー
     */
    private static final String DEVICE_RESTRICTION_ACTIVITY_NAME = "devicerestriction.DeviceRestrictionActivity";

    /**
     * Force update dialog Tag
     */
    private static final String TAG_FORCE_UPDATE_DIALOG = "ForceUpdateDialog";

    /**
     * Device Confirm State
     */
    public static boolean mIsConfirmDeviceSuccess = false;

    /**
     * App Confirm State
     */
    public static boolean mIsConfirmApp = false;

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private DeviceRestriction() {
    }

    /**
     * Device Confirm
     *
     * @param deviceRestrictionActivity アプリ提供デバイス制限画面Activity
     * @param confirmListener           confirmListener
     */
    public static void confirmDevice(@NonNull Class<?> deviceRestrictionActivity, DeviceRestriction.ConfirmListener confirmListener) {
        Timber.d("start confirmDevice");

        // 初期化
        mIsConfirmDeviceSuccess = false;

        // ネットワークに接続されてない場合
        if (!Reachability.isNetworkingAvailable()) {
            // When offline, the check counts as passed only if a top activity exists and it is not
            // the restriction screen; otherwise the flag stays false and notifyFinished will not
            // fire the callbacks.
            Timber.d("skip confirmDevice network off-line");
            Activity activity = ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
            // getLocalClassName returns the class name relative to the app package, which is what
            // the constant holds.
            if (activity != null && !TextUtils.equals(activity.getLocalClassName(), DEVICE_RESTRICTION_ACTIVITY_NAME)) {
                mIsConfirmDeviceSuccess = true;
            }
            return;
        }

        // 他社サービスの場合は端末検証しない
        AccountType accountType = AccountType.MAIN;
        // When isBizLogin reports true for MAIN, no server check is made and the device counts as
        // confirmed.
        if (ServiceManager.getInstance().isBizLogin(accountType)) {
            Timber.d("skip confirmDevice in Temporary or TemporaryOfOperation mode");
            mIsConfirmDeviceSuccess = true;
            return;
        }

        // confirm device
        //   main の結果が端末制限・ID不正・未登録アカウント以外の場合は、sub で Confirm Device
        String errorCode = DeviceManager.getInstance().validateDevice(accountType);
        Timber.d("confirmDevice(): main errorCode = %s", errorCode);
        // For any MAIN code other than these four, SUB is validated too, unless SUB is a biz
        // login; SUB's code then decides the result. For example, MAIN 00000 followed by SUB 00001
        // opens the restriction screen for SUB.
        if (!("00001".equals(errorCode) ||
                "10000".equals(errorCode) ||
                "10001".equals(errorCode) ||
                "10002".equals(errorCode))) {
            // accountType stays SUB even when SUB's check is skipped, so the branches below log
            // and act for SUB.
            accountType = AccountType.SUB;
            if (!ServiceManager.getInstance().isBizLogin(accountType)) {
                errorCode = DeviceManager.getInstance().validateDevice(accountType);
                Timber.d("confirmDevice(): sub errorCode = %s", errorCode);
            }
        }

        // 正常時(エラーコード00000))
        if ("00000".equals(errorCode)) {
            Timber.d("Confirm Device Result : OK (include offline failed.)");
            // Only 00000, 00003 and unlisted codes set success; 10000, 10001, 00001 and 10002
            // leave the flag false.
            mIsConfirmDeviceSuccess = true;
        }
        // AppID Error (エラーコード10000)
        else if ("10000".equals(errorCode)) {
            Timber.d("Confirm Device Result : Invalid Service-ID(Force finish application)");
            // The service id logged belongs to whichever account produced the code.
            String serviceID = ServiceManager.getInstance().getServiceId(accountType);
            LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_CORE, ErrorNo.NO_0202, "%s,%s", errorCode, serviceID);
            // サービス種別を未設定にする
            ServiceManager.getInstance().setServiceType(AccountType.BOTH, ServiceType.NONE);
            // アプリケーション強制終了
            ShowForceFinishDialog.getInstance().showForceFinishDialog(MwDialogMessage.dialogMsg(R.string.unknown_error, ErrorNo.NO_0202));
            mIsConfirmDeviceSuccess = false;
        }
        // DeviceID Error (エラーコード10001)
        else if ("10001".equals(errorCode)) {
            Timber.d("Confirm Device Result : Invalid Device-ID(Force finish application)");
            LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_CORE, ErrorNo.NO_0202, "%s,%s", errorCode, DeviceManager.getInstance().getDeviceId());
            // The stored device id is cleared before the app is forced to finish.
            DeviceManager.getInstance().setDeviceId(null);
            // アプリケーション強制終了
            ShowForceFinishDialog.getInstance().showForceFinishDialog(MwDialogMessage.dialogMsg(R.string.unknown_error, ErrorNo.NO_0202));
            mIsConfirmDeviceSuccess = false;
        }
        // Device Restrict Invalid
        else if ("00001".equals(errorCode)) {
            Timber.d("Confirm Device Result : Device Restriction");
            showDeviceRestrictionWebView(accountType, deviceRestrictionActivity);
            mIsConfirmDeviceSuccess = false;
        }
        // 未登録アカウント
        else if ("10002".equals(errorCode)) {
            Timber.d("Confirm Device Result : Unregister Device");
            LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_CORE, ErrorNo.NO_0202, "%s", errorCode);
            if (confirmListener != null) {
                // The listener is optional; it runs on the calling thread and is given the account
                // whose check failed.
                confirmListener.onUnregisterDevice(accountType);
            }
            mIsConfirmDeviceSuccess = false;
        }
        // サーバーメンテ中
        else if ("00003".equals(errorCode)) {
            Timber.d("Confirm Device Result : Server Maintenance Error");
            mIsConfirmDeviceSuccess = true;
        }
        // Other Error
        else {
            Timber.d("Confirm Device Result : NG (but other error)");
            mIsConfirmDeviceSuccess = true;
        }

        Timber.d("end confirmDevice");
    }

    /**
     * Device Update
     */
    public static void updateDevice() {
        Timber.d("start updateDevice");

        // 他社サービスの場合は必要ない
        if (ServiceManager.getInstance().isBizLogin(AccountType.MAIN)) {
            Timber.d("skip updateDevice in for biz mode");
            return;
        }

        // ネットワークに接続されてない場合
        if (!Reachability.isNetworkingAvailable()) {
            Timber.d("skip updateDevice network off-line");
            return;
        }

        // Without an OS fingerprint neither account fingerprint can be computed, so no update is
        // attempted.
        String osFingerprint = OsFingerprint.getOsFingerprint();
        if (osFingerprint == null) {
            Timber.d("updateDevice: osFingerprint is null");
            return;
        }

        String mainDeviceFingerprint = getDeviceFingerprint(AccountType.MAIN, osFingerprint);
        boolean isMainDeviceFingerprintChanged = DeviceManager.getInstance().checkDeviceFingerprint(AccountType.MAIN, mainDeviceFingerprint);
        String subDeviceFingerprint = getDeviceFingerprint(AccountType.SUB, osFingerprint);
        // The SUB fingerprint is computed and checked even for a biz login, but its change is then
        // ignored.
        boolean isSubServiceOnBiz = ServiceManager.getInstance().isBizLogin(AccountType.SUB);
        boolean isSubDeviceFingerprintChanged = DeviceManager.getInstance().checkDeviceFingerprint(AccountType.SUB, subDeviceFingerprint);
        if (isMainDeviceFingerprintChanged || (isSubDeviceFingerprintChanged && !isSubServiceOnBiz)) {
            Timber.d("Device-Fingerprint changed");
            // One updateDevice call covers both accounts; new fingerprints are stored only if it
            // succeeds, so after a failure the stored values stay unchanged.
            if (DeviceManager.getInstance().updateDevice(false)) {
                if (isMainDeviceFingerprintChanged) {
                    DeviceManager.getInstance().setDeviceFingerprint(AccountType.MAIN, mainDeviceFingerprint);
                }
                if (isSubDeviceFingerprintChanged && !isSubServiceOnBiz) {
                    DeviceManager.getInstance().setDeviceFingerprint(AccountType.SUB, subDeviceFingerprint);
                }
            } else {
                Timber.d("updateDevice(): Device update failed.");
            }
        } else {
            Timber.d("Device-Fingerprint not changed");
        }

        Timber.d("end updateDevice");
    }

    // 不正判定用デバイス情報取得
    private static String getDeviceFingerprint(AccountType accountType, @NonNull String osFingerprint) {
        // The OS fingerprint, the account id, the Android release and the app version are joined
        // with no separator and hashed with SHA-256 to hex, so a change in any of them (for
        // example an OS upgrade that changes Build.VERSION.RELEASE) yields a new fingerprint.
        return StringUtility.toSha256HashHex(String.format("%s%s%s%s", osFingerprint,
                SessionManager.getInstance().getAccountId(accountType),
                Build.VERSION.RELEASE, ApplicationUtility.getInstance().getAppVersion()));
    }

    /**
     * App Confirm
     */
    public static void confirmApp() {

        Timber.d("start confirmApp");

        mIsConfirmApp = false;

        // Only the MAIN account's service id is validated.
        AccountType accountType = AccountType.MAIN;

        // ネットワークに接続されてない場合
        if (!Reachability.isNetworkingAvailable()) {
            Timber.d("skip confirmApp network off-line");
            // Offline counts as passed, and notifyFinished still runs so the processing flag is
            // cleared.
            mIsConfirmApp = true;
            notifyFinished();
            return;
        }

        String serviceId = ServiceManager.getInstance().getServiceId(accountType);
        // confirm app
        String errorCode = DeviceManager.getInstance().appValidate(serviceId);

        Timber.d("errorCode : %s", errorCode);

        // 正常時(エラーコード00000))
        if ("00000".equals(errorCode)) {
            Timber.d("App Validate Result : OK (include offline failed.)");
            // Success also unlocks the APP_VALIDATE app lock.
            mIsConfirmApp = true;
            // アプリアンロックアプリケーション状態をアンロック状態にする
            AppLockManager.unlockApp(AppLockType.APP_VALIDATE);
        }
        // AppID Error (エラーコード10000)
        else if ("10000".equals(errorCode)) {
            Timber.d("App Validate Result : Invalid Service-ID(Force finish application)");
            LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_CORE, ErrorNo.NO_0203, "%s,%s", errorCode, serviceId);
            // サービス種別を未設定にする
            ServiceManager.getInstance().setServiceType(AccountType.BOTH, ServiceType.NONE);
            // アプリケーション強制終了
            ShowForceFinishDialog.getInstance().showForceFinishDialog(MwDialogMessage.dialogMsg(R.string.unknown_error, ErrorNo.NO_0203));
            // 10000 is the only code that leaves mIsConfirmApp false, so it alone blocks the
            // callbacks.
            mIsConfirmApp = false;
        }
        // App version Error (エラーコード00002)
        else if ("00002".equals(errorCode)) {
            Timber.d("App Validate Result : Force Update");
            // アプリアンロックアプリケーション状態をロック状態にする
            AppLockManager.lockApp(AppLockType.APP_VALIDATE);
            mIsConfirmApp = true;
        }
        // サーバーメンテ中
        else if ("00003".equals(errorCode)) {
            Timber.d("App Validate Result : Server Maintenance Error");
            mIsConfirmApp = true;
        }
        // Other Error
        else {
            Timber.d("App Validate Result : NG (but other error)");
            mIsConfirmApp = true;
        }

        // This is reached on every path past the offline check, so the processing flag is always
        // cleared once the app check ends.
        notifyFinished();
        Timber.d("end confirmApp");
    }

    /**
     * DeviceValidate種別が全て完了したことを通知する.
     */
    private static void notifyFinished() {
        Timber.d("notifyFinished() mIsConfirmDeviceSuccess=%s, mIsConfirmApp=%s", mIsConfirmDeviceSuccess, mIsConfirmApp);

        // Both flags must be true for callbacks to run; the processing flag below is cleared
        // either way, which lets a new validation start.
        if (mIsConfirmDeviceSuccess && mIsConfirmApp) {
            DeviceRestrictionUtility.notifyFinished();
        }
        DeviceRestrictionUtility.sIsDeviceValidateProcessing.set(false);
    }

    /**
     * Device制限画面を表示する
     *
     * @param accountType ユーザーアカウント種別
     * @param deviceRestrictionActivity デバイス制限画面
     */
    public static void showDeviceRestrictionWebView(AccountType accountType, @NonNull final Class<?> deviceRestrictionActivity) {
        Timber.d("start showDeviceRestrictionWebView");

        // Starting an activity requires the main thread, while these checks run on the validation
        // worker thread.
        Handler handler = new Handler(Looper.getMainLooper());

        final String url = ServerManager.getInstance().getUrlForDeviceDeleteView();
        // The service id, device id, account id and account id type of the given account are
        // formatted into a query-style string that is passed to the screen as the body extra.
        final String body = String.format("service_id=%s&device_id=%s&account_id=%s&account_id_type=%s",
                ServiceManager.getInstance().getServiceId(accountType), DeviceManager.getInstance().getDeviceId(),
                SessionManager.getInstance().getAccountId(accountType), accountType.toAccountIdType());

        Timber.d("url : %s, body : %s", url, body);


        // The top activity is looked up only when the runnable runs on the main thread; if none
        // exists then, no screen is shown.
        handler.post(new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
                if (activity != null) {
                    Intent web = new Intent(activity, deviceRestrictionActivity);
                    web.putExtra(DeviceRestrictionUtility.EXTRA_URL, url);
                    web.putExtra(DeviceRestrictionUtility.EXTRA_BODY, body);
                    activity.startActivity(web);
                }
            }
        });

        // This log is written before the posted runnable has run.
        Timber.d("end showDeviceRestrictionWebView");
    }

    /**
     * MyApp強制更新ダイアログを表示する
     */
    public static void showForceUpdateDialog() {
        Timber.d("start showForceUpdateDialog");

        // The dialog is registered under a fixed tag, which onCreate uses to find and cancel an
        // existing copy.
        StickyDialogBuilder.show(TAG_FORCE_UPDATE_DIALOG, new StickyDialogBuilder.OnCreateListener() {
            @Override
            public boolean onCreate(StickyDialogBuilder builder,
                                    final FragmentActivity activity) {
                // Any dialog already shown under the same tag is cancelled before the new one is
                // configured.
                Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(TAG_FORCE_UPDATE_DIALOG);
                if (fragment instanceof DialogFragment) {
                    Dialog dialog = ((DialogFragment) fragment).getDialog();
                    if (dialog != null) {
                        dialog.cancel();
                    }
                }
                // The dialog cannot be cancelled, so the OK button is its only action.
                builder.setMessage(R.string.force_update)
                        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Timber.d("showForceUpdateDialog: onClick");
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // The intent first targets the app-version-check URI for MY_APP.
                                intent.setData(ServerManager.getInstance().getUriForCheckAppVersion(
                                        RequiredAppType.MY_APP));
                                // 必要アプリがある場合は必要アプリをそのまま立ち上げる
                                PackageManager packageManager = activity.getPackageManager();
                                List<ResolveInfo> activities;
                                // On API 33 and above the ResolveInfoFlags overload is used; older
                                // releases use the int-flag form.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    activities = packageManager.queryIntentActivities(intent,
                                            PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY));
                                } else {
                                    //noinspection deprecation
                                    activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                                }
                                // If an activity resolves the URI, the first match is targeted
                                // explicitly; otherwise the data is replaced with the Play Store
                                // URI for MY_APP.
                                if (activities != null && !activities.isEmpty() && activities.get(0) != null) {
                                    intent.setClassName(activities.get(0).activityInfo.packageName, activities.get(0).activityInfo.name);
                                } else {
                                    intent.setData(ServerManager.getInstance().getPlayStoreUri(RequiredAppType.MY_APP));
                                }
                                Timber.d("showForceUpdateDialog: Intent: %s", intent);
                                activity.startActivity(intent);
                            }
                        })
                        .setCancelable(false);
                return true;
            }
        });

        Timber.d("end showForceUpdateDialog");
    }

    /**
     * Called by confirmDevice on the validation thread when the code is 10002, with the account
     * whose check failed.
     */
    public interface ConfirmListener {
        void onUnregisterDevice(AccountType accountType);
    }

}
