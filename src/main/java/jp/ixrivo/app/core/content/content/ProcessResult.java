/*
 * Names the outcome of an operation as error, success or cancel, each holding an int code.
 */
package jp.ixrivo.app.core.content.content;

public enum ProcessResult {
    /** 処理結果 */
    ERROR(-1),
    SUCCESS(0),
    CANCEL(1);

    /** 処理結果の値 */
    private int mValue;

    /**
     * コンストラクタ
     */
    private ProcessResult(int value) {
        mValue = value;
    }

}
