/*
 * Keeps big-genre master records both in a database table and in a static map keyed by id, and
 * answers every lookup from that map only. Records enter the map from addData after a successful
 * save, from addDataToMemory directly, from loadData, which reads the whole table, or from
 * initData, which inserts a fixed built-in table. The sIsLoadData flag is shared by loadData and
 * initData: once either one has set it, loadData skips its query until a failed load resets it.
 * loadData holds BigGenre.READ_LOCK, addData can hold WRITE_LOCK, and initData runs inside
 * DatabaseUtility.transactWithLocks for the BigGenre table.
 */
package jp.ixrivo.app.common.biggenre;

import android.database.SQLException;
import android.text.TextUtils;

import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.common.util.database.BigGenre;
import jp.ixrivo.app.common.util.database.DatabaseUtility;
import jp.ixrivo.app.core.identity.service.ServiceManager;

import timber.log.Timber;

/**
 * 大ジャンルマスタ情報の管理機能を提供します.
 *
 */
public class BigGenreManager {
    /** メモリ上に格納するデータ. */
    private static ConcurrentHashMap<String, BigGenre> sMemory = new ConcurrentHashMap<>();
    /** データ読み込みを実行したか判断するフラグ. */
    private static AtomicBoolean sIsLoadData = new AtomicBoolean(false);
    /** データ読み込み排他用ロック. */
    private static final Object LOAD_DATA_LOCK = new Object();

    /**
     * BigGenreManagerクラスの新しいインスタンスを生成する.
     */
    private BigGenreManager() {
        // Do nothing.
    }

    /**
     * 大ジャンルマスタ情報を追加する.
     * @param id 大ジャンルＩＤ
     * @param name 大ジャンル名称
     * @param tagCode 大ジャンルタグコード
     * @param isInitDb 名称・タグコードにデフォルト値を適用するか
     * @param needUpdateLastSaveTime 最終保存日時を更新するか
     * @param useWriteLock 書き込みロックを利用するかどうか
     */
    public static void addData(String id, String name, String tagCode, boolean isInitDb, boolean needUpdateLastSaveTime, boolean useWriteLock) {
        // Builds a fresh record from the arguments. With isInitDb, StringUtility.defaultString is
        // applied to name and tagCode; otherwise they are stored exactly as passed.
        Timber.d("start. (id=%s, name=%s, tagCode=%s)", id, name, tagCode);
        BigGenre record = new BigGenre(id);
        record.name = isInitDb ? StringUtility.defaultString(name) : name;
        record.tagCode = isInitDb ? StringUtility.defaultString(tagCode) : tagCode;
        // When this is false, lastSaveTime is not assigned, so the saved record carries whatever
        // the new BigGenre(id) holds, not a value from an earlier save.
        if (needUpdateLastSaveTime) {
            // 最終保存日時
            record.lastSaveTime = DateUtility.toISO8601String(new Date());
        }

        try {
            // Passing false leaves locking to the caller. The finally block unlocks only under the
            // same flag, so lock and unlock stay paired.
            if (useWriteLock) {
                BigGenre.WRITE_LOCK.lock();
            }
            record.save();
            Timber.d("save to success.");
        } catch (SQLException e) {
            Timber.e(e, "save to failed.");
            // A failed save returns before the map update, so memory does not receive a record the
            // database rejected in this call.
            return;
        } finally {
            if (useWriteLock) {
                BigGenre.WRITE_LOCK.unlock();
            }
        }

        // put replaces any earlier record with the same id, so repeated adds keep only the latest
        // one.
        sMemory.put(id, record);
    }

    /**
     * 大ジャンルモデルのデータをDBに保存する.
     * @param bigGenre 大ジャンルモデル
     */
    public static void saveRecord(final BigGenre bigGenre) {
        // Saves without taking BigGenre.WRITE_LOCK and without touching the map, so the record is
        // not visible to getData until addDataToMemory or a load adds it. A SQLException is only
        // logged, so callers cannot tell success from failure.
        try {
            bigGenre.save();
            Timber.d("save to success.");
        } catch (SQLException e) {
            Timber.e(e, "save to failed.");
            return;
        }
    }

    /**
     * 大ジャンルモデルのデータをメモリ上に格納する.
     * @param bigGenre 大ジャンルモデル
     */
    public static void addDataToMemory(final BigGenre bigGenre) {
        // Stores the record under its own id field without any database write. A later loadData
        // run that actually queries clears the map, dropping this entry unless it was also saved.
        sMemory.put(bigGenre.id, bigGenre);
    }

    /**
     * 大ジャンルモデルを生成する.
     * @param id 大ジャンルＩＤ
     * @param name 大ジャンル名称
     * @param tagCode 大ジャンルタグコード
     * @return 大ジャンルモデル
     */
    public static BigGenre createModel(String id, String name, String tagCode) {
        // Creates a record that is neither saved nor mapped, with name and tagCode exactly as
        // given and no default applied, unlike addData with isInitDb.
        BigGenre record = new BigGenre(id);
        record.name = name;
        record.tagCode = tagCode;
        return record;
    }

    /**
     * 大ジャンルマスタ情報を取得する.
     * @param id 大ジャンルＩＤ
     * @return 大ジャンルマスタ情報
     */
    public static BigGenre getData(String id) {
        Timber.d("start. (id=%s)", id);
        // An empty or null id returns null before touching the map, since ConcurrentHashMap
        // rejects null keys.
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
     * 大ジャンルマスタ情報の有無を検出する.
     * @param id 大ジャンルＩＤ
     * @return true:有り false:無し
     */
    public static boolean hasData(String id) {
        Timber.d("start. (id=%s)", id);
        // Same empty guard as getData. The answer reflects memory only, so a record saved through
        // saveRecord but not yet loaded reports false.
        if (TextUtils.isEmpty(id)) {
            return false;
        }

        return sMemory.containsKey(id);
    }

    /**
     * 大ジャンルマスタ情報を取得しメモリ上に格納する.
     */
    public static void loadData() {
        // The lock serializes whole loads, so two callers never clear and refill the map at the
        // same time.
        synchronized (LOAD_DATA_LOCK) {
            Timber.d("start.");
            // getAndSet lets only the first call load. If the query throws, the flag is reset so a
            // later call loads again.
            if (!sIsLoadData.getAndSet(true)) {
                // Clearing first makes the map mirror the table, dropping entries that were added
                // only through addDataToMemory.
                if (!sMemory.isEmpty()) {
                    Timber.d("initialize memory.");
                    sMemory.clear();
                }

                try {
                    // The lock is taken inside try, so the finally unlock also runs on the early
                    // return after a failed query.
                    BigGenre.READ_LOCK.lock();

                    List<BigGenre> list = new Select().from(BigGenre.class).queryList();
                    for (BigGenre record : list) {
                        // The map was just cleared, so each row simply adds an entry; a repeated
                        // id would keep the later row.
                        sMemory.put(record.id, record);
                    }
                    Timber.d("load data to success.");
                } catch (SQLException e) {
                    Timber.e(e, "load data to failed.");
                    sIsLoadData.set(false);
                    return;
                } finally {
                    BigGenre.READ_LOCK.unlock();
                }
            } else {
                Timber.d("skip.");
            }
        }
    }

    /**
     * メモリ上に格納されている大ジャンルＩＤ一覧を取得する.
     * @return 大ジャンルＩＤ一覧
     */
    public static List<String> getIds() {
        Timber.d("start.");
        // Returns a copy of the keys, so later map changes do not alter the returned list; the
        // list is empty before any data is loaded.
        return new ArrayList<String>(sMemory.keySet());
    }

    /**
     * 固定の大ジャンル情報でDBとメモリを初期化する.
     */
    public static void initData() {
        // When isAppTypeMagazine is true, the method returns here, leaving both the map and
        // sIsLoadData untouched.
        if (ServiceManager.getInstance().isAppTypeMagazine()) {
            Timber.d("dMagazine does not require any information related to owned content.");
            return;
        }

        // Each row is {id, tagCode, name}, read by index in the loop below.
        final String[][] BIGGENRE = {
                {"5c371222a437d1b007975354e0266420986212c0b07bab2bebb77d15096cf9bc", "1I31", "小説一般"},
                {"ce1fbbbe619e741cc440d8555dc043bb2b1574d57c64b114b681ab0c526b6f86", "1I31", "ミステリー・サスペンス"},
                {"d296e27200837b3f4fa898014d2c547b2f19075f9645203784009d35b6faa312", "1I31", "ファンタジー・SF"},
                {"f48b4ffe9eec99747b665fff4587fe746af994459fa73e8bdc1246df679b8720", "1I31", "ホラー"},
                {"312902d1faa1f9d2a7b8e92a8035316bcf73bdfede134b26238eeac98a876b53", "1I31", "歴史・時代"},
                {"cbde29598475006ca509416dcdb9076b1d62d6d85baa52da7a4f931ee745a7e6", "1I31", "ノンフィクション"},
                {"c0f8d083a8ed81b965bc55277fb479ce1f0425661ee2c27d2da4fbd23df53e9e", "1I31", "ハーレクイン"},
                {"f7a0c620a8c89bd345aa1dde1c901ff897242020657e706265495bfadae82429", "1I31", "海外文学"},
                {"06899c3a1359bd134fb60f320a19debf1de3bc2f7591a4ff608dd403026a763c", "1I31", "エッセイ・随筆・紀行"},
                {"1270d9780eb00eba104b5bb85df181e400bceb282c0d3a3476dfad39953fa204", "1I31", "児童書・絵本"},
                {"6706de839daf981c5bf9350da559a43c40ada96977577c51cbf22ddd985cd604", "1I31", "詩歌"},
                {"9dc65a1b7cf7dc21d3f33358040100a84debd65dc25e91a228ceb793092ca4a6", "1I31", "戯曲・シナリオ"},
                {"b93517a2a2999464b0fa927603201305d63b54080e42bb41cd6be45062e8fde7", "1I31", "古典文学・文学史・作家論"},
                {"594087f38523f13aeb2680985208d2b27356f0a306f6ccdaa1accb386ba9b979", "1I31", "官能小説"},
                {"4546e89937c7d55dda6541d0aaa3cbf89ab7dfa50f29df5d9f3375e6cc729884", "1I31", "男性向けライトノベル"},
                {"6795430f706e5ee2fb010f9127293571de76632e44e4048dffbd8749bffc9ccf", "1I31", "女性向けライトノベル"},
                {"2fdcacde753530a7489cdbd1171b0fb199b1b51cd9ea3a420c8fecdcd1cd2e2c", "1I31", "ビジネス・経済"},
                {"1af48de5f247081ab0147c2c4939797f4e8e76c2b492dff58f3adc3c63a093b2", "1I31", "社会・政治"},
                {"9c36f774298df9f2bdb2915fcf0020d3a99a68b3943b6d463530a28b1f04d4ce", "1I31", "人文・思想"},
                {"b830d2f441d247fef03e8b6422966c5b6da75e287c8d1a1c68f9139544b4d4cd", "1I31", "自己啓発"},
                {"5d83f3bf27de2e5c4b44d6d25611705147d7fa259d2e679a168437c67aa565c6", "1I31", "スマホ・PC・IT"},
                {"3948687c9c81f57f3a43e296e551e26372cce8269a543df16788f2da5199c9ec", "1I31", "資格・検定・就職"},
                {"04854c031793fca8635f0defbab41cb007cdedaa55a3d3b411df6f28fd8f0b2e", "1I31", "学参・受験"},
                {"217ebeb0e8e54af542048b14cdb289297513bb40c9b6f174c74a5a562f831e3a", "1I31", "歴史・地理・民俗"},
                {"6219f27b31a51555349a8a42df8fc9e3c07f35a7fb7ec6a206d81e7f5a350698", "1I31", "言語・語学・辞典"},
                {"5153b1ef979d4f0450a1c27f2eb5dcd489c5f39d0fc7a6ccd5db8539cd6c3c28", "1I31", "法学・法律"},
                {"26659c3a4d47cdd60ec43132ae464a9399cdc796c63acffb75e1e174c24139e2", "1I31", "科学・テクノロジー"},
                {"6c29eeac28f057a500137b7861fe5ccc32487def4be5b1b5394c0a95e7669526", "1I31", "医学・薬学"},
                {"88699a02a56d1f14e5b103a159ecb73b68788c7882e6188c01e5d4c4224cf143", "1I31", "暮らし・健康・子育て"},
                {"cda3e2b99de6ab7ae24089ef7c2f9ff06ebcc9659f8305fb7c9e02ecf1df2961", "1I31", "趣味"},
                {"a538905c1b458e22b23074958acb703e7af6ae9033cb1e75d9542ca1ae656212", "1I31", "スポーツ・アウトドア"},
                {"e6db24195562bae51dc6ff7fb6c9e9e065e036fc98d44813fb48ff0763f87e5e", "1I31", "芸術・アート"},
                {"62479fc5258ddac81df22f74347ed1b30b8ac9ae8aefa4dbd4fddaac54f19984", "1I31", "エンタメ・芸能"},
                {"153cb9b28d2e7a1d914996c8fe6eb77643a2a1f2e58c292b267aed6f37b4f603", "1I31", "旅行・地図・ガイド"},
                {"1e67b6c587ffb095774148e69c16d72d353d68ad2da49ac4107b5a633a615462", "1I31", "男性タレント"},
                {"a740f11f44548190d58b8924e31d9048613bed3ee4017ade4e016e763c91d4f9", "1I31", "女性タレント"},
                {"9401cb3adf8f164ac36407e4d864ed34d22a7d70f4028d67aded039fe2ac847d", "1I31", "動物"},
                {"5a033e678e88d88476b000d712f9178f8d404f7b388825efc8c2cf395e0a3832", "1I31", "風景・建築他"},
                {"720ba778a99a88e54e8fe89b7aa6b6782d809e2f27d7f2de6382794017a46bb5", "1I31", "ビジネス・総合雑誌"},
                {"fd3c5b8855868c55723a53d4a3ac5fe19ce30026877c8a8e53787fcdac056471", "1I31", "趣味・スポーツ雑誌"},
                {"324e498850082b85c4ff380f682ad424a81969273ce46cc66dcf1b8086dfa227", "1I31", "男性ファッション雑誌"},
                {"a5f20f63adc82898a7c09c635d0fd873d06211ac8f84cdb1c89e473017a2b477", "1I31", "女性ファッション雑誌"},
                {"6ecddb0824cb4b344a61e372c662ef07951bef36fedc73a9110cd13e6811b915", "1I31", "男性ライフスタイル雑誌"},
                {"0625ded4f3f9e8f1f72f505a44c868108cf0ac517053e210e7690f1c24575af2", "1I31", "女性ライフスタイル雑誌"},
                {"3f13c5d73bebe3dfe4f3a87f94ffeea3977a2d11cad4289aed68ed69ce75350a", "1I31", "洋書"},
                {"77b28768cbb31f25896467d4bd7be046cbf96031483015bd043a8037cc397caa", "1I31", "BL小説"},
                {"369a46afc6672a90c1b4548361249c12c473987515f29587fb7ee54617ce8d9d", "1I31", "TL小説"},
                {"69fb3fe568304bc564a4d612d4ecb9cf79a78317f722e0280866ed6b8cc337ac", "1I31", "少年マンガ"},
                {"5900a1d85c42cd457d0331d53d960f7e19ab9c71d82a35e090db06c58eb314f9", "1I31", "青年マンガ"},
                {"a58a50dc432b8a7b735143ebd4ddd070143bf1b78f7341d111e708fcae380843", "1I31", "少女マンガ"},
                {"2faf1b4028067c9335ae6d9115359403170842dd23069d4c74feab4048c7c2dd", "1I31", "女性マンガ"},
                {"abe5e85c304b0d067cbaa1b70719049a699be1be396d3f1242d62ae0c081de11", "1I31", "BLマンガ"},
                {"efdfe02887b12a679d9de080c5567d4906a80f917171d0b7e4a2a6a885275e2f", "1I31", "TLマンガ"},
        };

        // The map is cleared before the inserts, so afterwards it holds only the built-in rows
        // that inserted successfully.
        if (!sMemory.isEmpty()) {
            Timber.d("initialize memory.");
            sMemory.clear();
        }

        // use transaction
        sIsLoadData.set(true);
        // Because sIsLoadData was set just before this, a later loadData call skips its table
        // query and relies on the map filled here.
        DatabaseUtility.transactWithLocks(Collections.singletonList(BigGenre.class), () -> {
            // Each row is attempted on its own, so a failure on one row does not stop the rest.
            for (String[] item : BIGGENRE) {
                String id = item[0];
                BigGenre record = new BigGenre(id);
                record.tagCode = item[1];
                record.name = item[2];

                try {
                    // insert() is used here rather than save(). A row whose insert throws
                    // SQLException is logged and skipped through continue, so it stays out of the
                    // map.
                    record.insert();
                    Timber.d("insert to success.");
                } catch (SQLException e) {
                    Timber.e(e, "insert to failed.");
                    continue;
                }

                // Only rows that inserted reach memory, keeping the map consistent with what this
                // run wrote.
                sMemory.put(id, record);
            }
        });
    }
}
