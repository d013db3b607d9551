package jp.ixrivo.app.common.util.storage;

import android.util.SparseArray;

import java.io.File;

import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.IntValue;

import timber.log.Timber;

/**
 * 本アプリで主に使用する外部ストレージの種類.
 *
 */
public enum StorageType implements IntValue {
	/** Internal (内部ストレージ) */
	INTERNAL(0),
	/** Removable (SDカード等の取り外し可能なストレージ) */
	REMOVABLE(1);

	/**
	 * Maps each toInt value back to its constant.
	 */
	private static final SparseArray<StorageType> INT_ENUM_MAP =
			CollectionUtility.createIntEnumMap(StorageType.class);

	private final int mIntValue;

	/**
	 * constructor.
	 * 外部ストレージの種類を int 値に変換するために使用する.
	 *
	 * @param intValue value
	 */
	StorageType(int intValue) {
		mIntValue = intValue;
	}

	@Override
	public int toInt() {
		return mIntValue;
	}

	/**
	 * 外部ストレージの種類を int 値から取得する.
	 *
	 * @param value value
	 * @return storageType
	 */
	public static StorageType valueOf(int value) {
		StorageType storageType = INT_ENUM_MAP.get(value);
		// Unknown values fall back to INTERNAL, e.g. valueOf(5) gives INTERNAL.
		return (storageType == null) ? INTERNAL : storageType;
	}

	/**
	 * ファイルパスから外部ストレージの種類を取得する.
	 *
	 * @param path path
	 * @return storageType
	 */
	public static StorageType of(String path) {
		return of(new File(path));
	}

	/**
	 * ファイルから外部ストレージの種類を取得する.
	 *
	 * @param file file
	 * @return storageType
	 */
	public static StorageType of(File file) {
		// A path whose storage cannot be determined counts as INTERNAL, because the check returns
		// false on failure.
		StorageType storageType = StorageUtility.isExternalStorageRemovable(file) ? REMOVABLE : INTERNAL;
		Timber.d("(%s) -> %s", file, storageType);
		return storageType;
	}
}
