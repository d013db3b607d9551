/*
 * Runs an external-account login inside a WebView and, when the page yields an account ID, signs
 * that account into the app's local session. onCreate reads the Intent extras, builds the login
 * URL, clears cache and cookies, then loads the page; each finished page runs a script that calls
 * back checkScriptValidate, which in turn asks the page for the ID through getAccountId.
 * tryAccountIdLogin then chains a UserGet request into a PersonalGet request and, on success,
 * writes MAIN and/or SUB account data, plan types and sync flags before finishing. Every failure
 * path goes through failedAccountIdLogin, which sets the activity result and shows a dialog whose
 * button finishes the screen. The caller reads the outcome from the result code, which is a
 * NextViewType ordinal.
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
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;

import com.ixvano.dmagazine.custom.CustomConfig;
import com.ixvano.dmagazine.custom.daccount.DAccountManager;
import com.ixvano.dmagazine.custom.dmagazineservice.DMagazineServiceManager;
import com.ixvano.dmagazine.custom.utilities.CustomAppData;
import com.ixvano.dmagazine.databinding.ActivityExtendedAccountLoginViewBinding;
import com.ixvano.dmagazine.startup.StartUpActivity;
import com.ixvano.dmagazine.top.TopViewRelation;
import com.ixvano.dmagazine.window.webview.WebViewCommon;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.ixrivo.app.R;
import jp.ixrivo.app.common.analytics.AnalyticsEventName;
import jp.ixrivo.app.common.analytics.AnalyticsManager;
import jp.ixrivo.app.common.analytics.AnalyticsScreenName;
import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.favorite.FavoriteManager;
import jp.ixrivo.app.common.hide.HideManager;
import jp.ixrivo.app.common.history.ReadingHistoryManager;
import jp.ixrivo.app.common.interest.InterestManager;
import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.startup.NextViewType;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.BaseCompatActivity;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.common.util.MwDialogMessage;
import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.common.util.network.Reachability;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.device.DeviceManager;
import jp.ixrivo.app.core.identity.key.KeyManager;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.service.ServiceType;
import jp.ixrivo.app.core.identity.session.SessionManager;

import timber.log.Timber;

/**
 * 外部連携用アカウント登録画面.
 */
public class ExtendedAccountLoginViewActivity extends BaseCompatActivity {

    /**
     * サービス選択画面をスキップするかどうかのフラグ.
     */
    public static final String PARAM_SKIP_SERVICE_SELECTOR = "skip_service_selector";

    /**
     * Intent の extra に含めるパラメータ. ログインタイプ.
     */
    public static final String PARAM_LOGIN_TYPE = "login_type";

    /**
     * サービスID取得用定数.
     */
    public static final String PARAM_SERVICE_ID = "service_id";

    /**
     * 別アカウントへログインするかどうかのフラグ.
     */
    public static final String PARAM_DIFF_ACCOUNT_LOGIN = "different_account_login";

    /**
     * 書架ロック解除のログインフラグ.
     */
    public static final String PARAM_BOOKSHELF_LOCK_RELEASE = "bookshelf_lock_release";

    /**
     * オペレーションのログインフラグ.
     */
    public static final String PARAM_OPERATION_FLAG = "operation_flag";

    /**
     * ログイン情報入力フォームの表示制御フラグ.
     */
    public static final String PARAM_IS_VIEW_LOGIN_FORM = "is_view_login_form";

    /**
     * ギフトコードID.
     */
    public static final String PARAM_GIFT_CODE_ID = "gift_code_id";

    /**
     * 連携ログインURI.
     */
    public static final String PARAM_LOGIN_URI = "login_uri";

    /**
     * 強制再ログイン パラメータ テンプレート.
     */
    static final String REQ_QUERY_FORE_RELOGIN = "force_relogin=%s";
    /**
     * Values substituted into the force_relogin query: 1 is appended for LoginType.AUTH and 0 for
     * LoginType.AUTO_AUTH; other login types get no force_relogin parameter.
     */
    private static final int REQ_QUERY_FORE_RELOGIN_0 = 0;
    private static final int REQ_QUERY_FORE_RELOGIN_1 = 1;

    /**
     * dマガジンアプリ ログインリクエストパラメータ テンプレート.
     */
    static final String REQ_QUERY_LOGIN_DM_FORMAT = "service_id=%s&appver=%s";

    /**
     * dマガジンアプリ ログインリクエストパラメータ login_type.
     */
    static final String REQ_QUERY_LOGIN_TYPE_FORMAT = "login_type=1";

    /**
     * Copied from the Intent extras in onCreate. The callbacks and dialog code read them later, so
     * they must be set before the WebView starts loading.
     */
    String mServiceId;
    boolean mIsDiffAccountLogin;
    boolean mIsBookShelfLockRelease;
    boolean mServiceSelector;
    String mGiftCodeId;

    /**
     * Decoded from the PARAM_LOGIN_TYPE int extra. INVALID aborts onCreate with an error.
     * AUTO_OTHER selects the automatic gift-code flow and the retry-style dialogs. AUTH and
     * AUTO_AUTH only change the force_relogin query.
     */
    LoginType mLoginType;

    /**
     * Defaults to true when the extra is absent. Only AUTO_AUTH reads it: when it is false, the
     * screen finishes with an error result instead of loading the page.
     */
    boolean mIsViewLoginForm;

    /**
     * When true, a successful login selects OPERATION service types for both accounts instead of
     * deriving types from the returned plan IDs.
     */
    boolean mIsOperation;

    /**
     * Set to true before failedAccountIdLogin on network, HTTP-status or page-load errors in
     * AUTO_OTHER mode. showLoginErrorDialog then shows the network message with a retry button and
     * sets the NEXTVIEW_EXTENDED_ACCOUNT_LOGIN_VIEW result, instead of the session-error message.
     */
    boolean mIsShowRetryDialog = false;


    /**
     * 最初の画面を表示しているかどうか.
     */
    boolean mIsFirstLoadView = true;

    /**
     * Login success flag.
     */
    private boolean mIsLoginSuccess = false;

    /**
     * Single worker thread on which the AUTO_OTHER error dialog's button runs finish(). It is shut
     * down in onDestroy.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    /**
     * ViewBinding.
     */
    private ActivityExtendedAccountLoginViewBinding mBinding;

    /**
     * バックボタンのコールバック.
     */
    private OnBackPressedCallback mBackButtonCallback;

    /**
     * {@inheritDoc}.
     */
    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("start.");
        mBinding = ActivityExtendedAccountLoginViewBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());

        // When the lifecycle utility reports the app is finishing, the method returns before
        // reading extras or setting a result, so no WebView is configured and no load starts.
        if (ActivityLifecycleUtility.getInstance().isFinishing()) {
            return;
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // This log runs before mServiceSelector is assigned from the Intent on the next lines.
        Timber.d("serviceSelector=%s", mServiceSelector);
        Intent intent = getIntent();
        mServiceId = intent.getStringExtra(PARAM_SERVICE_ID);
        mServiceSelector = intent.getBooleanExtra(PARAM_SKIP_SERVICE_SELECTOR, false);
        mIsDiffAccountLogin = intent.getBooleanExtra(PARAM_DIFF_ACCOUNT_LOGIN, false);
        mIsBookShelfLockRelease = intent.getBooleanExtra(PARAM_BOOKSHELF_LOCK_RELEASE, false);
        mIsViewLoginForm = intent.getBooleanExtra(PARAM_IS_VIEW_LOGIN_FORM, true);
        // 連携ログインリクエスト用パラメータ設定
        String fixedVersion = DeviceManager.getInstance().getFixedLengthAppVersion();
        // Example: service ID "S1" and fixed app version "V" give "service_id=S1&appver=V".
        // addRequestParam then appends it to the login URI with '?' or '&', depending on whether
        // the URI already has a query.
        String addQuery = String.format(REQ_QUERY_LOGIN_DM_FORMAT, mServiceId, fixedVersion);
        String requestUrl =
                addRequestParam(intent.getStringExtra(PARAM_LOGIN_URI), addQuery);

        mGiftCodeId = intent.getStringExtra(PARAM_GIFT_CODE_ID);
        // A missing extra defaults to INVALID's int value, so a caller that omits the login type
        // falls into the error branch below.
        mLoginType = LoginType.valueOf(
                intent.getIntExtra(PARAM_LOGIN_TYPE, LoginType.INVALID.toInt())
        );
        // Sets an error result up front, so any finish before a successful login (back-press
        // aside) reports the login-error next view for this login type.
        setResult(LoginError.decideNextViewType(LoginError.LOGIN_ERROR, mLoginType).ordinal());

        Timber.d("onCreate(): serviceId=%s", mServiceId);

        // An invalid type or an empty service ID shows the error dialog and returns before any
        // WebView setup, so the dialog's OK button is the only way out.
        if ((mLoginType == LoginType.INVALID) || TextUtils.isEmpty(mServiceId)) {
            failedAccountIdLogin(LoginError.LOGIN_ERROR);
            return;
        } else {
            if (mLoginType == LoginType.AUTH) {
                // AUTH yields "...&force_relogin=1" and AUTO_AUTH yields "...&force_relogin=0".
                // Both are appended after the service_id/appver query built above.
                requestUrl = addRequestParam(requestUrl,
                        String.format(REQ_QUERY_FORE_RELOGIN, REQ_QUERY_FORE_RELOGIN_1));
            } else if (mLoginType == LoginType.AUTO_AUTH) {
                requestUrl = addRequestParam(requestUrl,
                        String.format(REQ_QUERY_FORE_RELOGIN, REQ_QUERY_FORE_RELOGIN_0));
            }
            // dアカウント連携済のdマガジン
            if (ServiceManager.getInstance().isAppTypeMagazine()
                    && DMagazineServiceManager.isDAccountConnect(mServiceId)) {
                // Adds "login_type=1" only when the app type is magazine and the service ID is
                // reported as connected by DMagazineServiceManager.isDAccountConnect.
                requestUrl = addRequestParam(requestUrl, REQ_QUERY_LOGIN_TYPE_FORMAT);
            }
        }

        Timber.d("onCreate(): requestUrl = %s", requestUrl);

        // Read after the URL is built; it is used only in the success branch of tryAccountIdLogin.
        mIsOperation = intent.getBooleanExtra(PARAM_OPERATION_FLAG, false);

        // WebViewの設定
        // キャッシュはクリアする
        mBinding.webView.clearCache(true);
        // ネットワークにアクセスするWebView関連のAPIはすべてキャッシュを使用しない
        mBinding.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);


        // Scroll bars are hidden in both directions.
        mBinding.webView.setHorizontalScrollBarEnabled(false);
        mBinding.webView.setVerticalScrollBarEnabled(false);

        // JavaScript有効化
        mBinding.webView.getSettings().setJavaScriptEnabled(true);

        // True only for LoginType.AUTO_OTHER. The listener and the cookie callback capture it,
        // which is why it is final.
        final boolean isAutoLogin = mLoginType == LoginType.AUTO_OTHER;

        // Passes the automatic gift-code mode flag to the project's WebView subclass.
        mBinding.webView.setAutoGiftCodeLogin(isAutoLogin);

        // WebViewListenerの登録
        mBinding.webView.setListener(new WebViewCommon.WebViewListener() {
            // Returning false lets the WebView load every navigated URL itself.
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                Timber.d("WebViewListener#shouldOverrideUrlLoading(): Called. url=%s", url);
                // 何もしない
                return false;
            }

            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                Timber.d("WebViewListener#onPageStarted(): Called.(URL:%s)", url);
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                // The listener can fire after onDestroy has cleared nothing but the view may be
                // gone; this guard keeps a null binding from being dereferenced.
                if (mBinding == null) {
                    Timber.w("mBinding is null.");
                    return;
                }

                // Runs after every page load: it calls the "android" JavaScript interface with
                // whether the page defines getMwpfAccountId as a function. That callback,
                // checkScriptValidate, drives the rest of the login. The call happens before the
                // isFinishing check, so it is issued even while the activity is finishing.
                mBinding.webView.loadUrl("javascript:android.checkScriptValidate(typeof getMwpfAccountId=='function');");
                if (isFinishing()) {
                    return;
                }
                Timber.d("WebViewListener#onPageFinished(): Called. url=%s", url);
                Timber.d("WebViewListener#onPageFinished(): title=%s", view.getTitle());
            }

            @Override
            public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl,
                                        final boolean isMainFrame) {
                // Load errors for any frame, main or not, take the same path, since isMainFrame is
                // not checked.
                Timber.d("WebViewListener#onReceivedError(): Called. errorCode=%d, description=%s, failingUrl=%s", errorCode, description, failingUrl);
                onReceivedError();
            }

            // Shared by load and SSL errors. In AUTO_OTHER mode it reports a retryable login
            // error. Otherwise it sets the error result and posts a page-fetch failure dialog
            // (ErrorNo.NO_2011) whose OK button finishes the activity.
            private void onReceivedError() {
                if (mBinding == null) {
                    return;
                }
                if(isAutoLogin) {
                    mIsShowRetryDialog = true;
                    failedAccountIdLogin(LoginError.LOGIN_ERROR);
                } else {
                    setResult(LoginError.decideNextViewType(LoginError.LOGIN_ERROR, mLoginType).ordinal());

                    // The dialog is posted only when webView.isDialog() returns false, so a
                    // repeated error does not stack a second one in that case.
                    if (!mBinding.webView.isDialog()) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                CommonDialogBuilder.instance(ExtendedAccountLoginViewActivity.this).setTitle("").setMessage(MwDialogMessage.dialogMsg(R.string.failed_page_get,
                                        ErrorNo.NO_2011)).setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        finish();
                                    }
                                }).setCancelable(false).show();
                            }
                        });
                    }
                }
            }

            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler sslHandler, final SslError error, final boolean isMainFrame) {
                // A null SslError is logged as an empty string. sslHandler is neither proceeded
                // nor cancelled here; the error is handled as a page failure.
                Timber.d("WebViewListener#onReceivedSslError(): Called.(error:%s)", error == null ? "" : error.toString());
                onReceivedError();
            }

            @Override
            public void onReceivedSslError(final boolean isMainFrame) {
                onReceivedError();
            }

            @Override
            public HandleResult handleCustomUrlScheme(final Uri uri) {
                // Returning null signals that this screen takes no action on custom URL schemes.
                Timber.d("WebViewListener#handleCustomUrlScheme(): Called.(URI:%s)", uri);
                // 何もせず null を返す
                return null;
            }

            @Override
            public void onScrollTopToBottom() {
                // 何もしない
            }

            @Override
            public void onScrollBottomToTop() {
                // 何もしない
            }
        });

        // Effectively final copy of the built URL, so the cookie callback can capture it.
        final String loadUrl = requestUrl;
        // Cookie初期化
        CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(final Boolean aBoolean) {
                if (aBoolean) {
                    CookieManager.getInstance().flush();
                }
                Timber.d("onCreate(): webView.loadUrl() url=%s", loadUrl);

                // AUTO_AUTH with the login form disabled never loads the page: it finishes with
                // the login-error result, leaving the caller to decide the next view.
                if(mLoginType == LoginType.AUTO_AUTH && !mIsViewLoginForm) {
                    // 連携ログイン画面を出さなくてもいいログインタイプの時は処理を返して終わる
                    setResult(LoginError.decideNextViewType(LoginError.LOGIN_ERROR, mLoginType).ordinal());
                    finish();
                } else if(isAutoLogin && !Reachability.isNetworkingAvailable()) {
                    // 自動ログインの時でネットワークにつながってなかったら
                    mIsShowRetryDialog = true;
                    failedAccountIdLogin(LoginError.LOGIN_ERROR);
                } else {
                    // JavaScriptインターフェース渡し
                    mBinding.webView.addJavascriptInterface(ExtendedAccountLoginViewActivity.this, "android");
                    mBinding.webView.loadUrl(loadUrl);

                    //webviewがFrontに出ない時にトラッキングしない
                    if (!isAutoLogin && Reachability.isNetworkingAvailable()) {
                        AnalyticsManager
                                .getInstance()
                                .sendScreen(AnalyticsScreenName.LOGIN, ExtendedAccountLoginViewActivity.this);
                    }
                }
            }
        });

        // バックボタンのコールバック登録
        mBackButtonCallback = new OnBackPressedCallback(true) {
            // Back-press reports NEXTVIEW_ON_BACK_BUTTON, overriding any error result set earlier.
            @Override
            public void handleOnBackPressed() {
                // FinishのみでOK
                setResult(NextViewType.NEXTVIEW_ON_BACK_BUTTON.ordinal());
                finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(mBackButtonCallback);
    }

    @Override
    public void finish() {
        // Invoked from the UI, the error dialogs (including on the executor thread) and the
        // success path. Each call runs the cleanup below after super.finish().
        super.finish();

        // Unless tryAccountIdLogin reached its non-lock-release success branch, behavior rows
        // stored without an account ID are deleted when the screen closes.
        if (!mIsLoginSuccess) {
            // ここまで来ても取得出来ないアカウントIDがNULLの情報は削除する
            BehaviorManager.deleteDbNullAccountId();
        }

        // Activityの遷移アニメーションを無効化
        overridePendingTransition(0, 0);
    }

    /**
     * ライフサイクル：Activity破棄時レスポンス.
     */
    @Override
    protected void onDestroy() {
        // Removes the back callback from the dispatcher before the activity is torn down.
        if (mBackButtonCallback != null) {
            mBackButtonCallback.remove();
        }
        super.onDestroy();
        // Stops accepting new finish tasks from the AUTO_OTHER dialog; already queued work still
        // runs.
        mExecutorService.shutdown();
        // WebViewの破棄
        if (mBinding != null) {
            // The WebView is detached from its parent before destroy() so the view hierarchy no
            // longer holds a destroyed view.
            ViewGroup parent = (ViewGroup) mBinding.webView.getParent();
            if (parent != null) {
                parent.removeView(mBinding.webView);
            }
            mBinding.webView.destroy();
        }
    }


    /**
     * Callback Interface for MwPublicFramework.
     * @param isExtendedLogin True:対応させている false:対応していない
     */
    @JavascriptInterface
    public void checkScriptValidate(final boolean isExtendedLogin) {
        // Methods annotated with @JavascriptInterface are invoked on a WebView background thread,
        // so every WebView call here is posted to the main thread via MainHandler. True: the
        // page's getMwpfAccountId() result is passed back through getAccountId.
        if (isExtendedLogin) {
            MainHandler.post(() -> {
                if (mBinding == null) {
                    Timber.w("mBinding is null.");
                    return;
                }
                mBinding.webView.loadUrl("javascript:android.getAccountId(getMwpfAccountId())");
            });
        } else if (!mIsFirstLoadView) {
            failedAccountIdLogin(LoginError.LOGIN_ERROR); // エラーの場合は元画面へ戻して終わる
        } else {
            MainHandler.post(() -> {
                if (mBinding == null) {
                    Timber.w("mBinding is null.");
                    return;
                }

                // AUTO_OTHER clears the first-load flag and POSTs the service and gift code to the
                // gift-app login URL. The next page must then define getMwpfAccountId or the
                // branch above reports an error.
                if (mLoginType == LoginType.AUTO_OTHER) {
                    // 自動ログインの場合
                    mIsFirstLoadView = false;

                    // Example: service ID "S1" and gift code "G9" produce the form body
                    // "service_id=S1&giftcode_id=G9". The values are inserted as they are, without
                    // URL encoding.
                    String addData = String.format("service_id=%s&giftcode_id=%s", mServiceId, mGiftCodeId);
                    Timber.d("checkScriptValidate(): addData=%s", addData);

                    // Starts as an empty array, so if UTF-8 encoding throws, an empty body is
                    // posted.
                    byte[] data = new byte[0];
                    try {
                        data = addData.getBytes("UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        Timber.e(e, "checkScriptValidate(): UTF-8 encode error.");
                    }

                    mBinding.webView.postUrl(ServerManager.getInstance().getUrlForGiftAppLogin(), data);
                } else {
                    // Other login types only reveal the WebView so the user can complete the form
                    // by hand.
                    mBinding.webView.setVisibility(View.VISIBLE);
                }
            });
            Timber.d("checkScriptValidate(): There is no getMwpfAccountId.");
        }
    }

    /**
     * Callback Interface for MwPublicFramework.
     * @param accountId 外部連携用アカウントID
     */
    @JavascriptInterface
    public void getAccountId(final String accountId) {
        Timber.d("getAccountId(): accountId=%s", accountId);
        // A null or empty ID from the page is a login error, logged with detail "<error int>,6".
        if (TextUtils.isEmpty(accountId)) {
            failedAccountIdLogin(LoginError.LOGIN_ERROR); // エラーの場合は元画面へ戻して終わる
            LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CUSTOM,
                    ErrorNo.NO_0103, "%d,6", LoginError.LOGIN_ERROR.toInt());
            return;
        }

        // Runs on the JavaScript-interface thread. tryAccountIdLogin only checks the network and
        // starts the asynchronous UserGet request.
        tryAccountIdLogin(accountId);
    }


    /**
     * 外部連携用アカウントログイン処理.
     * @param accountId 外部連携用アカウントID
     */
    public void tryAccountIdLogin(final String accountId) {
        Timber.d("tryAccountIdLogin id(%s)", accountId);

        // ログインリクエスト送信
        if (!Reachability.isNetworkingAvailable()) {
            // Offline in AUTO_OTHER mode makes the dialog a retry prompt. The error log detail is
            // "<error int>,5-1".
            if (mLoginType == LoginType.AUTO_OTHER) { // 自動ログイン時
                mIsShowRetryDialog = true;
            }
            failedAccountIdLogin(LoginError.LOGIN_ERROR); // エラーの場合は元画面へ戻して終わる
            LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CUSTOM,
                    ErrorNo.NO_0103, "%d,5-1", LoginError.LOGIN_ERROR.toInt());
            return;
        }

        // ログイン状態にする
        UserGet.getUser(mServiceId, accountId, mLoginType, new UserGet.UserGetCallback() {
            @Override
            public void onFinished(final UserGetData.UserGetResponse responseData,
                                   final String resultCode,
                                   final String errorMessage,
                                   final ResultCause cause) {
                // The response counts as a success when the result code is "00000" or when the
                // error message is empty. Either condition alone is enough.
                if ("00000".equals(resultCode) || TextUtils.isEmpty(errorMessage)) {
                    // 成功
                    Timber.d("tryAccountIdLogin(): SUCCESS");
                    // Dereferences responseData.mData, so the success path expects a response body
                    // with data.
                    Timber.d("tryAccountIdLogin(): set mServicePlanId %s", responseData.mData.mServicePlanId);

                } else {
                    // Only an HTTP-status failure in AUTO_OTHER mode turns the error dialog into a
                    // retry prompt. Other causes show the session-error message.
                    if (cause == ResultCause.HTTP_STATUS_ERROR) {
                        if (mLoginType == LoginType.AUTO_OTHER) { // 自動ログイン時
                            mIsShowRetryDialog = true;
                        }
                    }

                    // 失敗
                    if ("10031".equals(resultCode)) {
                        failedAccountIdLogin(LoginError.SESSION_ERROR);
                    } else if("10014".equals(resultCode)) {
                        failedAccountIdLogin(LoginError.LOGINERROR_2NDFREEDAYLOGIN);
                    } else {
                        failedAccountIdLogin(LoginError.LOGIN_ERROR);
                    }
                    LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CUSTOM,
                            ErrorNo.NO_0103, errorMessage);
                    return;
                }
                // The second request uses the service ID returned by UserGet, not mServiceId from
                // the Intent.
                PersonalGet.getPersonal(accountId, responseData.mData.mServiceId, new PersonalGet.PersonalGetCallback() {
                    @Override
                    public void onFinished(final PersonalGetData.PersonalGetResponse response,
                                           final String resultCode,
                                           final String errorMessage,
                                           final ResultCause cause) {
                        // Unlike the UserGet check, this one fails only when both the code is not
                        // "00000" and an error message is present. Here only "10031" has its own
                        // mapping, to SESSION_ERROR.
                        if (!"00000".equals(resultCode) && !TextUtils.isEmpty(errorMessage)) {
                            Timber.d("tryAccountIdLogin(): Failed . (Error Code = %s)", resultCode);
                            if (cause == ResultCause.HTTP_STATUS_ERROR) {
                                if (mLoginType == LoginType.AUTO_OTHER) { // 自動ログイン時
                                    mIsShowRetryDialog = true;
                                }
                            }
                            if ("10031".equals(resultCode)) {
                                failedAccountIdLogin(LoginError.SESSION_ERROR);
                            } else {
                                failedAccountIdLogin(LoginError.LOGIN_ERROR);
                            }
                            LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CUSTOM,
                                    ErrorNo.NO_0103, errorMessage);
                        } else {
                            // Bookshelf-lock release only unlocks: it stores no account data and
                            // leaves mIsLoginSuccess false, so finish() still deletes the
                            // account-less behavior rows.
                            if (mIsBookShelfLockRelease) {
                                // 書架ロック解除のログインの場合、情報の上書きはしない。
                                Timber.d("mIsBookShelfLockRelease = %s", mIsBookShelfLockRelease);

                                // The lock is cleared only when the logged-in ID equals the
                                // current MAIN account ID. Either way all activities are closed.
                                if (TextUtils.equals(accountId, SessionManager.getInstance().getAccountId(AccountType.MAIN))) {
                                    // ロック状態を解除する
                                    Timber.d("setBookshelfLocked false.");
                                    BehaviorManager.setBookshelfLocked(false);
                                }

                                ActivityLifecycleUtility.getInstance().finishAllActivity(true);
                            } else {
                                // Must be set before any finish path so finish() keeps the
                                // behavior rows that have no account ID; they are later assigned
                                // to this account.
                                mIsLoginSuccess = true;

                                ServiceManager.getInstance().updateNoMaskingCookie();

                                // The MAIN account is logged out only when all of these hold: MAIN
                                // is logged in, plan ID B is non-empty and starts with "DM552",
                                // and the new account differs from the current MAIN ID. Otherwise
                                // only non-session info is cleaned.
                                if (!ServiceManager.getInstance().isNotLoggedIn(AccountType.MAIN)
                                        && !TextUtils.isEmpty(responseData.mData.mServicePlanIdB)
                                        && responseData.mData.mServicePlanIdB.startsWith("DM552")
                                        && !TextUtils.equals(accountId, SessionManager.getInstance().getAccountId(AccountType.MAIN))) {
                                    DMagazineServiceManager.getInstance().accountLogout(AccountType.MAIN, false);
                                } else {
                                    CustomConfig.cleanNotSessionInfo();
                                }

                                // The stored account info merges the PersonalGet fields with its
                                // result and the UserGet expiry and access dates. The same map is
                                // saved for MAIN and/or SUB below.
                                Map<String, String> infoMap = response.mData.toMap();
                                infoMap.put("result", response.mResult);
                                infoMap.put("expire_date", responseData.mData.mExpireDate);
                                infoMap.put("access_date", responseData.mData.mAccessDate);

                                // 加入状況を保存する
                                SessionManager.getInstance().setContractType(response.mData.mSsInfo1, response.mData.mSsInfo3);

                                // Plan ID B is cut to its first five characters before the
                                // account-type test; for example "ABCDE123" becomes "ABCDE".
                                // Shorter or empty IDs skip this check.
                                if (!TextUtils.isEmpty(responseData.mData.mServicePlanIdB) && responseData.mData.mServicePlanIdB.length() >= 5) {
                                    String servicePlanId = responseData.mData.mServicePlanIdB.substring(0, 5);
                                    if (ServiceManager.getInstance().isDAccount(servicePlanId)) {
                                        // Requests a full favorites upload only when the account
                                        // already has related favorites data.
                                        if (!FavoriteManager.isEmptyRelatedAccountData(accountId)) {
                                            // お気に入りデータの送信フラグを立てる
                                            Configuration.put(ConfigurationKey.IS_SEND_ALL_FAVORITE_INFO, true);
                                        }
                                    }
                                }

                                // True for a different-account login or when the current service
                                // is not a d-account type. It decides whether MAIN receives this
                                // account's ID, expiry, info and plan.
                                boolean isFirstLogin = checkSetAccountInfoToMain();

                                if (isFirstLogin) {
                                    Timber.d("set account info to MAIN account(%s)", accountId);
                                    SessionManager.getInstance().setAccountId(AccountType.MAIN, accountId);
                                    SessionManager.getInstance().setExpireDate(AccountType.MAIN, responseData.mData.mExpireDate);
                                    SessionManager.getInstance().setAccountInfo(AccountType.MAIN, infoMap);
                                    BehaviorManager.setPlanFromServicePlanId(responseData.mData.mServicePlanIdB, AccountType.MAIN);
                                }

                                boolean appTypeMagazine = ServiceManager.getInstance().isAppTypeMagazine();
                                // In the magazine app type, any non-null plan ID also stores the
                                // account as SUB and always sets the favorites resend flag,
                                // whatever the check above decided.
                                if (appTypeMagazine && responseData.mData.mServicePlanId != null) {
                                    Timber.d("set account info to SUB account(%s)", accountId);
                                    SessionManager.getInstance().setAccountId(AccountType.SUB, accountId);
                                    SessionManager.getInstance().setExpireDate(AccountType.SUB, responseData.mData.mExpireDate);
                                    SessionManager.getInstance().setAccountInfo(AccountType.SUB, infoMap);
                                    // アカウントIDが変わったのでデータの再送信フラグを立てる
                                    Configuration.put(ConfigurationKey.IS_SEND_ALL_FAVORITE_INFO, true);
                                }

                                // 関連IDを設定
                                if (!TextUtils.isEmpty(responseData.mData.mRelatedId)) {
                                    // The related ID is stored only when non-empty, so an empty
                                    // value keeps the previous one.
                                    DAccountManager.getInstance().setAcid(responseData.mData.mRelatedId);
                                }

                                Timber.d("tryAccountIdLogin(): setAccountInfo : %s", infoMap);

                                if (appTypeMagazine) {
                                    BehaviorManager.setPlanFromServicePlanId(responseData.mData.mServicePlanId, AccountType.SUB);
                                }
                                if (mIsOperation) {
                                    // operation
                                    DMagazineServiceManager.getInstance().serviceIdSelector(ServiceType.OPERATION,AccountType.BOTH );
                                } else {

                                    // ログインリクエストで返却された戻り値で再設定
                                    if (appTypeMagazine) {
                                        ServiceManager.getInstance().setTypesWithServicePlanId(AccountType.SUB, responseData.mData.mServicePlanId);
                                    }

                                    // Evaluated again instead of reusing isFirstLogin. It
                                    // therefore reflects the service types set for SUB just above.
                                    // PF accounts with a plan ID use mServicePlanId and reset the
                                    // top-view state; other cases use mServicePlanIdB.
                                    if (checkSetAccountInfoToMain()) {
                                        if (responseData.mData.mServicePlanId != null
                                                && ServiceManager.getInstance().isPFaccount(responseData.mData.mServiceId)) {
                                            ServiceManager.getInstance().setTypesWithServicePlanId(AccountType.MAIN, responseData.mData.mServicePlanId);
                                            TopViewRelation.removeState();

                                        } else {
                                            ServiceManager.getInstance().setTypesWithServicePlanId(AccountType.MAIN, responseData.mData.mServicePlanIdB);
                                        }
                                    }
                                }

                                // アカウントキーを再生成する
                                KeyManager.removeAccountKey();
                                KeyManager.getAccountKey();

                                // 履歴同期
                                ReadingHistoryManager.initSync();

                                // ロック状態を解除する
                                BehaviorManager.setBookshelfLocked(false);

                                if (ServiceManager.getInstance().isDAccount()) {
                                    AnalyticsManager.getInstance().sendEventWithAccountIdAndStatus(AnalyticsEventName.LOGIN);
                                }

                                // getCallingActivity is non-null only when this screen was started
                                // for a result. Only the startup screen as caller leads to a plain
                                // finish.
                                ComponentName name = ExtendedAccountLoginViewActivity.this.getCallingActivity();
                                Timber.d("successLogin(): CallingActivity=%s", name);
                                boolean isFinishing = false;
                                // 起動したActivityが「スタートアップの画面」だったら
                                if (name != null && StartUpActivity.class.getName().equals(name.getClassName())) {
                                    isFinishing = true;
                                }

                                if (isFinishing) {
                                    Timber.d("successLogin(): Return to callingActivity.");
                                    // For a d-account whose onboarding has not been shown, the
                                    // result sends the startup screen to the favorites
                                    // introduction; otherwise it goes to the top view.
                                    if(ServiceManager.getInstance().isDAccount()
                                            && !CustomAppData.isViewOnboarding()) {
                                        // オンボーディング未表示の場合は、お気に入りイントロダクション画面へ遷移させる.
                                        setResult(NextViewType.NEXTVIEW_INTRODUCTION_FAVORITE.ordinal());
                                    } else {
                                        setResult(NextViewType.NEXTVIEW_TOPVIEW.ordinal());
                                    }
                                } else {
                                    Timber.d("successLogin(): Restart application.");
                                    // 空のアカウントIDで登録されたデータにアカウントIDを設定する
                                    InterestManager.addAccountIdAndSendLog(InterestManager.getAndDeleteListNullAccountId());

                                    // お気に入り情報・非表示情報も、アカウントIDNULLの時に登録されたものをアップデート
                                    FavoriteManager.updateNotLoginData();
                                    HideManager.updateNotLoginData();
                                }

                                if (isFinishing) {
                                    finish();
                                } else {
                                    // 全ての画面を終了させる
                                    ActivityLifecycleUtility.getInstance().finishAllActivity(true);
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * MAINアカウントにアカウント情報を設定するかどうか.
     * @return 別アカウントログイン、またはdアカウントでない場合true.それ以外false
     */
    private boolean checkSetAccountInfoToMain() {
        // Example: a d-account login without the different-account flag returns false and leaves
        // MAIN untouched; a different-account login returns true regardless of type.
        return mIsDiffAccountLogin || !ServiceManager.getInstance().isDAccount();
    }

    /**
     * 外部連携用アカウントログイン失敗時処理.
     * @param error ログイン失敗エラー種別
     */
    private void failedAccountIdLogin(final LoginError error) {
        Timber.d("failedAccountIdLogin(%s) : serviceSelector=%s", error, mServiceSelector);
        // Sets the result for this error and login type first. showLoginErrorDialog may overwrite
        // it in AUTO_OTHER mode or finish at once for NOT_MEMBER.
        setResult(LoginError.decideNextViewType(error, mLoginType).ordinal());
        showLoginErrorDialog(error);
    }

    /**
     * ダイアログを表示.
     * @param error ログイン失敗エラー種別
     */
    private void showLoginErrorDialog(final LoginError error) {
        Timber.d("showLoginErrorDialog(%s): Called.", error);
        // Posted to the main looper because callers include the JavaScript-interface thread and
        // network callbacks.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mLoginType == LoginType.AUTO_OTHER) {
                    String msg;
                    int pBtnTextId;
                    // AUTO_OTHER uses two outcomes only: a retry prompt that asks the caller to
                    // reopen this login view, or a session-error message that logs NO_0108 and
                    // routes to the service selector. The specific LoginError is used only in the
                    // log.
                    if(mIsShowRetryDialog) {
                        msg = MwDialogMessage.dialogMsg(com.ixvano.dmagazine.R.string.login_network_error, ErrorNo.NO_0108);
                        pBtnTextId = R.string.btn_retry;
                        setResult(NextViewType.NEXTVIEW_EXTENDED_ACCOUNT_LOGIN_VIEW.ordinal());
                    } else {
                        msg = MwDialogMessage.dialogMsg(com.ixvano.dmagazine.R.string.login_session_error, ErrorNo.NO_0108);
                        pBtnTextId = R.string.btn_ok;
                        LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CUSTOM, ErrorNo.NO_0108, "%d", error.toInt());
                        setResult(NextViewType.NEXTVIEW_SERVICE_SELECTOR_FOR_EXTENDED_ACCOUNT_LOGIN.ordinal());
                    }
                    String message = msg;
                    int btnTextId = pBtnTextId;
                    new Handler(Looper.getMainLooper()).post(() -> {
                        // The dialog is attached to whichever activity is on top, not necessarily
                        // this one. Its button runs finish() on the single-thread executor.
                        CommonDialogBuilder.instance(ActivityLifecycleUtility.getInstance().getCurrentTopActivity()).setTitle("").setMessage(message)
                                .setPositiveButton(btnTextId, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        // back to result activity.
                                        mExecutorService.execute(() -> {
                                            finish();
                                            Timber.d("showNetworkErrorDialog()->onClick(): failed sessionValidate.");
                                        });
                                    }
                                }).setCancelable(false).show();
                    });
                } else {
                    String msg;
                    switch (error) {
                        // NOT_MEMBER finishes with no dialog, keeping the result set in
                        // failedAccountIdLogin. Any error without its own case falls to the
                        // network-error message.
                        case NOT_MEMBER:
                            finish();
                            return;
                        case LOGINERROR_2NDFREEDAYLOGIN:
                            msg = MwDialogMessage.dialogMsg(com.ixvano.dmagazine.R.string.login_newcomer, ErrorNo.NO_0103);
                            break;
                        case SESSION_ERROR:
                            msg = MwDialogMessage.dialogMsg(com.ixvano.dmagazine.R.string.login_session_error, ErrorNo.NO_0103);
                            break;
                        default:
                            msg = MwDialogMessage.dialogMsg(com.ixvano.dmagazine.R.string.login_network_error, ErrorNo.NO_0103);
                            break;
                    }
                    // Not cancellable, so the OK button, which finishes the screen, is the only
                    // way to close it.
                    CommonDialogBuilder.instance(ExtendedAccountLoginViewActivity.this).setTitle("").setMessage(msg)
                            .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    // back to result activity.
                                    Timber.d("showLoginErrorDialog()->onClick(): Activity finish.");
                                    finish();
                                }
                            }).setCancelable(false).show();
                }
            }
        });
    }


    /**
     * URLクエリパラメータ追加.
     * @param baseUrl ベースとなるURL
     * @param addQuery 追加するクエリ文字列
     * @return クエリを追加したURL
     */
    private static String addRequestParam(final String baseUrl, final String addQuery) {
        if (!TextUtils.isEmpty(baseUrl) && baseUrl.contains("?")) {
            return String.format("%s&%s", baseUrl, addQuery);
        }
        return String.format("%s?%s", baseUrl, addQuery);
    }

}
