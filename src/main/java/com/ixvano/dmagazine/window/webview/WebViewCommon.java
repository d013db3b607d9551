/*
 * Wraps a WebView so that every page load by URL passes through the same checks before it reaches
 * the engine. loadUrl and postUrl first run checkAllowedUrl, which filters by scheme, limits file
 * paths to a configured list and runs an OCSP check on http(s) hosts. The result is then posted
 * through MainHandler, where the network check runs and the user agent is refreshed before the
 * real load. The inner WebViewClient passes page start, finish and error events to a single
 * listener and cancels every SSL error. It routes link taps in this order: listener first, then
 * the app's own URL-scheme actions, then other schemes by Intent, then http(s) after network and
 * OCSP checks. mIsDialog, shared across calls, lets only one network error dialog be shown until
 * it is reset.
 */
package com.ixvano.dmagazine.window.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import com.ixvano.dmagazine.startup.BrowsableActivity;
import com.ixvano.dmagazine.startup.DMagazineUrlScheme;
import com.ixvano.dmagazine.startup.InternalBrowserWebViewActivity;
import com.ixvano.dmagazine.top.TopActivity;
import com.ixvano.dmagazine.top.TopNotification;
import com.ixvano.dmagazine.top.TopViewRelation;
import com.ixvano.dmagazine.viewer.ViewerManager;
import com.ixvano.dmagazine.window.webview.cart.CartManager;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.ixrivo.app.R;
import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.InterruptMode;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.startup.TagIdToNextViewConverter;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.common.util.MwDialogMessage;
import jp.ixrivo.app.common.util.ResourceUtility;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.common.util.http.MwOcspURLConnection;
import jp.ixrivo.app.common.util.network.Reachability;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;
import jp.ixrivo.app.core.content.content.ContentId;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.metadata.MetadataWrapper;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.device.DeviceManager;

import timber.log.Timber;

/**
 * 本アプリ用のWebViewをあつかう共通クラスです。<br/>
 * <pre>
 * 主に下記汎用的処理を行います。
 *   ・WebViewClientの実装
 *   ・loadUrlやこれらに準ずるメソッドのOverride
 * </pre>
 */
public class WebViewCommon extends WebView {
	
	/**
	 * WebView用通知受け取りリスナー用のインターフェースです。
	 *
	 */
	public static interface WebViewListener {
		/**
		 * WebViewのページ読み込み開始時の処理です。
		 * @param view ページの読み込みを開始したWebView
		 * @param url  読み込みが開始された、ページのURL
		 * @param favicon 取得したfaviconのBitmap。まだ取得されていない場合はnull
		 */
		public void onPageStarted(WebView view, String url, Bitmap favicon);
		/**
		 * WebViewのページ読み込み完了時の処理です。
		 * @param view ページの読み込みを開始したWebView
		 * @param url  読み込みが開始された、ページのURL
		 */
		public void onPageFinished(WebView view, String url);
		/**
		 * WebViewの読み込みエラー時の処理です。
		 * @param view ページの読み込みを開始したWebView
		 * @param errorCode エラーコード
		 * @param description 説明
		 * @param failingUrl 読み込み失敗した、ページのURL
		 * @param isDialog 既にダイアログが表示されているかどうか
		 */
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl, boolean isDialog);
		/**
		 * WebViewの証明書エラー時の処理です。
		 * @param view ページの読み込みを開始したWebView
		 * @param handler The SslErrorHandler to handle SSL client certificate request
               *              response
		 * @param error SSL証明書エラーの詳細
		 * @param isDialog 既にダイアログが表示されているかどうか
		 */
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error, boolean isDialog);
		/**
		 * WebViewの証明書エラー(独自チェック時)時の処理です。
		 * @param isDialog 既にダイアログが表示されているかどうか
		 */
		public void onReceivedSslError(boolean isDialog);
		/**
		 * WebViewの「カスタムURLスキーム」を受け取った場合の処理です。
		 * @param uri 「カスタムURLスキーム」のURI
		 * @return 処理継続・処理終了などの判定結果
		 */
		public HandleResult handleCustomUrlScheme(Uri uri);

		/**
		 * 	shouldOverrideUrlLoadingメソッドの処理です。
		 * @param view ページの読み込みを開始したWebView
		 * @param url  読み込みが開始された、ページのURL
		 * @return リスナー側で処理した場合はtrue
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url);

		/**
		 * scroll にて上から下への検知を行います。
		 */
		public void onScrollTopToBottom();
		/**
		 * scroll にて下から上への検知を行います。
		 */
		public void onScrollBottomToTop();

		/**
		 * このLister呼び出しの処理結果を表す型です。
		 *
		 */
		public enum HandleResult {
			/** 処理を継続します */
			PROCESS_CONTINUE,
			/** 処理を終了します */
			PROCESS_FINISH,
		}
	}

	/**
	 * ネットワークエラーダイアログを閉じた際に通知するリスナーです。
	 */
	public interface NetworkStatusErrorDialogListener {
		/**
		 * Runs from the network error dialog's positive button, after the dialog flag has been
		 * reset and before that call's own CheckNetworkCallback.
		 */
		public void onPositiveButtonClick();
	}

	/**
	 * 実装内使用インターフェース
	 * URL or SSL の許可可否を返却する際に使用される。
	 *  URL: 該当URLがスキームチェック等条件に当てはまる場合はtrue、当てはまらない場合はfalseを返す
	 *  SSL: 接続先について、SSL接続が許可されている場合はtrue、許可されていない場合はfalseを返す
	 */
	interface AllowCallback {
		/**
		 * A false urlAllowed makes the caller show the blank page. A null sslAllowed means no SSL
		 * check was made (file and other schemes); false means OCSP failed or there was no
		 * network. loadUrl and postUrl treat a null in either argument as not blocking.
		 */
		void onFinished(Boolean urlAllowed, Boolean sslAllowed);
	}

	/**
	 * エラー発生時のダイアログの閉じ処理用インターフェースです。
	 */
	public interface CheckNetworkCallback {
		/**
		 * Gets the view's context when the user taps the network error dialog's button. Both
		 * default implementations here finish that Activity unless it is a TopActivity.
		 */
		void onNetworkNg(Context context);
	}

	/**
	 * postUrl時のエラーハンドリング用インターフェースです。
	 */
	public interface ErrorPostUrlCallback {
		/**
		 * Receives true only after super.postUrl has been issued, and false from each early exit
		 * (URL rejected, no network, SSL not allowed). It says nothing about whether the page
		 * later loaded.
		 */
		void onFinish(boolean result);
	}

	// private
	private static final String SCHEME_HTTP = "http://";
	private static final String SCHEME_HTTPS = "https://";
	private static final String SCHEME_FILE = "file:///";
	/**
	 * Smallest vertical travel, in MotionEvent Y units, between ACTION_DOWN and an ACTION_MOVE
	 * that counts as a swipe. A difference of exactly 10 reports nothing.
	 */
	private static final int SWIPE_MIN_DISTANCE = 10;
	
	/**
	 * Every use is null-checked, and destroy clears it, so callbacks stop once the view is torn
	 * down.
	 */
	private WebViewListener mListener;
	private NetworkStatusErrorDialogListener mNetworkStatusErrorDialogListener;
	
	private List<String> mAllowedPathList = null;
	/**
	 * When true, loadUrl and postUrl keep the WebView's current user agent instead of building the
	 * application one.
	 */
	private boolean mIsDefaultUserAgent = false;
	/**
	 * Set by compareAndSet when a network error is first shown, so later failures do not stack
	 * more dialogs. It is cleared by the dialog's button or by resetDialogFlg, and is passed to
	 * listener error callbacks as isDialog.
	 */
	private AtomicBoolean mIsDialog = new AtomicBoolean(false);
	/**
	 * Y of the last ACTION_DOWN. Every ACTION_MOVE is measured against it rather than against the
	 * previous move, so one long drag reports a swipe on each move.
	 */
	int mOnTouchStartY = 0;


    // if you change article id length, change here
	private static final int CONTENT_ID_LENGTH = 18;
	private static final int ARTICLE_ID_LENGTH = 29;

	/**
	 * Base URL given to the Not Found page, so the page is treated as a file page under the assets
	 * folder.
	 */
	private static final String BLANK_PAGE_URL = "file:///android_asset/";
	private static final String BLANK_PAGE_HTML
			= "<html><head><title>Not Found.</title></head><body>Not Found.</body></html>";

	/**
	 * Filled by createUserAgent with ten values in this order: model, app name, app version, OS
	 * release, SDK level, locale, device id, SIM operator, display, build id.
	 */
	private static final String APPLICATION_USER_AGENT_FORMAT =
			"DOCOMO/2.0 %s(%s;%s;Android;%s;%s);locale:%s;deviceid:%s;networkoperator:%s;display:%s;buildid:%s";

	/**
	 * コンストラクタ。
	 * @param context コンテキスト
	 */
	public WebViewCommon(Context context) {
		super(context);
		// Each constructor ends in init, so every instance gets the same client and settings
		// whichever inflation path created it.
		init();
	}
	/**
	 * コンストラクタ。
	 * @param context コンテキスト
	 * @param attrs パラメータ
	 */
	public WebViewCommon(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	/**
	 * コンストラクタ。
	 * @param context コンテキスト
	 * @param attrs パラメータ
	 * @param defStyle defStyle
	 */
	public WebViewCommon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * WebViewの共通設定を行います。
	 */
	private void init() {
		// This client is what sends page events and link taps through the checks below. Calling
		// setWebViewClient again later would bypass all of them.
		setWebViewClient(new WebViewClientInner());
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
		getSettings().setAllowFileAccess(true);
		// Compatibility mode lets an https page load some http subresources instead of blocking
		// all of them.
		getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
		// Fixed at 100 percent so the system font-size setting does not rescale page text.
		getSettings().setTextZoom(100);
	}
	
	/**
	 * WebView用通知受け取りリスナーを設定します。
	 * @param l WebViewListener
	 */
	public void setListener(WebViewListener l) {
		mListener = l;
	}

	/**
	 * WebView用エラーダイアログ閉じた際に通知されるリスナーを設定します。
	 * @param l
	 */
	public void setNetworkStatusErrorDialogListener(NetworkStatusErrorDialogListener l) {
		mNetworkStatusErrorDialogListener = l;
	}

	/**
	 * 遷移検証済みの既定ファイルパスを設定します。
	 * @param listFilePath 既定ファイルパスのリスト
	 */
	public void setAllowedPath(List<String> listFilePath) {
		// The caller's list is kept as is, not copied, so later changes to it affect the checks.
		// Passing null rejects every file URL.
		mAllowedPathList = listFilePath;
	}
	
	/**
	 * 遷移検証済みの既定ファイルパスを設定します。
	 * @param filePath 既定ファイルパス
	 */
	public void setAllowedPath(String filePath) {
		// Replaces any earlier list, leaving this single prefix as the only one allowed.
		mAllowedPathList = new ArrayList<String>();
		mAllowedPathList.add(filePath);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		//----------------------------------------------------------------
		// [WebView]フリック移動を拾えないので補助
		//----------------------------------------------------------------
		switch (e.getAction()){
			case MotionEvent.ACTION_DOWN:
				mOnTouchStartY = (int) e.getY();
				break;

			case MotionEvent.ACTION_MOVE:
				try{
					int currentY = (int) e.getY();
					// Example: down at y=500 and a move to y=480 gives 20 > 10, so the finger went
					// up and onScrollBottomToTop fires. A move to 520 fires onScrollTopToBottom. A
					// move to 505 reports nothing.
					if (mOnTouchStartY - currentY > SWIPE_MIN_DISTANCE)
					{
						onScrollBottomToTop();
					}
					else if (currentY - mOnTouchStartY > SWIPE_MIN_DISTANCE)
					{
						onScrollTopToBottom();
					}
				} catch (Exception ignore){}
				break;

			case MotionEvent.ACTION_UP:
				break;
		}
		// The event is always passed on so that the WebView's own scrolling and clicks keep
		// working. The return value is the WebView's.
		return super.onTouchEvent(e);
	}

	/**
	 * WebViewでのページの上下スクロールを通知します。
	 */
	private void onScrollBottomToTop() {
		if (mListener != null) {
			mListener.onScrollBottomToTop();
		}
	}

	/**
	 * WebViewでのページの上下スクロールを通知します。
	 */
	private void onScrollTopToBottom() {
		if (mListener != null) {
			mListener.onScrollTopToBottom();
		}
	}

	/**
	 * ユーザーエージェントのデフォルト使用設定を行います。
	 * @param isDefault ユーザーエージェントをデフォルトのものに切り替えるならtrueを指定します。
	 */
	public void setDefaultUserAgent(boolean isDefault) {
		mIsDefaultUserAgent = isDefault;
	}
	
	/**
	 * 空ページを読み込みます。
	 */
	private void loadBlankPage() {
		// Calls super directly, so the user agent is not rebuilt for this local placeholder.
		super.loadDataWithBaseURL(BLANK_PAGE_URL, BLANK_PAGE_HTML, "text/html", "utf-8", null);
	}
	
	/**
	 * [WebView]再度指定のデータを読み込みます。
	 */
	@Override
	public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		// Every caller-side call rebuilds the application user agent, even when
		// mIsDefaultUserAgent is true.
		updateUserAgent();
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
	}

	/**
	 * 渡された保存先のアセットを表示します。
	 * @param assetName アセットの保存先
	 */
	public void loadAsset(String assetName)
	{
		String url = String.format("%sandroid_asset/%s", SCHEME_FILE, assetName);
		Timber.d("Start url=%s", url);
		super.loadUrl(url);
	}

	/**
	 * 渡されたIRI（iri:)のファイルを表示します。
	 * @param iri iriのパス
	 */
	public void loadFile(String iri)
	{
		Timber.v("(%s)", iri);
		// Also goes straight to super.loadUrl, with no allowed-path check, no network check and no
		// user agent update.
		super.loadUrl(iri);
	}

	/**
	 * 各種エラー発生時のダイアログ表示中のフラグを返します。
	 */
	public boolean isDialog() {
		return mIsDialog.get();
	}

	/**
	 * 各種エラー発生時のダイアログ表示中のフラグをリセットします。
	 */
	public void resetDialogFlg() {
		// Must be called once an error screen has been dealt with elsewhere, otherwise
		// checkNetworkStatus never shows another dialog.
		mIsDialog.set(false);
	}

	/**
	 * 任意のURLを表示します。
	 * @param url 任意のURL
	 */
	@Override
	public void loadUrl(String url) {
		// Passes null headers, so the one-argument form takes the same check chain and loads
		// without extra headers.
		loadUrl(url, null);
	}
	
	/**
	 * 任意のURLを表示します。
	 * @param url 任意のURL
	 * @param additionalHttpHeaders 付加するヘッダー
	 */
	@Override
	public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
		// Default dialog button is OK. Tapping it finishes the hosting Activity unless it is the
		// TopActivity.
		loadUrl(url, additionalHttpHeaders, R.string.btn_ok, context -> {
			if (context instanceof Activity && !(context instanceof TopActivity)) {
				((Activity)context).finish();
			}
		});
	}
	/**
	 * 任意のURLを表示します。
	 * @param url 任意のURL
	 * @param additionalHttpHeaders 付加するヘッダー
	 * @param positiveButtonTextResId ダイアログのOKボタンに表示するテキスト
	 * @param callback ダイアログのOKタップ時のコールバック
	 */
	public void loadUrl(String url, Map<String, String> additionalHttpHeaders,
						int positiveButtonTextResId, CheckNetworkCallback callback) {
		Timber.v("(%s, %s)", url, additionalHttpHeaders);
		// checkAllowedUrl may answer from the OCSP verification callback. All later checks and the
		// actual load run inside a task posted through MainHandler, whichever thread that answer
		// came from.
		checkAllowedUrl(url, (urlAllowed, sslAllowed) -> MainHandler.post(() -> {
			// The checks run in this order: URL rule, then network, then SSL. A rejected URL shows
			// the blank page. With no network, checkAllowedUrl answers (true, false), so the
			// network check must come before the SSL check for the user to see the network dialog
			// rather than a silent stop.
			if(urlAllowed != null && !urlAllowed) {
				// 無効なURLと判定された場合は、読み込みを行わない。
				Timber.d("this url is not allowed.");
				loadBlankPage();
				return;
			}
			if (!checkNetworkStatus(positiveButtonTextResId, callback)) {
				return;
			}
			// Nothing is loaded here. When OCSP failed, the listener was already told through
			// onReceivedSslError inside checkAllowedUrl.
			if(sslAllowed != null && !sslAllowed) {
				Timber.d("this ssl is not allowed.");
				return;
			}

			// The user agent is rebuilt before each load so that locale or SIM changes are picked
			// up.
			if(!mIsDefaultUserAgent) {
				updateUserAgent();
			} else {
				Timber.d("userAgent=%s", getSettings().getUserAgentString());
			}

			// Uses the header-less overload when no headers were given.
			if(additionalHttpHeaders == null) {
				super.loadUrl(url);
			} else {
				super.loadUrl(url, additionalHttpHeaders);
			}
		}));
	}

	/**
	 * postUrl
	 * @param url 遷移先
	 * @param postData postのパラメータ
	 */
	@Override
	public void postUrl(String url, byte[] postData) {
		// This default callback ignores the result, so callers of the two-argument form cannot
		// tell whether the post was sent.
		postUrl(url, postData, result -> {});
	}

	/**
	 * 任意のURLをPOSTパラメータ付きで表示します。
	 * @param url URL
	 * @param postData POSTパラメータ
	 */
	public void postUrl(String url, byte[] postData, ErrorPostUrlCallback callback) {
		// Logs the body length, or -1 when postData is null.
		Timber.v("(%s, data.len=%d)", url, (postData == null) ? -1 : postData.length);
		checkAllowedUrl(url, (urlAllowed, sslAllowed) -> MainHandler.post(() -> {
			if(urlAllowed != null && !urlAllowed) {
				// 無効なURLと判定された場合は、読み込みを行わない。
				Timber.d("this url is not allowed.");
				loadBlankPage();
				callback.onFinish(false);
				return;
			}
			// Uses the default network check, whose dialog button finishes a non-top Activity.
			if (!checkNetworkStatus()) {
				callback.onFinish(false);
				return;
			}
			if(sslAllowed != null && !sslAllowed) {
				Timber.d("this ssl is not allowed.");
				callback.onFinish(false);
				return;
			}

			if(!mIsDefaultUserAgent) {
				updateUserAgent();
			}
			super.postUrl(url, postData);
			// true only means the post was handed to the engine, not that the page loaded.
			callback.onFinish(true);
		}));
	}
	
	/**
	 * WebView の破棄時の処理です。Activity#onDestroy で呼び出してください。
	 */
	@Override
	public void destroy() {
		// The listener is cleared first so that callbacks caused by stopping and blanking the page
		// no longer reach the screen.
		mListener = null;

		stopLoading();
		// Goes through super because the overridden loadUrl would send about: to
		// isAllowJavaScript, which rejects it here.
		super.loadUrl("about:blank");
		super.destroy();
	}
	
	/**
	 * 画面遷移時のネットワーク検証処理を行います。
	 * @return チェック結果
	 */
	protected boolean checkNetworkStatus() {
		// Same default as loadUrl: the OK button finishes the hosting Activity unless it is the
		// TopActivity.
		return checkNetworkStatus(R.string.btn_ok, new CheckNetworkCallback() {
			@Override
			public void onNetworkNg(Context context) {
				if (context instanceof Activity && !(context instanceof TopActivity)) {
					((Activity) context).finish();
				}
			}
		});
	}
	/**
	 * 画面遷移時のネットワーク検証処理を行います。
	 * @return チェック結果
	 */
	protected boolean checkNetworkStatus(int positiveButtonTextResId, CheckNetworkCallback callback) {
		// Subclasses that return true get true at once, with no reachability query and no dialog.
		if(skipCheckNetworkStatus()) {
			Timber.d("skipCheckNetworkStatus true.");
			return true;
		}
		Context parentContext = getContext();
		boolean result = Reachability.isNetworkingAvailable();
		if (!result)
		{
			// When a subclass asks for no dialog, this returns false quietly and leaves mIsDialog
			// untouched.
			if(notNeedDialog()) {
				return false;
			}
			// Only the call that flips the flag from false to true shows any UI. Later failures
			// just return false until the flag is reset.
			if (mIsDialog.compareAndSet(false, true))
			{
				// A full-screen error is used only when this view's context is an
				// InternalBrowserWebViewActivity and that exact class is the current top Activity.
				// In that branch nothing here resets mIsDialog.
				if (parentContext instanceof InternalBrowserWebViewActivity
						&& ActivityLifecycleUtility.getInstance().getCurrentTopActivity().getClass() == InternalBrowserWebViewActivity.class)
				{
					// InternalBrowserWebViewからの遷移の場合は全画面メッセージ表示
					((InternalBrowserWebViewActivity) parentContext).showErrorDialog(ErrorNo.NO_2010);
				}
				else
				{
					Timber.d("Network is unavailable.");
					CommonDialogBuilder.instance(parentContext)
							.setMessage(MwDialogMessage.dialogMsg(R.string.failed_page_get, ErrorNo.NO_2010))
							.setPositiveButton(positiveButtonTextResId, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// The flag is reset before notifying anyone, so a listener
									// that retries a load can show the dialog again.
									resetDialogFlg();
									if (mNetworkStatusErrorDialogListener != null) {
										mNetworkStatusErrorDialogListener.onPositiveButtonClick();
									}
									// Runs the per-call action, for example finishing the Activity
									// in the defaults.
									callback.onNetworkNg(parentContext);
								}
							})
							.setCancelable(false)
							.show();
				}
			}
		}
		return result;
	}

	/**
	 * URL 検証処理。非同期で実行されるため、結果はコールバックで通知される。
	 * @param url url
	 * @param callback callback
	 */
	private void checkAllowedUrl(final String url, final AllowCallback callback) {
		// Both http and https get OCSP verification; plain http is only logged as a warning.
		if (url.startsWith(SCHEME_HTTPS) || url.startsWith(SCHEME_HTTP)) {
			if(url.startsWith(SCHEME_HTTP)) {
				Timber.w("This protocol is not safe:protocol=%s", SCHEME_HTTP);
			}
			// 接続先のOCSP検証
			try {
				// Parsing the URL rejects malformed http(s) URLs with urlAllowed false and no SSL
				// result.
				URL u = new URL(url);
				String host = u.getHost();
			} catch (MalformedURLException e) {
				Timber.e(e, "url is not URL!:url=%s", url);
				callback.onFinished(false, null);
				return;
			}
			// Without network, verification is not attempted and the answer is (true, false).
			if (Reachability.isNetworkingAvailable()) {
				MwOcspURLConnection.verifyUrl(url, (code, e) -> {
					// Only code 0 with no exception counts as verified. Any failure also tells the
					// listener through onReceivedSslError, passing the current dialog flag.
					boolean result = (code == 0 && e == null);
					if(!result && mListener != null){
						mListener.onReceivedSslError(isDialog());
					}
					callback.onFinished(true, result);
				});
			} else {
				Timber.d("Network not available.");
				callback.onFinished(true, false);
			}
		} else if (url.startsWith(SCHEME_FILE)) {
			// File URLs are rejected unless an allow list has been set.
			if (mAllowedPathList == null || mAllowedPathList.isEmpty()) {
				callback.onFinished(false, null);
			} else {
				// スキーム部を消去
				String filePath = url.replace(SCHEME_FILE, "/");
				File file = new File(filePath);
				// A missing file is rejected before any prefix is compared.
				if (!file.exists()) {
					Timber.d("file is not exist.(%s)", filePath);
					callback.onFinished(false, null);
					return;
				}
				String absolutePath = file.getAbsolutePath();
				for (String allowedPath: mAllowedPathList) {
					// A path passes if its absolute form begins with any listed string; for
					// example "/data/app/a.html" passes with "/data/app". With no match the answer
					// is false.
					if (absolutePath.startsWith(allowedPath)) {
						callback.onFinished(true, null);
						return;
					}
				}
				callback.onFinished(false, null);
			}
		} else {
			// Every other scheme, such as about:, data: or javascript:, is allowed only if
			// isAllowJavaScript says so. That returns false here, so such URLs get the blank page
			// unless a subclass overrides it.
			callback.onFinished(isAllowJavaScript(url), null);
		}
	}

	/**
	 * Fills APPLICATION_USER_AGENT_FORMAT. Any null or empty value becomes "-", so the ten fields
	 * keep their places. The locale is the first configured one on API 24 and later, the legacy
	 * locale field before that, and the network field is the SIM operator code.
	 */
	private String createUserAgent(){
		Context context = getContext();
		TelephonyManager tm =
				(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String phoneModel   = Build.MODEL;
		String agentName    = ResourceUtility.getString(com.ixvano.dmagazine.R.string.ua_app_name);
		// The version field is a fixed literal, not read from the installed package.
		String agentVersion = "4.0.6";
		String androidOsVersion = Build.VERSION.RELEASE;
		String androidSdkVersion = Integer.toString(Build.VERSION.SDK_INT);
		String languageCode;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			languageCode = context.getResources().getConfiguration().getLocales().get(0).toString();
		} else {
			languageCode = context.getResources().getConfiguration().locale.toString();
		}
		String deviceId = DeviceManager.getInstance().getDeviceId();
		String countryNetwork = tm.getSimOperator();
		String display = Build.DISPLAY;
		String buildId = Build.ID;

		String userAgent = String.format(APPLICATION_USER_AGENT_FORMAT,
				StringUtility.isNullOrEmpty(phoneModel) ? "-" : phoneModel,
				StringUtility.isNullOrEmpty(agentName) ? "-" : agentName,
				StringUtility.isNullOrEmpty(agentVersion) ? "-" : agentVersion,
				StringUtility.isNullOrEmpty(androidOsVersion) ? "-" : androidOsVersion,
				StringUtility.isNullOrEmpty(androidSdkVersion) ? "-" : androidSdkVersion,
				StringUtility.isNullOrEmpty(languageCode) ? "-" : languageCode,
				StringUtility.isNullOrEmpty(deviceId) ? "-" : deviceId,
				StringUtility.isNullOrEmpty(countryNetwork) ? "-" : countryNetwork,
				StringUtility.isNullOrEmpty(display) ? "-" : display,
				StringUtility.isNullOrEmpty(buildId) ? "-" : buildId
		);
		Timber.d("-> %s", userAgent);
		return userAgent;
	}

	private void updateUserAgent()
	{
		// Rebuilt on every call, so each load reflects the current locale, device id and SIM
		// operator.
		getSettings().setUserAgentString(createUserAgent());
	}

	protected boolean isAllowJavaScript(String javaScriptUrl)
	{
		//javascriptスキーム全許可を無効にします。
		return false;
	}

	/**
	 * Subclasses return true to let loads and link taps proceed without the reachability check or
	 * its dialog.
	 */
	protected boolean skipCheckNetworkStatus() {
		return false;
	}

	/**
	 * ダイアログ表示を行わないように、派生クラスで実装します。
	 * インターネット接続不可時にダイアログ表示を行わない箇所は、こちらで設定します。
	 * @return 不要な場合：true
	 */
	protected boolean notNeedDialog() {
		return false;
	}

	/**
	 * WebViewのWebViewClient実装クラスです。
	 */
	class WebViewClientInner extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Before this page reaches the listener, a page with a non-file scheme is checked for
			// network again. When offline, loading stops and the listener's onPageStarted is never
			// called.
			Timber.d("Called. (URL=%s)", url);
			super.onPageStarted(view, url, favicon);
			// ネットワークチェック
			Uri uri = Uri.parse(url);
			if(uri != null) {
				if(!uri.getScheme().equals("file")){
					// 条件チェック
					if(!checkNetworkStatus()) {
						view.stopLoading();
						return;
					}
				}
			}
			// Logs only whether a cookie exists for the URL, never its value.
			Timber.d("Cookie(before request): %s",
					CookieManager.getInstance().getCookie(url) != null ? "present" : "none");

			if (mListener != null){
				mListener.onPageStarted(view, url, favicon);
			}
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			Timber.d("Called. (URL=%s)", url);
			super.onPageFinished(view, url);
			Timber.d("Cookie: %s", CookieManager.getInstance().getCookie(url) != null ? "present" : "none");

			if (mListener != null){
				mListener.onPageFinished(view, url);
			}
		}
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			Timber.v("Called.");
			super.onReceivedError(view, request, error);
			// Errors on subresources are ignored; only main-frame failures are logged and passed
			// to the listener.
			if (request.isForMainFrame()) {
				onReceivedErrorInner(view, error.getErrorCode(),
						error.getDescription().toString(), request.getUrl().toString());
			}
		}
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Timber.v("Called.");
			super.onReceivedError(view, errorCode, description, failingUrl);
			// On API 23 and later, errors are handled by the request-based overload, so this one
			// returns early and each main-frame error is reported once.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				Timber.d("deprecation api.");
				return;
			}
			onReceivedErrorInner(view, errorCode, description, failingUrl);
		}
		private void onReceivedErrorInner(WebView view, int errorCode, String description, String failingUrl) {
			Timber.d("Called. (errorCode:%d, description:%s, failingUrl:%s)", errorCode, description, failingUrl);
			// Host lookup, connect and timeout errors are logged as non-fatal; every other code is
			// logged as fatal.
			boolean isFatal = !(errorCode == ERROR_HOST_LOOKUP ||
					errorCode == ERROR_CONNECT ||
					errorCode == ERROR_TIMEOUT);
			LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.MWSDK_APP, ErrorNo.NO_1201, isFatal, "%s,%d", failingUrl, errorCode);
			if (mListener != null){
				mListener.onReceivedError(view, errorCode, description, failingUrl, isDialog());
			}
		}
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			Timber.d("Called. (error:%s)", (error == null) ? "" : error.toString());
			LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.MWSDK_APP, ErrorNo.NO_1201,
					"%s,%s", (error != null)?error.getUrl():"",
					error);
			// Every SSL error is cancelled, never proceeded, so the load is aborted before the
			// listener hears of it.
			handler.cancel();
			if (mListener != null){
				mListener.onReceivedSslError(view, handler, error, isDialog());
			}
		}
		/*
		 * Deprecated for API level 24.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// On API 24 and later the request-based overload is used, so this one returns false
			// there and adds no handling.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				return shouldUrlLoading(view, url);
			}
			return false;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return shouldUrlLoading(view, request);
		}

		/**
		 * Takes either a String or a WebResourceRequest, keeping the request so super can be
		 * called with the matching form. Decisions are made in order: listener, custom scheme,
		 * other non-http scheme, http(s) checks, then the default.
		 */
		private boolean shouldUrlLoading(WebView view, Object url) {
			String url_str = null;
			WebResourceRequest webResourceRequest = null;

			if (url instanceof String) {
				//android version < 7.0
				url_str = (String) url;
			} else if (url instanceof WebResourceRequest) {
				//android version >= 7.0
				webResourceRequest = (WebResourceRequest) url;
				url_str = (webResourceRequest.getUrl() != null) ? webResourceRequest.getUrl().toString() : null;
			}

			Timber.d("Called. (URL=%s)", url_str);

			// The listener gets first say, even when url_str is null. Returning true stops all
			// further handling here.
			if (mListener != null && mListener.shouldOverrideUrlLoading(view, url_str)) {
				// if true, Using original behavior of it's listener.
				Timber.d("Url was handled by the listener's shouldOverrideUrlLoading. listener=%s", mListener);
				return true;
			}

			if (url_str != null)
			{
				final Uri uri = Uri.parse(url_str);
				if (DMagazineUrlScheme.hasCustomUrlScheme(uri))
				{	// 独自スキームURLの場合処理判断
					Timber.d("Custom URL Scheme: %s", url_str);

					// Without a listener, processing continues with the built-in actions.
					WebViewListener.HandleResult handleResult = WebViewListener.HandleResult.PROCESS_CONTINUE;
					if (mListener != null) {
						handleResult = mListener.handleCustomUrlScheme(uri);
					}
					if (handleResult == WebViewListener.HandleResult.PROCESS_FINISH) {
						Timber.d("Uri was handled by the listener's handleCustomUrlScheme. listener=%s", mListener);
						return true;
					}

					// When parsing yields null or the action matches nothing, the URI falls
					// through to the BrowsableActivity handoff below.
					final DMagazineUrlScheme schemeData = DMagazineUrlScheme.parse(uri);
					if (schemeData != null) {
						final String action = schemeData.getAction();
						final String browserUrl = schemeData.getParam("url");
						final String browserType = schemeData.getParam("bt");

						InterruptMode.setValueWithErrorCheck(
								schemeData.getParamCall(),
								InterruptMode.LaunchType.URL_SCHEME);

						// The Activity is captured now and used later on its UI thread and by the
						// launch action.
						final FragmentActivity currentActivity = ActivityLifecycleUtility.getInstance().getCurrentTopActivity();

						// action - browser
						if ("browser".equals(action)
								&& browserUrl != null)
						{
							// Returns true at once so the WebView never navigates to the custom
							// URI. Opening the browser happens later on the UI thread.
							currentActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// If the captured Activity is not resumed, nothing is opened.
									if (!ActivityLifecycleUtility.isActivityResumed(currentActivity)) {
										// 有効なActivityが無いのでブラウザが開けない。
										return;
									}
									if (currentActivity != null) {
										if (currentActivity instanceof TopActivity) {
											// TopActivityへ更新通知
											Timber.d("Send changePointConfig to TopActivity.");
											TopNotification.getInstance().notifyChangePointConfig();
										}
									}
									Timber.d("Open browser: browserUrl=%s, browserType=%s", browserUrl, browserType);
									// bt=i loads the URL in this view through loadUrl, with the
									// full check chain. Any other value opens it with ACTION_VIEW
									// in a new task, and if no app can open it, an OK-only error
									// dialog is shown.
									if (browserType != null && "i".equals(browserType)) {
										loadUrl(browserUrl);
										if (currentActivity instanceof InternalBrowserWebViewActivity
												&& Reachability.isNetworkingAvailable()) {
											((InternalBrowserWebViewActivity) currentActivity).setExternalUrl(browserUrl);
										}
									}
									else
									{	//内部ブラウザ以外の場合・・・
										Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(browserUrl));
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										try {
											getContext().startActivity(intent);
										} catch (android.content.ActivityNotFoundException e) {
											CommonDialogBuilder.instance(getContext())
													.setMessage(MwDialogMessage.dialogMsg(R.string.failed_page_get, ErrorNo.NO_2012))
													.setPositiveButton(getContext().getString(R.string.btn_ok), new DialogInterface.OnClickListener()
													{
														@Override
														public void onClick(DialogInterface dialog, int which)
														{
														}
													})
													.setCancelable(false)
													.show();
										}
									}
								}
							});
							return true;
						}
						else if ("view".equals(action))
						{	// action - view
							final String productId = schemeData.getParam("pid");
							final String p2d = schemeData.getParam("p2d");
							final String cid = schemeData.getParam("cid");
							final String aid = schemeData.getParam("aid");
							final String contentNo = schemeData.getParam("sno");

							// A missing or empty sno is replaced by "000" before the product is
							// resolved. A null product falls through to the BrowsableActivity
							// handoff.
							Product product = BehaviorManager.getProductForOpenContent(
									productId, p2d, cid, aid, StringUtility.isNullOrEmpty(contentNo) ? "000" : contentNo);

							if(product != null) {
								Timber.d("Open Viewer: product=%s", product);
								FragmentActivity activity = null;
								if (getContext() instanceof FragmentActivity) {
									activity = (FragmentActivity) getContext();
								}
								// Opens the viewer from this view's FragmentActivity if it is not
								// finishing, otherwise from the current top Activity. Preview mode
								// is on only when preview is exactly "1".
								ViewerManager.openContent(product, "00_000000",
										activity != null && !activity.isFinishing()
												? activity
												: ActivityLifecycleUtility.getInstance().getCurrentTopActivity(),
										"1".equals(schemeData.getParam("preview")), null);
								return true;
							}
						}
						else if ("launch".equals(action))
						{	// action - launch
							final String lid = schemeData.getParam("lid");
							final String tid = schemeData.getParam("tid");
							final String cid = schemeData.getParam("cid");
							final String pid = schemeData.getParam("pid");

							Timber.v("lid=%s, tid=%s, cid=%s, pid=%s", lid, tid, cid, pid);
							// A non-empty tid takes precedence over lid.
							final String lidOrTid = !StringUtility.isNullOrEmpty(tid) ? tid : lid;

							// Checks content id, then product id, then list or tag id; the first
							// applicable one opens a screen and returns true. The cid and pid
							// branches also need this view's context to be a FragmentActivity.
							if(ContentUtility.checkIdLengthForContentId(cid)) {
								// 記事ID
								if (getContext() instanceof FragmentActivity) {
									// The product for the introduction screen comes from the
									// content id, not from the pid parameter.
									String pid_from_cid = new ContentId(cid).getProductId();
									Timber.d("Open magazine introduction: cid=%s -> productId=%s", cid, pid_from_cid);
									TopViewRelation.openMagazineIntroduction(new Product(pid_from_cid), (FragmentActivity) getContext());
									return true;
								}
							}
							if(ContentUtility.checkIdLengthForProductId(pid)) {
								// 商品ID
								if(getContext() instanceof FragmentActivity) {
									Timber.d("Open magazine introduction: pid=%s", pid);
									TopViewRelation.openMagazineIntroduction(new Product(pid), (FragmentActivity) getContext());
									return true;
								}
							}
							if(ContentUtility.checkIdLengthForListIdOrTagId(lidOrTid)){
								// Only tag ids known to TagIdToNextViewConverter open the
								// participation list. Anything else falls through to the handoff.
								if(TagIdToNextViewConverter.isIncludeTagId(lidOrTid)){
									// 参加マガジンのタグIDを受信・対象のタグID一覧画面へ遷移
									TopViewRelation.requestParticipationMagazineList(currentActivity, lidOrTid);
									return true;
								}
							}
						}
						else if ("addCart".equals(action))
						{
							final String pid = schemeData.getParam("pid");
							// A missing pid is consumed with no action at all, not handed to
							// BrowsableActivity.
							if(StringUtility.isNullOrEmpty(pid)) {
								return true;
							}
							final String sno = schemeData.getParam("sno");
							Product product;
							if(StringUtility.isNullOrEmpty(sno)) {
								product = new Product(pid);
							} else {
								product = new Product(pid, sno);
							}
							// The listener ignores the result and calls checkIsUpdateInfoToTop
							// with only the last flag set.
							final CartManager.AddCartDataTopListener listener = result -> {
								MetadataWrapper.checkIsUpdateInfoToTop(false, false, false, false, false, false,
										false, false, false, false, true);
							};

							// Returns true at once; adding to the cart completes through the
							// listener.
							CartManager.addCartData(product.getProductId(), product.getSegmentNo(), listener);
							return true;
						}
					}
					// For custom-scheme URIs not handled above, the active viewer is cleared and
					// BrowsableActivity is started with the URI, clearing the current task.
					Configuration.removeActiveViewer();
					Intent intent = new Intent(getContext(), BrowsableActivity.class);
					intent.setData(uri);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					getContext().startActivity(intent);
					return true;
				}
				if (!uri.getScheme().equals("file"))
				{
					// Schemes other than http and https, such as tel: or mailto:, go to whatever
					// app resolves ACTION_VIEW. The tap is consumed even when no app is found.
					if (!url_str.startsWith("http:") && !url_str.startsWith("https:"))
					{	// 通常のURLスキーム（Intentでランチ）
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						if (intent.resolveActivity(getContext().getPackageManager()) != null)
						{
							getContext().startActivity(intent);
						}
						return true;	// WebViewに処理させない。
					}
					else
					{
						// When offline the tap is consumed, with any dialog already shown by
						// checkNetworkStatus.
						if(!checkNetworkStatus()) {
							return true;
						}
						// Needs "//" after the scheme. A URL like "http:x" passes the check above
						// but skips OCSP and goes to the default handling at the end.
						if (url_str.startsWith(SCHEME_HTTPS) || url_str.startsWith(SCHEME_HTTP)) {
							// 接続先のOCSP検証
							if(MwOcspURLConnection.isVerifyUrl(url_str)){
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && webResourceRequest != null){
									return super.shouldOverrideUrlLoading(view, webResourceRequest);
								} else {
									return super.shouldOverrideUrlLoading(view, url_str);
								}
							} else {
								Timber.d("verifyUrl error.");
								if (mListener != null){
									mListener.onReceivedSslError(isDialog());
								}
								return true;
							}
						}
					}
				}
			}

			// The remaining cases (file URLs, a null URL, or http without "//") go to the default,
			// passing the request form when one was given.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && webResourceRequest != null){

				return super.shouldOverrideUrlLoading(view, webResourceRequest);

			} else {

				return super.shouldOverrideUrlLoading(view, url_str);
			}
		}
	}
}
