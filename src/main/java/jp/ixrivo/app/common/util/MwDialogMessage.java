/*
 * Builds dialog text from a string resource and may append an error number in full-width
 * parentheses. An explicit errorNo comes first. Without one, LogGenerate's preparation error
 * number is used for failed_download and server_maintenance, and its expired error number for
 * cache_access_error; any other message gets no number.
 */
package jp.ixrivo.app.common.util;

import android.text.TextUtils;

import java.util.Locale;

import jp.ixrivo.app.R;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;

import timber.log.Timber;

/**
 * ダイアログ表示用のメッセージを生成するクラス。
 */
public class MwDialogMessage {

    /**
     * エラーメッセージ表示の共通処理(ダイアログ用)
     * メッセージと準備完了エラーNo,エラーNoを渡してもらい連結して返す
     * @param messageStrId メッセージテーブルのID
     * @param errorNo エラーNo(プロパティファイル)
     * @return メッセージ文字列
     */
    public static String dialogMsg(int messageStrId, ErrorNo errorNo) {
        String dialogMsg = ContextUtility.getContext().getString(messageStrId);
        String setErrorNo;
        // Empty resource text gives "" and no error number, even when errorNo is given.
        if (!TextUtils.isEmpty(dialogMsg)) {
            // A non-empty explicit errorNo always wins over the numbers held by LogGenerate.
            if (errorNo != null && !TextUtils.isEmpty(errorNo.toString())) {
                // エラーNoある場合
                setErrorNo = errorNo.toString();
            } else {
                // エラーNoない場合
                if (LogGenerate.getPreparationErrorNo() != null
                        && (messageStrId == R.string.failed_download || messageStrId == R.string.server_maintenance)) {
                    // 準備完了エラーNo見て必要な場合
                    setErrorNo = LogGenerate.getPreparationErrorNo().toString();
                } else if (LogGenerate.getExpiredErrorNo() != null
                        && messageStrId == R.string.cache_access_error) {
                    // エラー種別見て必要な場合はり付け
                    setErrorNo = LogGenerate.getExpiredErrorNo().toString();
                } else {
                    // エラーない場合
                    setErrorNo = null;
                }
            }
            // With message text "msg" and an error number whose string is "X", the result is
            // "msg（X）".
            if (setErrorNo != null) {
                dialogMsg = String.format(Locale.US, "%s（%s）", dialogMsg,
                        setErrorNo);
            }
        } else {
            dialogMsg = "";
        }
        Timber.d("errorMsg:%s", dialogMsg);
        return dialogMsg;
    }

}
