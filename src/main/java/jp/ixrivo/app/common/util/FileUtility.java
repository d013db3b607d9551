/*
 * Groups static file helpers: recursive deletion, moving a directory into a tmp folder and erasing
 * it on a background thread, moving the covers root from cache storage to files storage, tmp-file
 * naming for downloads, recursive size calculation, channel copy and whole-file reads. Deletions
 * from directoryRenameToTmp and deleteTempFiles share the single-thread sExecutorService, so they
 * run one at a time in the order they were submitted. FILE_LOCK_MAP hands out one monitor object
 * per absolute path, so callers working on the same file can synchronize on the same object.
 * getDirSize reports each directory it lists through OnListListener and skips subdirectories
 * rejected by DirFilter.
 */
package jp.ixrivo.app.common.util;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.ixrivo.app.common.util.storage.ExternalCacheDir;
import jp.ixrivo.app.common.util.storage.ExternalFilesDir;
import jp.ixrivo.app.common.util.storage.MwFile;
import jp.ixrivo.app.common.util.storage.StorageType;
import jp.ixrivo.app.common.util.storage.StorageUtility;
import jp.ixrivo.app.core.content.content.ContentManager;
import jp.ixrivo.app.core.content.content.Product;

import org.apache.commons.compress.utils.IOUtils;

import timber.log.Timber;

/**
 * ファイル操作関連のユーティリティ関数群.
 */
public class FileUtility {

    /** サブフォルダルート. */
    private static final String TMP_BASE_DIR = "tmp";

    /** ダウンロード時の一時ファイル拡張子. */
    private static final String DOWNLOAD_SUFFIX_TMP = ".tmp";

    /**
     * Maps a path to its monitor object; getFileLock adds entries and nothing here removes them,
     * so a path keeps the same lock object for the life of the process.
     */
    private static final ConcurrentHashMap<String, Object> FILE_LOCK_MAP = new ConcurrentHashMap<>();

    /**
     * ファイルに対応する lock object を取得する
     *
     * @param file コンテンツのファイル
     * @return 対応する lock object
     */
    public static Object getFileLock(File file) {
        // Keys on the absolute path so that relative and absolute spellings of one file share a
        // lock.
        return getFileLock(file.getAbsolutePath());
    }

    /**
     * ファイルパスに対応する lock object を取得する
     *
     * @param filePath コンテンツのファイルパス
     * @return 対応する lock object
     */
    public static Object getFileLock(String filePath) {
        // A fresh candidate is offered with putIfAbsent; if another caller registered first, the
        // existing object is returned instead, so every caller for the path synchronizes on the
        // same monitor.
        Object lockObj = new Object();
        Object previousLock = FILE_LOCK_MAP.putIfAbsent(filePath, lockObj);
        if (previousLock != null) {
            Timber.d("getFileLock: There is already lock object. path=%s", filePath);
            lockObj = FILE_LOCK_MAP.get(filePath);
        }
        return lockObj;
    }

    /**
     * ファイル、またはフォルダの削除.
     * 指定されたファイル、またはフォルダを削除する。
     * 本メソッドは再帰的に呼び出される場合がある.
     * @param f 削除対象ファイル、またはフォルダ
     * @return 削除に成功した場合、または対象が存在しない場合は true
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public static boolean delete(final File f) {
        // A null or missing target counts as success, so callers can delete without checking
        // first.
        if(f == null || !f.exists()) {
            Timber.v("delete(%s): Not exist.", f);
            return true;
        }
        boolean ret = false;
        if(f.isFile()){
            ret = f.delete();
        }
        else if(f.isDirectory()) {
            File [] fileList = f.listFiles();
            if(fileList != null) {
                // Children are deleted depth-first and their results are ignored; if any child
                // remains, deleting the non-empty directory fails and false is returned.
                for (File cur: fileList){
                    delete(cur);
                }
                ret = f.delete();
            }
            else {
                // When the listing fails, nothing is deleted and false is returned.
                Timber.d("File#listFiles return Null.");
            }
        }
        Timber.v("delete(%s) -> %s", f, ret);
        return ret;
    }

    /**
     * ディレクトリをテンポラリに移動し、非同期でファイル/フォルダの削除.
     * 指定されたディレクトリをキャッシュフォルダに移動し、非同期でファイル/フォルダを削除する.
     * @param contentDir 移動対象フォルダ
     * @return 正しく移動された場合は true
     */
    public static boolean directoryRenameToTmp(MwFile contentDir) {
        if (contentDir == null) {
            Timber.w("srcDir error.");
            return false;
        }

        // The tmp directory lies in the cache area of the same storage type as the source, so the
        // rename stays on one storage; getTmpDir yields null when that cache area is unavailable,
        // and the private overload then returns false.
        File tmpDir = getTmpDir(contentDir.getStorageType());

        return directoryRenameToTmp(contentDir, tmpDir);
    }

    /**
     * Moves srcDir into tmpDir under its own name and queues its deletion; the result is true once
     * the move succeeds, before the background delete has run.
     */
    private static boolean directoryRenameToTmp(final File srcDir, final File tmpDir) {
        Timber.d("srcDir=%s, tmpDir=%s", srcDir, tmpDir);
        boolean result = false;
        if ((srcDir != null) && (tmpDir != null)) {
            boolean mkDirRet = true;
            if(!tmpDir.exists()) {
                mkDirRet = tmpDir.mkdirs();
            }
            File dstDir = new File(tmpDir, srcDir.getName());
            Timber.d("dstDir=%s", dstDir);
            try {
                // If creating tmpDir or the rename fails, the source is deleted synchronously
                // instead and tmpDir is deleted as a whole; false still reports that the move did
                // not happen.
                if(!(mkDirRet && srcDir.renameTo(dstDir))) {
                    Timber.w("srcDir=%s, Rename failed! dstDir=%s", srcDir, dstDir);
                    delete(srcDir);
                    if(tmpDir.exists()) {
                        delete(tmpDir);
                    }
                    return false;
                }
            } catch (SecurityException e) {
                Timber.e(e, "rename or delete error.");
                return false;
            }
            result = true;
            File finalDstDir = dstDir;
            // The caller's thread returns as soon as the rename is done, and the actual removal
            // happens later on the single worker thread.
            sExecutorService.execute(() -> {
                Timber.d("task start: dstDir=%s.", finalDstDir);
                delete(finalDstDir);
            });
        }
        else {
            Timber.w("srcDir or tmpDir error.");
        }

        return result;
    }

    /**
     * Moves the covers root from the internal cache area to the internal files area, replacing any
     * existing destination; it stops without renaming if either area is unavailable or the old
     * destination cannot be fully deleted.
     */
    public static void cacheDirectoryRenameToFile() {
        final ExternalCacheDir externalCacheDir = ExternalCacheDir.ofInternal();
        if (externalCacheDir == null) {
            Timber.w("externalCacheDir is null.");
            return;
        }

        final MwFile srcDir = externalCacheDir.getCoversRoot();

        final ExternalFilesDir externalFilesDir = ExternalFilesDir.ofInternal();
        if (externalFilesDir == null) {
            Timber.w("externalFilesDir is null.");
            return;
        }

        final MwFile dstDir = externalFilesDir.getCoversRoot();
        if (dstDir.exists() && (! delete(dstDir))) {
            Timber.e("Failed to delete %s", dstDir);
            return;
        }

        try {
            boolean result = srcDir.renameTo(dstDir);
            if (! result) {
                Timber.e("Failed to rename %s to %s", srcDir, dstDir);
            }
        } catch (SecurityException e) {
            Timber.e("Failed to rename %s to %s", srcDir, dstDir);
        }
    }

    private static MwFile getTmpDir(StorageType storageType) {
        final ExternalCacheDir externalCacheDir = ExternalCacheDir.of(storageType);
        return (externalCacheDir != null) ? externalCacheDir.getTmpDir() : null;
    }

    private static final ExecutorService sDeleteContentsService = Executors.newSingleThreadExecutor();

    /**
     * アプリ内の特定ディレクトリの削除
     * 特定ディレクトリをファイル一覧を取得し、各ファイルを順次削除する。
     * 非同期にて削除を行う。
     */
    public static void deleteTempFiles(final Runnable callback) {

        // The task runs on sExecutorService, after any directory deletions already queued there.
        sExecutorService.execute(() -> {
            Timber.v("deleteTempFiles() task start");
            // ブックの削除
            final List<Product> deleteCacheList = ContentManager.getDeleteCacheList();
            // deleteCaches is called only when there is at least one product to delete.
            if (!CollectionUtility.isEmpty(deleteCacheList)) {
                Timber.d("deleteTempFiles() start deleteCaches. Delete Contents:%s",
                        deleteCacheList.size());
                ContentManager.deleteCaches(deleteCacheList);
                Timber.d("deleteTempFiles() end deleteCaches.");
            }
            // ブック削除完了後にコールバックを実行
            MainHandler.post(callback);

            // "tmp" のファイルの削除
            for (File tmpRootDir : getTmpRootDirList()) {
                // Each tmp root is emptied but kept; the callback has already been posted, so it
                // may run before this cleanup finishes.
                if ((tmpRootDir == null) || (! tmpRootDir.exists())) {
                    continue;
                }

                // A plain file found where a tmp root should be is deleted outright.
                if (! tmpRootDir.isDirectory()) {
                    // 状態異常
                    Timber.w("Temp directory is file. path=%s", tmpRootDir.getAbsolutePath());
                    delete(tmpRootDir);
                    continue;
                }
                File [] childArray = tmpRootDir.listFiles();
                if (childArray != null && childArray.length > 0) {
                    Timber.v("Temp directory has %d children.", childArray.length);
                    for (File child : childArray) {
                        delete(child);
                    }
                }
            }
            Timber.v("deleteTempFiles() task end");
        });
    }

    private static List<MwFile> getTmpRootDirList() {
        return StorageUtility.getExternalCacheDirList(TMP_BASE_DIR);
    }

    /**
     * Names the in-progress download beside the target with the suffix appended, for example
     * book.zip becomes book.zip.tmp in the same parent and storage type, and stamps it with the
     * current time.
     */
    public static MwFile getDownloadingTmpFile(MwFile origFile){
        MwFile retFile = new MwFile(
                origFile.getParentFile(),
                origFile.getName() + DOWNLOAD_SUFFIX_TMP,
                origFile.getStorageType());
        retFile.setLastModified(System.currentTimeMillis());
        return retFile;
    }

    /**
     * Returns true only when the tmp file existed and was removed; a missing tmp file gives false,
     * unlike delete, which reports true for a missing target.
     */
    public static boolean deleteDownloadingTmpFile(MwFile origFile) {
        File tmpFile = getDownloadingTmpFile(origFile);
        if(tmpFile.exists()) {
            boolean ret = tmpFile.delete();
            Timber.d("deleteDownloadingTmpFile: %s -> %s", tmpFile.getAbsolutePath(), ret);
            return ret;
        }
        else {
            Timber.d("deleteDownloadingTmpFile: File doesn't exist: %s", tmpFile.getAbsolutePath());
        }
        return false;
    }

    /**
     * Single worker thread shared by the asynchronous deletions; as a static field it is created
     * when the class loads, before any method can use it.
     */
    private static ExecutorService sExecutorService = Executors.newSingleThreadExecutor();
    /**
     * A null file counts as 0 bytes; a directory is summed recursively through getDirSize, and a
     * file reports File.length.
     */
    public static long getSize(File file) {
        if(file == null) {
            return 0;
        }
        return file.isDirectory()? getDirSize(file): file.length();
    }

    public static long getDirSize(File dir){
        return getDirSize(dir, null, null);
    }

    public static long getDirSize(File dir, OnListListener listener){
        return getDirSize(dir, listener, null);
    }

    public static long getDirSize(File dir, DirFilter filter){
        return getDirSize(dir, null, filter);
    }

    /**
     * 指定ディレクトリの中身のサイズ取得
     * 再帰的処理なので呼び出し側でUIスレッドでの実行は行わない.
     *
     * @param dir    容量計算最上位フォルダ
     * @param listener ファイル一覧 listener
     * @param filter サブディレクトリのフィルタ
     * @return 計算により算出されたファイル容量 [byte] 単位
     */
    public static long getDirSize(File dir, OnListListener listener, DirFilter filter){
        // Sums file lengths in dir and, recursively, in its accepted subdirectories; a null dir or
        // a directory that cannot be listed contributes 0.
        long ret = 0L;
        if(dir == null) {
            Timber.v("getDirSize: Param error.");
            return ret;
        }
        List<File> subFileList = new ArrayList<>();
        List<File> subDirList = new ArrayList<>();
        // The FileFilter acts as a visitor: it sorts each entry into the file or directory list
        // and rejects everything, so the returned array is empty on success and null only when
        // listing fails. Entries that are neither file nor directory are ignored.
        if(dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                if(file.isFile()) {
                    subFileList.add(file);
                }
                else if(file.isDirectory()) {
                    subDirList.add(file);
                }
                return false;
            }
        }) == null) {
            Timber.v("getDirSize(%s): Failed to get file list.", dir);
            return ret;
        }
        // The listener sees every listed directory, the top one included, before its
        // subdirectories are visited.
        if(listener != null) {
            listener.onList(dir, subFileList, subDirList);
        }
        for(File file: subFileList) {
            ret += file.length();
        }

        for(File subDir: subDirList) {
            // The filter applies only to subdirectories, never to dir itself. Example: files of
            // 100 and 200 bytes plus an accepted subdirectory holding 50 bytes give 350; if that
            // subdirectory is rejected, the result is 300.
            if(filter != null && !filter.acceptDirectory(subDir)) {
                Timber.v("getDirSize(%s): Skip subdirectory: %s", dir, subDir);
                continue;
            }
            ret += getDirSize(subDir, listener, filter);
        }
        return ret;
    }

    /**
     * ファイルコピー
     * ファイルの内容を別フォルダにコピーする
     * @param srcFile コピー元ファイルフルパス
     * @param destFile コピー先ファイルフルパス
     * @throws IOException IOエラー
     */
    public static void copyTransfer(String srcFile, String destFile) throws IOException {
        Timber.d("start copyTransfer");

        Timber.d("srcPath : %s", srcFile);
        Timber.d("destPath : %s", destFile);
        // The source is opened first, so a missing source fails before the destination is created
        // or truncated.
        final FileChannel srcChannel = new FileInputStream(srcFile).getChannel();
        final FileChannel dstChannel;
        try {
            // If opening the destination throws, the source channel that is already open is closed
            // before rethrowing.
            dstChannel = new FileOutputStream(destFile).getChannel();
        } catch (IOException | RuntimeException e) {
            srcChannel.close();
            throw e;
        }

        // チャネル間の転送．
        try {
            // Copies from position 0 for the source size measured at the time of the call; both
            // channels are closed even if the transfer throws.
            srcChannel.transferTo(0, srcChannel.size(), dstChannel);
        } finally {
            srcChannel.close();
            dstChannel.close();
        }

        Timber.d("end copyTransfer");
    }

    /**
     * ファイル読み込み
     * ファイル名を渡すとファイルのデータをbyte配列で返す
     * @param fullPath ファイル読み込みファイアフルパス
     * @return ファイル読み込みデータ配列
     */
    public static byte[] readFile(String fullPath){
        // Returns the whole content as one array, or null both when the path does not exist and
        // when reading fails, so callers cannot tell the two cases apart from the result.
        File file = new File(fullPath);

        if (!file.exists()) {
            Timber.d("readFile() : file doesn't exist.");
            return null;
        }
        try {
            // ファイルが存在する
            Timber.d("readFile() : file exists.");
            try (FileInputStream in = new FileInputStream(file)) {
                return IOUtils.toByteArray(in);
            }
        } catch (IOException e) {
            Timber.e(e, "Read file failed!");
        }
        return null;
    }

    /**
     * ファイル存在チェック
     * @param fullPath ファイル存在チェックファイルフルパス
     * @return ファイル存在結果
     */
    public static boolean isFindFilePath(String fullPath){
        // Gives true for any existing path, directories included.
        File file = new File(fullPath);

        if (!file.exists()) {
            // ファイルがない
            Timber.d("isFindFilePath() : file doesn't exist. : %s", fullPath);
            return false;
        }
        Timber.d("isFindFilePath() : file exist. :%s", fullPath);
        return true;
    }


    /**
     * Receives each listed directory with its direct files and subdirectories during getDirSize.
     */
    public interface OnListListener {
        void onList(File parent, List<File> fileList, List<File> dirList);
    }

    /**
     * Decides whether getDirSize descends into a given subdirectory.
     */
    public interface DirFilter {
        boolean acceptDirectory(File dir);
    }
}
