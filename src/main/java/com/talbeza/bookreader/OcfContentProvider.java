package com.talbeza.bookreader;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.MemoryFile;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;

import com.talbeza.bookreader.container.AbstractReflowableEpubContainer;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import jp.welvimex.android.mars.core.util.MarsLog;

/**
 * スクリプトが開いている栞のOCFディレクトリ内のファイルにアクセスするためのContent Providerです。
 */
public class OcfContentProvider extends ContentProvider
{
	/**
	 * コンテンツを示すパス要素。
	 */
	public static final String PATH_CONTENT = "content";

	/**
	 * 対象ファイルとしてのパスプリフィックス。
	 */
	public static final String PATH_PREFIX = "/" + PATH_CONTENT + "/";

	/**
	 * ベースURL部分を作成するためのプリフィックス。
	 */
	public static final String BASEURL_PREFIX_IDENTIFIER = ".ocfcontentprovider";

	/**
	 * 一時ファイルを配置するディレクトリ名。
	 */
	private static final String MEDIA_TEMPORARY_DIRECTORY = "epub_media_temp";

	/**
	 * 一時ファイル接頭辞。
	 */
	private static final String MEDIA_TEMPORARY_FILE_PREFIX = "epub";

	/**
	 * 最低限確保するディスク空き容量。
	 */
	public static final long MINIMUM_DISK_SPACE = 10 * 1024 * 1024;

	/**
	 * ベースuri、マネージャーのマップ。
	 */
	private static final Map<String, AbstractReflowableEpubContainer> CONTAINER_MAP =
			new WeakHashMap<>();

	/**
	 * 一時ファイル拡張子セット。
	 */
	private static final Set<String> MEDIA_EXTENSIONS = new HashSet<>();

	static {
		MEDIA_EXTENSIONS.add("m4v");
		MEDIA_EXTENSIONS.add("3gp");
		MEDIA_EXTENSIONS.add("mp4");
		MEDIA_EXTENSIONS.add("m4a");
		MEDIA_EXTENSIONS.add("aac");
		MEDIA_EXTENSIONS.add("ts");
		MEDIA_EXTENSIONS.add("flac");
		MEDIA_EXTENSIONS.add("mp3");
		MEDIA_EXTENSIONS.add("mid");
		MEDIA_EXTENSIONS.add("xmf");
		MEDIA_EXTENSIONS.add("mxmf");
		MEDIA_EXTENSIONS.add("rtttl");
		MEDIA_EXTENSIONS.add("rtx");
		MEDIA_EXTENSIONS.add("ota");
		MEDIA_EXTENSIONS.add("imy");
		MEDIA_EXTENSIONS.add("ogg");
		MEDIA_EXTENSIONS.add("mkv");
		MEDIA_EXTENSIONS.add("wav");
		MEDIA_EXTENSIONS.add("webm");
	}

	/**
	 * キャッシュファイルテーブル。
	 */
	private static final Map<String, File> LOCAL_TEMP_FILE_CACHE = new HashMap<>();

	/** 登録されたコンテナの連番。**/
	private static int sNextId = 0;

	/**
	 * (内部メソッド）ベースurlの取得、パッケージ名から生成する。
	 */
	private static String createBaseUriPrefix(String packageName) {
		return ContentResolver.SCHEME_CONTENT + "://" + packageName + BASEURL_PREFIX_IDENTIFIER +
				OcfContentProvider.PATH_PREFIX;
	}

	// リフレクションで取得するメソッド。存在しない場合は null。
	static final Method CREATE_PIPE_METHOD;
	static final Method GET_FILE_DESCRIPTOR;

	@Override
	public boolean onCreate() {
		// 一時ファイルディレクトリを削除して、再作成する。
		clearDirectory();
		return false;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return null;
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {

		Context context = getContext();

		String uriStr = uri.toString();

		String baseUriPrefix = createBaseUriPrefix(context.getPackageName());
		// Only URIs under this package's own prefix are served; anything else is reported as a
		// missing file.
		if (!uriStr.startsWith(baseUriPrefix)) {
			throw new FileNotFoundException(uriStr);
		}

		int baseUriPrefixLength = baseUriPrefix.length();
		// The container id ends at the first '/' after the prefix. A URI with no such slash has no
		// entry path and is rejected.
		int containerIdEnd = uriStr.indexOf('/', baseUriPrefixLength);

		if (containerIdEnd < 0) {
			throw new FileNotFoundException(uriStr);
		}
		String baseUri = uriStr.substring(0, containerIdEnd + 1);

		AbstractReflowableEpubContainer container = getReflowableEpubContainer(baseUri);
		// Null means the id was never registered, has been unregistered, or its weakly held key is
		// gone from the WeakHashMap.
		if (container == null) {
			throw new FileNotFoundException("container closed");
		}

		// Open the book data and return a descriptor for it.
		String originalPath = uri.getPath();
		// Turns the slash position in the full string into one in uri.getPath() by subtracting the
		// scheme-and-authority length, then skips the slash. For ".../content/3/OEBPS/a.xhtml"
		// with package "pkg", the slash is at 42 and the authority part is 41 − 9 = 32 long, so
		// offset 11 gives "OEBPS/a.xhtml".
		int offset = containerIdEnd - (baseUriPrefixLength - PATH_PREFIX.length()) + /* '/' */1;
		String relativePath = originalPath.substring(offset); // relative to the root of the container
		try {
			// A negative size counts as a missing entry. The size is also the declared length of
			// whichever descriptor is built below.
			long dataLength = container.getContentSize(relativePath);
			if (dataLength < 0) {
				throw new FileNotFoundException("getContentSize returned negative");
			}
			InputStream inputStream = container.openContent(relativePath);
			String extension = getFileExtensionFromUrl(uriStr);
			AssetFileDescriptor afdesc;
			// Matching is case-sensitive against the lower-case set, so "MP4" takes the pipe or
			// memory route.
			if (MEDIA_EXTENSIONS.contains(extension)) {
				afdesc = createAssetFileDescriptorUsingLocalFile(inputStream, dataLength, uriStr);
			} else if (CREATE_PIPE_METHOD == null) { // createPipe が使えないときのための代替。
				afdesc = createAssetFileDescriptorUsingMemoryFile(inputStream, dataLength);
			} else {
				afdesc = createAssetFileDescriptorUsingPipe(inputStream, dataLength);
			}
			return afdesc;
		} catch (IOException ex) {
			// Any I/O failure while sizing, opening or copying is rethrown as
			// FileNotFoundException, the only checked exception openAssetFile declares, with the
			// original kept as cause.
			FileNotFoundException fne = new FileNotFoundException(uri.toString());
			fne.initCause(ex);
			throw fne;
		}
	}

	/**
	 * スクリプトが栞を開くのに使用する baseURI を生成し、その baseURI を基準に参照先 path を絶対化する。
	 */
	public static final class UriConverter
	{
		private final String mBaseUriString;
		private final URI mBaseUri;

		UriConverter(String baseUriString) {
			if (baseUriString == null) {
				throw new NullPointerException();
			}
			mBaseUriString = baseUriString;
			mBaseUri = URI.create(baseUriString);
		}

		UriConverter(String pkgName, int id) {
			this(createBaseUriPrefix(pkgName) + id + "/");
		}

		public URI absolutize(URI uri) {
			return OcfContentProvider.absolutize(mBaseUri, uri);
		}
	}

	/**
	 * 参照先（相対 URI）から絶対 URI を得る。
	 *
	 * path が空文字列(エンコード後の文字列に）なら baseUri をそのまま返す。
	 *
	 * @param baseUri absoluteであることが前提
	 * @param path    baseUri から見て相対的な path
	 * @return 参照先の絶対URI。参照先が baseUri 以下にない場合は null。
	 */
	public static URI absolutize(URI baseUri, URI path) {
		if (path == null) {
			return null;
		}
		String escapedPath = path.getRawPath();
		// A reference with an empty path and no scheme, authority, query or fragment stands for
		// the base itself.
		if (escapedPath != null && escapedPath.length() == 0 &&
				path.getScheme() == null && path.getRawAuthority() == null &&
				path.getRawQuery() == null && path.getRawFragment() == null) {
			return baseUri;
		}
		// Resolution can climb out of the base: "../4/x" against ".../content/3/" gives
		// ".../content/4/x". The relativize check below turns such results into null, so a
		// reference never points into another container's space.
		URI uri = baseUri.resolve(path);
		// baseUri を基準に相対化できない参照先は null とする。
		if (relativize(baseUri, uri) == null) {
			return null;
		}
		return uri;
	}

	/**
	 * base URI を 基準にした相対 URI を得る。
	 *
	 * @return base から見た相対URI。相対化できない場合は null。
	 */
	public static URI relativize(URI base, URI uri) {
		if (uri == null) {
			return null;
		}
		// URI.relativize returns uri unchanged when base is not a prefix of it, and the equality
		// test detects exactly that.
		URI result = base.relativize(uri);
		// 相対化できない場合は uri がそのまま返るので、同値かどうかで判定する。
		if (result.equals(uri)) {
			return null;
		}
		return result;
	}

	/**
	 * Containerを登録する。
	 *
	 * @return 生成されたベースURLを持つ UriConverter
	 */

	public static UriConverter registerReflowableEpubContainer(String pkgName,
			AbstractReflowableEpubContainer manager) {
		synchronized (CONTAINER_MAP) {
			// register manager
			int id = sNextId++;
			// The id is taken from sNextId under the same lock, so concurrent registrations get
			// distinct base URIs.
			UriConverter uriConverter = new UriConverter(pkgName, id);
			CONTAINER_MAP.put(uriConverter.mBaseUriString, manager);
			return uriConverter;
		}
	}

	/**
	 * コンテナの登録を消して、対象コンテナを返す。
	 */
	public static AbstractReflowableEpubContainer unregisterReflowableEpubContainer(String pkgName,
			UriConverter uriConverter) {
		AbstractReflowableEpubContainer container;
		synchronized (CONTAINER_MAP) {
			// unregister
			container = CONTAINER_MAP.remove(uriConverter.mBaseUriString);
		}

		// 生成したファイルを全て削除する。
		if (uriConverter.mBaseUriString != null) {
			// Deletes each cached temp file whose URI slices back to this base, using the same
			// id-slicing as openAssetFile.
			removeTempFiles(pkgName, uriConverter.mBaseUriString);
		}

		return container;
	}

	/**
	 * 指定URLに関連づいたコンテナマネージャーを取得する。
	 */
	public static AbstractReflowableEpubContainer getReflowableEpubContainer(
			String baseUrl) {
		synchronized (CONTAINER_MAP) {
			return CONTAINER_MAP.get(baseUrl);
		}
	}

	/**
	 * URLから拡張子を取得するメソッド
	 */

	public static String getFileExtensionFromUrl(String urlString) {
		// Null or empty input gives "". A query is cut only when '?' is past index 0, and then
		// everything up to the last '/' is dropped. ".../a.b/c.mp4?t=1" gives "mp4"; ".../dir.x/"
		// gives "" because the name part is empty.
		if (urlString != null && urlString.length() > 0) {
			// クエリ部を取り除く
			int index = urlString.lastIndexOf('?');
			if (index > 0) {
				urlString = urlString.substring(0, index);
			}
			// パスの開始位置を取得
			index = urlString.lastIndexOf('/');
			if (index >= 0) {
				urlString = urlString.substring(index + 1);
			}
			if (urlString.length() > 0) {
				// ファイル名の開始位置を取得
				index = urlString.lastIndexOf('.');
				if (index >= 0) {
					return urlString.substring(index + 1);
				}
			}
		}
		return "";
	}

	private static String convertToBaseUri(String pkgName, String uriStr) {
		String baseUriPrefix = createBaseUriPrefix(pkgName);
		int baseUriPrefixLength = baseUriPrefix.length();
		int containerIdEnd = uriStr.indexOf('/', baseUriPrefixLength);
		if (containerIdEnd < 0) {
			// No '/' after the prefix means no base can be derived, and removeTempFiles then keeps
			// that entry.
			return null;
		}
		return uriStr.substring(0, containerIdEnd + 1);
	}

	private static void removeTempFiles(String pkgName, String baseUri) {
		synchronized (LOCAL_TEMP_FILE_CACHE) {
			for (Iterator<Map.Entry<String, File>> it = LOCAL_TEMP_FILE_CACHE.entrySet()
					.iterator(); it.hasNext(); ) {
				Map.Entry<String, File> ent = it.next();
				if (baseUri.equals(convertToBaseUri(pkgName, ent.getKey()))) {
					it.remove();
					ent.getValue().delete();
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void clearDirectory() {
		// Deletes the directory's direct children and the directory, then recreates it, so no temp
		// files from an earlier process remain.
		File dir = getMediaTemporaryDirectory();
		if (dir.exists()) {
			MarsLog.d("Video Directory exists");
			File[] files = dir.listFiles();
			for (File file : files) {
				MarsLog.d("Video delete %s", file.getPath());
				file.delete();
			}
			dir.delete();
		}
		dir.mkdir();
	}

	private File getMediaTemporaryDirectory() {
		return new File(getContext().getApplicationInfo().dataDir,
				MEDIA_TEMPORARY_DIRECTORY);
	}

	private long getUsableSpace(StatFs statFs) {
		return statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
	}

	/**
	 * @return true = 空き容量が確保された。
	 * false = 空き容量を確保できなかった。
	 */
	private boolean reduceCacheFile(long fileSize) {
		// Evicts cached files in HashMap iteration order, not by age or size, re-reading free
		// space after each deletion. It stops once free space reaches fileSize plus 10 MiB; for a
		// 5 MiB file that is 15 MiB.
		synchronized (LOCAL_TEMP_FILE_CACHE) {
			StatFs statFs = new StatFs(getMediaTemporaryDirectory().getAbsolutePath());
			Iterator<Map.Entry<String, File>> it = LOCAL_TEMP_FILE_CACHE.entrySet().iterator();
			while (it.hasNext()) {
				if (getUsableSpace(statFs) >= fileSize + MINIMUM_DISK_SPACE) {
					MarsLog.d("cache reduced.");
					return true;
				}
				Map.Entry<String, File> entry = it.next();
				MarsLog.d("removing cache : %s", entry.getKey());
				entry.getValue().delete();
				it.remove();
				statFs.restat(getMediaTemporaryDirectory().getAbsolutePath());
			}
			MarsLog.d("reducing cache : %b", getUsableSpace(statFs) >= fileSize + MINIMUM_DISK_SPACE);
			return getUsableSpace(statFs) >= fileSize + MINIMUM_DISK_SPACE;
		}
	}

	/**
	 * Neither cache helper locks; both are called only inside synchronized
	 * (LOCAL_TEMP_FILE_CACHE).
	 */
	private File getFileFromCache(String uri) {
		return LOCAL_TEMP_FILE_CACHE.get(uri);
	}

	private void setFileToCache(String uri, File file) {
		LOCAL_TEMP_FILE_CACHE.put(uri, file);
	}

	private File createLocalTempFile(InputStream inputStream, long dataLength)
			throws IOException {
		int blockSize = 10 * 1024;
		// The buffer is min(10 KiB, dataLength). With dataLength 0 it is empty, read returns 0,
		// and the file stays empty.
		if (blockSize > dataLength) {
			blockSize = (int) dataLength;
		}
		MarsLog.d("Video write to file");
		byte[] episode = new byte[blockSize];
		File statedFile = null;
		try {
			int len;
			statedFile = File.createTempFile(MEDIA_TEMPORARY_FILE_PREFIX, null,
					getMediaTemporaryDirectory());
			OutputStream cController = new FileOutputStream(statedFile);
			try {
				while ((len = inputStream.read(episode)) > 0) {
					cController.write(episode, 0, len);
				}
			} finally {
				cController.close();
			}
			inputStream.close();
			return statedFile;
		} catch (IOException ie) {
			try {
				inputStream.close();
			} catch (IOException ignore) {
			}
			if (statedFile != null) {
				statedFile.delete();
			}
			throw ie;
		}
	}

	private AssetFileDescriptor createAssetFileDescriptorUsingLocalFile(
			InputStream inputStream, long dataLength, String uri)
			throws IOException {

		ParcelFileDescriptor localTempFileDesc = null;
		// Lookup, copy and open all run under the cache lock. Two requests for one URI therefore
		// make one copy: the second waits, then reuses it.
		synchronized (LOCAL_TEMP_FILE_CACHE) {
			File localTempFile = getFileFromCache(uri);
			if (localTempFile == null) {
				reduceCacheFile(dataLength);
				localTempFile = createLocalTempFile(inputStream, dataLength);
				setFileToCache(uri, localTempFile);
			} else {
				// The cached copy already holds the data, so the stream opened by the caller is
				// closed unread.
				inputStream.close();
			}
			localTempFileDesc = ParcelFileDescriptor.open(localTempFile,
					ParcelFileDescriptor.MODE_READ_ONLY);
		}
		// Each call opens a fresh read-only descriptor on the shared copy, spanning 0 to
		// dataLength.
		return new AssetFileDescriptor(localTempFileDesc, 0, dataLength);
	}

	private AssetFileDescriptor createAssetFileDescriptorUsingMemoryFile(
			InputStream inputStream, final long dataLength) throws IOException {

		int blockSize = 10 * 1024;
		if (blockSize > dataLength) {
			blockSize = (int) dataLength;
		}
		byte[] episode = new byte[blockSize];

		// The region is sized to dataLength cast to int. Chunks are written at the running offset
		// ptr until read returns 0 or −1.
		MemoryFile mf = new MemoryFile(null, (int) dataLength);
		int ptr = 0;
		for (; ; ) {
			int len = inputStream.read(episode);
			if (len <= 0) {
				break;
			}
			mf.writeBytes(episode, 0, ptr, len);
			ptr += len;
		}
		inputStream.close();

		// The descriptor reached by reflection is written into a Parcel and read back as the
		// ParcelFileDescriptor that AssetFileDescriptor needs.
		Parcel parcel = Parcel.obtain();
		try {
			FileDescriptor fd = null;
			if (GET_FILE_DESCRIPTOR != null) {
				fd = (FileDescriptor) GET_FILE_DESCRIPTOR.invoke(mf);
			} else {
				MarsLog.e("GET_FILE_DESCRIPTOR = null");
			}
			parcel.writeFileDescriptor(fd);
		} catch (InvocationTargetException | IllegalAccessException ity) {
			throw new RuntimeException(ity);
		}

		mf.close();
		parcel.setDataPosition(0);
		ParcelFileDescriptor localTempFileDesc = parcel.readFileDescriptor();
		parcel.recycle();

		return new AssetFileDescriptor(localTempFileDesc, 0, dataLength);
	}

	private static AssetFileDescriptor createAssetFileDescriptorUsingPipe(
			InputStream input, final long dataLength) throws IOException {
		// Index 0 is the read end handed to the caller and index 1 the write end fed by the writer
		// thread. This returns before the copy finishes.
		ParcelFileDescriptor[] pipeFds = createPipe();
		sendInputStreamToParcelFileDescriptor(dataLength, input, pipeFds[1]);
		return new AssetFileDescriptor(pipeFds[0], 0, dataLength);
	}

	/**
	 * Invokes {@link ParcelFileDescriptor#createPipe()} via reflection.
	 *
	 * @return the same result as return value of {@link ParcelFileDescriptor#createPipe()}.
	 */
	private static ParcelFileDescriptor[] createPipe() {
		try {
			return (ParcelFileDescriptor[]) CREATE_PIPE_METHOD.invoke(null);
		} catch (IllegalAccessException ex) {
			MarsLog.e(ex);
			throw new IllegalAccessError(CREATE_PIPE_METHOD.toString());
		} catch (InvocationTargetException ex) {
			// Runtime exceptions and errors from createPipe surface as themselves; checked ones
			// are wrapped in UndeclaredThrowableException.
			Throwable cause = ex.getTargetException();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			} else if (cause instanceof Error) {
				throw (Error) cause;
			} else {
				throw new UndeclaredThrowableException(cause,
						CREATE_PIPE_METHOD.toString());
			}
		}
	}

	/**
	 * Sends InputStream data into the given ParcelFileDescriptor.
	 * Spawns a background thread to feed the InputStream to
	 * ParcelFileDescriptor. Close <strong>output</strong> after
	 * the data has been read.
	 */
	private static void sendInputStreamToParcelFileDescriptor(
			final long dataLength, final InputStream input,
			ParcelFileDescriptor output) throws IOException {
		// With nothing to send, closing the write end at once gives the reader end-of-stream
		// without starting a thread.
		if (dataLength == 0) {
			output.close();
			return;
		}

		// AutoCloseOutputStream closes the ParcelFileDescriptor with the stream, so the finally
		// block below ends the pipe for the reader.
		final OutputStream autoOutput = new ParcelFileDescriptor.AutoCloseOutputStream(
				output);
		Thread t = new Thread("OcfContentProvider pipe writer") {
			@Override
			public void run() {
				try {
					int blockSize = 10 * 1024;
					if (blockSize > dataLength) {
						blockSize = (int) dataLength;
					}
					byte[] episode = new byte[blockSize];
					for (; ; ) {
						int len = input.read(episode);
						if (len < 0) {
							break;
						}
						autoOutput.write(episode, 0, len);
					}
				} catch (final IOException ex) {
					// "Broken pipe" comes from the reader closing its end before all data is
					// written, and is not logged.
					if (!"Broken pipe".equals(ex.getMessage())) {
						MarsLog.e(ex);
					}
				} finally {
					try {
						input.close();
					} catch (final IOException ignore) {
					}
					try {
						autoOutput.close();
					} catch (final IOException ignore) {
					}
				}
			}
		};
		t.start();
	}

	static {
		Method m = null;
		try {
			// A missing createPipe leaves the field null, which sends openAssetFile down the
			// MemoryFile route.
			m = ParcelFileDescriptor.class.getMethod("createPipe");
		} catch (NoSuchMethodException ignore) {
		}
		CREATE_PIPE_METHOD = m;

		m = null;
		// getFileDescriptor is looked up only when createPipe is absent, so GET_FILE_DESCRIPTOR is
		// null whenever the pipe route is in use.
		if (CREATE_PIPE_METHOD == null) {
			try {
				m = MemoryFile.class.getMethod("getFileDescriptor");
			} catch (NoSuchMethodException ignore) {
			}
		}
		GET_FILE_DESCRIPTOR = m;
	}
}
