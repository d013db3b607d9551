package jp.ixrivo.app.common.authentication;

/**
 * ウェブアカウントの同期状態を通知するNotifyObjectクラスです.
 *
 */
public class SyncAccountObservable {

    private final String mName;
    private boolean mIsResult;
    private boolean mSyncDone;

    /**
     * SyncAccountObservableを生成する.
     *
     * @param str 名称
     */
    SyncAccountObservable(String str) {
        this.mName = str;
        this.mIsResult = false;
        this.mSyncDone = false;
    }

    /**
     * 名称を取得する.
     *
     * @return 名称
     */
    public String getName() {
        return this.mName;
    }

    /**
     * 同期の状態を設定する.
     *
     * @param isResult true:すべて成功 false:何れかの同期が未完
     */
    public void setResult(boolean isResult) {
        // This is the only place mSyncDone becomes true, even when the result is false. isSyncDone
        // separates "not finished yet" from "finished but failed", since both read false from
        // isResult.
        this.mIsResult = isResult;
        this.mSyncDone = true;
    }

    /**
     * 同期の状態を取得する.
     *
     * @return true:すべて成功 false:何れかの同期が未完
     */
    public boolean isResult() {
        return this.mIsResult;
    }

    /**
     * 同期完了判定をする.
     *
     * @return true:すべて同期完了 false:何れかの同期が未完
     */
    public boolean isSyncDone() {
        return this.mSyncDone;
    }
}
