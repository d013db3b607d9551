package jp.ixrivo.app.common.util.storage;

import java.io.File;
import java.util.List;

/**
 * Internal/External cache directory manager, wrapping {@link File}.
 */
public class ExternalCacheDir extends MwFile {

	/**
	 * Internal constructor, and only could be called from {@link Provider} that is the one with right to
	 * create {@link ExternalCacheDir}.
	 *
	 * @param path Path.
	 */
	ExternalCacheDir(String path) {
		// Constructors are package-private, so other code obtains instances through the static
		// lookups backed by Provider.
		super(path);
	}

	/**
	 * Internal constructor, and only could be called from {@link Provider} that is the one with right to
	 * create {@link ExternalCacheDir}.
	 *
	 * @param parent Parent directory path.
	 * @param child Relative path.
	 */
	ExternalCacheDir(String parent, String child) {
		super(parent, child);
	}

	/**
	 * Internal constructor, and only could be called from {@link Provider} that is the one with right to
	 * create {@link ExternalCacheDir}.
	 *
	 * @param parent Parent directory path.
	 * @param child Relative path.
	 */
	ExternalCacheDir(File parent, String child) {
		super(parent, child);
	}

	/**
	 * Internal constructor, and only could be called from {@link Provider} that is the one with right to
	 * create {@link ExternalCacheDir}.
	 *
	 * @param path Storage root.
	 * @param type {@link StorageType}.
	 */
	ExternalCacheDir(String path, StorageType type) {
		super(path, type);
	}

	//====================================================================================
	// Covers directory which is root of cover images.

	/**
	 * Get covers root directory at upper directory.
	 */
	public CoversRoot getCoversRoot() {
		// Each call builds a new object for "covers" under this directory. AppUsedSizeManager
		// measures the same path as "/covers" under the cache dir, so renaming it means changing
		// both.
		return new CoversRoot(this);
	}

	/**
	 * Return covers directory under the covers root directory with the specified path as a suffix.
	 * Note that covers root directory should be made by {@link #getCoversRoot()}.
	 *
	 * @return Covers directory object.
	 */
	public MwFile getCoversDir(String suffix) {
		// Appends suffix under the covers root, e.g. ".../covers/" + suffix.
		return getCoversRoot().getCoversDir(suffix);
	}

	//====================================================================================
	// Tmp directory for temporary files like extracting directory.

	/**
	 * Get tmp root directory at upper directory.
	 */
	public TmpRoot getTmpRoot() {
		// Each call builds a new object for "tmp", which AppUsedSizeManager leaves out of the used
		// size.
		return new TmpRoot(this);
	}

	/**
	 * Gets tmp directory under the tmp root directory with time-suffixed path.
	 * Note that tmp root directory should be made by {@link #getTmpRoot()}.
	 *
	 * @return Tmp directory object.
	 */
	public MwFile getTmpDir() {
		return getTmpRoot().getTmpDir();
	}

	//====================================================================================
	// Static methods

	/**
	 * Get built-in external cache directory.
	 *
	 * @return Built-in external cache directory object.
	 */
	public static ExternalCacheDir ofInternal() { return Provider.getInstance().getDirOfInternal(); }

	/**
	 * Get removable used external cache directory.
	 *
	 * @return Removable external cache directory object.
	 */
	public static ExternalCacheDir ofRemovable() { return Provider.getInstance().getDirOfRemovable(); }

	/**
	 * Get external cache directory, whose type is preferred on the device.
	 *
	 * @return Device preferred external cache directory object.
	 */
	public static ExternalCacheDir ofDevicePreferred() { return Provider.getInstance().getDirOfDevicePreferred(); }

	/**
	 * Get external cache directory, whose type is the one of the expectation.
	 *
	 * @param storageType Expected storage type.
	 * @return External cache directory object, or null if the specified type of directory couldn't be obtained.
	 */
	public static ExternalCacheDir of(StorageType storageType){ return Provider.getInstance().getDirOf(storageType); }

	/**
	 * Get the built-in and removable external storage list.
	 *
	 * @return Storage list.
	 */
	public static List<ExternalCacheDir> getStorageList() { return Provider.getInstance().getStorageList(); }

	/**
	 * Get the built-in and removable external storage list in preferred order.
	 *
	 * @return Storage list.
	 */
	public static List<ExternalCacheDir> getPreferredStorageList() { return Provider.getInstance().getPreferredStorageList(); }

	//====================================================================================
	// Inner Classes

	/**
	 * Covers directory which is root of cover images.
	 */
	public static class CoversRoot extends MwFile {

		/**
		 * Constructor.
		 *
		 * @param parent The instance on which this is based.
		 */
		CoversRoot(ExternalCacheDir parent) {
			super(parent, "covers");
		}

		/**
		 * Return covers directory under the covers root directory with the specified path as a suffix.
		 *
		 * @return Covers directory object.
		 */
		public MwFile getCoversDir(String suffix) {
			return new MwFile(this, suffix);
		}
	}

	/**
	 * Tmp directory for temporary files like extracting directory.
	 */
	public static class TmpRoot extends MwFile {

		/**
		 * Constructor.
		 *
		 * @param parent The instance on which this is based.
		 */
		TmpRoot(ExternalCacheDir parent) {
			super(parent, "tmp");
		}

		/**
		 * Gets tmp directory under the tmp root directory with time-suffixed path.
		 *
		 * @return Tmp directory object.
		 */
		public MwFile getTmpDir() {
			// The suffix is the current time in milliseconds, so two calls within the same
			// millisecond yield the same path.
			return new MwFile(this, Long.toString(System.currentTimeMillis()));
		}
	}

	/**
	 * External cache directory provider.
	 */
	static class Provider extends ExternalDirProvider<ExternalCacheDir> {

		//====================================================================================
		// Static members

		private final static Provider INSTANCE = new Provider();

		/**
		 * One eager instance serves every static lookup above.
		 */
		static Provider getInstance() { return INSTANCE; }

		//====================================================================================
		// Overrides

		@Override
		protected ExternalCacheDir getDir(String path) { return new ExternalCacheDir(path); }

		@Override
		protected ExternalCacheDir getDir(String parent, String child) { return new ExternalCacheDir(parent, child); }

		@Override
		protected ExternalCacheDir getDir(String storageRoot, StorageType storageType) {
			return new ExternalCacheDir(storageRoot, storageType);
		}

		/**
		 * Android returns null here when shared storage is currently unavailable.
		 */
		@Override
		protected File getContextDir() { return mContext.getExternalCacheDir(); }

		@Override
		protected File[] getContextDirs() {
			// Android returns one entry per storage volume, and an entry is null when that volume
			// is unavailable.
			return mContext.getExternalCacheDirs();
		}
	}
}
