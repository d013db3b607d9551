/*
 * Builds the Book once through the subclass hook onCreateBook and caches it; after clearBook the
 * next getBook call builds a fresh one.
 */
package com.talbeza.bookreader.container;

import jp.welvimex.android.chogazo.core.Book;
import jp.welvimex.android.chogazo.core.error.CgvError;

abstract public class AbstractFixedLayoutContainer
    implements Container
{
    static final int DEFAULT_BASE_IMAGE_CACHE_SIZE = 20 * 1024;

    public final Book getBook() throws CgvError {
        if (mBook == null) {
            mBook = onCreateBook();
        }

        return mBook;
    }

    protected void clearBook() {
        mBook = null;
    }

    abstract Book onCreateBook() throws CgvError;

    private Book mBook;
}
