/*
 * Holds three login flags: whether location-based authentication is on, whether a temporary-valid
 * state is set, and whether a login dialog should come next. A login mode is derived from these
 * flags together with the OS level and Wi-Fi state. updateLocation syncs the location flag with
 * the device's permission and settings, clears the temporary state whenever location is lost, and
 * reports through a callback whether anything changed. getLoginStatus is meant to be read after
 * that. Instances can be built only from this package or a subclass.
 */
package com.ixvano.dmagazine.startup;

import android.os.Build;

import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.DeviceUtility;
import jp.ixrivo.app.common.util.network.Reachability;

import timber.log.Timber;

/**
 * ログインモード状態
 */
public class LoginModeStatus {

    /**
     * ログイン状態種別
     */
    public enum LoginStatus {
        /**
         * 初回状態（ログインなし、一時有効でなし）
         */
        NONE,
        /**
         * 位置情報利用ログイン状態
         */
        LOCATION,
        /**
         * 一時有効状態
         */
        TEMP;
    }

    /**
     * 位置情報更新コールバック
     */
    public interface LocationCallBack {
        /**
         * 更新完了
         *
         * @param isUpdate （true：更新された、false：更新されていない）
         */
        void onFinished(boolean isUpdate);
    }

    /**
     * ログインモードチェックコールバック
     */
    public interface CheckLoginModeCallBack {
        /**
         * チェック完了
         *
         * @param isChangeProgressDownload （true：取得待ちの変更が有った、false：無い）
         */
        void onFinished(boolean isChangeProgressDownload);
    }

    /**
     * 位置情報認証の有無
     */
    private boolean mIsLocation = false;
    /**
     * 一時有効判定
     */
    private boolean mIsTempAvailable = false;
    /**
     * ログインダイアログ表示フラグ
     */
    private boolean mIsNextLoginDialog = false;

    /**
     * コンストラクタ
     *
     * @param isLocationPermit     位置情報認証可否
     * @param isNextLoginDialogDsp ログインダイアログ表示判定フラグ
     */
    protected LoginModeStatus(boolean isLocationPermit, boolean isNextLoginDialogDsp) {
        // The temporary flag always starts off, whatever arguments are passed.
        setLocation(isLocationPermit);
        setTempAvailable(false);
        setIsNextLoginDialog(isNextLoginDialogDsp);
    }

    /**
     * 位置情報認証の有無をチェック
     * @return true：OK false NG
     */
    public boolean isLocation() {
        return mIsLocation;
    }

    /**
     * 位置情報認証の有無を設定します
     * @param location 位置情報認証の有無
     */
    public void setLocation(boolean location) {
        this.mIsLocation = location;
    }

    /**
     * 一時有効判定
     * @return true：一時有効 false NG
     */
    public boolean isTempAvailable() {
        return mIsTempAvailable;
    }

    /**
     *　一時有効判定
     */
    public void setTempAvailable(boolean isTempAvailable) {
        this.mIsTempAvailable = isTempAvailable;
    }

    /**
     * ログインダイアログ表示フラグ
     * @return true：ログインダイアログ表示 false NG
     */
    public boolean isNextLoginDialog() {
        return mIsNextLoginDialog;
    }

    /**
     * ログインダイアログ表示フラグ
     */
    public void setIsNextLoginDialog(boolean isNextLoginDialog) {
        this.mIsNextLoginDialog = isNextLoginDialog;
    }

    /**
     * 現在のログインモードを取得します。（#updateLocation で位置情報認証の有無を更新後に呼び出します）
     * @return ログインモード状態
     */
    public LoginStatus getLoginStatus() {
        // 一時有効判定
        if (isTempAvailable()) {
            // 一時有効
            return LoginStatus.TEMP;
        }

        // TEMP outranks every other state. Otherwise LOCATION needs all three conditions: no
        // location authentication, API level 27 (O_MR1) or above, and Wi-Fi connected. For
        // example, API 26 with Wi-Fi and no location gives NONE.
        if (!isLocation() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 && Reachability.isWifiConnected()) {
            // 位置情報認証が無く、かつWi-Fi接続がON
            return LoginStatus.LOCATION;
        }

        // その他
        return LoginStatus.NONE;
    }

    /**
     * 一時有効にできるかチェックします。
     * @return true:一時有効○　false:一時有効×
     */
    public boolean checkTempPossible() {
        // 一時有効判定
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1 || isLocation();
    }

    /**
     * 位置情報の許可設定を変更します。変更があればログイン情報を更新します。
     *
     * @param callback コールバック
     */
    public void updateLocation(final LocationCallBack callback) {
        // Below API 27 the location flag is left unchanged and the callback always reports no
        // change.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            // API 27 未満の場合アクセス不可
            Timber.d("updateLocation(): api level less than 27.");

            // callback may be null, and every branch checks it before reporting.
            if (callback != null) {
                callback.onFinished(false);
            }

        } else {
            Timber.d("updateLocation(): isTempAvailable=%s, isLocation = %s.", isTempAvailable(), isLocation());

            // Without location permission the flag can only go from true to false, and the user is
            // not prompted.
            if (!DeviceUtility.isLocationPermission()) {
                if (isLocation()) {
                    // 位置情報の許可が無い場合、位置情報なしログインに変更

                    // ログイン情報を更新
                    setLocation(false);

                    // 一時有効判定も解除
                    setTempAvailable(false);

                    if (callback != null) {
                        callback.onFinished(true);
                    }

                } else {
                    if (callback != null) {
                        callback.onFinished(false);
                    }
                }
            } else {
                // With permission, the outcome is decided asynchronously. The request goes through
                // the top activity with request code 11, and the result arrives in the callback
                // below.
                DeviceUtility.requestLocationSetting(ActivityLifecycleUtility.getInstance().getCurrentTopActivity(), 11,
                        new DeviceUtility.SetLocationCallback() {
                            @Override
                            public void onFinished(boolean isAccessLocation) {
                                Timber.d("updateLocation(): SetLocationCallback->onFinished(%s).", isAccessLocation);
                                // Only a difference from the current flag counts as a change. For
                                // example, with the flag false and access true, the flag becomes
                                // true and the temporary state is kept. Access false also clears
                                // the temporary state.
                                if (isAccessLocation != isLocation()) {
                                    // ログイン情報を更新
                                    setLocation(isAccessLocation);

                                    // 位置情報認証が無くなった場合は一時有効=falseに変更
                                    if (!isAccessLocation) {
                                        setTempAvailable(false);
                                    }
                                    if (callback != null) {
                                        callback.onFinished(true);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onFinished(false);
                                    }
                                }
                            }
                        });
            }
        }
    }
}
