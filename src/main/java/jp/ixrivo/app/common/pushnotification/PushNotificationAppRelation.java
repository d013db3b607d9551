/*
 * Lazily created singleton that forwards two push-launch steps, saving the product id and updating
 * top-screen settings, to an adapter the app supplies. initialize must be called before either
 * step, because until then the adapter field is null and each step dereferences it directly.
 */
package jp.ixrivo.app.common.pushnotification;

/**
 * PushNotificationに関するApp側の追加設定
 */
public class PushNotificationAppRelation {
    /**
     * Set only by initialize and replaced by a later call, so every caller shares the most
     * recently supplied adapter.
     */
    private PushNotificationAppAdapter mPushNotificationAppAdapter;

    private static PushNotificationAppRelation sInstance;

    /**
     * インスタンス取得
     */
    public static synchronized PushNotificationAppRelation getInstance() {
        // Creation is synchronized, so concurrent first calls still share one instance.
        if (sInstance == null) {
            sInstance = new PushNotificationAppRelation();
        }
        return sInstance;
    }

    public void initialize(PushNotificationAppAdapter pushNotificationAppAdapter) {
        mPushNotificationAppAdapter = pushNotificationAppAdapter;
    }

    /**
     * Push通知起動時のプロダクトID保存処理
     */
    public void saveProductId() {
        // Behaviour depends entirely on the app's adapter, and nothing here checks that initialize
        // has run.
        mPushNotificationAppAdapter.saveProductId();
    }

    /**
     * Push通知起動時のトップ画面制御情報設定処理
     */
    public void topNotificationChangePointConfig() {
        mPushNotificationAppAdapter.topNotificationChangePointConfig();
    }

    /**
     * PushNotificationに関するApp側の追加インタフェース
     */
    public interface PushNotificationAppAdapter {
        /**
         * Push通知から起動された際のプロダクトID保存処理
         */
        void saveProductId();

        /**
         * Push通知から起動された際のトップ画面コンフィグUpdate処理
         */
        void topNotificationChangePointConfig();
    }
}
