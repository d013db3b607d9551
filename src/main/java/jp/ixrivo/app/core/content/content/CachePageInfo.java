package jp.ixrivo.app.core.content.content;

import java.util.Date;

/**
 * キャッシュページ情報単体
 *
 */
public class CachePageInfo {

    /**
     * An int status code. The getter keeps the "is" prefix but returns this int.
     */
    private int dlStatus;

    private long cacheSize;

    /**
     * The number of items already downloaded, which CacheInfo.toRecord writes to dlPagePdf or
     * dlPageJpeg.
     */
    private int dlPage;

    private Date lastSaveDate;

    /**
     * DLステータスを取得する
     *
     * @return int DLステータス
     */
    public int isDlStatus(){
        // Returns the raw int code. Callers must not treat it as a boolean.
        return dlStatus;
    }

    /**
     * DLステータスを設定する
     *
     * @param dlStatus int DLステータス
     */
    public void setDlStatus(int dlStatus){
        this.dlStatus = dlStatus;
    }

    /**
     * キャッシュサイズを取得する
     *
     * @return long
     */
    public long getCacheSize() {
        return cacheSize;
    }

    /**
     * キャッシュサイズを設定する
     *
     * @param cacheSize long
     */
    public void setCacheSize(long cacheSize) {
        this.cacheSize = cacheSize;
    }

    /**
     * DL済みのデータ数を取得する
     *
     * @return int
     */
    public int getDlPage() {
        return dlPage;
    }

    /**
     * DL済みのデータ数を設定する
     *
     * @param dlPage int
     */
    public void setDlPage(int dlPage) {
        this.dlPage = dlPage;
    }

    /**
     * 最終保存日時を取得する
     *
     * @return Date
     */
    public Date getLastSaveDate() {
        return lastSaveDate;
    }

    /**
     * 最終保存日時を設定する
     *
     * @param lastSaveDate Date
     */
    public void setLastSaveDate(Date lastSaveDate) {
        this.lastSaveDate = lastSaveDate;
    }

    @Override
    public String toString() {
        return "{" +
                "dlStatus=" + dlStatus +
                ", cacheSize=" + cacheSize +
                ", dlPage=" + dlPage +
                ", lastSaveDate='" + lastSaveDate + '\'' +
                '}';
    }
}
