/*
 * Background task that reconciles the main account's local personalization selection with the copy
 * held in CoaDb. run() asks CoaDbP4acc for the personalize value. Depending on the update date
 * stored on each side, it then adopts the remote copy, pushes the local copy to the server, or
 * finishes unchanged. The outcome goes through setResult: true when the dates are equal or the
 * remote copy was adopted, false otherwise.
 */
package jp.ixrivo.app.common.personalize;

import java.util.Date;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.authentication.BaseSyncAccountDataRequest;
import jp.ixrivo.app.common.authentication.SyncAccountFinishHandler;
import jp.ixrivo.app.common.personalize.model.PersonalizeSelectedInfo;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.core.content.metadata.MetadataWrapper;
import jp.ixrivo.app.core.identity.coadb.CoaDb;
import jp.ixrivo.app.core.identity.coadb.CoaDbController;
import jp.ixrivo.app.core.identity.coadb.CoaDbP4acc;
import jp.ixrivo.app.core.identity.coadb.model.CoaDbPersonalizeInfo;
import jp.ixrivo.app.core.identity.session.SessionManager;

import timber.log.Timber;

public class PersonalizeSyncAccountDataRequest extends BaseSyncAccountDataRequest {

    /**
     * Forwarded to CoaDbP4acc as its not-forced-update flag.
     */
    private final boolean mCheckUpdates;

    PersonalizeSyncAccountDataRequest(boolean checkUpdates, SyncAccountFinishHandler handler) {
        super(handler, SyncAccountFinishHandler.SyncAccountType.Personalize);
        mCheckUpdates = checkUpdates;
    }

    @Override
    public void run() {
        Timber.d("[%s] task started.", mTaskId);

        // Read once, so every callback below uses this account even if the session changes later.
        final String accountId = SessionManager.getInstance().getAccountId(AccountType.MAIN);
        final CoaDbP4acc coaDbPersonalize = new CoaDbP4acc(CoaDbP4acc.ValueType.PERSONALIZE, accountId);
        coaDbPersonalize.setPriority(CoaDb.Priority.LOW);
        coaDbPersonalize.setIsNotForcedUpdate(mCheckUpdates);
        // When CoaDb reports the record as NOT_EXIST or NOT_FOUND, the local selection is pushed
        // to the server. These callbacks do not call setResult.
        coaDbPersonalize.setGetValueUpdateResultListener(new CoaDb.GetValueUpdateResultListener() {
            @Override
            public void onCheckUpdateResult(CoaDbController.IsUpdatedResult updateResult) {
                Timber.d("PersonalizeSyncAccountDataRequest onCheckUpdateResult updateResult=%s", updateResult);
                if (updateResult == CoaDbController.IsUpdatedResult.NOT_EXIST) {
                    registerPersonalizeToServer(accountId);
                }
            }

            @Override
            public void onGetUpdateResult(CoaDbController.UpdateResult updateResult) {
                Timber.d("PersonalizeSyncAccountDataRequest onGetUpdateResult updateResult=%s", updateResult);
                if (updateResult == CoaDbController.UpdateResult.NOT_FOUND) {
                    registerPersonalizeToServer(accountId);
                }
            }
        });
        coaDbPersonalize.<CoaDbPersonalizeInfo>getValue((resultList, isUpdate) -> {

            // An empty list or an unchanged value ends the task with false and touches nothing.
            if (CollectionUtility.isEmpty(resultList) || !isUpdate) {
                Timber.d("syncAccountData not update. resultList=%s, isUpdate=%s", resultList, isUpdate);
                setResult(false);
                return;
            }

            // 更新日時の比較
            // COAdb側に端末のデータより新しい場合、COA側のデータを保存
            PersonalizeSelectedInfo selected = PersonalizeSelectedHolder.getInstance(accountId).get();
            // Stays null when there is no local selection or when its date yields no Date.
            Date updateDate = null;
            if (selected != null) {
                updateDate = DateUtility.fromStringNoThrow(selected.getPersonalizeDate(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
            }

            // Each entry is compared against the same local date, which is not refreshed after a
            // save. Example: local 10:00 against remote 11:00 falls through and saves the remote
            // copy. Local 12:00 against remote 11:00 pushes the local copy and returns false.
            // Equal times return true without saving. A null local date with a remote date also
            // saves.
            for (CoaDbPersonalizeInfo coaDbPersonalizeInfo : resultList) {
                Date coaDbUpdateDate = DateUtility.fromStringNoThrow(coaDbPersonalizeInfo.getPersonalizedDate(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
                Timber.d("personalizedDate=%s, coaDbPersonalizedDate=%s", updateDate, coaDbUpdateDate);

                // With no usable date on either side there is no basis to choose, so nothing is
                // saved or sent.
                if (updateDate == null && coaDbUpdateDate == null) {
                    Timber.d("personalizedDate and coaDbPersonalizedDate is null.");
                    setResult(false);
                    return;
                }

                if (updateDate != null) {
                    if (coaDbUpdateDate == null || updateDate.after(coaDbUpdateDate)) {
                        Timber.d("coaDbPersonalizedDate is old.");
                        registerPersonalizeToServer(accountId);
                        setResult(false);
                        return;
                    } else if (updateDate.compareTo(coaDbUpdateDate) == 0) {
                        Timber.d("personalizedDate = coaDbPersonalizedDate");
                        setResult(true);
                        return;
                    }
                }

                PersonalizeSelectedInfo coaDbSelectedInfo = new PersonalizeSelectedInfo(coaDbPersonalizeInfo);
                // save persists, reloads and fires the data-changed event for each adopted entry.
                PersonalizeSelectedHolder.getInstance(accountId).save(coaDbSelectedInfo);
            }
            // Reached only when every entry was adopted.
            MetadataWrapper.checkIsUpdateInfoToTop(MetadataWrapper.UpdateCompKey.PERSONALIZE);
            setResult(true);
        });
    }


    /**
     * Only delegates to the base class.
     */
    @Override
    public void onFinished(Boolean result, Exception e) {
        super.onFinished(result, e);
    }

    /**
     * Sends the local selection with retry count 0 and a no-op callback. Without local data,
     * nothing is sent.
     */
    private void registerPersonalizeToServer(String accountId) {
        PersonalizeSelectedInfo info = PersonalizeSelectedHolder.getInstance(accountId).get();
        if (info == null) {
            Timber.d("No data in device.");
            return;
        }
        PersonalizeManager.registerPersonalizeToServer(info, accountId, 0);
    }
}
