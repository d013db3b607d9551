package com.talbeza.bookreader.container;

/**
 * manifestのitem要素.
 */
public interface ManifestItem {
    String getId();

    /** 出版物のルートからのパス */
    String getPath();

    /** パッケージ文書からの相対パス */
    String getHref();

    String getMediaType();

    Object getFileLinkInfo();
}
