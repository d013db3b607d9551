/*
 * Keeps a replaceable BaseTempUtility instance behind synchronized accessors and offers a dialog
 * that ends the app when location could not be obtained. The dialog is requested through
 * StickyDialogBuilder under a fixed tag, and pressing OK finishes all activities through
 * ActivityLifecycleUtility. Its own BaseTempUtility overrides are empty, so an instance of this
 * class does nothing when used through that interface.
 */
package jp.ixrivo.app.common.util;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import jp.ixrivo.app.R;
import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.window.dialog.StickyDialogBuilder;

import timber.log.Timber;

public class TempAccountUtility implements BaseTempUtility {

    private static final String TAG_LOCATION_FAILED_DIALOG = "LocationFailedDialog";

    /**
     * getInstance returns null until setInstance has been called.
     */
    public static BaseTempUtility sInstance;

    public static synchronized void setInstance(BaseTempUtility mInstance) {
        TempAccountUtility.sInstance = mInstance;
    }

    public static synchronized BaseTempUtility getInstance() {
        return sInstance;
    }

    public static void locationFailedShowFinishDialog() {
        Timber.d("start locationFailedShowFinishDialog");
        StickyDialogBuilder.show(TAG_LOCATION_FAILED_DIALOG, new StickyDialogBuilder.OnCreateListener() {
            @Override
            public boolean onCreate(StickyDialogBuilder builder, FragmentActivity activity) {
                // Any dialog already shown under the same tag is cancelled before the new one is
                // built, so an earlier copy is closed first.
                Fragment dialogFragment = activity.getSupportFragmentManager().findFragmentByTag(TAG_LOCATION_FAILED_DIALOG);
                if (dialogFragment instanceof DialogFragment) {
                    Dialog dialog = ((DialogFragment) dialogFragment).getDialog();
                    if (dialog != null) {
                        dialog.cancel();
                    }
                }
                builder
                        .setTitle("")
                        .setMessage(R.string.google_service_location_denied)
                        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog is dismissed before the activities are finished.
                                dialog.dismiss();
                                // 位置情報取得失敗
                                ActivityLifecycleUtility.getInstance().finishAllActivity(false);
                            }
                        })
                .setCancelable(false);
                return true;
            }
        });
        Timber.d("end locationFailedShowFinishDialog");
    }

    /**
     * All four overrides in this class have empty bodies, so calls to them have no effect.
     */
    @Override
    public void startExtendUseTimer(boolean isSkipTimerFlag) {

    }

    @Override
    public void startExtendUseTimer() {

    }

    @Override
    public void startTryTempRelogin(AccountType accountType) {

    }

    @Override
    public void startTryTempRelogin(AccountType accountType, boolean isClear, boolean isSaveAccount) {

    }
}
