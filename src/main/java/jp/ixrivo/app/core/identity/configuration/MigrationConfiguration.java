/*
 * Stores each app's per-device settings and the device ID, and persists them in Android
 * SharedPreferences. Values are Java-serialized and hex-encoded; keys marked secure are also
 * encrypted with the key from KeyManager. Each ConfigurationKey chooses its own preferences file,
 * and account-dependent keys get a file prefixed by the current account. The device ID is
 * encrypted with a SHA-256 hash of the OS fingerprint. Below Android 10 it is mirrored to a file
 * in external storage, and each read reconciles the two copies. Product lists are stored as JSON
 * strings made by LoganSquare and JsonUtility.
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
 * 各アプリ共通の端末個体情報および端末内設定を保持する
 */
public class MigrationConfiguration {

    /**
     * A decrypted device ID must be exactly this many characters, and must also pass
     * KeyManager.isKeyValid, before isDeviceIdValid accepts it.
     */
    private static final int DEVICE_ID_LENGTH = 64;

    private static final String OPERATION_FILE_DM = "deviceid.operation.dm";
    private static final String OPERATION_FILE_MW = "deviceid.operation.mw";

    /**
     * Holds fallback values keyed by the same composite key that getActualKey builds. The named
     * get writes a fallback into SharedPreferences on first use, so later edits to this map do not
     * change an entry that is already stored. A ConcurrentHashMap rejects null keys and values, so
     * putDefault cannot register null.
     */
    static final Map<String, Object> DEFAULT_MAP = new ConcurrentHashMap<>();

    /**
     * This name serves two purposes: it is the name part of the DEVICE_ID preference entry and the
     * file name under external storage. Changing it with setDeviceIdFileName after an ID was saved
     * makes getDeviceId look in a different place.
     */
    private static String sDeviceIdFileName = "deviceId.default"; // デフォルトの端末IDファイル名
    private static String sFlavor = "";

    /**
     * keyに対する値を取得する
     *
     * @param key キー
     * @return keyに対する値
     */
    public static <T> T get(ConfigurationKey key) {
        // Reads the unnamed entry for the key, with no caller-supplied fallback; the DEFAULT_MAP
        // fallback of the named lookup still applies.
        return get(key, null);
    }

    /**
     * keyに対する値を取得する
     * 値の取得ができなかった場合、defaultValueが返される
     *
     * @param key キー
     * @return keyに対する値
     */
    public static <T> T get(ConfigurationKey key, T defaultValue) {
        // Any null result, whether the entry is missing, undecodable or unregistered in
        // DEFAULT_MAP, is replaced by the caller's default. That default is only returned, never
        // stored.
        T t = get(key);
        return t != null ? t : defaultValue;
    }

    /**
     * 名前付きのkeyに対する値を取得する
     *
     * @param key    キー
     * @param userId キーに付加する名前
     * @return keyに対する値
     */
    public static <T> T get(ConfigurationKey key, String userId) {
        // An empty or null userId gives the bare key, so get(key, null) and get(key, "") read the
        // same entry.
        String actuallyKey = getActualKey(key, userId);

        // getInner returns null both when nothing is stored and when decoding, decryption or
        // deserialization fails. The fallback below therefore also replaces an unreadable entry.
        T value = getInner(key, actuallyKey);
        if (value == null) {
            // Fallbacks are looked up under the same composite key, so a default registered
            // without a name does not apply to a named lookup.
            T defaultValue = getDefault(key, userId);
            if (defaultValue != null) {
                // The default is persisted through put. For a secure key this encrypts it with the
                // current device key, and later reads get the stored copy instead of the map.
                put(key, userId, defaultValue);
                value = defaultValue;
                Timber.d("get(%s) [default] -> %s", actuallyKey, value);
                return value;
            }
        }
        Timber.d("(%s) -> %s", actuallyKey, value);
        return value;
    }

    /**
     * Decodes one stored entry. The stored string is hex of a Java-serialized object; for secure
     * keys it is hex of that serialized object encrypted with the device key. The unchecked cast
     * is not checked at runtime here, so a caller expecting the wrong type fails at its own use
     * site.
     */
    private static <T> T getInner(ConfigurationKey key, String name) {
        T ret = null;
        // A null key or an empty composite name skips all storage access and logs error 1501 with
        // detail get,3.
        if (key != null && !TextUtils.isEmpty(name)) {
            ObjectInputStream ois = null;
            // 暗号化が必要なデータの場合
            if (key.isSecure()) {
                // 保存しているデータがない場合はnullを返す
                String encryptedHex = getSharedPreferences(key).getString(name, null);
                // A missing entry returns null at once, without logging, so the caller can apply a
                // default.
                if (encryptedHex == null) {
                    return null;
                }

                try {
                    final String deviceKey = KeyManager.getDeviceKey();
                    // Both the stored ciphertext and the device key are hex strings; decodeHex
                    // throws on odd length or non-hex characters, and that falls into the catch
                    // below.
                    final byte[] rawEncrypted = Hex.decodeHex(encryptedHex.toCharArray());
                    final byte[] rawDevicekey = Hex.decodeHex(deviceKey.toCharArray());
                    // A null result from decrypt is logged as get,4 and leaves ret null. It is not
                    // thrown.
                    final byte[] rawDecrypted = SecurityManager.decrypt(rawEncrypted, rawDevicekey);

                    if (rawDecrypted != null) {
                        ois = new ObjectInputStream(new ByteArrayInputStream(rawDecrypted));
                        // readObject can yield any Serializable type that was stored under this
                        // name.
                        @SuppressWarnings("unchecked")
                        T temp = (T) ois.readObject();
                        ret = temp;
                    } else {
                        LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_CORE, ErrorNo.NO_1501, "get,4,%s", name);
                    }
                } catch (Exception e) {
                    // Every failure in this branch is swallowed and logged with the entry name,
                    // and the method still returns null.
                    Timber.e(e, "Exception occurred!");
                    LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_CORE, ErrorNo.NO_1501, "get,1,%s,%s", name, e);
                } finally {
                    if (ois != null) {
                        try {
                            ois.close();
                        } catch (IOException e) {
                            Timber.e(e, "Can't close ois!");
                        }
                    }
                }
            } else {
                // 保存しているデータがない場合はnullを返す
                String serializeHex = getSharedPreferences(key).getString(name, null);
                // Unencrypted entries hold only hex of the serialized object.
                if (serializeHex == null) {
                    return null;
                }

                try {
                    // Hex decoding, stream header parsing and class lookup all raise exceptions.
                    // Each is logged as get,2 and leaves ret null.
                    ois = new ObjectInputStream(new ByteArrayInputStream(Hex.decodeHex(serializeHex.toCharArray())));
                    @SuppressWarnings("unchecked")
                    T temp = (T) ois.readObject();
                    ret = temp;
                } catch (Exception e) {
                    Timber.e(e, "Exception occurred!");
                    LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_CORE, ErrorNo.NO_1501, "get,2,%s,%s", name, e);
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
        } else {
            // With a null key or empty name the entry can't be located, so nothing is read.
            LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_CORE, ErrorNo.NO_1501, "get,3");
        }

        return ret;
    }

    /**
     * keyに対して値を保持する
     *
     * @param key   キー
     * @param value key対する保持したい値
     */
    public static boolean put(ConfigurationKey key, Object value) {
        // Stores under the bare key; the put with a null name is the same as getActualKey
        // returning key.getKey().
        return put(key, null, value);
    }

    /**
     * 名前付きのkeyに対して値を保持する
     *
     * @param key   キー
     * @param name  キーに付加する名前
     * @param value key対する保持したい値
     */
    public static boolean put(ConfigurationKey key, String name, Object value) {
        boolean ret = false;

        // getActualKey dereferences key before the null check below, so a null key fails here and
        // not at that check.
        String actualKey = getActualKey(key, name);
        if (key == null || TextUtils.isEmpty(actualKey)) {
            LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_CORE, ErrorNo.NO_1501, "put,3,%s", value);
            return false;
        }

        // 暗号化が必要なデータの場合
        if (key.isSecure()) {
            // Secure values are serialized first, then encrypted with the hex-decoded device key,
            // then hex-encoded for storage as a string.
            ObjectOutputStream oos = null;
            try {
                final String deviceKey = KeyManager.getDeviceKey();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                oos = new ObjectOutputStream(out);
                oos.writeObject(value);
                // A null ciphertext is treated as a failure: nothing is written and false is
                // returned after logging put,4.
                final byte[] rawEncrypted = SecurityManager.encrypt(out.toByteArray(), Hex.decodeHex(deviceKey.toCharArray()));
                if (rawEncrypted != null) {
                    // Hex.encodeHex yields two lowercase hex characters per byte, so the stored
                    // string is twice the ciphertext length.
                    String savedData = new String(Hex.encodeHex(rawEncrypted));
                    // apply() queues an asynchronous disk write. A true result means the in-memory
                    // preferences were updated, not that the file has been flushed.
                    getSharedPreferences(key).edit().putString(actualKey, savedData).apply();
                    ret = true;
                } else {
                    LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_CORE, ErrorNo.NO_1501, "put,4,%s,%s", actualKey, value);
                }
            } catch (Exception e) {
                Timber.e(e, "Exception occurred!");
                LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_CORE, ErrorNo.NO_1501, "put,1,%s,%s", actualKey, e);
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
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                oos = new ObjectOutputStream(out);
                // Any value the caller passes must be Serializable, or writeObject throws. That
                // path logs put,2 and returns false.
                oos.writeObject(value);
                //Null check is needed because Hex.encodeHex will throw NPE when data to be encoded is Null
                if (out.toByteArray() != null) {
                    // Example: a serialized payload of the two bytes 0xAC 0xED is stored as the
                    // string "aced".
                    String savedData = new String(Hex.encodeHex(out.toByteArray()));
                    // The in-memory preferences update at once, so a get right after this put
                    // reads the new value.
                    getSharedPreferences(key).edit().putString(actualKey, savedData).apply();
                    ret = true;
                }
            } catch (Exception e) {
                Timber.e(e, "Exception occurred!");
                LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_CORE, ErrorNo.NO_1501, "put,2,%s,%s", actualKey, e);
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

        // The result is false for every failure path and true only after the editor has applied
        // the write.
        Timber.d("(%s, %s) -> %s", actualKey, value, ret);
        return ret;
    }

    /**
     * keyに対する値を削除する
     *
     * @param key キー
     * @return true..成功、false..失敗
     */
    public static boolean remove(ConfigurationKey key) {
        return remove(key, null);
    }

    /**
     * 名前付きのkeyに対する値を削除する
     *
     * @param key   キー
     * @param name キーに付加する名前
     * @return true..成功、false..失敗
     */
    public static boolean remove(ConfigurationKey key, String name) {
        // The result is fixed at true. The asynchronous apply gives no success signal, and
        // removing an absent entry is not an error.
        boolean ret = true;

        String actualKey = getActualKey(key, name);
        Timber.d("key=%s", actualKey);
        // The file is resolved the same way as for put, so for account-dependent keys this only
        // removes the entry of the account that is active now.
        getSharedPreferences(key).edit().remove(actualKey).apply();

        return ret;
    }

    /**
     * key情報からSharePreferenceを取得する
     *
     * @param key SharePreferenceのプロパティ
     * @return SharePreferenceの情報を保持する
     */
    public static SharedPreferences getSharedPreferences(ConfigurationKey key) {
        // Account-dependent keys get a file per account named "<accountId>.<fileName>"; other keys
        // always use the bare file name.
        final Context context = ContextUtility.getContext();
        // アカウント依存の場合
        if (key.isAccount()) {
            String accountId = null;

            // With a business login on the SUB account, the prefix is the SHA-256 hex of the
            // device ID instead of a session account ID. The prefix therefore changes if the
            // device ID changes.
            if (ServiceManager.getInstance().isBizLogin(AccountType.SUB)) {
                final String deviceId = getDeviceId();
                if (deviceId != null) {
                    // Hashing the ID keeps the raw device ID out of the file name while giving a
                    // fixed-length prefix.
                    accountId = StringUtility.toSha256HashHex(deviceId);
                } else {
                    Timber.w("device id is null.");
                    accountId = "";
                }
            } else {
                // In the non-business case the prefix comes from the session, and may be null
                // before login.
                accountId = SessionManager.getInstance().getAccountId(AccountType.SUB);
            }

            // A null or empty account ID falls back to the shared unprefixed file, so values
            // written while logged out live apart from the per-account files.
            if (accountId != null && !accountId.isEmpty()) {
                return context.getSharedPreferences(accountId + "." + key.getFileName(), Context.MODE_PRIVATE);
            } else {
                // The same shared file is used when the device ID is null in the business-login
                // case, because accountId was set to "" above.
                return context.getSharedPreferences(key.getFileName(), Context.MODE_PRIVATE);
            }
        } else {
            return context.getSharedPreferences(key.getFileName(), Context.MODE_PRIVATE);
        }
    }

    /**
     * 指定したSharedPrefの全項目を削除する
     *
     * @param name SharedPreferencesの名前
     */
    public static void removeAll(ConfigurationName name) {
        Timber.d("start removeAll: name=%s", name);
        // commit() writes synchronously and clears every entry of the named file, regardless of
        // which ConfigurationKey wrote it.
        ContextUtility.getContext().getSharedPreferences(name.toString(), Context.MODE_PRIVATE).edit().clear().commit();
        Timber.d("removeAll success");
    }

    @SuppressWarnings("unchecked")
    static <T> T getDefault(ConfigurationKey key, String name) {
        // The cast is unchecked, like getInner, so the registered value must match the type the
        // caller expects.
        return (T) DEFAULT_MAP.get(getActualKey(key, name));
    }

    static void putDefault(ConfigurationKey key, String name, Object value) {
        // Registering a fallback persists nothing; it is only used by the next named get that
        // finds no stored value.
        DEFAULT_MAP.put(getActualKey(key, name), value);
    }

    /**
     * Builds the key used both in SharedPreferences and in DEFAULT_MAP. For example, a key whose
     * getKey() is "k" gives "k" with a null or empty name, and "k.u1" with name "u1".
     */
    private static String getActualKey(ConfigurationKey key, String name) {
        String actualKey;
        // TextUtils.isEmpty treats null and "" the same, so both map to the bare key.
        if (TextUtils.isEmpty(name)) {
            actualKey = key.getKey();
        } else {
            actualKey = key.getKey() + "." + name;
        }
        return actualKey;
    }

    /**
     * DeviceKeyを削除する
     *
     * @return true..成功、false..失敗
     */
    public static boolean removeDeviceKey() {
        boolean result = true;

        Timber.d("start removeDeviceKey");
        // The file name and entry name are both the fixed literal "deviceKey". commit() makes the
        // removal synchronous, and the returned flag is always true.
        ContextUtility.getContext().getSharedPreferences("deviceKey", Context.MODE_PRIVATE).edit().remove("deviceKey").commit();
        Timber.d("end removeDeviceKey");

        return result;
    }

    /**
     * ログアウトしたタイミングでSharedPreferenceに書き込まれた項目を削除する
     *
     * @return true..成功、false..失敗
     */
    public static boolean removeAtLogout() {
        boolean result = true;
        Timber.d("start success");

        // Each remove resolves its preferences file when called, so for account-dependent keys the
        // file depends on the login state while this method runs.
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
        // メタデータを削除
        MetadataWrapper.removeMetadata(AccountType.BOTH);

        // This entry is cleared after the metadata removal; the returned result is always true.
        remove(ConfigurationKey.CONTENTS_COMON_WRITE_ERROR_STATUS);

        Timber.d("remove success");
        return result;
    }

    /**
     * 端末IDを取得する
     * <p>
     * 有効な端末IDが取得できない場合、nullを返す。
     * </p>
     * 副作用として、端末IDの同期や、無効な端末IDの削除が行われる。
     * </p>
     *
     * @return 端末IDを文字列で返す
     */
    public static String getDeviceId() {
        // The SDK check picks the storage: below Android 10 the ID is kept in both preferences and
        // a file and synced on every call; from Android 10 on only preferences are read.
        if (isDeviceIdFileEnabled()) {
            // Android 9以前
            return getDeviceIdFromSharedPrefsAndFile();
        } else {
            // Android 10以降
            return getDeviceIdFromSharedPrefs();
        }
    }

    /**
     * 端末IDの保存先を考慮し、SharedPreferences内、および端末内ファイル内のバイナリデータを取得する。
     * SharedPreferences ⇔ ファイル間の同期も行う。
     *
     * @return 端末IDを返す
     */
    private static String getDeviceIdFromSharedPrefsAndFile() {
        Timber.v("start");

        // Both strings stay null until decryption succeeds, and an ID that fails validation is
        // reset to null below.
        String spDeviceId = null;
        String fileDeviceId = null;
        // 端末IDのSharePref内のバイナリ（暗号化済み）
        final byte[] rawSpDeviceId = get(ConfigurationKey.DEVICE_ID, getDeviceIdFileName());
        // 端末IDのファイル内のバイナリ（暗号化済み）
        byte[] rawFileDeviceId = null;

        // Marks that at least one copy could not be read or decrypted. In that case neither copy
        // is deleted, so a transient I/O or decryption failure does not wipe a good ID.
        boolean getFileDeviceIdError = false;

        try {
            // A missing file returns null without throwing, so an absent file counts as invalid
            // but not as an error.
            rawFileDeviceId = getDeviceIdFromFile();
        } catch (IOException e) {
            Timber.w(e, "Failed to get deviceId from file.");
            getFileDeviceIdError = true;
        }

        try {
            // Decryption uses a key derived from the current OS fingerprint. If decryptDeviceId
            // throws while handling the preference copy, fileDeviceId is never decrypted and stays
            // null.
            spDeviceId = decryptDeviceId(rawSpDeviceId);
            fileDeviceId = decryptDeviceId(rawFileDeviceId);
        } catch (Exception e) {
            Timber.w(e, "Failed to decrypt deviceId.");
            LogGenerate.addErrorLogOnce(PriorityType.HIGH, ComponentCode.MWSDK_CORE, ErrorNo.NO_1504, "%s", e);
            getFileDeviceIdError = true;
        }

        Timber.d("deviceId in SharedPrefs: %s", spDeviceId);
        Timber.d("deviceId in file       : %s", fileDeviceId);

        // Decrypted but malformed IDs, failing the KeyManager check or the 64-character length,
        // are treated like missing ones.
        if (!isDeviceIdValid(spDeviceId)) {
            spDeviceId = null;
        }

        if (!isDeviceIdValid(fileDeviceId)) {
            fileDeviceId = null;
        }

        // Preferences win. When the two copies differ, or the file copy is invalid, the preference
        // ciphertext is written over the file as is.
        if (spDeviceId != null) {
            if (!spDeviceId.equals(fileDeviceId)) {
                Timber.d("spDeviceId != fileDeviceId.");
                // The raw encrypted bytes are copied, not re-encrypted, so the file gets the same
                // ciphertext that the preferences hold.
                putDeviceIdIntoFile(rawSpDeviceId);
            }
        } else {
            if (fileDeviceId != null) {
                Timber.d("deviceId exists only in file.");
                // Restores the preference copy from the file ciphertext, and the file's ID becomes
                // the result.
                put(ConfigurationKey.DEVICE_ID, getDeviceIdFileName(), rawFileDeviceId);
                spDeviceId = fileDeviceId;
            } else if (!getFileDeviceIdError) {
                Timber.d("Both spDeviceId and fileDeviceId are invalid.");
                // Reached only when neither copy is valid and no read or decrypt error occurred;
                // both the preference entry and the file are deleted.
                removeDeviceId();
            }
        }

        Timber.d("end -> %s", spDeviceId);
        return spDeviceId;
    }

    /**
     * 端末IDの保存先が共有領域にないことを考慮し、SharedPreferences内のバイナリデータを取得する。
     *
     * @return 端末IDを返す
     */
    private static String getDeviceIdFromSharedPrefs() {
        // Unlike the file-backed path, this path never repairs or deletes anything; an invalid
        // stored ID just yields null.
        String spDeviceId = null;
        // 端末IDのSharePref内のバイナリ（暗号化済み）
        final byte[] rawSpDeviceId = get(ConfigurationKey.DEVICE_ID, getDeviceIdFileName());

        try {
            spDeviceId = decryptDeviceId(rawSpDeviceId);
        } catch (Exception e) {
            Timber.w(e, "Failed to decrypt deviceId.");
            LogGenerate.addErrorLogOnce(PriorityType.HIGH, ComponentCode.MWSDK_CORE, ErrorNo.NO_1504, "%s", e);
        }

        Timber.d("deviceId in SharedPrefs: %s", spDeviceId);

        // The same validity rules apply: non-null, accepted by KeyManager and exactly 64
        // characters.
        if (!isDeviceIdValid(spDeviceId)) {
            spDeviceId = null;
        }

        return spDeviceId;
    }

    /**
     * 端末IDを保存する。
     * 端末IDをSharedPrefs（暗号化済み）と端末内ファイル（暗号化済み）に書き込む
     * ただし、書き込み対象のファイルが使用できない場合は格納しない。
     *
     * @param deviceId 端末IDの文字列
     */
    public static void putDeviceId(String deviceId) {
        Timber.d("start (%s)", deviceId);

        // Passing null deletes the stored ID from preferences and, below Android 10, from the
        // file.
        if (deviceId == null) {
            removeDeviceId();
        } else {
            // If encryption fails nothing is written, and the previously stored ID stays in place.
            final byte[] encryptDeviceId = encryptDeviceId(deviceId);
            if (encryptDeviceId != null) {
                put(ConfigurationKey.DEVICE_ID, getDeviceIdFileName(), encryptDeviceId);
                // Below Android 10 the same ciphertext goes to the file too, so the next
                // getDeviceId finds both copies equal and does no further sync.
                if (isDeviceIdFileEnabled()) {
                    putDeviceIdIntoFile(encryptDeviceId);
                }
            }
        }

        Timber.v("end");
    }

    /**
     * SharedPrefs内（暗号化済み）と端末内ファイル（暗号化済み）の端末IDを削除する。
     */
    public static void removeDeviceId() {
        Timber.d("start removeDeviceId");

        // Uses the same name as every other device ID access, so it removes the entry that get and
        // put target.
        remove(ConfigurationKey.DEVICE_ID, getDeviceIdFileName());
        if (isDeviceIdFileEnabled()) {
            removeDeviceIdFile();
        }

        Timber.d("end removeDeviceId");
    }

    /**
     * バイナリ形式の端末IDを復号して文字列に変換する。
     * 復号したバイナリを使用し、OSフィンガープリントの文字列からSHA256で生成した暗号鍵で復号するが、
     * 端末OSに変更があった場合などは暗号鍵が同じにならず、復号に失敗する場合があるため、注意すること。
     *
     * @param encryptBlob バイナリ形式の端末ID（暗号化済み）
     * @return 変換後の端末IDの文字列を返す
     */
    private static String decryptDeviceId(final byte[] encryptBlob) {
        // A null blob means nothing was stored or read, and returns null without logging a
        // decryption failure.
        if (encryptBlob == null) {
            return null;
        }

        String deviceId = null;
        // The key material is the OS fingerprint, hashed with SHA-256 below. Any change in the
        // fingerprint changes the key, and earlier ciphertext no longer decrypts.
        final String key = OsFingerprint.getOsFingerprint();

        try {
            // Only IOException is caught here; other exceptions from decrypt reach the caller,
            // where they are logged and set the error flag.
            final byte[] decrypted = SecurityManager.decrypt(encryptBlob, StringUtility.toSha256Hash(key));
            if (decrypted != null) {
                // The plaintext is read as UTF-8, matching the encoding used in encryptDeviceId.
                deviceId = new String(decrypted, "UTF-8");
            }
        } catch (IOException e) {
            Timber.e(e, "Error occurred");
        }

        // A null result from decrypt and a caught IOException both reach this log. It records the
        // fingerprint and its type so that a fingerprint change can be seen.
        if (deviceId == null) {
            Timber.w("decryptDeviceId: Failed to decrypt deviceId file!");
            // フィンガープリントの変化を確認するためにフィンガープリントを出力する
            LogGenerate.addErrorLogOnce(PriorityType.HIGH, ComponentCode.MWSDK_CORE, ErrorNo.NO_1502, "4,%s,%s", key, OsFingerprint.getOsFingerprintType());
        }

        return deviceId;
    }

    /**
     * 端末IDの文字列を暗号化してバイナリに変換する。
     * 暗号鍵はOSフィンガープリントの文字列からSHA256で生成し、暗号化する。
     * 鍵に使用するOSフィンガープリントに変更があった場合などは暗号鍵が同じにならず、復号鍵が無効になる場合があるため、注意すること。
     *
     * @param deviceId 変換対象の端末IDの文字列
     * @return 変換後の端末IDのバイナリを返す
     */
    private static byte[] encryptDeviceId(final String deviceId) {
        if (deviceId == null) {
            return null;
        }

        byte[] encrypted = null;
        // The fingerprint is read fresh on each call, so encryption and later decryption match
        // only while it stays the same.
        final String key = OsFingerprint.getOsFingerprint();

        try {
            // The ID is encoded as UTF-8 and encrypted with the 32-byte SHA-256 hash of the
            // fingerprint string.
            encrypted = SecurityManager.encrypt(deviceId.getBytes("UTF-8"), StringUtility.toSha256Hash(key));
        } catch (IOException e) {
            Timber.e(e, "Error occurred");
        }

        // On failure null is returned, and putDeviceId then skips both stores.
        if (encrypted == null) {
            Timber.w("encryptDeviceId: Failed to encrypt deviceId file!");
            LogGenerate.addErrorLogOnce(PriorityType.HIGH, ComponentCode.MWSDK_CORE, ErrorNo.NO_1502, "2,%s,%s", key, deviceId);
        }

        return encrypted;
    }

    /**
     * 端末内ファイルから端末IDのバイナリ情報を取得する。
     *
     * @return 端末IDのバイナリ（暗号化済み）
     * @throws IOException ファイルアクセス時にI/Oエラーが発生したときにスローされる
     */
    private static byte[] getDeviceIdFromFile() throws IOException {
        Timber.v("start");

        byte[] blob = null;
        // Returns null from Android 10 on, where no device ID file is used.
        final File deviceIdFile = getDeviceIdFile();

        if (deviceIdFile == null) {
            Timber.d("Failed to get the DeviceId file.");
            return null;
        }

        // An absent file is logged once and reported as null, not as an exception, so the caller
        // may still delete both copies if the preferences copy is invalid too.
        if (!deviceIdFile.exists()) {
            Timber.d("DeviceId file does not exist.");
            LogGenerate.addErrorLogOnce(PriorityType.HIGH, ComponentCode.MWSDK_CORE, ErrorNo.NO_1503, "1-1");
            return null;
        }

        try {
            // Read errors are rethrown after logging, so getDeviceIdFromSharedPrefsAndFile sets
            // its error flag and deletes nothing.
            blob = FileUtils.readFileToByteArray(deviceIdFile);
        } catch (IOException e) {
            Timber.d("getDeviceIdFromFile: Failed to read deviceId file!");
            LogGenerate.addErrorLogOnce(PriorityType.HIGH, ComponentCode.MWSDK_CORE, ErrorNo.NO_1503, "1-3,%s,%s", deviceIdFile, e);
            // 呼び出し元でエラーハンドリングができるようにするため、同じ例外をスロー
            throw e;
        }

        Timber.v("end");
        return blob;
    }

    /**
     * 端末内ファイルに端末IDのバイナリ情報を格納する。
     * 端末IDのバイナリがnullの場合、端末内ファイルを削除する。
     *
     * @param blob 端末IDのバイナリ（暗号化済み）
     */
    private static void putDeviceIdIntoFile(final byte[] blob) {
        Timber.d("start putDeviceIdIntoFile");

        // Null from Android 10 on, so this method then writes nothing.
        final File deviceIdFile = getDeviceIdFile();

        if (deviceIdFile == null) {
            Timber.d("Failed to get the DeviceId file.");
            return;
        }

        // A null blob deletes the file instead of writing an empty one.
        if (blob == null) {
            LogGenerate.addErrorLogOnce(PriorityType.HIGH, ComponentCode.MWSDK_CORE, ErrorNo.NO_1503, "2-3");
            removeDeviceIdFile();
        } else {
            try {
                // Write failures are logged once and swallowed; the preference copy is left as it
                // is, and the next read tries the sync again.
                FileUtils.writeByteArrayToFile(deviceIdFile, blob);
            } catch (IOException e) {
                Timber.e(e, "putDeviceIdIntoFile: Failed to write deviceId file!");
                LogGenerate.addErrorLogOnce(PriorityType.HIGH, ComponentCode.MWSDK_CORE, ErrorNo.NO_1503, "2-2,%s,%s", deviceIdFile, e);
            }
        }

        Timber.d("end putDeviceIdIntoFile");
    }

    /**
     * 端末内ファイル内の端末IDを削除する。
     */
    private static void removeDeviceIdFile() {
        Timber.d("start removeDeviceIdFile");

        // Both a missing file and an unusable location are only logged at debug level; only a
        // failed delete is recorded as error 1503.
        final File deviceIdFile = getDeviceIdFile();

        if (deviceIdFile == null) {
            Timber.d("Failed to get the DeviceId file.");
        } else if (!deviceIdFile.exists()) {
            Timber.d("removeDeviceIdFile: DeviceId file does not exist.");
        } else {
            // File.delete returns false on failure, without throwing.
            if (!deviceIdFile.delete()) {
                Timber.d("removeDeviceIdFile: Failed to remove DeviceId file.");
                LogGenerate.addErrorLogOnce(PriorityType.HIGH, ComponentCode.MWSDK_CORE, ErrorNo.NO_1503, "3-1,%s", deviceIdFile);
            }
        }

        Timber.d("end removeDeviceIdFile");
    }

    /**
     * 端末IDを格納するファイル名を取得する
     *
     * @return 端末IDを格納するファイル名
     */
    public static String getDeviceIdFileName() {
        // Returns the default "deviceId.default" until setDeviceIdFileName changes it.
        return sDeviceIdFileName;
    }

    /**
     * 製品フレーバー名を設定する
     *
     * @param flavor 製品フレーバー名
     */
    public static void setFlavor(final String flavor) {
        sFlavor = flavor;
    }

    /**
     * 端末ID格納のファイル名を設定する
     *
     * @param fileName 端末IDを格納するファイル名
     */
    public static void setDeviceIdFileName(final String fileName) {
        // Changes both the preference entry name and the external file name for every later device
        // ID call.
        sDeviceIdFileName = fileName;
    }

    /**
     * アクティブビューアの商品を保持する。
     *
     * @param product 保持する商品
     */
    public static void putActiveViewer(Product product) {
        try {
            // The product is stored as a JSON string under the unnamed ACTIVE_VIEWER_PRODUCT
            // entry; a serialization failure is logged and stores nothing.
            final String activeViewer = LoganSquare.serialize(product);
            put(ConfigurationKey.ACTIVE_VIEWER_PRODUCT, activeViewer);
        } catch (IOException e) {
            Timber.w(e, "putActiveViewer(): Failed to serialize json.");
        }
    }

    /**
     * Sharedに保持されているアクティブビューアの商品を取得する。
     *
     * @return product アクティブビューアの商品
     */
    public static Product getActiveViewer() {
        String json = get(ConfigurationKey.ACTIVE_VIEWER_PRODUCT);
        // Reads the JSON string written by putActiveViewer and parses it back into a Product.
        return JsonUtility.parseJson(json, Product.class);
    }

    /**
     * SharedPreferenceに保持した、アクティブビューアに表示している値を削除する。
     */
    public static void removeActiveViewer() {
        remove(ConfigurationKey.ACTIVE_VIEWER_PRODUCT);
    }

    /**
     * ProductをJson形式に変換し保存する。
     *
     * @param key     キー（保持したい項目）
     * @param products 商品
     */
    public static void putProductList(ConfigurationKey key, List<Product> products) {
        Timber.d("putProductList(): key=%s, list=%s", key, products);
        // The list is stored as one JSON string under the unnamed key; getProductList reads that
        // format back.
        put(key, JsonUtility.serializeJson(products));
    }

    public static void putVerticalReadingCheck(boolean isMagazine, boolean isVerticalReading) {
        // For magazines the stored flag is always false, whatever isVerticalReading is; only the
        // manga flag takes the caller's value.
        put(isMagazine ? ConfigurationKey.MAGAZINE_VERTICAL_READING_CHECK : ConfigurationKey.MANGA_VERTICAL_READING_CHECK,
                isMagazine ? false : isVerticalReading);
    }

    public static boolean isVerticalReadingCheck(boolean isMagazine) {
        // A missing entry reads as false for both content types.
        return isMagazine ? get(ConfigurationKey.MAGAZINE_VERTICAL_READING_CHECK, false) : get(ConfigurationKey.MANGA_VERTICAL_READING_CHECK, false);
    }

    /**
     * Json形式となったProductの商品リストを取得する。
     *
     * @param key キー（保持したい項目）
     * @return Json形式からdeserializeしたProductの商品リスト
     */
    public static List<Product> getProductList(ConfigurationKey key) {
        Timber.d("getProductList(): key=%s", key);

        // Runs on every call, whatever key was passed, so a legacy DOWNLOADING_PRODUCT_IDS value
        // is converted before any read.
        migrateDownloadingPidsIfNeeded();

        // Only a String value is parsed; a value of any other type yields an empty list.
        Object value = get(key);
        if (value instanceof String) {
            String json = (String) value;
            try {
                List<Product> products;
                // An empty string counts as an empty list rather than a parse error.
                if (!TextUtils.isEmpty(json)) {
                    products = JsonUtility.parseJsonList(json, Product.class);
                    Timber.d("getProductList(): result = %s", products);
                } else {
                    products = null;
                }
                // The caller never gets null; a null parse result becomes an empty mutable list.
                return products != null ? products : new ArrayList<>();
            } catch (IOException e) {
                Timber.w(e, "getProductList(): Failed to parse json.");
            }
        }
        // Reached for missing or non-string values and after a parse failure.
        return new ArrayList<>();
    }

    /**
     * すべての商品リストを取得する
     *
     * @param key 取得対象
     * @return Productセットを保持したMap
     */
    public static Map<String, Product> getProductMap(ConfigurationKey key) {
        Timber.v("key=%s", key);

        Map<String, Product> productMap = new LinkedHashMap<>();

        try {
            // Every entry of the key's preferences file is treated as one product JSON keyed by
            // its unique key, the layout that saveProductList writes.
            final Map<String, ?> data = getSharedPreferences(key).getAll();
            for (final Map.Entry<String, ?> elem : data.entrySet()) {
                final Object value = elem.getValue();
                try {
                    // A non-string value raises ClassCastException and is skipped; an IOException
                    // from parse ends the loop, and the products gathered so far are still
                    // returned.
                    final Product product = LoganSquare.parse((String) value, Product.class);
                    productMap.put(elem.getKey(), product);
                } catch (ClassCastException | NoSuchMapperException e) {
                    Timber.e(e, "Failed to parse Json.");
                }
            }
        } catch (IOException e) {
            // Products parsed before the failing entry are still returned in the map.
            Timber.e(e, "Failed to parse Json. ");
        }

        return productMap;
    }

    /**
     * 商品リストを保持する。
     * 商品のUniqueIdから、そのIDに対応する商品リストを保持する
     *
     * @param key   キー
     * @param list 新たにSharedPreferenceに保持したい商品リスト
     */
    public static void saveProductList(ConfigurationKey key, List<Product> list) {
        try {
            // Every product is staged in one editor and written with a single apply, so the
            // entries show up together.
            final SharedPreferences.Editor editor = getSharedPreferences(key).edit();
            for (Product product : list) {
                String serializedProduct = LoganSquare.serialize(product);
                // getUniqueKey() is dereferenced directly, so a product without one throws
                // NullPointerException, and the catch below discards the whole batch.
                final String uniqueKey = product.getUniqueKey().toString();
                // An empty unique key returns before apply(), so none of the products staged in
                // this call are written.
                if (TextUtils.isEmpty(uniqueKey)) {
                    Timber.w("uniqueKey is empty.");
                    return;
                }
                editor.putString(uniqueKey, serializedProduct);
            }
            // apply() is asynchronous; an existing entry with the same unique key is overwritten.
            editor.apply();
        } catch (Exception e) {
            Timber.w(e, "Failed to serialize json.");
        }
    }

    /**
     * 商品リストを削除する。
     * 商品のuniqueIdから、そのIDに対応するSharedPreferenceを削除する。
     *
     * @param key   キー
     * @param list 削除したい商品リスト
     */
    public static void removeProductList(ConfigurationKey key, List<Product> list) {
        try {
            // Removals are staged in one editor like in saveProductList, and applied together.
            final SharedPreferences.Editor editor = getSharedPreferences(key).edit();
            for (Product product : list) {
                final String uniqueKey = product.getUniqueKey().toString();
                // An empty unique key returns before apply(), so no removal from this call takes
                // effect.
                if (TextUtils.isEmpty(uniqueKey)) {
                    Timber.w("uniqueKey is empty.");
                    return;
                }
                editor.remove(uniqueKey);
            }
            editor.apply();
        } catch (Exception e) {
            Timber.w(e, "Failed to serialize json.");
        }
    }

    private static <T> void migrateDownloadingPidsIfNeeded() {
        // The legacy format kept this entry as a Set of product ID strings; the current format is
        // a JSON string.
        T value = get(ConfigurationKey.DOWNLOADING_PRODUCT_IDS);
        // check if already stored as a String
        if (value instanceof String) {
            // A String value means the entry is already in the current format, and nothing is
            // done.
            return;
        } else if (value instanceof Set) {
            Timber.d("migrateDownloadingPidsIfNeeded(): instance of Set, need to migrate");
            // convert from set of String object to list of Product object
            Set<String> pids = (Set<String>) value;
            // Each product is built from its ID only, so other product fields are absent after
            // migration.
            List<Product> products = new ArrayList<>();
            for (String pid : pids) {
                products.add(new Product(pid));
            }
            // Overwrites the legacy Set with the JSON list, so later calls see a String and return
            // at once.
            putProductList(ConfigurationKey.DOWNLOADING_PRODUCT_IDS, products);
        }
    }

    /**
     * 端末内に保存された端末IDのファイルを表す {@code File} 型のオブジェクトを取得する。
     *
     * @return 端末IDのファイル
     */
    private static File getDeviceIdFile() {
        File file = null;

        // Same SDK check as isDeviceIdFileEnabled, so callers get null exactly when the file is
        // disabled.
        if (isDeviceIdFileEnabled()) {
            // Android 9以前
            File dir = Environment.getExternalStorageDirectory();
            // The file sits at the root of external storage and uses the configurable device ID
            // file name.
            file = new File(dir, sDeviceIdFileName);
            Timber.v("-> %s", file);
        } else {
            // Android 10以降
            Timber.d("deviceId file is not used on Android 10 or later.");
        }

        return file;
    }

    /**
     * 端末IDの文字列が端末IDとして適切かどうかを調べ、適切な場合 {@code true} を返す。
     * 次の場合に、端末IDとして適切ではないとみなす。
     * <p>
     * <ul>
     * <li>引数の文字列が {@code null}</li>
     * <li>{@code KeyManager.isKeyValid()} が {@code true} を返さない</li>
     * <li>文字列の長さが64でない</li>
     * </ul>
     *
     * @param deviceId 検査対象の端末ID
     * @return 端末IDが適切の場合（適切ではないとみなされた場合を除く）{@code true}
     *
     * @see KeyManager#isKeyValid(String)
     */
    private static boolean isDeviceIdValid(String deviceId) {
        // The null check comes first, so neither isKeyValid nor length() is ever called on null.
        final boolean result = ((deviceId != null) && KeyManager.isKeyValid(deviceId) && (deviceId.length() == DEVICE_ID_LENGTH));
        Timber.v("(%s) -> %s", deviceId, result);
        return result;
    }

    /**
     * 端末IDのファイルを使用可能な状態かどうかを調べる。
     * <p>
     * Android 9 以前では端末IDをファイルと SharedPreferences の両方に保持し、Android 10 以降は
     * ファイルへ端末IDの読み書きをせずに SharedPreferences にのみ読み書きを行う。
     * このため、本メソッドは Android 9 以前では {@code true}、Android 10 以降では {@code false} を返す。
     * </p>
     *
     * @return 有効にする場合 {@code true}
     */
    private static boolean isDeviceIdFileEnabled() {
        // VERSION_CODES.Q is API level 29 (Android 10), so this is true only on API level 28 and
        // lower.
        return ((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q));
    }

}
