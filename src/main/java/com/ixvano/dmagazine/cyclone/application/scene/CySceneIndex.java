package com.ixvano.dmagazine.cyclone.application.scene;

/**
 * Ordinals serve as integer scene indexes in CySceneIndexValue, so entries must not be reordered
 * or removed.
 */
public enum CySceneIndex {

    // ホームフォルダでの区分け
    COMIC_HOME, // 漫画ホーム
    COMIC_RECOMMENDED, // 漫画おすすめ
    COMIC_RANKING, // 漫画ランキング
    COMIC_SEARCH, // 漫画検索

    MY_BOOKSHELF_DEFAULT, // マイ本棚 所有作品
    MAGAZINE_HOME, // 雑誌ホーム
    MAGAZINE_RECOMMENDED, // 雑誌おすすめ
    MAGAZINE_RANKING, // 雑誌ランキング
    MAGAZINE_SEARCH, // 雑誌検索

    MY_BOOKSHELF_HISTORY, // マイ本棚 閲覧履歴
    NO_USE_10, // 使用しないが、序数で参照されるので、無くしてはいけない
    MY_BOOKSHELF_SIMPLE, // マイ本棚 シンプルビュー
    MY_BOOKSHELF_LIST, // マイ本棚 リストビュー
    NO_USE_13, // 使用しないが、序数で参照されるので、無くしてはいけない
    MY_BOOKSHELF_FAVORITE, // マイ本棚 お気に入り

    NONE, // 該当なし
}
