package jp.ixrivo.app.common.util.storage;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.FileUtility;
import jp.ixrivo.app.common.util.database.CachesV3;
import jp.ixrivo.app.common.util.database.CachesV3_Table;
import jp.ixrivo.app.common.util.storage.observer.DirectoryEventListener;
import jp.ixrivo.app.common.util.storage.observer.DirectoryObserverFilter;
import jp.ixrivo.app.common.util.storage.observer.DirectoryObserverUtility;
import jp.ixrivo.app.common.util.task.SimpleTaskRequest;
import jp.ixrivo.app.common.util.task.TaskManager;
import jp.ixrivo.app.core.content.content.ContentEventAdapter;
import jp.ixrivo.app.core.content.content.ContentEventHandler;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.download.ContentDownloadEventAdapter;
import jp.ixrivo.app.core.content.download.ContentDownloadEventHandler;
import jp.ixrivo.app.core.content.download.DownloadRequest;

import timber.log.Timber;

/**
 * Utility class to calculate an used size of application.
 */
public class AppUsedSizeManager {

	/** At least interval milli seconds for calculating directory size */
	private static final long UPDATE_SIZE_TASK_INTERVAL = 10 * 1000L;

	/** AppStorage for internal storage */
	private static AppStorage sInternalAppStorage = new InternalAppStorage();

	/** AppStorage for built-in external storage */
	private static AppStorage sExternalAppStorage = new ExternalAppStorage(StorageType.INTERNAL);

	/** AppStorage for removable external storage */
	private static AppStorage sRemovableAppStorage = new ExternalAppStorage(StorageType.REMOVABLE);

	/** Holder of serialized update size task */
	private static TaskManager<Void> sUpdateSizeTaskMgr = new TaskManager<>(
			"UpdateSizeTask", UPDATE_SIZE_TASK_INTERVAL);

	/**
	 * Initialize all app storages.
	 */
	public static synchronized void initialize() {
		// Removable storage is set up only when present now. If it is absent, getSize and
		// updateSize set it up later through ensureInitialized.
		Timber.v("start");
		sInternalAppStorage.initialize();
		sExternalAppStorage.initialize();
		if (StorageUtility.isRemovableStorageAvailable()) {
			sRemovableAppStorage.initialize();
		}
		Timber.v("end");
	}

	/**
	 * Get application used size.
	 *
	 * @param storageType Application used size for the specified storage type is returned.
	 * @param fromCache If true, then cached data is returned.
	 *                  When cached data size is minus, then updates size and returns new data.
	 * @return App used size
	 */
	public static long getAppUsedSize(StorageType storageType, boolean fromCache) {
		Timber.v("start (%s, %s)", storageType, fromCache);

		long result;
		// Every type other than REMOVABLE reports the app's internal area plus its built-in
		// external area, e.g. 40 MB internal + 260 MB external gives 300 MB.
		if (storageType != StorageType.REMOVABLE) {
			result = sInternalAppStorage.getSize(fromCache) + sExternalAppStorage.getSize(fromCache);

		} else {
			result = sRemovableAppStorage.getSize(fromCache);
		}

		Timber.v("end -> %d", result);
		return result;
	}

	/**
	 * Update app used size for all storage.
	 */
	public static void updateAppUsedSize() {
		// INTERNAL also refreshes the built-in external area; see updateAppUsedSize(StorageType).
		updateAppUsedSize(StorageType.INTERNAL);
		if (StorageUtility.isRemovableStorageAvailable()) {
			updateAppUsedSize(StorageType.REMOVABLE);
		}
	}

	/**
	 * Update app used size for the specified storage.
	 *
	 * @param storageType Storage type to update.
	 */
	public static void updateAppUsedSize(StorageType storageType) {
		Timber.v("start (%s)", storageType);
		if (storageType != StorageType.REMOVABLE) {
			sInternalAppStorage.updateSize();
			sExternalAppStorage.updateSize();
		} else {
			sRemovableAppStorage.updateSize();
		}
		Timber.v("end");
	}

	/**
	 * Called after every sub storage size change. InternalAppStorage and the built-in
	 * ExternalAppStorage both carry INTERNAL, so changes in either can start cache reduction.
	 * Removable changes never do.
	 */
	static void notifyAppUsedSizeChanged(StorageType storageType) {
		// NOTE: Now, only INTERNAL storage has auto deletion.
		if (storageType == StorageType.INTERNAL) {
			ContentUtility.startReduceCache(storageType);
		}
	}

	//=================================================================================

	/**
	 * Specific app storage to separate from others.
	 */
	abstract static class AppStorage {
		protected final StorageType mStorageType;
		protected final Map<String, SubAppStorage> mSubAppStorageMap = new LinkedHashMap<>();

		/** Root directory of this app storage like "/storage/emulated/0/Android/data/PACKAGE" */
		String mRootDirPath;

		public AppStorage(StorageType storageType) {
			mStorageType = storageType;
		}

		/**
		 * Ensure storage is initialized
		 * @return If false, in failure.
		 */
		public boolean ensureInitialized() {
			// A storage that failed to initialize, for example because removable media is absent,
			// is tried again on each use.
			return isInitialized() || initialize();
		}

		/**
		 * Get root directory of this app storage
		 */
		public String getRootDirPath() {
			return mRootDirPath;
		}

		/**
		 * Set root directory of this app storage
		 */
		void setRootDirPath(String rootDirPath) {
			mRootDirPath = rootDirPath;
		}

		/**
		 * Return initialization status
		 */
		public boolean isInitialized() {
			// The root path doubles as the initialized flag, since it is set only after the
			// directories were resolved.
			return mRootDirPath != null;
		}

		/**
		 * Initialize this
		 * @return If false, in failure.
		 */
		public abstract boolean initialize();

		abstract DirectoryObserverFilter getObserverFilter();

		public abstract void updateSize();

		/**
		 * Add a sub app storage info to this.
		 */
		final AppStorage add(SubAppStorage storage) {
			// Keyed by relative path such as "/files", so adding the same path again replaces the
			// entry. This must run after setRootDirPath, because setRoot builds the directory from
			// the root path. Insertion order matters because the directory listener notifies the
			// first key that prefixes the changed path.
			mSubAppStorageMap.put(storage.mRelPath, storage);
			storage.setRoot(this);
			return this;
		}

		public long getSize(boolean fromCache) {
			Timber.v("%s#getSize(%s)", this, fromCache);

			// A storage that cannot be initialized, e.g. with no removable media, counts as 0
			// instead of failing.
			if (! ensureInitialized()) {
				Timber.d("%s#getSize(): Failed to initialize.", this);
				return 0L;
			}

			long result = 0L;
			// Sub storages do not overlap in this sum, because the recursive scan stops at every
			// nested sub storage.
			for (Map.Entry<String, SubAppStorage> entry : mSubAppStorageMap.entrySet()) {
				result += entry.getValue().getSize(fromCache);
			}
			Timber.v("%s#getSize() -> %d", this, result);
			return result;
		}

		/**
		 * Update size recursively.
		 *
		 * @param dir Target directory.
		 * @param relPath Relative path from this storage root path.
		 * @param skipSubStorage Should skip updating sub app storage size.
		 * @return Size of target directory.
		 */
		protected final long updateSizeRecursively(File dir, String relPath, boolean skipSubStorage) {
			// Validate parameters.
			if (dir == null || relPath == null) {
				Timber.d("%s#updateSizeRecursively(): Param error. [%s, %s]", this, dir, relPath);
				return 0L;
			}

			// Null when dir is not a directory or cannot be read, and such a directory counts as
			// 0.
			File[] files = dir.listFiles();
			if (files == null) {
				Timber.d("%s#updateSizeRecursively(%s): Failed to get file list.", this, relPath);
				return 0L;
			}

			long result = 0L;
			for (File file : files) {
				if (file.isDirectory()) {
					// Builds keys in the same form as mSubAppStorageMap, e.g. "/cache" + '/' +
					// "covers" gives "/cache/covers".
					String newRelPath = relPath + '/' + file.getName();
					final SubAppStorage subAppStorage = mSubAppStorageMap.get(newRelPath);
					if (subAppStorage != null) {
						// Sub app storages are counted on their own.
						if (! skipSubStorage) {
							Timber.v("%s#updateSizeRecursively(%s): Call updateSize for: %s", this, relPath, subAppStorage);
							// skipSubStorage is false here, so the nested update runs
							// asynchronously and in turn refreshes its own nested storages.
							subAppStorage.updateSize(skipSubStorage);
						} else {
							Timber.v("%s#updateSizeRecursively(%s): Skip calling updateSize for: %s", this, relPath, subAppStorage);
						}
						// The size of a nested sub storage is never added to this total.
						continue;
					}

					result += updateSizeRecursively(file, newRelPath, skipSubStorage);

				} else {
					// Only regular file lengths are summed, so directory entries themselves add
					// nothing.
					result += file.length();
				}
			}

			return result;
		}

		void startWatching() {
			Timber.v("%s#startWatching()", this);

			if (! ensureInitialized()) {
				Timber.d("%s#startWatching(): Failed to initialize.", this);
				return;
			}

			DirectoryObserverUtility.startWatching(
					mRootDirPath,
					getObserverFilter(),
					new DirectoryEventListener() {
						@Override
						public void onDirectoryChanged(String event, String oldPath, String path) {
							// Find a directory has been changed, then notify an update to this root storage.
							for (Map.Entry<String, SubAppStorage> entry : mSubAppStorageMap.entrySet()) {
								// Only the first matching key in insertion order is notified, so a
								// longer path must be added before its parent. Only events
								// accepted by getObserverFilter arrive here.
								if (path.startsWith(entry.getKey())) {
									entry.getValue().notifyUpdate();
									break;
								}
							}
						}
					});
		}

		@Override
		public String toString() {
			return getClass().getSimpleName() + ":" + mStorageType;
		}
	}

	// =================================================================================

	/**
	 * Specific sub application storage to separate from others.
	 */
	abstract static class SubAppStorage {
		final String mRelPath;
		File mDir;

		/**
		 * -1 means not measured yet, and getSize then measures synchronously.
		 */
		protected long mSize = -1;

		AppStorage mRoot;

		public SubAppStorage(String relPath) {
			mRelPath = relPath;
		}

		public void setRoot(AppStorage root) {
			mRoot = root;
			// Relative paths start with '/', e.g. root ".../PACKAGE" with "/files" gives
			// ".../PACKAGE/files".
			mDir = new File(root.getRootDirPath(), mRelPath);
			Timber.d("%s#setRoot(%s): mDir=%s", this, root, mDir);
		}

		public StorageType getStorageType() {
			return mRoot.mStorageType;
		}

		/**
		 * Return size of this sub storage directory.
		 *
		 * @param fromCache If true, then cached data is returned.
		 *                  When cached data size is minus, then updates size and returns new data.
		 */
		public long getSize(boolean fromCache) {
			// This is a synchronous update that skips nested sub storages, because they report
			// their own sizes.
			if (! fromCache || mSize < 0L) {
				updateSize(true, false);
			}
			Timber.v("%s#getSize(%s) -> %d", this, fromCache, mSize);
			return mSize;
		}

		protected void setSize(long size) {
			Timber.d("%s#setSize(%d)", this, size);
			// Every stored size triggers notifyAppUsedSizeChanged, which may start cache
			// reduction.
			mSize = size;
			AppUsedSizeManager.notifyAppUsedSizeChanged(getStorageType());
		}

		/**
		 * Update size of this sub storage directory.
		 *
		 * @param skipSubStorage Should skip updating sub app storage.
		 */
		public final void updateSize(boolean skipSubStorage) {
			updateSize(skipSubStorage, true);
		}

		/**
		 * Update size of this sub storage directory.
		 *
		 * @param skipSubStorage Should skip updating sub app storage.
		 * @param async If true, then calls asynchronously. Otherwise, waits to finish.
		 */
		public void updateSize(final boolean skipSubStorage, boolean async) {
			Timber.v("%s#updateSize(%s, %s)", this, skipSubStorage, async);

			// The task is named by the directory path and runs on the shared serialized manager,
			// built with an interval of UPDATE_SIZE_TASK_INTERVAL (10 seconds).
			SimpleTaskRequest request = new SimpleTaskRequest(mDir.getAbsolutePath()) {
				@Override
				public void run() {
					updateSizeImpl(skipSubStorage);
				}
			};
			sUpdateSizeTaskMgr.post(request);

			if (! async) {
				try {
					// A failure is only logged. mSize then keeps its previous value, possibly
					// still -1.
					request.get();
				} catch (Exception e) {
					Timber.d(e, "%s#updateSize(): Error.", this);
				}
				Timber.v("%s#updateSize(%s, %s): done.", this, skipSubStorage, async);
			}
		}

		/**
		 * Update size of this sub storage directory.
		 *
		 * @param skipSubStorage Should skip updating sub app storage.
		 */
		protected void updateSizeImpl(final boolean skipSubStorage) {
			Timber.v("start %s#updateSizeImpl(%s)", this, skipSubStorage);
			long size = mRoot.updateSizeRecursively(mDir, mRelPath, skipSubStorage);
			setSize(size);
			Timber.v("end %s#updateSizeImpl()", this);
		}

		/**
		 * Notify the directory has been updated.
		 */
		public void notifyUpdate() {
			// Runs asynchronously and skips nested sub storages, which are notified separately.
			updateSize(true);
		}

		@Override
		public String toString() {
			return getClass().getSimpleName();
		}
	}

	/**
	 * AppStorage for internal storage
	 */
	static class InternalAppStorage extends AppStorage {
		/**
		 * Resolved when the class loads, so ContextUtility must already hold a context. For a
		 * files dir named "files", REL_PATH_FILES becomes "/files".
		 */
		private static final String FILES_DIR_NAME = ContextUtility.getContext().getFilesDir().getName();
		private static final String CACHE_DIR_NAME = ContextUtility.getContext().getCacheDir().getName();

		private static final String REL_PATH_FILES = "/" + FILES_DIR_NAME;
		private static final String REL_PATH_CACHE = "/" + CACHE_DIR_NAME;

		private static final String REL_PATH_LOGS = REL_PATH_FILES + "/" + StorageUtility.LOG_DIR_NAME;
		private static final String REL_PATH_NOTIFICATION = REL_PATH_FILES + "/MW-Notification";

		private DefaultSubAppStorage mFilesAppStorage;
		private DefaultSubAppStorage mCacheAppStorage;

		InternalAppStorage() {
			super(StorageType.INTERNAL);
		}

		@Override
		public boolean initialize() {
			Timber.d("start initialize()");

			Context context = ContextUtility.getContext();

			// The root is the parent of the files dir, so both the files and cache dirs sit under
			// it.
			setRootDirPath(context.getFilesDir().getParent());

			mFilesAppStorage = new DefaultSubAppStorage(REL_PATH_FILES);
			mCacheAppStorage = new DefaultSubAppStorage(REL_PATH_CACHE);

			add(mFilesAppStorage);
			add(mCacheAppStorage);
			Timber.d("initialize(): mSubAppStorageMap=%s", mSubAppStorageMap);

			startWatching();

			Timber.d("end initialize() -> %s", true);
			return true;
		}

		@Override
		DirectoryObserverFilter getObserverFilter() {
			// Target only cache or files folder
			return new DirectoryObserverFilter() {
				@Override
				public boolean accept(String relPath) {
					// relPath is relative to the root, in the same form as the mSubAppStorageMap
					// keys.
					return relPath.startsWith(REL_PATH_FILES)
							|| relPath.startsWith(REL_PATH_CACHE);
				}
			};
		}

		@Override
		public void updateSize() {
			Timber.v("updateSize()");
			if (! ensureInitialized()) {
				Timber.d("updateSize(): Failed to initialize.");
				return;
			}

			// false lets the scan also update any nested sub storage it meets.
			mFilesAppStorage.updateSize(false);
			mCacheAppStorage.updateSize(false);
		}

		@Override
		public String toString() {
			return getClass().getSimpleName();
		}
	}

	/**
	 * AppStorage for external storage
	 */
	static class ExternalAppStorage extends AppStorage {
		private static String FILES_DIR_NAME;
		private static String CACHE_DIR_NAME;

		private static String REL_PATH_FILES;
		private static String REL_PATH_CACHE;

		private static String REL_PATH_CONTENT;
		private static String REL_PATH_COVER;
		private static String REL_PATH_TMP;

		private ContentCacheAppStorage mContentCacheAppStorage;

		private ThumbnailAppStorage mThumbnailAppStorage;

		private DefaultSubAppStorage mFilesAppStorage;
		private DefaultSubAppStorage mCacheAppStorage;
		private TmpAppStorage mTmpAppStorage;

		ExternalAppStorage(StorageType type) {
			super(type);
		}

		@Override
		public boolean initialize() {
			Timber.d("[%s] start", mStorageType);

			ExternalFilesDir externalFilesDir = ExternalFilesDir.of(mStorageType);

			ExternalCacheDir externalCacheDir = ExternalCacheDir.of(mStorageType);

			// of returns null when that storage cannot be obtained. The root path then stays null,
			// so the next use tries again.
			if (externalFilesDir == null || externalCacheDir == null) {
				Timber.d("[%s] Failed to get external dirs (%s, %s)", mStorageType, externalFilesDir, externalCacheDir);
				return false;  // Failed
			}

			FILES_DIR_NAME = externalFilesDir.getName();
			CACHE_DIR_NAME = externalCacheDir.getName();

			REL_PATH_FILES = "/" + FILES_DIR_NAME;
			REL_PATH_CACHE = "/" + CACHE_DIR_NAME;

			// "covers" and "tmp" must match the names ExternalCacheDir gives CoversRoot and
			// TmpRoot.
			REL_PATH_CONTENT = REL_PATH_FILES + "/MW-Product";
			REL_PATH_COVER = REL_PATH_CACHE + "/covers";
			REL_PATH_TMP = REL_PATH_CACHE + "/tmp";

			// REL_PATH_CACHE is resolved against this root, so the cache dir is expected to share
			// the files dir's parent.
			setRootDirPath(externalFilesDir.getParent());

			mContentCacheAppStorage = new ContentCacheAppStorage(REL_PATH_CONTENT, externalFilesDir);
			mFilesAppStorage = new DefaultSubAppStorage(REL_PATH_FILES);
			mThumbnailAppStorage = new ThumbnailAppStorage(REL_PATH_COVER);
			mTmpAppStorage = new TmpAppStorage(REL_PATH_TMP);

			// Ignore sub folder of this because they are counted by explicit AppStorage
			mCacheAppStorage = new DefaultSubAppStorage(REL_PATH_CACHE);

			// The order serves the directory listener. Content comes before files, and covers and
			// tmp come before cache, so the longer prefix matches first.
			add(mContentCacheAppStorage);
			add(mFilesAppStorage);
			add(mThumbnailAppStorage);
			add(mTmpAppStorage);
			add(mCacheAppStorage);
			Timber.d("[%s] mSubAppStorageMap=%s", mStorageType, mSubAppStorageMap);

			startWatching();

			Timber.d("[%s] end -> %s", mStorageType, true);
			return true;
		}

		@Override
		DirectoryObserverFilter getObserverFilter() {
			// Target cache or files folder, but exclude content, covers, and tmp, because they have explicit
			// AppStorages and ignored for updating size.
			return new DirectoryObserverFilter() {
				@Override
				public boolean accept(String relPath) {
					// Content, covers and tmp are left out because the download and content events
					// below update them.
					return (relPath.startsWith(REL_PATH_FILES) && !relPath.startsWith(REL_PATH_CONTENT))
							|| (relPath.startsWith(REL_PATH_CACHE) && !relPath.startsWith(REL_PATH_COVER) && !relPath.startsWith(REL_PATH_TMP));
				}
			};
		}

		@Override
		void startWatching() {
			Timber.v("[%s] start", mStorageType);

			if (! ensureInitialized()) {
				Timber.d("[%s] Failed to initialize.", mStorageType);
				return;
			}

			super.startWatching();

			ContentDownloadEventHandler.getInstance().registerListener(new ContentDownloadEventAdapter() {
				@Override
				public void onProgressChanged(DownloadRequest req, int progressRate) {
					// Do nothing
				}
				@Override
				public void onDownloadFinished(DownloadRequest req, DownloadRequest.Result result) {
					// Downloads into the thumbnail directory update covers, and any other download
					// updates content.
					if (ContentUtility.isThumbnailDirectory(req.getPath())) {
						// This is not content but thumbnail
						mThumbnailAppStorage.notifyUpdate(req.getProduct());
					} else {
						mContentCacheAppStorage.notifyUpdate(req.getProduct());
					}
				}
				@Override
				public void onInflateFinished(DownloadRequest req) {
					mContentCacheAppStorage.notifyUpdate(req.getProduct());
				}
			});

			ContentEventHandler.getInstance().registerListener(new ContentEventAdapter() {
				@Override
				public void onContentFileDeleted(Product product, StorageType srcStorageType) {
					mContentCacheAppStorage.notifyUpdate(product);
				}
				@Override
				public void onCoverFileDeleted(Product product) {
					mThumbnailAppStorage.notifyUpdate(product);
				}
			});
		}

		@Override
		public void updateSize() {
			Timber.v("[%s] start", mStorageType);
			if (! ensureInitialized()) {
				Timber.d("[%s] Failed to initialize.", mStorageType);
				return;
			}

			// Only the two top-level storages are started. Their scans reach content, covers and
			// tmp as nested sub storages, and tmp ignores updates.
			mFilesAppStorage.updateSize(false);
			mCacheAppStorage.updateSize(false);
		}
	}

	/**
	 * Files and caches area under application directories
	 * hierarchical structure.
	 */
	static class DefaultSubAppStorage extends SubAppStorage {
		public DefaultSubAppStorage(String relPath) {
			super(relPath);
		}

		@Override
		public String toString() {
			return "DefaultSubAppStorage{" + mRoot + mRelPath + "}";
		}
	}

	/**
	 * Contents like cache of applications.
	 */
	static class ContentCacheAppStorage extends SubAppStorage {
		private final ExternalFilesDir mExternalFilesDir;

		public ContentCacheAppStorage(String relPath, ExternalFilesDir externalFilesDir) {
			super(relPath);
			mExternalFilesDir = externalFilesDir;
		}

		@Override
		public long getSize(boolean fromCache) {
			// A full refresh (false) also recomputes every product's size in the database. Reading
			// from cache measures only when nothing is known yet.
			if (! fromCache) {
				updateSize(false, false);
			} else {
				if (mSize < 0L) {
					updateSize(true, false);
				}
			}
			long otherSize = mSize;
			long allCacheSize = ContentUtility.getAllCacheSize(getStorageType());

			// The database total for cached products plus files in the content dir that belong to
			// none of them, e.g. 300 MB + 5 MB = 305 MB.
			long result = allCacheSize + otherSize;
			Timber.v("%s#getSize(%s) -> %d (allCacheSize=%d + otherSize=%d)",
					this, fromCache, result, allCacheSize, otherSize);

			return result;
		}

		@Override
		public void updateSizeImpl(boolean skipSubStorage) {
			Timber.v("start (%s)", skipSubStorage);

			// Here skipSubStorage decides whether the per-product database sizes are recomputed.
			if (! skipSubStorage) {
				ContentUtility.updateCacheSizeAndNumAll(getStorageType());
			}

			List<CachesV3> cachesV3List = ContentUtility.getAllCacheListByStorage(getStorageType(),
					CachesV3_Table.productId, CachesV3_Table.contentType, CachesV3_Table.segmentNo);
			List<String> contentDirList = new ArrayList<>(cachesV3List.size());

			for (CachesV3 cachesV3 : cachesV3List) {
				Product p = new Product(cachesV3.productId, cachesV3.contentType, cachesV3.segmentNo);
				File contentDir = mExternalFilesDir.getProductDir(p);
				contentDirList.add(contentDir.getPath());
			}

			// Product dirs are skipped in the walk because the database already counts them. Their
			// paths must equal getPath of the visited directories.
			final Set<String> contentDirSet = new HashSet<>(contentDirList);
			long size = FileUtility.getDirSize(mDir, new FileUtility.DirFilter() {
				@Override
				public boolean acceptDirectory(File dir) {
					return ! contentDirSet.contains(dir.getPath());
				}
			});
			setSize(size);

			Timber.v("end");
		}

		private void updateContentSize(final Product p) {
			Timber.v("start updateContentSize(%s)", p);

			// Updates only this product's database entry and leaves mSize as it is.
			ContentUtility.updateCacheSizeAndNum(p, false);

			AppUsedSizeManager.notifyAppUsedSizeChanged(getStorageType());

			Timber.v("end updateContentSize()");
		}

		public void notifyUpdate(final Product product) {
			Timber.v("notifyUpdate(%s)", product);
			// Without a product id, the whole content storage is rescanned, including every
			// database size.
			if (product.getProductId() == null) {
				updateSize(false);  // Call super
			} else {
				// Run a Task in sUpdateSizeTaskMgr for product size update.
				sUpdateSizeTaskMgr.post(new SimpleTaskRequest(product.getProductId()) {
					@Override
					public void run() {
						updateContentSize(product);
					}
				});
			}
		}
	}

	/**
	 * Files thumbnails dir of applications.
	 */
	static class ThumbnailAppStorage extends SubAppStorage {
		public ThumbnailAppStorage(String relPath) {
			super(relPath);
		}

		public void notifyUpdate(Product product) {
			// The product is only logged, and the whole covers directory is rescanned.
			Timber.d("%s#notifyUpdate(%s)", this, product);

			// Simply call parent
			super.notifyUpdate();
		}
	}

	/**
	 * Files tmp dir of applications.
	 */
	static class TmpAppStorage extends SubAppStorage {
		public TmpAppStorage(String relPath) {
			super(relPath);
		}

		@Override
		public long getSize(boolean fromCache) {
			// No count
			// Do not care about caller specified parameter 'fromCache'
			Timber.d("%s#getSize(%s): No count.", this, fromCache);
			// Temporary files are never counted. Because tmp is registered as a sub storage,
			// parent scans skip it too.
			return 0L;
		}

		/**
		 * No task is ever posted, so mSize stays -1. getSize above never reads it.
		 */
		@Override
		public void updateSize(boolean skipSubStorage, boolean async) {
			// Skip
			Timber.d("updateSize(%s, %s): Skip.", skipSubStorage, async);
		}
	}
}
