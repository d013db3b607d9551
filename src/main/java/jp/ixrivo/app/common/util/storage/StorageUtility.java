/*
 * Static storage helpers: reading and writing the cache storage type in Configuration, and listing
 * the app's file and cache directories across volumes. They also check whether primary and
 * removable storage are mounted, measure total and usable space with retries, create .nomedia
 * files and format byte sizes. Used-size tracking is delegated to AppUsedSizeManager. setupStorage
 * is the one-time entry point: it deletes temp files, and in the completion callback it
 * initializes AppUsedSizeManager and then computes the used sizes.
 */
package jp.ixrivo.app.common.util.storage;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.ixrivo.app.R;
import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.FileUtility;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.service.ServiceManager;

import timber.log.Timber;

/**
 * ストレージに関する共通処理を集約する.
 */
public class StorageUtility {
	/**
	 * Static-only helper, never instantiated.
	 */
	private StorageUtility() {
	}

	/** コンテンツディレクトリ. */
	public static final String CONTENT_DIR_NAME = "MW-Product";

	/** 旧コンテンツディレクトリ. */
	public static final String LEGACY_CONTENT_DIR_NAME = "MW-Content";

	/** 通知ディレクトリ. */
	public static final String NOTIFICATION_DIR_NAME = "MW-Notification";

	/** ログを書き込むディレクトリ. (リソース未設定時は "logs") */
	public static final String LOG_DIR_NAME;
	static {
		// Runs when the class is first used, so ContextUtility.getContext() must already return a
		// context by then. An empty resource falls back to "logs".
		String logDirName = ContextUtility.getContext().getString(R.string.log_dir_name);
		LOG_DIR_NAME = TextUtils.isEmpty(logDirName) ? "logs" : logDirName;
	}

	/** 表紙画像用ディレクトリ. */
	public static final String COVER_DIR_NAME = "covers";

	/** フォント用ディレクトリ. */
	public static final String FONTS_DIR_NAME = "fonts";

	/** クリッピング用ディレクトリ. */
	public static final String CLIPPING_DIR_NAME = "CLIP";

	/** tmpフォルダ名. */
	public static final String TMP_DIR_NAME = "tmp";

	/** メディアスキャン抑制ファイル名. */
	private static final String NO_MEDIA_FILE_NAME = ".nomedia";

	/** ProductClippingFile。 */
	public static final String PRODUCT_CLIPPING_FILE_NAME = "MW-Product";



	/** ストレージのセットアップを実行済みかどうか. */
	private static AtomicBoolean sIsSetupStorageDone = new AtomicBoolean(false);

	/**
	 * キャッシュ保存先のストレージ種別を取得する.
	 *
	 * @return ストレージ種別
	 */
	public static StorageType getCacheStorageType() {
		// The setting holds an int; StorageType.valueOf maps 0 to INTERNAL and 1 to REMOVABLE, and
		// any other value, such as 5, to INTERNAL.
		return StorageType.valueOf((Integer) Configuration.get(ConfigurationKey.CACHE_STORAGE_TYPE));
	}

	/**
	 * ストレージ種別を更新する.
	 *
	 * @param storageType ストレージ種別
	 */
	public static void setCacheStorageType(StorageType storageType) {
		// Stored through toInt so that getCacheStorageType reads back the same type.
		Configuration.put(ConfigurationKey.CACHE_STORAGE_TYPE, storageType.toInt());
	}

	/**
	 * 指定した外部ストレージ種別のアプリのファイル領域を取得する.
	 *
	 * @param storageType ストレージ種別
	 * @return アプリのファイル領域.
	 */
	public static ExternalFilesDir getExternalFilesDir(StorageType storageType) {
		return ExternalFilesDir.of(storageType);
	}

	/**
	 * 外部ストレージのアプリのファイル領域リストを取得する.
	 *
	 * @return 外部ストレージのアプリのファイル領域リスト
	 */
	public static List<ExternalFilesDir> getExternalFilesDirList() {
		return getExternalFilesDirList(false);
	}

	/**
	 * 外部ストレージのアプリのファイル領域リストを取得する.
	 *
	 * @param isPreference 推奨ストレージ種別を優先するかどうか
	 * @return 外部ストレージのアプリのファイル領域リスト
	 */
	public static List<ExternalFilesDir> getExternalFilesDirList(boolean isPreference) {
		// true takes the preferred-order list and false the plain list; both come from
		// ExternalFilesDir.
		return (isPreference) ?
				ExternalFilesDir.getPreferredStorageList() :
				ExternalFilesDir.getStorageList();
	}

	/**
	 * 外部ストレージの指定ファイルリストを取得する.
	 *
	 * @param filename ファイル名
	 * @return 外部ストレージの指定ファイルリスト
	 */
	public static List<MwFile> getExternalFilesDirList(String filename) {
		List<MwFile> fileList = new ArrayList<>();
		// Builds one child entry for each directory, in the order of the plain, non-preferred
		// list.
		for (ExternalFilesDir dir : getExternalFilesDirList()) {
			fileList.add(dir.getChild(filename));
		}
		return fileList;
	}

	/**
	 * 外部ストレージのアプリのキャッシュ領域リストを取得する.
	 *
	 * @return 外部ストレージのアプリのキャッシュ領域リスト
	 */
	public static List<ExternalCacheDir> getExternalCacheDirList() {
		return getExternalCacheDirList(false);
	}

	/**
	 * 外部ストレージのアプリのキャッシュ領域リストを取得する.
	 *
	 * @param isPreference 推奨ストレージ種別を優先するかどうか
	 * @return 外部ストレージのアプリのキャッシュ領域リスト
	 */
	public static List<ExternalCacheDir> getExternalCacheDirList(boolean isPreference) {
		return (isPreference) ?
				ExternalCacheDir.getPreferredStorageList() :
				ExternalCacheDir.getStorageList();
	}

	/**
	 * 外部ストレージのアプリのキャッシュ領域の指定ファイルリストを取得する.
	 *
	 * @param filename ファイル名
	 * @return 外部ストレージのアプリのキャッシュ領域の指定ファイルリスト
	 */
	public static List<MwFile> getExternalCacheDirList(String filename) {
		List<MwFile> fileList = new ArrayList<>();
		for (ExternalCacheDir dir : getExternalCacheDirList()) {
			fileList.add(dir.getChild(filename));
		}
		return fileList;
	}

	/**
	 * ストレージが利用可能かチェックする.
	 *
	 * @return Boolean
	 */
	public static boolean isStorageAvailable() {
		String state = Environment.getExternalStorageState();
		// The primary external storage must report MEDIA_MOUNTED. Any other state is logged with
		// the state string and counts as unavailable.
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			Timber.e("Storage is not available!");
			LogGenerate.addErrorLogOnce(
					PriorityType.HIGH, ComponentCode.MWSDK_COMMON,
					ErrorNo.NO_1210,
					"%s", state);
			return false;
		}

		// Even when mounted, storage counts as available only if the app's internal external-files
		// directory resolves.
		if (ExternalFilesDir.ofInternal() == null) {
			Timber.e("Storage is not available!");
			return false;
		}

		Timber.v("Storage is available.");
		return true;
	}

	/**
	 * 排除可能なストレージ(SDカード等)が利用可能かチェックする.
	 *
	 * @return Boolean
	 */
	public static boolean isRemovableStorageAvailable() {
		ExternalFilesDir dir = ExternalFilesDir.ofRemovable();
		if (dir == null) {
			Timber.v("-> false (not found)");
			return false;
		}
		// The state is read for the volume that holds the removable directory, not for primary
		// storage.
		String state = Environment.getExternalStorageState(dir);
		boolean available = Environment.MEDIA_MOUNTED.equals(state);
		Timber.v("-> %s (state=%s)", available, state);
		return available;
	}

	/**
	 * 排除可能なストレージかどうか判断する.
	 * 判定できない場合は false を返す.
	 *
	 * @param file 判定対象ファイル
	 * @return Boolean
	 */
	public static boolean isExternalStorageRemovable(File file) {
		// Environment.isExternalStorageRemovable throws IllegalArgumentException for a path on no
		// known volume. Here that is treated as not removable, so StorageType.of yields INTERNAL.
		try {
			return Environment.isExternalStorageRemovable(file);
		} catch (IllegalArgumentException e) {
			Timber.w(e, "isExternalStorageRemovable failed");
			return false;
		}
	}

	/**
	 * デバイス固有のストレージ設定
	 *
	 * @return ストレージ種別
	 */
	public static StorageType getDeviceStorageSetting() {
		// With no device-preferred directory the result falls back to INTERNAL.
		ExternalFilesDir externalDir = ExternalFilesDir.ofDevicePreferred();
		if (externalDir == null) {
			Timber.w("Failed to get external dir.");
			return StorageType.INTERNAL;
		}
		StorageType storageType = externalDir.getStorageType();
		Timber.d("-> %s", storageType);
		return storageType;
	}

	/**
	 * メディアスキャン抑制用の.nomediaファイルを作成する.
	 */
	public static void createNoMedia() {
		Timber.v("start");

		// Covers both the files and the cache directories on every listed volume. Existing
		// .nomedia files are left alone, and creation failures are only logged.
		List<MwFile> storageDirs = new ArrayList<>();
		storageDirs.addAll(StorageUtility.getExternalFilesDirList());
		storageDirs.addAll(StorageUtility.getExternalCacheDirList());
		for (MwFile dir : storageDirs) {
			File file = dir.getChild(NO_MEDIA_FILE_NAME);
			if (!file.exists()) {
				try {
					Timber.v("createNewFile: %s", file);
					if (!file.createNewFile()) {
						Timber.w("Create %s failed!", file.getAbsolutePath());
					}
				} catch (IOException e) {
					Timber.w(e, "Create %s failed!", file.getAbsolutePath());
				}
			}
		}

		Timber.v("end");
	}

	/**
	 * 指定した外部ストレージ種別の全容量を取得する.
	 *
	 * @param storageType ストレージの種別
	 * @return 全容量
	 */
	public static long getTotalSpace(StorageType storageType) {
		// Starts at attempt 0 with a limit of 10.
		return getTotalSpace(storageType, 0, 10);
	}

	/**
	 * 指定した外部ストレージ種別の全容量を取得する.
	 * 取得値が 0 の場合はリトライする.
	 * @param storageType ストレージの種別
	 * @param state リトライ回数
	 * @param max リトライMax回数
	 * @return 全容量
	 */
	private static long getTotalSpace(StorageType storageType, int state, int max) {
		// state counts attempts. With max 10, attempts 0 through 10 make up to 11 reads with no
		// delay between them, and state 11 returns -1.
		if (state > max) {
			Timber.w("Failed to get total space.");
			return -1;
		}

		// A missing directory returns -1 at once, without retrying.
		File dir = getExternalFilesDir(storageType);
		if (dir == null) {
			Timber.d("Failed to get storage dir. (%s)", storageType);
			return -1;
		}

		long totalSpace;
		// File.getTotalSpace returns 0 when the size cannot be read, so 0 is treated as a failed
		// read and retried.
		if ((totalSpace = dir.getTotalSpace()) == 0) {
			Timber.d("Retry to get total space.");
			return getTotalSpace(storageType, state + 1, max);
		} else {
			return totalSpace;
		}
	}

	/**
	 * キャッシュ保存先の外部ストレージの空き容量を取得する.
	 *
	 * @return 空き容量
	 */
	public static long getUsableSpaceForCache() {
		// Measures whichever volume the configuration names as the cache location.
		return getUsableSpace(getCacheStorageType());
	}

	/**
	 * 指定した外部ストレージ種別の空き容量を取得する.
	 *
	 * @param storageType ストレージの種別
	 * @return 空き容量
	 */
	public static long getUsableSpace(StorageType storageType) {
		return getUsableSpace(storageType, 0, 10);
	}

	/**
	 * 指定した外部ストレージ種別の空き容量を取得する.
	 * 取得値が 0 の場合はリトライする.
	 *
	 * @param storageType ストレージの種別
	 * @param state リトライ回数
	 * @param max リトライMax回数
	 * @return 空き容量
	 */
	private static long getUsableSpace(StorageType storageType, int state, int max) {
		// Same retry scheme as getTotalSpace, but running out of attempts also writes a
		// low-priority error log naming the storage type.
		if (state > max) {
			Timber.w("Failed to get usable space. (%s)", storageType);

			// 取得失敗時のログ出力
			LogGenerate.addErrorLog(
					PriorityType.LOW, ComponentCode.MWSDK_COMMON,
					ErrorNo.NO_1212,
					storageType + "", true, false);

			return -1;
		}

		File dir = getExternalFilesDir(storageType);
		if (dir == null) {
			Timber.d("Failed to get storage dir. (%s)", storageType);
			// A missing directory returns the same -1 as exhausted retries, but without the error
			// log.
			return -1;
		}

		long usableSpace;
		if ((usableSpace = dir.getUsableSpace()) == 0) {
			Timber.d("Retry to get usable space.");
			return getUsableSpace(storageType, state + 1, max);
		} else {
			Timber.d("(%s) -> %d", storageType, usableSpace);
			return usableSpace;
		}
	}

	/**
	 * アプリのファイル保存ディレクトリを取得する.
	 *
	 * @param filename Filename
	 * @return AppFilesDir
	 */
	public static MwFile getExternalFilesDir(String filename) {
		// Always resolves against the internal external-files directory, not the configured cache
		// type. Returns null when that directory is unavailable.
		ExternalFilesDir dir = ExternalFilesDir.ofInternal();
		return dir != null ? dir.getChild(filename) : null;
	}

	/**
	 * アプリのディレクトリを取得する.
	 * 主に CacheDirectory の保存に使用する.
	 *
	 * @param filename Filename
	 * @return CacheDir
	 */
	public static File getInternalCacheDir(String filename) {
		return getStorageDirWithType(ContextUtility.getContext().getCacheDir(), filename);
	}

	/**
	 * アプリのディレクトリを取得する.
	 * 主に FilesDirectory の保存に使用する.
	 *
	 * @param filename Filename
	 * @return Filesディレクトリ
	 */
	public static File getInternalFilesDir(String filename) {
		return getStorageDirWithType(ContextUtility.getContext().getFilesDir(), filename);
	}

	/**
	 * 指定ディレクトリ配下にあるfilenameの場所を取得する.
	 *
	 * @param dir ディレクトリ
	 * @param filename Filename
	 * @return Filesディレクトリ
	 */
	private static File getStorageDirWithType(File dir , String filename) {
		// A null filename returns the directory itself.
		return (filename != null) ? new File(dir, filename) : dir;
	}

	/**
	 * メモリサイズを文字列に変換する.
	 *
	 * @param sizeByte サイズ
	 * @return 変換後文字列
	 */
	public static String getMemorySizeString(long sizeByte) {
		// byte単位
		if (sizeByte < 1024) {
			// Each unit is 1024 of the one below. Example: 1023 gives "1023 B", and 1536 gives 1.5
			// KB, formatted as "1.50 KB".
			return sizeByte + " B";
		}

		// KB単位
		float sizeKb = sizeByte / 1024f;
		if (sizeKb < 1024) {
			// Locale.US keeps '.' as the decimal separator whatever the device locale.
			return String.format(Locale.US, "%.2f KB", sizeKb);
		}

		// MB単位
		float sizeMb = sizeKb / 1024;
		if (sizeMb < 1024) {
			return String.format(Locale.US, "%.2f MB", sizeMb);
		}

		// GB単位
		float sizeGb = sizeMb / 1024;
		if (sizeGb < 1024) {
			return String.format(Locale.US, "%.2f GB", sizeGb);
		}

		//TB単位
		float sizeTb = sizeGb / 1024;
		// TB is the last unit, so any size of 1024 GB or more is shown in TB.
		return String.format(Locale.US, "%.2f TB", sizeTb);
	}

	/**
	 * 初期化処理.
	 */
	public static void initialize() {
		Timber.v("called.");
		AppUsedSizeManager.initialize();
	}

	/**
	 * 指定した領域のアプリの使用サイズを取得する.
	 *
	 * @param type 対象の領域
	 * @return アプリの使用サイズ
	 */
	public static long getAppUsedSize(StorageType type) {
		return AppUsedSizeManager.getAppUsedSize(type, true);
	}

	/**
	 * アプリのサイズ情報を更新する.
	 * ・変更が発生した時は、キャッシュ、コンテンツダウンロード、削除など、アプリの空き容量を計算する箇所で実行すること.
	 */
	public static void updateAppUsedSize() {
		Timber.v("called.");
		AppUsedSizeManager.updateAppUsedSize();
	}

	/**
	 * アプリのサイズ情報を1領域に限って更新する.
	 * ・変更が発生した時は、キャッシュ、コンテンツダウンロード、削除など、アプリの空き容量を計算する箇所で実行すること.
	 *
	 * @param type 更新対象の領域
	 */
	public static void updateAppUsedSize(StorageType type) {
		Timber.v("called. (%s)", type);
		AppUsedSizeManager.updateAppUsedSize(type);
	}

	/**
	 * ストレージにおけるファイルのセットアップ.
	 * 一時ファイルの削除後、アプリの使用サイズを更新する.
	 */
	public static synchronized void setupStorage() {
		// When ServiceManager reports isNone for AccountType.SUB, this returns before the done
		// flag is set, so a later call can still run the setup.
		if (ServiceManager.getInstance().isNone(AccountType.SUB)) {
			return;
		}

			// getAndSet marks setup as done before the temp-file deletion finishes, so later
			// callers return at once without waiting for it.
			if (sIsSetupStorageDone.getAndSet(true)) {
				Timber.d("setupStorage(): Already executed.");
				return;
			}

			FileUtility.deleteTempFiles(new Runnable() {
				@Override
				public void run() {
					Timber.d("setupApplication() start updateAppUsedSize.");

					// Runs after the temp files are deleted, so the first used-size figures leave
					// them out. AppUsedSizeManager is initialized before its first full update.
					initialize();
					updateAppUsedSize();
				}
			});
		}

}
