package jp.ixrivo.app.common.util.storage;

import java.math.BigDecimal;

/**
 * ストレージ使用に関する項目を集約するユースケース.
 */
public class StorageUseCase {
	private StorageUseCase() {
	}

	/** Defaultのメモリキャッシュの上限値. */
	private static final int DEFAULT_MAX_MEMORY_GB = 8;

	/** 旧方式のDefaultメモリの上限値. (in MB) */
	private static final int OLD_DEFAULT_MAX_MEMORY_MB = 8 * 1024;

	/**
	 * メモリ容量から自動的に設定するメモリキャッシュの上限値を取得する.
	 *
	 * @param limitMemoryCapacityGb アプリが使用可能なメモリ容量
	 *                              GB (= 1024 * 1024 * 1024 byte)で記述
	 * @return 上限値
	 */
	public static int getDefaultMemLimit(double limitMemoryCapacityGb) {
		int round = convertSize(limitMemoryCapacityGb);
		// Roughly half the rounded memory, reduced to a power of two within 1 to 8. For example 12
		// GB gives (12-1)/2 = 5, then 4; 20 GB gives 9, capped at 8; 3 GB or less gives 1.
		int limit = (round - 1) / 2;
		int ret;
		if (limit >= DEFAULT_MAX_MEMORY_GB) {
			ret = DEFAULT_MAX_MEMORY_GB;
		} else if (limit <= 1) {
			ret = 1;
		} else {
			ret = Integer.highestOneBit(limit);
		}
		return ret;
	}

	/**
	 * double の size 値を四捨五入して int に変換する.
	 *
	 * @param size size
	 * @return int
	 */
	public static int convertSize(double size) {
		// Halves round up, e.g. 2.5 gives 3.
		return new BigDecimal(size).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
	}

	/**
	 * ヒープサイズから自動的に設定するメモリキャッシュの大きさを取得する.
	 *
	 * @param maxHeapSize ヒープサイズ
	 * @return 上限値[MB]
	 */
	public static int getOldDefaultMemLimit(long maxHeapSize) {
		int memoryClass = OLD_DEFAULT_MAX_MEMORY_MB;
		// Halves from 8192 toward maxHeapSize, which must be in the same unit, never going below
		// 1024. For example 3000 gives 4096, then 2048.
		while (memoryClass > maxHeapSize && memoryClass > 1024) {
			memoryClass /= 2;
		}
		return memoryClass;
	}
}
