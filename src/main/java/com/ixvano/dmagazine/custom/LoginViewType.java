package com.ixvano.dmagazine.custom;

import timber.log.Timber;

/**
 * ログイン画面表示タイプ
 *
 */
public enum LoginViewType {

    /** 手動認証 */
    AUTH,

    /** 自動認証 */
    AUTO_AUTH,

    /** ギフトコード入力用認証 */
    GIFT,

    /** セッション切れの再認証 */
    SESSION,

    /** 仮会員登録 */
    TEMP,

    /** プレビュー */
    PREVIEW,

    /** テスト */
    TEST,

    /** その他 */
    OTHER,

    /** 本棚ロック解除(自動) */
    BOOK_SHELF_LOCK_RELEASE_AUTO,

    /** 本棚ロック解除(手動) */
    BOOK_SHELF_LOCK_RELEASE_AUTH;

    /**
     * LoginViewType.ordinal()の逆変換
     * @param ordinal 変換対象のordinal値
     * @return ordinal位置のLoginViewTypeの値
     */
    public static LoginViewType fromOrdinal(int ordinal) {
        // Depends on declaration order, so reordering or inserting constants changes what stored
        // ordinals mean. An out-of-range ordinal throws ArrayIndexOutOfBoundsException.
        LoginViewType[] viewTypeArray = LoginViewType.class.getEnumConstants();
        Timber.d("fromOrdinal(%s) viewTypeArray=%s", ordinal, viewTypeArray);
        return viewTypeArray[ordinal];
    }

}
