package com.talbeza.bookreader.container;

import java.io.IOException;
import java.io.InputStream;

/**
 * The shown implementations open a new stream on each call; the caller closes it.
 */
public interface StreamOpener {

    /**
     * コンテナに格納されたコンテンツを読み込むためのInputStreamを返す。
     * @param path コンテンツへのルートからのパス
     * @return コンテンツを読み込むためのInputStream
     * @throws IOException
     */
    public InputStream openContent(String path) throws IOException;

}
