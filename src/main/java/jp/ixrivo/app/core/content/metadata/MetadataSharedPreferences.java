/*
 * Keeps downloaded metadata in a separate Android shared-preferences file for each plan, named
 * from the plan, holding JSON lists for tags, contents, articles and ranks plus a last-modified
 * record. forPlan hands out one cached instance per plan and maps a null plan to NO_PLAN. Callers
 * store serialized lists through saveJsonData and read them back through the typed load methods,
 * which yield an empty list when nothing is stored or parsing fails. Writes, removals and the JSON
 * string read synchronize on one static lock shared by every plan's instance. hasMetadata decides
 * whether stored data is complete, and migrateOldMetadata moves a preferences file without a plan
 * suffix to a suffixed name.
 */
package jp.ixrivo.app.core.content.metadata;

import android.content.SharedPreferences;

import com.bluelinelabs.logansquare.LoganSquare;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import jp.ixrivo.app.common.favorite.FavoriteUtility;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.JsonUtility;
import jp.ixrivo.app.core.identity.behavior.Plan;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.configuration.ConfigurationName;
import jp.ixrivo.app.core.identity.configuration.ConfigurationUtility;
import jp.ixrivo.app.core.identity.configuration.JsonLastModifiedInfo;
import jp.ixrivo.app.core.identity.service.ServiceUtility;

import timber.log.Timber;

/**
 * Metadata ({@link SharedPreferences}) を読み込み・保存を制御するクラスです。<br>
 *
 * <p>Plan ごとに Metadata を管理します。</p>
 */
class MetadataSharedPreferences
{
    /**
     * The plan's toString fills the placeholder, so each plan gets its own preferences file, and
     * two plans share a file only if their toString values are equal.
     */
    private static final String SHARED_PREFS_NAME_FORMAT = ConfigurationName.METADATA + "_%s";

    // 最終 Metadata 更新日 キー
    private static final String KEY_LAST_METADATA_DATE = "lastMetadataDate";

    /**
     * Static, so it serializes access across all plan instances, not just within one file.
     */
    private static final Object LOCK = new Object();

    private final Plan mPlan;

    private final String mSharedPrefsName;

    /**
     * Plan ごとのインスタンスを保持します。
     */
    private static Map<Plan, MetadataSharedPreferences> sPlanInstanceMap = new EnumMap<>(Plan.class);

    private MetadataSharedPreferences(Plan plan)
    {
        // Both fields are fixed here, so an instance always reads and writes the same file.
        mPlan = plan;
        mSharedPrefsName = getPreferenceName(plan);
    }

    /**
     * プランごとの MetadataSharedPreferences を取得します。
     *
     * <p>plan が null の場合は警告を出力し {@link Plan#NO_PLAN} を設定します。</p>
     *
     * @param plan Plan
     */
    static synchronized MetadataSharedPreferences forPlan(Plan plan)
    {
        // EnumMap rejects a null key on put, so the null plan is replaced before the lookup and
        // insert.
        if (plan == null)
        {
            Timber.w("forPlan: plan is null!");
            plan = Plan.NO_PLAN;
        }
        // The static synchronized method makes check-then-create atomic, so concurrent callers for
        // the same plan receive the same instance.
        MetadataSharedPreferences prefs = sPlanInstanceMap.get(plan);
        if (prefs == null)
        {
            prefs = new MetadataSharedPreferences(plan);
            sPlanInstanceMap.put(plan, prefs);
        }

        return prefs;
    }

    /**
     * 最終更新日などの情報を読み込みます。
     *
     * @param reqUrl URL
     * @return 最終更新日
     */
    JsonLastModifiedInfo loadLastModifiedInfo(String reqUrl)
    {
        synchronized (LOCK)
        {
            // reqUrl only appears in the log; every URL shares the single last-modified key in
            // this plan's file.
            JsonLastModifiedInfo info = ConfigurationUtility.getLastModifiedInfo(mSharedPrefsName, KEY_LAST_METADATA_DATE);
            Timber.d("[%s] loadLastModifiedInfo(): reqUrl=%s, lastModifiedInfo=%s", mPlan, reqUrl, info);
            return info;
        }
    }

    /**
     * 最終更新日などを保存します。
     *
     * @param reqUrl  URL
     * @param lastMod 最終更新日
     */
    void saveLastModifiedInfo(String reqUrl, JsonLastModifiedInfo lastMod)
    {
        synchronized (LOCK)
        {
            Timber.d("[%s] saveLastModifiedInfo(): reqUrl=%s, lastModifiedInfo=%s", mPlan, reqUrl, lastMod);
            // Holding LOCK keeps this write from interleaving with a concurrent load or removal of
            // the same record.
            ConfigurationUtility.putLastModifiedInfo(mSharedPrefsName, KEY_LAST_METADATA_DATE, lastMod);
        }
    }

    /**
     * JSON データの文字列を保存します。
     *
     * <p>LoganSquare を使用して JSON に変換して保存してください。
     *
     * @param cfgKey JSON を保存するキー
     * @param json   JSON データ
     */
    void saveJsonData(ConfigurationKey cfgKey, String json)
    {
        synchronized (LOCK)
        {
            // json must be non-null, because its length is read here before anything is stored.
            Timber.d("[%s] saveJsonData(): Save json-data(%s, size=%d)", mPlan, cfgKey.getKey(), json.length());
            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putString(cfgKey.getKey(), json);
            // commit writes synchronously before the lock is released, so a load that follows on
            // another thread sees the new value.
            editor.commit();
        }
    }

    /**
     * JSON Data を JSON 文字列に変換して保存します。
     *
     * @param cfgKey                JSON を保存するキー
     * @param dataList              JSON 化するデータのリスト
     * @param keepIfSerializeFailed true の場合、JSON 変換に失敗しても preference を変更しない / false の場合は "" を保存する
     */
    void saveJsonData(ConfigurationKey cfgKey, List<?> dataList, boolean keepIfSerializeFailed)
    {
        // Java monitors are reentrant, so the nested saveJsonData calls below take LOCK again
        // without deadlocking.
        synchronized (LOCK)
        {
            // Starts as "" so the failure path below has an empty string to store when
            // serialization throws before assigning.
            String json = "";
            try
            {
                // The catch also covers failures inside the save itself, not only in
                // serialization.
                json = LoganSquare.serialize(dataList);

                saveJsonData(cfgKey, json);

            } catch (Exception e)
            {
                Timber.w(e, "serializeJson(): Failed to serialize json.");
                // keepIfSerializeFailed = false の場合のみ空文字を保存
                if (!keepIfSerializeFailed)
                {
                    // The stored "" later makes loadJsonDataList return an empty list, but
                    // hasMetadata still counts the key as present because it only tests for null.
                    saveJsonData(cfgKey, json);
                }
            }
        }
    }

    /**
     * Metadata を読み込みます。
     *
     * @param cfgKey JSON を保存するキー
     * @param clazz  クラスの Class
     * @param <T>    クラス
     * @return JSON データリストに変換した結果
     */
    private <T> List<T> loadJsonDataList(ConfigurationKey cfgKey, Class<T> clazz)
    {
        Timber.d("[%s] loadJsonDataList(): Load json-data(%s)", mPlan, cfgKey.getKey());
        List<T> dataList = new ArrayList<>();
        try
        {
            String json;
            // Only the string read is locked; parsing happens outside so other threads are not
            // blocked while the JSON is parsed.
            synchronized (LOCK)
            {
                // The "" default makes a missing key and a stored empty string take the same
                // no-data path.
                json = getPreferences().getString(cfgKey.getKey(), "");
            }

            // Preferences からデータを取得できない場合
            if (json.isEmpty())
            {
                Timber.d("[%s] loadJsonDataList(): NO DATA", mPlan);
                return dataList;
            } else
            {
                dataList = JsonUtility.parseJsonList(json, clazz);
            }

        } catch (IOException e)
        {
            // On a parse failure the assignment never happened, so the empty list created above is
            // returned.
            Timber.e(e, "[%s] loadJsonDataList(): Failed to parse Json. (%s)", mPlan, cfgKey.getKey());
        }

        return dataList;
    }

    /**
     * タグ一覧をロードします。
     *
     * @return リスト
     */
    List<JsonGroup> loadGroupsJsonData()
    {
        // This key and the three in the following loaders are the same four that hasMetadata
        // checks.
        return loadJsonDataList(ConfigurationKey.METADATA_TAGS, JsonGroup.class);
    }

    /**
     * コンテンツ情報をロードします。
     *
     * @return リスト
     */
    List<JsonContent> loadContentsJsonData()
    {
        return loadJsonDataList(ConfigurationKey.METADATA_CONTENTS, JsonContent.class);
    }

    /**
     * 記事一覧をロードします。
     *
     * @return リスト
     */
    List<JsonArticle> loadArticlesJsonData()
    {
        return loadJsonDataList(ConfigurationKey.METADATA_ARTICLES, JsonArticle.class);
    }

    /**
     * ランキング一覧をロードします。
     *
     * @return リスト
     */
    List<JsonRank> loadRanksJsonData()
    {
        return loadJsonDataList(ConfigurationKey.METADATA_RANKS, JsonRank.class);
    }


    /**
     * MetaData の最終更新情報をリセットします。
     */
    void removeLastModifiedInfo()
    {
        Timber.d("[%s] removeLastModifiedInfo()", mPlan);
        synchronized (LOCK)
        {
            // Only the date record goes; the stored JSON lists stay in place.
            ConfigurationUtility.remove(mSharedPrefsName, KEY_LAST_METADATA_DATE);
        }
    }

    /**
     * Metadata に関する全ての項目を削除します。
     */
    void removeAll()
    {
        Timber.d("[%s] removeAll()", mPlan);
        synchronized (LOCK)
        {
            // Clears this plan's file, including the last-modified record; other plans' files are
            // untouched.
            ConfigurationUtility.removeAll(mSharedPrefsName);
        }
    }

    /**
     * Metadata が保存済みかどうか調べます。<br>
     *
     * <ul>
     *     <li>MW の判断基準は お気に入り(FAVORITE の最終更新日)</li>
     *     <li>MW 以外の判断基準は TAGS, CONTENTS, ARTICLES, RANKS すべて存在すること</li>
     * </ul>
     *
     * @return 全メタデータ存在していれば true / 1 つでも欠けていれば false
     */
    boolean hasMetadata()
    {
        // For MW the plan's own file is not consulted at all; only the favorite last-update date
        // decides.
        if (ServiceUtility.isMW())
        {
            if (FavoriteUtility.getFavoriteLastUpDate() == null)
            {
                Timber.d("hasMetadata FAVORITE is null(%s)", false);
                return false;
            }
        } else
        {
            // Read without LOCK, and the checks stop at the first key that is missing, in the
            // order tags, contents, articles, ranks.
            SharedPreferences prefs = getPreferences();
            if (prefs.getString(ConfigurationKey.METADATA_TAGS.getKey(), null) == null)
            {
                Timber.d("hasMetadata TAGS is null(%s)", false);
                return false;
            }
            if (prefs.getString(ConfigurationKey.METADATA_CONTENTS.getKey(), null) == null)
            {
                Timber.d("hasMetadata CONTENTS is null(%s)", false);
                return false;
            }
            if (prefs.getString(ConfigurationKey.METADATA_ARTICLES.getKey(), null) == null)
            {
                Timber.d("hasMetadata ARTICLES is null(%s)", false);
                return false;
            }
            if (prefs.getString(ConfigurationKey.METADATA_RANKS.getKey(), null) == null)
            {
                Timber.d("hasMetadata RANKS is null(%s)", false);
                return false;

            }
        }

        Timber.d("hasMetadata METADATA is not null(%s)", true);
        return true;
    }

    /**
     * 古い Metadata の Preference ファイルを "_0001" 付きの名前にリネームします。<br>
     * リネームに失敗した場合は古いファイルを削除します。<br>
     */
    static void migrateOldMetadata()
    {
        Timber.d("start migrateOldMetadata()");

        // Built from the app's files directory parent, which is where Android keeps
        // shared-preferences XML files.
        File prefDir = new File(ContextUtility.getContext().getFilesDir().getParent() + "/shared_prefs/");
        // The unsuffixed name is the file that existed before storage was split by plan.
        File oldPref = new File(prefDir, ConfigurationName.METADATA + ".xml");

        // 存在しない場合
        if (!oldPref.exists())
        {
            Timber.d("migrateOldMetadata(): No old metadata.");
            // Once the old file has been renamed or deleted, later calls return here and do
            // nothing.
            return;
        }

        File renamedPref = new File(prefDir, ConfigurationName.METADATA + "_0001.xml");
        Timber.d("migrateOldMetadata(): Rename shared prefs file: %s -> %s", oldPref.getName(), renamedPref.getName());

        // renameTo reports failure by returning false rather than throwing, so the result must be
        // checked.
        if (!oldPref.renameTo(renamedPref))
        {
            Timber.d("migrateOldMetadata(): Failed to rename.");

            // リネームに失敗した場合は削除する
            if (!oldPref.delete())
            {
                // A failed delete is only logged; the file stays, and the next call tries the
                // rename again.
                Timber.d("migrateOldMetadata(): Failed to delete old shared prefs: %s", oldPref);
            }
        }

        Timber.d("end migrateOldMetadata()");
    }

    /**
     * プランごとの SharedPreferences を取得します。
     *
     * @return SharedPreferences
     */
    private SharedPreferences getPreferences()
    {
        return ConfigurationUtility.getPreferences(mSharedPrefsName);
    }

    /**
     * プランごとの preference 名を取得します。
     *
     * @param plan Plan
     * @return preference 名
     */
    private static String getPreferenceName(Plan plan)
    {
        // For example, a plan whose toString is P gives the metadata name followed by "_P".
        return String.format(SHARED_PREFS_NAME_FORMAT, plan.toString());
    }
}
