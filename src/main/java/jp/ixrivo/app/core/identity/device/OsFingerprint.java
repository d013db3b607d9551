/*
 * Builds, caches and returns an identifier hash, together with a short code saying which inputs
 * went into it. The first getOsFingerprint call runs init, which picks a path by API level. From Q
 * upward, the hash of the service code plus a microsecond timer reading is made once, stored
 * encrypted in SharedPreferences and reloaded in later processes. Below Q, the hash is recomputed
 * in each process from the service code plus the device ID or serial, and is never stored. Results
 * stay in two static fields until clearOsFingerprint resets them and deletes the stored copies.
 */
package jp.ixrivo.app.core.identity.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.core.identity.service.ServiceManager;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

import timber.log.Timber;

/**
 * OSフィンガープリントを保持し、提供するクラス。
 */
public class OsFingerprint {
    /** OSフィンガープリント保存先のSharedPreferences名 */
    private static final String PREF_KEY_DECRYPTED_OS_FINGERPRINT = "os_fingerprint";
    /** OSフィンガープリントの採取方法の保存先のSharedPreferences名 */
    private static final String PREF_KEY_OS_FINGERPRINT_TYPE = "os_fingerprint_type";
    /** OSフィンガープリントの暗号化キー(16進数文字列) */
    private static final String ENCRYPT_KEY_OS_FINGERPRINT = "YOUR_OS_FINGERPRINT_KEY_HEX";

    /**
     * Type codes: "u" is the time-based Q path, "u(null)" means the time string was empty, "d"
     * means device ID and "s" means serial. "ds(null)" means neither ID was available or access
     * was refused, and "null" applies before init or after clearing.
     */
    private static final String TYPE_UNIX_TIME = "u";
    private static final String TYPE_UNIX_TIME_NULL  = "u(null)";
    private static final String TYPE_DEVICE_ID = "d";
    private static final String TYPE_SERIAL_ID = "s";
    private static final String TYPE_DEVICE_SERIAL_ID_NULL = "ds(null)";
    private static final String TYPE_DEFAULT = "null";

    /** OSフィンガープリント。 */
    private static String sOsFingerprint = null;
    /** OSフィンガープリントの採取方法を表す文字列。null採取時はTYPE_DEFAULTになる。 */
    private static String sOsFingerprintType = TYPE_DEFAULT;

    /**
     * OSフィンガープリントを返す。
     * @return OSフィンガープリント(SHA256でハッシュ化されている)
     */
    public static String getOsFingerprint() {
        // A null cache triggers init; if init leaves it null, as when phone permission is missing
        // below Q, each later call runs init again.
        if (sOsFingerprint == null) {
            init();
        }
        Timber.d("-> %s", sOsFingerprint);
        return sOsFingerprint;
    }

    /**
     * OSフィンガープリントの採取方法を表す文字列を返す。
     * @return OSフィンガープリントの採取方法
     */
    public static String getOsFingerprintType() {
        // The type starts as TYPE_DEFAULT and is reset to it, so this check does not run init on
        // first use. Call getOsFingerprint first, or this returns the default code.
        if (sOsFingerprintType == null) {
            init();
        }
        Timber.d("-> %s", sOsFingerprintType);
        return sOsFingerprintType;
    }

    /**
     * OSフィンガープリントをクリアする。
     */
    public static void clearOsFingerprint() {
        Timber.d("clearOsFingerprint()");
        // Because both the cache and storage are cleared, the next getOsFingerprint on Q or above
        // makes a new time-based hash instead of reloading the old one.
        sOsFingerprint = null;
        sOsFingerprintType = TYPE_DEFAULT;
        removeOsFingerprint();
        removeOsFingerprintType();
    }

    private static void init() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) { // for 9.0 or less
            initForLessThanP();
        } else {
            initForQOrMore();
        }
    }

    private static void initForQOrMore() {
        // ローカル保存済みチェック
        String tmpOsFingerprint = OsFingerprint.loadOsFingerprint();
        String tmpOsFingerprintType = OsFingerprint.loadOsFingerprintType();

        // 未保存の場合はフィンガープリント作成
        if (tmpOsFingerprint == null) {
            String serviceCode = ServiceManager.getInstance().getServiceCode(AccountType.SUB);

            // 経過時間(マイクロ秒)取得
            String nanoTimeForUnix = String.valueOf(System.nanoTime() / 1000);

            // 時間とサービスコードを合わせたもの
            String mergedStr = !StringUtility.isNullOrEmpty(nanoTimeForUnix) ?
                    serviceCode + nanoTimeForUnix : serviceCode;
            tmpOsFingerprint = StringUtility.toSha256HashHex(mergedStr);

            if (!StringUtility.isNullOrEmpty(nanoTimeForUnix)) {
                tmpOsFingerprintType = TYPE_UNIX_TIME;
            } else {
                tmpOsFingerprintType = TYPE_UNIX_TIME_NULL;
            }

            // 生成したOSフィンガープリントを保存する
            if (tmpOsFingerprint != null) {
                OsFingerprint.saveOsFingerprint(tmpOsFingerprint);
                OsFingerprint.saveOsFingerprintType(tmpOsFingerprintType);
            }
        }

        // OSフィンガープリントのセット
        sOsFingerprint = tmpOsFingerprint;
        sOsFingerprintType = tmpOsFingerprintType;
    }

    private static void initForLessThanP() {
        // Without phone permission, the error is logged once and init returns with both static
        // values unchanged, so getOsFingerprint returns null.
        if(!jp.ixrivo.app.common.util.DeviceUtility.hasPhonePermission()){
            LogGenerate.addErrorLogOnce(PriorityType.HIGH, ComponentCode.MWSDK_CORE,
                    ErrorNo.NO_1504, "%s", "android.permission.READ_PHONE_STATE");
            // Timberログ出力
            Timber.e("initForLessThanP(): No Phone permission");
            return;
        }

        // サービスコードにIMEIまたはシリアルを合わせて使用する。
        String serviceCode = ServiceManager.getInstance().getServiceCode(AccountType.SUB);
        String deviceIdForImei;
        try {

            deviceIdForImei = jp.ixrivo.app.common.util.DeviceUtility.getDeviceId();
            String serialId = jp.ixrivo.app.common.util.DeviceUtility.getSerial();
            Timber.d("initForLessThanP(): serviceCode=%s, deviceId=%s, serialId=%s", serviceCode,
                    deviceIdForImei, serialId);

            String mergedStr;
            String typeStr;
            // The preference order is device ID, then serial, then the service code alone, and
            // typeStr records which one was used.
            if (!StringUtility.isNullOrEmpty(deviceIdForImei)) {
                mergedStr = serviceCode + deviceIdForImei;
                typeStr = TYPE_DEVICE_ID;
            } else if(!StringUtility.isNullOrEmpty(serialId)) {
                mergedStr = serviceCode + serialId;
                typeStr = TYPE_SERIAL_ID;
            } else {
                mergedStr = serviceCode; // fallback
                typeStr = TYPE_DEVICE_SERIAL_ID_NULL;
                Timber.e("initForLessThanP(): deviceId = null, serialId = null");
            }

            sOsFingerprint = StringUtility.toSha256HashHex(mergedStr);
            sOsFingerprintType = typeStr;

        } catch (SecurityException e) { // パーミッションを付与していない場合の対応
            // A SecurityException from either ID read falls back to hashing only the service code,
            // with the same type code as when neither ID is available.
            Timber.e("initForLessThanP(): failed to get deviceId or serialId");

            sOsFingerprint = StringUtility.toSha256HashHex(serviceCode); // fallback
            sOsFingerprintType = TYPE_DEVICE_SERIAL_ID_NULL;
        }
    }

    /**
     * 引数で指定されたOSフィンガープリントを保存する。
     * @param osFingerprint OSフィンガープリント
     */
    private static void saveOsFingerprint(String osFingerprint) {
        // Each preferences file has the same name as the key stored in it, and the type uses a
        // second file in the same way.
        SharedPreferences pref = getSharedPreference(PREF_KEY_DECRYPTED_OS_FINGERPRINT);

        // 暗号化したOSフィンガープリントを保存する
        String encryptedData = OsFingerprint.encryptOsFingerprint(osFingerprint);

        // A failed encryption writes nothing, so any earlier stored value stays in place.
        if (encryptedData != null) {
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            pref.edit().putString(PREF_KEY_DECRYPTED_OS_FINGERPRINT, encryptedData).apply();
        }
    }

    /**
     * 保存済みのOSフィンガープリントを取得する。
     * @return 保存済みのOSフィンガープリント
     */
    private static String loadOsFingerprint() {
        SharedPreferences pref = getSharedPreference(PREF_KEY_DECRYPTED_OS_FINGERPRINT);
        String encryptedOsFingerprint = pref.getString(PREF_KEY_DECRYPTED_OS_FINGERPRINT, null);
        return OsFingerprint.decryptOsFingerprint(encryptedOsFingerprint);
    }

    /**
     * 保存済みのOSフィンガープリントを削除する。
     */
    private static void removeOsFingerprint() {
        SharedPreferences pref = getSharedPreference(PREF_KEY_DECRYPTED_OS_FINGERPRINT);
        pref.edit().remove(PREF_KEY_DECRYPTED_OS_FINGERPRINT).apply();
    }

    /**
     * 引数で指定されたOSフィンガープリントの採取方法を保存する。
     * @param osFingerprintType OSフィンガープリントの採取方法を表す文字列
     */
    private static void saveOsFingerprintType(String osFingerprintType) {
        SharedPreferences pref = getSharedPreference(PREF_KEY_OS_FINGERPRINT_TYPE);
        pref.edit().putString(PREF_KEY_OS_FINGERPRINT_TYPE, osFingerprintType).apply();
    }

    /**
     * 保存済みのOSフィンガープリントの採取方法を表す文字列を取得する。
     * @return OSフィンガープリントの採取方法を表す文字列
     */
    private static String loadOsFingerprintType() {
        SharedPreferences pref = getSharedPreference(PREF_KEY_OS_FINGERPRINT_TYPE);
        // Returns TYPE_DEFAULT when no type has been saved.
        String osFingerprintType = pref.getString(PREF_KEY_OS_FINGERPRINT_TYPE, TYPE_DEFAULT);
        return osFingerprintType;
    }

    /**
     * 保存済みのOSフィンガープリントの採取方法を削除する。
     */
    private static void removeOsFingerprintType() {
        SharedPreferences pref = getSharedPreference(PREF_KEY_OS_FINGERPRINT_TYPE);
        pref.edit().remove(PREF_KEY_OS_FINGERPRINT_TYPE).apply();
    }

    /**
     * 引数で指定された名前で作られるSharedPreferencesを取得する。
     *
     * @param prefName SharedPreferences名
     * @return 引数で指定された名前で作られるSharedPreferences
     */
    private static SharedPreferences getSharedPreference(String prefName) {
        return ContextUtility.getContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    /**
     * 引数で指定されたOSフィンガープリントを、暗号化する。
     * @param plainData OSフィンガープリント
     * @return 暗号化されたOSフィンガープリント
     */
    private static String encryptOsFingerprint(String plainData) {
        String encryptedData = null;
        try {
            // 平文と暗号鍵を16進数の文字列から、バイト列にデコードする
            byte[] plainDataByte = Hex.decodeHex(plainData.toCharArray());
            byte[] encryptKeyByte = Hex.decodeHex(ENCRYPT_KEY_OS_FINGERPRINT.toCharArray());
            // 暗号化処理を行う
            byte[] encryptedDataByte = jp.ixrivo.app.core.identity.security.SecurityManager.encrypt(plainDataByte, encryptKeyByte);
            if (encryptedDataByte != null) {
                // 暗号化後のデータを16進数の文字列に変換する
                encryptedData = new String(Hex.encodeHex(encryptedDataByte));
            }
        } catch (DecoderException e) {
            Timber.d(e, "DecoderException : ");
        }
        return encryptedData;
    }

    /**
     * 引数で指定されたOSフィンガープリントを、復号化する。
     * @param encryptedData 暗号化されたOSフィンガープリント
     * @return OSフィンガープリント
     */
    private static String decryptOsFingerprint(String encryptedData) {
        if (encryptedData == null) {
            return null;
        }
        String plainData = null;
        try {
            // 暗号化データと暗号鍵を16進数の文字列から、バイト列にデコードする
            byte[] encryptedDataByte = Hex.decodeHex(encryptedData.toCharArray());
            byte[] encryptKeyByte = Hex.decodeHex(ENCRYPT_KEY_OS_FINGERPRINT.toCharArray());
            // 復号化処理を行う
            byte[] plainDataByte = jp.ixrivo.app.core.identity.security.SecurityManager.decrypt(encryptedDataByte, encryptKeyByte);
            if (plainDataByte != null) {
                // 復号化後のデータを16進数の文字列に変換する
                plainData = new String(Hex.encodeHex(plainDataByte));
            }
        } catch (DecoderException e) {
            Timber.d(e, "DecoderException : ");
        }
        return plainData;
    }

    /**
     * インスタンス生成不可。
     */
    private OsFingerprint() {}
}
