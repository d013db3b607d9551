/*
 * DBFlow model for a table of per-product content cache state, holding PDF and JPEG download
 * progress, cache sizes and access dates. Static read and write locks obtained from
 * DatabaseUtility with CachesV2.class as key are exposed for callers around table access. save()
 * adds error logging with the product ID before rethrowing failures, and toString() gives a short
 * progress summary.
 */
package jp.ixrivo.app.common.util.database;

import android.database.SQLException;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;
import java.util.concurrent.locks.Lock;

import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.util.AutoCloseableLock;

/**
 * コンテンツ一覧情報テーブルを表すクラス
 *
 */
@Deprecated
public class CachesV2 extends BaseModel {

    /** 商品ID */
    public String productId;

    /** 商品名 */
    public String name;

    /** ストレージ種別 */
    public int storageType;

    /** コンテンツ種別 */
    public int contentType;

    /** 閲覧用連番16桁 */
    public String segmentNo;

    /** 総ページ数 */
    public int totalPage;

    /** 作成日 */
    public Date startTime;

    /** 更新日 */
    public Date stopTime;

    /** 自動削除しない */
    public Date expireDate;

    /** コンテンツバージョン */
    public String contentVersion;

    /** ファイル最終更新日(PDF) */
    public Date lastSaveDatePdf;

    /** PDFキャッシュ状態：ダウンロードページ数 */
    public int dlPagePdf;

    /** PDFキャッシュ状態：キャッシュ状態 */
    public int dlStatusPdf;

    /** PDFキャッシュ状態：キャッシュサイズ(Kbyte) */
    public long cacheSizePdf;

    /** ファイル最終更新日(JPEG) */
    public Date lastSaveDateJpeg;

    /** JPEGキャッシュ状態：ダウンロードページ数 */
    public int dlPageJpeg;

    /** JPEGキャッシュ状態：キャッシュ状態 */
    public int dlStatusJpeg;

    /** JPEGキャッシュ状態：キャッシュサイズ */
    @Deprecated
    public long cacheSizeJpeg;

    /** その他キャッシュ状態：キャッシュサイズ */
    @Deprecated
    public long cacheSizeOthers;

    /** 新着マーク展開済み商品の最後のページ順 */
    public int lastPageOrder;

    /** 最終アクセス日時 */
    public Date lastAccessDate;

    /** キャッシュサイズ(シェアイメージファイル) */
    @Deprecated
    public long cacheSizeSimage;

    /** キャッシュサイズ(共通) */
    @Deprecated
    public long cacheSizeCommon;

    /**
     * Raw Lock objects obtained once per class load from DatabaseUtility, keyed by CachesV2.class.
     */
    public static final Lock readLock = DatabaseUtility.getReadLock(CachesV2.class);
    public static final Lock writeLock = DatabaseUtility.getWriteLock(CachesV2.class);

    /**
     * Returns an AutoCloseableLock from DatabaseUtility for the same class key as readLock above.
     */
    public static AutoCloseableLock readLock() {
        return DatabaseUtility.readLock(CachesV2.class);
    }

    public static AutoCloseableLock writeLock() {
        return DatabaseUtility.writeLock(CachesV2.class);
    }

    @Override
    public boolean save() {
        try{
            return super.save();
        } catch(SQLException e) {
            // Logs at HIGH priority with the productId and the exception, then rethrows the same
            // exception, so callers still see the failure.
            LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_CORE, ErrorNo.NO_0503, "2,%s,%s", new Object[]{productId, e});
            throw e;
        }
    }

    @Override
    public String toString() {
        // Produces e.g. productId "A", cacheSizePdf 120, dlPagePdf 3, dlPageJpeg 5, totalPage 10
        // as "{A: size=120, [p=3, i=5]/10}".
        return "{"+productId+": size="+cacheSizePdf+", [p="+dlPagePdf+", i="+dlPageJpeg+"]/"+totalPage+"}";
    }

}
