/*
 * Serves pre-rendered content from a directory on disk: each path given to openContent is resolved
 * against the fixed, non-null root directory and opened as a file stream.
 */
package com.talbeza.bookreader.container;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PreRenderedFileSystemContainer extends AbstractPreRenderedContainer {

    private final File mRootDirectory;

    public PreRenderedFileSystemContainer(final File rootDirectory) {
        if (rootDirectory == null) {
            throw new NullPointerException();
        }
        mRootDirectory = rootDirectory;
    }

    public File getRootDirectory() {
        return mRootDirectory;
    }

    @Override
    public InputStream openContent(final String path) throws IOException {
        // A missing or unreadable file makes FileInputStream throw FileNotFoundException, which is
        // an IOException.
        return new FileInputStream(new File(mRootDirectory, path));
    }

}
