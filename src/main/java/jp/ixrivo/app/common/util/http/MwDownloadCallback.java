package jp.ixrivo.app.common.util.http;

import java.io.File;
import java.io.IOException;

import jp.ixrivo.app.common.util.MwException;

import okhttp3.Response;

/**
 * ダウンロードセッションの進捗状況に応じてイベントを通知する「コール・バック」クラスです。
 */
public abstract class MwDownloadCallback {

    /**
     *  ファイルが作成される際に呼び出されます。
     *
     * @param response ダウンロード・セッションに関連付く{@link Response}のインスタンス
     * @return 既定のファイル作成処理を省略する場合は、{@code true}
     * @throws IOException IO エラーが発生した場合
     */
    public boolean onCreateFile(Response response) throws IOException {
        // Returning false lets handleResponseBody write the body to the temporary file and rename
        // it. An override returning true ends that method before any writing or renaming.
        return false;
    }

    /**
     * セッション内の Http レスポンスを受信した際に呼び出されます。
     *
     * @param session ダウンロード・セッション
     * @param response ダウンロード・セッションに関連付く{@link Response}のインスタンス
     * @return レスポンスを処理済みで、既定のレスポンス・ボディ処理を省略する場合は、{@code true}
     * @throws IOException IO エラーが発生した場合
     */
    public boolean onResponse(MwDownloadSession session, Response response) throws IOException {
        // Returning false makes the session consume the body itself. Returning true makes
        // execute() return at once, without onSuccess and without a download-finished event.
        return false;
    }

    /**
     * ダウンロードの進行状態に応じて呼び出されます。
     * @param downloadedSize ダウンロードされた容量
     * @param totalSize ダウンロードの完了時に達する最終的なダウンロード完了容量
     */
    public void onProgress(long downloadedSize, long totalSize) {
    }

    /**
     * ダウンロードが成功した際に呼び出されます。
     *
     * @param session ダウンロードを実行したセッション
     * @param file ダウンロードされたコンテンツ
     */
    public void onSuccess(MwDownloadSession session, File file) {
    }

    /**
     * ダウンロードが失敗した際に呼び出されます。
     *
     * @param session ダウンロードを実行したセッション
     * @param e 回復不可能な例外
     */
    public void onFailure(MwDownloadSession session, MwException e) {
    }
}
