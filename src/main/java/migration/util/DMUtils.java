package migration.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import migration.common.DMFileManager;

/**
 * ユーティリティクラスです。
 * 
 *
 */
public class DMUtils {

	private static final String SUFFIX_DAT = "_dat";	// バイナリファイルの接尾語
    
	private static final SimpleDateFormat mFormatfull = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ"); //日時変換フォーマット

	private static final String TIME_SEPARATOR = ":"; //タイムゾーンに付ける区切り文字

	private static final String SHARED_PREFERECNE_NAME = "com.ixvano.dmagazine.MGDatabaseManager"; //shared preference ファイル名

	private static final String LOGIN_DOCOMO_ID_KEY = "LOGIN_INFO_DOCOMO_ID"; //アカウントIDの取得のためのkey

    /**
     * check permission setting for get device id. (TelephonyManager.getDeviceId())
     * 
     * @param context for check permission.
     * @return true: already allow to get device id. false: does not allow to get device id.
     */
    public static boolean hasPermissionForDeviceId(Context context) {
        // marshmellow OS has permission to get hardware id of a device.
        // under OS does not need permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below Android 6.0, permissions are granted at install time, so no runtime check is
            // needed.
            return true;
        } else {
            return (context.checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
        }
    }

	/**
	 * 時間をミリ秒付きのフォーマットから変換
	 * @param utc_date
	 * @return
	 */
	public String convertDateFormatToJST(String utc_date){

		// The input must carry milliseconds and a numeric offset. If it fails to parse, the
		// current time is formatted instead.
		SimpleDateFormat formatA = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.'SSSZ", java.util.Locale.JAPAN);
		SimpleDateFormat formatB = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", java.util.Locale.JAPAN);

		Date utcdate = new Date();

		try {
			utcdate = formatA.parse(utc_date);
		}catch (Exception e){
			e.printStackTrace();
		}

		// The output drops the milliseconds and uses the device's default time zone, because no
		// zone is set on formatB.
		String jstDate = formatB.format(utcdate);//日付

		return convertDateTimeFormat(jstDate);

	}

	/**
	 * 時間をミリ秒のフォーマットから変換
	 * @param utc_date
	 * @return
	 */
	public String convertDateFormatToJST(long utc_date) {

		SimpleDateFormat formatA = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", java.util.Locale.JAPAN);

		// The long is taken as epoch milliseconds.
		String jstDate = formatA.format(utc_date);//日付

		return convertDateTimeFormat(jstDate);
	}

	/***
	 * 時間を指定のフォーマットから変換
	 * @param datetime
	 * @return
	 */
	public static String convertDateTimeFormat(String datetime) {

		StringBuilder sb = new StringBuilder(datetime);
		// Turns a trailing "+0900" into "+09:00". Input shorter than 2 characters throws.
		return sb.insert(datetime.length() - 2, DMUtils.TIME_SEPARATOR).toString();
	}

	/**
	 * データベースに保存されているアカウントID取得（ログインの有無や取得するアカウントIDを確認）
	 * @param context
	 * @return
	 */
	public String getCurrentLoginAccountId(Context context){

		SharedPreferences preference = context.getSharedPreferences(
				SHARED_PREFERECNE_NAME, Context.MODE_PRIVATE);

		// null when no account has been stored.
		return preference.getString(LOGIN_DOCOMO_ID_KEY, null);

	}

	/**
	 * キャッシュファイル（記事や表紙など）のディレクトリパスリスト取得
	 * @param path
	 * @return
	 */
	public static List<String> getCacheFilePathList(String path){

	 	String fullPath = DMFileManager.createFileToPath(path,
 			false);

	 	File file = new File(fullPath);

	 	String[] fileName = file.list();

		// Returns null, not an empty list, when the folder is missing or is not a directory.
		if(fileName == null){

			return null;
		}

		List<String> list = new ArrayList<String>();


		for(int i = 0; i < fileName.length; i++){

			// Binary "_dat" files are skipped. Subfolders are added as entries but not entered,
			// and entries keep the given relative path.
			if(fileName[i].endsWith(SUFFIX_DAT)) {
				continue;
			}
			list.add(path + File.separatorChar + fileName[i]);
		}


		return list;
	}

	/**
	 * String型で渡された日付情報をDate型に変換
	 * @param date_str
	 * @return
	 */
	public static Date convertToDateFromStr(String date_str) {

		Date result = null;

		// Returns null for null input or for text that does not match yyyy-MM-dd'T'HH:mm:ssZ.
		if(date_str == null) {
			return result;
		}

		try {
			result = mFormatfull.parse(date_str);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return result;
	}

}
