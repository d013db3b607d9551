/*
 * Supplies a video poster image as a stream with its MIME type.
 */
package com.talbeza.bookreader;

import java.io.InputStream;

public interface VideoPosterProvider {
    InputStream getVideoPosterStream();
    String getVideoPosterMimeType();
}
