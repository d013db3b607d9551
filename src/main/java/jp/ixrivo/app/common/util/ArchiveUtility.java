/*
 * Extracts tar.gz archives into a directory and compresses or decompresses single gzip streams
 * using Apache Commons Compress and java.util.zip. The public uncompressTgz overloads open a
 * stream from a path or File, pick the destination (the archive's own folder when none is given),
 * and pass everything to one private worker. The worker walks the tar entries, rejects any entry
 * that resolves outside the destination, creates directories and files with retries, and copies
 * each entry's bytes. Overloads that open a stream themselves close it on success and on failure;
 * streams passed in by callers are left open.
 */
package jp.ixrivo.app.common.util;

import android.os.SystemClock;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import jp.ixrivo.app.common.util.storage.MwFile;
import jp.ixrivo.app.common.util.storage.MwFileOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipUtils;
import org.apache.commons.compress.utils.IOUtils;

import timber.log.Timber;

/**
 * 圧縮、解凍のユーティリティクラス.
 *
 */
public class ArchiveUtility {

    /** バッファサイズ */
    private static final int TEMP_BUFFER_SIZE = 65536;

    /**
     * 拡張子: .tgz ファイルを解凍する。
     *
     * @param tgzPath 圧縮ファイルパス
     * @return 解凍された全てのファイルのリスト（ディレクトリは含まない）。
     * @throws IOException when uncompress failed
     */
    public static List<File> uncompressTgz(String tgzPath)
            throws IOException {
        // The cast selects the (String, Filter) overload over (String, String).
        return uncompressTgz(tgzPath, (Filter) null);
    }

    /**
     * 拡張子: .tgz ファイルを解凍する。
     *
     * @param tgzPath 圧縮ファイルパス
     * @param filter フィルタ処理用
     * @return 解凍された全てのファイルのリスト（ディレクトリは含まない）。
     * @throws IOException when uncompress failed
     */
    public static List<File> uncompressTgz(String tgzPath, Filter filter)
            throws IOException {
        return uncompressTgz(new File(tgzPath), filter);
    }

    /**
     * 拡張子: .tgz ファイルを解凍する。
     *
     * @param tgzFile 圧縮ファイル
     * @return 解凍された全てのファイルのリスト（ディレクトリは含まない）。
     * @throws IOException when uncompressTgz failed
     */
    public static List<File> uncompressTgz(File tgzFile)
            throws IOException {
        // The null filter resolves to the (File, Filter) overload.
        return uncompressTgz(tgzFile, null);
    }

    /**
     * 拡張子: .tgz ファイルを解凍する。
     *
     * @param tgzFile 圧縮ファイル
     * @param filter フィルタ処理用
     * @return 解凍された全てのファイルのリスト（ディレクトリは含まない）。
     * @throws IOException when uncompressTgz failed
     */
    public static List<File> uncompressTgz(File tgzFile, Filter filter)
            throws IOException {
        Timber.v("start (%s)", tgzFile);
        // A null File is turned into an IOException before getParentFile is reached.
        if (tgzFile == null) {
            throw new IOException("input file not exist");
        }
        // Files are extracted beside the archive, e.g. /data/x/a.tgz extracts into /data/x.
        File dstDirFile = tgzFile.getParentFile();
        FileInputStream inStream = new FileInputStream(tgzFile);
        try {
            List<File> files = uncompressTgz(inStream, dstDirFile, filter);
            // The stream is closed in both branches, and the list is returned only after it is
            // closed.
            IOUtils.closeQuietly(inStream);
            return files;
        } catch (IOException e) {
            IOUtils.closeQuietly(inStream);
            throw e;
        }
    }

    /**
     * 拡張子: .tgz ファイルを解凍する。
     *
     * @param tgzPath 圧縮ファイルパス
     * @param dstDirPath 解凍後のファイルを出力する宛先
     * @return 解凍された全てのファイルのリスト（ディレクトリは含まない）。
     * @throws IOException when uncompressTgz failed
     */
    public static List<File> uncompressTgz(String tgzPath, String dstDirPath)
            throws IOException {
        // A missing archive path throws FileNotFoundException here, before anything is extracted.
        FileInputStream inStream = new FileInputStream(tgzPath);
        try {
            List<File> files = uncompressTgz(inStream, dstDirPath);
            IOUtils.closeQuietly(inStream);
            return files;
        } catch (IOException e) {
            IOUtils.closeQuietly(inStream);
            throw e;
        }
    }

    /**
     * 拡張子: .tgz ファイル（の中身）を解凍する。
     *
     * @param tgzInStream in
     * @param dstDirPath 解凍後のファイルを出力する宛先
     * @return 解凍された全てのファイルのリスト（ディレクトリは含まない）。
     * @throws IOException when uncompressTgz failed
     */
    public static List<File> uncompressTgz(InputStream tgzInStream, String dstDirPath)
            throws IOException {
        return uncompressTgz(tgzInStream, dstDirPath, null);
    }

    /**
     * Synchronized static methods share the class lock, so only one extraction runs at a time
     * across all callers.
     */
    private synchronized static List<File> uncompressTgz(InputStream tgzInStream, String dstDirPath, Filter filter)
            throws IOException {
        return uncompressTgz(tgzInStream, new File(dstDirPath), filter);
    }

    private synchronized static List<File> uncompressTgz(InputStream tgzInStream, File dstDirFile, Filter filter)
            throws IOException {
        Timber.v("start (%s)", dstDirFile);
        List<File> fileList = new ArrayList<File>();

        // An existing non-directory destination throws IllegalArgumentException, not IOException.
        if (dstDirFile.exists() && !dstDirFile.isDirectory()) {
            throw new IllegalArgumentException("dstDirPath is not directory.");
        }
        GzipCompressorInputStream gIn = new GzipCompressorInputStream(tgzInStream);
        TarArchiveInputStream inStream = new TarArchiveInputStream(gIn, TEMP_BUFFER_SIZE);

        // The destination is created only after the gzip and tar streams were built on the input.
        if (!dstDirFile.exists()) {
            dstDirFile.mkdirs();
        }

        TarArchiveEntry entry = null;
        // Each getNextTarEntry moves the stream to that entry's data, so the copy below reads only
        // this entry.
        while ((entry = inStream.getNextTarEntry()) != null) {

            if (filter != null) {
                // The filter sees each entry before its output path is computed.
                filter.pre(entry);
            }

            File outputFile = new File(dstDirFile.getAbsolutePath() + File.separator + entry.getName());

            // 展開先ディレクトリの外への書き出しを防ぐ
            String dstDirCanonicalPath = dstDirFile.getCanonicalPath();
            String outputCanonicalPath = outputFile.getCanonicalPath();
            if (!outputCanonicalPath.equals(dstDirCanonicalPath)
                    && !outputCanonicalPath.startsWith(dstDirCanonicalPath + File.separator)) {
                throw new IOException("entry is outside of the target directory: " + entry.getName());
            }

            if (entry.isDirectory()) {
                if (!outputFile.exists()) {
                    outputFile.mkdirs();
                }
            } else {

                // 出力ファイルの親ディレクトリが存在しない場合
                if (!outputFile.getParentFile().exists()) {
                    outputFile.getParentFile().mkdirs();
                }

                FileOutputStream fos = null;

                // IO処理中にエラーが発生した場合のリトライ処理
                int retryCnt = 5;
                long sleepMs = 10;
                do {
                    try {
                        // ファイル作成
                        outputFile.createNewFile();

                        // IOStream作成
                        fos = new FileOutputStream(outputFile);
                    } catch (IOException e) {
                        // エラーが発生した場合はリトライ
                        Timber.w("uncompressTgz: Create file error [retryCnt=%d]: %s (%s)",
                                 retryCnt, outputFile, e.toString());

                        if (retryCnt <= 0) {
                            throw e;
                        } else {
                            // 指数時間でSleepする
                            SystemClock.sleep(sleepMs);
                            sleepMs = sleepMs << 1;
                            retryCnt--;
                        }
                    }

                } while (fos == null);

                BufferedOutputStream outStream = new BufferedOutputStream(fos);

                try {
                    // Reads until the tar stream signals the end of the current entry; only the
                    // output stream is closed afterwards.
                    IOUtils.copy(inStream, outStream, TEMP_BUFFER_SIZE);
                } finally {
                    IOUtils.closeQuietly(outStream);
                }

                // Only regular files are listed; directory entries are created but not returned.
                fileList.add(outputFile);
            }
        }

        Timber.v("end (%s) -> count=%d", dstDirFile, fileList.size());
        return fileList;
    }

    /**
     * 拡張子: .gz ファイル（の中身）を解凍する。
     *
     * @param gzInStream 圧縮データのストリーム
     * @param dstFilePath 解凍後のファイルを出力する宛先ファイルパス
     * @throws IOException 書き込みに失敗
     */
    public static void uncompressGz(InputStream gzInStream, String dstFilePath) throws IOException {

        GZIPInputStream gzIn = new GZIPInputStream(gzInStream);

        MwFile outputFile = new MwFile(dstFilePath);

        OutputStream out = new MwFileOutputStream(outputFile);
        try {
            // Copies through an 8 KiB buffer until the gzip stream reports end of data.
            byte[] buf = new byte[8 * 1024];
            int len;
            while ((len = gzIn.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
        } finally {
            // Only the output is closed; the gzip wrapper and the caller's stream stay open.
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * ファイルをgzipファイルに圧縮する。
     * @param srcFilePath gzip化するファイルパス
     * @return String：圧縮後のファイルパス
     * @throws IOException 圧縮に失敗
     */
    public static String compressGzip(String srcFilePath) throws IOException {
        // GzipUtils derives the name from the suffix, e.g. "log.txt" becomes "log.txt.gz".
        String destFilePath = GzipUtils.getCompressedFilename(srcFilePath);
        return compressGzip(srcFilePath, destFilePath);
    }

    /**
     * ファイルをgzipファイルに圧縮する。
     * @param srcFilePath gzip化するファイルパス
     * @param destFilePath 圧縮後のファイルパス
     * @return String：圧縮後のファイルパス
     * @throws IOException 圧縮に失敗
     */
    public static String compressGzip(String srcFilePath, String destFilePath) throws IOException {
        // The stream is closed in both branches before the result is returned or the exception is
        // rethrown.
        FileInputStream is = new FileInputStream(srcFilePath);
        try {
            // 入力ストリームを閉じた上で例外を呼び出し元に伝搬させる
            String result = compressGzip(is, destFilePath);
            IOUtils.closeQuietly(is);
            return result;
        } catch (IOException e) {
            IOUtils.closeQuietly(is);
            throw  e;
        }
    }

    /**
     * ファイルをgzipファイルに圧縮する。
     * @param in gzip化するファイル
     * @param destFilePath 圧縮後のファイルパス
     * @return String：圧縮後のファイルパス
     * @throws IOException 圧縮に失敗
     */
    public static String compressGzip(InputStream in, String destFilePath) throws IOException {
        // An existing file at destFilePath is overwritten.
        GzipCompressorOutputStream os = new GzipCompressorOutputStream(new FileOutputStream(destFilePath));
        try {
            byte[] buf = new byte[8 * 1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                os.write(buf, 0, len);
            }
            os.flush();
        } finally {
            // Closing the gzip stream is what finishes the compressed data.
            IOUtils.closeQuietly(os);
        }
        // Returns the destination path exactly as given.
        return destFilePath;
    }

    /**
     * 解凍時のフィルタ用.
     *
     */
    public static interface Filter {
        /**
         * フィルタメソッド.
         * @param pre 解凍対象のエントリ
         */
        void pre(TarArchiveEntry pre);
    }
}
