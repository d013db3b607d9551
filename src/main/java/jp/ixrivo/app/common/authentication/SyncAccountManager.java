/*
 * Static helpers that use the service state from ServiceManager to decide whether data is saved to
 * the database, whether access logs are sent, and which account type a product belongs to, plus
 * execSync, which starts an account sync across the per-feature managers. execSync hands one
 * SyncAccountFinishHandler to every sync and merge call, so their completions are gathered in one
 * place. When owned-info updates are not requested, it also registers a callback on that handler
 * that starts the update-badge check. The class keeps no state of its own and cannot be
 * instantiated.
 */
package jp.ixrivo.app.common.authentication;

import android.text.TextUtils;

import jp.ixrivo.app.common.account.PrivateManager;
import jp.ixrivo.app.common.bookmark.BookmarkManager;
import jp.ixrivo.app.common.bookmark.ImplicitBookmarkManager;
import jp.ixrivo.app.common.favorite.FavoriteManager;
import jp.ixrivo.app.common.hide.HideManager;
import jp.ixrivo.app.common.history.ReadingHistoryManager;
import jp.ixrivo.app.common.interest.InterestManager;
import jp.ixrivo.app.common.personalize.PersonalizeManager;
import jp.ixrivo.app.common.visiting.VisitingManager;
import jp.ixrivo.app.core.content.content.ContentType;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.metadata.MetadataWrapper;
import jp.ixrivo.app.core.content.metadata.ProductsManager;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.session.SessionManager;

import timber.log.Timber;

/**
 * ユーザアカウント関連のマネージャです.
 */
public class SyncAccountManager {

    /**
     * SyncAccountManagerをインスタンス化する.
     */
    private SyncAccountManager() {
    }

    /**
     * コンテンツをDBに保存するかどうかを判断する.
     * @return trueとき：D-AccまたはPFアカウント false: それ以外
     */
    public static boolean isSaveDb() {
        Timber.d("start isSaveDb()");
        // True when the main account passes isDAccount, or when the MAIN service id passes
        // isPFaccount; the SUB account never affects the answer.
        if (ServiceManager.getInstance().isDAccount() ||
                ServiceManager.getInstance().isPFaccount(ServiceManager.getInstance().getServiceId(AccountType.MAIN))) {
            Timber.d("end isSaveDb() true");
            return true;
        }
        Timber.d("end isSaveDb() false");
        return false;
    }

    /**
     * ACCESSLOGを送信するかを判断する.
     * @return trueとき：D-Acc false: それ以外
     */
    public static boolean isSendLog() {
        Timber.d("start isSendLog()");
        // Only the isDAccount check counts here, so an account that passes just isPFaccount saves
        // to the database but sends no log.
        if (ServiceManager.getInstance().isDAccount()) {
            Timber.d("end isSendLog() true");
            return true;
        }
        Timber.d("end isSendLog() false");
        return false;
    }

    /**
     * アカウントデータを同期する.
     * @param checkOwnedUpdates 所有情報を更新するか
     * @param isForceOwnedUpdates 所有情報更新を強制実行するか
     */
    public static void execSync(boolean checkOwnedUpdates, final boolean isForceOwnedUpdates) {
        Timber.d("start. checkOwnedUpdates=%s", checkOwnedUpdates);
        String serviceIdM = ServiceManager.getInstance().getServiceId(AccountType.MAIN);
        // With no main service id, nothing is synced and no badge check starts, whatever the flags
        // are.
        if (serviceIdM != null) {
            Timber.d("execSync(): main serviceId = %s", serviceIdM);
            if (ServiceManager.getInstance().isDAccount()) {
                Timber.d("main dAccount");
                // One handler is shared by every call below, so the callback set on it reflects
                // all of them together.
                SyncAccountFinishHandler handler = new SyncAccountFinishHandler();
                if (!checkOwnedUpdates) {
                    // 所有情報更新を伴わない場合、ここで同期完了後のコールバックを登録
                    final String startAccountId = SessionManager.getInstance().getAccountId(AccountType.MAIN);
                    handler.setSyncAccountAllFinishCallback(isAllOk -> {
                        // 同期中にログアウトやアカウント切替が行われた可能性があるため、
                        // 開始時と終了時のアカウントIDが一致するかをチェックする
                        String finishedAccountId =
                                SessionManager.getInstance().getAccountId(AccountType.MAIN);
                        Timber.d("isAllOk = %b, startAccountId=%s, finishedAccountId=%s", isAllOk, startAccountId, finishedAccountId);
                        // TextUtils.equals treats two nulls as equal, so being logged out at both
                        // ends still starts the check, while a switch from one account to another
                        // in between skips it.
                        if (TextUtils.equals(startAccountId, finishedAccountId)) {
                            // 所有情報が未更新の場合、バッジチェックのみ開始
                            MetadataWrapper.checkIsUpdateInfoToTop(MetadataWrapper.UpdateCompKey.UPDATE_FIN);
                        }
                    });
                }
                // Each call receives true and the shared handler, and completion is reported
                // through the handler rather than by a return value.
                ImplicitBookmarkManager.syncAccountData(true, handler);
                ReadingHistoryManager.syncAccountData(true, handler);
                VisitingManager.syncAccountData(true, handler);
                FavoriteManager.syncAccountData(true, handler);
                HideManager.syncAccountData(true, handler);

                InterestManager.mergeInterestDbAndCoaDB(InterestManager.getInterestAllData(), true, handler);
                BookmarkManager.mergeBookmarkDbAndCoaDB(BookmarkManager.getBookmarkAllData(), true, handler);
                // The owned-info refresh gets both flags as passed and is not given the handler.
                ProductsManager.getInstance().requestUpdateOwnedDb(checkOwnedUpdates, isForceOwnedUpdates);

                PrivateManager.syncAccountData(true, handler);
                PersonalizeManager.syncAccountData(true, handler);

            } else if (!checkOwnedUpdates) {
                // A main account that fails isDAccount syncs no data, so the badge check starts at
                // once instead of waiting on a handler.
                MetadataWrapper.checkIsUpdateInfoToTop(MetadataWrapper.UpdateCompKey.UPDATE_FIN);
            }
        }
        Timber.d("end");
    }

    /**
     * ユーザIDの使い分けが必要かを判断する.
     * @param type アカウント種別
     * @return  true:ビジネス以外のサービスの場合 false:ビジネスのサービスの場合
     */
    public static boolean useAccountId(AccountType type) {
        Timber.d("start useAccountId()");
        String serviceId = ServiceManager.getInstance().getServiceId(type);
        // A null service id falls through to true, so an account with no service is treated like a
        // non-business one.
        if (serviceId != null) {
            Timber.d("useAccountId(): serviceId = %s", serviceId);
            if (ServiceManager.getInstance().isBizAccount(serviceId)) {
                Timber.d("end useAccountId() false");
                return false;
            }
        }
        Timber.d("end useAccountId() true");
        return true;
    }

    /**
     * Returns SUB only when both main and sub service ids exist and the product's content type is
     * AUTHORIZED, MAIN in every other case with a main service id, and null when there is no main
     * service id. For example, with both ids set and a non-AUTHORIZED type, the result is MAIN.
     */
    public static AccountType getAccountType(Product itemProduct) {
        Timber.d("start getAccountType()");
        AccountType accountType = null;
        ContentType contentType = itemProduct.getContentType();
        String serviceIdMain = ServiceManager.getInstance().getServiceId(AccountType.MAIN);
        String serviceIdSub = ServiceManager.getInstance().getServiceId(AccountType.SUB);

        if (serviceIdMain != null) {
            Timber.d("getAccountType(): main serviceId = %s", serviceIdMain);
            if (serviceIdSub != null) {
                Timber.d("getAccountType(): sub serviceId = %s", serviceIdSub);
                if (contentType.equals(ContentType.AUTHORIZED)) {
                    accountType = AccountType.SUB;
                } else {
                    accountType = AccountType.MAIN;
                }
            } else {
                accountType = AccountType.MAIN;
            }
        }
        Timber.d("end getAccountType()");
        return accountType;
    }
}
