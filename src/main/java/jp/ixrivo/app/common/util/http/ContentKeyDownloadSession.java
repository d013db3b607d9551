/*
 * Downloads a content key file and recovers from a 404 or 403 answer. It checks or refreshes the
 * master key, rewrites the request file name for the current master-key revision, and clears the
 * no-retry flag before handing the error to the parent handler. storeContentKey passes the
 * downloaded file to ContentKey and blocks until its callback arrives. Only then does it report
 * success through the parent's notifySuccess.
 */
package jp.ixrivo.app.common.util.http;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.ixrivo.app.common.util.MwException;
import jp.ixrivo.app.common.util.MwServerException;
import jp.ixrivo.app.common.util.storage.StorageType;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.identity.key.ContentKey;
import jp.ixrivo.app.core.identity.key.KeyManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import timber.log.Timber;

/**
 * コンテントキーのダウンロードセッションです。
 */
class ContentKeyDownloadSession extends MwDownloadSession {

    /**
     * コンストラクタ
     *
     * @param client クライアント
     * @param request リクエスト
     * @param product プロダクト
     */
    ContentKeyDownloadSession(OkHttpClient client, Request request, Product product) {
        super(client, request, product);
    }

    @Override
    protected void handleException(final MwException e) throws MwException {
        Timber.d("%s: start handleException(%s)", this, e);
        // File name of the failing request, used below to read the master-key revision the
        // requested key was built for.
        final String fname = HttpUtility.getLastPathSegment(mRequest);

        // Errors other than 404 or 403 pass to the parent unchanged. For those two codes, the
        // parent receives the "No Content-Key" server error instead.
        MwException ex = e;
        if (HttpUtility.isResponseNotFound(mResponse)) {
            Timber.d("%s: handleException: call checkMasterKeyAvailable", this);
            byte[] mkey = null;
            MwException mke = null;
            // 先にMasterKeyの有無を確認する
            try {
                mkey = KeyManager.checkMasterKeyAvailable();
            } catch (MwException me) {
                mke = me;
            }

            // ContentKeyが見つからない
            final MwException c = new MwServerException("10000", "No Content-Key");
            ex = c;
            // Only a check failure with result "9003" leads to updateMasterKey. Any other check
            // failure falls through to the revision comparison with mkey still null.
            if (mke != null && "9003".equals(mke.getResult())) {
                Timber.d("%s: handleException: call updateMasterKey", this);
                // Master Keyダウンロードがまだの場合
                try {
                    mkey = KeyManager.updateMasterKey();
                } catch (MwException me) {
                    Timber.d("%s: handleException: updateMasterKey failed: %s", this, me);
                    // Keyダウンロード失敗と処理終了
                    throw me;
                }
            } else {
                // Equal revisions end handling here by throwing the "No Content-Key" error, so the
                // request is not rewritten and the no-retry flag is left as it is.
                final String mkeyRevInFileName = ContentUtility.getSuperKeyName(fname);

                // ContentKeyのMasterKey Revisionが現在のMasterKeyと一致する場合は、
                // サーバにContentKeyが存在しないと判断する
                if (mkeyRevInFileName.equals(KeyManager.getMasterKeyName())) {
                    Timber.d("%s: handleException: mkeyRevInFileName == masterKeyName: %s", this, mkeyRevInFileName);
                    throw c;
                }
            }
            // Reached with a null key when the check returned null, or when it failed with a
            // result other than "9003" while the revisions differ.
            if (mkey == null) {
                Timber.d("%s: handleException: Get masterKey failed!", this);
                throw new MwException("Get masterKey failed");
            }

            // 現在のMasterKeyに対応するContentKeyのファイル名でリクエストを更新する
            final String mkeyRev = ContentKey.isSki(mProduct) ? "" : KeyManager.getMasterKeyName();
            // For an SKI product the revision part is empty; otherwise it is the current master
            // key name. Either way, the request name then matches the current master key.
            final String realFileName = ContentUtility.getContentKeyName(mProduct.getContentCode(), mkeyRev);
            updateRequestFileName(realFileName);
            // リトライフラグクリア
            clearNoRetry();
        }

        super.handleException(ex);
    }

    @Override
    protected void storeContentKey() throws MwException {
        Timber.d("%s: storeContentKey called.", this);

        // Written on the callback's thread and read here after the latch opens, so an atomic
        // holder is used.
        final AtomicBoolean isStoreContentKey = new AtomicBoolean(false);
        final String keyFilenameName = ContentUtility.getSuperKeyName(mDstFile.getName());

        final String keyFilePath = ContentUtility.getContentKeyPath(mProduct, keyFilenameName);
        final StorageType storageType = StorageType.of(mDstFile);

        final CountDownLatch countDownLatch = new CountDownLatch(1);
        ContentKey.storeContentKey(mProduct, keyFilePath, storageType, null, new KeyManager.Callback() {
            @Override
            public void onFinished(byte[] masterKey, MwException e) {
                // Result "90001" rewrites the request for the current master key and clears the
                // no-retry flag. It leaves the flag false, so the method throws. Any other
                // callback, with or without an error, counts as stored.
                if (e != null && "90001".equals(e.getResult())) {
                    // リクエストのファイル名を更新し、リトライフラグクリア
                    final String mkeyRev = ContentKey.isSki(mProduct) ? "" : KeyManager.getMasterKeyName();
                    final String realFileName = ContentUtility.getContentKeyName(mProduct.getContentCode(), mkeyRev);
                    updateRequestFileName(realFileName);
                    clearNoRetry();
                } else {
                    isStoreContentKey.set(true);
                }
                // Counted down on both branches, so the single await below always has a matching
                // release once onFinished runs.
                countDownLatch.countDown();
                Timber.v("storeContentKey(): storeContentKey isStoreContentKey = %b.", isStoreContentKey.get());
            }
        });
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            Timber.e(e, "countDownLatch error.");
        }

        if (!isStoreContentKey.get()) {
            Timber.d("storeContentKey(): throw new MwException();");
            throw new MwException();
        } else {
            Timber.d("storeContentKey(): notifySuccess called.");
            super.notifySuccess();
        }
    }



    /**
     * ダウンロードが完了した場合に呼ばれます。
     */
    @Override
    protected void notifySuccess() {
        // In this class, success is reported only from storeContentKey, via super.notifySuccess.
        Timber.d("%s: notifySuccess called. nothing.", this);
        // 何もしない
    }
}
