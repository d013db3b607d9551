/*
 * Works out default content memory limits from device figures. getDefaultMemLimit rounds the
 * device memory with convertSize, halves one less than that value, then caps the result at 8,
 * rounds it down to a power of two, or uses 1 as the floor. getOldDefaultMemLimit halves 8192
 * until the result no longer exceeds the given size, stopping at 1024.
 */
package jp.ixrivo.app.common.util;

import java.math.BigDecimal;

public class StorageUseCase {

    // コンテンツ内メモリ上限（デフォルト）
    private static final int DEFAULT_MAX_MEMORY_GB = 8;
    // 旧メモリ上限
    private static final int OLD_DEFAULT_MAX_MEMORY_MB = 8192;


    private StorageUseCase() {
        //インスタンスを生成させない
    }


    /**
     * デフォルトのコンテンツメモリ上限(GB)を取得する.
     * @param totalDeviceMemory 端末の物理メモリ
     */
    public static int getDefaultMemLimit(double totalDeviceMemory) {
        int deviceMemoryGB = convertSize(totalDeviceMemory);

        int maxMemory;
        // 端末の物理メモリの50%が上限
        // 端末の物理メモリの50%よりも、最大値DEFAULT_MAX_MEMORY_GBが小さい時、最大値DEFAULT_MAX_MEMORY_GBを上限にする
        if (((deviceMemoryGB - 1) / 2) >= DEFAULT_MAX_MEMORY_GB) {
            maxMemory = DEFAULT_MAX_MEMORY_GB;
            // 端末の物理メモリの50%よりも、最大値DEFAULT_MAX_MEMORY_GBが大きい時、それ以下で最大の2のべき乗を上限にする
        } else if (((deviceMemoryGB - 1) / 2) > 1) {
            // 切り捨て
            maxMemory = Integer.highestOneBit((deviceMemoryGB - 1) / 2);
        } else {
            maxMemory = 1;  // 1(GB)
        }
        return maxMemory;
    }


    public static int convertSize(double memSize) {
        // new BigDecimal(double) keeps the exact binary value, and half-up rounding then turns 5.5
        // into 6 and 5.49 into 5.
        BigDecimal memSizeDecimal = new BigDecimal(memSize);
        // 小数点以下を四捨五入
        return memSizeDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }


    public static int getOldDefaultMemLimit(long freeSizeByte) {

        int mLimit;

        // デフォルトメモリ容量を8Gに設定
        int mDefaultMemoryMB = OLD_DEFAULT_MAX_MEMORY_MB;

        // 指定容量がデフォルトメモリ容量を下回っていれば
        // 半分づつ容量を減らす
        while (mDefaultMemoryMB > freeSizeByte) {
            mDefaultMemoryMB /= 2;

            // メモリ上限が1Gより下回らないようにセット
            if (mDefaultMemoryMB <= 1024) {
                break;
            }
        }
        mLimit = mDefaultMemoryMB;
        return mLimit;
    }
    
}
