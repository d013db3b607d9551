/*
 * Serves container content from a directory. Each path is resolved against the root directory
 * given to the constructor: size comes from File.length, and content comes from a new
 * FileInputStream that the caller must close.
 */
package com.talbeza.util.epub;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * ファイルシステム上のディレクトリをコンテナとして操作するクラス。
 */
public class JSONFileSystemContainer extends AbstractJSONContainer {
	private final File mRootDir;

	public JSONFileSystemContainer(String rootDirPath) throws IOException {
		super();
		mRootDir = new File(rootDirPath);
	}
	
	public JSONFileSystemContainer(String path, String osdFileName) throws IOException {
		super(osdFileName);
		mRootDir = new File(path);
	}

	/**
	 * Streams are opened per call and owned by callers, so there is nothing to release here.
	 */
	@Override
	public void close() {
		// ファイルシステムでは何もしない
	}

	@Override
	public long getContentSize(String path) throws IOException {
		// File.length returns 0 for a missing file rather than throwing.
		File file = new File(mRootDir, path);
		return file.length();
	}

	@Override
	public InputStream openContent(String path) throws IOException {
		File file = new File(mRootDir, path);
		// Throws FileNotFoundException when the file is missing or cannot be read.
		return new FileInputStream(file);
	}
}
