/*
 * Reads entries from a ZIP archive that is opened in the constructor and kept open until close.
 */
package com.talbeza.util.epub;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

/**
 * ZIP化されたOCFコンテナを出版物用の入力コンテナとして扱うためのインターフェイスを提供します。
 */
public class OCFZipContainer extends AbstractOCFContainer {

	/**
	 * プロジェクトZIPファイルです。
	 */
	private ZipFile mZipFile;

	/**
	 * プロジェクトEPUBファイルを取り扱うためのコンストラクタです。
	 * @param zipFile プロジェクトZIPファイル。
	 * @throws IOException プロジェクトZIPファイルを開けない場合。
	 */
	public OCFZipContainer(File zipFile) throws IOException {
		super();
		mZipFile = new ZipFile(zipFile);
	}

	@Override
	public long getContentSize(String name) throws IOException {
		ZipEntry entry = mZipFile.getEntry(name);
		if (entry == null) {
			// A missing entry yields -1 here, whereas openContent throws for one.
			return -1;
		}
		// getSize also returns -1 when the archive does not record the size.
		return entry.getSize();
	}

	@Override
	public InputStream openContent(String name) throws IOException {
		ZipEntry entry = mZipFile.getEntry(name);
		if (entry == null) {
			throw new IOException("No entry in archive: " + name);
		}
		return mZipFile.getInputStream(entry);
	}

	@Override
	public void close() throws IOException {
		mZipFile.close();
	}
}
