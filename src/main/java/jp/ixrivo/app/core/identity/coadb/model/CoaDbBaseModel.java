/*
 * Wraps a key/value record map and gives every CoaDb model its shared behaviour: generic value
 * lookup, a unique key built from fields the record itself names, the update time read under a
 * plain or hashed key, and in-place decryption of a private area. decryptPrivateArea is the only
 * method that changes the map: it merges decrypted entries into mData and then drops the encrypted
 * fields, so subclass getters see private values only after it has succeeded.
 */
package jp.ixrivo.app.core.identity.coadb.model;

import android.text.TextUtils;
import android.util.Base64;

import com.bluelinelabs.logansquare.LoganSquare;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.core.identity.coadb.CoaDbUtility;
import jp.ixrivo.app.core.identity.security.SecurityManager;

import timber.log.Timber;

public class CoaDbBaseModel {
    /**
     * These key strings equal the public constants of the subclasses, and getUniqueKeyValue and
     * getUpdateTimeISO8601String depend on them matching.
     */
    private static final String FIELD_COADB_UNIQUE_KEY = "coadb_unique_key";
    private static final String FIELD_UPDATE_TIME = "update_time";
    private static final String FIELD_PRIVATE_METHOD = "private_method";
    private static final String FIELD_PRIVATE = "private";

    // 暗号化方式
    private static final String E4ACC = "e4acc";
    private static final String E4DVC = "e4dvc";

    /**
     * This is the caller's own map, so writes here are visible through getMap and to whoever built
     * the model.
     */
    protected Map<String, Object> mData;

    public CoaDbBaseModel(Map<String, Object> data) {
        mData = (data != null) ? data : new HashMap<>();
    }

    public Map<String, Object> getMap() {
        return mData;
    }

    public <T> T getValue(String key) {
        return CoaDbUtility.getValue(mData, key);
    }

    /**
     * Concatenates, in list order, the values of the fields named in coadb_unique_key, skipping
     * names absent from the map. For example, ["Account-ID", "Tag-ID"] with Account-ID "A1" and
     * Tag-ID "T9" gives "A1T9", or "A1" if Tag-ID is missing. Returns null when the list is
     * missing or empty.
     */
    public String getUniqueKeyValue() {
        List<String> coadbUniqueKey = (List<String>) mData.get(FIELD_COADB_UNIQUE_KEY);
        if (CollectionUtility.isEmpty(coadbUniqueKey)) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < coadbUniqueKey.size(); i++) {
            String field = coadbUniqueKey.get(i);
            if (mData.containsKey(field)) {
                sb.append((String) mData.get(field));
            }
        }

        return sb.toString();
    }

    public String getUpdateTimeISO8601String() {
        String key = FIELD_UPDATE_TIME;
        boolean isExistField = mData.containsKey(key);
        // Falls back to the key name passed through StringUtility.toSha256HashHex, for records
        // stored under that derived key.
        if (!isExistField) {
            key = StringUtility.toSha256HashHex(key);
            isExistField = mData.containsKey(key);
        }

        if (isExistField) {
            return (String) mData.get(key);
        } else {
            return null;
        }
    }

    /**
     * 暗号化された情報を復号して設定
     * @param accKey        accessToken
     * @param dvcKey        device_key
     */
    public void decryptPrivateArea(byte[] accKey, byte[] dvcKey) {
        if (!mData.containsKey(FIELD_PRIVATE_METHOD) || !mData.containsKey(FIELD_PRIVATE)) {
            return;
        }

        String method = null;
        String encrypted = null;
        // Both values are cast to String, and a non-String value ends the call here with the map
        // unchanged.
        try {
            method = (String) mData.get(FIELD_PRIVATE_METHOD);
            encrypted = (String) mData.get(FIELD_PRIVATE);
        } catch (ClassCastException e) {
            Timber.e(e, "failed mData.");
            return;
        }
        if (TextUtils.isEmpty(method) || TextUtils.isEmpty(encrypted)) {
            return;
        }

        // method によって decrypt するキーを変える
        Map<String, Object> card = null;
        // The method string picks the key: e4acc needs accKey and e4dvc needs dvcKey. Any other
        // method, or a null chosen key, leaves the record untouched.
        if (method.equals(E4ACC) && accKey != null) {
            // アカウントキーで暗号化
            card = decrypt(accKey, encrypted);
        } else if (method.equals(E4DVC) && dvcKey != null) {
            // デバイスキーで暗号化
            card = decrypt(dvcKey, encrypted);
        } else {
            // サポート外の暗号化方式 or 復号キーがNull
            Timber.d("Failed to decrypt private area.");
            return;
        }

        // On a failed or empty decryption the encrypted fields stay, so a later call with another
        // key can retry. On success, decrypted entries overwrite same-named fields.
        if (CollectionUtility.isEmpty(card)) {
            return;
        }

        // 復号された値を設定
        for (Map.Entry<String, Object> data : card.entrySet()) {
            if (data == null) {
                Timber.w("Private entry is null.");
                continue;
            }
            mData.put(data.getKey(), data.getValue());
        }
        mData.remove(FIELD_PRIVATE_METHOD);
        mData.remove(FIELD_PRIVATE);
    }

    /**
     * Base64-decodes the text, streams it through the cipher SecurityManager gives for the key,
     * and parses the plaintext as a JSON object into a map with LoganSquare. Returns null when no
     * cipher is available or when reading or parsing throws IOException.
     */
    private Map<String, Object> decrypt(byte[] key, String encrypted) {
        try {
            byte[] bytes = Base64.decode(encrypted, Base64.DEFAULT);
            Cipher cipher = SecurityManager.getCipherForDecryption(key);
            if (cipher == null) {
                Timber.e("Failed to get cipher.");
                return null;
            }

            return LoganSquare.parseMap(
                    new CipherInputStream(
                            new BufferedInputStream(
                                    new ByteArrayInputStream(bytes)),
                            cipher),
                    Object.class);
        } catch (IOException e) {
            Timber.e(e, "Failed to parse.");
        }

        return null;
    }

    @Override
    public String toString() {
        return mData.toString();
    }
}
