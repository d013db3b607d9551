package jp.ixrivo.app.core.content.cdb;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * CDB (constant database) ファイルを読むクラス。
 * <p>
 * 形式: 先頭 2048 バイトは 256 個のハッシュテーブルの (位置, スロット数) で、各値は 4 バイトのリトルエンディアン。
 * その後にレコード (キー長, データ長, キー, データ) が並び、最初のハッシュテーブルの位置で終わる。
 */
public class Cdb {

	/** ヘッダ (256 個の (位置, スロット数)) のバイト数 */
	private static final int HEADER_SIZE = 256 * 8;

	private Cdb() {
	}

	/**
	 * CDBファイルの全要素を、ファイル内の順に取得する。
	 * @param filepath CDBファイルのパス
	 * @return 要素の列挙
	 * @throws IOException ファイルが読めない、または形式が正しくない場合 (ファイルがない場合は FileNotFoundException)
	 */
	public static Enumeration<CdbElement> elements(final String filepath) throws IOException {
		final List<CdbElement> list = new ArrayList<>();
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(filepath)))) {
			// レコードの終わり = 最初のハッシュテーブルの位置
			final long eod = readInt(in);
			if (in.skipBytes(HEADER_SIZE - 4) != HEADER_SIZE - 4) {
				throw new EOFException("CDB header is too short");
			}
			long pos = HEADER_SIZE;
			while (pos < eod) {
				final long klen = readInt(in);
				final long dlen = readInt(in);
				if (pos + 8 + klen + dlen > eod) {
					throw new IOException("CDB record exceeds the data area");
				}
				final byte[] key = new byte[(int) klen];
				in.readFully(key);
				final byte[] data = new byte[(int) dlen];
				in.readFully(data);
				list.add(new CdbElement(key, data));
				pos += 8 + klen + dlen;
			}
		}
		return Collections.enumeration(list);
	}

	/**
	 * 4 バイトのリトルエンディアンの符号なし整数を読む。
	 */
	private static long readInt(final DataInputStream in) throws IOException {
		final int b0 = in.readUnsignedByte();
		final int b1 = in.readUnsignedByte();
		final int b2 = in.readUnsignedByte();
		final int b3 = in.readUnsignedByte();
		return (b0 | (b1 << 8) | (b2 << 16) | ((long) b3 << 24)) & 0xffffffffL;
	}
}
