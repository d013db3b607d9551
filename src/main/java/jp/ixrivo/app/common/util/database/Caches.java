/*
 * Models one row of the Caches table per content ID, holding the reading position, download
 * progress, cache sizes and dates, which the adapter persists column by column. It also exposes
 * one process-wide read/write lock pair, and it overrides save so that database failures are
 * logged before they propagate.
 */
package jp.ixrivo.app.common.util.database;

import android.database.SQLException;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;

/**
 * キャッシュ情報と閲覧情報
 * コンテンツIDごとにレコードを分ける
 */
public class Caches extends BaseModel {
    // ---------------------
    // 各情報へのアクセス用ロック
    // ---------------------
    private final static ReadWriteLock sDownloadInfoLock = new ReentrantReadWriteLock();
    /**
     * One ReentrantReadWriteLock is shared by every Caches instance, and readLock and writeLock
     * are its two views, so a writer waits for all readers. Neither save nor toString takes them,
     * so locking is left to the code that uses the fields.
     */
    final public static Lock readLock = sDownloadInfoLock.readLock();
    final public static Lock writeLock = sDownloadInfoLock.writeLock();

    // コンテンツID [主キー]
    public String contentId;
    // 最終更新ページ順序
    public int lastPageOrder;
    // 最終アクセス日時
    public Date lastAccessDate;
    // 有効期限
    public Date expireDate;
    // 全ページのpdfのキャッシュ容量(バイト)
    public long cacheSizePdf;
    // 全ページのjpegのキャッシュ容量(バイト)
    @Deprecated
    public long cacheSizeJpeg;
    // pdfのダウンロード状態
    public int dlStatusPdf;
    // jpegのダウンロード状態
    public int dlStatusJpeg;
    // pdfまたはjpegの総ページ数
    public int totalPage;
    // ダウンロードしたpdfのページ数
    public int dlPagePdf;
    // ダウンロードしたjpegのページ数
    public int dlPageJpeg;
    // pdfの最終保存日時
    public Date lastSaveDatePdf;
    // jpegの最終保存日時
    public Date lastSaveDateJpeg;
    // コンテンツバージョン
    public String contentVersion;
    // コンテンツの配信開始日
    public Date startDate;
    // コンテンツの配信終了日
    public Date endDate;
    // コンテンツの名前
    public String name;
    // 共通ファイルのキャッシュ容量（バイト）
    @Deprecated
    public long cacheSizeCommon;
    // simageファイルのキャッシュ容量（バイト）
    @Deprecated
    public long cacheSizeSimage;
    // その他のキャッシュ容量（バイト）
    @Deprecated
    public long cacheSizeOthers;


    /**
     * DBに書き込み<br>
     * <br>
     * 失敗時はエラーログを出力して例外を再送出する
     */
    @Override
    public boolean save() {
        try{
            return super.save();
        }
        catch (SQLException e)
        {
            // Only android.database.SQLException is caught. The error log records contentId and
            // the exception, and then the same exception is rethrown, so the caller still sees the
            // failure.
            LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_CORE, ErrorNo.NO_0503, "2,%s,%s", contentId, e);
            throw e;
        }
    }

    @Override
    public String toString() {
        // For example, contentId "abc", cacheSizePdf 1024, dlPagePdf 3, dlPageJpeg 0 and totalPage
        // 10 give "{abc: size=1024, [p=3, i=0]/10}".
        return "{"+ contentId +": size="
                + cacheSizePdf
                +", [p="+ dlPagePdf +", i="+ dlPageJpeg +"]/"+totalPage+"}";
    }
}
