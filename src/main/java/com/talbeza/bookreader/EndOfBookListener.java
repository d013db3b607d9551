/*
 * Two callbacks for overrunning the start and the end, each taking the isAlignmentDirectionH flag.
 */
package com.talbeza.bookreader;

/**
 * 本の先頭より前、末尾より後へ進もうとしたことを受け取る.
 */
public interface EndOfBookListener {
    void onStartOfBook(boolean isAlignmentDirectionH);

    void onEndOfBook(boolean isAlignmentDirectionH);
}
