/*
 * File output stream that reports a removed SD card when it closes. The target's storage type is
 * resolved as the stream opens. close shuts the stream first and then throws, at most once, if the
 * file was on removable storage that is no longer available.
 */
package jp.ixrivo.app.common.util.storage;

import androidx.annotation.NonNull;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * リムーバブルストレージ上のファイルに書き込みを行っている最中に外部ストレージが取り外された場合に発生する致命的なエラーに対応するための拡張。<br>
 *
 * FileOutputStream#close() にてストレージの取り外しを判定して例外をスローし、エラー処理ルーチンに処理を移行する。<br>
 * {@link #close()}は、全ての書き込み処理と{@link java.io.OutputStream#flush()}処理の完了が前提。
 */
public class MwFileOutputStream extends FileOutputStream {

    private final StorageType mStorageType;
    private boolean mClosed = false;

    public MwFileOutputStream(@NonNull MwFile file, boolean append) throws FileNotFoundException {
        super(file, append);
        mStorageType = file.getStorageType();
    }

    public MwFileOutputStream(@NonNull MwFile file) throws FileNotFoundException {
        this(file, false);
    }

    @Override
    public void close() throws IOException {
        super.close();
        // Later calls stop here, so the availability check and its exception happen no more than
        // once.
        if (mClosed) {
            return;
        }
        // 残り処理はリムーバブルストレージの場合のみ
        mClosed = true;
        if (mStorageType == StorageType.REMOVABLE && !StorageUtility.isRemovableStorageAvailable()) {
            throw new IOException("Removable storage is not available");
        }
    }
}
