/*
 * Receives Firebase Cloud Messaging callbacks. A message is forwarded to PushNotification as a
 * Bundle only when its sender matches one of the sender ids held in MwFcmRegister, and a new token
 * is stored there without being sent to the server.
 */
package jp.ixrivo.app.common.pushnotification;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import jp.ixrivo.app.common.util.CollectionUtility;

import timber.log.Timber;

public class MwFcmListenerService extends FirebaseMessagingService {

    /**
     * メッセージ受信
     */
    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        String from = message.getFrom();
        Map<String, String> data = message.getData();
        Timber.d("called: from=%s, data=%s", from, data);

        // A sender matches only a non-empty configured id, so while both ids are null or empty
        // every message is dropped. Example: with sFcmSenderId "A" and sOldSenderId null, a
        // message from "A" is handled and one from "B" is ignored.
        if ((MwFcmRegister.sFcmSenderId != null && !MwFcmRegister.sFcmSenderId.isEmpty() && MwFcmRegister.sFcmSenderId.equals(from))
                || (MwFcmRegister.sOldSenderId != null && !MwFcmRegister.sOldSenderId.isEmpty() && MwFcmRegister.sOldSenderId.equals(from))) {
            PushNotification.getInstance().handlePushNotification(CollectionUtility.mapToBundle(data));
        }
    }

    /**
     * 新しいトークンを受け取った際に、REGISTRATION IDを更新する
     *
     * @param token The token used for sending messages to this application instance.
     */
    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);

        Timber.d("called. (%s)", token);
        // Only updates the cached id, and registration with the server happens separately through
        // registerToMwDevice.
        MwFcmRegister.setRegistrationId(token);
    }

}
