package com.talbeza.android.foxit;

/**
 Foxit Mobile PDF SDK からのエラーコードです。
 */
public final class Result {
	/**
     現在のタスクはエラーなく完遂されました。
     */
    public static final int SUCCESS = 0;

    /**
     現在のタスクはメモリ不足のため完遂できませんでした。
     */
    public static final int MEMORY = 1;

    /**
     現在のタスクは失敗しました。詳しい原因は不明です。
     */
    public static final int ERROR = 2;

    /**
     ドキュメントの暗号化を、無効なパスワードにより解除することに失敗しました。このエラーコードは、ファイルにパスワードを必要とすることを意味します。
     */
    public static final int PASSWORD = 3;

    /**
     ファイルのフォーマットに誤りがあります。
     */
    public static final int FORMAT = 4;

    /**
     ファイルの操作に失敗しました。
     */
    public static final int FILE = 5;

    /**
     渡されたパラメータが無効です。
     */
    public static final int PARAM = 6;

    /**
     現在のタスクは、オブジェクトが妥当な状態にない場合、許可されていません。
     */
    public static final int STATUS = 7;

    /**
     現在の処理にはさらに先の処理が要ります。
     */
    public static final int TO_BE_CONTINUED = 8;

    /**
     対象の情報は見つかりませんでした。
     */
    public static final int NOT_FOUND = 9;

    /**
     ページが正しくパースされませんでしたが、パース処理はまだ失敗していません。
     */
    public static final int UNPARSED_PAGE = 10;

    /**
     ページにはテキストが含まれていません。
     */
    public static final int NO_TEXT_ON_PAGE = 11;

    /**
     対象のページはこのタイプのアノテーションを含んではいません。
     */
    public static final int INVALID_TYPE = 12;

    /**
     データ形式がサポート対象外でした。
     */
    public static final int UNSUPPORTED = 13;

    /**
     復旧不能なエラーが発生しました。Foxit Mobile PDF SDK がリセットされなければならないかもしれません。
     */
    public static final int UNRECOVERABLE = 14;

    /**
     現在のセキュリティハンドラーでアクセスすることはできません。
     */
    public static final int SECURITY_HANDLER = 15;

    /**
     License file isn't found or invalid.
     */
    public static final int INVALID_LICENSE = 128;
    
    /**
     Private constructor for this final class with no instances.
     */
    private Result() {
    }

    /**
     Foxit Mobile PDF SDK からのエラーコードに基づいて、適切な例外をスローします。
     
     このメソッドによって、受け取ったエラーコードが上記のいずれかではない場合には、FoxitRuntimeException がスローされます。
     
     @param result Foxit Mobile PDF SDK によって返されたエラーコード
     @throws FileAccessException FILE に対応します。
     @throws FileFormatException FORMAT に対応します。
     @throws IllegalStateException STATUS および UNPARSED_PAGE に対応します。
     @throws IllegalArgumentException PARAM に対応します。
     @throws OutOfMemoryError MEMORY に対応します。
     @throws PasswordException PASSWORD に対応します。
     @throws SecurityException SECURITY_HANDLER に対応します。
     @throws UnsupportedOperationException UNSUPPORTED に対応します。
     @throws FoxitRuntimeException 上記のいずれにも当てはまらない場合
     */
    public static void throwIfFailed(final int result) throws FoxitException {
        // The constant values must match the codes returned by the native SDK, so they must not be
        // renumbered.
        if (result == SUCCESS) {
            // The task finished successfuly. No exception to be thrown.
            return;
        }

        if (result == MEMORY) {
            // MEMORY, PARAM, STATUS, UNSUPPORTED and SECURITY_HANDLER map to unchecked java.lang
            // types. A catch of FoxitException alone does not see them.
            throw new OutOfMemoryError("Foxit needs more memory");
        } else if (result == PASSWORD) {
            throw new PasswordException();
        } else if (result == FORMAT) {
            throw new FileFormatException();
        } else if (result == FILE) {
            throw new FileAccessException();
        } else if (result == PARAM) {
            throw new IllegalArgumentException();
        } else if (result == STATUS || result == UNPARSED_PAGE) {
            throw new IllegalStateException("Error code = " + result);
        } else if (result == UNSUPPORTED) {
            throw new UnsupportedOperationException();
        } else if (result == SECURITY_HANDLER) {
            throw new SecurityException();
        } else {
            // The other errors (such as ERROR, NOT_FOUND, UNRECOVERABLE, etc.) are also not expected to happen, but simply throw an exception of an unexpected type to indicate there's something wrong.
            throw new FoxitRuntimeException(result);
        }
    }
}
