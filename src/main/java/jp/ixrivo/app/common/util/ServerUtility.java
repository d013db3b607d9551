package jp.ixrivo.app.common.util;

/**
 * Static shortcuts that forward to the ServerManager singleton.
 */
public class ServerUtility {
    /**
     * ORS の初期化
     */
    public static void initializeOrs() {
        ServerManager.getInstance().initializeOrs();
    }

    /**
     * ORS の有効/無効の設定を更新する
     * @param callback 処理完了時にたたく callback
     */
    public static void updateIsOrsOn(Runnable callback) {
        ServerManager.getInstance().updateIsOrsOn(callback);
    }

    /**
     * ORS のスレッド排他用のロックオブジェクトを取得。
     * @return ロックオブジェクト
     */
    public static Object getOrsLock() {
        // Synchronize on this shared object around ORS work done on several threads.
        return ServerManager.getOrsLock();
    }
}
