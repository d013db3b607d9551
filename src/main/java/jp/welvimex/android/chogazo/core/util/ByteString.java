/*
 * Wraps a byte array so it can be hashed with MD5 and turned into lowercase hex; md5() returns a
 * new wrapper, so calls chain as md5().hex().
 */
package jp.welvimex.android.chogazo.core.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ByteString {
	private static final char[] HEX_DIGITS = new char[] {
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
		'e', 'f'
	};
	
	private final byte[] mData;
	
	/**
	 * Stores the array as given, without copying, and array() hands back that same array.
	 */
	public ByteString(byte[] data) {
		mData = data;
	}
	
	public ByteString(String s) {
		// Uses the platform default charset, so the bytes depend on the device's default encoding.
		mData = s.getBytes();
	}
	
	public byte[] array() {
		return mData;
	}
	
	public ByteString md5() {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return new ByteString(md.digest(mData));
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so a missing algorithm is treated as
			// impossible.
			throw new AssertionError(e);
		}
	}
	
	public String hex() {
		char[] result = new char[mData.length * 2];
		for (int i = 0, j = 0; i < mData.length; i++) {
			// Masking with 0x0f drops the sign extension; for example, byte 0xAB (-85) >> 4 is -6,
			// and -6 & 0x0f is 10, which gives 'a'.
			result[j++] = HEX_DIGITS[(mData[i] >> 4) & 0x0f];
			result[j++] = HEX_DIGITS[mData[i] & 0x0f];
		}
		return new String(result);
	}
}
