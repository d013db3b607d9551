/*
 * Reacts to an FCM token refresh by logging it and calling
 * MwFcmRegistrationService.syncRegistrationId, which posts the sync to a background handler.
 */
package jp.ixrivo.app.common.pushnotification;

import com.google.firebase.iid.FirebaseInstanceIdService;

import timber.log.Timber;

/**
 * FCMトークン更新子
 */
public class MwFcmInstanceIdListenerService extends FirebaseInstanceIdService {

    /**
     * FCMトークン更新時反応
     */
    @Override
    public void onTokenRefresh() {
        Timber.d("Token was refreshed.");
        // テクチカルプッシュ登録ID同期子を実行
        MwFcmRegistrationService.syncRegistrationId();

    }

}
