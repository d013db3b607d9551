/*
 * Carries a result of type T, an error log text and a flag that tells RetryUtility.execute whether
 * to call the operation again.
 */
package jp.ixrivo.app.common.util.retry;

/**
 * 処理取得結果及びリトライ判定
 */
public class RetryableResponse<T> {

    /**
     * リトライ実行要否
     */
    private boolean mIsRetry = false;

    /**
     * response結果
     */
    private T mResponse;

    /**
     * エラー情報ログ
     */
    private String mErrorInfoLog;

    /**
     * リトライ実行判定
     * @return true：リトライ実行
     *         false：リトライなし
     */
    public boolean isRetry() {
        return mIsRetry;
    }

    /**
     * リトライ実行要否設定
     * @param isRetry : true/false
     */
    public void setRetry(boolean isRetry) {
        // Leaving this false, the default, makes execute return this response at once.
        mIsRetry = isRetry;
    }

    /**
     * ret-value: response
     */
    public T getResponse() {
        return mResponse;
    }
    public void setResponse(T response) {
        mResponse = response;
    }

    /**
     * ret-value: errorInfoLog
     */
    public String getErrorInfoLog() {
        return mErrorInfoLog;
    }
    public void setErrorInfoLog(String errorInfoLog) {
        mErrorInfoLog = errorInfoLog;
    }
}
