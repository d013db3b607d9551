/*
 * Serves content for the OCF container by forwarding to a BwOcfContainer, while getContentSize
 * also tracks insert files whose size is still unknown. A path that matches the insert data
 * pattern is grouped under the insert id taken from the pattern's first group. A size of -1 adds
 * the path to that id's set. Any other size removes the path, and an id whose set becomes empty is
 * dropped. The map therefore lists, in first-seen order, the insert ids that still have files
 * without a size.
 */
package com.ixvano.dmagazine.viewer;

import com.talbeza.util.epub.AbstractOCFContainer;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.regex.Matcher;

import jp.ixrivo.app.core.content.insert.InsertUtility;

/**
 * マガジンデータのファイルを取得するためのOCFContainer
 */
class OcfContainerImpl extends AbstractOCFContainer {
    /** Insert lock */
    private static final Object INSERT_LOCK = new Object();

    /**
     * サイズが取得できなかった(未ダウンロードの)Insertファイルを、Insert IDごとに保持する
     */
    public LinkedHashMap<String, Set<String>> mLoadingInsertFileList = new LinkedHashMap<>();

    /** Contents */
    BwOcfContainer mDelegate;

    public OcfContainerImpl(final BwOcfContainer container) {
        mDelegate = container;
    }

    public void setBwOcfContainer(final BwOcfContainer container) {
        mDelegate = container;
    }

    // 指定パスのコンテンツのサイズを取得
    @Override
    public long getContentSize(final String fullPath) throws IOException {
        // The delegate lookup runs outside the lock; only the map update is serialized, and
        // because the lock is static every instance shares it.
        final long size = mDelegate.getContentSize(fullPath);
        synchronized (INSERT_LOCK) {
            final Matcher matcher = InsertUtility.INSERT_DATA_FILE_FORMAT.matcher(fullPath);
            if (matcher.find()) {
                final String insertId = matcher.group(1);
                Set<String> contentFileList = mLoadingInsertFileList.get(insertId);
                // Example: the first -1 for path P under id X creates {X: [P]}. A later lookup of
                // P that returns 2048 removes P, the set becomes empty and X leaves the map.
                // Another -1 for P adds nothing new, because the paths are held in a set.
                if (-1L == size) {
                    if (contentFileList == null) {
                        contentFileList = new HashSet<>();
                    }
                    contentFileList.add(fullPath);
                    mLoadingInsertFileList.put(insertId, contentFileList);
                } else {
                    // A known size for a path that was never recorded changes nothing.
                    if (contentFileList != null) {
                        contentFileList.remove(fullPath);
                        if (contentFileList.isEmpty()) {
                            mLoadingInsertFileList.remove(insertId);
                        } else {
                            // Putting an existing key again keeps its original insertion position
                            // in the LinkedHashMap.
                            mLoadingInsertFileList.put(insertId, contentFileList);
                        }
                    }
                }
            }
        }

        return size;
    }

    @Override
    public InputStream openContent(final String fullPath) throws IOException {
        // Opening content does not update the map; only size lookups do.
        return mDelegate.openContent(fullPath);
    }

    @Override
    public void close() throws IOException {
        mDelegate.close();
    }
}
