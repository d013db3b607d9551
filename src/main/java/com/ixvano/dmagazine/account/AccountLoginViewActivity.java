/*
 * Runs the login flow: onCreate builds the IdP login URL from the login type and loads it in a
 * WebView, and the WebView listener watches for a navigation to the configured redirect URL. That
 * redirect's session_key goes to verifySession, which asks the server over OkHttp to verify it;
 * checkVerifySessionData then parses the JSON reply and, on success, stores the account info,
 * acid, plan and account key before finishing. Verification failures all go through
 * failedVerifySession. The activity result returned to the caller comes from decideNextViewType,
 * which reads mSkipServiceSelector and mAutoLogin, so those must be set before a result is chosen.
 */
package com.ixvano.dmagazine.account;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.custom.CustomConfig;
import com.ixvano.dmagazine.custom.daccount.DAccountManager;
import com.ixvano.dmagazine.custom.dmagazineservice.DMagazineServiceManager;
import com.ixvano.dmagazine.startup.NextViewType;
import com.ixvano.dmagazine.startup.StartUpActivity;
import com.ixvano.dmagazine.window.webview.WebViewCommon;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.ixrivo.app.common.analytics.AnalyticsManager;
import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.BaseCompatActivity;
import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.common.util.IntValue;
import jp.ixrivo.app.common.util.MwDialogMessage;
import jp.ixrivo.app.common.util.Reachability;
import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.common.util.http.HttpUtility;
import jp.ixrivo.app.common.util.http.MwHttpClient;
import jp.ixrivo.app.common.util.http.MwRequestBuilder;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;
import jp.ixrivo.app.core.content.content.ContentType;
import jp.ixrivo.app.core.content.metadata.MetadataType;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.device.DeviceManager;
import jp.ixrivo.app.core.identity.key.KeyManager;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.service.ServiceType;
import jp.ixrivo.app.core.identity.session.SessionManager;

import timber.log.Timber;

/**
 *	d（ドット）アカウント ログイン画面 Activity
 */
public class AccountLoginViewActivity extends BaseCompatActivity {

    // Activityからの起動元から渡される自動ログインしたか判別にする引数用定数
    public static final String PARAM_AUTO_LOGIN = "auto_login";

    // Activityからの起動元から渡されるログインタイプ用定数
    public static final String PARAM_LOGIN_TYPE = "login_type";

    // Activityからの起動元から渡されるサービス選択画面スキップ用定数
    public static final String PARAM_SKIP_SERVICE_SELECTOR = "skip_service_selector";

    // dアカウント IDPログイン画面へのリクエストクエリに対する値フォーマット
    static final String REQ_QUERY_ACCOUNT_LOGIN_FORMAT = "?service_id=%s&redirect_url=%s&force_relogin=%s";
    // dアカウント IDPログインセッション検証リクエストに対する値フォーマット
    static final String REQ_QUERY_VERIFY_SESSION_FORMAT = "?session_key=%s&appver=%s";
    // dアカウント IDPログインセッション検証レスポンスに対するセッションKey名
    static final String RES_QUERY_SESSION_KEY = "session_key";

    // セッション検証結果コード
    // 正常
    static final String VERIFY_RESULT_OK = "00000";
    // セッション切れ
    static final String VERIFY_DM_SESSION_EXPIRED = "11001";
    // dマガジン非会員
    static final String VERIFY_DM_NEWCOMER = "10014";

    /**
     * Only this exact string counts as a subscription in checkVerifySessionData; null or any other
     * value takes the not-member path.
     */
    static final String DMGZN_SUBSCRIPTION_YES = "1";
    @BindView(R.id.webView)
    WebViewCommon mWebView;
    // ログインタイプ
    private ServiceType mLoginType;
    // サービス選択画面をスキップするか
    private boolean mSkipServiceSelector;
    // 自動ログインかどうか
    private boolean mAutoLogin;
    /**
     * Built from mLoginType in onCreate; an empty value means the login type gave no service ID,
     * and onCreate stops with a force-finish dialog.
     */
    private String mServiceId;
    /**
     * Set once verifySession begins, so onPageFinished stops treating later non-redirect page
     * loads as a failed auto login.
     */
    private boolean mVerifySessionStarted;

    /**
     * コンストラクタ
     */
    public AccountLoginViewActivity() {
        // The constructor defaults are in effect until onCreate reads the intent, so any
        // decideNextViewType call made before then sees neither flag set.
        mAutoLogin = false;
        mSkipServiceSelector = false;
        mLoginType = ServiceType.NONE;
        mServiceId = "";
        mVerifySessionStarted = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activityとレイアウトを関連付けるため super.onCreateの後に呼出す
        setContentView(R.layout.activity_account_login_view);
        // ButterKnifeの初期化
        ButterKnife.bind(this);

        // When the lifecycle utility reports finishing, onCreate stops right after binding the
        // view, before any result is set or any page is loaded.
        if (ActivityLifecycleUtility.getInstance().isFinishing()) {
            return;
        }

        // サービスの未定義化
        DMagazineServiceManager.getInstance().serviceIdSelector(ServiceType.NONE);

        // タイトルの非表示化
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // A failure result is set first, so backing out or finishing early reports an error.
        // Because the intent has not been read yet, both flags are still false, and this resolves
        // to NEXTVIEW_SERVICE_SELECTOR.
        setResult(decideNextViewType(LoginError.LOGIN_ERROR).ordinal());

        // 呼出し元から渡される引数の取得
        final Intent intent = getIntent();
        mAutoLogin = intent.getBooleanExtra(PARAM_AUTO_LOGIN, false);
        // When the extra is missing, -1 is passed to toServiceType.
        mLoginType = ServiceType.toServiceType(intent.getIntExtra(PARAM_LOGIN_TYPE, -1));
        mSkipServiceSelector = intent.getBooleanExtra(PARAM_SKIP_SERVICE_SELECTOR, false);

        // serviceIDの作成
        mServiceId = loginTypeToServiceId(mLoginType);
        Timber.d("mLoginType=%s, serviceId=%s", mLoginType.toString(), mServiceId);

        if (mServiceId.isEmpty()) {
            Timber.d("onCreate(): serviceId is empty.");
            // Recomputed because the intent flags are now known; for example, with
            // skip_service_selector true, this becomes NEXTVIEW_LOGINVIEW_SKIP_SERVICE_SELECTOR.
            setResult(decideNextViewType(LoginError.LOGIN_ERROR).ordinal());
            // 強制終了メッセージ表示
            CustomConfig.showForceFinishDialog(R.string.force_finish, false);
            return;
        }

        // 自動ログイン時は再ログインを強制しない
        String force_relogin = "1";
        // force_relogin goes into the login URL as "1" for a manual login and "0" for an auto
        // login.
        if (mAutoLogin) {
            force_relogin = "0";
        }

        // リダイレクトURL
        final String redirectUrlForMwAccountLogin = ServerManager.getInstance().getRedirectUrlForGetDMAccountLogin();
        // リクエストURLの作成
        final String urlQuery = String.format(REQ_QUERY_ACCOUNT_LOGIN_FORMAT, mServiceId, redirectUrlForMwAccountLogin, force_relogin);
        // For service ID S, redirect URL R and a manual login, the query appended here is
        // "?service_id=S&redirect_url=R&force_relogin=1".
        final String accountLoginUrl = ServerManager.getInstance().getUrlForGetMwAccountLoginView() + urlQuery;

        // WebViewの読込イベント開始
        mWebView.clearCache(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setAppCacheEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setListener(new WebViewCommon.WebViewListener() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Timber.d("WebViewListener#shouldOverrideUrlLoading(): Called. url=%s", url);

                // A prefix match is used, so the redirect with its appended query string (for
                // example R?session_key=...) is caught. Returning true keeps the WebView from
                // loading the redirect target itself.
                if (url.startsWith(redirectUrlForMwAccountLogin)) {
                    // セッション情報の検証を開始
                    verifySession(url);
                    return true; // 本Activity基準の遷移処理を行わない
                }

                Timber.d("WebViewListener#shouldOverrideUrlLoading(): Finished.");
                // リダイレクトURLと異なる場合は Activity基準の遷移処理を行う
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Timber.d("WebViewListener#onPageStarted(): Called.(URL:%s)", url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Skips the check once the activity is finishing, for example after
                // failedAutoLogin has already called finish.
                if (isFinishing()) {
                    return;
                }

                Timber.d("WebViewListener#onPageFinished(): Called. url=%s", url);
                Timber.d("WebViewListener#onPageFinished(): title=%s", view.getTitle());
                // A finished page that is not the redirect and arrives before verification starts
                // means the IdP wants user input. For an auto login, failedAutoLogin finishes with
                // an error result; otherwise, it makes the WebView visible. mAutoLogin is cleared
                // afterwards, so later pages count as a manual login.
                if (!url.startsWith(redirectUrlForMwAccountLogin) && mVerifySessionStarted == false) {
                    failedAutoLogin();
                    mAutoLogin = false;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl, boolean inMainFrame) {
                Timber.d("WebViewListener#onReceivedError(): Called. errorCode=%d, description=%s, failingUrl=%s", errorCode, description, failingUrl);
                onReceivedError();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error, boolean inMainFrame) {
                Timber.d("WebViewListener#onReceivedSslError(): Called.(error:%s)", error == null ? "" : error.toString());
                // Cancelling the handler stops the load instead of proceeding past the certificate
                // error.
                handler.cancel();
                onReceivedError();
            }

            @Override
            public WebViewCommon.WebViewListener.HandleResult handleCustomUrlScheme(Uri uri) {
                Timber.d("WebViewListener#handleCustomUrlScheme(): Called.(URI:%s)", uri);
                return null;
            }

            @Override
            public void onScrollTopToBottom() {

            }

            @Override
            public void onScrollBottomToTop() {

            }

            // Shared by load errors and SSL errors. An auto login finishes quietly with the error
            // result. A manual login shows a dialog that finishes on OK, except for the OPERATION
            // login type or when mWebView.isDialog() is true, where only the result is set.
            private void onReceivedError() {
                setResult(decideNextViewType(LoginError.LOGIN_ERROR).ordinal());
                if (mAutoLogin) {
                    mAutoLogin = false;
                    finish();
                } else if ((mLoginType != ServiceType.OPERATION) && (mWebView.isDialog() == false)) {
                    // Posted to the main looper so the dialog is built on the UI thread regardless
                    // of which thread reports the error.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            CommonDialogBuilder.instance(AccountLoginViewActivity.this)
                                    .setTitle("")
                                    .setMessage(MwDialogMessage.dialogMsg(R.string.failed_page_get, ErrorNo.NO_2011))
                                    .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();
                        }
                    });
                }
            }
        });

        // WebViewのクッキーを全て消す
        CookieManager.getInstance().removeAllCookie();

        if (mAutoLogin == true) {
            // During an auto login the page stays hidden; failedAutoLogin is what makes it visible
            // when user input turns out to be needed.
            mWebView.setVisibility(View.INVISIBLE);
        }
        // dアカウント IDPログイン画面へ遷移する
        Timber.d("onCreate(): webView.loadUrl() url=%s", accountLoginUrl);
        mWebView.loadUrl(accountLoginUrl);

        // 自動ログインでない場合のみ画面表示を送信
        if (mAutoLogin == false) {
            AnalyticsManager.getInstance().sendAnalyticsScreen("Login Screen");
        }
    }

    @Override
    public void onBackPressed() {

        // Back finishes through super, so the caller gets whichever result was last set, by
        // default the error result from onCreate.
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // The WebView is detached from its parent before destroy(), and the field is nulled so
            // later code can detect the destroyed view.
            ViewGroup parent = (ViewGroup) (mWebView.getParent());
            if (parent != null) {
                parent.removeView(mWebView);
            }
            mWebView.destroy();
            mWebView = null;
        }
    }

    /**
     * セッション検証処理(セッションキーの検証)
     *
     * @param url リダイレクトされたURL
     */
    private void verifySession(String url) {
        Timber.d("verifySession(): Called. url=%s", url);
        // 検証中フラグをONにする
        mVerifySessionStarted = true;

        // 通信可否のチェック
        if (Reachability.isNetworkingAvailable() == false) {
            failedVerifySession(LoginError.LOGIN_ERROR);
            LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CUSTOM, ErrorNo.NO_0103, "%d,5-1", LoginError.LOGIN_ERROR.toInt());
            return;
        }

        // クエリ部からパラメータを取得
        final int query_start = url.indexOf("?");
        Map<String, String> query = new HashMap<>();
        // A '?' at index 0 or as the last character gives no query. For example, "R?" yields an
        // empty map and then fails the sessionKey check.
        if (query_start > 0 && query_start < url.length() - 1) {
            query = mapFromQueryString(url.substring(query_start + 1));
        }

        // セッションキー、アプリバージョンの取得
        final String sessionKey = query.get(RES_QUERY_SESSION_KEY);
        final String appVersion = DeviceManager.getInstance().getFixedLengthAppVersion();

        // mapFromQueryString drops empty values, so a present but empty session_key also arrives
        // here as null.
        if (sessionKey == null || TextUtils.isEmpty(appVersion)) {
            failedVerifySession(LoginError.LOGIN_ERROR);
            LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CUSTOM, ErrorNo.NO_0103,
                    "%d,6,%s,%s", LoginError.LOGIN_ERROR.toInt(), sessionKey, appVersion);
            return;
        }

        Timber.d("verifySession(): serviceId=%s, appVersion=%s", mServiceId, appVersion);
        // リクエストの作成
        Request.Builder reqBuilder;

        reqBuilder = new MwRequestBuilder().setCacheControl();
        // クエリの作成
        String query2 = String.format(REQ_QUERY_VERIFY_SESSION_FORMAT, Uri.encode(sessionKey), appVersion);
        // カスタムセッション検証を取得するURLを作成
        String verifySessionUrl = ServerManager.getInstance().getUrlForMwAccountVerifySession() + query2;
        // For key K and version V the URL ends in "?session_key=K&appver=V". K was already
        // URL-decoded and is URL-encoded again before it is inserted.
        Timber.d("verifySession(): verifySessionUrl=%s", verifySessionUrl);
        reqBuilder.url(verifySessionUrl);
        Request verifySessionReq = reqBuilder.get().build();

        // 非同期ネットワークコネクタの生成
        MwHttpClient networkConnector = new MwHttpClient();
        // セッション検証リクエストを送信
        Timber.d("verifySession(): enqueue request.(url=%s)", verifySessionUrl);
        // The request runs asynchronously. OkHttp calls these callbacks on a worker thread, which
        // is why every dialog further down is posted to the main looper.
        networkConnector.newCall(verifySessionReq).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // セッション検証失敗
                Timber.e(e, "verifySession()->onFailure(): Failed to request.");
                failedVerifySession(LoginError.LOGIN_ERROR);
                LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CUSTOM, ErrorNo.NO_0103,
                        "%d,5-2,%s", LoginError.LOGIN_ERROR.toInt(), e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response == null) {
                    // レスポンスエラー
                    Timber.d("verifySession()->onResponse(): response is null.");
                    failedVerifySession(LoginError.LOGIN_ERROR);
                    LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CUSTOM, ErrorNo.NO_0103,
                            "%d,5-3", LoginError.LOGIN_ERROR.toInt());
                    return;
                }

                if (!response.isSuccessful()) {
                    // HTTPエラー
                    Timber.d("verifySession()->onResponse(): response is not success.(code=%d)", response.code());
                    // On an HTTP error the body is closed before returning, since it will not be
                    // read.
                    HttpUtility.responseBodyClose(response, "verifySession");
                    failedVerifySession(LoginError.LOGIN_ERROR);
                    LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CUSTOM, ErrorNo.NO_0103,
                            "%d,5-4,%d", LoginError.LOGIN_ERROR.toInt(), response.code());
                    return;
                }
                // レスポンスデータの取得
                String resData;
                try {
                    // A read failure is routed to onFailure, so it gets the same handling and log
                    // code as a failed request.
                    resData = response.body().string();
                } catch (IOException e) {
                    onFailure(response.request(), e);
                    return;
                }

                // The body is closed once its text has been read, before the parsed data is
                // checked.
                HttpUtility.responseBodyClose(response, "verifySession");
                checkVerifySessionData(resData);
            }
        });
    }

    /**
     * セッション検証結果データをチェックする
     *
     * @param resData セッション検証リクエストの結果データ
     */
    private void checkVerifySessionData(String resData) {
        // Runs on the OkHttp callback thread, so everything here that touches the UI goes through
        // a Handler post.
        if (resData.isEmpty()) {
            Timber.d("checkVerifySessionData(): resData is empty.");
            failedVerifySession(LoginError.LOGIN_ERROR);
            LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CUSTOM, ErrorNo.NO_0103,
                    "%d,5-5", LoginError.LOGIN_ERROR.toInt());
            return;
        }

        Timber.d("checkVerifySessionData(): resData.length=%d", resData.length());
        VerifySessionResponse verifySession = null;
        try {
            verifySession = LoganSquare.parse(resData, VerifySessionResponse.class);
        } catch (IOException e) {
            Timber.e(e, "checkVerifySessionData(): Failed to JsonParse.");
            failedVerifySession(LoginError.LOGIN_ERROR);
            LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CUSTOM, ErrorNo.NO_0103,
                    "%d,4-1", LoginError.LOGIN_ERROR.toInt());
            return;
        }
        // LoganSquare.parse gives null when the JSON root is not an object, since the response
        // mapper returns null in that case.
        if (verifySession == null) {
            Timber.e("checkVerifySessionData(): Failed to JsonParse.");
            failedVerifySession(LoginError.LOGIN_ERROR);
            LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CUSTOM, ErrorNo.NO_0103,
                    "%d,4-2", LoginError.LOGIN_ERROR.toInt());
            return;
        }

        // Result項目のチェック
        final String result = verifySession.mResult;
        if (result == null || result.isEmpty()) {
            Timber.d("checkVerifySessionData(): result is empty.");
            failedVerifySession(LoginError.LOGIN_ERROR);
            LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CUSTOM, ErrorNo.NO_0103,
                    "%d,3", LoginError.LOGIN_ERROR.toInt());
            return;
        }

        // Only the exact code "00000" leads to the success path; every other non-empty code goes
        // to the else branch below.
        if (VERIFY_RESULT_OK.equals(result)) {
            // Data項目のチェック
            if (!TextUtils.isEmpty(verifySession.mData.mExpireDate)) {
                Date expireDate = null;
                try {
                    expireDate = DateUtility.fromISO8601String(verifySession.mData.mExpireDate);
                } catch (ParseException e) {
                    Timber.w(e, "checkVerifySessionData(): Failed to parse expire_date: %s", verifySession.mData.mExpireDate);
                }
                if (expireDate == null) {
                    try {
                        final long expireDate_long = Long.parseLong(verifySession.mData.mExpireDate);
                        // 数値はミリ秒として扱い、ISO8601形式に変換する
                        final Date expireDate2 = new Date(expireDate_long);
                        verifySession.mData.mExpireDate = DateUtility.toISO8601String(expireDate2);
                    } catch (NumberFormatException e) {
                        Timber.w(e, "checkVerifySessionData(): Failed to parse expire_date: %s", verifySession.mData.mExpireDate);
                    }
                }
            }

            // isValid only checks that the required fields are non-empty and that the account key
            // is 64 characters, so an expire_date that failed both parses still passes here.
            if (verifySession.mData.isValid() == false) {
                Timber.d("checkVerifySessionData(): Failed to verify session.(Data is not valid)");
                failedVerifySession(LoginError.LOGIN_ERROR);
                LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CUSTOM, ErrorNo.NO_0103,
                        "%d,1", LoginError.LOGIN_ERROR.toInt());
                return;
            }

            // サービス契約確認
            if (!DMGZN_SUBSCRIPTION_YES.equals(verifySession.mData.mDmgznSubscription)) {
                Timber.d("checkVerifySessionData(): Not dMagazine Member.");
                // This static flag is shared with StartUpActivity; it is set on both not-member
                // paths and cleared on success.
                StartUpActivity.sIsNotMember = true;
                failedVerifySession(LoginError.NOT_MEMBER);
                LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CUSTOM, ErrorNo.NO_0103,
                        "%d", LoginError.NOT_MEMBER.toInt());
                return;
            }

            StartUpActivity.sIsNotMember = false;
            Timber.d("checkVerifySessionData(): Authorized Login (Verify Session) : SUCCESS");
            // ログインタイプのサービスを設定
            DMagazineServiceManager.getInstance().serviceIdSelector(mLoginType);

            // セッションアカウントの情報をセッションストレージに保存
            SessionManager.getInstance().setAccountInfo(verifySession.mData.toMap());

            // dAccountManagerに acidを保持
            DAccountManager.getInstance().setAcid(verifySession.mData.mId);

            // サービスプランIDを設定(不正な場合は既定値)
            if (verifySession.mData.mServicePlanId == null
                    || verifySession.mData.mServicePlanId.isEmpty()
                    || (verifySession.mData.mServicePlanId.length() != 10)) {
                Timber.d("isValid(): mServicePlanId is null or empty.");
                verifySession.mData.mServicePlanId = "DM111-0001";
            }
            BehaviorManager.setPlanFromServicePlanId(verifySession.mData.mServicePlanId);

            // MW共通認証キーを保存する
            KeyManager.setAccountKey(verifySession.mData.mAccountKey);

            // ログイン成功 呼出し元に応じて戻り先を制御
            final ComponentName callingActivity = getCallingActivity();
            Timber.d("CallingActivity=%s", callingActivity);
            if (callingActivity != null
                    && StartUpActivity.class.getName().equals(callingActivity.getClassName())) {
                // 起動画面へ戻る
                Timber.d("Return to StartUpActivity.");
                setResult(NextViewType.NEXTVIEW_TOPVIEW.ordinal());
            } else {
                // アプリを再起動
                Timber.d("Restart application.");
                // When not started from StartUpActivity, all activities are finished instead of
                // setting a result.
                ActivityLifecycleUtility.getInstance().finishAllActivity(true);
            }
        } else {
            Timber.d("checkVerifySessionData(): Failed to verify session.(Error Code = %s)", result);
            // An expired session gets its own dialog text through SESSION_ERROR, while unknown
            // codes fall through to LOGIN_ERROR.
            if (VERIFY_DM_SESSION_EXPIRED.equals(result)) {
                failedVerifySession(LoginError.SESSION_ERROR);
                LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CUSTOM, ErrorNo.NO_0103,
                        "%d", LoginError.SESSION_ERROR.toInt());
            } else if (VERIFY_DM_NEWCOMER.equals(result)) {
                Timber.d("checkVerifySessionData(): Not dMagazine Member VERIFY_DM_NEWCOMER.");
                StartUpActivity.sIsNotMember = true;
                // For a manual login, the newcomer dialog comes first. Its OK button calls
                // failedVerifySession(NOT_MEMBER), which posts showLoginErrorDialog; with
                // NOT_MEMBER, that finishes without a second dialog and with the
                // NEXTVIEW_NEW_COMMER result.
                if (mAutoLogin == false) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                            CommonDialogBuilder.instance(AccountLoginViewActivity.this)
                                    .setTitle("")
                                    .setMessage(MwDialogMessage.dialogMsg(R.string.login_newcomer, ErrorNo.NO_0103))
                                    .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            failedVerifySession(LoginError.NOT_MEMBER);
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();
                        }
                    });

                } else {
                    failedVerifySession(LoginError.NOT_MEMBER);
                }
                LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CUSTOM, ErrorNo.NO_0103,
                        "%d,%s", LoginError.NOT_MEMBER.toInt(), result);
            } else {
                failedVerifySession(LoginError.LOGIN_ERROR);
                LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CUSTOM, ErrorNo.NO_0103,
                        "%d,2,%s", LoginError.LOGIN_ERROR.toInt(), result);
            }
            // Returning here keeps the finish() below for the success path only; failure paths
            // finish through their dialogs or through failedAutoLogin.
            return;
        }

        Timber.d("checkVerifySessionData(): Activity finish.");
        finish();
    }

    /**
     * セッション検証失敗時の処理
     *
     * @param loginError ログインのエラータイプ
     */
    private void failedVerifySession(LoginError loginError) {
        // A manual login clears the service and shows an error dialog. An auto login finishes
        // through failedAutoLogin without any dialog.
        if (mAutoLogin == false) {
            // サービスの未定義化
            DMagazineServiceManager.getInstance().serviceIdSelector(ServiceType.NONE);
            // ログインエラー処理
            showLoginErrorDialog(loginError);
        } else {
            failedAutoLogin();
        }
    }

    /**
     * 自動ログイン失敗時の処理
     */
    private void failedAutoLogin() {
        Timber.d("failedAutoLogin(): Called. mAutoLogin=%s", mAutoLogin);
        // Called both from onPageFinished and after a failed verification. In the manual case it
        // only reveals the WebView, so the user can keep interacting with the login page.
        if (mAutoLogin) {
            setResult(decideNextViewType(LoginError.LOGIN_ERROR).ordinal());
            Timber.d("failedAutoLogin(): Activity finish.");
            finish();
        } else {
            // 画面を表示
            mWebView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * ログインエラー画面ダイアログ表示
     *
     * @param loginError ログインのエラータイプ
     */
    private void showLoginErrorDialog(final LoginError loginError) {
        Timber.d("showLoginErrorDialog(%s): Called.", loginError);

        // Posted to the main looper because this can be reached from the OkHttp callback thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // サービスの未定義化
                DMagazineServiceManager.getInstance().serviceIdSelector(ServiceType.NONE);

                // The result is set before the switch, so the NOT_MEMBER early return still
                // reports NEXTVIEW_NEW_COMMER for a manual login.
                setResult(decideNextViewType(loginError).ordinal());

                String message;
                switch (loginError) {
                    // NOT_MEMBER finishes at once without a dialog, since the newcomer path has
                    // already shown its own message.
                    case NOT_MEMBER:
                        finish();
                        return;
                    case SESSION_ERROR:
                        message = MwDialogMessage.dialogMsg(R.string.login_session_error, ErrorNo.NO_0103);
                        break;
                    default:
                        message = MwDialogMessage.dialogMsg(R.string.login_network_error, ErrorNo.NO_0103);
                        break;
                }

                CommonDialogBuilder.instance(AccountLoginViewActivity.this)
                        .setTitle("")
                        .setMessage(message)
                        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Timber.d("showLoginErrorDialog()->onClick(): Activity finish.");
                                finish();
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        });
    }

    /**
     * ログインタイプからサービスIDを作成
     * (サービスコード + ログインタイプ + メタデータタイプ + コンテンツタイプ)
     *
     * @param loginType ログインタイプ
     * @return 作成されたサービスID(ログインタイプがNONEの場合は空文字)
     */
    private String loginTypeToServiceId(ServiceType loginType) {
        // The metadata type is derived from the login type's int value.
        final MetadataType metadataType = MetadataType.toMetadataType(loginType.toInt());
        // AUTHORIZED is used for every login type except PREVIEW, whose content type is derived
        // from its own int value.
        ContentType contentType = ContentType.AUTHORIZED;
        switch (loginType) {
            case PREVIEW:
                contentType = ContentType.toContentType(loginType.toInt());
                break;
            // NONE returns an empty ID, which makes onCreate show the force-finish dialog.
            case NONE:
                Timber.d("loginTypeToServiceId(): loginType is NONE.");
                return "";
        }
        final String env = ServiceManager.getInstance().getServiceCode();

        // The ID is the service code followed by three integers with no separators. For example,
        // service code S with login, metadata and content values 3, 3 and 5 gives "S335".
        // Locale.US keeps the digits ASCII.
        String serviceId = String.format(Locale.US, "%s%d%d%d",
                env, loginType.toInt(), metadataType.toInt(), contentType.toInt());
        Timber.d("loginTypeToServiceId(): serviceId : %s", serviceId);
        return serviceId;
    }

    /**
     * クエリ文字列から文字列マップを生成する
     *
     * @param queryStr クエリ文字列
     * @return [キー,値]のマップ
     */
    private Map<String, String> mapFromQueryString(String queryStr) {
        // Example: "a=1&b=&k=x%3Dy+z" gives {a=1, k="x=y z"}. "b=" is dropped because its value is
        // empty, and URLDecoder turns %3D into '=' and '+' into a space. A later duplicate key
        // overwrites an earlier one.
        Map<String, String> query = new HashMap<>();
        if (queryStr.isEmpty()) {
            return query;
        }

        String[] keyValues = queryStr.split("&");
        for (String kv : keyValues) {
            if (kv.isEmpty()) {
                continue;
            }
            // The limit of 2 splits only at the first '=', so "k=a=b" gives key "k" and value
            // "a=b".
            String[] keyVal = kv.split("=", 2);
            if (keyVal.length < 2 || keyVal[0].isEmpty() || keyVal[1].isEmpty()) {
                continue;
            }
            try {
                query.put(
                        URLDecoder.decode(keyVal[0], "utf-8"),
                        URLDecoder.decode(keyVal[1], "utf-8"));
            } catch (UnsupportedEncodingException e) {
                Timber.e(e, "mapFromQueryString(): Exception.");
            }
        }
        return query;
    }

    /**
     * 次の画面を判断する
     *
     * @param loginError ログインエラータイプ
     * @return NextViewType
     */
    private NextViewType decideNextViewType(LoginError loginError) {
        // The checks run in priority order: skipping the service selector wins over auto login,
        // and only a manual login looks at the error type. So NOT_MEMBER gives NEXTVIEW_NEW_COMMER
        // only when neither flag is set.
        NextViewType type;
        if (mSkipServiceSelector) {
            type = NextViewType.NEXTVIEW_LOGINVIEW_SKIP_SERVICE_SELECTOR;
        } else if (mAutoLogin) {
            type = NextViewType.NEXTVIEW_ASSOCIATED_PREPARE;
        } else {
            switch (loginError) {
                case NOT_MEMBER:
                    type = NextViewType.NEXTVIEW_NEW_COMMER;
                    break;

                default:
                    type = NextViewType.NEXTVIEW_SERVICE_SELECTOR;
                    break;
            }
        }
        return type;
    }

    /**
     * ログイン失敗種別
     */
    public enum LoginError implements IntValue {
        // 非会員
        NOT_MEMBER(0),
        // ログインエラー
        LOGIN_ERROR(1),
        // セッションエラー
        SESSION_ERROR(2);

        /**
         * The int value is what goes into the error log entries, through toInt.
         */
        private final int mIntValue;

        LoginError(final int intValue) {
            mIntValue = intValue;
        }

        @Override
        public int toInt() {
            return mIntValue;
        }
    }

    /**
     * セッション検証レスポンス
     */
    @JsonObject
    static class VerifySessionResponse {
        // 結果コード
        @JsonField(name = "result")
        public String mResult;

        // セッションデータ
        @JsonField(name = "data")
        public VerifySessionData mData;

    }

    /**
     * セッションデータ
     */
    @JsonObject
    static class VerifySessionData {

        // フィールド名
        public static final String FIELD_ACCOUNT_ID           = "account_id";
        public static final String FIELD_ID                   = "id";
        public static final String FIELD_ACCOUNT_KEY          = "account_key";
        public static final String FIELD_GENDER               = "gender";
        public static final String FIELD_BIRTHDAY             = "birthday";
        public static final String FIELD_LINE_SUBSCRIPTION    = "line_subscription";
        public static final String FIELD_DMGZN_SUBSCRIPTION   = "dmgzn_subscription";
        public static final String FIELD_EXPIRE_DATE          = "expire_date";
        public static final String FIELD_ACCESS_DATE          = "access_date";
        public static final String FIELD_SERVICE_PLAN_ID      = "service_plan_id";

        // アカウントID
        @JsonField(name = FIELD_ACCOUNT_ID)
        public String mAccountId;

        // dアカウントid
        @JsonField(name = FIELD_ID)
        public String mId;

        // MW共通認証キー
        @JsonField(name = FIELD_ACCOUNT_KEY)
        public String mAccountKey;

        // 性別
        @JsonField(name = FIELD_GENDER)
        public String mGender;

        // 誕生日
        @JsonField(name = FIELD_BIRTHDAY)
        public String mBirthday;

        // docomo契約種別
        @JsonField(name = FIELD_LINE_SUBSCRIPTION)
        public String mLineSubscription;

        // dmagazine契約種別
        @JsonField(name = FIELD_DMGZN_SUBSCRIPTION)
        public String mDmgznSubscription;

        // dmagazine契約有効期限
        @JsonField(name = FIELD_EXPIRE_DATE)
        public String mExpireDate;

        // dmagazineアクセス日時
        @JsonField(name = FIELD_ACCESS_DATE)
        public String mAccessDate;

        // サービスプランID
        @JsonField(name = FIELD_SERVICE_PLAN_ID)
        public String mServicePlanId;

        /**
         * セッション情報の検証
         *
         * @return true:正常 false:不正
         */
        public boolean isValid() {
            // Checks run in a fixed order and stop at the first failure. mServicePlanId is not
            // checked, since checkVerifySessionData substitutes a fallback for it.
            if (mAccountId == null || mAccountId.isEmpty()) {
                Timber.d("isValid(): mAccountId is null or empty.");
                return false;
            }
            if (mId == null || mId.isEmpty()) {
                Timber.d("isValid(): mId is null or empty.");
                return false;
            }
            if (mAccountKey == null || mAccountKey.isEmpty()) {
                Timber.d("isValid(): mAccountKey is null or empty.");
                return false;
            }
            // The account key must be exactly 64 characters; for example, a 63-character key fails
            // here even though it is non-empty.
            if (mAccountKey.length() != 64) {
                Timber.d("isValid(): mAccountKey.length is not 64byte.");
                return false;
            }
            if (mGender == null || mGender.isEmpty()) {
                Timber.d("isValid(): mGender is null or empty.");
                return false;
            }
            if (mBirthday == null || mBirthday.isEmpty()) {
                Timber.d("isValid(): mBirthday is null or empty.");
                return false;
            }
            if (mLineSubscription == null || mLineSubscription.isEmpty()) {
                Timber.d("isValid(): mLineSubscription is null or empty.");
                return false;
            }
            if (mDmgznSubscription == null || mDmgznSubscription.isEmpty()) {
                Timber.d("isValid(): mDmgznSubscription is null or empty.");
                return false;
            }
            if (mExpireDate == null || mExpireDate.isEmpty()) {
                Timber.d("isValid(): mExpireDate is null or empty.");
                return false;
            }
            if (mAccessDate == null || mAccessDate.isEmpty()) {
                Timber.d("isValid(): mAccessDate is null or empty.");
                return false;
            }
            return true;
        }

        /**
         * 文字列のマップに変換する
         *
         * @return Data内のフィールドを文字列にしたMapを返す
         */
        public Map<String, String> toMap() {
            // Gives an empty map when isValid fails. When valid, all ten keys are present, though
            // service_plan_id may map to null because HashMap accepts null values.
            Map<String, String> entries = new HashMap<>();
            if (isValid()) {
                entries.put(FIELD_ACCOUNT_ID,           mAccountId);            // アカウントID
                entries.put(FIELD_ID,                   mId);                   // dアカウントid
                entries.put(FIELD_ACCOUNT_KEY,          mAccountKey);           // 共通認証キー
                entries.put(FIELD_GENDER,               mGender);               // 性別
                entries.put(FIELD_BIRTHDAY,             mBirthday);             // 誕生日
                entries.put(FIELD_LINE_SUBSCRIPTION,    mLineSubscription);      // docomo契約種別
                entries.put(FIELD_DMGZN_SUBSCRIPTION,   mDmgznSubscription);    // dmagazine契約種別
                entries.put(FIELD_EXPIRE_DATE,          mExpireDate);       // dmagazine契約有効期限
                entries.put(FIELD_ACCESS_DATE,          mAccessDate);       // アクセス日時
                entries.put(FIELD_SERVICE_PLAN_ID,      mServicePlanId);     // サービスプランID
            }
            return entries;
        }

    }

}
