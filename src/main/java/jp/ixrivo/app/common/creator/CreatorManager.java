/*
 * Keeps a process-wide in-memory cache of Creator rows, keyed by id, alongside the database table.
 * loadData fills the cache from the database under Creator.READ_LOCK, and only the first
 * successful call does so. addData saves one row, optionally under Creator.WRITE_LOCK, and caches
 * it only if the save succeeds. createModel, saveRecord and addDataToMemory split those same steps
 * for callers that want to control them separately. getData, hasData and getIds read only the
 * cache, so they see nothing that loadData or an add has not put there.
 */
package jp.ixrivo.app.common.creator;

import android.database.SQLException;
import android.text.TextUtils;

import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.common.util.database.Creator;

import timber.log.Timber;

/**
 * 作成者DBアクセスクラス
 *
 */
public class CreatorManager {

    // 作成者Map
    private static ConcurrentHashMap<String, Creator> sMemory =
            new ConcurrentHashMap<>();

    // DB読み込みフラグ
    private static AtomicBoolean sIsLoadData = new AtomicBoolean(false);

    // DB読み込み用ロックオブジェクト
    private static final Object LOAD_DATA_LOCK = new Object();

    /**
     * プライベートコンストラクタ
     */
    private CreatorManager() {
    }

    /**
     * 新規作成者追加
     * @param creatorId 作成者ID
     * @param creatorName 作成者名
     * @param creatorTagCode 作成者タグコード
     * @param isDefault 作成者名・タグコードをデフォルト文字列に置き換えるか
     * @param isSaveTime 保存時刻（最終更新日時）を保存するか
     * @param isLock ロック処理フラグ
     */
    public static void addData(String creatorId, String creatorName, String creatorTagCode,
                               boolean isDefault, boolean isSaveTime, boolean isLock) {
        Timber.d("start. (id=%s, name=%s, tagCode=%s)",
                creatorId,
                creatorName,
                creatorTagCode);
        Creator creator = new Creator(creatorId);
        // StringUtility.defaultString is applied to the name and tag code only when isDefault is
        // true; otherwise both are stored exactly as passed, null included.
        creator.name = isDefault ? StringUtility.defaultString(creatorName) : creatorName;
        creator.tagCode = isDefault ? StringUtility.defaultString(creatorTagCode) : creatorTagCode;
        if (isSaveTime) {
            // The last save time is left unset unless isSaveTime is true, and it is formatted as
            // an ISO 8601 string of the current time.
            creator.lastSaveTime = DateUtility.toISO8601String(new Date());
        }
        try {
            // The lock is taken inside the try block so that the finally block releases it on both
            // success and failure; when isLock is false, no lock is taken here at all.
            if (isLock) {
                Creator.WRITE_LOCK.lock();
            }
            creator.save();
            Timber.d("save to success.");
        } catch (SQLException e) {
            Timber.e(e, "save to failed.");
            // Returning before the put below keeps the cache from holding a creator whose save
            // failed.
            return;
        } finally {
            if (isLock) {
                Creator.WRITE_LOCK.unlock();
            }
        }
        // A creator already cached under the same id is replaced.
        sMemory.put(creatorId, creator);
    }

    /**
     * creatorオブジェクトを作成
     * @param creatorId 作成者ID
     * @param creatorName 作成者名
     * @param creatorTagCode 作成者タグコード
     */
    public static Creator createModel(String creatorId, String creatorName, String creatorTagCode) {

        // creatorオブジェクト生成
        Creator creatorModel = new Creator(creatorId);
        // 作成者名・タグコードを設定
        creatorModel.name = creatorName;
        creatorModel.tagCode = creatorTagCode;

        // The model is neither saved nor cached here; saveRecord and addDataToMemory do those
        // steps.
        return creatorModel;
    }

    /**
     * 作成者情報保存
     * @param creatorModel 作成者モデル
     */
    public static void saveRecord(Creator creatorModel) {

        // 作成者をデータベースに保存
        try {
            // No lock is taken and a failure is only logged, so the caller cannot tell whether the
            // save succeeded.
            creatorModel.save();
            Timber.d("save to success.");
        } catch (SQLException e) {
            Timber.e(e, "save to failed.");
        }
    }

    /**
     * 作成者をインメモリに追加
     * @param creatorModel 作成者モデル
     */
    public static void addDataToMemory(Creator creatorModel) {
        // ConcurrentHashMap rejects null keys, so a model with a null id throws
        // NullPointerException.
        sMemory.put(creatorModel.id, creatorModel);
    }

    /**
     * インメモリの対象作成者ID情報取得
     * @param id 作成者ID
     * @return 作成者
     */
    public static Creator getData(String id) {
        Timber.d("start. (id=%s)", id);
        // Null or empty ids return null before the map is touched, which also keeps containsKey
        // from receiving a null key.
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        if (!sMemory.containsKey(id)) {
            Timber.d("memory is not exist.");
            return null;
        }
        return sMemory.get(id);
    }

    /**
     * インメモリに作成者情報が存在しているか確認
     * @param creatorId 作成者ID
     * @return true:作成者情報有り, false:作成者情報無し
     */
    public static boolean hasData(String creatorId) {
        Timber.d("start. (id=%s)", creatorId);
        if (TextUtils.isEmpty(creatorId)) {
            return false;
        }
        return sMemory.containsKey(creatorId);
    }

    /**
     * DBから作成者データ読み出し
     * 1回だけ
     */
    public static void loadData() {
        // Holding this lock serializes concurrent loaders, so a second caller waits and then sees
        // the flag already set.
        synchronized(LOAD_DATA_LOCK) {

            Timber.d("start.");
            // 既にDBから読み込み済かチェック
            if (sIsLoadData.getAndSet(true)) {
                Timber.d("skip.");
                return;
            }

            // 既にメモリにデータがある場合は消す
            if (!sMemory.isEmpty()) {
                Timber.d("initialize memory.");
                // Entries added through addData before the first load are dropped here and come
                // back only if they exist in the table.
                sMemory.clear();
            }

            // DBから読み込む
            try {
                Creator.READ_LOCK.lock();
                // The whole table is read, with no filter.
                List<Creator> creators = new Select().from(Creator.class).queryList();
                for (Creator creator : creators) {
                    sMemory.put(creator.id, creator);
                }
                Timber.d("load data to success.");
            } catch (SQLException e) {
                Timber.e(e, "load data to failed.");
                // Resetting the flag lets the next loadData call try again; rows put before the
                // failure stay cached.
                sIsLoadData.set(false);
            } finally {
                Creator.READ_LOCK.unlock();
            }
        }
    }

    /**
     * インメモリの作成者ID一覧取得
     * @return List<String> 作成者ID情報
     */
    public static List<String> getIds() {
        Timber.d("start.");
        // The caller gets a copy of the keys, so later changes to the cache do not show in the
        // returned list.
        return new ArrayList<>(sMemory.keySet());
    }
}
