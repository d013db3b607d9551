/*
 * Adapts an android.os.MemoryFile to OutputStream by writing from offset zero onward. mOffset
 * advances by each count, so successive writes append. Single-byte writes reuse a lazily allocated
 * one-byte buffer and go through the array path.
 */
package com.talbeza.android.nfbookreader;

import android.os.MemoryFile;

import com.talbeza.guava.base.Preconditions;

import java.io.IOException;
import java.io.OutputStream;

public final class MemoryFileOutputStream extends OutputStream {
	private final MemoryFile mMemoryFile;
	private int mOffset;
	private byte[] mSingleByteBuffer;
	
	public MemoryFileOutputStream(MemoryFile memoryFile) {
		mMemoryFile = Preconditions.checkNotNull(memoryFile);
	}
	
	public void write(byte[] buffer, int offset, int count) throws IOException {
		mMemoryFile.writeBytes(buffer, offset, mOffset, count);
		mOffset += count;
	}

	public void write(int oneByte) throws IOException {
		final byte[] tmp;
		if (mSingleByteBuffer == null) {
			// Lazy initialization
			tmp = new byte[1];
			mSingleByteBuffer = tmp;
		} else {
			tmp = mSingleByteBuffer;
		}
		tmp[0] = (byte)oneByte;
		write(tmp);
	}
}
