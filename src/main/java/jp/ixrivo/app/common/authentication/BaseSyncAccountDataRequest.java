/*
 * Base for account sync tasks that forward their Boolean outcome to a shared
 * SyncAccountFinishHandler under their own sync type.
 */
package jp.ixrivo.app.common.authentication;

import jp.ixrivo.app.common.util.task.AsyncTaskRequest;

import timber.log.Timber;

public abstract class BaseSyncAccountDataRequest extends AsyncTaskRequest<Boolean> {

    private final SyncAccountFinishHandler mFinishHandler;
    private final SyncAccountFinishHandler.SyncAccountType mSyncAccountType;

    protected BaseSyncAccountDataRequest(SyncAccountFinishHandler finishHandler, SyncAccountFinishHandler.SyncAccountType type) {
        // The type's name is handed to AsyncTaskRequest; the finish log prints it as mTaskId.
        super(type.getName());
        
        mFinishHandler = finishHandler;
        mSyncAccountType = type;
    }

    @Override
    public void onFinished(Boolean isSuccess, Exception e) {
        Timber.d("[%s] called. result=%s", mTaskId, isSuccess);
        
        // With a null handler, finishing only logs.
        if (mFinishHandler != null) {
            mFinishHandler.notifyFinish(mSyncAccountType, isSuccess.booleanValue());
        }
        
    }

}
