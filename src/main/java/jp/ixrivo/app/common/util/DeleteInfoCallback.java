package jp.ixrivo.app.common.util;

import java.util.List;
import java.util.Map;

import jp.ixrivo.app.core.content.content.ProcessResult;

/**
 * 削除処理が完了したときに呼び出されるコールバックです。
 */
public interface DeleteInfoCallback {
    /**
     * 削除処理の完了時に呼び出されます。
     * @param result 処理結果
     * @param failedData 削除結果に関するデータのリスト
     */
    void onFinished(ProcessResult result, List<Map<String, Object>> failedData);
}
