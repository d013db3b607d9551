/*
 * Reads an InputStream to its end into a byte array by copying fixed-size chunks into a growable
 * buffer. The caller keeps ownership of the stream, which is not closed here.
 */
package com.talbeza.bookreader.container;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteStreams {
    public static byte[] toByteArray(final InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    private static <T> void checkNotNull(final T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
    }

    private static void copy(final InputStream from, final OutputStream to)
            throws IOException {
        checkNotNull(from);
        checkNotNull(to);
        byte[] buf = new byte[4096];
        int p;
        // Copies only the p bytes each read returns, since a read can fill less than the whole
        // buffer.
        while ((p = from.read(buf)) != -1) {
            to.write(buf, 0, p);
        }
    }
}
