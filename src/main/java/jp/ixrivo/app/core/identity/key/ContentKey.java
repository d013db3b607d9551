package jp.ixrivo.app.core.identity.key;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.ownedproductinfo.OwnedAccountManager;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.MwException;
import jp.ixrivo.app.common.util.MwServerException;
import jp.ixrivo.app.common.util.NumberUtility;
import jp.ixrivo.app.common.util.ResultCallback;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.common.util.database.OwnedAccount;
import jp.ixrivo.app.common.util.storage.MwFile;
import jp.ixrivo.app.common.util.storage.StorageType;
import jp.ixrivo.app.core.content.content.ContentManager;
import jp.ixrivo.app.core.content.content.ContentType;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.download.ContentDownloadCallback;
import jp.ixrivo.app.core.content.download.DownloadQueue;
import jp.ixrivo.app.core.content.download.DownloadRequest;
import jp.ixrivo.app.core.content.download.DownloadUtility;
import jp.ixrivo.app.core.identity.coadb.CoaDb;
import jp.ixrivo.app.core.identity.coadb.CoaDbP4acc;
import jp.ixrivo.app.core.identity.coadb.model.CoaDbProductsInfo;
import jp.ixrivo.app.core.identity.security.SecurityManager;
import jp.ixrivo.app.core.identity.session.SessionManager;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.io.FileUtils;

import timber.log.Timber;

/**
 * コンテンツ暗号鍵の保存・取得を行うクラス
 */

public class ContentKey {

    /**
     * Byte count handed to NumberUtility.getHigherByte when the Master-Key-encrypted part is taken
     * from a downloaded key file: 64 + 16 = 80.
     */
    private static final int CONTENT_KEY_ENC_SIZE = 64 + 16; //Enc(Hex(RawKey(64)), AES-128);
    /**
     * Length in bytes of Fragment-Key-X in an SKI key file; getFragmentX uses it to cut a longer
     * file down to its first 64 bytes.
     */
    private static final int CONTENT_KEY_SIZE = 64;

    /// SKI（聞き放題）対応
    private static final String F2CKEY_FORMAT      = "f2ckey:%s%s%s";

    /**
     * Content Key のキャッシュ.
     * [ KEY = UniqueKey || Value = Content Key ]
     */
    private static ConcurrentHashMap<Product.UniqueKey, byte[]> sContentKeyMap = new ConcurrentHashMap<>();

    /**
     * Fragment Key Y のキャッシュ.
     * [ KEY = UniqueKey || Value = Fragment Key Y ]
     */
    private static ConcurrentHashMap<Product.UniqueKey, String> sFragmentKeyYMap = new ConcurrentHashMap<>();

    /**
     * All members are static; the private constructor keeps the class from being instantiated.
     */
    private ContentKey() {
    }

    /**
     * Drops both the decoded content key and any pending Fragment-Key-Y for one product, so the
     * next getContentKey falls through to a local key file or a download; files on storage are
     * left in place.
     */
    static void removeCache(final Product product) {
        Timber.d("removeCache(%s) called.", product);

        sContentKeyMap.remove(product.getUniqueKey());
        /// SKI（聞き放題）対応
        sFragmentKeyYMap.remove(product.getUniqueKey());
    }

    /**
     * Empties both memory caches for every product without touching files, so later lookups are
     * served by readContentKey from disk wherever a local key file exists.
     */
    static void clearCache() {
        Timber.d("clearCache() called.");

        sContentKeyMap.clear();
        /// SKI（聞き放題）対応
        sFragmentKeyYMap.clear();
    }

    /**
     * ダウンロードしたContentKeyファイルからContent-Keyの暗号化・復号を行い端末に保存する
     * @param product コンテンツ
     * @param remoteContentKeyName ダウンロードしたContent-Keyのファイル名
     * @param saveDestination 保存先
     * @param downloadFailureEx ダウンロード失敗理由
     * @param callback コールバック
     */
    public static void storeContentKey(@NonNull final Product product
            , @NonNull String remoteContentKeyName
            , @NonNull final StorageType saveDestination
            , MwException downloadFailureEx
            , final KeyManager.Callback callback) {
        // Turns a downloaded key file named remoteContentKeyName into the decoded content key and
        // reports it through callback; the download callback built by
        // createContentKeyDownLoadCallBack calls it. A non-null downloadFailureEx, or a file that
        // cannot be read, ends in notifyFailed without touching the caches.
        Timber.d("start storeContentKey(%s, %s, %s, %s)", product, remoteContentKeyName, saveDestination, downloadFailureEx);

        // Whether an account key exists decides both the local file name and, later, whether the
        // recovered key is re-encrypted and saved under that name.
        byte[] accountKey = KeyManager.getAccountKey();
        // Content-Keyパス作成
        String localContentKeyName = getLocalContentKeyName(product, accountKey, remoteContentKeyName);

        // With an account key, an already stored account-encrypted file wins over the fresh
        // download, and readContentKey decrypts it and notifies the callback itself. Without an
        // account key the local name equals the remote name, and this shortcut is skipped.
        if (accountKey != null && ContentManager.isCached(product, localContentKeyName, saveDestination)) {
            Timber.d("storeContentKey : Content-Key encrypted with accountKey already exists.");
            readContentKey(product, localContentKeyName, saveDestination, null, callback);
            return;
        }

        /// SKI（聞き放題）対応
        byte[] contentKeyEncSrc = null;
        // DL 成功判定
        if (downloadFailureEx == null) {
            // Only a successful download is read; a read error or a null result becomes a 90001
            // server error, so it takes the same failure path as a failed download.
            try {
                // Content-Keyファイル読み込み
                contentKeyEncSrc = readContentKeyFile(product, remoteContentKeyName, saveDestination);
                if (contentKeyEncSrc == null) {
                    Timber.d("storeContentKey : DL comp. but read failed.");
                    downloadFailureEx = new MwServerException("90001", "Read content-key failed");
                }
            } catch (IOException e) {
                Timber.d(e, "storeContentKey : DL comp. but read failed.");
                downloadFailureEx = new MwServerException("90001", "Read content-key failed", e);
            }
        }
        /// SKI（聞き放題）対応 ここまで

        if (downloadFailureEx != null) {
            // A failed download and a failed read both end here, before any key material is
            // derived.
            Timber.d("end storeContentKey : DL failed.");
            notifyFailed(callback, downloadFailureEx);
            return;
        }

        // For Content-Key RAW without encryption(Fragment-Key)
        final KeyManager.Callback getContentKeyRawCb = createContentKeyRawCallback(
            product, accountKey, remoteContentKeyName, localContentKeyName, saveDestination, callback);

        // Content-Key 丸ごとへの変換
        /// SKI（聞き放題）対応
        if (isSki(product)) {
            // 前提: AccountID(Momon ID)有り
            String fragmentKeyY = sFragmentKeyYMap.get(product.getUniqueKey());
            // SKI path: Fragment-Key-Y comes from the memory map when getContentKeyInner or an
            // earlier attempt already put it there; otherwise it is fetched asynchronously and the
            // rest of the work runs in the lambda.
            if (fragmentKeyY == null) {
                Timber.v("Fragment-Key-Y is null. call getFragmentKeyY.");
                // Copied into an effectively final local so the lambda can capture it, because
                // contentKeyEncSrc itself is reassigned above.
                final byte[] finalContentKeyEncSrc = contentKeyEncSrc;
                getFragmentKeyY(product
                        , (fragmentKeyY1, ex) -> {
                            // A missing Fragment-Key-Y is logged with detail 4 and then passed on
                            // as a null raw key, so the raw-key callback also deletes the
                            // downloaded file, logs detail 1 and reports a 90001 decrypt failure.
                            if (fragmentKeyY1 == null) {
                                Timber.d("Failed to get Fragment-Key-Y.");
                                // 利用不可キャッシュ存在
                                LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_CORE, ErrorNo.NO_0305, "4,%s,%s"
                                        , new Object[]{product.toStringForErrorLogFormat(), saveDestination});
                                getContentKeyRawCb.onFinished(null, null);
                                return;
                            }
                            // Caching Y before synthesis lets a retried download skip the fetch;
                            // the entry is removed again once the decoded key is cached.
                            setFragmentKeyY(fragmentKeyY1, product);
                            // Example: a 64-byte file gives X as its whole content read as UTF-8;
                            // the key text is the SHA-256 hex of X and Y joined through
                            // F2CKEY_FORMAT, which the raw-key callback then validates and
                            // hex-decodes.
                            byte[] contentKeyRaw =
                                    synthesizeFragmentKeys(getFragmentX(finalContentKeyEncSrc), fragmentKeyY1);

                            getContentKeyRawCb.onFinished(contentKeyRaw, null);
                        });
            } else {
                Timber.v("Fragment-Key-Y exists.");
                // Content-Key 丸ごとへの変換
                byte[] contentKeyRaw =
                            synthesizeFragmentKeys(getFragmentX(contentKeyEncSrc), fragmentKeyY);

                getContentKeyRawCb.onFinished(contentKeyRaw, null);
            }
        } else {
            // Non-SKI path: the downloaded file is encrypted with the Master-Key, so the key is
            // recovered only after getMasterKey reports a result; its error argument is only
            // logged before decryption is attempted.
            Timber.d("storeContentKey: call getMasterKey");
            final byte[] finalContentKeyEncSrc = contentKeyEncSrc;
            KeyManager.getMasterKey(new KeyManager.Callback() {
                @Override
                public void onFinished(byte[] result, MwException ex) {
                    Timber.d("storeContentKey: getMasterKey.onFinished(%s)", ex);
                    // 2,Content-Keyの復号化
                    byte[] masterKeyEnc = NumberUtility.getHigherByte(finalContentKeyEncSrc, CONTENT_KEY_ENC_SIZE);
                    // (Content-Key - Master-Key)はMaster-Keyで暗号化しているため、Master-Keyで復号する
                    byte[] contentKeyRaw = SecurityManager.decrypt(masterKeyEnc, result);
                    getContentKeyRawCb.onFinished(contentKeyRaw, null);
                }
            });
        }
    }

    /**
     * Returns Fragment-Key-X as text. A file of up to 64 bytes is used whole, and a longer one
     * only for its first 64 bytes, so an 80-byte file yields its leading 64. Callers pass only
     * contents that were read successfully.
     */
    private static String getFragmentX(byte[] contentKeyEncSrc) {
        return (contentKeyEncSrc.length <= CONTENT_KEY_SIZE) ?
                new String(contentKeyEncSrc, StandardCharsets.UTF_8) :
                new String(contentKeyEncSrc, 0, CONTENT_KEY_SIZE, StandardCharsets.UTF_8);
    }

    // Content-Key raw のコールバック作成
    private static KeyManager.Callback createContentKeyRawCallback(final Product product
            , final byte[] accountKey
            , final String remoteContentKeyName
            , final String localContentKeyName
            , final StorageType saveDestination
            , final KeyManager.Callback cb) {
        // Builds the shared tail of storeContentKey, which receives the hex key text from either
        // path. Each failure deletes the downloaded remote file and logs NO_0305 with detail 1
        // (null key), 2 (rejected by KeyManager.isKeyValid) or 3 (not valid hex). It then reports
        // a 90001 server error, which lets the download callback request one more download on its
        // first attempt.
        return new KeyManager.Callback() {
            @Override
            public void onFinished(byte[] contentKeyRaw, MwException ex) {
                Timber.v("createContentKeyRawCallback: start onFinished");
                if (contentKeyRaw == null) {
                    // (Content-Key復号失敗不正値のContent-Keyファイルを削除)
                    ContentUtility.deleteFile(product, remoteContentKeyName, saveDestination);

                    Timber.e("end storeContentKey: Decrypt content-key failed!");
                    // 復号失敗
                    LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_CORE, ErrorNo.NO_0305, "1,%s,%s"
                            , new Object[]{product.toStringForErrorLogFormat(), saveDestination});
                    notifyFailed(cb, new MwServerException("90001"
                                , "Decrypt content-key failed"));
                    return;
                }

                // VALIDATION CHECK
                if (!KeyManager.isKeyValid(new String(contentKeyRaw))) {
                    // (Content-Key復号失敗不正値のContent-Keyファイルを削除)
                    ContentUtility.deleteFile(product, remoteContentKeyName, saveDestination);

                    Timber.e("end storeContentKey: Validate content-key failed!");
                    // 復号失敗
                    LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_CORE, ErrorNo.NO_0305, "2,%s,%s"
                            , new Object[]{product.toStringForErrorLogFormat(), saveDestination});
                    notifyFailed(cb, new MwServerException("90001"
                            , "Validate content-key failed"));
                    return;
                }

                // Hex.decodeHex turns each pair of characters into one byte and throws
                // DecoderException on odd length or non-hex characters; 64 hex characters become
                // 32 bytes.
                byte[] decode;
                try {
                    // 3,Contents-Keyのデコード
                    decode = Hex.decodeHex(new String(contentKeyRaw).toCharArray());
                } catch (DecoderException e) {
                    Timber.e(e, "DecoderException : ");
                    ContentUtility.deleteFile(product, remoteContentKeyName, saveDestination);

                    LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_CORE, ErrorNo.NO_0305, "3,%s,%s"
                            , new Object[]{product.toStringForErrorLogFormat(), saveDestination});
                    notifyFailed(cb, new MwServerException("90001", "Decode content-key failed"));
                    return;
                }

                // 4,復号したContent-Keyを保存する
                if (accountKey != null) {
                    // ▽ミーム以外で,loginOff
                    byte[] contentKeyRawEnc = SecurityManager.encrypt(contentKeyRaw, accountKey);
                    // The hex text, not the decoded bytes, is what gets encrypted with the account
                    // key and saved under the account-specific local name; readContentKey later
                    // reverses this with the same account key. Write errors inside
                    // saveContentKeyFile are only logged, so the key is still cached and reported.
                    saveContentKeyFile(product, localContentKeyName, saveDestination, contentKeyRawEnc);

                    // (Android標準領域のContent-Keyを削除)
                    ContentUtility.deleteFile(product, remoteContentKeyName, saveDestination);
                }

                // The decoded bytes become the memory cache entry that getContentKey returns
                // directly next time; Fragment-Key-Y is no longer needed once the full key is
                // held.
                sContentKeyMap.put(product.getUniqueKey(), decode);
                // 取得できた
                sFragmentKeyYMap.remove(product.getUniqueKey());

                notifySuccess(cb, decode);
                Timber.v("createContentKeyRawCallback: end onFinished");
            }
        };
    }

    /**
     * Public entry that reports success to the callback as well as returning the key. The file is
     * still read first, and a non-null ex passed in by the caller is then reported as the failure.
     */
    public static byte[] readContentKey(@NonNull Product product, @NonNull String contentKeyKeyName
            , @NonNull StorageType dlPlace, MwException ex, KeyManager.Callback callback) {
        return readContentKey(product, contentKeyKeyName, dlPlace, ex, true, callback);
    }

    /**
     * Reads a locally stored key file and turns it into decoded key bytes, returning them
     * synchronously and caching them. Every failure returns null and calls notifyFailed. Success
     * is reported only when isNotifySuccess is set; getContentKeyInner clears it so that
     * getContentKey can notify once itself.
     */
    private static byte[] readContentKey(@NonNull final Product product, @NonNull final String contentKeyKeyName
            , @NonNull final StorageType dlPlace, MwException ex, boolean isNotifySuccess, KeyManager.Callback callback) {
        Timber.d("start readContentKey(%s, %s, %s, %s)", product, contentKeyKeyName, ex, isNotifySuccess);

        byte[] contentKeyEnc = null;
        try {
            contentKeyEnc = readContentKeyFile(product, contentKeyKeyName, dlPlace);
        } catch (IOException e) {
            Timber.d(e, "end readContentKey: couldn't read contentKey from local file");
            ex = new MwServerException("90001", "Read content-key failed", e);
        }

        // An incoming ex takes priority over the file contents; otherwise a null read result
        // becomes a 90001 server error.
        if (ex != null || contentKeyEnc == null) {
            // 失敗処理
            Timber.d("end readContentKey: read Failure.");
            notifyFailed(callback, ex != null ? ex : new MwServerException("90001", "Read content-key failed"));
            return null;
        }

        //S:Content-Key復号
        byte[] contentKeyRaw = null;
        // The decrypting key mirrors how the file was written: account-encrypted files are saved
        // only when an account key is present, and otherwise the value returned by
        // getMasterKey(null) is used without waiting for a callback.
        byte[] accountKey = KeyManager.getAccountKey();
        if (accountKey != null) {
            // ▽ミーム以外で,loginOff
            // 1,カレントアカウントキーでContent-keyを復号
            contentKeyRaw = SecurityManager.decrypt(contentKeyEnc, accountKey);
        } else {
            // Master-Keyで復号
            byte[] masterKey = KeyManager.getMasterKey(null);
            contentKeyRaw = SecurityManager.decrypt(contentKeyEnc, masterKey);
        }

        // Unlike the raw-key callback in storeContentKey, decrypt and decode failures here leave
        // the key file on storage.
        if (contentKeyRaw == null) {
            Timber.e("end getContentKey : Decrypt content-key error!");
            notifyFailed(callback, new MwException("Failed to decrypt content-key"));
            return null;
        }
        //E:Content-Key復号

        //S:Content-Keyデコード
        String contentKeyRawStr = new String(contentKeyRaw);
        Timber.d("readContentKey: contentKeyRawStr decrypted");
        byte[] decode = null;
        try {
            // 2,Content-Keyのデコード
            decode = Hex.decodeHex(contentKeyRawStr.toCharArray());
        } catch (DecoderException e) {
            Timber.e(e, "DecoderException : ");
            notifyFailed(callback, new MwException("Failed to decode content-key", e));
            return null;
        }
        //E:Content-Keyデコード

        //S:Value格納
        sContentKeyMap.put(product.getUniqueKey(), decode);
        /// SKI（聞き放題）対応
        // 取得できた
        sFragmentKeyYMap.remove(product.getUniqueKey());
        //E:Value格納

        //S:通知
        if (isNotifySuccess && callback != null) {
            notifySuccess(callback, decode);
        }
        //E:通知

        Timber.d("end readContentKey");
        return decode;
    }

    /** キーの取得とダウンロード（必要があれば）
     *
     * @param product コンテンツ
     * @param dlPlace 保存先
     * @param callback コールバック
     * @return contentKey
     */
    public static byte[] getContentKey(@NonNull Product product
                                       , @NonNull StorageType dlPlace
                                       , KeyManager.Callback callback) {
        // Default download settings for key fetches: the OD_LIFO queue, URGENT priority, any
        // network type, and not resumable.
        return getContentKey(product, dlPlace
                , DownloadQueue.QueueType.OD_LIFO
                , DownloadRequest.Priority.URGENT
                , DownloadRequest.NetworkType.ALL, false
                , callback);
    }
    /** キーの取得とダウンロード（必要があれば）
     *
     * @param product コンテンツ
     * @param saveDestination 保存先
     * @param queueType キュータイプ
     * @param dlPriority 優先度
     * @param networkType ネットワークタイプ
     * @param isResumable ダウンロード継続中断可否
     * @param callback コールバック
     * @return contentKey
     */
    public static byte[] getContentKey(@NonNull Product product
                                       , @NonNull StorageType saveDestination
                                       , @NonNull DownloadQueue.QueueType queueType
                                       , @NonNull DownloadRequest.Priority dlPriority
                                       , @NonNull DownloadRequest.NetworkType networkType
                                       , boolean isResumable
                                       , KeyManager.Callback callback) {
        // Delegates with notifyEnabled set, so a key found synchronously is reported to the
        // callback as well as returned.
        return getContentKey(product, saveDestination
                , queueType
                , dlPriority
                , networkType
                , isResumable
                , true, callback);
    }
    /**
     * コンテンツ暗号鍵を取得する
     * @param product コンテンツ
     * @param notifyEnabled 通知有効フラグ
     * @param callback コールバック
     * @return ContentKey
     */
    private static byte[] getContentKey(@NonNull Product product
                                        , @NonNull StorageType saveDestination
                                        , @NonNull DownloadQueue.QueueType queueType
                                        , @NonNull DownloadRequest.Priority dlPriority
                                        , @NonNull DownloadRequest.NetworkType networkType
                                        , boolean isResumable
                                        , boolean notifyEnabled
                                        , KeyManager.Callback callback) {
        // Returns the key at once when it is available without a download, and otherwise null
        // while the result arrives later through callback. Lookup order is the preview hash, then
        // the memory cache, then getContentKeyInner, which reads a local file or starts a
        // download; for non-SKI products getContentKeyInner runs only once the Master-Key is
        // available.
        Timber.d("start getContentKey(%s, %s, %s, %s, %s, %s, %s)"
                , product, saveDestination, queueType, dlPriority, networkType, isResumable, notifyEnabled);
        String productId = product.getProductId();
        // A null product ID is rejected with IllegalArgumentException for every content type,
        // before any cache lookup.
        if (productId == null) {
            throw new IllegalArgumentException("productId is null");
        }

        // Preview keys are never stored or downloaded: the key is the SHA-256 hash of the product
        // ID plus a fixed suffix, recomputed on each call.
        if (ContentType.PREVIEW.equals(product.getContentType())) {
            // SHA256でハッシュ化されたものが復号に使う鍵
            byte[] previewContentKey = StringUtility.toSha256Hash(productId + "XG3vAsUB930326");
            if (notifyEnabled && callback != null) {
                notifySuccess(callback, previewContentKey);
            }
            return previewContentKey;
        }

        //S:キャッシュヒット時
        byte[] value = sContentKeyMap.get(product.getUniqueKey());
        // A memory hit returns the very array held in the map, so every caller shares that
        // instance.
        if (value != null) {
            //キャッシュヒット時
            Timber.d("end getContentKey: contentKey cache hit from memory");

            if (notifyEnabled && callback != null) {
                notifySuccess(callback, value);
            }

            return value;
        }
        //E:キャッシュヒット時

        /// SKI（聞き放題）対応
        if (!isSki(product)) {
            Timber.d("getContentKey: call getMasterKey");
            // When getMasterKey returns null the Master-Key has to be updated first, so this
            // method returns null and the work continues in the callback; there a failure or a
            // null result is passed straight to callback.
            byte[] masterKey = KeyManager.getMasterKey(false
                    , new KeyManager.Callback() {
                        @Override
                        public void onFinished(byte[] result, MwException ex) {
                            Timber.d("getContentKey: getMasterKey->onFinished(%s) called.", ex);

                            if (ex != null || result == null) {
                                Timber.e("getContentKey: getMasterKey->onFinished(): Get masterKey failed!");

                                if (callback != null) {
                                    callback.onFinished(null, ex);
                                }
                                return;
                            }

                            getContentKeyInner(product, saveDestination, queueType
                                            , dlPriority, networkType, isResumable, false, callback);
                            Timber.d("end getContentKey (Async)");
                        }
                    });

            if (masterKey == null) {
                Timber.d("getContentKey: Need to update Master-Key.");
                return null;
            }
        }

        // Runs synchronously when the Master-Key is already at hand or for SKI products. Null here
        // means a download or a Fragment-Key-Y fetch was started, or a failure was already
        // reported.
        byte[] contentKey = getContentKeyInner(product, saveDestination
                , queueType, dlPriority, networkType, isResumable, false, callback);

        if (contentKey == null) {
            Timber.d("getContentKey: Content-Key cache not found.");
            return null;
        }

        if (notifyEnabled && callback != null) {
            notifySuccess(callback, contentKey);
        }

        Timber.d("end getContentKey");
        return contentKey;
    }

    /**
     * Chooses the remote key file name, checks for a local key file, and otherwise arranges the
     * download. It returns key bytes only on a local hit and null in every other case.
     */
    private static byte[] getContentKeyInner(@NonNull final Product product, @NonNull final StorageType saveDestination
            , final DownloadQueue.QueueType queueType, final DownloadRequest.Priority dlPriority
            , DownloadRequest.NetworkType networkType
            , boolean isResumable, boolean isNotifyCallback, KeyManager.Callback callback) {
        Timber.d("start getContentKeyInner");

        byte[] accountKey = KeyManager.getAccountKey();
        // Master-Key更新日を含めたContent-Keyパス名を取得する
        String remoteContentKeyName;
        final String prevMkeyRev;
        /// SKI（聞き放題）対応
        if (isSki(product)) {
            // SKI keys are always stored under the account-specific local name, so they need an
            // account key; their remote name carries no Master-Key revision.
            if (accountKey == null) {
                notifyFailed(callback, new MwException("Failed to get accountKey"));
                return null;
            }
            remoteContentKeyName = getRemoteFragmentKeyXName(product);
            prevMkeyRev = null;
        } else {
            // Non-SKI remote names embed the current Master-Key name. It is kept as prevMkeyRev so
            // the download callback can detect a Master-Key change that happened while the
            // download was queued.
            prevMkeyRev = KeyManager.getMasterKeyName();
            if (prevMkeyRev == null) {
                // 更新失敗
                notifyFailed(callback, new MwException("Failed to get remote content-key name"));
                return null;
            }
            remoteContentKeyName = getRemoteContentKeyName(product, prevMkeyRev);
        }

        String localContentKeyName = getLocalContentKeyName(product, accountKey, remoteContentKeyName);
        if (localContentKeyName == null) {
            // 更新失敗
            notifyFailed(callback, new MwException("Failed to get local content-key name"));
            return null;
        }

        // キャッシュチェック:ローカルファイル
        if (ContentManager.isCached(product, localContentKeyName, saveDestination)) {
            // The local name is either the remote name or the account-specific path, and a hit is
            // decoded by readContentKey without any network use.
            Timber.d("getContentKeyInner: contentKey cache exists");
            // キャッシュヒット
            return readContentKey(product, localContentKeyName, saveDestination, null, isNotifyCallback, callback);
        }

        //一度もContentKey取得したことがない場合はFragment-Key-Yを取得
        Timber.d("getContentKeyInner: contentKey cache didn't hit");
        // Fragment-Key-Y is fetched before the download only when it is not already in memory. It
        // is stored through setFragmentKeyY so that storeContentKey finds it after the download.
        if (isSki(product)
            && sFragmentKeyYMap.get(product.getUniqueKey()) == null) {

            final String finalRemoteContentKeyName = remoteContentKeyName;
            final String finalPrevMkeyRev = prevMkeyRev;
            getFragmentKeyY(product, /* SKI（聞き放題）対応 */ new ResultCallback<String>() {
                @Override
                public void onFinished(String result, Exception ex) {
                    // A missing Y is logged with detail 4 and reported as a plain MwException, and
                    // no download is requested.
                    if (result == null) {
                        Timber.d("getContentKeyInner: Failed to get Fragment-Key-Y.");
                        // 利用不可キャッシュ存在
                        LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_CORE, ErrorNo.NO_0305, "4,%s,%s"
                            , new Object[]{product.toStringForErrorLogFormat(), saveDestination});
                        notifyFailed(callback, new MwException("Failed to get Fragment-Key-Y"));
                        return;
                    }
                    setFragmentKeyY(result, product);
                    downloadContentKey(finalPrevMkeyRev, finalRemoteContentKeyName, product
                            , saveDestination, queueType, dlPriority, networkType
                            , isResumable, callback);
                }
            });
        } else {
            // DL予約とダウンロード
            downloadContentKey(prevMkeyRev, remoteContentKeyName, product
                    , saveDestination, queueType, dlPriority, networkType
                    , isResumable, callback);

        }
        // Reached after a download or a fetch has been started; the key arrives later through
        // callback.
        return null;
    }


    /**
     * Queues the key file download with OPERATION_NONE and no notification. The callback starts
     * with retry count 0, which allows one re-download after a 90001 failure.
     */
    private static void downloadContentKey(final String prevMkeyRev, final String remoteContentKeyName,
                                           @NonNull final Product product, @NonNull final StorageType dlPlace,
                                           final DownloadQueue.QueueType queueType,
                                           final DownloadRequest.Priority dlPriority,
                                           DownloadRequest.NetworkType networkType, boolean isResumable,
                                           KeyManager.Callback callback) {

        DownloadUtility.requestDownload(remoteContentKeyName
                , product
                , dlPlace
                , queueType
                , dlPriority
                , networkType
                , DownloadRequest.Operation.OPERATION_NONE
                , isResumable
                , null
                , createContentKeyDownLoadCallBack(prevMkeyRev
                        , remoteContentKeyName, queueType, dlPriority, networkType
                        , DownloadRequest.Operation.OPERATION_NONE, isResumable
                        , null, 0, callback));

    }

    /**
     * Both notifiers ignore a null callback, so every path can call them unconditionally.
     */
    private static void notifySuccess(KeyManager.Callback callback, byte[] contentKey) {
        Timber.d("notifySuccess() called.");

        if (callback != null) {
            callback.onFinished(contentKey, null);
        }
    }

    /**
     * Failure is reported as a null key together with the exception; callers tell success apart by
     * a null exception.
     */
    private static void notifyFailed(KeyManager.Callback callback, MwException ex) {
        Timber.d("notifyFailed(%s) called.", ex);

        if (callback != null) {
            callback.onFinished(null, ex);
        }
    }

    /**
     * content-keyファイルの保存
     *
     * @param product           商品データ
     * @param saveFileName      ファイル名
     * @param saveDestination   保存先
     * @param contentKeyRawEnc  書き込むContent-Key
     */
    private static void saveContentKeyFile(Product product
            , String saveFileName
            , StorageType saveDestination
            , byte[] contentKeyRawEnc) {

        // Resolves the product's content directory for the storage type and delegates; a null
        // directory means nothing is written.
        File saveDir = ContentUtility.getContentDir(product, saveDestination);
        saveContentKeyFile(saveFileName, contentKeyRawEnc, saveDir);
    }

    // content-keyファイルの保存
    static void saveContentKeyFile(String saveFileName, byte[] contentKeyRawEnc, File saveDir) {

        // Writes the encrypted key, replacing any existing file. A missing directory or an
        // IOException is only logged and not reported, so callers cannot tell whether the file
        // exists.
        Timber.d("start (%s, %s, %s)", saveDir, saveFileName, StringUtility.toHexString(contentKeyRawEnc));

        if (saveDir == null) {

            Timber.w("saveDir not found");

            return;
        }

        File file = new File(saveDir, saveFileName);
        try {

            FileUtils.writeByteArrayToFile(file, contentKeyRawEnc);

        } catch (IOException e) {
            Timber.e("IOException : ");
        }

        Timber.d("end");
    }

    // content-keyファイルの読み込み
    private static byte[] readContentKeyFile(Product product
            , String lastMasterKeyBackUpName
            , StorageType saveDestination) throws IOException {
        // Reads the whole file into memory. A missing content directory or a missing or unreadable
        // file raises IOException, which both callers turn into a 90001 read failure.
        Timber.d("start (%s, %s, %s)", product, lastMasterKeyBackUpName, saveDestination);

        MwFile saveDir = ContentUtility.getContentDir(product, saveDestination);
        if (saveDir == null) {
            // saveDirが見つからない場合
            Timber.w("Failed to get external dir");
            throw new IOException("Failed to get external dir");
        }

        File file = new File(saveDir, lastMasterKeyBackUpName);

        Timber.d("read file=%s", file);

        byte[] encryptedContentKey = FileUtils.readFileToByteArray(file);

        Timber.d("end -> %d bytes", encryptedContentKey.length);
        return encryptedContentKey;
    }

    // 対象コンテンツのContent-Keyファイルのリモート格納パスを取得する
    private static String getRemoteContentKeyName(Product product, String lastMasterKeyBackupName) {

        // A null Master-Key name yields null instead of a path.
        if (lastMasterKeyBackupName == null) {

            Timber.d("masterKeyName is empty");
            return null;
        }
        String contentKeyPath = ContentUtility.getContentKeyPath(product, lastMasterKeyBackupName);

        Timber.d("-> %s", contentKeyPath);

        return contentKeyPath;
    }

    /// SKI（聞き放題）対応
    public static String getRemoteFragmentKeyXName(Product product) {
        // SKI key files use a path from ContentUtility.getRawContentKeyPath that does not depend
        // on the Master-Key, so the download callback skips the revision check for them.
        String contentKeyPath = ContentUtility.getRawContentKeyPath(product);

        Timber.d("-> %s", contentKeyPath);

        return contentKeyPath;
    }

    // 対象コンテンツのContent-Keyファイルのローカル格納パスを取得する
    private static String getLocalContentKeyName(Product product, byte[] accountKey, String remoteContentKeyName) {

        // With an account key, every product maps to its account-specific path regardless of the
        // remote name, apart from the null check. Without one, the downloaded file itself is the
        // local copy: remote name K gives local name K, so isCached checks the downloaded file.
        if (remoteContentKeyName == null) {

            Timber.d("remoteContentKeyName is empty");
            return null;
        }
        String localContentKeyName = remoteContentKeyName;

        if (accountKey != null) {
            // ▽ミーム以外で,loginOff

            localContentKeyName = ContentUtility.getAccountContentKeyPath(product);
        }

        Timber.d("-> %s", localContentKeyName);

        return localContentKeyName;
    }

    // Content-Keyダウンロード後のコールバック生成
    private static ContentDownloadCallback createContentKeyDownLoadCallBack(final String prevMkeyRev
            , String remoteContentKeyName
            , final DownloadQueue.QueueType queueType, final DownloadRequest.Priority dlPriority
            , DownloadRequest.NetworkType networkType
            , DownloadRequest.Operation operation, boolean isResumable
            , final DownloadRequest.Notification notification
            , final int rcnt
            , final KeyManager.Callback cb) {

        // Builds the download callback that feeds storeContentKey. rcnt counts retries, and
        // prevMkeyRev is the Master-Key name used to build the remote name; it is consulted only
        // for non-SKI products.
        final String finalDownloadedCkeyName = remoteContentKeyName;

        return new ContentDownloadCallback() {
            @Override
            public void onDownloadFinished(final String requestKey
                    , final StorageType saveDestination
                    , final Product finalProduct, final DownloadRequest.Result result, MwException ex) {
                Timber.d("start createContentKeyDlCB: requestDownload->onFinished(%s, %s, %s, %s, %s) called."
                        , requestKey, saveDestination, finalProduct, result, ex);

                // Canceled downloads are still reported to the callback but are not written to the
                // error log.
                if (ex != null) {
                    // DL失敗
                    if (DownloadRequest.Result.CANCELED != result) {
                        LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_CORE, ErrorNo.NO_0304, "%s,%s,%s,%s"
                                , new Object[]{finalProduct.toStringForErrorLogFormat(), requestKey, saveDestination, ex});
                    }

                    notifyFailed(cb, ex);

                } else {
                    // DL成功

                    Timber.d("createContentKeyDlCB: recnt = %d", rcnt);

                    // Master-Key更新日を含めたContent-Keyパス名を取得し直す
                    String modifiedRemoteContentKeyName = finalDownloadedCkeyName;

                    /// SKI（聞き放題）対応
                    if (!isSki(finalProduct)) {
                        // If the Master-Key name changed during the download, the name is rebuilt
                        // from the current one, and storeContentKey reads that file instead of the
                        // one just requested.
                        String mkeyRev = KeyManager.getMasterKeyName();
                        // 以前の更新日と比較
                        if (!prevMkeyRev.equals(mkeyRev)) {
                            // 異なる場合: ContentKeyNameを作成し直す
                            modifiedRemoteContentKeyName = getRemoteContentKeyName(finalProduct, mkeyRev);
                            Timber.d("getContentKeyInner: Detected to change contentKeyName: %s -> %s"
                                    , remoteContentKeyName, modifiedRemoteContentKeyName);
                        }
                    }
                    String finalModifiedRemoteContentKeyName = modifiedRemoteContentKeyName;
                    // ex is null on this branch, so storeContentKey treats the download as
                    // successful.
                    storeContentKey(finalProduct, modifiedRemoteContentKeyName
                            , saveDestination, ex, new KeyManager.Callback() {
                                @Override
                                public void onFinished(byte[] contentKey, MwException ex) {
                                    // On the first attempt (rcnt 0), a failure with result 90001
                                    // triggers one new download of the same name. The nested
                                    // callback gets rcnt 1, so a second such failure reaches cb.
                                    // The fixed revision string passed there matters only for
                                    // non-SKI products, where the current Master-Key name is
                                    // compared against it.
                                    if (rcnt <= 0 && ex != null && "90001".equals(ex.getResult())) {
                                        // 1回目(or#recnt=0) でstoreContentKeyの失敗,かつリザルト"90001"の場合再度DL要求する
                                        // recntに1を加えて、createContentKeyDownLoadCallBackを再帰
                                        DownloadUtility.requestDownload(
                                                finalModifiedRemoteContentKeyName
                                                , finalProduct, saveDestination
                                                , queueType, dlPriority
                                                , networkType
                                                , operation, isResumable, notification
                                                , createContentKeyDownLoadCallBack(
                                                        "DUMMY", finalModifiedRemoteContentKeyName, queueType, dlPriority, networkType
                                                        , operation, isResumable, notification, rcnt + 1, cb)
                                        );
                                    } else {
                                        if (cb != null) {
                                            cb.onFinished(contentKey, ex);
                                        }
                                    }

                                }
                            });
                }
                Timber.d("end createContentKeyDlCB (Async)");
            }
        };
    }

    /**
     * SKI covers exactly the PURCHASED and ON_DEMAND products, which use Fragment-Key-X and
     * Fragment-Key-Y instead of Master-Key decryption; every other type, including PREVIEW,
     * returns false.
     */
    public static boolean isSki(Product product) {
        ContentType contentType = product.getContentType();
        boolean ret = false;

        if (ContentType.PURCHASED.equals(contentType)
            || ContentType.ON_DEMAND.equals(contentType)) {
            ret = true;
        }

        Timber.d("isSki(%s) -> %s", product.getProductId(), ret);

        return ret;
    }

    /// SKI（聞き放題）対応
    /**
     * Fragment-Key-Y取得
     * @param product   商品情報
     * @param callback  コールバック
     */
    public static void getFragmentKeyY(final Product product,
                                        final ResultCallback<String> callback) {
        // Looks up Fragment-Key-Y first in the owned-account record and then in the content
        // archive of the main account, and reports through callback with a null exception in all
        // cases. Null means the archive had no entries or none for this product; a matching
        // entry's key is returned even when it is empty.
        Timber.d("start. (product=%s)", product);

        // Fragment-Key-Y キャッシュチェック
        OwnedAccount ownedAccount = OwnedAccountManager.getData(product, true);
        // A non-empty stored fragmentKey answers synchronously, before any archive access.
        if (ownedAccount != null) {
            String fragmentKeyY = ownedAccount.fragmentKey;
            if (!TextUtils.isEmpty(fragmentKeyY)) {
                Timber.d("fragmentKeyY is found.");
                callback.onFinished(fragmentKeyY, null);
                return;
            }
        }

        // Fragment-Key-Y 未取得の場合、取得
        final String accountId = SessionManager.getInstance().getAccountId(AccountType.MAIN);
        final String productId = product.getProductId();

        Timber.d("CoaDbP4acc#getContentInfo. (accountId=%s)", accountId);
        CoaDbP4acc coaDb = new CoaDbP4acc(CoaDbP4acc.ValueType.CONTENT, accountId);
        coaDb.setSaveLastModifiedToMemory(true);
        coaDb.getArchiveValue(new CoaDb.GetValueWithUpdateDiffsCallback<CoaDbProductsInfo>() {
            @Override
            public void onFinished(List<CoaDbProductsInfo> resultList, boolean isFoundSource, CoaDb.FileType fileType) {

                if (CollectionUtility.isEmpty(resultList)) {
                    Timber.d("resultList is empty.");
                    callback.onFinished(null, null);
                    return;
                }

                for (CoaDbProductsInfo result : resultList) {
                    if (result == null) {
                        Timber.w("productsInfo is null.");
                        continue;
                    }

                    // The first entry with the same product ID decides the result; later
                    // duplicates are not examined.
                    if (productId.equals(result.getProductId())) {
                        String fragmentKey = result.getFragmentKey();
                        if (!TextUtils.isEmpty(fragmentKey)) {
                            Timber.d("fragmentKeyY is found.");
                        }
                        callback.onFinished(fragmentKey, null);
                        return;
                    }
                }

                Timber.d("productId is not found. (productId=%s)", productId);
                callback.onFinished(null, null);

            }
        });
    }

    /**
     * Joins Fragment-Key-X, Fragment-Key-Y and a fixed third part through F2CKEY_FORMAT and hashes
     * the text with SHA-256 as hex. It returns that hex text as UTF-8 bytes, the hex-text form the
     * raw-key callback expects. Null from the hash helper is passed on as null.
     */
    private static byte[] synthesizeFragmentKeys(String x, String y) {
            String f2cKey = StringUtility.toSha256HashHex(String.format(F2CKEY_FORMAT, x, y, "930326"));
            if (f2cKey == null) {
                return null;
            }

            byte[] ret = f2cKey.getBytes(StandardCharsets.UTF_8);

            Timber.d("synthesizeFragmentKeys() done.");
            return ret;
    }

    /**
     * Stores Y in memory only, replacing any earlier value. The entry is removed when a decoded
     * content key for the product is cached, or by removeCache and clearCache.
     */
    public static void setFragmentKeyY(String fragmentKeyY, Product product) {
        Timber.d("setFragmentKeyY(%s)", product);
        sFragmentKeyYMap.put(product.getUniqueKey(), fragmentKeyY);
    }
}
