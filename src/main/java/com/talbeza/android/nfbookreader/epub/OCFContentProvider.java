/*
 * Serves files stored inside registered OCF containers through content URIs of the form
 * BASE_URI_PREFIX + id + "/" + path. registerOCFContainer gives each container a numeric id and
 * returns a URIConverter whose base URI string keys the static container map. openAssetFile splits
 * an incoming URI back into that base and an inner path, then delivers the content. Audio and
 * video extensions are copied into a temporary file under the app data directory and cached per
 * URI. Other content goes through a pipe fed by a writer thread, or through a MemoryFile where
 * createPipe is unavailable, and unregisterOCFContainer drops a container and deletes its cached
 * temp files.
 */
package com.talbeza.android.nfbookreader.epub;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.MemoryFile;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;

import com.talbeza.android.nfbookreader.Log;
import com.talbeza.android.nfbookreader.StaticConfig;
import com.talbeza.util.epub.OCFContainer;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * OCFContainerから取り出したコンテンツをWebViewに渡すためのContentProvider実装。
 */
public class OCFContentProvider extends ContentProvider {
	/**
	 * reduceCacheFile adds this to the requested size, so eviction continues until free space
	 * reaches 10,485,760 bytes plus the incoming file's size.
	 */
	public static final long MINIMUM_DISK_SPACE = 10 * 1024 * 1024;                     // キャッシュ削減時に確保する最小空き容量
	public static final String PATH_CONTENT = "content";                                // URIのパスの先頭要素
	public static final String PATH_PREFIX = "/" + PATH_CONTENT + "/";                  // URIのパスの接頭辞
	public static final String BASE_URI_PREFIX = ContentResolver.SCHEME_CONTENT + "://" // ベースURIの接頭辞
	                                              + StaticConfig.OCF_CONTENT_PROVIDER_AUTHORITY
	                                              + PATH_PREFIX;

	/**
	 * Because this is a WeakHashMap, an entry survives only while its key String is strongly
	 * reachable; the URIConverter from registerOCFContainer holds that same instance, so the entry
	 * lasts while the converter is reachable. Guarded by synchronizing on the map.
	 */
	private static final Map<String, OCFContainer> sMap = new WeakHashMap<String, OCFContainer>();
	private static int sNextId = 0;

	private static final String MEDIA_TEMPORARY_DIRECTORY = "epub_media_temp";

	private static final String MEDIA_TEMPORARY_FILE_PREFIX = "epub";

	/**
	 * Matched case-sensitively against the text after the last dot of the request URI, so
	 * MOVIE.MP4 takes the pipe or memory path, not the temp-file path.
	 */
	private static final Set<String> MEDIA_EXTENSIONS = new HashSet<String>();	// 一時ファイル経由で渡す動画・音声の拡張子の一覧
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

	// ParcelFileDescriptor.createPipe() を利用するのに使うメソッド（存在しなければnull）
	static final Method sCreatePipeMethod;
	// MemoryFile.getFileDescriptor() を利用するのに使うメソッド（createPipeが使える場合はnull）
	static final Method sGetFileDescriptor;

	// 一時ファイルをキャッシュとして保持するためのMap
	private static final Map<String, File> sLocalTempFileCache;

	static {
		// At most one of the two fields ends up non-null: the MemoryFile lookup runs only when
		// createPipe is missing, and if both lookups fail both stay null.
		Method m = null;
		try {
			m = ParcelFileDescriptor.class.getMethod("createPipe");
		} catch (NoSuchMethodException e) {}
		sCreatePipeMethod = m;

		if (sCreatePipeMethod == null) {
			try {
				m = MemoryFile.class.getMethod("getFileDescriptor");
			} catch (NoSuchMethodException e) {
				m = null;
			}
		} else {
			m = null;
		}
		sGetFileDescriptor = m;

		// Keys are full request URI strings; every use in this file runs inside a block
		// synchronized on this map, and reduceCacheFile evicts in HashMap iteration order, not by
		// age.
		sLocalTempFileCache = new HashMap<String, File>();
	}

	/**
	 * URIをbaseに対して絶対化する。
	 * @param base 基準URI
	 * @param uri baseから絶対化を試みるURI 
	 * @return uriをbaseに対し絶対化した結果。uriがnullか、結果がbaseの配下にない場合にはnull。
	 */
	public static URI absolutize(URI base, URI uri) {
		if (uri == null) {
			return null;
		}
		String path = uri.getRawPath();
		if (path != null && path.length() == 0
			&& uri.getScheme() == null
			&& uri.getRawAuthority() == null
			&& uri.getRawQuery() == null
			&& uri.getRawFragment() == null) {
			return base;
		} else {
			URI resolved = base.resolve(uri);
			if (relativize(base, resolved) == null) {
				return null;
			} else {
				return resolved;
			}
		}
	}

	/**
	 * 正規相対化を試みる。
	 * @param base 基準URI
	 * @param uri 相対化したいURI
	 * @return 正規相対化された後のuri。uriがnullか、baseに対して相対化できない場合はnull
	 */
	public static URI relativize(URI base, URI uri) {
		if (uri == null) {
			return null;
		} else {
			URI relativized = base.relativize(uri);
			// java.net.URI.relativize returns its argument unchanged when base is not a prefix of
			// it, so equality marks failure; a URI equal to base relativizes to an empty URI,
			// which is not null.
			if (relativized.equals(uri)) {
				return null;
			} else {
				return relativized;
			}
		}
	}

	/**
	 * BASE_URI_PREFIX以降の最初のスラッシュまでを、コンテナごとのベースURIとして抜き出す。
	 */
	private static String convertToBaseUri(String uriString) {
		// Assumes uriString begins with BASE_URI_PREFIX. Example: BASE_URI_PREFIX + "5/img/a.png"
		// gives BASE_URI_PREFIX + "5/", while BASE_URI_PREFIX + "5" gives null.
		int index = uriString.indexOf('/', BASE_URI_PREFIX.length());
		if (index < 0) {
			return null;
		}
		return uriString.substring(0, index + 1);
	}

	/**
	 * 指定したベースURIを使っている一時ファイルをすべて削除する
	 */
	private static void removeTempFiles(String baseUri) {
		synchronized (sLocalTempFileCache) {
			Iterator<Entry<String, File>> iterator = sLocalTempFileCache.entrySet().iterator();
			while (iterator.hasNext()) {
				Entry<String, File> next = iterator.next();
				String key = next.getKey();
				// The trailing slash is part of the compared base, so base ".../5/" matches
				// ".../5/a.mp4" but not ".../51/a.mp4".
				if (baseUri.equals(convertToBaseUri(key))) {
					iterator.remove();
					//キャッシュテーブルから最初に削除してから消す
					next.getValue().delete();
				}
			}
		}
	}

	/**
	 * ベースURIに対してURIの絶対化・相対化を行う。
	 */
	public static final class URIConverter {
		private final URI mBaseURI;
		/**
		 * Left null by the public URI constructor, so such a converter maps to no registered
		 * container and unregisterOCFContainer skips temp-file cleanup for it.
		 */
		private final String mBaseURIString;

		public URIConverter(URI baseURI) {
			if (baseURI == null) {
				throw new NullPointerException();
			}
			mBaseURI = baseURI;
			mBaseURIString = null;
		}

		URIConverter(String baseURIString) {
			if (baseURIString == null) {
				throw new NullPointerException();
			}
			mBaseURIString = baseURIString;
			mBaseURI = URI.create(baseURIString);
		}

		URIConverter(int id) {
			// Example: id 7 gives BASE_URI_PREFIX + "7/"; the trailing slash lets relative
			// references resolve beneath it and lets convertToBaseUri recover the same string.
			this(BASE_URI_PREFIX + id + "/");
		}

		/**
		 * @param uri 絶対化を試みるURI
		 * @return 絶対化の結果。uriがnullか、ベースURIの配下に解決できない場合には、nullが返る
		 */
		public URI absolutize(URI uri) {
			return OCFContentProvider.absolutize(mBaseURI, uri);
		}

		/**
		 * @param uri 相対化を試みるURI
		 * @return 相対化の結果。uriがnullか、ベースURIに対して相対化できない場合には、nullが返る
		 */
		public URI relativize(URI uri) {
			return OCFContentProvider.relativize(mBaseURI, uri);
		}
	}

	/**
	 * 与えられたOCFContainerを登録し、対応するURIConverterを生成する。
	 */
	public static URIConverter registerOCFContainer(OCFContainer container) {
		synchronized (sMap) {
			URIConverter converter = new URIConverter(sNextId++);
			sMap.put(converter.mBaseURIString, container);
			return converter;
		}
	}

	/**
	 * URIConverterに対応するOCFContainerを解除する。
	 */
	public static OCFContainer unregisterOCFContainer(URIConverter converter) {
		OCFContainer container;
		synchronized (sMap) {
			container = sMap.remove(converter.mBaseURIString);
		}
		if (converter.mBaseURIString != null) {
			removeTempFiles(converter.mBaseURIString);
		}
		return container;
	}

	/**
	 * ベースURIに対応するOCFContainerを返す。登録されていない場合はnull。
	 */
	public static OCFContainer getOCFContainer(String baseUriString) {
		synchronized (sMap) {
			return sMap.get(baseUriString);
		}
	}

	/**
	 * @see ContentProvider#onCreate()
	 */
	@Override
	public boolean onCreate() {
		// Temp files left by an earlier process are not in the new sLocalTempFileCache, so the
		// directory is emptied and recreated before any request.
		clearDirectory();
		return false;
	}
	
	/**
	 * URLからファイルの拡張子を取得する。
	 * 
	 * @param url
	 */
	 public static String getFileExtensionFromUrl(String url) {
	     if (url != null && url.length() > 0) {
	         // A '?' at index 0 is not treated as a query. Example: ".../clip.mp4?t=1" gives
	         // "mp4"; ".../README" and ".../dir/" give "".
	         int query = url.lastIndexOf('?');
	         if (query > 0) {
	             url = url.substring(0, query);
	         }
	         int filenamePos = url.lastIndexOf('/');
	         String filename =
	             0 <= filenamePos ? url.substring(filenamePos + 1) : url;
	 
	         if (filename.length() > 0) {
	             int dotPos = filename.lastIndexOf('.');
	             if (0 <= dotPos) {
	                 return filename.substring(dotPos + 1);
	             }
	         }
	     }
	 
	     return "";
	 }

	/**
	 * BASE_URI_PREFIXから始まるURIに対応するコンテンツを、登録されたOCFContainerから開く。
	 */
	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		String uriString = uri.toString();
		if (!uriString.startsWith(BASE_URI_PREFIX)) {
			throw new FileNotFoundException(uriString);
		}
		// Example with id 3: BASE_URI_PREFIX + "3/OEBPS/a.xhtml" yields the base BASE_URI_PREFIX +
		// "3/" for the container lookup and the inner path "OEBPS/a.xhtml".
		int index = uriString.indexOf('/', BASE_URI_PREFIX.length());	//指定ファイルのフォルダURIの末尾スラッシュの位置
		if (index < 0) {
			throw new FileNotFoundException(uriString);
		}
		OCFContainer container = getOCFContainer(uriString.substring(0, index + 1));	//指定ファイルの入っているcontainerを取り出す。
		if (container == null) {
			throw new FileNotFoundException("container closed");
		}

		// OCFContainer内のパス（デコード済みのパスからベースURI部分を除いたもの）
		String path = uri.getPath().substring(1 + index - (BASE_URI_PREFIX.length() - 9));
		try {
			long size = container.getContentSize(path);
			if (size < 0) {
				throw new FileNotFoundException("getContentSize returned negative");
			}
			InputStream is = container.openContent(path);
			if (is == null) {
				throw new FileNotFoundException("openContent returned null");
			}
			
			// 拡張子を取得
			String fileExtension = getFileExtensionFromUrl(uriString);
			if(MEDIA_EXTENSIONS.contains(fileExtension)){
				
				// ローカルにテンポラリファイルを生成して、それを開く。
				return createAssetFileDescriptorUsingLocalFile(is, size, uriString);
				
			} else {

				// sCreatePipeMethod が null のときは AssetFileDescriptor をメモリ上に作ります。
				AssetFileDescriptor assetFileDescriptor = sCreatePipeMethod == null
					? createAssetFileDescriptorUsingMemoryFile(is, size)
					: createAssetFileDescriptorUsingPipe(is, size);
							
				return assetFileDescriptor;
			}
			
		} catch (IOException e) {
			// openAssetFile may only declare FileNotFoundException, so I/O failures are rewrapped
			// with the original as the cause.
			FileNotFoundException fnfe = new FileNotFoundException(uri.toString());
			fnfe.initCause(e);
			throw fnfe;
		}
	}

	private void clearDirectory(){
		File directory = getMediaTemporaryDirectory();
		
		// Only direct children are deleted before the directory itself; mkdir afterwards also
		// covers a first run where the directory never existed.
		if(directory.exists()){
			Log.d("Video Directory exists");
			File [] files = directory.listFiles();
			for(File file : files){
				Log.d("Video delete "+ file.getPath());
				file.delete();
			}
			directory.delete();
		}
		directory.mkdir();
	}
	
	/**
	 * テンポラリディレクトリを取得する
	 * @return File　テンポラリディレクトリ
	 */
	private File getMediaTemporaryDirectory(){
		ApplicationInfo applicationInfo = getContext().getApplicationInfo();
		String dataDir = applicationInfo.dataDir;
		return new File(dataDir, MEDIA_TEMPORARY_DIRECTORY);
	}
	
	/**
	 * ファイルシステムの利用可能容量を取得する
	 * @param stat
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private long getUsableSpace(StatFs stat) {
		// intの乗算で桁あふれしないようにlongで演算する
		long availablocks;
		availablocks = (long)stat.getAvailableBlocks();

		// Example: 1,000,000 available blocks of 4,096 bytes give 4,096,000,000, above
		// Integer.MAX_VALUE (2,147,483,647).
		return availablocks * stat.getBlockSize();
	}
	
	/**
	 * 与えられたバイト数に対して十分な空き容量ができるまでキャッシュを削除する。<br/>
	 * 空き容量が足りた時点でキャッシュの削除をやめてメソッドが終了する。<br/>
	 * *メソッド終了時にバイト数分の容量が空いていることを確認するが、<br/>
	 *  実際に十分な空き領域ができたかは責任を持たない（同時アクセスがある可能性）。<br/>
	 *  実際に作成時に例外が発生しないかを確認をすること。<br/>
	 * @param needBytes　必要バイト数
	 */
	private boolean reduceCacheFile(long needBytes){
		synchronized(sLocalTempFileCache){
			// createAssetFileDescriptorUsingLocalFile calls this while already holding the lock,
			// which is fine because Java monitors are reentrant; restat after each deletion lets
			// the next check see the freed space.
			StatFs stat = new StatFs(getMediaTemporaryDirectory().getAbsolutePath());
			Iterator<Entry<String,File>> iterator = sLocalTempFileCache.entrySet().iterator();
			
			while(iterator.hasNext()){
				//必要空きサイズを超えていた場合終了
				if(getUsableSpace(stat) >= MINIMUM_DISK_SPACE+ needBytes){
					Log.d("cache reduced.");
					return true;
				}else{
					Entry<String, File> entry = iterator.next();
				
					Log.d("removing cache : " + entry.getKey());
					entry.getValue().delete();
					iterator.remove();
					stat.restat(getMediaTemporaryDirectory().getAbsolutePath());
				}
			}
			Log.d("reducing cache : " + (getUsableSpace(stat) >= MINIMUM_DISK_SPACE+ needBytes) );
			//ループが終わっても足りなかったら失敗
			return getUsableSpace(stat) >= MINIMUM_DISK_SPACE+ needBytes;
		}
	}
	

	/**
	 * Cacheの中に指定のファイルが存在しているかを確認する
	 * @param uriString キーとなるUri
	 * @return 存在した場合はファイル　しない場合はnull
	 */
	private File getFileFromCache(String uriString){
		// Not synchronized itself; callers must hold the sLocalTempFileCache lock because the map
		// is a plain HashMap.
		return sLocalTempFileCache.get(uriString);
	}
		
	/**
	 * Cacheに対してファイルオブジェクトを登録する。
	 * @param uriString キーとなるUri
	 * @param file 登録するファイル
	 */
	private void setFileToCache(String uriString, File file){
		sLocalTempFileCache.put(uriString, file);
	}
	
	/**
	 *　テンポラリファイルを生成し、ストリームをファイルに書き込む
	 * @param is　書き込むストリーム
	 * @param size ストリームの長さ
	 * @return　生成したテンポラリファイル
	 * @throws IOException　
	 */
	private File createLocalTempFile(InputStream is, long size) throws IOException{
		// A 3,000-byte entry gets a 3,000-byte buffer; for size 0 the buffer is empty, read
		// returns 0, and the loop ends at once, leaving an empty file.
		int bufferSize = 10 * 1024;// バッファサイズ: 10 KB
		if (size < bufferSize) {
			bufferSize = (int) size;
		}

		Log.d("Video write to file");	// デバッグ用
		byte[] buffer = new byte[bufferSize];
		File tempfile = null;
		FileOutputStream fos = null;
		try {
			tempfile = File
					.createTempFile(MEDIA_TEMPORARY_FILE_PREFIX, null, getMediaTemporaryDirectory());
			fos = new FileOutputStream(tempfile);
			int readCount;
			while ((readCount = is.read(buffer)) > 0) {
				fos.write(buffer, 0, readCount);	
			}
			is.close();
			fos.close();
		} catch (IOException e) {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ignored) {}
			}
			try {
				is.close();
			} catch (IOException ignored) {}
			if (tempfile != null) {
				tempfile.delete();
			}
			throw e;
		}
		return tempfile;
	}
	
	/**
	 * 一時ファイルを作成しキャッシュテーブルに登録する。<br/>
	 * すでに存在していた場合はそのファイルを返す。<br/>
	 * @param is テンポラリファイルに書き込むストリーム
	 * @param size ストリームの長さ
	 * @param uriString Cacheキーとなるuri
	 * @return 生成したファイルのAssetFileDescriptor
	 * @throws IOException
	 */
	private AssetFileDescriptor createAssetFileDescriptorUsingLocalFile(InputStream is, long size, String uriString) throws IOException{
		// 同時にCache上にも登録されないようにローカルファイルの作成を同期
		synchronized(sLocalTempFileCache){
			// Holding the lock across lookup, write and registration keeps two requests for the
			// same URI from both writing a file.
			File tempfile = getFileFromCache(uriString);

			// On a cache hit, the stored file is reopened and the stream passed in is closed
			// without being read.
			if(tempfile == null){
				// 必要な容量を確保する
				reduceCacheFile(size);
				tempfile = createLocalTempFile(is, size);
				setFileToCache(uriString, tempfile);
			} else {
				try {
					is.close();
				} catch (IOException ignored) {}
			}
			// Each open gets its own read-only descriptor on the cached file, with the length
			// taken from the container size.
			ParcelFileDescriptor pfd = ParcelFileDescriptor.open(tempfile, ParcelFileDescriptor.MODE_READ_ONLY);
			
			return new AssetFileDescriptor(pfd, 0, size);
			
		}
	}
	
	/**
	 * ストリームの内容をMemoryFileに書き込み、そのAssetFileDescriptorを返す。
	 * @param is
	 * @param size
	 * @return
	 * @throws IOException
	 */
	private AssetFileDescriptor createAssetFileDescriptorUsingMemoryFile(InputStream is, long size) throws IOException {
		// AssetFileDescriptor をメモリ上に作ります。
        // MemoryFile が int のサイズしか扱えないので、2 GB の上限は考慮しません。

		int bufferSize = 10 * 1024;	// バッファサイズ: 10 KB
		if (size < bufferSize) {
			bufferSize = (int) size;
		}
		byte[] buffer = new byte[bufferSize];

        MemoryFile memoryFile = new MemoryFile(null, (int) size);
        int writePosition = 0;
        int readCount;
        while ((readCount = is.read(buffer)) > 0) {
            // writeBytes takes an explicit destination offset, so writePosition advances by each
            // read count.
            memoryFile.writeBytes(buffer, 0, writePosition, readCount);
            writePosition += readCount;
        }
        is.close();

        // MemoryFile の FileDescriptor をリフレクションで取り出して Parcel に書き込み、それを読み込みなおして ParcelFileDescriptor を返します。
        Parcel parcel = Parcel.obtain();
        try {
        	FileDescriptor fileDescriptor = null;
        	// Non-null only when createPipe is missing, which is the only case in which
        	// openAssetFile chooses this method.
        	if (sGetFileDescriptor != null) {
        		fileDescriptor = (FileDescriptor) sGetFileDescriptor.invoke(memoryFile);
        	} else {
        		Log.e("sGetFileDescriptor = null");
        	}
            parcel.writeFileDescriptor(fileDescriptor);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
        	throw new RuntimeException(e);
        }
        // MemoryFile は明示的に close しておきます。
        memoryFile.close();
        parcel.setDataPosition(0);
        ParcelFileDescriptor pfd = parcel.readFileDescriptor();
        parcel.recycle();

        return new AssetFileDescriptor(pfd, 0, size);
	}

	/**
	 * Pipeを用いて、ストリームを出力します。
	 * @param is
	 * @param size
	 * @return
	 * @throws IOException
	 */
	private static AssetFileDescriptor createAssetFileDescriptorUsingPipe(InputStream is, long size) throws IOException{
        // Index 0 is the read end returned to the caller and index 1 the write end filled by a
        // background thread, so this returns before any content is copied.
        ParcelFileDescriptor[] pfds = createPipe();
        sendInputStreamToParcelFileDescriptor(size, is, pfds[1]);

        return new AssetFileDescriptor(pfds[0], 0, size);

	}

	/**
	 * パイプを作る。
	 * @return
	 */
	private static ParcelFileDescriptor[] createPipe() {
    	try {
			// The null receiver is for the static method; only reached when sCreatePipeMethod is
			// non-null, which openAssetFile checks first.
			return (ParcelFileDescriptor[]) sCreatePipeMethod.invoke(null);
		} catch (IllegalAccessException e) {
			// sCreatePipeMethod は public メソッドなのでまずここには来ないはずです。
			// 一応 Error を投げます。
			e.printStackTrace();
			throw new IllegalAccessError(sCreatePipeMethod.toString());
		} catch (InvocationTargetException e) {
			// Unchecked exceptions from createPipe pass through unchanged; a checked one is
			// wrapped because this method declares none.
			Throwable cause = e.getTargetException();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			} else if (cause instanceof Error) {
				throw (Error) cause;
			} else {
				throw new UndeclaredThrowableException(cause, sCreatePipeMethod.toString());
			}
		}
	}

	/**
	 * InputStreamの内容を別スレッドでParcelFileDescriptorに書き込みます。
	 * @param size
	 * @param is
	 * @param pfd
	 * @throws IOException
	 */
	private static void sendInputStreamToParcelFileDescriptor(final long size, final InputStream is, ParcelFileDescriptor pfd)
			throws IOException {
		// Closing the write end at once gives the reader end of stream for empty content without
		// starting a thread.
		if (size == 0) {
			// size == 0 のときは中断して終了。
			pfd.close();
			return;
		}

		// Pipe の writer は別スレッドで起動。
		final ParcelFileDescriptor.AutoCloseOutputStream os = new ParcelFileDescriptor.AutoCloseOutputStream(pfd);

		new Thread("OCFContentProvider pipe writer") {
			@Override
			public void run() {
				try {
					int bufferSize = 10 * 1024;	// バッファサイズ: 10 KB
					if (size < bufferSize) {
						bufferSize = (int) size;
					}
					byte[] buffer = new byte[bufferSize];
					int readCount;

					// The buffer holds at least one byte because size is positive, so read returns
					// -1 only at end of stream and never 0.
					while ((readCount = is.read(buffer)) >= 0) {
						os.write(buffer, 0, readCount);
					}

				} catch (IOException e) {
					// 読み手側が閉じると "Broken pipe" が投げられる場合があるので、エラーメッセージが "Broken pipe" の場合は表示しません。
					if (!"Broken pipe".equals(e.getMessage())) {
						e.printStackTrace();
					}
				} finally {
					// エラーが起きても閉じます。
					try {
						is.close();
					} catch (IOException e) {}
					try {
						os.close();
					} catch (IOException e) {}
				}
			}
		}.start();
	}

	/**
	 * @see ContentProvider#query(Uri, String[], String, String[], String)
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Only openAssetFile serves data; the row-based operations do nothing and return null or
		// 0.
		return null;
	}

	/**
	 * @see ContentProvider#getType(Uri)
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * @see ContentProvider#insert(Uri, ContentValues)
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	/**
	 * @see ContentProvider#delete(Uri, String, String[])
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	/**
	 * @see ContentProvider#update(Uri, ContentValues, String, String[])
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
