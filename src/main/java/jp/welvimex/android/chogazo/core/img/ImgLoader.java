/*
 * Bitmap loader that reads images straight from the file system; ImgBook uses the path given here
 * as its only page key.
 */
package jp.welvimex.android.chogazo.core.img;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.welvimex.android.chogazo.core.AbstractBitmapLoader;

/**
 * IMG画像を表示するためのクラス
 */
public class ImgLoader extends AbstractBitmapLoader {
    private final String mPath;

    public ImgLoader(String path) {
        // Null is rejected up front because ImgBook reads this path as its page key.
        if (path == null) throw new IllegalArgumentException();

        mPath = path;
    }

    @Override
    public void close() {
        clearCache();
    }

    @Override
    public InputStream getInputStream(String inPath) throws IOException {
        // Opens whatever path it is given, not mPath; the caller owns the returned stream and must
        // close it.
        return new FileInputStream(inPath);
    }

    protected String getPath() {
        return mPath;
    }
}
