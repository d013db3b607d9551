/*
 * Stream helpers built around one copy loop. The toByteArray overloads reset a
 * ByteArrayOutputStream and copy an InputStream into it, using a 4 KB buffer unless the caller
 * supplies one. read fills a fixed-length array, and close shuts a Closeable, logging any
 * IOException instead of throwing it. None of the methods close the streams passed to them.
 */
package jp.welvimex.android.chogazo.core.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IoUtils {
	private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;
	
	public static void close(Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (IOException e) {
			CgvLog.e(e);
		}
	}
	
	public static byte[] read(InputStream ins, int length) throws IOException {
		byte[] buf = new byte[length];
		int read = 0;
		
		while (true) {
			int readNum = ins.read(buf, read, length - read);
			// If the stream ends before length bytes arrive, the loop stops and the unfilled tail
			// of buf stays zero; the number of bytes actually read is not returned.
			if (readNum == -1) {
				break;
			}
			read += readNum;
			if (read >= length) {
				break;
			}
		}
		return buf;
	}
	
	public static byte[] toByteArray(InputStream ins) throws IOException {
		return toByteArray(ins, new ByteArrayOutputStream());
	}
	
	public static byte[] toByteArray(InputStream ins, ByteArrayOutputStream os) throws IOException {
		return toByteArray(ins, os, new byte[DEFAULT_BUFFER_SIZE]);
	}
	
	public static byte[] toByteArray(InputStream ins, ByteArrayOutputStream os, byte[] buf) throws IOException {
		// Resetting first lets a reused output stream return only this stream's bytes.
		os.reset();
		copy(ins, os, buf);
		return os.toByteArray();
	}
	
	public static long copy(InputStream ins, OutputStream os) throws IOException {
		return copy(ins, os, new byte[DEFAULT_BUFFER_SIZE]);
	}
	
	public static long copy(InputStream ins, OutputStream os, byte[] buf) throws IOException {
		// With an empty buffer, read(buf) would keep returning 0 and the loop would never end.
		if (buf.length == 0) {
			throw new IllegalArgumentException("buffer size is 0.");
		}
		
		long result = 0;
		while (true) {
			int read = ins.read(buf);
			if (read == -1) {
				break;
			}
			os.write(buf, 0, read);
			// The returned total counts every byte written to os; for example, 10000 bytes with a
			// 4096-byte buffer take three writes.
			result += read;
		}
		
		return result;
	}
}
