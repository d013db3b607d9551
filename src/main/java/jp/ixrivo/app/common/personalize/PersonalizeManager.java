/*
 * Static entry points for personalization: checking whether the main account has a stored
 * selection, queueing an account sync task, and assembling a setting request to send through
 * PersonalizeClient. The class has no instances, and its only shared state is the static task
 * manager that receives every sync request.
 */
package jp.ixrivo.app.common.personalize;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.authentication.SyncAccountFinishHandler;
import jp.ixrivo.app.common.personalize.model.PersonalizeSelectedInfo;
import jp.ixrivo.app.common.personalize.model.PersonalizeSettingRequest;
import jp.ixrivo.app.common.util.task.TaskManager;
import jp.ixrivo.app.core.identity.device.DeviceManager;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.session.SessionManager;

import timber.log.Timber;

public class PersonalizeManager {

    private static final TaskManager<Boolean> sSyncAccountDataTaskManager =
            new TaskManager<>("SyncPersonalizeTask",
                    new TaskManager.WaitPolicy());

    private PersonalizeManager() {
        // Do Nothing.
    }

    /**
     * True when PersonalizeSelectedHolder finds no selection for the main account. The check may
     * read Configuration if nothing is cached yet.
     */
    public static boolean needsPersonalization() {
        PersonalizeSelectedHolder instance = PersonalizeSelectedHolder.getInstance(
                SessionManager.getInstance().getAccountId(AccountType.MAIN));
        return !instance.hasData();
    }

    /**
     * Only queues the task and returns; the result reaches handler through the request.
     * isNotForcedUpdate becomes the request's checkUpdates flag.
     */
    public static void syncAccountData(boolean isNotForcedUpdate, SyncAccountFinishHandler handler) {
        Timber.d("start. checkUpdates=%s", isNotForcedUpdate);

        PersonalizeSyncAccountDataRequest request =
                new PersonalizeSyncAccountDataRequest(isNotForcedUpdate, handler);
        sSyncAccountDataTaskManager.post(request);
    }

    public static void registerPersonalizeToServer(PersonalizeSelectedInfo info, String accountId, int retryCount) {
        registerPersonalizeToServer(info, accountId, retryCount, (success, response) -> {
            // Nothing to do
        });
    }

    public static void registerPersonalizeToServer(PersonalizeSelectedInfo info, String accountId, int retryCount
            , PersonalizeClient.PersonalizeSettingCallback callback) {
        // Service code and plan come from the SUB account, while accountId comes from the caller.
        // If either is null, PersonalizeClient rejects the request with error "1-1" and
        // onFinished(false, null).
        String serviceCode = ServiceManager.getInstance().getServiceCode(AccountType.SUB);
        String servicePlanId = ServiceManager.getInstance().getServicePlanId(AccountType.SUB);
        String deviceUid = DeviceManager.getInstance().getDeviceId();
        String appVersion = DeviceManager.getInstance().getFixedLengthAppVersion();
        PersonalizeSettingRequest request = new PersonalizeSettingRequest(serviceCode, servicePlanId
                , accountId, deviceUid, appVersion, info);
        // A new client is made for each call; it keeps no state between requests.
        PersonalizeClient client = new PersonalizeClient();
        client.registerPersonalize(request, retryCount, callback);
    }
}
