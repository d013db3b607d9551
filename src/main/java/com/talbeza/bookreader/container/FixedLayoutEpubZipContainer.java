/*
 * Serves container entries from one ZIP file opened in the constructor, mapping each path to the
 * entry of the same name and closing the archive after the parent's close.
 */
package com.talbeza.bookreader.container;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FixedLayoutEpubZipContainer extends AbstractFixedLayoutEpubContainer {
    private final ZipFile mZipFile;

    public FixedLayoutEpubZipContainer(File path) throws IOException {
        mZipFile = new ZipFile(path);
    }

    @Override
    public void close() throws IOException {
        super.close();
        mZipFile.close();
    }

    @Override
    public InputStream openContent(String path) throws IOException {
        // A name missing from the archive is reported as an IOException naming the path rather
        // than as a null stream.
        ZipEntry entry = mZipFile.getEntry(path);
        if (entry == null) {
            throw new IOException(path + " is not found.");
        }
        return mZipFile.getInputStream(entry);
    }
}
