/*
 * Starts device validation with DeviceRestrictionActivity as the screen that hosts the check, so
 * callers only pass their completion callback. When the validation reports the device as
 * unregistered, the account of the reported type is logged out with a device-cancellation message
 * and its error code.
 */
package com.ixvano.dmagazine.devicerestriction;

import com.ixvano.dmagazine.custom.dmagazineservice.DMagazineServiceManager;

import jp.ixrivo.app.R;
import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.devicerestriction.DeviceRestriction;
import jp.ixrivo.app.common.devicerestriction.DeviceRestrictionUtility;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.util.MwDialogMessage;

public class DeviceRestrictionWrapper {

    /**
     * Private, so the class is used only through its static entry point.
     */
    private DeviceRestrictionWrapper() {
        // empty
    }

    /**
     * デバイス認証処理の呼び出し。<br>
     *
     * @param callBack 認証処理後に呼び出すコールバック
     */
    public static void startDeviceValidate(DeviceRestrictionUtility.DeviceRestrictionCallBack callBack){
        DeviceRestrictionUtility.startDeviceValidate(DeviceRestrictionActivity.class, callBack, new DeviceRestriction.ConfirmListener() {
            @Override
            public void onUnregisterDevice(AccountType accountType) {
                DMagazineServiceManager dMagazineServiceManager = DMagazineServiceManager.getInstance();
                dMagazineServiceManager.accountLogout(MwDialogMessage.dialogMsg(R.string.cancellation_device, ErrorNo.NO_0202),
                        accountType);
            }
        });
    }
}
