/*
 * Keeps a process-wide in-memory cache of Series records keyed by id, backed by a DBFlow table.
 * addData and addDataWithProductInfo build a Series, persist it through saveRecord, and put it in
 * the cache only when the save succeeds. loadData fills the cache from the table under
 * Series.READ_LOCK, while saves may take Series.WRITE_LOCK. getData, hasData and getIds read only
 * the cache, so they see nothing until loadData or an add has run.
 */
package jp.ixrivo.app.common.series;

import android.database.SQLException;
import android.text.TextUtils;

import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.ixrivo.app.common.owned.RichOwnedManagerV2;
import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.common.util.database.Series;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.metadata.ProductInfo;
import jp.ixrivo.app.core.identity.coadb.model.CoaDbProductsInfo;

import timber.log.Timber;

public class SeriesManager {

    private static final Object LOAD_DATA_LOCK = new Object();

    /**
     * Shared by every static method; a later put for the same id replaces the earlier Series.
     */
    private static ConcurrentHashMap<String, Series> sMemory = new ConcurrentHashMap<>();
    /**
     * Set once a load has started so loadData skips later calls; cleared only by a failed load.
     */
    private static AtomicBoolean sIsLoadData = new AtomicBoolean(false);

    private SeriesManager() {
        // not instantiated
    }

    /**
     * With isUpdateLastSaveTime false, lastSaveTime is left as a new Series has it. With
     * isAcquireWriteLock false, saveRecord writes without taking Series.WRITE_LOCK.
     */
    public static void addData(String id, String name, boolean isUpdateLastSaveTime, boolean isAcquireWriteLock) {

        Timber.d("start. (id=%s, name=%s)", id, name);

        Series series = new Series(id);

        // 名前
        series.name = StringUtility.defaultString(name);

        // 最終保存日時
        if (isUpdateLastSaveTime) {
            series.lastSaveTime = DateUtility.toISO8601String(new Date());
        }

        // DB保存とインメモリ保存
        if (saveRecord(series, isAcquireWriteLock)) {
            // Caching only after a successful save keeps the memory from holding a record the
            // database rejected.
            sMemory.put(series.id, series);
        }
    }

    /**
     * Skips the database, so an entry added here is dropped if a later loadData runs its query and
     * clears the map.
     */
    public static void addDataToMemory(Series series) {
        sMemory.put(series.id, series);
    }

    /**
     * Builds an unsaved, uncached Series from the tag, or returns null when the tag id is null or
     * empty.
     */
    public static Series createModel(CoaDbProductsInfo.ProductInfo.Tag tag) {

        String id = tag.getTagId();
        if (TextUtils.isEmpty(id)) {

            Timber.w("id is null or empty.");

            return null;
        }

        Series series = new Series(id);

        series.name = tag.getName();

        return series;
    }

    /**
     * Always saves under the write lock; only on success does it cache the series and link it to
     * the product for this account.
     */
    public static void addDataWithProductInfo(Product product, ProductInfo.Tags tag, String accountId) {

        Timber.d("start. (product=%s, series=%s)", product, tag);

        String id = tag.getTagId();
        if (TextUtils.isEmpty(id)) {

            Timber.w("id is null or empty.");
            return;
        }

        Series series = new Series(id);

        series.name = tag.getTagName();

        if (saveRecord(series, true)) {

            sMemory.put(series.id, series);

            RichOwnedManagerV2.getInstance(accountId).saveDataWithSeries(product, series);
        }
    }

    /**
     * Returns false only for SQLException; any other exception propagates after the finally block
     * has released a lock taken here.
     */
    public static boolean saveRecord(Series series, boolean isAcquireWriteLock) {

        try {

            if (isAcquireWriteLock) {
                Series.WRITE_LOCK.lock();
            }

            series.save();

            Timber.d("save to success.");

        } catch (SQLException e) {

            Timber.e(e, "save to failed.");

            return false;

        } finally {

            if (isAcquireWriteLock) {
                Series.WRITE_LOCK.unlock();
            }
        }

        return true;
    }

    /**
     * Cache lookup only, with no database fallback: returns null for an empty id or an id not yet
     * loaded or added.
     */
    public static Series getData(String id) {

        Timber.d("start. (id=%s)", id);

        if (TextUtils.isEmpty(id)) {
            return null;
        }

        if (!sMemory.containsKey(id)) {

            Timber.d("memory is not exist.");

            return null;
        }

        return sMemory.get(id);
    }

    public static boolean hasData(String id) {

        Timber.d("start. (id=%s)", id);

        if (TextUtils.isEmpty(id)) {
            return false;
        }

        return sMemory.containsKey(id);
    }

    /**
     * Loads at most once per process. The flag is set before the query runs and cleared if this
     * load throws SQLException, so a later call loads again.
     */
    public static void loadData() {

        synchronized (LOAD_DATA_LOCK) {

            Timber.d("start.");

            // getAndSet marks the load as started and reports whether an earlier call already did,
            // so only the first caller queries.
            if (sIsLoadData.getAndSet(true)) {
                Timber.d("skip.");
                return;
            }

            // Clearing first makes the table the only source, dropping anything put into memory
            // before this load.
            if (!sMemory.isEmpty()) {

                Timber.d("initialize memory.");

                sMemory.clear();
            }

            try {

                Series.READ_LOCK.lock();

                List<Series> list = new Select().from(Series.class).queryList();
                for (Series i : list) {
                    sMemory.put(i.id, i);
                }

                Timber.d("load data to success.");

            } catch (SQLException e) {

                Timber.e(e, "load data to failed.");
                // Resetting the flag lets the next loadData call try again.
                sIsLoadData.set(false);

            } finally {

                Series.READ_LOCK.unlock();
            }
        }
    }

    public static List<String> getIds() {

        Timber.d("start.");

        // Returns a copy of the keys, so callers can iterate while other threads change the map.
        return new ArrayList<>(sMemory.keySet());
    }

}
