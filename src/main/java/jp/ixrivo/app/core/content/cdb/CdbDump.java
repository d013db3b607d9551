/*
 * Reads every element of a CDB file through Cdb.elements and joins them into one string with no
 * line breaks, each element written as "+keyLength,dataLength:key->data". For example, key bytes
 * "ab" with data "xyz" give "+2,3:ab->xyz". An element whose key equals ngKey byte for byte is
 * left out.
 */
package jp.ixrivo.app.core.content.cdb;

import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;

/**
 * CDBファイルに含まれる内容をダンプする。
 */

public class CdbDump {

	/**
	 * CDBファイルのダンプ内容を改行なしで取得する。
	 * @param fname CDBファイル名
	 * @param ngKey このキーを除外する。
	 * @return データが格納されたStringを返す。
	 * @throws IOException データの取得に失敗した場合
	 */
	public static String getDumpNoNewLine(final String fname, final byte[] ngKey) throws IOException {

		if (fname == null) {
			throw new IOException("cdbFile is null");
		}

		// This is only the initial capacity; the builder grows past 32K characters for larger
		// files.
		final StringBuilder sb = new StringBuilder(32 * 1024);

		// ダンプする
		final Enumeration<CdbElement> ee = Cdb.elements(fname);
		while (ee.hasMoreElements()) {
			final CdbElement e = ee.nextElement();

			final byte[] key = e.getKey();
			final byte[] data = e.getData();
			// Arrays.equals compares contents, and a null ngKey matches only a null key, so
			// passing null excludes nothing when keys are non-null.
			if (Arrays.equals(key, ngKey)) {
				continue;
			}
			sb.append('+');
			sb.append(key.length);
			sb.append(',');
			sb.append(data.length);
			sb.append(':');
			sb.append(toCharArray(key));
			sb.append("->");
			sb.append(toCharArray(data));

		}
		return sb.toString();
	}

	/**
	 * byte配列を1バイトずつcharに変換する。
	 * @param src byte配列
	 * @return char配列
	 */
	private static char[] toCharArray(final byte[] src) {
		final char[] dst = new char[src.length];
		for (int i = 0, len = dst.length; i < len; ++i) {
			// Each byte becomes exactly one char, so the lengths in the header match the text that
			// follows. The cast sign-extends, so bytes 0x80 to 0xFF become chars U+FF80 to U+FFFF.
			dst[i] = (char) src[i];
		}

		return dst;
	}
}
