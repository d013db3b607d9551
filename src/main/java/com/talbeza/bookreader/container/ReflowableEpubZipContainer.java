/*
 * Reads EPUB content from a zip archive that is opened once in the constructor and kept open until
 * close; content paths are looked up as zip entry names.
 */
package com.talbeza.bookreader.container;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ReflowableEpubZipContainer extends AbstractReflowableEpubContainer {

    private final String mPath;
    private final ZipFile mZipFile;

    public ReflowableEpubZipContainer(final String path) throws IOException {
        if (path == null) {
            throw new NullPointerException();
        }
        mPath = path;
        // The archive is opened here, so a missing or invalid file fails construction with an
        // IOException.
        mZipFile = new ZipFile(new File(path));
    }

    @Override
    public InputStream openContent(final String path) throws IOException {
        final ZipEntry e = mZipFile.getEntry(path);
        if (e == null) {
            throw new IOException(path + " is not found.");
        }
        return mZipFile.getInputStream(e);
    }

    @Override
    public void close() throws IOException {
        mZipFile.close();
    }

    public String getPath() {
        return mPath;
    }

    @Override
    public long getContentSize(String path) {
        final ZipEntry e = mZipFile.getEntry(path);
        // ZipEntry.getSize also returns -1 when the size was not recorded, so -1 covers both a
        // missing entry and an unknown size.
        if (e == null) {
            return -1;
        }
        return e.getSize();
    }

}
