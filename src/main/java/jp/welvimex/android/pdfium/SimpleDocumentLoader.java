/*
 * Serves a file's bytes by position and size from a RandomAccessFile opened read-only, for the
 * DocumentLoader interface.
 */
package jp.welvimex.android.pdfium;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A simple document loader.
 */
public final class SimpleDocumentLoader implements DocumentLoader {

    //
    // Fields
    //

    private RandomAccessFile mRandomAccessFile;
    /**
     * Read once at construction, so later growth of the file isn't seen.
     */
    private final long mFileLength;

    //
    // Methods
    //

    public SimpleDocumentLoader(String path) throws IOException {
        this(new RandomAccessFile(path, "r"));
    }

    public SimpleDocumentLoader(RandomAccessFile randomAccessFile) throws IOException {
        mRandomAccessFile = randomAccessFile;
        mFileLength = randomAccessFile.length();
    }

    @Override
    public int getBlock(byte[] buf, long pos, int size) throws IOException {
        // Seeks before each read, so calls can come in any order; the count returned may be less
        // than size, or -1 at end of file.
        mRandomAccessFile.seek(pos);
        return mRandomAccessFile.read(buf, 0, size);
    }

    @Override
    public long getFileLength() {
        return mFileLength;
    }

    @Override
    public void close() throws IOException {
        // Closes the file; calling getBlock after this throws IOException.
        mRandomAccessFile.close();
    }
}
