/*
 * Serves container entries as files under a root directory, resolving each entry name against it
 * and refusing names whose canonical path lands outside it. close has nothing to release.
 */
package com.talbeza.util.epub;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * ファイルシステム上のディレクトリ階層をOCFコンテナとみなして、内部表現に対するアクセスインターフェイスを規定します。
 */
public class OCFFileSystemContainer extends AbstractOCFContainer {

	/**
	 * コンテンツファイルが置かれたディレクトリへのパスです。
	 */
	private final File mRootDir;

	/**
	 * OCFファイルシステムコンテナを構築します。
	 * @param rootDirPath コンテナのディレクトリのパス。
	*/
	public OCFFileSystemContainer(String rootDirPath) throws IOException {
		super();
		mRootDir = new File(rootDirPath);
	}

	@Override
	public long getContentSize(String name) throws IOException {
		File file = resolveContentFile(name);
		// File.length returns 0 when the file does not exist, so a missing entry reports size 0.
		return file.length();
	}

	@Override
	public InputStream openContent(String name) throws IOException {
		File file = resolveContentFile(name);
		return new FileInputStream(file);
	}

	/**
	 * 識別子に対応する、コンテナのディレクトリ内のファイルを返します。
	 * @param name 表現の識別子。
	 * @return 対応するファイル。
	 * @throws IOException 識別子がコンテナのディレクトリの外を指す場合。
	 */
	private File resolveContentFile(String name) throws IOException {
		File file = new File(mRootDir, name);
		String basePath = new File(mRootDir, "").getCanonicalPath(); //$NON-NLS-1$
		String filePath = file.getCanonicalPath();
		// Canonical paths resolve dot segments and symbolic links. The trailing separator stops a
		// sibling such as /data/bookX from passing for root /data/book, and ../x under that root
		// resolves to /data/x and is refused.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!filePath.equals(basePath) && !filePath.startsWith(prefix)) {
			throw new IOException("Content is outside the container: " + name); //$NON-NLS-1$
		}
		return file;
	}

	@Override
	public void close() {
	}
}
