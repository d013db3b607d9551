/*
 * Runs a Callable again while the response it returns asks for a retry, up to a caller-given
 * number of extra attempts, and returns the last response.
 */
package jp.ixrivo.app.common.util.retry;

import java.util.concurrent.Callable;

import timber.log.Timber;

/**
 * リトライ実行ユーティリティ
 */
public class RetryUtility {

    private RetryUtility() {
        // Do nothing.
    }

    /**
     * リトライ実行するメソッド<br>
     * (リトライ対象処理はCallable#callのオーバーライドメソッドに実装したもの)
     * @param callable リトライ処理を実装した、Callable実装クラス
     * @param retryNum リトライ回数
     * @param <T>  処理結果Object
     * @return リトライ制御有無を含めた処理結果Object
     */
    public static <T> RetryableResponse<T> execute(Callable<RetryableResponse<T>> callable, int retryNum) {

        try {
            Timber.d("start retryNum=%d", retryNum);
            int retryCount = 0;

            RetryableResponse<T> response;
            // A negative count is treated as zero, which means one call with no retries.
            if (retryNum < 0) {
                retryNum = 0;
            }
            // 処理実行
            while (true) {
                response = callable.call();
                // 処理成功またはリトライ対象以外のエラーの場合はループを抜ける
                if (response == null || !response.isRetry()) {
                    break;
                }
                Timber.d("retry[%d]", retryCount + 1);
                // リトライ実行
                if (++retryCount > retryNum) {
                    // リトライ回数終了
                    Timber.d("retry end.");
                    return response;
                }
            }
            Timber.d("finish.");
            return response;
        } catch (Exception e) {
            Timber.w(e, "retry exception.");
            // An exception from the callable yields a fresh response with isRetry false and a null
            // result and error log.
            return new RetryableResponse<>();
        }
    }
}
