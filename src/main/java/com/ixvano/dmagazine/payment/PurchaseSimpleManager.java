/*
 * Runs a simple purchase request for a product and turns the server's answer into temporary
 * ownership of that product. executePurchaseSimple is the entry point: it may skip the request, or
 * it copies the product as PURCHASED and calls execute. execute builds the request with
 * createRequestData, sends it through PurchaseSimple, parses the JSON body and maps its result
 * string to a ResponseCode. The switch in executePurchaseSimple then either sets the fragment key
 * on the copy, starts a cart purchase, or logs an error and shows an error dialog. In every case
 * it ends by calling the SimpleFinishedCallback.
 */
package com.ixvano.dmagazine.payment;

import android.os.Build;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.window.webview.cart.CartManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.util.BaseActivity;
import jp.ixrivo.app.common.util.JsonUtility;
import jp.ixrivo.app.common.util.MwDialogMessage;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;
import jp.ixrivo.app.core.content.content.ContentType;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.identity.key.ContentKey;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.session.SessionManager;

import okhttp3.Response;

import timber.log.Timber;

public class PurchaseSimpleManager {

    /**
     * Maps the result string of the response to a ResponseCode. A result that is not listed here
     * makes get return null, and execute still passes that null code to onSuccess.
     */
    private static Map<String, ResponseCode> sResponseCodeMap = new HashMap<String, ResponseCode>() {{
        put("00000", ResponseCode.SUCCESS);
        put("00001", ResponseCode.NO_PRODUCT_DATA);
        put("00011", ResponseCode.PURCHASED_PRODUCT);
        put("00012", ResponseCode.INVALID_PRODUCT);
        put("00014", ResponseCode.PAID_PRODUCT);
        put("00003", ResponseCode.SERVER_MAINTENANCE);
        put("40000", ResponseCode.REQUEST_PARAM_ERROR);
        put("50000", ResponseCode.SERVER_ERROR);
    }};

    public enum ResponseCode {
        SUCCESS,
        NO_PRODUCT_DATA,
        PURCHASED_PRODUCT,
        INVALID_PRODUCT,
        PAID_PRODUCT,
        SERVER_MAINTENANCE,
        REQUEST_PARAM_ERROR,
        SERVER_ERROR
    }

    /**
     * The listener gets onSuccess once the body has been read and parsed. It gets onFailure for
     * transport errors and for any exception raised while the response is handled.
     */
    public interface OnResultListener {
        void onSuccess(ResponseCode code, PurchaseSimple.ResponseData responseData);
        void onFailure();
    }

    public static void execute(Product product, AccountType type, OnResultListener listener) {
        PurchaseSimple.execute(createRequestData(product, type), new PurchaseSimple.OnFinishListener() {
            @Override
            public void onResponse(Response response) {
                // The listener's own onSuccess also runs inside this try, so an exception thrown
                // by the listener ends in onFailure as well. A listener can therefore get
                // onFailure after its onSuccess has started.
                try {
                    String responseJson = response.body().string();
                    Timber.d("onResponse: responseJson = %s", responseJson);
                    PurchaseSimple.ResponseData responseData =
                        JsonUtility.parseJson(responseJson, PurchaseSimple.ResponseData.class);
                    ResponseCode responseCode = sResponseCodeMap.get(responseData.mResult);
                    Timber.d("onResponse: ResponseCode = %s", responseCode);
                    listener.onSuccess(responseCode, responseData);
                } catch (Exception e) {
                    Timber.e("onResponse: Exception = %s", e);
                    listener.onFailure();
                }
            }

            @Override
            public void onFailure(IOException e) {
                listener.onFailure();
            }
        });
    }

    /**
     * The account id and the service code come from the session and service singletons for the
     * given account type, and the device info is the device model. Only the product id and the
     * content code are taken from the product.
     */
    private static PurchaseSimple.RequestData createRequestData(Product product, AccountType type) {
        String accountId = SessionManager.getInstance().getAccountId(type);
        String serviceCode = ServiceManager.getInstance().getServiceCode(type);
        String deviceInfo = Build.MODEL;

        PurchaseSimple.RequestData req = new PurchaseSimple.RequestData();
        req.mAccountId = accountId;
        req.mServiceCode = serviceCode;
        req.mDeviceInfo = deviceInfo;
        req.mProductId = product.getProductId();
        req.mContentCode = product.getContentCode();

        return req;
    }

    public interface SimpleFinishedCallback {
        void onFinished(Product product);
    }

    /**
     * Reports back through callback on every path. It passes the unchanged product when the
     * request is skipped, the PURCHASED copy with its fragment key when ownership is granted, and
     * null on any other outcome.
     */
    public static void executePurchaseSimple(Product product, AccountType type, FragmentActivity context,
                                             SimpleFinishedCallback callback) {
        // The magazine app type and a missing DAccount both skip the server call and return the
        // caller's product as it came in.
        if (ServiceManager.getInstance().isAppTypeMagazine()) {
            Timber.d("Unnecessary api call.");
            callback.onFinished(product);
            return;
        }
        if (!ServiceManager.getInstance().isDAccount()) {
            Timber.d("no DAccount.");
            callback.onFinished(product);
            return;
        }

        // The copy keeps the product id and the segment number but has content type PURCHASED. The
        // ownership flag and the fragment key are set on this copy, never on the caller's product.
        Product purchasedProduct = new Product(product.getProductId(), ContentType.PURCHASED, product.getSegmentNo());

        final Product finalProduct = purchasedProduct;
        execute(finalProduct, type, new OnResultListener() {
            @Override
            public void onSuccess(ResponseCode code, PurchaseSimple.ResponseData responseData) {
                Timber.d("executePurchaseSimple onSuccess. code=%s", code);
                switch (code) {
                    // SUCCESS and PURCHASED_PRODUCT count as granted only when the response
                    // carries a non-empty fragment key. An empty key is handled as the generic
                    // purchase error.
                    case SUCCESS:
                    case PURCHASED_PRODUCT:
                        // フラグメントキーを設定して仮所有とする
                        if (TextUtils.isEmpty(responseData.mFkey)) {
                            finalProduct.setIsTemporaryOwned(false);
                            // This is the listener's no-arg onFailure, so the dialog shows
                            // purchase_error.
                            onFailure();
                            break;
                        }
                        ContentKey.setFragmentKeyY(responseData.mFkey, finalProduct);
                        finalProduct.setIsTemporaryOwned(true);
                        callback.onFinished(finalProduct);
                        break;
                    case NO_PRODUCT_DATA:
                        // 未購入の場合、仮所有のエラーとして処理する
                        finalProduct.setIsTemporaryOwned(false);
                        onFailure();
                        break;
                    case INVALID_PRODUCT:
                        onFailure(R.string.invalid_product);
                        break;
                    case PAID_PRODUCT:
                        // For an already-paid product, a cart purchase starts with the original
                        // product's id and segment. The callback receives null only when buyNow
                        // calls its completion.
                        CartManager.buyNow(product.getProductId(), product.getSegmentNo(), () -> {
                            callback.onFinished(null);
                        });
                        break;
                    // Reached by SERVER_MAINTENANCE, REQUEST_PARAM_ERROR and SERVER_ERROR, which
                    // all show the generic purchase_error message.
                    default:
                        onFailure();
                        break;
                }
            }

            @Override
            public void onFailure() {
                onFailure(R.string.purchase_error);
            }

            // The shared failure path logs error 3401 with the original product's id and segment,
            // shows the dialog, and then reports null to the callback.
            private void onFailure(int messageResourceId) {
                LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_COMMON, ErrorNo.NO_3401,
                                        "%s,%s", product.getProductId(), product.getSegmentNo());
                showErrorDialog(context, messageResourceId);
                callback.onFinished(null);
            }
        });
    }

    /**
     * The dialog is only shown when the host is a BaseActivity, and it is posted through that
     * activity's pausable handler. Other hosts get no dialog, but the callback is still called.
     */
    private static void showErrorDialog(FragmentActivity context, int messageResourceId) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).getPausablePostHandler().post(() -> {
                CommonDialogBuilder.instance(context)
                                   .setMessage(MwDialogMessage.dialogMsg(messageResourceId, ErrorNo.NO_3401))
                                   .setPositiveButton(jp.ixrivo.app.R.string.btn_ok, null)
                                   .setCancelable(false)
                                   .show();
            });
        }
    }
}
