package jp.ixrivo.app.common.util.storage;

import androidx.annotation.NonNull;

/**
 * Implementations are called through StorageEventHandler's static notify methods.
 */
public interface StorageEventListener {

    // SDカードのマウント状態が変更された場合に呼ばれる。
    // 追加された場合、isAvailable に true が指定される。取外しされた場合は false が指定される。
    void onSdCardStateChanged(boolean isAvailable);

    // アプリが使用している端末内容量のサイズ変更通知
    void onAppUsedSizeChanged(@NonNull StorageType storageType, long newAppUsedSize);

}
