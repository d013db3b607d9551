/*
 * Resolves paths against ordered lists of storage roots and reads, writes, deletes and measures
 * free space on them. Relative paths go through newFileToPath or newFilesToPath. These first look
 * for an existing entry under each root, then for a writable root under a mount point, and finally
 * fall back to the first root; absolute paths pass through unchanged. Most filesystem calls are
 * wrapped in an acquire/release of the shared sIoAvailable semaphore, so at most two such steps
 * run at once across all callers. copyInputStream chains file creation, a free-space check, a
 * chunked copy and deletion of an unfinished file.
 */
package migration.common;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Instances carry only the copyInputStream call counter; the root tables, lock and semaphore are
 * static and shared by all instances.
 */
public class DMFileManager {

	private static final String LOGTAG = "DMFileManager : ";
	
	private static final boolean CONFIG_RAW_CONTENT_MODE = false;
	
    /* マウントポイントとファイルパスを保持どの読み込み用. 内部固定、外部順 */
    private static volatile String[] sReadStoragePaths = DMStorageManager.getOriginalReadPath();
    /* マウントポイントとファイルパスを保持どの書き込み用. 内部固定、外部書き込み可能 */
    private static volatile String[] sWriteStoragePaths = DMStorageManager.getOriginalWritePath();
    
	/* ストレージパス参照用ロック */
	private static final ReadWriteLock sStoragePathsLock = 
			new ReentrantReadWriteLock();
	/* 同時I/O数の制限 */
	private static final Semaphore sIoAvailable = new Semaphore(
			DMFileManager.MAX_IO_AVAILABLE, true);
	
	/* ストレージアクセス用ロック */
	private static final Lock sStoragePathsReadLock = 
			sStoragePathsLock.readLock();
	
	/* buffer size */
	private static final int BUFFER_SIZE = 256000;
	
	/* 同時可能I/O数 */
	private static final int MAX_IO_AVAILABLE = 2;
	
	/* GC実行閾値 */
	private static final int CYCLE_GC_WITH_CALLED_COUNT = 3;

	/**
	 * 20 MiB (20,971,520 bytes) that must stay free on the data partition beyond the requested
	 * size; see checkDataFreeSize.
	 */
	private static final long DATA_DIR_THRESHOLD_SIZE = 20 * 1024 * 1024; 

	/* response code */
	private static final int MGV_STORAGE_RESPONSECODE_OK = 0;
	/**
	 * Returned by copyInputStream when the target storage lacks room for the requested length.
	 */
	private static final int MGV_STORAGE_RESPONSECODE_NOTEMPTY = -50;
	/**
	 * Default result of copyInputStream, kept unless the copy loop reaches end of stream.
	 */
	private static final int MGV_STORAGE_RESPONSECODE_WRITEFAILED = -51;
	/**
	 * Excluded, like OK, from the deletion of the created file in copyInputStream's cleanup.
	 */
	private static final int MGV_STORAGE_RESPONSECODE_ALREADYEXIST = -53;
		
	/**
	 * Incremented once per copyInputStream call, whether it succeeds or not; every third value
	 * triggers System.gc().
	 */
	private final AtomicInteger mCalledCounterForCopyInputStreamToStorage = new AtomicInteger(0);
	
	public DMFileManager() {

	}

	/**
	 * force does two jobs here: it picks the write roots over the read roots, and it lets
	 * existsDirAbs create a missing directory.
	 */
	public static boolean existsDir(String absPath, boolean force) {
		File file = newFileToPath(absPath, force);
		return existsDirAbs(file.getAbsolutePath(), force);
	}
	
	/**
	 * ディレクトリのパス文字列を取得する
	 * @param dirPath 相対パスまたは絶対パスでのpath文字列
	 * @param force true:書き込み用パス生成, false:読み込み用パス生成
	 * @return パス文字列
	 */
	public static String getClippingDirPath(String dirPath, boolean force) {
		File file = newFileToPath(dirPath, force);
		return file.toString();
	}
	
	/**
     * パスをFileクラスに設定
     * @param path SDカードからの相対パス
     * @param isMemorize true:書き込み用パス生成, false:読み込み用パス生成 
     * @return file パスを保持したFile
     */
    private static File newFileToPath(String path, boolean isMemorize) {
    	String[] targetStoragePaths;
    	
        if (isMemorize == true) {
        	targetStoragePaths = sWriteStoragePaths;
        } else {
        	targetStoragePaths = sReadStoragePaths;
        }

        /* 絶対パスの場合はそのまま設定 */
        File file = new File(path);
        // Only relative paths are searched across roots; an absolute path is returned as a File
        // without any existence check.
        if(!file.isAbsolute()){
	        
        	/* Mutexロック開始 */
        	sStoragePathsReadLock.lock();
        	try {
        		// Cleared so that null means no root has been chosen yet, which drives the two
        		// fallback passes below.
        		file = null;
        		int storagePathLength = targetStoragePaths.length;
                // First pass: the first root that already holds the entry wins. For example, with
                // roots {internal, external} and "a/b" present only on external, the result is
                // external/a/b.
                for (int i = 0; i < storagePathLength; i++) {
                	/* ストレージ単位でパスを生成 */
                	String storagePath = targetStoragePaths[i];
                	File tmpFile = new File(storagePath, path);
                	if (tmpFile.exists()) {
                		file = tmpFile;
                		break;
                	}
            	}
                
                // Second pass, for entries not yet on disk: pick the first root that lies under a
                // current mount point and whose directory is writable.
                if (file == null) {
                	// ファイル新規保存の場合は書き込み可能な位置を検索
                	
                	/* マウントポイント一覧取得 */
    		        List<String> mounts = DMStorageManager.getMountPoint();

                	/* マウントポイントでストレージ単位でパスを生成 */
                	storagePathLength = targetStoragePaths.length;
                    for (int i = 0; i < storagePathLength; i++) {
                    	/* ストレージ単位でパスを生成 */
                    	String storagePath = targetStoragePaths[i];

                    	for(String mountPoint: mounts) {
            	
                    		/* マウントポイント配下にストレージパスが実装されている場合 */
	                    	if(storagePath.startsWith(mountPoint)) {
		                		/* 書き込み権限チェック */
		                		File wcfile = new File(storagePath);
		                		
		                		// Write permission is tested on the root directory itself, not on
		                		// the target or its parents.
		                		if (wcfile.canWrite()) {
		                    		file = new File(storagePath, path);
		                    		break;
		                		}
	                    	}
	                    }
                    	// The inner break only leaves the mount-point loop, so this break is
                    	// needed to stop at the first writable root.
                    	if (file != null) {
                    		break;
                    	}                		
                	}
                    
                    /* ここまで来て一致するパスが取れない場合は先頭のパス */
                    if (file == null) {
                    	// Last resort: the first root, even if it is not mounted or not writable.
                    	// The root table must not be empty, or indexing throws
                    	// ArrayIndexOutOfBoundsException.
                    	file = new File(targetStoragePaths[0], path);
                    }
                }
        	}
        	finally {
        		/* Mutexロック解除 */
        		sStoragePathsReadLock.unlock();
        	}
        }

		return file;
    }
    
    /**
     * DataDirまでの相対パス指定を絶対パス化し、Fileクラスに設定
     * @param path アプリケーションのデータディレクトリからの相対パス
     * @return file パスを保持したFile
     */
    private static File newFileToPathDataDir(String path){
        File file = new File(path);
        
        /* 絶対パスの場合は何もしない */
        if(!file.isAbsolute()){
        	// Data-dir paths skip the root search entirely: a relative path always lands under
        	// DMSLIM.APPLICATION_DATA_DIR.
        	file = new File(DMSLIM.APPLICATION_DATA_DIR, path);
        }
        return file;
    }
    
    /**
     * 絶対パスを設定して、ディレクトリを作成
     * @param absPath 絶対パスのpath文字列
     * @param force true:ディレクトリがない時に作成する
     * @return true: 正常, false: 異常
     */
    public static boolean existsDirAbs(String absPath, boolean force) {
        File absFile = new File(absPath);        
        // One permit covers the whole check-and-create step.
        sIoAvailable.acquireUninterruptibly();
        try {
        	// Any existing entry counts, since only exists() is checked.
        	if (absFile.exists()) {
                /* ディレクトリが存在すれば、trueを返す */
            	return true;
            }
        	else if (force == false) {
                /* forceがfalseの場合は、ディレクトリを作成せずretrunする */
        		return false;
            }
        	else if (absFile.mkdirs()==false){
                /* mkdirで作成失敗→普通は起こり得ない→falseをreturnして、直後でエラー処理される */
        		return false;
        	}
        }
        finally {
        	sIoAvailable.release();
        }
    	// Reached only after mkdirs has succeeded.
    	return true;
	}

    /**
     * Reads the whole file resolved via the read roots into an array sized from file.length().
     * Returns null when the path resolves to nothing or to a non-regular file.
     */
    public byte[] loadStorage(String path) throws IOException {
    	File file = newFileToPath(path, false);
    	sIoAvailable.acquireUninterruptibly();
    	try {
    		if(file == null || !file.exists() || (!file.isFile())){
    			Log.e("DMagazineMigration : ", LOGTAG + "loadStorage file error return");
    			return null;
    		}
    	}
    	finally { 
        	// Released before reading because loadInputStream takes its own permit; this way the
        	// thread never holds two permits at once.
        	sIoAvailable.release();
    	}

    	InputStream inputStream = null;
    	try {
            inputStream = new FileInputStream(file);
            return loadInputStream(inputStream, (int)file.length());
    	}
    	finally { 
        	if (inputStream != null) {
            	// Closing also runs under a permit, like the other I/O calls.
            	sIoAvailable.acquireUninterruptibly();
            	try {
					inputStream.close();
            	} finally {
            		sIoAvailable.release();
            	}
        	}
    	}
    }
    
    public byte[] loadInputStream(InputStream inputStream, int length) throws IOException {
		/* I/Oロック */
		sIoAvailable.acquireUninterruptibly();
		try {
			// The entire read holds one permit, so a slow stream occupies one of the two I/O slots
			// until it ends.
			return loadInputStreamInner(inputStream, length);
		} finally {
			/* I/Oアンロック */
			sIoAvailable.release();
		}
    }

    
    private byte[] loadInputStreamInner(InputStream inputStream, int length) throws IOException {

    	try {
			// length must be non-negative, or the array allocation throws
			// NegativeArraySizeException.
			final byte[] bytes = new byte[length];
			
			int read = 0;
			int remain = length;
			while (remain > 0) {
				// Each read continues at offset length - remain. With length 10, a first read of 6
				// leaves remain 4, so the next read starts at offset 6.
				read = inputStream.read(bytes, bytes.length - remain, remain);
				// Stops on end of stream or a zero-byte read; any unfilled tail of the array stays
				// zero.
				if (read <= 0) {
					break;
				}
				remain -= read;
			}

	        return bytes;
		} catch(OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
            // The stream is closed on every exit path, so the caller's stream is closed once this
            // returns.
            if (inputStream != null) {
            	inputStream.close();
            }
		}
    	
    	return null;
    }
    
	public boolean existFile(final String path) {
		// A null path gives false without touching storage.
		if (path == null) {
			return false;
		}
    	File file = newFileToPath(path, false);
    	sIoAvailable.acquireUninterruptibly();
    	try {
            // When no root holds the entry, resolution falls back to a non-existing candidate, so
            // this returns false.
            return file.exists();
    	}
    	finally {
        	sIoAvailable.release();
    	}
	}
    
	public int copyInputStream(InputStream inputStream, String path, long length, boolean isDataDir)
			throws IOException {
		/* 書き込みループに入る前にInputStreamが止まった場合に領域が残らないようにする */
		File resultFile = null;
		OutputStream outputStream = null;
		// Stays WRITEFAILED if createNewFile returns null or anything throws before end of stream.
		int ret = MGV_STORAGE_RESPONSECODE_WRITEFAILED;
		try {
			// overwrite is true, so an existing file at the target is deleted and recreated.
			resultFile = createNewFile(path, true, isDataDir);
			if (resultFile != null) {
				long freeSize = 0L;
				if (checkStorageFreeSizeToPath(resultFile.getAbsolutePath(), length)) {
					
					sIoAvailable.acquireUninterruptibly();
					try {
						outputStream = new FileOutputStream(resultFile);	
					} finally {
						sIoAvailable.release();
					}
					
					// The buffer is sized to the expected length when that is between 1 and
					// 255,999. For example, length 1000 gives a 1000-byte buffer, while 0, a
					// negative value or 300000 give 256000.
					if (BUFFER_SIZE > length && (length > 0)) {
						freeSize = length;
					} else {
						freeSize = BUFFER_SIZE;
					}
					
					byte[] readBuf = new byte[(int)freeSize];
					int readSize;
					
					while (true) {
						// A permit is taken per chunk rather than for the whole copy, so other I/O
						// can interleave between chunks.
						sIoAvailable.acquireUninterruptibly();
						try{
							readSize =	inputStream.read(readBuf, 0, readBuf.length);
						
							// Only end of stream (-1) marks success; a stream that throws mid-copy
							// leaves ret at WRITEFAILED.
							if (readSize < 0) {
								ret = MGV_STORAGE_RESPONSECODE_OK;
								break;
							}
							
							outputStream.write(readBuf, 0, readSize);
						} finally {
							sIoAvailable.release();
						}
					}
				} else {
					ret = MGV_STORAGE_RESPONSECODE_NOTEMPTY;
				}
			}
				
			return ret;
		} finally {
			if (null != outputStream) {
				// The stream is closed before the delete below, so the delete runs on a file no
				// longer open here.
				sIoAvailable.acquireUninterruptibly();
				try {
					outputStream.close();
				} finally {
					sIoAvailable.release();
				}
			}
			
			/* 書き込みが完了しなかった場合は作成したファイルを削除 */
			if (MGV_STORAGE_RESPONSECODE_OK != ret && MGV_STORAGE_RESPONSECODE_ALREADYEXIST != ret
					&& null != resultFile && resultFile.exists()) {
				// Removes the partly written or empty file so a failed copy leaves nothing behind.
				sIoAvailable.acquireUninterruptibly();
				try {
					resultFile.delete();	
				} finally {
					sIoAvailable.release();
				}
			}
			
			/*
			 *  特定タイミングでのGC実行
			 */
			if (0 == (mCalledCounterForCopyInputStreamToStorage.incrementAndGet()) % CYCLE_GC_WITH_CALLED_COUNT) {
				// Runs on the 3rd, 6th, 9th... call because it sits in the finally block.
				System.gc();
			}
		}
	}
        	
	public static String createFileToPath(String path, boolean force) {
        String[] targetStoragePaths;
        if (force == true) {
        	targetStoragePaths = sWriteStoragePaths;
        } else {
        	targetStoragePaths = sReadStoragePaths;
        }
        /* 絶対パスの場合はそのまま設定 */
        File file = newFileToPath(path, force);

        // Absolute input comes back as given; relative input is resolved with the root table
        // chosen by force.
        return file.getAbsolutePath();
    }

	/**
	 * ストレージ空き容量チェック
	 * @param path 対象パス(ファイル名抜き)
	 * @param capacity コンテンツサイズ
	 * @return true:空きあり false:空きなし
	 */
	public static boolean checkStorageFreeSizeToPath(String path,long capacity) {
		// Resolved with the write roots; an absolute path, such as the one copyInputStream passes,
		// is used as is.
		String targetPath = createFileToPath(path, true);
		// StatFs queries run under an I/O permit.
		sIoAvailable.acquireUninterruptibly();
		try {
			/* DataDirかをチェック */
			return checkFreeSizeFromPath(targetPath, capacity);
		}
		finally {
	    	sIoAvailable.release();
		}
	}

	public static boolean checkFreeSizeFromPath(String path, long capacity) {
		
		// Data-partition paths are measured against the whole data directory plus the 20 MiB
		// margin; any other path uses StatFs on that path.
		if (isDataPath(path)) {
			return checkDataFreeSize(capacity);			
		} else {
			return getFreeSizeFromPath(path) >= capacity;
		}
	}
	
	/**
	 * Data内空き容量チェック※DataDir外のフリーサイズは取得しない仕様
	 * @param capacity 比較サイズ  
	 * @return true:サイズあり false:サイズ無し
	 */
	public static boolean checkDataFreeSize(long capacity) {
		// For example, a capacity of 5 MiB needs at least 25 MiB available.
		return getDataFreeSize() >= (capacity + DATA_DIR_THRESHOLD_SIZE);
	}
	
	/**
	 * ストレージ空き容量取得
	 * @param path 対象パスまたはディレクトリパス
	 * @return 現在の空き容量
	 */
	public static long getFreeSizeFromPath( String path) {
		long size = 0;

        File file = new File(path);

		// Only one level up is tried; if the parent is also missing, StatFs throws and the method
		// returns 0.
		if (file.exists() == false) {
			/* ファイル存在しない場合は上位フォルダからの空きチェックへ移行 */
			file = file.getParentFile();
		}
		
		try {
			/* 容量取得 */
			StatFs stat = null;
			stat = new StatFs(file.getAbsolutePath());
			// Both factors are widened to long before multiplying. For example, 1,000,000 blocks ×
			// 4096 bytes = 4,096,000,000 would overflow int.
			size = (long)stat.getAvailableBlocks() * (long)stat.getBlockSize();
		} catch (IllegalArgumentException e) {
			// 0 makes every capacity check fail for an unreadable path.
			return 0;
		}
		
		return size;
	}
	
	/**
	 * Data空き容量取得
	 * @return データ保存可能サイズ  
	 */
	private static long getDataFreeSize() {
		File dataDir = Environment.getDataDirectory();
		return getFreeSizeFromPath(dataDir.getAbsolutePath());
	}
	
	/**
	 * Data系パスか判定
	 * @param path 判定対象パス
	 * @return true:Data系パス
	 */
    public static boolean isDataPath(String path) {

    	// A plain string prefix test against the data directory's absolute path.
    	if (path.startsWith(Environment.getDataDirectory().getAbsolutePath())) {
    		return true;
    	}
    	return false;
    }
    
	/**
	 * 新規ファイルを作成する
	 * @param path 作成対象のパス
	 * @param overwrite true:既存ファイルを削除して作成
	 * @param isDataDir true:DataDir配下に作成
	 * @return 作成したFile, 作成できない場合はnull
	 * @throws IOException 親ディレクトリを作成できない場合
	 */
	File createNewFile(String path, boolean overwrite, boolean isDataDir)
			throws IOException {
		File fileToCreate;
		// The flag decides between searching storage roots and resolving under the application
		// data directory.
		if( !isDataDir ){
			fileToCreate = newFileToPath(path, true);
		} else {
			fileToCreate = newFileToPathDataDir(path);
		}
    	sIoAvailable.acquireUninterruptibly();
		try {
			if (fileToCreate.exists()) {
				/* ①overwrite指定時は既存ファイルの削除を試みる */
				if (overwrite) {
					// The delete result is ignored; the comment below explains how a failure
					// surfaces.
					fileToCreate.delete();
				}
				/* ②overwrite未指定時はnullリターンする */
				else {
					return null;
				}
			}
		}
		finally {
        	sIoAvailable.release();
		}		
		/* ファイル削除に失敗した場合、後続のcreateによって失敗が検出される */
		if (existsDir(fileToCreate.getParent(), true) == false) {
			// Raised when the parent directory is missing and cannot be created.
			throw new IOException("can not create directory.");
		}
    	sIoAvailable.acquireUninterruptibly();
    	boolean result;
		try {
			// Returns false if the file still exists, for example after a failed delete; that case
			// ends in the null return.
			result = fileToCreate.createNewFile();
		}
		finally {
        	sIoAvailable.release();
		}
		if (result == false) {
			return null;
		}
		return fileToCreate;
	}
	
	/**
	 * 指定ファイルの削除
	 * @param relPath 削除対象の相対パス
	 * @return true: 最後に処理したファイルの削除で例外なし. false: 例外発生.
	 */
	public static boolean removeFile(String relPath) {
		/* 引数のファイルを削除する。Global定義したI/OのLock/Unlockを使う. */
		boolean result = false;
		// Collects every root that holds the entry, so a relative path present on both internal
		// and external storage is removed from both.
		File[] files = newFilesToPath(relPath, false);
		for (File file : files) {
			// Children are deleted first because File.delete only removes empty directories.
			boolean isDir = file.isDirectory();
			if( isDir == true ){
				String[] files1 = file.list();
				String separator = File.separator;
				for( String tmp : files1 ){
					StringBuilder str = new StringBuilder();
					// Children are passed as absolute paths, so the recursive call skips the root
					// search.
					String absPath = str.append(file.getAbsolutePath() ).append(separator.charAt(0)).append(tmp).toString();
					removeFile(absPath);
				}
			}
	    	sIoAvailable.acquireUninterruptibly();
			try {
				try {
					if (file.exists()) {
						file.delete();
					}
					// Overwritten for each file, so the return value reflects only the last file
					// handled.
					result = true;
				} catch (Exception err) {
					err.printStackTrace();
					result = false;
				}
			}
			finally {
	        	sIoAvailable.release();
			}
		}
		
		/* sumファイルを削除. */
		String sumName = createSumFileName(relPath);
		files = newFilesToPath(sumName, false);
		for (File file : files) {
			boolean isDir = file.isDirectory();
			if(isDir == false){
		    	sIoAvailable.acquireUninterruptibly();
				try {
									
					if (file.exists()) {
						file.delete();
					}
				}
				finally {
		        	sIoAvailable.release();
				}
			}
		}
		
		return result;
	}
	
    /**
     * ユーザパラメータのファイル名を対応ストレージに実装されたパスに格納しリストを生成
     * @param path SDカードからの相対パス
     * @param isMemorize true:書き込み用パス生成, false:読み込み用パス生成
     * @return file パスを保持したFile(DataDir以外)
     */
	private static File[] newFilesToPath(String path, boolean isMemorize) {
		// Unlike newFileToPath, this returns every matching root rather than the first one.
		String[] targetStoragePaths;
		List<File> filelist = new ArrayList<File>();
		
        if (isMemorize == true) {
        	targetStoragePaths = sWriteStoragePaths;
        } else {
        	targetStoragePaths = sReadStoragePaths;
        }
        
        File file = new File(path);
        /* 絶対パスの場合はそのまま設定 */
        if (file.isAbsolute()) {
        	filelist.add(file);
        } else {
			/* Mutexロック開始 */
			sStoragePathsReadLock.lock();
			try {
				/* 生成用のリスト */
				int storagePathLength = targetStoragePaths.length;
				for (int i = 0; i < storagePathLength; i++) {
                	/* ストレージ単位でパスを生成 */
					String storagePath = targetStoragePaths[i];
					File targetPath = new File(storagePath, path);					
					if (targetPath.exists()) {
						filelist.add(targetPath);
					}
				}

				// Existing matches short-circuit the mount-point search.
				if (filelist.size() > 0) {
					return filelist.toArray(new File[filelist.size()]);
				}
					
				// 以下、ファイルが存在しない場合
				/* マウントポイント一覧取得 */
				List<String> mounts = DMStorageManager.getMountPoint();

				/* マウントポイントでストレージ単位でパスを生成 */
				storagePathLength = targetStoragePaths.length;
				for (int i = 0; i < storagePathLength; i++) {
					/* ストレージ単位でパスを生成 */
					String storagePath = targetStoragePaths[i];
					for (String mountPoint : mounts) {
						/* マウントポイント配下にストレージパスが実装されている場合 */
						if (storagePath.startsWith(mountPoint)) {
							/* 書き込み権限チェック */
							File wcfile = new File(storagePath);
							if (wcfile.canWrite()) {
								// In this fallback, every writable mounted root is added, not just
								// the first.
								filelist.add(new File(storagePath, path));
							}
						}
					}
				}

				/* ここまで来て一致するパスが取れない場合は先頭のパス */
				if (filelist.size() == 0) {
					// The root table must be non-empty here as well.
					filelist.add(new File(targetStoragePaths[0], path));
				}

				return filelist.toArray(new File[filelist.size()]);

			} finally {
				/* Mutexロック解除 */
				sStoragePathsReadLock.unlock();
			}
		}
		// Reached only for absolute paths, which yield a one-element array.
		return filelist.toArray(new File[filelist.size()]);
	}       	
	
	/**
	 * ユーザパラメータのファイル名に対してsumファイルを作成するためのファイル名を生成
	 * @param relPath 元になる相対パス
	 * @return ファイル名
	 */
	private static String createSumFileName(String relPath) {
		StringBuilder str = new StringBuilder();
		// For example, "a/b.enc" becomes "a/b.enc_dat".
		return str.append(relPath).append("_dat").toString();		
	}		
	
	/**
	 * DBファイルとテーブルの存在チェック
	 * @param clippingManager DBManager
	 * @param dbName DB名
	 * @return true: DBファイルとテーブルが存在する
	 */
	public static boolean isExistDatabase(DMDatabaseManager clippingManager, String dbName) {
		
		boolean isErrorExist = false;
		// The application data dir string must end with a separator, since "databases" is appended
		// directly.
		String filePath = DMSLIM.getApplicationDataDir() +
				"databases"+File.separatorChar+dbName;
		File dbfile = new File(filePath);
		if ( !dbfile.exists() ) {
			// A missing file gives false; so does a name matching neither known database, leaving
			// the initial false in place.
			isErrorExist = false;			
		}
		else if (dbName.equals("publis_database.db")) {
			isErrorExist = clippingManager.existTableOnCacheDatabase();

		} 
		else if (dbName.equals("clipping_database.db")) {
			isErrorExist = clippingManager.existTableOnClippingDatabase();
			
		}
		
		return isErrorExist;
	}
	
}
