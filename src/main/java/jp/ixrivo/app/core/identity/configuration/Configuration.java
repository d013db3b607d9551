/*
 * Persists app settings and a device identifier in SharedPreferences, storing each value as a hex
 * string of Java-serialized bytes. When the ConfigurationKey is secure, those bytes are also
 * encrypted with the KeyManager device key. Callers use get, put and remove with a key and an
 * optional file name. A read that finds nothing falls back to DEFAULT_MAP and writes that default
 * back. The device ID has its own path: it is encrypted with the SHA-256 hash of the OS
 * fingerprint, stored under DEVICE_ID and, below API 29, mirrored to a file that getDeviceId
 * reconciles on every read; product lists and the active viewer are JSON strings on the same
 * storage.
 */
package jp.ixrivo.app.core.identity.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.NoSuchMapperException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.JsonUtility;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.metadata.MetadataWrapper;
import jp.ixrivo.app.core.identity.device.OsFingerprint;
import jp.ixrivo.app.core.identity.key.KeyManager;
import jp.ixrivo.app.core.identity.security.SecurityManager;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.session.SessionManager;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.io.FileUtils;

import timber.log.Timber;

/**
 * Every member is static, so the preference files, DEFAULT_MAP and the device ID file name are
 * process-wide state shared by all callers without any per-instance setup.
 */
public class Configuration {
    /**
     * isDeviceIdValid rejects any decrypted ID whose length differs from this, even when
     * KeyManager.isKeyValid accepts its format.
     */
    private static final int DEVICE_ID_LENGTH = 64;

    private static final String OPERATION_FILE_MW = "deviceid.operation.mw";
    private static final String OPERATION_FILE_DM = "deviceid.operation.dm";

    /** フレーバー */
    private static String sFlavor = "";

    /** デフォルト値 */
    final static Map<String, Object> DEFAULT_MAP = new ConcurrentHashMap<>();

    /** deviceId file name */
    private static String sDeviceIdFileName = "deviceId.default";

    /**
     * DeviceIdを取得します。
     *
     * @return DeviceId 取得できない場合null
     */
    public static String getDeviceId() {
        // Below API 29 the external file copy is read and repaired as well; from API 29 on only
        // the SharedPreferences copy exists.
        if (isDeviceIdFileEnabled()) {
            return getDeviceIdFromSharedPrefsAndFile();
        }

        return getDeviceIdFromSharedPrefs();
    }

    /**
     * Android 9(API 28)以下
     * SharedPrefsとファイルから、それぞれDeviceIdを復号して返します。
     * SharedPrefsとファイルの双方のDeviceIdが正常な場合には、
     * 不一致時に、SharedPrefsのDeviceIdをファイルにコピーします。
     *
     * @return DeviceId
     */
    private static String getDeviceIdFromSharedPrefsAndFile() {
        Timber.v("start");

        // ----------------------------------------
        // DeviceIdを取得します。

        // SharedPrefsから取得します。
        byte[] ecBytesSp = (byte[]) get(ConfigurationKey.DEVICE_ID, getDeviceIdFileName());

        // ファイルから取得します。
        byte[] ecBytesFile = null;
        // Set when the file cannot be read or either copy fails to decrypt; it later keeps such a
        // failure from being treated as "no ID anywhere", which would otherwise delete the stored
        // entry.
        boolean isFileError = false;
        try {
            ecBytesFile = getDeviceIdFromFile();
        } catch (IOException e) {
            Timber.w(e, "Failed to get deviceId from file.");
            isFileError = true;
        }

        // ----------------------------------------
        // DeviceIdを復号します。

        // SharedPrefsから復号します。
        String deviceIdSp = null;
        String deviceIdFile = null;
        // Both decryptions share one try, so an exception while decrypting the SharedPreferences
        // copy skips the file copy too and leaves deviceIdFile null; decryptDeviceId catches only
        // IOException, so other exceptions from SecurityManager land here.
        try {
            deviceIdSp = decryptDeviceId(ecBytesSp);
            deviceIdFile = decryptDeviceId(ecBytesFile);
        } catch (Exception e) {
            Timber.w(e, "Failed to decrypt deviceId.");
            //ログ設計書No1504: 端末ID（デバイスID）復号失敗
            LogGenerate.addErrorLogOnce(PriorityType.HIGH,
                    ComponentCode.MWSDK_CORE, ErrorNo.NO_1504, "%s", e);
            isFileError = true;
        }

        Timber.d("deviceId in SharedPrefs: %s", deviceIdSp);
        Timber.d("deviceId in file       : %s", deviceIdFile);

        // ----------------------------------------
        // DeviceIdをチェックします。

        // DeviceIdのチェック
        if (!isDeviceIdValid(deviceIdSp)) {
            // 無効な場合はnullに設定します。
            deviceIdSp = null;
        }
        // Each copy is validated on its own; a decrypted value that fails isDeviceIdValid is
        // handled exactly like one that was never stored.
        if (!isDeviceIdValid(deviceIdFile)) {
            // 無効な場合はnullに設定します。
            deviceIdFile = null;
        }

        // ----------------------------------------
        boolean isEquals = (deviceIdSp != null && deviceIdSp.equals(deviceIdFile));

        // ----------------------------------------
        // SharedPrefsのDeviceIdが不明な場合
        if (deviceIdSp == null) {
            // SharedPreferences is the primary copy. If it is absent and the file is valid, the
            // file bytes are copied into preferences. If both are absent and there was no file
            // error, both are deleted. If preferences are valid but the file differs, the file is
            // rewritten. Example: preferences hold garbage and the file a valid 64-char ID, so the
            // file bytes go under DEVICE_ID and that ID is returned.
            if (deviceIdFile != null) {
                // ----------------------------------------
                // Fileに存在する場合、SharedPrefsにコピーします。

                Timber.d("deviceId exists only in file.");
                // The encrypted bytes are copied as they are, without re-encrypting, because both
                // copies were just decrypted with the same fingerprint-derived key.
                put(ConfigurationKey.DEVICE_ID, getDeviceIdFileName(), ecBytesFile);

            } else if (!isFileError) {
                // ----------------------------------------
                // ファイルエラーで無い場合は、DeviceIdを削除します。
                Timber.d("Both spDeviceId and fileDeviceId are invalid.");
                // Clears leftover undecodable data in both places; deviceIdFile is null here, so
                // the method goes on to return null.
                removeDeviceId();
            }

            // ファイルのDeviceIdを返します。
            deviceIdSp = deviceIdFile;

        } else {
            // SharedPrefsのDeviceIdが有効な場合
            if (!isEquals) {
                // ----------------------------------------
                // FileのDeviceIdが異なる場合、DeviceIdファイルを更新します。
                Timber.d("spDeviceId != fileDeviceId.");
                // isEquals is also false when the file copy is missing or invalid, so this call
                // both repairs a differing file and recreates an absent one from the preference
                // bytes.
                putDeviceIdIntoFile(ecBytesSp);
            }
        }

        // ----------------------------------------
        // DeviceIdを返します。
        Timber.d("end -> %s", deviceIdSp);
        // Null only when neither copy yielded a valid ID.
        return deviceIdSp;
    }

    /**
     * Android 10(API 29)以上
     * SharedPrefsから、DeviceIdを復号して返します。
     *
     * @return DeviceId
     */
    private static String getDeviceIdFromSharedPrefs() {
        // ----------------------------------------
        // DeviceIdを取得します。

        // SharedPrefsから取得します。
        byte[] ecBytesSp = (byte[]) get(ConfigurationKey.DEVICE_ID, getDeviceIdFileName());

        // ----------------------------------------
        // DeviceIdを復号します。

        // SharedPrefsから復号します。
        String deviceIdSp = null;
        // A decryption failure is logged but not rethrown, and unlike the file-backed path nothing
        // is removed, so the undecodable bytes stay stored and the method returns null.
        try {
            deviceIdSp = decryptDeviceId(ecBytesSp);
        } catch (Exception e) {
            Timber.w(e, "Failed to decrypt deviceId.");
            //ログ設計書No1504: 端末ID（デバイスID）復号失敗
            LogGenerate.addErrorLogOnce(PriorityType.HIGH,
                    ComponentCode.MWSDK_CORE, ErrorNo.NO_1504, "%s", e);
        }

        Timber.d("deviceId in SharedPrefs: %s", deviceIdSp);

        // ----------------------------------------
        // DeviceIdをチェックします。

        // DeviceIdのチェック
        if (!isDeviceIdValid(deviceIdSp)) {
            // 無効な場合はnullに設定します。
            deviceIdSp = null;
        }

        // ----------------------------------------
        // DeviceIdを返します。
        return deviceIdSp;
    }

    /**
     * DeviceIdをセットします。
     * @param deviceId DeviceId
     */
    public static void putDeviceId(String deviceId) {
        Timber.d("start (%s)", deviceId);

        // ----------------------------------------
        // nullの場合、DeviceIdを削除します。
        if (deviceId == null) {
            // A null ID is taken as a request to clear the preference entry and, below API 29, the
            // file as well.
            removeDeviceId();

        } else {
            // ----------------------------------------
            // DeviceIdを暗号化します。

            byte[] ecBytes = encryptDeviceId(deviceId);
            // If encryption fails nothing is written, so any previously stored ID in either
            // location stays as it was.
            if (ecBytes != null) {

                // SharedPrefsに書込みます。
                put(ConfigurationKey.DEVICE_ID, getDeviceIdFileName(), ecBytes);

                // The same encrypted bytes go to both stores, which lets
                // getDeviceIdFromSharedPrefsAndFile compare and copy the two copies directly.
                if (isDeviceIdFileEnabled()) {
                    // Android 9(API 28)以下の場合のみ
                    // ファイルに書込みます。
                    putDeviceIdIntoFile(ecBytes);
                }
            }
        }

        Timber.v("end");
    }

    /**
     * 以下の情報を削除します。
     * <ul>
     *   <li>ファイル</li>
     *   <li>SharedPreferences</li>
     * </ul>
     */
    public static void removeDeviceId() {
        Timber.d("start removeDeviceId");

        // SharedPrefsのDeviceIdを削除します。
        remove(ConfigurationKey.DEVICE_ID, getDeviceIdFileName());

        // The file exists only below API 29; on later versions getDeviceIdFile returns null, so
        // skipping the call there changes nothing.
        if (isDeviceIdFileEnabled()) {
            // Android 9(API 28)以下の場合のみ
            // ファイルのDeviceIdを削除します。
            removeDeviceIdFile();
        }

        Timber.d("end removeDeviceId");
    }

    /**
     * DeviceIdを復号します。
     *
     * @param ecBytes 暗号化されたDeviceId
     * @return 復号化されたDeviceId
     */
    private static String decryptDeviceId(byte[] ecBytes) {
        if (ecBytes == null) {
            return null;
        }

        // OSのfingerprintを取得します。
        String osFingerprint = OsFingerprint.getOsFingerprint();

        // DeviceIdを復号します。
        String deviceId = null;
        try {
            // The key is the SHA-256 hash of the OS fingerprint, so decrypting depends on the
            // fingerprint reported now matching the one encryptDeviceId used.
            byte[] bytes = SecurityManager.decrypt(ecBytes, StringUtility.toSha256Hash(osFingerprint));
            if (bytes != null) {
                deviceId = new String(bytes, "UTF-8");
            }

        } catch (IOException e) {
            Timber.e(e, "Error occurred");
        }

        // Covers both a null result from SecurityManager and a caught IOException; the leading "4"
        // in the log marks a decryption failure, while encryptDeviceId logs "2".
        if (deviceId == null) {
            Timber.w("decryptDeviceId: Failed to decrypt deviceId file!");

            //ログ設計書No1502: 端末ID（デバイスID）暗号化・復号失敗
            String fingerprintType = OsFingerprint.getOsFingerprintType();
            LogGenerate.addErrorLogOnce(PriorityType.HIGH, ComponentCode.MWSDK_CORE,
                    ErrorNo.NO_1502, "4,%s,%s", osFingerprint, fingerprintType);
        }

        return deviceId;
    }

    /**
     * DeviceIdを暗号化します。
     *
     * @param deviceId DeviceId
     * @return 暗号化されたDeviceId
     */
    private static byte[] encryptDeviceId(String deviceId) {
        if (deviceId == null) {
            return null;
        }

        // OSのfingerprintを取得します。
        String osFingerprint = OsFingerprint.getOsFingerprint();

        // DeviceIdを暗号化します。
        byte[] ecBytes = null;
        try {
            // Uses the same fingerprint-derived key as decryptDeviceId, applied to the UTF-8 bytes
            // of the ID.
            ecBytes = SecurityManager.encrypt(deviceId.getBytes("UTF-8"),
                    StringUtility.toSha256Hash(osFingerprint));

        } catch (IOException e) {
            Timber.e(e, "Error occurred");
        }

        // A null result, whether returned by SecurityManager or left after an IOException, reaches
        // putDeviceId, which then writes nothing.
        if (ecBytes == null) {
            Timber.w("encryptDeviceId: Failed to encrypt deviceId file!");

            //ログ設計書No1502: 端末ID（デバイスID）暗号化・復号失敗
            LogGenerate.addErrorLogOnce(PriorityType.HIGH, ComponentCode.MWSDK_CORE,
                    ErrorNo.NO_1502, "2,%s,%s", osFingerprint, deviceId);
        }

        return ecBytes;
    }

    /**
     * deviceIdファイルからデータを取得します。
     *
     * @return deviceIdファイルのデータ
     */
    private static byte[] getDeviceIdFromFile() throws IOException  {
        Timber.v("start");

        // ----------------------------------------
        // deviceIdファイルを取得します。

        File deviceIdFile = getDeviceIdFile();
        // Null here means API 29 or later, where no file is used; the caller gets no file copy and
        // no error.
        if (deviceIdFile == null) {
            Timber.d("Failed to get the DeviceId file.");
            return null;
        }

        // ファイルが存在しない場合
        if (!deviceIdFile.exists()) {
            // A missing file returns null without throwing, so isFileError stays false and the
            // caller may treat the ID as absent everywhere and remove it.
            Timber.d("DeviceId file does not exist.");

            //ログ設計書No1503: 端末ID（デバイスID）ファイル操作失敗
            LogGenerate.addErrorLogOnce(PriorityType.HIGH, ComponentCode.MWSDK_CORE,
                    ErrorNo.NO_1503, "1-1");
            return null;
        }

        // ----------------------------------------
        // ファイルを取得します。

        byte[] ecBytes;
        try {
            ecBytes = FileUtils.readFileToByteArray(deviceIdFile);

        } catch(IOException e) {
            Timber.d("getDeviceIdFromFile: Failed to read deviceId file!");

            //ログ設計書No1503: 端末ID（デバイスID）ファイル操作失敗
            LogGenerate.addErrorLogOnce(PriorityType.HIGH, ComponentCode.MWSDK_CORE,
                    ErrorNo.NO_1503, "1-3,%s,%s", deviceIdFile, e);
            // Rethrown so the caller sets isFileError; a file that exists but cannot be read is
            // deliberately handled differently from a missing one.
            throw e;
        }

        Timber.v("end");
        return ecBytes;
    }


    /**
     * DeviceIdファイルに書込みます。
     * @param tokenEc DeviceId
     */
    private static void putDeviceIdIntoFile(byte[] tokenEc) {
        Timber.d("start putDeviceIdIntoFile");

        // ----------------------------------------
        // deviceIdファイルを取得します。
        File deviceIdFile = getDeviceIdFile();
        if (deviceIdFile == null) {
            Timber.d("Failed to get the DeviceId file.");
            return;
        }

        // ----------------------------------------
        // deviceIdを削除します。
        if (tokenEc == null) {

            //ログ設計書No1503: 端末ID（デバイスID）ファイル操作失敗
            LogGenerate.addErrorLogOnce(PriorityType.HIGH, ComponentCode.MWSDK_CORE,
                    ErrorNo.NO_1503, "2-3");

            // Null bytes are treated as a request to delete the file rather than to write an empty
            // one.
            removeDeviceIdFile();
        } else {
            // ----------------------------------------
            // deviceIdファイルに書込みます。
            try  {
                // Replaces the whole file contents; a failed write is only logged, and the caller
                // is not told.
                FileUtils.writeByteArrayToFile(deviceIdFile, tokenEc);

            } catch (IOException e) {
                Timber.e(e, "putDeviceIdIntoFile: Failed to write deviceId file!");

                //ログ設計書No1503: 端末ID（デバイスID）ファイル操作失敗
                LogGenerate.addErrorLogOnce(PriorityType.HIGH, ComponentCode.MWSDK_CORE,
                        ErrorNo.NO_1503, "2-2,%s,%s", deviceIdFile, e);
            }
        }

        Timber.d("end putDeviceIdIntoFile");
    }

    /**
     * deviceIdファイルを削除します。
     */
    private static void removeDeviceIdFile() {
        Timber.d("start removeDeviceIdFile");

        // ----------------------------------------
        // deviceIdファイルを取得します。

        File deviceIdFile = getDeviceIdFile();
        if (deviceIdFile == null) {
            Timber.d("Failed to get the DeviceId file.");
            return;
        }

        // ----------------------------------------
        // deviceIdを削除します。

        // 元々、ファイルが存在しない場合
        if (!deviceIdFile.exists()) {
            // A file that is already gone counts as removed and is not reported as an error.
            Timber.d("removeDeviceIdFile: DeviceId file does not exist.");
            return;
        }

        // ファイルを削除します。
        if (!deviceIdFile.delete()) {
            // File.delete returns false on failure instead of throwing, so this is the only way a
            // failed deletion is noticed.
            Timber.d("removeDeviceIdFile: Failed to remove DeviceId file.");

            //ログ設計書No1503: 端末ID（デバイスID）ファイル操作失敗
            LogGenerate.addErrorLogOnce(PriorityType.HIGH, ComponentCode.MWSDK_CORE,
                    ErrorNo.NO_1503, "3-1,%s", deviceIdFile);
        }

        Timber.d("end removeDeviceIdFile");
    }


    /**
     * 値を取得します。
     *
     * @param key 取得キー
     * @param <T> 取得時に型変換するクラスを指定
     * @return 値 保存されていない場合null
     */
    public static <T> T get(ConfigurationKey key) {
        // Java resolves this to the fileName overload, because String is more specific than the
        // generic T, so the plain key string is used and the default-fill logic applies.
        return get(key, null);
    }

    /**
     * 値を取得します。
     *
     * @param key 取得キー
     * @param defaultValue キーが存在しない場合のデフォルト値
     * @param <T> 取得時に型変換するクラスを指定
     * @return 値 保存されていない場合はデフォルト値 -> null
     */
    public static <T> T get(ConfigurationKey key, T defaultValue) {
        // Calls the one-argument get, so defaultValue is only a fallback for this call and is
        // never stored, unlike an entry in DEFAULT_MAP.
        Object object = get(key);
        if (object != null) {
            return (T) object;
        }
        return defaultValue;
    }

    /**
     * 値を取得します。
     *
     * @param key 取得キー
     * @param fileName ファイル名
     * @param <T> 取得時に型変換するクラスを指定
     * @return 値 保存されていない場合null
     */
    public static <T> T get(ConfigurationKey key, String fileName) {
        String actualKey = getActualKey(key, fileName);
        T value = getInner(key, actualKey);
        // A stored value that fails to decode also arrives here as null, so a registered default
        // then overwrites the undecodable entry.
        if (value == null) {
            // データが存在しない。デフォルト値を取得処理
            T defaultValue = getDefault(key, fileName);
            if (defaultValue != null) {
                // putにより、暗号化処理を行い格納する。
                put(key, fileName, defaultValue);
                value = defaultValue;
                Timber.d("get(%s) [default] -> %s", actualKey, value);
                return value;
            }
        }
        Timber.d("(%s) -> %s", actualKey, value);
        return value;
    }

    /**
     * 値を取得します。
     *
     * @param key 取得キー
     * @param actualKey 実際のキー
     * @param <T> 取得時に型変換するクラスを指定
     * @return 値 保存されていない場合null
     */
    private static <T> T getInner(ConfigurationKey key, String actualKey) {
        // A null key or an empty actual key logs error 1501 with "get,3" and falls through to
        // return null.
        if (key != null && !TextUtils.isEmpty(actualKey)) {
            if (key.isSecure()) {
                // Reverses the secure branch of put: hex-decode the stored string, decrypt it with
                // the hex-decoded device key, then deserialize the object.
                String value = getSharedPreferences(key).getString(actualKey, null);
                if (value != null) {
                    ObjectInputStream ois = null;
                    try {
                        // 秘匿領域で保存する際は、T型情報を残さないためString型で感性されている
                        // 復号をするためString -> Byte列へ変換してから復号処理を行う。
                        String deviceKey = KeyManager.getDeviceKey();

                        byte[] decryptedBytes = SecurityManager.decrypt(Hex.decodeHex(value.toCharArray()),
                                Hex.decodeHex(deviceKey.toCharArray()));
                        if (decryptedBytes == null) {
                            //ログ設計書No1501: Configuration（設定情報）ファイル操作失敗
                            LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_CORE,
                                    ErrorNo.NO_1501, "get,4,%s", actualKey);
                            return null;

                        } else {
                            // 復号成功
                            ByteArrayInputStream baos = new ByteArrayInputStream(decryptedBytes);
                            ois = new ObjectInputStream(baos);
                            // The cast to T is unchecked, so a stored object of another type fails
                            // with ClassCastException at the caller's assignment, not here.
                            Object o = ois.readObject();
                            return (T) o;
                        }
                    } catch (Exception e) {
                        // Any failure, such as bad hex, a failed key lookup or failed
                        // deserialization, is logged; the method then returns null through the
                        // line after this block.
                        Timber.e(e, "Exception occurred!");
                        //ログ設計書No1501: Configuration（設定情報）ファイル操作失敗
                        LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_CORE,
                                ErrorNo.NO_1501, "get,1,%s,%s", actualKey, e);

                    } finally {
                        if (ois != null) {
                            try {
                                ois.close();
                            } catch (IOException e) {
                                Timber.e(e, "Can't close ois!");
                            }
                        }
                    }
                }
                return null;

            } else {
                // 秘匿領域以外ではbyte列のみ保存されており、T型かブランクとなる。
                String value = getSharedPreferences(key).getString(actualKey, null);
                if (value != null) {
                    ObjectInputStream ois = null;
                    try {
                        ByteArrayInputStream baos = new ByteArrayInputStream(Hex.decodeHex(value.toCharArray()));
                        ois = new ObjectInputStream(baos);
                        Object o = ois.readObject();
                        return (T) o;
                    } catch (Exception e) {
                        Timber.e(e, "Exception occurred!");
                        //ログ設計書No1501: Configuration（設定情報）ファイル操作失敗
                        LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_CORE,
                                ErrorNo.NO_1501, "get,2,%s,%s", actualKey, e);

                    } finally {
                        if (ois != null) {
                            try {
                                ois.close();
                            } catch (IOException e) {
                                Timber.e(e, "Can't close ois!");
                            }
                        }
                    }
                }
                return null;
            }

        } else {
            //ログ設計書No1501: Configuration（設定情報）ファイル操作失敗
            LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_CORE,
                    ErrorNo.NO_1501, "get,3");
        }

        return null;
    }

    /**
     * 値をセットします。
     *
     * @param key 取得キー
     * @param value セットする値
     * @return 実行結果　true 成功
     */
    public static boolean put(ConfigurationKey key, Object value) {
        // A null file name makes getActualKey return the key's own string, matching what the
        // one-argument get reads.
        return put(key, null, value);
    }

    /**
     * 値をセットします。
     *
     * @param key 取得キー
     * @param fileName ファイル名
     * @param value セットする値
     * @return 実行結果　true 成功
     */
    public static boolean put(ConfigurationKey key, String fileName, Object value) {
        String actualKey = getActualKey(key, fileName);
        if (key == null || TextUtils.isEmpty(actualKey)) {
            //ログ設計書No1501: Configuration（設定情報）ファイル操作失敗
            LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_CORE,
                    ErrorNo.NO_1501, "put,3,%s", value);
            return false;
        }

        boolean result = true;
        if (key.isSecure()) {
            ObjectOutputStream oos = null;
            try {
                // Byte列化し、暗号化処理を行う。暗号化されたByte列をHex変換し返却感性オブジェクトとして保存する。
                String deviceKey = KeyManager.getDeviceKey();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // writeObject needs a Serializable value; anything else throws, is caught below
                // and makes put return false.
                oos = new ObjectOutputStream(baos);
                oos.writeObject(value);
                byte[] encrypt = SecurityManager.encrypt(baos.toByteArray(), Hex.decodeHex(deviceKey.toCharArray()));
                if (encrypt != null) {
                    // apply writes asynchronously, so a true result means the change was queued in
                    // memory, not that it has reached disk.
                    getSharedPreferences(key).edit().putString(actualKey, new String(Hex.encodeHex(encrypt))).apply();
                } else {
                    result = false;
                    //ログ設計書No1501: Configuration（設定情報）ファイル操作失敗
                    LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_CORE,
                            ErrorNo.NO_1501, "put,4,%s,%s", actualKey, value);
                }
            } catch (Exception e) {
                Timber.e(e, "Exception occurred!");
                //ログ設計書No1501: Configuration（設定情報）ファイル操作失敗
                LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_CORE,
                        ErrorNo.NO_1501, "put,1,%s,%s", actualKey, e);
                result = false;
            } finally {
                if (oos != null) {
                    try {
                        oos.close();
                    } catch (IOException e) {
                        Timber.e(e, "Can't close oos!");
                    }
                }
            }

        } else {
            ObjectOutputStream oos = null;
            try {
                // T型の場合ByteArrayOutputStreamを利用しBytre列化し保存する。暗号化処理は行わない。
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                oos = new ObjectOutputStream(baos);
                // Same encoding as the secure branch minus encryption; getInner must mirror
                // whichever branch the key's isSecure selects.
                oos.writeObject(value);
                if (baos.toByteArray() != null) {
                    getSharedPreferences(key).edit().putString(actualKey, new String(Hex.encodeHex(baos.toByteArray()))).apply();
                    result = true;
                } else {
                    result = false;
                }
            } catch (Exception e) {
                Timber.e(e, "Exception occurred!");
                //ログ設計書No1501: Configuration（設定情報）ファイル操作失敗
                LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_CORE,
                        ErrorNo.NO_1501, "put,2,%s,%s", actualKey, e);
                result = false;
            } finally {
                if (oos != null) {
                    try {
                        oos.close();
                    } catch (IOException e) {
                        Timber.e(e, "Can't close oos!");
                    }
                }
            }
        }
        Timber.d("(%s, %s) -> %s", actualKey, value, result);
        return result;
    }

    /**
     * キーに紐づいた値を削除します。
     *
     * @param key キー
     * @return 実行結果　true 成功
     */
    public static boolean remove(ConfigurationKey key) {
        return remove(key, null);
    }

    /**
     * キーに紐づいた値を削除します。
     *
     * @param key キー
     * @param fileName ファイル名
     * @return 実行結果　true 成功
     */
    public static boolean remove(ConfigurationKey key, String fileName) {
        String actualKey = getActualKey(key, fileName);
        Timber.d("key=%s", actualKey);
        // apply queues the removal, and the method returns true in every case, even when nothing
        // was stored under that key.
        getSharedPreferences(key).edit().remove(actualKey).apply();
        return true;
    }

    /**
     * SharedPrefenceを取得します。
     *
     * @param key
     * @return SharedPrefence
     */
    public static SharedPreferences getSharedPreferences(ConfigurationKey key) {
        Context context = ContextUtility.getContext();
        // Account-scoped keys use a per-account file named "<prefix>.<fileName>"; for example,
        // prefix "abc" and key file "settings" give "abc.settings".
        if (key.isAccount()) {
            // ファイル名に暗号化した社内IDをつける。
            String accountId = "";
            // When ServiceManager reports isBizLogin for AccountType.SUB, the prefix is the
            // SHA-256 hex of the device ID, read through getDeviceId, instead of the MAIN account
            // ID.
            if (ServiceManager.getInstance().isBizLogin(AccountType.SUB)) {
                String deviceId = Configuration.getDeviceId();
                if (deviceId != null) {
                    accountId = StringUtility.toSha256HashHex(deviceId);
                } else {
                    Timber.w("device id is null.");
                }
            } else {
                accountId = SessionManager.getInstance().getAccountId(AccountType.MAIN);
            }

            // With no usable prefix, account keys fall back to the same unprefixed file that
            // non-account keys with that file name use.
            if (accountId == null || accountId.isEmpty()) {
                return context.getSharedPreferences(key.getFileName(), Context.MODE_PRIVATE);
            } else {
                return context.getSharedPreferences(accountId + "." + key.getFileName(), Context.MODE_PRIVATE);
            }
        } else {
            return context.getSharedPreferences(key.getFileName(), Context.MODE_PRIVATE);
        }
    }


    /**
     * ConfigurationNameに紐づく値をすべて削除します。
     *
     * @param configurationName ConfigurationName
     */
    public static void removeAll(ConfigurationName configurationName) {
        Timber.d("start removeAll: name=%s", configurationName);
        Context context = ContextUtility.getContext();
        // The enum's toString is used as the file name and commit clears it before returning;
        // account-prefixed files with the same base name are left alone.
        context.getSharedPreferences(configurationName.toString(), Context.MODE_PRIVATE).edit().clear().commit();
        Timber.d("removeAll success");
    }

    /**
     * 値を取得します。
     *
     * @param key 取得キー
     * @param <T> 取得時に型変換するクラスを指定
     * @return 値 保存されていない場合null
     */
    static <T> T getDefault(ConfigurationKey key, String fileName) {
        String actualKey = getActualKey(key, fileName);
        // Null when no default was registered for this exact key and file name pair.
        Object value = DEFAULT_MAP.get(actualKey);
        return (T) value;
    }

    /**
     * 値をセットします。
     *
     * @param key 取得キー
     * @param fileName ファイル名
     * @param value セットする値
     */
    static void putDefault(ConfigurationKey key, String fileName, Object value) {
        String actualKey = getActualKey(key, fileName);
        // Replaces any earlier default; ConcurrentHashMap rejects null values, so a null default
        // throws here.
        DEFAULT_MAP.put(actualKey, value);
    }

    /**
     * デバイス鍵を削除します。
     *
     * @return true 成功
     */
    public static boolean removeDeviceKey() {
        Timber.d("start removeDeviceKey");
        Context context = ContextUtility.getContext();
        // Works on the "deviceKey" preference directly, bypassing ConfigurationKey, and uses
        // commit so the entry is gone on return.
        context.getSharedPreferences("deviceKey", Context.MODE_PRIVATE)
                .edit().remove("deviceKey").commit();
        Timber.d("end removeDeviceKey");
        return true;
    }

    /**
     * ログアウト時の設定情報を削除します。
     *
     * @return true 成功
     */
    public static boolean removeAtLogout() {
        Timber.d("start success");
        // Each remove resolves its file through getSharedPreferences, so account-scoped keys are
        // removed from the file of whichever account is resolved at this moment; once the
        // session's account ID is empty, they would target the unprefixed file instead.
        remove(ConfigurationKey.ACCOUNT_ID);
        remove(ConfigurationKey.EXPIRE_DATE);
        remove(ConfigurationKey.ACID);
        remove(ConfigurationKey.DEVICE_FINGERPRINT);
        remove(ConfigurationKey.ACCOUNT_KEY);
        remove(ConfigurationKey.IS_LICENSE_AGREEMENT);
        remove(ConfigurationKey.IS_TUTORIAL_DISPLAYED);
        remove(ConfigurationKey.IS_MAIL_MAGAZINE_DISPLAYED);
        remove(ConfigurationKey.IS_SHOW_FAVORITE_POPUP);
        remove(ConfigurationKey.LAST_VIEWER_CONTENTS_ID);
        remove(ConfigurationKey.LATEST_AGREEMENT_CHECK_DATE);
        remove(ConfigurationKey.LIST_ID);
        remove(ConfigurationKey.ACTIVE_VIEWER_PRODUCT);
        remove(ConfigurationKey.LATEST_MENU);
        remove(ConfigurationKey.LATEST_MAGAZINE_TAG_NO);
        remove(ConfigurationKey.LATEST_ARTICLE_TAG_NO);
        remove(ConfigurationKey.LATEST_PICK_UP_TAG_NO);
        remove(ConfigurationKey.LATEST_RANKING_TAG_NO);
        remove(ConfigurationKey.LATEST_MY_PAGE_CATEGORY);
        // Metadata is cleared for both account types in the middle of the key removals.
        MetadataWrapper.removeMetadata(AccountType.BOTH);
        remove(ConfigurationKey.CONTENTS_COMON_WRITE_ERROR_STATUS);
        Timber.d("remove success");
        return true;
    }

    /**
     * キーを生成します
     * キーが重複しないように "キー.ファイル名" とする
     *
     * @param key      キー
     * @param fileName ファイル名
     * @return 生成したキー
     */
    private static String getActualKey(ConfigurationKey key, String fileName) {
        // Example: key string "k" with file name "deviceId.default" gives "k.deviceId.default"; a
        // null or empty file name gives just "k".
        if (TextUtils.isEmpty(fileName)) {
            return key.getKey();
        }
        return key.getKey() + "." + fileName;
    }

    /**
     * フレーバーを設定します
     *
     * @param flavor flavor
     */
    public static void setFlavor(String flavor) {
        sFlavor = flavor;
    }

    /**
     * 購読リストを保存します
     *
     * @param key 対象リストのキー
     * @param list 書籍リスト
     */
    public static void saveProductList(ConfigurationKey key, List<Product> list) {
        try {
            SharedPreferences.Editor editor = getSharedPreferences(key).edit();
            // All products go into one editor that is applied once at the end, each stored as
            // LoganSquare JSON under its own unique key.
            for (Product product : list) {
                String json = LoganSquare.serialize(product);
                String uniqueKey = product.getUniqueKey().toString();
                if (TextUtils.isEmpty(uniqueKey)) {
                    Timber.w("uniqueKey is empty.");
                    // Returning here skips apply, so a single product with an empty unique key
                    // discards the whole batch, including entries already added.
                    return;
                }
                editor.putString(uniqueKey, json);
            }
            editor.apply();
        } catch (Exception e) {
            // A serialization failure likewise leaves apply uncalled, so none of the list is
            // written.
            Timber.w(e, "Failed to serialize json.");
        }
    }

    /**
     * 購読リストから指定された書籍を削除します
     *
     * @param key 対象リストのキー
     * @param list 書籍リスト
     */
    public static void removeProductList(ConfigurationKey key, List<Product> list) {
        try {
            SharedPreferences.Editor editor = getSharedPreferences(key).edit();
            for (Product product : list) {
                String uniqueKey = product.getUniqueKey().toString();
                if (TextUtils.isEmpty(uniqueKey)) {
                    Timber.w("uniqueKey is empty.");
                    // As in saveProductList, an empty unique key abandons the whole batch, so no
                    // product in the list is removed.
                    return;
                }
                editor.remove(uniqueKey);
            }
            editor.apply();
        } catch (Exception e) {
            Timber.w(e, "Failed to serialize json.");
        }
    }

    /**
     * 書籍リストをJsonStringとして保存します
     *
     * @param key 対象リストのキー
     * @param list 書籍リスト
     */
    public static void putProductList(ConfigurationKey key, List<Product> list)  {
        Timber.d("putProductList(): key=%s, list=%s", key, list);
        // Unlike saveProductList, the whole list becomes one JSON string stored under the key
        // itself through put.
        put(key, JsonUtility.serializeJson(list));
    }

    /**
     * JsonStringとして保存された書籍リストを取得します
     *
     * @param key 取得対象リストのキー
     * @return 書籍リスト 取得できない場合は空のリスト
     */
    @SuppressWarnings("unchecked")
    public static List<Product> getProductList(ConfigurationKey key) {
        Timber.d("getProductList(): key=%s", key);

        // Migrate DownloadProductIds(String to ProductJsonString)
        migrateDownloadingPidsIfNeeded();

        List<Product> result = null;
        Object obj = get(key);
        // Null and non-String values alike give a new empty list instead of null or an exception.
        if (!(obj instanceof String)) {
            // if not json string, return empty list to prevent exception
            return new ArrayList<>();
        }

        String json = (String) obj;
        try {
            if (!TextUtils.isEmpty(json)) {
                result = JsonUtility.parseJsonList(json, Product.class);
                Timber.d("getProductList(): result = %s", result);
            }
        } catch (IOException e) {
            Timber.w(e, "getProductList(): Failed to parse json.");
        }
        // An empty string or a parse error also gives an empty list, so callers never receive
        // null.
        return result == null ? new ArrayList<>() : result;
    }

    /**
     * 購読リストを取得します
     *
     * @param key 取得対象リストのキー
     * @return 購読した書籍リスト
     */
    public static Map<String, Product> getProductMap(ConfigurationKey key) {
        Timber.v("key=%s", key);
        Map<String, Product> resultMap = new LinkedHashMap<>();
        try {
            // Reads every entry in the key's preference file, matching the layout saveProductList
            // writes: one product JSON per unique key.
            Map<String, ?> map = getSharedPreferences(key).getAll();
            for (Map.Entry<String, ?> pair : map.entrySet()) {
                Object obj = pair.getValue();
                try {
                    Product product = LoganSquare.parse((String) obj, Product.class);
                    resultMap.put(pair.getKey(), product);
                } catch (ClassCastException | NoSuchMapperException e) {
                    Timber.e(e, "Failed to parse Json.");
                }
            }
        } catch (IOException e) {
            Timber.e(e, "Failed to parse Json. ");
        }
        return resultMap;
    }

    /**
     * アクティブなビューケースブックを保持したJsonStringをshared Preferencesに格納します。
     *
     * @param product ビューケースブック
     */
    public static void putActiveViewer(Product product) {
        // A null product leaves whatever active viewer is already stored untouched.
        if (product == null) {
            Timber.d("product is null.");
            return;
        }
        try {
            String json = LoganSquare.serialize(product);
            put(ConfigurationKey.ACTIVE_VIEWER_PRODUCT, json);
        } catch (IOException e) {
            Timber.w(e, "putActiveViewer(): Failed to serialize json.");
        }
    }

    /**
     * アクティブなビューケースブックを保持したJsonStringを取得し、
     * Productとして返します。
     *
     * @return ビューケースブック
     */
    public static Product getActiveViewer() {
        // The assignment makes T infer as String, so a stored value of another type fails with
        // ClassCastException on this line.
        String json = get(ConfigurationKey.ACTIVE_VIEWER_PRODUCT);
        return JsonUtility.parseJson(json, Product.class);
    }

    /**
     * アクティブビューケースブックを削除します。
     */
    public static void removeActiveViewer() {
        remove(ConfigurationKey.ACTIVE_VIEWER_PRODUCT);
        // The free plan end date is removed together with the product, so neither outlives the
        // other.
        remove(ConfigurationKey.ACTIVE_VIEWER_FREE_PLAN_END_DATE);
    }

    /**
     * 実行中ダウンロード書籍IDがSetで保存されている場合、書籍リストのJsonStringに変換して保存します。
     */
    private static <T> void migrateDownloadingPidsIfNeeded() {
        Object obj = get(ConfigurationKey.DOWNLOADING_PRODUCT_IDS);
        // A String means putProductList already wrote the new format; a Set holds the older bare
        // product IDs; null or any other type leaves storage unchanged.
        if (obj instanceof String) {
            // do nothing, already migrated
            return;
        } else if (obj instanceof Set) {
            // need to migrate
            Timber.d("migrateDownloadingPidsIfNeeded(): instance of Set, need to migrate");
            Set<String> oldDownloadProductIdSet = (Set<String>) obj;
            List<Product> newDownloadProductList = new ArrayList<>();
            for (String pid : oldDownloadProductIdSet) {
                // Each ID becomes a Product built from that ID alone, and the Set's iteration
                // order decides the list order.
                newDownloadProductList.add(new Product(pid));
            }
            // Overwrites the same key with a JSON string, so the next call returns early at the
            // String check.
            putProductList(ConfigurationKey.DOWNLOADING_PRODUCT_IDS, newDownloadProductList);
        }
    }

    /**
     * deviceIdファイルを取得します。
     *
     * @return deviceIdファイル
     */
    private static File getDeviceIdFile() {
        if (!isDeviceIdFileEnabled()) {
            // Android 10以降
            Timber.d("deviceId file is not used on Android 10 or later.");
            return null;
        }

        // The file sits at the root of external storage under sDeviceIdFileName, the same name
        // that suffixes the DEVICE_ID preference key.
        File sdCard = Environment.getExternalStorageDirectory();
        File deviceIdFile = new File(sdCard, sDeviceIdFileName);
        Timber.v("-> %s", deviceIdFile);
        return deviceIdFile;
    }

    /**
     * valueがDeviceId形式かどうかをチェックします。
     *
     * @param deviceId DeviceID
     * @return true: 正常なDeviceId
     */
    private static boolean isDeviceIdValid(String deviceId) {
        boolean isValid = true;
        // Null, a format rejected by KeyManager.isKeyValid, or any length other than 64 makes it
        // invalid; for example, a 63-char value that passes isKeyValid is still rejected.
        if (deviceId == null || !(KeyManager.isKeyValid(deviceId))
                || deviceId.length() != DEVICE_ID_LENGTH) {
            isValid = false;
        }
        Timber.v("(%s) -> %s", deviceId, isValid);
        return isValid;
    }

    public static String getDeviceIdFileName() {
        return sDeviceIdFileName;
    }

    /**
     * After IDs have been stored, changing the name makes getDeviceId look under a new preference
     * key and a new file, so the earlier copies are no longer found.
     */
    public static void setDeviceIdFileName(String deviceIdFileName) {
        Configuration.sDeviceIdFileName = deviceIdFileName;
    }

    /**
     * 端末IDファイル使用の有無を取得します。
     *
     * @return true：使用、false：不使用
     */
    private static boolean isDeviceIdFileEnabled() {
        // Android 10以降はファイルを使用しない
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    /**
     * 縦スクロール設定のお知らせ表示確認のSP書き込み
     * @param isMagazine trueの場合、雑誌のスクロール有無
     * @param isVertical 縦スクロールON/OFF
     */
    public static void putVerticalReadingCheck(boolean isMagazine, boolean isVertical) {

        // isMagazine selects which key is written, keeping the magazine and manga flags in
        // separate entries.
        put(isMagazine ? ConfigurationKey.MAGAZINE_VERTICAL_READING_CHECK : ConfigurationKey.MANGA_VERTICAL_READING_CHECK, isMagazine ? false : isVertical);

    }

    /**
     * 縦スクロール設定のお知らせ表示確認の読み込み
     * @param isMagazine trueの場合、雑誌のスクロール有無
     * @return true：縦スクロールON、false:縦スクロールOFF
     */
    public static boolean isVerticalReadingCheck(boolean isMagazine) {
        // Both branches call get with a Boolean default, which selects the defaultValue overload,
        // so a flag that was never set reads as false.
        return isMagazine ? get(ConfigurationKey.MAGAZINE_VERTICAL_READING_CHECK, false) : get(ConfigurationKey.MANGA_VERTICAL_READING_CHECK, false);
    }
}
