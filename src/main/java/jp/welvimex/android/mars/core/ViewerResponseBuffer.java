/*
 * Reuses one byte array as the source of a DataInputStream. load copies a response into the array,
 * and unload rewinds the stream to its start. The array is replaced only when a response does not
 * fit.
 */
package jp.welvimex.android.mars.core;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

class ViewerResponseBuffer {
    
    private static final int INITIAL_BUFFER_SIZE = 64;

    private byte[] mRawBuffer;
    private ByteArrayInputStream mStreamFromBuffer;
    private DataInputStream mResponseInput;

    ViewerResponseBuffer() {
        create(INITIAL_BUFFER_SIZE);
    }

    private void create(int size) {
        mRawBuffer = new byte[size];
        mStreamFromBuffer = new ByteArrayInputStream(mRawBuffer);
        mResponseInput = new DataInputStream(mStreamFromBuffer);
    }

    void load(byte[] bytes) {
        // A larger array is made at twice the needed size. Example: 100 bytes into 64 gives 200.
        // The stream objects are rebuilt with it, so earlier getStream results stop reflecting new
        // data.
        if (mRawBuffer.length < bytes.length) {
            create(bytes.length * 2);
        }
        System.arraycopy(bytes, 0, mRawBuffer, 0, bytes.length);
    }

    void unload() {
        // reset() returns to the mark, which is position 0 because the stream never sets one.
        mStreamFromBuffer.reset();
    }

    DataInputStream getStream() {
        return mResponseInput;
    }
}
