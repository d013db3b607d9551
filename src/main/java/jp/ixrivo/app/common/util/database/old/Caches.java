/*
 * Maps one cached content record (dates, saved page counts, byte sizes, and PDF and image
 * statuses) as a DBFlow model. It exposes a static read/write lock pair that callers can take
 * around access to these rows. save never takes either lock; it only wraps the inherited save with
 * error logging.
 */
package jp.ixrivo.app.common.util.database.old;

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
 * 目次キャッシュ情報テーブル
 */
@Deprecated
public class Caches extends BaseModel {

    /** ロックオブジェクト */
    private static final ReadWriteLock sDownloadInfoLock = new ReentrantReadWriteLock();

    /** 読み込み用ロック */
    public static final Lock readLock = sDownloadInfoLock.readLock();

    /** 書き込み用ロック */
    public static final Lock writeLock = sDownloadInfoLock.writeLock();

    /** コンテントID */
    public String contentId;

    /** コンテントバージョン */
    public String contentVersion;

    /** 雑誌名 */
    public String name;

    /** サービス開始日 */
    public Date startDate;

    /** サービス終了日 */
    public Date endDate;

    /** 有効期限スタンプ */
    public Date expireDate;

    /** ＰＤＦ最終保存日 */
    public Date lastSaveDatePdf;

    /** 画像最終保存日 */
    public Date lastSaveDateJpeg;

    /** コンテント保存ページ数（圧縮PDF画像） */
    public int dlPagePdf;

    /** コンテント保存済みページ数（圧縮画像） */
    public int dlPageJpeg;

    /** コンテント保存容量（圧縮PDF画像）（単位：byte） */
    public long cacheSizePdf;

    /** コンテント保存容量（圧縮画像）（単位：byte） */
    @Deprecated
    public long cacheSizeJpeg;

    /** コンテント保存容量（共通）（単位：byte） */
    /** コンテント保存容量（小サイズ画像）（単位：byte） */
    /** コンテント保存容量（その他）（単位：byte） */
    @Deprecated
    public long cacheSizeCommon, cacheSizeSimage, cacheSizeOthers;

    /** コンテント保存総ページ数 */
    public int totalPage;

    /** ＰＤＦ状態 */
    public int dlStatusPdf;

    /** 圧縮画像状態 */
    public int dlStatusJpeg;

    /** 最後に開いた日 */
    public Date lastAccessDate;

    /** 連続で最後まで先読み処理されたことがあるページ（後ろＣ対応） */
    public int lastPageOrder;

    @Override
    public boolean save() {
        try {
            return super.save();
        } catch (SQLException e) {
            // Logs the content ID and the exception at high priority under the core component. The
            // same exception is then rethrown, so the caller still sees the failed write instead
            // of a silent one.
            LogGenerate.addErrorLog(
                    PriorityType.HIGH,
                    ComponentCode.MWSDK_CORE,
                    ErrorNo.NO_0503,
                    "2,%s,%s",
                    contentId, e);
            throw e;
        }
    }

    @Override
    public String toString() {
        // Builds a short summary. For example, contentId "A1", cacheSizePdf 2048, dlPagePdf 3,
        // dlPageJpeg 5 and totalPage 10 give "{A1: size=2048, [p=3, i=5]/10}".
        return "{" + contentId + ": size=" + cacheSizePdf + ", [p="+dlPagePdf+", i="+dlPageJpeg+"]/" + totalPage + "}";
    }
}
