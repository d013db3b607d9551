package com.talbeza.bookreader.container;

import java.net.URI;

/**
 * コンテナ内の文書に記述されたリンク文字列をURIに変換するためのコールバック。
 */
interface UriFilter {

    /**
     * リンク文字列をURIに変換する。
     * @param href href属性値
     * @param id id属性値
     * @return 変換後のURI
     */
    URI filterWithKey(String href, String id) ;

}
