/*
 * Tracks which app-lock types are active and drives the lock dialog. lockApp and unlockApp set or
 * clear a type's bit and stored message in a shared AppLockInfo, then call refreshAppLockDialog.
 * That method picks the highest-priority active lock and shows its message through
 * StickyDialogBuilder, or removes the dialog. Showing and removing both go through
 * EXCLUSION_CONTROL, and a show holds it until the dialog's onShow fires. Pressing OK marks the
 * app finished, then opens an update page, starts a temporary-use window, or queues the
 * force-finish dialog on a single background thread.
 */
package jp.ixrivo.app.core.identity.applock;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.ixrivo.app.R;
import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.ExclusionControl;
import jp.ixrivo.app.common.util.MwDialogMessage;
import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.common.util.ShowForceFinishDialog;
import jp.ixrivo.app.common.window.dialog.StickyDialogBuilder;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.behavior.RequiredAppType;
import jp.ixrivo.app.core.identity.service.ServiceManager;

import timber.log.Timber;

/**
 * アプリロックの状態管理と、アプリロック用ダイアログの表示を行う.
 */
public class AppLockManager {
    public final static String TAG_DIALOG_FRAGMENT = "tag_app_lock_dialog";
    /**
     * Taken around every dialog show and removal; removeDialog releases it in its own callback,
     * while a show releases it from the dialog's onShow listener.
     */
    private static final ExclusionControl EXCLUSION_CONTROL = new ExclusionControl();
    /**
     * Built at class load, so the persisted lock state is read the first time this class is used.
     */
    private static AppLockInfo sAppLockInfo = new AppLockInfo();
    /**
     * Once true, isAppLock reports locked whatever the bitmask says and showAppLockDialog shows
     * nothing; only the temporary-use OK path or setIsAppFinished resets it.
     */
    private static AtomicBoolean sIsAppFinished = new AtomicBoolean(false);
    /**
     * Text of the dialog last shown, used to skip showing the same message again; cleared when the
     * dialog is removed or OK is pressed.
     */
    private static String sDisplayedMessage = null;
    /**
     * One worker thread, so force-finish dialog requests run in the order they are submitted.
     */
    private static ExecutorService sExecutorService = Executors.newSingleThreadExecutor();

    /**
     * コンストラクタを隠蔽する.
     */
    private AppLockManager() {
    }

    /**
     * アプリをロックする.
     *
     * @param type AppLockType
     */
    public static void lockApp(AppLockType type) {
        Timber.d("lockApp(%s) is called", type);
        // Returns before the switch, which would throw NullPointerException on a null enum.
        if (type == null) {
            return;
        }

        String dialogMessage;
        // Both time-trick types share one message; APP_VALIDATE uses a plain resource string with
        // no error number.
        switch (type) {
            case TIME_TRICK_TEMP_MODE:
            case TIME_TRICK_ACCOUNT_VALIDATE:
                dialogMessage = MwDialogMessage.dialogMsg(R.string.time_trick_detect_error, ErrorNo.NO_0206);
                break;
            case ACCOUNT_VALIDATE:
                dialogMessage = MwDialogMessage.dialogMsg(R.string.application_lock, ErrorNo.NO_0205);
                break;
            case APP_VALIDATE:
                dialogMessage = getStringFromRes(R.string.force_update);
                break;
            default:
                dialogMessage = "";
                break;
        }

        lockApp(type, dialogMessage);
    }

    /**
     * アプリをロックする.
     *
     * @param type    AppLockType
     * @param message 表示メッセージ
     */
    public static synchronized void lockApp(AppLockType type, String message) {
        Timber.d("lockApp(%s, %s) is called", type, message);
        if (type == null || message == null) {
            return;
        }

        // Persisting is skipped only when the type's bit is already set and its stored message
        // equals the new one; the dialog is refreshed in either case.
        boolean isUpdateDialog = false;

        if (isMatchType(type)) {
            String typeStr = String.valueOf(type.toInt());
            String messageId = sAppLockInfo.getAppLockMessages().get(typeStr);
            if (messageId == null || !messageId.equals(message)) {
                isUpdateDialog = true;
            }
        } else {
            isUpdateDialog = true;
        }

        if (isUpdateDialog) {
            // アプリロック設定を更新(引数のロックタイプが追加されます)
            int nowAppLockType = sAppLockInfo.getAppLock() | type.toInt();
            sAppLockInfo.updateAppLock(nowAppLockType);

            // ロック種別に応じたメッセージIDを更新
            String typeStr = String.valueOf(type.toInt());
            // The message is saved under the type's number, e.g. "4", the same key
            // showAppLockDialog later reads with toStringNum.
            sAppLockInfo.updateAppLockMessages(typeStr, message);
        }

        refreshAppLockDialog();
    }

    /**
     * アプリのロックを解除する.
     *
     * @param type AppLockType
     */
    public static synchronized void unlockApp(AppLockType type) {
        Timber.d("unlockApp(%s) is called", type);

        if (type == null) {
            return;
        }

        // If the type is not active, nothing is written and no event fires; only the dialog is
        // refreshed.
        if (isMatchType(type)) {
            // アプリロック設定を更新(引数のロックタイプが外されます)
            int nowAppLockType = sAppLockInfo.getAppLock() & ~type.toInt();
            Timber.d("unlockApp: newAppLock %s.", nowAppLockType);
            sAppLockInfo.updateAppLock(nowAppLockType);

            // ロック種別に応じたメッセージIDを削除
            String typeStr = String.valueOf(type.toInt());
            sAppLockInfo.updateAppLockMessages(typeStr, null);

            // ACCOUNT_VALIDATEが外された場合、保存しているロック日時をnull設定
            if (type.equals(AppLockType.ACCOUNT_VALIDATE)) {
                // Clearing both times makes isAvailableDate return true and ends any temporary
                // window, so a later ACCOUNT_VALIDATE lock shows the temp-available message again.
                if (sAppLockInfo.getLastSaveLockDate() != null) {
                    sAppLockInfo.updateLastSaveLockDate(null);
                }
                if (sAppLockInfo.getLastAccessSaveLockDate() != null) {
                    sAppLockInfo.updateLastAccessSaveLockDate(null);
                }
            }
        }
        refreshAppLockDialog();
    }

    /**
     * 現在のアプリのロック状態に応じて、ダイアログを表示させる.
     * 表示する場合、ロック種別に応じたメッセージIDに対応した文字列を表示する.
     */
    public static void refreshAppLockDialog() {
        refreshAppLockDialog(false);
    }

    /**
     * 現在のアプリのロック状態に応じて、ダイアログを表示させる.
     * 表示する場合、ロック種別に応じたメッセージIDに対応した文字列を表示する.
     *
     * @param displayDuplicateDialog 同じダイアログを表示するかどうか
     */
    public static void refreshAppLockDialog(boolean displayDuplicateDialog) {
        Timber.d("refreshAppLockDialog() is called %b.", displayDuplicateDialog);
        if (sAppLockInfo.getAppLock() > 0 && BehaviorManager.isAddFirstLaunchLogFlg()) {
            // アプリロック中 かつ 初回起動ログ追加フラグが立っている場合
            showAppLockDialog(displayDuplicateDialog);
        } else {
            // When no bit is set or isAddFirstLaunchLogFlg is false, any lock dialog is removed
            // instead.
            dismissAppLockDialog(null);
        }
    }

    /**
     * 現在のアプリのロック状態を取得する.
     *
     * @return true=アプリロック中，false=アプリロック中でない
     */
    public static synchronized boolean isAppLock() {
        Timber.d("isAppLock() is called");
        // A finished app counts as locked whatever the stored mask says.
        if (sIsAppFinished.get()) {
            Timber.d("isAppLock() : App Finished -> true.");
            return true;
        } else if (sAppLockInfo.getAppLock() == AppLockType.ACCOUNT_VALIDATE.toInt()
                && !TextUtils.isEmpty(sAppLockInfo.getLastSaveLockDate())
                && !TextUtils.isEmpty(sAppLockInfo.getLastAccessSaveLockDate())
                && sAppLockInfo.isAvailableDate()) {
            // Reached only when ACCOUNT_VALIDATE is the sole bit (mask exactly 4), both times are
            // set and the 24-hour window is open; with mask 5 the check fails and the result is
            // true.
            Timber.d("isAppLock() : AppLockType.ACCOUNT_VALIDATE availableDate -> false.");
            return false;
        }
        Timber.d("isAppLock() : AppLock %d.", sAppLockInfo.getAppLock());
        // Otherwise any set bit means locked, including ACCOUNT_VALIDATE alone before a temporary
        // window has started.
        return sAppLockInfo.getAppLock() > 0;
    }

    /**
     * 現在、ダイアログが表示されている場合はダイアログを非表示にする.
     */
    public static void dismissAppLockDialog(OnDismissListener listener) {
        Timber.d("dismissAppLockDialog(%s) is called, topActivity=%s", listener, ActivityLifecycleUtility.getInstance().getCurrentTopActivity());

        if (ActivityLifecycleUtility.getInstance().getCurrentTopActivity() == null) {
            // 最前面のActivityがない場合は何もしない.
            return;
        }

        // The listener runs after removal is requested; it is not called when there is no top
        // activity.
        removeDialog();

        if (listener != null) {
            listener.onDismiss();
        }
    }

    /**
     * ロックアプリ終了フラグをセット.
     *
     * @param isAppFinished ロックアプリ終了フラグ
     */
    public static void setIsAppFinished(boolean isAppFinished) {
        sIsAppFinished.set(isAppFinished);
    }

    /**
     * ロックアプリ終了フラグを取得する.
     */
    public static boolean isAppFinished() {
        return sIsAppFinished.get();
    }

    /**
     * アプリロック用のダイアログを表示する.
     */
    private static synchronized void showAppLockDialog(boolean displayDuplicateDialog) {
        // Branches are checked in priority order, so APP_VALIDATE wins over every other type and
        // an expired account lock wins over both time-trick locks.
        AppLockType appLockType = null;
        String dialogMessage = null;
        if (isMatchType(AppLockType.APP_VALIDATE)) {
            // アプリが最新バージョンではない
            appLockType = AppLockType.APP_VALIDATE;
            // The message comes from the map filled by lockApp; if there is no entry, the null
            // message stops the show below.
            dialogMessage = sAppLockInfo.getAppLockMessages().get(appLockType.toStringNum());
        } else if (isMatchType(AppLockType.ACCOUNT_VALIDATE) && !sAppLockInfo.isAvailableDate()) {
            appLockType = AppLockType.ACCOUNT_VALIDATE;
            dialogMessage = sAppLockInfo.getAppLockMessages().get(appLockType.toStringNum());
        } else if (isMatchType(AppLockType.TIME_TRICK_ACCOUNT_VALIDATE)) {
            appLockType = AppLockType.TIME_TRICK_ACCOUNT_VALIDATE;
            dialogMessage = sAppLockInfo.getAppLockMessages().get(appLockType.toStringNum());
        } else if (isMatchType(AppLockType.TIME_TRICK_TEMP_MODE)) {
            appLockType = AppLockType.TIME_TRICK_TEMP_MODE;
            dialogMessage = sAppLockInfo.getAppLockMessages().get(appLockType.toStringNum());
        } else if (isMatchType(AppLockType.ACCOUNT_VALIDATE)) {
            if (!TextUtils.isEmpty(sAppLockInfo.getLastSaveLockDate())) {
                // 一時利用可能期間中はダイアログを閉じる
                sAppLockInfo.saveLastAccessSaveLockDate(Calendar.getInstance());
                // Posted to the main looper so that the dialog is removed on the UI thread,
                // whichever thread reached this point.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dismissAppLockDialog(null);
                    }
                });
                return;
            }
            appLockType = AppLockType.ACCOUNT_VALIDATE;
            // Without a stored lock date, the fixed temp-available text is shown instead of the
            // stored message; pressing its OK button starts the window.
            dialogMessage = getStringFromRes(R.string.application_lock_temp_available);
        }
        Timber.d("showAppLockDialog(): sIsAppFinished = %s, type = %s, dialogMessage = %s",
                sIsAppFinished.get(), appLockType, dialogMessage);

        // アプリ終了後またはサブアカウント未ログイン時は何もしない
        if (sIsAppFinished.get() || ServiceManager.getInstance().isNone(AccountType.SUB) || (appLockType == null) || (dialogMessage == null)) {
            return;
        }

        // 表示中と異なるメッセージ、または再表示指定時のみダイアログを表示する
        if (!dialogMessage.equals(sDisplayedMessage) || displayDuplicateDialog) {
            showAppLockDialogWithErrorMsg(dialogMessage);
        }
    }

    /**
     * 指定されたlockTypeにより、指定エラーメッセージを表示する.
     *
     * @param dialogMessage エラーメッセージ
     */
    private static void showAppLockDialogWithErrorMsg(String dialogMessage) {
        Timber.d("showAppLockDialogWithErrorMsg: start");
        showAppLockDialogWithErrorMsg(dialogMessage, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Every OK press first marks the app finished and forgets the shown text; only the
                // temp-available branch undoes the flag.
                sIsAppFinished.set(true);
                sDisplayedMessage = null;
                if (isMatchType(AppLockType.APP_VALIDATE)) {
                    Timber.d("showForceUpdateDialog: onClick");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    FragmentActivity activity = ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
                    PackageManager packageManager = activity.getPackageManager();
                    // バージョン確認用URIを開けるアプリがあればそれを起動し、なければPlayストアを開く
                    Uri uri = ServerManager.getInstance().getUriForCheckAppVersion(RequiredAppType.MY_APP);
                    intent.setData(uri);
                    List<ResolveInfo> resolveInfoList;
                    // Android 13 (API 33) and later take the ResolveInfoFlags overload; older
                    // versions take the int flags.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        resolveInfoList = packageManager.queryIntentActivities(intent, PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY));
                    } else {
                        resolveInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    }
                    if (resolveInfoList != null && !resolveInfoList.isEmpty() && resolveInfoList.get(0) != null) {
                        // The first match found with MATCH_DEFAULT_ONLY is launched explicitly by
                        // package and class name.
                        intent.setClassName(resolveInfoList.get(0).activityInfo.packageName, resolveInfoList.get(0).activityInfo.name);
                    } else {
                        // When no handler exists for the version URI, the Play Store URI replaces
                        // the data and the intent stays implicit.
                        intent.setData(ServerManager.getInstance().getPlayStoreUri(RequiredAppType.MY_APP));
                    }
                    Timber.d("showForceUpdateDialog: Intent: %s", intent);
                    activity.startActivity(intent);
                } else if (dialogMessage.equals(getStringFromRes(R.string.application_lock_temp_available))) {
                    // 一時利用可能の場合はアプリを終了させず、最終ロック保存日時を保存する
                    sIsAppFinished.set(false);
                    // Saves now as the lock date and now minus 5 or 10 minutes as the access time,
                    // which opens the 24-hour temporary window that isAvailableDate checks.
                    sAppLockInfo.saveLastSaveLockDate(Calendar.getInstance());
                    return;
                }
                // Reached after APP_VALIDATE opens its update page, and for every other message
                // except temp-available.
                new ShowForceFinishDialogTask().execute();
            }
        });
    }

    /**
     * 指定されたlockTypeにより、指定エラーメッセージを表示する.
     *
     * @param errMsg   エラーメッセージ
     * @param listener リスナー
     */
    private synchronized static void showAppLockDialogWithErrorMsg(final String errMsg, final DialogInterface.OnClickListener listener) {
        // Any existing lock dialog is removed first; the show then runs under EXCLUSION_CONTROL,
        // which stays held until the new dialog's onShow releases it.
        removeDialog();
        EXCLUSION_CONTROL.lock(new ExclusionControl.LockCompleteCallback() {
            @Override
            public void onLocked() {
                // Recorded before the dialog appears, so a refresh in the meantime treats this
                // text as already shown.
                sDisplayedMessage = errMsg;
                StickyDialogBuilder.show(TAG_DIALOG_FRAGMENT, getStickyDialogListener(errMsg, listener));
            }
        });
    }

    /**
     * 表示されるダイアログを削除する.
     */
    private static void removeDialog() {
        Timber.d("removeDialog is called.");
        EXCLUSION_CONTROL.lock(new ExclusionControl.LockCompleteCallback() {
            @Override
            public void onLocked() {
                // The message is cleared only when a dialog was actually found and cancelled.
                Dialog dialog = getDialogInstance();
                if (dialog != null) {
                    dialog.cancel();
                    sDisplayedMessage = null;
                    Timber.d("removeDialog(): dialog canceled");
                }
                // Released inside the callback whether or not a dialog existed.
                EXCLUSION_CONTROL.unlock();
            }
        });
    }

    /**
     * アプリロック用ダイアログのインスタンスを取得.
     *
     * @return アプリロック用ダイアログ
     */
    private static Dialog getDialogInstance() {
        FragmentActivity topActivity = ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
        if (topActivity != null) {
            try {
                // Looks up TAG_DIALOG_FRAGMENT in the top activity only, so a dialog attached to
                // another activity is not found.
                Fragment currentFragment = topActivity.getSupportFragmentManager().findFragmentByTag(TAG_DIALOG_FRAGMENT);
                if (currentFragment instanceof DialogFragment) {
                    return ((DialogFragment) currentFragment).getDialog();
                }
            } catch (Exception e) {
                // Fragment manager failures are logged and treated as no dialog.
                Timber.e(e, "Exception.");
            }
        }
        return null;
    }

    /**
     * アプリロック用ダイアログが表示されているかどうかを取得.
     *
     * @return true：ダイアログ表示中; false：ダイアログ非表示中
     */
    public static boolean isShowDialog() {
        FragmentActivity topActivity = ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
        if (topActivity != null) {
            try {
                Fragment currentFragment = topActivity.getSupportFragmentManager().findFragmentByTag(TAG_DIALOG_FRAGMENT);
                // True as soon as the tagged fragment exists, even if its Dialog has not been
                // created yet.
                if (currentFragment instanceof DialogFragment) {
                    return true;
                }
            } catch (Exception e) {
                Timber.e(e, "Exception.");
            }
        }
        return false;
    }

    /**
     * 指定されたアプリロック種別に一致するロックかどうかを取得.
     *
     * @param type AppLockType
     * @return true:一致する, false:一致しない
     */
    private static boolean isMatchType(AppLockType type) {
        int appLockType = sAppLockInfo.getAppLock();
        // Bit test: with mask 5, APP_VALIDATE (8) gives 0 and false, while ACCOUNT_VALIDATE (4)
        // gives 4 and true.
        return (type.toInt() & appLockType) > 0;
    }

    /**
     * 指定されたリソースID(R.string.xxxxx)から文字列を取得する.
     *
     * @param id リソースID
     * @return 文字列
     */
    private static String getStringFromRes(int id) {
        Context context = ContextUtility.getContext();
        // Resolves through the shared context from ContextUtility rather than the top activity.
        return context.getString(id);
    }

    /**
     * ForceFinishDialog表示用Taskクラス.
     */
    private static class ShowForceFinishDialogTask {
        /**
         * タスクを実行する.
         */
        public void execute() {
            // Runs on the single worker thread, not on the UI thread that delivered the click.
            sExecutorService.execute(() -> {
                Timber.d("ShowForceFinishDialogTask() is called");
                ShowForceFinishDialog.getInstance().showForceFinishDialog(getStringFromRes(R.string.force_finish));
            });
        }
    }

    private static StickyDialogBuilder.OnCreateListener getStickyDialogListener(String msg, DialogInterface.OnClickListener listener) {
        return new StickyDialogBuilder.OnCreateListener() {
            @Override
            public boolean onCreate(StickyDialogBuilder builder, FragmentActivity activity) {
                // Non-cancelable with a single OK button, so through the dialog itself only the
                // passed listener ends it; otherwise removeDialog cancels it.
                builder.setMessage(msg)
                        .setPositiveButton(R.string.btn_ok, listener)
                        .setCancelable(false)
                        .create()
                        .setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialogInterface) {
                                // Releases the EXCLUSION_CONTROL lock taken in
                                // showAppLockDialogWithErrorMsg once the dialog is on screen.
                                EXCLUSION_CONTROL.unlock();
                            }
                        });
                return true;
            }
        };
    }

    /**
     * 24時間以内ならtrue、24時間更新なしならfalse.
     * @return true:利用可能, false:利用不可.
     */
    public static boolean isAvailableDate() {
        // Same check as AppLockInfo.isAvailableDate on the shared instance, made without the class
        // lock.
        return sAppLockInfo.isAvailableDate();
    }

    /**
     * アプリロックダイアログ終了リスナー.
     */
    public interface OnDismissListener {
        /**
         * ダイアログ終了イベント.
         */
        void onDismiss();
    }
}
