/*
 * Resolves the app's external and internal storage directories, reports free and total space,
 * formats byte counts, searches the internal files tree, and keeps a cached total of the disk
 * space the app uses. The usage total comes from two AppStorage roots, internal and external; each
 * holds SubAppStorage entries keyed by path relative to the root, each caching its directory size
 * in mSize. Size recomputation runs as tasks on one shared TaskManager, and directory-observer
 * callbacks plus download and content events ask entries to refresh. setupStorage does the first
 * setup: after ContentUtility.deleteTempFiles it calls initialize and then updateAppUsedSize, and
 * each size change asks ContentUtility to reduce its cache.
 */
package jp.ixrivo.app.common.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.ixrivo.app.R;
import jp.ixrivo.app.common.util.storage.DirectoryEventListener;
import jp.ixrivo.app.common.util.storage.DirectoryObserverFilter;
import jp.ixrivo.app.common.util.storage.DirectoryObserverUtility;
import jp.ixrivo.app.common.util.task.SimpleTaskRequest;
import jp.ixrivo.app.common.util.task.TaskManager;
import jp.ixrivo.app.core.content.content.ContentEventAdapter;
import jp.ixrivo.app.core.content.content.ContentEventHandler;
import jp.ixrivo.app.core.content.content.ContentManager;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.download.DownloadEventAdapter;
import jp.ixrivo.app.core.content.download.DownloadEventHandler;
import jp.ixrivo.app.core.content.download.DownloadRequest;
import jp.ixrivo.app.core.content.insert.InsertUtility;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.service.ServiceType;

import timber.log.Timber;

/**
 * ストレージ制御ユーティリティ．
 */
public class StorageUtility {
    /**
     * Set in the static block from a string resource, falling back to "logs" when the resource is
     * empty, so ContextUtility.getContext() must already work when this class is loaded.
     */
    public static final String LOG_DIR_NAME;
    static {
        // リソース指定が無い場合は "logs" を使用する
        String logDirName = ContextUtility.getContext().getString(R.string.log_dir_name);
        LOG_DIR_NAME = TextUtils.isEmpty(logDirName) ? "logs" : logDirName;
    }
    /**
     * The internal and external roots are created here but get their directories and entries only
     * when initialize or ensureInitialized runs.
     */
    private static AppStorage sInternalAppStorage = new InternalAppStorage();
    private static AppStorage sExternalAppStorage = new ExternalAppStorage();
    /**
     * Flipped to true by the first setupStorage call that passes the service-type check, so that
     * setup runs at most once per process.
     */
    private static AtomicBoolean sIsSetupStorageDone = new AtomicBoolean(false);
    /**
     * Shared by every size update and per-content update, so all size recomputation runs through
     * this one manager rather than on the caller's thread.
     */
    private static TaskManager<Void> sUpdateSizeTaskMgr = new TaskManager<>("UpdateSizeTask", 1000L);

    /** 最新コンテンツを保存するルートディレクトリ名 */
    public static final String CONTENT_DIR_NAME = "MW-Product";
    /** 過去のコンテンツを保存するルートディレクトリ名 */
    public static final String LEGACY_CONTENT_DIR_NAME = "MW-Content";
    /** 差込アプリファイルを保存するディレクトリ名 */
    public static final String INSERT_DIR_NAME = "MW-Insert";
    /** 通知ファイルを保存するディレクトリ名 */
    public static final String NOTIFICATION_DIR_NAME = "MW-Notification";
    /** カバー画像を保存するルートディレクトリ名 */
    public static final String COVER_DIR_NAME = "covers";
    /** 商品リスト用カバー画像を保存するディレクトリ名 */
    public static final String LIST_IMAGE_DIR_NAME = "listimage";
    /** コンテンツインストールで使用する一時ディレクトリ名 */
    public static final String CONTENT_INSERT_DIR_NAME = "content-insert";
    /** インサートデータの保存するディレクトリ名 */
    public static final String INSERT_INFO_DIR_NAME = "MWI-info";
    /** インサートデータの保存するディレクトリ */
    public static final String INSERT_DATA_DIR_NAME = "MWI-data";
    /** 汎用一時ディレクトリ名 */
    public static final String TMP_DIR_NAME = "tmp";
    /** 切り抜きディレクトリ名 */
    public static final String CLIPPING_DIR_NAME = "CLIP";
    /** 切り抜きファイル名 */
    public static final String PRODUCT_CLIPPING_FILE_NAME = "MW-Product";

	public static String getStorageDir(String subdirName) {
        return getStorageDir(subdirName, false);
    }

	/**
	 * Picks the external cache directory when isCache is true and the external files directory
	 * otherwise, and returns null when the platform gives no external directory, for example while
	 * storage is unavailable.
	 */
	public static String getStorageDir(String subdirName, boolean isCache) {
        if (isCache) {
            File dir = getCacheDirFile(subdirName);
            return dir != null ? dir.toString() : null;
        } else {
            File dir = getStorageDirFile(subdirName);
            return dir != null ? dir.toString() : null;
        }
    }

    /**
     * Unlike getStorageDir this never returns null, because it builds on getFilesDir and
     * getCacheDir; a null subdirName returns the root directory itself.
     */
    public static String getInternalStorageDir(String subdirName, boolean isCache) {
        if (isCache) {
            return getInternalCacheDirFile(subdirName).toString();
        } else {
            return getInternalStorageDirFile(subdirName).toString();
        }
    }

	/**
	 * Only a read-write mount counts as available; a read-only or removed medium gives false.
	 */
	public static boolean isStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 保存先ディレクトリに".nomedia"を作成する
	 */
	public static void createNoMedia() {
        // The external files root and the external cache root each get the marker independently; a
        // null root is skipped, an existing file is left as is, and creation failures are only
        // logged.
        File dir = getStorageDirFile(null);
        if (dir != null) {
            File file = new File(dir, ".nomedia");
            if (!file.exists()) {
                try {
                    if (!file.createNewFile())
                        Timber.w("Create %s failed!", file.getAbsolutePath());
                } catch (IOException ioe) {
                    Timber.w(ioe, "Create %s failed!", file.getAbsolutePath());
                }
            }
        }
        // cache
        dir = getCacheDirFile(null);
        if (dir != null) {
            File file = new File(dir, ".nomedia");
            if (!file.exists()) {
                try {
                    if (!file.createNewFile())
                        Timber.w("Create %s failed!", file.getAbsolutePath());
                } catch (IOException ioe) {
                    Timber.w(ioe, "Create %s failed!", file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * 総容量を取得します．
     * @return 総容量(byte). 0の場合は取得に失敗しています.
     */
	public static long getTotalSpace() {
			// Allows up to 11 reads: tries 0 through 10 before giving up with 0.
			return getTotalSpace(0, 10);
	}
	
	private static long getTotalSpace(int retry, int retryMax) {
			// Recursion stops once retry exceeds retryMax; a null directory or a zero reading both
			// count as a failure, and the retries run back to back with no delay.
			if (retry > retryMax) {
					Timber.w("Failed to get total space.");
					return 0;
			}
			File storageFile = getStorageDirFile(null);
			long totalSpace = storageFile != null ? storageFile.getTotalSpace() : 0;
			if (totalSpace == 0) {
					Timber.d("Retry to get total space.");
					return getTotalSpace(retry + 1, retryMax);
			}
			return totalSpace;
	}

	/**
     * 使用可能な容量を取得します．
     * @return 使用可能な容量(byte)
     */
    public static long getUsableSpace() {
    	return getUsableSpace(0, 10);
    }
    
    /**
     * Same retry scheme as getTotalSpace, so a volume that really has 0 usable bytes also causes
     * 11 reads and then returns 0.
     */
    private static long getUsableSpace(int retry, int retryMax) {
    	if (retry > retryMax) {
    		Timber.w("Failed to get usable space.");
    		return 0;
    	}
		File storageFile = getStorageDirFile(null);
		long usableSpace = 0;
		if (storageFile != null) {
			usableSpace = storageFile.getUsableSpace();
		}
		if (usableSpace == 0) {
			Timber.d("Retry to get usable space.");
			return getUsableSpace(retry + 1, retryMax);
		}
		Timber.d("getUsableSpace() -> %d", usableSpace);
		return usableSpace;
    }
    
	/**
	 * May return null when external storage is not available; every caller checks for that.
	 */
	private static File getStorageDirFile(String storagePath) {
        return ContextUtility.getContext().getExternalFilesDir(storagePath);
    }
	
	private static File getInternalCacheDirFile(String cachePath) {
        File dir = ContextUtility.getContext().getCacheDir();
        if (cachePath != null) {
            dir = new File(dir, cachePath);
        }
        return dir;
    }

    private static File getInternalStorageDirFile(String filesPath) {
        File dir = ContextUtility.getContext().getFilesDir();
        if (filesPath != null) {
            dir = new File(dir, filesPath);
        }
        return dir;
    }

    /**
     * The null check matters because getExternalCacheDir returns null when external storage is
     * unavailable; the subpath is only appended to a real directory.
     */
    private static File getCacheDirFile(String cachePath) {
        File dir = ContextUtility.getContext().getExternalCacheDir();
        if (dir != null && cachePath != null) {
            dir = new File(dir, cachePath);
        }
        return dir;
    }
    
    /**
     * 容量を読みやすい文字列で取得します．
     * @param size バイト数
     * @return 文字列
     */
    public static String getMemorySizeString(long size) {
    	// Divides by 1024 at each step and stops at the first unit below 1024, e.g. 1536 gives 1.5
    	// and "1.50 KB", and 5,000,000 gives 4882.81 KB and then "4.77 MB"; anything from 1024 TB
    	// up stays in TB, and Locale.US keeps "." as the decimal mark.
    	if (size < 1024)
    		return size + " B";
		float fsize = size / 1024f;

		if (fsize < 1024) {
			return String.format(Locale.US, "%.2f KB", fsize);
		}
		fsize = fsize / 1024;
		
		if (fsize < 1024) {
			return String.format(Locale.US, "%.2f MB", fsize);
		}
		fsize = fsize / 1024;

		if (fsize < 1024) {
			return String.format(Locale.US, "%.2f GB", fsize);
		}
		fsize = fsize / 1024;

		return String.format(Locale.US, "%.2f TB", fsize);
    }
    
    /**
     * Sums file lengths depth first; a null base counts as 0, and a directory whose listing fails
     * contributes 0.
     */
    private static long getSize(File base) throws InterruptedException {
    	if (base == null) {
    		return 0;
    	}
    	long size = 0;
		if (base.isDirectory()) {
			// Checked only when entering a directory, so a long walk can be cancelled;
			// Thread.interrupted also clears the thread's interrupt flag.
			if (Thread.interrupted()) {
				throw new InterruptedException("Aborted to get size");
			}
			File[] files = base.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					size += getSize(files[i]);
				}
			}
		} else {
			size = base.length();
		}
    	return size;
    }
    
    /**
     * Synchronized on the class; each call initializes both roots again, which rebuilds their
     * entries and starts watching again.
     */
    public static synchronized void initialize() {
    	Timber.d("start initialize()");
    	sInternalAppStorage.initialize();
    	sExternalAppStorage.initialize();
    	Timber.d("end initialize()");
    }
    
	public static long getAppUsedSize() {
		return getAppUsedSize(true);
	}

    /**
     * With async true, entries return cached sizes and compute only those still unknown; with
     * false, each entry recomputes before returning. The whole sum is taken while holding
     * ContentManager.LOCK.
     */
    static long getAppUsedSize(boolean async) {
    	synchronized (ContentManager.LOCK) {
    		Timber.d("start getAppUsedSize(%s)", async);
    		// Content directories registered in the content cache are left out of the content
    		// entries' own sizes, so they are counted here only through getAllCacheSize.
    		long used = sInternalAppStorage.getSize(async) + sExternalAppStorage.getSize(async) + ContentUtility.getAllCacheSize();
    		Timber.d("end getAppUsedSize() -> %d", used);
    		return used;
    	}
    }
    
    /**
     * Only posts update tasks for the files and cache entries of both roots and returns without
     * waiting for them.
     */
    public static void updateAppUsedSize() {
    	Timber.d("start updateAppUsedSize()");
		sInternalAppStorage.updateSize();
		sExternalAppStorage.updateSize();
    	Timber.d("end updateAppUsedSize()");
    }
    
    /**
     * Called from every SubAppStorage.setSize and per-content update, so every size change
     * triggers a cache reduction pass.
     */
    static void notifyAppUsedSizeChanged() {
		ContentUtility.startReduceCache();
    }
    
    /**
     * Searches the whole internal files directory depth first for an entry whose name equals the
     * given name exactly.
     */
    public static boolean isFileOrFolderExist(String name) {
        return isFileOrFolderExist(getInternalStorageDir("", false), name);
    }

    private static boolean isFileOrFolderExist(String parentPath, String name) {
        File dir = new File(parentPath);
        // listFiles returns null for a missing or unreadable directory, which counts as not found.
        File[] files = dir.listFiles();
        if (files == null)
            return false;
        for (File file : files) {
            // A matching directory name returns true before its contents are searched.
            if (file.getName().equals(name)) {
                return true;
            } else if (file.isDirectory()) {
                if (isFileOrFolderExist(file.getPath(), name))
                    return true;
            }
        }
        return false;
    }

    /**
     * 指定のファイル拡張子を持つファイルすべてを取得します
     * @param extension ファイル拡張子(ドットから指定)
     * @return ArrayList<File>
     */
    public static ArrayList<File> getFilesByFileExtension(String extension) {
        return getFilesByFileExtension(getInternalStorageDir("", false), extension);
    }

    /**
     * An entry whose name ends with the extension is added as is, even a directory, and such a
     * directory is not descended into.
     */
    private static ArrayList<File> getFilesByFileExtension(String path, String extension) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        ArrayList<File> result = new ArrayList<File>();
        if (files == null)
            return result;
        for (File file : files) {
            if (file.getName().endsWith(extension)) {
                result.add(file);
            } else if (file.isDirectory()) {
                result.addAll(getFilesByFileExtension(file.getPath(), extension));
            }
        }
        return result;
    }

    /**
     * 指定の文字列が含まれるファイル名を持つファイルすべてを取得します
     * @param fragment 指定の文字列
     * @return ArrayList<File> 指定の文字列が含まれるファイル名を持つファイルのリスト
     */
    public static ArrayList<File> getFilesWithPartialMatch(String fragment) {
        return getFilesWithPartialMatch(getInternalStorageDir("", false), fragment);
    }

    /**
     * Same walk as the extension search, but matching any name that contains the fragment.
     */
    private static ArrayList<File> getFilesWithPartialMatch(String path, String fragment) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        ArrayList<File> result = new ArrayList<File>();
        if (files == null)
            return result;
        for (File file : files) {
            if (file.getName().contains(fragment)) {
                result.add(file);
            } else if (file.isDirectory()) {
                result.addAll(getFilesWithPartialMatch(file.getPath(), fragment));
            }
        }
        return result;
    }

    /**
     * One directory under an AppStorage root. mRelPath is its path relative to the root, and mSize
     * is -1 until the first size is computed.
     */
    abstract static class SubAppStorage {
		protected long mSize = -1;
		AppStorage mRoot;
		final String mRelPath;
		File mDir;
		/**
		 * mDir is only set in setRoot, so an entry must go through AppStorage.add before any size
		 * update runs.
		 */
		public SubAppStorage(String relativePath) {
			super();
			mRelPath = relativePath;
		}
		public void setRoot(AppStorage root) {
			mRoot = root;
			mDir = new File(mRoot.getRootDirPath(), mRelPath);
			Timber.d("%s#setRoot(%s): mDir=%s", this, root, mDir);
		}
		/**
		 * Computes synchronously when async is false or no size is known yet; otherwise returns
		 * the cached value, which may be stale.
		 */
		public long getSize(boolean async) {
			Timber.d("%s#getSize(%s)", this, async);
			if (async == false || mSize < 0)
				updateSize(true, false);
			Timber.d("%s#getSize() -> %d", this, mSize);
			return mSize;
		}
		/**
		 * Every stored size, even an unchanged one, triggers notifyAppUsedSizeChanged.
		 */
		protected void setSize(long size) {
			Timber.d("%s#setSize(%d)", this, size);
			mSize  = size;
			notifyAppUsedSizeChanged();
		}
		public final void updateSize(boolean ignoreSubDirs) {
			updateSize(ignoreSubDirs, true);
		}

		/**
		 * Posts the recomputation as a task named by the directory's absolute path; with
		 * ignoreSubDirs true, registered entries nested inside this directory are not refreshed.
		 */
		public void updateSize(final boolean ignoreSubDirs, boolean async) {
			Timber.d("%s#updateSize(%s, %s)", this, ignoreSubDirs, async);
			SimpleTaskRequest task = new SimpleTaskRequest(mDir.getAbsolutePath()) {
				@Override
				public void run() {
					updateSizeImpl(ignoreSubDirs);
				}
			};
			sUpdateSizeTaskMgr.post(task);
			if (!async) {
				try {
					// Waits on the posted task; any exception is logged and swallowed, so mSize
					// keeps its previous value.
					task.get();
				} catch(Exception e) {
					Timber.d(e, "%s#updateSize(): Error.", this);
				}
				Timber.d("%s#updateSize(%s, %s): done.", this, ignoreSubDirs, async);
			}
		}
		/**
		 * Going through the root's walk leaves out nested directories that have their own entry;
		 * those bytes are counted by that entry's own mSize instead.
		 */
		protected void updateSizeImpl(boolean ignoreSubDirs) {
			Timber.d("start %s#updateSizeImpl(%s)", this, ignoreSubDirs);
			long size = mRoot.updateSizeRecursively(mDir, mRelPath, ignoreSubDirs);
			setSize(size);
			Timber.d("end %s#updateSizeImpl()", this);
		}
		/**
		 * Reaction to an observer event: an asynchronous refresh of this directory that leaves
		 * nested entries alone.
		 */
		public void notifyUpdate() {
			updateSize(true);
		}
		@Override
		public String toString() {
			return getClass().getSimpleName();
		}
	}
	static class DefaultSubAppStorage extends SubAppStorage {
		public DefaultSubAppStorage(String relativePath) {
			super(relativePath);
		}
		@Override
		public String toString() {
			return "DefaultSubAppStorage{" + mRoot + mRelPath + "}";
		}
	}
	/**
	 * Holds downloaded content. Content directories registered in the content cache are excluded
	 * from its size, because getAppUsedSize adds them through ContentUtility.getAllCacheSize.
	 */
	static class ContentCacheAppStorage extends SubAppStorage {
		public ContentCacheAppStorage(String relativePath) {
			super(relativePath);
		}
		/**
		 * A synchronous request (async false) always does the full update, including the
		 * per-content statistics; an asynchronous request computes only when no size is known, and
		 * skips those statistics.
		 */
		@Override
		public long getSize(boolean async) {
			Timber.d("getSize(%s)", async);
			if (async == false)
				updateSize(false, false);
			else if (mSize < 0)
				updateSize(true, false);
			Timber.d("getSize() -> %d", mSize);
			return mSize;
		}
		/**
		 * When ignoreSubDirs is false, first refreshes ContentUtility's per-content sizes for this
		 * path. It then gathers the directories of all registered content and measures mDir with a
		 * filter that rejects exactly those paths.
		 */
		@Override
		public void updateSizeImpl(boolean ignoreSubDirs) {
			Timber.d("start updateSizeImpl(%s)", ignoreSubDirs);
			if (ignoreSubDirs == false)
				ContentUtility.updateCacheSizeAndNumAll(mRelPath);
			final Set<String> contentPaths = new HashSet<>(ContentUtility.getContentDirectoryList((ContentUtility.getAllCacheList("contentId"))));
			// キャッシュ登録済みのコンテンツディレクトリは集計対象外
			long size = FileUtility.getDirSize(mDir, new FileUtility.DirFilter() {
				@Override
				public boolean acceptDirectory(File dir) {
					return !contentPaths.contains(dir.getPath());
				}
			});
			setSize(size);
			Timber.d("end updateSizeImpl()");
		}
		/**
		 * Refreshes only one content item's statistics and then triggers cache reduction; this
		 * entry's own mSize is not touched.
		 */
		private void updateContentSize(String contentId) {
			Timber.d("start updateContentSize(%s)", contentId);
			ContentUtility.updateCacheSizeAndNum(contentId, false);
			notifyAppUsedSizeChanged();
			Timber.d("end updateContentSize()");
		}
		/**
		 * A null contentId falls back to a full asynchronous update including the per-content
		 * statistics; otherwise a per-content task named by the contentId is posted to the shared
		 * manager.
		 */
		public void notifyUpdate(final String contentId) {
			Timber.d("notifyUpdate(%s)", contentId);
			if (contentId == null) {
				updateSize(false);
				return;
			}
			sUpdateSizeTaskMgr.post(new SimpleTaskRequest(contentId){
				@Override
				public void run() {
					updateContentSize(contentId);
				}
			});
		}
	}
	/**
	 * Cover images are not tracked per content, so the contentId is only logged and the whole
	 * directory is refreshed.
	 */
	static class ThumbnailAppStorage extends SubAppStorage {
		public ThumbnailAppStorage(String relativePath) {
			super(relativePath);
		}
		public void notifyUpdate(String contentId) {
			Timber.d("notifyUpdate(%s)", contentId);
			notifyUpdate();
		}
	}
	/**
	 * Temporary files never count toward usage: getSize always reports 0 and every update is
	 * skipped. Because the tmp directory is still registered, the parent cache walk also leaves
	 * its bytes out.
	 */
	static class TmpAppStorage extends SubAppStorage {
		public TmpAppStorage(String relativePath) {
			super(relativePath);
		}
		/**
		 * Returns 0 without touching mSize, so this entry adds nothing to its root's sum.
		 */
		@Override
		public long getSize(boolean async) {
			Timber.d("getSize(%s): No count.", async);
			return 0;
		}
		@Override
		public void updateSize(boolean ignoreSlsAppStorage, boolean async) {
			Timber.d("updateSize(%s, %s): Skip.", ignoreSlsAppStorage, async);
		}
	}

	/**
	 * One storage area whose entries are keyed by relative path. mRootDirPath being non-null is
	 * what marks it as initialized.
	 */
	abstract static class AppStorage {
		String mRootDirPath;
		/**
		 * Kept in insertion order because startWatching notifies the first entry whose key is a
		 * prefix of the changed path.
		 */
		protected final Map<String, SubAppStorage> mSubAppStorageMap = new LinkedHashMap<>();
		public AppStorage() {
		}

		/**
		 * Lazy initialization. Because external initialization returns false without setting the
		 * root path, a later call tries again.
		 */
		public boolean ensureInitialized() {
			return isInitialized() || initialize();
		}
		abstract public boolean initialize();
		
		public String getRootDirPath() { 
			return mRootDirPath;
		}
		
		void setRootDirPath(String rootDirPath) {
			mRootDirPath = rootDirPath;
		}
		
		public boolean isInitialized() {
			return mRootDirPath != null;
		}
		
		/**
		 * setRoot reads getRootDirPath, so setRootDirPath must run before any add. A second entry
		 * with the same relative path replaces the first one in the map.
		 */
		final AppStorage add(SubAppStorage sub) {
			mSubAppStorageMap.put(sub.mRelPath, sub);
			sub.setRoot(this);
			return this;
		}
		
		/**
		 * Returns 0 when initialization fails; otherwise sums the entries' sizes in map order.
		 */
		public long getSize(boolean async) {
			Timber.d("%s#getSize(%s)", this, async);
			if (!ensureInitialized()) {
				Timber.d("%s#getSize(): Failed to initialize.", this);
				return 0;
			}
			long size = 0;
			for (Map.Entry<String, SubAppStorage> entry: mSubAppStorageMap.entrySet()) {
				size += entry.getValue().getSize(async);
			}
			Timber.d("%s#getSize() -> %d", this, size);
			return size;
		}
		
		abstract public void updateSize();
		
		/**
		 * 指定したディレクトリ以下のサイズを取得します．
		 * @param dir 対象ディレクトリ
		 * @param ignoreSlsAppStorage 直下のSubAppStorageのサイズを更新しない場合 true
		 * @return サイズ(byte)
		 */
		protected final long updateSizeRecursively(File dir, String relPath, boolean ignoreSlsAppStorage) {
			if (dir == null || relPath == null) {
				Timber.d("%s#updateSizeRecursively(): Param error. [%s, %s]", this, dir, relPath);
				return 0;
			}
			// A missing or unreadable directory yields a null listing and contributes 0.
			File[] children = dir.listFiles();
			if (children == null) {
				Timber.d("%s#updateSizeRecursively(%s): Failed to get file list.", this, relPath);
				return 0;
			}
			long size = 0;
			for (File child: children) {
				if (child.isDirectory()) {
					// Example: walking "/files" finds child "MW-Product", builds key
					// "/files/MW-Product" and, if that key is registered, skips its bytes. With
					// the flag false, that entry's own asynchronous update is started instead.
					// Unregistered subdirectories are walked with the extended key.
					String key = relPath + "/" + child.getName();
					SubAppStorage sub = mSubAppStorageMap.get(key);
					if (sub != null) {
						if (ignoreSlsAppStorage == false) {
							Timber.v("%s#updateSizeRecursively(%s): Call updateSize for: %s", this, relPath, sub);
							sub.updateSize(ignoreSlsAppStorage);
						} else {
							Timber.v("%s#updateSizeRecursively(%s): Skip calling updateSize for: %s", this, relPath, sub);
						}
					} else {
						size += updateSizeRecursively(child, key, ignoreSlsAppStorage);
					}
				} else {
					size += child.length();
				}
			}
			Timber.v("%s#updateSizeRecursively(%s) -> %d", this, relPath, size);
			return size;
		}
		
		/**
		 * Watches the whole root through the subclass filter. Each change goes to the first entry,
		 * in insertion order, whose relative key is a prefix of the reported subdirectory path.
		 */
		void startWatching() {
			Timber.d("%s#startWatching()", this);
			if (!ensureInitialized()) {
				Timber.d("%s#startWatching(): Failed to initialize.", this);
				return;
			}
			DirectoryObserverUtility.startWatching(mRootDirPath,
					getObserverFilter(),
					new DirectoryEventListener() {
						@Override
						public void onDirectoryChanged(String rootPath, String observingSubDirPath, String subDirPath) {
							for (Map.Entry<String, SubAppStorage> entry: mSubAppStorageMap.entrySet()) {
								if (subDirPath.startsWith(entry.getKey())) {
									entry.getValue().notifyUpdate();
									// Stops at the first match, so with prefix keys only the
									// earliest registered matching entry is refreshed.
									break;
								}
							}
						}
					});
		}
		
		abstract DirectoryObserverFilter getObserverFilter();
		
		@Override
		public String toString() {
			return getClass().getSimpleName();
		}
	}
	
	/**
	 * Rooted at the parent of the internal files directory, with one entry for files and one for
	 * cache. The relative keys come from the real directory names, read when the class loads.
	 */
	static class InternalAppStorage extends AppStorage {
		private static final String FILES_DIR_NAME;
		private static final String CACHE_DIR_NAME;
		static {
			Context context = ContextUtility.getContext();
			FILES_DIR_NAME = context.getFilesDir().getName();
			CACHE_DIR_NAME = context.getCacheDir().getName();
		}
		private static final String REL_PATH_FILES = "/" + FILES_DIR_NAME;
		private static final String REL_PATH_CACHE = "/" + CACHE_DIR_NAME;
		private static final String REL_PATH_LOGS = REL_PATH_FILES + "/" + StorageUtility.LOG_DIR_NAME;
		private static final String REL_PATH_NOTIFICATION = REL_PATH_FILES + "/" + StorageUtility.NOTIFICATION_DIR_NAME;
		
		private DefaultSubAppStorage mFilesAppStorage;
		private DefaultSubAppStorage mCacheAppStorage;
		
		/**
		 * Always succeeds because internal directories are always available. Each call creates new
		 * entries and starts another watch.
		 */
		@Override
		public boolean initialize() {
			Timber.d("start initialize()");
			setRootDirPath(ContextUtility.getContext().getFilesDir().getParent());
			mFilesAppStorage =		new DefaultSubAppStorage(REL_PATH_FILES);
			mCacheAppStorage =		new DefaultSubAppStorage(REL_PATH_CACHE);
			add(mFilesAppStorage);
			add(mCacheAppStorage);
			
			Timber.d("initialize(): mSubAppStorageMap=%s", mSubAppStorageMap);
			startWatching();
			
			Timber.d("end initialize() -> %s", true);
			return true;
		}

		/**
		 * Passes events anywhere under the files or cache directory.
		 */
		@Override
		DirectoryObserverFilter getObserverFilter() {	
			return new DirectoryObserverFilter() {
				@Override
				public boolean accept(String relativePath) {
					if (relativePath.startsWith(REL_PATH_FILES)
							|| relativePath.startsWith(REL_PATH_CACHE)
							) {
						return true;
					}
					return false;
				}
			};
		}

		/**
		 * Both entries update with ignoreSubDirs false; the internal root registers no nested
		 * entries, so this recomputes just the two directories.
		 */
		@Override
		public void updateSize() {
			Timber.d("updateSize()");
			if (!ensureInitialized()) {
				Timber.d("updateSize(): Failed to initialize.");
				return;
			}
			mFilesAppStorage.updateSize(false);
			mCacheAppStorage.updateSize(false);
		}
	}

	/**
	 * These paths are static but not final because external directories can be missing at class
	 * load. initialize assigns them before any filter or walk reads them.
	 */
	static class ExternalAppStorage extends AppStorage {
        private static String FILES_DIR_NAME;
        private static String CACHE_DIR_NAME;
        private static String REL_PATH_FILES;
        private static String REL_PATH_CACHE;
        private static String REL_PATH_LEGACY_CONTENT;
        private static String REL_PATH_CONTENT;
        private static String REL_PATH_COVER;
        private static String REL_PATH_TMP;

        private DefaultSubAppStorage mFilesAppStorage;
        private DefaultSubAppStorage mCacheAppStorage;
        private ContentCacheAppStorage mLegacyContentCacheAppStorage;
        private ContentCacheAppStorage mContentCacheAppStorage;
		private ThumbnailAppStorage mThumbnailAppStorage;
		private TmpAppStorage mTmpAppStorage;
		
		/**
		 * When either external directory is missing, returns false before setting the root path,
		 * so the root stays uninitialized and ensureInitialized retries later.
		 */
		@Override
		public boolean initialize() {
			Timber.d("start initialize()");
			Context context = ContextUtility.getContext();
			File filesDir = context.getExternalFilesDir(null);
			File cacheDir = context.getExternalCacheDir();
			// 外部ストレージのディレクトリが取得できない場合は失敗
			if (filesDir == null || cacheDir == null) {
				Timber.d("initialize(): Failed to get external dirs (%s, %s)", filesDir, cacheDir);
				return false;
			} 
            FILES_DIR_NAME = filesDir.getName();
            CACHE_DIR_NAME = cacheDir.getName();
            REL_PATH_FILES = "/" + FILES_DIR_NAME;
            REL_PATH_CACHE = "/" + CACHE_DIR_NAME;
            REL_PATH_LEGACY_CONTENT = REL_PATH_FILES + "/" + LEGACY_CONTENT_DIR_NAME;
            REL_PATH_CONTENT = REL_PATH_FILES + "/" + CONTENT_DIR_NAME;
            REL_PATH_COVER = REL_PATH_CACHE + "/" + COVER_DIR_NAME;
            REL_PATH_TMP = REL_PATH_CACHE + "/" + TMP_DIR_NAME;

			// The root is the shared parent of the external files and cache directories, so both
			// relative keys resolve under it.
			setRootDirPath(filesDir.getParent());
			mLegacyContentCacheAppStorage =	new ContentCacheAppStorage(REL_PATH_LEGACY_CONTENT);
			mContentCacheAppStorage	  =	new ContentCacheAppStorage(REL_PATH_CONTENT);
			mFilesAppStorage		  = new DefaultSubAppStorage(REL_PATH_FILES);
			mThumbnailAppStorage	  = new ThumbnailAppStorage(REL_PATH_COVER);
			mTmpAppStorage			  = new TmpAppStorage(REL_PATH_TMP);
			mCacheAppStorage		  = new DefaultSubAppStorage(REL_PATH_CACHE);
			// Order matters for startWatching's prefix match: the content, cover and tmp entries
			// come before their parent files and cache entries.
			add(mLegacyContentCacheAppStorage);
			add(mContentCacheAppStorage);
			add(mFilesAppStorage);
			add(mThumbnailAppStorage);
			add(mTmpAppStorage);
            add(mCacheAppStorage);

			Timber.d("initialize(): mSubAppStorageMap=%s", mSubAppStorageMap);
			startWatching();

			Timber.d("end initialize() -> %s", true);
			return true;
		}

		@Override
		DirectoryObserverFilter getObserverFilter() {	
			return new DirectoryObserverFilter() {
				@Override
				public boolean accept(String relativePath) {
                    // && binds tighter than ||, so this accepts paths under files except the two
                    // content directories, or under cache except covers and tmp. Those excluded
                    // directories are refreshed through download and content events instead.
                    if (relativePath.startsWith(REL_PATH_FILES) && !relativePath.startsWith(REL_PATH_LEGACY_CONTENT) && !relativePath.startsWith(REL_PATH_CONTENT)
                            || relativePath.startsWith(REL_PATH_CACHE) && !relativePath.startsWith(REL_PATH_COVER) && !relativePath.startsWith(REL_PATH_TMP)) {
						return true;
					}
					return false;
				}
			};
		}

		/**
		 * Adds download and content listeners on top of the base observer, so the directories the
		 * filter excludes still get size updates. Each call registers another pair of listeners.
		 */
		@Override
		void startWatching() {
			Timber.d("startWatching()");
			if (!ensureInitialized()) {
				Timber.d("startWatching(): Failed to initialize.");
				return;
			}
			super.startWatching();
			// add listener
			DownloadEventHandler.getInstance().registerListener(new DownloadEventAdapter(){
				@Override
				public void onProgressChanged(DownloadRequest request, int progress) {
				}
				// Files whose local path matches the insert-file pattern are ignored. Otherwise a
				// request path starting with "thumbnail" goes to the cover entry, and anything
				// else goes to the content cache that useLegacyCache picks for that content.
				@Override
				public void onDownloadFinished(DownloadRequest request, DownloadRequest.Result result) {
					// 差込ファイルは対象外
					if (InsertUtility.INSERT_FILE_DIR_PATTERN.matcher(request.getLocalFilePath()).matches()) {
						return;
					}
					// 表紙 or それ以外(zip)
					if (request.getPath().startsWith("thumbnail")) {
                        mThumbnailAppStorage.notifyUpdate(request.getContentId());
					} else {
                        if (ContentUtility.useLegacyCache(request.getContentId())) {
                            mLegacyContentCacheAppStorage.notifyUpdate(request.getContentId());
                        } else {
                            mContentCacheAppStorage.notifyUpdate(request.getContentId());
                        }
					}
				}
				@Override
				public void onInflateFinished(DownloadRequest request) {
					// An inflate (unpacking) finishing changes the content directory, so it picks
					// between the legacy and current content cache the same way a download does.
					if (ContentUtility.useLegacyCache(request.getContentId())) {
                    mLegacyContentCacheAppStorage.notifyUpdate(request.getContentId());
                    } else {
                        mContentCacheAppStorage.notifyUpdate(request.getContentId());
                    }
				}
			});
			ContentEventHandler.getInstance().registerListener(new ContentEventAdapter() {
				// Both content caches are notified because this handler does not check which one
				// held the deleted content.
				@Override
				public void onContentFileDeleted(String contentId) {
                    mLegacyContentCacheAppStorage.notifyUpdate(contentId);
					mContentCacheAppStorage.notifyUpdate(contentId);
				}
				@Override
				public void onCoverFileDeleted(String contentId) {
					mThumbnailAppStorage.notifyUpdate(contentId);
				}
			});
		}

		/**
		 * ignoreSubDirs false makes the files and cache walks start updates of their nested
		 * content and cover entries as well; the tmp entry ignores its update.
		 */
		@Override
		public void updateSize() {
			Timber.d("updateSize()");
			if (!ensureInitialized()) {
				Timber.d("updateSize(): Failed to initialize.");
				return;
			}
			mFilesAppStorage.updateSize(false);
			mCacheAppStorage.updateSize(false);
		}
	}

	/**
	 * Synchronized, so concurrent callers cannot both pass the checks.
	 */
	public static synchronized void setupStorage() {
        // Returns before the once-only flag is set, so a later call can still run setup once a
        // service type is set.
        if (ServiceType.NONE == ServiceManager.getInstance().getServiceType()) {
            return;
        }
		// getAndSet marks setup as done and reports whether it already was, making this a one-time
		// step.
		if (sIsSetupStorageDone.getAndSet(true)) {
			Timber.d("setupStorage(): Already executed.");
			return;
		}
		// Initialization and the first full size update run only inside the callback, after
		// temporary files are handled; when that callback runs is up to ContentUtility.
		ContentUtility.deleteTempFiles(new Runnable() {
			@Override
			public void run() {
				Timber.d("setupApplication() start updateAppUsedSize.");
				StorageUtility.initialize();
				StorageUtility.updateAppUsedSize();
			}
		});
	}
}
