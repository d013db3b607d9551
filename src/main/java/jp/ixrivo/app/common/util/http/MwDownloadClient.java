/*
 * Keeps a fixed pool of download clients and picks the session class that will run each download.
 * At class load it builds one OkHttpClient per available processor, each with the shared base
 * settings plus OrsInterceptor, and getInstance hands them out in turn. newSession chooses a
 * session by the flag and by the last path segment of the request URL: a plain session when CDN
 * checking is off, then an ORS session, then a content-key session, and otherwise the base
 * MwDownloadSession. cancel stops queued and running calls whose request tag equals the given
 * object, which sessions use to stop their own calls.
 */
package jp.ixrivo.app.common.util.http;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import jp.ixrivo.app.common.util.Constants;
import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import timber.log.Timber;

/**
 * ダウンロード・セッションにダウンロード製品情報を提供するクライアントです。
 */
public class MwDownloadClient extends MwHttpClient {

    /**
     * Filled once by the static block below; its size never changes after that, so indexes below
     * sInstanceNum are always valid.
     */
    private static List<OkHttpClient> sInstanceList = new ArrayList<>();
    /**
     * Index of the client that the next getInstance call returns; it wraps back to 0 after the
     * last slot.
     */
    private static int sInstanceIndex = 0;
    /**
     * Pool size is the processor count seen at class load; for example, 4 cores give four clients.
     */
    private static int sInstanceNum = Runtime.getRuntime().availableProcessors();

    static {
        for (int i = 0; i < sInstanceNum; i++) {
            // Each client comes from createBuilder, so every pooled client carries the
            // OrsInterceptor.
            sInstanceList.add(MwDownloadClient.createBuilder().build());
        }
    }

    protected MwDownloadClient() {
    }

    /**
     * ダウンロード用の{@link OkHttpClient}インスタンスを順番に返却します。
     *
     * @return {@link OkHttpClient}インスタンス
     */
    public static synchronized OkHttpClient getInstance() {
        // The post-increment returns the current slot and then advances, so with 4 clients the
        // calls get slots 0, 1, 2, 3, 0 and so on; synchronized keeps the read, the increment and
        // the reset together across threads.
        OkHttpClient client = sInstanceList.get(sInstanceIndex++);
        if (sInstanceIndex >= sInstanceNum) {
            sInstanceIndex = 0;
        }
        return client;
    }

    /**
     * ダウンロード専用のビルダーです。
     * Orsの設定を追加した状態で生成されます。
     *
     * @return {@link OkHttpClient}のBuilder
     */
    public static OkHttpClient.Builder createBuilder() {
        OkHttpClient.Builder builder = MwHttpClient.createBuilder();
        // Added as an application interceptor on top of the base MwHttpClient builder settings.
        builder.interceptors().add(new OrsInterceptor());
        return builder;
    }

    /**
     * Httpリクエストを指定し、ダウンロード・セッションを生成します。
     *
     * @param client 使用するクライアント
     * @param req    リクエスト
     * @return ダウンロード・セッション
     */
    public static MwDownloadSession newSession(OkHttpClient client, Request req) {
        // Delegates with an empty Product and CDN checking on, so even this overload goes through
        // the file-name classification.
        return newSession(client, req, new Product(), true);
    }

    /**
     * Httpリクエストと{@link Product}を指定し、ダウンロード・セッションを生成します。
     *
     * @param client 使用するクライアント
     * @param req    リクエスト
     * @return ダウンロード・セッション
     */
    public static MwDownloadSession newSession(OkHttpClient client, Request req, Product product,
                                               boolean doCheckCdnAndRetry) {
        // The checks run in order and the first match wins; with ORS on, a name that matches both
        // an ORS key pattern and the content-key pattern gets the ORS session.
        if (!doCheckCdnAndRetry) {
            // CDNチェックを行わないリクエストの場合
            Timber.v("end (%s): create MwSimpleDownloadSession (non-CDN request)", req);
            return new MwSimpleDownloadSession(client, req);
        }

        // The session type depends only on the last URL path segment.
        String fileName = HttpUtility.getLastPathSegment(req);
        if (ServerManager.getInstance().isOrsOn() && isOrsKeyFile(fileName)) {
            // ORS鍵ファイルの場合
            Timber.d("end (%s): create MwOrsDownloadSession (ORS key-file)", req);
            return new MwOrsDownloadSession(client, req, product);
        }

        if (fileName != null && ContentUtility.CONTENT_KEY_PATH_PATTERN.matcher(fileName).matches()) {
            // CK鍵ファイルの場合
            Timber.d("end (%s): create ContentKeyDownloadSession (content-key file)", req);
            return new ContentKeyDownloadSession(client, req, product);
        }

        Timber.d("end (%s): create MwDownloadSession", req);
        return new MwDownloadSession(client, req, product);
    }

    /**
     * Builds the COA DB session directly, with no Product and no CDN or file-name classification.
     */
    public static MwDownloadSession newCoaDbSession(OkHttpClient client, Request req) {
        return new MwCoaDbDownloadSession(client, req);
    }

    /**
     * 進行中・待機中のダウンロードのキャンセル処理を行います。
     *
     * @param client 対象のクライアント
     * @param tag    対象となるリクエストに割り当てられたタグ
     */
    public static void cancel(OkHttpClient client, Object tag) {
        Timber.d("called.");

        // 待機中のリクエストを全て抹消
        for (Call call : client.dispatcher().queuedCalls()) {
            // Sessions tag their requests with themselves, so passing a session here cancels only
            // that session's calls on this client.
            if (Objects.equals(call.request().tag(), tag)) {
                call.cancel();
            }
        }

        // 実行中のリクエストを全て抹消
        for (Call call : client.dispatcher().runningCalls()) {
            if (Objects.equals(call.request().tag(), tag)) {
                call.cancel();
            }
        }
    }

    /**
     * Returns true as soon as any ORS key pattern fully matches the name, and false when none
     * match or the pattern list is empty.
     */
    private static boolean isOrsKeyFile(String filename) {
        boolean isOrsKeyFile = false;
        for (Pattern pattern : Constants.ORS_KEY_FILE_PATTERNS) {
            if (pattern.matcher(filename).matches()) {
                isOrsKeyFile = true;
                break;
            }
        }
        return isOrsKeyFile;
    }

}
