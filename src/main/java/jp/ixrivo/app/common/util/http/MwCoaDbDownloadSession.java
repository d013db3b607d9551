/*
 * Download session whose CDN status and per-level CDN domain come from the ServerManager COA DB
 * settings. updateRequest points the request at the COA DB domain for the current level.
 */
package jp.ixrivo.app.common.util.http;

import jp.ixrivo.app.common.util.ServerManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import timber.log.Timber;

/**
 * コンテント配下のCOAデータベースダウンロード用セッションクラスです。
 */
public class MwCoaDbDownloadSession extends MwDownloadSession {

    /**
     * コンストラクタ
     *
     * @param client {@link OkHttpClient}
     * @param request {@link Request}
     */
    public MwCoaDbDownloadSession(OkHttpClient client, Request request) {
        super(client, request);
    }

    @Override
    protected int getCdnStatus() {
        return ServerManager.getInstance().getCoaDbCdnStatus();
    }

    @Override
    protected String getCdnDomain(int level) {
        return ServerManager.getInstance().getCoaDbCdnDomain(level);
    }

    @Override
    protected void setCdnStatus(int status) {
        ServerManager.getInstance().setCoaDbCdnStatus(status);
    }

    @Override
    protected void updateRequest() {
        // Uses the same lookup as getCdnDomain, with the level held in mCdnLevel, so the request
        // domain follows whatever COA DB domain ServerManager holds for that level.
        Timber.d("%s: start updateRequest()", this);

        // RequestをcdnDomainに基づき更新する
        updateRequestDomain(ServerManager.getInstance().getCoaDbCdnDomain(mCdnLevel));
        Timber.d("%s: end updateRequest()", this);
    }

}
