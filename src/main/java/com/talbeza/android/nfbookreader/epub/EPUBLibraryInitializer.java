/*
 * Static pass-through that sets and reads the EPUB library's alternate directory by delegating
 * straight to WebViewCore, with no state of its own.
 */
package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nflifebrowser.webkit.WebViewCore;

public final class EPUBLibraryInitializer {

    /**
     * The private constructor keeps this class from being instantiated.
     */
    private EPUBLibraryInitializer() {
    }

    /**
     * EPUB ライブラリを配置する代替ディレクトリを指定します。
     *
     * @param path
     *              代替ディレクトリのパス
     */
    public static void setAlternateLibraryDirectory(String path) {
        WebViewCore.setAlternateLibraryDirectoryPath(path);
    }

    /**
     * EPUB ライブラリを配置する代替ディレクトリを取得します。
     */
    public static String getAlternateLibraryDirectory() {
        return WebViewCore.getAlternateLibraryDirectoryPath();
    }
}
