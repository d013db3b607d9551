/*
 * Runs account validation and logout for the MAIN and SUB accounts. startAccountValidate uses an
 * atomic flag so only one check runs at a time, and runs checkSessionAndAccountValidateForMainSub
 * on a single-thread executor. That method picks which accounts to check and hands each one to
 * checkAccountValidity. checkAccountValidity calls checkAccountValidityToServer, which turns the
 * Authentication result into success, an app lock, copying MAIN's plan to SUB, or a logout. Paths
 * that end a check call finishCheckAccountValidity, which clears the flag and runs any callback
 * queued while a check was busy. Logout is gated by a force-logout flag, does its server and
 * session cleanup on a separate executor, and then either shows a completion dialog or calls a
 * supplied callback.
 */
package com.ixvano.dmagazine.custom.dmagazineservice;

import android.app.ProgressDialog;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.ixvano.dmagazine.custom.CustomConfig;
import com.ixvano.dmagazine.custom.dmagazinebusinessaccount.TempAccountManager;
import com.ixvano.dmagazine.top.TopViewRelation;
import com.ixvano.dmagazine.window.webview.cart.CartManager;

import java.text.ParseException;
import java.util.Date;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.ixrivo.app.R;
import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.authentication.Authentication;
import jp.ixrivo.app.common.authentication.Authentication.AccountValidateCallback;
import jp.ixrivo.app.common.authentication.Authentication.AccountValidateDialogCallback;
import jp.ixrivo.app.common.bookmark.LastPageInfoManager;
import jp.ixrivo.app.common.history.ReadingHistoryUtility;
import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.recommend.RecommendArticleManager;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.common.util.MwDialogMessage;
import jp.ixrivo.app.common.util.MwException;
import jp.ixrivo.app.common.util.ShowForceFinishDialog;
import jp.ixrivo.app.common.util.network.Reachability;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;
import jp.ixrivo.app.common.window.dialog.StickyDialogBuilder;
import jp.ixrivo.app.core.content.content.ContentManager;
import jp.ixrivo.app.core.identity.applock.AppLockManager;
import jp.ixrivo.app.core.identity.applock.AppLockType;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.device.DeviceManager;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.service.ServiceType;
import jp.ixrivo.app.core.identity.service.ServiceTypeHC;
import jp.ixrivo.app.core.identity.session.SessionManager;
import jp.ixrivo.app.core.identity.session.SessionUtility;

import timber.log.Timber;

/**
 * Singleton whose state lives in instance fields reached through getInstance, so the flags are
 * shared by every caller and every executor thread.
 */
public class DMagazineServiceManager {

    public static final String SERVICE_ID_DM_111 = "DM111";
    /**
     * Holds the same text as one of the plan ids compared in checkAccountValidityToServer, but
     * that comparison uses string literals and not this constant.
     */
    public static final String SERVICE_PLAN_ID_DM_111_0001 = "DM111-0001";
    /**
     * Created lazily by the synchronized getInstance.
     */
    private static DMagazineServiceManager sInstance;

    /**
     * Guards against concurrent validation: the startAccountValidate overloads set it with
     * compareAndSet, and it is cleared by finishCheckAccountValidity, by
     * resetAccountValidateProcessingFlg and on the failure branch for an expired SUB.
     */
    private final AtomicBoolean mIsAccountValidateProcessing = new AtomicBoolean(false);

    /**
     * A single worker thread, so queued validation runs happen one after another and off the
     * caller's thread.
     */
    private final ExecutorService mAccountValidateService = Executors.newSingleThreadExecutor();
    /**
     * One-shot request option. updateAccessDcmBasis sets it, and checkAccountValidityToServer
     * consumes it with getAndSet(false), so only the next server request carries it.
     */
    private final AtomicBoolean mIsAccessDcmBasis = new AtomicBoolean(false);
    // Manager独自の処理スレッド
    private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    // アカウント検証チェック結果(成功ならtrue)
    public boolean mIsAccountValidityCheckSuccess = false;
    // メールマガジン利用許諾の結果(許諾ならtrue)
    public boolean mIsMailMagazinePermitted = false;
    /**
     * Stays true while a logout is in progress, so a second logout request is ignored until
     * completeLogout or the callback path resets it to false.
     */
    private AtomicBoolean mIsForceLogout = new AtomicBoolean(false);
    /**
     * Keyed weakly by activity, so an entry does not keep a finished activity reachable;
     * showProgressDialog keeps at most one dialog per activity.
     */
    private Map<FragmentActivity, ProgressDialog> progressDialogMap = new WeakHashMap<>();
    /**
     * Written and dismissed only from runnables posted to the pausable handler during logout, and
     * set to null once the completion dialog replaces it.
     */
    private ProgressDialog mLogoutProgressDialog;


    /**
     * Private so the only instance is the one getInstance creates.
     */
    private DMagazineServiceManager() {
    }

    /**
     * 唯一のインスタンスを返す
     *
     * @return インスタンス
     */
    public static synchronized DMagazineServiceManager getInstance() {
        // Lazy creation happens under the class lock, so concurrent first calls still share a
        // single instance.
        if (sInstance == null) {
            sInstance = new DMagazineServiceManager();
        }
        return sInstance;
    }

    // 強制ログアウトフラグ設定
    public boolean setForceLogout(boolean isForce) {
        // getAndSet returns the previous value, so the method reports whether the flag actually
        // changed: false to true returns true and lets a logout proceed, while true to true
        // returns false.
        boolean lastState = mIsForceLogout.getAndSet(isForce);
        Timber.d("setForceLogout() %s -> %s", lastState, isForce);
        return (lastState != isForce);
    }

    // アカウント検証処理中フラグを解除
    public void resetAccountValidateProcessingFlg() {
        // Lets code outside the validation flow unblock the next startAccountValidate when a check
        // ends without reaching finishCheckAccountValidity.
        mIsAccountValidateProcessing.set(false);
    }

    // 強制ログアウトフラグ取得
    public boolean isForceLogout() {
        boolean isForce = mIsForceLogout.get();
        Timber.v("isForceLogout() -> %s", isForce);
        return isForce;
    }

    // 定額施策対応サービスプラン設定
    public void serviceIdSelector(ServiceType serviceType, AccountType accountType) {

        Timber.d("Start serviceIdSelector: serviceType=%s", serviceType);

        // サービスプラン設定
        ServiceManager serviceManager = ServiceManager.getInstance();

        // In a DEMO configuration the passed serviceType is ignored and ServiceType.DEMO is
        // selected instead; accountType is forwarded unchanged in both cases.
        if (CustomConfig.checkServiceTypeHC() == ServiceTypeHC.DEMO) {
            // デモプラン設定
            serviceManager.serviceIdSelector(accountType, ServiceType.DEMO);
        } else {
            serviceManager.serviceIdSelector(accountType, serviceType);
        }

    } // serviceIdSelector()

    /**
     * アカウント検証をAuthenticationライブラリ経由でサーバーに送信
     *
     * @param cb アカウント検証結果通知用コールバックオブジェクト
     */
    public void checkAccountValidityToServer(AccountType accountType, final AccountValidityCallback cb) {

        // The request is sent at the end of this method; everything above that point only builds
        // the callback that interprets the result.
        Timber.d("start checkAccountValidityToServer(%s)", accountType);

        // アカウント検証コールバック生成
        AccountValidateCallback validateCallback = new AccountValidateCallback() {

            @Override
            public void onFinished(Result result, Map<String, String> responseDataMap, MwException exception) {
                Timber.d("AccountValidateCallback.onFinished(%s, %s, %s)", result, responseDataMap, exception);

                // 無料期間・dマガジン・定額プランのいずれかで検証OK
                boolean isOkValidate = false;
                // Kept separate from plain VALIDATE_OK because only these three variants allow the
                // plan to be copied from MAIN to SUB and the post-login popup to be shown.
                isOkValidate = (
                        (result == AccountValidateCallback.Result.VALIDATE_OK_FREEDAY)
                            ||
                        (result == AccountValidateCallback.Result.VALIDATE_OK_DMAGA)
                            ||
                        (result == AccountValidateCallback.Result.VALIDATE_OK_FREE_PLAN)
                    );

                // The member branch is also taken when isAccountValidateOk accepts the error, for
                // example when there is no exception at all, or for a dAccount whose SUB is not
                // logged in.
                if (result == AccountValidateCallback.Result.VALIDATE_OK
                        || isOkValidate
                        || isAccountValidateOk(accountType, exception)
                        ) {
                    Timber.d("dMagazine Member");

                    // Without response data the check is reported as failed, even though the
                    // result code itself was an OK code.
                    if (responseDataMap != null) {
                        // The local time is read before the server date is parsed, and the two are
                        // compared below.
                        Date localDate = new Date();  // 現在の端末時刻

                        // サーバー日時(yyyy-MM-dd'T'HH:mm:ssZ) を Dateオブジェクトに変換する。
                        Date serverDate = null;
                        try {
                            // A missing, empty or unparsable access_date leaves serverDate null,
                            // and that null is still stored through Authentication.setServerDate.
                            String serverDateStr = (String) responseDataMap.get("access_date");
                            if (serverDateStr != null && !serverDateStr.isEmpty()){
                                serverDate = DateUtility.fromString(serverDateStr, "yyyy-MM-dd'T'HH:mm:ssZ");
                            } else {
                                Timber.e("serverDateStr is null(or empty).");
                            }
                        } catch (ParseException p) {
                            Timber.e(p, "Failed to convert access_date string.");
                        }

                        // サーバー日時セット
                        Authentication.setServerDate(serverDate);

                        // With no server date, the force-finish dialog is shown from a new
                        // single-thread executor and the method returns at once, without storing
                        // expire_date and without calling cb.
                        if (serverDate == null) {
                            ExecutorService es = Executors.newSingleThreadExecutor();
                            es.execute(() -> {

                                String showDlgMsg = ContextUtility.getContext().getString(R.string.force_finish);
                                ShowForceFinishDialog.getInstance().showForceFinishDialog(showDlgMsg);
                            });
                            return;
                        }

                        // 端末時刻改ざん検知フラグ
                        boolean isTimeTrickDetected = false;

                        /*----------------------------------------
                            サーバ日時とクライアント日時の差分を取得(ミリ秒の差分を時間に換算)
                        ----------------------------------------*/
                        long lDiff = Math.abs((localDate.getTime() - serverDate.getTime()))/(1000*60*60);  // 時間に変換
                        // The gap is absolute and cut down to whole hours by integer division, so
                        // the device clock may be off in either direction. For example, a gap of
                        // 23h59m gives 23 and passes, while 24h00m gives 24 and locks the app.
                        if (lDiff >= 24) {

                            // 端末時刻改ざん検知のお知らせ
                            LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_CORE, ErrorNo.NO_0206, "1,%s", serverDate);

                            // アプリケーションロックのお知らせ
                            AppLockManager.lockApp(AppLockType.TIME_TRICK_ACCOUNT_VALIDATE);

                            // 取得したexpire_date(期限切れ日時)をdMagazineアカウントのセッションに保持させる
                            String expireDate = responseDataMap.get("expire_date");
                            // The expire date is still saved and the check is still reported as
                            // valid even though the app is now locked for clock tampering.
                            if (expireDate != null) SessionManager.getInstance().setExpireDate(accountType, expireDate);

                            // 検証結果を通知
                            if (cb != null) cb.onFinished(true, exception);
                            // Sends control to the else branch below, which resets the last access
                            // date instead of updating the session.
                            isTimeTrickDetected = true;
                        }

                        // Normal path for a clock within 24 hours of the server: it clears any
                        // earlier clock-tampering lock, stores the expiry and clears a registered
                        // temporary-user expiry.
                        if (!isTimeTrickDetected) {
                            if (serverDate != null) {
                                // スキップ条件でないときはアプリロック解除
                                AppLockManager.unlockApp(AppLockType.TIME_TRICK_ACCOUNT_VALIDATE);
                            }

                            // 取得したexpire_date(期限切れ日時)をdMagazineアカウントのセッションに保持させる
                            String expireDate = responseDataMap.get("expire_date");
                            if (expireDate != null) SessionManager.getInstance().setExpireDate(accountType, expireDate);
                            // 仮ユーザID有効期限切れが登録されていれば解除
                            SessionManager.getInstance().updateFreePlanExpireDate();

                            // 正常
                            if (cb != null) {
                                // サービスプランIDの確認（SUBが定額サービス契約中の場合、SUBに引き継がせる）
                                if (!ServiceManager.getInstance().isNotLoggedIn(AccountType.MAIN)
                                        && SessionManager.getInstance().checkExpireDate(accountType)
                                        && isOkValidate) {

                                    // Read only when MAIN is logged in, this account's expire date
                                    // is still valid and the result was one of the three special
                                    // OK variants.
                                    String serviceIdRes = responseDataMap.get("service_plan_id");
                                    // Any of these three plan ids makes SUB take over MAIN's
                                    // account id, expire date, plan, service types and account
                                    // info, and asks for all marks to be sent again.
                                    if (TextUtils.equals(serviceIdRes, "DM111-1000")
                                            || TextUtils.equals(serviceIdRes, "DM111-0001")
                                            || TextUtils.equals(serviceIdRes, "DM441-0001"))
                                    {
                                        // SUBにMAINのアカウントIDをセットする
                                        SessionManager.getInstance().setAccountId(AccountType.SUB, SessionManager.getInstance().getAccountId(AccountType.MAIN));
                                        // 定額サービスプランの場合はプラン情報を更新
                                        SessionManager.getInstance().setExpireDate(AccountType.SUB, expireDate);
                                        // The plan is derived from the returned service plan id
                                        // and applied to SUB, not to the account that was
                                        // validated.
                                        BehaviorManager.setPlanFromServicePlanId(serviceIdRes, AccountType.SUB);
                                        ServiceManager.getInstance().setTypesWithServicePlanId(AccountType.SUB, serviceIdRes);
                                        // MAINの情報をSUBにも設定する
                                        SessionManager.getInstance().setAccountInfo(AccountType.SUB, SessionManager.getInstance().getAccountInfo(AccountType.MAIN));
                                        // 仮ユーザID有効期限切れが登録されていれば解除
                                        SessionManager.getInstance().updateFreePlanExpireDate();
                                        // 全件マーク再送信指示する
                                        Configuration.put(ConfigurationKey.IS_SEND_ALL_FAVORITE_INFO, true);

                                        // ポップアップ表示後に結果を通知し、全Activityを終了する
                                        showDialogAfterLogin(result, ()-> {
                                            // The result is reported only after the popup is
                                            // closed, and then all activities are finished; the
                                            // return below stops cb from also being called by the
                                            // normal success call.
                                            cb.onFinished(true, exception);
                                                ActivityLifecycleUtility.getInstance().finishAllActivity(true);
                                        });
                                        return;
                                    }
                                }

                                // Ordinary success, reached for every OK result that does not
                                // match the plan carry-over rule.
                                cb.onFinished(true, exception);
                            }

                        } else {
                            // Clock tampering was detected, so the last access date is reset; cb
                            // was already told true above.
                            SessionUtility.initializeLastAccessDate();
                        }
                    } else {
                        // Reports the account as invalid when the OK result came with no response
                        // data.
                        if (cb != null)
                            cb.onFinished(false, exception);
                    }
                } else {
                    Timber.d("validate not OK");
                    // Only VALIDATE_NG leads to a logout; any other non-OK result is just reported
                    // as false.
                    if (result != AccountValidateCallback.Result.VALIDATE_NG) {
                        if (cb != null) cb.onFinished(false, exception);
                        return;
                    }

                    // The account to log out defaults to the one that was checked, and the error
                    // code below can change it.
                    AccountType targetAccount = accountType;
                    ServiceManager.getInstance().getServiceId(AccountType.MAIN);

                    // ログアウト処理
                    // 11010:アカウントなし
                    if (exception != null && exception.getResult().equals("11010")) {
                        // Result code 11010 always logs out MAIN, whichever account was checked.
                        targetAccount = AccountType.MAIN;
                    // 11010以外
                    } else if (exception != null && !exception.getResult().equals("11010")){

                        // For any other code, SUB becomes the target when SUB is AUTHORIZED or
                        // MAIN and SUB hold different account ids; a null exception leaves the
                        // checked account as the target.
                        if ((ServiceManager.getInstance().getServiceType(AccountType.SUB) == ServiceType.AUTHORIZED
                                ||!TextUtils.equals(SessionManager.getInstance().getAccountId(AccountType.MAIN), SessionManager.getInstance().getAccountId(AccountType.SUB)))) {
                            targetAccount = AccountType.SUB;
                            // SUBが未ログインの場合、ログアウトせずに戻る
                            if (ServiceManager.getInstance().isNotLoggedIn(AccountType.SUB) && cb != null) {
                                // Stops without logging out only when a callback exists; with a
                                // null cb the logout of SUB continues even though SUB is not
                                // logged in.
                                cb.onFinished(false, exception);
                                return;
                            }
                        }
                    }

                    boolean isFreedayMember = false;
                    // Result code 10013 selects the cancellation message for free-day users
                    // instead of the general one.
                    if (exception != null && (exception.getResult().equals("10013"))) {
                        isFreedayMember = true;
                    }
                    // The logout runs asynchronously and cb is not called on this path; validation
                    // is later finished through the logout flow.
                    dMagazineAccountLogout(targetAccount, isFreedayMember);
                }
            }
        };

        // アカウント検証リクエスト送信
        // 処理結果はAccountValidateCallbackで返却
        boolean isAccessDcmBasis = mIsAccessDcmBasis.getAndSet(false);
        // The option flag is cleared before the request is sent, so a later request does not
        // repeat the dcm basis access unless updateAccessDcmBasis is called again.
        Authentication.accountValidate(accountType, isAccessDcmBasis, validateCallback);
        Timber.d("end checkAccountValidityToServer");
    }

    /**
     * Resets the last access date, then logs out through the dialog flow with error number 0204
     * and a message chosen by free-day status; cache deletion defaults to true.
     */
    private void dMagazineAccountLogout(AccountType targetAccount, boolean isFreedayMember) {
        SessionUtility.initializeLastAccessDate();
        int errorId = (isFreedayMember)
                ? com.ixvano.dmagazine.R.string.cancellation_contract_freedayuser
                : com.ixvano.dmagazine.R.string.cancellation_contract_user;
        accountLogout(MwDialogMessage.dialogMsg(errorId,  ErrorNo.NO_0204), targetAccount);
    }

    /**
     * Same logout flow as the overload above, but with a message id chosen by the caller.
     */
    private void dMagazineAccountLogout(AccountType targetAccount, int msgId) {
        SessionUtility.initializeLastAccessDate();
        accountLogout(MwDialogMessage.dialogMsg(msgId, ErrorNo.NO_0204), targetAccount);
    }

    /**
     * dialogCallback is called with no null check and must be non-null. In a non-magazine app it
     * runs right away on the caller's thread; otherwise it runs after the popup is closed, or
     * inside the posted runnable when the result has no popup.
     */
    public static void showDialogAfterLogin(final AccountValidateCallback.Result result, final AccountValidateDialogCallback dialogCallback) {
        Timber.d("start.");
        // dマガジン以外はポップアップを表示しない
        if(!ServiceManager.getInstance().isAppTypeMagazine()) {
            Timber.v("not dMagazine.");
            dialogCallback.onFinished();
            return;
        }
        // The message choice and the dialog both happen inside this posted runnable, so this
        // method returns before any popup appears.
        ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(()-> {

            int dialogMsgId;
            // Only DMAGA and FREEDAY results get a popup; FREE_PLAN and all other results skip
            // straight to the callback.
            if (result == AccountValidateCallback.Result.VALIDATE_OK_DMAGA) {
                dialogMsgId = com.ixvano.dmagazine.R.string.dmaga_login_message;
            } else if (result == AccountValidateCallback.Result.VALIDATE_OK_FREEDAY) {
                dialogMsgId = com.ixvano.dmagazine.R.string.freeday_popup_message;
            } else if (result == AccountValidateCallback.Result.VALIDATE_OK_FREE_PLAN) {
                dialogCallback.onFinished();
                return;
            } else {
                dialogCallback.onFinished();
                return;
            }

            // The dialog cannot be cancelled, so the OK button is the only way the callback gets
            // called.
            StickyDialogBuilder.show("", (builder, activity)-> {
                builder.setMessage(dialogMsgId)
                        .setPositiveButton(R.string.btn_ok, (dialog, which) -> {
                            Timber.d("onClick: OK");
                            dialogCallback.onFinished();
                        })
                        .setCancelable(false)
                        .create();

                return true;
            });
        });
    }

    /**
     * An exception counts as acceptable only when it is null, or for a dAccount that is neither
     * code 11010 nor covered by the two tests below. Any exception for a non-dAccount returns
     * false.
     */
    private boolean isAccountValidateOk(AccountType accountType, MwException exception) {

        Timber.d("exception(%s)", exception);

        if (exception == null) {
            Timber.d("validate TRUE : exception is null");
            return true;
        }

        // dAccountの場合
        if (ServiceManager.getInstance().isDAccount()) {
            // 判断1 : 11010の場合
            if (exception.getResult().equals("11010")) {
                Timber.d("validate FALSE : exception is 11010");
                return false;
            }
            // 判断2 : SUBが未ログインの場合
            if (ServiceManager.getInstance().isNotLoggedIn(AccountType.SUB)) {
                Timber.d("validate TRUE : SUB is not logged in");
                return true;
            }
            // 判断3 : MAINの検証で、MAINとSUBが別アカウントの場合はMAINをログアウトしない
            if (accountType == AccountType.MAIN && ServiceManager.getInstance().isMainSubDifferentAccount()) {
                Timber.d("validate TRUE : MAIN != SUB, don't logout for MAIN");
                return true;
            }
        }

        Timber.d("validate FALSE : other exception");
        return false;

    }

    /**
     * アカウント検証を行う。
     */
    public void startAccountValidate() {
        Timber.d("startAccountValidate()");
        // A call made while another run is in progress returns silently; unlike the overload
        // below, it queues nothing.
        if (!mIsAccountValidateProcessing.compareAndSet(false, true)) {
            Timber.d("startAccountValidate: Already processing.");
            return;
        }

        // Runs on the single validation thread, so the session checks happen off the caller's
        // thread.
        mAccountValidateService.execute(new Runnable() {
            @Override
            public void run() {
                checkSessionAndAccountValidateForMainSub();
            }
        });
    }

    /**
     * Guards mAccountValidateFinishedCallback between callers registering a follow-up and
     * finishCheckAccountValidity taking it.
     */
    private final Object ACCOUNT_VALIDATE_LOCK = new Object();
    /**
     * Holds at most one pending follow-up; a later registration replaces an earlier one that has
     * not run yet.
     */
    private AccountValidateFinishedCallback mAccountValidateFinishedCallback = null;

    /**
     * アカウント検証を行う。アカウント検証後に指定の処理を実施する。
     * 定額プランユーザーの場合は、dcmベーシックへアクセスする。
     *
     * @param callback アカウント検証後に実施するコールバック
     * @return true：コールバックが呼ばれる，false:コールバックが呼ばれない場合
     */
    public boolean startAccountValidate(boolean isAccessDcmBasis, CustomConfig.SetPlanCallback callback) {
        Timber.d("startAccountValidate(): isAccessDcmBasis=%b, CustomConfig.SetPlanCallback", isAccessDcmBasis);

        if (!mIsAccountValidateProcessing.compareAndSet(false, true)) {
            Timber.d("startAccountValidate: Already processing.");

            // 既にアカウント検証を実施中の場合、後に実施するアカウント検証用にコールバック登録
            if (isAccessDcmBasis) {
                synchronized (ACCOUNT_VALIDATE_LOCK) {
                    // Runs after the current check finishes. Because the processing flag is
                    // cleared before the callback is invoked, the nested startAccountValidate can
                    // take the flag and run a second check with dcm basis access, but only for a
                    // free-plan account.
                    mAccountValidateFinishedCallback = () -> {
                        ServiceManager serviceManager = ServiceManager.getInstance();
                        // 定額プランユーザーの場合は、dcmベーシックへアクセスする。
                        if (serviceManager.isFreePlanAccount()){
                            Timber.d("accountValidate. access dcm basis.");
                            startAccountValidate(isAccessDcmBasis, callback);
                        } else {
                            Timber.d("accountValidate. no free plan. -> false");
                        }
                    };
                }
            }

            // Also returned when a follow-up was queued; with isAccessDcmBasis false and a check
            // already running, nothing is queued at all.
            return false;
        }

        // Set before the run is queued, so the server request inside this run carries the dcm
        // basis option.
        if (isAccessDcmBasis) updateAccessDcmBasis();

        mAccountValidateService.execute(new Runnable() {
            @Override
            public void run() {
                checkSessionAndAccountValidateForMainSub();

                // Invoked on the validation thread once the session checks have been dispatched,
                // whatever the validation outcome.
                if (callback != null) callback.onFinished();
            }
        });

        return true;
    }

    /**
     * With both sessions present, MAIN is checked only if its account id differs from SUB's, and
     * SUB is always checked. With only MAIN, MAIN is checked. Without a MAIN session the check
     * ends at once, even when a SUB session exists.
     */
    void checkSessionAndAccountValidateForMainSub() {
        /*-------------------
            セッション確認
        -------------------*/
        if ( CustomConfig.checkSessionExistence(AccountType.MAIN )) {
            if ( CustomConfig.checkSessionExistence(AccountType.SUB )) {
                // MAINとSUBが別アカウントの場合のみMAINを検証する
                if (!TextUtils.equals(SessionManager.getInstance().getAccountId(AccountType.MAIN), SessionManager.getInstance().getAccountId(AccountType.SUB))) {
                    Timber.d("check account validity for MAIN");
                    checkAccountValidity(AccountType.MAIN);
                }

                // SUB すべての場合
                Timber.d("check account validity for SUB");
                // When both accounts are checked, the two checks are started one after the other,
                // and each one may call finishCheckAccountValidity on its own.
                checkAccountValidity(AccountType.SUB);

            } else {
                // MAINだけの場合
                Timber.d("check account validity for MAIN");
                checkAccountValidity(AccountType.MAIN);
            }
        } else {
            // Session無し
            finishCheckAccountValidity();
        }

    }

    /**
     * アカウント検証チェック　シーケンス
     */
    void checkAccountValidity(final AccountType accountType) {
        Timber.d("start checkAccountValidity");

        // Reset before each account check; finishCheckAccountValidity sets it back to true when
        // the check ends.
        mIsAccountValidityCheckSuccess = false;

        // サービスタイプ取得
        ServiceType serviceType = ServiceManager.getInstance().getServiceType(accountType);

        // セッション確認を行う。
        if (!CustomConfig.checkSessionExistence(accountType)
                || ServiceManager.getInstance().isBizLogin(accountType)
                || DMagazineServiceManager.getInstance().isForceLogout()) {
            // Skips the server entirely when there is no session, when the account is a business
            // login, or while a forced logout is running.
            Timber.d("Not exist Session : Regard as logout or service-type is preview/demo/temporary, so do nothing.");

            finishCheckAccountValidity();
            Timber.d("end checkAccountValidity");

            return;
        }
        Timber.d("Session exists. serviceType=%s", serviceType);

        // アクセス日時有効期限チェックを行う。
        boolean expireDateResult = SessionManager.getInstance().checkExpireDate(accountType);
        Timber.d("expireDateResult=%b", expireDateResult);
        /*-------------------------------------------------
            SUBでexpire_dateの有効期限が切れているときは、アカウント検証後に有効期限を再確認する。
        -------------------------------------------------*/
        if ((accountType == AccountType.SUB) && !expireDateResult) {
            // For SUB with an expired date, the account is validated first and the expiry is
            // checked again afterwards, because a successful response can store a new expire_date.
            checkAccountValidityToServer(accountType, (result, exception)  -> {
                Timber.d("checkAccountValidity: accountValidityToServerCB.onFinished(%b, %s)", result, exception);

                // Failure either locks the app or logs out: a server-maintenance message for code
                // 00003, the application-lock message for other codes, or a logout when
                // AppLockManager.isAvailableDate is false.
                if (!result) {
                    Timber.d("Account Validate Check Result : NG (errorInfo=%s)", exception);
                    // エラーログ出力
                    LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_CORE, ErrorNo.NO_0205, "%s", exception);

                    // Cleared here as well as in finishCheckAccountValidity, so a new check can
                    // start even while the lock dialog is on screen.
                    mIsAccountValidateProcessing.set(false);

                    if (AppLockManager.isAvailableDate()) {
                        String msg;
                        if ((exception != null) && ("00003".equals(exception.getResult()))) {
                            msg = MwDialogMessage.dialogMsg(R.string.server_maintenance, ErrorNo.NO_0205);
                        } else {
                            msg = MwDialogMessage.dialogMsg(R.string.application_lock, ErrorNo.NO_0205);
                        }
                        AppLockManager.lockApp(AppLockType.ACCOUNT_VALIDATE, msg);

                    } else {
                        dMagazineAccountLogout(accountType, com.ixvano.dmagazine.R.string.cancellation_contract_user_can_not_check);
                    }


                    // チェック処理終了
                    finishCheckAccountValidity();

                } else {  // for result is true

                    // The second expiry check sees any expire date stored by the server response
                    // handler.
                    boolean newExpireDateResult = SessionManager.getInstance().checkExpireDate(accountType);
                    Timber.d("newExpireDateResult=%b", newExpireDateResult);

                    if (newExpireDateResult) {    // 有効期限が切れていなければ検証成功

                        // A confirmed valid SUB records the current timestamp as its last access.
                        SessionManager.getInstance().setLastAccessDate(accountType, DateUtility.getTimeStamp());
                        // アプリロック解除
                        AppLockManager.unlockApp(AppLockType.ACCOUNT_VALIDATE);

                        // チェック処理終了
                        finishCheckAccountValidity();


                    } else {

                        /*-------------------
                            有効期限のチェック
                        -------------------*/
                        Date localDate = new Date();  // 現在の端末時刻

                        // Uses the server date stored by checkAccountValidityToServer during this
                        // same validation.
                        Date serverDate = Authentication.getServerDate();
                        if (serverDate == null) {
                            ExecutorService es = Executors.newSingleThreadExecutor();
                            es.execute(() -> {

                                String showDlgMsg = ContextUtility.getContext().getString(R.string.force_finish);
                                ShowForceFinishDialog.getInstance().showForceFinishDialog(showDlgMsg);
                            });
                            return;
                        }

                        // サーバ日時とクライアント日時の差(分)
                        long timeDiffMin = (localDate.getTime() - serverDate.getTime()) / (1000*60);
                        // The gap is signed and cut down to whole minutes. If the device is 3
                        // minutes ahead, or behind the server, the session is treated as truly
                        // expired; if it is 7 minutes ahead, it is treated as clock tampering.
                        // Both cases end in a logout.
                        Timber.d("timeDiffMin=%d", timeDiffMin);

                        // 端末時刻がサーバ時刻より5分以上進んでいない場合
                        if (timeDiffMin < 5) {

                            // 有効期限切れとしてログアウト
                            LogGenerate.addErrorLog(PriorityType.HIGH,
                                    ComponentCode.MWSDK_CORE, ErrorNo.NO_0206, "2,%s", serverDate);

                            // Neither logout branch calls finishCheckAccountValidity here;
                            // completeLogout calls it once the user closes the logout dialog.
                            SessionUtility.initializeLastAccessDate();
                            accountLogout(MwDialogMessage.dialogMsg(com.ixvano.dmagazine.R.string.expire_date_error, ErrorNo.NO_0206), accountType);

                        } else {

                            // 端末時刻改ざんとしてログアウト
                            LogGenerate.addErrorLog(PriorityType.HIGH,
                                    ComponentCode.MWSDK_CORE, ErrorNo.NO_0206, "3,%s", serverDate);

                            SessionUtility.initializeLastAccessDate();
                            accountLogout(MwDialogMessage.dialogMsg(com.ixvano.dmagazine.R.string.time_trick_detect_logout ,ErrorNo.NO_0206), accountType);

                        }

                    }

                }

            });

        /*---------------------------------------------------
            LastAccessDate の確認
        ----------------------------------------------------*/
        } else {

            // アカウント検証
            checkAccountValidityToServer(accountType, new AccountValidityCallback() {
                // Handles MAIN, and SUB with a still-valid expire date. A failed server check is
                // tolerated when the last access date still passes.
                @Override
                public void onFinished(boolean result, MwException exception) {

                    boolean lastAccessDateResult = SessionManager.getInstance().checkLastAccessDate(accountType);
                    Timber.d("lastAccessDateResult=%b", lastAccessDateResult);

                    // Either signal is enough: a valid last access date, or a successful server
                    // result, refreshes the last access timestamp.
                    if (lastAccessDateResult || result) {
                        SessionManager.getInstance().setLastAccessDate(accountType, DateUtility.getTimeStamp());
                        if (accountType == AccountType.SUB) {
                            boolean expireDateResult = SessionManager.getInstance().checkExpireDate(accountType);
                            // The validation lock is lifted only for SUB, and only when both the
                            // server result and the expire date are good.
                            if (result && expireDateResult) {
                                // アプリロック解除
                                AppLockManager.unlockApp(AppLockType.ACCOUNT_VALIDATE);
                            }
                        }
                    } else {
                        // 端末時刻改ざんとしてアプリロック
                        LogGenerate.addErrorLog(PriorityType.HIGH,
                                ComponentCode.MWSDK_CORE, ErrorNo.NO_0206, "4,%s", SessionManager.getInstance().getLastAccessDate(accountType));
                        // When the server check and the last access date both fail, this is
                        // treated as clock tampering, and the logged value is the stored last
                        // access date.
                        AppLockManager.lockApp(AppLockType.TIME_TRICK_ACCOUNT_VALIDATE);
                    }

                    // Called on every outcome of this branch, including the lock.
                    finishCheckAccountValidity();
                }
            });
        }

        Timber.d("end checkAccountValidity");
    }

    /**
     * アカウント検証チェック終了処理
     */
    private void finishCheckAccountValidity() {
        Timber.d("finishCheckAccountValidity()");
        // Cancels the top activity's progress dialog and empties the whole dialog map.
        cancelProgressDialog();

        // Also set on the no-session and skip paths, so true means that a check ended, not that
        // the account passed.
        mIsAccountValidityCheckSuccess = true;
        mIsAccountValidateProcessing.set(false);

        AccountValidateFinishedCallback callback;
        // The pending callback is taken and cleared under the lock so it runs only once; it is
        // then invoked outside the lock.
        synchronized (ACCOUNT_VALIDATE_LOCK) {
            callback = mAccountValidateFinishedCallback;
            if (callback != null) mAccountValidateFinishedCallback = null;
        }

        if (callback != null) {
            Timber.d("mAccountValidateFinishedCallback call.");
            callback.onFinished();
        }
    }

    /**
     * ログアウトするか否かの確認ダイヤログ表示処理
     *
     * @param callback ログアウト後のコールバック
     */
    public void confirmAccountLogout(final FragmentActivity context, final LogoutCallback callback) {

        // A null activity shows nothing, and the callback is never called.
        if (context != null) {

            // ログアウト確認ダイヤログ生成
            MainHandler.post(() -> {
                android.app.AlertDialog.Builder builder = CommonDialogBuilder.instance(context);
                builder.setTitle("")
                        .setMessage(com.ixvano.dmagazine.R.string.logout_popup_confirm)
                        .setNegativeButton(R.string.btn_no, (dialog, which) -> {
                            if (callback != null) callback.onFinished(false);  // No
                        })
                        .setPositiveButton(R.string.btn_yes, (dialog, which) -> {
                            // The caller is told yes before the logout starts; the logout always
                            // targets MAIN and uses the non-forced completion message.
                            if (callback != null) callback.onFinished(true);  // Yes

                            // ログアウト実行
                            accountLogout(ContextUtility.getContext().getString(com.ixvano.dmagazine.R.string.logout_complete_notforce), AccountType.MAIN);
                        })
                        .setCancelable(false)
                        .show();
            });
        }
    }

    // ログアウト
    public void accountLogout(String logoutMessage, AccountType targetAccount) {
        // Defaults to trying cache deletion, which makes completeLogout finish all activities.
        accountLogout(logoutMessage, targetAccount, true);
    }

    public void accountLogout(String logoutMessage, AccountType targetAccount, boolean isTryDeleteCache) {
        // Passing no completion callback selects the flow with a progress dialog and a completion
        // dialog.
        accountLogout(logoutMessage, targetAccount, isTryDeleteCache, null);
    }

    public void accountLogout(AccountType accountType, CompleteLogoutCallback callback) {
        // With a callback, no dialogs are shown, so neither the message nor the cache flag is
        // used.
        accountLogout(null, accountType, false, callback);
    }


    private void accountLogout(String logoutMessage, AccountType targetAccount, boolean isTryDeleteCache, CompleteLogoutCallback callback) {
        Timber.d("accountLogout(%s)", logoutMessage);
        // 強制ログアウトフラグ設定("強制ログアウトチェック"フラグ)
        boolean isActiveSession = setForceLogout(true);
        // A second request during a logout returns here, and any callback it supplied is never
        // called.
        if (!isActiveSession) {
            Timber.d("accountLogout: Already logged out.");
            return;
        }

        // ロック画面のダイアログ表示有の場合非表示にする
        AppLockManager.setIsAppFinished(false);
        // Closes any app-lock dialog so it does not cover the logout dialogs.
        AppLockManager.dismissAppLockDialog(null);

        // mainアカウントのログアウトの場合は本棚同期とロックを解除する
        if (targetAccount == AccountType.MAIN) {
            // Only a MAIN logout releases the bookshelf lock and clears the list id.
            BehaviorManager.setBookshelfLocked(false);
            BehaviorManager.setListId(null);
        }

        if (callback == null) {
            ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(new Runnable() {
                @Override
                public void run() {
                    // プログレスダイヤログ表示
                    FragmentActivity topActivity = ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
                    // The progress dialog belongs to whichever activity is on top when the posted
                    // runnable runs.
                    mLogoutProgressDialog = CommonDialogBuilder.buildProgressDialog(topActivity);
                    mLogoutProgressDialog.setMessage(topActivity.getString(com.ixvano.dmagazine.R.string.during_logout));
                    mLogoutProgressDialog.setCancelable(false);
                    mLogoutProgressDialog.show();
                }
            });
        }

        // 閲覧履歴用アカウントID取得
        ReadingHistoryUtility.getAccountIdForReadingHistory();

        // Runs on the manager's executor thread: the server and session cleanup first, then either
        // the dialog flow or the callback path.
        Runnable asyncLogoutRunnable = () -> {
            // 1. サーバーから端末を削除し、アカウントデータをクリア
            accountLogout(targetAccount, true);

            // 2. ログアウト完了ダイアログ表示（はい：キャッシュ削除後に完了処理、いいえ：そのまま完了処理）
            if (callback == null) {
                // Hops to the main thread and then through the pausable handler before replacing
                // the progress dialog with the completion prompt.
                MainHandler.post(() -> ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(() -> {
                    if (mLogoutProgressDialog != null && mLogoutProgressDialog.isShowing()) {
                        mLogoutProgressDialog.dismiss();
                    }
                    mLogoutProgressDialog = null;
                    android.app.AlertDialog.Builder builder = CommonDialogBuilder.instance(ActivityLifecycleUtility.getInstance().getCurrentTopActivity());
                    builder.setTitle("")
                            .setMessage(logoutMessage)
                            .setPositiveButton(R.string.btn_yes, (dialog, which) -> {
                                // Yes clears the active viewer product and deletes caches on the
                                // executor; completeLogout runs only after the deletion finishes.
                                ContentManager.setActiveViewerProductId(null);
                                deleteAllCache( () -> {
                                    completeLogout(isTryDeleteCache);
                                });
                            })
                            .setNegativeButton(R.string.btn_no, (dialog, which) -> {
                                // No skips cache deletion and completes the logout at once.
                                completeLogout(isTryDeleteCache);
                            })
                            .setCancelable(false)
                            .show();
                }));
            } else {
                // The callback path finishes validation and clears the force-logout flag directly,
                // because completeLogout is not used here.
                finishCheckAccountValidity();
                getInstance().setForceLogout(false);
                callback.onFinished();
            }
        };

        // The same single thread later runs deleteAllCache, so cache deletion is queued behind any
        // logout work still pending.
        mExecutorService.execute(asyncLogoutRunnable);
    }

    // ログアウト
    public void accountLogout(AccountType accountType, boolean isSessionLogout) {
        // Runs synchronously on the calling thread; the dialog flow calls it from the executor
        // with isSessionLogout true.
        Timber.d("Start accountLogout()");

        // エラーログ
        LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.MWSDK_CUSTOM, ErrorNo.NO_1204, "");

        //--------------------------------------
            // サーバーの端末情報を更新
        //--------------------------------------
        if (Reachability.isNetworkingAvailable()) {
            // The server device record is updated only when a network is available and the account
            // is not a business login.
            if (!ServiceManager.getInstance().isBizLogin(accountType)) {
                DeviceManager.getInstance().updateDevice(true, accountType);
            }
        }

        // A business-login SUB also asks for a temporary-account logout; the result is only
        // logged.
        if (ServiceManager.getInstance().isBizLogin(AccountType.SUB)) {
            TempAccountManager.getInstance().requestTempAccountLogout(AccountType.SUB, new TempAccountManager.TempAccountCallback() {
                @Override
                public void onFinished(String userId, boolean result) {
                    Timber.d("accountLogout()->TempAccountCallback#onFinished(%s, %s)", userId, result);
                }
            });
        }

        //--------------------------------------
            // 当該アカウントのセッションを削除
        //--------------------------------------
        ServiceManager serverManager = ServiceManager.getInstance();
        // サブアカウントのログアウトの場合に、保持するユーザID情報をクリアする
        if ((accountType == AccountType.SUB) && !serverManager.isPFaccount(serverManager.getServiceId(AccountType.MAIN))) {
            // セッションクリア処理実施
            CustomConfig.clearAccountDataForOnlySub();
        } else {

            // セッションクリア処理実施
            TopViewRelation.removeState();

            // Extra cookies are cleared only when a session logout is requested.
            if (isSessionLogout) {
                ServiceManager.getInstance().clearNoMaskingCookie();
            }

            // 最終書籍詳細等表示情報を削除
            LastPageInfoManager.removeAllInfo();
            // Reached when logging out MAIN, or SUB while MAIN's service id is a PF account; all
            // account data is cleared here, instead of the SUB-only clear.
            CustomConfig.clearAccountData();

            CartManager.logoutForCart();
        }

        // Recommended articles are deleted on both branches.
        RecommendArticleManager.getInstance().deleteAllRecommendArticle();

        Timber.d("End accountLogout()");
    }

    // キャッシュ削除処理
    void deleteAllCache(DeleteCacheCallback cb) {
        // Deletion runs on the manager's executor and the callback is posted to the main thread; a
        // null callback is allowed.
        mExecutorService.execute(() -> {
            Timber.d("Start deleteCache.");
            ContentManager.deleteAllCaches();

            MainHandler.post(() -> {
                if (cb != null) cb.onFinished();
            });
        });
    }

    // ログアウト完了処理
    private void completeLogout(boolean isTryDeleteCache) {
        Timber.d("Start completeLogout");

        // Ends any validation state before the force-logout flag is cleared.
        finishCheckAccountValidity();

        // 強制ログアウトフラグ解除
        getInstance().setForceLogout(false);

        // When cache deletion was tried, all activities are finished; otherwise the force-finish
        // dialog is shown from a new thread.
        if (isTryDeleteCache) {
            ActivityLifecycleUtility.getInstance().finishAllActivity(true);
        } else {
            ExecutorService es = Executors.newSingleThreadExecutor();
            es.execute(() -> {

                String showDlgMsg = ContextUtility.getContext().getString(R.string.force_finish);
                ShowForceFinishDialog.getInstance().showForceFinishDialog(showDlgMsg);
            });
        }
    }

    private void cancelProgressDialog() {

        FragmentActivity topActivity = ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
        cancelProgressDialog(topActivity);
    }

    private void cancelProgressDialog(FragmentActivity pActivity) {

        Timber.d("cancelProgressDialog(%s)", pActivity);
        // Only the given activity's dialog is cancelled, but clear also drops the entries for
        // every other activity without cancelling them.
        if (progressDialogMap.containsKey(pActivity)) {
            ProgressDialog dialog = progressDialogMap.get(pActivity);
            dialog.cancel();
        }
        progressDialogMap.clear();
    }

    private void showProgressDialog(FragmentActivity pActivity) {

        Timber.d("showProgressDialog(%s)", pActivity);
        // A repeat call for the same activity does nothing while its entry remains in the map.
        if (!progressDialogMap.containsKey(pActivity)) {

            ProgressDialog progressDialog = CommonDialogBuilder.buildProgressDialog(pActivity);
            progressDialog.setMessage(pActivity.getString(com.ixvano.dmagazine.R.string.processing));
            progressDialog.setCancelable(false);
            progressDialog.show();

            progressDialogMap.put(pActivity, progressDialog);
        }
    }

    public static boolean isDAccountConnect(String connectId) {
        // Delegates entirely to ServiceManager's subscription-contract check.
        return ServiceManager.getInstance().isDAccountSubscriptionContract(connectId);
    }

    /**
     * Registered by startAccountValidate while a check is running, and invoked once by
     * finishCheckAccountValidity.
     */
    public interface AccountValidateFinishedCallback {
        void onFinished();
    }

    // ログアウト確認ダイヤログ用のコールバックインターフェース定義
    public interface LogoutCallback {
        void onFinished(boolean logout);
    }

    // キャッシュ削除用のコールバックインターフェース定義
    public interface DeleteCacheCallback {
        void onFinished();
    }

    // ログアウト完了通知用のコールバックインターフェース定義
    public interface CompleteLogoutCallback {
        void onFinished();
    }

    public void updateAccessDcmBasis() {
        // Consumed by the next checkAccountValidityToServer request, which clears it.
        mIsAccessDcmBasis.set(true);
    }

    // アカウント検証チェック完了コールバック
    public interface AccountValidityCallback {
        /**
         * true means the account was accepted, including the case where the app was locked for
         * clock tampering; false covers NG results and missing response data.
         */
        void onFinished(boolean result, MwException exception);
    }

}
