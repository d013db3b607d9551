/*
 * Reads and removes RichOwnedProductInfo records that are stored as JSON strings in a
 * SharedPreferences file chosen per main account. The file name is the RICH_OWNED configuration
 * name followed by "_" and the main account ID from SessionManager. That ID is looked up on every
 * call, so the results follow whichever account is current at that moment. getJsonDataList parses
 * every stored entry into a map keyed by preference key, and remove deletes one key. Both methods
 * hold one static lock while they touch the preferences.
 */
package jp.ixrivo.app.core.content.metadata;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.NoSuchMapperException;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.core.identity.configuration.ConfigurationName;
import jp.ixrivo.app.core.identity.configuration.ConfigurationUtility;
import jp.ixrivo.app.core.identity.session.SessionManager;

import timber.log.Timber;

/**
 * 契約・所有するリッチコンテンツ商品情報SharedPreferencesクラス.
 */
@SuppressLint("CommitPrefEdits")
public class RichOwnedProductInfoSharedPreferences {

    /** Shared Preference名 （_アカウントID）. */
    private static final String SHARED_PREFS_NAME_FORMAT = ConfigurationName.RICH_OWNED.toString();

    /** ロックオブジェクト. */
    private static final Object LOCK = new Object();

	/** コンストラクタ. */
	private RichOwnedProductInfoSharedPreferences() {
    }

    /**
     * KeyとJson形式data取得
     * @return KeyとJson形式ArrayList
     */
    public static ConcurrentHashMap<String,RichOwnedProductInfo> getJsonDataList() {
		ConcurrentHashMap<String,RichOwnedProductInfo> lists = new ConcurrentHashMap<>();

		try {
			synchronized (LOCK) {

				// Each value is expected to be a JSON string. A value of another type fails the
				// cast, and one with no mapper fails lookup; in both cases it is logged and
				// skipped, so the remaining entries are still read.
				for (Map.Entry<String, ?> entry : getPreferences().getAll()
						.entrySet()) {
					try {
						Object object = entry.getValue();
						RichOwnedProductInfo dataInfo = LoganSquare.parse((String) object, RichOwnedProductInfo.class);
						lists.put(entry.getKey(),dataInfo);
					} catch (ClassCastException e) {
						Timber.e(e, "Failed to parse Json.");
					} catch (NoSuchMapperException e) {
						Timber.e(e, "Failed to parse Json.");
					}
				}
			}
		} catch (IOException e) {
			// This catch sits outside the loop, so an IOException from one entry ends the whole
			// scan, and the map returned holds only the entries parsed before it.
			Timber.e(e, "Failed to parse Json. ");
		}
		return lists;
	}

    public static void remove(final String uniqueKey) {
        try {
            // A null or empty key is logged and ignored, and the preferences are never opened.
            if (TextUtils.isEmpty(uniqueKey)) {
                Timber.w("uniqueKey is empty.");
                return;
            }
            synchronized (LOCK) {
                final SharedPreferences.Editor editor = getPreferences().edit();
                editor.remove(uniqueKey);
                // apply changes the in-memory preferences at once and writes to disk in the
                // background, so the call does not wait for storage.
                editor.apply();
            }
        } catch (Exception e) {
            // Any failure, including one while resolving the account-specific file, is only
            // logged, so the caller cannot tell whether the key was removed.
            Timber.w(e, "Failed to remove.");
        }
        Timber.v("end");

    }

    /**
     * 契約・所有情報を保存しているSharedPreferences取得
     *
     * @return 契約・所有情報を保存しているSharedPreferences
     */
    private static SharedPreferences getPreferences() {
        return ConfigurationUtility.getPreferences(getPreferenceName());
    }

    /**
     *  アカウントIDから、SharedPreference名を取得する.
     */
    private static String getPreferenceName() {
        // For an account ID of "abc" the name is the RICH_OWNED configuration name plus "_abc".
        // The ID is read on each call rather than stored.
        return SHARED_PREFS_NAME_FORMAT +"_"+SessionManager.getInstance().getAccountId(AccountType.MAIN);
    }
}
