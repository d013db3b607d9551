package jp.ixrivo.app.core.content.download;

import java.util.ArrayList;
import java.util.EnumSet;

import jp.ixrivo.app.core.content.content.Product;

/**
 * ダウンロード操作呼び出しの共通のインターフェース
 */
interface DownloadCommand {

    /**
     * ネットワークの状態を確認します。
     */
    void checkNetworkStatus();

    /**
     * 指定したストレージの容量が不足した場合に呼び出されます。<br>
     *
     * @param storage TERMINALもしくはCARD。
     */
    void pauseDownloadsByStorage(final int storage);

    /**
     * 指定のダウンロードリクエストをダウンロードキューに追加して、ダウンロード処理を開始します。<br>
     *
     * @param request ダウンロードのリクエスト。
     */
    void startDownload(final DownloadRequest request);

    /**
     * 指定のダウンロードリスト(ArrayList)により一括ダウンロード処理を開始します。<br>
     *
     * @param list ダウンロードリスト。
     * @param force 強制的にダウンロード処理を開始するか。
     */
    void startDownloadList(final ArrayList<DownloadRequest> list, final boolean force);

    /**
     * 指定のダウンロードリクエストのダウンロード処理を中断します。<br>
     * 中断されたダウンロードは、{@link #startDownload(DownloadRequest)}に同じオブジェクトを渡すことで、<br>
     * 改めてダウンロード処理を再開できます。<br>
     *
     * @param request ダウンロードのリクエスト。
     */
    void pauseDownload(final DownloadRequest request);

    /**
     * 指定したストレージについてのダウンロードキューを一時停止させます。（SDCard用）<br>
     *
     * @param types 一時停止させるダウンロードキューを示す。
     */
    void pauseDownloadQueues(final EnumSet<DownloadQueue.QueueType> types);

    /**
     * 指定したストレージについてのダウンロードキューを再開させます。（SDCard用）<br>
     *
     * @param types 停止をはずすダウンロードキューを示す。
     */
    void resumeDownloadQueues(final EnumSet<DownloadQueue.QueueType> types);

    /**
     * 指定したダウンロードキューをクリアします。<br>
     *
     * @param types クリアするダウンロードキューを示す。
     */
    void cleanDownloadQueues(final EnumSet<DownloadQueue.QueueType> types);

    /**
     * 指定した製品に関連する全てのダウンロードを停止します。<br>
     *
     * @param product 製品情報。
     */
    void cancelContentDownloads(final Product product);


    /**
     * 指定したパスのダウンロードを中断して、ダウンロードキューから削除します。<br>
     *
     * @param path ファイルパス。
     */
    void cancelDownload(final String path);


}
