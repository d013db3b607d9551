/*
 * Reads a fixed-layout EPUB through an internal reflowable EPUB container, which answers
 * publication, preview-id and spine-mode queries and opens content by calling back into this
 * container's openContent. The Book itself is built over a loader that fetches entries through an
 * EpubStreamOpener wrapped around this container. Settings that change which rendition or pages
 * the Book shows, the preview id and the non-linear mode, go to the internal container first.
 * clearBook then makes the next getBook rebuild.
 */
package com.talbeza.bookreader.container;

import java.io.IOException;
import java.io.InputStream;

import jp.welvimex.android.chogazo.core.Book;
import jp.welvimex.android.chogazo.core.epub.AbstractEpubLoader;
import jp.welvimex.android.chogazo.core.epub.EpubBook;
import jp.welvimex.android.chogazo.core.epub.EpubBookParams;
import jp.welvimex.android.chogazo.core.error.CgvError;

/**
 * The EPUB3 fixed layout container, which is given open operation from OCF container.
 */
abstract public class AbstractFixedLayoutEpubContainer
    extends AbstractFixedLayoutContainer
    implements OcfAbstractContainer, StreamOpener
{
    public AbstractFixedLayoutEpubContainer() {
        super();

        // The loader reads each key through mEpubStreamOpener, a field whose initializer runs
        // before this constructor body, so it already exists here; the loader's close does nothing
        // and only close below clears its caches.
        mLoader = new AbstractEpubLoader() {
            @Override
            public InputStream getInputStream(String key) throws IOException {
                return mEpubStreamOpener.openContent(key);
            }

            @Override
            public void close() {}
        };

        mNonLinearSpineItemMode = EpubBook.NonLinearSpineItemMode.SHOWN_AS_NORMAL_PAGES;

        mLoader.setBaseImageCache(DEFAULT_BASE_IMAGE_CACHE_SIZE);
        mOpfCustomizer = null;
    }

    @Override
    Book onCreateBook() throws CgvError {
        // The internal container's root file index selects the EPUB rendition; a negative index
        // means there is no rendition to build from, so the Book fails with E_003001.
        int rootFileIndex = getRootFileIndex();
        if (rootFileIndex < 0) {
            throw new CgvError(CgvError.E_003001);
        }

        EpubBookParams param = new EpubBookParams.Builder()
            .setRenditionIndex(rootFileIndex)
            .setNonLinearSpineItemMode(mNonLinearSpineItemMode)
            .build();
        EpubBook book = new EpubBook(mLoader, param) {
            @Override
            protected boolean shouldThrowNavigationBroken() {
                // ナビゲーションの不備で例外を投げない
                return false;
            }

            @Override
            protected boolean shouldThrowSpineItemNotFound() {
                // spine item が存在しない場合に例外を投げない
                return false;
            }
        };

        return book;
    }

    public int getRootFileIndex() {
        return mInternalContainer.getRootFileIndex();
    }

    @Override
    public void close() throws IOException
    {
        // Clears only the loader caches; the cached Book and the internal container are left as
        // they are.
        mLoader.clearCache();
        mLoader.clearBaseImageCache();
    }

    @Override
    public void setPreviewId(String previewId)
    {
        mInternalContainer.setPreviewId(previewId);

        // The preview id chooses the publication, and so the rendition index used by onCreateBook,
        // so the cached Book is dropped.
        clearBook();
    }

    @Override
    public String getPreviewId()
    {
        return mInternalContainer.getPreviewId();
    }

    public OpfCustomizer getOpfCustomizer() {
        return mOpfCustomizer;
    }

    /**
     * Hands the customizer to the stream opener the loader reads through; the cached Book is not
     * cleared here.
     */
    public void setOpfCustomizer(OpfCustomizer opfCustomizer) {
        mOpfCustomizer = opfCustomizer;
        mEpubStreamOpener.setOpfCustomizer(mOpfCustomizer);
    }

    @Override
    public EpubPublication getPublication()
    {
        return mInternalContainer.getPublication();
    }

    @Override
    public EpubPublication getPublication(String previewId)
    {
        return mInternalContainer.getPublication(previewId);
    }

    @Override
    public EpubPublication[] getPublications()
    {
        return mInternalContainer.getPublications();
    }

    @Override
    public String[] getIdList()
    {
        return mInternalContainer.getIdList();
    }

    @Override
    public void setNonLinearSpineItemMode(NonLinearSpineItemMode mode) {
        // Maps the container-level mode to the Book's enum: HIDDEN stays HIDDEN and every other
        // value shows non-linear items as normal pages. The getter reports the internal
        // container's copy, not this mapped field.
        switch(mode) {
            case HIDDEN:
                mNonLinearSpineItemMode = EpubBook.NonLinearSpineItemMode.HIDDEN;
                break;
            default:
                mNonLinearSpineItemMode = EpubBook.NonLinearSpineItemMode.SHOWN_AS_NORMAL_PAGES;
                break;
        }

        // 内部コンテナにも設定する
        mInternalContainer.setNonLinearSpineItemMode(mode);
        clearBook();
    }

    @Override
    public NonLinearSpineItemMode getNonLinearSpineItemMode() {
        return mInternalContainer.getNonLinearSpineItemMode();
    }

    /**
     * Reuses the reflowable container's handling of publications and preview ids; all of its reads
     * come back through this container's openContent.
     */
    private final AbstractReflowableEpubContainer mInternalContainer = new AbstractReflowableEpubContainer() {
        @Override
        public long getContentSize(String path) {
            throw new UnsupportedOperationException(); // 未実装項目
        }

        @Override
        public InputStream openContent(String path) throws IOException {
            return AbstractFixedLayoutEpubContainer.this.openContent(path);
        }

        @Override
        public void close() {
        }
    };
    private final EpubStreamOpener mEpubStreamOpener = new EpubStreamOpener(this);
    // Bookの生成に使用する。
    private EpubBook.NonLinearSpineItemMode mNonLinearSpineItemMode;
    private OpfCustomizer mOpfCustomizer;
    private final AbstractEpubLoader mLoader;
}
