/*
 * Exposes DeviceManager's fixed-length app version through a static call, passing defaultVersion
 * straight through.
 */
package jp.ixrivo.app.core.identity.device;

/**
 * アプリからデバイス関連のユーティリティメソッドを呼び出すためのパブリッククラス
 */
public class DeviceUtility {

    /**
     * 固定長のアプリバージョンを取得する。
     * @return DeviceManagerから取得した固定長のアプリバージョン
     */
    public static String getFixedLengthAppVersion(String defaultVersion) {
        return DeviceManager.getInstance().getFixedLengthAppVersion(defaultVersion);
    }
}
