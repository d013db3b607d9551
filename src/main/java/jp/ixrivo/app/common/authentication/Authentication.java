/*
 * Validates an account against the server with one blocking JSON POST and reports the outcome
 * through AccountValidateCallback. accountValidate gathers the service id, account id and app
 * version from the identity managers, checks them and network reachability, then sends the request
 * and parses the reply with the generated ValidateResponse mapper. The "result" code chooses
 * between success, listed failure and other failure. On success the returned plan id is compared
 * with the sub account's plan read before the request, to flag a plan change and pick a
 * plan-specific result.
 */
package jp.ixrivo.app.common.authentication;

import android.text.TextUtils;

import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;
import java.util.Date;
import java.util.Map;
import java.util.Objects;

import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.MwException;
import jp.ixrivo.app.common.util.MwServerException;
import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.common.util.http.HttpUtility;
import jp.ixrivo.app.common.util.http.MwHttpClient;
import jp.ixrivo.app.common.util.http.MwRequestBuilder;
import jp.ixrivo.app.common.util.network.Reachability;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.device.DeviceManager;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.session.SessionManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import timber.log.Timber;

public class Authentication {

	/**
	 * Shared through the static getter and setter below; accountValidate neither reads nor writes
	 * it.
	 */
	private static Date sServerDate;

    /*
     * リクエスト用JSONフォーマット
     */
    private final static String REQ_JSON_FORMAT = "{\"service_id\":\"%s\",\"account_id\":\"%s\",\"appver\":\"%s\"}";

    /*
     * リクエスト用JSONフォーマット（マガジン）
     */
    private final static String REQ_JSON_FORMAT_DMAG = "{\"service_id\":\"%s\",\"account_id\":\"%s\",\"appver\":\"%s\",\"type\":\"1\"}";

    /*
     * リクエスト用JSONのContent-Type
     */
    private final static String MEDIA_TYPE_STR = "application/json; charset=utf-8";

    /*
     * レスポンス成否判定用
     */
    private final static String RESULT_OK = "00000";

	//レスポンスパラメータ：サービスプランID
	private final static String FIELD_SERVICE_PLAN_ID = "service_plan_id";
	/**
	 * Non-member result code; it normally ends as VALIDATE_NG, but for magazine apps it takes the
	 * success path when the returned plan id equals the one checked in the success condition.
	 */
	private final static String MW_ERROR_CODE_NOT_MEMBER_ERROR  = "10002";	//非会員エラー

    /**
     * Private constructor: the class is used only through its static members.
     */
    private Authentication() {
	}

    public static Date getServerDate() {
        return sServerDate;
    }

    public static void setServerDate(final Date date) {
        Authentication.sServerDate = date;
    }

    /**
	 * accountValidateリクエストを発行する <br>
	 * サブアカウントのプランが変わった場合はメタデータ更新を通知します。
	 *
     * @param accountType Account種別
     * @param isDmag trueの場合は固定のサービスID(DM111)でリクエストする
     * @param callback 結果通知用のコールバック
	 */
    public static void accountValidate(final AccountType accountType, boolean isDmag, final AccountValidateCallback callback) {
        // Runs entirely on the calling thread, network call included, and calls onFinished exactly
        // once before returning when the callback is non-null; a null callback still lets a sub
        // account's plan state be updated.
        Timber.d("accountValidate START %s", accountType);

        final String serviceId;

        // A forced id skips the per-account lookup but still goes through the same checks and
        // rewriting below.
        if (isDmag) {
            serviceId = "DM111";
        } else {
            serviceId = ServiceManager.getInstance().getServiceId(accountType);
        }

        final String accountId = SessionManager.getInstance().getAccountId(accountType);
        final String appVersion = DeviceManager.getInstance().getFixedLengthAppVersion();
        // Read before the request so it can be compared with the plan the server returns; it is
        // always the sub account's plan, whatever accountType is.
        final String planBefore = ServiceManager.getInstance().getServicePlanId(AccountType.SUB);

        String requestJsonData = null;

        // An id containing "-" is rejected as well as a missing one; every parameter failure logs
        // error NO_0204 and reports PARAM_NG with code "20000".
        if ((serviceId == null) || serviceId.isEmpty() || serviceId.contains("-")) {
            Timber.e("accountValidate(): Invalid param.(serviceId=%s)", serviceId);
            LogGenerate.addErrorLog(
                    PriorityType.HIGH, ComponentCode.MWSDK_CORE, ErrorNo.NO_0204,
                    "%s,%s,%s", serviceId, accountId, appVersion);

            if (callback != null) {
                callback.onFinished(AccountValidateCallback.Result.PARAM_NG, null, new MwServerException("20000"));
            }
            return;
        }

        // accountValidateの場合のみ
        String sServiceId = serviceId.replaceAll("9", "1");

        // From here on the request and the logs use sServiceId, in which every "9" of the checked
        // id is replaced by "1"; for example "AB919" becomes "AB111".
        if ((accountId == null) || accountId.isEmpty()) {
            Timber.e("accountValidate(): Invalid param.(accountId=%s)", accountId);
            LogGenerate.addErrorLog(
                    PriorityType.HIGH, ComponentCode.MWSDK_CORE, ErrorNo.NO_0204,
                    "%s,%s,%s", sServiceId, accountId, appVersion);

            if (callback != null) {
                callback.onFinished(AccountValidateCallback.Result.PARAM_NG, null, new MwServerException("20000"));
            }
            return;
        }

        if (TextUtils.isEmpty(appVersion)) {
            Timber.e("accountValidate(): Invalid param.(appVersion=%s)", appVersion);
            LogGenerate.addErrorLog(
                    PriorityType.HIGH, ComponentCode.MWSDK_CORE, ErrorNo.NO_0204,
                    "%s,%s,%s", sServiceId, accountId, appVersion);

            if (callback != null) {
                callback.onFinished(AccountValidateCallback.Result.PARAM_NG, null, new MwServerException("20000"));
            }
            return;
        }

        // Reachability is checked only after the parameters, so invalid input reports PARAM_NG
        // even when offline.
        if (!Reachability.isNetworkingAvailable()) {
            Timber.e("accountValidate(): Network is not available.");

            if (callback != null) {
                callback.onFinished(AccountValidateCallback.Result.NETWORK_NG, null, new MwServerException("20000", "Network is not available"));
            }
            return;
        }

        BehaviorManager.getCurrentPlan(AccountType.MAIN);

        /*
         * リクエストのJSONデータを作成
         */
        if (ServiceManager.getInstance().isAppTypeMagazine()
                && !ServiceManager.getInstance().isBizAccount(sServiceId)) {
            // Magazine
            requestJsonData = String.format(REQ_JSON_FORMAT_DMAG, sServiceId, accountId, appVersion);

        } else {
            // Book or Web or BIZ
            requestJsonData = String.format(REQ_JSON_FORMAT, sServiceId, accountId, appVersion);
        }
        // The magazine format adds "type":"1" and is chosen only for a magazine app whose
        // rewritten id is not a biz account; every other case uses the three-field format.
        Timber.d("accountValidate(): requestJsonData=%s", requestJsonData);

        /*
         * リクエストを送信
         */
        // URLを取得
        final String url = ServerManager.getInstance().getUrlForAccountValidate();
        Timber.d("accountValidate(): url=%s", url);

        // The body carries the same JSON content type that the builder also sets as an explicit
        // header.
        final RequestBody requestBody = RequestBody.create(requestJsonData, MediaType.parse(MEDIA_TYPE_STR));
        final Request request = new MwRequestBuilder()
                .setCacheControl() // no-cache
                .addHeader("Content-Type", MEDIA_TYPE_STR)
                .url(url)
                .post(requestBody)
                .build();
        OkHttpClient httpClient = MwHttpClient.getInstance();
        Response response;
        try {
            // execute() blocks until the server replies; a transport failure reports HTTP_NG
            // wrapping the IOException.
            response = httpClient.newCall(request).execute();
        } catch (IOException e) {
            Timber.e(e, "accountValidate(): Failed to request.");

            if (callback != null) {
                callback.onFinished(AccountValidateCallback.Result.HTTP_NG, null, new MwException(e));
            }
            return;
        }

        /*
         * レスポンスがシステムエラーだった場合は処理終了
         */
        if (!response.isSuccessful()) {
            // A non-2xx reply has its body closed before HTTP_NG is reported with the status code.
            HttpUtility.responseBodyClose(response, "accountValidate");

            Timber.e("accountValidate(): response code=%d", Integer.valueOf(response.code()));

            if (callback != null) {
                callback.onFinished(AccountValidateCallback.Result.HTTP_NG, null, new MwException(response.code()));
            }
            return;
        }

        /*
         * レスポンスデータを文字列として取得
         */
        String resData;
        try {
            // A missing body makes requireNonNull throw NullPointerException, which is caught
            // together with read errors and reported as HTTP_NG.
            resData = Objects.requireNonNull(response.body()).string();
            Timber.d("resData=%s", resData);

            HttpUtility.responseBodyClose(response, "accountValidate");
        } catch (NullPointerException | IOException e) {
            Timber.e(e, "accountValidate(): Failed to string response body.");

            if (callback != null) {
                callback.onFinished(AccountValidateCallback.Result.HTTP_NG, null, new MwException(response.code(), e));
            }
            return;
        }

        /*
         * レスポンスのJSONをパースする
         */
        ValidateResponse resJsonData;
        try {
            // Malformed JSON throws IOException here, while a reply whose top level is not an
            // object parses to null; both report RESPONSE_DATA_NG.
            resJsonData = LoganSquare.parse(resData, ValidateResponse.class);
        } catch (IOException e) {
            Timber.e(e, "accountValidate(): JSON parse error.");

            if (callback != null) {
                callback.onFinished(AccountValidateCallback.Result.RESPONSE_DATA_NG, null, new MwException("JSON parse error"));
            }
            return;
        }

        if (resJsonData == null) {
            Timber.e("accountValidate(): JSON parse error.");

            if (callback != null) {
                callback.onFinished(AccountValidateCallback.Result.RESPONSE_DATA_NG, null, new MwException("JSON parse error"));
            }
            return;
        }

        // A missing or empty "result" is reported with the local code "20000", not with a server
        // code.
        if ((resJsonData.mResult == null) || resJsonData.mResult.isEmpty()) {
            Timber.e("accountValidate(): \"result\" is null or empty.");

            if (callback != null) {
                callback.onFinished(AccountValidateCallback.Result.RESPONSE_DATA_NG, null, new MwServerException("20000"));
            }
            return;
        }

        Timber.d("accountValidate(): \"result\"=%s", resJsonData.mResult);

        Map<String,String> dataMap = resJsonData.mData;
        // Success is either "00000", or "10002" when the data map carries the checked plan id and
        // the app is a magazine app; for example "10002" with any other plan id skips this branch
        // and ends as VALIDATE_NG below.
        if(
                //非会員エラーかつ無料プランかつマガジン
                (resJsonData.mResult.equals(MW_ERROR_CODE_NOT_MEMBER_ERROR) && !CollectionUtility.isEmpty(dataMap) && TextUtils.equals(dataMap.get(FIELD_SERVICE_PLAN_ID), "DM441-0001") && ServiceManager.getInstance().isAppTypeMagazine()) ||
                resJsonData.mResult.equals(RESULT_OK)){     //リクエスト成功
            // Both success cases still need a non-empty data map; otherwise the result code itself
            // becomes the exception code of RESPONSE_DATA_NG.
            if (dataMap == null || dataMap.isEmpty()) {
                Timber.d("accountValidate(): dataMap is null(or empty).");
                LogGenerate.addErrorLog(
                        PriorityType.HIGH, ComponentCode.MWSDK_CORE, ErrorNo.NO_0204,
                        "%s", resJsonData.mResult);

                if (callback != null) {
                    callback.onFinished(AccountValidateCallback.Result.RESPONSE_DATA_NG, null, new MwServerException(resJsonData.mResult));
                }
                return;
            }

			Timber.d("accountValidate(): SUCCESS.");
            Timber.d("accountValidate(): dataMap.size=%d", Integer.valueOf(dataMap.size()));

            // Book apps report VALIDATE_OK straight away, so no plan is stored and no change is
            // flagged.
            if (ServiceManager.getInstance().isAppTypeBook()) {
                Timber.v("isAppTypeBook true.");

                // 書籍アプリではサブアカウントのプラン処理は行わない
                if (callback != null) {
                    callback.onFinished(AccountValidateCallback.Result.VALIDATE_OK, dataMap, null);
                }
                return;
            }

            final String planAfter = dataMap.get(FIELD_SERVICE_PLAN_ID);
            // Only a sub account validation stores the returned plan; a main account takes part
            // only in the change comparison below.
            if (accountType == AccountType.SUB) {
                BehaviorManager.setPlanFromServicePlanId(planAfter, AccountType.SUB);
            }

            Timber.d("accountValidate() planBefore(%s) After(%s)", planBefore, planAfter);
            // TextUtils.equals treats two nulls as equal, so a null planAfter counts as unchanged
            // only when planBefore is also null.
            boolean isChanged = !TextUtils.equals(planAfter, planBefore);
            //最新のプランがサブアカウントの前回の購入プランと異なる場合
            if (isChanged && (accountType == AccountType.SUB)) {
                // In operation mode the returned plan is first converted and only a difference
                // after conversion flags the change; an empty planAfter flags nothing here yet
                // leaves isChanged true.
                if (ServiceManager.getInstance().isOperation()) {
                    if (!TextUtils.isEmpty(planAfter)) {
                        String tmp = ServiceManager.getInstance().conversionOperationServiceId(planAfter, AccountType.SUB);
                        isChanged = !TextUtils.equals(tmp, planBefore);
                        if (isChanged) {
                            BehaviorManager.setIsChangedPlan(true);
                            BehaviorManager.notifyMetaUpdateForChangePlan();
                        }
                    }
                } else {
                    BehaviorManager.setIsChangedPlan(true);
                    BehaviorManager.notifyMetaUpdateForChangePlan();
                }
            }

            //特定のプランに変わった場合はプラン別の結果を通知する
            if (!TextUtils.isEmpty(planAfter)
                    && (planAfter.equals("DM111-0001")
                    || planAfter.equals("DM111-1000")
                    || planAfter.equals("DM441-0001"))
                    && isChanged
                    && !ServiceManager.getInstance().isPFaccount(ServiceManager.getInstance().getServiceId(AccountType.SUB))
                    && callback != null) {
                //通常フロー以外のダイヤログ表示
                if (planAfter.equals("DM111-0001")) {
                    // Reached only when planAfter is one of the three listed ids, isChanged holds
                    // and the sub account's service id is not a PF account; each id maps to its
                    // own result and returns, so VALIDATE_OK is not sent as well.
                    callback.onFinished(AccountValidateCallback.Result.VALIDATE_OK_DMAGA, dataMap, null);
                    return;
                } else if (planAfter.equals("DM111-1000")) {
                    callback.onFinished(AccountValidateCallback.Result.VALIDATE_OK_FREEDAY, dataMap, null);
                    return;
                } else if (planAfter.equals("DM441-0001")) {
                    callback.onFinished(AccountValidateCallback.Result.VALIDATE_OK_FREE_PLAN, dataMap, null);
                    return;
                }
            }

            // Default success for every other plan, and for a listed plan that did not change.
            if (callback != null) {
                callback.onFinished(AccountValidateCallback.Result.VALIDATE_OK, dataMap, null);
            }

            return;
        } else if(resJsonData.mResult.equals("10001") || resJsonData.mResult.equals("10002")
                || resJsonData.mResult.equals("10003") || resJsonData.mResult.equals("10004")
				|| resJsonData.mResult.equals("10007") || resJsonData.mResult.equals("10013")
				|| resJsonData.mResult.equals("11010")) {
			// Among the listed failure codes a sub account logs every one but a main account only
			// "11010"; all report VALIDATE_NG with the data map, which may be null.
			if (((accountType == AccountType.MAIN) && resJsonData.mResult.equals("11010"))
					|| (accountType == AccountType.SUB)) {
				LogGenerate.addErrorLog(
						PriorityType.HIGH, ComponentCode.MWSDK_CORE, ErrorNo.NO_0204,
						"%s", resJsonData.mResult);
			}

            if (callback != null) {
                callback.onFinished(AccountValidateCallback.Result.VALIDATE_NG, dataMap, new MwServerException(resJsonData.mResult));
            }

			return;
		} else {
            // Any other non-empty code reports VALIDATE_NG_OTHER with the code as the exception.
            if (callback != null) {
                callback.onFinished(AccountValidateCallback.Result.VALIDATE_NG_OTHER, dataMap, new MwServerException(resJsonData.mResult));
            }

            return;
		}
	}
	/**
	 * accountValidate結果通知用コールバック
	 */
	public interface AccountValidateCallback {

		/**
		 * PARAM_NG through RESPONSE_DATA_NG come from local checks, transport or parsing and
		 * always carry a null data map; the VALIDATE values follow the server's result code.
		 */
		enum Result {
			/** パラメータNG */
			PARAM_NG,
			/** ネットワークNG */
			NETWORK_NG,
			/** HTTP通信NG */
			HTTP_NG,
			/** レスポンスデータNG */
			RESPONSE_DATA_NG,
			/** VALIDATE失敗 */
			VALIDATE_NG,
			/** VALIDATE成功 */
			VALIDATE_OK,
			/** VALIDATE失敗（その他） */
			VALIDATE_NG_OTHER,
            /** VALIDATE成功（無料プランに変更） */
            VALIDATE_OK_FREE_PLAN,
            /** VALIDATE成功（Dマガプランに変更） */
            VALIDATE_OK_DMAGA,
            /** VALIDATE成功（無料DDプランに変更） */
            VALIDATE_OK_FREEDAY,
		}

		/**
		 * finish時に呼び出される
		 *
		 * @param result     accountValidateリクエストの実行結果
		 * @param dataMap    レスポンスのデータ
		 * @param mwException 失敗時例外
		 */
        void onFinished(Result result, Map<String, String> dataMap, MwException mwException);
	}

    public interface AccountValidateDialogCallback {
        void onFinished();
	}

	/**
	 * validateのレスポンス
	 */
	static class ValidateResponse {
		/** データセットデータ */
		public Map<String, String> mData;
		/** リクエスト処理結果 */
		public String mResult;
	}
}
