/*
 * A File that also remembers which kind of storage it sits on. A null type means undetermined;
 * getStorageType resolves it through StorageType.of on first use and caches it. Children and
 * parents built through this class inherit whatever value is cached at the moment they are
 * created.
 */
package jp.ixrivo.app.common.util.storage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.Serializable;

/**
 * データの保存に関わるフォルダまたはファイルに設定された {@link StorageType} を保持する{@link File} 拡張。<br>
 *
 * 個々の{@link StorageType}が{@code null}である場合、その時点の{@link StorageType}を判定して設定する。
 *
 * @see StorageType#of(File)
 */
public class MwFile extends File implements Serializable {
    private StorageType mStorageType;

    public MwFile(@NonNull String pathname) {
        super(pathname);
    }

    public MwFile(@NonNull String parent, @NonNull String child) {
        super(parent, child);
    }

    public MwFile(@NonNull File parent, @NonNull String child) {
        super(parent, child);
    }

    public MwFile(@NonNull String pathname, @Nullable StorageType storageType) {
        super(pathname);
        mStorageType = storageType;
    }

    public MwFile(@NonNull File parent, @Nullable StorageType storageType) {
        // Uses the parent's own path as this file's path, not as the parent of a child.
        this(parent.getPath(), storageType);
    }

    public MwFile(@Nullable String parent, @Nullable String child, @Nullable StorageType storageType) {
        super(parent, child);
        mStorageType = storageType;
    }

    public MwFile(@Nullable File parent, @NonNull String child, @Nullable StorageType storageType) {
        super(parent, child);
        mStorageType = storageType;
    }

    public MwFile(@Nullable MwFile parent, @NonNull String child) {
        // The child copies the parent's type when it is built. A null parent gives a path from the
        // child alone, with no type.
        this(parent, child,  parent != null ? parent.mStorageType : null);
    }

    /**
     * {@link StorageType} を返す。<br>
     *
     * 設定されていない場合は属する{@link StorageType}を判定する。
     * @return {@link StorageType}
     * @see StorageType#of(File)
     */
    @NonNull
    public StorageType getStorageType() {
        if (mStorageType == null) {
            mStorageType = StorageType.of(this);
        }
        return mStorageType;
    }

    public void setStorageType(@Nullable StorageType storageType) {
        mStorageType = storageType;
    }

    @Nullable
    @Override
    public MwFile getParentFile() {
        // Overridden so that moving up keeps the cached type and returns an MwFile; returns null
        // at the top of the path.
        String parentPath = super.getParent();
        if (parentPath == null) {
            return null;
        }
        return new MwFile(parentPath, mStorageType);
    }

    @NonNull
    public MwFile getChild(@Nullable String child) {
        // A null child returns this same object, not a copy.
        return child != null ? new MwFile(this, child) : this;
    }

    @NonNull
    public String toDebugString() {
        return (mStorageType != null ? "[" + mStorageType + "]" : "[unknown]")
                + super.toString();
    }

}
