/*
 * Serves EPUB contents from a ZIP archive opened once in the constructor. getInputStream looks up
 * entries by their path inside the archive and returns null for a missing entry. An unreadable
 * file becomes CgvError E_003000, and close calls clearCache even when closing the archive throws.
 */
package jp.welvimex.android.chogazo.core.epub;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jp.welvimex.android.chogazo.core.error.CgvError;

/**
 * ZIP形式のEPUBファイルを読み込むためのクラスです。
 */
public class EpubLoader extends AbstractEpubLoader {
    private final ZipFile mZipFile;

    /**
     * 指定されたパスのEPUBを読み込むEpubLoaderを生成します。
     */
    public EpubLoader(String epubPath) throws CgvError {
        try {
            mZipFile = new ZipFile(epubPath);
        } catch (IOException e) {
            throw new CgvError(CgvError.E_003000);
        }
    }

    @Override
    public void close() throws IOException {
        try {
            if (mZipFile != null) {
                mZipFile.close();
            }
        } finally {
            clearCache();
        }
    }

    @Override
    public InputStream getInputStream(String path) throws IOException {
        final ZipEntry entry = mZipFile.getEntry(path);
        if (entry != null) {
            return mZipFile.getInputStream(entry);
        }
        return null;
    }
}
