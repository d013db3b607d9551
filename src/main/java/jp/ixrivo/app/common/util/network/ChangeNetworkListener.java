package jp.ixrivo.app.common.util.network;

/**
 * ネットワーク変更検知時リスナー
 */
public interface ChangeNetworkListener {
    /**
     * Wifi/Cellularの状態に変化があったときに呼び出されるメソッド
     */
    void onChanged();
}
