/*
 * Keeps one ReentrantReadWriteLock per DBFlow model class of the MwDatabase database, built once
 * when the class loads, and hands them out so reads and writes can be serialized per table.
 * Single-table calls wrap one read or write lock, and multi-table calls gather several locks in
 * the map's fixed order. transactWithLocks takes write locks and runs a Runnable inside one SQLite
 * transaction. A class has a lock only if it was put in the map at load time.
 */
package jp.ixrivo.app.common.util.database;

import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.Model;
import com.raizlabs.android.dbflow.structure.database.AndroidDatabase;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import jp.ixrivo.app.common.util.AutoCloseableLock;

import timber.log.Timber;

/**
 * データベースの操作を補助するユーティリティクラス。
 * <p> データベースの読み書きのアトミック性を実現するためのReadWriteLockの管理を主に行う。
 */
public class DatabaseUtility {

    /**
     * LinkedHashMap keeps insertion order, which lockMultiple relies on for a stable lock order;
     * the map is filled only in the static block.
     */
    private static final LinkedHashMap<Class<? extends Model>, ReadWriteLock> LOCK_MAP =
            new LinkedHashMap<>();

    // データベースからディスクへのデータの読み書きをアトミック化するためのReadWriteLockを作成
    static {
        DatabaseDefinition database = FlowManager.getDatabase("MwDatabase");
        try {
            // The model classes are read by reflection from a DatabaseDefinition field, and
            // setAccessible lets it be read whatever its declared access. If this fails the error
            // is only logged and LOCK_MAP stays empty.
            Field doneField = DatabaseDefinition.class.getDeclaredField("modelTableNames");
            doneField.setAccessible(true);

            Map names = (Map) doneField.get(database);
            // Only the map's values are used; each is cast to a model class and given its own
            // lock.
            for (Object name : names.keySet()) {
                Class<?> clazz = (Class<?>) names.get(name);
                Class<? extends Model> modelClass = (Class<? extends Model>) clazz;

                LOCK_MAP.put(modelClass, new ReentrantReadWriteLock());
            }

        } catch (ReflectiveOperationException e) {
            Timber.e(e, "Failed to create ReadWriteLocks.");
        }
    }

    private DatabaseUtility() {
    }

    private static ReadWriteLock getReadWriteLock(Class<? extends Model> modelClass) {
        // Returns null for a class not registered at load time, so the single-class callers then
        // throw a NullPointerException when they ask it for a read or write lock.
        return LOCK_MAP.get(modelClass);
    }

    /**
     * Returns the raw lock without acquiring it; the caller must lock and unlock it itself, as
     * with getWriteLock below.
     */
    static Lock getReadLock(Class<? extends Model> modelClass) {
        ReadWriteLock lock = getReadWriteLock(modelClass);
        return lock.readLock();
    }

    static Lock getWriteLock(Class<? extends Model> modelClass) {
        ReadWriteLock lock = getReadWriteLock(modelClass);
        return lock.writeLock();
    }

    public static AutoCloseableLock readLock(Class<? extends Model> modelClass) {
        return lockSingle(true, modelClass);
    }

    public static AutoCloseableLock writeLock(Class<? extends Model> modelClass) {
        return lockSingle(false, modelClass);
    }

    @SafeVarargs
    public static AutoCloseableLock readLocks(Class<? extends Model>... modelClasses) {
        return lockMultiple(true, Arrays.asList(modelClasses));
    }

    @SafeVarargs
    public static AutoCloseableLock writeLocks(Class<? extends Model>... modelClasses) {
        return lockMultiple(false, Arrays.asList(modelClasses));
    }

    /**
     * ReadWriteLockにより他の読み書きを排他し、データベースの書き込みを一つのトランザクションとして行う。
     *
     * @param lockModelClasses ロックするテーブルのモデルクラス
     * @param runnable         処理を書き込むRunnable
     */
    public static void transactWithLocks(List<Class<? extends Model>> lockModelClasses, Runnable runnable) {
        // Write locks are gathered for every listed class before the transaction begins, and the
        // wrapper is closed only after endTransaction has run.
        try (AutoCloseableLock lock = lockMultiple(false, lockModelClasses)) {
            DatabaseWrapper dbWrapper = FlowManager.getDatabase("MwDatabase").getWritableDatabase();
            // The cast requires the writable wrapper to be an AndroidDatabase, which exposes the
            // Android SQLiteDatabase whose transaction calls follow.
            SQLiteDatabase db = ((AndroidDatabase) dbWrapper).getDatabase();
            db.beginTransaction();
            try {
                runnable.run();
                // Reached only if runnable returns normally; if it throws, endTransaction rolls
                // the work back and the exception propagates.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    private static AutoCloseableLock lockSingle(boolean isRead, Class<? extends Model> modelClass) {
        ReadWriteLock readWriteLock = getReadWriteLock(modelClass);
        Lock lock = isRead ? readWriteLock.readLock() : readWriteLock.writeLock();
        return new AutoCloseableLock.Single(lock);
    }

    private static AutoCloseableLock lockMultiple(boolean isRead, List<Class<? extends Model>> modelClasses) {
        List<Lock> locks = new ArrayList<>(modelClasses.size());
        // Iterating the map's keys instead of the argument list gives every caller the same
        // acquisition order, so two multi-lock calls cannot take shared locks in opposite orders.
        // It also drops duplicates and unregistered classes: with map order A, B, the argument (B,
        // A, A) yields [A, B].
        final List<Class<? extends Model>> keysCopy = new ArrayList<>(LOCK_MAP.keySet());
        for (Class<? extends Model> modelClass : keysCopy) {
            if (modelClasses.contains(modelClass)) {
                ReadWriteLock readWriteLock = getReadWriteLock(modelClass);
                Lock lock = isRead ? readWriteLock.readLock() : readWriteLock.writeLock();
                locks.add(lock);
            }
        }
        return new AutoCloseableLock.Multiple(locks);
    }
}
