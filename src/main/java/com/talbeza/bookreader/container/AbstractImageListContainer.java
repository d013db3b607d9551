/*
 * Shows a fixed list of image paths as a book, loading each path's bitmap through a loader that
 * reads via this container's openContent. Direction and cover layout come from the arrangeable
 * base class and are applied each time the Book is built.
 */
package com.talbeza.bookreader.container;

import java.io.IOException;
import java.io.InputStream;

import jp.welvimex.android.chogazo.core.AbstractBitmapLoader;
import jp.welvimex.android.chogazo.core.Book;
import jp.welvimex.android.chogazo.core.error.CgvError;
import jp.welvimex.android.chogazo.core.imagelist.ImageListBook;

abstract public class AbstractImageListContainer
    extends AbstractArrangeableContainer
    implements StreamOpener
{
    public AbstractImageListContainer(String[] pathList) {
        super();
        if (pathList == null) throw new NullPointerException();
        mPathList = pathList;

        mLoader = new AbstractBitmapLoader() {
            @Override
            public InputStream getInputStream(String key) throws IOException {
                return AbstractImageListContainer.this.openContent(key);
            }

            @Override
            public void close() {}
        } ;
        mLoader.setBaseImageCache(DEFAULT_BASE_IMAGE_CACHE_SIZE);
    }

    @Override
    Book onCreateBook()
            throws CgvError {
        ImageListBook book = new ImageListBook(mLoader, mPathList);
        // Direction is set before the cover layout because a DEFAULT cover resolves from
        // book.isRtl(), e.g. RIGHT_TO_LEFT gives a RIGHT cover.
        book.setRtl(getPageProgressionDirection() == PageProgressionDirection.RIGHT_TO_LEFT);
        book.setCoverLayout(convertSheetLayout(getCoverPageLayout(), book.isRtl()));

        return book;
    }

    @Override
    public void close() throws IOException {
        mLoader.clearCache();
        mLoader.clearBaseImageCache();
    }

    public String[] getPathList() {
        return mPathList;
    }

    private final AbstractBitmapLoader mLoader;
    private final String[] mPathList;
}
