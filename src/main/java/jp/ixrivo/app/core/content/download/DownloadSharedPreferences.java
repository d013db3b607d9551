package jp.ixrivo.app.core.content.download;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.core.identity.configuration.ConfigurationName;
import jp.ixrivo.app.core.identity.configuration.ConfigurationUtility;
import jp.ixrivo.app.core.identity.configuration.JsonLastModifiedInfo;

import timber.log.Timber;

public class DownloadSharedPreferences {
	/** 書式指定文字列(HEADメソッド用) */
	private static final String HEAD_KEY = "HEAD_%s";
	/** 書式指定文字列(GETメソッド用) */
	private static final String KEY = "%s";
	
	/** Last-modified ロック取得用オブジェクト */
	private static final Object LAST_UPDATE_LOCK = new Object();
	/** Last-modified メモリキャッシュ */
	private static Map<String, JsonLastModifiedInfo> sLastModifiedInfoMap = new ConcurrentHashMap<String, JsonLastModifiedInfo>();
	
	private DownloadSharedPreferences() {}
	
	/**
	 * 取得URLからキー文字列を生成します。
	 * (HEADメソッド用)
	 * 
	 * @param url 書誌情報に含まれる取得先URL
	 * @return キー文字列
	 */
	private static String createLastModAtHeadKey(final String url) {
		// For example, a normalized "/books/a.zip" becomes "HEAD_/books/a.zip", which keeps HEAD
		// entries apart from GET entries for the same URL.
		return String.format(HEAD_KEY, url);
	}

	/**
	 * 取得URLからキー文字列を生成します。
	 * 
	 * @param url 書誌情報に含まれる取得先URL
	 * @return キー文字列
	 */
	private static String createLastMod(final String url) {
		// With the plain "%s" format the GET key is the normalized URL itself.
		return String.format(KEY, url);
	}
	
	/**
	 * URLから先頭の "https://" とCDNドメインを除いてKEYを作ります。
	 * 
	 * @param url KEY元となるURL
	 * @return KEY
	 */
	private static String replaceKey(String url) {
		if(!TextUtils.isEmpty(url)) {
			url = url.replace("https://", "");
			for(String cdnUrl : ServerManager.getInstance().getCdnDomainArray()) {
				url = url.replace(cdnUrl, "");
			}
			for(String cdnUrl : ServerManager.getInstance().getCoaDbCdnDomainArray()) {
				url = url.replace(cdnUrl, "");
			}
		}
		return url;
	}

	/**
	 * 指定した取得先URLに対応するLast-ModifiedInfo（HEADメソッド用）をSharedPreferenceから取得します。
	 * 
	 * @param reqUrl 取得先URL
	 * @return Last-ModifiedInfo
	 */
	public static JsonLastModifiedInfo loadLastModifiedInfoAtHead(String reqUrl) {
		synchronized (LAST_UPDATE_LOCK) {
			JsonLastModifiedInfo lastModifiedInfo = ConfigurationUtility
					.getLastModifiedInfo(ConfigurationName.DOWNLOAD_LAST_MODIFIED,
							createLastModAtHeadKey(replaceKey(reqUrl)));
			Timber.d("loadLastModifiedInfo(): reqUrl=%s, lastModifiedInfo=%s",
					reqUrl, lastModifiedInfo);
			return lastModifiedInfo;
		}
	}
	
	/**
	 * 指定した取得先URLに対応するLast-ModifiedInfo（HEADメソッド用）をSharedPreferenceに保存します。
	 * 
	 * @param reqUrl 取得先URL
	 * @param lastModifiedInfo Last-ModifiedInfo
	 */
	public static void saveLastModifiedInfoAtHead(String reqUrl, final JsonLastModifiedInfo lastModifiedInfo) {
		synchronized (LAST_UPDATE_LOCK) {
			Timber.d("saveLastModifiedInfo(): reqUrl=%s, lastModifiedInfo=%s", reqUrl, lastModifiedInfo);
			
			ConfigurationUtility.putLastModifiedInfo(
				ConfigurationName.DOWNLOAD_LAST_MODIFIED,
				createLastModAtHeadKey(replaceKey(reqUrl)), lastModifiedInfo);
		}
	}
	
	/**
	 * 指定した取得先URLに対応するLast-ModifiedInfo（GETメソッド用）をSharedPreferenceから取得します。
	 * 
	 * @param reqUrl 取得先URL
	 * @return Last-ModifiedInfo
	 */
	public static JsonLastModifiedInfo loadLastModifiedInfo(String reqUrl) {
		// Reads only the persisted value; an entry held by a temp save is not returned here until
		// it has been written through.
		synchronized (LAST_UPDATE_LOCK) {
			JsonLastModifiedInfo lastModifiedInfo = ConfigurationUtility
					.getLastModifiedInfo(ConfigurationName.DOWNLOAD_LAST_MODIFIED,
							createLastMod(replaceKey(reqUrl)));
			Timber.d("loadLastModifiedInfo(): reqUrl=%s, lastModifiedInfo=%s",
					reqUrl, lastModifiedInfo);
			return lastModifiedInfo;
		}
	}

	/**
	 * 指定した取得先URLに対応するLast-ModifiedInfo（GETメソッド用）をSharedPreferenceに保存します。
	 * 
	 * @param reqUrl 取得先URL
	 * @param lastModifiedInfo Last-ModifiedInfo
	 */
	public static void saveLastModifiedInfo(String reqUrl, final JsonLastModifiedInfo lastModifiedInfo) {
		saveLastModifiedInfo(reqUrl, lastModifiedInfo, false);
	}
	
	/**
	 * 指定した取得先URLに対応するLast-ModifiedInfo（GETメソッド用）を一時保存もしくはSharedPreferenceに保存します。
	 * 
	 * @param reqUrl 取得先URL
	 * @param lastModifiedInfo Last-ModifiedInfo
	 * @param isTempSave メモリに一時保存する場合は true
	 */
	public static void saveLastModifiedInfo(String reqUrl, final JsonLastModifiedInfo lastModifiedInfo, boolean isTempSave) {
		// The temp path uses the raw URL as its key, without normalization or the lock, so later
		// remove or write-through calls must pass the same raw string.
		if(isTempSave) {
			sLastModifiedInfoMap.put(reqUrl, lastModifiedInfo);
		} else {
			synchronized (LAST_UPDATE_LOCK) {
				Timber.d("saveLastModifiedInfo(): reqUrl=%s, lastModifiedInfo=%s", reqUrl, lastModifiedInfo);
				
				ConfigurationUtility.putLastModifiedInfo(
					ConfigurationName.DOWNLOAD_LAST_MODIFIED,
						createLastMod(replaceKey(reqUrl)), lastModifiedInfo);
			}
		}
	}
	
	/**
	 * 指定した取得先URLに対応するLast-ModifiedInfo（GETメソッド用）を一時保存もしくはSharedPreferenceから削除します。
	 * @param reqUrl 取得先URL
	 */
	public static void removeLastModifiedInfo(String reqUrl, boolean isTempSave) {
		// Mirrors saveLastModifiedInfo: the flag selects the in-memory map or the persisted entry,
		// and only one of them is removed.
		if(isTempSave) {
			sLastModifiedInfoMap.remove(reqUrl);
		} else {
			synchronized (LAST_UPDATE_LOCK) {
				Timber.d("saveLastModifiedInfo(): reqUrl=%s", reqUrl);
				
				ConfigurationUtility.remove(
					ConfigurationName.DOWNLOAD_LAST_MODIFIED,
							createLastMod(replaceKey(reqUrl)));
			}
		}
	}
	
	/**
	 * 一時保存していたLast-ModifiedInfo（GETメソッド用）をSharedPreferenceに保存し直します。
	 * 
	 * @param reqUrl 取得先URL
	 */
	public static void memToSharedLastModifiedInfo(String reqUrl) {
		// Does nothing when no temp value exists. Otherwise it saves the value under the
		// normalized GET key and then drops the in-memory copy.
		JsonLastModifiedInfo lastModifiedInfo = sLastModifiedInfoMap.get(reqUrl);
		if(lastModifiedInfo != null) {
			saveLastModifiedInfo(reqUrl, lastModifiedInfo);
			sLastModifiedInfoMap.remove(reqUrl);
		}
	}
}
