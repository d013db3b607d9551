package jp.ixrivo.app.common.pushnotification;

import android.app.IntentService;
import android.content.Intent;

import jp.ixrivo.app.common.util.BackgroundHandler;

import timber.log.Timber;

/**
 * テクチカルプッシュ登録サービス
 */
public class MwFcmRegistrationService extends IntentService {

    private static final String TAG = MwFcmRegistrationService.class.getSimpleName();

    // バックグラウンドで登録ID同期を実行するハンドラ
    private static final BackgroundHandler sHandler = new BackgroundHandler(TAG);

    public MwFcmRegistrationService() {
        // TAG also names the IntentService worker thread.
        super(TAG);
    }


    /**
     * Runs on the IntentService worker thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Timber.d("onHandleIntent");
        // テクチカルプッシュ登録同期化
        MwFcmRegister.syncRegistrationId();

    }


    /**
     * 登録ID同期子
     */
    public static void syncRegistrationId() {
        Timber.d("syncRegistrationId");

        // Posted to the shared static handler, so callers on any thread do not block.
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                MwFcmRegister.syncRegistrationId();
            }
        });
    }

}
