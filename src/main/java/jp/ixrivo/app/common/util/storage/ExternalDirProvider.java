/*
 * Resolves the app's per-volume files directories into typed directory objects and leaves their
 * creation to subclasses. A subclass supplies the platform directory list (getContextDirs), the
 * single primary directory (getContextDir) and three getDir factories. The public methods here
 * choose among those directories by whether each one is removable and then wrap the chosen path. A
 * lookup that finds nothing returns null or an empty list and records the same error number, with
 * a different final argument at each call site.
 */
package jp.ixrivo.app.common.util.storage;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.util.ContextUtility;

import timber.log.Timber;

/**
 * 外部ストレージのフォルダ/ファイルの提供元。
 *
 * @param <T> 提供するフォルダ/ファイルの型
 * @see ExternalFilesDir
 */
abstract class ExternalDirProvider<T extends MwFile> {

    /**
     * コンテキスト。
     */
    protected final Context mContext = ContextUtility.getContext();

    /**
     * 端末標準のストレージ上のディレクトリを返す。
     *
     * @return ストレージ上のディレクトリ
     */
    @Nullable
    public T getDirOfInternal() {
        File file;
        StorageType storageType;
        // A non-removable entry from the directory list is tagged INTERNAL up front. Only when
        // there is none does it fall back to the primary directory, whose type stays null so the
        // returned object resolves it on first request.
        String rootPath = getRootPath(false);
        if (rootPath != null) {
            file = null;
            storageType = StorageType.INTERNAL;
        } else {
            // Null is returned only when both sources fail; this call site is logged with "1".
            if ((file = getContextDir()) == null) {
                Timber.w("Internal memory is not available.");
                LogGenerate.addErrorLogOnce(PriorityType.HIGH, ComponentCode.MWSDK_COMMON,
                        ErrorNo.NO_1211, "1");
                return null;
            }
            rootPath = file.getPath();
            storageType = null;  // 判定に任せる
        }

        return getDir(rootPath, storageType);
    }

    /**
     * SDカード上のディレクトリを返す。
     *
     * @return SDカード上のディレクトリ
     */
    @Nullable
    public T getDirOfRemovable() {
        // Null when no non-null listed directory is reported removable.
        String rootPath = getRootPath(true);
        if (rootPath == null) {
            return null;
        }

        return getDir(rootPath, StorageType.REMOVABLE);
    }

    /*
     * Context.getExternalFilesDir(null) が返す、端末標準の外部ストレージ上のディレクトリを返す。
     */
    public T getDirOfDevicePreferred() {
        // Uses only the primary directory and the one-argument factory, so no storage type is set
        // and it resolves lazily. Logs with "2" and returns null when the primary directory is
        // unavailable.
        File file = getContextDir();
        if (file == null) {
            Timber.w("Internal memory is not available.");
            LogGenerate.addErrorLogOnce(PriorityType.HIGH, ComponentCode.MWSDK_COMMON,
                    ErrorNo.NO_1211, "2");
            return null;
        }

        return getDir(file.getPath());
    }

    /**
     * 指定のストレージ種別を持つストレージ上のディレクトリを返す。
     *
     * @param storageType ストレージ種別
     * @return ストレージ上のディレクトリ
     */
    @Nullable
    public T getDirOf(@NonNull StorageType storageType) {
        // Every type other than REMOVABLE, INTERNAL included, is served by getDirOfInternal.
        return storageType != StorageType.REMOVABLE
                ? getDirOfInternal() : getDirOfRemovable();
    }

    /**
     * 指定の種別のストレージのディレクトリのパスを返す。
     *
     * @param isRemovable 削除可能なストレージのディレクトリを指定する場合 true;
     *                    内部メモリの場合 false
     * @return パス
     */
    @Nullable
    protected String getRootPath(boolean isRemovable) {
        // Returns the first non-null directory, in list order, whose removable flag equals
        // isRemovable. A null list or no match gives null.
        File[] dirs = getContextDirs();
        if (dirs == null) {
            return null;
        }

        for (File dir : dirs) {
            if (dir == null) {
                continue;
            }
            if (isRemovable == StorageUtility.isExternalStorageRemovable(dir)) {
                return dir.getPath();
            }
        }

        return null;
    }

    /**
     * 外部ストレージの一覧を返す。
     *
     * @return 外部ストレージの一覧
     */
    @NonNull
    public List<T> getStorageList() {
        // Wraps each non-null listed directory in list order without a storage type. An empty
        // result is logged with "3" but still returned, never null.
        List<T> list = new ArrayList<>();
        File[] dirs = getContextDirs();
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir != null) {
                    list.add(getDir(dir.getPath()));
                }
            }
        }

        if (list.isEmpty()) {
            Timber.w("All storages are not available.");
            LogGenerate.addErrorLogOnce(PriorityType.HIGH, ComponentCode.MWSDK_COMMON,
                    ErrorNo.NO_1211, "3");
        }

        return list;
    }

    /**
     * 現在の設定に従って外部ストレージの優先順に従って一覧を返す。
     *
     * @return ストレージの一覧
     * @see StorageUtility#getCacheStorageType()
     */
    @NonNull
    public List<T> getPreferredStorageList() {
        List<T> list = new ArrayList<>();
        boolean isCacheStorageTypeRemovable = StorageUtility.getCacheStorageType() == StorageType.REMOVABLE;
        File[] dirs = getContextDirs();
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir != null) {
                    // Entries whose removability matches the cache setting are inserted at index 0
                    // and the rest are appended, so matching entries come first in reverse list
                    // order. For [A internal, B removable, C removable] with a REMOVABLE setting,
                    // the list grows as [A], then [B, A], then [C, B, A].
                    boolean isRemovable = StorageUtility.isExternalStorageRemovable(dir);
                    T storageDir = getDir(dir.getPath());
                    // 優先順に従う
                    if (isCacheStorageTypeRemovable == isRemovable) {
                        list.add(0, storageDir);
                    } else {
                        list.add(storageDir);
                    }
                }
            }
        }

        if (list.isEmpty()) {
            Timber.w("All storages are not available.");
            LogGenerate.addErrorLogOnce(PriorityType.HIGH, ComponentCode.MWSDK_COMMON,
                    ErrorNo.NO_1211, "4");
        }

        return list;
    }

    /**
     * One candidate per volume. The array and any of its entries may be null, and the callers here
     * skip nulls.
     */
    @Nullable
    protected abstract File[] getContextDirs();

    /**
     * Fallback for internal lookups and the only source for getDirOfDevicePreferred; null means it
     * is unavailable.
     */
    @Nullable
    protected abstract File getContextDir();

    /*
     * 新しいインスタンスを生成して返す。
     */
    @NonNull
    protected abstract T getDir(@NonNull String path);

    /*
     * 新しいインスタンスを生成して返す。
     */
    @NonNull
    protected abstract T getDir(@NonNull String parent, @NonNull String child);

    /*
     * 新しいインスタンスを生成して返す。
     */
    @NonNull
    protected abstract T getDir(@NonNull String path, @Nullable StorageType storageType);

}
