/*
 * Splits a dynamic-advertisement resource path on "-" and reads the page index, insert id and
 * version by position.
 */
package com.talbeza.bookreader.container;

/**
 * 動的広告のリソース名を"-"で区切って解析したもの。
 * 形式："接頭辞-pageIndex-insertId-insertIdVersion"
 */
public class DynamicAdvertisement {
    public final int insertIdVersion;
    public final String insertId;
    /**
     * 動的広告の表示位置
     */
    public final int pageIndex;

    /**
     * コンストラクタ。
     * 数値として解釈できない部分は0のままとする。
     *
     * @param resourcePath リソースパス
     */
    /*package*/ DynamicAdvertisement(final String resourcePath) {
        String insertId = null;
        int insertIdVersion = 0;
        int pageIndex = 0;
        // A limit of -1 keeps trailing empty parts, so "ad-3-" still has a part at index 2. Part 0
        // (the prefix) and parts after index 3 are ignored.
        final String[] parts = resourcePath.split("-", -1);
        int i = 0;
        // Example: "ad-5-abc-2" gives pageIndex 5, insertId "abc", insertIdVersion 2, while "ad-x"
        // gives pageIndex 0 and a null insertId.
        for (final String part : parts) {
            switch (i) {
                case 1:
                    try {
                        pageIndex = Integer.parseInt(part);
                    } catch (final NumberFormatException ignored) {
                    }
                    break;
                case 2:
                    insertId = part;
                    break;
                case 3:
                    try {
                        insertIdVersion = Integer.parseInt(part);
                    } catch (final NumberFormatException ignored) {
                    }
                    break;
            }
            i++;
        }
        this.insertId = insertId;
        this.insertIdVersion = insertIdVersion;
        this.pageIndex = pageIndex;
    }
}
