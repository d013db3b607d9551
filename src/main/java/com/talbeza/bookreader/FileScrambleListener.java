package com.talbeza.bookreader;

import java.util.EventListener;

/**
 * Listener which is fired when data is read from a file of the book.
 */
public interface FileScrambleListener extends EventListener {

    /**
     * Invoked when data in a file is about to be read
     * @param path The path of the file whose data will be read
     * @return True if the file contents should be scrambled, false otherwise
     */
    public boolean onFileRead(String path);

}
