/*
 * Runs the app's login sequence. It picks the service type for each account slot (MAIN and SUB),
 * starts the account-login web activity, the gift-code login or the temporary-use check, and then
 * runs the post-login steps that end on the last viewer or the top screen. Entry points are
 * handleLoginView, serviceSelection and openExtendedAccountLogin. Every success or preview path
 * meets at contentSelection, which continues through contentSelection2CheckLocation,
 * needCheckDeleteSubData, loginContentSelection2, openAppTop, updateMetadataAndRichNotification
 * and launchTopActivity. The public fields nextViewType, mProduct, tempServiceId and tempLoginUri
 * are set by callers and read later in that chain. Dialogs are posted to UI handlers, and slow
 * work runs on executors, so mActivity must be a BaseActivity, and on several paths a
 * StartUpActivity.
 */
package com.ixvano.dmagazine.custom;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.ixvano.dmagazine.account.ExtendedAccountLoginViewActivity;
import com.ixvano.dmagazine.account.LoginType;
import com.ixvano.dmagazine.custom.analytics.DocomoAnalyticsManager;
import com.ixvano.dmagazine.custom.daccount.DAccountManager;
import com.ixvano.dmagazine.custom.dmagazinebusinessaccount.TempAccountManager;
import com.ixvano.dmagazine.custom.dmagazineservice.DMagazineServiceManager;
import com.ixvano.dmagazine.custom.utilities.CustomAppData;
import com.ixvano.dmagazine.startup.DMagazineUrlScheme;
import com.ixvano.dmagazine.startup.StartUpActivity;
import com.ixvano.dmagazine.startup.onboarding.LocationPermissionFragment;
import com.ixvano.dmagazine.startup.onboarding.LoginSelectFragment;
import com.ixvano.dmagazine.top.TopActivity;
import com.ixvano.dmagazine.top.TopMenuActivity;
import com.ixvano.dmagazine.top.TopNotification;
import com.ixvano.dmagazine.top.TopViewRelation;
import com.ixvano.dmagazine.viewer.ViewerActivity;
import com.ixvano.dmagazine.viewer.ViewerManager;
import com.ixvano.dmagazine.window.webview.cart.CartManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.ixrivo.app.R;
import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.authentication.Authentication;
import jp.ixrivo.app.common.favorite.FavoriteDownloadManager;
import jp.ixrivo.app.common.favorite.FavoriteManager;
import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.ordinary.OrdinaryDialogFragment;
import jp.ixrivo.app.common.owned.RichOwnedManagerV2;
import jp.ixrivo.app.common.pushnotification.PushNotification;
import jp.ixrivo.app.common.startup.NextViewType;
import jp.ixrivo.app.common.startup.TagIdToNextViewConverter;
import jp.ixrivo.app.common.ticket.TicketManager;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.BaseActivity;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.common.util.DeviceUtility;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.common.util.MwDialogMessage;
import jp.ixrivo.app.common.util.MwException;
import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.common.util.ServerUtility;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.common.util.network.Reachability;
import jp.ixrivo.app.common.util.storage.StorageUtility;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;
import jp.ixrivo.app.core.content.content.ContentManager;
import jp.ixrivo.app.core.content.content.ContentType;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.metadata.JsonContentQualifiedInfo;
import jp.ixrivo.app.core.content.metadata.MetadataManager;
import jp.ixrivo.app.core.content.metadata.MetadataWrapper;
import jp.ixrivo.app.core.content.metadata.ProductsManager;
import jp.ixrivo.app.core.content.metadata.QualifiedInfoUpdateCallback;
import jp.ixrivo.app.core.content.metadata.ServiceSelect;
import jp.ixrivo.app.core.identity.applock.AppLockManager;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.behavior.JsonServiceItems;
import jp.ixrivo.app.core.identity.behavior.Plan;
import jp.ixrivo.app.core.identity.behavior.PlanInfoDownloadCallback;
import jp.ixrivo.app.core.identity.behavior.ServiceItemsController;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.key.KeyManager;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.service.ServiceType;
import jp.ixrivo.app.core.identity.service.ServiceTypeHC;
import jp.ixrivo.app.core.identity.session.SessionManager;

import timber.log.Timber;

public class LoginManager {

    /**
     * Fixed list ID passed to ViewerManager.openContent for every viewer this class opens,
     * whatever the list ID stored in BehaviorManager.
     */
    private static final String LIST_ID_DIRECT = "00_000000";

    /* 認証後の画面遷移種別 */
    public NextViewType nextViewType = NextViewType.NEXTVIEW_TOPVIEW;
    /* 認証後に開く誌面 */
    public Product mProduct;

    /* ログイン認証後に開く特定のカテゴリ */
    public boolean isCategoryLaunch = false;
    /* ログイン認証後MENUからの認証か判別するFLG */
    public boolean isMenuLogin = false;

    /* 一時ID保持用変数 */
    public String tempServiceId;
    /* 一時ログインURL保持用変数 */
    public String tempLoginUri;

    /**
     * Single-element array so the anonymous re-login callbacks can set it, and so the same holder
     * object can be handed to StartUpActivity in loginContentSelection2. It becomes true only when
     * startTryTempRelogin reports success, and nothing in this class sets it back to false.
     */
    private final boolean[] mTempReLoginFinished = new boolean[]{false};
    // Activity
    private FragmentActivity mActivity;

    /**
     * True only when built through the StartUpActivity constructor; loginContentSelection2 uses it
     * to hand the rest of the flow to StartUpActivity instead of handling navigation here.
     */
    private boolean mIsStartUp = false;
    /**
     * Forwarded unchanged as the "different_account_login" extra of every login activity started
     * by openExtendedViewActivity.
     */
    private boolean mIsDiffLogin = false;

    /**
     * One worker thread shared by backgroundTask and deleteSubData, so a temporary-use check and a
     * sub-account logout from the same manager never run at the same time and run in submission
     * order.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    /**
     * ログインシーケンス制御用のクラスコンストラクタ
     *
     * @param activity 起動中Activity
     */
    public LoginManager(FragmentActivity activity) {
        // Delegates with isDiffAccone false, so login screens opened through this manager are not
        // marked as a different-account login.
        this(activity, false);
    }

    /**
     * ログインシーケンス制御用のクラスコンストラクタ
     *
     * @param activity     起動中Activity
     * @param isDiffAccone 別アカウントでのログインか
     */
    public LoginManager(FragmentActivity activity, boolean isDiffAccone) {
        mActivity = activity;
        mIsDiffLogin = isDiffAccone;
    }

    /**
     * ログインシーケンス制御用のクラスコンストラクタ
     *
     * @param activity 起動中Activity
     */
    public LoginManager(StartUpActivity activity) {
        // The cast selects the FragmentActivity constructor rather than calling this one again;
        // the startup flag is set afterwards, so only this constructor marks the manager as
        // started from StartUpActivity.
        this((FragmentActivity) activity);
        mIsStartUp = true;
    }

    /**
     * Handlerを取得する
     */
    private Handler getPausablePostHandler() {
        // The cast means every dialog-posting method here throws if mActivity is not a
        // BaseActivity.
        return ((BaseActivity) mActivity).getPausablePostHandler();
    }

    /***** Public Methods *******************************************************/

    /**
     * Appからのログインなど
     *
     * @param type ログインタイプ
     */
    public void prepareForLoginWithStartUp(LoginViewType type) {
        // Restarts StartUpActivity and lets it run the login for the given view type, instead of
        // starting the login screen from the current activity.
        Timber.d("prepareForLoginWithStartUp(): viewType=%s", type);
        // 一度StartUpActivityに遷移
        Intent intent = new Intent(mActivity.getApplication(), StartUpActivity.class);
        // CLEAR_TOP with SINGLE_TOP closes every activity above an existing StartUpActivity and
        // hands it this intent instead of creating a second instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // リストIDをnullに
        BehaviorManager.setListId(null);

        // メニューからログイン呼び出しの場合はログインタイプだけintentに追加
        intent.putExtra("loginMenu", true);
        // Only the ordinal is sent, so the receiver has to map it back through LoginViewType's
        // constant order; reordering the enum constants changes which login the receiver starts.
        intent.putExtra("loginViewType", type.ordinal());

        mActivity.startActivity(intent);
    }

    /**
     * 対象ドキュメントのみ認証が必要な場合のログイン処理
     *
     * @param activity FragmentActivity
     */
    public static void openAuthorizedLogin(FragmentActivity activity) {
        // When offline, shows a non-cancelable error dialog and stops. Only when the caller is a
        // TopActivity does closing the dialog tell TopActivity to end its web view.
        if (!Reachability.isNetworkingAvailable()) {
            ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(
                    () -> CommonDialogBuilder.instance(activity)
                            .setMessage(MwDialogMessage.dialogMsg(R.string.failed_page_get, ErrorNo.NO_2010))
                            .setPositiveButton(activity.getString(R.string.btn_close), (dialog, which) -> {
                                if (activity instanceof TopActivity) {
                                    Timber.d("Send endWebView to TopActivity.");
                                    TopNotification.getInstance().notifyEndWebView();
                                }
                            }).setCancelable(false).show());
            return;
        }

        // 認証あり（登録済みアカウントでログイン画面を表示する）
        LoginManager loginManager = new LoginManager(activity);
        // Online, a new manager is built for the activity (not a startup manager, not a
        // different-account login) and sent down the AUTO_AUTH branch, which uses request code 18.
        loginManager.handleLoginView(LoginViewType.AUTO_AUTH);
    }

    /**
     * Login処理の呼び出し
     *
     * @param viewType LoginView参照種類
     * @see LoginViewType
     */
    public void handleLoginView(LoginViewType viewType) {
        Timber.d("handleLoginView(): viewtype=%s", viewType);
        // Cleared before any branch runs, because openViewer, openAppTop and launchTopActivity
        // stop silently while the force-logout flag is set.
        DMagazineServiceManager.getInstance().setForceLogout(false);

        switch (viewType) {
            case AUTH:
                // 認証あり
                openAuthorizedLogin(LoginType.AUTH, false);
                break;
            case AUTO_AUTH:
                //認証あり(アカウントが存在する場合、すみやかに本人インスタンスを生成しログインとする)
                openAuthorizedLogin(LoginType.AUTO_AUTH, false, 18);
                break;
            case OTHER:
                // 他社アカウント連携
                openAuthorizedLogin(LoginType.AUTO_AUTH, false);
                break;
            case GIFT:
                // ギフトコード
                giftCodeLogin();
                break;
            case SESSION:
                // セッションチェック
                callSessionValidate();
                break;
            case TEMP:
                //一時利用
                locationPermissionAndTempModeLogin(false);
                break;
            case TEST:
                // テストアカウント
                startTestLogin(createDummyAccountInfo());
                break;
            case PREVIEW:
                //プレビュー
                ServiceManager serviceManager = ServiceManager.getInstance();
                // If MAIN is not logged in, both slots become PREVIEW. Otherwise only SUB becomes
                // PREVIEW and the MAIN login is kept. Both cases then go on to content selection.
                if (serviceManager.isNotLoggedIn(AccountType.MAIN)) {
                    // メイン、サブのどちらも未ログイン
                    DMagazineServiceManager.getInstance().serviceIdSelector(ServiceType.PREVIEW, AccountType.BOTH);
                } else {
                    // メインログイン済み、サブは未ログイン
                    DMagazineServiceManager.getInstance().serviceIdSelector(ServiceType.PREVIEW, AccountType.SUB);
                }
                contentSelection();
                break;
            case BOOK_SHELF_LOCK_RELEASE_AUTH:
                // 書棚ロック解除 アカウント連携あり
                openAuthorizedLogin(LoginType.AUTH, false, 5, true);
                break;
            case BOOK_SHELF_LOCK_RELEASE_AUTO:
                // 書棚ロック解除 認証あり(登録済みアカウントでログイン画面を表示する)
                openAuthorizedLogin(LoginType.AUTO_AUTH, false, 19, true);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the gift-code login for the first service type in the currently valid tempAvailable
     * block that has both a login URI and a service ID. If no entry qualifies, the loop ends and
     * nothing is opened or logged.
     */
    public void giftCodeLogin() {
        JsonServiceItems serviceItem = getServiceItems();
        if (serviceItem != null && serviceItem.getTempAvailable() != null) {
            for (JsonServiceItems.ServiceTypes serviceTypes : serviceItem.getTempAvailable().getServiceTypes()) {
                if (!TextUtils.isEmpty(serviceTypes.getLoginUri()) && !TextUtils.isEmpty(serviceTypes.getServiceId())) {
                    openGiftCodeLogin(serviceTypes.getLoginUri(), serviceTypes.getServiceId());
                    break;
                }
            }
        } else {
            Timber.d("handleLoginView(): serviceItem=null");
        }
    }

    /**
     * サービスID選定
     */
    public void serviceSelection() {
        // Decides how startup continues from the stored MAIN and SUB sessions: straight to content
        // selection, to an automatic login, or to a login or onboarding screen.
        Timber.d("START serviceSelection()");
        // forceLogoutステータス初期化
        DMagazineServiceManager.getInstance().setForceLogout(false);

        if (CustomConfig.checkSessionExistence(AccountType.MAIN)) {
            // Both sessions exist and the account is not on the free plan: nothing needs choosing,
            // so content selection runs at once. Otherwise SUB is switched to PREVIEW (except on
            // the free plan) before the automatic login.
            if (CustomConfig.checkSessionExistence(AccountType.SUB) && !ServiceManager.getInstance().isFreePlanAccount()) {
                // メイン、サブ両方ログイン済み
                contentSelection();
            } else {
                // メインアカウントのみ有効の場合、
                // またはフリープランログイン時
                if (!ServiceManager.getInstance().isFreePlanAccount()) {
                    // サブアカウントをプレビューに変更。
                    DMagazineServiceManager.getInstance().serviceIdSelector(ServiceType.PREVIEW, AccountType.SUB);
                }
                // 自動ログイン。
                if (mActivity instanceof StartUpActivity) {
                    ((StartUpActivity) mActivity).otherAutoLogin();
                } else {
                    // 起動中のActivityをすべて閉じる
                    ActivityLifecycleUtility.getInstance().finishAllActivity(true);
                }
            }
        } else {
            // Without a MAIN session, both slots are reset to PREVIEW and the favorite-send flag
            // is cleared before the HC pattern picks the next screen.
            DMagazineServiceManager.getInstance().serviceIdSelector(ServiceType.PREVIEW, AccountType.BOTH);
            Configuration.put(ConfigurationKey.IS_SEND_ALL_FAVORITE_INFO, false);
            // HCパターン判定
            DMagazineServiceManager magazineServiceManager = DMagazineServiceManager.getInstance();
            ServiceTypeHC serviceTypeHC = CustomConfig.checkServiceTypeHC();
            Timber.d("(HC)%s", serviceTypeHC);
            // Neither of the branches below is taken for DEMO, so only the branches below need
            // StartUpActivity. When onboarding has been viewed, the || short-circuits and
            // isAutoGiftCodeLogin is not called. In every other case mActivity is cast to
            // StartUpActivity.
            if (serviceTypeHC == ServiceTypeHC.DEMO) {
                // デモの場合はデモとしてコンテンツ選定へ進む
                magazineServiceManager.serviceIdSelector(ServiceType.DEMO, AccountType.SUB);
                contentSelection();
            } else if (CustomAppData.isViewOnboarding() || ((StartUpActivity) mActivity).isAutoGiftCodeLogin()) {
                // 認証あり（登録済みアカウントでログイン画面を表示する）
                openAuthorizedLogin(LoginType.AUTO_AUTH, false, 5, false, false);
            } else {
                // オンボーディング画面の場合
                ((StartUpActivity) mActivity).openOnboradingFragment(LoginSelectFragment.newInstance());
            }
        }

    }

    /**
     * サービスID選定後のログイン種に応じた「アカウント連携であるか」or「非連携のアカウント認証」処理
     *
     * @param loginType     ログインタイプ。AUTH(アカウント連携ログイン)ならtrue,AUTO_AUTH(アカウント未登録でも登録済みのアカウントの表示を行う)ならfalse
     * @param operationFlag 操作ログ出力フラグ
     */
    public void openAuthorizedLogin(LoginType loginType, boolean operationFlag) {
        // Each overload below fills one more default: request code 5, no bookshelf-lock release,
        // and a visible login form.
        openAuthorizedLogin(loginType, operationFlag, 5);
    }

    /**
     * サービスID選定後のログイン種に応じた「アカウント連携であるか」or「非連携のアカウント認証」処理
     *
     * @param loginType     ログインタイプ。AUTH(アカウント連携ログイン)ならtrue,AUTO_AUTH(アカウント未登録でも登録済みのアカウントの表示を行う)ならfalse
     * @param operationFlag 操作ログ出力フラグ
     * @param requestCode   ログイン後に使う requestCode
     */
    public void openAuthorizedLogin(LoginType loginType, boolean operationFlag, int requestCode) {
        openAuthorizedLogin(loginType, operationFlag, requestCode, false);
    }

    /**
     * サービスID選定後のログイン種に応じた「アカウント連携であるか」or「非連携のアカウント認証」処理
     *
     * @param loginType       ログインタイプ。AUTH(アカウント連携ログイン)ならtrue,AUTO_AUTH(アカウント未登録でも登録済みのアカウントの表示を行う)ならfalse
     * @param operationFlag   操作ログ出力フラグ
     * @param requestCode     ログイン後に使う requestCode
     * @param isBookShelfLock 書棚ロック解除ステータス
     */
    public void openAuthorizedLogin(LoginType loginType, boolean operationFlag, int requestCode, boolean isBookShelfLock) {
        openAuthorizedLogin(loginType, operationFlag, requestCode, isBookShelfLock, true);
    }

    /**
     * サービスID選定後のログイン種に応じた「アカウント連携であるか」or「非連携のアカウント認証」処理
     *
     * @param loginType       ログインタイプ。AUTH(アカウント連携ログイン)ならtrue,AUTO_AUTH(アカウント未登録でも登録済みのアカウントの表示を行う)ならfalse
     * @param operationFlag   操作ログ出力フラグ
     * @param requestCode     ログイン後に使う requestCode
     * @param isBookShelfLock 書棚ロック解除ステータス
     * @param isViewLoginForm ログインフォームを表示するFlg
     */
    public void openAuthorizedLogin(LoginType loginType, boolean operationFlag, int requestCode, boolean isBookShelfLock, boolean isViewLoginForm) {
        Timber.d("openAuthorizedLogin loginType=%s, operationFlag=%s", loginType, operationFlag);

        String loginUrl = null;
        // IDとURLを決める
        String ownerId = "DM552";
        // Only AUTH uses tempServiceId and tempLoginUri, each one separately. With AUTH, an empty
        // tempServiceId and a non-empty tempLoginUri, the default owner ID goes with that URI. Any
        // other type uses the server manager's standard login view URL with the default owner ID.
        if (loginType == LoginType.AUTH) {
            if (!TextUtils.isEmpty(tempServiceId)) {
                ownerId = tempServiceId;
            }
            if (TextUtils.isEmpty(tempLoginUri)) {
                loginUrl = ServerManager.getInstance().getUrlForGetMwAccountLoginView();
            } else {
                loginUrl = tempLoginUri;
            }
        } else {
            loginUrl = ServerManager.getInstance().getUrlForGetMwAccountLoginView();
        }
        // No gift-code ID is sent on this path; only openExtendedAccountLogin passes one.
        openExtendedViewActivity(loginType, loginUrl, ownerId, null, operationFlag, requestCode, isBookShelfLock, isViewLoginForm);
    }

    /**
     * セッションチェック
     */
    private void callSessionValidate() {
        // Uses the first non-empty exparam among the valid tempAvailable service types as a URL
        // and opens it with ACTION_VIEW in a new task. Missing service items, no exparam, or no
        // activity able to handle the URL all end in loginFailure, which falls back to preview.
        Timber.d("callSessionValidate()");
        JsonServiceItems serviceItem = getServiceItems();
        if (serviceItem != null && serviceItem.getTempAvailable() != null) {
            String exparam = null;
            for (JsonServiceItems.ServiceTypes sType : serviceItem.getTempAvailable().getServiceTypes()) {
                if (!TextUtils.isEmpty(sType.getExparam())) {
                    exparam = sType.getExparam();
                    Timber.d("callSessionValidate(): url=%s", exparam);
                    break;
                }
            }

            if (TextUtils.isEmpty(exparam)) {
                Timber.d("callSessionValidate(): url=null");
                loginFailure();
                return;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(exparam));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                mActivity.startActivity(intent);
            } catch (ActivityNotFoundException exception) {
                Timber.e(exception, "Failed to start browser!");
                loginFailure();
            }
        } else {
            Timber.d("callSessionValidate(): serviceItems=null");
            loginFailure();
        }
    }

    /**
     * ギフトコードポップアップ起動・ログイン
     *
     * @param loginUrl  ログインURL
     * @param serviceId serviceId
     */
    private void openGiftCodeLogin(String loginUrl, String serviceId) {
        // Gift-code login uses LoginType.OTHER with request code 5, no operation-history flag and
        // no gift-code ID.
        openExtendedViewActivity(LoginType.OTHER, loginUrl, serviceId, null, false);
    }

    /**
     * サービスタイプが他社アカウント提携ログインの場合の、アカウント連携ログインポップアップ起動。
     *
     * @param uri 遷移先のuri
     */
    public void openExtendedAccountLogin(final Uri uri) {
        // Service items are refreshed first, so the service-ID lookup inside the callback sees
        // current data. The "gc" and "sid" URI parameters are read only if DMagazineUrlScheme can
        // parse the URI; otherwise both stay empty strings.
        BehaviorManager.updateServiceItems(result -> {
            Timber.d("openExtendedAccountLogin(): updateServiceItems->result : %s", result.toString());
            String gcId = "";
            String sId = "";
            DMagazineUrlScheme scheme = DMagazineUrlScheme.parse(uri.toString());
            if (scheme != null) {
                gcId = scheme.getParam("gc");
                sId = scheme.getParam("sid");
            }

            // sIdに紐づくログインURLを取得する
            String loginUri = ServerManager.getInstance().getUrlFromServiceItemsTempOff(sId);
            // LoginUriが空だったらserviceIdを空にする
            String serviceId = TextUtils.isEmpty(loginUri) ? "" : sId;

            openExtendedViewActivity(LoginType.AUTO_OTHER, loginUri, serviceId, gcId, false);
        });
    }

    /**
     * Shorter overloads default to request code 5, no bookshelf-lock release and a visible login
     * form.
     */
    private void openExtendedViewActivity(LoginType loginType, String url, String serviceId, String giftCodeId, boolean historyFlag) {
        openExtendedViewActivity(loginType, url, serviceId, giftCodeId, historyFlag, 5);
    }

    private void openExtendedViewActivity(LoginType loginType, String url, String serviceId, String giftCodeId, boolean historyFlag, int requestCode) {
        openExtendedViewActivity(loginType, url, serviceId, giftCodeId, historyFlag, requestCode, false, true);
    }

    /**
     * Every argument travels as an intent extra whose key must match what
     * ExtendedAccountLoginViewActivity reads. The result comes back to mActivity through
     * BaseActivity.launchActivityForResult under requestCode.
     */
    private void openExtendedViewActivity(LoginType loginType, String url, String serviceId, String giftCodeId, boolean historyFlag, int requestCode, boolean isBookShelfLock, boolean isViewLoginForm) {
        Intent intent = new Intent(mActivity.getApplication(), ExtendedAccountLoginViewActivity.class);
        intent.putExtra("operation_flag", historyFlag);
        intent.putExtra("login_type", loginType.toInt());
        intent.putExtra("login_uri", url);
        intent.putExtra("service_id", serviceId);
        intent.putExtra("gift_code_id", giftCodeId);
        intent.putExtra("different_account_login", mIsDiffLogin);
        intent.putExtra("bookshelf_lock_release", isBookShelfLock);
        intent.putExtra("is_view_login_form", isViewLoginForm);
        ((BaseActivity) mActivity).launchActivityForResult(intent, requestCode);
        // Passing 0 for both animations turns off the activity transition animation for this
        // launch.
        mActivity.overridePendingTransition(0, 0);
    }

    /***** Private Methods ******************************************************/

    /**
     * 有効期間内のサービスアイテムを取得する
     *
     * @return サービスアイテム（無ければnull、未取得ならデフォルト）
     */
    private JsonServiceItems getServiceItems() {
        // Returns the first entry with non-empty start and stop dates that DateUtility.isValidDate
        // accepts. A non-empty list with no valid entry gives null, while a null or empty list
        // gives ServiceItemsController's default JSON, so callers also reach the default items
        // when nothing has been fetched.
        List<JsonServiceItems> serviceItemsArray = BehaviorManager.getServiceItems();
        if (!CollectionUtility.isEmpty(serviceItemsArray)) {
            for (JsonServiceItems serviceItem : serviceItemsArray) {
                if (serviceItem != null
                        && !TextUtils.isEmpty(serviceItem.getStartDate())
                        && !TextUtils.isEmpty(serviceItem.getStopDate())) {
                    if (DateUtility.isValidDate(serviceItem.getStartDate(), serviceItem.getStopDate())) {
                        return serviceItem;
                    }
                }
            }
            return null;
        } else {
            return ServiceItemsController.getDefaultJson();
        }
    }

    /**
     * 一時利用/セッションチェックのサービスID確認でNGが返された場合のエラー処理
     */
    private void loginFailure() {
        // Display the dialog as a error when can't get this Owner-ID from temp login.
        getPausablePostHandler().post(new Runnable() {
            @Override
            public void run() {
                // The dialog cannot be cancelled, so the user must press OK. OK treats the login
                // as preview for the slots chosen by checkAccountTypeToSet and goes on to content
                // selection.
                CommonDialogBuilder.instance(mActivity)
                        .setMessage(MwDialogMessage.dialogMsg(com.ixvano.dmagazine.R.string.login_ownerid_error, null))
                        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // プレビュー扱いとしてコンテンツ選定処理に進む
                                DMagazineServiceManager.getInstance().serviceIdSelector(ServiceType.PREVIEW, checkAccountTypeToSet());
                                contentSelection();
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        });
    }

    /**
     * 一時利用ログイン失敗時の表示判断
     *
     * @return true:NG表示, false:NG表示しない
     */
    public boolean isShowTempErrorDialog() {
        // メニューからのログイン、またはオンボーディング未表示の場合に表示する
        return isMenuLogin || !CustomAppData.isViewOnboarding();
    }

    /**
     * 位置情報取得を行い、一時利用ログインを試行する
     */
    public void tryTempModeLogin(final boolean isShowTempLoginDialog) {
        // A temporary-use attempt happens only for the magazine app type, and only when the
        // account is a non-cache account or no confirmation dialog is wanted. Every other case
        // goes to the failure branch.
        Timber.d("tryTempModeLogin()");
        if (ServiceManager.getInstance().isAppTypeMagazine() && (ServiceManager.getInstance().isNonCacheAccount() || !isShowTempLoginDialog)) {
            // When location is needed, the check waits for the device location-setting request
            // (request code 12). If the callback reports not located, neither the check nor any
            // fallback runs from here.
            if (DeviceUtility.needLocation()) {
                // 位置情報が必要な場合、端末の位置設定を確認
                DeviceUtility.requestLocationSetting(mActivity, 12, true, new DeviceUtility.SetLocationCallback() {
                    @Override
                    public void onFinished(boolean isLocated) {
                        if (isLocated) {
                            backgroundTask(isShowTempLoginDialog);
                        }
                    }
                });
            } else {
                backgroundTask(isShowTempLoginDialog);
            }

        } else {
            // ログイン失敗
            if (!Reachability.isWifiConnected() && isShowTempErrorDialog()) {
                // エラー処理表示
                tempModeLoginFailure(MwDialogMessage.dialogMsg(com.ixvano.dmagazine.R.string.login_res_no_contract, ErrorNo.NO_0104));
            } else {
                // プレビュー扱いとしてコンテンツ選定処理に進む
                contentSelection();
            }
        }
    }

    /**
     * バックグラウンドで一時利用可否を確認する
     *
     * @param isShowTempLoginDialog 一時利用確認ダイアログを表示するか
     */
    private void backgroundTask(boolean isShowTempLoginDialog) {
        // The availability check runs on the shared single worker thread, and its result is posted
        // back through the activity's handler, so every dialog and navigation step below runs on
        // the UI side.
        mExecutorService.execute(() -> {
            TempAccountManager.getInstance().checkTempLogin(false, isAvailable -> {
                Timber.d("checkIsTempAvailableLocation(): TempLoginCallback.onFinished(%s)", isAvailable);
                getPausablePostHandler().post(() -> {
                    if (isAvailable) {
                        // 一時利用可能
                        if (isShowTempLoginDialog) {
                            //一時利用確認ダイアログを表示
                            showTempLoginDialog();
                        } else {
                            // 一時利用ログイン処理へ遷移
                            startTemporaryLogin();
                        }
                    } else {
                        // ログイン失敗
                        ServiceManager serviceManager = ServiceManager.getInstance();
                        // A failed check clears business login for both slots. Then either the
                        // error dialog appears, or the flow goes silently to the top view as
                        // preview, depending on isShowTempErrorDialog.
                        serviceManager.setBizLogin(AccountType.BOTH, false);
                        if (isShowTempErrorDialog()) {
                            // エラー処理表示
                            tempModeLoginFailure(MwDialogMessage.dialogMsg(com.ixvano.dmagazine.R.string.login_res_no_contract, ErrorNo.NO_0104));
                        } else {
                            // ダイアログを表示せずトップビューに遷移
                            StartUpActivity.sNextViewType = NextViewType.NEXTVIEW_TOPVIEW;
                            // プレビュー扱いとしてコンテンツ選定処理に進む
                            contentSelection();
                        }
                    }
                });
            });
        });
    }

    /**
     * 位置情報パーミッション取得後、次の処理へ移行
     */
    public void locationPermissionAndTempModeLogin() {
        // The no-argument form asks for the temporary-use confirmation dialog; handleLoginView's
        // TEMP branch passes false and skips it.
        locationPermissionAndTempModeLogin(true);
    }

    public void locationPermissionAndTempModeLogin(boolean isShowTempLoginDialog) {
        // The cast means this method throws unless the manager was built on a StartUpActivity.
        StartUpActivity activity = (StartUpActivity) mActivity;

        ArrayList<String> deniedLocationList = DeviceUtility.deniedLocationPermissionList();
        Timber.d("locationPermissionAndTempModeLogin(): deniedPermitList=%s", deniedLocationList);

        // アプリ起動済みの場合
        if (activity.isAppAlreadyLaunched()) {
            // コンテンツ選定処理に進む
            StartUpActivity.sNextViewType = NextViewType.NEXTVIEW_TOPVIEW;
            // If the app was already launched, permission checks and the temporary login are
            // skipped, and the flow goes to the top view through content selection.
            contentSelection();
        } else {
            // 端末のパーミッション設定を判断する
            if (DeviceUtility.needLocation() && !CollectionUtility.isEmpty(deniedLocationList)) {
                // 位置情報が許可されていない場合
                if (CustomAppData.isNotAskPermissionChecked()) {
                    // 今後表示しないをチェックしている場合許可できないので スキップ
                    // ログインエラー表示処理
                    ServiceManager serviceManager = ServiceManager.getInstance();
                    serviceManager.setBizLogin(AccountType.BOTH, false);
                    if (isShowTempErrorDialog()) {
                        // エラー処理表示
                        tempModeLoginFailure(ContextUtility.getContext().getString(com.ixvano.dmagazine.R.string.permission_location_request));
                    } else {
                        // ダイアログを表示せずトップビューに遷移
                        StartUpActivity.sNextViewType = NextViewType.NEXTVIEW_TOPVIEW;
                        // プレビュー扱いとしてコンテンツ選定処理に進む
                        contentSelection();
                    }
                } else {
                    // 位置情報許諾画面を表示
                    boolean isFirstLaunch = !CustomAppData.isViewOnboarding();
                    // The fragment's argument is true when the current top activity is a
                    // TopMenuActivity, and otherwise true only while onboarding has not been
                    // viewed yet.
                    activity.openOnboradingFragment(LocationPermissionFragment.newInstance(
                            ActivityLifecycleUtility.getInstance().getCurrentTopActivity() instanceof TopMenuActivity ? true : isFirstLaunch));
                }
            } else {
                // 位置情報が許可済み、または不要
                tryTempModeLogin(isShowTempLoginDialog);
            }
        }
    }

    /**
     * 一時利用ログイン失敗時のダイアログ表示
     *
     * @param message errorMessage
     */
    private void tempModeLoginFailure(String message) {
        Timber.d("tempModeLoginFailure()");
        // A null or empty message is replaced by the owner-ID error text, so the dialog never
        // shows an empty message.
        final String finalMessage = TextUtils.isEmpty(message) ? MwDialogMessage.dialogMsg(com.ixvano.dmagazine.R.string.login_ownerid_error, null) : message;
        getPausablePostHandler().post(new Runnable() {
            @Override
            public void run() {
                CommonDialogBuilder.instance(mActivity)
                        .setMessage(finalMessage)
                        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // On OK: on first launch on StartUpActivity, go back to login
                                // selection. For a non-menu login, go on as preview to the top
                                // view. For a menu login, just close the current activity.
                                if (!CustomAppData.isViewOnboarding() && mActivity instanceof StartUpActivity) {
                                    // アプリ初回起動時
                                    ((StartUpActivity)mActivity).openOnboradingFragment(LoginSelectFragment.newInstance());
                                } else if (!isMenuLogin) {
                                    // プレビュー扱いとしてコンテンツ選定処理に進む
                                    StartUpActivity.sNextViewType = NextViewType.NEXTVIEW_TOPVIEW;
                                    contentSelection();
                                } else {
                                    mActivity.finish();
                                }
                            }
                        }).setCancelable(false).show();
            }
        });
    }

    /**
     * 一時利用認証へ遷移
     */
    private void startTemporaryLogin() {
        Timber.d("startTemporaryLogin()");
        // Computed once, so the temporary-ID update and the account-data cleanup in the "00000"
        // case use the same slot choice.
        AccountType accountTypeToSet = checkAccountTypeToSet();
        TempAccountManager.getInstance().updateTempId(accountTypeToSet, new TempAccountManager.TempAccountCallback() {
            @Override
            public void onFinished(String result, boolean blnDialog) {
                Timber.d("startTemporaryLogin()->onFinished(%s, %s)", result, blnDialog);
                // A true blnDialog is the success path: SUB is marked as a business login, and
                // MAIN too when the account is not a d-account, in which case the saved top-view
                // state is also removed.
                if (blnDialog) {
                    StartUpActivity.sNextViewType = NextViewType.NEXTVIEW_TOPVIEW;
                    ServiceManager.getInstance().setBizLogin(AccountType.SUB, true);
                    // 本人加入の場合はメインアカウントにも設定する
                    if (!ServiceManager.getInstance().isDAccount()) {
                        ServiceManager.getInstance().setBizLogin(AccountType.MAIN, true);
                        TopViewRelation.removeState();
                    }
                    // お知らせを選定
                    contentSelection();
                } else {
                    String message = null;
                    // Set before the error dialog, so StartUpActivity sees content selection as
                    // the next view if it resumes the flow.
                    StartUpActivity.sNextViewType = NextViewType.NEXTVIEW_CONTENT_SELECTION;
                    // The result code picks the error message and log detail. "10101" and "10102"
                    // log "2," plus the code and show the owner-ID error. "10103" shows the
                    // device-limit error. "000001" shows the owner-ID error with detail "4". Any
                    // other code shows the temporary network error.
                    switch (result) {
                        case "10101":
                        case "10102":
                            Timber.d("startTemporaryLogin()->onFinished(): This Owner-ID is not registered in DB");

                            LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CUSTOM, ErrorNo.NO_0104, "2,%s", result);
                            message = MwDialogMessage.dialogMsg(com.ixvano.dmagazine.R.string.login_ownerid_error, ErrorNo.NO_0104);
                            break;
                        case "10103":
                            Timber.d("startTemporaryLogin()->onFinished(): This Owner-ID has over devices");

                            LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CUSTOM, ErrorNo.NO_0104, "3");
                            message = MwDialogMessage.dialogMsg(com.ixvano.dmagazine.R.string.device_limit_error, ErrorNo.NO_0104);
                            break;
                        case "000001":
                            Timber.d("startTemporaryLogin()->onFinished(): It can not be acquired location information.");

                            LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CUSTOM, ErrorNo.NO_0104, "4");
                            message = MwDialogMessage.dialogMsg(com.ixvano.dmagazine.R.string.login_ownerid_error, ErrorNo.NO_0104);
                            break;
                        case "00000":
                            Timber.d("startTemporaryLogin()->onFinished(): Error occurred. Request account release once.");

                            // This case also releases the SUB temporary account and deletes stored
                            // account data, only SUB's data when the slot choice was SUB and all
                            // of it otherwise, before showing the time-check error.
                            TempAccountManager.getInstance().requestTempAccountLogout(AccountType.SUB, null);
                            // アカウントデータを削除
                            if (accountTypeToSet == AccountType.SUB) {
                                CustomConfig.clearAccountDataForOnlySub();
                            } else {
                                CustomConfig.clearAccountData();
                            }
                            message = MwDialogMessage.dialogMsg(R.string.time_trick_detect_error, ErrorNo.NO_0206);
                            break;
                        default:
                            Timber.d("startTemporaryLogin()->onFinished(): Temp Account Login Error : result = %s", result);
                            LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CUSTOM, ErrorNo.NO_0104, "1");
                            message = MwDialogMessage.dialogMsg(com.ixvano.dmagazine.R.string.login_network_error_temporary, ErrorNo.NO_0104);
                            break;
                    }

                    ServiceManager serviceManager = ServiceManager.getInstance();
                    // Every failure code ends here: business login is cleared for both slots, and
                    // tempModeLoginFailure decides what OK leads to.
                    serviceManager.setBizLogin(AccountType.BOTH, false);
                    tempModeLoginFailure(message);
                }
            }
        });
    }

    /**
     * ログインに設定するアカウント種別を判断する
     *
     * @return dアカウントならSUB、それ以外はBOTH
     */
    public static AccountType checkAccountTypeToSet() {
        // Example: a user logged in with a d-account gets SUB, so a temporary or preview selection
        // leaves MAIN untouched; any other user gets BOTH.
        if (!ServiceManager.getInstance().isDAccount()) {
            // dアカウントでない
            Timber.d("set BOTH");
            return AccountType.BOTH;
        } else {
            // dアカウント
            Timber.d("set SUB");
            return AccountType.SUB;
        }
    }

    /**
     * 一時利用確認ダイアログ表示
     */
    private void showTempLoginDialog() {
        getPausablePostHandler().post(new Runnable() {
            @Override
            public void run() {
                // Yes starts the temporary login, No goes on as preview. Unlike the error dialogs,
                // this one does not call setCancelable(false).
                CommonDialogBuilder.instance(mActivity)
                        .setMessage(com.ixvano.dmagazine.R.string.temporary_login_request)
                        .setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startTemporaryLogin();
                            }
                        }).setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // プレビュー扱いとしてコンテンツ選定処理に進む
                        contentSelection();
                    }
                }).show();
            }
        });
    }

    /***** Login ************************************************************************/

    /**
     * お知らせ選定
     */
    public void contentSelection() {
        // Defaults to doing the location check and the temporary re-login step.
        contentSelection(true);
    }


    /**
     * お知らせを選定
     *
     * @param needCheckLocation 位置情報チェックが必要か
     */
    public void contentSelection(boolean needCheckLocation) {

        Timber.d("contentSelection: serviceTypeHC, serviceTypeMain, serviceTypeSub, isBizOfOperationMain/Sub = %s, %s, %s, %s/%s", CustomConfig.checkServiceTypeHC(),
                ServiceManager.getInstance().getServiceType(AccountType.MAIN),
                ServiceManager.getInstance().getServiceType(AccountType.SUB),
                ServiceManager.getInstance().isBizOfOperation(AccountType.MAIN),
                ServiceManager.getInstance().isBizOfOperation(AccountType.SUB)
                );

        // サブがPFアカウントでない場合はビジネスログインを解除する
        String serviceIdSub = ServiceManager.getInstance().getServiceId(AccountType.SUB);
        // Business login is kept only when the SUB service ID is a PF account; otherwise it is
        // cleared for both slots before any later step reads it.
        if (!ServiceManager.getInstance().isPFaccount(serviceIdSub)) {
            ServiceManager.getInstance().setBizLogin(AccountType.BOTH, false);
        }
        // Storage and ORS setup, and the reset of the account-validation flag, happen on every
        // path before the location check, including when needCheckLocation is false.
        StorageUtility.setupStorage();
        // ORSを初期化する
        ServerUtility.initializeOrs();

        // アカウント検証処理中フラグを初期化
        DMagazineServiceManager.getInstance().resetAccountValidateProcessingFlg();
        contentSelection2CheckLocation(needCheckLocation);
    }

    /**
     * 必要なら位置情報を確認して一時利用の再ログインを行う
     */
    private void contentSelection2CheckLocation(boolean needCheckLocation) {
        Timber.d("contentSelection2CheckLocation called.");

        // Without the location check, the temporary re-login is skipped here and the flow goes
        // straight to the sub-data check.
        if (!needCheckLocation) {
            needCheckDeleteSubData();
            return;
        }

        // Location is confirmed only when location is needed, Wi-Fi is on and SUB has a business
        // login. In every other case the flow goes straight on.
        if (DeviceUtility.needLocation() && Reachability.isWifiConnected() && ServiceManager.getInstance().isBizLogin(AccountType.SUB)) {
            DeviceUtility.requestLocationSetting(mActivity, 12, new DeviceUtility.SetLocationCallback() {
                @Override
                public void onFinished(boolean isLocated) {
                    if (isLocated) {
                        //位置情報取得完了
                        TempAccountManager.getInstance().startTryTempRelogin(AccountType.SUB, new TempAccountManager.TempLoginCallback() {
                            @Override
                            public void onFinished(boolean isSucceeded) {
                                Timber.d("contentSelection2CheckLocation: startTryTempReLogin()->onFinished(%s)", isSucceeded);
                                if (isSucceeded) {
                                    mTempReLoginFinished[0] = true;
                                }
                            }
                        });

                        needCheckDeleteSubData();
                    }
                }
            });
        } else {
            needCheckDeleteSubData();
        }
    }

    /**
     * ログイン完了次のフロー開始
     */
    public void loginContentSelection2() {
        Timber.d("loginContentSelection2 isStartUp=%s", mIsStartUp);

        // For book apps, unknown sub products are deleted on a one-off thread. shutdown() stops
        // new tasks but lets the submitted deletion finish.
        if (ServiceManager.getInstance().isAppTypeBook()) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> ContentManager.deleteUnKnownIsSubProductList());
            executor.shutdown();
        }

        // 一時利用の再ログイン
        TempAccountManager.getInstance().startTryTempRelogin(AccountType.SUB, new TempAccountManager.TempLoginCallback() {
            @Override
            public void onFinished(boolean isSucceeded) {
                Timber.d("contentSelection: startTryTempRelogin()->onFinished(%s)", isSucceeded);
                if (isSucceeded) {
                    mTempReLoginFinished[0] = true;
                }
            }
        });
        Timber.d("contentSelection2 called.");

        // パターンBX、Hを更新する
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Pattern BX is updated first, then pattern H; the master-key check runs in pattern H's
        // completion callback, so it always sees the updated pattern.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                CustomConfig.updatePatternBX();
                CustomConfig.updatePatternH(true, () -> {
                    // マスターキーを確認・更新
                    KeyManager.checkAndUpdateMasterKey(null);
                });
            }
        });
        executor.shutdown();

        // dcmAuth runs only when MAIN is QUALIFIED or AUTHORIZED. Its processing flag is what the
        // runnable below polls before going on.
        if (ServiceManager.getInstance().getServiceType(AccountType.MAIN) == ServiceType.QUALIFIED
                || ServiceManager.getInstance().getServiceType(AccountType.MAIN) == ServiceType.AUTHORIZED) {
            DocomoAnalyticsManager.getInstance().dcmAuth();
        }


        // デバイストークンを登録する
        PushNotification.getInstance().registerDeviceToken();
        // After the device token registration and the post-login custom setup, onboarding is
        // marked as viewed. From then on serviceSelection and isShowTempErrorDialog treat the app
        // as no longer on first launch.
        CustomConfig.customInitAfterLogin();

        // オンボーディング表示済みにする
        CustomAppData.setViewOnboarding(true);

        // From startup, the shared re-login flag holder and the remaining steps go to
        // StartUpActivity, so re-login results that arrive later are still visible there.
        if (mIsStartUp) {
            // 起動画面からの場合
            ((StartUpActivity) mActivity).mTempReLoginFinished = mTempReLoginFinished;
            ((StartUpActivity) mActivity).contentSelection2ForStartUp();
        } else {

            BehaviorManager.setAddFirstLaunchLogFlg(true);
            // アプリロックダイアログの更新
            AppLockManager.refreshAppLockDialog();

            // 非同期処理の完了を待ってから遷移する
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // アプリロック中、dcmAuth処理中は待ち合わせ
                    if (AppLockManager.isAppLock() || DocomoAnalyticsManager.getInstance().isDcmAuthProcessing()) {
                        Timber.d("isAppLock=%s, isDcmAuthProcessing=%s", AppLockManager.isAppLock(), DocomoAnalyticsManager.getInstance().isDcmAuthProcessing());
                        getPausablePostHandler().postDelayed(this, 100);
                        return;
                    }
                    Timber.d("contentSelection: All async tasks finished.");
                    ContentUtility.resumeArchiveDownloads();

                    // If the last open viewer still needs a relaunch prompt, a new Product is
                    // built from its ID, content type and segment number, and a title is looked up
                    // for the dialog.
                    Product activeViewer = Configuration.getActiveViewer();
                    boolean required = isNeedShowViewerReLaunchDialog(activeViewer);
                    if(required){
                        final Product viewer = new Product(activeViewer.getProductId(), activeViewer.getContentType(), activeViewer.getSegmentNo());

                        // タイトルを取得
                        JsonContentQualifiedInfo info = MetadataWrapper.getQualifiedContent(viewer, ServiceSelect.ALL);
                        // The title comes from qualified metadata first. If that is empty, product
                        // info is downloaded at once and its content name is used.
                        String title = info != null ? info.getName() : null;
                        if (StringUtility.isNullOrEmpty(title)) {
                            ProductsManager.downloadProductInfoUrgent(viewer);
                            title = ProductsManager.getInstance().getContentName(viewer);
                        }
                        Timber.d("title=%s", title);

                        if (!StringUtility.isNullOrEmpty(title)) {
                            // If a relaunch dialog with this tag already exists, this pass returns
                            // without opening the top, so the existing dialog's buttons decide
                            // what happens next.
                            if (mActivity.getSupportFragmentManager().findFragmentByTag("viewer_relaunch") != null) {
                                Timber.d("Already shown viewer-relaunch-dialog.");
                                return;
                            }

                            String titleFinal = title;

                            // On the free plan, relaunchViewerFreePlan picks the outcome. Failure
                            // clears the free-plan cache and active viewer and opens the top; the
                            // other two outcomes show the dialog and differ only in the isPreview
                            // flag given to openViewer.
                            if (ServiceManager.getInstance().isFreePlanAccount()) {
                                relaunchViewerFreePlan(viewer, new ReLaunchViewerFreePlanCallback() {
                                    @Override
                                    public void onRelaunchFailed() {
                                        ContentManager.deleteCacheForFreePlan();
                                        Configuration.removeActiveViewer();
                                        openAppTop();
                                    }

                                    @Override
                                    public void onRelaunchPreview() {
                                        showRelaunchViewerDialog("viewer_relaunch", titleFinal, (dialog, which) -> {
                                            openViewer(viewer, false, false, true, true);
                                        });
                                    }

                                    @Override
                                    public void onRelaunchFreePlan() {
                                        showRelaunchViewerDialog("viewer_relaunch", titleFinal, (dialog, which) -> {
                                            openViewer(viewer, false, false,false, true);
                                        });
                                    }
                                });
                            } else {
                                // Outside the free plan, the preview flag follows the stored
                                // content type and isCreate stays false.
                                showRelaunchViewerDialog("viewer_relaunch", title, (dialog, which) -> {
                                    boolean isPreview = viewer.getContentType() == ContentType.PREVIEW;
                                    openViewer(viewer, false, false, isPreview, false);
                                });
                            }
                            // Returning here keeps openAppTop from running while the dialog is
                            // open; both of its buttons lead on to the next screen themselves.
                            return;
                        } else {
                            // No title could be found, so the relaunch is dropped: the cache and
                            // active-viewer record are cleared and the top opens.
                            ContentManager.deleteCacheForFreePlan();
                            Configuration.removeActiveViewer();
                        }
                    }

                    openAppTop();
                }
            };

            // 少し待ってから状態を確認する
            getPausablePostHandler().postDelayed(runnable, 500);
        }
    }

    public void relaunchViewerFreePlan(Product product, ReLaunchViewerFreePlanCallback callback) {
        Timber.d("start");
        // Preview content relaunches without checking any end date.
        if(product.getContentType() == ContentType.PREVIEW){
            Timber.d("preview");
            callback.onRelaunchPreview();
            return;
        }

        // The stored end date is a millisecond Long; if it is missing, the relaunch fails.
        Long endDate = (Long) Configuration.get(ConfigurationKey.ACTIVE_VIEWER_FREE_PLAN_END_DATE);
        if(endDate == null) {
            Timber.d("not found end date");
            callback.onRelaunchFailed();
            return;
        }

        TicketManager.getInstance().getServerDate(date -> {
            if(date == null) {
                Timber.d("failed to get server date");
                callback.onRelaunchFailed();
                return;
            }

            // The comparison uses the server's date, not the device clock. Example: end 1,000,000
            // and server time 999,000 give 1,000 and a relaunch; equal values give 0 and count as
            // expired.
            if(endDate - date.getTime() <= 0) {
                Timber.d("time up");
                callback.onRelaunchFailed();
                return;
            }

            Timber.d("relaunch viewer");
            callback.onRelaunchFreePlan();
        });

    }

    private void showRelaunchViewerDialog(String tag, String title, DialogInterface.OnClickListener positiveButtonListener) {
        // Posted through ActivityLifecycleUtility's handler, not mActivity's. The tag lets
        // loginContentSelection2 find the dialog with findFragmentByTag.
        ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(
                () -> {
                    CommonDialogBuilder.instance(mActivity, tag)
                            .setMessage(mActivity.getString(R.string.viewer_relaunch, title))
                            .setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The caller's action runs first, then pattern G is updated
                                    // and the cart is reset for whatever activity is on top
                                    // afterwards.
                                    positiveButtonListener.onClick(dialog, which);

                                    CustomConfig.loginUpdatePatternG();
                                    CartManager.init(ActivityLifecycleUtility.getInstance().getCurrentTopActivity());
                                }
                            })
                            .setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Declining forgets the last viewer, so the next login does
                                    // not prompt again, and shows the top.
                                    ContentManager.deleteCacheForFreePlan();
                                    Configuration.removeActiveViewer();
                                    openAppTop();
                                }
                            })
                            .setCancelable(false).show();
                }
        );
    }

    public void openViewer(Product product, final boolean isLatest, boolean isFromNotification) {
        // Short form used for deep links and notifications: no preview and no isCreate.
        openViewer(product, isLatest, isFromNotification, false, false);
    }

    /**
     * 直接遷移制御
     * (DeepLink or Notificationのための遷移)
     *
     * @param product          記事Product
     * @param isLatest         最新号から開くか否か
     * @param isFromNotification リッチ通知, Push通知からのアクセスか否か
     */
    public void openViewer(final Product product, final boolean isLatest, boolean isFromNotification, boolean isPreview, boolean isCreate) {
        Timber.v("openViewer(%s, %s)", product, isLatest);
        // Returns without any navigation when a forced logout happened or MAIN has no service
        // type, so a late callback cannot open a viewer after logout.
        if (DMagazineServiceManager.getInstance().isForceLogout()
                || ServiceManager.getInstance().getServiceType(AccountType.MAIN) == ServiceType.NONE) {
            //ログアウト済み、or 未ログイン
            Timber.d("Already logged out.");
            return;
        }

        // A product without an ID cannot be opened, so it is treated like a failed open: the cache
        // is cleared, the top opens and the active viewer is forgotten.
        if (product.getProductId() == null) {
            Timber.d("Parameter Error : Can't open Viewer, So open Top View");
            ContentManager.deleteCacheForFreePlan();
            openAppTop();
            Configuration.removeActiveViewer();
            return;
        }

        // 起動する誌面のProductIdを設定
        RichOwnedManagerV2.getInstance().setViewerLaunchProductId(product.getProductId());
        //ビューを開く
        ViewerManager.openContent(product, LIST_ID_DIRECT, mActivity, isLatest, false, isPreview,
                isCreate, opened -> {
                    // Only a failed open falls back to the top screen and clears the stored viewer
                    // state; a successful open needs nothing more.
                    if (opened) {
                        return;
                    }

                    ContentManager.deleteCacheForFreePlan();
                    openAppTop();
                    Configuration.removeActiveViewer();
                });
    }

    /**
     * メタデータ、リッチ通知更新
     */
    private void updateMetadataAndRichNotification() {

        Timber.d("updateMetadataAndRichNotification(): Called.");
        if (DMagazineServiceManager.getInstance().isForceLogout()) {
            //ログアウト済み
            Timber.d("Already logged out.");
            return;
        }
        // If qualified metadata already exists, the top screen opens from local data on a worker
        // thread while the network refresh goes on afterwards on that same thread.
        final boolean isEnableSkip = MetadataWrapper.hasQualifiedInfo();
        boolean isViewer = false;
        boolean isNetAvailable = Reachability.isNetworkingAvailable();
        Timber.d("updateMetadataAndRichNotification(): isEnableSkip=%s, isViewer=%s, isNetAvailable=%s",
                isEnableSkip, isViewer, isNetAvailable);

        Timber.d("isEnableSkip is %b.", isEnableSkip);
        if (isEnableSkip) {
            // 既にメタデータがある場合はTopViewを開き、更新を並行して行う
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                MetadataWrapper.loadMetadata();
                getPausablePostHandler().post(this::launchTopActivity);
                updateMetadataAndRichNotificationCore();
            });
            executor.shutdown();
        } else {
            // 既にログアウトしてないかチェック
            if (!DMagazineServiceManager.getInstance().isForceLogout()
                    && ServiceManager.getInstance().getServiceType(AccountType.SUB) != ServiceType.NONE) {
                Timber.d("updateMetadataAndRichNotification(): Network is available. Call updateMetadata().");
                // Metadataダウンロード
                final QualifiedInfoUpdateCallback cb = new QualifiedInfoUpdateCallback() {
                    @Override
                    public void onUpdateFinished(final QualifiedInfoUpdateCallback.UpdateResult result, final MwException e) {
                        Timber.d("updateMetadataAndRichNotification(): Update metadata finished.(result=%s)", result.toString());
                        // Only NOT_MODIFIED reloads local metadata, signals the plan change and
                        // prunes expired cache here.
                        if (result == QualifiedInfoUpdateCallback.UpdateResult.NOT_MODIFIED) {
                            Timber.d("updateMetadataAndRichNotification(): Call loadMetadata().");
                            MetadataWrapper.loadMetadata();
                            BehaviorManager.notifyMetaUpdateForChangePlan();
                            MetadataWrapper.deleteExpiredCache();
                        }
                        getPausablePostHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // 結果に関わらずトップビューに遷移する
                                if (result == QualifiedInfoUpdateCallback.UpdateResult.SUCCESS || //ダウンロード成功
                                        result == QualifiedInfoUpdateCallback.UpdateResult.NOT_MODIFIED) {
                                    Timber.d("updateMetadataAndRichNotification(): Succeeded to update metadata. Call launchTopActivity().");
                                    launchTopActivity();
                                } else {
                                    Timber.d("updateMetadataAndRichNotification(): Failed to update metadata.");
                                    if (result == QualifiedInfoUpdateCallback.UpdateResult.DOWNLOAD_FAILED) {
                                        Timber.d("updateMetadataAndRichNotification(): result=%s, isEnableSkip=%s.", result, isEnableSkip);
                                        launchTopActivity();
                                    } else {
                                        Timber.d("updateMetadataAndRichNotification(): [isEnableSkip==true] Skip the update of metadata.");
                                        Timber.d("updateMetadataAndRichNotification(): Call launchTopActivity().");
                                        launchTopActivity();
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onDownloadStart() {
                    }
                };

                Runnable retryUpdateMetadata = new Runnable() {
                    @Override
                    public void run() {
                        // updateMetadata returning false means the update could not start, so it
                        // is retried on the main handler every 100 ms until it starts.
                        boolean result = MetadataManager.getInstance().updateMetadata(isEnableSkip, false, cb);
                        // 更新を開始できなかった場合は少し待ってからリトライ
                        if (!result) {
                            MainHandler.postDelayed(this, 100);
                        }
                    }
                };

                final PlanInfoDownloadCallback planInfoDownloadCallback = new PlanInfoDownloadCallback() {
                    @Override
                    public void onDownloadFinished(Result result) {
                        Timber.d("onDownloadFinished(): %s", result);
                        // 機能ファイルのダウンロード完了後にメタデータを取得
                        MainHandler.post(retryUpdateMetadata);
                    }
                };

                // Metadataをダウンロードする前に機能ファイルを更新しておく
                MainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The function file is always refreshed before metadata, and a refused
                        // start is retried every 100 ms like the metadata update.
                        boolean result = BehaviorManager.updateFunctionFile(planInfoDownloadCallback);
                        // 更新を開始できなかった場合は少し待ってからリトライ
                        if (!result) {
                            MainHandler.postDelayed(this, 100);
                        }
                    }
                });
            }
        }
    }

    /**
     * 別Threadからのコール用
     */
    private static void updateMetadataAndRichNotificationCore() {
        // Runs on the worker thread after the top screen was already requested; offline it does
        // nothing, and local metadata stays as loaded.
        if (!Reachability.isNetworkingAvailable()) {
            Timber.d("Network not available.");
            return;
        }

        final QualifiedInfoUpdateCallback cb = new QualifiedInfoUpdateCallback() {
            @Override
            public void onUpdateFinished(final QualifiedInfoUpdateCallback.UpdateResult result, final MwException e) {
                Timber.d("Update metadata finished.(result=%s)", result.toString());
                // Any result, failure included, reloads metadata, prunes the cache, signals the
                // plan change and refreshes the rich-notification list.
                MetadataWrapper.loadMetadata();
                MetadataWrapper.deleteExpiredCache();
                BehaviorManager.notifyMetaUpdateForChangePlan();
                // リッチ通知を更新する
                CustomConfig.updateRichNotificationList();
            }

            @Override
            public void onDownloadStart() {
            }
        };

        final PlanInfoDownloadCallback planInfoDownloadCallback = new PlanInfoDownloadCallback() {
            @Override
            public void onDownloadFinished(Result result) {
                Timber.d("onDownloadFinished(): %s", result);
                // 機能ファイルのダウンロード完了後にメタデータを取得
                MetadataManager.getInstance().updateMetadata(true,
                        ActivityLifecycleUtility.getInstance().getCurrentTopActivity() instanceof ViewerActivity,
                        cb);
            }
        };

        BehaviorManager.updateFunctionFile(planInfoDownloadCallback);
    }

    public void openAppTop() {
        Timber.d("openAppTop start");
        ServiceType serviceTypeSub = ServiceManager.getInstance().getServiceType(AccountType.SUB);
        // SUB is validated first when not force-logged-out and SUB is AUTHORIZED, ASSOCIATED, or
        // TEMPORARY without business login. Example: TEMPORARY with business login skips
        // validation. The metadata step then runs whatever the validation returns.
        if (!DMagazineServiceManager.getInstance().isForceLogout()
                && (serviceTypeSub == ServiceType.AUTHORIZED || serviceTypeSub == ServiceType.ASSOCIATED
                || (serviceTypeSub == ServiceType.TEMPORARY && !ServiceManager.getInstance().isBizLogin(AccountType.SUB)))) {
            // 非一時利用の場合のみアカウントバリデートを行う
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> Authentication.accountValidate(AccountType.SUB, false, (result, resultCode, e) -> {
                    Timber.d("AccountValidateCallback.onFinished(%s, %s, %s).", result, resultCode, e);
                    updateMetadataAndRichNotification();
            }));
            executor.shutdown();
        } else {
            updateMetadataAndRichNotification();
        }
    }

    /**
     * TopViewへの遷移
     */
    private void launchTopActivity() {
        Timber.d("launchTopActivity()");
        // The top opens only when not force-logged-out and at least one slot has a service type.
        if (!DMagazineServiceManager.getInstance().isForceLogout()
                && (ServiceManager.getInstance().getServiceType(AccountType.MAIN) != ServiceType.NONE //　ログアウト済み判定
                || ServiceManager.getInstance().getServiceType(AccountType.SUB) != ServiceType.NONE)) {
            //設定したコンテンツ一覧のTypeを利用して開くTagを遷移設定する。
            TopViewRelation.setState(BehaviorManager.getListId());
            // Any existing TopActivity is finished first, and navigation waits for that callback,
            // which checks only MAIN before going on.
            ActivityLifecycleUtility.getInstance().finishActivity(TopActivity.class, new ActivityLifecycleUtility.FinishCallback() {
                @Override
                public void onFinished() {
                    if (!DMagazineServiceManager.getInstance().isForceLogout()
                            && ServiceManager.getInstance().getServiceType(AccountType.MAIN) != ServiceType.NONE) { //　ログアウト済み判定
                        boolean isShowTop = true;

                        // A next view that maps to a tag loads the participating magazine list and
                        // then goes through openAppTop again. nextViewType is set to null just
                        // below, and once it is null a later pass skips this branch.
                        if (TagIdToNextViewConverter.isPossibleViewType(nextViewType)) {
                            String viewType = TagIdToNextViewConverter.convertViewTypeToTagId(nextViewType);
                            // 誌面一覧データの取得後に遷移させる
                            TopViewRelation.requestParticipationMagazineList(mActivity, viewType, () -> {
                                openAppTop();
                            });
                            isShowTop = false;
                        } else if (nextViewType == NextViewType.NEXTVIEW_MAGAZINE_INTRODUCTION && mProduct != null) {
                            // 誌面紹介ページの判定
                            TopViewRelation.openMagazineIntroduction(mProduct, mActivity, result -> openAppTop());
                            isShowTop = false;
                        } else {
                            // The plain top screen opens with CLEAR_TOP and SINGLE_TOP, and the
                            // current activity closes.
                            Intent intent = new Intent(mActivity.getApplication(), TopActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            mActivity.startActivity(intent);
                            mActivity.finish();
                        }
                        // Top画面以外に遷移させた場合はカートを初期化する
                        if (!isShowTop) {
                            CartManager.init(ActivityLifecycleUtility.getInstance().getCurrentTopActivity());
                        }

                        // The one-time navigation fields are reset after each use. The list ID is
                        // cleared only for a category launch, and the app-updated flag is cleared
                        // on the first login after an update.
                        nextViewType = null;
                        mProduct = null;
                        if (isCategoryLaunch) {
                            BehaviorManager.setListId(null);
                        }
                        if (UpdateAppManager.isAppUpdated()) {
                            //アップデート後最初のLogin。
                            UpdateAppManager.setAppUpdated(false);
                        }
                    } else {
                        Timber.d("Already logged out.");
                    }
                }
            });
            // リッチ通知リストを更新
            CustomConfig.updateRichNotificationList(true);
            CustomConfig.loginUpdatePatternG();
        } else {
            Timber.d("Already logged out.");
        }
    }

    private void startTestLogin(Map<String, String> resMap) {
        Timber.d("startTestLogin()");
        // The MAIN plan string is built by appending Plan.PLAN_MALE to the fixed owner prefix. SUB
        // is set to AUTHORIZED.
        ServiceManager.getInstance().setTypesWithServicePlanId(AccountType.MAIN, "DM552-" + Plan.PLAN_MALE.toString());

        DMagazineServiceManager.getInstance().serviceIdSelector(ServiceType.AUTHORIZED, AccountType.SUB);

        // The same map fills both session slots; its "id" also becomes the acid and "account_key"
        // the account key before content selection.
        SessionManager.getInstance().setAccountInfo(AccountType.MAIN, resMap);
        SessionManager.getInstance().setAccountInfo(AccountType.SUB, resMap);
        DAccountManager.getInstance().setAcid(resMap.get("id"));

        KeyManager.setAccountKey(resMap.get("account_key"));

        contentSelection();
    }

    private Map<String, String> createDummyAccountInfo() {
        // ダミーアカウント情報
        String id = "YOUR_TEST_ID";
        String expire_date = "9999-12-31T06:00:00+09:00";
        String account_key = "YOUR_ACCOUNT_KEY";
        String account_id = "YOUR_ACCOUNT_ID";
        // Only the access date changes between calls: it is the current time formatted as
        // yyyy-MM-dd'T'HH:mm:ssZ, and every other entry is a constant.
        String newAccessDate = DateUtility.toString(new Date(), "yyyy-MM-dd'T'HH:mm:ssZ");

        Map<String, String> resMap = new HashMap<>();
        resMap.put("account_id", account_id);
        resMap.put("id", id);
        resMap.put("account_key", account_key);
        resMap.put("gender", "4");
        resMap.put("birthday", "1995-05-16");
        resMap.put("line_subscription", "1");
        resMap.put("dmgzn_subscription", "1");
        resMap.put("expire_date", expire_date);
        resMap.put("access_date", newAccessDate);
        resMap.put("service_plan_id", "DM111-0001");
        resMap.put("service_plan_id_b", "DM552-0001");
        return resMap;
    }

    public void needCheckDeleteSubData() {
        // Both branches end in loginContentSelection2; deleting sub data only inserts a purge and
        // notice dialog before it.
        if ((boolean) Configuration.get(ConfigurationKey.NEED_DELETE_SUB_DATA)) {
            deleteSubData();
        } else {
            loginContentSelection2();
        }

    }

    private void deleteSubData() {
        // メインスレッドで処理する
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            FragmentActivity currentActivity = ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
            ProgressDialog progress = CommonDialogBuilder.buildProgressDialog(currentActivity);
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setMessage(currentActivity.getString(com.ixvano.dmagazine.R.string.organizing));
            progress.setCancelable(false);
            progress.show();

            // サブアカウントをログアウトし、コンテンツ・お気に入りを削除する
            mExecutorService.execute(() -> DMagazineServiceManager.getInstance().accountLogout(AccountType.SUB,
                    () -> {
                        if (ContentManager.deleteCacheSub() && FavoriteManager.cancelAutoDlAndNotification(FavoriteManager.getSubFavoriteData()) && FavoriteDownloadManager.deleteDataSub()) {
                            handler.post(() -> {
                                progress.dismiss();
                                // The flag is cleared only when all three deletions succeed, so a
                                // partial purge is attempted again at the next login. Either way
                                // loginContentSelection2 runs, after the notice is dismissed on
                                // success and at once on failure.
                                Configuration.put(ConfigurationKey.NEED_DELETE_SUB_DATA, false);
                                OrdinaryDialogFragment dialog = OrdinaryDialogFragment.newInstance(com.ixvano.dmagazine.R.string.deleted_data_of_sub_title, com.ixvano.dmagazine.R.string.deleted_data_of_sub_message);
                                dialog.setListener(new OrdinaryDialogFragment.EventListener() {
                                    @Override
                                    public void onDismiss() {
                                        loginContentSelection2();
                                    }
                                });

                                dialog.showOnActivityAvailable(ActivityLifecycleUtility.getInstance().getCurrentTopActivity(), "");
                            });

                        } else {
                            handler.post(() -> {
                                progress.dismiss();
                                loginContentSelection2();
                            });
                        }
                    }));
        });
    }

    /**
     * Each path of relaunchViewerFreePlan calls exactly one of these methods.
     */
    public interface ReLaunchViewerFreePlanCallback {
        void onRelaunchFailed();
        void onRelaunchPreview();
        void onRelaunchFreePlan();
    }

    /**
     * True only for a non-null product that is still being delivered; book apps also need it not
     * to be a sub product. Example: an in-delivery sub product in a book app gives false.
     */
    public static boolean isNeedShowViewerReLaunchDialog(Product product) {
        boolean isContains = false;
        if(product != null && MetadataWrapper.isInDeliveryContent(product)) {
            if (ServiceManager.getInstance().isAppTypeBook()) {
                isContains = !ProductsManager.isSub(product);
            } else {
                // 配信中であれば表示
                isContains = true;
            }
        }
        return isContains;
    }
}
