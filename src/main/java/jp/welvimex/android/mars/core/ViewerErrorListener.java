package jp.welvimex.android.mars.core;

/**
 * ビューアエラーリスナー
 *
 * @see ViewerError
 */

public interface ViewerErrorListener {

    /**
     * ビューアエラー通知
     *
     * @param viewerError エラー内容
     */
    void onError(ViewerError viewerError);
}
