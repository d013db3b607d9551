/*
 * Synchronizes the main account's private COA-DB data in the background, and removes that data on
 * request. syncAccountData wraps the caller's handler in a SyncAccountDataRequest and posts it to
 * one shared static TaskManager. The request's run fetches the private value for the current main
 * account at low priority. It reports true only when a value came back and was updated.
 * removePrivateInfo clears the same private value from memory and file, and also drops the
 * app-review display record.
 */
package jp.ixrivo.app.common.account;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.authentication.BaseSyncAccountDataRequest;
import jp.ixrivo.app.common.authentication.SyncAccountFinishHandler;
import jp.ixrivo.app.common.util.task.TaskManager;
import jp.ixrivo.app.core.identity.coadb.CoaDb;
import jp.ixrivo.app.core.identity.coadb.CoaDbP4acc;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.session.SessionManager;

import timber.log.Timber;

/**
 * Mainユーザの私有領域ファイル(COA-DB Private)の情報をメモリ上もしくはファイル上で管理する
 */
public class PrivateManager
{

    /** Mainユーザのアカウント情報をCOA-DBと同期するスレッドの管理 */
    private static final TaskManager<Boolean> SYNC_ACCOUNT_TASK_MANAGER = new TaskManager<>("SyncPrivateTask", new TaskManager.WaitPolicy());
    
    
    /**
     * インスタンス化を禁止する。
     */
    private PrivateManager()
    {
        // nothing
    }
    
    
    /**
     * 非同期で私有領域ファイル(COA-DB Private)を取得しアカウント情報を同期する
     * 
     * @param checkUpdates true:強制更新しない false:強制更新する
     * @param handler 完了時のリスナー
     */
    public static void syncAccountData(boolean checkUpdates, SyncAccountFinishHandler handler)
    {
        Timber.d("start. checkUpdates=%s", checkUpdates);
        
        SyncAccountDataRequest request = new SyncAccountDataRequest(checkUpdates, handler);
        // Every sync goes through this single static task manager and is scheduled under its
        // WaitPolicy.
        SYNC_ACCOUNT_TASK_MANAGER.post(request);
    }
    
    
    /**
     * 私有領域ファイル(COA-DB Private)の情報をメモリ及びファイルから削除する
     */
    public static void removePrivateInfo()
    {
        Timber.d("start");
        
        // The account id is read at call time to choose which account's private value and file are
        // deleted.
        String accountId = SessionManager.getInstance().getAccountId(AccountType.MAIN);
        // COA-DBコンテンツ(private)の削除
        new CoaDbP4acc(CoaDbP4acc.ValueType.PRIVATE, accountId).removeMemoryValueAndFile();
        // アプリレビュー表示済み管理の削除
        Configuration.remove(ConfigurationKey.APP_REVIEW_LAST_DISPLAYED);
    }
    
    
    /**
     * 【目的】<br>
     * syncAccount privateを実行するための独自Requestクラス
     *
     */
    private static class SyncAccountDataRequest extends BaseSyncAccountDataRequest
    {
        /** 強制更新しない場合はtrue */
        private final boolean mCheckUpdates;
        
        /**
         * コンストラクタ
         * 
         * @param checkUpdates true:強制更新しない false:強制更新する
         * @param handler Request完了時のリスナー
         * 
         */
        SyncAccountDataRequest(boolean checkUpdates, final SyncAccountFinishHandler handler)
        {
            // The handler and the Private sync type are kept by the base request, which handles
            // the finish reporting.
            super(handler, SyncAccountFinishHandler.SyncAccountType.Private);
            mCheckUpdates = checkUpdates;
        }
        
        
        @Override
        public void run()
        {
            Timber.d("[%s] task started.", mTaskId);
            
            // The account id is read when the task runs, not when it was posted, so a session
            // change in between decides which account is synced.
            String accountId = SessionManager.getInstance().getAccountId(AccountType.MAIN);
            CoaDbP4acc p4acc = new CoaDbP4acc(CoaDbP4acc.ValueType.PRIVATE, accountId);
            // Priorityを下げ、他のCOA-DBリクエストを優先させる
            p4acc.setPriority(CoaDb.Priority.LOW);
            // Priority and the update flag must be set before getValue below, because the fetch
            // starts there.
            p4acc.setIsNotForcedUpdate(mCheckUpdates);
            
            // The result is set inside the callback: a null value gives false, and a value that
            // was not updated also gives false, for example cached data with no change. Only a
            // non-null, updated value gives true.
            p4acc.getValue((value, isUpdated) -> {
                if (value == null)
                {
                    Timber.d("syncAccountData done. (COA-DB private is null)");
                    setResult(false);
                }
                else if (!isUpdated)
                {
                    Timber.d("syncAccountData done. (COA-DB private is not updated)");
                    setResult(false);
                }
                else
                {
                    Timber.d("get COA-DB private");
                    setResult(true);
                }
            });
        }
        
        
        @Override
        public void onFinished(Boolean result, Exception e) {
            // Adds nothing of its own; the result and exception go straight to the base class.
            super.onFinished(result, e);
        }

    }
}
