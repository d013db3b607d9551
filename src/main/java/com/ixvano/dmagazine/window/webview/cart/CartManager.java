/*
 * Static entry point for cart operations that run through LocalCartWebView: setting up the web
 * view, showing the cart, adding items, counting and listing cart contents, buy-now and logout.
 * Each web-view operation first asks LocalCartWebView to load an instance (background or dialog).
 * It builds and sends its request model only inside that load callback, so results arrive
 * asynchronously through the listener interfaces declared at the end. Request models are filled
 * from ProductsManager metadata and the main account ID, and add-cart and buy-now send analytics
 * events before any web-view work. Three static AtomicBoolean flags are shared across calls: one
 * makes init run once, and the other two block a second showCart or buyNow until the previous one
 * reaches its callback or its error dialog is closed.
 */
package com.ixvano.dmagazine.window.webview.cart;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ixvano.dmagazine.dialog.LocalCartDialogFragment;
import com.ixvano.dmagazine.top.TopNotification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.ixrivo.app.R;
import jp.ixrivo.app.common.analytics.AnalyticsEventName;
import jp.ixrivo.app.common.analytics.AnalyticsManager;
import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.BaseActivity;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.JsonUtility;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.common.util.MwDialogMessage;
import jp.ixrivo.app.common.util.network.Reachability;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;
import jp.ixrivo.app.common.window.dialog.ProgressDialogManager;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.download.DownloadRequest;
import jp.ixrivo.app.core.content.download.DownloadService;
import jp.ixrivo.app.core.content.metadata.MetadataManager;
import jp.ixrivo.app.core.content.metadata.ProductInfo;
import jp.ixrivo.app.core.content.metadata.ProductsManager;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.session.SessionManager;

import timber.log.Timber;

/**
 * カートデータを管理するクラス.
 */
public class CartManager {

    /**
     * ネットワークリスナー名.
     */
    public static final String NETWORK_LISTENER_NAME = "CartManager";

    /**
     * カートAPIのタイムアウト(ミリ秒).
     */
    public static final long CART_API_TIMEOUT = 15 * 1000;

    /**
     * WebViewを読み込んだか.
     */
    private static AtomicBoolean sIsLoadedCartWebView = new AtomicBoolean(false);

    /**
     * 今すぐ購入のダイアログ多重起動防止.
     */
    private static AtomicBoolean sIsBuyNowProcessing = new AtomicBoolean(false);

    /**
     * カート表示のダイアログ多重起動防止.
     */
    private static AtomicBoolean sIsShowCartProcessing = new AtomicBoolean(false);

    //region Initialize

    public static void init(Context context) {
        // For the magazine app type nothing happens, and the once-only flag below is left
        // untouched, so this check runs again on every call.
        if (ServiceManager.getInstance().isAppTypeMagazine()) {
            Timber.d("CartManager init does noting for d-magazine.");
            return;
        }

        Timber.d("CartManager init.");

        // getAndSet returns the previous value and sets true atomically, so only the first
        // non-magazine call gets past this point even when several threads call init together; the
        // flag stays set even when setup is deferred to the network listener below.
        if (sIsLoadedCartWebView.getAndSet(true)) {
            // 初期化済み
            return;
        }

        // Without network the web view is not created now; a listener registered with
        // DownloadService under NETWORK_LISTENER_NAME runs initWebView with the same context when
        // DownloadService invokes it.
        if (Reachability.isNetworkingAvailable()) {
            // WebViewを初期化する
            LocalCartWebView.initWebView(context);
        } else {
            // ネットワークリスナーを追加する.
            DownloadService.registerNetworkListener(NETWORK_LISTENER_NAME, () -> {
                // WebViewを初期化する
                LocalCartWebView.initWebView(context);
            });
        }
    }

    //endregion

    //region Public Methods

    /**
     * カート表示.
     *
     * @param activity  アクティビティ
     */
    public static void showCart(final FragmentActivity activity) {
        // Sends the cart-display analytics event; then, if an activity and network are present, it
        // loads the dialog web view behind a progress indicator and opens LocalCartDialogFragment
        // once the load succeeds, with every failure ending in errorDialogShowCart.
        Timber.d("start");

        // Guards against opening the cart twice. The flag is cleared in the load callback below or
        // when the error dialog's OK button is pressed, and until then further calls return here.
        if (sIsShowCartProcessing.getAndSet(true)) {
            Timber.d("showCart(): Already executed.");
            return;
        }

        // カート表示のアナリティクス送信
        getCartData(new GetCartProductDataListListener() {
            @Override
            public void onResult(List<Product> productList) {
                // A null or empty product list from getCartData becomes an empty list, so
                // sendEventShowCart never receives null.
                if(CollectionUtility.isEmpty(productList)) {
                    // 空にしておく
                    productList = new ArrayList<>();
                }
                Timber.d("productList=%s", productList);
                AnalyticsManager.getInstance().sendEventShowCart(
                        AnalyticsEventName.DISPLAY_CART, productList);
            }
        });

        if (activity == null) {
            Timber.d("activity is null.");
            return;
        }

        // Offline, the error dialog is shown directly and no progress indicator is started.
        if (!Reachability.isNetworkingAvailable()) {
            errorDialogShowCart(activity);
            return;
        }

        ProgressDialogManager progressDialog = new ProgressDialogManager();
        progressDialog.startLoadingIndicator();

        LocalCartWebView.loadWebViewDialogInstance(new LocalCartWebView.WebViewLoadCallBack() {
            // Per-call state for this callback: only a call arriving in PREPARATION does work, and
            // it moves the state on at once, so any later onFinished call falls to default and is
            // ignored.
            ShowCartStatus mShowCartStatus = ShowCartStatus.PREPARATION;

            @Override
            public void onFinished(boolean success) {
                // Cleared on every callback, success or failure, so a new showCart can start once
                // loading has reported back.
                sIsShowCartProcessing.set(false);

                switch (mShowCartStatus) {
                    case PREPARATION:
                        // Set before the checks so that a failure path also leaves PREPARATION
                        // behind; the ERROR or SHOWN values written later change nothing, because
                        // no case handles them.
                        mShowCartStatus = ShowCartStatus.LOADING;

                        if (!success) {
                            progressDialog.stopLoadingIndicator();
                            errorDialogShowCart(activity);
                            mShowCartStatus = ShowCartStatus.ERROR;
                            return;
                        }

                        LocalCartWebView webView = LocalCartWebView.getDialogWebViewInstance();
                        if (webView == null) {
                            progressDialog.stopLoadingIndicator();
                            errorDialogShowCart(activity);
                            mShowCartStatus = ShowCartStatus.ERROR;
                            return;
                        }

                        // getAccountId returns null when no main account ID is stored, and the
                        // request carries that null.
                        String accountId = getAccountId();

                        ShowCartDataModel.Request request = new ShowCartDataModel.Request();
                        request.accountId = accountId;
                        request.cartType = LocalCartWebView.CartType.NORMAL_CART.mCartType;
                        request.htmlType = LocalCartWebView.HtmlType.SIMPLE.mHtmlType;

                        // The cart content request goes to the web view before the dialog fragment
                        // that displays it is shown; no listener is passed, so the response is not
                        // observed here.
                        webView.showCartData(request, null);

                        FragmentManager manager = activity.getSupportFragmentManager();
                        LocalCartDialogFragment dialog = LocalCartDialogFragment.newInstance();
                        dialog.show(manager, null);

                        // The indicator is stopped on each path out of PREPARATION: both failure
                        // branches above and this success branch.
                        progressDialog.stopLoadingIndicator();

                        mShowCartStatus = ShowCartStatus.SHOWN;

                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * カート表示中のエラーダイアログ (カート表示)
     * @param activity アクティビティ
     */
    private static void errorDialogShowCart(final FragmentActivity activity) {
        // The dialog is posted through the pausable post handler instead of being built at once.
        // It cannot be cancelled, so OK is the only way out; OK re-enables showCart and tells
        // TopNotification that the web view flow ended.
        ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(() -> {
            CommonDialogBuilder.instance(activity)
                    .setMessage(errorMessageWithNo())
                    .setPositiveButton(R.string.btn_ok, (dialog, which) -> {
                        sIsShowCartProcessing.set(false);
                        TopNotification.getInstance().notifyEndWebView();
                    })
                    .setCancelable(false)
                    .show();
        });
    }

    /**
     * エラーダイアログメッセージ取得
     *
     * @return メッセージ
     */
    public static String errorMessageWithNo() {
        // Shared by all three error dialogs: the cart_error string combined with error number
        // NO_2013 through MwDialogMessage.
        return MwDialogMessage.dialogMsg(com.ixvano.dmagazine.R.string.cart_error,
                ErrorNo.NO_2013);
    }

    /**
     * カート追加.
     *
     * @param productId   商品ID
     * @param segmentNo 版
     */
    public static void addCartData(String productId, String segmentNo) {
        // The cast picks the AddCartDataListener overload. With a null listener the analytics
        // event is still sent and a failed load shows no dialog, but a missing web view or a null
        // request still shows one.
        Timber.d("addCartData(): default listener");

        addCartData(productId, segmentNo, (AddCartDataListener) null);
    }

    /**
     * カート追加.
     *
     * @param productId 商品ID
     * @param segmentNo 版
     * @param listener  カート追加リスナー
     */
    public static void addCartData(String productId, String segmentNo, AddCartDataTopListener listener)
    {
        // Adapts a boolean listener to the response-based one. A null listener means only the
        // analytics side effect matters. A null response, which errorDialogAddCartData delivers
        // when OK is pressed, becomes false; otherwise response.result is passed on.
        Timber.d("addCartData(): default listener");

        AddCartDataListener dataListener = new AddCartDataListener() {
            @Override
            public void onResult(AddCartDataModel.Response response) {
                if (listener == null) {
                    // アナリティクスのみの場合
                    return;
                }

                if (response == null) {
                    listener.onResult(false);
                    return;
                }

                listener.onResult(response.result);
            }
        };

        addCartData(productId, segmentNo, dataListener);
    }

    /**
     * カート追加.
     *
     * @param productId 商品ID
     * @param segmentNo 版
     * @param listener  カート追加リスナー
     */
    public static void addCartData(String productId, String segmentNo, AddCartDataListener listener) {
        // Analytics is sent first, before the web view is checked, so an add attempt is recorded
        // even when it then fails.
        Product product = new Product(productId, segmentNo);

        // アナリティクス
        addCartDataInner(product);

        // The background web view reference is captured before loading and used inside the
        // callback; when there is none, the error dialog is shown immediately.
        LocalCartWebView webView = LocalCartWebView.getBackgroundWebViewInstance();
        if (webView == null) {
            Timber.d("backgroundWebView is null");
            errorDialogAddCartData(listener);
            return;
        }

        // A failed load shows the error dialog only when a listener exists. A null request,
        // meaning the product has no content info or is outside its delivery period, always shows
        // it.
        LocalCartWebView.loadWebViewInstance(success -> {
            if (!success) {
                if (listener != null) {
                    errorDialogAddCartData(listener);
                }
                return;
            }

            AddCartDataModel.Request request = createAddCartDataRequest(product);
            if (request == null) {
                Timber.d("request is null");
                errorDialogAddCartData(listener);
                return;
            }

            // The listener goes with the request to the web view; this class does not call it on
            // the success path.
            webView.addCartData(request, listener);
        });
    }

    /**
     * カート追加.
     *
     * @param products  商品リスト
     * @param listener  カート追加リスナー
     */
    public static void addCartDataProductList(List<Product> products, AddCartDataListener listener) {
        // アナリティクス
        for (Product product : products) {
            // One analytics event per product, and each one also triggers a metadata update call,
            // so the work grows with the list size.
            addCartDataInner(product);
        }

        LocalCartWebView webView = LocalCartWebView.getBackgroundWebViewInstance();
        if (webView == null) {
            Timber.d("backgroundWebView is null");
            errorDialogAddCartData(listener);
            return;
        }

        LocalCartWebView.loadWebViewInstance(success -> {
            if (!success) {
                if (listener != null) {
                    errorDialogAddCartData(listener);
                }
                return;
            }

            // All products go into one request. Products without content info or outside delivery
            // are dropped, and if none remain the request is null and the error dialog follows.
            AddCartDataModel.Request request = createAddCartDataRequest(products);
            if (request == null) {
                Timber.d("request is null");
                errorDialogAddCartData(listener);
                return;
            }

            webView.addCartData(request, listener);
        });

    }

    /**
     * カートへの追加.
     * @param product 商品情報
     */
    private static void addCartDataInner(Product product) {
        // Gathers the price and creator ID for the ADD_CART analytics event from the product's
        // metadata.
        Timber.d(" productId = %s, segmentNo = %s",
                product.getProductId(),
                product.getSegmentNo());

        String productId = product.getProductId();
        String segmentNo = product.getSegmentNo();

        // 最新のメタデータを取得
        ProductsManager.getInstance().updateContentCodeSync(product, DownloadRequest.Priority.URGENT);
        // ProductInfo is read only after the updateContentCodeSync call at URGENT priority above,
        // so the lookups below use the updated metadata.
        ProductInfo productInfo = ProductsManager.getInstance().getProductInfo(product);

        MetadataManager mMetadataManager = MetadataManager.getInstance();
        List<String> creatorIdList = mMetadataManager.convertProductIdToCreatorId(product, productInfo);
        List<String> priceList = mMetadataManager.getPriceList(product, productInfo);
        // Only the first entry of each list is reported, and an empty or null list yields null;
        // for example, a price list ["400", "500"] reports "400".
        String creatorId = CollectionUtility.isEmpty(creatorIdList) ? null: creatorIdList.get(0);
        String price = CollectionUtility.isEmpty(priceList) ? null : priceList.get(0);

        Timber.d("price=%s, creatorId=%s", price, creatorId);
        AnalyticsManager.getInstance().sendEventBuyNowAndAddCart(
                AnalyticsEventName.ADD_CART, productId, price, creatorId);
    }

    /**
     * カート追加中のエラーダイアログ (カートの追加)
     * @param listener カート追加
     */
    private static void errorDialogAddCartData(AddCartDataListener listener) {
        // The current top activity is cast to BaseActivity to reach its pausable post handler, so
        // this requires the top activity to be a BaseActivity.
        final FragmentActivity activity = ActivityLifecycleUtility.getInstance()
                .getCurrentTopActivity();
        ((BaseActivity) activity).getPausablePostHandler().post(() -> {
            CommonDialogBuilder.instance(activity)
                    .setMessage(errorMessageWithNo())
                    .setPositiveButton(R.string.btn_ok, (dialog, which) -> {
                        // Pressing OK reports a null response, which the boolean adapter in
                        // addCartData turns into false.
                        if (listener != null){
                            listener.onResult(null);
                        }
                        TopNotification.getInstance().notifyEndWebView();
                    })
                    .setCancelable(false)
                    .show();
        });
    }

    /**
     * カートに入っている商品の冊数取得.
     *
     */
    public static void getCartDataCount() {
        Timber.d("getCartDataCount(): default listener");

        // No listener: the request still runs, and the web view receives a null listener.
        getCartDataCount(null);
    }

    /**
     * カートに入っている商品の冊数取得.
     *
     * @param listener 商品の冊数取得リスナー
     */
    public static void getCartDataCount(GetCartDataCountListener listener) {
        Timber.d("getCartDataCount(): isListenerNull? = %s",
                listener == null);

        // Every failure before the request is sent (a missing web view or a failed load) reaches
        // the listener as a null response, which GetCartDataCountSimpleListener maps to -1.
        LocalCartWebView webView = LocalCartWebView.getBackgroundWebViewInstance();
        if (webView == null) {
            if (listener != null) {
                listener.onResult(null);
            }

            Timber.d("backgroundWebView is null.");
            return;
        }

        LocalCartWebView.loadWebViewInstance(success -> {
            if (!success) {
                if (listener != null) {
                    listener.onResult(null);
                }
                return;
            }

            String accountId = getAccountId();

            GetCartDataCountModel.Request request = new GetCartDataCountModel.Request();
            request.accountId = accountId;
            // Counts the normal cart, not the instant purchase cart that buyNow uses.
            request.cartType = LocalCartWebView.CartType.NORMAL_CART.mCartType;

            webView.getCartDataCount(request, listener);
        });
    }

    /**
     * 今すぐ購入.
     *
     * @param productId   商品ID
     * @param segmentNo 版
     */
    public static void buyNow(String productId, String segmentNo) {
        Timber.d("default listener");

        buyNow(productId, segmentNo, null);
    }

    /**
     * 今すぐ購入.
     *
     * @param productId   商品ID
     * @param segmentNo 版
     * @param listener  今すぐ購入リスナー
     */
    public static void buyNow(String productId, String segmentNo, BuyNowListener listener) {
        // Sends the BUYNOW analytics event, then loads the dialog web view and drives a small
        // state machine. It sends the request with a 15 second timeout, and on the next onFinished
        // it shows LocalCartDialogFragment; whichever of that callback and the timeout comes first
        // decides the outcome.
        Timber.d("productId = %s, segmentNo = %s", productId, segmentNo);

        // Only one buy-now runs at a time; the flag is cleared at the start of each onFinished
        // call or by OK in errorDialogBuyNow.
        if (sIsBuyNowProcessing.getAndSet(true)) {
            Timber.d("buyNow(): Already executed.");
            return;
        }

        // Same metadata and analytics lookup as addCartDataInner, but with the BUYNOW event. It
        // happens before the network check, so offline attempts are recorded too.
        Product product = new Product(productId, segmentNo);

        ProductsManager.getInstance().updateContentCodeSync(product, DownloadRequest.Priority.URGENT);
        ProductInfo productInfo = ProductsManager.getInstance().getProductInfo(product);

        MetadataManager mMetadataManager = MetadataManager.getInstance();
        List<String> creatorIdList = mMetadataManager.convertProductIdToCreatorId(product, productInfo);
        List<String> priceList = mMetadataManager.getPriceList(product, productInfo);
        String creatorId = CollectionUtility.isEmpty(creatorIdList) ? null: creatorIdList.get(0);
        String price = CollectionUtility.isEmpty(priceList) ? null : priceList.get(0);

        Timber.d("price=%s, creatorId=%s", price, creatorId);
        AnalyticsManager.getInstance().sendEventBuyNowAndAddCart(
                AnalyticsEventName.BUYNOW, productId, price, creatorId);

        // Offline, the error dialog is shown without starting the progress indicator.
        if (!Reachability.isNetworkingAvailable()) {
            errorDialogBuyNow(listener);
            return;
        }

        ProgressDialogManager progressDialog = new ProgressDialogManager();
        progressDialog.startLoadingIndicator();

        LocalCartWebView.loadWebViewDialogInstance(new LocalCartWebView.WebViewLoadCallBack() {

            // Moves from PREPARATION to LOADING when the request is sent, then to SHOWN or ERROR.
            // Reads and writes after LOADING are done under mLock, because error() may also run
            // from the delayed post.
            private BuyNowStatus mBuyNowStatus = BuyNowStatus.PREPARATION;

            private final Object mLock = new Object();

            @Override
            public void onFinished(boolean success) {
                // Cleared on each callback, so a new buyNow is allowed once the load has reported
                // back, including after the cart dialog has been shown.
                sIsBuyNowProcessing.set(false);

                switch (mBuyNowStatus) {
                    case PREPARATION:
                        Timber.d("PREPARATION.");

                        // A failed load or a null request goes through error(), which stops the
                        // indicator and shows the dialog at most once; a missing web view goes
                        // straight to errorDialogBuyNow.
                        if (!success) {
                            error();
                            return;
                        }

                        LocalCartWebView webView = LocalCartWebView.getDialogWebViewInstance();
                        if (webView == null) {
                            errorDialogBuyNow(listener);
                            return;
                        }

                        Timber.d("javascript found.");
                        BuyNowModel.Request request = createBuyNowRequest(product);
                        if (request == null) {
                            error();
                            return;
                        }

                        // The state is set to LOADING before the timeout is posted and the request
                        // is sent. The next onFinished is then handled as the buy-now result, and
                        // a timeout that finds LOADING reports the error.
                        mBuyNowStatus = BuyNowStatus.LOADING;

                        // 15秒間でWebViewからのコールバックが返ってこなかったら、エラーのダイアログを出す.
                        MainHandler.postDelayed(this::error, CART_API_TIMEOUT);

                        // CART_API_TIMEOUT is 15 * 1000 = 15000 ms, so error() runs 15 seconds
                        // after the post unless the state is SHOWN by then, in which case it
                        // returns without effect.
                        webView.buyNow(request);

                        break;
                    case LOADING:
                        Timber.d("LOADING.");

                        // Under mLock, this branch and error() decide the outcome atomically. If
                        // the timeout already set ERROR, the result is dropped; otherwise SHOWN is
                        // set, and a later error() call returns without showing anything.
                        synchronized (mLock) {
                            if (mBuyNowStatus == BuyNowStatus.ERROR) {
                                // 別のスレッドでエラーが発生した場合
                                Timber.d("error in different threads.");
                                return;
                            }

                            mBuyNowStatus = BuyNowStatus.SHOWN;
                            MainHandler.removeCallbacks(this::error);
                        }

                        // The dialog opens on whichever activity is on top now, which can differ
                        // from the one active when buyNow was called.
                        progressDialog.stopLoadingIndicator();

                        final FragmentActivity activity = ActivityLifecycleUtility.getInstance()
                                .getCurrentTopActivity();

                        FragmentManager manager = activity.getSupportFragmentManager();
                        LocalCartDialogFragment dialog = LocalCartDialogFragment.newInstance(0);
                        dialog.show(manager, null);

                        // The listener's onResult is the same call that errorDialogBuyNow makes on
                        // OK, so the listener cannot tell success from failure.
                        if (listener != null) {
                            listener.onResult();
                        }

                        break;
                    // Callbacks that arrive after the outcome is decided are only logged.
                    case ERROR:
                        Timber.d("ERROR.");
                        break;
                    case SHOWN:
                        Timber.d("SHOWN.");
                        break;
                    default:
                        error();
                        break;
                }
            }

            private void error() {
                Timber.d("ERROR.");

                // The check-and-set under mLock means that when the timeout and a failure path
                // both call error(), only the first one shows a dialog, and a purchase already
                // SHOWN is never turned into an error.
                synchronized (mLock) {
                    if (mBuyNowStatus == BuyNowStatus.ERROR
                            || mBuyNowStatus == BuyNowStatus.SHOWN) {
                        Timber.d("The dialog is already displayed.");
                        return;
                    }

                    mBuyNowStatus = BuyNowStatus.ERROR;
                }

                progressDialog.stopLoadingIndicator();

                errorDialogBuyNow(listener);
            }
        });
    }

    /**
     * 今すぐ購入中のエラーダイアログ (今すぐ購入)
     * @param listener 今すぐ購入
     */
    private static void errorDialogBuyNow(BuyNowListener listener) {
        // Posted like errorDialogShowCart, but the top activity is looked up when the post runs.
        // OK re-enables buyNow, calls the listener and notifies TopNotification.
        ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(() -> {
            CommonDialogBuilder.instance(
                            ActivityLifecycleUtility.getInstance().getCurrentTopActivity())
                    .setMessage(errorMessageWithNo())
                    .setPositiveButton(R.string.btn_ok, (dialog, which) -> {
                        sIsBuyNowProcessing.set(false);
                        if (listener != null){
                            listener.onResult();
                        }
                        TopNotification.getInstance().notifyEndWebView();
                    })
                    .setCancelable(false)
                    .show();
        });
    }

    /**
     * カートに入っている商品の取得.
     *
     */
    public static void getCartData() {
        // The default form fetches the cart with no listener; the cast selects the
        // GetCartDataListener overload.
        Timber.d("getCartData(): default listener");
        getCartData((GetCartDataListener) null);
    }

    /**
     * カートに入っている商品の情報取得.
     *
     * @param listener 商品取得リスナー
     */
    public static void getCartData(GetCartDataListener listener) {
        Timber.d("getCartData(): isListenerNull? = %s",
                listener == null);

        // As in getCartDataCount, a missing web view or a failed load gives the listener a null
        // response; this call passes false as the extra load argument.
        LocalCartWebView webView = LocalCartWebView.getBackgroundWebViewInstance();
        if (webView == null) {
            Timber.d("backgroundWebView is null.");
            if (listener != null) {
                listener.onResult(null);
            }
            return;
        }

        LocalCartWebView.loadWebViewInstance(success -> {
            if (!success) {
                if (listener != null) {
                    listener.onResult(null);
                }
                return;
            }

            String accountId = getAccountId();

            GetCartDataModel.Request request = new GetCartDataModel.Request();
            request.accountId = accountId;
            request.cartType = LocalCartWebView.CartType.NORMAL_CART.mCartType;

            webView.getCartData(request, listener);
        }, false);
    }

    /**
     * カートに入っている商品の情報取得.
     *
     * @param listener 商品取得リスナー
     */
    public static void getCartData(GetCartProductDataListListener listener) {
        Timber.d("isListenerNull? = %s",
                listener == null);

        // Without a listener nothing is fetched, since the resulting list would have nowhere to
        // go.
        if (listener == null) {
            Timber.d("listener is null");
            return;
        }

        // Converts the raw response into Products built from each entry's productId and
        // contentCode. A null response or a false result gives the listener null rather than an
        // empty list.
        getCartData((GetCartDataListener) response -> {
            if (response == null || !response.result) {
                listener.onResult(null);
                return;
            }

            List<GetCartDataModel.Response.Products> products = response.products;
            Timber.d("products = %s", products);

            List<Product> productList = new ArrayList<>();
            for (GetCartDataModel.Response.Products item: products) {
                productList.add(new Product(item.productId, item.contentCode));
            }

            listener.onResult(productList);
        });
    }

    /**
     * 選択している商品がカートに入っているかどうか取得する.
     *
     * @param productId 商品ID
     * @param segmentNo 版
     * @param listener 選択している商品がカートに入っているか
     */
    public static void hasCartData(final String productId, final String segmentNo, HasCartDataListener listener) {
        Timber.d("hasCartData(): productId = %s, segmentNo = %s" +
                        ", isListenerNull? = %s",
                productId,
                segmentNo,
                listener == null);

        if (listener == null) {
            Timber.d("listener is null");
            return;
        }

        // A cart that cannot be read reports false, the same answer as for a product that is not
        // in the cart.
        getCartData((GetCartProductDataListListener) productList -> {
            if (productList == null) {
                listener.onResult(false);
                return;
            }

            // The selected product is built from productId and segmentNo and matched on both
            // product ID and content code; the first match answers true and stops the scan.
            Product selectProduct = new Product(productId, segmentNo);
            for (Product product : productList) {
                if (product.getProductId().equals(selectProduct.getProductId())
                    && product.getContentCode().equals(selectProduct.getContentCode())) {
                    listener.onResult(true);
                    return;
                }
            }

            listener.onResult(false);
        });
    }

    /**
     * ログアウト.
     *
     */
    public static void logoutForCart() {

        // Silent on every failure: no listener and no dialog, only log lines.
        LocalCartWebView webView = LocalCartWebView.getBackgroundWebViewInstance();
        if (webView == null) {
            Timber.d("backgroundWebView is null.");
            return;
        }

        LocalCartWebView.loadWebViewInstance(success -> {
            if (!success) {
                Timber.d("checkCartLibraryExists is false.");
                return;
            }

            webView.logout();
        }, false);
    }

    //endregion

    //region Private Methods

    /**
     * アカウントIDを取得する.
     *
     * @return アカウントID
     */
    private static String getAccountId() {
        // Collapses an empty stored ID to null, so request models carry either a non-empty ID or
        // null.
        String accountId = SessionManager.getInstance().getAccountId(AccountType.MAIN);
        if (TextUtils.isEmpty(accountId)) {
            return null;
        }

        return accountId;
    }

    /**
     * カート追加リクエストデータを生成する.
     * @param product 商品情報
     * @return カート追加リクエストデータ
     */
    private static AddCartDataModel.Request createAddCartDataRequest(Product product) {
        // Wraps the single product so that both add paths share one builder.
        return createAddCartDataRequest(Collections.singletonList(product));
    }

    /**
     * カート追加リクエストデータを生成する.
     * @param products 商品リスト
     * @return カート追加リクエストデータ
     */
    private static AddCartDataModel.Request createAddCartDataRequest(List<Product> products) {
        // Null or empty input returns null, which callers treat as an error and answer with the
        // error dialog.
        if (products == null || products.isEmpty()) {
            Timber.d("createAddCartDataRequest(): products is null or empty");
            return null;
        }

        AddCartDataModel.Request request = new AddCartDataModel.Request();
        request.accountId = getAccountId();
        request.cartType = LocalCartWebView.CartType.NORMAL_CART.mCartType;
        List<AddCartDataModel.Request.Products> itemList = new ArrayList<>();

        // Each product is checked independently. For example, with three products where one has no
        // content info and one is out of delivery, the request carries one item.
        for (Product product : products) {

            // コンテンツ情報取得
            ProductInfo.ContentInfo contentInfo = getContentInfo(product);
            if (contentInfo == null) {
                Timber.w("createAddCartDataRequest(): contentInfo is null");
                continue;
            }

            // Add-cart requires the product to be in its delivery period; createBuyNowRequest
            // makes no such check.
            if (!ProductsManager.getInstance().isInDeliveryContent(product)) {
                // 配信期間外
                Timber.w("createAddCartDataRequest(): delivery expired. product=%s", product);
                continue;
            }

            Timber.d("createAddCartDataRequest(): contentInfo = %s",
                    JsonUtility.serializeJson(contentInfo));

            AddCartDataModel.Request.Products requestProducts = new AddCartDataModel.Request.Products();
            requestProducts.productId = product.getProductId();
            requestProducts.contentCode = product.getContentCode();
            requestProducts.contentName = contentInfo.getContentName();

            // 価格リスト
            List<AddCartDataModel.Request.Products.Prices> pricesList = new ArrayList<>();
            // Each ProductInfo price is copied field by field; a product with no prices still goes
            // in, with an empty list.
            if (!CollectionUtility.isEmpty(contentInfo.getPrices())) {
                for (ProductInfo.Prices itemPrices : contentInfo.getPrices()) {
                    AddCartDataModel.Request.Products.Prices prices = new AddCartDataModel.Request.Products.Prices();
                    prices.serviceCode = itemPrices.getServiceCode();
                    prices.paymentCode = itemPrices.getPaymentCode();
                    prices.currency = itemPrices.getCurrency();
                    prices.price = itemPrices.getPrice();

                    pricesList.add(prices);
                }
            }
            requestProducts.prices = pricesList;
            itemList.add(requestProducts);
        }

        // If every product was skipped, the result is null rather than a request with an empty
        // product list.
        if (itemList.isEmpty()) {
            Timber.w("request.products is empty.");
            return null;
        }

        request.products = itemList;

        return request;
    }

    /**
     * 今すぐ購入リクエストデータを生成する.
     * @param product 商品
     * @return 今すぐ購入リクエストデータ
     */
    private static BuyNowModel.Request createBuyNowRequest(Product product) {
        // コンテンツ情報取得
        ProductInfo.ContentInfo contentInfo = getContentInfo(product);
        // Missing content info is the only case in which this builder returns null.
        if (contentInfo == null) {
            Timber.d("createBuyNowRequest(): contentInfo is null");
            return null;
        }

        Timber.d("createBuyNowRequest(): contentInfo = %s",
                JsonUtility.serializeJson(contentInfo));

        BuyNowModel.Request request = new BuyNowModel.Request();
        request.accountId = getAccountId();
        // Buy-now targets the instant purchase cart and always carries exactly one product.
        request.cartType = LocalCartWebView.CartType.INSTANT_PURCHASE_CART.mCartType;

        BuyNowModel.Request.Products products = new BuyNowModel.Request.Products();
        products.productId = product.getProductId();
        products.contentCode = product.getContentCode();
        products.contentName = contentInfo.getContentName();

        // 価格リスト
        List<BuyNowModel.Request.Products.Prices> pricesList = new ArrayList<>();
        if (!CollectionUtility.isEmpty(contentInfo.getPrices())) {
            for (ProductInfo.Prices item : contentInfo.getPrices()) {
                BuyNowModel.Request.Products.Prices prices = new BuyNowModel.Request.Products.Prices();
                prices.serviceCode = item.getServiceCode();
                prices.paymentCode = item.getPaymentCode();
                prices.currency = item.getCurrency();
                prices.price = item.getPrice();

                pricesList.add(prices);
            }
        }
        products.prices = pricesList;

        request.products = Collections.singletonList(products);

        return request;
    }

    /**
     * コンテンツ情報の取得.
     * @param product 商品
     * @return コンテンツ情報
     */
    private static ProductInfo.ContentInfo getContentInfo(Product product) {
        // Resolves content info in two lookups: the product info, then its map keyed by content
        // code. A null at either step or a missing key yields null.
        ProductsManager mProductsManager = ProductsManager.getInstance();
        ProductInfo productInfo = mProductsManager.getProductInfo(product);

        if (productInfo == null) {
            Timber.d("getContentInfo(): productInfo is null");
            return null;
        }

        HashMap<String, ProductInfo.ContentInfo> productContentInfo = productInfo.getContentInfo();
        if (productContentInfo == null) {
            Timber.d("getContentInfo(): productContentInfo is null");
            return null;
        }

        return productContentInfo.get(product.getContentCode());
    }
    //endregion

    //region Interfaces

    /**
     * カート表示状態.
     */
    public enum ShowCartStatus {
        /**
         * showCart moves only from PREPARATION to LOADING and then to ERROR or SHOWN; only
         * PREPARATION triggers any work.
         */
        PREPARATION,
        LOADING,
        SHOWN,
        ERROR,
    }

    /**
     * カート表示リスナー.
     */
    public interface ShowCartDataListener{

        /**
         * 結果を返す
         * @param response レスポンス
         */
        void onResult(ShowCartDataModel.Response response);
    }

    /**
     * 今すぐ購入状態.
     */
    private enum BuyNowStatus {
        /**
         * Used by the buyNow callback. ERROR and SHOWN are final, and error() does nothing once
         * either is set.
         */
        PREPARATION,
        LOADING,
        SHOWN,
        ERROR
    }

    /**
     * 今すぐ購入リスナー.
     */
    public interface BuyNowListener {

        /**
         * 今すぐ購入完了.
         */
        void onResult();
    }

    /**
     * カートに入っているかどうかの取得.
     */
    public interface HasCartDataListener {

        /**
         * 取得完了.
         */
        void onResult(Boolean hasCartData);
    }

    /**
     * カートに入っている商品の情報取得.ProductList用リスナー.
     */
    public interface GetCartProductDataListListener {
        /**
         * Receives null when the cart could not be read; otherwise a possibly empty list of
         * products built from the cart response.
         */
        void onResult(List<Product> products);
    }

    /**
     * カートに入っている商品の情報取得.
     */
    public interface GetCartDataListener {

        /**
         * 結果.
         */
        void onResult(GetCartDataModel.Response response);
    }

    /**
     * カートに入っている商品の冊数取得リスナー.
     */
    public interface GetCartDataCountListener {

        /**
         * 結果を返す.
         *
         * @param response レスポンス
         */
        void onResult(GetCartDataCountModel.Response response);
    }


    /**
     * カートに入っている商品の冊数取得リスナー.
     */
    public static abstract class GetCartDataCountSimpleListener implements GetCartDataCountListener {

        /**
         * カートに入っている商品の冊数を返す. 取得できなかった場合は-1.
         *
         * @param count 取得数
         */
        abstract public void onResult(int count);

        /**
         * Turns a raw count response into an int. A null response, a false result, a null status
         * code or a status code not starting with "1" all give -1; for example, statusCode "100"
         * with data 3 gives 3, while "200" gives -1.
         */
        @Override
        public final void onResult(GetCartDataCountModel.Response response) {
            if (response == null) {
                Timber.d("onResult(): response is null");
                onResult(-1);
                return;
            }

            if (!response.result) {
                Timber.d("onResult(): response.result is false");
                onResult(-1);
                return;
            }

            if (response.statusCode == null) {
                Timber.d("onResult(): statusCode is false");
                onResult(-1);
                return;
            }

            if (!response.statusCode.startsWith("1")) {
                Timber.d("onResult(): statusCode is not 1xx");
                onResult(-1);
                return;
            }

            int data = response.data;
            Timber.d("onResult(): data = %d",
                    data);

            onResult(data);
        }
    }

    /**
     * カート追加リスナー.
     */
    public interface AddCartDataTopListener {
        /**
         * 結果を返す
         * @param isSuccess 成功したか
         */
        void onResult(boolean isSuccess);
    }

    /**
     * カート追加リスナー.
     */
    public interface AddCartDataListener {
        /**
         * 結果を返す
         * @param response レスポンス
         */
        void onResult(AddCartDataModel.Response response);
    }

    /**
     * インスタンスの取得待機用リスナー.
     */
    public interface DidWebVieListener {

        /**
         * インスタンスの取得.
         *
         * @param bool 取得出来たか
         */
        void onResult(boolean bool);
    }


    //endregion

}
