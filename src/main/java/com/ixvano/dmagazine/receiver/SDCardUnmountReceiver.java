/*
 * Handles a storage-unmount broadcast by checking whether storage is still usable. If it is not, a
 * blocking error dialog is shown on the current top activity. Acknowledging that dialog opens a
 * second one, whose OK finishes every activity. The static dialog method can also be called
 * directly with an activity, and it does nothing while storage is available.
 */
package com.ixvano.dmagazine.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import jp.ixrivo.app.R;

import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.MwDialogMessage;
import jp.ixrivo.app.common.util.storage.StorageUtility;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;

import timber.log.Timber;

/**
 * 外部ストレージカードがアンマウントされた場合に通知する BroadcastReceiver。
 */
public class SDCardUnmountReceiver extends BroadcastReceiver {

    @Override public void onReceive(Context context, Intent intent) {
        Timber.d("SD Card Unmount  StorageUtility.isStorageAvailable:%b",
                StorageUtility.isStorageAvailable());
        // The receiver has no screen of its own, so the dialogs attach to whichever activity is on
        // top when the broadcast arrives.
        FragmentActivity currentActivity = ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
        openSDCardUnmountDialog(currentActivity);
    }
    
    /**
     * ダイアログ表示.
     */
    public static void openSDCardUnmountDialog(FragmentActivity activity){
        // Storage may already be usable again when this runs, for example after a quick remount.
        // In that case no error is logged and no dialog appears.
        if (StorageUtility.isStorageAvailable()) {
            return;
        }
        LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_APP, ErrorNo.NO_1208, "");
        CommonDialogBuilder.instance(activity)
                .setMessage(MwDialogMessage.dialogMsg(R.string.storage_is_unusable, ErrorNo.NO_1208))
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        Timber.d("dialog.dismiss();");
                        dialog.dismiss();

                        Timber.d("show()");
                        // 強制終了
                        FragmentActivity currentActivity = ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
                        // The top activity is looked up again because it may have changed while
                        // the first dialog was open.
                        CommonDialogBuilder.instance(currentActivity)
                                .setMessage(MwDialogMessage.dialogMsg(R.string.force_finish, ErrorNo.NO_1208))
                                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        // Both dialogs are non-cancelable, so this OK button is
                                        // the only way out, and it ends every activity.
                                        ActivityLifecycleUtility.getInstance().finishAllActivity(false);
                                    }
                                })
                                .setCancelable(false)
                                .show();
                    }
                })
                .setCancelable(false)
                .show();
    }
}
