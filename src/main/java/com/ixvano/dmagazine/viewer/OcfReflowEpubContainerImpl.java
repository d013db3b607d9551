/*
 * Serves reflowable EPUB content for one product and storage type from an extracted, re-encrypted
 * cache. Before a size query or a read, loadCache runs extractAndReEncrypt unless extraction is
 * already recorded. Reads open the cached file through a CipherInputStream keyed with the
 * product's content key. mExtracted remembers the extraction check, and close() clears it so the
 * next access checks again.
 */
package com.ixvano.dmagazine.viewer;

import com.talbeza.bookreader.container.AbstractReflowableEpubContainer;
import com.talbeza.bookreader.container.NonLinearSpineItemMode;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.util.storage.MwFile;
import jp.ixrivo.app.common.util.storage.StorageType;
import jp.ixrivo.app.core.content.content.ContentManager;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.identity.key.KeyManager;
import jp.ixrivo.app.core.identity.security.SecurityManager;

import timber.log.Timber;

/**
 * リフロー書庫だったらこっちのクラスを使う。
 */
class OcfReflowEpubContainerImpl extends AbstractReflowableEpubContainer {
    private final Product mProduct;

    private final String mPath;

    private final StorageType mStorageType;

    private boolean mExtracted;

    public OcfReflowEpubContainerImpl(Product product, String path, StorageType storageType) throws IOException {
        mProduct = product;
        mPath = path;
        mStorageType = storageType;
        setNonLinearSpineItemMode(NonLinearSpineItemMode.HIDDEN);
        mExtracted = ContentManager.isExtracted(product, storageType);
        // Construction may extract the content right away; an extraction IOException reaches the
        // caller.
        this.loadCache();
    }

    @Override
    public synchronized long getContentSize(String contentFilePath) {
        Timber.v("path=%s", contentFilePath);

        try {
            this.loadCache();
        } catch (IOException ex) {
            Timber.w(ex, "ensureCache failed.");

            return -1L;
        }

        // Stays -1 when the cache file is missing. Callers learn only whether the file exists,
        // never its real byte size.
        long contentSizeInByte = -1L;

        MwFile cacheFile = ContentUtility.getExtractedCacheFile(mProduct, contentFilePath, mStorageType);

        // キャッシュファイルが存在する場合は1を返す
        if (cacheFile != null && cacheFile.isFile()) {
            contentSizeInByte = 1L;
        }

        return contentSizeInByte;
    }

    @Override
    public synchronized InputStream openContent(String contentFilePath) throws IOException {
        Timber.v("path=%s", contentFilePath);

        this.loadCache();

        MwFile cacheFile = ContentUtility.getExtractedCacheFile(mProduct, contentFilePath, mStorageType);

        if (cacheFile == null || !cacheFile.isFile()) {
            throw new IOException(contentFilePath + " is not found.");
        }

        // Declared outside the try so the error log can report key length -1 when fetching the key
        // failed.
        byte[] key = null;

        try {
            key = KeyManager.getContentKey(mProduct, mStorageType);

            Cipher cipher = SecurityManager.getCipherForDecryption(key);

            if (cipher == null) {
                Timber.e("Failed to get cipher.");

                throw new IOException("cipher is null.");
            }

            // The stream decrypts as it is read, and the caller owns it and must close it.
            return new CipherInputStream(new BufferedInputStream(new FileInputStream(cacheFile)), cipher);
        } catch (IOException ex) {
            // Reached for key, cipher and file-open failures. The not-found case is thrown
            // earlier, before this try, and is not logged here.
            LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_CORE, ErrorNo.NO_1902, "2,%s,%s,%s,%d", mProduct.toStringForErrorLogFormat(), contentFilePath, mStorageType, key == null ? -1 : key.length);

            Timber.e(ex, "Read cache failed!");

            throw ex;
        }
    }

    @Override
    public void close() throws IOException {
        this.mExtracted = false;
    }

    private synchronized void loadCache() throws IOException {
        Timber.d("Start loadCache");

        if (mExtracted) {
            Timber.v("Already extracted.");
            return;
        }

        // The assignment refreshes the cached flag from ContentManager and returns early when
        // extraction has already happened.
        if (mExtracted = ContentManager.isExtracted(mProduct, mStorageType)) {
            Timber.v("Already extracted.");
            return;
        }

        ContentManager.extractAndReEncrypt(mProduct, mPath, mStorageType);
        // Rechecked after extracting, so if extraction did not register, the next call tries
        // again.
        mExtracted = ContentManager.isExtracted(mProduct, mStorageType);

        Timber.d("End loadCache");
    }
}
