/*
 * Static storage settings: which storage types may be written and read, candidate mount paths for
 * removable cards, and the application directory path under Android/data.
 */
package migration.common;

import android.annotation.SuppressLint;

import java.io.File;

/**
 * ストレージ設定用パラメータクラス
 */
public class DMStorageConfig {
	/* パスの区切り文字 */
	static final String PATH_SEPARATOR = ":";
	
	/**
	 * Writable types are a subset of the readable ones; EXTERNAL_OLD is accepted for reading only.
	 */
	static final DMStorageType[] sWritableStorageType = new DMStorageType[] {
		DMStorageType.DEFAULT,
		DMStorageType.EXTERNAL
	};
	static final DMStorageType[] sReadableStorageType = new DMStorageType[] {
		DMStorageType.DEFAULT,
		DMStorageType.EXTERNAL,
		DMStorageType.EXTERNAL_OLD
	};
	
	/* 外部ストレージのパス候補 */
	@SuppressLint("SdCardPath")
	static final String[] EXTERNAL_STORAGE_PATH_CANDIDATES = {
		"/mnt/sdcard/external_sd",
		"/mnt/sdcard/ext_sd",
		"/mnt/sdcard/extsd",
		"/mnt/sdcard/extStorages",
		"/mnt/sdcard-ext",
		"/mnt/external_sd",
		"/mnt/external1",
		"/mnt/ext_card",		
		"/mnt/extSdCard",
		"/mnt/ext_sdcard",
		"/mnt/sdcard/removable_sd",
		"/mnt/sdcard2",
		"/sdcard/_ExternalSD",
		"/sdcard/ext-sd",
		"/sdcard/external_sd",
		"/sdcard/extsd",
		"/storage/extSdCard",
		"/storage/external_SD",
		"/storage/ext_sd",
		"/storage/sdcard_ext",
		"/storage/sdcard0/external_sd",
		"/storage/removable/sdcard1",
		"/storage/sdcard1",
		"/storage/MicroSD",
		"/Removable/MicroSD",
	};
	
	/**
	 * Android用アプリケーションのパス
	 */
	static final String APPLICATION_DIRECTORY_NAME_WITH_PREFIX =
			makeApplicationDirectoryPath();

	/**
	 * Initialized after the prefixed field, which calls makeDirectoryName directly and so does not
	 * depend on this field.
	 */
	static final String APPLICATION_DIRECTORY_NAME = makeDirectoryName();
	/**
	 * Android用アプリケーションのパス生成 
	 * @return Android用アプリケーションのパス
	 */
	private static final String makeApplicationDirectoryPath() {
		String prefix = makeDirectoryPrefix();
		return prefix + makeDirectoryName();
	}
	
	/**
	 * Android用アプリケーションのprefix取得 
	 * @return Android用アプリケーションのprefix
	 */
	private static final String makeDirectoryPrefix() {
		// The leading empty string makes the expression String concatenation from the start; on
		// Unix-like systems this yields "/Android/data".
		String prefix = "" + java.io.File.separatorChar + "Android"
				+ java.io.File.separatorChar + "data";
		return prefix;
	}
	
	/**
	 * Android用アプリケーションのディレクトリ名生成 
	 * @return Android用アプリケーションのディレクトリ名
	 */
	private static final String makeDirectoryName() {
		// The leading separator lets this be appended directly to the prefix.
		return "" + java.io.File.separatorChar + "com.ixvano.dmagazine";
	}	
}
