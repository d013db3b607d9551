package jp.ixrivo.app.common.interest;

/**
 * 関心・ブックマーク操作列挙型.
 * <p>
 * 関心／ブックマーク追加／削除機能で行う操作の構成要素を定義する列挙型。
 * <ol>
 *  <li> ブックマークか関心か
 *  <li> 追加なのか、削除なのか
 *  <li> 連携ダイアログを表示するか否か
 * </ol>
 */
public enum Operation {

    /**
     * ブックマーク追加.
     */
    BOOKMARK_ADD(true, false, false),

    /**
     * ブックマーク追加（ダイアログ表示）.
     */
    BOOKMARK_ADD_WITH_DIALOG(true, false, true),

    /**
     * 関心追加.
     */
    INTEREST_ADD(false, false, false),

    /**
     * 関心追加（ダイアログ表示）.
     */
    INTEREST_ADD_WITH_DIALOG(false, false, true),

    /**
     * ブックマーク削除.
     */
    BOOKMARK_DELETE(true, true, false),

    /**
     * ブックマーク削除（ダイアログ表示）.
     */
    BOOKMARK_DELETE_WITH_DIALOG(true, true, true),

    /**
     * 関心削除.
     */
    INTEREST_DELETE(false, true, false),

    /**
     * 関心削除（ダイアログ表示）.
     */
    INTEREST_DELETE_WITH_DIALOG(false, true, true);

    // 属性 BEGIN

    /**
     * ブックマーク操作であるかを示すフラグ.
     * <p>
     * このフラグが OFF の場合は「関心」を表す。
     */
    private final boolean mIsBookmark;

    /**
     * 削除を表すフラグ.
     * <p>
     * このフラグが OFF の場合は「追加」を表す。
     */
    private final boolean mIsDelete;

    /**
     * ダイアログ表示有無を表すフラグ.
     */
    private final boolean mIsDialog;

    // 属性 END

    /**
     * コンストラクタ.
     *
     * @param isBook ブックマーク操作か
     * @param isDelete 削除か
     * @param isDialog ダイアログ表示するか
     */
    Operation(boolean isBook, boolean isDelete, boolean isDialog) {
        // Arguments are in the order bookmark, delete, dialog. The eight constants cover every
        // combination exactly once, so each flag set maps back to a single constant. A false
        // bookmark flag means interest, and a false delete flag means add.
        mIsBookmark = isBook;
        mIsDelete = isDelete;
        mIsDialog = isDialog;
    }

    /**
     * ダイアログを表示する操作であるか判定する.
     *
     * @return true:ダイアログ表示あり false:ダイアログ表示なし
     */
    public boolean isDialog() {
        return mIsDialog;
    }

    /**
     * 削除操作であるかを判定する.
     *
     * @return true:削除操作 false:追加操作
     */
    public boolean isDelete() {
        return mIsDelete;
    }

    /**
     * ブックマーク操作であるか判定する.
     *
     * @return true:ブックマーク操作 false:関心操作
     */
    public boolean isBookmark() {
        return mIsBookmark;
    }
}
